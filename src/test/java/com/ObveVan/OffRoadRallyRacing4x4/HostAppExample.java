/*
 * Drives the host app's side in one Robolectric test against a running ad server. A banner and a
 * slider on one screen, the banner and interstitial mediation adapters, and the notification ad
 * service all request ads from the endpoint set in meta-data. The test waits for four listener
 * results, clicks the banner and collects started activities until one carries a data URI. It
 * prints what happened instead of asserting.
 */
package com.ObveVan.OffRoadRallyRacing4x4;

import static com.syromex.advertising.sdk.android.AdTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.ads.mediation.motility.MotilityAd;
import com.google.ads.mediation.motility.MotilityInterstitial;
import com.syromex.advertising.sdk.android.AdTestSupport;
import com.syromex.advertising.sdk.android.MotilityBannerView;
import com.syromex.advertising.sdk.android.MotilitySliderView;
import com.syromex.advertising.sdk.android.api.IMotilityAdvertisementListener;
import com.syromex.advertising.sdk.android.service.AdvertisementService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: the host app's part, against a running ad server. Start the stand-in server with
 * <code>java stubs/adserver/AdServer.java 8080</code>, then run
 * <code>mvn -B test -Dtest=HostAppExample -Dad.endpoint=http://localhost:8080/ad/get</code>.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

	/**
	 * Listener results in arrival order, each prefixed with its placement.
	 */
	private final List<String> calls = new ArrayList<String>();

	private IMotilityAdvertisementListener listener(final String placement) {
		return new IMotilityAdvertisementListener() {
			@Override
			public void onAdLoaded() {
				calls.add(placement + ": onAdLoaded");
			}

			@Override
			public void onAdFailed() {
				calls.add(placement + ": onAdFailed");
			}
		};
	}

	@Test
	public void showAds() {
		Application app = RuntimeEnvironment.getApplication();
		// Sets the endpoint that requests send as mot_endpoint_url; the ad.endpoint system
		// property overrides the local default.
		AdTestSupport.metaData().putString("mot_endpoint_url", System.getProperty("ad.endpoint", "http://localhost:8080/ad/get"));

		// the host's screen with a banner and a 320 x 64 dp AppSlider
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Density converts dp to px, so the slider gets exactly 320 x 64 dp, the minimum that
		// validateView checks for.
		float dp = activity.getResources().getDisplayMetrics().density;
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		MotilityBannerView banner = new MotilityBannerView(activity);
		MotilitySliderView slider = new MotilitySliderView(activity);
		// With a MATCH_PARENT width and a WRAP_CONTENT height, validateView takes the display
		// width and a fifth of it as the height.
		screen.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		screen.addView(slider, new LinearLayout.LayoutParams((int) (320 * dp), (int) (64 * dp)));
		activity.setContentView(screen);
		// Listeners are set before the requests so that their results reach calls.
		banner.initialize(listener("banner"));
		slider.initialize(listener("slider"));
		banner.requestSingleBanner(Arrays.asList("racing", "4x4"), "MainMenu");
		slider.requestAds(Arrays.asList("racing", "4x4"), "MainMenu");

		// AdMob's part towards the two adapters
		new MotilityAd().requestBannerAd(new CustomEventBannerListener() {
			@Override
			public void onReceivedAd(View view) {
				calls.add("AdMob banner: onReceivedAd " + view.getClass().getSimpleName());
			}

			@Override
			public void onFailedToReceiveAd() {
				calls.add("AdMob banner: onFailedToReceiveAd");
			}
		}, activity, "motility", null, AdSize.BANNER, new MediationAdRequest(null), null);
		MotilityInterstitial interstitial = new MotilityInterstitial();
		interstitial.requestInterstitialAd(new CustomEventInterstitialListener() {
			@Override
			public void onReceivedAd() {
				calls.add("AdMob interstitial: onReceivedAd");
			}
		}, activity, "MainMenu", null, new MediationAdRequest(null), null);
		// The interstitial ad request is sent only now, on show, as MotilityInterstitialTest
		// checks.
		interstitial.showInterstitial();

		// the notification ad service, as Android starts it
		Intent service = new Intent(app, AdvertisementService.class).putExtra("motilityNetworkAppIdentifier", "offroad-rally");
		// Runs onCreate and then onStartCommand on the service, as a system start would, with an
		// app identifier extra.
		Robolectric.buildService(AdvertisementService.class, service).create().startCommand(0, 1);

		// Waits for four entries, one from each listener added above: banner, slider, AdMob banner
		// and AdMob interstitial.
		waitFor(() -> calls.size() == 4);
		AdTestSupport.finishTasks();
		banner.performClick();
		List<Intent> started = new ArrayList<Intent>();
		// Drains every started activity on each poll. The interstitial's intent has no data URI,
		// so the wait ends at the first intent that carries one, such as the view intent from the
		// click.
		waitFor(() -> {
			for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
				started.add(next);
			}
			return started.stream().anyMatch(intent -> intent.getData() != null);
		});

		calls.forEach(System.out::println);
		// The banner may have failed to load, leaving it with no drawable.
		if (banner.getDrawable() != null) {
			System.out.println("banner image: " + banner.getDrawable().getIntrinsicWidth() + " x " + banner.getDrawable().getIntrinsicHeight());
		}
		System.out.println("slider loaded: " + shadowOf(slider).getLastLoadedUrl());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification posted : shadowOf(notifications).getAllNotifications()) {
			System.out.println("notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		for (Intent intent : started) {
			// View intents print their action and URI; component intents, such as the
			// interstitial's, print the class name.
			System.out.println("intent started: " + (intent.getData() != null ? intent.getAction() + " " + intent.getData() : intent.getComponent().getClassName()));
		}
	}
}
