/*
 * Started service that fetches one advertisement per start request and shows it as a system
 * notification. onStartCommand reads an optional app identifier, lets BackgroundSupport refresh
 * the advertising id, and builds request parameters for banner or text notifications. It then
 * launches a RetrieveAdTask whose completion callback calls showAdvertisement. That method posts
 * the notification through NotificationHelper and then fires the ad's beacon URIs with
 * TriggerMediationNotification.
 */
package com.syromex.advertising.sdk.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;

import com.syromex.advertising.apps.android.baseutils.logging.Logger;
import com.syromex.advertising.sdk.android.data.Advertisement;
import com.syromex.advertising.sdk.android.data.MotilityServiceAccessType;
import com.syromex.advertising.sdk.android.tasks.BackgroundSupport;
import com.syromex.advertising.sdk.android.tasks.RetrieveAdTask;
import com.syromex.advertising.sdk.android.tasks.TriggerMediationNotification;
import com.syromex.advertising.sdk.android.utils.AdvertisementManager;
import com.syromex.advertising.sdk.android.utils.NotificationHelper;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class AdvertisementService extends Service {
	
	private static final String TAG = AdvertisementService.class.getSimpleName();
	
	private RetrieveAdTask retrieveAdTask;

	@Override
	public IBinder onBind(Intent intent) {
		// binding is not supported
		return null; 
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stays null when the intent is null or lacks the extra, and is then passed to the request
		// builder as null.
		String appID = null;
		if (intent != null && intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			if (extras.containsKey("motilityNetworkAppIdentifier")) {
				appID = extras.getString("motilityNetworkAppIdentifier");
			}
		}
		
		// reads IDFA in the background if due
		BackgroundSupport.registerOrCheckBackgroundTasks(getApplicationContext());

		// Only MalformedURLException is caught here; any other exception from building or
		// launching the request leaves this method.
		try {
			createAdByReturnType(appID);
			Logger.i(TAG, "Motility - retrieve Advertisement Data was successful");
		} catch (MalformedURLException e) {
			Logger.e(TAG, "Motility - Not able to parse URL to retrieve Advertisement", e);
		}

		// Runs right after the asynchronous task is launched, not after the ad arrives.
		// START_NOT_STICKY keeps the system from recreating the service after it is killed.
		stopSelf();
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.i(TAG, "Motility - start servicerequest");
	}

	/**
	 * creates a request for the Ad Server to receive an advertisement
	 *
	 * @throws java.net.MalformedURLException
	 */
	private void createAdByReturnType(String appIdentifier) throws MalformedURLException {
		// The request offers both notification types; the server's choice comes back in the ad's
		// advertisementType.
		List<MotilityServiceAccessType> types = new ArrayList<MotilityServiceAccessType>();
		types.add(MotilityServiceAccessType.BANNERNOTIFICATION);
		types.add(MotilityServiceAccessType.TEXTNOTIFICATION);
		List<NameValuePair> params = AdvertisementManager.createRequestData(null, types, null, null, false, appIdentifier, getApplicationContext(), null);
		Logger.i(TAG, "Motility - Advertisement Request for params");
		// Anonymous subclass that captures this service. The Drawable passed to onPostExecute is
		// ignored; the ad and banner are read from the task's own getters.
		retrieveAdTask = new RetrieveAdTask(getApplicationContext().getResources()) {
			
			@Override
			protected void onPostExecute(Drawable result) {
				super.onPostExecute(result);
				AdvertisementService.this.showAdvertisement(getRetrievedAd(), getBanner());
			}
		}; 

		// Parameters go to the task as a varargs array.
		retrieveAdTask.execute(params.toArray(new NameValuePair[params.size()]));
	}

	private void showAdvertisement(Advertisement retrievedAd, Drawable banner) {

		// With no ad or no type, nothing is shown and no beacons are fired.
		if (retrievedAd != null && retrievedAd.getAdvertisementType() != null) {

			// Only records whether the type was recognised. Beacons still fire if the helper
			// returns no notification.
			boolean success = true;
			switch (retrievedAd.getAdvertisementType()) {
			case BANNERNOTIFICATION:
				createNotification(retrievedAd, Boolean.TRUE, banner);
				break;
			case TEXTNOTIFICATION:
				createNotification(retrievedAd, Boolean.FALSE, banner);
				break;
			default:
				success = false;
				Logger.e(TAG, "Motility - Unknown AdType (" + retrievedAd.getAdvertisementType().getIdentifier() + ") for AdvertisementService");
				break;
			}
			
			// trigger the beacons of the shown advertisement
			if (success) {
				List<URI> beaconCalls = retrievedAd.getBeacons();
				// A null or empty beacon list starts no task.
				if (beaconCalls != null && !beaconCalls.isEmpty()) {
					TriggerMediationNotification task = new TriggerMediationNotification();
					task.execute(beaconCalls.toArray(new URI[beaconCalls.size()]));
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
    private void createNotification(Advertisement myAdToShow, Boolean isBanner, Drawable banner) {
		// create and show a notification for the advertisement
		StringBuilder identifier = new StringBuilder("Advertisement");

		if (myAdToShow != null) {
			// The helper receives the identifier builder; whatever it holds afterwards is hashed
			// to form the notification id.
			Notification myNotification = NotificationHelper.createNotificationObject(myAdToShow, isBanner, banner, identifier, this);

			if (myNotification != null) {
				// Pass the Notification to the NotificationManager:
				NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				// A notification posted with an id already in use replaces the earlier one. While
				// the identifier stays "Advertisement", each new ad replaces the previous one.
				nMgr.notify(identifier.toString().hashCode(), myNotification);
			}
		}
	}
}
