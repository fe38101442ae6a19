/*
 * Opens Voices with the Temp.wav path and duration 3, then checks the 18 voice rows. The tests
 * check that a voice's play icon follows effects.cIsPlayingSound, that a short take stops by
 * itself, that starting one voice stops another, and that OK opens Options with that voice's
 * effect and row.
 */
package com.solmerel.voicechanger;

import static com.solmerel.voicechanger.Takes.TAKE;
import static com.solmerel.voicechanger.Takes.imageOf;
import static com.solmerel.voicechanger.Takes.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoicesTest {

	private Voices open() {
		Intent intent = new Intent().putExtra("ruta", TAKE.getPath()).putExtra("duracion", 3);
		return Robolectric.buildActivity(Voices.class, intent).setup().get();
	}

	private static View row(Voices voices, int position, int id) {
		ListView list = voices.findViewById(R.id.lst_voices);
		// Subtracting the first visible position turns a list position into a child index. A row
		// scrolled out of view has no child.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	@Test
	public void playSoundsAVoiceUntilTheTakeEndsAndTapsStopOrSwitchIt() throws Exception {
		// 8820 samples are 0.2 s at 44100 Hz, so playback ends soon without a tap.
		Takes.write(Takes.ramp(8820));
		Voices voices = open();
		assertEquals(18, ((ListView) voices.findViewById(R.id.lst_voices)).getAdapter().getCount());
		assertEquals("Bee", ((TextView) row(voices, 1, R.id.txt_voice)).getText().toString());
		View alien = row(voices, 0, R.id.play_voice);
		View bee = row(voices, 1, R.id.play_voice);

		alien.performClick();
		assertTrue(voices.effects.cIsPlayingSound());
		assertEquals(R.drawable.pause_icon, imageOf(alien));
		waitUntil(() -> imageOf(alien) == R.drawable.play_icon);
		assertFalse(voices.effects.cIsPlayingSound());

		// A take of 20 s: the icons below change long before it ends.
		Takes.write(new short[882000]);
		// Alien starts, and Bee's tap stops it at once. Bee's pause icon appears only once its
		// sound is playing.
		alien.performClick();
		bee.performClick();
		assertEquals(R.drawable.play_icon, imageOf(alien));
		waitUntil(() -> imageOf(bee) == R.drawable.pause_icon && voices.effects.cIsPlayingSound());
		// A second tap on the playing row stops it.
		bee.performClick();
		waitUntil(() -> imageOf(bee) == R.drawable.play_icon);
		assertFalse(voices.effects.cIsPlayingSound());
	}

	@Test
	public void okOpensOptionsWithTheVoicesEffect() throws Exception {
		Takes.write(Takes.ramp(100));
		Voices voices = open();
		// Row 6 gives effect 1 and seleccion 6. Row 1, Bee, gives 13, the effect OptionsTest
		// resamples by 1.75.
		row(voices, 6, R.id.ok_voice).performClick();
		Intent options = shadowOf(voices).getNextStartedActivity();
		assertEquals(Options.class.getName(), options.getComponent().getClassName());
		assertEquals(1, options.getIntExtra("efect", -1));
		assertEquals(6, options.getIntExtra("seleccion", -1));
		assertEquals(TAKE.getPath(), options.getStringExtra("ruta"));
		assertEquals(3, options.getIntExtra("duracion", -1));
		// horafecha has the form "10:30 01/02/2026", and cadena is five characters from 0-9 and
		// A-Z.
		assertTrue(options.getStringExtra("horafecha").matches("\\d\\d:\\d\\d \\d\\d/\\d\\d/\\d{4}"));
		assertTrue(options.getStringExtra("cadena").matches("[0-9A-Z]{5}"));
		assertTrue(voices.isFinishing());

		Voices other = open();
		row(other, 1, R.id.ok_voice).performClick();
		assertEquals(13, shadowOf(other).getNextStartedActivity().getIntExtra("efect", -1));
	}

	@Test
	public void withNoTakeAVoiceShowsPlayAgain() throws Exception {
		// With no take, the voice's icon returns to play and no sound plays.
		TAKE.delete();
		Voices voices = open();
		View alien = row(voices, 0, R.id.play_voice);
		alien.performClick();
		waitUntil(() -> imageOf(alien) == R.drawable.play_icon);
		assertFalse(voices.effects.cIsPlayingSound());
	}
}
