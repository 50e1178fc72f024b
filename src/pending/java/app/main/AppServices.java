package app.main;

import android.content.Context;

import com.gartabex.android.GartaBexApplication;

import app.platform.PlatformServices;
import app.services.AppComponents;

/**
 * Holds the application context and the components of the application.
 */
public final class AppServices implements PlatformServices {

	public final Context context;
	public final AppComponents components;

	public AppServices(Context context) {
		this.context = context;
		// Throws ClassCastException unless the context is a GartaBexApplication; the components
		// reference is read once, here.
		GartaBexApplication application = (GartaBexApplication) context;
		this.components = application.appComponents;
	}
}
