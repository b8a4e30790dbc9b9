package com.syromex.advertising.sdk.android.tasks;

import static com.syromex.advertising.sdk.android.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syromex.advertising.sdk.android.AdTestSupport;
import com.syromex.advertising.sdk.android.MotilityBannerView;
import com.syromex.advertising.sdk.android.utils.EnvironmentSnooper;
import com.syromex.advertising.sdk.android.utils.MotilityDBAdapter;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSupportTest {

	private AdServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = AdTestSupport.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String storedId() {
		return new EnvironmentSnooper().getAdvertId(activity);
	}

	private void storeId(String id) {
		MotilityDBAdapter db = new MotilityDBAdapter(activity);
		db.open();
		db.updateObject(id, "idfa");
		db.close();
	}

	@Test
	public void advertisingIdIsStoredSentAndReadAtMostEveryFiveMinutes() throws Exception {
		String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		MotilityBannerView banner = new MotilityBannerView(activity);
		waitFor(() -> id.equals(storedId()));

		banner.requestSingleBanner(null, null);
		waitFor(() -> !server.paths().isEmpty());
		assertTrue(server.paths().get(0).contains("&idfa=" + id + "&"));

		// the first registration with a known id reads it again and starts the five minutes
		storeId("earlier-id");
		new MotilityBannerView(activity);
		waitFor(() -> id.equals(storedId()));

		storeId("earlier-id");
		new MotilityBannerView(activity);
		AdTestSupport.finishTasks();
		assertEquals("earlier-id", storedId());

		activity.getSharedPreferences("motility", Context.MODE_PRIVATE).edit()
				.putLong("lastBgCheck", System.currentTimeMillis() - 300001).commit();
		new MotilityBannerView(activity);
		waitFor(() -> id.equals(storedId()));
	}
}
