// Stand-in for the GIF SDK's one-argument function.
package com.zalnomex.common;

public interface Func1 {

    Object call_2(Object value);
}
