/*
 * Looks up the creative that the requester cached under the key in the intent, preferring the
 * animated movie over the still image. Only when a click URL came along does a tap follow that
 * URL's redirects in the background, open the final URL and then close the activity.
 */
package com.syromex.advertising.sdk.android;

import android.app.Activity;
import android.graphics.Movie;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syromex.advertising.sdk.android.tasks.TriggerClickTracking;
import com.syromex.advertising.sdk.android.utils.AdvertisementManager;

/**
 * Shows a full-size creative over the whole screen; a tap opens the advertisement's target and closes the activity.
 */
public class MotilityInterstitialActivity extends Activity {

	static final String EXTRA_CREATIVE_KEY = "motilityCreativeKey";
	static final String EXTRA_CLICK_URL = "motilityClickUrl";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String key = getIntent().getStringExtra(EXTRA_CREATIVE_KEY);
		final String clickUrl = getIntent().getStringExtra(EXTRA_CLICK_URL);
		MotilityBannerView view = new MotilityBannerView(this);
		// A key with no entry yields null from both caches, so setImageDrawable receives null.
		Movie movie = AdvertisementManager.getGifCacheOld().get(key);
		if (movie != null) {
			view.playMovie(movie);
		} else {
			view.setImageDrawable(AdvertisementManager.getDrawableCacheOld().get(key));
		}
		if (!TextUtils.isEmpty(clickUrl)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new TriggerClickTracking() {
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							AdvertisementManager.triggerClickIntent(getRedirectUrl(), MotilityInterstitialActivity.this);
							// Finishing only after the URL is opened keeps the ad on screen while
							// the tracking runs.
							finish();
						}
					}.execute(clickUrl);
				}
			});
		}
		setContentView(view);
	}
}
