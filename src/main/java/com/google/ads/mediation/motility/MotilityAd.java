package com.google.ads.mediation.motility;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.syromex.advertising.sdk.android.MotilityBannerView;
import com.syromex.advertising.sdk.android.api.IMotilityAdvertisementListener;

import java.util.ArrayList;
import java.util.List;

public class MotilityAd implements CustomEventBanner {
	@Override
	public void requestBannerAd(final CustomEventBannerListener listener, Activity activity, String label, String serverParameter, AdSize adSize, MediationAdRequest request, Object customEventExtra) {
		// A null size fails at once; otherwise the banner is reported once the server's answer is
		// shown or has failed.
		if (adSize != null) {
			List<String> keywords = null;
			String pageIdentifier = null;
			if (request.getKeywords() != null) {
				// Copy the request keywords; they stay null when the request carries none.
				keywords = new ArrayList<String>(request.getKeywords());
			}
			/*
			 * Motility banner placement creation
			 */
			final MotilityBannerView bannerPlacement = new MotilityBannerView(activity.getApplicationContext());
			// Inform admob whether a motility advertisement has arrived
			bannerPlacement.initialize(new IMotilityAdvertisementListener() {
				@Override
				public void onAdLoaded() {
					listener.onReceivedAd(bannerPlacement);
				}

				@Override
				public void onAdFailed() {
					listener.onFailedToReceiveAd();
				}
			});
			/*
			 * HTTP REQUEST TO THE MOTILITY AD SERVER
			 */
			bannerPlacement.requestSingleBanner(keywords, pageIdentifier);
		} else {
			listener.onFailedToReceiveAd();
		}
	}

	@Override
	public void destroy() {}
}
