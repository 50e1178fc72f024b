package app.reflect.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.p0_2
import kotlin.reflect.jvm.internal.impl.descriptors.q0_2

object PackageVisibility : q0_2("package", false) {
    /**
     * The text shown for this visibility.
     */
    override fun b(): String {
        return "public/*package*/"
    }

    /**
     * Returns 0 for itself, 1 for p0_2.e_2.c or p0_2.f_2.c, and -1 for anything else; it never
     * returns null.
     */
    override fun a(visibility: q0_2): Int? {
        if (this === visibility) {
            return 0
        } else {
            return if (visibility === p0_2.e_2.c ||
                visibility === p0_2.f_2.c
            ) 1 else -1
        }
    }

    override fun c(): q0_2 {
        return p0_2.g_2.c
    }
}
