package com.gartabex.network.responses;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * The outcome of one backend call: status, headers, server time and the body parsed into the
 * class given at construction.
 */
public class Response<T> {

    private final Class<T> responseBodyClass;
    private T responseBody;
    private String rawResponseBody;
    private int responseCode;
    private String responseMessage;
    private long serverTimeStamp;
    private Map<String, List<String>> responseHeaders;
    private String headerLocation;
    private String headerETag;

    public Response(Class<T> responseBodyClass) {
        this.responseBodyClass = responseBodyClass;
    }

    public Class<T> getResponseBodyClass() {
        return responseBodyClass;
    }

    public T getResponseBody() {
        return responseBody;
    }

    /**
     * Takes the parsed body, or the plain text for a request that asked for it.
     */
    @SuppressWarnings("unchecked")
    public void setResponseBody(Object responseBody) {
        this.responseBody = (T) responseBody;
    }

    public String getRawResponseBody() {
        return rawResponseBody;
    }

    public void setRawResponseBody(String rawResponseBody) {
        this.rawResponseBody = rawResponseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * The server time of the reply (its Date header), in epoch milliseconds.
     */
    public long getResponseTimestamp() {
        return serverTimeStamp;
    }

    public void setServerTimeStamp(long serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, List<String>> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public String getHeaderLocation() {
        return headerLocation;
    }

    public void setHeaderLocation(String headerLocation) {
        this.headerLocation = headerLocation;
    }

    public String getHeaderETag() {
        return headerETag;
    }

    public void setHeaderETag(String headerETag) {
        this.headerETag = headerETag;
    }

    /**
     * Whether the backend accepted the request (a 2xx status).
     */
    public boolean isSuccess() {
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * The error the backend described in the body ({"message": ...}); the status text when the
     * body holds none.
     */
    public ErrorResponse getErrorResponse() {
        ErrorResponse error = null;
        if (rawResponseBody != null) {
            try {
                error = new Gson().fromJson(rawResponseBody, ErrorResponse.class);
            } catch (RuntimeException e) {
                error = null;
            }
        }
        if (error == null || error.getMessage() == null) {
            error = new ErrorResponse(responseMessage);
        }
        return error;
    }

    public static class ErrorResponse {
        private String message;

        public ErrorResponse(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A 401 means the service ticket is no longer accepted: refresh it and send again.
     */
    public boolean requiresAuthenticationRefresh() {
        return responseCode == 401;
    }
}
