package com.syvelin.android.trimettrackerfree.helpers

object APIStrings{
    /**
     * Every request sends this as appID, so it must be a real key for calls to succeed.
     */
    val apiKey: String ="YOUR_TRIMET_APP_ID"
    val arrivalsV2Url: String = "https://developer.trimet.org/ws/v2/arrivals"
    val vehiclesV2Url: String = "https://developer.trimet.org/ws/v2/vehicles"
    val routesUrl: String ="https://developer.trimet.org/ws/V1/routeConfig"

}
