/*
 * Posts work to the thread whose Looper backs the given Handler. The UIHandler methods only
 * forward to post and postDelayed, so "UI thread" holds only when the handler was built on the
 * main looper.
 */
package app.main;

import android.os.Handler;

import app.services.TaskExecutor;

import com.gartabex.npi.UIHandler;

/**
 * Implementation of {@link TaskExecutor} that delegates to an Android
 * {@link Handler}.
 */
public final class MainThreadExecutor implements TaskExecutor, UIHandler {

	public final Handler handler;

	public MainThreadExecutor(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void post(Runnable r) {
		handler.post(r);
	}

	@Override
	public final void postDelayed(Runnable r, long delayMs) {
		handler.postDelayed(r, delayMs);
	}

	@Override
	public final void runOnUiThread(Runnable r) {
		post(r);
	}

	@Override
	public final void runOnUiThread(Runnable r, long delayMillis) {
		postDelayed(r, delayMillis);
	}
}
