package com.syromex.advertising.sdk.android;

import static com.syromex.advertising.sdk.android.AdTestSupport.adRequests;
import static com.syromex.advertising.sdk.android.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import adserver.AdServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MotilityBannerViewTest {

	private AdServer server;
	private ActivityController<Activity> activity;
	private final List<String> callbacks = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = AdTestSupport.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup();
	}

	@After
	public void tearDown() {
		activity.pause().stop().destroy();
		server.stop();
	}

	private MotilityBannerView placeBanner() {
		MotilityBannerView banner = new MotilityBannerView(activity.get());
		activity.get().setContentView(banner);
		banner.initialize(AdTestSupport.recordTo(callbacks));
		return banner;
	}

	@Test
	public void singleBannerIsShownAndItsTapOpensTheLandingPage() {
		MotilityBannerView banner = placeBanner();
		banner.requestSingleBanner(Arrays.asList("racing", "4x4"), "Garage");
		waitFor(() -> !callbacks.isEmpty());

		assertEquals(Arrays.asList("loaded"), callbacks);
		assertNotNull(banner.getDrawable());
		waitFor(() -> server.paths().contains("/beacon/1"));

		Application app = RuntimeEnvironment.getApplication();
		banner.performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url() + "/landing/1", opened.getDataString());
		assertTrue(server.paths().contains("/click/1"));
	}

	@Test
	public void missingPublisherIdFailsWithoutRequest() {
		AdTestSupport.metaData().remove("syromex_api_key");
		MotilityBannerView banner = placeBanner();
		banner.requestSingleBanner(null, null);
		AdTestSupport.finishTasks();

		assertEquals(Arrays.asList("failed"), callbacks);
		assertEquals(0, adRequests(server));
	}

	@Test
	public void answerWithoutAdFails() {
		AdTestSupport.metaData().putString("mot_endpoint_url", server.url() + "/no-ad");
		MotilityBannerView banner = placeBanner();
		banner.requestSingleBanner(null, null);
		waitFor(() -> !callbacks.isEmpty());

		assertEquals(Arrays.asList("failed"), callbacks);
		assertTrue(server.paths().get(0).startsWith("/no-ad?"));
	}

	@Test
	public void customEndpointFieldWinsOverTheMetaData() {
		AdTestSupport.metaData().putString("mot_endpoint_url", server.url() + "/no-ad");
		MotilityBannerView banner = placeBanner();
		banner.setCustomFields(Arrays.<NameValuePair> asList(new BasicNameValuePair("mot_endpoint_url", server.url() + "/ad/get")));
		banner.requestSingleBanner(null, null);
		waitFor(() -> !callbacks.isEmpty());

		assertEquals(Arrays.asList("loaded"), callbacks);
		assertEquals(1, server.paths().stream().filter(p -> p.contains("?")).count());
	}

	@Test
	public void rotationRequestsAtOnceAndOnEachTickButOnlyOnce() throws Exception {
		MotilityBannerView banner = placeBanner();
		banner.requestRotatingBanners(null, null);
		banner.requestRotatingBanners(null, null);
		waitFor(() -> callbacks.size() == 1);

		Field timerTask = MotilityBannerView.class.getDeclaredField("myTimerTask");
		timerTask.setAccessible(true);
		((TimerTask) timerTask.get(banner)).run();
		waitFor(() -> callbacks.size() == 2);

		assertEquals(Arrays.asList("loaded", "loaded"), callbacks);
		assertEquals(2, adRequests(server));
	}
}
