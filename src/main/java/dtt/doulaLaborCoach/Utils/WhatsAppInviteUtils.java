/*
 * Opens a plain-text share of a string resource, restricted to the com.whatsapp package, then
 * notifies the listener if one was given.
 */
package dtt.doulaLaborCoach.Utils;

import android.app.Activity;
import android.content.Intent;

import dtt.doulaLaborCoach.R;

public class WhatsAppInviteUtils {

    private Activity mActivity;
    private OnInviteSendListener mOnInviteSendListener;

    public WhatsAppInviteUtils(Activity activity, OnInviteSendListener onInviteSendListener) {
        mActivity = activity;
        mOnInviteSendListener = onInviteSendListener;
    }

    public void send() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String text = mActivity.getString(R.string.whatsApp_textMessage);
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The listener runs as soon as startActivity returns, not when a message is actually sent;
        // if startActivity throws, the listener is not called.
        mActivity.startActivity(sendIntent);

        if (mOnInviteSendListener != null) {
            mOnInviteSendListener.onInviteSend();
        }
    }

    public interface OnInviteSendListener {
        void onInviteSend();
    }
}
