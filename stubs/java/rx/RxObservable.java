// Stand-in for RxJava's Observable under R8's name (the pools' own chains; nothing subscribes them).
package rx;

public abstract class RxObservable<T> {

    public RxSingle<Boolean> contains(Object value) {
        return RxSingle.just(Boolean.FALSE);
    }
}
