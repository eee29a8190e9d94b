package com.syvelin.android.trimettrackerfree.helpers

object APIStrings{
    /**
     * Every request sends this as appID, so it must be a real key for calls to succeed.
     */
    val apiKey: String ="YOUR_TRIMET_APP_ID"
    /**
     * The server's base address; the system property apiBaseUrl points the app at another server.
     */
    val baseUrl: String = System.getProperty("apiBaseUrl", "https://developer.trimet.org")
    val arrivalsV2Url: String = "$baseUrl/ws/v2/arrivals"
    val vehiclesV2Url: String = "$baseUrl/ws/v2/vehicles"
    val routesUrl: String ="$baseUrl/ws/V1/routeConfig"

}
