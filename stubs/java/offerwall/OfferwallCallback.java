// Stand-in for the Fyber offer wall SDK: only the members the app calls.
package offerwall;

import android.content.Intent;

import com.fyber.requesters.RequestError;

public interface OfferwallCallback {
    /** The offer wall is ready: start the intent to show it. */
    void onOfferwallReady(Intent intent);

    void onRequestError(RequestError error);
}
