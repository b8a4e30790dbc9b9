package com.syromex.advertising.sdk.android.tasks;

import android.os.AsyncTask;

import com.syromex.advertising.sdk.android.utils.AdvertisementManager;

/**
 * Runs the click tracking of an advertisement by following the redirects of its click URL; the final URL is given by
 * getRedirectUrl.
 */
public class TriggerClickTracking extends AsyncTask<String, Void, String> {

	private String redirectUrl;

	@Override
	protected String doInBackground(String... params) {
		// Only the first parameter is traced; executing with no parameter throws.
		redirectUrl = AdvertisementManager.traceRedirects(params[0], 0);
		return redirectUrl;
	}

	/**
	 * Null until the background step has finished.
	 */
	public String getRedirectUrl() {
		return redirectUrl;
	}
}
