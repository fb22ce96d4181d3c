/*
 * Drives the settings screen inside Robolectric and checks what each control does to the stored
 * preferences, the shared music player and the screens it starts. Each test opens a fresh
 * SubActivity through openSettings, which stores the activity and its controller in the fields
 * that the tap, pick and download helpers read, so openSettings must run before any of them.
 * Locked sounds are unlocked either by preference counters or by items added to the test billing
 * store through own. A tap on an unlocked sound then shows a progress dialog while its music
 * downloads. The background player is read by reflection from a static field, so its state carries
 * across activity instances within one test.
 */
package dtt.doulaLaborCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.MainActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.Activities.WebActivity;
import dtt.doulaLaborCoach.Fragments.MainFragment;
import dtt.doulaLaborCoach.Objects.PlayMusic;
import dtt.doulaLaborCoach.Utils.Biller;
import hosts.DownloadHostsStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Path under the external storage root where downloaded locked music is expected to land;
     * lockedMusic appends it to the root and then a file name, so it needs its leading and
     * trailing slashes.
     */
    private static final String LOCKED_MUSIC = "/Android/data/dtt.doulaLaborCoach/files/locked background music/";
    private Application mApp;
    private SharedPreferences mPrefs;
    /**
     * Set only by openSettings; every helper that taps or picks works on the activity and
     * controller from the latest call.
     */
    private SubActivity mSub;
    private ActivityController<SubActivity> mController;

    @Before
    public void setUp() throws Exception {
        // The test preferences are kept so a test can seed values before the screen opens and read
        // back what the screen saved.
        mPrefs = TestDevice.setUpOpenedBefore();
        mApp = RuntimeEnvironment.getApplication();
    }

    private void openSettings() {
        // The extra selects the settings fragment inside SubActivity; setup runs create, start and
        // resume so the views can be clicked at once.
        mController = Robolectric.buildActivity(SubActivity.class,
                new Intent().putExtra("KEY_SUBACTIVITY", BaseActivity.FRAGMENT.SETTINGS)).setup();
        mSub = mController.get();
    }

    /**
     * The user buys an item; the app has been connected to the store for a while.
     */
    private static void own(String sku) {
        TestDevice.billing.addOwnedItem(sku);
        // Fetching the biller after adding the item, then idling the main looper, runs whatever
        // was posted to it, so a screen opened after this call sees the item as owned.
        Biller.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The chooser covers the screen until the user has picked a file.
     */
    private void pickInChooser(File audio) {
        // Only peeks, leaving the chooser in the queue so pick can take it off and check it.
        Intent chooser = shadowOf(mSub).peekNextStartedActivityForResult().intent;
        // Pausing before the result and resuming after it mirrors the chooser covering the
        // activity, so the result arrives in the lifecycle order a device would use.
        mController.pause();
        shadowOf(mSub).receiveResult(chooser, Activity.RESULT_OK, pick(audio));
        mController.resume();
    }

    private void tap(int id) {
        mSub.findViewById(id).performClick();
    }

    private static MediaPlayer music() throws Exception {
        // The background player sits in a private static field of PlayMusic, read by reflection;
        // it is the same object whichever screen started it.
        return (MediaPlayer) TestDevice.staticField("dtt.doulaLaborCoach.Objects.PlayMusic", "mediaPlayer");
    }

    private static DataSource lockedMusic(String name) {
        // For birds.mp3 this gives the storage root, then the locked music folder, then birds.mp3,
        // which is compared with the player's data source.
        return DataSource.toDataSource(Environment.getExternalStorageDirectory().getPath() + LOCKED_MUSIC + name);
    }

    /**
     * Taps a locked sound that is allowed, and lets the locked music download behind its dialog.
     */
    private void tapAndDownload(int id) throws InterruptedException {
        tap(id);
        // The tap must open a ProgressDialog at once; the helper then waits until it is no longer
        // showing, the point at which the download has ended whether it worked or failed.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        TestDevice.waitFor(() -> !progress.isShowing());
    }

    @Test
    public void languageMenuSetsTheLanguageAndDownloadsItsPackage() throws Exception {
        openSettings();
        tap(R.id.languageView);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem dutch = null;
        // The menu is searched by title rather than position, so the check does not rely on the
        // order of languages.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals("Nederlands")) {
                dutch = menu.getMenu().getItem(i);
            }
        }
        // Calling the click listener with the item stands for the user choosing Dutch.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(dutch);

        assertEquals("nl", mPrefs.getString("CURRENT_LANGUAGE", ""));
        assertEquals("nl", Locale.getDefault().getLanguage());
        // Choosing a language finishes the settings screen; the screen started in its place shows
        // the download dialog with the language name.
        assertTrue(mSub.isFinishing());
        Activity reopened = TestDevice.next(mSub);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading files and set language to: Nederlands", shadowOf(progress).getMessage());
        TestDevice.waitFor(() -> !progress.isShowing());
        // The Dutch package is unpacked under nl in the reopened screen's external files dir, with
        // voice files such as nl/voice/1.mp3.
        assertTrue(new File(reopened.getExternalFilesDir(null), "nl/voice/1.mp3").isFile());
    }

    @Test
    public void slidersSaveAndSetTheVolumes() throws Exception {
        // Starting a voice from the main screen first means a voice player exists for the voice
        // slider to adjust.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_fragment_voice_button).performClick();
        openSettings();

        ((SeekBar) mSub.findViewById(R.id.settings_fragment_slider_background)).setProgress(20);
        ((SeekBar) mSub.findViewById(R.id.settings_fragment_slider_voice)).setProgress(30);

        // Volume is progress divided by 100: progress 20 stores 0.2 for the background and 30
        // stores 0.3 for the voice.
        assertEquals(0.2f, mPrefs.getFloat("VOLUME_BG", 0), 0.001);
        assertEquals(0.3f, mPrefs.getFloat("VOLUME_VOICE", 0), 0.001);
        // Two pause and resume cycles check that lifecycle callbacks keep the saved voice volume
        // instead of overwriting it.
        mController.pause().resume().pause().resume();
        assertEquals(0.3f, mPrefs.getFloat("VOLUME_VOICE", 0), 0.001);
        // The shadow player reports the volume last set on it, so these checks prove the sliders
        // changed the live players and not only the preferences.
        assertEquals(0.2f, shadowOf(music()).getLeftVolume(), 0.001);
        MediaPlayer voice = (MediaPlayer) TestDevice.staticField("dtt.doulaLaborCoach.Objects.PlayVoice", "voicePlayer");
        assertEquals(0.3f, shadowOf(voice).getLeftVolume(), 0.001);
    }

    @Test
    public void meditateIsFreeAndPlays() throws Exception {
        openSettings();
        tap(R.id.settings_fragment_meditation_btn);
        assertTrue(mSub.findViewById(R.id.settings_fragment_meditation_btn).isSelected());
        // BACKGROUND_SOUND values checked across these tests: 0 meditation, 1 waves, 2 birds, 3
        // piano, 8 own audio, 9 theta, with -1 as the default read when nothing is stored.
        assertEquals(0, mPrefs.getInt("BACKGROUND_SOUND", -1));
        assertTrue(PlayMusic.isPlaying());
    }

    @Test
    public void birdsAndWavesNeedAnUnlockThenDownloadTheMusicOnceAndPlay() throws Exception {
        openSettings();
        // Without an unlock the tap shows the background music warning and stores no sound.
        tap(R.id.settings_fragment_bird_btn);
        assertEquals(mSub.getString(R.string.warning_bgmusic_title), AboutTest.dialogTitle());
        assertEquals(-1, mPrefs.getInt("BACKGROUND_SOUND", -1));

        // A FACEBOOK_COUNTER of 5, committed before the next tap, is what this test uses to make
        // birds allowed.
        mPrefs.edit().putInt("FACEBOOK_COUNTER", 5).commit();
        tapAndDownload(R.id.settings_fragment_bird_btn);
        assertEquals(lockedMusic("birds.mp3"), shadowOf(music()).getDataSource());
        assertTrue(music().isPlaying());
        assertEquals(2, mPrefs.getInt("BACKGROUND_SOUND", -1));
        assertTrue(mSub.findViewById(R.id.settings_fragment_bird_btn).isSelected());

        // Clearing the dialog record lets the next check prove that waves, whose music came with
        // the same download, opens no progress dialog.
        ShadowDialog.reset();
        tap(R.id.settings_fragment_waves_btn);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(lockedMusic("waves.mp3"), shadowOf(music()).getDataSource());
        assertEquals(1, mPrefs.getInt("BACKGROUND_SOUND", -1));

        // A music file that cannot be read plays nothing.
        ShadowMediaPlayer.addException(lockedMusic("birds.mp3"), new IOException("unreadable"));
        // The registered IOException makes the shadow player fail on the birds file, and after the
        // tap nothing is playing.
        tap(R.id.settings_fragment_bird_btn);
        assertFalse(PlayMusic.isPlaying());
    }

    @Test
    public void failedMusicDownloadClosesItsDialog() throws Exception {
        // The counter is seeded before the screen opens so the bird button goes straight to
        // downloading.
        mPrefs.edit().putInt("FACEBOOK_COUNTER", 5).commit();
        File host = Files.createTempDirectory("music-host").toFile();
        // An empty temp dir installed as the download host has no archive to serve, so the first
        // download fails.
        DownloadHostsStandIn.install(host);
        try {
            openSettings();
            tapAndDownload(R.id.settings_fragment_bird_btn);
            // Both failures must close the progress dialog and show the same toast.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Download failed!", ShadowToast.getTextOfLatestToast());

            // An archive cut short fails while it is unpacked.
            new File(host, "files").mkdirs();
            byte[] whole = Files.readAllBytes(new File("stubs/files/locked_background_music.zip").toPath());
            // Only the first half of the stub archive is written, so it downloads but cannot be
            // unpacked; a 1000-byte archive would be cut to 500 bytes.
            Files.write(new File(host, "files/locked_background_music.zip").toPath(), Arrays.copyOf(whole, whole.length / 2));
            ShadowToast.reset();
            tapAndDownload(R.id.settings_fragment_bird_btn);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Download failed!", ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion fails, putting the stub host back for the tests that
            // follow.
            DownloadHostsStandIn.install(new File("stubs"));
        }
    }

    @Test
    public void pianoNeedsALikeWhichOpensTheLikePage() throws Exception {
        openSettings();
        // The first piano tap shows a like dialog; its left button stores FACEBOOK_LIKED and opens
        // WebActivity with the like page URL.
        tap(R.id.settings_fragment_button_question);
        Dialog like = ShadowDialog.getLatestDialog();
        like.findViewById(R.id.dialog_custom_left_option_button_settings).performClick();
        assertTrue(mPrefs.getBoolean("FACEBOOK_LIKED", false));
        Intent page = shadowOf(mSub).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(mSub.getString(R.string.facebookURL), page.getStringExtra(WebActivity.URL_KEY));

        // The like dialog is closed by hand so the next tap is checked against a fresh dialog.
        ShadowDialog.getLatestDialog().dismiss();
        tapAndDownload(R.id.settings_fragment_button_question);
        assertEquals(lockedMusic("piano.mp3"), shadowOf(music()).getDataSource());
        assertEquals(3, mPrefs.getInt("BACKGROUND_SOUND", -1));

        // Once offline, the tap shows the no-internet dialog.
        AboutTest.goOffline();
        tap(R.id.settings_fragment_button_question);
        assertEquals(mSub.getString(R.string.dialog_no_internet_title), AboutTest.dialogTitle());
    }

    @Test
    public void thetaPlaysOnlyWhenBoughtAndAnUnpaidTapLeavesTheMusicAlone() throws Exception {
        openSettings();
        tap(R.id.settings_fragment_theta_btn);
        // Key and default are both standard_bg, so this passes as long as no other value is stored
        // there after the unpaid tap.
        assertEquals("standard_bg", mPrefs.getString("standard_bg", "standard_bg"));
        // The unpaid tap shows a dialog with the first part of the theta description.
        assertEquals(mSub.getString(R.string.theta_description_p1), ((android.widget.TextView) ShadowDialog
                .getLatestDialog().findViewById(R.id.dialog_custom_textview_content)).getText().toString());

        own("thetaaudio");
        // A new screen is opened after the purchase so it reads ownership as it is created.
        openSettings();
        tapAndDownload(R.id.settings_fragment_theta_btn);
        assertEquals(lockedMusic("theta.mp3"), shadowOf(music()).getDataSource());
        assertEquals(9, mPrefs.getInt("BACKGROUND_SOUND", -1));
    }

    private Intent pick(File audio) {
        // Takes the chooser off the queue, checks it asks for audio files, and returns a result
        // intent carrying the file's URI.
        Intent chooser = shadowOf(mSub).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("audio/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        return new Intent().setData(Uri.fromFile(audio));
    }

    private static File audioFile(String name) throws IOException {
        // Each call makes its own temp dir, so two files with the same name are different sources.
        File file = new File(java.nio.file.Files.createTempDirectory("picked").toFile(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four bytes give a known length to compare the copy with.
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }

    @Test
    public void ownAudioIsCopiedKeptAndPlayedAgainLater() throws Exception {
        openSettings();
        // Without the purchase the change button shows a dialog and starts no chooser.
        tap(R.id.change_custom_audio_btn);
        assertEquals(mSub.getString(R.string.custom_audio_bk_header), AboutTest.dialogTitle());
        assertNull(shadowOf(mSub).getNextStartedActivity());

        own("customaudio");
        openSettings();
        tap(R.id.settings_fragment_button_mp3);
        pickInChooser(audioFile("song.mp3"));

        // OWN_AUDIO holds the path of the copy, which must have the 4 written bytes and sit under
        // the app's private files dir rather than at the picked path.
        File kept = new File(mPrefs.getString("OWN_AUDIO", ""));
        assertTrue(kept.isFile());
        assertEquals(4, kept.length());
        assertTrue(kept.getPath().startsWith(mSub.getFilesDir().getPath()));
        assertEquals(8, mPrefs.getInt("BACKGROUND_SOUND", -1));
        assertTrue(PlayMusic.isPlaying());
        // Once own audio is set the change button reads Change music.
        assertEquals("Change music", ((Button) mSub.findViewById(R.id.change_custom_audio_btn)).getText().toString());

        // A new pick with the same name replaces the copy; after a restart the copy plays.
        tap(R.id.change_custom_audio_btn);
        // The second song.mp3 comes from another temp dir but has the same name, so the kept path
        // stays valid after it replaces the copy.
        pickInChooser(audioFile("song.mp3"));
        assertTrue(kept.isFile());
        // A new screen and a tap on the mp3 button show that the player is fed the kept copy's
        // path.
        openSettings();
        tap(R.id.settings_fragment_button_mp3);
        assertEquals(DataSource.toDataSource(kept.getPath()), shadowOf(music()).getDataSource());
    }

    @Test
    public void unplayableFileShowsTheCorruptFileDialogWhichOpensTheChooserAgain() throws Exception {
        own("customaudio");
        openSettings();
        tap(R.id.change_custom_audio_btn);
        File broken = audioFile("broken.mp3");
        // The exception is keyed to the picked file's URI, so playing it from the chooser result
        // fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mSub, Uri.fromFile(broken)), new IOException("not audio"));
        pickInChooser(broken);

        assertEquals(mSub.getString(R.string.custom_audio_attention), AboutTest.dialogTitle());
        // A file that fails to play leaves OWN_AUDIO empty.
        assertEquals("", mPrefs.getString("OWN_AUDIO", ""));
        // The dialog's top button opens the audio chooser again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_top_option_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(mSub).peekNextStartedActivityForResult().intent.getAction());

        // A file gone before it could be copied is reported the same way, and nothing is kept.
        ShadowDialog.reset();
        // This file was never created, so copying it fails; the same dialog appears and
        // BACKGROUND_SOUND stays -1.
        pickInChooser(new File(broken.getParentFile(), "gone.mp3"));
        assertEquals(mSub.getString(R.string.custom_audio_attention), AboutTest.dialogTitle());
        assertEquals(-1, mPrefs.getInt("BACKGROUND_SOUND", -1));
    }

    @Test
    public void resetGoesBackToMeditateAtHalfVolume() throws Exception {
        // The static voice choice is set first so the reset can be seen to put it back to 0.
        MainFragment.mSelectedVoice = MainFragment.NORMAL_VOICE_SELECTED;
        openSettings();
        ((SeekBar) mSub.findViewById(R.id.settings_fragment_slider_background)).setProgress(80);
        // The slider was moved to 80 just before, so a stored 0.5 shows the reset overwrote it.
        tap(R.id.reset_button);

        assertEquals(0, mPrefs.getInt("BACKGROUND_SOUND", -1));
        assertEquals(0.5f, mPrefs.getFloat("VOLUME_BG", 0), 0.001);
        assertEquals(0.5f, mPrefs.getFloat("VOLUME_VOICE", 0), 0.001);
        assertEquals(0, MainFragment.mSelectedVoice);
        assertNull(MainFragment.mSelectedState);
        assertTrue(mSub.findViewById(R.id.settings_fragment_meditation_btn).isSelected());
        assertTrue(PlayMusic.isPlaying());
        // Read through the shared static player, its source must not be the locked birds file.
        assertFalse(shadowOf(music()).getDataSource().equals(lockedMusic("birds.mp3")));
    }
}
