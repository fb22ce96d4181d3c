/*
 * Configurable dialog built from one layout. The constructor hides a fixed set of title, content,
 * close and option views, and callers assemble each variant through getters and setters that
 * switch the needed views back on. The dialog also runs a five-step Facebook invite flow: five
 * numbered buttons open the invite helper, and each completed invite raises FACEBOOK_COUNTER in
 * PREFERENCE_FILE and swaps the matching button for its done marker. At five invites it sets
 * FACEBOOK_STATUS and closes the dialog. setmApplication must be called before any analytics
 * event, and the preferences are read only once onCreate runs.
 */
package dtt.doulaLaborCoach.Components;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.analytics.HitBuilders;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.MainActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.R;
import dtt.doulaLaborCoach.Utils.FacebookInviteUtils;
import dtt.doulaLaborCoach.Utils.Storage;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomDialog extends Dialog implements FacebookInviteUtils.OnInviteSendListener {

    /**
     * Set only through setmApplication. sendEvent reaches the analytics tracker through it, so it
     * must be set before any event is sent.
     */
    private DoulaApplication mApplication;
    private Holder mHolder;
    /**
     * Read when setAboutDoulaComplete runs, not when the button is clicked, so changing it
     * afterwards does not alter a listener that is already attached.
     */
    private boolean closeMode;
    private FragmentActivity mContext;
    private FacebookInviteUtils mFacebookInviteUtils;
    private Button closeButton;
    /**
     * Assigned in onCreate, so the invite counter methods need the dialog to have been created
     * first.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Caches the views found in the layout once, so each method reaches them without searching
     * again.
     */
    private class Holder {
        TextView mTextViewTitle;
        TextView mTextViewContent;
        ImageButton mImageButtonClose;
        Button mButtonOptionLeft;
        Button mButtonOptionRight;
        Button mButtonOptionTop;
        Button mButtonOptionBottom;
        Button mButtonOptionThird;
        /**
         * Five slots, index-matched to mFacebookDialogButtons: marker i appears once invite i+1
         * has been sent.
         */
        RelativeLayout[] mDoneMarkers = new RelativeLayout[5];
        Button[] mFacebookDialogButtons;
        TextView mTextViewContent_2;
        LinearLayout mStandardLinear;
        LinearLayout mTextLayout;
        LinearLayout mFacebookInviteDialogButtonsLayout;
        LinearLayout mFacebookInviteDialogLayout;
        LinearLayout mFacebookInviteDialogTextLayout;
        LinearLayout mPurchase;
        Button mFacebookMusicInApp;
        /**
         * setAllViewsInvisible hides only the views in this list.
         */
        ArrayList<View> mArrayListViews;
        Space mSpace;
        View mBlankSpaceTop;
        LinearLayout mLinearSettings;
        ImageView mButtonOptionLeftSettings;
        LikeView mLikeView;
        ShareButton mShareButton;
        TextView mFacebookTitle;
        TextView mFacebookContent;
    }

    public CustomDialog(FragmentActivity context, boolean closeMode) {
        super(context);
        mContext = context;
        this.closeMode = closeMode;
        // The no-title feature has to be requested before setContentView. The views must exist
        // before initHolder looks them up and setAllViewsInvisible hides them.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_custom);
        initHolder();
        setAllViewsInvisible();
        // The dialog registers itself as the listener, so each completed invite comes back through
        // onInviteSend.
        mFacebookInviteUtils = new FacebookInviteUtils(mContext, Storage.getInstance(mContext.getApplicationContext()), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
        // Restores earlier progress, so invites already sent show their done markers when the
        // dialog appears.
        updateInviteButtons();
    }

    /**
     * Reveals the invite container with its buttons and text areas. The title and content views
     * inside keep their own visibility.
     */
    public void showFacebookDialog() {
        mHolder.mFacebookInviteDialogLayout.setVisibility(View.VISIBLE);
        mHolder.mFacebookInviteDialogButtonsLayout.setVisibility(View.VISIBLE);
        mHolder.mFacebookInviteDialogTextLayout.setVisibility(View.VISIBLE);
    }

    public void setFacebookDialogText(String title, String content) {
        // Text is applied only to views that are themselves VISIBLE; otherwise the call leaves
        // them unchanged.
        if (mHolder.mFacebookTitle.getVisibility() == View.VISIBLE) {
            mHolder.mFacebookTitle.setText(title);
        }
        if (mHolder.mFacebookContent.getVisibility() == View.VISIBLE) {
            mHolder.mFacebookContent.setText(content);
        }
    }

    public void showFacebookInvite() {
        mHolder.mFacebookInviteDialogLayout.setVisibility(View.VISIBLE);
    }

    public void setFacebookDialogButtons() {
        // The invite buttons react only after this is called. Each gets its own listener so the
        // event label can carry that button's text.
        for (int i = 0; i < 5; i++) {
            mHolder.mFacebookDialogButtons[i].setOnClickListener(getOnClick(mHolder.mFacebookDialogButtons[i]));
        }
    }

    View.OnClickListener getOnClick(final Button button){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFacebookInviteUtils.show();
                // The label joins the FACEBOOK_SHARE string, an underscore and the button text,
                // which is read at click time, with a value of 1.
                sendEvent(mContext.getResources().getString(R.string.FACEBOOK_SHARE) + "_" + button.getText() , 1L);
            }
        };
    }

    private void updateInviteButtons() {

        // With no stored counter this is 0, the loop does not run, and nothing changes.
        int counter = sharedPreferences.getInt("FACEBOOK_COUNTER", 0);

        // Counter n reveals markers 0 to n-1 and hides the matching buttons. Indexes from 5 on are
        // skipped, so a counter above five stays within the five-slot arrays.
        for (int i = 1; i <= counter; i++) {

            int button = i - 1;

            if (button < 5) {

                mHolder.mDoneMarkers[button].setVisibility(View.VISIBLE);
                mHolder.mFacebookDialogButtons[button].setVisibility(View.GONE);
            }

        }

    }

    public void setmApplication(Application application) {
        // Casts to DoulaApplication, so passing any other Application type throws
        // ClassCastException.
        this.mApplication = (DoulaApplication) application;
    }

    public void sendEvent(String action, Long value){

        // Category and action come from the PLATFORM and LANGUAGE string resources, and the
        // caller's text becomes the label.
        mApplication.getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(mContext.getResources().getString(R.string.PLATFORM))
                        .setAction(mContext.getResources().getString(R.string.LANGUAGE))
                        .setLabel(action)
                        .setValue(value)
                        .build()
        );
    }

    private void setAllViewsInvisible() {
        // Views not in the list, such as the invite layouts, the like view and the share button,
        // keep the visibility the layout gives them.
        Iterator<View> viewIterator = mHolder.mArrayListViews.iterator();

        while (viewIterator.hasNext()) {
            viewIterator.next().setVisibility(View.GONE);
        }
    }

    /**
     * Set the big Size for the Content-TextView
     *
     * @param text
     */
    public void setContentTextBig(String text) {
        // setTextSize with one argument uses scaled pixels, so this size follows the user's
        // font-size setting.
        mHolder.mTextViewContent.setTextSize(18);
        setContentText(text);
    }

    /**
     * Set the big Size for the Content-TextView-2
     *
     * @param text
     */
    public void setContentTextBig_2(String text) {
        mHolder.mTextViewContent_2.setTextSize(18);
        setContentText_2(text);
    }

    /**
     * Set the small Size for the Content-TextView
     *
     * @param text
     */
    public void setContentTextSmall(String text) {
        mHolder.mTextViewContent.setTextSize(14);
        setContentText(text);
    }

    /**
     * Set the tablet Size for the Content-TextView
     *
     * @param text
     */
    public void setContentTextTablet(String text) {
        mHolder.mTextViewContent.setTextSize(22);
        setContentText(text);
    }

    public void setContentTextTablet_2(String text) {
        mHolder.mTextViewContent_2.setTextSize(22);
        setContentText_2(text);
    }

    /**
     * set the close mode; true makes the bottom button of setAboutDoulaComplete open Doula Compleet, false leaves it without action
     *
     * @param mode
     */
    public void setCloseMode(boolean mode) {
        closeMode = mode;
    }

    /**
     * move the dialog to the bottom of the screen
     */
    public void moveToBottomOfScreen() {
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();

        windowParams.gravity = Gravity.BOTTOM;
        // Clears only the dim flag by ANDing with its complement, leaving every other window flag
        // as it was.
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(windowParams);
    }

    /**
     * make the close-Button visible
     */
    public void enableCloseButton() {

        mHolder.mImageButtonClose.setVisibility(View.VISIBLE);
        // Unlike getCloseButton, this also wires the button to dismiss the dialog.
        mHolder.mImageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * set Title and make it visible
     *
     * @param title
     */
    public void setTitle(String title) {
        mHolder.mTextViewTitle.setVisibility(View.VISIBLE);
        mHolder.mTextViewTitle.setText(title);
    }

    /**
     * set Content-text and make it visible
     *
     * @param text
     */
    private void setContentText(String text) {
        mHolder.mTextViewContent.setVisibility(View.VISIBLE);
        mHolder.mTextViewContent.setText(text);
    }

    /**
     * set Content-text-2 and make it visible
     *
     * @param text
     */
    private void setContentText_2(String text) {
        mHolder.mTextViewContent_2.setVisibility(View.VISIBLE);
        mHolder.mTextViewContent_2.setText(text);
    }

    private void initHolder() {
        mHolder = new Holder();
        mHolder.mArrayListViews = new ArrayList<>();

        mHolder.mTextViewTitle = (TextView) findViewById(R.id.dialog_custom_textview_title);
        mHolder.mTextViewContent = (TextView) findViewById(R.id.dialog_custom_textview_content);
        mHolder.mImageButtonClose = (ImageButton) findViewById(R.id.dialog_custom_imagebutton_close);
        mHolder.mButtonOptionLeft = (Button) findViewById(R.id.dialog_custom_left_option_button);
        mHolder.mButtonOptionRight = (Button) findViewById(R.id.dialog_custom_right_option_button);
        mHolder.mButtonOptionTop = (Button) findViewById(R.id.dialog_custom_top_option_button);
        mHolder.mButtonOptionBottom = (Button) findViewById(R.id.dialog_custom_bottom_option_button);
        mHolder.mStandardLinear = (LinearLayout) findViewById(R.id.dialog_custom_standard_linear);
        mHolder.mTextLayout = (LinearLayout) findViewById(R.id.linearLayout);
        mHolder.mBlankSpaceTop = findViewById(R.id.blankspace_top_dialog);
        mHolder.mButtonOptionThird = (Button) findViewById(R.id.dialog_custom_bottom_option_button_2);
        mHolder.mTextViewContent_2 = (TextView) findViewById(R.id.dialog_custom_textview_content_2);
        mHolder.mFacebookMusicInApp = (Button) findViewById(R.id.in_app_purchase_button_music);
        mHolder.mFacebookInviteDialogLayout = (LinearLayout) findViewById(R.id.whatsAppLayout);
        mHolder.mFacebookInviteDialogTextLayout = (LinearLayout) findViewById(R.id.textView_whatsapp);
        mHolder.mFacebookInviteDialogButtonsLayout = (LinearLayout) findViewById(R.id.whatsAppOptions);
        mHolder.mFacebookTitle = (TextView) findViewById(R.id.whatsAppTitle);
        mHolder.mFacebookContent = (TextView) findViewById(R.id.whatsAppContent);
        // Allocated here; its five entries are filled by the loop below.
        mHolder.mFacebookDialogButtons = new Button[5];

        mHolder.mLinearSettings = (LinearLayout) findViewById(R.id.dialog_custom_settings_linear);
        mHolder.mButtonOptionLeftSettings = (ImageView) findViewById(R.id.dialog_custom_left_option_button_settings);

        mHolder.mLikeView = (LikeView) findViewById(R.id.dialog_custom_like_view);
        mHolder.mShareButton = (ShareButton) findViewById(R.id.dialog_custom_share_button);
        mHolder.mSpace = (Space) findViewById(R.id.dialog_custom_space);

        mHolder.mArrayListViews.add(mHolder.mTextViewTitle);
        mHolder.mArrayListViews.add(mHolder.mTextViewContent);
        mHolder.mArrayListViews.add(mHolder.mTextViewContent_2);
        mHolder.mArrayListViews.add(mHolder.mImageButtonClose);
        mHolder.mArrayListViews.add(mHolder.mButtonOptionLeft);
        mHolder.mArrayListViews.add(mHolder.mButtonOptionRight);
        mHolder.mArrayListViews.add(mHolder.mButtonOptionTop);
        mHolder.mArrayListViews.add(mHolder.mButtonOptionBottom);

        // invite buttons and their done-markers are looked up by their numbered id names
        for (int i = 0; i < 5; i++) {

            String buttonName = "whatsApp" + i;
            String imageName = "image" + i;
            // The names run from whatsApp0 to whatsApp4 and from image0 to image4, so button i and
            // marker i share an index.
            int resId = getContext().getResources().getIdentifier(buttonName, "id", getContext().getPackageName());
            int resIdImage = getContext().getResources().getIdentifier(imageName, "id", getContext().getPackageName());
            mHolder.mFacebookDialogButtons[i] = (Button) findViewById(resId);
            mHolder.mDoneMarkers[i] = (RelativeLayout) findViewById(resIdImage);
        }
    }

    /**
     * show leftOptionButton
     *
     * @return leftOptionButton
     */
    public Button getLeftButton() {
        // Each of these button getters also makes its view visible, so calling one is how a caller
        // adds that option to the dialog.
        mHolder.mButtonOptionLeft.setVisibility(View.VISIBLE);
        return mHolder.mButtonOptionLeft;
    }

    /**
     * show rightOptionButton
     *
     * @return rightOptionButton
     */
    public Button getRightButton() {
        mHolder.mButtonOptionRight.setVisibility(View.VISIBLE);
        return mHolder.mButtonOptionRight;
    }

    /**
     * show topOptionButton
     *
     * @return topOptionButton
     */
    public Button getTopButton() {
        mHolder.mButtonOptionTop.setVisibility(View.VISIBLE);
        return mHolder.mButtonOptionTop;
    }

    /**
     * show bottomOptionButton
     *
     * @return bottomOptionButton
     */
    public Button getBottomButton() {
        mHolder.mButtonOptionBottom.setVisibility(View.VISIBLE);
        return mHolder.mButtonOptionBottom;
    }

    /**
     * show thirdOption-Button
     *
     * @return thirdOption-Button
     */
    public Button getThirdButton() {
        mHolder.mButtonOptionThird.setVisibility(View.VISIBLE);
        return mHolder.mButtonOptionThird;
    }

    /**
     * show the likeView
     *
     * @return likeView
     */
    public LikeView getLikeView() {
        mHolder.mLikeView.setVisibility(View.VISIBLE);
        return mHolder.mLikeView;
    }

    /**
     * show ShareButton
     *
     * @return ShareButton
     */
    public ShareButton getShareButton() {
        mHolder.mShareButton.setVisibility(View.VISIBLE);
        return mHolder.mShareButton;
    }

    /**
     * show the music-facebook-in-app-purchase-button
     */
    public Button getMusicFacebook() {
        mHolder.mFacebookMusicInApp.setVisibility(View.VISIBLE);
        return mHolder.mFacebookMusicInApp;
    }

    /**
     * get the Space to manipulate it
     */
    public Space getSpace() {
        // Unlike the button getters, this getter and the layout and text getters below return
        // their view without changing its visibility.
        return mHolder.mSpace;
    }

    /**
     * get the whole Linear
     *
     * @return dialog_custom_standard_linear
     */
    public LinearLayout getLinearStandard() {
        return mHolder.mStandardLinear;
    }

    /**
     * get Linear for the settings
     *
     * @return dialog_custom_settings_linear
     */
    public LinearLayout getLinearSettings() {

        return mHolder.mLinearSettings;
    }

    /**
     * get Left Button for the settings
     */
    public ImageView getLeftButtonSettings() {

        return mHolder.mButtonOptionLeftSettings;
    }

    /**
     * show bottom-button to handle the in-app purchase of doula-complete
     */
    public void setAboutDoulaComplete() {
        mHolder.mButtonOptionBottom.setVisibility(View.VISIBLE);
        mHolder.mButtonOptionBottom.setText(mContext.getResources().getString(R.string.warning_in_app_purchase_doula_complete));

        // closeMode is checked once here to choose which listener to attach.
        if (closeMode) {
            mHolder.mButtonOptionBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In each branch, the host's top back-stack entry is popped before SubActivity
                    // opens on the COMPLEET fragment, and the dialog closes afterwards.
                    if (mContext instanceof MainActivity) {
                        mContext.getSupportFragmentManager().popBackStack();
                        openSubWithFragment(BaseActivity.FRAGMENT.COMPLEET);
                    } else if (mContext instanceof SubActivity) {
                        mContext.getSupportFragmentManager().popBackStack();
                        openSubWithFragment(BaseActivity.FRAGMENT.COMPLEET);
                    } else {
                        mContext.getSupportFragmentManager().popBackStack();
                        openSubWithFragment(BaseActivity.FRAGMENT.COMPLEET);
                    }
                    dismiss();
                }
            });
        } else {
            // With closeMode false, a listener that does nothing replaces any earlier one, so the
            // button stays clickable but has no effect.
            mHolder.mButtonOptionBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private void openSubWithFragment(BaseActivity.FRAGMENT fragment) {
        Intent subActivityIntent = new Intent(mContext, SubActivity.class);
        // The enum travels as a Serializable extra under KEY_SUBACTIVITY.
        subActivityIntent.putExtra("KEY_SUBACTIVITY", fragment);
        mContext.startActivity(subActivityIntent);
    }

    /**
     * show the close button
     */
    public ImageButton getCloseButton() {
        mHolder.mImageButtonClose.setVisibility(View.VISIBLE);
        return mHolder.mImageButtonClose;
    }

    /**
     * get the content TextView
     */
    public TextView getTextView() {
        return mHolder.mTextViewContent;
    }

    /**
     * get the text layout
     */
    public LinearLayout getTextLayout() {
        return mHolder.mTextLayout;
    }

    /**
     * get the title TextView
     */
    public TextView getTitle() {
        return mHolder.mTextViewTitle;
    }

    public View getSpaceBlankTop() {
        mHolder.mBlankSpaceTop.setVisibility(View.VISIBLE);
        return mHolder.mBlankSpaceTop;
    }

    /**
     * The host activity must forward its results here so the invite helper can see the outcome of
     * the invite it started. The return value comes straight from that helper.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mFacebookInviteUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onInviteSend() {
        // Order matters: the counter is raised first, so updateInviteButtons and
        // inviteProgressKeeper both see the new count.
        addOneInvited();
        updateInviteButtons();
        inviteProgressKeeper();
    }

    private void inviteProgressKeeper(){
        // apply updates the in-memory preferences at once, so this read already sees the value
        // just written by addOneInvited. For example, a count of 5 sets the status flag and closes
        // the dialog.
        int counter = sharedPreferences.getInt("FACEBOOK_COUNTER", 0);
        if(counter >= 5){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("FACEBOOK_STATUS", true);
            editor.apply();
            dismiss();
        }
    }

    private void addOneInvited(){
        int counter = sharedPreferences.getInt("FACEBOOK_COUNTER", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Log.i("facebookinvites", "counter in do what needs to be done" + (counter + 1));
        // Read-modify-write with no upper bound. For example, a stored 4 becomes 5, which lets
        // inviteProgressKeeper finish the flow.
        editor.putInt("FACEBOOK_COUNTER", counter + 1);
        editor.apply();
    }
}
