/*
 * Builds OkHttp requests against one fixed HTTPS host, treating url as an already-encoded path.
 * The RequestType picks the method: Get appends its query parameters to the URL, while Post sends
 * its body string as UTF-8 JSON. The headers map is added to both kinds.
 */
package com.elnezo.cuebiqsdk.sdk2.api.requests

import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

data class ElnezoRequest(
        private val url: String,
        private val headers: StringsMap = emptyMap(),
        val type: RequestType
) {

    /**
     * addHeader appends rather than replaces, so it never drops a header already on the builder.
     */
    private fun Request.Builder.addHeaders() =
            apply { headers.forEach { this.addHeader(it.key, it.value) } }

    /**
     * A url that does not start with "/" makes encodedPath throw IllegalArgumentException.
     */
    private fun getDefaultHttpUrlBuilder(): HttpUrl.Builder =
            HttpUrl.Builder()
                    .scheme("https")
                    .host("in.sdk-backend.example")
                    .encodedPath(url)

    private fun getDefaultRequestBuilder() =
        Request.Builder()
                .addHeaders()

    fun buildRequest(): Request =
            when (type) {
                is RequestType.Get -> {
                    getDefaultHttpUrlBuilder()
                        .apply {
                            type
                                    .queryParams
                                    .forEach {
                                        // addQueryParameter percent-encodes each key and value, so
                                        // "a&b" is sent as "a%26b".
                                        this.addQueryParameter(it.key, it.value)
                                    }
                        }
                        .let {
                            getDefaultRequestBuilder()
                                .url(it.build())
                                .get()
                        }
                }

                is RequestType.Post -> {
                    // Post uses the bare path with no query string, and its body is sent as given,
                    // not checked to be JSON.
                    getDefaultRequestBuilder()
                            .url(getDefaultHttpUrlBuilder().build())
                            .post(RequestBody.create(
                                    MediaType.parse("application/json; charset=utf-8"),
                                    type.body
                            ))
                }
            }.build()
}
