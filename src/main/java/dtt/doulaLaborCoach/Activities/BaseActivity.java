package dtt.doulaLaborCoach.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;

import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.Components.CustomDialog;
import dtt.doulaLaborCoach.Components.GraphDialog;
import dtt.doulaLaborCoach.Managers.SoundManager;
import dtt.doulaLaborCoach.Objects.PlayIntro;
import dtt.doulaLaborCoach.R;
import dtt.doulaLaborCoach.Utils.Biller;
import dtt.doulaLaborCoach.Utils.DeviceUtil;

import java.util.Locale;

/**
 * Base activity class that provides some basic functionality needed by all using activities
 */

public abstract class BaseActivity extends AppCompatActivity {

    public final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Used as the package id in the store URI and as a folder name in the external-storage path of
     * the intro audio.
     */
    private final String APP_NAME = "dtt.doulaLaborCoach";

    /**
     * Created in onCreate and shared by two places: setupFacebookShareIntent registers the share
     * callback on it, and onActivityResult feeds results into it. A share result reaches the
     * FacebookCallback only through this pairing.
     */
    private CallbackManager mCallbackManager;
    /**
     * Overwritten by every onCreate, so it always points at the latest created subclass instance,
     * not necessarily the one in front. isConnected and getCurrentLanguageName go through it.
     */
    private static BaseActivity mBaseActivity;
    // shared preferences file
    protected static SharedPreferences mSharedPreferences;
    public static FRAGMENT mFragmentNavigation;
    /**
     * Replaced on each showStatsDialog call; only the latest graph dialog is kept here.
     */
    public static GraphDialog mGraphDialog;
    /**
     * Read by sendEvent to reach the analytics tracker; set from getApplication in onCreate.
     */
    private static DoulaApplication mApplication;

    /**
     * Process-wide sound manager, taken from SoundManager.getInstance with the application context
     * so it does not hold an activity.
     */
    public static SoundManager mSoundManager;

    /**
     * Null until initViews runs; its fields stay null for subclasses other than MainActivity and
     * SubActivity.
     */
    protected Holder mHolder;

    /**
     * Dialog type codes passed to showPurchaseDialog and getInAppPurchaseText. TYPE_SOUNDS and
     * TYPE_SHARE are priced with the same sounds SKU.
     */
    private static final int TYPE_PUFF = 0;
    private static final int TYPE_SOUNDS = 1;
    private static final int TYPE_SHARE = 3;
    private static final int TYPE_CORRUPT_FILE = 5;
    private static final int TYPE_THETA_SOUNDS = 6;
    private static final int TYPE_OWN_AUDIO = 4;
    private static final int TYPE_DISCLAIMER = 7;
    public boolean backgroundSoundIsPlaying = false;

    /**
     * Static, so one slot is shared across activities. showPurchaseDialog, showPurchaseAlertDialog
     * and showNoInternetDialog each replace it, and onActivityResult forwards results only to the
     * dialog held here. The nested dialogs built inside the puff flows are never stored here, so
     * they get no results.
     */
    public static CustomDialog mCurrentCustomDialog;
    /**
     * stopMediaPlayer releases it only when it is non-null.
     */
    private MediaPlayer mediaIntroPlayer;

    public static SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public static BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    /**
     * Depends on mBaseActivity, so some BaseActivity must already have passed onCreate. It counts
     * a network as present whenever getActiveNetworkInfo returns any object.
     */
    public static boolean isConnected() {
        ConnectivityManager connManager = (ConnectivityManager) mBaseActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo != null;
    }

    private boolean isPlaying;
    private String language;

    /**
     * Masks the size bits out of screenLayout and compares them to LARGE. For example, a
     * normal-size screen (2) gives false, while large (3) and xlarge (4) give true.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * On activity started
     *
     * @param savedInstanceState extras
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once here and later used as the folder name for the intro audio path. A later
        // updateCurrentLanguage call does not refresh this field.
        language = getCurrentLanguage();
        Log.i("LANGIS", " " + getResources().getConfiguration().locale.getLanguage());

        Log.i(TAG, "lang is " + Locale.getDefault().getDisplayLanguage());
        Log.i(TAG, "lang is " + Locale.getDefault().getLanguage());

        // From Lollipop on, this rebuilds the default locale from its language code alone,
        // dropping country and variant. For example, en_US becomes en.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            Locale.setDefault(Locale.forLanguageTag(Locale.getDefault().getLanguage()));


        // One callback manager is created per activity instance, so the share callback and the
        // result forwarding must run on the same activity.
        mCallbackManager = CallbackManager.Factory.create();
        // Static helpers such as isConnected and getSharedPreferences only work after this point.
        mBaseActivity = this;
        // Every preference key in this class lives in "PREFERENCE_FILE".
        mSharedPreferences = getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
        // This cast requires the manifest's application class to be DoulaApplication.
        mApplication = (DoulaApplication) getApplication();
        mSoundManager = SoundManager.getInstance(getApplicationContext());

    }

    /**
     * Only persists the code, with an asynchronous apply. Changing the active locale is the job of
     * setLocale, and the cached language field is not touched.
     */
    public void updateCurrentLanguage(String lang) {
        SharedPreferences.Editor edit = getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE).edit();
        edit.putString("CURRENT_LANGUAGE", lang);
        edit.apply();
    }

    /**
     * Returns the stored CURRENT_LANGUAGE code, or an empty string when none was saved; both
     * branches hand back the stored value.
     */
    public String getCurrentLanguage() {
        String currentLangCode = getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE).getString("CURRENT_LANGUAGE", "");

        if (currentLangCode.isEmpty()) {
            return "";
        } else {
            return currentLangCode;
        }
    }

    public String getCurrentLanguageName() {
        // Reads the code through the static activity rather than this instance. Unknown or empty
        // codes fall to English; for example, "ar" gives the Arabic name and "it" gives "English".
        switch (getBaseActivity().getCurrentLanguage()) {
            case "en":
                return "English";
            case "nl":
                return "Nederlands";
            case "de":
                return "Deutsch";
            case "ar":
                return "العربية";
            case "es":
                return "Español";
            case "tr":
                return "Türkçe";
            case "fr":
                return "Français";
            case "ru":
                return "Русский";
            default:
                return "English";
        }
    }

    /**
     * Sets the JVM default locale and this activity's resource configuration, nothing more; it
     * does not save the choice, so callers pair it with updateCurrentLanguage.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = getResources().getConfiguration();
        config.locale = myLocale;

        // From API 17 the layout direction follows the locale, so "ar" switches to right-to-left.
        // showMenuButton reads this direction to pick the drawer side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Gives a url that depends on the current language currently set in the app
     *
     * @return the url which is linked to the currently selected language
     */
    public String getCurrentPackageUrl() {
        // Same code list as getCurrentLanguageName. Any code not listed, including an empty one,
        // gets the English package.
        String languageSelected = getCurrentLanguage();

        switch (languageSelected) {
            case "en":
                return "https://downloads.example/files/en.zip";
            case "nl":
                return "https://downloads.example/files/nl.zip";
            case "de":
                return "https://downloads.example/files/de.zip";
            case "ar":
                return "https://downloads.example/files/ar.zip";
            case "tr":
                return "https://downloads.example/files/tr.zip";
            case "es":
                return "https://downloads.example/files/es.zip";
            case "fr":
                return "https://downloads.example/files/fr.zip";
            case "ru":
                return "https://downloads.example/files/ru.zip";
            default:
                return "https://downloads.example/files/en.zip";

        }
    }

    /**
     * Initialize views
     */
    protected void initViews() {
        // A fresh Holder is built on every call, dropping the previous view references.
        mHolder = new Holder();

        // Only these two subclasses get drawer wiring. Other subclasses must not call the menu or
        // drawer methods, because the fields they use stay null.
        if (this instanceof MainActivity || this instanceof SubActivity) {
            mHolder.mNavigationView = (NavigationView) findViewById(R.id.nav_view);
            mHolder.mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mHolder.mMenuButton = (Button) findViewById(R.id.menu_button);
            // A null tint list leaves the menu icons in their own colours instead of the theme
            // tint.
            mHolder.mNavigationView.setItemIconTintList(null);
            // Both calls post work to the navigation view, so the header lookups run on the UI
            // thread after pending layout, once the header exists.
            disableClickableHeader();
            showMenuButton();
        }
    }

    /**
     * The listener acts when the drawer has finished closing, or at once when the drawer is closed
     * already, so a request made while it is closed is not left waiting.
     */
    protected void setDrawerClosedListener(DrawerLayout.DrawerListener listener) {
        // setDrawerListener holds a single listener, so this replaces whatever listener was set
        // before.
        mHolder.mDrawerLayout.setDrawerListener(listener);
        if (!mHolder.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            listener.onDrawerClosed(mHolder.mDrawerLayout);
        }
    }

    public void hideMenuButton() {
        // INVISIBLE, not GONE, so the button keeps its space in the layout.
        mHolder.mMenuButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the button so a caller can adjust it further, for example to replace the click
     * listener set here.
     */
    public Button showMenuButton() {
        mHolder.mMenuButton.setVisibility(View.VISIBLE);
        mHolder.mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens from the side that matches the layout direction. With an RTL
                // locale it opens from the right; below API 17 it always opens from the left.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Configuration config = getResources().getConfiguration();
                    mHolder.mDrawerLayout.openDrawer(config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? Gravity.RIGHT : Gravity.LEFT);
                } else {
                    mHolder.mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        // Posted so the header view is looked up after layout. It then clears the header's
        // background so it shows no pressed state.
        mHolder.mNavigationView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout item = (LinearLayout) mHolder.mNavigationView.findViewById(R.id.linearlayoutselector);
                item.setBackground(null);
            }
        });
        return mHolder.mMenuButton;
    }

    /**
     * Installs an empty click listener so taps on the header are consumed and do nothing.
     */
    private void disableClickableHeader() {
        mHolder.mNavigationView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout item = (LinearLayout) mHolder.mNavigationView.findViewById(R.id.linearlayoutselector);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        });
    }

    /**
     * Update application open and close count
     */
    public void addOneToAppOpening() {
        // Read, add one, write back; the first call moves the count from the default 0 to 1. apply
        // writes to disk in the background, but the in-memory value is already updated, so
        // getAmountAppOpened sees it at once.
        int amountOfOpens = mSharedPreferences.getInt("AMOUNT_OPENED", 0);
        amountOfOpens += 1;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("AMOUNT_OPENED", amountOfOpens);
        editor.apply();
    }

    /**
     * Same counting scheme as addOneToAppOpening, but under its own key, so splash opens and app
     * opens are counted apart.
     */
    public void addSplashOpenedAmount() {
        int amountOfOpens = mSharedPreferences.getInt("AMOUNT_OPENED_APP_SPLASH", 0);
        amountOfOpens += 1;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("AMOUNT_OPENED_APP_SPLASH", amountOfOpens);
        editor.apply();
    }

    public int getSplashOpenedAmount() {
        return mSharedPreferences.getInt("AMOUNT_OPENED_APP_SPLASH", 0);
    }

    public int getAmountAppOpened() {
        return mSharedPreferences.getInt("AMOUNT_OPENED", 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Feeds the Facebook SDK first, so a pending share callback fires. Every result is then
        // offered to the showing dialog and to Biller, whatever the request code.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Only the dialog held in mCurrentCustomDialog is considered, and only while it is
        // showing.
        if (mCurrentCustomDialog != null) {
            if(mCurrentCustomDialog.isShowing())
                mCurrentCustomDialog.onActivityResult(requestCode, resultCode, data);
        }

        Biller.getInstance().onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Shows the in-app purchase warning dialog; confirming it plays the intro audio
     */
    public void showPurchaseAlertDialog() {

        // The second constructor argument is passed as true here, as it is for the no-internet
        // dialog.
        mCurrentCustomDialog = new CustomDialog(this, true);
        mCurrentCustomDialog.setmApplication(getApplication());

        mCurrentCustomDialog.setTitle(getString(R.string.warning_in_app_title));
        if (isTablet(this)) {
            mCurrentCustomDialog.setContentTextTablet(getString(R.string.warning_in_app_text));
        } else {
            mCurrentCustomDialog.setContentTextBig(getString(R.string.warning_in_app_text));
        }

        mCurrentCustomDialog.getTopButton().setText(getString(R.string.warning_in_app_button_understand));

        mCurrentCustomDialog.getTopButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the external storage root, APP_NAME and the language captured in
                // onCreate. For example, with "nl" the path ends in /files/nl/intro/1.mp3.
                String[] introAudioPaths = {Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + APP_NAME + "/files/" + language + "/intro/1" +
                        ".mp3"};
                // PlayIntro first gets the path array and then plays its first entry, using this
                // activity as the context.
                PlayIntro playIntro = new PlayIntro(mSharedPreferences);
                playIntro.audioArrayPath(introAudioPaths);
                playIntro.playAudio(BaseActivity.this, mSharedPreferences, introAudioPaths[0]);

                // The dialog closes after playback has been started, not when it ends.
                mCurrentCustomDialog.dismiss();

            }
        });

        // Not cancelable, so the back key cannot close it; only the top button does.
        mCurrentCustomDialog.setCancelable(false);
        mCurrentCustomDialog.show();
    }

    /**
     * These show methods are thin wrappers that map a feature to its type code.
     * showCorruptFileDialog always uses close mode true.
     */
    public void showPuffDialog(boolean closeMode) {
        showPurchaseDialog(TYPE_PUFF, closeMode);
    }

    public void showDisclaimerDialog(boolean closeMode) {
        showPurchaseDialog(TYPE_DISCLAIMER, closeMode);
    }

    public void showOwnAudioDialog(boolean closeMode) {
        showPurchaseDialog(TYPE_OWN_AUDIO, closeMode);
    }

    public void shownThetaAudioDialog(boolean closeMode) {
        showPurchaseDialog(TYPE_THETA_SOUNDS, closeMode);
    }

    /**
     * Called by the corrupt-file dialog's top button after the dialog is dismissed, and only if a
     * listener has been set.
     */
    public interface ChooseFileListener {
        void onChooseFileClick();
    }

    public void showCorruptFileDialog() {
        showPurchaseDialog(TYPE_CORRUPT_FILE, true);
    }

    /**
     * The given activity is the dialog's context, while the application always comes from this
     * activity.
     */
    public void showStatsDialog(Activity activity, boolean closeMode) {
        mGraphDialog = new GraphDialog(activity, getApplication(), closeMode);
        mGraphDialog.show();
    }

    public void showBGMuzicDialog(boolean closeMode) {
        showPurchaseDialog(TYPE_SOUNDS, closeMode);
    }


    public void showShareRateDialog(boolean closeMode) {
        showPurchaseDialog(TYPE_SHARE, closeMode);
    }

    /**
     * Marks the puff feature as unlocked
     */
    private void unlockPuffFeature() {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean("RATE_STATUS", true);
        edit.apply();
    }

    /**
     * Set volume
     * @param position position
     */
    private void setVolume(int position) {
        // Stores the slider position as is under voice_volume, with no range check.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("voice_volume", position);
        editor.apply();
    }

    /**
     * Send email
     */
    private void sendEmail() {
        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps. The body lists the
        // device name, the Android release and the app's version name.
        String androidVersion = android.os.Build.VERSION.RELEASE;
        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package to read its version name for the email body.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        String packageName = pInfo.packageName;
        Log.e("version", packageName);

        // Email address and auto body text
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:" + "feedback@support.example")); // only email apps !
        intent.putExtra(Intent.EXTRA_TEXT, "Device: " + DeviceUtil.getDeviceName() + "\n" + "Android version: " + androidVersion + "\n" + "Application " +
                "version: " + pInfo.versionName);

        startActivity(Intent.createChooser(intent, getString(R.string.feedback_send_email)));
    }

    /**
     * This class only reads WHATSAPP_COUNTER. Once it reaches 5 the WHATSAPP_STATUS flag is set: a
     * count of 4 changes nothing, while 5 or more sets true. The flag is never cleared here.
     */
    public void checkProgressKeeper() {
        int counter = mSharedPreferences.getInt("WHATSAPP_COUNTER", 0);

        if (counter >= 5) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("WHATSAPP_STATUS", true);
            editor.apply();
        }
    }

    /**
     * Setup the shareintents
     */
    public void setupFacebookShareIntent() {
        // The SDK is initialized on every call before the share dialog is built.
        FacebookSdk.sdkInitialize(getApplicationContext());
        ShareDialog shareDialog = new ShareDialog(this);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle("Doula")
                .setContentUrl(Uri.parse("http://www.share.example/"))
                .build();


        // The callback is registered on the activity's shared callback manager, so it only fires
        // after onActivityResult forwards the share result.
        shareDialog.registerCallback(mCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d("RESULT ", "SUCCESS " + result);
                        sendEvent(getResources().getString(R.string.RATING_PUFF), 1L);
                        unlockPuffFeature();
                        SharedPreferences.Editor edit2 = mSharedPreferences.edit();
                        edit2.putBoolean("FACEBOOK_SHARED", false);
                        edit2.apply();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("RESULT", "CANCEL");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(getApplicationContext(), "Something went wrong with the Facebook share. Please try again later...", Toast.LENGTH_SHORT).show();
                    }
                });
        shareDialog.show(content);
    }


    protected void onResume() {
        super.onResume();
    }

    public void setmChooseFileListener(ChooseFileListener listener) {
        // Read by the corrupt-file dialog's top button; a null listener is allowed and just
        // skipped.
        this.mChooseFileListener = listener;
    }

    public ChooseFileListener mChooseFileListener;


    /**
     * Information for the navigation bar
     */
    protected class Holder {
        protected DrawerLayout mDrawerLayout;
        protected Button mMenuButton;
        protected NavigationView mNavigationView;
    }

    public void resetAllSounds(boolean reset) {
        // The value is written and then read back for the log. The read already sees the new value
        // because apply updates memory at once.
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean("resetAllSounds", reset);
        edit.apply();
        boolean currentBGSound = mSharedPreferences.getBoolean("resetAllSounds", false);
        Log.d(TAG, "currently Selected background soudn type == " + currentBGSound);

    }

    public void stopMediaPlayer() {
        if (mediaIntroPlayer != null)
            mediaIntroPlayer.release();
    }


    /**
     * Static navigation target shared through mFragmentNavigation; this class declares it but
     * never assigns it.
     */
    public enum FRAGMENT {
        INFO, GRAPH, SETTINGS, MAIN, COMPLEET
    }

    /**
     * The base string depends on the JVM default language, which onCreate and setLocale change,
     * not on the saved CURRENT_LANGUAGE code.
     */
    public String getInAppPurchaseText(int dialogType) {

        String warningInAppPurchase;

        // The Arabic base string is used when the default language is "ar". In this branch the
        // puff and sounds prices are followed by an extra space; the other prices are not.
        if(Locale.getDefault().getLanguage().contentEquals("ar")) {
            warningInAppPurchase = getString(R.string.warning_in_app_purchase_ar_2);
            if (dialogType == TYPE_PUFF) {
                Log.d(TAG, Biller.getInstance().getPuffSkuPrice());
                warningInAppPurchase = warningInAppPurchase.concat(" "+ Biller.getInstance().getPuffSkuPrice() + " ");
            } else if (dialogType == TYPE_SOUNDS || dialogType == TYPE_SHARE) {
                warningInAppPurchase = warningInAppPurchase.concat(" "+ Biller.getInstance().getSoundsSkuPrice() + " ");
            } else if(dialogType == TYPE_OWN_AUDIO) {
                warningInAppPurchase = warningInAppPurchase.concat(" "+ Biller.getInstance().getCustomAudioSkuPrice());
            } else if(dialogType == TYPE_THETA_SOUNDS) {
                warningInAppPurchase = warningInAppPurchase.concat( " "+ Biller.getInstance().getThetaSkuPrice());
            }

            return warningInAppPurchase;
        } else {
            // For example, TYPE_OWN_AUDIO gives the base text, a space and the custom audio price.
            // Types with no branch here, such as TYPE_CORRUPT_FILE, TYPE_DISCLAIMER or 2, return
            // the base text with no price.
            warningInAppPurchase = getString(R.string.warning_in_app_purchase);
            if (dialogType == TYPE_PUFF) {
                warningInAppPurchase = warningInAppPurchase.concat(" "+ Biller.getInstance().getPuffSkuPrice());
            } else if (dialogType == TYPE_SOUNDS || dialogType == TYPE_SHARE) {
                warningInAppPurchase = warningInAppPurchase.concat(" "+ Biller.getInstance().getSoundsSkuPrice());
            } else if(dialogType == TYPE_OWN_AUDIO) {
                warningInAppPurchase = warningInAppPurchase.concat(" "+ Biller.getInstance().getCustomAudioSkuPrice());
            } else if(dialogType == TYPE_THETA_SOUNDS) {
                warningInAppPurchase = warningInAppPurchase.concat(" "+ Biller.getInstance().getThetaSkuPrice());
            }

            return warningInAppPurchase;
        }

    }

    /**
     * Shows a dialog
     */
    public void showPurchaseDialog(final int dialogType, final boolean setCloseMode) {

        // The close mode goes both to the constructor and to setCloseMode. The nested dialogs in
        // the puff flows reuse the same mode.
        mCurrentCustomDialog = new CustomDialog(this, setCloseMode);

        // Computed once before the switch; the click listeners below capture this value.
        String warningInAppPurchase = getInAppPurchaseText(dialogType);

        mCurrentCustomDialog.setmApplication(getApplication());
        mCurrentCustomDialog.setCloseMode(setCloseMode);

        switch (dialogType) {
            // The free option starts a chain. First a feedback question appears: "yes" leads to a
            // store-review dialog and "no" leads to an email-feedback dialog. Each path unlocks
            // only when its action button is pressed.
            case TYPE_PUFF:
                Log.e("dsadsa", 1 + "");
                mCurrentCustomDialog.setTitle(getString(R.string.warning_puff_title));
                mCurrentCustomDialog.getThirdButton().setText(R.string.warning_puff_title_free);

                mCurrentCustomDialog.getThirdButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RATING_BUTTON is logged before the first dialog closes, so it counts
                        // every entry into the free path.
                        sendEvent(getResources().getString(R.string.RATING_BUTTON), 1L);
                        mCurrentCustomDialog.dismiss();
                        final CustomDialog customDialog2 = new CustomDialog(BaseActivity.this, setCloseMode);
                        customDialog2.setmApplication(getApplication());


                        customDialog2.setTitle(getString(R.string.feedback_header_text));
                        if (isTablet(BaseActivity.this)) {
                            customDialog2.setContentTextTablet(getString(R.string.feedback_description_text));
                        } else {
                            customDialog2.setContentTextBig(getString(R.string.feedback_description_text));
                        }

                        customDialog2.getTopButton().setText(getString(R.string.action_yes));
                        // Only the top button gets this extra vertical padding.
                        customDialog2.getTopButton().setPadding(0, 35, 0, 35);

                        customDialog2.getBottomButton().setText(getString(R.string.action_no));
                        // The "no" path offers feedback by email. The email button dismisses,
                        // unlocks and opens the mail chooser; "no thanks" just dismisses and
                        // unlocks nothing.
                        customDialog2.getBottomButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog2.dismiss();

                                final CustomDialog finalCustomDialog = new CustomDialog(BaseActivity.this, setCloseMode);
                                finalCustomDialog.setmApplication(getApplication());


                                finalCustomDialog.setTitle(getString(R.string.five_stars_pop_up_title));
                                finalCustomDialog.setContentTextBig(getString(R.string.feedback_give_review));
                                finalCustomDialog.getTopButton().setText(getString(R.string.feedback_email_your_feedback));
                                finalCustomDialog.getTopButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        finalCustomDialog.dismiss();
                                        // Unlock happens before the chooser opens, so it holds
                                        // even if no email is sent.
                                        unlockPuffFeature();
                                        sendEmail();

                                    }
                                });

                                finalCustomDialog.getBottomButton().setText(getString(R.string.feedback_no_thanks));
                                finalCustomDialog.getBottomButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        finalCustomDialog.dismiss();
                                    }
                                });

                                finalCustomDialog.show();


                            }
                        });

                        // The "yes" path offers a store review. Its listeners are attached after
                        // show(), which still works because clicks arrive later on the UI thread.
                        customDialog2.getTopButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                customDialog2.dismiss();
                                final CustomDialog finalCustomDialog2 = new CustomDialog(BaseActivity.this, setCloseMode);
                                finalCustomDialog2.setmApplication(getApplication());


                                finalCustomDialog2.setTitle(getString(R.string.five_stars_pop_up_title));
                                finalCustomDialog2.setContentTextBig(getString(R.string.feedback_give_review));
                                finalCustomDialog2.getTopButton().setText(getString(R.string.feedback_review_now));
                                finalCustomDialog2.getBottomButton().setText(getString(R.string.feedback_no_thanks));

                                finalCustomDialog2.show();


                                finalCustomDialog2.getTopButton().setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The store opens only when a network is present.
                                        // Otherwise this dialog stays open and a no-internet
                                        // dialog takes over mCurrentCustomDialog.
                                        if (isConnected()) {
                                            finalCustomDialog2.dismiss();
                                            unlockPuffFeature();
                                            sendEvent(getResources().getString(R.string.RATING_OVER), 1L);
                                            // A market: URI with APP_NAME as the package id opens
                                            // the app's store page.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_NAME)));

                                        } else {
                                            showNoInternetDialog();
                                        }
                                    }
                                });

                                finalCustomDialog2.getBottomButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finalCustomDialog2.dismiss();
                                    }
                                });


                            }
                        });

                        // Only the first dialog in the chain gets the close button; the dialogs
                        // that follow are closed by their own buttons.
                        customDialog2.enableCloseButton();
                        customDialog2.show();

                    }
                });

                // Tablet or phone text slots, as in the other cases; the second slot carries the
                // generic in-app purchase note.
                if (isTablet(this)) {
                    mCurrentCustomDialog.setContentTextTablet(getString(R.string.warning_puff_text));
                    mCurrentCustomDialog.setContentTextTablet_2(getString(R.string.warning_in_app_purchase_text));
                } else {
                    mCurrentCustomDialog.setContentTextBig(getString(R.string.warning_puff_text));
                    mCurrentCustomDialog.setContentTextBig_2(getString(R.string.warning_in_app_purchase_text));
                }
                break;

            // Sounds: the body text is set here, and the top purchase button is set after the
            // switch.
            case TYPE_SOUNDS:
                mCurrentCustomDialog.setTitle(getString(R.string.warning_bgmusic_title));

                if (isTablet(this)) {
                    mCurrentCustomDialog.setContentTextTablet(getString(R.string.warning_bgmusic_text));
                    mCurrentCustomDialog.setContentTextTablet_2(getString(R.string.warning_in_app_purchase_text));
                } else {
                    mCurrentCustomDialog.setContentTextBig(getString(R.string.warning_bgmusic_text));
                    mCurrentCustomDialog.setContentTextBig_2(getString(R.string.warning_in_app_purchase_text));
                }

                // Unlike the other labels, this one is a literal rather than a string resource.
                mCurrentCustomDialog.getThirdButton().setText("Background music (free)");
                // Background music's free option does not unlock anything here; it swaps to the
                // share dialog (TYPE_SHARE).
                mCurrentCustomDialog.getThirdButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurrentCustomDialog.dismiss();
                        // The share dialog is always opened with close mode true, whatever mode
                        // this dialog had.
                        showShareRateDialog(true);
                    }
                });
                break;
            // Reached only when the type passed is 2. Here the free option leads to a choice
            // between a Facebook share (top) and a puff purchase (bottom).
            case 2:
                mCurrentCustomDialog.setTitle(getString(R.string.warning_puff_title));
                mCurrentCustomDialog.getThirdButton().setText(R.string.warning_puff_title_free);

                mCurrentCustomDialog.getThirdButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEvent(getResources().getString(R.string.RATING_BUTTON), 1L);
                        mCurrentCustomDialog.dismiss();
                        final CustomDialog customDialog2 = new CustomDialog(BaseActivity.this, setCloseMode);
                        customDialog2.setmApplication(getApplication());


                        customDialog2.setTitle(getString(R.string.five_stars_pop_up_title));
                        if (isTablet(BaseActivity.this)) {
                            customDialog2.setContentTextTablet(getString(R.string.five_stars_pop_up_content));
                        } else {
                            customDialog2.setContentTextBig(getString(R.string.five_stars_pop_up_content));
                        }

                        customDialog2.getTopButton().setText(getString(R.string.five_stars_pop_up_top_button));
                        customDialog2.getTopButton().setPadding(0, 35, 0, 35);

                        // For type 2, getInAppPurchaseText matches no price branch, so this label
                        // is the base purchase text with no price.
                        customDialog2.getBottomButton().setText(warningInAppPurchase);
                        customDialog2.getBottomButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isConnected()) {
                                        // Buys the puff SKU; the result comes back through
                                        // onActivityResult to Biller.
                                        Biller.getInstance().purchase(BaseActivity.this, Biller.getInstance().getPuffSku());
                                } else {
                                    showNoInternetDialog();
                                }

                            }
                        });

                        customDialog2.getTopButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // When connected, the puff feature is unlocked and FACEBOOK_SHARED
                                // cleared right away, before the share result is known. The share
                                // callback repeats both steps on success.
                                if (isConnected()) {
                                    sendEvent(getResources().getString(R.string.RATING_PUFF), 1L);
                                    unlockPuffFeature();
                                    setupFacebookShareIntent();
                                    SharedPreferences.Editor edit2 = mSharedPreferences.edit();
                                    edit2.putBoolean("FACEBOOK_SHARED", false);
                                    edit2.apply();
                                    customDialog2.dismiss();
                                } else {
                                    // Offline, the choice dialog closes and the no-internet dialog
                                    // replaces it.
                                    customDialog2.dismiss();
                                    showNoInternetDialog();
                                }

                            }
                        });

                        customDialog2.enableCloseButton();
                        customDialog2.show();

                    }
                });

                if (isTablet(this)) {
                    mCurrentCustomDialog.setContentTextTablet(getString(R.string.warning_puff_text));
                    mCurrentCustomDialog.setContentTextTablet_2(getString(R.string.warning_in_app_purchase_text));
                } else {
                    mCurrentCustomDialog.setContentTextBig(getString(R.string.warning_puff_text));
                    mCurrentCustomDialog.setContentTextBig_2(getString(R.string.warning_in_app_purchase_text));
                }

                break;
            // Share: the standard text and buttons are hidden and only the music-sharing layout of
            // the dialog is used.
            case TYPE_SHARE:
                mCurrentCustomDialog.getBottomButton().setVisibility(View.GONE);
                mCurrentCustomDialog.getTextLayout().setVisibility(View.GONE);

                mCurrentCustomDialog.getThirdButton().setVisibility(View.GONE);
                mCurrentCustomDialog.getLeftButton().setVisibility(View.GONE);
                mCurrentCustomDialog.getRightButton().setVisibility(View.GONE);
                // Its button shows the sounds price and starts the sounds purchase without
                // checking connectivity first.
                mCurrentCustomDialog.getMusicFacebook().setText(warningInAppPurchase);
                mCurrentCustomDialog.getMusicFacebook().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Biller.getInstance().purchase(BaseActivity.this, Biller.getInstance().getSoundsSku());
                    }
                });

                mCurrentCustomDialog.setTitle(getString(R.string.warning_bgmusic_title));
                // The Facebook panel is shown first; its text and buttons are filled in
                // afterwards.
                mCurrentCustomDialog.showFacebookDialog();
                // For FB dialog
                mCurrentCustomDialog.setFacebookDialogText(getResources().getString(R.string.facebook_dialog_title), getResources().getString(R.string
                        .facebook_dialog_content));
                mCurrentCustomDialog.setFacebookDialogButtons();

                break;
            // Own audio: text only here; the purchase button is set after the switch.
            case TYPE_OWN_AUDIO:
                mCurrentCustomDialog.setTitle(getString(R.string.custom_audio_bk_header));
                if(isTablet(this)) {
                    mCurrentCustomDialog.setContentTextTablet(getString(R.string.custom_audio_bk_description1));
                    mCurrentCustomDialog.setContentTextTablet_2(getString(R.string.custom_audio_bk_description2));
                } else {
                    mCurrentCustomDialog.setContentTextBig(getString(R.string.custom_audio_bk_description1));
                    mCurrentCustomDialog.setContentTextBig_2(getString(R.string.custom_audio_bk_description2));
                }
                break;
            // Corrupt file: text only here; the choose-file and cancel buttons are set after the
            // switch.
            case TYPE_CORRUPT_FILE:
                mCurrentCustomDialog.setTitle(getString(R.string.custom_audio_attention));
                if(isTablet(this)) {
                    mCurrentCustomDialog.setContentTextTablet(getString(R.string.custom_audio_cannot_play));
                } else {
                    mCurrentCustomDialog.setContentTextBig(getString(R.string.custom_audio_cannot_play));
                }
                break;
            // Theta: the title reuses the in-app warning title. Both layouts show description
            // parts one and two.
            case TYPE_THETA_SOUNDS:
                Log.i(TAG, getString(R.string.theta_description_p2));
                String p1Text = getString(R.string.warning_in_app_title);
                String p2Text = getString(R.string.theta_description_p2);

                if (isTablet(this)) {
                    mCurrentCustomDialog.setTitle(p1Text);
                    mCurrentCustomDialog.setContentTextTablet(getString(R.string.theta_description_p1));
                    mCurrentCustomDialog.setContentTextTablet_2(p2Text);
                } else {
                    mCurrentCustomDialog.setTitle(p1Text);
                    mCurrentCustomDialog.setContentTextBig(getString(R.string.theta_description_p1));
                    mCurrentCustomDialog.setContentTextBig_2(getString(R.string.theta_description_p2));
                }
                break;
            // Disclaimer: only the title and the second text slot are filled. No action buttons
            // are set, only the close button enabled below.
            case TYPE_DISCLAIMER:
                mCurrentCustomDialog.setTitle(getString(R.string.disclaimer));
                mCurrentCustomDialog.setContentTextBig_2(getString(R.string.disclaimertext));
                break;
        }

        // Every dialog type gets a close button, whatever its close mode.
        mCurrentCustomDialog.enableCloseButton();

        // For puff and sounds, the top button becomes the purchase button with the price text.
        // Unlike own audio and theta, it checks connectivity before buying.
        if ((dialogType == TYPE_PUFF) || (dialogType == TYPE_SOUNDS)) {
            mCurrentCustomDialog.setAboutDoulaComplete();
            mCurrentCustomDialog.getTopButton().setText(warningInAppPurchase);
            mCurrentCustomDialog.setAboutDoulaComplete();

            mCurrentCustomDialog.getTopButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isConnected()) {
                        if (dialogType == TYPE_PUFF) {
                            Biller.getInstance().purchase(BaseActivity.this, Biller.getInstance().getPuffSku());
                        } else if (dialogType == TYPE_SOUNDS) {
                            Biller.getInstance().purchase(BaseActivity.this, Biller.getInstance().getSoundsSku());
                        }
                    } else {
                        showNoInternetDialog();
                    }

                }
            });

        } else if (dialogType == TYPE_SHARE) {

        } else if (dialogType == TYPE_CORRUPT_FILE) {
            // The top button hands control to mChooseFileListener so the caller can pick another
            // file; the bottom button only dismisses.
            mCurrentCustomDialog.getTopButton().setText(getString(R.string.custom_audio_new_file));
            mCurrentCustomDialog.getTopButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentCustomDialog.dismiss();
                    if (mChooseFileListener != null)
                        mChooseFileListener.onChooseFileClick();
                }
            });
            mCurrentCustomDialog.getBottomButton().setText(getString(R.string.custom_audio_cancel));
            mCurrentCustomDialog.getBottomButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentCustomDialog.dismiss();
                }
            });
        } else if (dialogType == TYPE_OWN_AUDIO) {
            // The purchase starts without a connectivity check; Biller gets the outcome through
            // onActivityResult.
            mCurrentCustomDialog.getTopButton().setText(warningInAppPurchase);
            mCurrentCustomDialog.getTopButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Biller.getInstance().purchase(BaseActivity.this, Biller.getInstance().getCustomAudioSKU());
                }
            });
            mCurrentCustomDialog.setAboutDoulaComplete();
        } else if(dialogType == TYPE_THETA_SOUNDS){
            // Same pattern as own audio, but with the theta SKU.
            mCurrentCustomDialog.getTopButton().setText(warningInAppPurchase);
            mCurrentCustomDialog.getTopButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Biller.getInstance().purchase(BaseActivity.this, Biller.getInstance().getThetaSKU());
                }
            });
            mCurrentCustomDialog.setAboutDoulaComplete();
        }

        mCurrentCustomDialog.show();

    }

    /**
     * Events are sent only when a network is present; offline calls are dropped, not queued.
     * Category and action come from the PLATFORM and LANGUAGE string resources, while label and
     * value come from the caller.
     */
    public void sendEvent(String label, Long value) {
        if (isConnected()) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            mApplication.getDefaultTracker().send(builder.setCategory(getResources().getString(R.string.PLATFORM)).setAction(getResources().getString(R
                    .string.LANGUAGE)).setLabel(label).setValue(value).build());
        }
    }

    public void showRateDialog(boolean setCloseMode) {
        // FACEBOOK_SHARED defaults to true, so the dialog shows until something writes false.
        // Rating in the store, a successful Facebook share and the type 2 share button all write
        // false, which stops it for good.
        final boolean sharedAlready = mSharedPreferences.getBoolean("FACEBOOK_SHARED", true);

        if (sharedAlready) {
            final CustomDialog dialog = new CustomDialog(this, true);
            dialog.setmApplication(getApplication());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getString(R.string.warning_rate_title));

            if(isTablet(this)) {
                dialog.setContentTextTablet(getString(R.string.warning_rate_text));
            } else {
                dialog.setContentTextBig(getString(R.string.warning_rate_text));
                dialog.getTextView().setTextSize(20);
            }

            // The close button and "remind me later" have the same effect: they set REMIND_ME and
            // leave FACEBOOK_SHARED as it is, so the dialog can return.
            dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences.Editor edit = mSharedPreferences.edit();
                    edit.putBoolean("REMIND_ME", true);
                    edit.apply();
                    dialog.dismiss();
                }
            });

            dialog.getTopButton().setText(getString(R.string.warning_rate_button_yes));
            dialog.getTopButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged before the connectivity check, but sendEvent itself
                    // skips sending when offline.
                    sendEvent(getResources().getString(R.string.RATING_AUTORATE), 1L);
                    if (isConnected()) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_NAME)));
                        SharedPreferences.Editor edit = mSharedPreferences.edit();
                        edit.putBoolean("FACEBOOK_SHARED", false);
                        edit.apply();
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        showNoInternetDialog();
                    }
                }
            });

            // The "no" option appears only in close mode. It writes FACEBOOK_SHARED true, so the
            // dialog keeps being offered.
            if (setCloseMode) {
                dialog.getThirdButton().setText(getString(R.string.warning_rate_button_no));
                dialog.getThirdButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SharedPreferences.Editor edit = mSharedPreferences.edit();
                        edit.putBoolean("FACEBOOK_SHARED", true);
                        edit.apply();
                        dialog.dismiss();
                    }
                });
            }
            dialog.getBottomButton().setText(getString(R.string.warning_rate_button_remind_me_later));
            dialog.getBottomButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences.Editor edit = mSharedPreferences.edit();
                    edit.putBoolean("REMIND_ME", true);
                    edit.apply();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Dialog for no internet connection
     */
    public void showNoInternetDialog() {
        // Replaces mCurrentCustomDialog, so the dialog that was current before no longer receives
        // onActivityResult forwarding.
        mCurrentCustomDialog = new CustomDialog(this, true);
        mCurrentCustomDialog.setmApplication(getApplication());

        mCurrentCustomDialog.setTitle(getString(R.string.dialog_no_internet_title));
        if(isTablet(this)) {
            mCurrentCustomDialog.setContentTextTablet(getString(R.string.dialog_no_internet_content));
        } else {
            mCurrentCustomDialog.setContentTextBig(getString(R.string.dialog_no_internet_content));
            // The smaller text size is applied only on phones; tablets keep the size set by
            // setContentTextTablet.
            mCurrentCustomDialog.getTextView().setTextSize(20);
        }

        mCurrentCustomDialog.enableCloseButton();
        mCurrentCustomDialog.show();

    }

    /**
     * On activity stopped
     */
    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Android calls this only for the configuration changes the manifest declares as handled. The
     * activity is then rebuilt with recreate() before the super call.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recreate the activity on any configuration change
        recreate();
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
