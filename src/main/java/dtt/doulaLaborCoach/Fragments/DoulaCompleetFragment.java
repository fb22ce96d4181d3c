/*
 * Shows a store screen listing in-app items with their prices, a bundle that unlocks everything,
 * and a support button that buys that bundle. Each item row opens its purchase dialog until the
 * item is unlocked by its own purchase, by the bundle, or, for three items, by a stored share or
 * rate flag. updateButtons turns unlocked rows off by swapping their icon and dropping their click
 * listeners; it runs once after the views are bound and again on every resume. The click listener
 * rechecks the same unlock conditions before opening a dialog.
 */
package dtt.doulaLaborCoach.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.Components.GraphDialog;
import dtt.doulaLaborCoach.Constants.BundleKeys;
import dtt.doulaLaborCoach.Constants.SharedPreferencesKeys;
import dtt.doulaLaborCoach.R;
import dtt.doulaLaborCoach.Utils.Biller;

public class DoulaCompleetFragment extends BaseFragment {
    private Holder mHolder;
    private GraphDialog mGraphDialog;
    /**
     * Holds the share counters and unlock flags; opened in onCreateView before any unlock check
     * reads it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Treats screen size classes large and above as tablets by masking the size bits of
     * screenLayout and comparing them with LARGE.
     */
    public static boolean isTablet(Context context){
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

	/**
	 * Loads preferences before initHolder because initHolder ends with updateButtons, which reads
	 * them; swapping these lines would dereference a null field.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doula_compleet, container, false);
	    sharedPreferences= DoulaApplication.getContext().getSharedPreferences(SharedPreferencesKeys.PREFERENCE_FILE_KEY,Context.MODE_PRIVATE);
        mGraphDialog = new GraphDialog(getActivity(), getBaseActivity().getApplication(), true);
		initHolder(view);
        initBundleArguments();
		return view;
	}

    /**
     * When hosted by SubActivity and launched with the tutorial extra set to true, hides the menu
     * button; a missing extra or a false value leaves it visible.
     */
    private void initBundleArguments() {
        if (getActivity() instanceof SubActivity) {
            Bundle arguments = getActivity().getIntent().getExtras();
            if (arguments != null && arguments.containsKey(BundleKeys.KEY_IS_FROM_TUTORIAL)) {
                boolean isFromTutorial = arguments.getBoolean(BundleKeys.KEY_IS_FROM_TUTORIAL);
                if (isFromTutorial) {
                    ((SubActivity) getActivity()).showMenuButton().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Turns the WhatsApp counter into a lasting flag: at 4 nothing changes, at 5 or more
     * WHATSAPP_STATUS becomes true. The flag is never reset here, and apply writes it
     * asynchronously.
     */
    public void checkWhatsAppProgressKeeper() {
        int counter =  sharedPreferences.getInt(SharedPreferencesKeys.WHATSAPP_COUNTER,0);

        if(counter>=5){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(SharedPreferencesKeys.WHATSAPP_STATUS, true);
            editor.apply();

        }

    }
    /**
     * Same threshold rule as the WhatsApp check, setting FACEBOOK_STATUS once FACEBOOK_COUNTER
     * reaches 5.
     */
    public void checkFacebookProgressKeeper() {
        int counter =  sharedPreferences.getInt(SharedPreferencesKeys.FACEBOOK_COUNTER,0);

        if(counter>=5) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(SharedPreferencesKeys.FACEBOOK_STATUS , true);
            editor.apply();
        }
    }

    /**
     * Refreshes unlock state on each return to the screen, so a purchase or share completed
     * elsewhere turns its row off.
     */
    @Override
    public void onResume() {
        super.onResume();
        SubActivity.isPaused = false;
        updateButtons();
        fromTutorial();
    }

    /**
     * The static tutorial flag is consumed on first use; clearing it before adjusting the buttons
     * keeps later resumes from hiding them again.
     */
    private void fromTutorial(){
        if (getActivity() instanceof SubActivity) {
            if (TutorialFragment.isFromTutorial) {
                TutorialFragment.isFromTutorial = false;
                ((SubActivity)getActivity()).hideButtons();
                ((SubActivity)getActivity()).showSkipButton();
            }
        }
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every view once, then fills prices, attaches listeners and only then runs
     * updateButtons, so unlocked rows lose the listeners just attached. Running updateButtons
     * first would leave those rows clickable.
     */
    private void initHolder(View view) {
        mHolder = new Holder();
		
		mHolder.mTextViewPriceComplete =(TextView) view.findViewById(R.id.doula_complete_fragment_textview_total_price);
		mHolder.mTextViewPriceGraph =(TextView) view.findViewById(R.id.doula_complete_fragment_textview_stats_price);
		mHolder.mTextViewPricePuff =(TextView) view.findViewById(R.id.doula_complete_fragment_textview_puff_price);
		mHolder.mTextViewPriceSound =(TextView) view.findViewById(R.id.doula_complete_fragment_textview_bg_price);
        mHolder.mTextViewPriceCustomAudio =(TextView) view.findViewById(R.id.doula_complete_fragment_textview_custom_audio_price);
        mHolder.mTextViewPriceTheta =(TextView) view.findViewById(R.id.doula_complete_fragment_textview_theta_price);
        mHolder.mTextViewPuffBtn=(TextView) view.findViewById(R.id.doula_complete_fragment_puff_btn);

        mHolder.mTableRowPuff=(TableRow)view.findViewById(R.id.doula_complete_fragment_row_puff);
        mHolder.mTableRowGraph=(TableRow)view.findViewById(R.id.doula_complete_fragment_row_stats);
        mHolder.mTableRowSound=(TableRow)view.findViewById(R.id.doula_complete_fragment_row_bg);
        mHolder.mTableRowCustomAudio=(TableRow)view.findViewById(R.id.doula_complete_fragment_row_custom_audio);
        mHolder.mTableRowTheta=(TableRow)view.findViewById(R.id.doula_complete_fragment_row_theta);

		mHolder.mButtonSupportUs=(ImageButton)view.findViewById(R.id.doula_complete_fragment_button_support);

        mHolder.mCompletePuff =(ImageButton) view.findViewById(R.id.complete_puff);
        mHolder.mCompleteStats = (ImageButton) view.findViewById(R.id.complete_stats);
        mHolder.mCompleteWave = (ImageButton) view.findViewById(R.id.complete_wave);
        mHolder.mCompleteCustomAudio = (ImageButton) view.findViewById(R.id.complete_custom_audio);
        mHolder.mCompleteTheta = (ImageButton) view.findViewById(R.id.complete_theta);
        mHolder.mLayoutSupportUs = (FrameLayout) view.findViewById(R.id.layout_support_us);
        // On phones with German as the current language, the puff button gets a different string
        // and a 13sp text size.
        if (!isTablet(getActivity()) && getBaseActivity().getCurrentLanguage().contentEquals("de")) {
                mHolder.mTextViewPuffBtn.setText(R.string.app_button_puff);
                mHolder.mTextViewPuffBtn.setTextSize(13);
        }

        setTextViewPrices();
		setOnClickListeners();
        updateButtons();
    }


    /**
     * Counter checks run first so the share flags read below are current. Puff falls back to
     * RATE_STATUS, graph to WHATSAPP_STATUS and sounds to FACEBOOK_STATUS, while custom audio and
     * theta unlock only by purchase. Rows are only turned off here, never back on.
     */
    public void updateButtons() {
        checkWhatsAppProgressKeeper();
        checkFacebookProgressKeeper();

        if (Biller.getInstance().getPuffSkuStatus() || sharedPreferences.getBoolean(SharedPreferencesKeys.RATE_STATUS,false)) {
            setPuffOff();
        }

        if (Biller.getInstance().getGraphSkuStatus() || sharedPreferences.getBoolean(SharedPreferencesKeys.WHATSAPP_STATUS,false)) {
            setGraphOff();
        }

        if (Biller.getInstance().getSoundsSkuStatus() || sharedPreferences.getBoolean(SharedPreferencesKeys.FACEBOOK_STATUS,false)) {
            setSoundsOff();
        }

        if (Biller.getInstance().getCustomAudioSkuStatus()) {
            setCustomAudioOff();
        }

        if (Biller.getInstance().getThetaSkuStatus()) {
            setThetaOff();
        }

        // The bundle unlocks every item and also hides the support section.
        if(Biller.getInstance().getCompleteSkuStatus()) {
            setPuffOff();
            setGraphOff();
            setSoundsOff();
            setCustomAudioOff();
            setThetaOff();
            mHolder.mLayoutSupportUs.setVisibility(View.GONE);
        }
        Log.d("Biller", "Updated the buttons");
    }

    /**
     * Each of these off methods swaps in a different icon and removes listeners from both the row
     * and its icon, so taps on either do nothing.
     */
    private void setPuffOff() {
        mHolder.mCompletePuff.setImageResource(R.drawable.voice_puff_btn);
        mHolder.mTableRowPuff.setOnClickListener(null);
        mHolder.mCompletePuff.setOnClickListener(null);
    }

    private void setGraphOff() {
        mHolder.mCompleteStats.setImageResource(R.drawable.graph_btn);
        mHolder.mTableRowGraph.setOnClickListener(null);
        mHolder.mCompleteStats.setOnClickListener(null);
    }

    private void setSoundsOff() {
        mHolder.mCompleteWave.setImageResource(R.drawable.bird_btn);
        mHolder.mTableRowSound.setOnClickListener(null);
        mHolder.mCompleteWave.setOnClickListener(null);
    }

    private void setCustomAudioOff() {
        mHolder.mCompleteCustomAudio.setImageResource(R.drawable.custom_audio_btn);
        mHolder.mTableRowCustomAudio.setOnClickListener(null);
        mHolder.mCompleteCustomAudio.setOnClickListener(null);
    }

    private void setThetaOff() {
        mHolder.mCompleteTheta.setImageResource(R.drawable.theta_blue);
        mHolder.mTableRowTheta.setOnClickListener(null);
        mHolder.mCompleteTheta.setOnClickListener(null);
    }

    /**
     * Listeners go on the rows and the support button, and all of them share the dispatch logic
     * built in onClick.
     */
    private void setOnClickListeners() {
        mHolder.mTableRowCustomAudio.setOnClickListener(onClick(mHolder.mTableRowCustomAudio));
        mHolder.mTableRowTheta.setOnClickListener(onClick(mHolder.mTableRowTheta));
        mHolder.mTableRowPuff.setOnClickListener(onClick(mHolder.mTableRowPuff));
        mHolder.mTableRowGraph.setOnClickListener(onClick(mHolder.mTableRowGraph));
        mHolder.mTableRowSound.setOnClickListener(onClick(mHolder.mTableRowSound));
        mHolder.mButtonSupportUs.setOnClickListener(onClick(mHolder.mButtonSupportUs));
    }


    /**
     * Builds a fresh listener that dispatches on the clicked view's id, not on the argument. Each
     * row case repeats its unlock test, so a tap opens a dialog only while the item is still
     * locked, even if updateButtons has not run since the status changed.
     */
    public View.OnClickListener onClick(View view){
    View.OnClickListener onClick= new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (v.getId()) {
                        case R.id.doula_complete_fragment_button_support:
                            // Without a connection the purchase flow is not started, and a dialog
                            // is shown instead.
                            if(BaseActivity.isConnected()){
                                Biller.getInstance().purchase(getActivity(), Biller.getInstance().getCompleteSku());
                            }else{
                                getBaseActivity().showNoInternetDialog();

                            }
                            break;
                        case R.id.doula_complete_fragment_row_puff:
                            if (!Biller.getInstance().getPuffSkuStatus() && !Biller.getInstance().getCompleteSkuStatus() && !sharedPreferences.getBoolean(SharedPreferencesKeys.RATE_STATUS, false)){
                                getBaseActivity().showPuffDialog(false);
                            }

                            break;
                        case R.id.doula_complete_fragment_row_stats:
                            if (!Biller.getInstance().getGraphSkuStatus() && !Biller.getInstance().getCompleteSkuStatus() && !sharedPreferences.getBoolean(SharedPreferencesKeys.WHATSAPP_STATUS, false)) {
                                mGraphDialog.show();
                            }
                            break;
                        case R.id.doula_complete_fragment_row_bg:
                            if (!Biller.getInstance().getSoundsSkuStatus() && !Biller.getInstance().getCompleteSkuStatus() && !sharedPreferences.getBoolean(SharedPreferencesKeys.FACEBOOK_STATUS, false)){
                                getBaseActivity().showBGMuzicDialog(false);
                            }
                            break;


                        case R.id.doula_complete_fragment_row_custom_audio:
                            if (!Biller.getInstance().getCustomAudioSkuStatus() && !Biller.getInstance().getCompleteSkuStatus()) {
                                getBaseActivity().showOwnAudioDialog(false);
                            }
                            break;
                        case R.id.doula_complete_fragment_row_theta:
                            if (!Biller.getInstance().getThetaSkuStatus() && !Biller.getInstance().getCompleteSkuStatus()) {
                                getBaseActivity().shownThetaAudioDialog(false);
                            }
                    }
                }

            };
            return onClick;
    }

    /**
     * Prices come from the Biller singleton and are set once, when the views are bound; they are
     * not refreshed on resume.
     */
    private void setTextViewPrices() {
        mHolder.mTextViewPriceComplete.setText(Biller.getInstance().getCompleteSkuPrice());
        mHolder.mTextViewPricePuff.setText(Biller.getInstance().getPuffSkuPrice());
        mHolder.mTextViewPriceSound.setText(Biller.getInstance().getSoundsSkuPrice());
        mHolder.mTextViewPriceGraph.setText(Biller.getInstance().getGraphSkuPrice());
        mHolder.mTextViewPriceCustomAudio.setText(Biller.getInstance().getCustomAudioSkuPrice());
        mHolder.mTextViewPriceTheta.setText(Biller.getInstance().getThetaSkuPrice());
    }

    /**
     * Caches the view references found in initHolder so later updates need no repeated lookups.
     */
    private class Holder{

	    private TextView mTextViewPriceComplete;
	    private TextView mTextViewPriceGraph;
	    private TextView mTextViewPricePuff;
	    private TextView mTextViewPriceSound;
        private TextView mTextViewPriceCustomAudio;
        private TextView mTextViewPriceTheta;
        private TextView mTextViewPuffBtn;
		
		private TableRow mTableRowPuff;
		private TableRow mTableRowGraph;
		private TableRow mTableRowSound;
        private TableRow mTableRowCustomAudio;
        private TableRow mTableRowTheta;

	    private ImageButton mCompletePuff;
	    private ImageButton mCompleteStats;
	    private ImageButton mCompleteWave;
        private ImageButton mCompleteCustomAudio;
        private ImageButton mCompleteTheta;
        private FrameLayout mLayoutSupportUs;
		
		
		private ImageButton mButtonSupportUs;
	}

}
