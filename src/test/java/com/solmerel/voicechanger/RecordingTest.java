/*
 * Drives Recording with a scripted microphone and a shadow media player. Opening the screen
 * records at once, and the play/stop control first stops the take into Temp.wav, then toggles
 * playback. Repeat records a new take, and save stops and opens Voices with the path and the
 * duration. Pausing and stopping the screen ends the take, restarting it records again, and back
 * stops the take and returns to StartRecord.
 */
package com.solmerel.voicechanger;

import static com.solmerel.voicechanger.Takes.TAKE;
import static com.solmerel.voicechanger.Takes.imageOf;
import static com.solmerel.voicechanger.Takes.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	@Test
	public void recordsATakeStopsPlaysRepeatsAndSaves() throws Exception {
		// The microphone gives the samples 1, 2, 3, -1 once a take, then nothing.
		final byte[] take = {1, 0, 2, 0, 3, 0, -1, -1};
		final AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Only the first read returns the take. Every later read returns 0 bytes, which
				// Recorder skips, so the file holds exactly these four samples.
				if (reads.getAndIncrement() > 0)
					return 0;
				System.arraycopy(take, 0, data, offset, take.length);
				return take.length;
			}
		});
		// The take reports 2999 ms, and the duration extra checked after save is 2.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TAKE.getPath()), new ShadowMediaPlayer.MediaInfo(2999, 0));

		Recording recording = Robolectric.buildActivity(Recording.class).setup().get();
		View playStop = recording.findViewById(R.id.playstop);
		View indicator = recording.findViewById(R.id.imagerecord);
		assertEquals(R.drawable.pause_icon, imageOf(playStop));
		// Waits until the indicator shows recording1 and the microphone has been read at least
		// once.
		waitUntil(() -> imageOf(indicator) == R.drawable.recording1 && reads.get() > 0);

		playStop.performClick();
		assertFalse(recording.isRecording);
		// Takes.read checks that stopping rewrote the header with the final sizes.
		assertArrayEquals(new short[] {1, 2, 3, -1}, Takes.read(TAKE));
		assertEquals(R.drawable.play_icon, imageOf(playStop));
		playStop.performClick();
		assertTrue(recording.player.isPlaying());
		assertEquals(R.drawable.pause_icon, imageOf(playStop));
		playStop.performClick();
		assertFalse(recording.player.isPlaying());
		assertEquals(R.drawable.play_icon, imageOf(playStop));

		// Resetting the counter lets the repeat take receive the same four samples.
		reads.set(0);
		recording.findViewById(R.id.repeat).performClick();
		assertTrue(recording.isRecording);
		assertEquals(R.drawable.pause_icon, imageOf(playStop));
		waitUntil(() -> reads.get() > 0);

		recording.findViewById(R.id.save).performClick();
		// The repeat take overwrote Temp.wav with the same four samples.
		assertArrayEquals(new short[] {1, 2, 3, -1}, Takes.read(TAKE));
		Intent voices = shadowOf(recording).getNextStartedActivity();
		assertEquals(Voices.class.getName(), voices.getComponent().getClassName());
		assertEquals(TAKE.getPath(), voices.getStringExtra("ruta"));
		assertEquals(2, voices.getIntExtra("duracion", -1));
		assertTrue(recording.isFinishing());

		// Leaving the screen while recording frees the microphone; coming back records a new take.
		ActivityController<Recording> controller = Robolectric.buildActivity(Recording.class).setup();
		Recording other = controller.get();
		controller.pause().stop();
		assertFalse(other.isRecording);
		// Reading succeeds only if stopping the screen closed the take with a complete header.
		Takes.read(TAKE);
		controller.restart().resume();
		assertTrue(other.isRecording);
		other.onBackPressed();
		assertFalse(other.isRecording);
		assertEquals(StartRecord.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}
}
