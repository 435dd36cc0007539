/*
 * Fills the first detail section for the equipment held in DetailViewActivity.Data: a map of its
 * field polygons, current weather values, a horizontal weather forecast strip, one irrigation
 * forecast card per field, and field decision tables. onViewCreated binds views and starts the
 * map, then asks for the equipment's region id, whose response starts the forecast and current
 * weather calls. Decision tables arrive later from the activity through
 * onFieldDecisionDataReceived. Polygon taps, field name labels and the previous and next arrows
 * all go through changeSelectedField, which keeps FieldIterator's index and fieldSelected in step,
 * while the map view's lifecycle is forwarded by hand.
 */
package com.torvotor.valley365.fragments

import androidx.fragment.app.Fragment
import net.renraren.wagnetmobile.R
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.torvotor.valley365.activities.DetailViewActivity
import com.torvotor.valley365.adapters.WeatherForecastAdapter
import com.torvotor.valley365.connectors.RemoteApiBuilder
import com.torvotor.valley365.connectors.SchedulingV365Api
import com.torvotor.valley365.dataobjects.CurrentWeatherData
import com.torvotor.valley365.dataobjects.EquipmentDetail
import com.torvotor.valley365.dataobjects.FieldDecision
import com.torvotor.valley365.dataobjects.Fields
import com.torvotor.valley365.dataobjects.ForeCast
import com.torvotor.valley365.dataobjects.WeatherForecastData
import com.torvotor.valley365.extensions.format2Digits
import com.torvotor.valley365.extensions.formatInt
import com.torvotor.valley365.extensions.hide
import com.torvotor.valley365.extensions.show
import com.torvotor.valley365.mappers.WeatherForecastMapper
import com.torvotor.valley365.utilities.CoordinateParser
import com.torvotor.valley365.utilities.DateTimeUtil
import com.torvotor.valley365.utilities.MeasurementUnitHelper
import com.torvotor.valley365.views.FieldDecisionTableView
import com.torvotor.valley365.views.IrrigationStatusView
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class DetailViewSection01Fragment : Fragment(), DetailViewActivity.FieldDecisionDataReceiver {
    /**
     * The polygon currently drawn as selected, or null; changeSelectedField is the only place that
     * changes it.
     */
    private var fieldSelected: FieldPolygon? = null
    /**
     * Set and cleared together with expandedForecastLayout, so at most one forecast card is
     * checked and open at a time.
     */
    private var irrigationStatusSelected: IrrigationStatusView? = null
    private var expandedForecastLayout: View? = null
    /**
     * The one decision table shown expanded; it is collapsed when another table's title is tapped.
     */
    private var expandedDecisionTableView: FieldDecisionTableView? = null

    private val weatherForecastAdapter: WeatherForecastAdapter by lazy { WeatherForecastAdapter() }
    /**
     * The API holder may be null, and every call on it uses a safe call, so in that case no
     * request is made at all.
     */
    private val schedulingV365Api: SchedulingV365Api? by lazy { RemoteApiBuilder.schedulingV365Api }

    /**
     * Defaults to metric until onViewCreated reads the activity's unit system; createForecastView
     * and setForecastMoreInfo read it again each time they run.
     */
    private var unitSystem = RenraRenApplication.unitSystemSettings.METRIC

    private lateinit var weatherForecastList: RecyclerView
    lateinit var staticMapView: MapView
    lateinit var mTextDate: TextView
    lateinit var mTextTempAvg: TextView
    lateinit var mTextHumidity: TextView
    lateinit var mTextRadiation: TextView
    lateinit var mTextRainfall: TextView
    lateinit var mTextWindSpeed: TextView
    /**
     * Lives as long as the fragment instance; each field with coordinates is added to it once the
     * map is ready.
     */
    private val fieldIterator = FieldIterator()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LAYOUT_RESOURCE, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a DetailViewActivity, or the cast throws.
        unitSystem = (activity as DetailViewActivity).currentUnitSystem
        mTextDate = view.findViewById(com.torvotor.valleythreesixfive.R.id.date)
        mTextWindSpeed = view.findViewById(com.torvotor.valleythreesixfive.R.id.wind_Speed)
        mTextRainfall = view.findViewById(com.torvotor.valleythreesixfive.R.id.rainfall)
        mTextRadiation = view.findViewById(com.torvotor.valleythreesixfive.R.id.radiation)
        mTextHumidity = view.findViewById(com.torvotor.valleythreesixfive.R.id.air_Humidity)
        mTextTempAvg = view.findViewById(R.id.temperature_Avg)

        // Unit labels are set once here, so they reflect the unit system at the time the view was
        // created.
        val appliedSettings = MeasurementUnitHelper(unitSystem == RenraRenApplication.unitSystemSettings.METRIC, requireContext())
        view.findViewById<TextView>(R.id.textView11).text = appliedSettings.speedUnit
        view.findViewById<TextView>(R.id.textView8).text = appliedSettings.distanceUnit
        view.findViewById<TextView>(R.id.textView12).text = appliedSettings.temperatureUnit

        weatherForecastList = view.findViewById(R.id.weather_forecast_list)
        staticMapView = view.findViewById(R.id.static_map_view)
        setupStaticMap(savedInstanceState, view)
        setupWeatherForecast(view)
        // The region request and the field decision request run at the same time and may complete
        // in either order.
        requestRegionId()
        requestFieldDecisionData()
    }

    private fun requestRegionId() {
        val equipment = DetailViewActivity.Data.equipment ?: return
        schedulingV365Api?.getRootZoneEquipmentDetail(equipment.id, equipment.typeId)?.enqueue(object : Callback<List<EquipmentDetail>> {
            override fun onResponse(call: Call<List<EquipmentDetail>>, response: Response<List<EquipmentDetail>>) {
                if (response.isSuccessful) {
                    // Only the first equipment detail's regionId is used; an empty or missing body
                    // starts nothing.
                    response.body()?.firstOrNull()?.let { onRegionIdResponse(it.regionId) }

                } else {
                    Log.e("DetailView", "Error on request equipment detail")
                }
            }

            override fun onFailure(call: Call<List<EquipmentDetail>>, t: Throwable) {
                Log.e("DetailView", "Failure to get equipment detail")
            }
        })
    }

    private fun onRegionIdResponse(regionId: Int) {
        // A region id that arrives while the fragment is not resumed is dropped and not requested
        // again, so that view shows no weather.
        if (!isResumed) return
        requestWeatherForecastData(regionId)
        requestCurrentWeatherData( regionId)
    }

    private fun requestWeatherForecastData(regionId: Int) {
        schedulingV365Api?.getWeatherForecastByRegion(regionId)?.enqueue(object : Callback<List<WeatherForecastData>> {
            override fun onResponse(call: Call<List<WeatherForecastData>>, response: Response<List<WeatherForecastData>>) {
                if (response.isSuccessful) {
                    response.body()?.let(::setWeatherForecastData)
                } else {
                    Log.e("DetailView", "Error on request weather forecast")
                }
            }

            override fun onFailure(call: Call<List<WeatherForecastData>>, t: Throwable) {
                Log.e("DetailView", "Failure to get weather forecast")
            }
        })
    }


    private fun requestCurrentWeatherData(regionId: Int) {
        schedulingV365Api?.getCurrentWeatherByRegion(regionId)?.enqueue(object : Callback<List<CurrentWeatherData>> {
            override fun onResponse(call: Call<List<CurrentWeatherData>>, response: Response<List<CurrentWeatherData>>) {
                if (response.isSuccessful) {
                    // Empty bodies are ignored, and only the first entry is shown.
                    response.body()?.takeIf { it.isNotEmpty() }?.let{
                        setCurrentWeatherData(it)
                        mTextDate.text = DateTimeUtil.extractMonthDayYearFromDateTime(it[0].date)
                        mTextHumidity.text = it[0].air_Humidity.toString()
                        mTextRadiation.text = it[0].radiation.toString()
                        // Rounds to one decimal. For 12.36, multiplying by 10 gives 123.6,
                        // Math.round gives 124, and dividing by 10 shows 12.4.
                        mTextRainfall.text = (Math.round(it[0].getRainfall(unitSystem) * 10).toDouble() / 10).toString();
                        mTextWindSpeed.text = (Math.round(it[0].getWindSpeed(unitSystem) * 10).toDouble() / 10).toString();
                        mTextTempAvg.text = (Math.round(it[0].getTemperatureAvg(unitSystem) * 10).toDouble() / 10).toString();}
                } else {
                    Log.e("DetailView", "Error on request weather forecast")
                }
            }

            override fun onFailure(call: Call<List<CurrentWeatherData>>, t: Throwable) {
                Log.e("DetailView", "Failure to get current weather " + call)
            }
        })
    }


    private fun setupWeatherForecast(view: View) {
        // Lays items out horizontally. With the touch listener below, the strip moves only through
        // the arrows.
        weatherForecastList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        weatherForecastAdapter.currentUnitSystem = (activity as DetailViewActivity).currentUnitSystem
        weatherForecastList.adapter = weatherForecastAdapter
        // Returning true consumes every touch, so the user cannot drag the strip.
        weatherForecastList.setOnTouchListener { _, _ -> true /*disable touch*/ }
        // Each arrow press scrolls by one item width in pixels, negative for the previous arrow.
        // If the width were 120 px, the previous arrow would scroll by -120.
        val width = resources.getDimensionPixelSize(R.dimen.weather_forecast_item_width)
        view.findViewById<ImageView>(R.id.weather_forecast_prev).apply {
            setOnClickListener {
                weatherForecastList.smoothScrollBy(-width, 0)
            }
        }

        view.findViewById<ImageView>(R.id.weather_forecast_next).setOnClickListener {
            weatherForecastList.smoothScrollBy(width, 0)
        }

        val itemDecoration = DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL)
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.divider_weather_forecast)
        // Throws if the divider drawable cannot be loaded.
        itemDecoration.setDrawable(drawable!!)
        weatherForecastList.addItemDecoration(itemDecoration)
    }

    private fun setWeatherForecastData(weatherForecastData: List<WeatherForecastData>) {
        if (isResumed) {
            // Ignored unless the fragment is resumed; each item is mapped to a view model before
            // the adapter gets the list.
            weatherForecastAdapter.setData(weatherForecastData.map(WeatherForecastMapper::mapToViewModel))
        }
    }

    private fun setupStaticMap(savedInstanceState: Bundle?, view: View) {
        // MapView needs onCreate forwarded before getMapAsync; resume, pause and destroy are
        // forwarded further down.
        staticMapView.onCreate(savedInstanceState)
        staticMapView.getMapAsync { onMapReady(it, view) }

        view.findViewById<ImageView>(R.id.static_map_next_field).setOnClickListener {
            selectNextField()
        }

        view.findViewById<ImageView>(R.id.static_map_previous_field).setOnClickListener {
            selectPreviousField()
        }
    }

    /**
     * Runs once the map is ready, so both the field polygons and the forecast cards appear only
     * after the map loads.
     */
    private fun onMapReady(googleMap: GoogleMap, view: View) {
        googleMap.uiSettings.isMapToolbarEnabled = false
        // Map taps outside polygons get an empty handler and do nothing.
        googleMap.setOnMapClickListener { }
        addFieldOnMap(googleMap, view)
        addForecasts(view)
    }

    private fun addFieldOnMap(googleMap: GoogleMap, view: View) {
        val equipment = DetailViewActivity.Data.equipment ?: return
        // Starting maxLat at -90 and minLat at 90 lets the first coordinate replace both. If no
        // field has coordinates, the span stays 180 and the camera goes to (0, 0) at zoom 13.8.
        var maxLat = -90.0
        var minLat = 90.0
        var centerLat = 0.0
        var centerLong = 0.0
        equipment.fields.forEach { field ->
            var colorHexadecimal = Color.GRAY
            try {
                // A parsed colour gets the deselected alpha. If parsing throws
                // IllegalArgumentException, the colour stays opaque gray.
                colorHexadecimal = ColorUtils.setAlphaComponent(Color.parseColor(field.colorHexCode), ALPHA_COLOR_DESELECTED)
            } catch (e: IllegalArgumentException) {
            }
            // A name label is added for every field, but only fields with coordinates enter
            // fieldIterator. Tapping the label of a field without coordinates finds nothing and
            // changes nothing.
            val fieldNameView = createFieldNameView(field, view)
            view.findViewById<LinearLayout>(R.id.static_map_layout).addView(fieldNameView)

            field.latLongCoordinates?.let {
                if (it.isNotEmpty()) {
                    val coordinates = CoordinateParser.parse(it)
                    val fieldPolygon = googleMap.addPolygon(createFieldPolygon(colorHexadecimal, coordinates))
                    fieldIterator.add(FieldPolygon(field, fieldPolygon, fieldNameView))
                    // The field id stored as the tag is read back as an Int by the polygon click
                    // listener.
                    fieldPolygon.tag = field.id
                    // The camera centre comes from the last field that has coordinates; it is not
                    // averaged over fields.
                    centerLat = field.fieldCenterLatitude
                    centerLong = field.fieldCenterLongitude
                    coordinates.forEach {
                        maxLat = max(maxLat, it.latitude)
                        minLat = min(minLat, it.latitude)
                    }
                }
            }
        }
        googleMap.setOnPolygonClickListener { polygon ->
            changeSelectedField(polygon.tag as Int)
        }

        val zoomValue = calculateAppropriateZoom(maxLat, minLat)
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(centerLat, centerLong), zoomValue))
    }

    /**
     * Picks the zoom from the latitude span alone, with wider spans giving lower zoom. A span of
     * 0.0085 is below 0.009 but at least 0.008, so it gives 14.2; anything under 0.006 gives 15.1.
     */
    private fun calculateAppropriateZoom(maxLat: Double, minLat: Double): Float {
        val latitudeDiff = abs(maxLat - minLat)
        return when {
            latitudeDiff >= 0.01 -> 13.8f
            latitudeDiff >= 0.009 -> 14f
            latitudeDiff >= 0.008 -> 14.2f
            latitudeDiff >= 0.0072 -> 14.3f
            latitudeDiff >= 0.006 -> 14.4f
            else -> 15.1f
        }
    }

    private fun createFieldPolygon(color: Int, points: List<LatLng>): PolygonOptions {
        return PolygonOptions()
            .addAll(points)
            .clickable(true)
            .fillColor(color)
            .strokeColor(color)
            .strokeWidth(2f)
    }

    /**
     * Inflated against static_map_layout for its layout params but not attached; addFieldOnMap
     * adds it.
     */
    private fun createFieldNameView(field: Fields, mapView: View) = (layoutInflater
        .inflate(
            R.layout.text_parcel_name,
            mapView.findViewById<ViewGroup>(R.id.static_map_layout),
            false
        ) as TextView)
        .apply {
            text = field.name
            tag = field.id
            setOnClickListener { changeSelectedField(it.tag as Int) }
        }

    /**
     * Tapping the selected field again deselects it and resets the iterator to -1. Tapping another
     * field deselects the old one, moves the iterator to the new field's position and selects it.
     * With fields 1 and 2, tapping 1 selects index 0, tapping 2 moves to index 1, and tapping 2
     * again clears the selection. Unknown ids are ignored.
     */
    private fun changeSelectedField(fieldId: Int) {
        fieldIterator.find(fieldId)?.let { parcel ->
            if (fieldSelected?.field?.id == fieldId) {
                parcel.markSelected(false)
                fieldIterator.reset()
                fieldSelected = null
            } else {
                fieldSelected?.markSelected(false)
                fieldIterator.updateIndex(fieldId)
                parcel.markSelected(true)
                fieldSelected = parcel
            }
        }
    }

    private fun selectNextField() {
        // Does nothing with no polygons. From no selection (index -1), next picks the first
        // polygon.
        if (fieldIterator.fieldPolygons.isNotEmpty()) changeSelectedField(fieldIterator.next().field.id)
    }

    private fun selectPreviousField() {
        // From no selection, previous picks the last polygon: with three polygons, index -1
        // becomes 2.
        if (fieldIterator.fieldPolygons.isNotEmpty()) changeSelectedField(fieldIterator.previous().field.id)
    }

    fun addForecasts(view: View) {
        val equipment = DetailViewActivity.Data.equipment
        equipment?.fields?.forEach { field ->
            view.findViewById<LinearLayout>(R.id.irrigation_forecast_layout).addView(
                createForecastView(field, view)
            )
        }
    }

    /**
     * Builds one card per field and fills the card's IrrigationStatusView children from that
     * field's forecast list.
     */
    fun createForecastView(field: Fields, view: View) = layoutInflater
        .inflate(
            R.layout.view_field_irrigation_forecast,
            view.findViewById<ViewGroup>(R.id.irrigation_forecast_layout),
            false
        )
        .apply {
            findViewById<TextView>(R.id.text_field_name).text = field.name
            val moreInfoLayout = findViewById<View>(R.id.more_info_layout)
            unitSystem = (activity as DetailViewActivity).currentUnitSystem

            // Status view i shows forecast entry i, and children that are not IrrigationStatusView
            // are skipped without counting. With seven status views and five entries, the last two
            // keep their layout defaults and get no click listener.
            val forecastStatusView = findViewById<LinearLayout>(R.id.forecast_status_view)
            (0 until forecastStatusView.childCount)
                .map { forecastStatusView.getChildAt(it) }
                .filterIsInstance<IrrigationStatusView>()
                .forEachIndexed { index, irrigationStatusView ->
                    if (index < field.foreCast.size) {
                        irrigationStatusView.setIrrigationStatus(field.foreCast[index].color)
                        irrigationStatusView.setIrrigationDepth(field.foreCast[index].getIrrigationDepth(), unitSystem)
                        irrigationStatusView.setPercentage(field.foreCast[index].fcPercentage)
                        irrigationStatusView.setDate(DateTimeUtil.extractMonthAndDay(field.foreCast[index].forecastDateTimeString))
                        // The handler captures this card's own more-info layout and forecast
                        // entry.
                        irrigationStatusView.setOnClickListener {
                            onClickForecastToday(irrigationStatusView, moreInfoLayout, field.foreCast[index])
                        }
                    }
                }
        }


    private fun requestFieldDecisionData() {
        (activity as DetailViewActivity).requestFieldDecisionData()
    }

    override fun onFieldDecisionDataReceived(fieldDecisionList: List<FieldDecision>) {
        // Every delivery appends one table per decision; nothing already in the layout is removed.
        fieldDecisionList.forEach {
            view?.findViewById<LinearLayout>(R.id.field_decision_layout)?.apply {
                addView(createFieldDecisionView(it))
            }
        }
    }

    private fun createFieldDecisionView(fieldDecision: FieldDecision): FieldDecisionTableView? {
        // Returns null when the fragment has no context.
        return context?.let {
            FieldDecisionTableView(it).apply {
                setData(fieldDecision, (activity as DetailViewActivity).currentUnitSystem)
                // Tapping an expanded table collapses it. Tapping a collapsed one first collapses
                // the table that was open, so at most one stays expanded.
                onTitleClickListener = { fieldDecisionTableView ->
                    if (fieldDecisionTableView.isExpanded) {
                        fieldDecisionTableView.collapseContent()
                        expandedDecisionTableView = null
                    } else {
                        expandedDecisionTableView?.collapseContent()

                        fieldDecisionTableView.expandContent()
                        expandedDecisionTableView = fieldDecisionTableView
                    }
                }
            }
        }
    }

    private fun onClickForecastToday(view: IrrigationStatusView?, moreInfoLayout: View, forecastData: ForeCast) {
        // The previous card is always unchecked and its layout hidden first. A tap on a different
        // card then checks and opens it, while a second tap on the same card leaves both cleared.
        irrigationStatusSelected?.checked = false
        expandedForecastLayout?.hide()

        if (irrigationStatusSelected != view) {
            irrigationStatusSelected = view
            view?.checked = true
            setForecastMoreInfo(moreInfoLayout, forecastData)
            moreInfoLayout.show()
            expandedForecastLayout = moreInfoLayout
        } else {
            irrigationStatusSelected = null
            expandedForecastLayout = null
        }
    }

    private fun setForecastMoreInfo(moreInfoLayout: View, forecastData: ForeCast) {
        unitSystem = (activity as DetailViewActivity).currentUnitSystem

        setupMeasurementUnits(moreInfoLayout)
        // Unit labels are refreshed from the activity's current unit system before the values are
        // written.
        moreInfoLayout.findViewById<TextView>(R.id.irrigation_depth_value).text = forecastData.getIrrigationDepth(unitSystem).format2Digits()
        moreInfoLayout.findViewById<TextView>(R.id.degrees_days_value).text = forecastData.degreesDays.format2Digits()
        moreInfoLayout.findViewById<TextView>(R.id.accumulated_value).text = forecastData.degreesDaysAccumulated.format2Digits()
        moreInfoLayout.findViewById<TextView>(R.id.speed_value).text = forecastData.speed.formatInt()
        moreInfoLayout.findViewById<TextView>(R.id.rainfall_value).text = forecastData.getRainFall(unitSystem).format2Digits()
        moreInfoLayout.findViewById<TextView>(R.id.eto_value).text = forecastData.getEto(unitSystem).format2Digits()
        // The decimal point becomes a colon, so a duration of 2.3 is shown as "2:3".
        moreInfoLayout.findViewById<TextView>(R.id.time_value).text = forecastData.duration.toString().replace(".", ":")
    }

    /**
     * MapView does not follow the fragment lifecycle by itself, so resume here and pause and
     * destroy below are forwarded to it.
     */
    override fun onResume() {
        super.onResume()
        staticMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        staticMapView.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        staticMapView.onDestroy()
    }

    /**
     * Steps through field polygons in insertion order; index -1 means nothing is selected.
     */
    class FieldIterator {
        val fieldPolygons = mutableListOf<FieldPolygon>()
        var index: Int = -1

        fun add(fieldPolygon: FieldPolygon) {
            fieldPolygons.add(fieldPolygon)
        }

        fun next(): FieldPolygon {
            // Wraps from the last index to 0; from -1 the pre-increment also gives 0.
            index = if (index == fieldPolygons.lastIndex) 0 else ++index
            return fieldPolygons[index]
        }

        fun previous(): FieldPolygon {
            // Wraps from 0 or -1 to the last index.
            index = if (index <= 0) fieldPolygons.lastIndex else --index
            return fieldPolygons[index]
        }

        /**
         * The last polygon with that field id wins; if none matches, the index is unchanged.
         */
        fun updateIndex(fieldId: Int) {
            fieldPolygons.forEachIndexed { i, mappedPolygon ->
                if (mappedPolygon.field.id == fieldId) {
                    index = i
                }
            }
        }

        fun reset() {
            index = -1
        }

        /**
         * Returns the first polygon for that field id, or null.
         */
        fun find(fieldId: Int) = fieldPolygons.firstOrNull { it.field.id == fieldId }

    }
    companion object {
        /**
         * 255 is fully opaque. 180 out of 255 is about 71 percent, used for fields that are not
         * selected.
         */
        private const val ALPHA_COLOR_SELECTED = 255
        private const val ALPHA_COLOR_DESELECTED = 180
    }

    private fun setupMeasurementUnits(view: View) {
        val appliedSettings = MeasurementUnitHelper(
            unitSystem == RenraRenApplication.unitSystemSettings.METRIC,
            requireContext()
        )
        view.findViewById<TextView>(R.id.irrigation_depth_unit).text = "(" + appliedSettings.distanceUnit + ")"
        view.findViewById<TextView>(R.id.rainfall_unit).text = "(" + appliedSettings.distanceUnit + ")"
        view.findViewById<TextView>(R.id.eto_unit).text = "(" + appliedSettings.distanceUnit + ")"
    }
    private fun setCurrentWeatherData(currentWeatherData: List<CurrentWeatherData>) {}

    /**
     * Pairs a field with its map polygon and its name label so both can be restyled together.
     */
    class FieldPolygon(val field: Fields, val polygon: Polygon, private val fieldNameView: TextView?) {
        var isSelected: Boolean = false
            private set
        /**
         * Read once from the polygon, which already carries the deselected alpha. markSelected
         * only replaces the alpha, so repeated toggles never drift from the field's colour.
         */
        private val baseColor = polygon.fillColor

        fun markSelected(selected: Boolean) {
            polygon.fillColor = ColorUtils.setAlphaComponent(baseColor, if (selected) ALPHA_COLOR_SELECTED else ALPHA_COLOR_DESELECTED)
            // The name label must be non-null here, or the !! throws; addFieldOnMap always passes
            // one.
            fieldNameView!!.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            isSelected = selected
        }
    }
}

/**
 * File-private layout id that onCreateView inflates.
 */
private val LAYOUT_RESOURCE = R.layout.fragment_detail_view_section01
