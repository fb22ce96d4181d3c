/*
 * Holds string keys naming four in-app purchase items as non-final static fields.
 */
package dtt.doulaLaborCoach.Constants;

public class InAppBillingConstants {
    public static String KEY_BGSOUND="BGSOUND";
    public static String KEY_PUFF="PUFF";
    public static String KEY_GRAPH="GRAPH";
    public static String KEY_COMPLETE="COMPLETE";
}
