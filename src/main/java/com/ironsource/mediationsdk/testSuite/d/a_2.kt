package com.ironsource.mediationsdk.testSuite.d

object a_2 {

    // Joins the arguments with commas; list arguments are written in brackets
    @JvmStatic
    fun a(methodArgs: List<Any?>): String {
        return buildString {
            methodArgs.forEach {
                append(
                    when(it) {
                        is List<*> -> it.joinToString(prefix = "[", postfix = "]", separator = ",") { arg ->
                            a(arg)
                        }
                        else -> a(it)
                    }
                )
                append(",")
            }
        }.removeSuffix(",")
    }

    @JvmStatic
    fun a(arg: Any?): String {
        return when(arg) {
            is String -> "'$arg'"
            else -> arg.toString()
        }
    }

    @JvmStatic
    fun a(vararg items: Any?): List<Any?> {
        return listOf(*items)
    }

}
