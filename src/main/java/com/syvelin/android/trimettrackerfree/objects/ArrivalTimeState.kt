/*
 * Whether an arrival runs on time, early or late against its schedule.
 */
package com.syvelin.android.trimettrackerfree.objects

enum class ArrivalTimeState {
    ONTIME,
    EARLY,
    LATE
}
