package com.syvelin.android.trimettrackerfree

class TrackVehicleActivityRefreshArrivalListInlinedCompareByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        @Suppress("UNCHECKED_CAST")
        return compareValuesBy(a as Pair<String, Int>, b as Pair<String, Int>, { it.second }, { it.first })
    }
}
