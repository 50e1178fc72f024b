/*
 * Callbacks that receive a finished load's bytes and HTTP status code.
 */
package com.lorlavel.tplib.model.internal.net;

public interface DataLoaderDelegate {

	void dataLoadSucceeded(byte[] data, int responseCode);

	void dataLoadFailedWithError(byte[] data, DataLoader.NetStatusCode code, int responseCode);
}
