/*
 * Wraps SoundPool so a game can load sounds from the app's assets and control them by sample id.
 * loadSound starts an asynchronous decode, and the completion listener then adds the id to
 * soundsSet; each per-sample method skips ids not yet in that set, so callers must wait for
 * loading to finish before playing. Playback is posted to the UI thread and stores the new stream
 * id in bazaZvukova, which the stop, pause, resume, loop, rate and volume methods later read.
 */
package com.valdenex.androidsoundfix;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AudioCenter extends SoundPool {
	
	private Set<Integer> soundsSet = Collections.synchronizedSet(new HashSet<Integer>());
	/**
	 * Maps a sample id to its latest stream id, so replaying a sample overwrites the entry. A
	 * sample that was never played reads as 0. Guarded by this AudioCenter, as the game's thread
	 * reads it while the UI thread writes it.
	 */
	private SparseIntArray bazaZvukova = new SparseIntArray();
	private final Activity activity;

	public AudioCenter(int maxStreams, Activity activity) {
		// Plays on the music stream; 0 is the quality argument SoundPool takes as default.
		super(maxStreams, AudioManager.STREAM_MUSIC, 0);
		this.activity = activity;
		// Registered before any load can start, so no completion callback is missed.
		setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// A sample counts as loaded only once SoundPool has decoded it.
				if (status == 0) {
					soundsSet.add(sampleId);
				}
			}
		});
	}
	
	/**
	 * Plays at full volume, priority 1, no loop and normal rate. An unloaded id is dropped without
	 * a log entry.
	 */
	public synchronized void play (int soundID)
    {
       
        if (soundsSet.contains(soundID))
        {
            int streamId = this.play(soundID, 1f, 1f, 1, 0, 1f);
            bazaZvukova.put(soundID, streamId);
        }
    }
	
	public void playSound(int soundId) {
		// Zero and ids not yet reported loaded are rejected on the caller's thread, before
		// anything is posted.
		if (!soundsSet.contains(soundId) || soundId == 0) {
			Log.e("Unity", "AudioCenter: playSound - File has not been loaded!");
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				play(soundId);
			}
		});
	}

	public void playSound(int soundId, float volume) {
		if (!soundsSet.contains(soundId) || soundId == 0) {
			Log.e("Unity", "AudioCenter: playSound - File has not been loaded!");
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses one volume for both channels. The inherited play runs outside the lock;
				// only the map write is guarded.
				int streamId = play(soundId, volume, volume, 1, 0, 1F);
				synchronized (AudioCenter.this) {
					bazaZvukova.put(soundId, streamId);
				}
			}
		});
	}

	public void playSound(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
		if (!soundsSet.contains(soundId) || soundId == 0) {
			Log.e("Unity", "AudioCenter: playSound - File has not been loaded!");
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int streamId = play(soundId, leftVolume, rightVolume, priority, loop, rate);
				synchronized (AudioCenter.this) {
					bazaZvukova.put(soundId, streamId);
				}
			}
		});
	}
	
	/**
	 * Returns -1 if the asset cannot be opened, or else the new sample id, which becomes playable
	 * only after the load listener fires.
	 */
	public int loadSound(String soundName) {
		AssetFileDescriptor afd = null;
		try {
		    afd = activity.getAssets().openFd(soundName);
		} catch (IOException e) {
		    Log.e("Unity", "AudioCenter: loadSound - File does not exist!");
		    return -1;
		}
		
		int sKey = load(afd, 1);
		try {
		    afd.close();
		} catch (IOException e) {
		    // SoundPool keeps its own copy of the descriptor, so the sample stays loaded.
		}
		return sKey;	
	}
	
	public synchronized void stopSound(int soundID) {
        if (!soundsSet.contains(soundID) || soundID == 0) {
            Log.e("Unity", "AudioCenter: stopSound - File has not been loaded!");
			return;
		}

		// Only the most recent stream of this sample is stopped, since earlier overlapping plays
		// were overwritten in the map.
		int streamId = bazaZvukova.get(soundID);
		super.stop(streamId);
    }
	
	public synchronized void pauseSound(int soundID) {
		if (!soundsSet.contains(soundID) || soundID == 0) {
			Log.e("Unity", "AudioCenter: pauseSound - File has not been loaded!");
			return;
		}

		int streamId = bazaZvukova.get(soundID);
		super.pause(streamId);
	}

	public synchronized void resumeSound(int soundID) {
		if (!soundsSet.contains(soundID) || soundID == 0) {
			Log.e("Unity", "AudioCenter: resumeSound - File has not been loaded!");
			return;
		}

		int streamId = bazaZvukova.get(soundID);
		super.resume(streamId);
	}

	public synchronized void loopSound(int soundID, int kolikoPuta) {
		if (!soundsSet.contains(soundID) || soundID == 0) {
			Log.e("Unity", "AudioCenter: loopSound - File has not been loaded!");
			return;
		}

		int streamId = bazaZvukova.get(soundID);
		// SoundPool takes -1 as loop forever, 0 as no loop and n as n extra repeats.
		super.setLoop(streamId, kolikoPuta);
	}

	public synchronized void rateSound(int soundID, float rate) {
		if (!soundsSet.contains(soundID) || soundID == 0) {
			Log.e("Unity", "AudioCenter: rateSound - File has not been loaded!");
			return;
		}

		int streamId = bazaZvukova.get(soundID);
		// SoundPool limits the rate to between 0.5 and 2.0.
		super.setRate(streamId, rate);
	}

	public synchronized void volumeSound(int soundID, float leftVolume, float rightVolume) {
		if (!soundsSet.contains(soundID) || soundID == 0) {
			Log.e("Unity", "AudioCenter: volumeSound - File has not been loaded!");
			return;
		}

		int streamId = bazaZvukova.get(soundID);
		super.setVolume(streamId, leftVolume, rightVolume);
	}

	public void pauseAllSound() {
		// Pauses every active stream at once; resumeAllSound resumes only the streams paused this
		// way.
		super.autoPause();
	}

	public void resumeAllSound() {
		super.autoResume();
	}

	public synchronized void unloadSound(int soundId) {
		// The id leaves both the set and the map only if SoundPool reports it was unloaded.
		if (super.unload(soundId)) {
			soundsSet.remove(soundId);
			bazaZvukova.delete(soundId);
		} else {
			Log.e("Unity", "AudioCenter: unloadSound - File has not been loaded!");
		}
	}
}
