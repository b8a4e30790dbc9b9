package com.syromex.advertising.sdk.android.api;

/**
 * Listens to the result of an advertisement request.
 */
public interface IMotilityAdvertisementListener {

	/**
	 * MotilityAdRequester calls one of these two for each finished request.
	 */
	void onAdLoaded();

	void onAdFailed();
}
