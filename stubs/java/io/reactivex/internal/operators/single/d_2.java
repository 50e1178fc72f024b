// Stand-in for an RxJava Single do-on-success operator under R8's name.
package io.reactivex.internal.operators.single;

import rx.RxSingle;

public final class d_2<T> extends RxSingle<T> {

    public d_2(RxSingle source, Object onSuccess) {
    }
}
