/*
 * Shows a dialog that asks the user to send up to five invites through an installed messaging app,
 * with a top button that starts an in-app purchase instead. onCreate looks up the app's install
 * state, the preferences file and the views, then showWhatsAppDialog either fills the invite
 * section or dismisses at once on large screens. Each invite button calls the invite helper's
 * send; when the helper calls back through onInviteSend, a counter stored under "WHATSAPP_COUNTER"
 * is raised, used buttons are swapped for done markers, and at five or more the dialog points
 * navigation at the graph screen and closes. The counter lives in shared preferences, so progress
 * carries over between dialog instances.
 */
package dtt.doulaLaborCoach.Components;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.MainActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.Fragments.DoulaCompleetFragment;
import dtt.doulaLaborCoach.R;
import dtt.doulaLaborCoach.Utils.Biller;
import dtt.doulaLaborCoach.Utils.WhatsAppInviteUtils;

import java.util.ArrayList;

/**
 * Acts as the invite helper's listener; onCreate passes this dialog to the helper so that each
 * finished send comes back through onInviteSend.
 */
public class WhatsAppDialog extends Dialog implements WhatsAppInviteUtils.OnInviteSendListener{

    private static String REAL_TEST_ID = "test_product_id";

    private Activity mActivity;
    private DoulaApplication mApplication;
    private int mCurrentContentNumber;
    private ArrayList<Content> mContentList;
    private Boolean whatsAppIsEnabled;
    private String whatsAppPackageName = "com.whatsapp";
    private WhatsAppInviteUtils mWhatsAppInviteUtils;
    private SharedPreferences sharedPreferences;

    private Resources resources;

    /**
     * The application is cast to DoulaApplication here, so any other Application type throws
     * ClassCastException; every view and preference field stays null until the dialog is shown and
     * onCreate runs.
     */
    public WhatsAppDialog(Activity activity, Application application) {
        super(activity);
        mActivity = activity;
        mApplication = (DoulaApplication) application;
    }


    /**
     * Masks screenLayout down to its size bits; the size constants are ordered, so LARGE and
     * XLARGE screens both count as tablets.
     */
    private static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    private Holder mHolder;

    // ### Getters and Setters ###

    public void setmApplication(Application pApplication) {
        this.mApplication = (DoulaApplication) pApplication;
    }

    public Context getmActivity() {
        return mActivity;
    }

    private Activity getTheActivity(){ return mActivity; }

    // ### Getters and Setters ### EOF

    // ### SuperClass ###

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView, which otherwise throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_whatsapp);
        // The install flag, preferences and resources are set before initHolder because
        // setTopButtonText and the button listeners read them.
        whatsAppIsEnabled = whatsAppInstalledOrNot(whatsAppPackageName);
        sharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
        resources = getmActivity().getResources();


        // The helper is created before any invite button gets a listener, so a click always finds
        // it.
        mWhatsAppInviteUtils = new WhatsAppInviteUtils(mActivity, this);


        // initContentList has to run before fillContent, which reads entry 0 of the list.
        initHolder();
        initContentList();
        mCurrentContentNumber = 0;
        fillContent();

        setCanceledOnTouchOutside(true);


        // May call dismiss while still inside onCreate when the screen is large.
        showWhatsAppDialog();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is the only not-installed signal used.
     */
    public boolean whatsAppInstalledOrNot(String packageName) {
        PackageManager pm = getmActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    // ### SuperClass ### EOF


    public void setTopButtonText() {
        // Arabic uses its own string and adds a trailing space; for a price string P the result is
        // the warning text followed by " P", or " P " in Arabic. The cast means the host must be a
        // BaseActivity.
        String topButtonText;
        if (!(((BaseActivity) mActivity).getCurrentLanguage().contentEquals("ar"))) {
             topButtonText = resources.getString(R.string.warning_in_app_purchase)
                     .concat(" " + Biller.getInstance().getGraphSkuPrice());

        } else {
            topButtonText = resources.getString(R.string.warning_in_app_purchase_ar_2)
                    .concat(" " +  Biller.getInstance().getGraphSkuPrice() + " ");
        }
        mHolder.mPurchaseStats.setText(topButtonText);
    }


    public void showWhatsAppDialog(){
        // On phones with the app installed the options, title, content and progress markers are
        // set; without it only the layout and the not-installed text are shown, leaving the
        // options as the layout defines them.
        if (!isTablet(getmActivity())) {
            if (whatsAppIsEnabled) {
                mHolder.mWhatsAppTitle.setTextSize(20);
                mHolder.mWhatsAppLayout.setVisibility(View.VISIBLE);
                mHolder.mWhatsAppOptions.setVisibility(View.VISIBLE);
                mHolder.mWhatsAppContent.setText(getContext().getString(R.string.whatsApp_content));
                mHolder.mWhatsAppTitle.setText(getContext().getString(R.string.whatsApp_title));
                updateWhatsAppButtons();

            } else {
                mHolder.mWhatsAppLayout.setVisibility(View.VISIBLE);
                mHolder.mWhatsAppContent.setText(getContext().getString(R.string.whatsApp_content_not));
                mHolder.mWhatsAppTitle.setText(getContext().getString(R.string.whatsApp_title));
            }

        }else{
            Log.i("CHECK", "Dismiss wordt uitgevoerd.");
            dismiss();
            Log.i("CHECK", "Dismiss is uitgevoerd.");

        }
    }





    // ### INIT Holder ###

    private void initHolder() {
        mHolder = new Holder();

        mHolder.mCloseButton = (ImageButton) findViewById(R.id.dialog_custom_imagebutton_close);
        mHolder.mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        mHolder.mWhatsAppLayout = (LinearLayout) findViewById(R.id.whatsAppLayout);
        mHolder.mWhatsAppTitle = (TextView) findViewById(R.id.whatsAppTitle);
        mHolder.mWhatsAppContent = (TextView) findViewById(R.id.whatsAppContent);
        mHolder.mWhatsAppOptions = (LinearLayout) findViewById(R.id.whatsAppOptions);


        // Buys the graph SKU only when the static connectivity check passes; otherwise the host
        // activity's no-internet dialog is shown.
        mHolder.mPurchaseStats = (Button) findViewById(R.id.dialog_custom_top_option_button);
        mHolder.mPurchaseStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.isConnected()) {
                    Biller.getInstance().purchase(getTheActivity(), Biller.getInstance().getGraphSku());
                }else{
                    Log.d("No Internet", "No Internet");
                    showNoInternetDialog();
                }
            }
        });
        setTopButtonText();


        // Buttons and images are looked up by their numbered resource names
        for (int i = 0; i < mHolder.mWhatsAppButtons.length; i++) {
            // The layout must define ids whatsApp0 to whatsApp4 and image0 to image4;
            // getIdentifier returns 0 for a missing name, findViewById then gives null, and
            // setting the listener throws.
            String buttonName = "whatsApp" + i;
            String imageName = "image" + i;
            int buttonID = getmActivity().getResources().getIdentifier(buttonName, "id", getmActivity().getPackageName());
            int imageID = getmActivity().getResources().getIdentifier(imageName, "id", getmActivity().getPackageName());
            mHolder.mWhatsAppButtons[i] = (Button) findViewById(buttonID);
            mHolder.mDoneMarkers[i] = (RelativeLayout) findViewById(imageID);
            mHolder.mWhatsAppButtons[i].setOnClickListener(getOnClick(mHolder.mWhatsAppButtons[i]));
        }
    }
    /**
     * The button is captured so the analytics label can carry its text: a button reading T gives
     * the WHATSAPP_SHARE string, an underscore, then T. Clicks do nothing when the app is not
     * installed.
     */
    View.OnClickListener getOnClick(final Button button){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whatsAppIsEnabled) {
                    // The counter is not raised here; that happens only when the helper calls
                    // onInviteSend.
                    mWhatsAppInviteUtils.send();
                    sendEvent(resources.getString(R.string.WHATSAPP_SHARE) + "_" + button.getText(), 1L);
                }
            }
        };
    }
    public void whatsAppProgressKeeper(){
        // Five matches the five invite slots; the static navigation target is set only when the
        // host is a BaseActivity, but the dialog closes either way.
        if(sharedPreferences.getInt("WHATSAPP_COUNTER", 0) >= 5){
            if (mActivity instanceof BaseActivity) {
                BaseActivity.mFragmentNavigation = BaseActivity.FRAGMENT.GRAPH;
            }
            dismiss();
        }
    }

    @Override
    public void onInviteSend() {
        // A no-argument Handler binds to the calling thread's looper, so this callback has to
        // arrive on a looper thread. The three steps run in order after 500 ms: the count is
        // raised first so the button update and the threshold check both see the new value.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                addOneInvited();
                updateWhatsAppButtons();
                whatsAppProgressKeeper();
                }
            }, 500);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    public void updateWhatsAppButtons(){
        // Example: a stored count of 3 runs i from 1 to 3, so j is 0 to 2, showing markers 0 to 2
        // and hiding buttons 0 to 2.
        int viewsToReveal = sharedPreferences.getInt("WHATSAPP_COUNTER", 0);
        for(int i = 1; i <= viewsToReveal; i++){
            int j = i-1;
            // A counter above five gives j = 5 and up, which are skipped, so the five-slot arrays
            // are never read past index 4.
            if(j < 5) {
                mHolder.mDoneMarkers[j].setVisibility(View.VISIBLE);
                mHolder.mWhatsAppButtons[j].setVisibility(View.GONE);
            }

        }
    }

    /**
     * apply writes to disk later but updates the in-memory value at once, so the getInt in
     * updateWhatsAppButtons, called next, already reads the raised count.
     */
    private void addOneInvited(){
        int whatsappInvites = sharedPreferences.getInt("WHATSAPP_COUNTER", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("WHATSAPP_COUNTER", whatsappInvites + 1);
        editor.apply();
    }
    public void setArrowMargin() {

    }


    /**
     * When the dialog's own connectivity check fails the event is dropped rather than queued;
     * category and action come from the PLATFORM and LANGUAGE string resources.
     */
    public void sendEvent(String label, Long value) {
        if (isConnected()) {
            Tracker tracker = mApplication.getDefaultTracker();

            // Build and send an Event.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(resources.getString(R.string.PLATFORM))
                    .setAction(resources.getString(R.string.LANGUAGE))
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }


    /**
     * fillContent reads the list at the new index, so callers must keep the index within 0 to 2 or
     * get throws IndexOutOfBoundsException.
     */
    public void previousContent() {
        mCurrentContentNumber--;
        fillContent();
    }


    public void nextContent() {
        mCurrentContentNumber++;
        fillContent();
    }

    /**
     * A MainActivity host swaps the fragment in its container and records the step on the back
     * stack under the activity's string form; any other host is cast to SubActivity and opens the
     * screen itself. The dialog closes in both cases.
     */
    public void openDoulaComplete() {

        if (mActivity instanceof MainActivity) {
            MainActivity activity = (MainActivity) mActivity;

            DoulaCompleetFragment doulaCompleetFragment = new DoulaCompleetFragment();
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, doulaCompleetFragment)
                    .addToBackStack(String.valueOf(mActivity))
                    .commit();
        } else {
            SubActivity activity = (SubActivity) mActivity;
            activity.openDoulaCompleteFragment();
        }

        this.dismiss();
    }


    private void fillContent() {

        Content content = mContentList.get(mCurrentContentNumber);

        switch (mCurrentContentNumber) {
        }

        // Large screens get 100 of side padding and phones get 35, with top and bottom always 0.
        if (isTablet(getmActivity())) {
            setTextPadding(100, 0, 100, 0);
        } else {
            setTextPadding(35, 0, 35, 0);
        }

    }


    // ### Holder ###

    private class Holder {
        ImageButton mCloseButton;
        Button mPurchaseStats;
        LinearLayout mWhatsAppLayout, mWhatsAppOptions;
        TextView mWhatsAppTitle, mWhatsAppContent;
        /**
         * Both arrays hold five slots, the same count the lookup loop fills and the threshold of
         * five in whatsAppProgressKeeper checks.
         */
        Button[] mWhatsAppButtons = new Button[5];
        RelativeLayout[] mDoneMarkers = new RelativeLayout[5];
    }

    /**
     * Besides returning the layout this makes it visible; like the other getters it needs onCreate
     * to have built the holder first.
     */
    public LinearLayout getWhatsAppLayout() {
        mHolder.mWhatsAppLayout.setVisibility(View.VISIBLE);
        return mHolder.mWhatsAppLayout;
    }

    public TextView getWhatsAppTitle() {
        return mHolder.mWhatsAppTitle;
    }

    public TextView getWhatsAppContent() {
        return mHolder.mWhatsAppContent;
    }

    /**
     * Returns false when the service is missing or there is no active network, and true only when
     * the active network reports connected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        } else if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected())
            return true;

        return false;
    }

    public void showNoInternetDialog(){
        ((BaseActivity)getTheActivity()).showNoInternetDialog();
    }


    // ### Content ###

    private class Content {
        private String mText;
        private Drawable mImage;
        private boolean mDisplaysGraph;

        public Content(String pText, Drawable pImage, boolean pDisplaysGraph) {
            mText = pText;
            mImage = pImage;
            mDisplaysGraph = pDisplaysGraph;
        }
    }


    /**
     * Index 0 is contractions and index 1 is intervals, both marked as showing a graph; index 2 is
     * share and is the only entry without one.
     */
    private void initContentList() {
        mContentList = new ArrayList<Content>();
        mContentList.add(new Content(mActivity.getString(R.string.warning_stats_contractions), mActivity.getResources().getDrawable(R.drawable.graph_red), true));
        mContentList.add(new Content(mActivity.getString(R.string.warning_stats_intervals), mActivity.getResources().getDrawable(R.drawable.graph_blue), true));
        mContentList.add(new Content(mActivity.getString(R.string.warning_stats_share), mActivity.getResources().getDrawable(R.drawable.share), false));

    }


    private void setTextPadding(int pLeft, int pTop, int pRight, int pBottom) {


    }

    // ### Content ### EOF
}
