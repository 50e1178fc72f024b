// Stand-in for an RxJava on-subscribe callback under R8's name.
package reactive;

public interface StreamSource {

    void subscribe(StreamEmitter emitter);
}
