package com.syromex.advertising.sdk.android.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.syromex.advertising.apps.android.baseutils.logging.Logger;
import com.syromex.advertising.sdk.android.data.Advertisement;

public final class NotificationHelper {

	private static final String TAG = NotificationHelper.class.getSimpleName();

	private NotificationHelper() {
	}

	/**
	 * Builds the notification of the advertisement; a tap opens its click URL. The ad's id is appended to the identifier.
	 * 
	 * @return the notification, null without a click URL or, for a banner, without a bitmap creative
	 */
	@SuppressWarnings("deprecation")
	public static Notification createNotificationObject(Advertisement ad, Boolean isBanner, Drawable banner, StringBuilder identifier, Context ctx) {
		// isBanner must not be null, since it is unboxed here. For a non-banner, the drawable is
		// ignored.
		if (TextUtils.isEmpty(ad.getClickUrl()) || (isBanner && !(banner instanceof BitmapDrawable))) {
			Logger.w(TAG, "Motility - nothing to show in a notification for " + ad);
			return null;
		}
		// Changes the caller's builder: it ends with the ad's id after this.
		identifier.append(ad.getId());
		Intent click = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl()));
		// The request code is the identifier's hash, so ads with different identifiers get
		// separate pending intents. FLAG_UPDATE_CURRENT refreshes the one with the same
		// identifier.
		Notification.Builder builder = new Notification.Builder(ctx).setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(ad.getIconLabel()).setContentText(ad.getAdText()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(ctx, identifier.toString().hashCode(), click, PendingIntent.FLAG_UPDATE_CURRENT));
		if (isBanner) {
			builder.setStyle(new Notification.BigPictureStyle().bigPicture(((BitmapDrawable) banner).getBitmap()));
		}
		return builder.build();
	}
}
