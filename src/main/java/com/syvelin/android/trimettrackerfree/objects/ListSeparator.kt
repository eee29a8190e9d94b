package com.syvelin.android.trimettrackerfree.objects

////separate list section items with a header
//provide a generic object to the item such as a string or object
data class ListSeparator(
    val headerTitle: String,
    val data: Any? = null  //optional data
)
