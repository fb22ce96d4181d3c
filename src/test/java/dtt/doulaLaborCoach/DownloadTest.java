/*
 * Robolectric tests of DownloaderActivity, each starting from TestDevice.setUp and a language
 * written to preferences. Downloads come from the folder installed with DownloadHostsStandIn,
 * which is stubs by default. Tests that install an empty or hand-made folder put stubs back in a
 * finally block. The tests cover download and unzip into the external files folder, pause and
 * resume, the Wi-Fi settings button, a missing file, a truncated archive, and unzip refusing an
 * entry that leads outside its folder.
 */
package dtt.doulaLaborCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import dtt.doulaLaborCoach.Activities.DownloaderActivity;
import dtt.doulaLaborCoach.Activities.MainActivity;
import hosts.DownloadHostsStandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = TestDevice.setUp();
    }

    private DownloaderActivity startDownloader(String language) {
        // commit writes at once, so the activity reads this language when it is set up right
        // after.
        mApp.getSharedPreferences("PREFERENCE_FILE", 0).edit().putString("CURRENT_LANGUAGE", language).commit();
        return Robolectric.buildActivity(DownloaderActivity.class).setup().get();
    }

    @Test
    public void downloadsUnzipsAndOpensMainThenNextStartSkipsIt() throws Exception {
        DownloaderActivity downloader = startDownloader("nl");
        // The package URL is derived from the language: nl gives files/nl.zip on the download
        // host.
        assertEquals("https://downloads.example/files/nl.zip", downloader.getCurrentPackageUrl());

        // Waiting for the next started activity gives the download and unzip time to finish on
        // their own threads.
        TestDevice.waitFor(() -> shadowOf(downloader).peekNextStartedActivity() != null);

        assertTrue(new File(mApp.getExternalFilesDir(null), "tours").isFile());
        assertTrue(new File(mApp.getExternalFilesDir(null), "nl/rest/5.mp3").isFile());
        assertEquals("Download complete.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(downloader).getNextStartedActivity().getComponent().getClassName());
        assertTrue(downloader.isFinishing());

        // With the files now present, a second start opens MainActivity at once, with no download.
        DownloaderActivity again = startDownloader("nl");
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pauseStopsAndResumeDownloadsAgain() throws Exception {
        DownloaderActivity downloader = startDownloader("de");
        Button pause = downloader.findViewById(R.id.pauseButton);

        // The first click pauses, which hides the progress bar and sets the label to Resume. The
        // second click undoes both, and the download then completes.
        pause.performClick();
        assertEquals(View.INVISIBLE, downloader.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Resume", pause.getText().toString());

        pause.performClick();
        assertEquals(View.VISIBLE, downloader.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Pause", pause.getText().toString());
        TestDevice.waitFor(() -> shadowOf(downloader).peekNextStartedActivity() != null);
        assertTrue(new File(mApp.getExternalFilesDir(null), "de/puff/1.mp3").isFile());
    }

    @Test
    public void wifiButtonOpensWifiSettings() {
        DownloaderActivity downloader = startDownloader("en");
        downloader.findViewById(R.id.wifiSettingsButton).performClick();
        Intent wifi;
        // Other activities may have been started first, so started intents are taken until the
        // Wi-Fi one turns up; if none matches, wifi ends null and the test fails.
        do {
            wifi = shadowOf(downloader).getNextStartedActivity();
        } while (wifi != null && !Settings.ACTION_WIFI_SETTINGS.equals(wifi.getAction()));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
    }

    @Test
    public void hostAnswering404LeavesScreenAsItIs() throws Exception {
        // An empty folder holds no files/en.zip, which by the test's name the host answers with
        // 404.
        DownloadHostsStandIn.install(Files.createTempDirectory("empty-host").toFile());
        try {
            DownloaderActivity downloader = startDownloader("en");
            // A condition that never holds keeps waitFor going until it gives up, which leaves the
            // request time to fail.
            TestDevice.waitFor(() -> false);
            assertNull(shadowOf(downloader).getNextStartedActivity());
            assertFalse(downloader.isFinishing());
            assertEquals(View.VISIBLE, downloader.findViewById(R.id.progressBar).getVisibility());
        } finally {
            // The stubs folder is put back even when an assertion fails.
            DownloadHostsStandIn.install(new File("stubs"));
        }
    }

    @Test
    public void brokenArchiveLeavesNoLanguageFolderAndOffersResume() throws Exception {
        File host = Files.createTempDirectory("broken-host").toFile();
        new File(host, "files").mkdirs();
        byte[] whole = Files.readAllBytes(new File("stubs/files/en.zip").toPath());
        // Only the first half is written, for example 500 of 1000 bytes. A zip keeps its central
        // directory at the end, so this archive cannot be read.
        Files.write(new File(host, "files/en.zip").toPath(), Arrays.copyOf(whole, whole.length / 2));
        DownloadHostsStandIn.install(host);
        try {
            DownloaderActivity downloader = startDownloader("en");
            Button pause = downloader.findViewById(R.id.pauseButton);
            // The label turning back to Resume marks the failed download.
            TestDevice.waitFor(() -> "Resume".equals(pause.getText().toString()));
            assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
            assertFalse(DownloaderActivity.hasSoundFiles());
            assertNull(shadowOf(downloader).getNextStartedActivity());

            DownloadHostsStandIn.install(new File("stubs"));
            // With the full archive back, Resume downloads again and this time succeeds.
            pause.performClick();
            TestDevice.waitFor(() -> shadowOf(downloader).peekNextStartedActivity() != null);
            assertTrue(new File(mApp.getExternalFilesDir(null), "en/intro/1.mp3").isFile());
        } finally {
            DownloadHostsStandIn.install(new File("stubs"));
        }
    }

    @Test
    public void archiveEntryOutsideTheFolderIsRefused() throws Exception {
        File zip = File.createTempFile("evil", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The name ../x resolves to a file beside the target folder, not inside it.
            out.putNextEntry(new ZipEntry("../x"));
            out.write(1);
        }
        File target = Files.createTempDirectory("unzip").toFile();
        try {
            DownloaderActivity.unzip(zip, target);
            fail("an entry outside the folder was written");
        } catch (IOException expected) {
            // Besides throwing IOException, unzip must have written nothing beside the target
            // folder.
            assertFalse(new File(target.getParentFile(), "x").exists());
        }
    }
}
