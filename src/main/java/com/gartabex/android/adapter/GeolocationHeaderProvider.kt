package com.gartabex.android.adapter

import app.accounts.Account
import android.location.Location
import com.gartabex.voice.CallStackWrapper
import app.messaging2.EmergencyNumbers
import app.services.AppServices

class GeolocationHeaderProvider(
    private val npi: AppServices
) : CallStackWrapper.HeaderProvider {

    val routingKey: String = "Geolocation-Routing"
    val geolocationKey: String = "Geolocation"

    override fun getHeaders(
        toAddress: String
    )
    : HashMap<String, String> {
        // Only emergency numbers get location headers; every other number gets an empty map. The
        // call goes to number@gateway-domain, so the number is the part before "@".
        if (!EmergencyNumbers.INSTANCE.isEmergencyNumber(toAddress.substringBefore('@'))) {
            return hashMapOf()
        }

        // The cast throws if accountService is not an Account. When no location is known, no
        // headers are sent.
        val loc: Location = (npi.accountService as Account).lastKnownLocation() as? Location
            ?: return hashMapOf()

        // For example, latitude 51.5 and longitude -0.12 give "<geo:51.5,-0.12>".
        val locationString = "<geo:${loc.latitude},${loc.longitude}>"
        return hashMapOf(
            Pair(
                routingKey,
                "yes"
            ),
            Pair(
                geolocationKey,
                locationString
            )
        )
    }
}
