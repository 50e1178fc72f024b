/*
 * Declares four lookups that add functions by name, constructors, supertypes and nested class
 * names to a class descriptor, each answered as a collection.
 */
package app.reflect.resolve

import kotlin.reflect.jvm.internal.impl.descriptors.c_2
import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.descriptors.f0_2
import kotlin.reflect.jvm.internal.impl.name.f_2
import kotlin.reflect.jvm.internal.impl.types.u_2

/**
 * Supplies extra functions, constructors, supertypes and names for a class descriptor.
 */
interface SyntheticMemberProvider {
    fun getFunctions(name: f_2, classDescriptor: d_2): Collection<f0_2>
    fun getConstructors(classDescriptor: d_2): Collection<c_2>
    fun getSupertypes(classDescriptor: d_2): Collection<u_2>
    fun getNestedClassNames(classDescriptor: d_2): Collection<f_2>

    /**
     * Answers every lookup with an empty list, whatever name or descriptor is given, so callers
     * can pass it where nothing should be added.
     */
    object EmptyMemberProvider : SyntheticMemberProvider {
        override fun getFunctions(name: f_2, classDescriptor: d_2): Collection<f0_2> = emptyList()
        override fun getConstructors(classDescriptor: d_2) = emptyList<c_2>()
        override fun getSupertypes(classDescriptor: d_2): Collection<u_2> = emptyList()
        override fun getNestedClassNames(classDescriptor: d_2) = emptyList<f_2>()
    }
}
