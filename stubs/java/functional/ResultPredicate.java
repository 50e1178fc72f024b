// Stand-in for an RxJava predicate under R8's name.
package functional;

public interface ResultPredicate {

    boolean test(Object value);
}
