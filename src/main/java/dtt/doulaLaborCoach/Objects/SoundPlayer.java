/*
 * Plays sound playlists chosen by sound type, or a single file, through one MediaPlayer per
 * instance, reading its volume from the preference key given at construction. playPlayList looks
 * up the playlist for a type. It then either resumes a paused position, or stops the current
 * player and starts the playlist's current entry. stopSound moves the playlist's cursor each time
 * it runs. playingSoundType records what is sounding and is cleared on pause. playOwnAudio instead
 * plays one file path and restarts it on each completion.
 */
package dtt.doulaLaborCoach.Objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import dtt.doulaLaborCoach.Constants.SoundConstants;

import java.util.ArrayList;

public class SoundPlayer implements MediaPlayer.OnPreparedListener {
    private MediaPlayer mMediaPlayer;
    private ArrayList<Playlist> mAllPlayLists;
    private Context mContext;
    /**
     * Millisecond position from pauseSound; 0 means there is nothing to resume, and stopSound and
     * a type change reset it.
     */
    private int pausedAt;
    private SharedPreferences mSharedPreferences;
    private Playlist mPlayList;
    /**
     * Preference key for this player's volume, read with a 0.5 default each time a player starts.
     */
    private String mVolumeKey;
    private String TAG = getClass().getSimpleName();
    private SoundConstants.SOUNDTYPE playingSoundType;

    public SoundPlayer(Context context, String volumeKey, ArrayList<Playlist> playlists) {
        this.mContext = context;
        this.mMediaPlayer = new MediaPlayer();
        this.mVolumeKey = volumeKey;
        mAllPlayLists = playlists;
        pausedAt = 0;
        mSharedPreferences = mContext.getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
        // This listener is on the first player only; players made later set their own listeners.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playingSoundType = null;
            }
        });
    }

    /**
     * The old player, if any, is released and replaced by a new one for the user's file.
     */
    public void playOwnAudio(final String audioPath){
        float currentVolume = mSharedPreferences.getFloat(mVolumeKey, 0.5f);
        if(mMediaPlayer != null){
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setVolume(currentVolume, currentVolume);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting from the completion listener replays the same file each time it ends.
                playAudioLogic(audioPath);
            }
        });
        playAudioLogic(audioPath);
    }
    private void playAudioLogic(final String path){
        // An empty path plays nothing; any other string goes to setDataSource as a path, and any
        // failure is logged, leaving the player silent.
        if(!path.equals("")) {
            try {
                // reset returns the player to idle, which setDataSource requires, also when the
                // player has just finished the same file.
                mMediaPlayer.reset();
                Log.e(TAG, "succes");
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception e) {
                Log.e(TAG, "fail");
                e.printStackTrace();
            }
        }
    }
    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    public Playlist getmPlayList() {
        return mPlayList;
    }

    public void playPlayList(SoundConstants.SOUNDTYPE soundtype){
        // The same playlist object is kept while the type matches, so its cursor and the pause
        // position carry over.
        if(mPlayList == null || mPlayList.getmSoundName() != soundtype){
            mPlayList = correctPlayList(soundtype);
            // A pause position belongs to the previous type's player.
            pausedAt = 0;
        }
        if(pausedAt > 0) {
            resumeSound();
        } else {
            playNextInList();
        }
        playingSoundType = soundtype;
    }

    public SoundConstants.SOUNDTYPE getPlayingSoundType() {
        return playingSoundType;
    }

    private void playNextInList(){
        if(mMediaPlayer != null)
            stopSound();
        float currentVolume = mSharedPreferences.getFloat(mVolumeKey, 0.5f);
        if(mPlayList!= null) {
            // create returns a prepared player or null; with null, nothing plays and mMediaPlayer
            // stays null until a later start.
            mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(mPlayList.correctRaw()));
            Log.d("Media Player", "Media Player is " + mMediaPlayer);
            if(mMediaPlayer != null) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setVolume(currentVolume, currentVolume);
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (mPlayList != null) {
                            // Without looping, playback ends after one entry. The cursor moves on
                            // when the next start stops this player.
                            if (mPlayList.hasToLoop())
                                playNextInList();
                        }
                    }
                });
                mMediaPlayer.start();
            }
        }
        Log.d("SOUNDPLAYER", "Soundplayer play");
    }
    private Playlist correctPlayList(SoundConstants.SOUNDTYPE soundtype){
        for(Playlist playlist : mAllPlayLists){
            if(playlist.getmSoundName() == soundtype){
                return playlist;
            }
        }
        // Null for a type with no playlist; playNextInList then plays nothing.
        return null;
    }

    public void pauseSound(){
        try
        {
            // Only a playing player is paused, so a second pause keeps the first position.
            if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
                mMediaPlayer.pause();
                pausedAt = mMediaPlayer.getCurrentPosition();
                playingSoundType = null;
            }
        } catch (IllegalStateException e) {
        }
    }
    public void resumeSound(){
        // A position of 0 or 1 ms leaves the player untouched.
        if(pausedAt>1){
            mMediaPlayer.seekTo(pausedAt);
            mMediaPlayer.start();
            pausedAt = 0;
        }
        Log.d("SOUNDPLAYER", "Soundplayer resume");
    }
    public void stopSound(){
        if(mMediaPlayer != null) {
            // The released player stays referenced; the next start replaces it.
            mMediaPlayer.release();
        }

        pausedAt = 0;
        if(mPlayList != null) {
            mPlayList.increaseLastPlayed();
        }
        Log.d("SOUNDPLAYER", "Soundplayer stop");
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
