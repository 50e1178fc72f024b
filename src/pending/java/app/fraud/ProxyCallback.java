/*
 * Adapts an OkHttp call callback to a proxy-result listener, forwarding both outcomes to Proxy's
 * static handlers.
 */
package app.fraud;

import com.ipqualityscore.FraudEngine.Interfaces.iOnProxyResult;
import com.ipqualityscore.FraudEngine.Proxy;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ProxyCallback implements Callback {

    public final iOnProxyResult listener;

    public ProxyCallback(final iOnProxyResult listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(final Call call, final IOException exception) {
        // The IOException is dropped here; the failure handler receives only the listener.
        Proxy.a(listener);
    }

    @Override
    public final void onResponse(final Call call, final Response response) throws IOException {
        // The call and response go on with the listener; an IOException thrown while handling them
        // propagates.
        Proxy.a(listener, call, response);
    }
}
