/*
 * Throttles refreshes of the advertising id. registerOrCheckBackgroundTasks asks canRun for
 * permission and, if granted, starts an AdIdTask whose result is stored in the database under
 * "idfa". While no id is known, every call runs. Once EnvironmentSnooper returns an id, runs
 * happen at most once per timeout, timed by "lastBgCheck" in the "motility" preferences. A static
 * lock serialises the read-compare-write of that timestamp within the process.
 */
package com.syromex.advertising.sdk.android.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.syromex.advertising.apps.android.baseutils.logging.Logger;
import com.syromex.advertising.sdk.android.utils.EnvironmentSnooper;
import com.syromex.advertising.sdk.android.utils.MotilityDBAdapter;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BackgroundSupport {

	private static final String TAG = BackgroundSupport.class.getSimpleName();

	private final static Lock lock = new ReentrantLock();
	/**
	 * Milliseconds: 300000 ms is five minutes.
	 */
	private static final long bgTimeout = 300000;

	public static void registerOrCheckBackgroundTasks(final Context ctx) {
		Logger.d(TAG, "Setting up background tasks..");
		if (!canRun(ctx)) {
			Logger.d(TAG, "has to wait yet");
		} else {
			AdIdTask tsk = new AdIdTask() {
				@Override
				protected void onPostExecute(String adId) {
					// store the advertising id in the database
					MotilityDBAdapter db = new MotilityDBAdapter(ctx);
					db.open();
					String current = db.readString("idfa");
					// Updates an existing row instead of writing a second one; a null adId (Play
					// Services unavailable) keeps the stored id.
					if (current != null) {
						if (adId != null) {
							db.updateObject(adId, "idfa");
						}
					} else {
						// With no stored row, even a null adId is written.
						db.writeObject(adId, "idfa");
					}
					db.close();
					Logger.d(BackgroundSupport.TAG, "AdId found is " + adId);
				}
			};
			Logger.d(TAG, "Starting bg tasks ..");
			// Fetches the id off the main thread; onPostExecute then opens the database on the
			// main thread.
			tsk.execute(ctx);
		}
	}

	private static boolean canRun(final Context ctx) {
		boolean rc = true;

		boolean idfaExists = false;
		EnvironmentSnooper environmentSnooper = new EnvironmentSnooper();
		if (environmentSnooper.getAdvertId(ctx) != null) {
			idfaExists = true;
		}

		// with a known id the tasks run at most once per timeout
		if (idfaExists) {

			lock.lock();
			// Starts as refused so the timestamp alone decides once an id exists.
			rc = false;
			try {
				SharedPreferences prefs = ctx.getSharedPreferences("motility", Context.MODE_PRIVATE);
				long now = System.currentTimeMillis();
				// A missing key reads as 0, so the first check runs. Example: last 1,000,000, now
				// 1,200,000 gives 1,000,000 + 300,000 − 1,200,000 = 100,000 ms, so it waits.
				long remainingWait = prefs.getLong("lastBgCheck", 0) + bgTimeout - now;
				if (remainingWait <= 0)
					rc = true;

				if (rc) {
					// Saved synchronously while the lock is still held and before the task starts,
					// so a failed lookup still delays the next attempt.
					prefs.edit().putLong("lastBgCheck", now).commit();
				}
			} finally {
				lock.unlock();
			}
		}

		return rc;
	}

}
