/*
 * Wraps a native audio engine and selects voice effect presets by number. Constructing the class
 * loads the fmodex and main libraries, creates the FMOD audio device and runs startEngine, so
 * every native method here needs a finished constructor first. applyEffect maps an integer code to
 * one preset, and each preset is a fixed sequence of private native pitch, echo, filter, tremolo,
 * flange, distortion or frequency calls. Most presets call cRemoveEffects first, so their chain
 * replaces the previous one. The reverse and frequency presets add to whatever is already applied.
 * stopEngine undoes startEngine in reverse order.
 */
package com.solmerel.voicechanger;

import org.fmod.FMODAudioDevice;

public class Effects {

	private FMODAudioDevice audioDevice;
	/**
	 * Set to START by startEngine and to STOP by stopEngine, so it records which of the two ran
	 * last.
	 */
	private PlayState state;


	public Effects() {
		System.loadLibrary("fmodex");
		System.loadLibrary("main");
		audioDevice = new FMODAudioDevice();
		startEngine();
	}

	// PUBLIC

	public void applyEffect(int effect) {

		// Codes 0 to 18 pick a preset and -1 clears all effects. Any other value matches no case
		// and leaves the current chain as it is. Options sends 13 when its Intent has no effect
		// code.
		switch(effect){
		case 0: reverseAudio();break;
		case 1:applyPitchUp();break;
		case 2:applyPitchDown();break; 
		case 3:applyEchoDelay();break;
		case 4:applyTremoloFlange();break;
		case 5:applyPitchEcho();break;
		case 6:applyDeepPitch();break;
		case 7:applyPitchTremolo();break;
		case 8:applyBandPassDistortion();break;
		case 9:applyHighPassFilter();break;
		case 10:applyPitchFrequencyLow();break;
		case 11:applyFrequencyChange();break;
		case 12:applyReverseLowPitch();break;
		case 13:applyPitchFrequency();break;
		case 14:applyHighPitch();break;
		case 15:applyRadioEffect();break;
		case 16:applyTremoloDistortion();break;
		case 17:applyBandPass();break;
		case 18:applyBandPassDistortionLight();break;
		case -1:cRemoveEffects();break;
		}
	}



	public void applyPitchEcho() {

		cRemoveEffects();
		cApplyPitch(1.7f, 1024);
		cApplyEcho(65, .6f, 1, 1);

	}

	/**
	 * Nothing is cleared first, so this pitch and frequency change stacks on any effects already
	 * applied. applyPitchFrequencyLow and applyFrequencyChange work the same way.
	 */
	public void applyPitchFrequency() {

		cApplyPitch(2, 2048);
		cChangeFrequency(77175);
	}
	
	public void applyEchoDelay() {

		cRemoveEffects();
		cApplyEcho(200, .4f, 1, .5f);
	}
	
	public void applyRadioEffect() {

		cRemoveEffects();
		cApplyPitch(1, 2048);
		cApplyEcho(60, .5f,1,.5f);
		cApplyHighPass(300, 7);
		cApplyLowPass(3000, 7);
		cApplyDistortion(.2f);
	}
	
	public void applyPitchFrequencyLow() {

		cApplyPitch(2, 2048);
		cChangeFrequency(17640);
	}
	
	/**
	 * The audio is reversed before the lowered pitch, and nothing is cleared first.
	 */
	public void applyReverseLowPitch() {

		cReverseAudio();
		cApplyPitch(.65f, 2048);
	}
	public void applyTremoloDistortion() {

		cRemoveEffects();
		cApplyTremolo(20, .8f,1,0,1);
		cApplyDistortion(.3f);
	}
	
	public void applyPitchUp() {

		cRemoveEffects();
		cApplyPitch(2, 2048);

	}

	public void applyPitchDown() {

		cRemoveEffects();
		cApplyPitch(.7f, 2048);

	}
	
	public void applyHighPitch() {

		cRemoveEffects();
		cApplyPitch(1.9f, 2048);

	}
	public void applyFrequencyChange() {
		
		cApplyPitch(1.0f, 2048);
		cChangeFrequency(77175);
	}
	
	public void applyDeepPitch() {

		cRemoveEffects();
		cApplyPitch(.55f, 2048);

	}
	public void applyBandPassDistortion() {

		cRemoveEffects();
		cApplyHighPass(300, 7);
		cApplyLowPass(1500, 7);
		cApplyDistortion(.8f);
	}

	public void applyHighPassFilter() {

		cRemoveEffects();
		cApplyHighPass(460, 6);
	}


	public void reverseAudio() {

		cReverseAudio();
	}

	/**
	 * Tremolo, pitch and flange are all added after one clear, so the three run together as a
	 * single chain.
	 */
	public void applyTremoloFlange() {

		cRemoveEffects();
		cApplyTremolo(15, .7f,1,0,1);
		cApplyPitch(.8f, 1024);
		cApplyFlange(.6f, .1f);
	}
	
	public void applyPitchTremolo() {
		
		cRemoveEffects();
		cApplyPitch(1.3f, 512);
		cApplyTremolo(20, .3f,1,1,0);
		
	}
	
	public void applyBandPass(){
		
		cRemoveEffects();
		cApplyHighPass(100, 7);
		cApplyLowPass(500, 7);
	}
	
	public void applyBandPassDistortionLight(){
		
		cRemoveEffects();
		cApplyHighPass(500, 7);
		cApplyLowPass(2000, 7);
		cApplyDistortion(.1f);
	}
	
	public enum PlayState{START, STOP};

	public void startEngine(){

		audioDevice.start();
		cBegin();
		state = PlayState.START;
	}

	/**
	 * Effects are removed and cEnd runs before the device stops, which mirrors startEngine: device
	 * start, then cBegin.
	 */
	public void stopEngine() {

		cRemoveEffects();
		cEnd();
		audioDevice.stop();
		state = PlayState.STOP;
	}

	// File manipulation
	public native void cPlaySave();

	/**
	 * Options uses this group in order: cInitSave, then cPlaySave and applyEffect, then it polls
	 * cIsPlayingSave until false, then cEndSave.
	 */
	public native void cInitSave();

	public native void cEndSave();

	public native boolean cIsPlayingSave();

	// Effects

	public native void cPlaySound();

	public native boolean cIsPlayingSound();

	public native void cReverseAudio();

	public native void cRemoveEffects();

	/**
	 * The private natives below can only be reached through the preset methods above. The order in
	 * which a preset calls them decides the order of the chain.
	 */
	private native void cApplyPitch(float pitch, int fftSize);

	private native void cApplyDistortion(float amount);

	private native void	cApplyEcho(int delay, float decay, float wet, float dry);

	private native void cApplyTremolo(float frequency, float depth, float shape, float skew, float duty);

	private native void	cApplyHighPass(int cutoff, float resonance);

	private native void cApplyLowPass(int cutoff, float resonance);

	private native void cApplyFlange(float flangedepth, float flangerate);

	private native void cChangeFrequency(float changeFrequency);
	
	/**
	 * cBegin and cEnd are called by startEngine and stopEngine. Calling them directly leaves state
	 * unchanged.
	 */
	public native void cBegin();

	public native void cEnd();

}
