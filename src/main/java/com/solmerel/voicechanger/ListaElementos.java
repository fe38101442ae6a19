/*
 * Lists the saved recordings from the grabaciones table, newest first, and plays them with a
 * single MediaPlayer. A context menu offers play, share, delete and delete all. A long press
 * stores the pressed row in selectedView, and every context menu action reads the file path from
 * that row's ruta TextView. The playing flag, playButton and player track a single playback.
 * togglePlayback starts or stops it, and onCompletion resets the icon. After a delete the activity
 * starts a new copy of itself and finishes, so the list is rebuilt from the database instead of
 * being edited in place.
 */
package com.solmerel.voicechanger;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmerel.voicechanger.ads.classes.ClassListAnuncios;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ListaElementos extends ClassListAnuncios implements OnCompletionListener  {

	DatabaseHelper dbHelper;
	/**
	 * Filled once by loadRecordings in onCreate and handed to RecordingAdapter, so it is not
	 * updated until the activity is recreated.
	 */
	Vector<Recording2> recordings;
	MediaPlayer player;
	String recordingPath;
	ListView listView;
	/**
	 * Null until the first long press. The context menu actions assume it is set.
	 */
	View selectedView;
	boolean playing = false;
	ImageView playButton;
	LinearLayout bannerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.listaelementos);

		dbHelper = new DatabaseHelper(this, "bbdd", null, 1);
		recordings = new Vector<Recording2>();
		bannerLayout = (LinearLayout)findViewById(R.id.hueco_banner);
		showBanner(bannerLayout);
		// Shared flag: when it is true an interstitial shows here and the flag is cleared,
		// otherwise it is set so the next screen shows one. The screens therefore take turns
		// showing interstitials.
		if(MainActivity.shouldShowAd){
			showInterstitial(this);
			MainActivity.shouldShowAd=false;
		}else{
			MainActivity.shouldShowAd=true;	
		}

		listView = getListView(); 
		loadRecordings();


		setListAdapter(new RecordingAdapter(this,recordings));
		registerForContextMenu(listView);

		getListView().setLongClickable(true); 
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			// Returning false leaves the long press unconsumed, so the context menu registered
			// above still opens after the row is stored.
			public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) { 
				selectedView = v;
				return false;
				
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.reproducir:
			togglePlayback(selectedView);
			break;
		case R.id.compartir:
			share();
			break;
		case R.id.eliminar:
			deleteRecording();
			break;
		case R.id.eliminartodos:
			deleteAllRecordings();
			break;
		}
		// Handled items still go to super, and its result becomes the return value.
		return super.onContextItemSelected(item);
	}


	public void share() {

		// The shared file is the one whose path sits in the long-pressed row's ruta view.
		recordingPath = ((TextView) selectedView.findViewById(R.id.ruta)).getText().toString();
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("audio/*");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Grabacion de audio ");
		intent.putExtra(Intent.EXTRA_STREAM,
		Uri.fromFile(new File(recordingPath)));
		startActivity(Intent.createChooser(intent, "Compartir"));

	}


	private void deleteRecording() {
		
		dbHelper = new DatabaseHelper(this, "bbdd", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		TextView ruta = (TextView)selectedView.findViewById(R.id.ruta);
		
		// Playback stops before the row and file are removed. The stop acts on the row that
		// started playback.
		if(playing)
			togglePlayback(selectedView);
		
		// The row is matched by its path. The toast shows only if the file delete also succeeds,
		// and the row is gone either way.
		db.delete("grabaciones", "ruta = ?", new String[] {ruta.getText().toString()});
		db.close();

		File file = new File(ruta.getText().toString());	
		if(file.delete())
			Toast.makeText(this, "Deleted item",Toast.LENGTH_LONG).show();
		
		// Restarting the activity rebuilds the list from the database, now without the deleted
		// row.
		Intent myIntent = new Intent(this,ListaElementos.class);
		startActivity(myIntent);
		finish();
		
	}

	private void deleteAllRecordings() {

		dbHelper = new DatabaseHelper(this, "bbdd", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if(playing)
			togglePlayback(selectedView);
		
		db.delete("grabaciones", null, null);
		db.close();

		// Every file in this fixed directory is deleted, including files that have no database
		// row.
		File dir = new File("/mnt/sdcard/VoiceChanger");
		// The deletes are combined with AND, so the toast needs every delete to succeed. An empty
		// directory leaves the flag true.
		boolean deleted= true;
		for (File file : dir.listFiles()) {
			deleted&=file.delete();	
		}
		
		if(deleted)
			Toast.makeText(this, "Deleted all items",Toast.LENGTH_LONG).show();
		

		Intent myIntent = new Intent(this,ListaElementos.class);
		startActivity(myIntent);
		finish();
		
	}

	
	
	private void loadRecordings() {


		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cur = db.rawQuery(
				"select ruta,seleccion,fechahora,duracion from grabaciones order by fechahora desc"
				, null);



		// moveToFirst returns false on an empty table, which leaves the list empty.
		if (cur.moveToFirst()) {
			do {
				// Column order ruta, seleccion, fechahora, duracion matches the argument order of
				// Recording2.
				Recording2 d = new Recording2(cur.getString(0),cur.getInt(1),cur.getString(2),cur.getInt(3));
				recordings.add(d);
			} while (cur.moveToNext());
		}

		// <-- CLOSE the cursor

		cur.close();
		db.close();
	}  




	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		togglePlayback(v);

	}

	private void togglePlayback(View v) {
		
		if (!playing) {
			

			playing = true;
			TextView ruta = (TextView) v.findViewById(R.id.ruta);
			this.playButton = (ImageView) v.findViewById(R.id.playstop);
			recordingPath = ruta.getText().toString();

			// Any earlier player is released before a new one is made, so only one is held at a
			// time.
			if (player != null)
				player.release();
			player = new MediaPlayer();
			player.setOnCompletionListener(this);
			try {
				player.setDataSource(recordingPath);
			} catch (IOException e) {
				// Clearing playing means the next tap tries again, and the icon was never changed.
				playing = false;
				return;
			}
			try {
				player.prepare();
			} catch (IOException e) {
				playing = false;
				return;
			}


			playButton.setImageResource(R.drawable.pause_icon);
			player.start();
		} else {

			// Stopping uses playButton and player from the row that started playback, not v. A tap
			// on a different row therefore stops the current playback rather than starting a new
			// one. The stopped player is kept until the next start or onDestroy.
			playing = false;
			playButton.setImageResource(R.drawable.play_icon); 
			player.stop();

			
		}
	}

	public void onCompletion(MediaPlayer mp) {

		playing = false;
		// Resets the icon of the row that started playback and allows the next tap to start again.
		playButton.setImageResource(R.drawable.play_icon);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		MainActivity.shouldShowAd = false;
		// Back opens a new MainActivity with no transition animation and finishes this screen.
		Intent myIntent = new Intent(this,MainActivity.class);
		startActivity(myIntent);
		overridePendingTransition(0, 0);
		finish();
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null)
			player.release();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);

	}

}
