package com.syromex.advertising.sdk.android.utils;

import android.content.Context;

/**
 * Reads what the SDK has learned about the device.
 */
public class EnvironmentSnooper {

	/**
	 * @return the stored advertising id (IDFA), or null
	 */
	public String getAdvertId(Context ctx) {
		// Opens the SDK database on each call, on the calling thread.
		MotilityDBAdapter db = new MotilityDBAdapter(ctx);
		db.open();
		String idfa = db.readString("idfa");
		db.close();
		return idfa;
	}
}
