/*
 * Holds the settings of one HTTP request (URI, method, timeout and headers) and turns them into an
 * Apache HttpClient request in createConnection. Subclasses set the fields, call createConnection,
 * execute the request and then call onConnect with the response; getUngzippedContent unwraps gzip
 * bodies.
 */
package com.lorlavel.tplib.model.internal.net;

import android.util.Log;

import com.lorlavel.tplib.data.TimeInterval;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class DataLoader {
	public static final TimeInterval CONNECTION_TIMEOUT = new TimeInterval(10000L);
	public static final TimeInterval DEFAULT_TIMEOUT = new TimeInterval(60000L);
	public static final TimeInterval UPLOAD_TIMEOUT = new TimeInterval(120000L);

	public enum NetStatusCode {
		SUCCESS, MALFORMED_URI, FAILED_NETWORK, FAILED_READ, FAILED_PARSE
	}

	public enum HTTPMethodType {
		GET, POST, MMS_POST, MULTI_POST
	}

	private URI uri;
	private boolean useCaches;
	private HTTPMethodType method;
	private TimeInterval timeout = null;
	/**
	 * Headers sent with every request. setProperty replaces a key's value, and entries are removed
	 * only by resetDefaults, which runs in the constructor.
	 */
	private final HashMap<String, String> properties = new HashMap<String, String>();

	public HttpRequestBase createConnection() throws URISyntaxException {
		HttpRequestBase request;
		// Only GET yields HttpGet; POST, MMS_POST and MULTI_POST all become HttpPost.
		if (method.equals(HTTPMethodType.GET)) {
			request = new HttpGet(this.uri);
		}
		else {
			request = new HttpPost(this.uri);
		}
		HttpParams param = new BasicHttpParams();
		// Without a timeout the params stay empty; with one, the same value limits both connecting
		// and each socket read, so a 60000 ms interval sets both limits to 60000.
		if (timeout != null) {
			HttpConnectionParams.setConnectionTimeout(param, (int) timeout.getMillis());
			HttpConnectionParams.setSoTimeout(param, (int) timeout.getMillis());
			HttpConnectionParams.setSocketBufferSize(param, 8192);
		}
		if (properties.size() > 0) {
			Set<String> keys = properties.keySet();
			for (String item : keys) {
				request.addHeader(item, properties.get(item));
			}
		}
		// setParams replaces the request's params with the ones built above.
		request.setParams(param);
		return (request);
	}

	/**
	 * Hook called with the response after its status code is read; it does nothing here.
	 */
	protected void onConnect(HttpResponse response) {}

	public DataLoader() {
		resetDefaults();
	}

	public URI getURI() {
		return uri;
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}

	/**
	 * On a syntax error this logs, returns false and keeps the previous URI.
	 */
	public boolean setURI(String value) {
		boolean valid;
		try {
			this.uri = new URI(value);
			valid = true;
		} catch (URISyntaxException ex) {
			Log.e(getClass().getSimpleName(), "Malformed URI", ex);
			valid = false;
		}
		return valid;
	}

	public boolean isUseCaches() {
		return useCaches;
	}

	public void setUseCaches(boolean useCaches) {
		this.useCaches = useCaches;
	}

	public HTTPMethodType getMethod() {
		return method;
	}

	public void setMethod(HTTPMethodType method) {
		this.method = method;
	}

	public TimeInterval getTimeout() {
		return timeout;
	}

	public void setTimeout(TimeInterval value) {
		this.timeout = value;
	}

	private void resetDefaults() {
		uri = null;
		useCaches = true;
		method = HTTPMethodType.GET;
		properties.clear();
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/**
	 * Drains an HttpURLConnection's error stream and returns skipAll's result; any other
	 * connection, or an IOException, gives 0.
	 */
	protected int skipErrorStream(URLConnection connection) {
		if (connection instanceof HttpURLConnection) {
			try {
				return ByteArrayUtil.skipAll(((HttpURLConnection) connection).getErrorStream());
			} catch (IOException ex) {
				Log.e(getClass().getSimpleName(), "skipErrorStream", ex);
			}
		}
		return (0);
	}

	/**
	 * Wraps the stream in GZIPInputStream only when Content-Encoding contains gzip, so both gzip
	 * and x-gzip match. A null stream, a missing header or a null value returns the stream
	 * unwrapped.
	 */
	public static InputStream getUngzippedContent (HttpEntity entity) throws IOException {
		InputStream responseStream = entity.getContent();
		if (responseStream == null) return responseStream;
		Header header = entity.getContentEncoding();
		if (header == null) return responseStream;
		String contentEncoding = header.getValue();
		if (contentEncoding == null) return responseStream;
		if (contentEncoding.contains("gzip")) responseStream = new GZIPInputStream(responseStream);
		return responseStream;
	}
}
