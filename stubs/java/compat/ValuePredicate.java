// Stand-in for an RxJava predicate under R8's name.
package compat;

public interface ValuePredicate {

    boolean test(Object value);
}
