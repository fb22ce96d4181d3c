/*
 * Shows the Facebook SDK app-invite dialog with a fixed app link and preview image, and handles
 * its outcome. The host activity must forward onActivityResult so the CallbackManager can deliver
 * the result to onSuccess, onCancel or onError. A successful invite adds one to the count held by
 * the supplied InviteStorage and then notifies the listener, if one was given.
 */
package dtt.doulaLaborCoach.Utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

public class FacebookInviteUtils implements FacebookCallback<AppInviteDialog.Result> {

    private static final String TAG = FacebookInviteUtils.class.getSimpleName();

    private static final String APP_URL = "https://fb.me/APP_LINK_ID";
    private static final String APP_IMAGE_URL = "http://birth-helper.example/assets/templates/img/phone_main.png";

    private Activity mActivity;
    private CallbackManager mCallbackManager;
    private OnInviteSendListener mOnInviteSendListener;
    private InviteStorage mInviteStorage;

    public FacebookInviteUtils(Activity activity, InviteStorage inviteStorage, OnInviteSendListener onInviteSendListener) {
        mActivity = activity;
        mInviteStorage = inviteStorage;
        mOnInviteSendListener = onInviteSendListener;
        // One CallbackManager per instance; the same one is used when registering the dialog
        // callback and when forwarding results.
        mCallbackManager = CallbackManager.Factory.create();
    }

    public void show() {
        Log.d(TAG, "show gets executed");
        Log.d(TAG, "AppInviteDialog.canShow(): " + AppInviteDialog.canShow());
        // If the dialog cannot be shown on this device, the method does nothing.
        if (AppInviteDialog.canShow()) {
            Log.d(TAG, "dialog can show with app url: " + APP_URL);
            Log.d(TAG, "dialog can show with image url: " + APP_IMAGE_URL);
            AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(APP_URL).setPreviewImageUrl(APP_IMAGE_URL).build();
            Log.d(TAG, "dialog got build with content: " + content);
            Log.d(TAG, "activity: " + mActivity);
            AppInviteDialog dialog = new AppInviteDialog(mActivity);
            Log.d(TAG, "appinvite dialog got shown on activity: " + mActivity);
            dialog.registerCallback(mCallbackManager, this);
            dialog.show(content);
        }
    }

    /**
     * Returns whether the CallbackManager handled the result, so the caller can pass other request
     * codes on.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(AppInviteDialog.Result result) {
        // Reads the stored count and writes it back plus one, e.g. a stored 2 becomes 3.
        mInviteStorage.setInvites(mInviteStorage.getInvites() + 1);
        if (mOnInviteSendListener != null) {
            mOnInviteSendListener.onInviteSend();
        }
    }

    @Override
    public void onCancel() {
        Log.e(TAG, "cancel");
    }

    @Override
    public void onError(FacebookException error) {
        // Shows a short toast through the application context.
        Toast.makeText(mActivity.getApplicationContext(), "Something went wrong with the facebook invite.", Toast.LENGTH_SHORT).show();
    }

    public interface OnInviteSendListener {
        void onInviteSend();
    }

    /**
     * Keeps the count's storage out of this class; Storage implements it with shared preferences.
     */
    public interface InviteStorage {
        void setInvites(int invites);

        int getInvites();
    }

}
