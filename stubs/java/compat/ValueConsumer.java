// Stand-in for an RxJava consumer under R8's name.
package compat;

public interface ValueConsumer {

    void accept(Object value);
}
