package app.elretec.api;

import app.services.ConnectivityListener;

/**
 * The session's image file cache (ImageCache).
 */
public interface ImageLoadListener extends ConnectivityListener {
}
