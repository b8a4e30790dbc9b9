/*
 * Hands out a platform AlertDialog.Builder bound to the given activity.
 */
package com.syromex.advertising.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;

public final class FragmentBuilder {

	private FragmentBuilder() {
	}

	public static AlertDialog.Builder createAlertDialog(Activity activity) {
		return new AlertDialog.Builder(activity);
	}
}
