/*
 * Requests one advertisement and shows it full screen. The publisher id comes from the app's
 * meta-data, and the request fields are fetched by a background task. When the task finishes, the
 * creative goes into the shared caches under its image path, and MotilityInterstitialActivity is
 * started with that key and the click URL. Beacon URIs are then fired and the listener hears
 * onAdLoaded; a missing id, ad or creative ends in onAdFailed instead. initialize must run before
 * requestAd for the result to reach a listener.
 */
package com.syromex.advertising.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.syromex.advertising.apps.android.baseutils.ResourceUtils;
import com.syromex.advertising.apps.android.baseutils.logging.Logger;
import com.syromex.advertising.sdk.android.api.IMotilityAdvertisementListener;
import com.syromex.advertising.sdk.android.data.Advertisement;
import com.syromex.advertising.sdk.android.data.MotilityServiceAccessType;
import com.syromex.advertising.sdk.android.tasks.BackgroundSupport;
import com.syromex.advertising.sdk.android.tasks.RetrieveAdTask;
import com.syromex.advertising.sdk.android.tasks.TriggerMediationNotification;
import com.syromex.advertising.sdk.android.utils.AdvertisementManager;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Requests an advertisement without a placement and shows it full screen in a {@link MotilityInterstitialActivity}.
 */
public class MotilityAdRequester {

	/** Used for logging purposes of the current class. */
	private static final String TAG = MotilityAdRequester.class.getSimpleName();

	/**
	 * Application context, so the requester holds no short-lived activity; starting an activity
	 * from it needs FLAG_ACTIVITY_NEW_TASK.
	 */
	private final Context context;
	private IMotilityAdvertisementListener callbackListener;

	public MotilityAdRequester(Context context) {
		this.context = context.getApplicationContext();
		BackgroundSupport.registerOrCheckBackgroundTasks(context);
	}

	public void initialize(IMotilityAdvertisementListener callbackListener) {
		this.callbackListener = callbackListener;
	}

	public void requestAd(List<String> keywords, List<MotilityServiceAccessType> adTypes, String pageIdentifier) {
		String publisherIdMetaData = ResourceUtils.readMetaData(context, "syromex_api_key");
		// TextUtils.isEmpty covers both a missing key (readMetaData returns null) and an empty
		// value; no request is sent in either case.
		if (TextUtils.isEmpty(publisherIdMetaData)) {
			Logger.e(TAG, "Motility - PublisherId not configured - missing value for meta-data \"syromex_api_key\"");
			provideCallback(false);
			return;
		}
		// No user data, test mode off and no custom fields for this request.
		List<NameValuePair> params = AdvertisementManager.createRequestData(keywords, adTypes, pageIdentifier, null, false, publisherIdMetaData, context, null);
		Logger.i(TAG, "Motility - Advertisement Request for " + params);
		new RetrieveAdTask(context.getResources()) {
			@Override
			protected void onPostExecute(Drawable result) {
				super.onPostExecute(result);
				// Reads the ad and its creatives from the finished task and shows them.
				showAdvertisement(getRetrievedAd(), getBanner(), getMovie());
			}
		}.execute(params.toArray(new NameValuePair[params.size()]));
	}

	private void showAdvertisement(Advertisement ad, Drawable banner, Movie movie) {
		// Fails when no ad came back or the ad has neither a still image nor an animated movie.
		if (ad == null || (banner == null && movie == null)) {
			Logger.e(TAG, "Motility - no advertisement found");
			provideCallback(false);
			return;
		}
		// the creative is handed to the activity through the caches
		String key = ad.getImagePath();
		if (banner != null) {
			AdvertisementManager.getDrawableCacheOld().put(key, banner);
		}
		if (movie != null) {
			AdvertisementManager.getGifCacheOld().put(key, movie);
		}
		Intent intent = new Intent(context, MotilityInterstitialActivity.class);
		intent.putExtra(MotilityInterstitialActivity.EXTRA_CREATIVE_KEY, key);
		intent.putExtra(MotilityInterstitialActivity.EXTRA_CLICK_URL, ad.getClickUrl());
		// Needed because the context is the application, not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		List<URI> beaconCalls = ad.getBeacons();
		if (beaconCalls != null && !beaconCalls.isEmpty()) {
			new TriggerMediationNotification().execute(beaconCalls.toArray(new URI[beaconCalls.size()]));
		}
		provideCallback(true);
	}

	private void provideCallback(boolean succeed) {
		if (callbackListener == null) {
			Logger.i(TAG, "Motility - IMotilityAdvertisementListener is not initialized, no callbacks usable.");
		} else if (succeed) {
			callbackListener.onAdLoaded();
		} else {
			callbackListener.onAdFailed();
		}
	}
}
