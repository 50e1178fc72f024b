package app.main;

import android.content.Context;

import com.gartabex.android.GartaBexApplication;

import app.sync.SyncMonitor;

/**
 * Holds the application context and reaches the components of the application.
 */
public final class AppServices implements SyncMonitor {

	public final Context context;

	public AppServices(Context context) {
		this.context = context;
	}

	/**
	 * The application builds its components after this object, so they are read when asked.
	 * Throws ClassCastException unless the context is a GartaBexApplication.
	 */
	public final app.services.AppServices getComponents() {
		return ((GartaBexApplication) context).appComponents;
	}
}
