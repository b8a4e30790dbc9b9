/*
 * For each non-null URI given, follows its redirect chain through
 * AdvertisementManager.traceRedirects from depth 0 on a background thread and logs where it ends.
 * Null entries are skipped, and the task always returns null.
 */
package com.syromex.advertising.sdk.android.tasks;

import android.os.AsyncTask;

import com.syromex.advertising.apps.android.baseutils.logging.Logger;
import com.syromex.advertising.sdk.android.utils.AdvertisementManager;

import java.net.URI;

public class TriggerMediationNotification extends AsyncTask<URI, Void, String> {

    private static final String TAG = TriggerMediationNotification.class.getSimpleName();

    @Override
    protected String doInBackground(URI... params) {
        final StringBuilder logoutput = new StringBuilder("AdKit - TriggerMediationNotification for:");
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                final URI target = params[i];
                if (target != null) {
                    // logoutput is never reset, so each log line repeats every earlier target in
                    // the loop.
                    logoutput.append(target.toString());
                    logoutput.append("Tracing mediation beacon notification to:");
                    logoutput.append(AdvertisementManager.traceRedirects(target.toString(), 0));
                    Logger.i(TAG, logoutput.toString());
                }
            }
        }
        return null;
    }
}
