package com.google.ads.mediation.motility;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.syromex.advertising.sdk.android.MotilityBannerView;

import java.util.ArrayList;
import java.util.List;

public class MotilityAd implements CustomEventBanner {
	@Override
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter, AdSize adSize, MediationAdRequest request, Object customEventExtra) {
		// Only a null size fails; otherwise the banner is reported as received right after the
		// request is sent, without waiting for the server.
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
			MotilityBannerView bannerPlacement = new MotilityBannerView(activity.getApplicationContext());
			/*
			 * HTTP REQUEST TO THE MOTILITY AD SERVER
			 */
			bannerPlacement.requestSingleBanner(keywords, pageIdentifier);
			// Inform admob that a motility advertisement has arrived
			listener.onReceivedAd(bannerPlacement);
		} else {
			listener.onFailedToReceiveAd();
		}
	}

	@Override
	public void destroy() {}
}
