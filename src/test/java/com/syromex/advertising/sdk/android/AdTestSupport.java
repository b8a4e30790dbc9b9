package com.syromex.advertising.sdk.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.syromex.advertising.sdk.android.api.IMotilityAdvertisementListener;

import adserver.AdServer;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Joins the tests to the stand-in ad server and runs the SDK's background tasks to their end.
 */
public final class AdTestSupport {

	private AdTestSupport() {
	}

	/** Starts a stand-in ad server and points the SDK at it through the meta-data mot_endpoint_url. */
	public static AdServer startServer() throws IOException {
		AdServer server = AdServer.start(0);
		metaData().putString("mot_endpoint_url", server.url() + "/ad/get");
		return server;
	}

	/** The app's meta-data, as the SDK reads it. */
	public static Bundle metaData() {
		Context ctx = RuntimeEnvironment.getApplication();
		return shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData;
	}

	/** Runs the main looper until the condition holds, while the background tasks go on. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Waits until the background tasks started so far have ended and handed on their results. */
	public static void finishTasks() {
		final boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	/** A listener that adds "loaded" or "failed" to the list. */
	public static IMotilityAdvertisementListener recordTo(final List<String> callbacks) {
		return new IMotilityAdvertisementListener() {
			@Override
			public void onAdLoaded() {
				callbacks.add("loaded");
			}

			@Override
			public void onAdFailed() {
				callbacks.add("failed");
			}
		};
	}

	/** Counts the ad requests that the server received. */
	public static long adRequests(AdServer server) {
		return server.paths().stream().filter(p -> p.startsWith("/ad/get?")).count();
	}
}
