// Stand-in for an R8 lambda pool of the GIF SDK's utilities (the impression-list mapper).
package com.zalnomex.common.utils;

public final class c_2 {

    public static final c_2 h = new c_2();
}
