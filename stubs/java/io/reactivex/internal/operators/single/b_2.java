// Stand-in for an RxJava Single do-on-error operator under R8's name.
package io.reactivex.internal.operators.single;

import rx.RxSingle;

public final class b_2<T> extends RxSingle<T> {

    public b_2(RxSingle source, Object onError) {
    }
}
