/*
 * Keeps the invite count in a private shared-preferences file through a single process-wide
 * instance that serves as the InviteStorage for FacebookInviteUtils.
 */
package dtt.doulaLaborCoach.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage implements FacebookInviteUtils.InviteStorage {

    private static final String SHARED_PREFERENCES = "doula_sharedpreferences";
    private static final String FACEBOOK_INVITES = "Facebook Invites";
    private static Storage sStorage;
    private SharedPreferences mSharedPreferences;

    /**
     * The context is used only on the first call; later calls return that instance and ignore
     * their argument. No locking is used.
     */
    public static Storage getInstance(Context context) {
        if (sStorage == null) {
            sStorage = new Storage(context);
        }
        return sStorage;
    }

    private Storage(Context context) {
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public void setInvites(int invites) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(FACEBOOK_INVITES, invites);
        editor.apply();
    }

    @Override
    public int getInvites() {
        // A missing key reads as 0.
        return mSharedPreferences.getInt(FACEBOOK_INVITES, 0);
    }

}
