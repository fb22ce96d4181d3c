package download.licensing;

/**
 * The default <code>DeviceLimiter</code> implementation which treats all users
 * as new users. This limiter will not limit the number of devices that a user
 * can have.
 */
public class NullDeviceLimiter implements DeviceLimiter {

    /**
     * Counts nothing and ignores userId, so every user, null included, gets the same answer.
     */
    @Override
    public int isDeviceAllowed(String userId) {
        // Always grants access, so any device count is accepted.
        return Policy.LICENSED;
    }

}
