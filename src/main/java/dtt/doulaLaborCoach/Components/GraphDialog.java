/*
 * Shows a three-slide dialog: a red contractions graph, a blue intervals graph, then a share
 * slide, each with its own text and image. onCreate builds everything in a fixed order: views into
 * the Holder, then the slide list, then the first slide, then the WhatsApp section, because the
 * later steps read what the earlier ones set. The top button starts an in-app purchase through
 * Biller, and the bottom buttons open DoulaCompleetFragment unless mOnlyDismiss is set. Sent
 * WhatsApp invites are counted under "WHATSAPP_COUNTER" in SharedPreferences, and at five the
 * dialog switches BaseActivity navigation to the graph and closes. On tablets the dialog dismisses
 * itself as soon as it is created.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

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
 * Also acts as the invite listener for WhatsAppInviteUtils, so onInviteSend is called back once an
 * invite goes out.
 */
public class GraphDialog extends Dialog implements WhatsAppInviteUtils.OnInviteSendListener {
    private static String REAL_TEST_ID = "test_product_id";

    /**
     * Holds the three slides in display order; index 0, 1 and 2 match the cases in fillContent.
     */
    private ArrayList<Content> mContentList;
    /**
     * Kept within 0..2 only by fillContent hiding the left button on slide 0 and the right button
     * on slide 2; previousContent and nextContent do no range checks of their own.
     */
    private int mCurrentContentNumber;
    private Holder mHolder;
    private Activity activity;
    private DoulaApplication mApplication;
    private SharedPreferences sharedPreferences;

    private Boolean whatsAppIsEnabled;
    private String whatsAppPackageName = "com.whatsapp";
    /**
     * When true, openDoulaComplete does nothing, so the bottom and about buttons only close the
     * dialog.
     */
    private boolean mOnlyDismiss = false;
    private Resources resources;
    private WhatsAppInviteUtils mWhatsAppInviteUtils;

    //Constructer for Dialog
    public GraphDialog(Activity activity, Application application) {
        super(activity);

        this.activity = activity;

        // The application must be a DoulaApplication, or this cast throws ClassCastException.
        this.mApplication = (DoulaApplication) application;
    }

    /**
     * Same as the two-argument constructor, but also sets mOnlyDismiss.
     */
    public GraphDialog(Activity activity, Application application, boolean mOnlyDismiss) {
        super(activity);

        this.activity = activity;
        this.mOnlyDismiss = mOnlyDismiss;

        this.mApplication = (DoulaApplication) application;
    }

    /**
     * Masks the size bits of screenLayout and treats large and extra-large screens as tablets.
     */
    private static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Casts in the same way as the constructors, so it needs a DoulaApplication too.
     */
    public void setmApplication(Application mApplication) {
        this.mApplication = (DoulaApplication) mApplication;
    }

    /**
     * Returns the stored activity typed as Context; getTheActivity below returns it as Activity
     * for the calls that need one.
     */
    public Context getActivity() {
        return this.activity;
    }

    private Activity getTheActivity() {
        return this.activity;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, so super.onCreate comes
        // first and then the no-title request.
        super.onCreate(savedInstanceState);

        // Dialog options
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Instantiate Dialog with Design!
        setContentView(R.layout.dialog_graph2);

        // PackagecManager for WhatsApp.
        whatsAppIsEnabled = whatsAppInstalledOrNot(whatsAppPackageName);

        // Shared Prefecences
        sharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);

        // Resources for Google Analytics Hits
        resources = getActivity().getResources();

        // WhatsApp object
        mWhatsAppInviteUtils = new WhatsAppInviteUtils(activity, this);

        // Assign and Format View Components
        initHolder();

        // Create Content Objects
        initContentList();

        // Fill first Content Object of List
        mCurrentContentNumber = 0;
        // This must come after initHolder and initContentList, since it reads both the views and
        // the slides.
        fillContent();
        // A tap outside the dialog closes it.
        setCanceledOnTouchOutside(true);

        // Show WhatsApp container
        showWhatsAppDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns true only when PackageManager knows the package; NameNotFoundException means it is
     * absent.
     */
    public boolean whatsAppInstalledOrNot(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed;
        try {
            // The flag only affects what info is returned; whether the package exists is decided
            // by the exception alone.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    // Show WhatsApp container & Checking device!
    public void showWhatsAppDialog() {
        // On a tablet the dialog is dismissed here; because onCreate calls this, it closes at once
        // on tablets.
        if (!isTablet(getActivity())) {
            // With WhatsApp installed, the options row is shown and earlier progress is restored
            // with updateWhatsAppButtons.
            if (whatsAppIsEnabled) {
                mHolder.mWhatsAppTitle.setTextSize(20);
                mHolder.mWhatsAppLayout.setVisibility(View.GONE);
                mHolder.mWhatsAppOptions.setVisibility(View.VISIBLE);
                mHolder.mWhatsAppContent.setText(getContext().getString(R.string.whatsApp_content));
                mHolder.mWhatsAppTitle.setText(getContext().getString(R.string.whatsApp_title));
                updateWhatsAppButtons();
            } else {
                // Without WhatsApp, the options row keeps its layout visibility and the text
                // changes to the not-installed message.
                mHolder.mWhatsAppLayout.setVisibility(View.GONE);
                mHolder.mWhatsAppContent.setText(getContext().getString(R.string.whatsApp_content_not));
                mHolder.mWhatsAppTitle.setText(getContext().getString(R.string.whatsApp_title));
            }
        } else {
            Log.i("CHECK", "Dismiss wordt uitgevoerd.");
            dismiss();
            Log.i("CHECK", "Dismiss is uitgevoerd.");
        }
    }

    // Format & Assign Holder Views
    private void initHolder() {
        mHolder = new Holder();
        // The left and right image buttons step the slide index down or up and redraw it.
        mHolder.mLeftButton = (ImageButton) findViewById(R.id.imageButton_left);
        mHolder.mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousContent();
            }
        });

        mHolder.mRightButton = (ImageButton) findViewById(R.id.imageButton_right);
        mHolder.mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextContent();
            }
        });

        mHolder.mTopButton = (Button) findViewById(R.id.grapg_dialog_top);
        mHolder.mTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses BaseActivity's static connectivity check, not this dialog's isConnected;
                // the purchase starts only when online, otherwise the activity's no-internet
                // dialog is shown.
                if (BaseActivity.isConnected()) {
                    Biller.getInstance().purchase(getTheActivity(), Biller.getInstance().getGraphSku());
                } else {
                    Log.d("No Internet", "No Internet");
                    showNoInternetDialog();
                }
            }
        });

        // mTopButton must be assigned first, and onCreate sets resources before initHolder, so the
        // label can be built here.
        setTopButtonText();

        mHolder.mBottomButton = (Button) findViewById(R.id.graph_dialog_bottom);
        mHolder.mBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the fragment opens, so the fragment is not
                // covered by it.
                dismiss();
                openDoulaComplete();
            }
        });


        mHolder.mDescriptionText = (TextView) findViewById(R.id.graph_dialog_content_text);
        mHolder.mTextTime = (TextView) findViewById(R.id.time_index);
        mHolder.mTextViewDuration = (VerticalTextView) findViewById(R.id.duration_index);
        mHolder.mDesciptionImage = (ImageView) findViewById(R.id.grapg_dialog_imageview);
        mHolder.mCloseButton = (ImageButton) findViewById(R.id.dialog_custom_imagebutton_close);
        mHolder.mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mHolder.mArrowLeft = (ImageView) findViewById(R.id.arrow_left);
        mHolder.mArrowRight = (ImageView) findViewById(R.id.arrow_right);
        mHolder.mLinearLayoutTitle = (LinearLayout) findViewById(R.id.linear_layout_title);
        mHolder.mWhatsAppLayout = (LinearLayout) findViewById(R.id.whatsAppLayout);
        mHolder.mWhatsAppTitle = (TextView) findViewById(R.id.whatsAppTitle);
        mHolder.mWhatsAppContent = (TextView) findViewById(R.id.whatsAppContent);
        mHolder.mWhatsAppOptions = (LinearLayout) findViewById(R.id.whatsAppOptions);

        mHolder.mAboutDoula = (Button) findViewById(R.id.dialog_custom_bottom_option_button);
        // On tablets, mAboutDoula gets no listener and mFoFree stays null.
        if (!isTablet(getContext())) {
            mHolder.mAboutDoula.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    openDoulaComplete();
                }
            });

            mHolder.mFoFree = (Button) findViewById(R.id.dialog_custom_top_option_button);
            mHolder.mFoFree.setText(getContext().getString(R.string.stats_free));
            mHolder.mFoFree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Log.e("MA", "qwe");
                    // Closes this dialog and opens a separate WhatsAppDialog in its place.
                    new WhatsAppDialog(activity, getTheActivity().getApplication()).show();
                }
            });
        }

        // Binds five buttons and markers by name, whatsApp0..whatsApp4 and image0..image4; the
        // layout must contain all of these ids, because a missing id gives a null view and
        // setOnClickListener then throws.
        for (int i = 0; i < mHolder.mWhatsAppButtons.length; i++) {
            String buttonName = "whatsApp" + i;
            String imageName = "image" + i;
            int buttonID = getActivity().getResources().getIdentifier(buttonName, "id", getActivity().getPackageName());
            int imageID = getActivity().getResources().getIdentifier(imageName, "id", getActivity().getPackageName());
            mHolder.mWhatsAppButtons[i] = (Button) findViewById(buttonID);
            mHolder.mDoneMarkers[i] = (RelativeLayout) findViewById(imageID);
            mHolder.mWhatsAppButtons[i].setOnClickListener(getOnClick(mHolder.mWhatsAppButtons[i]));
        }
    }

    // Set onClickListeners to corresponding buttons
    View.OnClickListener getOnClick(final Button button) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (whatsAppIsEnabled) {
                    mWhatsAppInviteUtils.send();
                    sendEvent(resources.getString(R.string.WHATSAPP_SHARE) + "_" +
                            button.getText(), 1L);
                }
            }
        };

    }

    // After five invites, switch navigation to the graph and close the dialog
    public void whatsAppProgressKeeper() {
        // Five matches the number of invite buttons, so once all five are used the dialog closes.
        int whatsAppCounter = sharedPreferences.getInt("WHATSAPP_COUNTER", 0);
        if (whatsAppCounter >= 5) {
            // The navigation target is static state on BaseActivity, set only when the host is
            // one.
            if (activity instanceof BaseActivity) {
                BaseActivity.mFragmentNavigation = BaseActivity.FRAGMENT.GRAPH;
            }
            dismiss();
        }
    }

    @Override
    public void onInviteSend() {
        // The update runs 500 ms later on the calling thread's looper. Its order matters: the
        // counter goes up, markers are redrawn, then the threshold is checked. For example, a
        // counter of 4 becomes 5, all five markers show, and then the dialog dismisses.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addOneInvited();
                updateWhatsAppButtons();
                whatsAppProgressKeeper();
            }
        }, 500);
    }

    /**
     * Only passes the listener to Dialog.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    // Disabled buttons & Enable Drawables!
    public void updateWhatsAppButtons() {
        // A counter of n reveals the first n markers and hides their buttons. For example, a
        // counter of 3 shows markers 0 to 2 and hides buttons 0 to 2. The j - 1 < 5 guard keeps
        // indexes inside the five-slot arrays if the stored counter is above 5.
        int viewsToReveal = sharedPreferences.getInt("WHATSAPP_COUNTER", 0);
        for (int j = 1; j <= viewsToReveal; j++) {
            if (j - 1 < 5) {
                mHolder.mDoneMarkers[j - 1].setVisibility(View.VISIBLE);
                mHolder.mWhatsAppButtons[j - 1].setVisibility(View.GONE);
            }
        }
    }

    // Add one to the invite counter in the shared preferences
    private void addOneInvited() {
        // This is a read-then-write; apply updates the in-memory preferences at once and saves to
        // disk in the background, so the getInt in updateWhatsAppButtons right after already sees
        // the new value.
        int whatsAppCounter = sharedPreferences.getInt("WHATSAPP_COUNTER", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("WHATSAPP_COUNTER", whatsAppCounter + 1);
        editor.apply();
    }

    // Send event to google analytics
    public void sendEvent(String label, Long value) {
        // Nothing is sent while offline. The category comes from the PLATFORM string, the action
        // from the LANGUAGE string, and the label and value from the caller.
        if (isConnected()) {
            mApplication.getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(resources.getString(R.string.PLATFORM))
                    .setAction(resources.getString(R.string.LANGUAGE))
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }

    // Iterate through Content List Object
    public void previousContent() {
        // Has no lower bound check; going below 0 makes fillContent throw, and only the hidden
        // left button on slide 0 stops that.
        mCurrentContentNumber--;
        fillContent();
    }

    // Iterate through Content List Object
    public void nextContent() {
        // Has no upper bound check; only the hidden right button on slide 2 keeps the index at 2
        // or below.
        mCurrentContentNumber++;
        fillContent();
    }

    // Open the DoulaCompleet fragment, unless the dialog should only be dismissed
    public void openDoulaComplete() {
        if (!mOnlyDismiss) {
            // In MainActivity, the fragment in R.id.container is replaced each time, with no check
            // for one already showing.
            if (activity instanceof MainActivity) {
                Log.i("GRAPH", "1st");
                ((MainActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.container, new DoulaCompleetFragment()).commit();
            } else {
                Log.i("GRAPH", "2nd");
                if (activity instanceof SubActivity) {
                    // The last fragment in the manager is taken as the one on screen.
                    // DoulaCompleetFragment is opened only when it is not already on top, so a
                    // second tap does not stack another copy. An empty fragment list makes lastIndex
                    // equal -1 and get(lastIndex) throws.
                    int lastIndex = ((SubActivity) activity).getSupportFragmentManager().getFragments().size() - 1;
                    if (!(((SubActivity) activity).getSupportFragmentManager().getFragments().get(lastIndex) instanceof DoulaCompleetFragment)) {
                        ((SubActivity) activity).openFragment(new DoulaCompleetFragment(), true);
                    }
                }
            }
        }
    }

    // Fill the Holder with content
    private void fillContent() {
        // The list has three entries, so any index outside 0..2 throws IndexOutOfBoundsException.
        Content currentRequest = mContentList.get(mCurrentContentNumber);

        switch (mCurrentContentNumber) {
            case 0:
                mHolder.mLeftButton.setVisibility(View.GONE);
                mHolder.mRightButton.setVisibility(View.VISIBLE);
                mHolder.mTextViewDuration.setVisibility(View.VISIBLE);
                mHolder.mTextTime.setVisibility(View.VISIBLE);
                // Slide 0 colours the time and duration labels red to match the red graph; slide 1
                // uses blue the same way.
                mHolder.mTextViewDuration.setTextColor(Color.parseColor("#FF744A"));
                mHolder.mTextTime.setTextColor(Color.parseColor("#FF744A"));
                mHolder.mArrowLeft.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.arrow_graph_red));
                mHolder.mArrowRight.setBackground(getActivity().getResources().getDrawable(R.drawable.arrow_graph_red));
                mHolder.mArrowLeft.setVisibility(View.VISIBLE);
                mHolder.mArrowRight.setVisibility(View.VISIBLE);
                break;
            case 1:
                mHolder.mLeftButton.setVisibility(View.VISIBLE);
                mHolder.mRightButton.setVisibility(View.VISIBLE);
                mHolder.mTextViewDuration.setVisibility(View.VISIBLE);
                mHolder.mTextTime.setVisibility(View.VISIBLE);
                mHolder.mTextViewDuration.setTextColor(Color.parseColor("#84d3fa"));
                mHolder.mTextTime.setTextColor(Color.parseColor("#84d3fa"));
                mHolder.mArrowLeft.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.arrow_graph_blue));
                mHolder.mArrowRight.setBackground(getActivity().getResources().getDrawable(R.drawable.arrow_graph_blue));
                mHolder.mArrowLeft.setVisibility(View.VISIBLE);
                mHolder.mArrowRight.setVisibility(View.VISIBLE);
                break;
            // The share slide has no graph, so the axis labels, the arrows and the right button
            // are hidden.
            case 2:
                mHolder.mLeftButton.setVisibility(View.VISIBLE);
                mHolder.mRightButton.setVisibility(View.GONE);
                mHolder.mTextViewDuration.setVisibility(View.GONE);
                mHolder.mTextTime.setVisibility(View.GONE);
                mHolder.mArrowLeft.setVisibility(View.GONE);
                mHolder.mArrowRight.setVisibility(View.GONE);
                break;
        }

        mHolder.mDescriptionText.setText(currentRequest.mText);
        if (!isTablet(getActivity())) {
            // setPadding takes pixels, so the padding is 35 px on phones and 100 px on tablets,
            // with no density scaling.
            setTextPadding(35, 0, 35, 0);
        } else {
            setTextPadding(100, 0, 100, 0);
        }

        mHolder.mDesciptionImage.setImageDrawable(currentRequest.mImage);

    }

    private void setTextPadding(int left, int top, int right, int bottom) {
        mHolder.mDescriptionText.setPadding(left, top, right, bottom);
    }

    // Initialize List of text, images and booleans
    private void initContentList() {
        // The order of these entries must match the switch cases in fillContent; the boolean marks
        // whether the slide shows a graph.
        mContentList = new ArrayList<>();
        mContentList.add(new Content(activity.getString(R.string.warning_stats_contractions), activity.getResources()
                .getDrawable(R.drawable.graph_red), true));
        mContentList.add(new Content(activity.getString(R.string.warning_stats_intervals), activity.getResources()
                .getDrawable(R.drawable.graph_blue), true));
        mContentList.add(new Content(activity.getString(R.string.warning_stats_share), activity.getResources()
                .getDrawable(R.drawable.share), false));
    }


    /**
     * Has a side effect: it makes the WhatsApp layout visible before returning it.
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
     * The label is the purchase text, a space and the Biller graph price. Arabic uses its own
     * string and adds a trailing space. The host must be a BaseActivity, since it is cast here.
     */
    public void setTopButtonText() {
        String text;
        if (!((BaseActivity) getActivity()).getCurrentLanguage().contentEquals("ar")) {
            text = resources.getString(R.string.warning_in_app_purchase).concat(" " + Biller.getInstance().getGraphSkuPrice());
        } else {
            text = resources.getString(R.string.warning_in_app_purchase_ar_2).concat(" " + Biller.getInstance().getGraphSkuPrice() + " ");
        }

        mHolder.mTopButton.setText(text);
    }

    // Check Internet connection
    public boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline.
        if (cm == null) return false;
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    // Show dialog for when there is no Internet
    public void showNoInternetDialog() {
        ((BaseActivity) getTheActivity()).showNoInternetDialog();
    }

    // Position the arrow buttons below the title and the text field of the graph dialog
    public void setArrowMargin() {
        // This relies on measured heights, so it is only meaningful after a layout pass; before
        // that both are 0. For example, a 60 px title and a 200 px text give a 260 px top margin.
        int height = mHolder.mLinearLayoutTitle.getMeasuredHeight() + mHolder.mDescriptionText.getMeasuredHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The right button aligns to the right edge of the dialog's main container and the left
        // button to its left edge, each pushed 20 px outward by a negative margin.
        layoutParams.setMargins(0, height, -20, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.linear_global_graph_dialog);
        layoutParams1.setMargins(-20, height, 0, 0);
        layoutParams1.addRule(RelativeLayout.ALIGN_LEFT, R.id.linear_global_graph_dialog);
        mHolder.mRightButton.setLayoutParams(layoutParams);
        mHolder.mLeftButton.setLayoutParams(layoutParams1);
    }

    // Inner class for Content
    private class Content {
        /**
         * Text, image and graph flag for one slide; fillContent reads only mText and mImage.
         */
        private String mText;
        private Drawable mImage;
        private boolean mDisplaysGraph;

        public Content(String mText, Drawable mImage, boolean mDisplaysGraph) {
            this.mText = mText;
            this.mImage = mImage;
            this.mDisplaysGraph = mDisplaysGraph;
        }
    }

    // Inner class for Holder
    private class Holder {
        /**
         * Holds the views from findViewById, filled once by initHolder.
         */
        ImageButton mLeftButton;
        ImageButton mRightButton;
        Button mTopButton;
        Button mBottomButton;
        Button mAboutDoula;
        TextView mDescriptionText;
        VerticalTextView mTextViewDuration;
        ImageView mDesciptionImage;
        ImageButton mCloseButton;
        LinearLayout mLinearLayoutTitle;
        Button mFoFree;
        ImageView mArrowLeft;
        ImageView mArrowRight;
        TextView mTextTime;
        LinearLayout mWhatsAppLayout;
        TextView mWhatsAppTitle;
        TextView mWhatsAppContent;
        LinearLayout mWhatsAppOptions;
        /**
         * The five-slot arrays set both the initHolder loop bound and the limit in
         * updateWhatsAppButtons.
         */
        RelativeLayout[] mDoneMarkers = new RelativeLayout[5];
        Button[] mWhatsAppButtons = new Button[5];
    }
}
