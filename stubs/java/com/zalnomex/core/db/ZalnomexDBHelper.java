// Stand-in for the GIF SDK's database helper.
package com.zalnomex.core.db;

public final class ZalnomexDBHelper {

    public void close() {
    }
}
