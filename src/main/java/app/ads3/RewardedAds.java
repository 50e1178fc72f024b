/*
 * Types rewarded ads as a ConnectivityListener; the session manager's offer wall returns one.
 */
package app.ads3;

import app.services.ConnectivityListener;

public interface RewardedAds extends ConnectivityListener {

}
