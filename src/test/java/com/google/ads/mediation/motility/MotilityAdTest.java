/*
 * Tests the AdMob banner adapter against a local ad server that is started before and stopped
 * after each test. A banner request delivers a view showing the ad and sends its keywords. A
 * missing ad size fails, and a server answer without an ad reports failure.
 */
package com.google.ads.mediation.motility;

import static com.syromex.advertising.sdk.android.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.syromex.advertising.sdk.android.AdTestSupport;
import com.syromex.advertising.sdk.android.MotilityBannerView;

import adserver.AdServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotilityAdTest {

	private AdServer server;
	/**
	 * Collects every callback: the view on success, the string failed on failure.
	 */
	private final List<Object> received = new ArrayList<Object>();
	private final CustomEventBannerListener admob = new CustomEventBannerListener() {
		@Override
		public void onReceivedAd(View view) {
			received.add(view);
		}

		@Override
		public void onFailedToReceiveAd() {
			received.add("failed");
		}
	};

	@Before
	public void setUp() throws Exception {
		server = AdTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void admobReceivesABannerViewThatShowsTheAd() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new MotilityAd().requestBannerAd(admob, activity, "label", null, AdSize.BANNER, new MediationAdRequest(Collections.singleton("racing")), null);

		// The request completes in the background, so the test polls until a callback arrives.
		waitFor(() -> !received.isEmpty());
		// Exactly one callback, so a success is not followed by a failure report.
		assertEquals(1, received.size());
		MotilityBannerView banner = (MotilityBannerView) received.get(0);
		assertNotNull(banner.getDrawable());
		// The keyword given to MediationAdRequest appears in the first request's query.
		assertTrue(server.paths().get(0).contains("keywords=racing"));
	}

	@Test
	public void missingSizeFails() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new MotilityAd().requestBannerAd(admob, activity, "label", null, null, new MediationAdRequest(null), null);

		// No wait is needed, so the failure is reported within the request call.
		assertEquals(Collections.singletonList("failed"), received);
	}

	@Test
	public void answerWithoutAdFails() {
		// Points the endpoint at the server's no-ad path.
		AdTestSupport.metaData().putString("mot_endpoint_url", server.url() + "/no-ad");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new MotilityAd().requestBannerAd(admob, activity, "label", null, AdSize.BANNER, new MediationAdRequest(null), null);
		waitFor(() -> !received.isEmpty());

		assertEquals(Collections.singletonList("failed"), received);
	}
}
