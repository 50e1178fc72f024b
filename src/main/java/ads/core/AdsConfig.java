package ads.core;

import app.services.ConnectivityListener;

/**
 * The bundled assets the session's ads read (AvailableAssets).
 */
public interface AdsConfig extends ConnectivityListener {
}
