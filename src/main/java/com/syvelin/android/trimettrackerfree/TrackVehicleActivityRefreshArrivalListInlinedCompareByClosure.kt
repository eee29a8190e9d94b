/*
 * Orders pairs by their Int second, then by their String first to break ties, so ("B",1) sorts
 * before ("A",2) and ("A",2) before ("B",2).
 */
package com.syvelin.android.trimettrackerfree

class TrackVehicleActivityRefreshArrivalListInlinedCompareByClosure : Comparator<Pair<String, Int>> {
    override fun compare(a: Pair<String, Int>, b: Pair<String, Int>): Int {
        return compareValuesBy(a, b, { it.second }, { it.first })
    }
}
