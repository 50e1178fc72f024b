// Stand-in for an R8 lambda pool of In-App Messaging filed under the GIF SDK (the impression result step).
package com.zalnomex.core.downloading;

public final class h_2 {

    public final Object target;
    public final int kind;

    public h_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
