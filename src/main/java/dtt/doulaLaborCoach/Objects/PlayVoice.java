/*
 * Steps through a list of voice recordings given as Uri strings, playing them one after another
 * through a MediaPlayer kept in static fields. All instances and the static methods share one
 * player, one list position and one pause flag, separate from PlayIntro's, so both can sound at
 * once. playAudio plays the list set with audioArrayPath from its first entry. Each completion
 * opens the next entry, wrapping to the first after the last, until stopAudio. pauseAudio records
 * the position and releases the player. resumeAudio builds a new player at the same entry and
 * position, with a fresh listener instance that carries the context.
 */
package dtt.doulaLaborCoach.Objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class PlayVoice implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "PLAYVOICE";
    static MediaPlayer voicePlayer;
    /**
     * Index of the current entry; onCompletion increments it, and playAudio and stopAudio set it
     * to 0.
     */
    private static int counter = 0;
    private static SharedPreferences mSharedPreferences;
    private static String[] audioArray;
    private static int pausePosition;
    /**
     * Set by pauseAudio and cleared by resumeAudio and pauseFalse; checkPause lets callers tell a
     * paused voice from a stopped one.
     */
    private static boolean pause;
    /**
     * Only onCompletion reads it, to open the next entry; resumeAudio sets it on the listener it
     * creates.
     */
    private Context context;

    public PlayVoice() {
    }



    public PlayVoice(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    public void audioArrayPath(String[] newAudioArray) {
        audioArray = newAudioArray;
    }

    public void playAudio(Context c, SharedPreferences sharedPreferences, String path) {
        try {
            voicePlayer.release();
        }
        catch (NullPointerException e){

        }
        counter = 0;
        context = c;
        mSharedPreferences = sharedPreferences;

        try {
            // isPlaying on the player released just above throws IllegalStateException, which is
            // caught here.
            if(voicePlayer.isPlaying()){
                voicePlayer.release();
                counter=0;
            }
        }
        catch(NullPointerException | IllegalStateException e){

        }

        try {


            voicePlayer = new MediaPlayer();

            // create returns the player already prepared, or null for an unreadable entry; a null
            // player or an unset list leads to a caught NullPointerException.
            voicePlayer = MediaPlayer.create(c, Uri.parse(audioArray[counter]));
            voicePlayer.setOnCompletionListener(this);
            voicePlayer.setLooping(false);
            voicePlayer.start();
        }
        catch(NullPointerException e){

        }

        try {
            // Starts the player if the block above did not leave it playing.
            if (!voicePlayer.isPlaying()) {
                voicePlayer.start();
                voicePlayer.setLooping(false);
            }
        }
        catch(NullPointerException e){

        }
    }

    public static void stopAudio() {
        try {

            voicePlayer.stop();
            voicePlayer.release();

            counter = 0;
        }
        catch(NullPointerException | IllegalStateException e){

        }

    }

    public static void pauseAudio() {
        try
        {
            pause = true;
            // The position is read before release, since a released player can no longer report
            // it.
            pausePosition = voicePlayer.getCurrentPosition();
            voicePlayer.release();

        }
        catch (IllegalStateException | NullPointerException e)
        {

        }
        try
        {
            voicePlayer.pause();
        }
        catch (IllegalStateException | NullPointerException e)
        {

        }
    }
    public void pauseFalse()
    {
        pause = false;
    }
    public static boolean checkPause()
    {
        return pause;
    }

    public static void resumeAudio(Context context) {
        // The rebuilt player goes on through the entries as the one from playAudio does.
        PlayVoice next = new PlayVoice();
        next.context = context;
        try {
            voicePlayer.release();
        }
        catch(NullPointerException e){

        }

        try {
            voicePlayer = new MediaPlayer();

            // counter was left at the paused entry, so playback resumes within the same recording.
            voicePlayer = MediaPlayer.create(context, Uri.parse(audioArray[counter]));
            voicePlayer.setOnCompletionListener(next);
            pause = false;
            voicePlayer.seekTo(pausePosition);
            voicePlayer.start();
        } catch (NullPointerException e) {

        } catch (ArrayIndexOutOfBoundsException e) {
            // Runs when counter points past the end of the list; entry 0 is opened, but the saved
            // position is still applied.
            voicePlayer = new MediaPlayer();

            voicePlayer = MediaPlayer.create(context, Uri.parse(audioArray[0]));
            voicePlayer.setOnCompletionListener(next);
            pause = false;
            voicePlayer.seekTo(pausePosition);
            voicePlayer.start();
        }
    }
    public static boolean isPlaying()
    {
        // Checks only that a player object exists; isPlayingSound asks whether it is sounding.
        if (voicePlayer != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    public static boolean isPlayingSound() {
        try
        {
            if(voicePlayer.isPlaying())
            {
                return true;
            }
            else
            {
                return false;

            }

        }
        catch(NullPointerException e)
        {
            return false;
        }
        catch(IllegalStateException e)
        {
            return  false;
        }


    }
    public static void setVolume(final float volume) {
        try {
            System.out.println("VOLUME VALUE IS: "+ volume);
            // Applies to the current player only; players built later by onCompletion or
            // resumeAudio get no setVolume call.
            voicePlayer.setVolume(volume, volume);
        }
        catch (NullPointerException | IllegalStateException e){

        }
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        try
        {
            // The counter is incremented before the lookup: with two entries it goes 0, 1, then 2,
            // which throws and is wrapped below.
            counter += 1;
            voicePlayer.release();
            voicePlayer = new MediaPlayer();
            voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            voicePlayer.setDataSource(context, Uri.parse(audioArray[counter]));
            voicePlayer.setOnCompletionListener(this);
            // prepare runs synchronously, so start follows at once; if an IOException is thrown
            // here, it is printed and playback stops.
            voicePlayer.prepare();
            voicePlayer.start();
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // Back to the first entry; the player created before the failed lookup is released and
            // another is built. A failure in each later step is printed, and the steps after it
            // still run.
            counter = 0;
            voicePlayer.release();
            voicePlayer = new MediaPlayer();
            voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                voicePlayer.setDataSource(context, Uri.parse(audioArray[counter]));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            voicePlayer.setOnCompletionListener(this);
            try {
                voicePlayer.prepare();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            voicePlayer.start();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
    }
}
