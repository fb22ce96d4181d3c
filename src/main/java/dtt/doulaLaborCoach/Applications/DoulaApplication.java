/*
 * Sets up app-wide services when the process starts and keeps the labor timer as static state
 * shared by every screen. onCreate stores the application context, initializes the Facebook SDK
 * with a login callback, logs the signing key hashes, and then rebuilds the timer from three JSON
 * strings in the "PREFERENCE_FILE" preferences. Other code reads the timer through getmTimer,
 * changes it in place, and calls saveTimer to write all three strings back. The static getters
 * return null until onCreate has run. The analytics tracker is created lazily on first request.
 */
package dtt.doulaLaborCoach.Applications;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dtt.doulaLaborCoach.Objects.LaborState;
import dtt.doulaLaborCoach.Objects.Timer;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;

public class DoulaApplication extends Application {
    private CallbackManager callbackManager;
    private static Context sContext;
    /**
     * One timer shared by all screens; callers change it in place and persist it through
     * saveTimer.
     */
    private static Timer mTimer;
    private static SharedPreferences mSharedPreferences;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored statically so code without its own Context can reach it through getContext.
        sContext = getApplicationContext();
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
        logKeyHash();

        // Also assigns mSharedPreferences, which saveTimer and getSharedPreferences depend on.
        initTimer();
    }

    public static Context getContext(){
        return sContext;
    }

    /**
     * Logs the key hash of each signing certificate of the package.
     */
    private void logKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("dtt.doulaLaborCoach",
                    PackageManager.GET_SIGNATURES);
            // Each signature is hashed with SHA and Base64-encoded. Any failure, such as the
            // package not being found, is only logged, and startup continues.
            for (Signature signature : info.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (Exception exception) {
            Log.e("GRAPHFRAGMENT", "Exception catched for keyhash: " + exception);
        }
    }

    private void initTimer() {
        mSharedPreferences = getSharedPreferences("PREFERENCE_FILE", MODE_PRIVATE);
        // The timer and its two lists live under separate keys. A missing timer falls back to a
        // fresh Timer serialized to JSON, and a missing list falls back to a single space, which
        // JsonToArrayList turns into an empty list.
        String jsonTimerList = mSharedPreferences.getString("TIMER", new Timer().toJsonString());
        String jsonContractionsList = mSharedPreferences.getString("CONTRACTION_LIST", " ");
        String jsonIntervalsList = mSharedPreferences.getString("INTERVALS_LIST", " ");

        mTimer = JsonStringToTimer(jsonTimerList);
        // The separately stored lists replace whatever lists the timer JSON produced.
        mTimer.setmContractionList(JsonToArrayList(jsonContractionsList));
        mTimer.setmIntervalList(JsonToArrayList(jsonIntervalsList));
    }

    public static SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    private ArrayList<LaborState> JsonToArrayList(String json) {
        // Only the exact one-space default counts as empty; any other string is handed to Gson.
        if (json.equals(" ")) {
            Log.d("ARRAYLIST", "SET EMPTY ARRAYLIST");
            return new ArrayList<>();
        }

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // LaborState objects rather than generic maps.
        Type type = new TypeToken<ArrayList<LaborState>>() {
        }.getType();

        return gson.fromJson(json, type);
    }

    private Timer JsonStringToTimer(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Timer.class);
    }

    public static Timer getmTimer() {
        return mTimer;
    }

    /**
     * Requires onCreate to have run, since both mTimer and mSharedPreferences are set there. All
     * three strings go out in one edit, and commit writes them synchronously before returning.
     */
    public static void saveTimer() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();

        String jsonTimer = gson.toJson(mTimer);
        String contractions = gson.toJson(mTimer.getmContractionList());
        String intervals = gson.toJson(mTimer.getmIntervalList());

        editor.putString("TIMER", jsonTimer);
        editor.putString("CONTRACTION_LIST", contractions);
        editor.putString("INTERVALS_LIST", intervals);
        editor.commit();
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker; every later call
     * returns that same instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-00000000-0");
        }
        return mTracker;
    }

}
