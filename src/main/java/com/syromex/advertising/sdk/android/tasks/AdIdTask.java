package com.syromex.advertising.sdk.android.tasks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syromex.advertising.apps.android.baseutils.ResourceUtils;
import com.syromex.advertising.apps.android.baseutils.logging.Logger;

import java.io.IOException;

/**
 * background task to get the advertising id (IDFA)
 * from google play services.
 *
 */
public class AdIdTask extends AsyncTask<Context, Void, String> {
	
	private static final String TAG = AdIdTask.class.getSimpleName();

	@Override
	protected String doInBackground(Context... params) {
		StringBuilder logoutput = new StringBuilder("Motility - read IDFA.");
		
		String result = null;
		Context ctx = params[0];
		if (ctx == null) {
			Logger.w(TAG, logoutput.append(" No context given!").toString());
		} else {
			// check for class and version of google play services before querying the id
			boolean googlePlayAvailable = false;
			
			// get metadata information from application package to get the version of the google play services
			try {
				ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				
				// check for necessary class of google play services
				boolean hasSafeParcelable = ResourceUtils.hasClass("com.google.android.gms.common.internal.safeparcel.SafeParcelable");

				// getInt gives 0 when the key is missing, so 0 counts as no Play Services version
				// declared.
				if (appInfo.metaData != null && appInfo.metaData.getInt("com.google.android.gms.version") != 0) {
					logoutput.append(" Metadata for com.google.android.gms.version exists.");

					// Both the manifest meta data and the SafeParcelable class must exist before
					// any Play Services call, so apps without the library never reach the client
					// classes.
					if (hasSafeParcelable) {
						logoutput.append(" Could find class SafeParcelable.");
						googlePlayAvailable = true;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// A missing package leaves googlePlayAvailable false and the result null.
				Logger.d(TAG, logoutput.append(" Could not find hint for existing google play services.").toString());
			}
			
			// if google classes seam to be available then work with them
			if (googlePlayAvailable) {
				result = extractAdId(logoutput, ctx);
			}
			
			Logger.d(TAG, logoutput.append(" Id=" + result).toString());
		}
		return result;
	}

	private String extractAdId(StringBuilder logoutput, Context ctx) {
		String result = null;
		
		try {
			// Result 0 is success; only then is the advertising id read, and getAdvertisingIdInfo
			// blocks, which is why this runs in doInBackground.
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
	        switch (status) {
	        case 0:
	            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                result = adInfo.getId();
	            break;
			// Every nonzero code is logged and ignored, so the method returns null instead of
			// failing.
			case 1:
			case 2:
			case 3:
			case 9:
			case 12:
				// error situations to catch - but ignore anyway - do nothing here
				Logger.d(TAG, logoutput.append(" Google Play Service test is " + status + ", ignoring.").toString());
	        	break;
	        default:
					Logger.d(TAG, logoutput.append(" Unknown Google Play Service error " + status + ", ignoring.").toString());
	        }
		} catch (IOException e) {
			Logger.d(TAG, logoutput.append(" Error accessing the Google Play Services, ignoring.").toString());
		} catch (GooglePlayServicesNotAvailableException e) {
			Logger.d(TAG, logoutput.append("Google Play Services not yet available, ignoring.").toString());
		} catch (GooglePlayServicesRepairableException e) {
			Logger.d(TAG, logoutput.append("Google Play Services may be too old, ignoring query.").toString());
		}
		
		return result;
	}
}
