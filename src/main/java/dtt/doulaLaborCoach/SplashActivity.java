/*
 * Declares SplashActivity as a plain Activity that adds no behavior.
 */
package dtt.doulaLaborCoach;

import android.app.Activity;

public class SplashActivity extends Activity {
}
