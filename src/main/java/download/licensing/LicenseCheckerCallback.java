package download.licensing;

/**
 * Used by applications to receive the results of a license check.
 */
public interface LicenseCheckerCallback {
	/**
	 * Allow use. App should proceed as normal.
	 * 
	 * @param reason the reason for allowing access
	 */
	void allow(int reason);

	/**
	 * Don't allow use. App should inform the user and may wish to terminate
	 * 
	 * @param reason the reason for denying access
	 */
	void dontAllow(int reason);

    /**
     * An error has occurred. Some errors can be retried by calling the
     * LicenseChecker.checkAccess() method again. Some errors result from coding
     * mistakes in your application.
     * 
     * @param errorCode the reason for the error
     */
    void applicationError(int errorCode);

    // error codes when the Library can't recover
    static final int ERROR_INVALID_PACKAGE_NAME = 0x01;
    /**
     * These codes reach applicationError, not dontAllow, so they are apart from the Policy
     * response values. Each needs its own value so a callback can tell them apart.
     */
    static final int ERROR_NON_MATCHING_UID = 0x02;
    static final int ERROR_NOT_MARKET_MANAGED = 0x03;
    static final int ERROR_CHECK_IN_PROGRESS = 0x04;
    static final int ERROR_INVALID_PUBLIC_KEY = 0x05;
    static final int ERROR_MISSING_PERMISSION = 0x06;
}
