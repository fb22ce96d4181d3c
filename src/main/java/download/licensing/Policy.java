package download.licensing;

/**
 * Choose whether you'd like a user to be able to access your application based
 * on the server response. There is no default implementation provided. An
 * alternative to choosing or implementing a <code>Policy</code> is to use the
 * <code>LicenseChecker</code> to compute a suggested <code>Policy</code> using
 * predefined obfuscation, caching and retry behaviors.
 */
public interface Policy {
    /**
     * LICENSED means that the server returned back a valid license response.
     */
    static final int LICENSED = 0x0100;

    /**
     * NOT_LICENSED means that the server, or cached response, returned back a
     * valid response that indicates that the user definitively is not licensed
     * to have access to this application.
     */
    static final int NOT_LICENSED = 0x231;

    /**
     * RETRY means that the license response couldn't be determined, and the
     * user is in a grace period [for a specified length of time] or has some
     * retries remaining.
     */
    static final int RETRY = 0x123;

    /**
     * Process a new response from the license server. This data will be used to
     * computer future policy decisions.
     * 
     * @param response one of {@link #LICENSED}, {@link #NOT_LICENSED} or {@link #RETRY}
     * @param rawData the response data from the server
     */
    public abstract void processServerResponse(int response,
            ResponseData rawData);

    /**
     * Check if the user should have access to the application.
     * 
     * @return true if the user should access the application, false otherwise.
     */
    public abstract boolean allowAccess();
}
