/*
 * Plays one looping background track through a MediaPlayer kept in static fields, so all callers
 * share it. The track choice and volume come from the app's "PREFERENCE_FILE" preferences. If the
 * "standard_bg" key holds its own default value, a built-in resource is used; any other value is a
 * user-chosen Uri or path. "VOLUME_BG" gives the volume, 0.5 if unset. Each play variant drops a
 * playing player and creates a new one. pauseAudio keeps the player and its position, and
 * resumeAudio rebuilds a player and seeks to that position.
 */
package dtt.doulaLaborCoach.Objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;

import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.R;

import java.io.IOException;

public class PlayMusic
{
    /**
     * Null before the first play and after stopAudio; every play and resume replaces it.
     */
    static MediaPlayer mediaPlayer;
    private static String audioFile;
    /**
     * Millisecond position saved by pauseAudio and restored by resumeAudio; it is never cleared,
     * so a later resume uses the last pause.
     */
    private static int pausePosition;
    private static SharedPreferences mSharedPreferences;

    public PlayMusic()
    {
        System.out.println("is this null? standard_bg");
        // Reads the track choice at construction; the play and resume methods read it again, so
        // later changes are picked up.
        mSharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
        audioFile = mSharedPreferences.getString("standard_bg", "standard_bg");
    }
    // plays the default background track given by its resource id, unless the user has chosen another file
    public static void playAudio(Context context, int id)
    {
        mSharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
        audioFile = mSharedPreferences.getString("standard_bg", "standard_bg");
        // The volume is read on each play, so a stored change takes effect on the next start even
        // if setVolume was not called.
        float currentVolume = mSharedPreferences.getFloat("VOLUME_BG", 0.5f);
        // Only the exact value "standard_bg" selects the resource id passed in; a missing key
        // yields that same value.
        if(!audioFile.equals("standard_bg"))
        {
            PlayMusic.playAudio(context, audioFile);
            // if there is an audio-file set as background-music, it needs to play that one.
            return;
        }

        // otherwise the default one must be used.
        try
        {
            // Only a player that is playing is released here; isPlaying on an already released
            // player throws IllegalStateException, which is caught.
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.release();
            }
        }
        catch (IllegalStateException e){
            System.out.println("Illegal");
        }
        catch (NullPointerException e){
            System.out.println("Null");
        }
        mediaPlayer = new MediaPlayer();
        // The player from the previous line is discarded; create returns an already prepared
        // player, or null, and then nothing plays.
        mediaPlayer = MediaPlayer.create(context, id);
        if (mediaPlayer != null && !mediaPlayer.isPlaying())
        {
            mediaPlayer.setVolume(currentVolume, currentVolume);
            mediaPlayer.start();
            // Looping is set after start; the track repeats until it is stopped or replaced.
            mediaPlayer.setLooping(true);
        }
    }

    // plays the background music as selected by the user
    public static void playAudio(Context context, Uri track)
    {
        mSharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
        float currentVolume = mSharedPreferences.getFloat("VOLUME_BG", 0.5f);
        try
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.release();
                // Nulling the field sends later calls down the NullPointerException path instead
                // of touching a released player.
                mediaPlayer = null;
            }
        }
        catch (NullPointerException e){

        }
        System.out.println(" "+ track);
        mediaPlayer = new MediaPlayer();
        // Same flow as the resource variant, but for a chosen Uri; create may return null for an
        // unreadable Uri, and then nothing plays.
        mediaPlayer = MediaPlayer.create(context, track);
        if (mediaPlayer != null && !mediaPlayer.isPlaying())
        {
            mediaPlayer.setVolume(currentVolume,currentVolume);
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }
    }
    public static void playAudio(Context context, String trackPath)
    {
        mSharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
        float currentVolume = mSharedPreferences.getFloat("VOLUME_BG", 0.5f);
        try
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        catch (NullPointerException e){

        }
        System.out.println(" "+ trackPath);
        mediaPlayer = new MediaPlayer();
        // trackPath may be any string Uri.parse accepts, such as the stored preference value.
        mediaPlayer = MediaPlayer.create(context, Uri.parse(trackPath));
        if (mediaPlayer != null && !mediaPlayer.isPlaying())
        {
            mediaPlayer.setVolume(currentVolume,currentVolume);
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }
    }

    public static void stopAudio()
    {
        try
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            // A released player is not kept, so later calls see no player.
            mediaPlayer = null;
        }
        catch (NullPointerException | IllegalStateException e){

        }

    }
    public static void pauseAudio()
    {
        try
        {
            mediaPlayer.pause();
            // The player is paused, not released, so it stays for resumeAudio to release.
            pausePosition = mediaPlayer.getCurrentPosition();
            System.out.println(pausePosition);
        }
        catch (NullPointerException e){

        }
    }
    public static void resumeAudio(Context context)
    {
        mSharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
        audioFile = mSharedPreferences.getString("standard_bg", "standard_bg");
        try
        {
            // The paused player is released first; resume always builds a fresh player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        catch (NullPointerException e){

        }
        float currentVolume = mSharedPreferences.getFloat("VOLUME_BG", 0.5f);
        try
        {
            if(audioFile.equals("standard_bg"))
            {
                System.out.println("STANDARD_BG");
                mediaPlayer = new MediaPlayer();
                // The built-in track here is always R.raw.meditate, whatever id was given to
                // playAudio(Context, int).
                mediaPlayer = MediaPlayer.create(context, R.raw.meditate);
                // seekTo works on the prepared player from create; with pausePosition still 0,
                // playback starts from the beginning.
                mediaPlayer.seekTo(pausePosition);
                mediaPlayer.setVolume(currentVolume, currentVolume);
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
            else
            {
                System.out.println(audioFile+ pausePosition);
                mediaPlayer = new MediaPlayer();
                // The chosen file is parsed as a Uri, as playAudio does, so it may be a content Uri
                // or a file path.
                mediaPlayer.setDataSource(context, Uri.parse(audioFile));
                // setDataSource leaves the player unprepared, so prepare must come before seekTo
                // and start; a failure is printed and nothing plays.
                mediaPlayer.prepare();
                mediaPlayer.seekTo(pausePosition);
                mediaPlayer.setVolume(currentVolume, currentVolume);
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
        }
    }
    public static void setVolume(final float volume) {
        System.out.println("VOLUME VALUE IS: "+ volume);
        // Only the live player changes; the stored VOLUME_BG value is left as is and is read again
        // on the next play.
        if(mediaPlayer != null){
            mediaPlayer.setVolume(volume, volume);
        }
    }
    public static boolean isPlaying()
    {
        try
        {
            // False when no player exists or when the player is in a state where isPlaying throws.
            return mediaPlayer.isPlaying();
        }
        catch (IllegalStateException e)
        {
            return  false;
        }
        catch (NullPointerException e)
        {
            return false;
        }
    }
}
