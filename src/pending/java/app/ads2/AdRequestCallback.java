/*
 * Callback that discards both the response and any failure of an enqueued JSON request.
 */
package app.ads2;

import app.network.ApiCallback;
import app.network.ApiResponse;

import com.google.gson.JsonObject;

public final class AdRequestCallback implements ApiCallback<JsonObject> {

    @Override
    public void onResponse(ApiResponse response) {
        // no-op
    }

    @Override
    public void onFailure(Throwable t) {
        // no-op
    }

}
