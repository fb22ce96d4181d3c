/*
 * Holds string keys for values passed in bundles and intent extras between screens.
 */
package dtt.doulaLaborCoach.Constants;

public class BundleKeys {
	public final static String KEY_MAIN_FRAGMENT = "KEY_MAIN_FRAGMENT";
	public final static String KEY_SUBACTIVITY = "KEY_SUBACTIVITY";
    public static final String KEY_IS_FROM_TUTORIAL = "KEY_IS_FROM_TUTORIAL";
    public final static String KEY_LOCK_NAV_BAR = "KEY_LOCK_NAV_BAR";
}
