/*
 * Info screen with a toggle that plays or pauses a spoken intro, two buttons that open the Doula
 * Complete and disclaimer fragments, and a row that opens the rate dialog. onCreate reads the
 * current language, which picks the intro audio path and, for German on phones, the smaller button
 * labels. onCreateView binds the views and loads the default preferences. The toggle drives
 * PlayIntro's static play, pause and resume state and stops PlayVoice audio, and onResume sets the
 * toggle from whether the intro is still playing. onStop resumes SoundManager voice sounds when
 * the VOICE_SOUND_ENABLED preference is true.
 */
package dtt.doulaLaborCoach.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.MainActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.Managers.SoundManager;
import dtt.doulaLaborCoach.Objects.PlayIntro;
import dtt.doulaLaborCoach.Objects.PlayVoice;
import dtt.doulaLaborCoach.R;

public class InfoFragment extends BaseFragment {
	private Holder mHolder;
	private PlayIntro playIntro;
	private SharedPreferences mSharedPreferences;
	private String language;

	public InfoFragment() {
	}

	/**
	 * Keeps only the screen-size bits of screenLayout and counts LARGE (3) or XLARGE (4) as a
	 * tablet, so SIZE_NORMAL (2) gives false. initHolder calls BaseActivity.isTablet instead.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here so that initHolder and the toggle listener can use it once the view is built.
		language = getBaseActivity().getCurrentLanguage();
		playIntro = new PlayIntro(mSharedPreferences);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		initHolder(view);
		// Loaded after initHolder. The toggle listener and onStop read this field only later, when
		// it is already set.
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
		SubActivity.isPaused = false;

		// setChecked calls the change listener below whenever it changes the toggle's state.
		mHolder.mPlayButton.refreshDrawableState();
		if (PlayIntro.isPlayingSound()) {
			Log.i("VOICE", "There is a voice file playing....");
			mHolder.mPlayButton.setChecked(true);
		} else {
			mHolder.mPlayButton.setChecked(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "Onpause");
	}

	private void initHolder(View view) {

		mHolder = new Holder();

		mHolder.mVoice = (TextView) view.findViewById(R.id.info_fragment_voice_btn);
		mHolder.mPuff = (TextView) view.findViewById(R.id.info_fragment_puff_btn);
		mHolder.mRest = (TextView) view.findViewById(R.id.info_fragment_rest_btn);

		if(!BaseActivity.isTablet(getBaseActivity().getApplicationContext())) {
			// German labels on phones are reloaded from resources and shrunk to 13, for all three
			// buttons.
			if(language.contentEquals("de")) {
				mHolder.mVoice.setText(getString(R.string.app_button_voice));
				mHolder.mVoice.setTextSize(13);
				mHolder.mPuff.setText(getString(R.string.app_button_puff));
				mHolder.mPuff.setTextSize(13);
				mHolder.mRest.setText(getString(R.string.app_button_rest));
				mHolder.mRest.setTextSize(13);
			}
		}

		mHolder.mPlayButton = (ToggleButton) view
				.findViewById(R.id.info_play_button);

		mHolder.mPlayButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The path is built from the language, e.g. "en" gives <external
						// storage>/Android/data/dtt.doulaLaborCoach/files/en/intro/1.mp3.
						String[] audioPath = { Environment
								.getExternalStorageDirectory().getPath()
								+ "/Android/data/dtt.doulaLaborCoach/files/"
								+ language + "/intro/1.mp3" };

						playIntro.audioArrayPath(audioPath);

						if (isChecked == true) {

							// A paused intro is resumed rather than restarted, and any voice
							// playback is stopped. Otherwise voice is stopped first, and the
							// second check starts the intro only when PlayIntro does not report it
							// as playing.
							if (PlayIntro.checkPause() == true) {
								PlayIntro.resumeAudio(getActivity());
								if (PlayVoice.isPlaying() == true) {
									PlayVoice.stopAudio();
								}
							} else {
								Log.i("Audio", "play press");
								if (PlayVoice.isPlaying() == true) {
									PlayVoice.stopAudio();
									playIntro.playAudio(getActivity(),
											mSharedPreferences, audioPath[0]);
								}

								if (PlayIntro.isPlaying() == false) {
									playIntro.audioArrayPath(audioPath);
									playIntro.playAudio(getActivity(),
											mSharedPreferences, audioPath[0]);
								}
							}
						} else {
							// Unchecking only pauses, so a later check takes the resume branch
							// above.
							PlayIntro.pauseAudio();
							Log.i("Audio", "paused");
						}
					}
				});

		mHolder.mDoulaButton = (Button) view.findViewById(R.id.doula_complete_button);
		mHolder.mDoulaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDoulaComplete();
			}
		});

		mHolder.mDisclaimerButton = (Button) view
				.findViewById(R.id.doula_medical_disclaimer);

		mHolder.mDisclaimerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDisclaimer();
			}
		});
		// layout for google play
		mHolder.mPlayStoreButton = (RelativeLayout) view.findViewById(R.id.info_fragment_play_store_btn);
		mHolder.mPlayStoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rate dialog opens only when connected; otherwise the no-internet dialog is
				// shown.
				if (BaseActivity.isConnected()) {
					((BaseActivity) getActivity()).showRateDialog(false);
				} else {
					((BaseActivity) getActivity()).showNoInternetDialog();
				}
			}
		});
	}

	/**
	 * Method to switch between Main and Sub Activity when open the Doula
	 * Complete Fragment
	 */
	private void openDoulaComplete() {

		// In SubActivity the new fragment goes on the back stack in sub_activity_container, so
		// Back returns here. In MainActivity it replaces container with no back stack. In any
		// other activity nothing happens.
		if (getActivity() instanceof SubActivity) {

			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.addToBackStack(null)
					.replace(R.id.sub_activity_container,
							new DoulaCompleetFragment()).commit();

		} else if (getActivity() instanceof MainActivity) {

			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, new DoulaCompleetFragment())
					.commit();
		}
	}

	/**
	 * Method to switch between Main and Sub Activity when open the Disclaimer
	 * Fragment
	 */
	private void openDisclaimer() {

		// Same activity switch as openDoulaComplete, opening DisclaimerFragment instead.
		if (getActivity() instanceof SubActivity) {

			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.addToBackStack(null)
					.replace(R.id.sub_activity_container,
							new DisclaimerFragment()).commit();

		} else if (getActivity() instanceof MainActivity) {

			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, new DisclaimerFragment()).commit();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "STOP");

		// The default is false, so voice sounds resume only when the preference is set to true.
		if (mSharedPreferences.getBoolean("VOICE_SOUND_ENABLED", false)) {
			SoundManager.getInstance(getBaseActivity()).resumeVoiceSounds();
		}
	}

	/**
	 * View references, filled once in initHolder.
	 */
	private class Holder {

		RelativeLayout mPlayStoreButton;

		Button mDoulaButton;

		Button mDisclaimerButton;

		ToggleButton mPlayButton;

		TextView mVoice;
		TextView mRest;
		TextView mPuff;


	}
}
