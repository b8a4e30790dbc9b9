package com.syromex.advertising.sdk.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;

import com.syromex.advertising.apps.android.baseutils.ResourceUtils;
import com.syromex.advertising.apps.android.baseutils.logging.Logger;
import com.syromex.advertising.sdk.android.data.MotilityServiceAccessType;
import com.syromex.advertising.sdk.android.data.PlacementValidationData;
import com.syromex.advertising.sdk.android.data.UserData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds the ad requests, checks placements, follows redirects and holds the creative caches.
 */
public final class AdvertisementManager {

	private static final String TAG = AdvertisementManager.class.getSimpleName();
	private static final String DEFAULT_ENDPOINT = "http://d.adserver.example/ad/get";
	/**
	 * Counts hops, not requests: at most 10 connections are made. After that, the last Location is
	 * returned without being opened.
	 */
	private static final int MAX_REDIRECTS = 10;
	/**
	 * Shared between the requester's task callback and the interstitial activity.
	 * ConcurrentHashMap takes no null keys or values.
	 */
	private static final Map<String, Drawable> drawableCache = new ConcurrentHashMap<String, Drawable>();
	private static final Map<String, Movie> gifCache = new ConcurrentHashMap<String, Movie>();

	private AdvertisementManager() {
	}

	/**
	 * Creates the form fields of an ad request; the custom fields come last.
	 */
	public static List<NameValuePair> createRequestData(List<String> keywords, List<MotilityServiceAccessType> ads, String pageIdentifier, UserData userdata,
			boolean testmode, String publisherId, Context ctx, List<NameValuePair> customFields) {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("publisherId", publisherId));
		List<String> adTypes = new ArrayList<String>();
		// ads must not be null. An empty list sends an empty adTypes value.
		for (MotilityServiceAccessType ad : ads) {
			adTypes.add(ad.getIdentifier());
		}
		data.add(new BasicNameValuePair("adTypes", TextUtils.join(",", adTypes)));
		if (keywords != null && !keywords.isEmpty()) {
			// ["racing", "4x4"] gives "racing,4x4"; a comma inside a keyword is not escaped.
			data.add(new BasicNameValuePair("keywords", TextUtils.join(",", keywords)));
		}
		if (pageIdentifier != null) {
			data.add(new BasicNameValuePair("pageIdentifier", pageIdentifier));
		}
		data.add(new BasicNameValuePair("testMode", String.valueOf(testmode)));
		// Reads the SDK database on the calling thread.
		String idfa = new EnvironmentSnooper().getAdvertId(ctx);
		if (idfa != null) {
			data.add(new BasicNameValuePair("idfa", idfa));
		}
		if (userdata != null && userdata.getGender() != null) {
			data.add(new BasicNameValuePair("gender", userdata.getGender()));
		}
		if (userdata != null && userdata.getAge() != null) {
			data.add(new BasicNameValuePair("age", userdata.getAge().toString()));
		}
		String endpoint = ResourceUtils.readMetaData(ctx, "mot_endpoint_url");
		if (!TextUtils.isEmpty(endpoint)) {
			// A custom field of the same name is added after this one, not in its place.
			data.add(new BasicNameValuePair("mot_endpoint_url", endpoint));
		}
		if (customFields != null) {
			data.addAll(customFields);
		}
		return data;
	}

	/**
	 * @return the level as URL when it is an http(s) URL, else the default endpoint
	 */
	public static URL getMotilityEndpointFromLevel(String level) {
		try {
			// A non-http value falls back silently; only a malformed http URL is logged.
			if (isHttpUrl(level)) {
				return new URL(level);
			}
		} catch (MalformedURLException e) {
			Logger.w(TAG, "Motility - invalid endpoint " + level + ", the default endpoint is used");
		}
		try {
			return new URL(DEFAULT_ENDPOINT);
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Follows the HTTP redirects of the URL by hand, at most {@value #MAX_REDIRECTS} hops.
	 * 
	 * @return the final URL; the given one when it is null, not http(s) or unreachable
	 */
	public static String traceRedirects(String url, int depth) {
		if (depth >= MAX_REDIRECTS || !isHttpUrl(url)) {
			return url;
		}
		String next = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are followed by hand, so every hop counts against MAX_REDIRECTS.
			// HttpURLConnection would not follow an http-to-https switch itself.
			connection.setInstanceFollowRedirects(false);
			// Up to 10 s to connect plus 10 s to read per hop. This blocks, so it must run off the
			// main thread.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int status = connection.getResponseCode();
			String location = connection.getHeaderField("Location");
			if (status >= 300 && status < 400 && location != null) {
				next = new URL(new URL(url), location).toString();
			}
		} catch (IOException e) {
			Logger.w(TAG, "Motility - could not trace " + url + ": " + e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return next == null ? url : traceRedirects(next, depth + 1);
	}

	private static boolean isHttpUrl(String url) {
		// Matches the whole string, in any case, with at least one character after "://".
		return url != null && url.matches("(?i)https?://.+");
	}

	/**
	 * Opens the URL in a new task, since the context may be the application.
	 */
	public static void triggerClickIntent(String url, Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// startActivity throws ActivityNotFoundException when no app handles the URL; it is not
		// caught here.
		ctx.startActivity(intent);
	}

	/**
	 * Checks the placement size given by its layout params: at least 320 x 64 dp, height at least a fifth of the width.
	 * MATCH_PARENT and WRAP_CONTENT widths and a MATCH_PARENT height take the display's size, a WRAP_CONTENT height a fifth of
	 * the width.
	 */
	public static PlacementValidationData validateView(Context ctx, int width, int height, MotilityServiceAccessType type) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		int pxWidth = width;
		if (width == LayoutParams.MATCH_PARENT || width == LayoutParams.WRAP_CONTENT) {
			pxWidth = metrics.widthPixels;
		}
		int pxHeight = height;
		if (height == LayoutParams.MATCH_PARENT) {
			pxHeight = metrics.heightPixels;
		} else if (height == LayoutParams.WRAP_CONTENT) {
			pxHeight = pxWidth / 5;
		}
		// At density 2 on a 720 x 1280 display, MATCH_PARENT x WRAP_CONTENT gives 720 x 144. That
		// is not too small (limits 640 x 128), and the ratio holds since 144 * 5 = 720. A 600 x
		// 100 px placement fails both checks.
		boolean toSmall = pxWidth < 320 * metrics.density || pxHeight < 64 * metrics.density;
		PlacementValidationData result = new PlacementValidationData(toSmall, pxHeight * 5 < pxWidth, pxWidth, pxHeight);
		Logger.d(TAG, "Motility - placement for " + type + " checked: " + result);
		return result;
	}

	/**
	 * @return the downloaded creatives by source URL
	 */
	public static Map<String, Drawable> getDrawableCacheOld() {
		// Returns the live shared map, not a copy; writes are seen by every caller.
		return drawableCache;
	}

	/**
	 * @return the downloaded animated GIFs by source URL
	 */
	public static Map<String, Movie> getGifCacheOld() {
		return gifCache;
	}
}
