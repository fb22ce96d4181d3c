package download.licensing;

/**
 * An interface that allows you to limit the number of devices on which the user
 * can use the application concurrently. This is typically used when your
 * application permits sharing outside the household but you want to limit how
 * many devices the user could potentially share it with.
 */
public interface DeviceLimiter {

    /**
     * Check with the DeviceLimiter if the user is allowed to access the library.
     * The LVL library passes in certain details about the user from the server response
     * (<code>userId</code>) and details about the application
     * (<code>versionCode</code>, <code>packageName</code>). The user calling in
     * could be a new user or an existing user. If the user is a new user
     * ("first contact") then <code>isAllowedAccess</code> should return
     * <code>true</code>. The DeviceLimiter can maintain a list of "first
     * contact" information in order to count the number of distinct devices
     * contacting the licensing server. The DeviceManager indicates how it would
     * like the current request to be treated by returning one of the three
     * treatment constants.
     * 
     * @param userId identifier of the user
     * @return one of the <code>Policy</code> treatment constants. This response
     *         code will be passed into serverPolicy.processServerResponse as
     *         per the LVL documentation.
     */
    public int isDeviceAllowed(String userId);
}
