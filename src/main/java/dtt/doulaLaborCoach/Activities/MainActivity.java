/*
 * Hosts the app's main screen. On creation it counts the launch, chooses the first fragment from
 * the launch count and the intent extras, and may show a purchase or rating dialog. Drawer choices
 * either replace the fragment in R.id.container or open SubActivity with a FRAGMENT value once the
 * drawer has closed. Music and voice pause in onPause unless the static isPaused flag was set by a
 * drawer choice, and they resume in onResume unless the bg_paused preference is set. onResume also
 * reopens the screen recorded in mFragmentNavigation and restarts the activity if the language has
 * changed since creation.
 */
package dtt.doulaLaborCoach.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.facebook.appevents.AppEventsLogger;

import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.Fragments.DoulaCompleetFragment;
import dtt.doulaLaborCoach.Fragments.GraphFragment;
import dtt.doulaLaborCoach.Fragments.InfoFragment;
import dtt.doulaLaborCoach.Fragments.MainFragment;
import dtt.doulaLaborCoach.Fragments.SettingsFragment;
import dtt.doulaLaborCoach.Fragments.TutorialFragment;
import dtt.doulaLaborCoach.Objects.PlayMusic;
import dtt.doulaLaborCoach.Objects.PlayVoice;
import dtt.doulaLaborCoach.R;
import dtt.doulaLaborCoach.Utils.Biller;
import dtt.doulaLaborCoach.Utils.TypeFaceUtil;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {


    private static final String TAG = "MainActivity";
    /**
     * Launch counts compared with the stored counters. addOneToAppOpening runs before any
     * comparison, so the first launch reads 1.
     */
    private static final int FIRST_TIME_APP_OPENED = 1;
    private static final int SECOND_TIME_APP_OPENED = 2;
    /**
     * Intent extra that openFragmentOnStartUp reads to choose the first fragment on later
     * launches.
     */
    private static final String KEY_FRAGMENT_TO_START = "key_fragment_to_start";
    private SharedPreferences mSharedPreferences;
    /**
     * The language captured at creation, which onResume compares with the current language.
     */
    private String mCurrentLanguage;
    /**
     * Keeps the tutorial from opening more than once in this instance.
     */
    private Boolean mTutShowed = false;

    /**
     * Static, so it is shared by every instance. True means a drawer choice is leaving for another
     * screen with playback kept running, so onPause skips pausing. onCreate resets it to false.
     */
    public static Boolean isPaused;

    public MainActivity() {

    }

    /**
     * The launch counter is incremented before openFragmentOnStartUp and openRelevantAlert,
     * because both read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mCurrentLanguage = getCurrentLanguage();
        mSharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
        isPaused = false;
        setContentView(R.layout.activity_main);
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Playball.ttf");


        addOneToAppOpening();
        openFragmentOnStartUp();
        openRelevantAlert();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();


    }



    public Button getHomeButton() {
        return mHolder.mMenuButton;
    }

    @Override
    protected void initViews() {

        super.initViews();

        mHolder.mNavigationView.setNavigationItemSelectedListener(this);
    }


    @Override
    protected void onStop() {
        super.onStop();


    }

    @Override
    protected void onResume() {
        super.onResume();


        // bg_paused comes from PREFERENCE_FILE. Playback resumes only when music is not already
        // playing and that flag is false.
        boolean isStopped = mSharedPreferences.getBoolean("bg_paused", false);
        Log.i("STATES", " " + PlayMusic.isPlaying() + " " + isStopped);

        if(!PlayMusic.isPlaying() && !isStopped) {
            PlayMusic.resumeAudio(this);
            PlayVoice.resumeAudio(this);
        }

        AppEventsLogger.activateApp(this);

        // GRAPH opens through SubActivity after the drawer closes, while the other values replace
        // the container's fragment directly. A null value leaves the current fragment in place.
        if (mFragmentNavigation != null) {
            if (mFragmentNavigation == FRAGMENT.SETTINGS) {
                openFragment(new SettingsFragment());
            } else if (mFragmentNavigation == FRAGMENT.INFO) {
                openFragment(new InfoFragment());
            } else if (mFragmentNavigation == FRAGMENT.GRAPH) {
                openSubWithFragment(FRAGMENT.GRAPH);
            } else if (mFragmentNavigation == FRAGMENT.MAIN) {
                openFragment(new MainFragment());
            } else if (mFragmentNavigation == FRAGMENT.COMPLEET) {
                openFragment(new DoulaCompleetFragment());
            }
        }


        // When the language differs from the one captured at creation, a new MainActivity is
        // started and this one is finished, so the screen is rebuilt for the new language.
        if(!getCurrentLanguage().contentEquals(mCurrentLanguage)){
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }
    }


    /**
     * After the default back handling, it sends the user to the home screen and finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        finish();

    }


    /**
     * Replaces the container with a MainFragment that has no KEY_MAIN_FRAGMENT tag, so the drawer
     * handler's tag lookup does not see this instance.
     */
    public void openRelevantFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();
    }


    /**
     * isPaused is true when leaving for a SubActivity screen, and audio then keeps playing.
     * Otherwise both players pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(!isPaused) {
            PlayVoice.pauseAudio();
            PlayMusic.pauseAudio();
        }
        AppEventsLogger.deactivateApp(this);
    }

    //checks if app should open alert


    private void openRelevantAlert() {

        // The first launch shows the purchase dialog. When the splash counter equals 2, the rating
        // dialog appears and the counter is raised so it does not repeat. From the third launch
        // on, an even launch with REMIND_ME set shows the dialog and clears the flag. For example,
        // launch 4 with REMIND_ME true shows it, and launch 5 does not because 5 % 2 is 1.
        if (getAmountAppOpened() == FIRST_TIME_APP_OPENED) {
            showPurchaseAlertDialog();

        } else if (getSplashOpenedAmount() == SECOND_TIME_APP_OPENED) {
            showRateDialog(true);
            addSplashOpenedAmount();
        } else if (getAmountAppOpened() > SECOND_TIME_APP_OPENED &&
                (getAmountAppOpened() % 2) == 0 &&
                getSharedPreferences().getBoolean("REMIND_ME", false)) {
            showRateDialog(true);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean("REMIND_ME", false);
            editor.apply();
        }


    }

    /**
     * The first launch opens the tutorial once. Later launches open the fragment named by
     * KEY_FRAGMENT_TO_START, or MainFragment when there are no extras or no such key. A stored
     * value other than SETTINGS, INFO or GRAPH opens nothing.
     */
    public void openFragmentOnStartUp() {

        if (getAmountAppOpened() == FIRST_TIME_APP_OPENED && !mTutShowed) {
            mTutShowed = true;
            openFragment(new TutorialFragment());
        } else if (getAmountAppOpened() > FIRST_TIME_APP_OPENED) {

            Bundle extra = getIntent().getExtras();

            if (extra != null) {
                if (extra.containsKey(KEY_FRAGMENT_TO_START)) {
                    // Read back with getSerializable and cast, so the extra must hold a FRAGMENT
                    // value.
                    FRAGMENT fragmentToStart = (FRAGMENT) extra.getSerializable(KEY_FRAGMENT_TO_START);

                    if (fragmentToStart == FRAGMENT.SETTINGS) {
                        openFragment(new SettingsFragment());
                    } else if (fragmentToStart == FRAGMENT.INFO) {
                        openFragment(new InfoFragment());
                    } else if (fragmentToStart == FRAGMENT.GRAPH) {
                        openFragment(new GraphFragment());
                    }

                } else {
                    openFragment(new MainFragment());
                }
            } else {
                openFragment(new MainFragment());
            }
        }
    }


    /**
     * Only MainFragment is tagged KEY_MAIN_FRAGMENT, so the drawer handler can find it and skip
     * reopening it while it is visible. commit is asynchronous, so the new fragment is in place
     * only once the transaction runs.
     */
    public void openFragment(Fragment fragment) {
        if (fragment instanceof MainFragment) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "KEY_MAIN_FRAGMENT").commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the Biller singleton so it can complete purchase flows started
        // from this activity.
        Biller.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Closing the drawers first matters because openSubWithFragment waits for the close before
        // starting SubActivity.
        mHolder.mDrawerLayout.closeDrawers();
        return onitemselect(menuItem);
    }



    private boolean onitemselect(MenuItem m) {


        switch (m.getItemId()) {

            case R.id.main_menu_id:
                // MAIN opens only when the tagged MainFragment is missing or not visible. If it is
                // already on screen, the choice only closes the drawer.
                MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentByTag("KEY_MAIN_FRAGMENT");

                if(mainFragment != null)
                {
                    if(!mainFragment.isVisible()) {
                        openSubWithFragment(FRAGMENT.MAIN);
                    }
                }else
                {
                    openSubWithFragment(FRAGMENT.MAIN);
                 }
                return true;

            case R.id.doula_compleet_id:
                // Set before leaving so that onPause keeps audio running while SubActivity is
                // shown.
                isPaused = true;
                openSubWithFragment(FRAGMENT.COMPLEET);
                return true;

            case R.id.settings_menu_id:
                isPaused = true;
                openSubWithFragment(FRAGMENT.SETTINGS);
                return true;

            case R.id.about_menu_id:
                isPaused = true;
                openSubWithFragment(FRAGMENT.INFO);
                return true;

            case R.id.stats_menu_id:
                isPaused = true;

                checkProgressKeeper();

                // The graph opens when Biller reports either SKU as owned or when the
                // WHATSAPP_STATUS preference is set. With none of the three, the stats dialog is
                // shown instead.
                if(!Biller.getInstance().getGraphSkuStatus() &&
                        !Biller.getInstance().getCompleteSkuStatus() &&
                        !mSharedPreferences.getBoolean("WHATSAPP_STATUS",false))
                {
                    getBaseActivity().showStatsDialog(this,false);

                }else
                {
                    openSubWithFragment(FRAGMENT.GRAPH);
                }

                return true;
            default:
                // Unknown item ids return false, so the selection is not treated as handled.
                return false;
        }
    }

    public DrawerLayout getmDrawerLayout() {
        return mHolder.mDrawerLayout;
    }


    /**
     * Reports the static isPaused flag, which is true while a drawer choice has sent the user to
     * another screen with playback kept on.
     */
    public boolean keepBackgroundMusic()
    {
        return isPaused;
    }

    public void openSubWithFragment(final FRAGMENT fragment) {

        final Intent subActivity = new Intent(MainActivity.this, SubActivity.class);

        // The SubActivity starts when the drawer finishes closing, or at once when it is closed
        // already. The listener replaces any earlier one and removes itself, so only the latest
        // choice starts it, once.
        setDrawerClosedListener(new DrawerLayout.DrawerListener() {
            public void onDrawerStateChanged(int newState) {}
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            public void onDrawerClosed(View view) {
                mHolder.mDrawerLayout.setDrawerListener(null);
                // SubActivity receives the chosen FRAGMENT as a Serializable extra under
                // KEY_SUBACTIVITY.
                subActivity.putExtra("KEY_SUBACTIVITY", fragment);
                startActivity(subActivity);
            }
            public void onDrawerOpened(View drawerView) {}
        });
    }


    /**
     * Starts SubActivity at once with the given FRAGMENT, without waiting for the drawer. Unlike
     * openFragment(Fragment), it opens a new screen instead of replacing the container.
     */
    public void openFragment(FRAGMENT fragment) {
        final Intent subActivity = new Intent(MainActivity.this, SubActivity.class);
        subActivity.putExtra("KEY_SUBACTIVITY", fragment);
        startActivity(subActivity);

    }

}
