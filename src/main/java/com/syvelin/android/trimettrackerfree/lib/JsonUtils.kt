/*
 * Parses a JSON string with Klaxon's default parser; the root must be an object, or the cast
 * throws.
 */
package com.syvelin.android.trimettrackerfree.lib

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser

object JsonUtils {
    fun parse(jsonString: String): JsonObject {
        val parser: Parser = Parser.default()
        val stringBuilder = StringBuilder(jsonString)
        return parser.parse(stringBuilder) as JsonObject
    }
}
