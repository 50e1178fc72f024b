/*
 * Chooses which members of a class descriptor are kept: NotAnnotated keeps a member only when the
 * c check of its annotations for ClickListeners.ANNOTATION_NAME is false, and AcceptAll keeps
 * every member.
 */
package app.reflect.resolve

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.b_2
import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.descriptors.f0_2

/**
 * Filters class member descriptors
 */
interface MemberFilter {
    fun accept(classDescriptor: d_2, member: f0_2): Boolean

    object NotAnnotated : MemberFilter {
        override fun accept(
            classDescriptor: d_2,
            member: f0_2
        ): Boolean {
            // The class descriptor is ignored; only the member, cast to b_2, is checked.
            return !(member as b_2)!!.getAnnotations().c(ClickListeners.ANNOTATION_NAME)
        }
    }

    object AcceptAll : MemberFilter {
        override fun accept(
            classDescriptor: d_2,
            member: f0_2
        ): Boolean {
            return true
        }
    }
}
