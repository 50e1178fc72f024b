/*
 * Starts an HTTP request on a background AsyncTask and reports the result to a DataLoaderDelegate.
 * loadDataFromURI writes the timeout, URI, method and headers into the inherited DataLoader state,
 * then launches a DownloadTask. That task's createConnection call turns the state into an Apache
 * request. The task tries the download up to three times off the main thread, and onPostExecute
 * hands the bytes and status code to the delegate.
 */
package com.lorlavel.tplib.model.internal.net;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.tplib.data.TimeInterval;
import com.lorlavel.tplib.util.DebugOptions;
import com.lorlavel.tplib.util.Objects;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncDataLoader extends DataLoader {
	private static final String POST_CONTENT_TYPE = "application/x-www-form-urlencoded";
	private static final String GET_CONTENT_TYPE = "text/html";
	public static final String MULTIPART_BOUNDARY = "lorlavel-multipart-boundary";
	private static final String POST_MULTI_CONTENT_TYPE = "multipart/form-data; boundary="+MULTIPART_BOUNDARY;

	/**
	 * Returns MALFORMED_URI when the URI does not parse; otherwise it returns SUCCESS as soon as
	 * the task is started, so the request's real outcome reaches only the delegate.
	 */
	public NetStatusCode loadDataFromURI(String absoluteURI, boolean useCaches, TimeInterval timeout, HTTPMethodType httpMethodType, byte[] body, String oAuthToken, DataLoaderDelegate delegate) {
		setTimeout(timeout);
		final boolean validURI = setURI(absoluteURI);
		if (!validURI) {
			return NetStatusCode.MALFORMED_URI;
		}
		setUseCaches(useCaches);
		setMethod(httpMethodType);
		setProperty("Accept-Encoding", "gzip");
		if (!Objects.isNullOrEmpty(oAuthToken)) {
			setProperty("Authorization", "Bearer " + oAuthToken);
		}
		// Content-Type depends on both method and body: a POST with a null body still gets
		// text/html, like a GET.
		if (httpMethodType != HTTPMethodType.GET && body != null) {
			if (httpMethodType == HTTPMethodType.MULTI_POST) {
				setProperty("Content-Type", POST_MULTI_CONTENT_TYPE);
			} else if (httpMethodType == HTTPMethodType.MMS_POST) {
				setProperty("Content-Type", "application/vnd.wap.mms-message");
			} else {
				setProperty("Content-Type", POST_CONTENT_TYPE);
			}
		} else {
			setProperty("Content-Type", GET_CONTENT_TYPE);
		}
		// The request itself is built inside the task, so it reflects this loader's fields at the
		// time the task runs.
		new DownloadTask(delegate, body).execute();
		return NetStatusCode.SUCCESS;
	}

	private class DownloadTask extends AsyncTask<Void, Void, NetStatusCode> {
		private DataLoaderDelegate loaderDelegate;
		private byte[] body;
		private byte[] data;
		private int httpResponseCode;
		/**
		 * Each task owns its client; its connection manager is shut down after the last attempt.
		 */
		private HttpClient httpClient = new DefaultHttpClient();

		public DownloadTask(DataLoaderDelegate delegate, byte[] body) {
			this.loaderDelegate = delegate;
			this.body = body;
		}

		@Override
		protected NetStatusCode doInBackground(Void... params) {
			boolean success = false;
			long startTime = DebugOptions.startBenchmark();
			// At most three attempts, stopping at the first success: fail, fail, succeed makes
			// three calls, while three failures give FAILED_READ.
			int numRetriesRemaining = 3;
			while (numRetriesRemaining > 0) {
				success = download();
				if (success) {
					break;
				}
				numRetriesRemaining--;
			}
			DebugOptions.endBenchmark(startTime, "Download");
			httpClient.getConnectionManager().shutdown();
			return success? NetStatusCode.SUCCESS : NetStatusCode.FAILED_READ;
		}

		private boolean download() {
			boolean downloaded = false;
			// Reset on each attempt so a failed attempt does not report the previous attempt's
			// code.
			httpResponseCode = 0;
			boolean connected = false;
			try {
				HttpRequestBase connection = createConnection();
				if (connection != null) {
					if (body != null && connection instanceof HttpPost) {
						HttpPost post = (HttpPost) connection;
						post.setEntity(new ByteArrayEntity(body));
					}
					HttpResponse response;
					// With a configured server host the request goes to that host; with none, the
					// target comes from the request URI.
					String serverHost = BaseApp.getBaseApplication().getServerHost();
					if (TextUtils.isEmpty(serverHost)) {
						response = httpClient.execute(connection);
					} else {
						HttpHost host = new HttpHost(serverHost);
						response = httpClient.execute(host, connection);
					}
					httpResponseCode = response.getStatusLine().getStatusCode();
					// Any status other than -1, including 404 or 500, counts as downloaded and
					// ends the retries; exceptions and -1 lead to another attempt.
					if (httpResponseCode != -1) {
						connected = true;
						onConnect(response);
						// is stays null when the response has no entity or unwrapping it throws,
						// and is handed to readAll unchanged.
						InputStream is = null;
						try {
							if (response.getEntity() != null) {
								is = getUngzippedContent(response.getEntity());
							}
						} catch (IOException ignored) {
						}
						data = ByteArrayUtil.readAll(is);
						downloaded = true;
					}
				}
			} catch (URISyntaxException ex) {
				Log.e(getClass().getSimpleName(), "loadDataFromURI", ex);
			} catch (IllegalArgumentException | UnknownHostException | ConnectTimeoutException ex) {
			} catch (HttpHostConnectException ex) {
			} catch (SSLPeerUnverifiedException | SocketException ignored) {
			} catch (IOException ex) {
				Log.e(getClass().getSimpleName(), "loadDataFromURI", ex);
			} catch (Exception ex) {
				Log.e(getClass().getSimpleName(), "loadDataFromURI", ex);
			}
			// Stays false when a catch above ran; host lookup, timeout, refused connection, SSL
			// peer and socket errors are dropped without a log entry.
			return downloaded;
		}

		@Override
		protected void onPostExecute(NetStatusCode result) {
			// A non-200 code overrides a successful download: a 404 with a body becomes
			// FAILED_READ, and the delegate still gets the body and 404.
			if (httpResponseCode != 200) {
				result = NetStatusCode.FAILED_READ;
			}
			if (this.loaderDelegate != null) {
				if (result != NetStatusCode.SUCCESS) {
					this.loaderDelegate.dataLoadFailedWithError(data, result, httpResponseCode);
				} else {
					this.loaderDelegate.dataLoadSucceeded(data, httpResponseCode);
				}
			}
			// Clearing both keeps the finished task from holding the delegate or the downloaded
			// bytes.
			this.loaderDelegate = null;
			data = null;
		}
	}
}
