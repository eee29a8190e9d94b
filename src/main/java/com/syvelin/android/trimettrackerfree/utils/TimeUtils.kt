/*
 * Formats a millisecond duration as a whole count of its largest nonzero unit, truncating down, so
 * 90000 ms gives "1 minutes".
 */
package com.syvelin.android.trimettrackerfree.utils

fun nearestTimeUnit(milliseconds: Long): String {
    val seconds = milliseconds / 1000
    val minutes = milliseconds / 1000 / 60
    val hours = milliseconds / 1000 / 60 / 60
    val days = milliseconds / 1000 / 60 / 60 / 24
    return when {
        // Negative durations also end here.
        seconds < 1 -> "0 seconds"
        minutes < 1 -> String.format("%s seconds", seconds)
        hours < 1 -> String.format("%s minutes", minutes)
        days < 1 -> String.format("%s hours", hours)
        else -> String.format("%s days", days)
    }
}
