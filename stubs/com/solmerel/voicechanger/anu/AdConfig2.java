// Stand-in for the ad layer's configuration, which is not part of this project: no ad network is configured.
package com.solmerel.voicechanger.anu;

public class AdConfig2 {

	public static String[] adNetwork;
	public static String[] bannerNetwork;
}
