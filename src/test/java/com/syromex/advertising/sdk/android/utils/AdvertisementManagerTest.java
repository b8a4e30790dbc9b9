package com.syromex.advertising.sdk.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;

import com.syromex.advertising.sdk.android.AdTestSupport;
import com.syromex.advertising.sdk.android.data.MotilityServiceAccessType;
import com.syromex.advertising.sdk.android.data.PlacementValidationData;
import com.syromex.advertising.sdk.android.data.UserData;

import adserver.AdServer;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementManagerTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void requestDataHoldsTheFieldsInOrderWithTheCustomFieldsLast() {
		UserData user = new UserData();
		user.setGender("female");
		user.setAge(31);
		AdTestSupport.metaData().putString("mot_endpoint_url", "http://ads.test/ad/get");

		assertEquals("[publisherId=pub-1, adTypes=bannersmall,appslider, keywords=racing,4x4, pageIdentifier=Garage, testMode=true, gender=female, age=31, "
				+ "mot_endpoint_url=http://ads.test/ad/get, mot_endpoint_url=http://custom.test/ad/get]",
				AdvertisementManager.createRequestData(Arrays.asList("racing", "4x4"),
						Arrays.asList(MotilityServiceAccessType.BANNERSMALL, MotilityServiceAccessType.APPSLIDER), "Garage", user, true, "pub-1", app,
						Arrays.<NameValuePair> asList(new BasicNameValuePair("mot_endpoint_url", "http://custom.test/ad/get"))).toString());
		assertEquals("[publisherId=pub-1, adTypes=bannersmall, testMode=false, mot_endpoint_url=http://ads.test/ad/get]",
				AdvertisementManager.createRequestData(null, Arrays.asList(MotilityServiceAccessType.BANNERSMALL), null, new UserData(), false, "pub-1", app, null)
						.toString());
	}

	@Test
	public void endpointIsTheLevelOnlyWhenItIsAnHttpUrl() {
		assertEquals("https://ads.test/ad/get", AdvertisementManager.getMotilityEndpointFromLevel("https://ads.test/ad/get").toString());
		assertEquals("http://d.adserver.example/ad/get", AdvertisementManager.getMotilityEndpointFromLevel("production").toString());
		assertEquals("http://d.adserver.example/ad/get", AdvertisementManager.getMotilityEndpointFromLevel(null).toString());
	}

	@Test
	public void placementNeedsMinimumSizeAndRatio() {
		DisplayMetrics display = app.getResources().getDisplayMetrics();
		PlacementValidationData fitted = AdvertisementManager.validateView(app, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, MotilityServiceAccessType.APPSLIDER);
		assertEquals(display.widthPixels, fitted.getPxWidth());
		assertEquals(display.widthPixels / 5, fitted.getPxHeight());
		assertFalse(fitted.isToSmall() || fitted.isWrongRatio());

		PlacementValidationData full = AdvertisementManager.validateView(app, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, MotilityServiceAccessType.APPSLIDER);
		assertEquals(display.heightPixels, full.getPxHeight());
		assertFalse(full.isToSmall() || full.isWrongRatio());

		PlacementValidationData small = AdvertisementManager.validateView(app, 319, 100, MotilityServiceAccessType.APPSLIDER);
		assertTrue(small.isToSmall());
		assertFalse(small.isWrongRatio());
		assertTrue(AdvertisementManager.validateView(app, 320, 63, MotilityServiceAccessType.APPSLIDER).isToSmall());

		PlacementValidationData flat = AdvertisementManager.validateView(app, 321, 64, MotilityServiceAccessType.APPSLIDER);
		assertFalse(flat.isToSmall());
		assertTrue(flat.isWrongRatio());
	}

	@Test
	public void redirectsAreTracedToTheFinalUrl() throws Exception {
		AdServer server = AdServer.start(0);
		String landing = AdvertisementManager.traceRedirects(server.url() + "/click/3", 0);
		String stopped = server.url() + "/click/3";
		server.stop();

		assertEquals(server.url() + "/landing/3", landing);
		assertEquals(stopped, AdvertisementManager.traceRedirects(stopped, 0));
		assertEquals("market://details?id=app", AdvertisementManager.traceRedirects("market://details?id=app", 0));
		assertNull(AdvertisementManager.traceRedirects(null, 0));
	}
}
