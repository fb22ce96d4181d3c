/*
 * Covers the launch path from the splash screen to the downloader or the main screen, what the
 * splash stores and shows, and the deep link parser. Each test reads PREFERENCE_FILE, where the
 * launch language and launch count are asserted. Timing is driven by idling the main looper for
 * set durations, so checks just before and after the three-second mark pin down when the next
 * screen starts.
 */
package dtt.doulaLaborCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.time.Duration;

import dtt.doulaLaborCoach.Activities.DownloaderActivity;
import dtt.doulaLaborCoach.Activities.MainActivity;
import dtt.doulaLaborCoach.Activities.SplashActivity;
import dtt.doulaLaborCoach.Fragments.TutorialFragment;
import dtt.doulaLaborCoach.Utils.DeepLinker;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        // Mode 0 is MODE_PRIVATE; these are the preferences the splash is checked against.
        mPrefs = TestDevice.setUp().getSharedPreferences("PREFERENCE_FILE", 0);
    }

    private static Intent nextAfterSplash(Activity splash) {
        // Idles 2.9 s and expects nothing started, then 0.2 s more, 3.1 s in all, and expects the
        // splash finishing with one screen started, so the delay falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherShowsSplashStoresLanguageAndOpensDownloaderAfterThreeSeconds() {
        Activity splash = TestDevice.launch().get();
        assertTrue(splash instanceof SplashActivity);

        TextView subtitle = splash.findViewById(R.id.splash_subtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals(splash.getString(R.string.splash_subtitle), subtitle.getText().toString());
        // The subtitle's typeface must come from the Playball asset font.
        assertEquals("fonts/Playball.ttf", shadowOf(subtitle.getTypeface()).getFontDescription().getFamilyName());
        assertEquals("en", mPrefs.getString("CURRENT_LANGUAGE", ""));
        // A first launch stores a count of 1.
        assertEquals(1, mPrefs.getInt("AMOUNT_OPENED_APP_SPLASH", 0));

        assertEquals(DownloaderActivity.class.getName(), nextAfterSplash(splash).getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashCancelsItsNextScreenAndReturningStartsItOnce() {
        ActivityController<Activity> controller = TestDevice.launch();
        // Leaving at 1 s and idling 3 s more starts nothing, so leaving cancels the pending start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // After a restart the full delay runs again, and a further 3 s starts no second screen.
        controller.restart().resume();
        assertEquals(DownloaderActivity.class.getName(), nextAfterSplash(controller.get()).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void serifTextUsesTheAssetFont() throws Exception {
        TestDevice.launch();
        // The private system font map is read by reflection to show that its serif entry has been
        // replaced by the asset font.
        Field fontMap = Typeface.class.getDeclaredField("sSystemFontMap");
        fontMap.setAccessible(true);
        Typeface serif = ((Map<String, Typeface>) fontMap.get(null)).get("serif");
        assertEquals("fonts/Playball.ttf", shadowOf(serif).getFontDescription().getFamilyName());
    }

    @Test
    public void laterLaunchKeepsChosenLanguageCountsAndGoesToMainWhenPackageIsThere() {
        // Language nl and count 4 stand for earlier launches; the nl folder stands for the
        // downloaded package.
        mPrefs.edit().putString("CURRENT_LANGUAGE", "nl").putInt("AMOUNT_OPENED_APP_SPLASH", 4).commit();
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "nl").mkdirs());

        Activity splash = TestDevice.launch().get();

        assertEquals("nl", mPrefs.getString("CURRENT_LANGUAGE", ""));
        // The stored count goes from 4 to 5.
        assertEquals(5, mPrefs.getInt("AMOUNT_OPENED_APP_SPLASH", 0));
        assertEquals(MainActivity.class.getName(), nextAfterSplash(splash).getComponent().getClassName());
    }

    @Test
    public void linkReachesSplashAndStartGoesOn() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("doula://graph/12"));
        link.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, link).setup();
        // A second link delivered while the splash is open replaces its intent, and the start
        // still goes on to the downloader.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("doula://settings")));

        assertEquals(Uri.parse("doula://settings"), controller.get().getIntent().getData());
        assertEquals(DownloaderActivity.class.getName(), nextAfterSplash(controller.get()).getComponent().getClassName());
    }

    @Test
    public void deepLinkerReadsTypeAndIdAndRefusesOthers() {
        DeepLinker linker = new DeepLinker();
        Bundle graph = linker.buildBundle(Uri.parse("doula://graph/12"));
        assertEquals(DeepLinker.Link.GRAPH, DeepLinker.getLinkFromBundle(graph));
        assertEquals(12, DeepLinker.getIdFromBundle(graph));

        Bundle info = linker.buildBundle(Uri.parse("doula://info"));
        assertEquals(DeepLinker.Link.INFO, DeepLinker.getLinkFromBundle(info));
        assertEquals(0, DeepLinker.getIdFromBundle(info));

        assertNull(DeepLinker.getLinkFromBundle(linker.buildBundle(Uri.parse("doula://unknown/3"))));
        assertNull(linker.buildBundle(Uri.parse("https://other.example/graph")));
    }

    @Test
    public void freshInstallReachesTutorialWithPackageUnzipped() throws Exception {
        Activity splash = TestDevice.launch().get();
        // After 3 s the splash has started the downloader, and the wait lasts until the downloader
        // starts its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity downloader = TestDevice.next(splash);
        TestDevice.waitFor(() -> shadowOf(downloader).peekNextStartedActivity() != null);
        Activity main = TestDevice.next(downloader);

        assertTrue(main instanceof MainActivity);
        // On a fresh install the main screen opens on the tutorial, with the English package
        // unpacked beside it.
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof TutorialFragment);
        assertTrue(new File(main.getExternalFilesDir(null), "en/intro/1.mp3").isFile());
        assertTrue(new File(main.getExternalFilesDir(null), "en/voice/10.mp3").isFile());
    }
}
