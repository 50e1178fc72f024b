// Stand-in for a Play Core asset-pack internal (R8-renamed) session tracker.
package com.google.android.play.core.assetpacks;

import android.os.Bundle;

import com.google.android.play.core.internal.j0_2;

import java.util.HashMap;
import java.util.Map;

public final class a1_2 {

    public static final Logger g = new Logger();

    public final Map<Integer, x0_2> e = new HashMap<>();
    public j0_2 b;
    public final PackListener c = new PackListener();

    public x0_2 d(int sessionId) {
        return e.get(sessionId);
    }

    public void c(int sessionId) {
        e.remove(sessionId);
    }

    public static String f(Bundle bundle) {
        return bundle.getString("pack_names");
    }

    /** Logs the tracker's notes; they go nowhere. */
    public static final class Logger {

        public void a(String format, Object... args) {
        }
    }

    /** Told when a pack's session ends. */
    public static final class PackListener {

        public void a(String packName) {
        }
    }
}
