// Stand-in for the ad layer's manager, which is not part of this project: no ad service is reachable, so
// nothing loads and it reports failed.
package com.solmerel.voicechanger.ads.classes;

import android.content.Context;

public class AdManager {

	private static final AdManager instance = new AdManager();

	public static AdManager getInstance(Context context) {
		return instance;
	}

	public boolean isLoaded() {
		return false;
	}

	public boolean isFailed() {
		return true;
	}
}
