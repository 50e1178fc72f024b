// Stand-in for the GIF SDK's one-argument callback.
package com.zalnomex.common;

public interface Action1<T> {

    void call(T value);
}
