package com.syromex.advertising.sdk.android.service;

import static com.syromex.advertising.sdk.android.AdTestSupport.adRequests;
import static com.syromex.advertising.sdk.android.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.syromex.advertising.sdk.android.AdTestSupport;

import adserver.AdServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementServiceTest {

	private AdServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = AdTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void start(Intent intent) {
		Robolectric.buildService(AdvertisementService.class, intent).create().startCommand(0, 1);
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void startsPostTheServersBannerAndTextNotifications() {
		Intent intent = new Intent(app, AdvertisementService.class).putExtra("motilityNetworkAppIdentifier", "app-1");
		start(intent);
		waitFor(() -> posted().size() == 1);
		Notification banner = posted().get(0);
		assertEquals("Motility ad 1", banner.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Motility ad text 1", banner.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(banner.extras.getParcelable(Notification.EXTRA_PICTURE));
		assertNotNull(banner.contentIntent);
		waitFor(() -> server.paths().contains("/beacon/1"));

		start(intent);
		waitFor(() -> posted().size() == 2);
		Notification text = posted().stream().filter(n -> n != banner).findFirst().get();
		assertEquals("Motility ad 2", text.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertNull(text.extras.getParcelable(Notification.EXTRA_PICTURE));
	}

	@Test
	public void startWithoutAppIdentifierPostsNothing() {
		start(new Intent(app, AdvertisementService.class));
		AdTestSupport.finishTasks();

		assertEquals(1, adRequests(server));
		assertTrue(posted().isEmpty());
	}
}
