/*
 * Opens Options with the extras Voices sends, runs its AsyncTask inline, then checks the WAV saved
 * at /sdcard/VoiceChanger/audio + cadena + randomId + .wav and the grabaciones row. Effect 1
 * copies the take, 13 resamples it by 1.75 and 12 reverses it. With no take, effect 5 saves a file
 * with no samples.
 */
package com.solmerel.voicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	/** Opens Options as Voices does and lets it create and save the changed take. */
	private Options save(int effect) {
		Intent intent = new Intent().putExtra("ruta", Takes.TAKE.getPath()).putExtra("seleccion", 6)
				.putExtra("efect", effect).putExtra("horafecha", "10:30 01/02/2026").putExtra("duracion", 4)
				.putExtra("cadena", "AB12Z");
		// Background work now runs on the calling thread, so the file is written during setup.
		// Idling the main looper then runs the posted completion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Options options = Robolectric.buildActivity(Options.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return options;
	}

	private static File saved(Options options) {
		// randomId is read from Options itself, and "AB12Z" is the cadena extra.
		return new File("/sdcard/VoiceChanger/audioAB12Z" + options.randomId + ".wav");
	}

	@Test
	public void savesTheChangedTakeInsertsItsRowAndOffersItToShare() throws Exception {
		short[] take = Takes.ramp(5000);
		Takes.write(take);
		Options options = save(1);
		// Takes.read also checks the saved header, so a wrong size fails here.
		assertArrayEquals(take, Takes.read(saved(options)));

		Cursor row = new DatabaseHelper(options, "bbdd", null, 1).getReadableDatabase()
				.rawQuery("select ruta, seleccion, fechahora, duracion from grabaciones", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		// The stored ruta starts with "sdcard", without the leading slash of the saved file's
		// path.
		assertEquals("sdcard/VoiceChanger/audioAB12Z" + options.randomId + ".wav", row.getString(0));
		// seleccion, horafecha and duracion are stored exactly as the extras gave them.
		assertEquals(6, row.getInt(1));
		assertEquals("10:30 01/02/2026", row.getString(2));
		assertEquals(4, row.getInt(3));
		row.close();

		options.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(options).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.fromFile(saved(options)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// myrecording opens the recordings list, and recother opens the tap-to-record screen.
		options.findViewById(R.id.myrecording).performClick();
		assertEquals(ListaElementos.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		options.findViewById(R.id.recother).performClick();
		assertEquals(StartRecord.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFrequencyVoiceWritesATakeShorterByItsRatio() throws Exception {
		short[] take = Takes.ramp(7000);
		Takes.write(take);
		// Bee plays the take at 77175 Hz: 1.75 samples of the take for each one written at 44100 Hz.
		short[] written = Takes.read(saved(save(13)));
		// 7000 / 1.75 = 4000 written samples.
		assertEquals(4000, written.length);
		for (int i = 0; i < written.length; i++)
			assertEquals(take[i * 7 / 4], written[i]);
	}

	@Test
	public void aReversedVoiceWritesTheTakeBackwards() throws Exception {
		short[] take = Takes.ramp(3000);
		Takes.write(take);
		short[] written = Takes.read(saved(save(12)));
		// Same length, with written[0] = take[2999] and the last sample equal to take[0].
		assertEquals(take.length, written.length);
		for (int i = 0; i < written.length; i++)
			assertEquals(take[take.length - 1 - i], written[i]);
	}

	@Test
	public void withNoTakeOptionsSavesAnEmptyTake() throws Exception {
		// With Temp.wav gone, the saved file still carries a header that passes Takes.read, with
		// zero samples.
		Takes.TAKE.delete();
		assertEquals(0, Takes.read(saved(save(5))).length);
	}
}
