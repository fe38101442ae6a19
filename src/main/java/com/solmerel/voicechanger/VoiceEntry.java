/*
 * Holds what one row of the voice list shows. The picture and name are fixed at construction, and
 * the play-icon resource starts as the play icon until setPlayIconRes replaces it.
 */
package com.solmerel.voicechanger;

/**
 * One row of the voice list: the voice's picture and name, and the play and OK icons of its row.
 */
public class VoiceEntry {

	private int iconRes;
	private String name;
	// setPlayIconRes changes this one, so a row bound again shows whether its voice is playing.
	private int playIconRes = R.drawable.play_icon;

	public VoiceEntry(int iconRes, String name) {
		this.iconRes = iconRes;
		this.name = name;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getName() {
		return name;
	}

	public int getPlayIconRes() {
		return playIconRes;
	}

	/**
	 * No field stores this icon, so every entry gives the same OK icon.
	 */
	public int getOkIconRes() {
		return R.drawable.ok_icon;
	}

	public void setPlayIconRes(int playIconRes) {
		this.playIconRes = playIconRes;
	}
}
