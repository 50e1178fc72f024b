/*
 * Maps a type computed under a given name to a replacement; Identity returns the computed type
 * unchanged.
 */
package app.reflect.resolve

import kotlin.reflect.jvm.internal.impl.name.b_2
import kotlin.reflect.jvm.internal.impl.types.z_2

interface TypeTransformer {
    fun transform(name: b_2, computedType: z_2): z_2
    object Identity : TypeTransformer {
        override fun transform(name: b_2, computedType: z_2): z_2 = computedType
    }
}
