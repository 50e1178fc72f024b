package com.gartabex.network.requests;

import java.util.ArrayList;

/**
 * Holds a call's URL, method, optional body and headers. Only the URL and the header list can
 * change after construction.
 */
public class GartabexRequest<T> {

    public static class Header {

        public static final String KEY_CONTENT_TYPE = "Content-Type";
        public static final String KEY_IF_NONE_MATCH = "If-None-Match";
        public static final String KEY_AUTHORIZATION = "Authorization";

        final String key;
        final String value;

        public Header(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }


        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("key: ").append(key).append(", value: ").append(value);
            return sb.toString();
        }
    }

    private String url;
    private final String method;
    private final T requestBody;
    private final boolean isResponsePlainText;

    private final ArrayList<Header> headers = new ArrayList<>();

    /**
     * A null headers array means no headers. Elements are copied in order, and duplicates or null
     * entries are kept.
     */
    protected GartabexRequest(String url, String method, T requestBody, boolean isResponsePlainText, Header[] headers) {
        if (headers != null) {
            for (Header header : headers) {
                this.headers.add(header);
            }
        }
        this.url = url;
        this.method = method;
        this.requestBody = requestBody;
        this.isResponsePlainText = isResponsePlainText;
    }

    protected GartabexRequest(String url, String method, T requestBody) {
        this(url, method, requestBody, false, null);
    }

    protected GartabexRequest(String url, String method) {
        this(url, method, null, false, null);
    }

    /**
     * Same as the five-argument form, but the flag comes before the body and there are no headers.
     */
    protected GartabexRequest(String url, String method, boolean isResponsePlainText, T requestBody) {
        this(url, method, requestBody, isResponsePlainText, null);
    }

    /**
     * Appends headers and never replaces one that has the same key.
     */
    public void addHeaders(Header... headers){
        if (headers != null){
            for (Header header : headers){
                this.headers.add(header);
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public T getRequestBody() {
        return requestBody;
    }

    public boolean isResponsePlainText() {
        return isResponsePlainText;
    }

    /**
     * Returns the live list, so changes made by the caller affect this request.
     */
    public ArrayList<Header> getHeaders() {
        return headers;
    }

    /**
     * Drops the first header whose key exactly equals Authorization (case-sensitive), then appends
     * authHeaders. A null array only removes.
     */
    public void setAuthHeaders(Header[] authHeaders) {
        for (Header header : headers){
            if (Header.KEY_AUTHORIZATION.equals(header.getKey())){
                // Removing inside the for-each works only because the loop ends right after. One
                // more step would throw ConcurrentModificationException.
                headers.remove(header);
                // we need previous authorization header out
                break;
            }
        }

        if (authHeaders != null){
            for (Header header : authHeaders){
                headers.add(header);
            }
        }
    }

    public void setUrl(String url){
        this.url = url;
    }
}
