/*
 * Drives AudioCenter as the game does and checks its effect through the DeviceSoundPool shadow, by
 * reading that shadow's sample set and stream map as text. It also checks the error messages
 * logged under the "Unity" tag. Every test builds a fresh AudioCenter, so sample ids and stream
 * ids both start again at 1, and stream(1) is always the first play of that test.
 */
package com.valdenex.androidsoundfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import device.DeviceSoundPool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AudioCenterTest {

	private AudioCenter audio;
	private DeviceSoundPool mixer;

	@Before
	public void createAsTheGameDoes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		audio = new AudioCenter(5, activity);
		// The shadow is extracted from audio itself, so the SoundPool calls that AudioCenter makes
		// land in this mixer's state.
		mixer = Shadow.extract(audio);
	}

	private String stream(int id) {
		// A stream id that was never played has no entry, so this throws a NullPointerException
		// and fails the test.
		return mixer.streams.get(id).toString();
	}

	private List<String> errors() {
		List<String> errors = new ArrayList<>();
		// Only entries tagged "Unity" are collected, in the order they were logged, so any other
		// log output is ignored.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			errors.add(item.msg);
		}
		return errors;
	}

	@Test
	public void loadGivesDistinctIdsOrMinusOneForAMissingAsset() {
		int click = audio.loadSound("click.wav");
		int ding = audio.loadSound("ding.wav");
		assertNotEquals(0, click);
		assertNotEquals(0, ding);
		assertNotEquals(click, ding);
		assertEquals(-1, audio.loadSound("missing.wav"));
		// Exactly one message is expected, so the two loads that succeeded must have logged
		// nothing under this tag.
		assertEquals(List.of("AudioCenter: loadSound - File does not exist!"), errors());
	}

	@Test
	public void eachPlayFormStartsAStreamWithItsOwnSettings() {
		int id = audio.loadSound("click.wav");
		audio.play(id);
		audio.playSound(id);
		audio.playSound(id, 0.5f);
		audio.playSound(id, 0.3f, 0.7f, 2, -1, 1.5f);
		// Each play form starts a new stream, numbered 1 to 4 in call order. play(id) and
		// playSound(id) both use volume 1/1, priority 1, loop 0 and rate 1. The one-float form
		// sets both channels to that value.
		assertEquals("sample 1 playing volume 1.0/1.0 priority 1 loop 0 rate 1.0", stream(1));
		assertEquals("sample 1 playing volume 1.0/1.0 priority 1 loop 0 rate 1.0", stream(2));
		assertEquals("sample 1 playing volume 0.5/0.5 priority 1 loop 0 rate 1.0", stream(3));
		assertEquals("sample 1 playing volume 0.3/0.7 priority 2 loop -1 rate 1.5", stream(4));
	}

	@Test
	public void stopPauseAndResumeLandOnTheSamplesStream() {
		int id = audio.loadSound("click.wav");
		audio.playSound(id);
		audio.pauseSound(id);
		assertEquals("sample 1 paused volume 1.0/1.0 priority 1 loop 0 rate 1.0", stream(1));
		audio.resumeSound(id);
		assertEquals("sample 1 playing volume 1.0/1.0 priority 1 loop 0 rate 1.0", stream(1));
		audio.stopSound(id);
		assertEquals("sample 1 stopped volume 1.0/1.0 priority 1 loop 0 rate 1.0", stream(1));
	}

	@Test
	public void loopRateAndVolumeLandOnTheSamplesStream() {
		int id = audio.loadSound("click.wav");
		audio.playSound(id);
		audio.loopSound(id, 3);
		audio.rateSound(id, 0.75f);
		audio.volumeSound(id, 0.2f, 0.8f);
		assertEquals("sample 1 playing volume 0.2/0.8 priority 1 loop 3 rate 0.75", stream(1));
	}

	@Test
	public void pauseAllAndResumeAll() {
		audio.playSound(audio.loadSound("click.wav"));
		audio.playSound(audio.loadSound("ding.wav"));
		audio.pauseAllSound();
		assertEquals("sample 1 paused volume 1.0/1.0 priority 1 loop 0 rate 1.0", stream(1));
		assertEquals("sample 2 paused volume 1.0/1.0 priority 1 loop 0 rate 1.0", stream(2));
		audio.resumeAllSound();
		assertEquals("sample 1 playing volume 1.0/1.0 priority 1 loop 0 rate 1.0", stream(1));
		assertEquals("sample 2 playing volume 1.0/1.0 priority 1 loop 0 rate 1.0", stream(2));
	}

	@Test
	public void unloadForgetsTheSampleAndRefusesALaterPlay() {
		int id = audio.loadSound("click.wav");
		audio.unloadSound(id);
		audio.playSound(id);
		// The failed play leaves the stream map empty, and its logged error shows that AudioCenter
		// itself refused the id.
		assertEquals("[]", mixer.samples.toString());
		assertEquals("{}", mixer.streams.toString());
		assertEquals(List.of("AudioCenter: playSound - File has not been loaded!"), errors());
	}

	@Test
	public void aSampleReplayedIsControlledOnItsLatestStreamOnly() {
		int id = audio.loadSound("click.wav");
		audio.playSound(id);
		audio.playSound(id);
		audio.loopSound(id, -1);
		audio.rateSound(id, 2f);
		audio.volumeSound(id, 0.1f, 0.2f);
		audio.pauseSound(id);
		audio.resumeSound(id);
		audio.stopSound(id);
		// Every control call reached only stream 2, the latest one for the sample. Stream 1 keeps
		// its defaults and is still playing.
		assertEquals("sample 1 stopped volume 0.1/0.2 priority 1 loop -1 rate 2.0", stream(2));
		assertEquals("sample 1 playing volume 1.0/1.0 priority 1 loop 0 rate 1.0", stream(1));
	}

	@Test
	public void callsOnAnIdNotLoadedReachNothingAndLogTheirError() {
		audio.playSound(audio.loadSound("click.wav"));
		String before = mixer.toString();
		List<String> expected = new ArrayList<>();
		// Sample ids from the shadow start at 1, so 0 is never loaded, and 9 lies beyond the
		// single sample loaded here.
		for (int id : new int[] {0, 9}) {
			audio.playSound(id);
			audio.playSound(id, 0.5f);
			audio.playSound(id, 1f, 1f, 1, 0, 1f);
			audio.stopSound(id);
			audio.pauseSound(id);
			audio.resumeSound(id);
			audio.loopSound(id, 1);
			audio.rateSound(id, 2f);
			audio.volumeSound(id, 0f, 0f);
			audio.unloadSound(id);
			for (String method : new String[] {"playSound", "playSound", "playSound", "stopSound",
					"pauseSound", "resumeSound", "loopSound", "rateSound", "volumeSound", "unloadSound"}) {
				// Each of the ten calls must log one error, in the same order as the calls, giving
				// 20 messages for the two ids.
				expected.add("AudioCenter: " + method + " - File has not been loaded!");
			}
		}
		// The mixer text is unchanged, so no call reached the shadow, and unloadSound on a foreign
		// id left sample 1 loaded.
		assertEquals(before, mixer.toString());
		assertEquals(expected, errors());
	}
}
