/*
 * Holds one call's parsed JSON or error text, plus the raw response.
 */
package com.syvelin.android.trimettrackerfree.helpers

import com.beust.klaxon.JsonObject
import com.github.kittinunf.fuel.core.Response

data class TrimetApiResponse(val json: JsonObject?, val errorMessage: String?, val response: Response)
