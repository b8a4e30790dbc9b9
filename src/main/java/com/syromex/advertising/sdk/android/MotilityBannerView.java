package com.syromex.advertising.sdk.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syromex.advertising.apps.android.baseutils.ResourceUtils;
import com.syromex.advertising.apps.android.baseutils.logging.Logger;
import com.syromex.advertising.sdk.android.api.IMotilityAdvertisementListener;
import com.syromex.advertising.sdk.android.api.IMotilityBannerView;
import com.syromex.advertising.sdk.android.data.Advertisement;
import com.syromex.advertising.sdk.android.data.MotilityException;
import com.syromex.advertising.sdk.android.data.MotilityServiceAccessType;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

/**
 * By instanceability of <code>MotilityBannerView</code> the banner services of SyroMex will be accessible as UI services on <b>Android</b>.
 * <p>
 * <code>MotilityBannerView</code> is faced to <code>ImageView</code> and shows advertising banners, static images as well as animated GIFs.
 * <p>
 * Additionally <code>MotilityBannerView</code> is able to rotate banners every 30 seconds. For using this feature the API allows two methods, for a single banner
 * <code>requestSingleBanner</code> and a rotating list of banners <code>requestRotatingBanners</code>.
 */
public class MotilityBannerView extends ImageView implements IMotilityBannerView {

	/** Used for logging purposes of the current class. */
	private static final String TAG = MotilityBannerView.class.getSimpleName();
	private String pageIdentifier;
	private List<String> keywords;
	private ImageView view;
	private Handler rotatingBannerHandler;
	private RotationTimerTask myTimerTask;
	private Timer myTimer;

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
	 * Advertising types requested by the banner rotation.
	 */
	private List<MotilityServiceAccessType> adTypes = new ArrayList<MotilityServiceAccessType>();

	/**
	 * Custom fields sent with each request.
	 */
	private List<NameValuePair> customFields;

	Paint paint;
	private boolean animatedGifImage = false;
	private Movie mMovie = null;
	private long mMovieStart = 0;
	private int mMeasuredMovieWidth;
	private int mMeasuredMovieHeight;
	private boolean testmode = false;

	public MotilityBannerView(Context context) {
		super(context);
		BackgroundSupport.registerOrCheckBackgroundTasks(context);
	}

	public MotilityBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		BackgroundSupport.registerOrCheckBackgroundTasks(context);
	}

	public MotilityBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		BackgroundSupport.registerOrCheckBackgroundTasks(context);
	}

	@Override
	public void initialize(IMotilityAdvertisementListener callbackListener) {
		this.callbackListener = callbackListener;
	}

	@Override
	public void initializeUserData(UserData userdata) {
		this.userdata = userdata;
	}

	@Override
	public void enableTestMode() {
		this.testmode = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Logger.d(TAG, "Motility - banner rotation stopped by call onDetachedFromWindow");
		// Cancelling the task and its timer thread stops rotation, but myTimerTask stays non-null,
		// so requestRotatingBanners will not start it again on this view.
		if (myTimerTask != null) {
			myTimerTask.cancel();
			myTimer.cancel();
		}
	}

	/**
	 * Request a single banner to be shown in <code>MotilityBannerView</code>. A provided list of keywords is supported. The keywords should match to the current content of the application.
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
	public void requestSingleBanner(List<String> keywords, String pageIdentifier) {
		// A local list is used so a single request does not add to the adTypes list used by
		// rotation.
		List<MotilityServiceAccessType> adTypes = new ArrayList<MotilityServiceAccessType>();
		adTypes.add(MotilityServiceAccessType.BANNERSMALL);
		requestAd(keywords, adTypes, pageIdentifier, customFields, testmode);
	}

	/**
	 * Request rotating banner to be shown in <code>MotilityBannerView</code>.
	 * <p>
	 * This method should be called from UI-Thread.
	 * 
	 * @param keywords
	 *            complete list (not null) of keywords
	 * @param pageIdentifier
	 *            optimizing of advertising targets for specific pages - could be null
	 */
	@Override
	public void requestRotatingBanners(List<String> keywords, String pageIdentifier) {

		// Rotation is set up only once per view; a second call keeps the first keywords and page
		// identifier and only logs a warning.
		if (myTimerTask == null) {
			adTypes.add(MotilityServiceAccessType.BANNERSMALL);
			this.keywords = keywords;
			this.pageIdentifier = pageIdentifier;
			// The Handler is created on the calling thread, so the timer's requests are posted
			// back to it; this is why the method needs the UI thread.
			rotatingBannerHandler = new Handler();
			this.view = this;
			myTimerTask = new RotationTimerTask();
			myTimer = new Timer();
			requestAd(keywords, adTypes, pageIdentifier, customFields, testmode);
			// The first banner is requested at once and the timer only fires after 30 seconds,
			// then every 30 seconds after that.
			myTimer.scheduleAtFixedRate(myTimerTask, 30000, 30000);
			Logger.d(TAG, "Motility - banner rotation is initialized");
		} else {
			Logger.w(TAG, "Motility - banner rotation requested twice has no effect");
		}
	}

	@Override
	public void setCustomFields(List<NameValuePair> customFields) {
		this.customFields = customFields;
	}

	/**
	 * Retrieve an advertising with types provided by ads parameter list. The list of keywords should match to the current application context and content.
	 * 
	 * @param keywords
	 *            list of keywords describing the current context or content of the app
	 * @param ads
	 *            list of possible advertising types
	 * @param pageIdentifier
	 *            page identifier, could be null
	 * @param customFields
	 *            custom fields sent with the request
	 * @param testmode
	 *            whether the request is done in test mode
	 */
	private final void requestAd(List<String> keywords, List<MotilityServiceAccessType> ads, String pageIdentifier, List<NameValuePair> customFields, Boolean testmode) {
		StringBuilder commonLoggingData = new StringBuilder("Motility - Advertisement Request for ");
		String publisherIdMetaData = ResourceUtils.readMetaData(getContext(), "syromex_api_key");

		if (TextUtils.isEmpty(publisherIdMetaData)) {
			Logger.e(TAG, "Motility - PublisherId not configured - missing value for meta-data \"syromex_api_key\"");
			provideCallback(false);
		} else {

			List<NameValuePair> requestAdData = AdvertisementManager.createRequestData(keywords, ads, pageIdentifier,
					this.userdata, testmode, publisherIdMetaData, getContext(), customFields);
			try {
				commonLoggingData.append(requestAdData);
				createAdvertisement(requestAdData);
				commonLoggingData.append(" was send to SyroMex Service.");
			} catch (MalformedURLException e) {
				commonLoggingData.append(" was not send to SyroMex Service.");
				provideCallback(false);
			}

			if (testmode && !Logger.isLocalLoggingEnabled()) {
				Logger.startLogging();
			}
			Logger.i(TAG, commonLoggingData.toString());
			// Logging started for test mode is turned off again unless the page identifier is
			// exactly "Motility-TestApp-Debugmode".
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
	 * @throws MalformedURLException
	 *             if the request URL is malformed
	 * @see RetrieveAdTask
	 */
	private void createAdvertisement(List<NameValuePair> params) throws MalformedURLException {
		this.retrieveAdTask = new RetrieveAdTask(getResources()) {
			@Override
			protected void onPostExecute(Drawable result) {
				super.onPostExecute(result);
				// The retrieved ad, banner and movie come from the task, not from the
				// onPostExecute argument.
				showAdvertisement(getRetrievedAd(), getBanner(), getMovie());
			};
		};
		NameValuePair[] array = new NameValuePair[params.size()];
		this.retrieveAdTask.execute(params.toArray(array));
	}

	/**
	 * Shows the retrieved advertisement, notifies the mediation beacons and informs the listener.
	 * 
	 * @param myAdToShow
	 *            the current retrieved and rendered advertising
	 */
	private void showAdvertisement(Advertisement myAdToShow, Drawable banner, Movie movie) {
		if (myAdToShow == null || (myAdToShow.getAdvertisementType() == null)) {
			Logger.e(TAG, "Motility - no advertisement found");
			provideCallback(false);
		} else {
			try {
				Logger.i(TAG, "Motility - create BANNERSMALL");
				createBannerSmall(myAdToShow, banner, movie);

				List<URI> beaconCalls = myAdToShow.getBeacons();

				if (beaconCalls != null && !beaconCalls.isEmpty()) {
					// send trigger
					TriggerMediationNotification task = new TriggerMediationNotification();
					task.execute(beaconCalls.toArray(new URI[beaconCalls.size()]));
				}
				provideCallback(true);
			} catch (MotilityException ex) {
				Logger.w(TAG, ex.getMessage());
				provideCallback(false);
			}

		}
	}

	/**
	 * Shows the banner (or animated movie) and arranges a click listener redirecting to the advertisement target.
	 * 
	 * @param myAdToShow
	 *            the current retrieved and rendered advertising
	 * @throws MotilityException
	 *             if the banner or its target link is missing
	 */
	private void createBannerSmall(final Advertisement myAdToShow, final Drawable banner, final Movie movie) throws MotilityException {
		// A null banner fails this check and ends in onAdFailed through the MotilityException.
		if (myAdToShow != null && banner != null) {

			if (movie != null) {
				playMovie(movie);
			} else {
				setImageDrawable(banner);
			}

			final String bannerTarget = myAdToShow.getClickUrl();
			// A banner without a click URL is still displayed, but the request is reported as
			// failed.
			if (!TextUtils.isEmpty(bannerTarget)) {
				setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						TriggerClickTracking task = new TriggerClickTracking() {
							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								AdvertisementManager.triggerClickIntent(getRedirectUrl(), getContext());
							}
						};
						task.execute(bannerTarget);
					}
				});
			} else {
				throw new MotilityException("Motility - could not click advertisement target link.");
			}
		} else {
			throw new MotilityException("Motility - could not create banner advertisement.");
		}
	}

	/**
	 * Plays the given animated movie instead of a static drawable. Software layer rendering is used where available.
	 */
	public void playMovie(Movie movie) {

		// Clearing the image through the overridden setters resets animatedGifImage and mMovie, so
		// both must be set after these calls, not before.
		this.setImageBitmap(null);
		this.setImageDrawable(null);
		// Movie drawing is done in software here because the view is given a software layer from
		// Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE,
					null);
		}

		animatedGifImage = true;

		mMovie = movie;
		paint = new Paint();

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

	/**
	 * @see android.widget.ImageView#setImageResource(int)
	 */
	@Override
	public void setImageResource(int resId) {
		animatedGifImage = false;
		mMovie = null;
		super.setImageResource(resId);
	}

	/**
	 * @see android.widget.ImageView#setImageURI(android.net.Uri)
	 */
	@Override
	public void setImageURI(Uri uri) {
		animatedGifImage = false;
		mMovie = null;
		super.setImageURI(uri);
	}

	/**
	 * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		animatedGifImage = false;
		mMovie = null;
		super.setImageDrawable(drawable);
	}

	/**
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (animatedGifImage && mMovie != null) {

			// Set the scale for Animated GIF
			float scaleW = 1;
			float scaleH = 1;

			// Do some resize if needed
			int imageWidth = this.mMovie.width();
			int imageHeight = this.mMovie.height();

			int mode = MeasureSpec.getMode(widthMeasureSpec);
			// An UNSPECIFIED spec has no limit, so that axis keeps the factor 1 and only the other
			// axis can shrink or grow the movie.
			if ((mode != MeasureSpec.UNSPECIFIED)) {
				int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				scaleW = (float) maximumWidth / imageWidth;
			}

			mode = MeasureSpec.getMode(heightMeasureSpec);
			if ((mode != MeasureSpec.UNSPECIFIED)) {
				int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				scaleH = (float) maximumHeight / imageHeight;
			}

			// One factor is used for both axes so the animation keeps its aspect ratio; a 320x50
			// movie in a 480-wide, 100-high spec gets min(1.5, 2.0) = 1.5 and measures 480x75.
			this.mScaleH = this.mScaleW = Math.min(scaleH, scaleW);
			this.mMeasuredMovieWidth = (int) (imageWidth * this.mScaleW);
			this.mMeasuredMovieHeight = (int) (imageHeight * this.mScaleH);
			setMeasuredDimension(this.mMeasuredMovieWidth, this.mMeasuredMovieHeight);
		}
	}

	/**
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Centres the scaled movie in the view; mMeasuredMovieWidth stays 0 until a movie has been
		// measured.
		this.mLeft = (getWidth() / 2f) - (this.mMeasuredMovieWidth / 2f);
		this.mTop = (getHeight() / 2f) - (this.mMeasuredMovieHeight / 2f);
	}

	private float mTop;
	private float mLeft;
	private float mScaleW = 1;
	private float mScaleH = 1;

	/**
	 * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (animatedGifImage && mMovie != null) {
			long now = SystemClock.uptimeMillis();

			// Set the movie start time
			if (mMovieStart == 0) {
				mMovieStart = now;
			}

			if (mMovie != null) {
				paint.setAntiAlias(true);
				int dur = mMovie.duration();
				// A duration of zero would make the modulo below throw ArithmeticException, so a
				// one-second loop is assumed instead.
				if (dur == 0) {
					dur = 1000;
				}

				// The frame time wraps within one loop of the animation; with a 2500 ms duration
				// and 6200 ms elapsed, the movie is drawn at 1200 ms.
				int relTime = (int) ((now - mMovieStart) % dur);
				mMovie.setTime(relTime);
				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				canvas.scale(mScaleW, mScaleH);
				// The canvas is already scaled, so the centring offsets from onLayout are divided
				// by the scale to land on the same screen position.
				mMovie.draw(canvas, mLeft / mScaleW, mTop / mScaleH);
				canvas.restore();
				// Invalidating from inside onDraw schedules the next frame, which keeps the
				// animation running for as long as a movie is set.
				invalidate();
			}
		}
	}

	private class RotationTimerTask extends TimerTask {

		@Override
		public void run() {
			// Ticks while the view is not shown are skipped rather than queued, so no requests
			// pile up while it is hidden.
			if (view != null && !view.isShown()) {
				Logger.d(TAG, "Motility - banner rotation call prevented because view is gone");
			} else {
				rotatingBannerHandler.post(updateRotatingBanner);
			}
		}
	};

	final Runnable updateRotatingBanner = new Runnable() {
		@Override
		public void run() {
			Logger.d(TAG, "Motility - banner rotation call requested");
			requestAd(keywords, adTypes, pageIdentifier, customFields, testmode);
		}
	};
}
