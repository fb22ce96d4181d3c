/*
 * Robolectric tests of the expansion file path. They cover StrictPolicy and NullDeviceLimiter
 * answers, SoundManager playlists built from the entries of the main expansion file, and reads of
 * those entries through ZipFileContentProvider. They also cover a patch file replacing main
 * entries and SoundManager with no file at all. expansionFile writes a small zip where
 * APKExpansionSupport looks for it, on the device's external storage.
 */
package dtt.doulaLaborCoach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import download.licensing.NullDeviceLimiter;
import download.licensing.Policy;
import download.licensing.StrictPolicy;
import download.zipfile.APKExpansionSupport;
import download.zipfile.ZipResourceFile;
import dtt.doulaLaborCoach.Constants.SoundConstants;
import dtt.doulaLaborCoach.Managers.SoundManager;
import dtt.doulaLaborCoach.Objects.Playlist;
import provider.ZipFileContentProvider;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {
    /**
     * Content URI prefix of the provider, checked against getAuthority below.
     */
    private static final String SOUNDS = "content://dtt.doulaLaborCoach.provider.ZipFileContentProvider/";
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = TestDevice.setUp();
    }

    /**
     * An expansion file where a device keeps it, each entry holding its own name as content.
     */
    private File expansionFile(String kind, int version, String... entries) throws IOException {
        // The same path that APKExpansionSupport builds:
        // Android/obb/<package>/<kind>.<version>.<package>.obb.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/dtt.doulaLaborCoach/" + kind + "." + version + ".dtt.doulaLaborCoach.obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                // The content is the kind and the name, for example main:waves.mp3, so a read
                // shows whether the main or the patch file answered.
                zip.write((kind + ":" + entry).getBytes());
            }
        }
        return obb;
    }

    private static List<String> playlist(Playlist playlist, int size) {
        List<String> sounds = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Takes the current sound and then advances, so size rounds give the next size entries
            // in play order.
            sounds.add(playlist.correctRaw());
            playlist.increaseLastPlayed();
        }
        return sounds;
    }

    private static byte[] read(InputStream in) throws IOException {
        byte[] buffer = new byte[64];
        // A single read of at most 64 bytes is enough for these short contents; main:waves.mp3 is
        // 14 bytes.
        return java.util.Arrays.copyOf(buffer, in.read(buffer));
    }

    @Test
    public void strictPolicyAllowsOnlyAfterALicensedResponse() {
        Policy policy = new StrictPolicy();
        assertFalse(policy.allowAccess());
        // Only a LICENSED response opens access, and RETRY and NOT_LICENSED each close it again.
        policy.processServerResponse(Policy.LICENSED, null);
        assertTrue(policy.allowAccess());
        policy.processServerResponse(Policy.RETRY, null);
        assertFalse(policy.allowAccess());
        policy.processServerResponse(Policy.LICENSED, null);
        policy.processServerResponse(Policy.NOT_LICENSED, null);
        assertFalse(policy.allowAccess());
        // NullDeviceLimiter answers LICENSED whatever the user.
        assertEquals(Policy.LICENSED, new NullDeviceLimiter().isDeviceAllowed("any user"));
    }

    @Test
    public void playlistsHoldTheExpansionFilesSoundsWhichOpenThroughTheProvider() throws Exception {
        // The provider opens the main file of version DownloaderActivity.initialAPKVersionCode, so
        // the reads below work only when that code is 60.
        expansionFile("main", 60, "intro.mp3", "rest1.mp3", "rest2.mp3", "rest3.mp3", "rest4.mp3", "rest5.mp3",
                "voice1.mp3", "voice9.mp3", "waves.mp3", "other.txt");
        SoundManager sounds = SoundManager.getInstance(mApp);

        // Five rest entries give rest5 first, then rest1 to rest4.
        assertEquals(List.of(SOUNDS + "rest5.mp3", SOUNDS + "rest1.mp3", SOUNDS + "rest2.mp3", SOUNDS + "rest3.mp3",
                SOUNDS + "rest4.mp3"), playlist(sounds.correctPlayList(SoundConstants.SOUNDTYPE.REST), 5));
        assertEquals(List.of(SOUNDS + "voice9.mp3", SOUNDS + "voice1.mp3"),
                playlist(sounds.correctPlayList(SoundConstants.SOUNDTYPE.VOICE), 2));
        assertEquals(SOUNDS + "waves.mp3", sounds.correctPlayList(SoundConstants.SOUNDTYPE.WAVES).correctRaw());
        // BIRDS has no entry, so its sound URI ends in null.
        assertEquals(SOUNDS + "null", sounds.correctPlayList(SoundConstants.SOUNDTYPE.BIRDS).correctRaw());
        assertEquals(SOUNDS, "content://" + new ZipFileContentProvider().getAuthority() + "/");

        ContentResolver resolver = mApp.getContentResolver();
        Uri waves = Uri.parse(sounds.correctPlayList(SoundConstants.SOUNDTYPE.WAVES).correctRaw());
        assertArrayEquals("main:waves.mp3".getBytes(), read(resolver.openInputStream(waves)));
        try {
            // The provider refuses any mode but r, and the resolver may throw
            // UnsupportedOperationException instead, so either one counts.
            resolver.openOutputStream(waves);
            fail("the expansion file was opened for writing");
        } catch (FileNotFoundException | UnsupportedOperationException expected) {
        }
        try {
            resolver.openInputStream(Uri.parse(SOUNDS + "birds.mp3"));
            fail("an entry that is not there was opened");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void patchFileStandsInForTheMainFilesEntries() throws Exception {
        // Before any file is written there is nothing to open, so null comes back.
        assertNull(APKExpansionSupport.getAPKExpansionZipFile(mApp, 60, 61));
        expansionFile("main", 60, "intro.mp3", "puff.mp3");
        expansionFile("patch", 61, "intro.mp3");

        ZipResourceFile both = APKExpansionSupport.getAPKExpansionZipFile(mApp, 60, 61);
        List<String> names = new ArrayList<>();
        for (ZipResourceFile.ZipEntryRO entry : both.getAllEntries()) {
            names.add(entry.mFileName);
        }
        // The patch's intro.mp3 replaces main's in place, and LinkedHashMap keeps the key where
        // main first put it, so intro stays first.
        assertEquals(List.of("intro.mp3", "puff.mp3"), names);
        assertArrayEquals("patch:intro.mp3".getBytes(), read(both.getInputStream("intro.mp3")));
        assertArrayEquals("main:puff.mp3".getBytes(), read(both.getInputStream("puff.mp3")));
        // Patch version 0 leaves the patch out, which leaves main's two entries.
        assertEquals(2, APKExpansionSupport.getAPKExpansionZipFile(mApp, 60, 0).getAllEntries().length);
    }

    @Test
    public void withoutAnExpansionFileSoundManagerStillBuilds() {
        SoundManager sounds = SoundManager.getInstance(mApp);
        // Without a file, the intro sound URI still builds, ending in null.
        assertEquals(SOUNDS + "null", sounds.correctPlayList(SoundConstants.SOUNDTYPE.INTRO).correctRaw());
    }
}
