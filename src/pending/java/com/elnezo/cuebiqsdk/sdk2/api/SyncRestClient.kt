/*
 * Executes an OkHttp call synchronously and parses the response body into the requested class,
 * chaining each stage through QTry so an exception, a status outside 200–299, a missing body or a
 * parse failure ends as an ElnezoError.
 */
package com.elnezo.cuebiqsdk.sdk2.api

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.kotlinfeat.filterNotNull
import com.elnezo.cuebiqsdk.sdk2.JsonParser
import com.elnezo.cuebiqsdk.sdk2.api.requests.ElnezoRequest
import okhttp3.OkHttpClient

internal class SyncRestClient(
        private val client: OkHttpClient,
        private val parser: JsonParser
) {

    /**
     * Blocks the calling thread; exceptions from execute or from reading the body are both
     * reported with code 408.
     */
    fun <RawObject> executeSyncCall(request: ElnezoRequest, classType: Class<RawObject>): QTry<RawObject, ElnezoError> =
            QTry
                    .catching { client.newCall(request.buildRequest()).execute() }
                    { ElnezoError.NetworkError(ElnezoException(408, it.message)) }
                    .filter(
                            { it.isSuccessful },
                            {
                                // The rejected response's body is never read, so it is closed here
                                // to release the connection.
                                it.close()
                                ElnezoError.NetworkError(ElnezoException(it.code(), it.message()))
                            }
                    )
                    .map { it.body() }
                    .filterNotNull(ElnezoError.GenericError(ElnezoException("empty body")))
                    .flatMap { QTry.catching { it.string() } { ElnezoError.NetworkError(ElnezoException(408, it.message)) } }
                    .flatMap { parser.fromJsonToObject(it, classType) }

}
