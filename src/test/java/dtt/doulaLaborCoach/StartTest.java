package dtt.doulaLaborCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import java.io.File;

import dtt.doulaLaborCoach.Activities.DownloaderActivity;
import dtt.doulaLaborCoach.Activities.MainActivity;
import dtt.doulaLaborCoach.Activities.SplashActivity;
import dtt.doulaLaborCoach.Fragments.TutorialFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
    }

    @Test
    public void launcherShowsSplashStoresLanguageAndOpensDownloaderAfterThreeSeconds() {
        Activity splash = TestDevice.launch().get();
        assertTrue(splash instanceof SplashActivity);

        TextView subtitle = splash.findViewById(R.id.splash_subtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals(splash.getString(R.string.splash_subtitle), subtitle.getText().toString());
        SharedPreferences prefs = splash.getSharedPreferences("PREFERENCE_FILE", 0);
        assertEquals("en", prefs.getString("CURRENT_LANGUAGE", ""));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DownloaderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void freshInstallReachesTutorialWithPackageUnzipped() throws Exception {
        Activity splash = TestDevice.launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity downloader = TestDevice.next(splash);
        TestDevice.waitFor(() -> shadowOf(downloader).peekNextStartedActivity() != null);
        Activity main = TestDevice.next(downloader);

        assertTrue(main instanceof MainActivity);
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof TutorialFragment);
        assertTrue(new File(main.getExternalFilesDir(null), "en/intro/1.mp3").isFile());
        assertTrue(new File(main.getExternalFilesDir(null), "en/voice/10.mp3").isFile());
    }
}
