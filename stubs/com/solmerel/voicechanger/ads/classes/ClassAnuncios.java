// Stand-in for the ad layer's base screen, which is not part of this project: it shows no ad.
package com.solmerel.voicechanger.ads.classes;

import android.app.Activity;
import android.widget.LinearLayout;

public class ClassAnuncios extends Activity {

	public void showBanner(LinearLayout bannerLayout) {}

	public void showInterstitial(Activity activity) {}
}
