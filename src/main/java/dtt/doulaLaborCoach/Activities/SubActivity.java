/*
 * Hosts the secondary screens (info, graph, settings, the complete screen) in one container,
 * picked from the KEY_SUBACTIVITY extra, and switches between them from the navigation drawer.
 * Fragment transactions and returns to MainActivity wait until the drawer has closed. Fragment
 * navigation sets the static isPaused flag first, so the onPause it triggers leaves voice, music
 * and intro audio playing; onResume clears the flag. onResume also acts on a pending
 * mFragmentNavigation target and clears it. Back-stack depth decides whether the menu or the back
 * button shows, and a language change restarts the activity on the settings screen.
 */
package dtt.doulaLaborCoach.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import java.util.List;

import dtt.doulaLaborCoach.Fragments.BaseFragment;
import dtt.doulaLaborCoach.Fragments.DoulaCompleetFragment;
import dtt.doulaLaborCoach.Fragments.GraphFragment;
import dtt.doulaLaborCoach.Fragments.InfoFragment;
import dtt.doulaLaborCoach.Fragments.SettingsFragment;
import dtt.doulaLaborCoach.Fragments.TutorialFragment;
import dtt.doulaLaborCoach.Objects.PlayIntro;
import dtt.doulaLaborCoach.Objects.PlayMusic;
import dtt.doulaLaborCoach.Objects.PlayVoice;
import dtt.doulaLaborCoach.R;
import dtt.doulaLaborCoach.Utils.Biller;

public class SubActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, FragmentManager.OnBackStackChangedListener {
    private static final String TAG = SubActivity.class.getSimpleName();

    private BaseActivity.FRAGMENT mCurrentFragment;
    private boolean pauseAudio;
    /**
     * Static, so it is shared with every instance. It is set before internal navigation so onPause
     * skips pausing audio, and it is cleared in onResume.
     */
    public static boolean isPaused;
    /**
     * Static and only ever set to true in this class, once the skip or back button has been shown
     * outside the tutorial.
     */
    public static boolean skipButtonHasShown;
    /**
     * Read from the KEY_IS_FROM_TUTORIAL extra. While true, an empty back stack does not bring
     * back the menu button.
     */
    private boolean isRunningFromTut = false;

    public static void setSkipButtonHasShown() {
        skipButtonHasShown = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);
        // super.initViews runs after setContentView because the navigation view it wires comes
        // from the inflated layout.
        initViews();

        pauseAudio = true;

        // Must run before openRelevantFragment, which chooses the first fragment from
        // mCurrentFragment and isRunningFromTut.
        initBundleArguments();
        openRelevantFragment();
        isPaused = false;
        // Registered after the first fragment has been added. That fragment is not put on the back
        // stack, so the stack starts at zero.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        try {
            mSharedPreferences.contains("Key");
        } catch (NullPointerException ex) {

        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mHolder.mNavigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Stores the target for MainActivity and finishes this activity only once the drawer has
     * closed, so the close animation completes first; at once when the drawer is closed already.
     */
    private void openActivityFragment(FRAGMENT currentFragment) {
        MainActivity.mFragmentNavigation = currentFragment;
        setDrawerClosedListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {
                try {
                    // Any IllegalStateException thrown while finishing from the drawer callback is
                    // swallowed.
                    finish();
                    getSupportFragmentManager().getBackStackEntryCount();
                } catch (IllegalStateException ex) {

                }
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    private void noRateDialog() {
        SharedPreferences.Editor mPrefEditor = getSharedPreferences().edit();
        mPrefEditor.putBoolean("REMIND_ME", false);
        mPrefEditor.apply();
    }

    /**
     * The current fragment is taken at index backStackCount of getFragments: with no back stack
     * this is index 0, the first fragment added. The method assumes that entry exists and is a
     * BaseFragment, since otherwise get or the cast throws. When it already has the requested
     * class, nothing changes.
     */
    public void openFragment(Fragment fragment, final boolean shouldOpenOnFirstFragment) {
        isPaused = true;
        FragmentManager mg = getSupportFragmentManager();
        int backStackCount = mg.getBackStackEntryCount();
        List<Fragment> fragments = mg.getFragments();
        Fragment currentFrag = fragments.get(backStackCount);
        BaseFragment base = (BaseFragment) currentFrag;

        if (base.getClass() == fragment.getClass()) {
            Log.e(TAG, "openFragment subactivity - Fragment is instance of Previous fragment");
        } else {

            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Log.e(TAG, "openFragment subactivity - Fragment is NOT instance of Previous fragment");
            transaction.replace(R.id.sub_activity_container, fragment);

            // true pushes the replacement so Back returns to the current fragment; false clears
            // the whole back stack so the new fragment becomes the root. The inclusive pop with a
            // null name removes every entry.
            if (shouldOpenOnFirstFragment) {
                transaction.addToBackStack(null);
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            // The transaction is committed once the drawer has closed, or at once when it is
            // closed already
            setDrawerClosedListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View view, float v) {

                }

                @Override
                public void onDrawerOpened(View view) {

                }

                @Override
                public void onDrawerClosed(View view) {
                    try {
                        transaction.commit();
                        getSupportFragmentManager().getBackStackEntryCount();
                    } catch (IllegalStateException ex) {

                    }
                }

                @Override
                public void onDrawerStateChanged(int i) {

                }
            });
        }
    }

    /**
     * KEY_SUBACTIVITY is cast to FRAGMENT, and a missing key leaves null. The tutorial flag is
     * unboxed only after its null check, because unboxing null would throw.
     */
    private void initBundleArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCurrentFragment = (BaseActivity.FRAGMENT) getIntent().getExtras().get(
                "KEY_SUBACTIVITY");
            if (bundle.get("KEY_IS_FROM_TUTORIAL") != null) {
                Log.i("button", "bool: " + (boolean) bundle.get("KEY_IS_FROM_TUTORIAL"));
                isRunningFromTut = (boolean) bundle.get("KEY_IS_FROM_TUTORIAL");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Biller.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * COMPLEET is always shown through openDoulaCompleteFragment with replace; other values are
     * added with add. Neither path uses the back stack, so Back from the first screen finishes the
     * activity.
     */
    public void openRelevantFragment() {
        isPaused = true;
        if (isRunningFromTut && mCurrentFragment == BaseActivity.FRAGMENT.COMPLEET) {
            openDoulaCompleteFragment();
        }else if(mCurrentFragment != null){
            if (mCurrentFragment == BaseActivity.FRAGMENT.COMPLEET) {
                openDoulaCompleteFragment();
            } else {
                getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.sub_activity_container, relevantFragment())
                    .commit();



            }
        } else {
            Log.e("Fragment: ", "is empty");
        }
    }

    public void openDoulaCompleteFragment() {
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.sub_activity_container, new DoulaCompleetFragment())
            .commit();
        isPaused = true;
    }

    public void openSettingsFragment(){
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.sub_activity_container, new SettingsFragment())
            .commit();
        isPaused = true;
    }

    /**
     * A null value, or any enum value not listed here such as MAIN, falls back to InfoFragment.
     */
    private Fragment relevantFragment() {

        if (mCurrentFragment != null) {
            switch (mCurrentFragment) {
                case INFO:
                    return new InfoFragment();

                case GRAPH:
                    return new GraphFragment();

                case SETTINGS:
                    return new SettingsFragment();

                case COMPLEET:
                    return new DoulaCompleetFragment();

            }
        }

        return new InfoFragment();
    }

    /**
     * Audio is paused only when the activity is left for a reason other than internal navigation,
     * that is, when isPaused is still false.
     */
    @Override
    protected void onPause() {
        if (!isPaused) {
            PlayVoice.pauseAudio();
            PlayMusic.pauseAudio();
            PlayIntro.pauseAudio();
        }

        super.onPause();

    }

    @Override
    protected void onResume() {
        if (isPaused) {
            isPaused = false;
        }

        // Background music resumes only if it is not playing and the bg_paused preference is
        // false, so music the user paused stays paused.
        boolean isPause = mSharedPreferences.getBoolean("bg_paused", false);

        Log.i("STATES", " " + PlayMusic.isPlaying() + " " + isPause);
        if (!PlayMusic.isPlaying() && !isPause) {
            PlayMusic.resumeAudio(this);
        }
        super.onResume();
        // A pending target opens with shouldOpenOnFirstFragment false, which clears the back
        // stack; MAIN finishes this activity once the drawer closes. The target is set to null
        // afterwards, so a later resume does not navigate again.
        if (mFragmentNavigation != null) {
            if (mFragmentNavigation == FRAGMENT.SETTINGS) {
                openFragment(new SettingsFragment(), false);
            } else if (mFragmentNavigation == FRAGMENT.INFO) {
                openFragment(new InfoFragment(), false);
            } else if (mFragmentNavigation == FRAGMENT.GRAPH) {
                unlockDrawer();
                openFragment(new GraphFragment(), false);
            } else if (mFragmentNavigation == FRAGMENT.MAIN) {
                openActivityFragment(FRAGMENT.MAIN);
            } else if (mFragmentNavigation == FRAGMENT.COMPLEET) {
                openFragment(new DoulaCompleetFragment(), false);
            }
        }

        mFragmentNavigation = null;
        unlockDrawer();
    }

    /**
     * Locks the drawer closed when the intent carries KEY_LOCK_NAV_BAR set to true; onStop unlocks
     * it and the next onResume locks it again.
     */
    private void unlockDrawer() {
        Bundle args = getIntent().getExtras();

        if (args != null) {
            if (args.containsKey("KEY_LOCK_NAV_BAR") && args.getBoolean("KEY_LOCK_NAV_BAR")) {
                mHolder.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }else if (isRunningFromTut){
            isRunningFromTut = false;
            if (args.containsKey("KEY_LOCK_NAV_BAR")) {
                args.remove("KEY_LOCK_NAV_BAR");
                getIntent().replaceExtras(args);
            }
            mHolder.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            showMenuButton();
            hideButtons();
        }


    }


    @Override
    protected void onStop() {
        super.onStop();
        mHolder.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void pauseFalseAudio() {
        pauseAudio = false;
    }


    /**
     * Handler for the on-screen back button; it follows the same path as the system Back key.
     */
    public void back(View v) {
        if (!onBackPressCustomized()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override
    public void onBackPressed() {
        if (!onBackPressCustomized()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Pops one entry and returns true when the back stack has any; otherwise it finishes the
     * activity and returns false.
     */
    private boolean onBackPressCustomized() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int counter = fragmentManager.getBackStackEntryCount();
        Log.e(TAG, "AMOUNT IN BACKSTACK : " + String.valueOf(counter));

        if (counter > 0)

        {
            getSupportFragmentManager().popBackStack();

            return true;
        }

        finish();
        return false;
    }

    /**
     * Three leading spaces are added to the skip label; only the German layout uses this, together
     * with the smaller text.
     */
    private void setButtonTextWithSpace() {

        getSubSkipButton().setText("   " + getString(R.string.sub_activity_button_skip));
    }

    /**
     * setTextSize with a plain float is in scaled pixels, so 13F means 13sp.
     */
    private void setButtonTextToSmall(Float textSize) {
        getSubSkipButton().setTextSize(textSize);
        getSubBackButton().setTextSize(textSize);
    }

    /**
     * Swaps the back button for the skip button. For German, both buttons get 13sp text and the
     * skip label gets padding spaces.
     */
    public void showSkipButton() {
        Log.i("Button", "Showing the skip button.");
        getSubBackButton().setVisibility(View.GONE);
        getSubSkipButton().setVisibility(View.VISIBLE);

        if (getCurrentLanguage().contentEquals("de")) {
            setButtonTextToSmall(13F);
            setButtonTextWithSpace();
        }
        if (!TutorialFragment.isFromTutorial) {
            setSkipButtonHasShown();
        }
    }

    public void showBackButton() {
        Log.i("Button", "Showing the back button.");
        getSubBackButton().setVisibility(View.VISIBLE);
        getSubSkipButton().setVisibility(View.GONE);
        if (!TutorialFragment.isFromTutorial){
            setSkipButtonHasShown();
        }
    }

    public void hideButtons() {
        Log.i("Button", "Hiding both buttons.");
        getSubBackButton().setVisibility(View.GONE);
        getSubSkipButton().setVisibility(View.GONE);
    }

    /**
     * Each getter looks the view up by ID on every call; nothing is cached.
     */
    public Button getMenuButton() {
        return (Button) findViewById(R.id.menu_button);
    }

    public Button getSubBackButton() {
        return (Button) findViewById(R.id.back_btn);
    }

    public Button getSubSkipButton() {
        return (Button) findViewById(R.id.skip_btn);
    }

    /**
     * Finishes whatever the depth of the back stack.
     */
    public void skip(View v) {
        finish();
    }



    /**
     * The drawer starts closing before the item handler installs its drawer-closed listener, so
     * the deferred commit or finish runs when the close ends. Returning false means NavigationView
     * does not mark the item as selected. Every selection also sets REMIND_ME to false.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        mHolder.mDrawerLayout.closeDrawers();
        noRateDialog();
        onitemselect(item);
        isPaused = true;

        return false;
    }

    private boolean onitemselect(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_menu_id:
                openActivityFragment(FRAGMENT.MAIN);
                pauseAudio = false;
                return true;

            // The graph opens only when the graph SKU or the complete SKU is owned, or the
            // WHATSAPP_STATUS preference is true; otherwise the stats dialog is shown.
            case R.id.stats_menu_id:
                checkProgressKeeper();
                if (Biller.getInstance().getGraphSkuStatus()
                    || Biller.getInstance().getCompleteSkuStatus()
                    || mSharedPreferences.getBoolean("WHATSAPP_STATUS", false)) {

                    openFragment(new GraphFragment(), false);
                } else {

                    getBaseActivity().showStatsDialog(this, false);

                }
                pauseAudio = false;
                return true;

            case R.id.settings_menu_id:
                openFragment(new SettingsFragment(), false);
                pauseAudio = false;
                return true;
            case R.id.doula_compleet_id:
                openFragment(new DoulaCompleetFragment(), false);
                pauseAudio = false;
                return true;
            case R.id.about_menu_id:
                openFragment(new InfoFragment(), false);
                pauseAudio = false;
                return true;
        }
        return false;
    }

    /**
     * With zero entries the back button hides and the menu button returns, unless running from the
     * tutorial; with one or more entries the back button shows and the menu button hides. Drawers
     * are closed on every change.
     */
    @Override
    public void onBackStackChanged() {
        int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
        Log.e(TAG, String.valueOf(backstackCount) + " = amount in backtstack");
        if (backstackCount == 0) {
            if (!isRunningFromTut){
                getSubBackButton().setVisibility(View.GONE);
                showMenuButton();
            }

        } else if (backstackCount >= 1) {
            getSubBackButton().setVisibility(View.VISIBLE);
            getMenuButton().setVisibility(View.GONE);
        }

        mHolder.mDrawerLayout.closeDrawers();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onLockedBackGroundMusicClicked() {
        openSubWithFragment(BaseActivity.FRAGMENT.SETTINGS);
    }

    /**
     * The choice is matched on the item's displayed title, so each case must equal the text in
     * language_menu exactly; an unmatched title falls back to "en". The new language is applied
     * and stored, then the activity restarts on settings so the views inflate in that language.
     */
    public void onTextLanguageClick(View v) {

        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.inflate(R.menu.language_menu);

        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.i(TAG, item.getTitle().toString());

                String languageAbbreviation;

                switch (item.getTitle().toString()) {
                    case "Nederlands":
                        languageAbbreviation = "nl";

                        break;

                    case "English":
                        languageAbbreviation = "en";

                        break;

                    case "\u0627\u0644\u0639\u0631\u0628\u064a\u0629":
                        languageAbbreviation = "ar";

                        break;

                    case "Deutsch":
                        languageAbbreviation = "de";

                        break;

                    case "Fran\u00e7ais":
                        languageAbbreviation = "fr";

                        break;

                    case "T\u00fcrk\u00e7e":
                        languageAbbreviation = "tr";

                        break;

                    case "Russian":
                        languageAbbreviation = "ru";

                        break;

                    case "Espa\u00f1ol":
                        languageAbbreviation = "es";

                        break;

                    default: {
                        //If no language is set, English is set as default.
                        languageAbbreviation = "en";
                        SubActivity.this.setLocale(languageAbbreviation);
                        break;
                    }
                }

                pauseAudio = false;
                setLocale(languageAbbreviation);
                updateCurrentLanguage(languageAbbreviation);
                openSubWithFragment(BaseActivity.FRAGMENT.SETTINGS);

                return false;
            }
        });
    }

    /**
     * The new intent carries only KEY_SUBACTIVITY, so the tutorial and drawer-lock extras are not
     * passed on. The current instance finishes, so only one SubActivity remains.
     */
    public void openSubWithFragment(BaseActivity.FRAGMENT fragment) {
        Intent subIntent;
        subIntent = new Intent(this, SubActivity.class);
        subIntent.putExtra("KEY_SUBACTIVITY", fragment);
        startActivity(subIntent);
        finish();

    }


}
