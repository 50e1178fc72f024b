// Stand-in for an RxJava emitter under R8's name.
package reactive;

public interface StreamEmitter {
}
