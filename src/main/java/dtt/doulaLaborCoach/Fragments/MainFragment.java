package dtt.doulaLaborCoach.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.MainActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.Constants.SoundConstants;
import dtt.doulaLaborCoach.Controllers.MainController;
import dtt.doulaLaborCoach.Managers.SoundManager;
import dtt.doulaLaborCoach.Objects.PlayIntro;
import dtt.doulaLaborCoach.Objects.PlayMusic;
import dtt.doulaLaborCoach.Objects.PlayVoice;
import dtt.doulaLaborCoach.R;
import dtt.doulaLaborCoach.Utils.Biller;

import java.util.ArrayList;

/**
 * Main screen with the labor state buttons (voice, puff, rest), a pause toggle and buttons to the
 * info, graph and settings screens. Selection and pause state live in static fields, so they
 * outlive this fragment's views and are read when the views are rebuilt.
 */
public class MainFragment extends BaseFragment {


    /* View holder */
    private Holder mHolder;
    private SharedPreferences mSharedPreferences;
    private PlayVoice playVoice;

    private String TAG = "MAIN";
    private String language;

    /**
     * Static so the last chosen labor state button can be reselected in onResume after coming back
     * from another screen. onDestroy clears it to null.
     */
    public static Button mSelectedState; //Remember the selected state
    private static boolean pauseAudio; // boolean to determine if the audio was paused
    public static boolean mIsPaused; // boolean to determine if the audio was paused
    /**
     * Holds one of the *_VOICE_SELECTED codes below, or 0 when nothing is selected. deselectOthers
     * leaves all buttons unchanged for 0.
     */
    public static int mSelectedVoice; //identifier of the selected state

    public static final int NORMAL_VOICE_SELECTED = 1; // code for Voice sound clicked
    public static final int PUFF_VOICE_SELECTED = 2; //code for Puff sound clicked
    public static final int REST_VOICE_SELECTED = 3; // code for Rest sound clicked


    /*********** Declare Used Variables ************/
    private MainController mController; // controller which executes the actions behind the button onclicks in this fragment
    private SharedPreferences.Editor editor;

    //creating array depending on a path
    private String[] voicePath;
    private String[] restPath;

    /**
     * Builds the per-language file paths and opens the shared preference file used by the pause
     * toggle and the voice flag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Instantiate the voice object so we can pass in our audio
        playVoice = new PlayVoice(mSharedPreferences);
        // Every new instance starts as not paused, in this static field and in MainActivity's.
        pauseAudio = false;
        MainActivity.isPaused = false;
        // Read from the application context, so the preferences do not depend on the fragment
        // being attached.
        mSharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
        this.editor = mSharedPreferences.edit();

        // Create the main controller instance
        mController = new MainController();

        // The language code becomes a folder name in every audio path, e.g. "ru" gives
        // ".../files/ru/voice/3.mp3".
        language = getBaseActivity().getCurrentLanguage();

        try {
            if (mSharedPreferences.contains("Key")) {
                Log.i(TAG, "Contains :" + mSharedPreferences.getString("Key", ""));
            }
        } catch (NullPointerException e) {
        }

        // Paths of the voice files 0 - 9
        voicePath = new String[10];

        // Index i maps to file i.mp3, so these paths cover 0.mp3 to 9.mp3. playVoiceAudio builds
        // its own list from 1.mp3 to 10.mp3.
        for (int i = 0; i < voicePath.length; i++) {
            voicePath[i] = Environment.getExternalStorageDirectory().getPath() + "/Android/data/dtt.doulaLaborCoach/files/" + language + "/voice/" + i + ".mp3";
        }

        // Paths of the rest files 0 - 4
        restPath = new String[5];


        // Covers rest/0.mp3 to rest/4.mp3. playRestAudio uses 1.mp3 to 5.mp3.
        for (int i = 0; i < restPath.length; i++) {
            restPath[i] = Environment.getExternalStorageDirectory().getPath() + "/Android/data/dtt.doulaLaborCoach/files/" + language + "/rest/" + i + ".mp3";
        }


    }

    /**
     * Clears VOICE_SOUND_ENABLED each time the view is created, so no voice counts as playing
     * until a labor state button is pressed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mSharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);

        setVoiceSoundBoolOff();

        // Shows the no-internet dialog but still returns the view, so the screen remains usable
        // offline.
        if (!BaseActivity.isConnected()) {

            ((BaseActivity) getActivity()).showNoInternetDialog();

        }
        return view;
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

    }

    /**
     * Resets the static selection so a later instance starts with no labor state selected.
     */
    @Override
    public void onDestroy() {

        mSelectedState = null;
        mSelectedVoice = 0;

        super.onDestroy();
    }


    /**
     * The holder is rebuilt here, not in onCreateView, because it reads getView(), which is only
     * set after onCreateView returns.
     */
    @Override
    public void onResume() {
        initHolder();

        initmLaborStateButtons();


        /**
         * Untoggle the pause button if the bg is not paused
         */


        boolean bgPaused = mSharedPreferences.getBoolean("bg_paused", false);

        // The toggle is forced off only when the stored flag is false. If the flag is true, the
        // toggle is left as it is.
        if (!bgPaused) {
            mHolder.mToggleButtonPause.setChecked(false);
        }


        // The remembered button is highlighted again only while not paused. When paused, the labor
        // buttons keep whatever state they already have.
        if (mSelectedState != null && !mHolder.mToggleButtonPause.isChecked()) {
            // The views may have been built again since the choice, so the button now on screen
            // with the same id is the one remembered.
            mSelectedState = (Button) getView().findViewById(mSelectedState.getId());
            mSelectedState.setSelected(true);
        } else if (mSelectedState == null) {
            mHolder.mButtonVoice.setSelected(false);
            mHolder.mButtonRest.setSelected(false);

            mHolder.mButtonPuff.setSelected(false);
        }



        // The flag is set to false just before the check, so setSkipButtonHasShown always runs on
        // resume.
        TutorialFragment.isFromTutorial = false;
        if (!TutorialFragment.isFromTutorial) {
            SubActivity.setSkipButtonHasShown();
        }

        super.onResume();

    }


    /**
     * Hand the labor state buttons to the controller and size the rest button text
     */
    private void initmLaborStateButtons() {

        // The order puff, voice, rest is the order the controller receives.
        // deselectAllLaborButtons walks this same list.
        ArrayList<Button> buttonList = new ArrayList<>();
        buttonList.add(mHolder.mButtonPuff);
        buttonList.add(mHolder.mButtonVoice);
        buttonList.add(mHolder.mButtonRest);



        //change the size of texts


        if (!isTablet(getActivity())) {


            switch (language) {

                // case 2nd language with much changed text
                case "ru":

                    // A smaller size for "ru". Every other language gets 24.
                    mHolder.mButtonRest.setTextSize(20);
                    break;

                default:

                    mHolder.mButtonRest.setTextSize(24);
                    break;
            }

        }

        mController.setmLaborStateButtons(buttonList);

    }


    /**
     * Init Method to set all the UI Reference
     */
    private void initHolder() {
        // A new Holder is made on every resume, and all listeners are attached again to the
        // current views.
        mHolder = new Holder();

        // Holder for infobutton
        mHolder.mImageButtonInfo = (ImageButton) getView().findViewById(R.id.main_fragment_info_imagebutton);

        // Holder for graphButton
        mHolder.mImageButtonGraph = (ImageButton) getView().findViewById(R.id.main_fragment_graph_imagebutton);

        // Holder for mSettingsButton
        mHolder.mImageButtonSettings = (ImageButton) getView().findViewById(R.id.main_fragment_setting_imagebutton);

        // Holder for Pause Audio
        mHolder.mToggleButtonPause = (ToggleButton) getView().findViewById(R.id.main_fragment_pause_imagebutton);

        //Holder for  Puff Audio
        mHolder.mButtonPuff = (Button) getView().findViewById(R.id.main_fragment_puff_button);

        // Holder for Rest Audio
        mHolder.mButtonRest = (Button) getView().findViewById(R.id.main_fragment_rest_button);

        // Holder for Voice Audio
        mHolder.mButtonVoice = (Button) getView().findViewById(R.id.main_fragment_voice_button);

        setOnClickListeners();

    }


    /**
     * Init Method to set the Buttons onclicks listeners to this class
     */
    private void setOnClickListeners() {
        mHolder.mImageButtonInfo.setOnClickListener(onClick(mHolder.mImageButtonInfo));
        mHolder.mImageButtonGraph.setOnClickListener(onClick(mHolder.mImageButtonGraph));
        mHolder.mImageButtonSettings.setOnClickListener(onClick(mHolder.mImageButtonSettings));

        mHolder.mButtonPuff.setOnClickListener(onClick(mHolder.mButtonPuff));
        mHolder.mButtonRest.setOnClickListener(onClick(mHolder.mButtonRest));
        mHolder.mButtonVoice.setOnClickListener(onClick(mHolder.mButtonVoice));

        mHolder.mToggleButtonPause.setOnCheckedChangeListener(onCheck(mHolder.mToggleButtonPause));
    }


    /**
     * Creates the click listener for the buttons of this fragment
     */
    public View.OnClickListener onClick(final View button) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Only the labor state buttons update the selection
                if (v.getId() != mHolder.mImageButtonInfo.getId() && v.getId() != mHolder.mImageButtonGraph.getId() && v.getId() != mHolder.mImageButtonSettings.getId()) {
                    deselectOthers(v);
                }

                buttonAction(v);
            }
        };
    }


    /**
     * Select the button of the selected voice and deselect the other labor state buttons
     */


    private void deselectOthers(View view) {

        // Selection is driven by mSelectedVoice, not by the view argument, so mSelectedVoice must
        // be set before this call to highlight the right button.
        if (mSelectedVoice == NORMAL_VOICE_SELECTED) {
            mHolder.mButtonVoice.setSelected(true);
            mHolder.mButtonRest.setSelected(false);
            mHolder.mButtonPuff.setSelected(false);


        } else if (mSelectedVoice == PUFF_VOICE_SELECTED) {
            mHolder.mButtonPuff.setSelected(true);
            mHolder.mButtonRest.setSelected(false);
            mHolder.mButtonVoice.setSelected(false);


        } else if (mSelectedVoice == REST_VOICE_SELECTED) {
            mHolder.mButtonVoice.setSelected(false);

            mHolder.mButtonPuff.setSelected(false);
            mHolder.mButtonRest.setSelected(true);

        }

    }

    /**
     * Custom method to handle the check listener
     */
    public CompoundButton.OnCheckedChangeListener onCheck(final ToggleButton button) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "PAUSE PLAYING");

                // Stored statically so other classes can read the pause state.
                mIsPaused = isChecked;

                // Pausing stops the labor state, saves bg_paused=true, pauses both the voice and
                // music players, and clears the labor selection.
                if (isChecked) {

                    // Keep track of the boolean of bg_pause in the preference file
                    editor.putBoolean("bg_paused", true);
                    // apply() writes asynchronously, but the in-memory value read on the next line
                    // already reflects the change.
                    editor.apply();

                    String paused = String.valueOf(mSharedPreferences.getBoolean("bg_paused", false));


                    // For Logging Purposes
                    Log.i(TAG, "put the bg paused to" + paused);


                    /**
                     * Pause both media players
                     */


                    PlayVoice.pauseAudio();
                    PlayMusic.pauseAudio();


                    // Only the main pause toggle clears the labor buttons and pauses the timer.
                    if (buttonView.getId() == R.id.main_fragment_pause_imagebutton) {
                        deselectAllLaborButtons();

                        // Pause timer
                        mController.pauseTimer();

                    }


                } else {


                    // Setting The Bool to false
                    editor.putBoolean("bg_paused", false);
                    editor.apply();


                    String paused = String.valueOf(mSharedPreferences.getBoolean("bg_paused", true));


                    // For Logging Purposes
                    Log.i(TAG, "put the bg paused to" + paused);


                    /**
                     * Start Voice and Background Sound again
                     */

                    PlayMusic.resumeAudio(getActivity());

                    PlayVoice.resumeAudio(getActivity());
                }
            }
        };
    }

    /**
     * A background sound id of 0 is used when none is stored. OWNAUDIO plays the user's own file;
     * any other id plays the built-in sound for that id.
     */
    private void checkWhatSoundsToPlay() {

        mSharedPreferences = getActivity().getApplicationContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
        int sound_index = mSharedPreferences.getInt("BACKGROUND_SOUND", 0);

        SoundConstants.SOUNDTYPE bgSound = SoundConstants.SOUNDTYPE.getBGWithID(sound_index);

        // Play the chosen background sound unless the user picked own audio
        if (sound_index != SoundConstants.SOUNDTYPE.OWNAUDIO.getId()) {

            SoundManager.getInstance(DoulaApplication.getContext()).playThisBackgroundSound(bgSound);

        } else {
            SoundManager.getInstance(DoulaApplication.getContext()).playBackgroundOwnAudio(false);
        }

        // Always resume the voice sounds
        SoundManager.getInstance(DoulaApplication.getContext()).resumeVoiceSounds();

        // Clears the static flag after the background sound is restarted.
        SoundManager.noBackgroundSoundToResume = false;

    }

    /**
     * Method to deselct all of the labor states
     */
    private void deselectAllLaborButtons() {

        // Uses the button list handed to the controller in initmLaborStateButtons.
        for (Button button : mController.getmLaborStateButtons()) {
            button.setSelected(false);
        }

    }


    public static class CommonMethod {
    }

    public void checkProgressKeeper() {

        // Once WHATSAPP_COUNTER reaches 5 or more, WHATSAPP_STATUS is set to true, and the graph
        // screen is opened without a purchase. The status is only ever set to true here.
        int counter = mSharedPreferences.getInt("WHATSAPP_COUNTER", 0);

        if (counter >= 5) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("WHATSAPP_STATUS", true);
            editor.apply();
        }

    }

    /**
     * Method which handles the interaction of the buttons of this fragment
     *
     * @param view
     */

    public void buttonAction(View view) {

        //Navigating between the different fragments possible by clicking on the image buttons
        //Stats, Info or Settings


        switch (view.getId()) {
            //If info button is clicked
            case R.id.main_fragment_info_imagebutton:

                ((MainActivity) getActivity()).openFragment(BaseActivity.FRAGMENT.INFO);


                // Marking the main activity as paused before leaving lets the audio state be
                // handled when this screen is left.
                MainActivity.isPaused = true;
                pauseAudio = true;

                break;

            case R.id.main_fragment_graph_imagebutton:

                checkProgressKeeper();



                // if the graph was bought or unlocked
                if ( Biller.getInstance().getGraphSkuStatus() || Biller.getInstance().getCompleteSkuStatus() || mSharedPreferences.getBoolean("WHATSAPP_STATUS", false)) {


                    ((MainActivity) getActivity()).openFragment(BaseActivity.FRAGMENT.GRAPH);
                    MainActivity.isPaused = true;
                    pauseAudio = true;

                } else {

                    // The dialog path keeps the remembered labor button highlighted, since the
                    // click did not change the selection.
                    if (mSelectedState != null && !mHolder.mToggleButtonPause.isChecked()) {
                        mSelectedState.setSelected(true);
                    }

                    getBaseActivity().showStatsDialog(getActivity(), false);


                }




                // Set on both branches, even when only the stats dialog is shown.
                MainActivity.isPaused = true;
                pauseAudio = true;

                break;

            case R.id.main_fragment_setting_imagebutton:

                ((MainActivity) getActivity()).openFragment(BaseActivity.FRAGMENT.SETTINGS);
                MainActivity.isPaused = true;
                pauseAudio = true;

                break;
            case R.id.main_fragment_voice_button:


                // Remember the selected button layout

                mSelectedState = (Button) view;


                // The voice button times a contraction. The rest button calls timeInterval
                // instead.
                mController.timeContraction(view);


                // Set the boolean that the voice is currently playing
                setVoiceSoundBoolOn();


                // Untoggle the pause button.
                mHolder.mToggleButtonPause.setChecked(false);

                // Must be set before deselectOthers, which reads it to pick the highlighted
                // button.
                mSelectedVoice = NORMAL_VOICE_SELECTED;

                // Set the layout to Voice Stae being the selected Button
                view.setSelected(true);


                // Deselct all others :=
                deselectOthers(view);

                // Play audio of mp3
                playVoiceAudio();
                break;

            case R.id.main_fragment_puff_button:

                // If puff was unlocked or bought then use it
                if (mSharedPreferences.getBoolean("RATE_STATUS", false) || Biller.getInstance().getPuffSkuStatus() || Biller.getInstance().getCompleteSkuStatus()) {

                    // Remember the selected button layout
                    mSelectedState = (Button) view;
                    // Shows the purchased look on the puff button once it is enabled.
                    mHolder.mButtonPuff.setBackground(getResources().getDrawable(R.drawable.main_fragment_puff_button_purchased));
                    mController.timeContraction(view);

                    playPuffAudio();


                    // Set the boolean that the voice is currently playing
                    setVoiceSoundBoolOn();


                    // Untoggle the pause button.
                    mHolder.mToggleButtonPause.setChecked(false);


                    mSelectedVoice = PUFF_VOICE_SELECTED;


                    // Set the layout to Voice Stae being the selected Button
                    view.setSelected(true);


                    // Deselct all others :=
                    deselectOthers(view);

                    // Both branches end in break, so control never falls through to the rest case.
                    break;
                } else {


                    getBaseActivity().showPuffDialog(true);

                    if (mSelectedState != null && !mHolder.mToggleButtonPause.isChecked()) {
                        mSelectedState.setSelected(true);
                    }

                    break;


                }


            case R.id.main_fragment_rest_button:

                // Remember the selected button layout
                mSelectedState = (Button) view;


                // Set the timeInterval
                mController.timeInterval(view);

                // Set the boolean that the voice is currently playing
                setVoiceSoundBoolOn();


                // Untoggle the pause button.
                mHolder.mToggleButtonPause.setChecked(false);


                mSelectedVoice = REST_VOICE_SELECTED;


                // Set the layout to Voice Stae being the selected Button
                view.setSelected(true);


                // Deselct all others :=
                deselectOthers(view);

                // Play audio of mp3
                playRestAudio();


                // Called right after playRestAudio with rest/1.mp3 as the file to play.
                playVoice.playAudio(getActivity(), mSharedPreferences, Environment.getExternalStorageDirectory().getPath() + "/Android/data/dtt.doulaLaborCoach/files/" + language + "/rest/1.mp3");

                break;

            default:
                break;
        }


    }


    /**
     * Method to play our voice audio
     * after stopping the intro if it is playing
     */
    private void playVoiceAudio() {

        // The intro is stopped first, so the intro and the voice are not played together.
        if (PlayIntro.isPlaying()) {
            PlayIntro.stopAudio();
        }

        //creating array depending on a path
        String[] voicePath = new String[10];

        for (int i = 0; i < voicePath.length; i++) {
            // Files are numbered from 1, e.g. i=0 gives voice/1.mp3 and i=9 gives voice/10.mp3.
            voicePath[i] = Environment.getExternalStorageDirectory().getPath() + "/Android/data/dtt.doulaLaborCoach/files/" + language + "/voice/" + (i + 1) + ".mp3";
        }

        for (int i = 0; i < voicePath.length; i++) {
            Log.i(TAG, "The array is" + voicePath[i]);
        }


        // The path list is set before playAudio is called, so playback works with the voice list.
        playVoice.audioArrayPath(voicePath);
        playVoice.playAudio(getActivity(), mSharedPreferences, Environment.getExternalStorageDirectory().getPath() + "/Android/data/dtt.doulaLaborCoach/files/" + language + "/voice/1.mp3");


    }

    private void playPuffAudio() {

        if (PlayIntro.isPlaying()) {
            PlayIntro.stopAudio();
        }

        //creating array depending on a path
        String[] puffPath = new String[]{
                Environment.getExternalStorageDirectory().getPath() + "/Android/data/dtt.doulaLaborCoach/files/" + language + "/puff/1.mp3",

        };

        playVoice.audioArrayPath(puffPath);
        playVoice.playAudio(getActivity(), mSharedPreferences, Environment.getExternalStorageDirectory().getPath() + "/Android/data/dtt.doulaLaborCoach/files/" + language + "/voice/1.mp3");


    }

    /**
     * Method to play our rest audio
     * after stopping the intro if it is playing
     */

    private void playRestAudio() {

        if (PlayIntro.isPlaying()) {
            PlayIntro.stopAudio();
        }

        //creating array depending on a path
        String[] restPath = new String[5];


        for (int i = 0; i < restPath.length; i++) {
            // Five files, rest/1.mp3 to rest/5.mp3.
            restPath[i] = Environment.getExternalStorageDirectory().getPath() + "/Android/data/dtt.doulaLaborCoach/files/" + language + "/rest/" + (i + 1) + ".mp3";
        }

        playVoice.audioArrayPath(restPath);
        playVoice.playAudio(getActivity(), mSharedPreferences, Environment.getExternalStorageDirectory().getPath() + "/Android/data/dtt.doulaLaborCoach/files/" + language + "/voice/1.mp3");


    }


    /**
     * Set the boolean of the voiceSound currently playing
     */
    public void setVoiceSoundBoolOn() {

        // The flag is set on every labor state press and cleared when the view is created.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("VOICE_SOUND_ENABLED", true);
        editor.apply();

    }

    /**
     * Clear the boolean of the voiceSound currently playing
     */
    public void setVoiceSoundBoolOff() {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("VOICE_SOUND_ENABLED", false);
        editor.apply();

    }


    public static boolean isTablet(Context context) {
        // True for LARGE and XLARGE screens, because the size bits are compared with >= after
        // masking.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Holder Class for all the UI components
     */
    private class Holder {

        private ImageButton mImageButtonInfo;
        private ImageButton mImageButtonGraph;
        private ImageButton mImageButtonSettings;


        private ToggleButton mToggleButtonPause;

        private Button mButtonPuff;
        private Button mButtonRest;
        private Button mButtonVoice;
    }
}
