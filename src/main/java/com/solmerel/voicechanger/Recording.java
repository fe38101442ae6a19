package com.solmerel.voicechanger;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solmerel.voicechanger.ads.classes.ClassAnuncios;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.IOException;

/**
 * Opens recording straight away, then lets the user stop, replay, record again or save; playback
 * end arrives through onCompletion.
 */
public class Recording extends ClassAnuncios implements OnCompletionListener{
	
	ImageView playStopButton;
	ImageView recordIndicator;
	String recordingPath;
	
	boolean isRecording;
	boolean isPlaying;
	boolean resumeRecording;
	
	MediaPlayer player;
	
	LinearLayout bannerLayout;
	

	// 0 - imagen 1
	// 1 - imagen 2
	int frameIndex;
	
	
	
	int durationSeconds;
	
	public Recording() {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Pantalla completa sin título
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.recording);

        //Aasignar ruta del archivo de grabación
        recordingPath = "/mnt/sdcard/Temp.wav";
        
        //Botón Play/Stop
        playStopButton = (ImageView) findViewById(R.id.playstop);
        
        //Imagen circular
        recordIndicator = ((ImageView) findViewById(R.id.imagerecord));
        
        bannerLayout = (LinearLayout) findViewById(R.id.hueco_banner);
        
        
        //Empezar con la grabación por defecto
        isRecording = true;
        isPlaying = false;
        
        frameIndex = 0;
        
        //Mostrar banner
        showBanner(bannerLayout);
        
        //Mostrar anuncio intersticial una de cada dos veces
	    if (MainActivity.shouldShowAd) {
			// The flag is shared by screens and flipped on every entry, so the interstitial shows
			// on every other visit.
			showInterstitial(this);
			MainActivity.shouldShowAd = false;
		} else {
			MainActivity.shouldShowAd = true;
		}
        
        //Iniciar la grabación
        startRecording();
	}

	
	/**
	 * The flag is set before the timer starts because the timer's loop exits as soon as
	 * isRecording is false.
	 */
	private void startRecording(){
		isRecording = true;
		
		//Lanzar timer de grabación
		(new RecordingTimerTask()).execute();
		
		//Borrar archivo si existe de alguna grabación previa
		File fe = new File(recordingPath);
        // Every take uses the same fixed path, so any earlier take is deleted before recording
        // starts.
        if (fe.exists()){
        	fe.delete();
        }
        
        //Iniciar recorder de audio
        if (Build.DEVICE.contains("S5830i"))
        	recorder = Recorder.create(true);
        else
        	recorder = Recorder.create(false);
        
        recorder.setOutputPath(recordingPath);
        recorder.prepare();
        recorder.start();
	}

	//Detener grabación
	private void stopRecording(){
		// stop is skipped if the recorder is already stopped, but release always runs; a new
		// recorder has to be created by startRecording before recording again.
		if (recorder.getState() != Recorder.RecorderState.STOPPED)
			recorder.stop();
		recorder.release();
		// Clearing this also ends RecordingTimerTask's loop within about one second.
		isRecording = false;
	}
	
	//Pulsación del botón 'atrás'
	@Override 
	public void onBackPressed() {
	   super.onBackPressed();
	   //Parar la grabación, lanzar pantalla 'tap to record' de nuevo
	   stopRecording();
	   // Clears the shared interstitial flag before going back to StartRecord.
	   MainActivity.shouldShowAd = false;
 	   Intent i = new Intent(this, StartRecord.class);
 	   this.startActivity(i);
 	   Recording.this.overridePendingTransition(0,0);
 	   this.finish();
	} 
	
	//Pulsación botón 'Save'
	public void SaveRecording(View v){
		
		//Pausar la reproducción de la grabación si la hubiera
		if (isPlaying){
			pausePlayback();
		}
		
		//Parar grabación
		stopRecording();
		
		//Extraer la duración de la grabación
		//Utilizamos MediaPlayer para obtenerla
		if (player != null)
			player.release();
		player = new MediaPlayer();
        player.setOnCompletionListener(this);
        try {
			// This literal must match recordingPath, since that is where the take was written.
			player.setDataSource("/mnt/sdcard/Temp.wav");
        } catch (IOException e) {	}
        try {
			player.prepare();
        } catch (IOException e) { }
        int d = player.getDuration();
        player.release();
		// getDuration is in milliseconds and integer division truncates, so 2999 ms becomes 2
		// seconds.
		durationSeconds = d/1000;
		
		//Lanzar siguiente pantalla
		Intent i = new Intent(this, Voices.class);
		// Voices.onCreate reads these same keys; "duracion" falls back to -1 there if it is
		// absent.
		i.putExtra("ruta", "/mnt/sdcard/Temp.wav");
	    i.putExtra("duracion", durationSeconds);
	   	this.startActivity(i);
	    Recording.this.overridePendingTransition(0,0);
	    this.finish();
	}
	
	//Pulsación del botón 'Repeat'
	//Se para la reproducción si está en curso, se para la grabación y se inicia una nueva.
	public void Repetir(View v){
		//Pausar la reproducción de la grabación si la hubiera
		if (isPlaying){
			pausePlayback();
		}
		// The old recorder is released before startRecording deletes the file and creates a new
		// one.
		stopRecording();
		startRecording();
		
		
		
		// The button shows pause again because pressing it now stops the new take.
		playStopButton.setImageResource(R.drawable.pause_icon);
		
		Toast.makeText(Recording.this, "New Recording", Toast.LENGTH_SHORT).show();
	}
	
	//Evento fin reproducción
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// The play icon is only restored when not recording; during a take the button keeps its
		// stop state.
		if (!isRecording)
			playStopButton.setImageResource(R.drawable.play_icon);
		isPlaying = false;
	}
	
	//Pulsación botón de play/stop
	public void parar(View v){
		// The button cycles: while recording it stops, while playing it pauses, otherwise it
		// plays.
		if (isRecording) {
			stopRecording();
			playStopButton.setImageResource(R.drawable.play_icon);
		} else if (isPlaying){
			pausePlayback();
		} else {
			// startPlayback builds a new MediaPlayer each time, so playing after a pause starts
			// from the beginning rather than resuming.
			startPlayback(recordingPath);
		}
	}
	
	//Pausar la reproducción
	public void pausePlayback(){
		player.pause();
		isPlaying = false;
		playStopButton.setImageResource(R.drawable.play_icon);
	}
	
	//Iniciar la reproducción
	public void startPlayback(String ruta){
		isPlaying = true;
		playStopButton.setImageResource(R.drawable.pause_icon);
		
		if (player != null)
			player.release();
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
        try {
			player.setDataSource(ruta);
        } catch (IOException e) {	}
        try {
			player.prepare();
        } catch (IOException e) { }
        player.start();
	}
	
	//Cambiar imagen de la imagen circular
	private void animateRecordIcon(){
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	// frameIndex cycles 0, 1, 2, 0 with one step per timer tick, showing recording1,
	        	// recording2 and then recording.
	        	switch(frameIndex) {
		    		case 0: frameIndex++; recordIndicator.setImageResource(R.drawable.recording1);
		    			break;
		    		case 1: frameIndex++; recordIndicator.setImageResource(R.drawable.recording2);
		    			break;
		    		case 2: frameIndex=0; recordIndicator.setImageResource(R.drawable.recording);
		    			break;
	        	}
	        }
		});
	} 
	
	/**
	 * Objeto encargado de la grabación
	 */
	private Recorder recorder = null;
	
	/**
	 * Timer para animación de ícono de grabación
	 */
	private class RecordingTimerTask extends AsyncTask<Void, Integer, Void>{
	    
		@Override
	    protected void onPreExecute(){}
	    
		@Override
	    protected Void doInBackground(Void... arg0) {
			// The loop checks isRecording once per second, so the animation ends within a second
			// of a stop.
			while(isRecording){
				try {
					Thread.sleep(1000);
					// The value 1 is the only one onProgressUpdate acts on.
					publishProgress(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	    
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	        super.onProgressUpdate(values);
	        if (values[0] == 1) {
	        	animateRecordIcon();
	    	}
	    }
	    
	    @Override
	    protected void onPostExecute(Void result){
	        super.onPostExecute(result);
	    }

	}
	
	//Back on the screen: record a new take if onStop stopped one
	@Override
	protected void onRestart(){
		super.onRestart();
		if (resumeRecording)
			startRecording();
	}
	
	/**
	 * Métodos para Analytics.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		// Leaving the screen while recording frees the microphone; onRestart records a new take.
		resumeRecording = isRecording;
		if (isRecording)
			stopRecording();
	}
}
