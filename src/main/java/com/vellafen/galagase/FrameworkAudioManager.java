/*
 * Manages game audio in two stores: ids below NB_OF_MUSIC are music tracks, each played by its own
 * MediaPlayer in mp, and ids from NB_OF_MUSIC up to NB_OF_SOUNDS are short effects preloaded into
 * one SoundPool at index id - NB_OF_MUSIC. Imusic gives the asset path for every id. A music track
 * must go through loadMusic before play, pause, resume or stop can act on it. When a MediaPlayer
 * call throws, its slot is set to null, and every later call on that slot then returns early.
 */
package com.vellafen.galagase;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

public class FrameworkAudioManager implements AudioDefines
{
	static public AudioManager mAudioManager;

	static public SoundPool soundPool = null;
	/**
	 * Filled by the constructor. A slot stays 0 if loading that asset failed.
	 */
	static public int[] loadedSounds = null;	// sound ids loaded into the SoundPool
	/**
	 * Holds only the last stream started per effect, so pause, resume and stop act on that one
	 * instance. A 0 means nothing has played yet.
	 */
	static public int[] playedSounds = null;	// stream ids returned by the SoundPool
	
	MediaPlayer mp[] = null;
	float mpVol[] = null;	// Volume for each MediaPlayer
	int ringerMode = -1;
	/**
	 * Both start at -1 until set. playMusic compares statusApp with main's pause and exit states.
	 */
	int statusApp = -1;

	// Audio
	Context context;
	AssetFileDescriptor descriptor;
	
	// Time the last sound was played, used to throttle SoundPool sounds
	long lastFrameTime;
	
	FrameworkAudioManager(Context context)
	{
		this.context = context;
	
		// Init MediaPlayers
		mp = new MediaPlayer[NB_OF_SOUNDS];
		mpVol = new float[NB_OF_SOUNDS];
		
		//Init SoundPools
		soundPool = new SoundPool(NB_OF_SFX, AudioManager.STREAM_MUSIC, 0);
		loadedSounds = new int[NB_OF_SFX];
		playedSounds = new int[NB_OF_SFX];
		descriptor = null;

		// Save volume info
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		// Load sound pools
		for (int i = NB_OF_MUSIC; i < NB_OF_SOUNDS; i++)
		{
			try 
			{
				descriptor = context.getAssets().openFd(Imusic[i]);
				// The priority of 1 is passed to SoundPool.load. Playback priority is set
				// separately in play.
				loadedSounds[i - NB_OF_MUSIC] = soundPool.load(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength(), 1);
				descriptor.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		lastFrameTime = 0;
	}

	void loadMusic (int id)
	{
		// Effect ids are preloaded into the SoundPool, so they never get a MediaPlayer.
		if (id >= NB_OF_MUSIC) return;
		if (mp == null) return;
		
		if (mp[id] != null)
		{
			try
			{
				// Any previous player for this id is released before it is replaced, so a reload
				// does not keep two players alive.
				mp[id].reset();	
				mp[id].release();
			}
			catch (Exception e) 
			{
				mp[id] = null;
			}
		}
			
		mp[id] = new MediaPlayer();
		try
		{
			descriptor = context.getAssets().openFd(Imusic[id]);
			try
			{
				mp[id].setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			}
			finally
			{
				descriptor.close();
			}
			mp[id].prepare();
		}
		catch (Exception e)
		{
			// On failure the new player is released and the slot set to null, which makes later
			// play calls on this id do nothing.
			mp[id].release();
			mp[id] = null;
			e.printStackTrace();
		}
	}

	void setVolume(int id, int vol, int max)
	{
		if (mpVol == null) return;
		// For example, vol 5 and max 10 give 0.5. For any id above 0 that is then scaled to 65%,
		// giving 0.325. Id 0 keeps its full level.
		mpVol[id] = 1.0f * vol / max;
		if (id > 0) mpVol[id] = mpVol[id] * 65 / 100;	// Decrease to 65%

		// The volume is applied later by applySetVolume or playMusic
		if (mp == null) return;
		if (mp[id] == null) return;
	}	

	void applySetVolume(int id)
	{			
		if (mpVol == null) return;
		if (mp == null || mp[id] == null) return;
		try
		{
			mp[id].setVolume(mpVol[id], mpVol[id]);
		}
		catch(Exception e) // playMusic function will take care
		{
			mp[id] = null;
			e.printStackTrace();
		}
	}

	void playMusic(int id, boolean loop)
	{		
		// No music or sound starts while the app is paused or exiting.
		if (getStatusApp() == main.APP_STATUS__PAUSE) return;
		if (getStatusApp() == main.APP_STATUS__EXIT) return;
		
		if (id < NB_OF_MUSIC)
		{
			if (mp == null) return;
			if (mp[id] == null) return;
			try
			{
				mp[id].setLooping(loop);
				mp[id].setVolume(mpVol[id], mpVol[id]);
				
				// As the sound vol is check at the time when it is played
				// Hence, it has to be explicit set the same volume at playSound 
				// to make sure everything is the same
				mp[id].start();
			}
			catch(Exception e)
			{
				mp[id] = null;
				e.printStackTrace();
			}
		}
		else
		{
			// Effects follow the device music volume instead of mpVol. For example, 7 of a maximum
			// 15 plays at about 0.47 on both channels.
			float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			int loop_setting = 0;
			// In SoundPool, -1 repeats the sound until it is stopped, and 0 plays it once.
			if (loop) loop_setting = -1;
			
			// An effect is dropped if any sound started within the last 50 ms. For example, an
			// effect 30 ms after the previous one is skipped, while one at 60 ms plays.
			if (lastFrameTime != 0) {
				long elapsed = System.currentTimeMillis() - lastFrameTime;
				if (elapsed > 50) {
					Log.d("Galaga-playSound", "playSound " + id + ", framerate " + elapsed);
					playedSounds[id - NB_OF_MUSIC] = soundPool.play(loadedSounds[id - NB_OF_MUSIC], streamVolume,
							streamVolume, 1, loop_setting, 1.0f);
				}
			}
			else
				playedSounds[id - NB_OF_MUSIC] = soundPool.play(loadedSounds[id - NB_OF_MUSIC], streamVolume,
						streamVolume, 1, loop_setting, 1.0f);
			
			
		}
		
		// This is updated after every call that gets this far, including skipped effects and
		// music. So a burst of calls each 30 ms apart plays only the first effect.
		lastFrameTime = System.currentTimeMillis();
		
	}

	int isPlayingMusic(int id)
	{
		if (mp == null) return 0;
		if (mp[id] == null) return 0;

		try
		{
			// The result is returned as an int, 1 or 0, not a boolean.
			return (mp[id].isPlaying())? 1: 0;
		}
		catch (Exception e)
		{
			mp[id] = null;
			e.printStackTrace();
		}
		
		return 0;
	}

	void pauseMusic(int id)
	{
		if (id < NB_OF_MUSIC)
		{
			if (mp == null) return;
			if (mp[id] == null) return;
			try
			{
				mp[id].pause();
			}
			catch(Exception e)
			{
				mp[id] = null;
				e.printStackTrace();
			}
		}
		else
			if (soundPool != null)
				soundPool.pause(playedSounds[id - NB_OF_MUSIC]);		
	}

	void resumeMusic(int id)
	{
		if (id < NB_OF_MUSIC)
		{
			if (mp == null) return;
			if (mp[id] == null) return;
			try
			{
				mp[id].start();
			}
			catch(Exception e)
			{
				mp[id] = null;
				e.printStackTrace();
			}
		}
		else
			if (soundPool != null)
				soundPool.resume(playedSounds[id - NB_OF_MUSIC]);		
	}

	void stopMusic(int id)
	{
		if (id < NB_OF_MUSIC)
		{
			if (mp == null) return;
			if (mp[id] == null) return;
			try
			{
				mp[id].pause();
				// Pausing and rewinding to the start means the next playMusic starts the track
				// from its beginning.
				mp[id].seekTo(0);
			}
			catch(Exception e)
			{
				mp[id] = null;
				e.printStackTrace();
			}
		}
		else
		{
			System.out.println("sound stop "+id+" "+playedSounds[id - NB_OF_MUSIC]+" "+soundPool);
			// A stream id of 0 means no effect instance has been started, so there is nothing to
			// stop.
			if (soundPool != null && playedSounds[id - NB_OF_MUSIC] != 0)
				soundPool.stop(playedSounds[id - NB_OF_MUSIC]);
		}
	}

	void unloadMusic(int id)
	{
		if (mp == null) return;
		if (mp[id] == null) return;

		try
		{
			mp[id].reset();	
			mp[id].release();		
		}
		catch (Exception e)
		{
			mp[id] = null;
			e.printStackTrace();
		}
	}

	public int getRingerMode()
	{
		return ringerMode;
	}
	public void setRingerMode(int ringerMode)
	{
		this.ringerMode = ringerMode;
	}
	public int getStatusApp()
	{
		return statusApp;
	}
	public void setStatusApp(int statusApp)
	{
		this.statusApp = statusApp;
	}
}
