package com.google.ads.mediation.customevent;

import android.view.View;

/**
 * Stand-in for AdMob's banner listener (not the real library): what an adapter reports to AdMob.
 */
public interface CustomEventBannerListener {
	void onReceivedAd(View view);

	void onFailedToReceiveAd();
}
