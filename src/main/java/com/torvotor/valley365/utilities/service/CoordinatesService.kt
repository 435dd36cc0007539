/*
 * Turns a "|"-separated string of "lat,long" pairs into an SVG path. getCoordinates splits the
 * string into pair strings, getLatLanMinandMaxValues finds their bounding box and the ratio of its
 * latitude span to its longitude span, getXYNormalisedCoordinates rescales each pair into 0..1
 * within that box, and getSvgPathPoints scales those into drawing units. The class holds no state,
 * so callers must run the steps in this order and pass each result on, including the ratio.
 */
package com.torvotor.valley365.utilities.service

import com.torvotor.valley365.dataobjects.LatLongCoordinates
import com.torvotor.valley365.dataobjects.LatLongMinMaxValues
import com.torvotor.valley365.dataobjects.PathPoints

public class CoordinatesService {

    // split "|"-separated coordinates and drop the trailing segment
    fun getCoordinates(coords: String): ArrayList<String> {
        var coordinates = ArrayList<String>()
        var latAndLanCoordinates = coords.split("|");
        latAndLanCoordinates.forEach {
            coordinates.add(it)
        }
        // remove() drops the first element equal to the last one, not necessarily the last
        // position: "a|b|" gives ["a","b"], and an empty input gives an empty list.
        coordinates.remove(coordinates.last())
        return coordinates
    }

    // get lat and lan min and max values
    fun getLatLanMinandMaxValues(latAndLanCoordinates: ArrayList<String>): LatLongMinMaxValues {

        var latMinValue: Float = 0.toFloat()
        var latMaxValue: Float = 0.toFloat()
        var longMinValue: Float = 0.toFloat()
        var longMaxValue: Float = 0.toFloat()
        var boundsSet = false
        latAndLanCoordinates.forEach {
            var latLang: Float
            var longLang: Float
            var latLongParts = it.split(",")

            // An entry whose latitude part is empty, such as an empty string, counts as the point
            // 0,0 and so can stretch the bounds to zero.
            if(latLongParts.size === latLongParts.lastIndex || latLongParts[0].isEmpty()) {
                latLang = "0".toFloat()
                longLang = "0".toFloat()
            } else {
                latLang = latLongParts[0].toFloat()
                longLang = latLongParts[1].toFloat()
            }

            // The first value sets every bound; later values only widen them.
            if(!boundsSet || latLang < latMinValue) {
                latMinValue = latLang
            }

            if(!boundsSet || latLang > latMaxValue) {
                latMaxValue = latLang
            }

            if(!boundsSet || longLang < longMinValue) {
                longMinValue = longLang
            }

            if(!boundsSet || longLang > longMaxValue) {
                longMaxValue = longLang
            }
            boundsSet = true
        }

        var latTempMinValue: Float = Math.abs(latMinValue)
        var latTempMaxValue: Float = Math.abs(latMaxValue)

        // Example: latitudes 10 and 14 with longitudes 20 and 22 give sizes 4 and 2 and a ratio of
        // 2.
        var latValueSize: Float = Math.abs(latMaxValue - latMinValue)
        var longValueSize: Float = Math.abs(longMaxValue - longMinValue)

        // If every point shares one longitude, the float division yields Infinity, or NaN when
        // both sizes are 0, as with an empty list.
        var latLongRatio = Math.abs(latValueSize / longValueSize)
        return LatLongMinMaxValues(latMinValue,latMaxValue,longMinValue,longMaxValue,latValueSize,longValueSize,latLongRatio)
    }

    // get lat and long normalised coordinates
    fun getXYNormalisedCoordinates(latLongMinMaxValues: LatLongMinMaxValues, latAndLanCoordinates: ArrayList<String>): LatLongCoordinates {
        var latLanCoordinatesNormalise = ArrayList<String>()
        latAndLanCoordinates.forEach {
            var latLang: Float = 0.toFloat()
            var longLang = 0.toFloat()
            var latLongParts = it.split(",")
            if(latLongParts.size === latLongParts.lastIndex || latLongParts[0].isEmpty()) {
                latLang = "0".toFloat()
                longLang = "0".toFloat()
            } else if(latLongParts[0].isNotEmpty()) {
                latLang = latLongParts[0].toFloat()
                longLang = latLongParts[1].toFloat()
            } else {
                latLang = latLongParts[1].toFloat()
                longLang = "0".toFloat()
            }

            // Example: latitude 12 with minimum 10 and size 4 gives 0.5. A zero size makes this
            // NaN.
            var xNormalValue = Math.abs(((latLang - latLongMinMaxValues.lat_min_value) / latLongMinMaxValues.lat_value_size))
            var yNormalValue = Math.abs(((longLang - latLongMinMaxValues.long_min_value) / latLongMinMaxValues.long_value_size))

            // Values are stored as "x,y" text, so getSvgPathPoints has to parse them back into
            // floats.
            latLanCoordinatesNormalise.add(xNormalValue.toString()+","+yNormalValue.toString())
        }

        return LatLongCoordinates(latLongMinMaxValues,latLanCoordinatesNormalise)
    }

    // build an SVG path ("M ... L ... Z") from normalised coordinates
    fun getSvgPathPoints(svgSize: Float, lat_long_ratio: Float,normaliseCoorArray: ArrayList<String>): PathPoints {
        // Holds the same points as the path string, as alternating horizontal and vertical values.
        var pathData = ArrayList<Any>()
        var d = ""
        normaliseCoorArray.forEachIndexed { index, element ->
            var value = element.split(",")
            var latNormalValue = value[0].toFloat()
            var longNormalValue = value[1].toFloat()
            var xPoint = latNormalValue * svgSize * lat_long_ratio
            var yPoint = longNormalValue * svgSize

            if(index === 0) {
                var xPoint = latNormalValue * svgSize * lat_long_ratio
                var yPoint = (longNormalValue * svgSize)
                // Longitude becomes the horizontal axis. Latitude is subtracted from the height
                // svgSize*ratio, so that north is drawn at the top, because SVG y grows downward.
                // Example: with size 100, ratio 2 and point 0.5,0.25, this gives "M 25.0 100.0".
                d = "M "+yPoint+" "+(Math.abs(svgSize * lat_long_ratio) - xPoint)

                pathData.add(yPoint )
                pathData.add(Math.abs(svgSize * lat_long_ratio) - xPoint)
            } else {
                var xPointNew = latNormalValue * svgSize * lat_long_ratio
                var yPointNew = (longNormalValue * svgSize)
                d = d + " L " + yPointNew + " " + (Math.abs(svgSize * lat_long_ratio) - xPointNew)

                pathData.add(yPointNew )
                pathData.add(Math.abs(svgSize * lat_long_ratio) - xPointNew)

                // " Z" is added only in this branch, so a path with a single point is left
                // unclosed.
                if(index + 1 === normaliseCoorArray.size) {
                    d = d + " Z"
                }
            }
        }

        return PathPoints(d,pathData)
    }


}
