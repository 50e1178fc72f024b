/*
 * Adapts an OkHttp call callback to an email-result listener by forwarding both outcomes to
 * Email's static handlers.
 */
package app.fraud;

import com.ipqualityscore.FraudEngine.Email;
import com.ipqualityscore.FraudEngine.Interfaces.iOnEmailResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class EmailCallback implements Callback {

    public final iOnEmailResult listener;

    public EmailCallback(final iOnEmailResult listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(final Call call, final IOException exception) {
        // The IOException is not passed on; only the listener goes to the failure handler.
        Email.a(listener);
    }

    @Override
    public final void onResponse(final Call call, final Response response) throws IOException {
        // The call and response go on with the listener, and any IOException from handling them
        // propagates to OkHttp.
        Email.a(listener, call, response);
    }
}
