/*
 * Marks an ad component as a ConnectivityListener; it declares nothing else.
 */
package app.ads3;

import app.services.ConnectivityListener;

public interface AdComponent extends ConnectivityListener {
}
