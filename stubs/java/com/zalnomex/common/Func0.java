// Stand-in for the GIF SDK's no-argument function.
package com.zalnomex.common;

public interface Func0 {

    Object call();
}
