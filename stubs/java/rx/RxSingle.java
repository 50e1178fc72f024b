// Stand-in for RxJava's Single under R8's name (the pools' own chains; nothing subscribes them).
package rx;

public abstract class RxSingle<T> {

    public static <T> RxSingle<T> just(T value) {
        return new RxSingle<T>() { };
    }

    public RxSingle<T> onErrorResumeWith(RxSingle<T> fallback) {
        return this;
    }
}
