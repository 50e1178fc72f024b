// Stand-in for an RxJava Maybe map operator under R8's name.
package io.reactivex.internal.operators.maybe;

import rx.RxMaybe;

public final class m_2<T> extends RxMaybe<T> {

    public m_2(Object source, Object mapper) {
    }
}
