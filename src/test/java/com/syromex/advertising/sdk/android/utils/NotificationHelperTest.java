package com.syromex.advertising.sdk.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.syromex.advertising.sdk.android.data.Advertisement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	@Test
	public void nothingIsBuiltWithoutClickUrlOrWithoutBitmapForABanner() {
		Context app = RuntimeEnvironment.getApplication();
		Advertisement ad = new Advertisement();
		ad.setId("9");
		StringBuilder identifier = new StringBuilder("Advertisement");

		assertNull(NotificationHelper.createNotificationObject(ad, Boolean.FALSE, null, identifier, app));
		ad.setClickUrl("http://ads.test/click/9");
		assertNull(NotificationHelper.createNotificationObject(ad, Boolean.TRUE, new ColorDrawable(), identifier, app));
		assertEquals("Advertisement", identifier.toString());

		assertNotNull(NotificationHelper.createNotificationObject(ad, Boolean.FALSE, null, identifier, app));
		assertEquals("Advertisement9", identifier.toString());
	}
}
