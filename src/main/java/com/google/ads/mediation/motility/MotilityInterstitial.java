/*
 * Adapts a mediation interstitial slot to a Motility ad requester. requestInterstitialAd keeps the
 * label as page identifier, copies any keywords and builds the requester, then reports the ad as
 * received before anything is fetched. The actual server request runs only in showInterstitial,
 * for a full-size banner. destroy drops the requester, so later show calls send nothing.
 */
package com.google.ads.mediation.motility;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.syromex.advertising.sdk.android.MotilityAdRequester;
import com.syromex.advertising.sdk.android.api.IMotilityAdvertisementListener;
import com.syromex.advertising.sdk.android.data.MotilityServiceAccessType;

import java.util.ArrayList;
import java.util.List;

public class MotilityInterstitial implements CustomEventInterstitial {
	private List<String> keywords = null;
	private String pageIdentifier = null;
	private MotilityAdRequester adRequester = null;
	/**
	 * Set just before a request is sent and cleared by the advertisement listener on load or
	 * failure, so a show call while a request is in flight sends nothing.
	 */
	private boolean adDownloading = false;

	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label, String serverParameter, MediationAdRequest request, Object customEventExtra) {
		pageIdentifier = label;
		if (request.getKeywords() != null) {
			keywords = new ArrayList<String>(request.getKeywords());
		}
		adRequester = new MotilityAdRequester(activity.getApplicationContext());
		/*
		 * Add an advert listener in order to know when an advert arrive from the motility server
		 */
		adRequester.initialize(new IMotilityAdvertisementListener() {
			@Override
			public void onAdLoaded() {
				adDownloading = false;
			}

			@Override
			public void onAdFailed() {
				adDownloading = false;
			}
		});
		listener.onReceivedAd();
	}

	@Override
	public void showInterstitial() {
		List<MotilityServiceAccessType> adTypes = new ArrayList<MotilityServiceAccessType>();
		/*
		 * Set the type of Advertisement
		 */
		adTypes.add(MotilityServiceAccessType.BANNERFULLSIZE);
		if (adRequester != null && !adDownloading) {
			adDownloading = true;
			/*
			 * HTTP REQUEST TO THE MOTILITY AD SERVER
			 */
			adRequester.requestAd(keywords, adTypes, pageIdentifier);
		}
	}

	@Override
	public void destroy() {
		adRequester = null;
		adDownloading = false;
	}
}
