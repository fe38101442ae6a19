package com.solmerel.voicechanger;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solmerel.voicechanger.ads.classes.ClassAnuncios;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * Lists 18 voices. Play previews an effect through Effects; OK picks an effect id and moves on to
 * Options.
 */
public class Voices extends ClassAnuncios implements VoiceListAdapter.OnVoiceActionListener {

	ArrayList<VoiceEntry> voices;
	ListView voiceList;
	View playingView;
	
	int selectedPosition;
	int clickedPosition;
	/**
	 * -1 means no item has been previewed yet.
	 */
	int lastPosition = -1;
	
	int durationSeconds;
	
	Effects effects;
	PlaybackWaitTask playbackTask;
	int effectId;
	
	Intent optionsIntent;
	
	String randomToken;
	
	String filePath;
	String dateText;
	
	boolean restartPending = false;
	
	LinearLayout bannerLayout;
	
	public Voices() {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.voices);
        
        bannerLayout = (LinearLayout) findViewById(R.id.hueco_banner);
        //Mostrar banner
        showBanner(bannerLayout);
	
        //Obtener la ruta del archivo de audio y la duración
        filePath = getIntent().getStringExtra("ruta");
        durationSeconds = getIntent().getIntExtra("duracion",-1);
        
        
        //Mostrar anuncio intersticial una de cada dos veces
	    if (MainActivity.shouldShowAd) {
			showInterstitial(this);
			MainActivity.shouldShowAd = false;
		} else {
			MainActivity.shouldShowAd = true;
		}
        
		//Inicializar objeto para aplicar efectos
		effects = new Effects();
		
		//Crear directorio donde guardar audios modificados
	    File dir = new File("/sdcard/VoiceChanger/");
	    dir.mkdir();
	    
	    
	    // List order fixes the positions used by the switches in onPlayListener and onOkListener.
	    // Reordering entries changes which effect each name plays and saves.
	    populateVoices();
		
		VoiceListAdapter voiceListAdapter = new VoiceListAdapter(this, voices);
		voiceListAdapter.setListener(this);
		voiceList = ((ListView)findViewById(R.id.lst_voices));
		voiceList.setAdapter(voiceListAdapter);
	}
	
	private void populateVoices(){
		voices = new ArrayList<VoiceEntry>();
		voices.add(new VoiceEntry(R.drawable.alien_icon, "Alien"));
		voices.add(new VoiceEntry(R.drawable.bee_icon, "Bee"));
		voices.add(new VoiceEntry(R.drawable.cave_icon, "Cave"));
		voices.add(new VoiceEntry(R.drawable.church_icon, "Church"));
		voices.add(new VoiceEntry(R.drawable.drunk_icon, "Drunk"));
		voices.add(new VoiceEntry(R.drawable.fun_icon, "Fan"));
		voices.add(new VoiceEntry(R.drawable.helio_icon, "Helio"));
		voices.add(new VoiceEntry(R.drawable.hexafluroide_icon, "Hexafluoride"));
		voices.add(new VoiceEntry(R.drawable.kid_icon, "Kid"));
		voices.add(new VoiceEntry(R.drawable.monster_icon, "Monster"));
		voices.add(new VoiceEntry(R.drawable.nimion_icon, "Nimion"));
		voices.add(new VoiceEntry(R.drawable.onlyvocals_icon, "Only Vocals"));
		voices.add(new VoiceEntry(R.drawable.radio_icon, "Radio"));
		voices.add(new VoiceEntry(R.drawable.robot_icon, "Robot"));
		voices.add(new VoiceEntry(R.drawable.scream_icon, "Scream"));
		voices.add(new VoiceEntry(R.drawable.smorf_icon, "Smorf"));
		voices.add(new VoiceEntry(R.drawable.underwater_icon, "Underwater"));
		voices.add(new VoiceEntry(R.drawable.walkietalkie_icon, "Walkie Talkie"));
	}
	
	private void openOptions(){
		optionsIntent = new Intent(this, Options.class);
		
	  	// This must run before filePath is overwritten, because it reads the date from the
	  	// original recording.
	  	updateDateText();

	  	//Iniciar actividad de opciones
	  	optionsIntent.putExtra("ruta",filePath);
	  	optionsIntent.putExtra("seleccion",selectedPosition);
	  	optionsIntent.putExtra("efect",effectId);
	  	optionsIntent.putExtra("horafecha",dateText);
	  	optionsIntent.putExtra("duracion",durationSeconds);
	    
	  	//Ruta del archivo modificado
	  	filePath = "mnt/sdcard/Modificado.wav";
	  	
	  	
	  	randomToken = generateRandomCode(5);
	   	optionsIntent.putExtra("cadena",randomToken);
	   	
	   	startActivity(optionsIntent);
	    finish();
	}
	
	//Genera un código alfanumérico aleatorio para guardar el archivo de audio con un nombre  libre
	private String generateRandomCode(int n){
		// Draws values from 0 to 254 and keeps only '0'-'9' and 'A'-'Z' (36 of 255), so each
		// character takes about 7 draws; n = 0 returns "".
		String ret = "";
		int random = 0;
		GregorianCalendar gc = new GregorianCalendar();
		long longTime = gc.getTimeInMillis();
		// The seed is the current millisecond, so two calls in the same millisecond return the
		// same code.
		Random rand = new Random(longTime);
		
		int i = 0;
		while ( i < n){
			random = rand.nextInt(0xFF);
			if ( (random >= '0' && random <= '9') || ( random >= 'A' && random <= 'Z')){
				ret = ret +  (char)random;
				i++;
			}
		}
		return ret;
	}
	
	private void updateDateText(){
	  	File myFile = new File(filePath);     
	  	
	  	// lastModified returns 0 for a missing file, which formats as the epoch in the device time
	  	// zone.
	  	long mili = myFile.lastModified();
	  	Date date = new Date(mili); 
	    
	    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
	    dateText = sdf.format(date);
	}
	
	//Restaurar el icono de play tras acabar la reproducción y relanzarla si hay una pendiente
	private void resetPlaybackUi(int arg0){
		// Runs from PlaybackWaitTask.onCancelled. With 0 it restores the play icon and stops the
		// engine; if restartPending is set, it then starts the item stored in playingView.
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	if (arg0 == 0){
	        		((ImageView)playingView).setImageResource(R.drawable.play_icon);
			    	voices.get(clickedPosition).setPlayIconRes(R.drawable.play_icon);
			    	//Actualizar vista
			    	int first = voiceList.getFirstVisiblePosition();
			    	int last = voiceList.getLastVisiblePosition();
			    	
			    	for (int k = first; k <= last; k++){
			    		if (playingView == voiceList.getItemAtPosition(k)){
			    			View v = voiceList.getChildAt(k - first);
			    			voiceList.getAdapter().getView(k, v, voiceList);
			    			break;
			    		}
			    	}
			    	
			    	effects.stopEngine();
	        	}
	        	if (restartPending){
	        		
	        		onPlayListener(playingView);
	        		
		        }
		        restartPending = false;
	        }
		});
	}
	
	/**
	 * Evento de reproducción en la lista
	 */
	@Override
	public void onPlayListener(View v) {
		
		clickedPosition = voiceList.getPositionForView(v);
		
		//si sobre el mismo item le damos al play
		if (lastPosition == clickedPosition){
			//si está sonando
			if (effects.cIsPlayingSound()) { 
				// Tapping the playing item cancels the wait task, and onCancelled restores its
				// icon. The start block below is skipped while sound is still reported as playing,
				// so the tap acts as a stop.
				playbackTask.cancel(true);

			}
		}
		
		//Si ha sonado una voz anterior de una posicición distinta a la actual
		if ((lastPosition != clickedPosition) && effects.cIsPlayingSound()){ 
			// Switching items cancels the old task and restores the old icon. restartPending makes
			// resetPlaybackUi replay the newly clicked view once the cancel is handled.
			playbackTask.cancel(true);
			
			//Cambiar el icono a play del anterior elemento que se estaba reproduciendo
	    	((ImageView) playingView).setImageResource(R.drawable.play_icon);
	    	voices.get(lastPosition).setPlayIconRes(R.drawable.play_icon);
	    	playingView = v;
	    	
	    	//Actualizar la vista (ListView) del elemento que se estaba reproduciendo
	    	int first = voiceList.getFirstVisiblePosition();
	    	int last = voiceList.getLastVisiblePosition();
	    	
	    	for (int k = first; k <= last; k++){
	    		if (playingView == voiceList.getItemAtPosition(k)){
	    			View vw = voiceList.getChildAt(k - first);
	    			voiceList.getAdapter().getView(k, vw, voiceList);
	    			break;
	    		}
	    	}
	    	//relanzar la reproducción al cancelarse la anterior
	    	restartPending = true;
	    	
	    	try {
				// This blocks the UI thread for 50 ms before playback state is checked again.
				Thread.sleep(50);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		
		if (!effects.cIsPlayingSound()) {
			//Inicializar objeto
			effects.cBegin();
			
			//En estas voces la reproducción se inicia antes de aplicar el efecto
			if (clickedPosition == 1 || clickedPosition == 4 || clickedPosition == 10 || clickedPosition == 14) {
				effects.cPlaySound();
			}
			
			// Each position maps to one effect call in populateVoices order, from 0 (Alien) to 17
			// (Walkie Talkie).
			switch(clickedPosition){
			
				case 0: effects.applyPitchEcho();
					break;
				case 1: effects.applyPitchFrequency();
					break;
				case 2: effects.applyEchoDelay();
					break;
				case 3: effects.applyRadioEffect();
					break;
				case 4: effects.applyPitchFrequencyLow();
					break;
				case 5: effects.applyTremoloDistortion();
					break;
				case 6: effects.applyPitchUp();
					break;
				case 7: effects.applyPitchDown();
					break;
				case 8: effects.applyHighPitch();
					break;
				case 9: effects.applyDeepPitch();
					break;
				case 10: effects.applyFrequencyChange();
					break;
				case 11: effects.applyHighPassFilter();
					break;
				case 12: effects.applyBandPassDistortion();
					break;
				case 13: effects.applyTremoloFlange();
					break;
				case 14: effects.applyReverseLowPitch();
					break;
				case 15: effects.applyPitchTremolo();
					break;
				case 16: effects.applyBandPass();
					break;
				case 17: effects.applyBandPassDistortionLight();
					break;
			}
			
			//Instancia del objeto que espera al fin de la reproducción del audio
			playbackTask = new PlaybackWaitTask();
	    	
			//Cambiar el icono a pausa
			((ImageView) v).setImageResource(R.drawable.pause_icon);
			voices.get(clickedPosition).setPlayIconRes(R.drawable.pause_icon);
			
			//El resto de voces empieza a sonar tras aplicar el efecto
			if (clickedPosition != 1 && clickedPosition != 4 && clickedPosition != 10 && clickedPosition != 14){
				effects.cPlaySound();
			}
			
			//Ejecutar el objeto que controla la reproducción del audio
			playbackTask.execute();
		}

		// Remembered so a repeat tap can be told apart and the old icon restored on a switch.
		lastPosition = clickedPosition;
		playingView = v;
		
	}
	
	//Evento pulsación del botón cuando se selecciona una voz
	@Override
	public void onOkListener(View v) {
		
		selectedPosition = voiceList.getPositionForView(v);
		
		//Parar reproducción
		effects.stopEngine();
		
		//Establecer el identificador del efecto a aplicar posteriormente
		switch(selectedPosition){
			case 0: effectId = 5;
				break;
			case 1: effectId = 13;
				break;
			case 2: effectId = 3;
				break;
			case 3: effectId = 15;
				break;
			case 4: effectId = 10;
				break;
			case 5: effectId = 16;
				break;
			case 6: effectId = 1;
				break;
			case 7: effectId = 2;
				break;
			case 8: effectId = 14;
				break;
			case 9: effectId = 6;
				break;
			case 10: effectId = 11;
				break;
			case 11: effectId = 9;
				break;
			case 12: effectId = 8;
				break;
			case 13: effectId = 4;
				break;
			case 14: effectId = 12;
				break;
			case 15: effectId = 7;
				break;
			case 16: effectId = 17;
				break;
			case 17: effectId = 18;
				break;
		}
		
		openOptions();
	}
	
	/*****************************************************************************
	 * Clases de la actividad
	 *****************************************************************************/
	
	/**
	 * AsyncTask para controlar la reproducción.
	 */
	private class PlaybackWaitTask extends AsyncTask<Void, Integer, Void> {
	    
		@Override
	    protected void onPreExecute() {
	         super.onPreExecute();
	    }
	    
		@Override
	    protected Void doInBackground(Void... arg0) {
			boolean finished = false;
			while(!finished){
				//Terminar si ha terminado la reproducción.
				if (!isCancelled()) {
					finished = !effects.cIsPlayingSound();
				} else {
					finished = true;
				}
			}
		    
			// Cancelling even after a natural end makes onCancelled run instead of onPostExecute,
			// so the UI is reset either way.
			cancel(true);
			return null;
		}
	    
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	        super.onProgressUpdate(values);
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	    }
	    
	    @Override
	    protected void onCancelled(){
	    	resetPlaybackUi(0);
	    }
	    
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
	}
	
	
	//Volver a la pantalla 'tap to record'
	@Override 
	public void onBackPressed() {
	   super.onBackPressed();
	   MainActivity.shouldShowAd = false;
 	   Intent i = new Intent(this, StartRecord.class);
 	   this.startActivity(i);
 	   this.overridePendingTransition(0,0);
 	   this.finish();
	} 
	
}
