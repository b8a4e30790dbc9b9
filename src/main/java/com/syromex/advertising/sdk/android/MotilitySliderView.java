package com.syromex.advertising.sdk.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syromex.advertising.apps.android.baseutils.ResourceUtils;
import com.syromex.advertising.apps.android.baseutils.logging.Logger;
import com.syromex.advertising.sdk.android.api.IMotilityAdvertisementListener;
import com.syromex.advertising.sdk.android.api.IMotilitySliderView;
import com.syromex.advertising.sdk.android.data.Advertisement;
import com.syromex.advertising.sdk.android.data.MotilityServiceAccessType;
import com.syromex.advertising.sdk.android.data.PlacementValidationData;
import com.syromex.advertising.sdk.android.data.UserData;
import com.syromex.advertising.sdk.android.tasks.BackgroundSupport;
import com.syromex.advertising.sdk.android.tasks.RetrieveAdTask;
import com.syromex.advertising.sdk.android.tasks.TriggerClickTracking;
import com.syromex.advertising.sdk.android.tasks.TriggerMediationNotification;
import com.syromex.advertising.sdk.android.utils.AdvertisementManager;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * By instanceability of <code>MotilitySliderView</code> the AppSlider service of SyroMex will be accessible as UI service on <b>Android</b>.
 * <p>
 * <code>MotilitySliderView</code> is faced to <code>WebView</code>. It places the AppSlider advertising in your application.
 * <p>
 * Caution: The relation between height and width must be at least 1:5.
 */
public class MotilitySliderView extends WebView implements IMotilitySliderView {

	/** Used for logging purposes of the current class. */
	private static final String TAG = MotilitySliderView.class.getSimpleName();

	/**
	 * Interface able to listen results from a {@link IMotilityAdvertisementListener}.
	 */
	private IMotilityAdvertisementListener callbackListener;

	private UserData userdata;

	/**
	 * Task retrieving the advertisement.
	 */
	private RetrieveAdTask retrieveAdTask;

	/**
	 * Custom fields sent with each request.
	 */
	private List<NameValuePair> customFields;
	private boolean testmode = false;

	public MotilitySliderView(Context context) {
		super(context);
		// The view stays hidden until an AppSlider has been loaded into it in showAdvertisement.
		setVisibility(View.GONE);
		BackgroundSupport.registerOrCheckBackgroundTasks(context);
	}

	public MotilitySliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
		BackgroundSupport.registerOrCheckBackgroundTasks(context);
	}

	public MotilitySliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setVisibility(View.GONE);
		BackgroundSupport.registerOrCheckBackgroundTasks(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	public MotilitySliderView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		setVisibility(View.GONE);
		BackgroundSupport.registerOrCheckBackgroundTasks(context);

	}

	/**
	 * Request AppSlider to be shown in <code>MotilitySliderView</code>. A provided list of keywords is supported. The keywords should match to the current content of the
	 * application.
	 * <p>
	 * For optimization of advertising targets for specific pages of the application a page identifier (e.g. simple class name of the related application page class) can be provided
	 * too.
	 * <p>
	 * This method should be called from UI-Thread.
	 * 
	 * @param keywords
	 *            complete list (not null) of keywords
	 * @param pageIdentifier
	 *            optimizing of advertising targets for specific pages - could be null
	 */
	@Override
	public void requestAds(List<String> keywords, String pageIdentifier) {
		StringBuilder commonLoggingData = new StringBuilder("Motility - Advertisement Request for AppSlider");
		String publisherIdMetaData = ResourceUtils.readMetaData(getContext(), "syromex_api_key");

		if (TextUtils.isEmpty(publisherIdMetaData)) {
			Logger.e(TAG, "Motility - PublisherId not configured - missing value for meta-data \"syromex_api_key\"");
			provideCallback(false);
		} else {
			List<MotilityServiceAccessType> requestAdTypes = new ArrayList<MotilityServiceAccessType>();
			requestAdTypes.add(MotilityServiceAccessType.APPSLIDER);
			List<NameValuePair> requestAdData = AdvertisementManager.createRequestData(keywords, requestAdTypes, pageIdentifier, this.userdata,
					testmode, publisherIdMetaData, getContext(), customFields);
			try {
				commonLoggingData.append(requestAdData);
				// A view without layout params yet gets the defaults a ViewGroup gives a child added
				// without params.
				if (this.getLayoutParams() == null) {
					setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				final PlacementValidationData validation = AdvertisementManager.validateView(getContext(), this.getLayoutParams().width,
						this.getLayoutParams().height, MotilityServiceAccessType.APPSLIDER);
				// If the placement is too small or has the wrong ratio, no request is sent and the
				// listener is told that the ad failed.
				if (!validation.isToSmall() && !validation.isWrongRatio()) {
					createAdvertisement(requestAdData, validation);
				} else {
					// add validation error code
					commonLoggingData.append(" was not send to SyroMex Service, because MotilitySliderView has wrong size ("
							+ validation.toString() + ").");
					// show info
					if (testmode && getContext() instanceof Activity) {
						AlertDialog.Builder dialog = FragmentBuilder.createAlertDialog((Activity) getContext());
						dialog.setTitle("MotilitySliderView.java - wrong usage:");
						dialog.setMessage("MotilitySliderView.java must use a valid ratio, minimum 1:5. Please check your placement.");
						dialog.setIcon(android.R.drawable.ic_dialog_info);
						dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						// Failing to show the dialog, for example on a finishing Activity, is
						// logged with logging forced on and does not abort the request path.
						try {
							dialog.create().show();
						} catch (Exception ex) {
							Logger.startLogging();
							Logger.e(TAG, commonLoggingData.append(" not able to show ResolutionDialog.").toString(), ex);
							Logger.stopLogging();
						}
					}
					provideCallback(false);
				}
				// This text is appended on every path that does not throw, including the path
				// where a wrong size stopped the request.
				commonLoggingData.append(" was send to SyroMex Service.");

			} catch (MalformedURLException e) {
				commonLoggingData.append(" was not send to SyroMex Service.");
				provideCallback(false);
			}

			if (testmode && !Logger.isLocalLoggingEnabled()) {
				Logger.startLogging();
			}
			Logger.i(TAG, commonLoggingData.toString());
			if (testmode && (TextUtils.isEmpty(pageIdentifier) || !pageIdentifier.equals("Motility-TestApp-Debugmode"))) {
				Logger.stopLogging();
			}
		}

	}

	/**
	 * Starts the <code>RetrieveAdTask</code>, which shows the advertisement when it is retrieved.
	 * 
	 * @param params
	 *            a list of url parameter to retrieve the advertising
	 * @param validation
	 *            validated size of the placement
	 * @throws MalformedURLException
	 *             if the request URL is malformed
	 * @see RetrieveAdTask
	 */
	private void createAdvertisement(List<NameValuePair> params, final PlacementValidationData validation) throws MalformedURLException {
		this.retrieveAdTask = new RetrieveAdTask(getResources()) {
			@Override
			protected void onPostExecute(Drawable result) {
				super.onPostExecute(result);
				showAdvertisement(getRetrievedAd(), validation);
			};
		};

		NameValuePair[] array = new NameValuePair[params.size()];
		this.retrieveAdTask.execute(params.toArray(array));
	}

	/**
	 * Resizes the placement if needed, loads the AppSlider and informs the listener.
	 * 
	 * @param myAdToShow
	 *            the current retrieved advertising
	 * @param res
	 *            validated size of the placement, could be null
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showAdvertisement(Advertisement myAdToShow, final PlacementValidationData res) {
		// Only an APPSLIDER ad with a click URL is accepted, because that URL is the page loaded
		// into the WebView.
		if (myAdToShow == null || (myAdToShow.getAdvertisementType() == null)
				|| !MotilityServiceAccessType.APPSLIDER.equals(myAdToShow.getAdvertisementType())
				|| TextUtils.isEmpty(myAdToShow.getClickUrl())) {
			Logger.e(TAG, "Motility - no advertisement found");
			provideCallback(false);
		} else {

			if (res != null) {
				// get current size
				int oldWidth = this.getLayoutParams().width;
				int oldHeight = this.getLayoutParams().height;
				// validation result has other size
				if (oldWidth != res.getPxWidth() || oldHeight != res.getPxHeight()) {
					Logger.i(TAG, "Motility - resize motility slider placement to (" + res.getPxHeight() + " : " + res.getPxWidth() + ").");
					this.getLayoutParams().width = res.getPxWidth();
					this.getLayoutParams().height = res.getPxHeight();
					// now request recalculation of Layout
					requestLayout();
				}
			}

			setWebViewClient(new WebViewClient() {

				// Navigations before the first page finishes load inside the WebView; after that
				// every link is sent to click tracking and opened outside.
				private boolean appSliderIsShown = false;

				@Override
				public void onPageFinished(WebView view, String url) {
					Logger.d(TAG, "Motility - appslider is shown");
					appSliderIsShown = true;
					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {
					if (appSliderIsShown) {
						view.stopLoading();
						Logger.d(TAG, "Motility - browse appslider iconad target and open in new activity");

						TriggerClickTracking task = new TriggerClickTracking() {
							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								AdvertisementManager.triggerClickIntent(getRedirectUrl(), getContext());
							}

						};
						task.execute(url);
					} else {
						Logger.d(TAG, "Motility - browse appslider without override");
					}
					// Returning true once the slider is shown keeps the WebView on the slider page
					// instead of following the link.
					return appSliderIsShown;
				}

			});
			// The listener is reported as loaded right after loadUrl starts, without waiting for
			// the page to finish.
			this.setVisibility(View.VISIBLE);
			getSettings().setJavaScriptEnabled(true);
			getSettings().setLoadWithOverviewMode(true);
			getSettings().setUseWideViewPort(true);
			loadUrl(myAdToShow.getClickUrl());

			List<URI> beaconCalls = myAdToShow.getBeacons();

			if (beaconCalls != null && !beaconCalls.isEmpty()) {
				// send trigger
				TriggerMediationNotification task = new TriggerMediationNotification();
				task.execute(beaconCalls.toArray(new URI[beaconCalls.size()]));
			}
			provideCallback(true);
		}
	}

	/**
	 * Provide an implementation of {@link IMotilityAdvertisementListener} to listen to all results.
	 * 
	 * @param callbackListener
	 *            listener, could be null
	 */
	@Override
	public void initialize(IMotilityAdvertisementListener callbackListener) {
		this.callbackListener = callbackListener;
	}

	/**
	 * Provide a {@link UserData} object sent with the ad requests.
	 * 
	 * @param userdata
	 *            of current user, could be null
	 */
	@Override
	public void initializeUserData(UserData userdata) {
		this.userdata = userdata;
	}

	/**
	 * Enables the test mode for the following ad requests.
	 */
	@Override
	public void enableTestMode() {
		this.testmode = true;
	}

	/**
	 * Custom fields sent with each request.
	 * 
	 * @param customFields
	 *            list of custom fields
	 */
	@Override
	public void setCustomFields(List<NameValuePair> customFields) {
		this.customFields = customFields;
	}

	private void provideCallback(boolean succeed) {
		if (callbackListener != null) {
			if (succeed) {
				callbackListener.onAdLoaded();
			} else {
				callbackListener.onAdFailed();
			}
		} else {
			String status = succeed ? "onAdLoaded" : "onAdFailed";
			Logger.i(TAG, "Motility - IMotilityAdvertisementListener is not initialized, no callbacks (" + status + ") usable.");
		}

	}

}
