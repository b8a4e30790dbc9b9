package com.syromex.advertising.apps.android.baseutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ResourceUtils {

	private ResourceUtils() {
	}

	/**
	 * Reads a meta-data value of the application.
	 * 
	 * @return the value as text, null when it is missing
	 */
	public static String readMetaData(Context ctx, String key) {
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
				return appInfo.metaData.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no application info, no meta-data
		}
		return null;
	}

	/**
	 * Class.forName also initializes the class, so its static initializers run when the check
	 * succeeds.
	 */
	public static boolean hasClass(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
