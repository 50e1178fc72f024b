// Stand-in for an RxJava predicate under R8's name.
package predicates;

public interface Condition {

    boolean test(Object value);
}
