// Stand-in for Google Maps' model classes (see ../Maps.kt): plain values, nothing is drawn.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

data class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng) = apply { points.add(point) }

        /**
         * Takes plain minima and maxima, unlike Google Maps, whose builder can wrap across the
         * 180th meridian. With no points this throws NoSuchElementException rather than
         * IllegalStateException.
         */
        fun build() = LatLngBounds(
            LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
            LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }))
    }
}

class BitmapDescriptor(val resourceId: Int)

object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var zIndex = 0F
        private set
    var rotation = 0F
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }
    fun icon(descriptor: BitmapDescriptor) = apply { icon = descriptor }
    fun zIndex(z: Float) = apply { zIndex = z }
    fun anchor(u: Float, v: Float) = this
    fun rotation(degrees: Float) = apply { rotation = degrees }
    fun title(text: String?) = apply { title = text }
    fun snippet(text: String?) = apply { snippet = text }
}
