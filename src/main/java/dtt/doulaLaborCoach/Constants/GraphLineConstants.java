/*
 * Holds two opacity bounds on the 0 to 255 alpha scale and a default line thickness.
 */
package dtt.doulaLaborCoach.Constants;

public class GraphLineConstants {

    public static final int MIN_OPACITY = 100;
    public static final int MAX_OPACITY = 255;
    public static final int DEFAULT_LINE_THICKNESS = 5;
}
