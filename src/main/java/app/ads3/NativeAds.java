/*
 * Types native ads as a ConnectivityListener and declares nothing else.
 */
package app.ads3;

import app.services.ConnectivityListener;

public interface NativeAds extends ConnectivityListener {

}
