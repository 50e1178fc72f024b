package app.reflect.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.p0_2
import kotlin.reflect.jvm.internal.impl.descriptors.q0_2

object ProtectedAndPackageVisibility : q0_2(
    "protected_and_package", true
) {
    override fun b(): String {
        return "protected/*protected and package*/"
    }

    override fun a(visibility: q0_2): Int? {
        if (this == visibility) {
            return 0
        } else if (visibility === p0_2.b_2.c) {
            // Compared with p0_2.b_2.c, a gives null; otherwise it follows PackageVisibility: 0
            // for itself, 1 for p0_2.e_2.c or p0_2.f_2.c, and -1 for anything else.
            return null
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
