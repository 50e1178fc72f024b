// Stand-in for an obfuscated RxJava emitter (the older version's).
package yc;

public interface z_2 {

    boolean tryOnError(Throwable throwable);
}
