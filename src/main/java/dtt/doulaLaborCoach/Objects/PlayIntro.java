/*
 * Plays a list of audio Uri strings one after another through a single MediaPlayer held in static
 * fields, so every instance and the static methods act on the same player, list position and pause
 * state. The list must be set with audioArrayPath before playAudio, which starts at the first
 * entry. After that, onCompletion builds a player for each next entry and wraps to the first entry
 * after the last, so the list repeats until stopAudio. pauseAudio keeps the position and releases
 * the player, and resumeAudio builds a new player at the same entry and position. A null or
 * wrong-state player is handled by catching the exception, not by checking first.
 */
package dtt.doulaLaborCoach.Objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class PlayIntro implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "PLAYVOICE";
    /**
     * Shared by all instances and the static methods; each start, resume and track change replaces
     * it.
     */
    static MediaPlayer introPlayer;
    /**
     * Index into audioArray of the entry now playing; playAudio and stopAudio reset it to 0, and
     * onCompletion advances it.
     */
    private static int counter = 0;
    private static SharedPreferences mSharedPreferences;
    private static String[] audioArray;
    private static int pausePosition;
    private static boolean pause;
    /**
     * Needed by onCompletion to open the next entry; it is set by playAudio or, for the resume
     * listener, by resumeAudio. Unlike the player, it belongs to each instance.
     */
    private Context context;

    public PlayIntro() {
    }



    public PlayIntro(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    public void audioArrayPath(String[] newAudioArray) {
        audioArray = newAudioArray;
    }

    public void playAudio(Context c, SharedPreferences sharedPreferences, String path) {
        try {
            // Frees the previous player; when no player exists yet, the NullPointerException is
            // caught and ignored.
            introPlayer.release();
        }
        catch (NullPointerException e){

        }
        counter = 0;
        context = c;
        mSharedPreferences = sharedPreferences;

        try {
            if(introPlayer.isPlaying()){
                introPlayer.release();
                counter=0;
            }
        }
        catch(NullPointerException | IllegalStateException e){

        }

        try {


            introPlayer = new MediaPlayer();

            // create returns a prepared player or null; with null, or with no list set, the
            // NullPointerException is caught and nothing plays.
            introPlayer = MediaPlayer.create(c, Uri.parse(audioArray[counter]));
            // Registering this instance makes its onCompletion, using the context stored above,
            // advance through the list.
            introPlayer.setOnCompletionListener(this);
            introPlayer.setLooping(false);
            introPlayer.start();
        }
        catch(NullPointerException e){

        }

        try {
            if (!introPlayer.isPlaying()) {
                introPlayer.start();
                introPlayer.setLooping(false);
            }
        }
        catch(NullPointerException e){

        }
    }

    public static void stopAudio() {
        try {

            introPlayer.stop();
            introPlayer.release();

            counter = 0;
        }
        catch(NullPointerException | IllegalStateException e){

        }

    }

    public static void pauseAudio() {
        try
        {
            pause = true;
            // The position in milliseconds is kept in a static field for resumeAudio, since the
            // player itself is released next.
            pausePosition = introPlayer.getCurrentPosition();
            introPlayer.release();

        }
        catch (IllegalStateException | NullPointerException e)
        {

        }
        try
        {
            introPlayer.pause();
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
        PlayIntro next = new PlayIntro();
        next.context = context;
        try {
            introPlayer.release();
        }
        catch(NullPointerException e){

        }

        try {
            introPlayer = new MediaPlayer();

            // Opens the same entry as before the pause; seekTo then restores the saved millisecond
            // position.
            introPlayer = MediaPlayer.create(context, Uri.parse(audioArray[counter]));
            introPlayer.setOnCompletionListener(next);
            pause = false;
            introPlayer.seekTo(pausePosition);
            introPlayer.start();
        } catch (NullPointerException e) {

        } catch (ArrayIndexOutOfBoundsException e) {
            // Reached when counter points past the end of the list; playback restarts at the first
            // entry but still seeks to the saved position.
            introPlayer = new MediaPlayer();

            introPlayer = MediaPlayer.create(context, Uri.parse(audioArray[0]));
            introPlayer.setOnCompletionListener(next);
            pause = false;
            introPlayer.seekTo(pausePosition);
            introPlayer.start();
        }
    }
    public static boolean isPlaying()
    {
        // True whenever a player object exists, whether or not it is sounding; isPlayingSound asks
        // the player itself.
        if (introPlayer != null)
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
            if(introPlayer.isPlaying())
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
            introPlayer.setVolume(volume, volume);
        }
        catch (NullPointerException | IllegalStateException e){

        }
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        try
        {
            // The counter is advanced before the lookup: with three entries it goes 0, 1, 2 and
            // then 3, whose lookup throws and is handled below.
            counter += 1;
            introPlayer.release();
            introPlayer = new MediaPlayer();
            introPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            introPlayer.setDataSource(context, Uri.parse(audioArray[counter]));
            introPlayer.setOnCompletionListener(this);
            // prepare blocks until the data source is ready, so start can follow directly.
            introPlayer.prepare();
            introPlayer.start();
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // Wraps to the first entry; the fresh player made before the failed lookup is released
            // and replaced.
            counter = 0;
            introPlayer.release();
            introPlayer = new MediaPlayer();
            introPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                introPlayer.setDataSource(context, Uri.parse(audioArray[counter]));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            introPlayer.setOnCompletionListener(this);
            try {
                introPlayer.prepare();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            introPlayer.start();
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
