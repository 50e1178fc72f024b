/*
 * Adds an Authorization header, read from the token store of the auth registry, to requests whose
 * URL the URL helper accepts as an API URL and that carry no non-empty Authorization header yet.
 * Every other request goes on unchanged. MediaApiClient installs it on its download and upload
 * client.
 */
package app.network;

import android.text.TextUtils;

import com.gartabex.network.UrlHelper;

import java.io.IOException;

import app.auth.AuthListenerRegistry;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthInterceptor implements Interceptor
{

    public final UrlHelper urlHelper;
    public final AuthListenerRegistry authProvider;

    public AuthInterceptor(final UrlHelper urlHelper, final AuthListenerRegistry authProvider) {
        this.urlHelper = urlHelper;
        this.authProvider = authProvider;
    }

    @Override
    public final Response intercept(final Chain chain) throws IOException
    {
        // Only an absent or empty value triggers the lookup, so a header the caller already set,
        // as loadImage does, is kept.
        if (!urlHelper.isApiUrl(chain.request().url().toString())) {
            // request is not to the app's servers, send it unchanged
            return chain.proceed(chain.request());
        } else if (TextUtils.isEmpty(chain.request().headers().get("Authorization"))) {
            // get authorization header from the authentication provider
            final Request.Builder requestBuilder = chain.request().newBuilder();
            final Request request = requestBuilder
                    .addHeader("Authorization", this.authProvider.getTokenStore().getAuthorizationHeader())
                    .build();
            return chain.proceed(request);
        } else {
            // request already has an authorization header set, use it
            return chain.proceed(chain.request());
        }
    }
}
