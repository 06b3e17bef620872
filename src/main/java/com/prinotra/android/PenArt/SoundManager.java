/*
 * Static wrapper around one SoundPool for short effects and one MediaPlayer for music, sharing a
 * context and AudioManager. initSounds must run first, since it creates the pool, the index map
 * and the AudioManager that every other method reads. addSound maps a caller-chosen index to a
 * pool sound, the play methods store the returned stream id under that same index, and stopSound
 * and changeRate act on that stored stream. pauseSFX and resumeSFX suit activity pause and resume,
 * and cleanUp releases everything.
 */
package com.prinotra.android.PenArt;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager 
{
    private static final int MAX_STREAMS = 30;
    
	private static SoundPool soundPool;
    private static HashMap<Integer, Integer> soundIds;
    private static Context context = null;
    private static SoundManager instance = null;
    private static MediaPlayer musicPlayer = null;
    private static AudioManager audioManager = null;
    /**
     * Indexed by the same caller index as addSound, so indexes must stay below MAX_STREAMS (30).
     * Only the latest stream per index is kept, so replaying an index loses the handle to an
     * earlier looping stream.
     */
    private static int[] streamIds = new int[SoundManager.MAX_STREAMS];
    
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    
    private SoundManager() 
    {
        instance = this;
    }
    
    /**
     * cleanUp sets instance back to null, so the next call here builds a fresh object.
     */
    public static synchronized SoundManager getInstance()
    {
        if (instance == null)
            instance = new SoundManager();
        return instance;
    }
        
    /**
     * The parameters shadow the static flags, which is why every assignment is qualified with
     * SoundManager.
     */
    public static void initSounds(Context theContext, boolean soundEnabled, boolean musicEnabled) 
    { 
        SoundManager.context = theContext;
    	SoundManager.soundEnabled = soundEnabled;
    	SoundManager.musicEnabled = musicEnabled;
    	
    	SoundManager.soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        SoundManager.soundIds = new HashMap<Integer, Integer>();
        SoundManager.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }
    
    public static void addSound(int index, int resId)
    {
    	// SoundPool loads asynchronously, so a playSound right after this may not sound yet;
    	// reusing an index replaces its earlier mapping.
    	soundIds.put(index, soundPool.load(context, resId, 1));
    }
    
    public static void setMusic(int resId)
    {
        stopMusic();
        // MediaPlayer.create returns null on failure, which makes playMusic return early.
        musicPlayer = MediaPlayer.create(context, resId);
    }
    
    public static void playMusic(boolean looping)
    {
    	// Quickly check to ensure we enable music
    	if (musicPlayer == null) {
    		return;
    	}
    	
    	if (!musicEnabled) {
    		return;
    	}
    	
        // Get the current volume
        float streamVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        musicPlayer.setLooping(looping);
        
        // Music follows the device music volume as a 0..1 ratio, for example 7 of 15 gives about
        // 0.47 per channel.
        musicPlayer.setVolume(streamVolume, streamVolume);
        
        musicPlayer.start();
    }
    
    public static void stopMusic()
    {
        if (musicPlayer != null) {
        	try {
        		musicPlayer.stop(); 
        	} catch(Exception e) { }
        	// The player is released after stopping, so setMusic must run again before playMusic.
        	musicPlayer.release();
        	musicPlayer = null;
        }
    }
    
    public static void playSound(int index, float rate)
    {
    	
    	// Do not play any sounds if the sound is turned off
        if (!soundEnabled) {
        	return;
        }
        
    	try
    	{
    		// Getting the user sound settings
            float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Held as floats so the division below is not integer division, which would yield 0
            // for anything under maximum volume.
            float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float streamVolume = streamVolumeCurrent / streamVolumeMax;
            
            // Effects play at half the music ratio, for example 10 of 15 gives 0.67, then 0.33.
            streamVolume *= 0.5;

    	    // Finally play the sound, 0 is for no loop, rate is the playback rate
    	    streamIds[index] = soundPool.play(soundIds.get(index), streamVolume, streamVolume, 1, 0, rate);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public static void playSoundLoop(int index, float rate)
    {
    	
    	// Do not play any sounds if the sound is turned off
        if (!soundEnabled) {
        	return;
        }    	
        
    	try
    	{
    		// Getting the user sound settings
            float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float streamVolume = streamVolumeCurrent / streamVolumeMax;
            
            streamVolume *= 0.5;

    	    // (-1) is for endless loop, rate is the playback rate
            streamIds[index] = soundPool.play(soundIds.get(index), streamVolume, streamVolume, 1, -1, rate);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public static void stopSound(int index)
    {
    	// Uses the stream id recorded by the last play call for this index.
    	soundPool.stop(streamIds[index]);
    }
    
    public static void changeRate(int index, float newRate)
    {
    	soundPool.setRate(streamIds[index], newRate);
    }
    
    public static void pauseSFX()
    {
    	try {
    		if (soundPool != null) {
    			// autoPause pauses every active stream, and autoResume later resumes only those.
    			soundPool.autoPause();
    		}
            if (musicPlayer != null && musicPlayer.isPlaying()) {
            	musicPlayer.pause();
            }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public static void resumeSFX()
    {
    	try {
	    	if (soundPool != null) {
	    		soundPool.autoResume();
	        }   
	        // Starts the player whenever music is enabled, even if it was not playing before
	        // pauseSFX.
	        if (musicPlayer != null && musicEnabled) {
	        	musicPlayer.start();
	        }
    	} catch(Exception e) {
    		e.printStackTrace(); 
    	}
    }
    
    public static void cleanUp()
    {
    	try
    	{
		    stopMusic();
		    soundPool.release();
		    // After this the pool is null, so initSounds must run again before any further sound
		    // calls.
		    soundPool = null;
		    soundIds.clear();
		    audioManager.unloadSoundEffects();
		    instance = null;
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
}
