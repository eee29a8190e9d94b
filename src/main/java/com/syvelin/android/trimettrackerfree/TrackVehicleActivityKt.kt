@file:JvmName("TrackVehicleActivityKt")

package com.syvelin.android.trimettrackerfree

import android.app.Activity
import android.support.annotation.IdRes
import android.view.View

@Suppress("UNCHECKED_CAST")
fun <T: View> Activity.bind(@IdRes res : Int) : T {
    return findViewById(res) as T
}
