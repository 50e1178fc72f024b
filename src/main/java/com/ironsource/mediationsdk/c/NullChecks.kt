package com.ironsource.mediationsdk.c

import com.ironsource.mediationsdk.logger.IronLog

object NullChecks {

    /**
     * null-coalesce operator
     */
    @JvmStatic
    fun <T> orElse(value: T?, fallback: T?): T? {
        return value ?: fallback
    }

    /**
     * Checks if the provided value is not null.
     * If it is null, logs an error with the provided error message.
     *
     * @param value The value to check for NOT null.
     * @param errorMessage The error message to log if the value is null.
     * @return True if the value is not null, false otherwise.
     */
    @JvmStatic
    fun isNotNullOrLogError(value: Any?, errorMessage: String): Boolean {
        return if (value != null) {
            true
        } else {
            IronLog.API.error(errorMessage)
            false
        }
    }
}
