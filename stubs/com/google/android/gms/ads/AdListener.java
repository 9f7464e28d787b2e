package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's AdListener: the stand-in InterstitialAd never loads an ad, so
 * onAdLoaded is never called.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
