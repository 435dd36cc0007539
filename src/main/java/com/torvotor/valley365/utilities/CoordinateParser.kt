/*
 * Turns a string of "lat,lng" pairs separated by "|" into map points, silently dropping any pair
 * that is malformed.
 */
package com.torvotor.valley365.utilities

import com.google.android.gms.maps.model.LatLng

object CoordinateParser {

    fun parse(coordinates: String): List<LatLng> {
        val readCoordinates = mutableListOf<LatLng>()
        val coordinatesPairs = coordinates.split("|")
        for (pair in coordinatesPairs) {
            val latLon = pair.split(",")
            // A pair with an extra or missing comma is skipped. For example, "1.5,2|bad|3,4" gives
            // two points, (1.5, 2) and (3, 4).
            if (latLon.size != 2) continue

            val lat = latLon[0].toDoubleOrNull()
            val long = latLon[1].toDoubleOrNull()

            // A pair that splits correctly but has text that is not a number, such as "a,4", is
            // skipped too.
            if (lat == null || long == null) continue

            readCoordinates
                .add(LatLng(lat, long))
        }
        return readCoordinates
    }
}
