// Stand-in for FMOD Ex's Java audio device, part of the FMOD engine that is not rebuilt: the stand-in
// engine in stubs/fmod plays without a sound device, so there is nothing to start or stop here.
package org.fmod;

/**
 * Both methods are empty here, whereas FMOD's real device starts and stops audio output.
 */
public class FMODAudioDevice {

	public void start() {}

	public void stop() {}
}
