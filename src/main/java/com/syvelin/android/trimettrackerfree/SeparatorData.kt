/*
 * Pairs a route ID with a direction ID; as a data class, two instances with equal fields are
 * equal.
 */
package com.syvelin.android.trimettrackerfree

data class SeparatorData(val routeID: Int, val directionID: Int)
