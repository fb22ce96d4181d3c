/*
 * Robolectric tests of the contraction timer on the main screen. Each test starts from
 * TestDevice's fresh install with the English package unpacked. It then presses the voice, rest,
 * puff and pause buttons, or calls MainController directly, and checks the shared Timer held by
 * DoulaApplication, which buttons are selected, the stored preferences, and which package audio
 * file the voice player holds. Time moves forward only when the main looper is idled for a span,
 * and every audio file lasts one second under TestDevice. openMainScreen must run before any
 * button lookup because it is what sets mMain.
 */
package dtt.doulaLaborCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;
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

import dtt.doulaLaborCoach.Activities.MainActivity;
import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.Controllers.MainController;
import dtt.doulaLaborCoach.Objects.PlayMusic;
import dtt.doulaLaborCoach.Objects.Timer;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    /**
     * The app's preference file. The tests write AMOUNT_OPENED and RATE_STATUS into it and read
     * bg_paused back from it.
     */
    private SharedPreferences mPrefs;
    /**
     * Null until openMainScreen builds the activity, so button() fails if called first.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mPrefs = TestDevice.setUp().getSharedPreferences("PREFERENCE_FILE", 0);
        TestDevice.installPackage("en");
    }

    /**
     * The main screen as the second open of the app shows it.
     */
    private void openMainScreen() {
        // The count must be written before the activity is built, so that this start counts as a
        // second open and shows the main screen rather than the first-run flow.
        mPrefs.edit().putInt("AMOUNT_OPENED", 1).commit();
        // setup() runs create, start and resume, so the fragment's buttons exist and can be
        // clicked.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Button button(int id) {
        return mMain.findViewById(id);
    }

    /**
     * Read again on every call rather than cached, so each assertion sees whatever player
     * PlayVoice holds at that moment.
     */
    private static MediaPlayer voicePlayer() throws Exception {
        return (MediaPlayer) TestDevice.staticField("dtt.doulaLaborCoach.Objects.PlayVoice", "voicePlayer");
    }

    private static Timer timer() {
        return DoulaApplication.getmTimer();
    }

    @Test
    public void voiceTimesContractionAndPlaysTheVoicesInTurn() throws Exception {
        openMainScreen();
        button(R.id.main_fragment_voice_button).performClick();

        assertNotNull(timer().getmStartTime());
        assertTrue(button(R.id.main_fragment_voice_button).isSelected());
        assertEquals(TestDevice.packageAudio("en/voice/1.mp3"), shadowOf(voicePlayer()).getDataSource());
        assertTrue(voicePlayer().isPlaying());
        for (int i = 2; i <= 10; i++) {
            // 1001 ms is one past the one-second length of every file, so the current file
            // completes and the next one is loaded. With i running from 2 to 10, files 1 through
            // 10 are checked in order.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
            assertEquals(TestDevice.packageAudio("en/voice/" + i + ".mp3"), shadowOf(voicePlayer()).getDataSource());
        }
    }

    @Test
    public void restTimesIntervalAndEachSwitchStoresTheFinishedState() throws Exception {
        openMainScreen();
        button(R.id.main_fragment_voice_button).performClick();
        button(R.id.main_fragment_rest_button).performClick();

        // Switching to rest stores the contraction that just ended, so the list holds one entry
        // and no interval has been stored yet.
        assertEquals(1, timer().getmContractionList().size());
        assertTrue(button(R.id.main_fragment_rest_button).isSelected());
        assertFalse(button(R.id.main_fragment_voice_button).isSelected());
        assertEquals(TestDevice.packageAudio("en/rest/1.mp3"), shadowOf(voicePlayer()).getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(TestDevice.packageAudio("en/rest/2.mp3"), shadowOf(voicePlayer()).getDataSource());

        // Switching back stores the rest as one interval, while the contraction count stays at 1.
        button(R.id.main_fragment_voice_button).performClick();
        assertEquals(1, timer().getmIntervalList().size());
        assertEquals(1, timer().getmContractionList().size());
    }

    @Test
    public void puffOpensItsOfferWhileLockedAndTimesAContractionOnceUnlocked() throws Exception {
        openMainScreen();
        // With RATE_STATUS unset the puff button is locked. The click opens a dialog with the puff
        // warning title and starts no timing.
        button(R.id.main_fragment_puff_button).performClick();
        assertEquals(mMain.getString(R.string.warning_puff_title), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_custom_textview_title)).getText().toString());
        assertNull(timer().getmStartTime());
        ShadowDialog.getLatestDialog().dismiss();

        // RATE_STATUS true unlocks puff. The button is fetched again before the click, and its
        // background must then come from the purchased drawable.
        mPrefs.edit().putBoolean("RATE_STATUS", true).commit();
        Button puff = button(R.id.main_fragment_puff_button);
        puff.performClick();
        assertNotNull(timer().getmStartTime());
        assertTrue(puff.isSelected());
        assertEquals(R.drawable.main_fragment_puff_button_purchased,
                shadowOf(puff.getBackground()).getCreatedFromResId());
        assertEquals(TestDevice.packageAudio("en/puff/1.mp3"), shadowOf(voicePlayer()).getDataSource());
    }

    @Test
    public void pauseStoresTheStateOnceStopsTheSoundsAndResumesThem() throws Exception {
        openMainScreen();
        assertTrue(PlayMusic.isPlaying());
        button(R.id.main_fragment_voice_button).performClick();
        ToggleButton pause = mMain.findViewById(R.id.main_fragment_pause_imagebutton);

        // The first click pauses. It stores the running contraction once, sets bg_paused, stops
        // both the music and the voice, and deselects the voice button.
        pause.performClick();
        assertEquals(1, timer().getmContractionList().size());
        assertTrue(mPrefs.getBoolean("bg_paused", false));
        assertFalse(PlayMusic.isPlaying());
        assertFalse(voicePlayer().isPlaying());
        assertFalse(button(R.id.main_fragment_voice_button).isSelected());

        // The second click resumes playback. No further contraction is stored, so the count stays
        // at 1.
        pause.performClick();
        assertFalse(mPrefs.getBoolean("bg_paused", true));
        assertTrue(PlayMusic.isPlaying());
        assertTrue(voicePlayer().isPlaying());
        assertEquals(1, timer().getmContractionList().size());
        // The resumed voices go on in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(TestDevice.packageAudio("en/voice/2.mp3"), shadowOf(voicePlayer()).getDataSource());
    }

    @Test
    public void storedTimerComesBackOnTheNextAppStart() {
        openMainScreen();
        button(R.id.main_fragment_voice_button).performClick();
        button(R.id.main_fragment_rest_button).performClick();
        button(R.id.main_fragment_voice_button).performClick();
        // The start is kept in milliseconds, but it is compared only in seconds after the reload.
        long start = timer().getmStartTime().getTimeInMillis();

        ((DoulaApplication) RuntimeEnvironment.getApplication()).onCreate();

        // Stored to the second.
        assertEquals(start / 1000, timer().getmStartTime().getTimeInMillis() / 1000);
        // After re-running the application's onCreate, the voice, rest, voice sequence comes back
        // as one contraction and one interval.
        assertEquals(1, timer().getmContractionList().size());
        assertEquals(1, timer().getmIntervalList().size());
    }

    @Test
    public void controllerRules() {
        // The controller is driven with null arguments and no activity, so only the timing rules
        // act on the shared Timer. An interval pressed before any start leaves the timer
        // unstarted.
        MainController controller = new MainController();
        controller.timeInterval(null);
        assertNull(timer().getmStartTime());

        // A contraction starts the timer; the interval before it is not kept.
        controller.timeContraction(null);
        assertNotNull(timer().getmStartTime());
        assertEquals(0, timer().getmIntervalList().size());

        // Pressing the same state again changes nothing; the other one switches.
        controller.timeContraction(null);
        assertEquals(0, timer().getmContractionList().size());
        controller.timeInterval(null);
        assertEquals(1, timer().getmContractionList().size());

        // Pause stores the current state and clears it: the next press starts a new one.
        controller.pauseTimer();
        // The pause stored the running interval, giving one contraction and one interval.
        assertEquals(1, timer().getmIntervalList().size());
        controller.timeContraction(null);
        controller.pauseTimer();
        // The second pause stored the new contraction, so there are two contractions and still one
        // interval.
        assertEquals(2, timer().getmContractionList().size());
        assertEquals(1, timer().getmIntervalList().size());
    }
}
