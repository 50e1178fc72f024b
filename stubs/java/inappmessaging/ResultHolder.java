// Stand-in for In-App Messaging's cached campaign result (R8-renamed internal).
package inappmessaging;

import app.grpc.InAppMessage;

import io.reactivex.Maybe;

public final class ResultHolder {

    public Maybe<InAppMessage> cached;
}
