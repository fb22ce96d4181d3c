/*
 * Robolectric tests of the info screen that SubActivity opens with the INFO fragment, with the
 * English package installed. They cover the intro play toggle through PlayIntro's player, the
 * button to the purchase overview, the store row with its rate and no-internet dialogs, and
 * WebActivity loading the URL it is given.
 */
package dtt.doulaLaborCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.Activities.WebActivity;
import dtt.doulaLaborCoach.Fragments.DoulaCompleetFragment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private SubActivity mSub;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        // The intro's data source is checked against the en package's audio, so that package must
        // be installed before the activity starts.
        TestDevice.installPackage("en");
        mSub = Robolectric.buildActivity(SubActivity.class,
                new Intent().putExtra("KEY_SUBACTIVITY", BaseActivity.FRAGMENT.INFO)).setup().get();
    }

    static void goOffline() {
        // With no active network info, the connectivity manager reports no network at all.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static String dialogTitle() {
        // Reads the title view of the latest dialog, which must use the custom dialog layout for
        // the view to be found.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_textview_title))
                .getText().toString();
    }

    private static MediaPlayer introPlayer() throws Exception {
        // Reads PlayIntro's static introPlayer through TestDevice, so each call gets the player in
        // use at that moment.
        return (MediaPlayer) TestDevice.staticField("dtt.doulaLaborCoach.Objects.PlayIntro", "introPlayer");
    }

    @Test
    public void playTogglePlaysPausesAndResumesTheIntro() throws Exception {
        ToggleButton play = mSub.findViewById(R.id.info_play_button);
        play.performClick();
        assertEquals(TestDevice.packageAudio("en/intro/1.mp3"), shadowOf(introPlayer()).getDataSource());
        assertTrue(introPlayer().isPlaying());
        // 400 ms of playing before the pause sets the position that the resume is checked against.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        play.performClick();
        assertFalse(introPlayer().isPlaying());

        play.performClick();
        // Runs posted main-thread work so the resume has taken effect before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(introPlayer().isPlaying());
        // Resumed at about 400 ms, with 20 ms of leeway, rather than from the start.
        assertEquals(400, introPlayer().getCurrentPosition(), 20);

        // The resumed intro goes on as before: at its end it starts again.
        MediaPlayer resumed = introPlayer();
        // 400 ms already played plus these 700 ms must reach the end of the intro, and a new
        // player instance then shows it has started over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNotSame(resumed, introPlayer());
        assertTrue(introPlayer().isPlaying());
    }

    @Test
    public void overviewButtonOpensThePurchaseOverview() {
        mSub.findViewById(R.id.doula_complete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mSub.getSupportFragmentManager().findFragmentById(R.id.sub_activity_container)
                instanceof DoulaCompleetFragment);
    }

    @Test
    public void storeRowShowsRateDialogWhoseYesOpensTheStore() {
        mSub.findViewById(R.id.info_fragment_play_store_btn).performClick();
        assertEquals(mSub.getString(R.string.warning_rate_title), dialogTitle());
        // The top option of the rate dialog opens the store page for the app's package.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_top_option_button).performClick();
        Intent store = shadowOf(mSub).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=dtt.doulaLaborCoach"), store.getData());
    }

    @Test
    public void storeRowOfflineShowsNoInternetDialog() {
        goOffline();
        mSub.findViewById(R.id.info_fragment_play_store_btn).performClick();
        assertEquals(mSub.getString(R.string.dialog_no_internet_title), dialogTitle());
    }

    @Test
    public void webActivityShowsThePage() {
        Intent intent = WebActivity.getLaunchIntent(mSub, "https://www.facebook.example/page", "");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // WebFragment's view is the WebView itself, so the fragment's view can be cast to it.
        WebView view = (WebView) web.getSupportFragmentManager().findFragmentById(R.id.web_fragment).getView();
        assertEquals("https://www.facebook.example/page", shadowOf(view).getLastLoadedUrl());
    }
}
