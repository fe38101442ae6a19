/*
 * Drives the two home screens: MainActivity's start button and its exit dialog, and StartRecord's
 * record control and back key. Each check needs a new activity, because every action under test
 * finishes the activity it runs on.
 */
package com.solmerel.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startOpensTapToRecordAndBackAsksBeforeExit() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		main.findViewById(R.id.start).performClick();
		// Start opens StartRecord and finishes MainActivity.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(StartRecord.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		other.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you want to Exit?", shadowOf(dialog).getMessage());
		// "No" closes the dialog and keeps the activity open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dismissing and finishing are posted to the main looper, and idle runs them before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(other.isFinishing());

		// A second back brings up a new dialog, and "Yes" finishes the activity.
		other.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}

	@Test
	public void tapToRecordOpensRecordingAndBackReturnsHome() {
		StartRecord start = Robolectric.buildActivity(StartRecord.class).setup().get();
		start.findViewById(R.id.record).performClick();
		assertEquals(Recording.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());

		StartRecord other = Robolectric.buildActivity(StartRecord.class).setup().get();
		// Back opens MainActivity and clears the static ad flag, whatever the two onCreate calls
		// left in it.
		other.onBackPressed();
		assertEquals(MainActivity.class.getName(),
				shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		assertFalse(MainActivity.shouldShowAd);
	}
}
