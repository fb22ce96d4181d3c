/*
 * Shows two GraphView charts and lets the user share a snapshot of both as a picture through
 * Facebook, Twitter or mail, or reset the timer behind them. The contraction chart is fed from the
 * timer's contraction list and the interval chart from its interval list. onCreateView takes the
 * application's timer, binds the views into a Holder, and loads each graph only when the timer has
 * data for it. A share draws the graphs layout into one cached bitmap (mMyGraph). Twitter and mail
 * also write that bitmap once to a JPEG on external storage (mStoredFile), while Facebook passes
 * the bitmap straight to the share dialog. The bitmap and the stored file are dropped together on
 * resume, on reset and on destroy, so the next share takes a fresh snapshot.
 */
package dtt.doulaLaborCoach.Fragments;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.Components.CustomDialog;
import dtt.doulaLaborCoach.Components.GraphView;
import dtt.doulaLaborCoach.Objects.Timer;
import dtt.doulaLaborCoach.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class GraphFragment extends BaseFragment {

    private static final String TAG = "GRAPHFRAGMENT";
    /**
     * Created in onCreate and given every activity result in onActivityResult, so the Facebook
     * share dialog opened from this fragment reports back through it.
     */
    CallbackManager callbackManager;
    // *****************
    // GLOBALS
    // *****************
    private Context mContext = FacebookSdk.getApplicationContext();
    /**
     * Cached snapshot of the graphs layout; null means no snapshot yet. viewToBitmap sets it, the
     * Twitter and mail listeners store it again, and only emptyBitmapCache recycles and clears it.
     */
    private Bitmap mMyGraph;
    /**
     * Timer taken from DoulaApplication in onCreateView; its lists feed both graphs, and the reset
     * dialog clears it.
     */
    private Timer mTimer;
    private Holder mHolder;
    private DoulaApplication mApplication;
    /**
     * JPEG written from mMyGraph by the Twitter or mail path. Both paths reuse it while it is
     * non-null.
     */
    private File mStoredFile;
    SharedPreferences mSharedPreferences;

    // *****************
    // CONVERT TO BITMAP
    // *****************
    public Bitmap viewToBitmap(View view, int w, int h) {
        // The bitmap is built only once and then reused. emptyBitmapCache() clears it on resume,
        // reset and destroy, so later calls return the first snapshot until then, even if the
        // graphs change or the width and height differ.
        if (mMyGraph == null) {
            // ARGB_8888 takes 4 bytes per pixel, so a 1080 x 1200 layout needs 1080 * 1200 * 4 =
            // 5,184,000 bytes. Bitmap.createBitmap throws IllegalArgumentException for a width or
            // height of 0, as happens when the layout has not been laid out yet.
            mMyGraph = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = null;
            try {
                c = new Canvas(mMyGraph);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MEMORY", "" + e);
            }
            // The background goes onto the canvas first, because view.draw then paints over it.
            // With no background the canvas is filled white, so the snapshot has an opaque base
            // rather than transparent pixels.
            Drawable bgDrawable = view.getBackground();

            if (bgDrawable != null)
                bgDrawable.draw(c);
            else
                c.drawColor(Color.WHITE);

            Paint paint = new Paint();

            ColorFilter filter = new PorterDuffColorFilter(Color.WHITE,
                    PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(filter);
            // Renders the layout and all its children at their current size into mMyGraph through
            // the canvas.
            view.draw(c);
            view.setDrawingCacheEnabled(false);
        }
        return mMyGraph;
    }

    /***
     * (non-Javadoc) CALL EVERY TIME FRAGMENT IS CALLED
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared paused flag held on SubActivity.
        SubActivity.isPaused = false;
        // Each return to this fragment drops the old snapshot, so a share after resuming shows the
        // graphs as they are now.
        emptyBitmapCache();
    }

    private void emptyBitmapCache() {

        if (mMyGraph != null) {
            // recycle frees the pixel memory at once. The field is then nulled so that
            // viewToBitmap builds a new bitmap instead of returning a recycled one.
            mMyGraph.recycle();
            mMyGraph = null;
        }
        // The stored image is of the same snapshot, so the next share stores a new one.
        mStoredFile = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Facebook SDK before the callback manager is created and before any share
        // dialog is shown.
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Kept for its analytics tracker, which sendEvent uses.
        mApplication = (DoulaApplication) getActivity().getApplication();
        mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
    }

    // *******************************
    // INITIALIZE AND LOAD
    // *******************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Read on every view creation, so a recreated view shows the timer's current lists.
        mTimer = DoulaApplication.getmTimer();

        View view = inflater.inflate(R.layout.fragment_graph, container, false);
        // Must run before fillGraphs, which reaches the graph views through mHolder.
        initHolder(view);
        fillGraphs();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Passing the result on lets the Facebook SDK deliver the share dialog's outcome to
        // callbackManager.
        callbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    private void fillGraphs() {
        // A graph whose list is empty is not loaded at all. Contractions and intervals are checked
        // on their own, so one graph can be filled while the other is not.
        if (mTimer.hasContractions()) {
            mHolder.mGraphViewContractions.loadGraphFor(mTimer
                    .getmContractionList());
        }

        if (mTimer.hasIntervals()) {
            mHolder.mGraphViewInterval.loadGraphFor(mTimer.getmIntervalList());
        }

    }

    // /////////////////////
    // Post Picture
    public void postPictureToFacebook() {

        // Detects the Facebook app by package name. Without the app, a dialog with the "no
        // Facebook installed" string is shown and nothing is shared.
        if (facebookAppInstalled()) {
            sharePhotoFB();
        } else {
            showAppNotInstalled(R.string.noFacebookInstalled);
        }
    }

    private void sharePhotoFB() {
        // Takes the layout at its current on-screen size, or returns the cached snapshot if one
        // already exists.
        Bitmap result = viewToBitmap(mHolder.mGraphsLayout,
                mHolder.mGraphsLayout.getWidth(),
                mHolder.mGraphsLayout.getHeight());

        Resources resources = getResources();
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(result)
                .setCaption(
                        resources
                                .getString(R.string.facebook_textMessage))
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(
                photo).build();
        // Opened with this fragment, so the dialog's result comes back through onActivityResult.
        ShareDialog.show(this, content);
    }

    /**
     * Shows a closable CustomDialog with the given string resource. Tablets use the tablet text
     * setter; phones use the big text setter with the text size raised to 20.
     */
    private void showAppNotInstalled(int messageId) {
        final CustomDialog dialog = new CustomDialog(getActivity(), true);
        dialog.setmApplication(getActivity().getApplication());
        dialog.setTitle(getString(R.string.custom_audio_attention));

        if(BaseActivity.isTablet(mContext)) {
            dialog.setContentTextTablet(getString(messageId));

        } else {
            dialog.setContentTextBig(getString(messageId));
            TextView textView = dialog.getTextView();
            textView.setTextSize(20);

        }

        dialog.enableCloseButton();
        dialog.show();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    // *********************
    // CHECK APP INSTALLED
    // *********************
    private boolean facebookAppInstalled() {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, and that
            // exception is the only signal of absence here. Flag 0 asks for no extra data.
            mContext.getPackageManager().getApplicationInfo("com.facebook.katana", 0);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ********************************
    // SET VIEWS,LISTENERS AND FONTS
    // ********************************
    private void initHolder(View view) {
        mHolder = new Holder();
        mHolder.mGraphViewContractions = (GraphView) view
                .findViewById(R.id.graph_fragment_graph_contractions);
        mHolder.mGraphViewInterval = (GraphView) view
                .findViewById(R.id.graph_fragment_graph_intervals);

        mHolder.mResetButton = (Button) view.findViewById(R.id.reset_button);
        mHolder.mFacebookButton = (ImageButton) view
                .findViewById(R.id.facebook_button);
        mHolder.mMailButton = (ImageButton) view
                .findViewById(R.id.mail_button);
        mHolder.mTwitterButton = (ImageButton) view
                .findViewById(R.id.twitter_button);
        mHolder.mGraphsLayout = (LinearLayout) view
                .findViewById(R.id.graph_views_layout);

        // For the "ar" language the reset button text is shrunk to 13.
        String language = getBaseActivity().getCurrentLanguage();

        if(language.contentEquals("ar")) {
            mHolder.mResetButton.setTextSize(13);
        }


        mHolder.mFacebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The event is built before the connection check, but sendEvent itself sends only
                // when connected, so an offline tap is not recorded.
                sendEvent(getResources().getString(R.string.STATISTICS_FACEBOOK), 1L);
                if (BaseActivity.isConnected()) {
                    postPictureToFacebook();
                } else {
                    ((BaseActivity) getActivity()).showNoInternetDialog();
                    Log.e(TAG,"Not connected to internet");
                }
            }
        });

        mHolder.mTwitterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (BaseActivity.isConnected()) {

                    // Order of steps: connection, then Twitter detection, then snapshot, then
                    // stored file, then share, then analytics event.
                    if (twitterInstalled()) {
                        mMyGraph = viewToBitmap(
                                mHolder.mGraphsLayout,
                                mHolder.mGraphsLayout.getWidth(),
                                mHolder.mGraphsLayout.getHeight());

                        // The file is written once and then reused for later shares until the
                        // bitmap cache is cleared.
                        if (mStoredFile == null)
                            mStoredFile = storeImage(mMyGraph);

                        // If storeImage returned null, sendShareTwit returns without sharing, yet
                        // the event below is still sent.
                        sendShareTwit(mStoredFile);

                        sendEvent(getResources().getString(R.string.STATISTICS_TWITTER), 1L);
                    } else {
                        showAppNotInstalled(R.string.noTwitterInstalled);
                    }
                } else {
                    ((BaseActivity) getActivity()).showNoInternetDialog();
                }
            }
        });

        mHolder.mMailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (BaseActivity.isConnected()) {

                    // The mail path follows the Twitter steps but has no app check; the chooser
                    // lists whatever handles the mail intent.
                    mMyGraph = viewToBitmap(mHolder.mGraphsLayout,
                            mHolder.mGraphsLayout.getWidth(),
                            mHolder.mGraphsLayout.getHeight());

                    if (mStoredFile == null)
                        mStoredFile = storeImage(mMyGraph);

                    // sendShareMail opens the chooser only when the file exists and is readable,
                    // so a failed store opens nothing.
                    sendShareMail(mStoredFile);

                    sendEvent(getResources().getString(R.string.STATISTICS_MAIL), 1L);
                } else {
                    ((BaseActivity) getActivity()).showNoInternetDialog();
                }
            }
        });

        mHolder.mResetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });

        // Shows the x values on both graphs. The reset dialog hides them again.
        mHolder.mGraphViewInterval.showXVAlues();
        mHolder.mGraphViewContractions.showXVAlues();
    }

    /**
     * Returns every installed application, fetched with metadata, and logs each package name.
     * twitterInstalled searches this list.
     */
    private List<ApplicationInfo> getListOfApps() {

        final PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> packages = pm
                .getInstalledApplications(PackageManager.GET_META_DATA);

        for (int i = 0; i < packages.size(); i++) {
            Log.e(TAG, String.valueOf(1) + ". " + packages.get(i).packageName);
        }
        return packages;
    }

    /**
     * Detection runs in two passes: first any installed package whose name contains "twitter",
     * then any ACTION_SEND handler whose activity class name contains "twitter". The first match
     * returns true.
     */
    private boolean twitterInstalled() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        final PackageManager pm = getActivity().getPackageManager();
        final List<ResolveInfo> activityList = pm.queryIntentActivities(
                shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Handlers found without the default-only flag are appended to the default-only list, so
        // an activity can appear twice. A duplicate cannot change the result, since the loop
        // returns on the first match.
        List<ResolveInfo> resolveInfo = mContext.getPackageManager()
                .queryIntentActivities(shareIntent, 0);
        if (resolveInfo != null && !resolveInfo.isEmpty()) {
            for (ResolveInfo info : resolveInfo) {
                activityList.add(info);
            }
        }

        for (final ApplicationInfo app : getListOfApps()) {
            if ((app.packageName).contains("twitter")) {
                final ComponentName comp = new ComponentName(
                        app.packageName, app.className);

                shareIntent.setClassName(comp.getPackageName(),
                        comp.getClassName());

                return true;
            }
        }

        for (final ResolveInfo app : activityList) {
            if ((app.activityInfo.name).contains("twitter")) {
                final ComponentName comp = new ComponentName(
                        app.activityInfo.packageName, app.activityInfo.name);

                shareIntent.setClassName(comp.getPackageName(),
                        comp.getClassName());

                return true;
            }
        }
        return false;
    }

    // ************************************
    // GOOGLE ANALYTICS
    // ***********************************

    public void sendEvent(String label, Long value) {

        // Category is the PLATFORM string and action the LANGUAGE string; label and value come
        // from the caller, and every call in this class passes 1.
        if (BaseActivity.isConnected()) {
            mApplication.getDefaultTracker().send(
                    new HitBuilders.EventBuilder()
                            .setCategory(getResources().getString(R.string.PLATFORM))
                            .setAction(getResources().getString(R.string.LANGUAGE))
                            .setLabel(label).setValue(value).build());

        }
    }

    // ************************************
    // SHARE ON TWITTER
    // ************************************

    private void sendShareTwit(File file) {
        // Without a stored image there is nothing to share.
        if (file == null) {
            return;
        }

        try {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.twitter_textMessage));
            share.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(file));
            share.setType("image/jpeg");

            final PackageManager pm = getActivity().getPackageManager();
            // Only handlers of this exact intent are searched. The first activity whose class name
            // contains "twitter" is targeted by class name, so no chooser appears.
            final List<ResolveInfo> matches = pm.queryIntentActivities(
                    share, PackageManager.MATCH_DEFAULT_ONLY);
            boolean twitter = false;

            for (final ResolveInfo info : matches) {
                if (info.activityInfo.name.contains("twitter")) {

                    share.setClassName(info.activityInfo.packageName,
                            info.activityInfo.name);
                    twitter = true;

                    break;
                }
            }
            // Even after twitterInstalled returned true, the not-installed dialog shows when no
            // handler of this intent matches.
            if (twitter) {
                startActivity(share);
            } else {
                showAppNotInstalled(R.string.noTwitterInstalled);
            }
        } catch (ActivityNotFoundException e) {
        }
    }

    private void sendShareMail(File file) {
        // ACTION_SENDTO with "mailto:" data narrows the handlers to mail apps.
        Intent mail = new Intent(Intent.ACTION_SENDTO);
        mail.setType("text/plain");
        mail.setData(Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_title));
        mail.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_textMessage));
        if (file != null && file.exists() && file.canRead()) {
            mail.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
            startActivity(Intent.createChooser(mail, getString(R.string.feedback_send_email)));
        }
    }

    // ************************************
    // STORE IMAGE ON STORAGE
    // ***********************************
    private File storeImage(Bitmap bitmap) {
        File pictureFile = getOutputMediaFile();

        // When the directory cannot be made, pictureFile is null and nothing is stored.
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            // Compresses at quality 90 of 100.
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // JPEG, as the .jpg file name and the Twitter intent's image/jpeg say.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            Log.d(TAG, "Picture stored");
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
        // The file is returned even after a write error. The mail path checks exists and canRead
        // before attaching it; the Twitter path does not.
        return pictureFile;
    }

    private File getOutputMediaFile() {

        // Directory is <external storage>/Android/data/<package name>/Files.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/" + FacebookSdk.getApplicationContext().getPackageName()
                + "/Files");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                // Returns null when the directory cannot be created; storeImage logs this and
                // stores nothing.
                return null;
            }
        }

        // The timestamp runs to the minute (day, month, year, underscore, hour, minute), so two
        // files stored within the same minute get the same name and the later write replaces the
        // earlier.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm")
                .format(new Date());

        String imageName = "MI_" + timeStamp + ".jpg";

        return new File(mediaStorageDir.getPath() + File.separator + imageName);
    }

    /**
     * Bottom-of-screen confirmation. "No" only dismisses; "Yes" clears the data.
     */
    public void showResetDialog() {

        final CustomDialog dialog = new CustomDialog(getActivity(), true);

        dialog.setmApplication(getActivity().getApplication());
        dialog.setContentTextBig(getString(R.string.graph_fragment_dialog_reset_stats));
        dialog.moveToBottomOfScreen();
        dialog.getSpaceBlankTop();
        dialog.getLeftButton().setText(getString(R.string.app_no));
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getRightButton().setText(getString(R.string.app_yes));
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the timer first, then drops the snapshot and stored file so later shares
                // cannot send the old graphs. It then redraws both graphs and hides the x values
                // that initHolder showed.
                mTimer.resetTimer();
                emptyBitmapCache();
                mHolder.mGraphViewContractions.mInvalidate();
                mHolder.mGraphViewInterval.mInvalidate();
                mHolder.mGraphViewContractions.hideXValues();
                mHolder.mGraphViewInterval.hideXValues();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the cached bitmap's memory when the fragment goes away.
        emptyBitmapCache();
    }

    // Holder for view references.
    private class Holder {
        private GraphView mGraphViewContractions;
        private GraphView mGraphViewInterval;
        private Button mResetButton;
        private ImageButton mFacebookButton;
        private ImageButton mMailButton;
        private ImageButton mTwitterButton;
        private LinearLayout mGraphsLayout;
    }
}
