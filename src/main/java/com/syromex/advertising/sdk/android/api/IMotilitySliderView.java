/*
 * Declares a slider view's calls for the host: set a listener, user data, test mode and extra
 * fields, then request ads.
 */
package com.syromex.advertising.sdk.android.api;

import com.syromex.advertising.sdk.android.data.UserData;

import java.util.List;

import org.apache.http.NameValuePair;

public interface IMotilitySliderView {

	void requestAds(List<String> keywords, String pageIdentifier);

	void initialize(IMotilityAdvertisementListener callbackListener);

	void initializeUserData(UserData userdata);

	void enableTestMode();

	void setCustomFields(List<NameValuePair> customFields);
}
