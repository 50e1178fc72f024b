/*
 * Calls a RefreshListener on a timer. Once started, check reposts itself on the Handler every 5
 * seconds and refreshes when the auto delay has passed since the last refresh, or, for a manager
 * not serving ads, when a received-SMS flag is found in shared preferences. forceRefresh refreshes
 * on demand, limited by a separate delay, and stop cancels the pending check. The timing state is
 * changed under lock. The Handler binds to the Looper of the constructing thread, so the manager
 * must be built on a thread that has one.
 */
package com.lorlavel.textplus.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import com.lorlavel.textplus.App;

public class RefreshManager {

	public interface RefreshListener {

		public void refresh();
	}

	private static final int CHECK_TIME = 5000;
	private static final int DEFAULT_AUTO_REFRESH_DELAY = 60000;

	private final Object lock = new Object();
	private final Handler handler = new Handler();
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			check();
		}
	};

	private final App app;
	private final RefreshListener listener;
	private final boolean isForAd;

	private boolean running;

	private long autoRefreshDelay = DEFAULT_AUTO_REFRESH_DELAY;
	/**
	 * Defaults: 60 s between automatic refreshes and 30 s between forced ones.
	 */
	private long forceRefreshDelay = DEFAULT_AUTO_REFRESH_DELAY / 2;
	private long lastRefreshTime = 0;
	private long lastForceRefreshTime = 0;

	public RefreshManager(App app, RefreshListener listener, boolean isForAd) {
		this.app = app;
		this.listener = listener;
		this.running = false;
		this.isForAd = isForAd;
	}

	public RefreshManager(App app, RefreshListener listener) {
		this(app, listener, false);
	}

	public void setRefreshRate(int seconds) {
		autoRefreshDelay = 1000 * seconds;
	}

	public void setForceRefreshDelay(int seconds) {
		forceRefreshDelay = 1000 * seconds;
	}

	public boolean start() {
		synchronized (lock) {
			if (!running) {
				running = true;
				// The first start refreshes at once because lastRefreshTime is 0, then keeps
				// checking; returns false when already running.
				return check();
			}
		}
		return false;
	}

	public void stop() {
		synchronized (lock) {
			if (running) {
				running = false;
				handler.removeCallbacks(runnable);
			}
		}
	}

	public boolean forceRefresh() {
		synchronized (lock) {
			boolean success;
			long currTime = System.currentTimeMillis();

			if ((currTime >= (lastForceRefreshTime + forceRefreshDelay))) {
				success = true;
				lastForceRefreshTime = currTime;

				if (running) {
					handler.removeCallbacks(runnable);
					// Zeroing lastRefreshTime makes check refresh now and restart the 5-second
					// cycle; when stopped, the listener is called directly and no cycle starts.
					lastRefreshTime = 0;
					check();
				} else {
					lastRefreshTime = currTime;
					listener.refresh();
				}

			} else {
				success = false;

				// A refused force refresh on a non-ad manager shows the current activity's
				// progress indicator for 500 ms as feedback.
				if (!isForAd) {
					setNetworkActivityIndicatorVisible(true);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setNetworkActivityIndicatorVisible(false);
						}
					}, 500);
				}
			}

			return success;
		}
	}

	public boolean isRunning() {
		return this.running;
	}

	private boolean check() {
		synchronized (lock) {
			if (!running) {
				return false;
			}

			boolean doRefresh = false;
			long currTime = System.currentTimeMillis();
			if (currTime >= (lastRefreshTime + autoRefreshDelay)) {
				doRefresh = true;
			}
			if (!isForAd) {
				SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
				// The flag is consumed here, so one received-SMS mark causes one refresh.
				if (prefs.getBoolean("LorlavelSmsReceived", false)) {
					prefs.edit().putBoolean("LorlavelSmsReceived", false).commit();
					doRefresh = true;
				}
			}
			if (doRefresh) {
				lastRefreshTime = System.currentTimeMillis();
				listener.refresh();
			}
			// Reposted on every run while running, so the cycle ends only through stop's
			// removeCallbacks.
			handler.postDelayed(runnable, CHECK_TIME);
			return doRefresh;

		}
	}

	private void setNetworkActivityIndicatorVisible(final boolean visible) {
		final Activity activity = app.getCurrentActivity();
		if (activity != null) {
			// Window changes run on the activity's UI thread; with no current activity the
			// indicator is skipped.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.setProgressBarIndeterminate(true);
					activity.setProgressBarIndeterminateVisibility(visible);
				}
			});
		}
	}
}
