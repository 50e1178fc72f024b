// Stand-in for RxJava's Maybe under R8's name (the pools' own chains; nothing subscribes them).
package rx;

public abstract class RxMaybe<T> {

    public static <T> RxMaybe<T> just(T value) {
        return new RxMaybe<T>() { };
    }
}
