// Stand-in for an R8 lambda pool of In-App Messaging filed under the GIF SDK (the impression fallback).
package com.zalnomex.core.downloading;

public final class i_2 {

    public final Object target;
    public final int kind;

    public i_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
