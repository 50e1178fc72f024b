/*
 * Builds a GET request for the /bea/echo path and runs it through SyncRestClient, mapping the
 * EchoResponse body to an IpAddress model.
 */
package com.elnezo.cuebiqsdk.sdk2.api

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.model.raw.EchoResponse
import com.elnezo.cuebiqsdk.sdk2.api.requests.ElnezoRequest
import com.elnezo.cuebiqsdk.sdk2.api.requests.RequestType
import com.elnezo.cuebiqsdk.sdk2.models.IpAddress

internal class SyncApiEchoHelper(

        private val syncApiHelper : SyncRestClient
) {

    /**
     * Errors from the sync call pass through unchanged, and only a success is converted with
     * fromRawToModel.
     */
    fun executeCall(echoRequest : ElnezoRequest) : QTry<IpAddress, ElnezoError> {
        return syncApiHelper.executeSyncCall(echoRequest, EchoResponse::class.java)
                .map { ipAddressRaw -> ipAddressRaw.fromRawToModel() }
    }

    /**
     * Building this request cannot fail, so it is returned as an already succeeded QTry.
     */
    fun createEchoRequest(): QTry<ElnezoRequest, ElnezoError> {
        return ElnezoRequest(
                "/bea/echo",
                type = RequestType.Get()
        ).let {
            QTry.succeeded(it)
        }
    }
}
