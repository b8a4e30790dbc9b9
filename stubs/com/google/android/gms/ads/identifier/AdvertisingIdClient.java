package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the Play Services advertising id client (not the real library): gives one random id per process.
 */
public final class AdvertisingIdClient {
	private static final Info INFO = new Info(UUID.randomUUID().toString());

	private AdvertisingIdClient() {
	}

	/**
	 * Never throws, even on the main thread, unlike Play Services.
	 */
	public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		return INFO;
	}

	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
