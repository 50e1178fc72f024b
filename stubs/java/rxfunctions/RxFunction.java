// Stand-in for an RxJava function under R8's name.
package rxfunctions;

public interface RxFunction {

    Object apply(Object value);
}
