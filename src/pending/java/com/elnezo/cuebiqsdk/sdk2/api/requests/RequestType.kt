/*
 * Picks the HTTP method: Post carries a body, Get carries query parameters.
 */
package com.elnezo.cuebiqsdk.sdk2.api.requests

sealed class RequestType {
    data class Post(val body: String): RequestType()
    data class Get(val queryParams: StringsMap = emptyMap()): RequestType()
}
