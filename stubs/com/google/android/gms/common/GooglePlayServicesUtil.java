package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play Services (not the real library): always reports them available (0).
 */
public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS (0), unlike Play Services' device check.
		return 0;
	}
}
