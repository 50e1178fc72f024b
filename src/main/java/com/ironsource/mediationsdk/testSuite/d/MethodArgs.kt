/*
 * Renders call arguments as one comma-separated string, quoting strings and bracketing nested
 * lists; argsOf packs varargs into the list that join expects.
 */
package com.ironsource.mediationsdk.testSuite.d

object MethodArgs {

    // Joins the arguments with commas; list arguments are written in brackets
    @JvmStatic
    fun join(methodArgs: List<Any?>): String {
        return buildString {
            methodArgs.forEach {
                append(
                    when(it) {
                        is List<*> -> it.joinToString(prefix = "[", postfix = "]", separator = ",") { arg ->
                            format(arg)
                        }
                        else -> format(it)
                    }
                )
                // A comma follows every item and removeSuffix drops the last one, so ("a", 1, [2,
                // null]) gives 'a',1,[2,null].
                append(",")
            }
        }.removeSuffix(",")
    }

    @JvmStatic
    fun format(arg: Any?): String {
        return when(arg) {
            is String -> "'$arg'"
            else -> arg.toString()
        }
    }

    @JvmStatic
    fun argsOf(vararg items: Any?): List<Any?> {
        return listOf(*items)
    }

}
