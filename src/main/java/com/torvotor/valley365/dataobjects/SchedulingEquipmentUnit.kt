/*
 * Adapts an Equipment into the map and glance Unit type and draws its fields. The equipment is
 * stored first through assignEquipmentData, because every drawing method reads it.
 * drawGlanceGraphic scales the outlines of all fields into one shared box and fills each outline
 * as a polygon, drawing the selected field opaque. The overlay bitmap and the marker icons reuse
 * that drawing at different sizes, and a marker can add a text band above the pin.
 * createFieldPolygon builds the map polygon for a single field.
 */
package com.torvotor.valley365.dataobjects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.core.graphics.ColorUtils

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolygonOptions
import com.torvotor.valley365.utilities.DateTimeUtil
import com.torvotor.valley365.utilities.service.CoordinatesService

import java.util.TimeZone

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.DataGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import org.json.JSONObject

class SchedulingEquipmentUnit() : Unit() {

    var equipment: Equipment? = null
    /**
     * Index into equipment.fields of the field drawn fully opaque; it must be in range whenever
     * the equipment has fields.
     */
    var selectedFieldIndex: Int = 0
    var id: Int = R.drawable.stress

    init {
        unitType = RenraRenApplication.unitTypeNumber.SCHEDULING_UNIT_TYPE
    }

    fun assignEquipmentData(data: Equipment) {
        equipment = data
        // The JSON argument is not read, so passing null is enough.
        assignLastReading(null)
    }
    override fun assignLastReading(theJSONArray: JSONObject?) {
        // The values are written to a new unit, aUnit; of this object, only dataIsAvailable
        // changes.
        val aUnit = SchedulingEquipmentUnit()

        equipment?.apply {
            // Inside apply, id resolves to the equipment's id, not to this class's id property.
            aUnit.identifier = id
            aUnit.alias = name
            aUnit.groupNumber = typeId
            if(fields.isNotEmpty()) {
                // Only the first field gives the location, and only its first forecast gives
                // lastReading.
                fields[0].apply {
                    aUnit.latitude = fieldCenterLatitude
                    aUnit.longitude = fieldCenterLongitude

                    if(foreCast.isNotEmpty()) {
                        foreCast[0].apply {
                            aUnit.lastReading = DateTimeUtil.convertStringToDate(forecastDateTime)

                        }
                    }
                }
            }
            // The cast requires the fields list to be an ArrayList.
            aUnit.data = this.fields as ArrayList<DataGroup>
            aUnit.timezone = TimeZone.getDefault()
            aUnit.unitType =  RenraRenApplication.unitTypeNumber.SCHEDULING_UNIT_TYPE
        }

        dataIsAvailable = true
    }

    fun drawGlanceGraphic(canvas: Canvas, width: Float, height: Float, left: Float, top: Float) {
        // Horizontal offset that every vertex is shifted by; it stays at left unless the shape is
        // centered below.
        var newX = left
        equipment?.apply {
            val coordinateService = CoordinatesService()
            var value = ""
            // All fields' coordinate strings are joined so that one set of bounds is computed,
            // which scales every field into the same box.
            for(fields in fields) {
                if(fields.latLongCoordinates.isNullOrEmpty().not()) {
                    value += fields.latLongCoordinates
                }
            }
            val coordinates = coordinateService.getCoordinates(value)
            val latLonMaxMinValues = coordinateService.getLatLanMinandMaxValues(coordinates)

            // Center the shape horizontally when it is taller than wide
            if (latLonMaxMinValues.lat_long_ratio > 1) {
                // Example: height 100 and ratio 2 give a shape 50 wide, so it is shifted by (100 -
                // 50) / 2 = 25.
                val yAdjustment = (height - (height / latLonMaxMinValues.lat_long_ratio)) / 2.0
                newX = left + yAdjustment.toFloat()
            }

            val paint = Paint()
            paint.flags = Paint.ANTI_ALIAS_FLAG
            paint.style = Paint.Style.FILL
            canvas.save()

            for(fields in fields) {
                val path = Path()
                val idFields = fields.id
                // The selected field is picked by index, but fields are compared by id.
                val idFieldsSelected = this.fields[selectedFieldIndex].id

                // The selected field is opaque (255) and the others are about half transparent
                // (126).
                val alphaColor = if(idFields == idFieldsSelected) 255 else 126
                // Color.parseColor throws IllegalArgumentException if the hex code has an
                // unsupported format.
                paint.color = ColorUtils.setAlphaComponent(Color.parseColor(fields.colorHexCode), alphaColor)

                if(fields.latLongCoordinates.isNullOrEmpty().not()) {
                    val coordinates = coordinateService.getCoordinates(fields.latLongCoordinates)
                    val normalizedCoordinates = coordinateService.getXYNormalisedCoordinates(latLonMaxMinValues, coordinates)

                    // Each normalised point is a "first,second" string that is split into two
                    // floats.
                    normalizedCoordinates.normalised_coordinates.forEachIndexed { index, point ->
                        val xy = point.split(",")
                        val pointX = xy[0].toFloat()
                        val pointY = xy[1].toFloat()

                        // The first component is inverted to become the vertical position; with
                        // pointX 0.25, height 100 and top 0, the y is 75.
                        val vertX = (1.0F - pointX) * height + top
                        // With ratio 2, height 100 and offset 25, a second component of 1 lands at
                        // x = 50 + 25 = 75; when the ratio is below 1, the next line uses the full
                        // height as the width instead.
                        var vertY = (pointY * height / latLonMaxMinValues.lat_long_ratio + newX).toFloat()
                        if (latLonMaxMinValues.lat_long_ratio < 1) vertY = pointY * height + newX

                        // The path takes (vertY, vertX) as (x, y): the first point starts the
                        // path, and each later point adds an edge.
                        if (index == 0) path.moveTo(vertY, vertX)
                        else path.lineTo(vertY, vertX)
                    }
                }

                // A field without coordinates gives an empty path, so nothing visible is drawn for
                // it.
                path.close()
                canvas.drawPath(path, paint)
            }
        }
    }

    override fun drawGlanceGraphic(view: View, canvas: Canvas) {
        // The shape is sized to the view's height and starts at the view's origin.
        drawGlanceGraphic(canvas, view.width.toFloat(), view.height.toFloat(), 0.0F, 0.0F)
    }

    fun drawOverlayBitmap(): Bitmap = drawOverlayBitmap(0.0, true)

    fun drawOverlayBitmap(zoom: Double): Bitmap = drawOverlayBitmap(zoom, true)

    fun drawOverlayBitmap(zoom: Double, forMap: Boolean): Bitmap {
        // The field shape is drawn into a fixed 1024 by 1024 pixel ARGB bitmap.
        val bitmap: Bitmap = Bitmap.createBitmap(1024F.toInt(), 1024F.toInt(), Bitmap.Config.ARGB_8888)
        drawGlanceGraphic(Canvas(bitmap), 1024F, 1024F, 0.0F, 0.0F)
        return bitmap
    }

    override fun getMarkerIcon(zoom: Double, accessoryText: String?): BitmapDescriptor {
        // Below the zoom threshold, a plain red default pin of the default height is shown instead
        // of the custom marker.
        if (!shouldShowMarkerForZoomLevel(zoom)) {
            val icon = getScaledBitmap(R.drawable.default_map_marker_red, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_DEFAULT, context.resources.displayMetrics).toDouble())
            return BitmapDescriptorFactory.fromBitmap(icon)
        }
        return getMarkerIcon(accessoryText)
    }

    override fun getMarkerIcon(accessoryText: String?): BitmapDescriptor {
        val markerSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_CUSTOM, context.resources.displayMetrics).toDouble()
        // A text label adds a band one third of the marker's height, for example 30 px on a 90 px
        // marker.
        val extraHeight: Double = if (accessoryText != null) markerSize / 3.0 else 0.0

        val icon = getScaledBitmap(R.drawable.custom_pin, markerSize)
        val iconHeight = icon.height.toDouble()
        val iconWidth = icon.width.toDouble()

        // The bitmap is tall enough for the pin plus the label band above it.
        val bitmap = Bitmap.createBitmap(iconWidth.toInt(), (iconHeight + extraHeight).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        if (accessoryText != null) {
            val backPaint = Paint().apply {
                style = Paint.Style.FILL
                flags = Paint.ANTI_ALIAS_FLAG
                color = context.resources.getColor(R.color.primary_color)
            }
            canvas.drawRect(0f, 0f, iconWidth.toFloat(), extraHeight.toInt().toFloat(), backPaint)

            val textPaint = Paint().apply {
                flags = Paint.ANTI_ALIAS_FLAG
                style = Paint.Style.FILL
                color = Color.WHITE
                textAlign = Paint.Align.CENTER
                textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, context.resources.displayMetrics).toInt().toFloat()
            }
            val textRect = Rect()
            textPaint.getTextBounds(accessoryText, 0, accessoryText.length, textRect)
            // The baseline is set at (band + text height) / 2 so the text is vertically centered;
            // with a band of 30 and text 10 high, the baseline is at 20.
            val textYCenter = (extraHeight + textRect.height()) / 2.0
            canvas.drawText(accessoryText, iconWidth.toFloat() / 2, textYCenter.toFloat(), textPaint)
        }

        // The pin is drawn below the band, so without a label it starts at the top.
        canvas.drawBitmap(icon, 0f, extraHeight.toInt().toFloat(), null)

        // The field shape goes in a square 80% of the pin's width, inset 10% from the left and
        // from the band; with a pin 100 wide, that is an 80 px square at (10, 10 + band).
        val width = 0.8f * iconWidth
        val x = 0.1f * iconWidth
        val y = x + extraHeight
        drawGlanceGraphic(canvas, width.toFloat(), width.toFloat(), x.toFloat(), y.toFloat())
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Fill and stroke share the given color, and clickable lets the map's polygon click listener
     * receive this polygon.
     */
    fun createFieldPolygon(color: Int, points : List<LatLng>): PolygonOptions {
        return PolygonOptions()
            .addAll(points)
            .clickable(true)
            .fillColor(color)
            .strokeColor(color)
            .strokeWidth(2F)
    }
}
