package com.syromex.advertising.sdk.android;

import static com.syromex.advertising.sdk.android.AdTestSupport.adRequests;
import static com.syromex.advertising.sdk.android.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import adserver.AdServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MotilitySliderViewTest {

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

	private MotilitySliderView placeSlider(int width, int height) {
		MotilitySliderView slider = new MotilitySliderView(activity.get());
		activity.get().setContentView(slider, new ViewGroup.LayoutParams(width, height));
		slider.initialize(AdTestSupport.recordTo(callbacks));
		return slider;
	}

	@Test
	public void sliderPageIsShownAndItsLinksOpenOutsideOnceLoaded() {
		MotilitySliderView slider = placeSlider(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		slider.requestAds(Arrays.asList("racing"), "Garage");
		waitFor(() -> !callbacks.isEmpty());

		assertEquals(Arrays.asList("loaded"), callbacks);
		assertEquals(View.VISIBLE, slider.getVisibility());
		assertEquals(server.url() + "/slider/1", shadowOf(slider).getLastLoadedUrl());
		assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 5, slider.getLayoutParams().height);
		waitFor(() -> server.paths().contains("/beacon/1"));

		WebViewClient client = shadowOf(slider).getWebViewClient();
		String link = server.url() + "/click/1";
		assertFalse(client.shouldOverrideUrlLoading(slider, link));
		client.onPageFinished(slider, server.url() + "/slider/1");
		assertTrue(client.shouldOverrideUrlLoading(slider, link));

		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url() + "/landing/1", opened.getDataString());
	}

	@Test
	public void wrongRatioInTestModeShowsADialogAndSendsNothing() {
		MotilitySliderView slider = placeSlider(400, 64);
		slider.enableTestMode();
		slider.requestAds(null, null);
		AdTestSupport.finishTasks();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, slider.getVisibility());
		assertEquals(Arrays.asList("failed"), callbacks);
		assertEquals(0, adRequests(server));
	}

	@Test
	public void sliderWithoutLayoutParamsGetsTheDefaultPlacement() {
		MotilitySliderView slider = new MotilitySliderView(activity.get());
		slider.initialize(AdTestSupport.recordTo(callbacks));
		slider.requestAds(null, null);
		waitFor(() -> !callbacks.isEmpty());

		assertEquals(Arrays.asList("loaded"), callbacks);
		assertEquals(server.url() + "/slider/1", shadowOf(slider).getLastLoadedUrl());
	}
}
