// Stand-in for an RxJava predicate under R8's name.
package functional;

public interface Condition {

    boolean test(Object value) throws Exception;
}
