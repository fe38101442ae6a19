/*
 * Produces and stores the modified recording. It reads the path, duration, selection, timestamp,
 * code string and effect code from the Intent, creates an Effects engine and runs
 * AudioCreationTask. The task waits about two seconds off the UI thread, then publishProgress runs
 * processAudio on the UI thread. processAudio drives the native save sequence and waits until it
 * ends, then onPostExecute calls saveRecording. saveRecording moves sdcard/Modificado.wav into the
 * VoiceChanger folder under a new name and inserts a grabaciones row. The saved flag keeps this to
 * one run. share sends whichever path recordingPath holds at that moment.
 */
package com.solmerel.voicechanger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solmerel.voicechanger.ads.classes.ClassAnuncios;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

public class Options extends ClassAnuncios{

	DatabaseHelper dbHelper;
	Effects effects;
	String recordingPath;
	String dateTime;
	String randomCode;
	int effect;
	int selection;
	int duration;
	ProgressDialog progressDialog;
	int counter=0;
	int randomId;
	LinearLayout bannerLayout;
	boolean saved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


		setContentView(R.layout.options);
		recordingPath = getIntent().getStringExtra("ruta");
		duration = getIntent().getIntExtra("duracion", -1);
		selection = getIntent().getIntExtra("seleccion", -1);
		dateTime = getIntent().getStringExtra("horafecha");
		dbHelper = new DatabaseHelper(this, "bbdd", null, 1);
		randomCode = getIntent().getStringExtra("cadena");
		// With no "efect" extra the code is 13, the applyPitchFrequency preset.
		effect = getIntent().getIntExtra("efect", 13);
		bannerLayout = (LinearLayout)findViewById(R.id.hueco_banner);
		showBanner(bannerLayout);
		if(MainActivity.shouldShowAd){
			showInterstitial(this);
			MainActivity.shouldShowAd=false;
		}else{
			MainActivity.shouldShowAd=true;	
		}
		// Math.random is in [0, 1), so the id runs from 0 to 99998. For example, 0.5 gives 49999.
		randomId = (int) (Math.random() * 99999);

		effects = new Effects();
		new AudioCreationTask().execute();


	} 


	 

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MainActivity.shouldShowAd = false;
		Intent myIntent = new Intent(this,MainActivity.class);
		startActivity(myIntent);
		overridePendingTransition(0, 0);
		finish();
	}






	private void processAudio() {



		// processAudio is called from onProgressUpdate, which already runs on the UI thread, so
		// this Runnable runs straight away and the whole save blocks that thread.
		runOnUiThread(new Runnable() {

			public void run() {

				effects.cInitSave();

				// Codes 0, 10, 11, 12 and 13 are the reverse and frequency presets, the ones that
				// do not clear effects first. For these, save playback starts before the effect is
				// applied. For every other code the effect is applied before playback starts.
				if(effect==0||effect==10||effect==11||effect==12||effect==13){
					effects.cPlaySave();
					effects.applyEffect(effect);
					
				}else{
					effects.applyEffect(effect);
					effects.cPlaySave();
					
				}
				// Waits in a loop with no pause until the native save playback ends. Only then is
				// cEndSave called.
				while (effects.cIsPlayingSave()) {} 
				effects.cEndSave();

			}
		});

	}

	public  void myrecording( View view) {




		Intent myIntent = new Intent(this,ListaElementos.class);
		startActivity(myIntent);
		finish();  
	}
	public  void recother( View view) {


		Intent myIntent = new Intent(this,StartRecord.class);
		startActivity(myIntent);
		finish();

	}
	public void saveRecording() {

		if(!saved){
			// The name joins the code string and the random id. For example, code "ab" with id 42
			// gives sdcard/VoiceChanger/audioab42.wav.
			String newPath = "sdcard/VoiceChanger/audio" + randomCode + randomId + ".wav";
			File modifiedFile = new File("sdcard/Modificado.wav");
			modifiedFile.renameTo(new File(newPath));
			// recordingPath is set to the new name whatever renameTo returned, and that path is
			// what goes into the table and what share uses.
			recordingPath = newPath;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("Insert into " +
					"grabaciones(ruta,seleccion,fechahora,duracion)" +
					" values (?,?,?,?)",
					new Object[] {recordingPath, selection, dateTime, duration});

			Toast.makeText(this, "Save my recording", Toast.LENGTH_SHORT)
			.show();
			saved = true;
			db.close();
			dbHelper.close();
		}
	}


	/**
	 * Before saveRecording runs this shares the path from the Intent, and after it runs it shares
	 * the renamed file.
	 */
	public void share( View view) {

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("audio/*");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Grabacion de audio ");
		intent.putExtra(Intent.EXTRA_STREAM,
		Uri.fromFile(new File(recordingPath)));
		startActivity(Intent.createChooser(intent, "Compartir"));
	}


	private class AudioCreationTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Options.this);
			progressDialog.setMessage("Creating Audio...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();			
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Two 1000 ms sleeps give the fixed delay before processing starts.
			for(int i=0; i<2; i++){

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}

			// publishProgress is the only route back to the UI thread before onPostExecute, so
			// processAudio finishes before saveRecording runs.
			publishProgress();

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			processAudio();


		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			progressDialog.cancel();
			saveRecording();


		}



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
