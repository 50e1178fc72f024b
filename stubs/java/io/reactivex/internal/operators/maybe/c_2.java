// Stand-in for RxJava's empty Maybe under R8's name.
package io.reactivex.internal.operators.maybe;

import io.reactivex.internal.operators.maybe.MaybeEmpty;

public final class c_2 {

    public static final Object c = MaybeEmpty.INSTANCE;

    private c_2() {
    }
}
