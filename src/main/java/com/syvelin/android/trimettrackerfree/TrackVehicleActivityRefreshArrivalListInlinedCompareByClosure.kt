package com.syvelin.android.trimettrackerfree

class TrackVehicleActivityRefreshArrivalListInlinedCompareByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        @Suppress("UNCHECKED_CAST")
        return compareValues((a as Pair<*, Int>).second,(b as Pair<*, Int>).second)
    }
}
