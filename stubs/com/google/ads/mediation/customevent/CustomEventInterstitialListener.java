package com.google.ads.mediation.customevent;

/**
 * Stand-in for AdMob's interstitial listener (not the real library): what an adapter reports to AdMob.
 */
public interface CustomEventInterstitialListener {
	void onReceivedAd();
}
