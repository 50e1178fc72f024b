// Stand-in for an RxJava predicate under R8's name.
package rxfunctions;

public interface ResultPredicate {

    boolean test(Object value);
}
