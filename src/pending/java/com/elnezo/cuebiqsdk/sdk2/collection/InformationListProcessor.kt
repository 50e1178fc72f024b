/*
 * Builds an Info event for a given category and time, filling its Metadata from
 * InfoMetadataProvider and, only when asked, a public IP address obtained through an echo call on
 * SyncApiEchoHelper. Location is always left null. The echo call runs while the Info is being
 * constructed, so the caller waits for it.
 */
package com.elnezo.cuebiqsdk.sdk2.collection

import com.elnezo.cuebiqsdk.ElnezoSDKImpl
import com.elnezo.cuebiqsdk.sdk2.api.SyncApiEchoHelper
import com.elnezo.cuebiqsdk.sdk2.models.Category
import com.elnezo.cuebiqsdk.sdk2.models.Info
import com.elnezo.cuebiqsdk.sdk2.models.IpAddress
import com.elnezo.cuebiqsdk.sdk2.models.Metadata
import com.elnezo.cuebiqsdk.sdk2.providers.InfoMetadataProvider

import java.util.Date

internal class InformationListProcessor(
        private val syncApiHelper: SyncApiEchoHelper,
        private val metadataProvider: InfoMetadataProvider
) {

    /**
     * inForeground is the negation of isAppInBackground, and a null there stays null because of
     * the safe call.
     */
    fun buildInfoWithLocation(category: Category, timestamp: Long, fetchIpAddress:Boolean) = Info(
            date = Date(timestamp),
            category = category,
            metadata = Metadata(
                    location = null,
                    isDebug = this.metadataProvider.isDebugMode,
                    batteryLevel = this.metadataProvider.infoMetadataBatteryLevel,
                    connectionType = this.metadataProvider.infoMetadataDataConnectionType,
                    isRoaming = this.metadataProvider.isRoaming,
                    inForeground = this.metadataProvider.isAppInBackground?.not(),
                    publicIpAddress = getIpAddress(fetchIpAddress)
            )
        )


    private fun getIpAddress(fetchIpAddress: Boolean): IpAddress? = when(fetchIpAddress) {
        // executeCall runs only if createEchoRequest succeeded; a failure from either step goes to
        // onFailure, which logs its message before success() gives the address.
        true -> this.syncApiHelper.createEchoRequest().flatMap {
            this.syncApiHelper.executeCall(it)
        }.onFailure {
            ElnezoSDKImpl.log(it.message)
        }.success()

        false -> null
    }
}
