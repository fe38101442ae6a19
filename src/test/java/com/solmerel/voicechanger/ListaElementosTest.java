/*
 * Tests ListaElementos against the real "bbdd" table and real files in /sdcard/VoiceChanger, using
 * Robolectric's shadow MediaPlayer. The first test checks that rows are listed newest first, that
 * a tap toggles playing with the row icon, and that the context menu shares, deletes or deletes
 * all. The second test checks that an unreadable file plays nothing, and that each new playback
 * and the screen's destroy release the earlier player.
 */
package com.solmerel.voicechanger;

import static com.solmerel.voicechanger.Takes.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ListaElementosTest {

	/**
	 * The rows' paths point here, and the files deleted by the screen are checked here.
	 */
	private static final File FOLDER = new File("/sdcard/VoiceChanger");

	private static String titleOf(View row) {
		return ((TextView) row.findViewById(R.id.titulo)).getText().toString();
	}

	/** Long-presses the row, then picks the menu item. */
	private static void choose(ListaElementos lista, int position, int item) {
		// getChildAt counts visible rows, so position matches the adapter position only while the
		// list is at its top.
		View row = lista.getListView().getChildAt(position);
		assertTrue(row.performLongClick());
		// The RoboMenuItem is built from the id alone, so the row acted on must come from the long
		// press just before.
		lista.onContextItemSelected(new RoboMenuItem(item));
	}

	/** Lists a recording of FOLDER made at the given time of 01/02/2026. */
	private static File insert(SQLiteDatabase db, String time) {
		// For example, "10:00" gives FOLDER/10-00.wav with fechahora "10:00 01/02/2026", seleccion
		// 1 and duracion 3. The file itself is not created here.
		File file = new File(FOLDER, time.replace(':', '-') + ".wav");
		db.execSQL("insert into grabaciones(ruta,seleccion,fechahora,duracion) values (?,?,?,?)",
				new Object[] {file.getPath(), 1, time + " 01/02/2026", 3});
		return file;
	}

	@Test
	public void listsNewestFirstPlaysAndDeletesRecordings() throws Exception {
		// Emptying the folder first keeps files from elsewhere out of the final count of zero.
		FOLDER.mkdirs();
		for (File file : FOLDER.listFiles())
			file.delete();
		// Uses the same name and version as the app, so ListaElementos reads these rows. The
		// helper's onCreate makes the table.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "bbdd", null, 1).getWritableDatabase();
		for (String name : new String[] {"10:00", "11:00", "12:00"})
			assertTrue(insert(db, name).createNewFile());
		db.close();
		// Every data source reports 3000 ms with no preparation delay, so any listed file can
		// play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

		ListaElementos lista = Robolectric.buildActivity(ListaElementos.class).setup().get();
		ListView list = lista.getListView();
		// The rows were inserted 10:00, 11:00, 12:00 and come back in reverse order. startsWith is
		// used because the title adds the duration.
		assertEquals(3, list.getCount());
		View newest = list.getChildAt(0);
		assertTrue(titleOf(newest).startsWith("12:00 01/02/2026"));
		assertTrue(titleOf(list.getChildAt(2)).startsWith("10:00"));

		// The first tap plays and shows pause, and the second tap on the same row pauses and shows
		// play again.
		list.performItemClick(newest, 0, 0);
		assertTrue(lista.player.isPlaying());
		assertEquals(R.drawable.pause_icon, imageOf(newest.findViewById(R.id.playstop)));
		list.performItemClick(newest, 0, 0);
		assertFalse(lista.player.isPlaying());
		assertEquals(R.drawable.play_icon, imageOf(newest.findViewById(R.id.playstop)));

		// Share offers the long-pressed row's file, though another row was played.
		choose(lista, 2, R.id.compartir);
		// The started activity is a chooser, and the ACTION_SEND intent rides in its EXTRA_INTENT.
		Intent send = shadowOf(lista).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(FOLDER, "10-00.wav")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Row 1 is 11:00. Deleting it removes the file and restarts ListaElementos, so a fresh
		// instance is built to see two rows, with 10:00 now at 1.
		choose(lista, 1, R.id.eliminar);
		assertFalse(new File(FOLDER, "11-00.wav").exists());
		assertEquals(ListaElementos.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
		ListaElementos after = Robolectric.buildActivity(ListaElementos.class).setup().get();
		assertEquals(2, after.getListView().getCount());
		assertTrue(titleOf(after.getListView().getChildAt(1)).startsWith("10:00"));

		// Delete all runs on the fresh instance and empties both the folder and the table.
		choose(after, 0, R.id.eliminartodos);
		assertEquals(0, FOLDER.listFiles().length);
		assertEquals(0, Robolectric.buildActivity(ListaElementos.class).setup().get().getListView().getCount());
	}

	@Test
	public void playsNothingForAnUnreadableFileAndReleasesEachPlayer() throws Exception {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "bbdd", null, 1).getWritableDatabase();
		File gone = insert(db, "10:00");
		File kept = insert(db, "12:00");
		db.close();
		ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getPath()), new IOException("no file"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

		ActivityController<ListaElementos> controller = Robolectric.buildActivity(ListaElementos.class).setup();
		ListaElementos lista = controller.get();
		ListView list = lista.getListView();
		// Newest first puts the unreadable 10:00 at row 1. Its IOException leaves playing false
		// and the icon on play.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertFalse(lista.playing);
		assertEquals(R.drawable.play_icon, imageOf(list.getChildAt(1).findViewById(R.id.playstop)));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The first player is captured after the first tap. The taps then go play, pause and play,
		// and the third tap plays on a new player while the first one has been released (END).
		ShadowMediaPlayer first = shadowOf(lista.player);
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(lista.player.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, first.getState());
		// Destroying the screen releases the player that was current.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(lista.player).getState());
	}
}
