package com.syromex.advertising.sdk.android.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syromex.advertising.sdk.android.data.Advertisement;
import com.syromex.advertising.sdk.android.data.MotilityServiceAccessType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetrieveAdTaskTest {

	@Test
	public void answerIsConvertedWithItsNullTextsMissingBeaconsAndUnknownTypes() {
		Advertisement ad = RetrieveAdTask.convertToAdvertisement(
				"{\"id\":\"7\",\"type\":\"BannerSmall\",\"clickUrl\":\"http://ads.test/click/7\",\"adText\":\"NULL\",\"image\":null}");
		assertEquals("7", ad.getId());
		assertEquals(MotilityServiceAccessType.BANNERSMALL, ad.getAdvertisementType());
		assertEquals("http://ads.test/click/7", ad.getClickUrl());
		assertNull(ad.getAdText());
		assertNull(ad.getImagePath());
		assertNull(ad.getBeacons());

		assertNull(RetrieveAdTask.convertToAdvertisement("{\"id\":\"8\",\"type\":\"popup\"}").getAdvertisementType());
		assertNull(RetrieveAdTask.convertToAdvertisement(""));
		assertNull(RetrieveAdTask.convertToAdvertisement("<html>not found</html>"));
	}
}
