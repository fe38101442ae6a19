/*
 * A full-screen screen with an ad banner whose record control opens Recording and closes this
 * screen. Back returns to MainActivity instead. Opening the screen flips the static
 * MainActivity.shouldShowAd, so an interstitial shows on every other opening. onStart and onStop
 * report the screen to EasyTracker.
 */
package com.solmerel.voicechanger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.solmerel.voicechanger.ads.classes.ClassAnuncios;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * The "tap to record" screen: its record control opens Recording.
 */
public class StartRecord extends ClassAnuncios {

	LinearLayout bannerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because it cannot be requested
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.startrecord);

		bannerLayout = (LinearLayout) findViewById(R.id.hueco_banner);
		showBanner(bannerLayout);
		// If the flag is true, this opening shows the interstitial and clears the flag. The next
		// opening only sets the flag again.
		if (MainActivity.shouldShowAd) {
			showInterstitial(this);
			MainActivity.shouldShowAd = false;
		} else {
			MainActivity.shouldShowAd = true;
		}
	}

	public void record(View v) {
		Intent myIntent = new Intent(this, Recording.class);
		startActivity(myIntent);
		// A zero animation pair switches screens with no transition.
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing the flag means the next StartRecord opened skips the interstitial.
		MainActivity.shouldShowAd = false;
		Intent myIntent = new Intent(this, MainActivity.class);
		startActivity(myIntent);
		overridePendingTransition(0, 0);
		finish();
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
