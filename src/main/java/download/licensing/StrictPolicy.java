package download.licensing;

/**
 * A simple non-lenient policy. If the server returned a LICENSED response
 * the last time the license was checked, then the user will get access to the app. 
 * In all other cases the user will not be able to get access 
 */
public class StrictPolicy implements Policy {

    /**
     * Holds only the most recent response; older responses play no part in the decision.
     */
    private int mLastResponse;
    
    public StrictPolicy() {
        // Starts at RETRY, so access is refused until a LICENSED response has been processed.
        mLastResponse = Policy.RETRY;
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public void processServerResponse(int response, ResponseData rawData) {
        // Any value is stored as given, so a later RETRY or unknown code removes earlier access.
        mLastResponse = response;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public boolean allowAccess() {
        return (mLastResponse == Policy.LICENSED);
    }

}
