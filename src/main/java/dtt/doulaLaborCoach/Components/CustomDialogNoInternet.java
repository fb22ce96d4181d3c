/*
 * Builds a custom dialog from the dialog_custom layout in which optional views start hidden and
 * appear only when a caller asks for them. The constructor inflates the layout, caches the views
 * in a private holder, then hides the title, the content text, the close button and four option
 * buttons. Callers reveal parts through the setters and through the button getters, which make
 * their view visible as a side effect before returning it. The closeMode flag must be set before
 * setAboutDoulaComplete, because that method reads it once when it attaches the bottom button's
 * listener.
 */
package dtt.doulaLaborCoach.Components;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.R;

import java.util.ArrayList;

public class CustomDialogNoInternet extends Dialog {

    private Holder mHolder;
    private Context mContext;
    /**
     * Read only by setAboutDoulaComplete when it picks the bottom button's click action; it
     * defaults to false, so without an earlier setCloseMode(true) that button just dismisses.
     */
    private boolean closeMode;


    public CustomDialogNoInternet(Context context, boolean aboutApp) {
        super(context);
        this.mContext = context;

        // The title feature must be requested before setContentView, and the transparent
        // background lets the layout's own shape show instead of the default dialog frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_custom);

        // findViewById only finds views once the content view is set, and the hide pass walks the
        // list that initHolder fills, so these two calls must stay in this order.
        initHolder();
        setAllViewsInvisible();
    }


    /**
     * Hides only the seven views put in the holder list; the like view, share button, space, both
     * linear layouts and the settings image views keep whatever visibility the layout gives them.
     */
    private void setAllViewsInvisible() {
        for (View v : mHolder.mArrayListViews) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * setTextSize(float) takes scaled pixels, so 18 here and 14 in the small variant follow the
     * user's font scale; both variants also make the content view visible.
     */
    public void setContentTextBig(String text) {
        mHolder.mTextViewContent.setTextSize(18);
        setContentText(text);
    }


    public void setContentTextSmall(String text) {
        mHolder.mTextViewContent.setTextSize(14);
        setContentText(text);
    }


    public void setCloseMode(boolean closeMode) {
        this.closeMode = closeMode;
    }


    /**
     * Anchors the dialog window to the bottom edge and clears the dim flag, so the screen behind
     * the dialog is not darkened.
     */
    public void moveToBottomOfScreen() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    /**
     * The close button is hidden at construction, so this both reveals it and wires a click on it
     * to dismiss the dialog.
     */
    public void enableCloseButton() {
        mHolder.mImageButtonClose.setVisibility(View.VISIBLE);
        mHolder.mImageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Overloads Dialog.setTitle(CharSequence): a String argument selects this version, which
     * writes into the layout's own title view rather than the window title turned off in the
     * constructor.
     */
    public void setTitle(String text) {
        this.mHolder.mTextViewTitle.setVisibility(View.VISIBLE);
        this.mHolder.mTextViewTitle.setText(text);
    }

    private void setContentText(String text) {
        this.mHolder.mTextViewContent.setVisibility(View.VISIBLE);
        this.mHolder.mTextViewContent.setText(text);
    }


    //throws nullPointer if layout is not right
    private void initHolder() {
        this.mHolder = new Holder();
        this.mHolder.mArrayListViews = new ArrayList<View>();

        this.mHolder.mTextViewTitle = (TextView) findViewById(R.id.dialog_custom_textview_title);
        this.mHolder.mTextViewContent = (TextView) findViewById(R.id.dialog_custom_textview_content);

        this.mHolder.mImageButtonClose = (ImageButton) findViewById(R.id.dialog_custom_imagebutton_close);
        this.mHolder.mButtonOptionLeft = (Button) findViewById(R.id.dialog_custom_left_option_button);
        this.mHolder.mButtonOptionRight = (Button) findViewById(R.id.dialog_custom_right_option_button);
        this.mHolder.mButtonOptionTop = (Button) findViewById(R.id.dialog_custom_top_option_button);
        this.mHolder.mButtonOptionBottom = (Button) findViewById(R.id.dialog_custom_bottom_option_button);

        this.mHolder.mStandardLinear = (LinearLayout) findViewById(R.id.dialog_custom_standard_linear);
        this.mHolder.mLinearSettings = (LinearLayout) findViewById(R.id.dialog_custom_settings_linear);

        this.mHolder.mButtonOptionLeftSettings = (ImageView) findViewById(R.id.dialog_custom_left_option_button_settings);
        this.mHolder.mButtonOptionRightSettings = (ImageView) findViewById(R.id.dialog_custom_right_option_button_settings);

        this.mHolder.mLikeView = (LikeView) findViewById(R.id.dialog_custom_like_view);
        this.mHolder.mShareButton = (ShareButton) findViewById(R.id.dialog_custom_share_button);
        this.mHolder.mSpace = (Space) findViewById(R.id.dialog_custom_space);

        //add in array

        this.mHolder.mArrayListViews.add(mHolder.mTextViewTitle);
        this.mHolder.mArrayListViews.add(mHolder.mTextViewContent);

        // Only these seven views enter the list, so they are the only ones the constructor hides.
        this.mHolder.mArrayListViews.add(mHolder.mImageButtonClose);
        this.mHolder.mArrayListViews.add(mHolder.mButtonOptionLeft);
        this.mHolder.mArrayListViews.add(mHolder.mButtonOptionRight);
        this.mHolder.mArrayListViews.add(mHolder.mButtonOptionTop);
        this.mHolder.mArrayListViews.add(mHolder.mButtonOptionBottom);


    }


    /**
     * Each option-button getter reveals its button before returning it, so fetching a button just
     * to set its text or listener also makes it appear; fetching it again changes nothing.
     */
    public Button getLeftButton() {
        this.mHolder.mButtonOptionLeft.setVisibility(View.VISIBLE);
        return this.mHolder.mButtonOptionLeft;
    }

    public Button getRightButton() {
        this.mHolder.mButtonOptionRight.setVisibility(View.VISIBLE);
        return this.mHolder.mButtonOptionRight;
    }

    public Button getTopButton() {
        this.mHolder.mButtonOptionTop.setVisibility(View.VISIBLE);
        return this.mHolder.mButtonOptionTop;
    }

    public Button getBottomButton() {
        this.mHolder.mButtonOptionBottom.setVisibility(View.VISIBLE);
        return this.mHolder.mButtonOptionBottom;
    }

    public LikeView getLikeView() {
        this.mHolder.mLikeView.setVisibility(View.VISIBLE);
        return this.mHolder.mLikeView;
    }

    public ShareButton getShareButton() {
        this.mHolder.mShareButton.setVisibility(View.VISIBLE);
        return this.mHolder.mShareButton;
    }

    /**
     * Unlike the getters above, this one and the four below return the view without changing its
     * visibility.
     */
    public Space getSpace() {
        return this.mHolder.mSpace;
    }


    public LinearLayout getLinearStandard() {
        return this.mHolder.mStandardLinear;
    }

    public LinearLayout getLinearSettings() {
        return this.mHolder.mLinearSettings;
    }

    public ImageView getLeftButtonSettings() {
        return this.mHolder.mButtonOptionLeftSettings;
    }

    public ImageView getRightButtonSettings() {
        return this.mHolder.mButtonOptionRightSettings;
    }


    /**
     * Shows the bottom button with the in-app purchase text and picks its click action from
     * closeMode at call time: when true, a click opens SubActivity on the COMPLEET fragment and
     * then dismisses; otherwise it only dismisses. Changing closeMode afterwards does not affect a
     * listener already attached.
     */
    public void setAboutDoulaComplete() {

        this.mHolder.mButtonOptionBottom.setVisibility(View.VISIBLE);

        this.mHolder.mButtonOptionBottom.setText(mContext.getResources().getString
                (R.string.warning_in_app_purchase_doula_complete));
        if (closeMode) {
            this.mHolder.mButtonOptionBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSubWithFragment(BaseActivity.FRAGMENT.COMPLEET);
                    dismiss();
                }
            });
        } else {
            this.mHolder.mButtonOptionBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Starts SubActivity from the dialog's context, passing the enum value as a serializable extra
     * under the KEY_SUBACTIVITY key.
     */
    private void openSubWithFragment(BaseActivity.FRAGMENT frag) {

        //go to subactivity
        Intent subActivity = new Intent(mContext, SubActivity.class);
        subActivity.putExtra("KEY_SUBACTIVITY", frag);
        mContext.startActivity(subActivity);

    }


    /**
     * Holds the views looked up once in initHolder, so later calls reuse these references instead
     * of searching the layout again.
     */
    private class Holder {

        /**
         * The views setAllViewsInvisible hides at construction; the other fields are reached only
         * through their getters and setters.
         */
        ArrayList<View> mArrayListViews;

        //TextViews
        TextView mTextViewTitle;
        TextView mTextViewContent;

        //Buttons
        Button mButtonOptionLeft;
        Button mButtonOptionRight;
        ImageButton mImageButtonClose;
        Button mButtonOptionTop;
        Button mButtonOptionBottom;

        //ImageViews
        ImageView mButtonOptionLeftSettings;
        ImageView mButtonOptionRightSettings;

        //LinearLayouts
        LinearLayout mStandardLinear;
        LinearLayout mLinearSettings;

        LikeView mLikeView;
        ShareButton mShareButton;

        Space mSpace;

    }
}
