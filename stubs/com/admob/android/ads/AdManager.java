// Stand-in for the AdMob ad service's AdManager: the ad service is not rebuilt, and this one
// takes the settings ArbCalculator gives it and shows no ads.
package com.admob.android.ads;

public class AdManager {

	public static void setAllowUseOfLocation(boolean allow) {
	}

	public static void setTestDevices(String[] devices) {
	}
}
