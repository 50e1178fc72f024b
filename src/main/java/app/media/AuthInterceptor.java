/*
 * Adds an Authorization header to outgoing OkHttp requests that do not already carry a non-empty
 * one. The value comes from the client's token store, read after `ensureReady()` has run. Requests
 * that already have the header are passed on unchanged.
 */
package app.media;

import android.text.TextUtils;

import java.io.IOException;

import app.api.ApiConnection;
import app.network.MediaApiClient;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthInterceptor implements Interceptor {

    public final ApiConnection tokenProvider;

    public AuthInterceptor(ApiConnection tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        if (TextUtils.isEmpty(chain.request().headers().get("Authorization"))) {
            Request.Builder requestBuilder = chain.request().newBuilder();

            // The provider must actually be a `MediaApiClient`. Any other `ApiConnection` makes
            // this cast throw `ClassCastException`.
            MediaApiClient client = (MediaApiClient) tokenProvider;
            // `ensureReady()` runs before the token store is read, so the header is taken only
            // afterwards.
            client.ensureReady();
            String token = client.authProvider.getTokenStore().getAuthorizationHeader();

            Request request = requestBuilder
                    .addHeader("Authorization", token)
                    .build();

            return chain.proceed(request);
        }

        return chain.proceed(chain.request());
    }
}
