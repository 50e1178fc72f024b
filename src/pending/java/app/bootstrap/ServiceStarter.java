/*
 * Runs, as a Runnable, a call that passes the context to b_2.a and hands the result to the
 * callback's a method. Any exception is printed and swallowed, so run always returns normally.
 */
package app.bootstrap;

import android.content.Context;

import com.ironsource.sdk.service.b_2;
import com.ironsource.sdk.service.d_2;

public final class ServiceStarter implements Runnable {

    public d_2 callback;
    public Context context;

    public ServiceStarter(d_2 callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            callback.a(b_2.a(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
