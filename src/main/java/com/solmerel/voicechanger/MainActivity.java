/*
 * The entry screen. It sets a fullscreen layout, starts Tapjoy and reads the ad settings in
 * AdConfig2. When the first adNetwork entry is "admob", NetworkWaitTask shows a progress dialog
 * that cannot be cancelled. The dialog stays until AdManager reports loaded or failed, or for five
 * seconds when there is no network. A null adNetwork or bannerNetwork array is replaced by a
 * one-element array holding an empty string, so later reads of index 0 find an element. start
 * opens StartRecord. Back shows an interstitial and an exit confirmation.
 */
package com.solmerel.voicechanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.solmerel.voicechanger.anu.AdConfig2;
import com.solmerel.voicechanger.ads.classes.AdManager;
import com.solmerel.voicechanger.ads.classes.ClassAnuncios;
import com.google.analytics.tracking.android.EasyTracker;
import com.tapjoy.TapjoyConnect;

public class MainActivity extends ClassAnuncios{

	ProgressDialog progressDialog;
	/**
	 * Static and shared with ListaElementos and Options, which flip it each time they are created.
	 * It is reset to true in every onCreate here.
	 */
	static boolean shouldShowAd = true;
	LinearLayout bannerLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);



		setContentView(R.layout.activity_main);
		bannerLayout = (LinearLayout)findViewById(R.id.hueco_banner);
		shouldShowAd=true;

		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");

		if(AdConfig2.adNetwork!=null){
			if(AdConfig2.adNetwork[0].equalsIgnoreCase("admob")){
				new NetworkWaitTask().execute();
			}

		}else{
			// Only reached when adNetwork is null, so the check above never reads index 0 of a
			// null array.
			AdConfig2.adNetwork= new String[1];
			AdConfig2.adNetwork[0]="";
		}

		// A banner is shown only when banner settings exist. The empty array created otherwise
		// keeps bannerNetwork non-null from then on.
		if(AdConfig2.bannerNetwork!=null){
			
			showBanner(bannerLayout);

		}else{
			AdConfig2.bannerNetwork= new String[1];
			AdConfig2.bannerNetwork[0]="";
		}
	}


	/**
	 * Finishing keeps this screen out of the back stack. Returning to it goes through the other
	 * screens' onBackPressed, which start a new instance.
	 */
	public void start(View v){
		Intent myIntent = new Intent(this,StartRecord.class);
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

	@Override
	public void onBackPressed() {
		// The interstitial is requested before the dialog. The dialog cannot be cancelled, so only
		// Yes, which finishes, or No, which dismisses, closes it.
		showInterstitial(this);
		showExitDialog();

	}

	public void showExitDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setCancelable(false);
		adb.setMessage("Do you want to Exit?");
		adb.setPositiveButton("Yes", new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				finish();

			}
		});

		adb.setNegativeButton("No", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		adb.show();
	}
	
	
	public class NetworkWaitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// getInstance is first called here on the UI thread, before doInBackground polls the
			// same instance from the worker thread.
			AdManager.getInstance(MainActivity.this);
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		protected Void doInBackground(Void... params) {
			if (isNetworkAvailable(MainActivity.this)) {
				// Loops with no pause until AdManager reports loaded or failed, and the dialog
				// stays until then.
				while (!AdManager.getInstance(MainActivity.this).isLoaded() && !AdManager.getInstance(MainActivity.this).isFailed()) {

				}
			}else{


				try {
					// With no network, a fixed 5000 ms wait keeps the dialog up before it closes.
					Thread.sleep(5000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

			}

			return null; 
		}

		private boolean isNetworkAvailable(Activity context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			return didNetworkConnect(networkInfo);
		}

		private boolean didNetworkConnect(NetworkInfo networkInfo) {
			// getActiveNetworkInfo can return null when no network is active, which counts as
			// unavailable.
			return networkInfo != null && networkInfo.isAvailable()
					&& networkInfo.isConnected();
		}

		@Override
		protected void onPostExecute(Void params) {
			progressDialog.dismiss();
			super.onPostExecute(params);
		}
	}
}
