/*
 * Declares a banner view's calls for the host: set a listener, user data, test mode and extra
 * request fields, then request one banner or rotating banners.
 */
package com.syromex.advertising.sdk.android.api;

import com.syromex.advertising.sdk.android.data.UserData;

import java.util.List;

import org.apache.http.NameValuePair;

public interface IMotilityBannerView {

	void initialize(IMotilityAdvertisementListener callbackListener);

	void initializeUserData(UserData userdata);

	void enableTestMode();

	void requestSingleBanner(List<String> keywords, String pageIdentifier);

	void requestRotatingBanners(List<String> keywords, String pageIdentifier);

	void setCustomFields(List<NameValuePair> customFields);
}
