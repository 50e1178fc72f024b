// Stand-in for the GIF SDK's one-argument function. The R8 pools name its one method call_2 in one
// file and callFunction in another; each implements one name, and the other forwards to it.
package com.zalnomex.common;

public interface Func1 {

    default Object call_2(Object value) {
        return callFunction(value);
    }

    default Object callFunction(Object value) {
        return call_2(value);
    }
}
