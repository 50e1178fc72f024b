/*
 * Loads a URI on the calling thread and returns the body bytes only for a 200 response, and null
 * otherwise, leaving the status code readable through getHttpResponseCode. It builds the request
 * from inherited DataLoader state, sets no headers itself and reads the entity without gzip
 * unwrapping.
 */
package com.lorlavel.tplib.model.internal.net;

import android.text.TextUtils;
import android.util.Log;

import com.lorlavel.tplib.BaseApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class SyncDataLoader extends DataLoader {
	private HttpClient httpClient = new DefaultHttpClient();
	/**
	 * Code of the last request; an invalid URI returns before the reset and leaves the previous
	 * value.
	 */
	private int httpResponseCode = 0;

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	public byte[] loadDataFromURI(String absoluteURI, boolean useCaches) {
		boolean validURL = setURI(absoluteURI);
		byte[] data = null;
		if (!validURL) {
			return null;
		}
		setUseCaches(useCaches);
		HttpRequestBase connection = null;
		HttpResponse response = null;
		httpResponseCode = 0;
		try {
			int numRetriesRemaining = 3;
			// Only a -1 status is retried, up to three sends; any other status stops the loop, and
			// an IOException leaves it at once without a retry.
			while (numRetriesRemaining > 0) {
				try {
					connection = createConnection();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				String serverHost = BaseApp.getBaseApplication().getServerHost();
				if (TextUtils.isEmpty(serverHost)) {
					response = httpClient.execute(connection);
				} else {
					HttpHost host = new HttpHost(serverHost);
					response = httpClient.execute(host, connection);
				}
				httpResponseCode = response.getStatusLine().getStatusCode();
				if (httpResponseCode == -1) {
					numRetriesRemaining--;
				} else {
					numRetriesRemaining = 0;
				}
			}
			onConnect(response);
			InputStream is = null;
			HttpEntity entity = response.getEntity();
			// A response without an entity gives null even with status 200.
			if (entity == null) {
				return null;
			}
			try {
				is = entity.getContent();
			} catch (IOException ignored) {
			}

			data = ByteArrayUtil.readAll(is);
			if (httpResponseCode != 200) {
				data = null;
			}
		} catch (IOException ex) {
			Log.e(getClass().getSimpleName(), "loadDataFromURL", ex);
		}

		return data;
	}
}
