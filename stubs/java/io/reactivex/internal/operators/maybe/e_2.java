// Stand-in for an RxJava Maybe filter operator under R8's name.
package io.reactivex.internal.operators.maybe;

import rx.RxMaybe;

public final class e_2<T> extends RxMaybe<T> {

    public e_2(Object source, Object predicate) {
    }
}
