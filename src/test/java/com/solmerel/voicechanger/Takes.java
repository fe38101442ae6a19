/*
 * Test helpers shared by the screen tests. They write and read takes at the fixed path
 * /mnt/sdcard/Temp.wav as 16-bit mono 44100 Hz WAV, read which drawable an ImageView shows, and
 * poll a condition while running the main looper.
 */
package com.solmerel.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test helpers: takes as 16-bit mono WAV files at 44100 Hz, shown icons, and waiting on the UI. */
final class Takes {

	static final File TAKE = new File("/mnt/sdcard/Temp.wav");

	/**
	 * Sample i holds i, so an output sample tells which input index it came from. This stays exact
	 * up to 32768 samples.
	 */
	static short[] ramp(int count) {
		short[] samples = new short[count];
		for (int i = 0; i < count; i++)
			samples[i] = (short) i;
		return samples;
	}

	static void write(short[] samples) throws IOException {
		// For example, 4 samples give a 52-byte file with RIFF size 36 + 8 = 44 and data size 8.
		ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + 2 * samples.length).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples.length);
		// The short view starts at the current position 44 and keeps the little-endian order.
		wav.asShortBuffer().put(samples);
		Files.write(TAKE.toPath(), wav.array());
	}

	/** The samples of a WAV file whose header says 16-bit mono at 44100 Hz and gives the data's size. */
	static short[] read(File file) throws IOException {
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav.array(), 0, 4));
		// The check requires the file to end right after the data chunk. An odd data size fails
		// the length check below.
		assertEquals(wav.capacity() - 8, wav.getInt(4));
		assertEquals(1, wav.getShort(22));
		assertEquals(44100, wav.getInt(24));
		assertEquals(16, wav.getShort(34));
		short[] samples = new short[wav.getInt(40) / 2];
		assertEquals(wav.capacity() - 44, 2 * samples.length);
		wav.position(44);
		wav.asShortBuffer().get(samples);
		return samples;
	}

	static int imageOf(View view) {
		// Robolectric's shadow records the resource id the drawable was made from, so this works
		// for icons set by resource id.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Tries up to 100 times, 50 ms apart, for about 5 s. Each idle runs UI work posted from other
	 * threads, and the final assert fails the test on timeout.
	 */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
