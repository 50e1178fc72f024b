/*
 * Marker interface for ad events that only inherits the connectivity listener contract.
 */
package app.ads.api;

import app.services.ConnectivityListener;

public interface AdEvents extends ConnectivityListener {

}
