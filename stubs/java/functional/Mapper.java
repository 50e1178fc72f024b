// Stand-in for an RxJava function under R8's name.
package functional;

public interface Mapper {

    Object apply(Object value);
}
