/*
 * Checks the statistics features: graphs drawn from a stored labour, the graph reset, sharing by
 * mail and to installed apps, the stats dialog that pages through previews and sells the graph,
 * and the WhatsApp invites that unlock it. Labour data is written as JSON into preferences, then
 * the application's onCreate is run again so it loads that data into the timer DoulaApplication
 * holds. openGraph adds the graph item to the test billing store before opening the graph screen,
 * then runs frames so layout finishes before views are measured or read. Apps to share with are
 * faked by installing packages and intent filters in the shadow package manager.
 */
package dtt.doulaLaborCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.MainActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.Components.GraphDialog;
import dtt.doulaLaborCoach.Components.WhatsAppDialog;
import dtt.doulaLaborCoach.Fragments.DoulaCompleetFragment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private Application mApp;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        mPrefs = TestDevice.setUpOpenedBefore();
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * JSON for one moment on a fixed day at hour 10; minute 5 and second 0 give 10:05:00.
     */
    private static String time(int minute, int second) {
        return "{\"year\":2026,\"month\":11,\"dayOfMonth\":12,\"hourOfDay\":10,\"minute\":" + minute
                + ",\"second\":" + second + "}";
    }

    /**
     * One labour state in the JSON form the app reads: its kind and its start and end moments.
     */
    private static String state(String kind, int fromMinute, int fromSecond, int toMinute, int toSecond) {
        return "{\"mState\":\"" + kind + "\",\"mStartTime\":" + time(fromMinute, fromSecond)
                + ",\"mEndTime\":" + time(toMinute, toSecond) + "}";
    }

    /**
     * A labour timed from 10:00:00: contractions 10:00-10:01 and 10:05-10:06:30, an interval
     * between them; the app reads it at its next start.
     */
    private void storeTimedLabour() {
        // TIMER holds only a start, so the timer sees a labour running from 10:00:00; the lists
        // hold two contractions and one interval, and onCreate is called again so the application
        // reloads these preferences.
        mPrefs.edit()
                .putString("TIMER", "{\"mStartTime\":" + time(0, 0) + "}")
                .putString("CONTRACTION_LIST", "[" + state("CONTRACTION", 0, 0, 1, 0) + ","
                        + state("CONTRACTION", 5, 0, 6, 30) + "]")
                .putString("INTERVALS_LIST", "[" + state("INTERVAL", 1, 0, 5, 0) + "]")
                .commit();
        ((DoulaApplication) mApp).onCreate();
    }

    private SubActivity openGraph() {
        // The graph item is owned before the screen is built.
        TestDevice.billing.addOwnedItem("graph");
        SubActivity sub = Robolectric.buildActivity(SubActivity.class,
                new Intent().putExtra("KEY_SUBACTIVITY", BaseActivity.FRAGMENT.GRAPH)).setup().get();
        // 100 frames let the graphs finish layout before they are read.
        TestDevice.frames(sub, 100);
        return sub;
    }

    /**
     * Collects the text of TextView children in child order, skipping any other views.
     */
    private static List<String> texts(View graph, int layoutId) {
        List<String> texts = new ArrayList<>();
        ViewGroup layout = graph.findViewById(layoutId);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) layout.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Installs an app with its Application class and one activity that takes shared pictures.
     */
    private void installApp(String packageName, String activity) {
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.className = packageName + ".App";
        pm.installPackage(app);
        ComponentName component = new ComponentName(packageName, activity);
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void graphsShowTheTimedLabour() {
        storeTimedLabour();
        SubActivity sub = openGraph();
        View contractions = sub.findViewById(R.id.graph_fragment_graph_contractions);
        View intervals = sub.findViewById(R.id.graph_fragment_graph_intervals);

        assertEquals("Contractions", ((TextView) contractions.findViewById(R.id.graph_view_textview_title)).getText());
        assertEquals("Intervals", ((TextView) intervals.findViewById(R.id.graph_view_textview_title)).getText());
        // Y labels run top down in six equal steps: from 120 for contractions and from 600 for
        // intervals.
        assertEquals(List.of("120", "100", "80", "60", "40", "20", "0"), texts(contractions, R.id.graph_view_linear_y));
        assertEquals(List.of("600", "500", "400", "300", "200", "100", "0"), texts(intervals, R.id.graph_view_linear_y));
        // X labels are 78 seconds apart from 10:00:00: 10:01:18, 10:02:36, 10:03:54, 10:05:12.
        assertEquals(List.of("10:00:00", "10:01:18", "10:02:36", "10:03:54", "10:05:12"),
                texts(contractions, R.id.graph_view_linear_x));
        // Each time label lies on its side: its frame swaps its measured width and height.
        ViewGroup times = contractions.findViewById(R.id.graph_view_linear_x);
        // Starts at index 1, so the first child is left out of the check.
        for (int i = 1; i < times.getChildCount(); i++) {
            assertEquals(times.getChildAt(i).getMeasuredHeight(), times.getChildAt(i).getWidth());
            assertEquals(times.getChildAt(i).getMeasuredWidth(), times.getChildAt(i).getHeight());
        }
    }

    @Test
    public void resetAsksThenEmptiesAndSavesTheTimer() {
        storeTimedLabour();
        SubActivity sub = openGraph();
        sub.findViewById(R.id.reset_button).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The left button reads No; the right one confirms the reset.
        assertEquals("No", ((TextView) ask.findViewById(R.id.dialog_custom_left_option_button)).getText());

        ask.findViewById(R.id.dialog_custom_right_option_button).performClick();
        // Confirming clears the timer's start and contractions, saves an empty list and hides the
        // time axis.
        assertNull(DoulaApplication.getmTimer().getmStartTime());
        assertFalse(DoulaApplication.getmTimer().hasContractions());
        assertEquals("[]", mPrefs.getString("CONTRACTION_LIST", ""));
        assertEquals(View.INVISIBLE, sub.findViewById(R.id.graph_fragment_graph_contractions)
                .findViewById(R.id.graph_view_linear_x).getVisibility());
    }

    @Test
    public void mailStoresThePictureAndOffersIt() {
        storeTimedLabour();
        SubActivity sub = openGraph();
        sub.findViewById(R.id.mail_button).performClick();

        // Mail goes through a chooser wrapping an ACTION_SENDTO intent whose stream points to a
        // picture file that is not empty.
        Intent chooser = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        File picture = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(picture.length() > 0);

        // After a reset the next mail stores the emptied graphs anew.
        assertTrue(picture.setLastModified(0));
        sub.findViewById(R.id.reset_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_right_option_button).performClick();
        // Frames after the reset let the emptied graphs redraw before they are stored.
        TestDevice.frames(sub, 100);
        sub.findViewById(R.id.mail_button).performClick();
        mail = shadowOf(sub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File after = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(after.lastModified() > 0);
    }

    @Test
    public void twitterAndFacebookShareOnlyWhenInstalled() throws Exception {
        storeTimedLabour();
        SubActivity sub = openGraph();
        // With neither app installed, each button shows a dialog saying so.
        sub.findViewById(R.id.twitter_button).performClick();
        assertEquals(sub.getString(R.string.noTwitterInstalled), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_custom_textview_content)).getText().toString());
        sub.findViewById(R.id.facebook_button).performClick();
        assertEquals(sub.getString(R.string.noFacebookInstalled), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_custom_textview_content)).getText().toString());

        // With a share activity installed, the tweet intent targets it and carries the picture.
        installApp("com.twitter.android", "com.twitter.composer.ComposerShareActivity");
        sub.findViewById(R.id.twitter_button).performClick();
        Intent tweet = shadowOf(sub).getNextStartedActivity();
        assertEquals("com.twitter.composer.ComposerShareActivity", tweet.getComponent().getClassName());
        assertTrue(tweet.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        // Once the Facebook app is installed the post goes to com.facebook.katana for a result,
        // with the picture URI first in the PHOTOS list of its method arguments.
        FacebookApp.install();
        sub.findViewById(R.id.facebook_button).performClick();
        Intent post = shadowOf(sub).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana", post.getPackage());
        Uri picture = Uri.parse(post.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getStringArrayList("PHOTOS").get(0));
        // The SDK keeps the picture as a JPEG for Facebook to read.
        InputStream jpeg = sub.getContentResolver().openInputStream(picture);
        // A JPEG stream starts with the bytes 0xFF 0xD8.
        assertEquals(0xFF, jpeg.read());
        assertEquals(0xD8, jpeg.read());
    }

    @Test
    public void sharingOfflineShowsNoInternetDialog() {
        SubActivity sub = openGraph();
        AboutTest.goOffline();
        // Dialogs are reset before each tap so the title read belongs to that button; no screen
        // starts for any of them.
        for (int button : new int[]{R.id.mail_button, R.id.twitter_button, R.id.facebook_button}) {
            ShadowDialog.reset();
            sub.findViewById(button).performClick();
            assertEquals(sub.getString(R.string.dialog_no_internet_title), AboutTest.dialogTitle());
        }
        assertNull(shadowOf(sub).getNextStartedActivity());
    }

    @Test
    public void statsDialogPagesBuysAndLeadsToTheOverview() {
        // The list records each item asked to be bought, so purchase requests can be counted.
        List<String> asked = TestDevice.recordBuyRequests();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showStatsDialog(main, false);
        // Idling runs posted work so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog stats = ShadowDialog.getLatestDialog();
        TextView text = stats.findViewById(R.id.graph_dialog_content_text);
        assertEquals("Contractions", text.getText());
        // Three pages: Contractions, Intervals, then the share warning; the left arrow is hidden
        // on the first and the right arrow on the last.
        assertEquals(View.GONE, stats.findViewById(R.id.imageButton_left).getVisibility());
        stats.findViewById(R.id.imageButton_right).performClick();
        assertEquals("Intervals", text.getText());
        stats.findViewById(R.id.imageButton_right).performClick();
        assertEquals(main.getString(R.string.warning_stats_share), text.getText());
        assertEquals(View.GONE, stats.findViewById(R.id.imageButton_right).getVisibility());
        stats.findViewById(R.id.imageButton_left).performClick();
        assertEquals("Intervals", text.getText());

        // The top button asks to buy graph once and does not set STATUS_GRAPH by itself.
        stats.findViewById(R.id.grapg_dialog_top).performClick();
        assertEquals(List.of("graph"), asked);
        assertFalse(DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", 0)
                .getBoolean("STATUS_GRAPH", false));

        // The bottom button closes the dialog and shows DoulaCompleetFragment in the container.
        stats.findViewById(R.id.graph_dialog_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stats.isShowing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DoulaCompleetFragment);

        AboutTest.goOffline();
        main.showStatsDialog(main, true);
        Dialog onlyDismiss = ShadowDialog.getLatestDialog();
        onlyDismiss.findViewById(R.id.grapg_dialog_top).performClick();
        // Offline, the top button asks for nothing more, so the list still holds one entry, and
        // the no-internet dialog appears.
        assertEquals(List.of("graph"), asked);
        assertEquals(main.getString(R.string.dialog_no_internet_title), AboutTest.dialogTitle());
    }

    @Test
    public void fiveWhatsAppInvitesUnlockTheStatistics() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing com.whatsapp lets the invite buttons send.
        shadowOf(mApp.getPackageManager()).installPackage(whatsApp);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.showStatsDialog(main, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_top_option_button).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite instanceof WhatsAppDialog);
        // Pausing stands for leaving the app for WhatsApp while the invites go out.
        controller.pause();

        for (int i = 0; i < 5; i++) {
            // Button ids whatsApp0 to whatsApp4 are found by name; each tap sends the invite text
            // to com.whatsapp, and 500 ms later the matching image shows.
            invite.findViewById(mApp.getResources().getIdentifier("whatsApp" + i, "id", mApp.getPackageName())).performClick();
            Intent sent = shadowOf(main).getNextStartedActivity();
            assertEquals("com.whatsapp", sent.getPackage());
            assertEquals(main.getString(R.string.whatsApp_textMessage), sent.getStringExtra(Intent.EXTRA_TEXT));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.VISIBLE, invite.findViewById(mApp.getResources()
                    .getIdentifier("image" + i, "id", mApp.getPackageName())).getVisibility());
        }
        // After the fifth invite the dialog closes, and on resume the graph screen is started.
        assertFalse(invite.isShowing());
        // Back from WhatsApp, the statistics open.
        controller.resume();
        assertEquals(BaseActivity.FRAGMENT.GRAPH, shadowOf(main).getNextStartedActivity().getSerializableExtra("KEY_SUBACTIVITY"));

        // Picking the statistics menu later, with WHATSAPP_STATUS stored, goes straight to the
        // graph screen.
        NavigationTest.pick(main, R.id.stats_menu_id);
        TestDevice.frames(main, 1000);
        assertTrue(mPrefs.getBoolean("WHATSAPP_STATUS", false));
        assertEquals(BaseActivity.FRAGMENT.GRAPH, shadowOf(main).getNextStartedActivity().getSerializableExtra("KEY_SUBACTIVITY"));
    }

    @Test
    public void invitesTappedFasterThanTheyAreCountedStillUnlock() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(mApp.getPackageManager()).installPackage(whatsApp);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showStatsDialog(main, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_top_option_button).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();

        // Seven taps on one button before any 500 ms pass each count, giving 7 in
        // WHATSAPP_COUNTER, and still show image4 and close the dialog.
        for (int i = 0; i < 7; i++) {
            invite.findViewById(R.id.whatsApp0).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(7, mPrefs.getInt("WHATSAPP_COUNTER", 0));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.image4).getVisibility());
        assertFalse(invite.isShowing());
    }

    @Test
    public void withoutWhatsAppTheInviteDialogSaysSoAndSendsNothing() {
        // Without the package the dialog shows the not-installed text and a tap starts nothing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showStatsDialog(main, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_top_option_button).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.whatsApp_content_not),
                ((TextView) invite.findViewById(R.id.whatsAppContent)).getText().toString());
        invite.findViewById(R.id.whatsApp0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
