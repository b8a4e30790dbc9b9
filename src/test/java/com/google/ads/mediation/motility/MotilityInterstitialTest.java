/*
 * Checks the interstitial adapter end to end against a local ad server. The request reports
 * success at once without contacting the server. The first show fetches the full-size ad, starts
 * MotilityInterstitialActivity and fires the beacon. A tap on the creative opens the landing page
 * and finishes the activity.
 */
package com.google.ads.mediation.motility;

import static com.syromex.advertising.sdk.android.AdTestSupport.adRequests;
import static com.syromex.advertising.sdk.android.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.syromex.advertising.sdk.android.AdTestSupport;
import com.syromex.advertising.sdk.android.MotilityBannerView;
import com.syromex.advertising.sdk.android.MotilityInterstitialActivity;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MotilityInterstitialTest {

	private AdServer server;
	/**
	 * Counts onReceivedAd calls.
	 */
	private int received;

	@Before
	public void setUp() throws Exception {
		server = AdTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void fullSizeAdIsShownFullScreenAndItsTapOpensTheLandingPage() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MotilityInterstitial adapter = new MotilityInterstitial();
		adapter.requestInterstitialAd(new CustomEventInterstitialListener() {
			@Override
			public void onReceivedAd() {
				received++;
			}
		}, host, "Level1", null, new MediationAdRequest(null), null);
		// Success is reported while no ad request has been sent; the ad is fetched on show.
		assertEquals(1, received);
		assertEquals(0, adRequests(server));

		adapter.showInterstitial();
		// A second show still leads to only one ad request, as checked below.
		adapter.showInterstitial();
		Application app = RuntimeEnvironment.getApplication();
		// Showing completes in the background, so the test polls until an activity start is
		// recorded.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(MotilityInterstitialActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(1, adRequests(server));
		assertTrue(server.paths().contains("/creative/fullsize.png"));
		// The beacon call is awaited on its own since it may arrive after the activity start.
		waitFor(() -> server.paths().contains("/beacon/1"));

		// Builds the activity from the captured intent so it reads the creative key that the
		// adapter cached.
		MotilityInterstitialActivity interstitial = Robolectric.buildActivity(MotilityInterstitialActivity.class, shown).setup().get();
		ViewGroup content = interstitial.findViewById(android.R.id.content);
		MotilityBannerView creative = (MotilityBannerView) content.getChildAt(0);
		Drawable image = creative.getDrawable();
		// 320 x 480 are the pixel sizes of the server's full-size creative.
		assertEquals(320, image.getIntrinsicWidth());
		assertEquals(480, image.getIntrinsicHeight());

		creative.performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The opened URL is the one at the end of the click URL's redirect chain.
		assertEquals(server.url() + "/landing/1", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(interstitial.isFinishing());
	}
}
