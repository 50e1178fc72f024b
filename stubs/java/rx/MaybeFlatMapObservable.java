// Stand-in for RxJava's Maybe-to-Observable flattening under R8's one-argument form.
package rx;

public final class MaybeFlatMapObservable<T> extends RxObservable<T> {

    public MaybeFlatMapObservable(RxMaybe<T> source) {
    }

    public RxObservable<Object> map(Object mapper) {
        return new MaybeFlatMapObservable<>(null);
    }
}
