/*
 * Vehicle kinds: Vehicle.fromJson maps "rail" to Rail and everything else to Bus.
 */
package com.syvelin.android.trimettrackerfree.objects

enum class VehicleType {
    Bus,
    Rail
}
