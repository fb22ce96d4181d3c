/*
 * Plays the app's audio through two SoundPlayer instances: a background player holding five
 * looping ambient playlists and a voice player holding four non-looping coaching playlists. Each
 * playlist is built by mapping a sound type to one or more content URIs, which point at entries
 * inside the APK expansion zip file. A single shared instance is kept, and SharedPreferences
 * supply the chosen background and voice sounds, the voice on/off switch, a user-picked audio path
 * and an intro counter. The instance listens to the same preference file, so a new background
 * choice rebuilds that player and volume changes go straight to the live MediaPlayers. The
 * backGroundPaused flag blocks background playback requests after a global pause until a resume or
 * an explicit play clears it.
 */
package dtt.doulaLaborCoach.Managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import download.zipfile.APKExpansionSupport;
import download.zipfile.ZipResourceFile;

import dtt.doulaLaborCoach.Activities.DownloaderActivity;
import dtt.doulaLaborCoach.Constants.SoundConstants;
import dtt.doulaLaborCoach.Objects.Playlist;
import dtt.doulaLaborCoach.Objects.SoundPlayer;
import dtt.doulaLaborCoach.R;

import java.io.IOException;
import java.util.ArrayList;

import provider.ZipFileContentProvider;

public class SoundManager implements SharedPreferences.OnSharedPreferenceChangeListener
{
	// Class to manage different sounds
	private static final String TAG = SoundManager.class.getSimpleName();

	/**
	 * Lazily created by getInstance; there is no lock around the null check.
	 */
	private static SoundManager mInstance;
	private SoundPlayer mBackgroundSoundPlayer;
	private SoundPlayer mVoiceSoundPlayer;
	/**
	 * Public and static. It is set true by stopBackgroundSound and false after a user-picked audio
	 * file starts in playBackgroundOwnAudio().
	 */
	public static boolean noBackgroundSoundToResume;
	private boolean voiceSoundPaused;

	private SharedPreferences mSharedPreferences;
	private Context mContext;

	/**
	 * Set true by pauseAllSounds or playBackgroundOwnAudio(true). While it is set,
	 * playBackgroundSound and both playBackgroundOwnAudio variants do nothing.
	 */
	private boolean backGroundPaused;

	private SoundManager(Context context)
	{
		this.mContext = context;
		// Both players are built before the preferences field is assigned, which works because
		// correctPlayList only reads resources and never preferences.
		this.initBackGroundPlayer();
		this.initVoicePlayer();
		backGroundPaused = false;

		// The change listener is registered on "PREFERENCE_FILE", and VOICE_SOUND,
		// VOICE_SOUND_ENABLED and INTRO_COUNTER are read from and written to the same file.
		mSharedPreferences = mContext.getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);



	}

	/**
	 * Only the Context from the first call is stored; contexts passed in later calls are ignored.
	 */
	public static SoundManager getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new SoundManager(context);
		}
		return mInstance;

	}

	/**
	 * Playlists are added in this fixed order: MEDITATE, WAVES, FACEBOOK, BIRDS, THETA. Each of
	 * them loops, because correctPlayList marks every background type as repeat.
	 */
	private void initBackGroundPlayer()
	{
		ArrayList<Playlist> backgroundPlaylists = new ArrayList<>();
		backgroundPlaylists.add(correctPlayList(SoundConstants.SOUNDTYPE.MEDITATE));
		backgroundPlaylists.add(correctPlayList(SoundConstants.SOUNDTYPE.WAVES));
		backgroundPlaylists.add(correctPlayList(SoundConstants.SOUNDTYPE.FACEBOOK));
		backgroundPlaylists.add(correctPlayList(SoundConstants.SOUNDTYPE.BIRDS));
		backgroundPlaylists.add(correctPlayList(SoundConstants.SOUNDTYPE.THETA));

		// The old player is stopped before it is replaced, so a rebuild from
		// onSharedPreferenceChanged ends the sound that was playing and does not leave it running
		// unreferenced.
		if (mBackgroundSoundPlayer != null)
		{
			mBackgroundSoundPlayer.stopSound();
			mBackgroundSoundPlayer = null;
		}
		this.mBackgroundSoundPlayer = new SoundPlayer(mContext, "VOLUME_BG", backgroundPlaylists);
	}

	/**
	 * Voice playlists are INTRO, REST, PUFF and VOICE, and none of them repeats.
	 */
	private void initVoicePlayer()
	{
		ArrayList<Playlist> voicePlaylists = new ArrayList<>();
		voicePlaylists.add(correctPlayList(SoundConstants.SOUNDTYPE.INTRO));
		voicePlaylists.add(correctPlayList(SoundConstants.SOUNDTYPE.REST));
		voicePlaylists.add(correctPlayList(SoundConstants.SOUNDTYPE.PUFF));
		voicePlaylists.add(correctPlayList(SoundConstants.SOUNDTYPE.VOICE));
		this.mVoiceSoundPlayer = new SoundPlayer(mContext, "VOLUME_VOICE", voicePlaylists);
	}

	public void playBackgroundSound()
	{
		// Re-read from "PREFERENCE_FILE" each time.
		mSharedPreferences = mContext.getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
		if (!backGroundPaused){
			// When no choice is saved, the MEDITATE id is used. An id that getBGWithID cannot
			// match gives null, and then nothing is played.
			int soundId = mSharedPreferences.getInt("BACKGROUND_SOUND", SoundConstants.SOUNDTYPE.MEDITATE.getId());
			SoundConstants.SOUNDTYPE s = SoundConstants.SOUNDTYPE.getBGWithID(soundId);
			Log.d("Sound", "background saved: "+ soundId );
			Log.d("Sound", "sound:  " + s);
			if (s != null){
				mBackgroundSoundPlayer.playPlayList(s);
				Log.d("Sound", "playing sound:  " + s);
			}
			backGroundPaused = false;
		}
	}

	/**
	 * The path comes from OWN_AUDIO and is an empty string when nothing is saved. The player is
	 * stopped first so the chosen file does not overlap a playlist.
	 */
	public void playBackgroundOwnAudio(){
		mSharedPreferences = mContext.getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
		if (!backGroundPaused){
			String audioPath = mSharedPreferences.getString("OWN_AUDIO", "");
			Log.d("Sound", "background saved: "+ audioPath );

			mBackgroundSoundPlayer.stopSound();  // moet gestopt worden voordat er een nieuw sound wordt afgespeeld!
			mBackgroundSoundPlayer.playOwnAudio(audioPath);
			backGroundPaused = false;
			noBackgroundSoundToResume = false; // een eigen sound kan gepauzeerd en hervat worden.
		}
	}
	
	/**
	 * The argument is stored before it is checked, so passing true both skips playback and leaves
	 * background playback blocked until something clears the flag. Unlike the no-argument version,
	 * this one leaves noBackgroundSoundToResume unchanged.
	 */
	public void playBackgroundOwnAudio(boolean paused){
		backGroundPaused = paused;
		Log.d("Sound", "playing background sound");
		mSharedPreferences = mContext.getSharedPreferences("PREFERENCE_FILE", Context.MODE_PRIVATE);
		Log.d("Sound", "shared prefs: " + mSharedPreferences);
		Log.d("Sound", "backgroundpaused?: " + backGroundPaused );
		if (!backGroundPaused){
			String audioPath = mSharedPreferences.getString("OWN_AUDIO", "");
			Log.d("Sound", "background saved: "+ audioPath );

			mBackgroundSoundPlayer.stopSound();
			mBackgroundSoundPlayer.playOwnAudio(audioPath);
			backGroundPaused = false;
		}
	}

	/**
	 * An IllegalStateException from the media layer is logged and swallowed, so a caller never
	 * sees a failed intro start.
	 */
	public void startIntroOnly(){
		try
		{
			mVoiceSoundPlayer.playPlayList(SoundConstants.SOUNDTYPE.INTRO);
		}
		catch(IllegalStateException e)
		{
			Log.e(TAG, "Failed to play intro sounds with error: " + e);
		}
	}

	/**
	 * The pause happens only when the voice player's current playlist is INTRO. It calls the
	 * MediaPlayer directly instead of going through SoundPlayer.pauseSound.
	 */
	public void pauseIntroOnly(){
		if (mVoiceSoundPlayer.getmPlayList() != null){
			if (mVoiceSoundPlayer.getmPlayList().getmSoundName() == SoundConstants.SOUNDTYPE.INTRO){
				try
				{
					mVoiceSoundPlayer.getmMediaPlayer().pause();
				}
				catch(IllegalStateException e)
				{
					Log.e(TAG, "Failed to pause intro sounds with error: " + e);
				}
			}
		}
	}

	/**
	 * This ignores backGroundPaused and clears it, so it can restart background sound after
	 * pauseAllSounds.
	 */
	public void playThisBackgroundSound(SoundConstants.SOUNDTYPE type)
	{
		mBackgroundSoundPlayer.playPlayList(type);
		backGroundPaused = false;
	}

	public void startVoiceSound()
	{
		// The sound type is read even when voice is disabled. When no choice is saved, it defaults
		// to VOICE.
		SoundConstants.SOUNDTYPE s = SoundConstants.SOUNDTYPE.getVoiceWithID(mSharedPreferences.getInt("VOICE_SOUND", SoundConstants.SOUNDTYPE.VOICE.getId()));
		Log.i("CHECK", "de sharedpref: " + mSharedPreferences.getBoolean("VOICE_SOUND_ENABLED", true));
		if(mSharedPreferences.getBoolean("VOICE_SOUND_ENABLED", true))
		{
			mVoiceSoundPlayer.playPlayList(s);
		}
	}

	public void setVoiceSoundBoolOn(){
		Log.i("CHECK", "setVoiceSoundBoolOn wordt uitgevoerd.");
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("VOICE_SOUND_ENABLED", true);
		// apply writes to disk in the background but updates the in-memory map at once, so the log
		// on the next line already shows the new value. The write also fires
		// onSharedPreferenceChanged, which only logs this key.
		editor.apply();
		Log.i("CHECK", "de sharedpref: " + mSharedPreferences.getBoolean("VOICE_SOUND_ENABLED", false));
	}

	public void setVoiceSoundBoolOff() {
		Log.i("CHECK", "setVoiceSoundBoolOff wordt uitgevoerd.");
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("VOICE_SOUND_ENABLED", false);
		editor.apply();
		Log.i("CHECK", "de sharedpref: " + mSharedPreferences.getBoolean("VOICE_SOUND_ENABLED", false));
	}

	public void stopVoiceSound()
	{
		mVoiceSoundPlayer.stopSound();
	}

	public void pauseVoiceSound()
	{
		mVoiceSoundPlayer.pauseSound();
	}

	public void resumeVoiceSounds()
	{
		mVoiceSoundPlayer.resumeSound();
	}

	/**
	 * Clearing the flag here lets later playBackgroundSound calls work again after pauseAllSounds.
	 */
	public void resumeBackgroundSounds()
	{
		mBackgroundSoundPlayer.resumeSound();
		backGroundPaused = false;
	}

	public void pauseBackgroundSound()
	{
		mBackgroundSoundPlayer.pauseSound();
	}

	/**
	 * Only the background side records the pause. The voice side keeps no flag here, so a voice
	 * play call still works while paused.
	 */
	public void pauseAllSounds()
	{
		mVoiceSoundPlayer.pauseSound();
		mBackgroundSoundPlayer.pauseSound();
		backGroundPaused = true;
	}

	public void stopBackgroundSound()
	{
		noBackgroundSoundToResume = true;
		mBackgroundSoundPlayer.stopSound();
	}

	/**
	 * Neither flag is changed here, unlike in stopBackgroundSound.
	 */
	public void stopAllSounds()
	{
		mVoiceSoundPlayer.stopSound();
		mBackgroundSoundPlayer.stopSound();
	}

	public void resumeAllSounds()
	{
		resumeBackgroundSounds();
		mVoiceSoundPlayer.resumeSound();
	}

	/**
	 * Background types get repeat = true and voice types get false. For example, REST yields five
	 * URIs in the order rest5, rest1, rest2, rest3, rest4, while WAVES yields a single looping
	 * URI. Any type without its own case falls back to the intro file.
	 */
	public Playlist correctPlayList(SoundConstants.SOUNDTYPE type)
	{
		ArrayList<String> playList = new ArrayList<String>();
		boolean repeat = false;
		switch (type)
		{
		case INTRO:
			playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_intro),mContext));
			break;
		case VOICE:
			addVoiceToList(playList);
			break;
		case REST:
			addRestToList(playList);
			break;
		case PUFF:
			playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_puf),mContext));
			break;
		case MEDITATE:
			addMeditateToList(playList);
			repeat = true;
			break;
		case WAVES:
			playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_waves),mContext));
			repeat = true;
			break;
		case FACEBOOK:
			playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_facebook),mContext));
			repeat = true;
			break;
		case THETA:
			playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_theta),mContext));
			repeat = true;
			break;
		case BIRDS:
			playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_birds),mContext));
			repeat = true;
			break;
		default:
			playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_intro),mContext));
		}
		return new Playlist(type, repeat, playList);
	}

	/**
	 * The playlist is restarted only when a different type is requested. Calling playVoice(REST)
	 * twice while REST is playing leaves the second call with no effect, so the sound is not cut
	 * and started again.
	 */
	public void playVoice(SoundConstants.SOUNDTYPE type)
	{
		if (mVoiceSoundPlayer.getPlayingSoundType() == null || type != mVoiceSoundPlayer.getPlayingSoundType())
		{
			Log.d("Soundmanager", type.toString());
			mVoiceSoundPlayer.stopSound();
			mVoiceSoundPlayer.playPlayList(type);
		}
	}

	private void addRestToList(ArrayList<String> playList)
	{
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_rest5), mContext));
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_rest1), mContext));
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_rest2),mContext));
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_rest3),mContext));
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_rest4), mContext));
	}


	private void addVoiceToList(ArrayList<String> playList)
	{
		// voice9 is deliberately first, so VOICE yields nine URIs: voice9, then voice1 through
		// voice8.
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_voice9), mContext));
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_voice1), mContext));
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_voice2), mContext));
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_voice3), mContext));
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_voice4), mContext));
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_voice5), mContext));
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_voice6), mContext));
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_voice7), mContext));
		playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_voice8), mContext));
	}

	private void addMeditateToList(ArrayList<String> playList)
	{
		// A missing string resource is printed and skipped, which leaves the MEDITATE playlist
		// empty instead of throwing.
		try {
			playList.add(getUriForSound(mContext.getResources().getString(R.string.sound_meditate), mContext));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

	public void introCounter()
	{
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("INTRO_COUNTER", mSharedPreferences.getInt("INTRO_COUNTER", 0) + 1);
		// commit writes synchronously. With no saved value, the default is 0, so the first call
		// stores 1.
		editor.commit();
	}

	public void resetIntroCounter()
	{
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// The key is removed instead of being set to zero, so the next read falls back to its
		// default.
		editor.remove("INTRO_COUNTER");
		editor.commit();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// A newly chosen background sound rebuilds the background player, which stops the one
		// that was playing; other keys, such as the volumes, leave it playing.
		if ("BACKGROUND_SOUND".equals(key))
		{
			// A volume change does not rebuild the player. A background sound change does, and the
			// new player is built with the current volume key.
			this.initBackGroundPlayer();
		}
		if ("VOLUME_BG".equals(key))
		{
			// The volume is applied to the background player's MediaPlayer; failures there are
			// only printed.
			float volume = sharedPreferences.getFloat("VOLUME_BG", 0.5f);
			// This only affects the MediaPlayer that exists now, and 0.5f is used if the key has
			// been removed.
			try
			{
				mBackgroundSoundPlayer.getmMediaPlayer().setVolume(volume, volume);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
		if ("VOLUME_VOICE".equals(key))
		{
			float volume = sharedPreferences.getFloat("VOLUME_VOICE", 0.5f);
			try
			{
				mVoiceSoundPlayer.getmMediaPlayer().setVolume(volume, volume);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
		Log.e(TAG, "KEY " + key);
	}

	/**
	 * This plays the waves entry through its own MediaPlayer, separate from both managed players,
	 * so the pause, stop and volume calls here do not reach it.
	 */
	public void testExpansionFile() {
		Log.d("Test get intro", getUriForSound(mContext.getResources().getString(R.string.sound_intro),mContext));
		MediaPlayer p = new MediaPlayer();
		p.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			p.setDataSource(mContext, Uri.parse(getUriForSound(mContext.getResources().getString(R.string.sound_waves), mContext)));
			p.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		p.start();
	}

	/**
	 * The int is a string resource id whose text names a zip entry. It is turned into a URI in the
	 * same way as the playlists.
	 */
	public Uri getIntroUri(int resource){
		return Uri.parse(getUriForSound(mContext.getResources().getString(resource),mContext));
	}

	// Builds a content URI pointing at the given file inside the APK expansion file
	private String getUriForSound(String path, Context context) {
		Uri uri = Uri.parse("content://" + new ZipFileContentProvider().getAuthority() );
		ZipResourceFile expansionFile = null;
		String fileName = null;
		try {
			// The expansion file is opened with initialAPKVersionCode as the main version and 0
			// for the patch.
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, DownloaderActivity.initialAPKVersionCode, 0);
			if(expansionFile != null) {

				ZipResourceFile.ZipEntryRO[] zipped = expansionFile.getAllEntries();
				// Every entry is scanned and only an exact name match is kept. If the zip holds
				// duplicate names, the last one wins.
				for (ZipResourceFile.ZipEntryRO entry : zipped) {
					if (entry.mFileName.equals(path)) {
						fileName = entry.mFileName;
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d("", "Content example bame : " + uri + "/" + fileName);

		// If no entry matches, or the zip cannot be opened, fileName stays null and string
		// concatenation makes the URI end in "/null".
		return uri + "/" + fileName;
	}

	/**
	 * The listener goes on whichever MediaPlayer the voice player holds at the moment of this
	 * call.
	 */
	public void setOnVoiceFinished(MediaPlayer.OnCompletionListener listener){
		mVoiceSoundPlayer.getmMediaPlayer().setOnCompletionListener(listener);
		// Deze noemen als je wilt dat mediaplayer je callback roept.
	}
}
