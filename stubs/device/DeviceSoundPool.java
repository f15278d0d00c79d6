/*
 * Keeps samples and streams as plain state for tests to read and plays no sound, unlike Android's
 * SoundPool, whose native mixer produces audio.
 */
package device;

import android.media.SoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Stand-in for the device's sound mixer: the native part of android.media.SoundPool, which does
 * nothing under Robolectric. It keeps the loaded samples and the streams played from them, and
 * plays no sound. Registered for every Robolectric run in robolectric.properties.
 */
@Implements(SoundPool.class)
public class DeviceSoundPool extends ShadowSoundPool {

	/** One stream started by play. */
	public static class Stream {
		public final int sample;
		public final int priority;
		public float left, right, rate;
		public int loop;
		public String state = "playing";

		Stream(int sample, float left, float right, int priority, int loop, float rate) {
			this.sample = sample;
			this.left = left;
			this.right = right;
			this.priority = priority;
			this.loop = loop;
			this.rate = rate;
		}

		@Override
		public String toString() {
			return "sample " + sample + " " + state + " volume " + left + "/" + right
					+ " priority " + priority + " loop " + loop + " rate " + rate;
		}
	}

	@RealObject
	private SoundPool pool;
	private SoundPool.OnLoadCompleteListener loadListener;
	public final Set<Integer> samples = new TreeSet<>();
	/** Every stream by its id, stopped ones included. */
	public final Map<Integer, Stream> streams = new TreeMap<>();
	private final List<Stream> autoPaused = new ArrayList<>();
	private int lastSample;
	private int lastStream;

	@Implementation
	protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
		loadListener = listener;
	}

	@Implementation
	protected int _load(FileDescriptor fd, long offset, long length, int priority) {
		// Loading here always succeeds and calls the listener with status 0 before returning, on
		// the calling thread. Android instead decodes in the background and calls the listener
		// later.
		int sample = ++lastSample;
		samples.add(sample);
		if (loadListener != null) {
			loadListener.onLoadComplete(pool, sample, 0);
		}
		return sample;
	}

	@Implementation
	protected boolean unload(int sample) {
		return samples.remove(sample);
	}

	@Implementation
	protected int _play(int sample, float left, float right, int priority, int loop, float rate, int playerIId) {
		if (!samples.contains(sample)) {
			return 0;
		}
		streams.put(++lastStream, new Stream(sample, left, right, priority, loop, rate));
		return lastStream;
	}

	/** The stream if it is playing or paused, else a stream that nothing reads. */
	private Stream live(int stream) {
		Stream s = streams.get(stream);
		return s == null || s.state.equals("stopped") ? new Stream(0, 0, 0, 0, 0, 0) : s;
	}

	@Implementation
	protected void stop(int stream) {
		live(stream).state = "stopped";
	}

	@Implementation
	protected void pause(int stream) {
		Stream s = live(stream);
		if (s.state.equals("playing")) {
			s.state = "paused";
		}
	}

	@Implementation
	protected void resume(int stream) {
		Stream s = live(stream);
		if (s.state.equals("paused")) {
			s.state = "playing";
		}
	}

	@Implementation
	protected void autoPause() {
		for (Stream s : streams.values()) {
			if (s.state.equals("playing")) {
				s.state = "paused";
				autoPaused.add(s);
			}
		}
	}

	@Implementation
	protected void autoResume() {
		for (Stream s : autoPaused) {
			if (s.state.equals("paused")) {
				s.state = "playing";
			}
		}
		autoPaused.clear();
	}

	@Implementation
	protected void setLoop(int stream, int loop) {
		live(stream).loop = loop;
	}

	@Implementation
	protected void setRate(int stream, float rate) {
		live(stream).rate = rate;
	}

	@Implementation
	protected void _setVolume(int stream, float left, float right) {
		Stream s = live(stream);
		s.left = left;
		s.right = right;
	}

	@Override
	public String toString() {
		return "mixer: samples " + samples + "\nmixer: streams " + streams;
	}
}
