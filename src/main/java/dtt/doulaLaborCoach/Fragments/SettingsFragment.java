/*
 * Runs the settings screen. It stores voice and background volumes as 0–1 fractions, picks and
 * plays a background sound, and lets the user add an own audio file, which is checked and copied
 * into internal storage. The buttons and the download callbacks share a few preference keys:
 * "standard_bg" holds the file to play, "BACKGROUND_SOUND" holds the sound type id, and
 * "OWN_AUDIO" holds the own audio path. Some sounds need a purchase or a Facebook like. If their
 * music is not yet on disk, a Volley download and unzip start first, and onResponse then replays
 * the click that asked for it.
 */
package dtt.doulaLaborCoach.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.DownloaderActivity;
import dtt.doulaLaborCoach.Activities.InputStreamVolleyRequest;
import dtt.doulaLaborCoach.Activities.MainActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.Activities.WebActivity;
import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.Components.CustomDialog;
import dtt.doulaLaborCoach.Constants.SoundConstants;
import dtt.doulaLaborCoach.Managers.SoundManager;
import dtt.doulaLaborCoach.Objects.PlayMusic;
import dtt.doulaLaborCoach.Objects.PlayVoice;
import dtt.doulaLaborCoach.R;
import dtt.doulaLaborCoach.Utils.Biller;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The fragment is its own preference listener, file-chooser listener and Volley success and error
 * listener. One onResponse therefore handles both the language package download and the locked
 * music download, and tells them apart only by selectedSoundBeforeDownload.
 */
public class SettingsFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        BaseActivity.ChooseFileListener,
        Response.ErrorListener,
        Response.Listener<byte[]> {

    /**
     * The leading and trailing slashes are needed because this is concatenated straight onto the
     * absolute files-dir path, which has no trailing separator.
     */
    private static final String FOLDER_DOULA_SOUNDS = "/doula_sounds/";
    private Holder mHolder;
    /**
     * Kept so onSharedPreferenceChanged can dismiss it and build a fresh one; null until
     * showFBLikeDialog first runs.
     */
    private CustomDialog mFacebookDialog;
    /**
     * Cached from "FACEBOOK_LIKED" in onCreate and refreshed by saveFBLike; together with the
     * complete SKU it gates the piano button.
     */
    private boolean mFacebookLike;
    private SharedPreferences mSharedPreferences;
    /**
     * The six background buttons, filled by initHolder; selectView walks this list so that at most
     * one stays selected.
     */
    private ArrayList<ImageButton> mBackGroundOptions;
    /**
     * The like button inside the Facebook dialog; null until that dialog has been shown, which is
     * why setFacebookLikeButton checks it.
     */
    private ImageView mButtonLeft;
    private String mCurrentLanguage;
    /**
     * Reassigned on every onResume. The click handlers use isDirectory on it to decide between
     * playing and downloading, so they rely on onResume having run first.
     */
    private File lockedMusicFile;
    /**
     * The path most recently written to "standard_bg" by the wave, piano and theta handlers, read
     * back and handed to PlayMusic.
     */
    private String bgSound;
    /**
     * Holds "Bird", "Wave", "Piano" or "Theta" while a locked music download started by that
     * button is running; onResponse replays that click, and the empty string means nothing to
     * replay.
     */
    private String selectedSoundBeforeDownload = "";
    /**
     * mUrl is the language package for the current language, taken from the activity; mMusicUrl is
     * the fixed locked-music zip.
     */
    private String mUrl, mMusicUrl;
    /**
     * Where the last downloaded zip was written; overwritten by each successful response.
     */
    private File file;
    /**
     * One spinner shared by both downloads. It is not cancelable, so only onResponse or
     * onErrorResponse can close it.
     */
    private ProgressDialog progress;
    private DoulaApplication mApplication;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created up front because onResume and the click handlers all show this
        // same instance.
        progress = new ProgressDialog(getActivity());
        mApplication = ((DoulaApplication) getActivity().getApplication());
        // Every key this fragment reads or writes lives in this one private file, read through the
        // application context.
        mSharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
        mFacebookLike = mSharedPreferences.getBoolean("FACEBOOK_LIKED", false);
        // Lets onSharedPreferenceChanged rebuild the Facebook dialog when the like state changes
        // while this fragment exists.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // The SDK must be initialised before the token refresh and logging calls. downloadFile and
        // downloadLockedFile also take their context from FacebookSdk.getApplicationContext().
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        AccessToken.refreshCurrentAccessTokenAsync();
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        ((BaseActivity) getActivity()).setmChooseFileListener(this);
        mMusicUrl = "https://content.example/files/locked_background_music.zip";
        // Read once: initHolder uses the code for language-specific text sizes, and mUrl feeds
        // downloadFile.
        mCurrentLanguage = getBaseActivity().getCurrentLanguage();
        mUrl = getBaseActivity().getCurrentPackageUrl();
    }

    /**
     * Sends nothing when offline. Category and action are fixed string resources, so only the
     * label and value vary; the piano click, for example, sends the BG_BUTTON label with value 1.
     */
    public void sendEvent(String label, Long value) {
        if (BaseActivity.isConnected()) {
            Tracker t = mApplication.getDefaultTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(getResources().getString(R.string.PLATFORM))
                    .setAction(getResources().getString(R.string.LANGUAGE))
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // show the home button while this fragment is visible
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getHomeButton().setVisibility(View.VISIBLE);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * initHolder has to run first because every later step reads mHolder. Listeners come after the
     * sliders are set, and selectCorrectButton runs last, once mBackGroundOptions is filled.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initHolder(view);
        initSeekBar(mHolder.mSeekBarVolumeBackGround, "VOLUME_BG");
        initSeekBar(mHolder.mSeekBarVolumeVoice, "VOLUME_VOICE");
        setOnClickListeners();
        selectCorrectButton();
    }

    /**
     * Maps the stored sound id to its button, defaulting to MEDITATE when the key is missing. The
     * FACEBOOK id belongs to the piano button. Any id not listed, NOAUDIO included, selects the
     * meditate button.
     */
    private void selectCorrectButton() {
        int backgroundSound = mSharedPreferences.getInt("BACKGROUND_SOUND", SoundConstants.SOUNDTYPE.MEDITATE.getId());
        if (backgroundSound == SoundConstants.SOUNDTYPE.BIRDS.getId()) {
            selectView(mHolder.mImageButtonBird);
        } else if (backgroundSound == SoundConstants.SOUNDTYPE.WAVES.getId()) {
            selectView(mHolder.mImageButtonWave);
        } else if (backgroundSound == SoundConstants.SOUNDTYPE.FACEBOOK.getId()) {
            selectView(mHolder.mImageButtonPiano);
        } else if (backgroundSound == SoundConstants.SOUNDTYPE.OWNAUDIO.getId()) {
            selectView(mHolder.mImageButtonOwnAudio);
        } else if (backgroundSound == SoundConstants.SOUNDTYPE.THETA.getId()) {
            selectView(mHolder.mImageButtonTheta);
        } else {
            selectView(mHolder.mImageButtonMeditate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //to get right state of seekbars
        triggerColorChange();
        // Refreshes the custom audio button label, since the own audio file may have been set or
        // removed while the screen was away.
        changeCustomAudioButton();

        //to get the right image on the fb button if you return from fb to the settings screen
        setFacebookLikeButton();

        // Clears a static pause flag on SubActivity each time this screen resumes.
        SubActivity.isPaused = false;
        // The "locked background music" folder under the app's external files path. Unzipping the
        // locked music zip creates it, and its existence is what the click handlers test.
        lockedMusicFile = new File(Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/dtt.doulaLaborCoach/files/locked background music");

        // When the sound files are missing, the language package is queued and a blocking spinner
        // is shown. onResponse calls onResume again after unpacking, so this check runs a second
        // time.
        if (!DownloaderActivity.hasSoundFiles()) {
            downloadFile();
            progress.setMessage("Downloading files and set language to: " + getBaseActivity().getCurrentLanguageName());
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }


    }

    /**
     * Changes nothing unless the user has liked and the dialog's button exists; it only ever
     * switches to the disabled icon.
     */
    private void setFacebookLikeButton() {
        if (mFacebookLike && mButtonLeft != null) {

            mButtonLeft.setImageResource(R.drawable.icn_like_disabled);
        }
    }

    /**
     * Shows "change" only when "OWN_AUDIO" holds a non-empty path to a file that still exists;
     * otherwise it shows "add".
     */
    private void changeCustomAudioButton() {
        String ownAudio = mSharedPreferences.getString("OWN_AUDIO", "");
        File ownAudioFile = new File(ownAudio);
        if (!ownAudio.equals("") && ownAudioFile.exists()) {
            mHolder.mChangeOwnAudioButton.setText(getString(R.string.custom_audio_change_music));
        } else {
            mHolder.mChangeOwnAudioButton.setText(getString(R.string.custom_audio_add_music_text));
        }
    }

    /**
     * The stored value is a fraction that defaults to 0.5 and becomes progress after multiplying
     * by 100; 0.35 gives 35, and 0.355 truncates to 35. In the first call the listener is attached
     * only after setProgress, so nothing is saved. A later call, such as from reset, still has the
     * earlier listener attached, and that listener fires.
     */
    private void initSeekBar(SeekBar seekBar, final String preferenceKey) {
        //get saved value
        Log.d("settings", preferenceKey + " resumed with " + mSharedPreferences.getFloat(preferenceKey, 0.5f) + "* 100 = " + mSharedPreferences.getFloat(preferenceKey, 0.5f) * 100);
        int progess = (int) (mSharedPreferences.getFloat(preferenceKey, 0.5f) * 100);
        Log.d("settings", "setting progess" + progess);

        //get scrollbar to the right position
        seekBar.setProgress(progess);

        // Both branches save under the key captured for this slider. Each change, whether from the
        // user or from code, writes the preference and applies the volume, and a seekbar matching
        // neither id is ignored.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar.getId() == mHolder.mSeekBarVolumeBackGround.getId()) {
                    saveNewVolume(preferenceKey, progress);
                    Log.i("Check", "" + preferenceKey);
                } else if (seekBar.getId() == mHolder.mSeekBarVolumeVoice.getId()) {
                    Log.i("Check", "" + preferenceKey);
                    saveNewVolume(preferenceKey, progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Moving the voice slider by one and back fires its listener twice, which saves and applies
     * the volume again; the saved voice volume ends where it was.
     */
    private void triggerColorChange() {
        int current = mHolder.mSeekBarVolumeVoice.getProgress();
        mHolder.mSeekBarVolumeVoice.setProgress(current + 1);
        mHolder.mSeekBarVolumeVoice.setProgress(current);

    }

    /**
     * Looks up every view once; the layout must contain all these ids. mCurrentLanguage has to be
     * set already, which onCreate does.
     */
    private void initHolder(View view) {
        Log.i(TAG, "Current language: " + mCurrentLanguage);
        mHolder = new Holder();
        mHolder.popupText = (TextView) view.findViewById(R.id.languageView);
        mHolder.popupText.setText(getBaseActivity().getCurrentLanguageName());


        mHolder.mSeekBarVolumeBackGround = (SeekBar) view.findViewById(R.id.settings_fragment_slider_background);
        mHolder.mSeekBarVolumeVoice = (SeekBar) view.findViewById(R.id.settings_fragment_slider_voice);
        mHolder.mImageButtonWave = (ImageButton) view.findViewById(R.id.settings_fragment_waves_btn);
        mHolder.mImageButtonMeditate = (ImageButton) view.findViewById(R.id.settings_fragment_meditation_btn);
        mHolder.mImageButtonBird = (ImageButton) view.findViewById(R.id.settings_fragment_bird_btn);
        mHolder.mImageButtonPiano = (ImageButton) view.findViewById(R.id.settings_fragment_button_question);
        mHolder.mImageButtonOwnAudio = (ImageButton) view.findViewById(R.id.settings_fragment_button_mp3);
        mHolder.mImageButtonTheta = (ImageButton) view.findViewById(R.id.settings_fragment_theta_btn);
        mHolder.mResetButton = (Button) view.findViewById(R.id.reset_button);
        mHolder.mChangeOwnAudioButton = (Button) view.findViewById(R.id.change_custom_audio_btn);

        // Arabic gets a smaller reset label and Russian a smaller custom audio label; other
        // languages keep the layout sizes.
        if (mCurrentLanguage.contentEquals("ar")) {
            mHolder.mResetButton.setTextSize(13f);
        }

        if (mCurrentLanguage.contentEquals("ru")) {
            mHolder.mChangeOwnAudioButton.setTextSize(10f);
        }

        // Order does not matter here, because selectView deselects every entry except the chosen
        // one.
        mBackGroundOptions = new ArrayList<>();

        mBackGroundOptions.add(mHolder.mImageButtonBird);
        mBackGroundOptions.add(mHolder.mImageButtonMeditate);
        mBackGroundOptions.add(mHolder.mImageButtonWave);
        mBackGroundOptions.add(mHolder.mImageButtonPiano);
        mBackGroundOptions.add(mHolder.mImageButtonOwnAudio);
        mBackGroundOptions.add(mHolder.mImageButtonTheta);
    }

    /**
     * Once "FACEBOOK_COUNTER" reaches 5, "FACEBOOK_STATUS" is set to true; nothing here sets it
     * back to false. Bird and wave call this before their check, so reaching the count unlocks
     * them on the same click.
     */
    private void facebookInviteProgressKeeper() {
        int counter = mSharedPreferences.getInt("FACEBOOK_COUNTER", 0);

        if (counter >= 5) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("FACEBOOK_STATUS", true);
            editor.apply();
        }
    }

    private void setOnClickListeners() {
        mHolder.mImageButtonBird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookInviteProgressKeeper();
                // Bird and wave are unlocked by the sounds SKU, the complete SKU or
                // "FACEBOOK_STATUS". When locked, only the purchase dialog appears and nothing is
                // saved.
                if (!(Biller.getInstance().getSoundsSkuStatus() || Biller.getInstance().getCompleteSkuStatus() || mSharedPreferences.getBoolean("FACEBOOK_STATUS", false))) {
                    getBaseActivity().showBGMuzicDialog(true);
                } else {

                    // If the folder is unpacked, the absolute birds.mp3 path goes to "standard_bg"
                    // and plays. Otherwise "Bird" is remembered and the download starts, and
                    // onResponse's replayed click then takes this branch.
                    if (lockedMusicFile.isDirectory()) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("standard_bg", Environment.getExternalStorageDirectory().getPath()
                                + "/Android/data/dtt.doulaLaborCoach/files/locked background music/birds.mp3");
                        editor.apply();
                        Log.i(TAG, mSharedPreferences.getString("standard_bg", "value"));
                        PlayMusic.playAudio(getActivity(), Environment.getExternalStorageDirectory().getPath() + "/Android/data/dtt.doulaLaborCoach/files/locked background music/birds.mp3");
                    } else {
                        selectedSoundBeforeDownload = "Bird";
                        progress.setMessage("Downloading music files...");
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setIndeterminate(true);
                        progress.setCancelable(false);
                        progress.setCanceledOnTouchOutside(false);
                        progress.show();
                        downloadLockedFile();
                    }


                    // Runs in both branches, so "BACKGROUND_SOUND" becomes BIRDS and the button is
                    // selected while the download is still pending.
                    saveBackGroundMusic(SoundConstants.SOUNDTYPE.BIRDS.getId(), view);
                }

            }
        });

        mHolder.mImageButtonMeditate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Meditate has no gate. It stores the literal "standard_bg" as the value, as
                    // reset does, and plays the bundled raw resource instead of a file path.
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("standard_bg", "standard_bg");
                    editor.apply();
                    Log.i(TAG, mSharedPreferences.getString("standard_bg", "value"));
                    PlayMusic.playAudio(getActivity(), R.raw.meditate);

                saveBackGroundMusic(SoundConstants.SOUNDTYPE.MEDITATE.getId(), view);
            }
        });

        mHolder.mImageButtonWave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookInviteProgressKeeper();
                if (!(Biller.getInstance().getSoundsSkuStatus() || Biller.getInstance().getCompleteSkuStatus() || mSharedPreferences.getBoolean("FACEBOOK_STATUS", false))) {
                    getBaseActivity().showBGMuzicDialog(true);
                } else {

                    if (lockedMusicFile.isDirectory()) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("standard_bg", Environment.getExternalStorageDirectory().getPath()
                                + "/Android/data/dtt.doulaLaborCoach/files/locked background music/waves.mp3");
                        editor.apply();
                        Log.i(TAG, mSharedPreferences.getString("standard_bg", "value"));
                        // Reading right after apply returns the new path, because apply updates
                        // the in-memory preferences at once.
                        bgSound = mSharedPreferences.getString("standard_bg", "value");
                        PlayMusic.playAudio(getActivity(), bgSound);
                    } else {
                        selectedSoundBeforeDownload = "Wave";
                        progress.setMessage("Downloading music files...");
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setIndeterminate(true);
                        progress.setCancelable(false);
                        progress.setCanceledOnTouchOutside(false);
                        progress.show();
                        downloadLockedFile();
                    }

                    saveBackGroundMusic(SoundConstants.SOUNDTYPE.WAVES.getId(), view);
                }
            }
        });

        mHolder.mImageButtonPiano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //GOOGLE ANALYTICS
                if (BaseActivity.isConnected()) {
                    sendEvent(getResources().getString(R.string.BG_BUTTON), 1L);

                    // Biller :: Check if FB is liked or Complete Sku is bought.
                    if (!(Biller.getInstance().getCompleteSkuStatus() || mFacebookLike)) {

                        showFBLikeDialog();
                    } else {

                        if (lockedMusicFile.isDirectory()) {

                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putString("standard_bg", Environment.getExternalStorageDirectory().getPath()
                                    + "/Android/data/dtt.doulaLaborCoach/files/locked background music/piano.mp3");
                            editor.apply();
                            Log.i(TAG, mSharedPreferences.getString("standard_bg", "value"));
                            bgSound = mSharedPreferences.getString("standard_bg", "value");
                            Log.i(TAG, "standard_bg");
                            PlayMusic.playAudio(getActivity(), bgSound);

                            // Unlike bird and wave, the selection is saved only in this unpacked
                            // branch. A pending download leaves the old selection until the
                            // replayed click lands here.
                            saveBackGroundMusic(SoundConstants.SOUNDTYPE.FACEBOOK.getId(), view);
                        } else {
                            selectedSoundBeforeDownload = "Piano";
                            progress.setMessage("Downloading music files...");
                            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progress.setIndeterminate(true);
                            progress.setCancelable(false);
                            progress.setCanceledOnTouchOutside(false);
                            progress.show();

                            downloadLockedFile();
                        }
                    }

                } else {
                    ((BaseActivity) getActivity()).showNoInternetDialog();

                }
            }
        });

        // #resetbutton
        // Back to Meditate
        mHolder.mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NOAUDIO first makes the following MEDITATE write a real change for preference
                // listeners.
                saveBackGroundMusic(SoundConstants.SOUNDTYPE.NOAUDIO.getId(), view); // Deselect Background music
                saveBackGroundMusic(SoundConstants.SOUNDTYPE.MEDITATE.getId(), view);

                // Passing 50 stores 0.5, the same default initSeekBar uses.
                saveNewVolume("VOLUME_BG", 50f);
                saveNewVolume("VOLUME_VOICE", 50f);

                // Moves both sliders back to 50. The listener from the first initSeekBar is still
                // attached, so it saves 0.5 and applies the volume again before a new listener
                // replaces it.
                initSeekBar(mHolder.mSeekBarVolumeBackGround, "VOLUME_BG");
                initSeekBar(mHolder.mSeekBarVolumeVoice, "VOLUME_VOICE");

                // Reset Background Music
                selectCorrectButton();

                // Reset Voice
                MainFragment.mSelectedVoice = 0;
                MainFragment.mSelectedState = null;

                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("standard_bg","standard_bg");
                editor.apply();

                //Reset background music
                PlayMusic.resumeAudio(getActivity());
            }
        });

        mHolder.mImageButtonTheta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Theta is unlocked by the complete or theta SKU. Path and THETA type are saved
                // before the folder check, so the choice sticks even when a download has to start
                // first.
                if (Biller.getInstance().getCompleteSkuStatus() || Biller.getInstance().getThetaSkuStatus()) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("standard_bg", Environment.getExternalStorageDirectory().getPath()
                            + "/Android/data/dtt.doulaLaborCoach/files/locked background music/theta.mp3");
                    editor.apply();
                    Log.i(TAG, mSharedPreferences.getString("standard_bg", "value"));
                    bgSound = mSharedPreferences.getString("standard_bg", "value");
                    saveBackGroundMusic(SoundConstants.SOUNDTYPE.THETA.getId(), view);
                    // If the folder is missing, the download runs and onResponse replays this
                    // click, which then finds the folder and plays.
                    if (lockedMusicFile.isDirectory()) {
                        PlayMusic.playAudio(getActivity(), bgSound);
                    } else {
                        selectedSoundBeforeDownload = "Theta";
                        progress.setMessage("Downloading music files...");
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setIndeterminate(true);
                        progress.setCancelable(false);
                        progress.setCanceledOnTouchOutside(false);
                        progress.show();
                        downloadLockedFile();
                    }
                } else {
                    ((BaseActivity)getActivity()).shownThetaAudioDialog(true);
                }
            }
        });

        // Custom audio listeners are kept separate because both the change button and the
        // own-audio button share the same SKU gate.
        setupCustomAudioListeners();

    }

    /**
     * Both buttons need the complete or custom-audio SKU. The change button always opens the
     * picker, while the own-audio button plays an existing file and falls back to the picker.
     */
    private void setupCustomAudioListeners() {
        mHolder.mChangeOwnAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(Biller.getInstance().getCompleteSkuStatus() || Biller.getInstance().getCustomAudioSkuStatus())) {
                    ((BaseActivity) getActivity()).showOwnAudioDialog(true);
                } else {
                    chooseCustomAudio();
                }
            }
        });

        mHolder.mImageButtonOwnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(Biller.getInstance().getCompleteSkuStatus() || Biller.getInstance().getCustomAudioSkuStatus())) {
                    ((BaseActivity) getActivity()).showOwnAudioDialog(true);
                } else {
                    // An empty or stale path, for example a file deleted since it was chosen, goes
                    // to the picker instead of playback.
                    String ownAudio = mSharedPreferences.getString("OWN_AUDIO", "");
                    File ownAudioFile = new File(ownAudio);

                    if (!ownAudio.equals("") && ownAudioFile.exists()) {
                        playStoredBackgroundMusic(ownAudio);
                        selectView(mHolder.mImageButtonOwnAudio);
                        ((BaseActivity) getActivity()).resetAllSounds(true);
                        PlayMusic.playAudio(getActivity(), ownAudio);
                    } else {
                        //No audio added yet.
                        chooseCustomAudio();
                    }
                }
            }

            // Uses one editor with four applies. Writing an empty "OWN_AUDIO" before the real path
            // makes the key change twice, so listeners are notified even when the path is
            // unchanged. The last line copies MainFragment's pause state into SoundManager.
            private void playStoredBackgroundMusic(String stringUri) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("standard_bg", stringUri);
                editor.apply();

                editor.putInt("BACKGROUND_SOUND", SoundConstants.SOUNDTYPE.OWNAUDIO.getId());
                editor.apply();

                editor.putString("OWN_AUDIO", "");
                editor.apply();

                editor.putString("OWN_AUDIO", stringUri);
                editor.apply();

                SoundManager.noBackgroundSoundToResume = MainFragment.mIsPaused;
            }
        });
    }

    /**
     * Asks for any audio MIME type, only from local storage, through a chooser. Request code 1 is
     * what onActivityResult checks for.
     */
    private void chooseCustomAudio() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.custom_audio_file_chooser_title)), 1);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false tells the popup the item was not handled.
        return false;
    }

    /**
     * Marks v selected first, then clears every other button by reference. A v that is not in the
     * list stays selected while all six buttons are cleared.
     */
    private void selectView(View v) {
        v.setSelected(true);

        for (ImageButton imageViews : mBackGroundOptions) {
            if (imageViews != v) {
                imageViews.setSelected(false);
            }
        }
    }

    /**
     * Save Scrollbar value, and set volume of PlayMusic object.
     *
     * @param key      which Volume:
     *                 VOLUME_BG = to save background volume.
     *                 VOLUME_VOICE = to save Voice volume.
     * @param newValue value of the SeekBar to save
     */
    private void saveNewVolume(String key, float newValue) {

        float progess = (newValue) / 100;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(key, progess);
        editor.apply();
        Log.i("SETTINGS", key + "is set to" + progess);

        if (key.equals("VOLUME_BG")) {
            // set background volume
            PlayMusic.setVolume(mSharedPreferences.getFloat("VOLUME_BG", 50f));

        } else if (key.equals("VOLUME_VOICE")) {

            // set voice volume
            PlayVoice.setVolume(mSharedPreferences.getFloat("VOLUME_VOICE", 50f));
        }
    }

    /**
     * Stops the current background sound first. Writing NOAUDIO before musicType means the key
     * changes even when the same type is picked again. It then selects the button, resets sounds,
     * and copies the pause state into SoundManager.
     */
    private void saveBackGroundMusic(int musicType, View v) {
        SoundManager.getInstance(getActivity().getApplicationContext()).stopBackgroundSound();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("BACKGROUND_SOUND", SoundConstants.SOUNDTYPE.NOAUDIO.getId());
        editor.apply();
        editor.putInt("BACKGROUND_SOUND", musicType);
        editor.apply();
        selectView(v);
        ((BaseActivity) getActivity()).resetAllSounds(true);

        SoundManager.noBackgroundSoundToResume = MainFragment.mIsPaused;
    }

    // Facebook stuff

    public void showFBLikeDialog() {
        // Does nothing once the fragment is detached; otherwise it builds a new dialog on every
        // call and replaces mButtonLeft.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            mFacebookDialog = new CustomDialog(activity, true);
            mFacebookDialog.setmApplication(getActivity().getApplication());
            mFacebookDialog.setContentTextBig(getString(R.string.settings_fragment_warning_like_share));
            mFacebookDialog.enableCloseButton();
            final LinearLayout linearStandard = mFacebookDialog.getLinearStandard();
            final LinearLayout linearSettings = mFacebookDialog.getLinearSettings();
            mButtonLeft = mFacebookDialog.getLeftButtonSettings();
            final TextView textView = mFacebookDialog.getTextView();
            mFacebookDialog.setTitle("");

            // Tablets get larger body text; the title is emptied above and its text size is set to
            // a very small value.
            if (BaseActivity.isTablet(getActivity().getApplicationContext())) {
                textView.setTextSize(30);
                mFacebookDialog.getTitle().setTextSize(10);
            } else {
                textView.setTextSize(20);
                mFacebookDialog.getTitle().setTextSize(2);
            }


            linearStandard.setVisibility(View.GONE);
            linearSettings.setVisibility(View.VISIBLE);

            // The active like image shows until the user has liked; after that the disabled icon
            // shows.
            if (!mFacebookLike) {
                mButtonLeft.setImageResource(R.drawable.facebook_like_button);
                mButtonLeft.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                mButtonLeft.setImageResource(R.drawable.icn_like_disabled);
            }
            mButtonLeft.setClickable(true);
            mButtonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon switches at once. saveFBLike's first write of true then makes
                    // onSharedPreferenceChanged dismiss this dialog and build a new one, before
                    // the Facebook page opens in WebActivity.
                    mButtonLeft.setImageResource(R.drawable.icn_like_disabled);
                    mButtonLeft.invalidate();
                    saveFBLike();

                    Intent intent = WebActivity.getLaunchIntent(getActivity(), getResources().getString(R.string.facebookURL), "");
                    startActivity(intent);
                }
            });

            mFacebookDialog.show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's request code 1, a confirmed result and a non-null URI are handled; a
        // cancelled pick is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri audioUri = data.getData();

            // Check if selected file is valid audio.
            // If yes, save and play it.
            // If no, show dialog.
            if (checkAudioValid(audioUri)) {
                // The own-audio button is selected before the copy, so it stays selected even if
                // the copy then fails and the corrupt-file dialog shows.
                selectView(mHolder.mImageButtonOwnAudio);
                // The previous own audio is removed before the new copy is made, which may have
                // the same name. A failed copy is reported like a file that cannot be played.
                deletePreviousAudio();
                String filePath = saveFileLocally(audioUri);
                if (filePath == null) {
                    getBaseActivity().showCorruptFileDialog();
                    return;
                }
                // Stops the current background sound and writes the copied path again. Playback
                // then starts from the picked URI, not from the local copy.
                saveFileToSharedPref(filePath);
                ((BaseActivity) getActivity()).resetAllSounds(true);
                PlayMusic.playAudio(getActivity(), audioUri);
            } else {
                getBaseActivity().showCorruptFileDialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Valid means MediaPlayer can set the source and prepare it; prepare throws on data it cannot
     * play. The player is released either way.
     */
    private boolean checkAudioValid(Uri audioUri) {
        // Uses a throwaway player; start and reset run only when prepare succeeded.
        MediaPlayer mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(requireContext(), audioUri);

            // "True" only if the file is a valid audio file.
            // prepare() throws if the file isn't valid audio.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.reset();
            Log.d(TAG, "This audio file is valid");
            return true;

        } catch (Exception exception) {
            Log.d(TAG, "This audio file is NOT valid: \n");
            exception.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return false;
    }

    /**
     * Uses three separate editors, each applied, for the same three keys saveFileLocally writes,
     * after stopping any background sound.
     */
    private void saveFileToSharedPref(String fileName) {
        SoundManager.getInstance(mApplication.getApplicationContext()).stopBackgroundSound();

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("standard_bg", fileName);
        editor.apply();

        SharedPreferences.Editor soundEditor = mSharedPreferences.edit();
        soundEditor.putInt("BACKGROUND_SOUND", SoundConstants.SOUNDTYPE.OWNAUDIO.getId());
        soundEditor.apply();
        SharedPreferences.Editor audioEditor = mSharedPreferences.edit();
        audioEditor.putString("OWN_AUDIO", fileName);
        audioEditor.apply();


        SoundManager.noBackgroundSoundToResume = MainFragment.mIsPaused;
    }

    /**
     * The result of delete is not checked, so nothing is removed when no path was stored or the
     * file is already gone.
     */
    private void deletePreviousAudio() {
        String prevFile = mSharedPreferences.getString("OWN_AUDIO", "");
        File file = new File(prevFile);
        file.delete();
    }

    /**
     * Returns the copied file's path, or null when the resolver gives no stream or an IOException
     * occurs. The file name comes from the URI's last segment with any folders stripped, so
     * "primary:Music/song.mp3" becomes song.mp3. mkdir creates a single level, which is enough
     * because the files dir already exists.
     */
    private String saveFileLocally(Uri audioUri) {
        try {
            InputStream inputStream = requireContext().getContentResolver().openInputStream(audioUri);
            if (inputStream != null) {
                File saveDirectory = new File(getActivity().getFilesDir().getAbsolutePath().concat(FOLDER_DOULA_SOUNDS));

                if (!saveDirectory.exists()) {
                    saveDirectory.mkdir();
                }

                String fileName = new File(audioUri.getLastPathSegment()).getName();

                String path = saveDirectory.getAbsolutePath().concat(File.separator);
                String fileSavePath = path.concat(fileName);
                File destinationFile = new File(fileSavePath);
                copy(inputStream, destinationFile);
                inputStream.close();


                // Points "standard_bg", "BACKGROUND_SOUND" and "OWN_AUDIO" at the copy, so the
                // stored choice survives the picked URI losing access.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("standard_bg", destinationFile.getPath());
                editor.apply();

                SharedPreferences.Editor soundEditor = mSharedPreferences.edit();
                soundEditor.putInt("BACKGROUND_SOUND", SoundConstants.SOUNDTYPE.OWNAUDIO.getId());
                soundEditor.apply();
                SharedPreferences.Editor audioEditor = mSharedPreferences.edit();
                audioEditor.putString("OWN_AUDIO", fileSavePath);
                audioEditor.apply();

                Log.d(TAG, "FILE NAME: ".concat(destinationFile.getName()));
                return fileSavePath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies until read returns 0 or -1, then closes the output stream.
     */
    public static void copy(InputStream src, File dst) throws IOException {
        // Reads 1024 bytes at a time.
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = src.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
        }
    }


    /**
     * Caches view references once from initHolder, so click handlers and the reset do no repeated
     * lookups.
     */
    private class Holder {


        SeekBar mSeekBarVolumeBackGround, mSeekBarVolumeVoice;
        ImageButton mImageButtonWave,
                mImageButtonMeditate, mImageButtonBird, mImageButtonTheta,
                mImageButtonPiano, mImageButtonOwnAudio;
        Button mResetButton, mChangeOwnAudioButton;
        TextView popupText;

    }

    /**
     * Reads back the stored value so the field matches the preferences, then logs the like as an
     * analytics event.
     */
    private void saveFBLike() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("FACEBOOK_LIKED", true);
        editor.apply();
        mFacebookLike = mSharedPreferences.getBoolean("FACEBOOK_LIKED", false);

        sendEvent(getString(R.string.BG_BUTTON_LIKE), 1L);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every write to the file calls this, including volume saves, but only the like and share
        // keys rebuild the dialog, and only while one exists.
        if (("FACEBOOK_LIKED".equals(key) || "FACEBOOK_SHARED".equals(key)) && mFacebookDialog != null) {
            mFacebookDialog.dismiss();
            showFBLikeDialog();

        }
    }

    @Override
    public void onChooseFileClick() {
        // Opens the picker directly; the SKU check is left to whoever calls this.
        chooseCustomAudio();
    }


    /**
     * Methods for downloading and unzipping sound files.
     */
    public void downloadFile() {
        // Both download methods build a new Volley queue per call and register this fragment as
        // both the success and the error listener.
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, mUrl,
                this, this, null);
        RequestQueue mRequestQueue = Volley.newRequestQueue(FacebookSdk.getApplicationContext(), new HurlStack());
        mRequestQueue.add(request);
    }

    public void downloadLockedFile() {
        // Same request as downloadFile, but for the locked music zip that creates the folder the
        // sound buttons test.
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, mMusicUrl,
                this, this, null);
        RequestQueue mRequestQueue = Volley.newRequestQueue(FacebookSdk.getApplicationContext(), new HurlStack());
        mRequestQueue.add(request);
    }

    /**
     * A failed request closes the progress dialog and says so.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        progress.dismiss();
        // selectedSoundBeforeDownload keeps its value here, so a later successful download still
        // replays that button.
        Toast.makeText(getActivity(), "Download failed!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(byte[] response) {
        // A null body is ignored, so the spinner stays open.
        if (response != null) {

            try {
                // Save the downloaded zip to the external files dir and unpack it there
                file = new File(getActivity().getExternalFilesDir(null), "tours");
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(response);
                outputStream.close();

                unzip(file, file.getParentFile());
                Toast.makeText(getActivity(), "Download complete!", Toast.LENGTH_LONG).show();
                progress.dismiss();

                // Calling onResume recomputes lockedMusicFile and re-checks the sound files before
                // any click is replayed.
                onResume();
                // selectedSoundBeforeDownload is cleared before the click, so a later download,
                // such as the language package from onResume, replays no button.
                String soundToReplay = selectedSoundBeforeDownload;
                selectedSoundBeforeDownload = "";
                // Only the four known names replay a click; any other value, like the empty
                // string, does nothing.
                switch (soundToReplay) {
                    case "Piano":
                        mHolder.mImageButtonPiano.callOnClick();
                        break;

                    case "Theta":
                        mHolder.mImageButtonTheta.callOnClick();
                        break;

                    case "Bird":
                        mHolder.mImageButtonBird.callOnClick();
                        break;

                    case "Wave":
                        mHolder.mImageButtonWave.callOnClick();
                        break;

                    case "":
                        //Do nothing
                        break;

                }

            } catch (Exception e) {
                // Any failure while writing or unzipping dismisses the spinner and reports the
                // download as failed.
                progress.dismiss();
                Toast.makeText(getActivity(), "Download failed!", Toast.LENGTH_LONG).show();
                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams one entry at a time through an 8192-byte buffer. A failing entry throws and stops
     * the loop, leaving earlier entries already written.
     */
    public static void unzip(File zipfile, File directory) throws IOException {
        ZipInputStream zfile = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
        try {
            final int BUFFER = 8192;
            byte data[] = new byte[BUFFER];
            // Each entry's canonical path must be the directory itself or lie under it, so "../x"
            // throws while "a/b.mp3" is accepted.
            String canonicalDirectory = directory.getCanonicalPath();
            ZipEntry entry;
            while ((entry = zfile.getNextEntry()) != null) {
                File file = new File(directory, entry.getName());
                // refuse entries that would be written outside the target directory
                String canonicalFile = file.getCanonicalPath();
                if (!canonicalFile.equals(canonicalDirectory)
                        && !canonicalFile.startsWith(canonicalDirectory + File.separator))
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                // A directory entry creates its own folder; a file entry ensures its parent
                // exists, so "a/b.mp3" creates "a". A failed mkdirs throws.
                File dir = entry.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (entry.isDirectory())
                    continue;
                FileOutputStream outstream = new FileOutputStream(file);
                try {
                    int out;
                    // read returns -1 at the end of the current entry, not of the whole zip, so
                    // each file gets only its own bytes.
                    while ((out = zfile.read(data)) != -1) {
                        outstream.write(data, 0, out);
                    }
                } finally {
                    outstream.close();
                }
            }
        } finally {
            // Closing the zip stream also closes the buffered and file streams under it.
            zfile.close();
        }
    }
}
