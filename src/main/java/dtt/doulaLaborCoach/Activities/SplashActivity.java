/*
 * Shows a splash screen, counts the opening, resets all sounds and, on first run, stores the
 * device language as the app language. Three seconds after each onStart it applies that language
 * and opens MainActivity when sound files already exist, or DownloaderActivity otherwise, then
 * finishes. Deep-link data on the launch intent, or on a later intent, is parsed through
 * DeepLinker.
 */
package dtt.doulaLaborCoach.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.Constants.SoundConstants;
import dtt.doulaLaborCoach.R;
import dtt.doulaLaborCoach.Utils.DeepLinker;
import dtt.doulaLaborCoach.Utils.Storage;
import dtt.doulaLaborCoach.Utils.TypeFaceUtil;

public class SplashActivity extends BaseActivity {
    private SharedPreferences mSharedPreferences;

    private String deviceLanguage;
    /**
     * Delay in milliseconds for postDelayed, so 3000 gives a three-second splash.
     */
    private static int SPLASH_TIME_OUT = 3000;
    DeepLinker mDeepLinker = new DeepLinker();
    Context mContext = this;
    private static final String TAG = "Splash";
    /**
     * Created while the activity is constructed on the main thread, so the delayed Runnable runs
     * on the UI thread and may start activities.
     */
    private final Handler mSplashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/Playball.ttf");

        setContentView(R.layout.activity_splash);

        TextView subTitle = (TextView) findViewById(R.id.splash_subtitle);
        subTitle.setTypeface(myFont);

        Log.i(TAG, "Splash opened");

        // Kept so that downloadFiles can fall back to the device language when no language has
        // been stored.
        deviceLanguage = getResources().getConfiguration().locale.getLanguage();

        Storage.getInstance(this);

        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Playball.ttf");

        handleIntent();
        addSplashOpenedAmount();
        resetAllSounds(true);

        // Stores a language only when none is saved yet, so a language the user picked later is
        // never overwritten here.
        if (getCurrentLanguage().isEmpty()) {
            updateCurrentLanguage(deviceLanguage);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The delay is posted on every onStart and dropped in onStop, so leaving the splash
        // cancels the navigation and returning to it schedules it again.
        mSplashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadFiles();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSplashHandler.removeCallbacksAndMessages(null);
    }

    private void downloadFiles() {

        Intent intent;
        String currentLanguage;

        // Checked again because the stored language may still be empty when the delayed call runs.
        if(getCurrentLanguage().isEmpty()) {
            currentLanguage = deviceLanguage;
        }
        else {
             currentLanguage = getCurrentLanguage();
        }

        setLocale(currentLanguage);
        System.out.println("currentLanguage:  " + currentLanguage);

        // The fade transition is applied only on the route to DownloaderActivity; MainActivity
        // opens with the default animation.
        if (DownloaderActivity.hasSoundFiles()) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(this, DownloaderActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        // Finishing keeps the splash off the task, so Back from the next screen does not return
        // here.
        finish();
    }

    private void setDefaultBgMusic() {
        mSharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);


        SharedPreferences.Editor mPrefEditor = mSharedPreferences.edit();
        mPrefEditor.putInt("BACKGROUND_SOUND", SoundConstants.SOUNDTYPE.MEDITATE.getId());
        mPrefEditor.apply();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleIntent, which reads getIntent, sees the new URI
        // rather than the launch one.
        setIntent(intent);
        handleIntent();
    }

    /**
     * Returns early when there is no URI, DeepLinker builds no bundle, or no link type can be
     * read; an ID of 0 is taken to mean the link has no ID.
     */
    private void handleIntent() {
        Uri data = getIntent().getData();

        if (data == null) {
            return;
        }

        Bundle extraData = mDeepLinker.buildBundle(data);

        if (extraData == null) {
            return;
        }

        DeepLinker.Link linkType = DeepLinker.getLinkFromBundle(extraData);

        if (linkType == null) {
            return;
        }

        long articleId = DeepLinker.getIdFromBundle(extraData);
        if (articleId == 0) {
            String.format("Link: %s", linkType);
        } else {
            String.format("Link: %s, ID: %s", linkType, articleId);
        }
    }
}
