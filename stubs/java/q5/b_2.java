// Stand-in for a Firebase deferred auth-token holder (R8-renamed internal).
package q5;

import java.util.concurrent.atomic.AtomicReference;

public final class b_2 {

    public final AtomicReference<com.google.firebase.auth.internal.b_2> b = new AtomicReference<>();
}
