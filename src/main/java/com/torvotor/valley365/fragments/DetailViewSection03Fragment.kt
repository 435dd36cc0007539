/*
 * Shows a root-zone breakdown and a one-week soil sensor graph for the equipment in
 * DetailViewActivity.Data. onCreateView binds twelve rows of layer views (row container,
 * thickness, moisture, colour and root image) and hides every row. onViewCreated creates the
 * RemoteApiCallScope, starts the sensor graph request and asks the activity for root-zone data,
 * which returns through onRootZoneDataReceiver. The entry whose field name matches the selected
 * field from FieldSelectionFragment goes to setRootZone, which fills and shows rows 1 through its
 * layer count. The graph container is built in code and added to graph_layout only when the sensor
 * response arrives, and picking another field requests root-zone data again but not the graph.
 */
package com.torvotor.valley365.fragments

import androidx.fragment.app.Fragment
import com.torvotor.valley365.connectors.RemoteApiBuilder
import net.renraren.wagnetmobile.R
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvotor.valley365.activities.DetailViewActivity
import com.torvotor.valley365.views.RootZoneView
import net.renraren.wagnetmobile.views.GraphContainerView
import net.renraren.wagnetmobile.views.LoadingView
import android.widget.FrameLayout
import com.torvotor.valley365.adapters.SelectableItem
import com.torvotor.valley365.connectors.RemoteApiCallScope
import com.torvotor.valley365.dataobjects.FieldRootZone
import com.torvotor.valley365.dataobjects.SoilSensorUnit
import com.torvotor.valley365.extensions.hide
import com.torvotor.valley365.extensions.oneWeekAgo
import com.torvotor.valley365.extensions.show
import com.torvotor.valley365.utilities.DateTimeUtil
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import java.util.Date
import com.torvotor.valley365.extensions.format2Digits
import com.torvotor.valley365.utilities.MeasurementUnitHelper
import com.torvotor.valley365.connectors.SchedulingV365Api

private const val LAYOUT_RESOURCE = R.layout.fragment_detail_view_section03

class DetailViewSection03Fragment : FieldSelectionFragment(), DetailViewActivity.RootZoneDataReceiver  {

    /**
     * Looked up lazily and may be null; the graph request uses a safe call on it.
     */
    private val schedulingV365Api by lazy { RemoteApiBuilder.schedulingV365Api }

    /**
     * Shows the root depth with the root-zone distance unit, written by setRootZone for any layer
     * count.
     */
    lateinit var rootDepth: TextView
    /**
     * Thickness text for layer i is written only when the layer count is at least i. For deeper
     * layers, text from an earlier field stays inside a hidden row.
     */
    lateinit var thickness1: TextView
    lateinit var thickness2: TextView
    lateinit var thickness3: TextView
    lateinit var thickness4: TextView
    lateinit var thickness5: TextView
    lateinit var thickness6: TextView
    lateinit var thickness7: TextView
    lateinit var thickness8: TextView
    lateinit var thickness9: TextView
    lateinit var thickness10: TextView
    lateinit var thickness11: TextView
    lateinit var thickness12: TextView
    /**
     * Moisture labels follow the same rule: layer i is written only for counts of i or more.
     */
    lateinit var layer_1_Moisture: TextView
    lateinit var layer_2_Moisture: TextView
    lateinit var layer_3_Moisture: TextView
    lateinit var layer_4_Moisture: TextView
    lateinit var layer_5_Moisture: TextView
    lateinit var layer_6_Moisture: TextView
    lateinit var layer_7_Moisture: TextView
    lateinit var layer_8_Moisture: TextView
    lateinit var layer_9_Moisture: TextView
    lateinit var layer_10_Moisture: TextView
    lateinit var layer_11_Moisture: TextView
    lateinit var layer_12_Moisture: TextView
    /**
     * Colour markers, one drawable per layer, picked from that layer's own colour code.
     */
    lateinit var layer_color1: ImageView
    lateinit var layer_color2: ImageView
    lateinit var layer_color3: ImageView
    lateinit var layer_color4: ImageView
    lateinit var layer_color5: ImageView
    lateinit var layer_color6: ImageView
    lateinit var layer_color7: ImageView
    lateinit var layer_color8: ImageView
    lateinit var layer_color9: ImageView
    lateinit var layer_color10: ImageView
    lateinit var layer_color11: ImageView
    lateinit var layer_color12: ImageView
    /**
     * Row containers. Each is hidden in onCreateView and again at the start of every setRootZone
     * call, and only rows 1 through the layer count are made visible.
     */
    lateinit var rootZoneLayer1: LinearLayout
    lateinit var rootZoneLayer2: LinearLayout
    lateinit var rootZoneLayer3: LinearLayout
    lateinit var rootZoneLayer4: LinearLayout
    lateinit var rootZoneLayer5: LinearLayout
    lateinit var rootZoneLayer6: LinearLayout
    lateinit var rootZoneLayer7: LinearLayout
    lateinit var rootZoneLayer8: LinearLayout
    lateinit var rootZoneLayer9: LinearLayout
    lateinit var rootZoneLayer10: LinearLayout
    lateinit var rootZoneLayer11: LinearLayout
    lateinit var rootZoneLayer12: LinearLayout
    /**
     * Root images. All are cleared at the start of setRootZone, and at most four of them then get
     * a root drawable, ending at the deepest shown row.
     */
    lateinit var root_zone_image1: ImageView
    lateinit var root_zone_image2: ImageView
    lateinit var root_zone_image3: ImageView
    lateinit var root_zone_image4: ImageView
    lateinit var root_zone_image5: ImageView
    lateinit var root_zone_image6: ImageView
    lateinit var root_zone_image7: ImageView
    lateinit var root_zone_image8: ImageView
    lateinit var root_zone_image9: ImageView
    lateinit var root_zone_image10: ImageView
    lateinit var root_zone_image11: ImageView
    lateinit var root_zone_image12: ImageView


    private var rootZoneView: RootZoneView? = null
    // Views
    private lateinit var graphView: GraphContainerView
    /**
     * The loading view and the graph container swap visibility through showLoadingDataGraph and
     * dismissLoadingDataGraph.
     */
    private lateinit var loadingGraphView: LoadingView
    /**
     * Shows the date range of the sensor data as "first - last".
     */
    private lateinit var periodDataText: TextView



    /**
     * Binds every row view before returning, so the lateinit fields are ready before onViewCreated
     * starts the requests whose results write them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_detail_view_section03, container, false)

        rootDepth = view.findViewById(R.id.rootDepth)
        thickness1 = view.findViewById(R.id.thickness1)
        thickness2 = view.findViewById(R.id.thickness2)
        thickness3 = view.findViewById(R.id.thickness3)
        thickness4 = view.findViewById(R.id.thickness4)
        thickness5 = view.findViewById(R.id.thickness5)
        thickness6 = view.findViewById(R.id.thickness6)
        thickness7 = view.findViewById(R.id.thickness7)
        thickness8 = view.findViewById(R.id.thickness8)
        thickness9 = view.findViewById(R.id.thickness9)
        thickness10 = view.findViewById(R.id.thickness10)
        thickness11 = view.findViewById(R.id.thickness11)
        thickness12 = view.findViewById(R.id.thickness12)
        layer_1_Moisture = view.findViewById(R.id.layer_1_Moisture)
        layer_2_Moisture = view.findViewById(R.id.layer_2_Moisture)
        layer_3_Moisture = view.findViewById(R.id.layer_3_Moisture) as TextView
        layer_4_Moisture = view.findViewById(R.id.layer_4_Moisture)
        layer_5_Moisture = view.findViewById(R.id.layer_5_Moisture)
        layer_6_Moisture = view.findViewById(R.id.layer_6_Moisture)
        layer_7_Moisture = view.findViewById(R.id.layer_7_Moisture)
        layer_8_Moisture = view.findViewById(R.id.layer_8_Moisture)
        layer_9_Moisture = view.findViewById(R.id.layer_9_Moisture)
        layer_10_Moisture = view.findViewById(R.id.layer_10_Moisture)
        layer_11_Moisture = view.findViewById(R.id.layer_11_Moisture)
        layer_12_Moisture = view.findViewById(R.id.layer_12_Moisture)
        layer_color1 = view.findViewById(R.id.layer_color1)
        layer_color2 = view.findViewById(R.id.layer_color2)
        layer_color3 = view.findViewById(R.id.layer_color3)
        layer_color4 = view.findViewById(R.id.layer_color4)
        layer_color5 = view.findViewById(R.id.layer_color5)
        layer_color6 = view.findViewById(R.id.layer_color6)
        layer_color7 = view.findViewById(R.id.layer_color7)
        layer_color8 = view.findViewById(R.id.layer_color8)
        layer_color9 = view.findViewById(R.id.layer_color9)
        layer_color10 = view.findViewById(R.id.layer_color10)
        layer_color11 = view.findViewById(R.id.layer_color11)
        layer_color12 = view.findViewById(R.id.layer_color12)
        rootZoneLayer1 = view.findViewById(R.id.rootZoneLayer1)
        rootZoneLayer2 = view.findViewById(R.id.rootZoneLayer2)
        rootZoneLayer3 = view.findViewById(R.id.rootZoneLayer3)
        rootZoneLayer4 = view.findViewById(R.id.rootZoneLayer4)
        rootZoneLayer5 = view.findViewById(R.id.rootZoneLayer5)
        rootZoneLayer6 = view.findViewById(R.id.rootZoneLayer6)
        rootZoneLayer7 = view.findViewById(R.id.rootZoneLayer7)
        rootZoneLayer8 = view.findViewById(R.id.rootZoneLayer8)
        rootZoneLayer9 = view.findViewById(R.id.rootZoneLayer9)
        rootZoneLayer10 = view.findViewById(R.id.rootZoneLayer10)
        rootZoneLayer11 = view.findViewById(R.id.rootZoneLayer11)
        rootZoneLayer12 = view.findViewById(R.id.rootZoneLayer12)
        // The first root image is bound from the id root_zone_image, without a digit, unlike
        // images 2 through 12.
        root_zone_image1 = view.findViewById(R.id.root_zone_image)
        root_zone_image2 = view.findViewById(R.id.root_zone_image2)
        root_zone_image3 = view.findViewById(R.id.root_zone_image3)
        root_zone_image4 = view.findViewById(R.id.root_zone_image4)
        root_zone_image5 = view.findViewById(R.id.root_zone_image5)
        root_zone_image6 = view.findViewById(R.id.root_zone_image6)
        root_zone_image7 = view.findViewById(R.id.root_zone_image7)
        root_zone_image8 = view.findViewById(R.id.root_zone_image8)
        root_zone_image9 = view.findViewById(R.id.root_zone_image9)
        root_zone_image10 = view.findViewById(R.id.root_zone_image10)
        root_zone_image11 = view.findViewById(R.id.root_zone_image11)
        root_zone_image12 = view.findViewById(R.id.root_zone_image12)
        // All twelve rows start hidden, so nothing shows until setRootZone has data.
        rootZoneLayer1.visibility = View.GONE
        rootZoneLayer2.visibility = View.GONE
        rootZoneLayer3.visibility = View.GONE
        rootZoneLayer4.visibility = View.GONE
        rootZoneLayer5.visibility = View.GONE
        rootZoneLayer6.visibility = View.GONE
        rootZoneLayer7.visibility = View.GONE
        rootZoneLayer8.visibility = View.GONE
        rootZoneLayer9.visibility = View.GONE
        rootZoneLayer10.visibility = View.GONE
        rootZoneLayer11.visibility = View.GONE
        rootZoneLayer12.visibility = View.GONE

        rootZoneView = RootZoneView(view.context)
        // The graph container is created here with the activity as context, but it is not part of
        // the inflated layout; the sensor response adds it to graph_layout.
        graphView = GraphContainerView(requireActivity())
        // This id comes from com.torvotor.valleythreesixfive.R, not the imported R. The non-null
        // cast throws if the view is missing or is not a LoadingView.
        loadingGraphView = view.findViewById(com.torvotor.valleythreesixfive.R.id.loading_graph_view) as LoadingView
        // Makes the loading view's description text black.
        loadingGraphView!!.descriptionLabel.setTextColor(Color.BLACK)
        periodDataText = view.findViewById(R.id.text_period_data) as TextView


        return view
    }


    /**
     * Declared here but created in onViewCreated, which must run before any request uses it.
     */
    private lateinit var remoteApiCallScope: RemoteApiCallScope




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before the two requests below, because the graph request runs through it.
        remoteApiCallScope = RemoteApiCallScope()

        // Both requests start together, and the graph and the root-zone rows fill independently as
        // each response arrives.
        requestSoilMoistureByEquipment()
        requestRootZoneData()
    }

    private fun requestSoilMoistureByEquipment() {
        // With no equipment nothing is requested, the loading view is not shown, and the graph
        // container is never added.
        val equipment = DetailViewActivity.Data.equipment

        if (equipment != null) {
            // Hides the graph container and shows the loading view until one of the callbacks
            // below dismisses it.
            showLoadingDataGraph()

            // The three lambdas are, in order, the call to make, the exception handler and the
            // success handler, matching the named arguments used in DetailViewSection02Fragment.
            remoteApiCallScope.execute(
                {
                    // The range ends now and starts at now.oneWeekAgo(). Both ends are formatted
                    // with the yyyy-MM-dd pattern: four-digit year, then two-digit month and day.
                    val now = Date()
                    val start = DateTimeUtil.convertToFormat("yyyy-MM-dd", now.oneWeekAgo())
                    val end = DateTimeUtil.convertToFormat("yyyy-MM-dd", now)
                    schedulingV365Api?.getSoilMoistureByEquipment(equipment.id, equipment.typeId, start, end)
                },
                {
                    // On an exception the loading view is hidden and the container is shown, but
                    // the container has not been added to graph_layout yet, so no graph appears.
                    dismissLoadingDataGraph()
                },
                {
                    // A fresh unit is built for each response; a null body still yields an empty
                    // unit, which is then drawn.
                    val soilSensorData: SoilSensorUnit = SoilSensorUnit(requireContext())

                    if (it != null)
                        soilSensorData.assignSoilSensorData(it)

                    val layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    // graph_layout must be in the inflated layout. The !! on getView throws if the
                    // fragment has no view when the success handler runs.
                    val view = getView()!!.findViewById<FrameLayout>(R.id.graph_layout)
                    // The container is added here, filling graph_layout in both directions.
                    view.addView(graphView, layoutParams)

                    // Setup the Graph
                    graphView.updateUnit(soilSensorData)
                    // Date buttons are hidden because the range is fixed to the week requested
                    // above.
                    graphView.hideDateButtons()
                    // The range is set from firstDate, then lastDate, the same order
                    // DetailViewSection02Fragment uses for its graph.
                    val max = soilSensorData.firstDate
                    val min = soilSensorData.lastDate
                    graphView.graphView.setDateRangeForType(RenraRenApplication.dateRangeType.DATE_RANGE_OTHER, max, min)
                    // The data group title is set before updateAdapter, so the adapter is rebuilt
                    // with this unit and this group.
                    graphView.currentDataGroup = soilSensorData.getDataGroupTitle()

                    graphView.updateAdapter()

                    // Show the Date Range so the user knows what period of data this is
                    val firstDate = DateTimeUtil.formatToString(soilSensorData.firstDate)
                    val lastDate = DateTimeUtil.formatToString(soilSensorData.lastDate)
                    // Joins the two dates, each formatted by formatToString, with " - ".
                    periodDataText.text = "$firstDate - $lastDate"

                    // A successful response also ends the loading state.
                    dismissLoadingDataGraph()
                }
            )
        }
    }

    private fun showLoadingDataGraph() {
        graphView.hide()
        loadingGraphView.show()
    }

    private fun dismissLoadingDataGraph() {
        loadingGraphView.hide()
        graphView.show()
    }

    /**
     * The data comes back later through onRootZoneDataReceiver.
     */
    private fun requestRootZoneData() {
        (activity as DetailViewActivity).requestRootZone()
    }

    override fun onRootZoneDataReceiver(rootZone: List<FieldRootZone>) {
        // Entries are matched by field name, not id, and the first match wins. With no match, the
        // rows keep whatever they showed before.
        val fieldName = selectedField?.name

        val item = rootZone.firstOrNull {
            it.field_Name == fieldName
        }

        if (item != null)
            setRootZone(item)
    }

    /**
     * Only root-zone data is requested again. The sensor graph was requested by equipment id and
     * type, not by field, so it stays as it is.
     */
    override fun updateSelectedField(item: SelectableItem) {
        super.updateSelectedField(item)
        requestRootZoneData()
    }

// Fills the root-zone display for one to twelve soil layers (thickness, moisture, colour and
// root images, and visibility of each layer) and cancels the remote API scope when the view
// is destroyed.

    override fun onDestroyView() {
        // Cancels this view's pending calls before the view is torn down.
        remoteApiCallScope.cancel()

        super.onDestroyView()
    }

    /**
     * Fills the display for one root-zone entry: the root depth first, then a reset of every row
     * and root image, then the branch for the entry's layer count.
     */
    fun setRootZone(rootZone: FieldRootZone)
    {
        // Read on every call, so a change of the activity's unit system changes both the numbers
        // and the unit label the next time this runs.
        val currentUnitSystem = (activity as DetailViewActivity).currentUnitSystem

        // The same label follows the root depth and every thickness written below.
        val unitOfRootZoneDistances = MeasurementUnitHelper(
            currentUnitSystem == RenraRenApplication.unitSystemSettings.METRIC,
            requireContext())
            .rootZoneDistanceUnit

        rootDepth
            .run {

                // In any non-metric system the depth is multiplied by METERS2INCHES before
                // formatting; metric values pass through unchanged.
                val correctUnitRootDepth: String =
                    rootZone.root_Depth
                        .run {

                            if (currentUnitSystem != RenraRenApplication.unitSystemSettings.METRIC) {
                                this * RenraRenApplication.METERS2INCHES
                            }
                            else {
                                this
                            }
                        }
                        .run { format2Digits() }


                // The text is the formatted depth, a space, then the unit label.
                setText("$correctUnitRootDepth $unitOfRootZoneDistances")
            }

        // Every layer row is hidden and every root image cleared first, so rows and roots left
        // from a previously shown field do not remain.
        listOf(rootZoneLayer1, rootZoneLayer2, rootZoneLayer3, rootZoneLayer4, rootZoneLayer5, rootZoneLayer6,
            rootZoneLayer7, rootZoneLayer8, rootZoneLayer9, rootZoneLayer10, rootZoneLayer11, rootZoneLayer12)
            .forEach { it.visibility = View.GONE }
        listOf(root_zone_image1, root_zone_image2, root_zone_image3, root_zone_image4, root_zone_image5, root_zone_image6,
            root_zone_image7, root_zone_image8, root_zone_image9, root_zone_image10, root_zone_image11, root_zone_image12)
            .forEach { it.setImageDrawable(null) }

        // Colour codes: 1 blue, 2 green, 3 yellow, 4 red, anything else blue.
        when(rootZone.number_of_Layers)
        {
            // Layer count picks a branch. Branch k fills thickness, moisture and colour views 1
            // through k. Counts outside 1..12 (zero, negative or above twelve) match no branch,
            // because there is no else, so only rootDepth is updated and all layers stay hidden.
            // The branches only set layer visibility to VISIBLE. Layers above the current count
            // stay hidden.
            1 -> {
                // With one layer only the first thickness is written. getLayerThickness gets layer
                // number 1 and the current unit system, and its result is formatted and followed
                // by a space and the unit label.
                thickness1.text = (rootZone.getLayerThickness(1, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                // Moisture is shown as the value's own string form plus a percent sign, with no
                // rounding or unit conversion, so a value printed as 41 appears as "41%".
                layer_1_Moisture.text = rootZone.layer_1_Moisture.toString() + "%"
                // The when expression picks a drawable id before setImageResource runs. Because it
                // has an else, every code sets some drawable, so the marker never keeps the colour
                // of a previously shown field.
                layer_color1.setImageResource(when (rootZone.layer_1_Color)
                                                    {
                                                        1 -> R.drawable.forecast_blue
                                                        2 -> R.drawable.forecast_green
                                                        3 -> R.drawable.forecast_yellow
                                                        4 -> R.drawable.forecast_red
                                                        else -> R.drawable.forecast_blue
                                                    }
                                   )

                // The single row gets root_1, the drawing that every branch gives to the deepest
                // shown row.
                root_zone_image1.setImageResource(R.drawable.root_1)
                // Row 1 is the only row made visible; the text views of rows 2 to 12 are not
                // touched.
                rootZoneLayer1.visibility = View.VISIBLE
            }
            // Two layers: layers 1 and 2 are written in the order thickness, moisture, colour,
            // roots, visibility, the order every branch follows.
            2 -> {
                thickness1.text = (rootZone.getLayerThickness(1, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                // Layer 2's thickness comes from getLayerThickness(2, ...). In every branch, the
                // layer number passed equals the number of the view being written.
                thickness2.text = (rootZone.getLayerThickness(2, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                layer_1_Moisture.text = rootZone.layer_1_Moisture.toString() + "%"
                // The second moisture view reads layer_2_Moisture. Each moisture view reads the
                // field with its own number.
                layer_2_Moisture.text = rootZone.layer_2_Moisture.toString() + "%"
                layer_color1.setImageResource(when (rootZone.layer_1_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // Row 2's marker reads layer_2_Color, separate from row 1's code, so two layers
                // can differ: codes 2 and 4 give a green row above a red one.
                layer_color2.setImageResource(when (rootZone.layer_2_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // Root drawings count up from the bottom: row 2, the deepest shown, gets root_1,
                // and row 1 gets root_2.
                root_zone_image1.setImageResource(R.drawable.root_2)
                root_zone_image2.setImageResource(R.drawable.root_1)
                rootZoneLayer1.visibility = View.VISIBLE
                // Rows 1 and 2 become visible. Thickness and moisture views 3 to 12 may still hold
                // text from an earlier field with more layers.
                rootZoneLayer2.visibility = View.VISIBLE
            }
            // Three layers: rows 1 to 3 are written and shown.
            3 -> {
                thickness1.text = (rootZone.getLayerThickness(1, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness2.text = (rootZone.getLayerThickness(2, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                // Thickness 3 is the last thickness written for this count; thickness4 onward
                // keeps whatever it held.
                thickness3.text = (rootZone.getLayerThickness(3, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                layer_1_Moisture.text = rootZone.layer_1_Moisture.toString() + "%"
                layer_2_Moisture.text = rootZone.layer_2_Moisture.toString() + "%"
                // layer_3_Moisture is the deepest moisture read here. The fields for layers 4 and
                // up are not read at all.
                layer_3_Moisture.text = rootZone.layer_3_Moisture.toString() + "%"
                layer_color1.setImageResource(when (rootZone.layer_1_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color2.setImageResource(when (rootZone.layer_2_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // The third marker comes from layer_3_Color alone. A code of 3 there shows
                // forecast_yellow on row 3 whatever rows 1 and 2 hold.
                layer_color3.setImageResource(when (rootZone.layer_3_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // Rows 1, 2 and 3 get root_3, root_2 and root_1, so with three layers every shown
                // row carries a root drawing.
                root_zone_image1.setImageResource(R.drawable.root_3)
                root_zone_image2.setImageResource(R.drawable.root_2)
                root_zone_image3.setImageResource(R.drawable.root_1)
                rootZoneLayer1.visibility = View.VISIBLE
                rootZoneLayer2.visibility = View.VISIBLE
                rootZoneLayer3.visibility = View.VISIBLE
            }
            // Four layers: rows 1 to 4. This is the largest count in which every shown row gets a
            // root drawing.
            4 -> {
                thickness1.text = (rootZone.getLayerThickness(1, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness2.text = (rootZone.getLayerThickness(2, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness3.text = (rootZone.getLayerThickness(3, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                // Thickness 4 comes from getLayerThickness(4, currentUnitSystem) and carries the
                // same unit label as the root depth.
                thickness4.text = (rootZone.getLayerThickness(4, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                layer_1_Moisture.text = rootZone.layer_1_Moisture.toString() + "%"
                layer_2_Moisture.text = rootZone.layer_2_Moisture.toString() + "%"
                layer_3_Moisture.text = rootZone.layer_3_Moisture.toString() + "%"
                // layer_4_Moisture plus "%" is the last moisture shown for this count.
                layer_4_Moisture.text = rootZone.layer_4_Moisture.toString() + "%"
                layer_color1.setImageResource(when (rootZone.layer_1_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color2.setImageResource(when (rootZone.layer_2_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color3.setImageResource(when (rootZone.layer_3_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // layer_4_Color sets the fourth marker. Markers 5 to 12 keep their last drawable
                // inside hidden rows.
                layer_color4.setImageResource(when (rootZone.layer_4_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // root_4 down to root_1 fill rows 1 to 4. root_4 is the highest-numbered root
                // drawing used, so from five layers on the drawings shift down to stay on the
                // bottom four rows.
                root_zone_image1.setImageResource(R.drawable.root_4)
                root_zone_image2.setImageResource(R.drawable.root_3)
                root_zone_image3.setImageResource(R.drawable.root_2)
                root_zone_image4.setImageResource(R.drawable.root_1)
                rootZoneLayer1.visibility = View.VISIBLE
                rootZoneLayer2.visibility = View.VISIBLE
                rootZoneLayer3.visibility = View.VISIBLE
                rootZoneLayer4.visibility = View.VISIBLE
            }
            // Five layers: rows 1 to 5. This is the smallest count in which a shown row, row 1,
            // has no root drawing.
            5 -> {
                thickness1.text = (rootZone.getLayerThickness(1, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness2.text = (rootZone.getLayerThickness(2, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness3.text = (rootZone.getLayerThickness(3, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness4.text = (rootZone.getLayerThickness(4, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                // Thickness 5 is written only by the branches for five through twelve layers, so
                // after a five-layer field, thickness6 onward still holds older values.
                thickness5.text = (rootZone.getLayerThickness(5, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                layer_1_Moisture.text = rootZone.layer_1_Moisture.toString() + "%"
                layer_2_Moisture.text = rootZone.layer_2_Moisture.toString() + "%"
                layer_3_Moisture.text = rootZone.layer_3_Moisture.toString() + "%"
                layer_4_Moisture.text = rootZone.layer_4_Moisture.toString() + "%"
                // layer_5_Moisture is read only for counts of five or more.
                layer_5_Moisture.text = rootZone.layer_5_Moisture.toString() + "%"
                layer_color1.setImageResource(when (rootZone.layer_1_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color2.setImageResource(when (rootZone.layer_2_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color3.setImageResource(when (rootZone.layer_3_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color4.setImageResource(when (rootZone.layer_4_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // The fifth marker, from layer_5_Color, is the deepest marker for this count.
                layer_color5.setImageResource(when (rootZone.layer_5_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // With five layers, root_4 through root_1 go to images 2 through 5. Image 1 is not
                // assigned in this branch, so it stays cleared.
                root_zone_image2.setImageResource(R.drawable.root_4)
                root_zone_image3.setImageResource(R.drawable.root_3)
                root_zone_image4.setImageResource(R.drawable.root_2)
                root_zone_image5.setImageResource(R.drawable.root_1)
                rootZoneLayer1.visibility = View.VISIBLE
                rootZoneLayer2.visibility = View.VISIBLE
                rootZoneLayer3.visibility = View.VISIBLE
                rootZoneLayer4.visibility = View.VISIBLE
                rootZoneLayer5.visibility = View.VISIBLE
            }
            // Six layers: rows 1 to 6 are written and shown, and rows 7 to 12 keep their previous
            // contents out of sight.
            6 ->
            {
                thickness1.text = (rootZone.getLayerThickness(1, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness2.text = (rootZone.getLayerThickness(2, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness3.text = (rootZone.getLayerThickness(3, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness4.text = (rootZone.getLayerThickness(4, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness5.text = (rootZone.getLayerThickness(5, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                // Thickness 6 comes from getLayerThickness(6, ...), the deepest thickness shown
                // for this count.
                thickness6.text = (rootZone.getLayerThickness(6, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                layer_1_Moisture.text = rootZone.layer_1_Moisture.toString() + "%"
                layer_2_Moisture.text = rootZone.layer_2_Moisture.toString() + "%"
                layer_3_Moisture.text = rootZone.layer_3_Moisture.toString() + "%"
                layer_4_Moisture.text = rootZone.layer_4_Moisture.toString() + "%"
                layer_5_Moisture.text = rootZone.layer_5_Moisture.toString() + "%"
                // layer_6_Moisture is the sixth and last moisture read here; layers 7 to 12 are
                // skipped.
                layer_6_Moisture.text = rootZone.layer_6_Moisture.toString() + "%"
                layer_color1.setImageResource(when (rootZone.layer_1_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color2.setImageResource(when (rootZone.layer_2_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color3.setImageResource(when (rootZone.layer_3_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color4.setImageResource(when (rootZone.layer_4_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color5.setImageResource(when (rootZone.layer_5_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // The sixth marker comes from layer_6_Color. A code outside 1 to 4, such as 0,
                // still sets a drawable, so row 6 never shows a stale colour.
                layer_color6.setImageResource(when (rootZone.layer_6_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // With six layers, images 3 to 6 get root_4 down to root_1. Images 1 and 2 keep
                // the null drawable from the reset, so the top two rows show no roots.
                root_zone_image3.setImageResource(R.drawable.root_4)
                root_zone_image4.setImageResource(R.drawable.root_3)
                root_zone_image5.setImageResource(R.drawable.root_2)
                root_zone_image6.setImageResource(R.drawable.root_1)
                // Visibility is set only after every view in rows 1 to 6 has its text and
                // drawables.
                rootZoneLayer1.visibility = View.VISIBLE
                rootZoneLayer2.visibility = View.VISIBLE
                rootZoneLayer3.visibility = View.VISIBLE
                rootZoneLayer4.visibility = View.VISIBLE
                rootZoneLayer5.visibility = View.VISIBLE
                rootZoneLayer6.visibility = View.VISIBLE
            }
            // Seven layers: rows 1 to 7 are written, with root drawings on the bottom four shown
            // rows.
            7 ->
            {
                thickness1.text = (rootZone.getLayerThickness(1, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness2.text = (rootZone.getLayerThickness(2, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness3.text = (rootZone.getLayerThickness(3, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness4.text = (rootZone.getLayerThickness(4, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness5.text = (rootZone.getLayerThickness(5, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness6.text = (rootZone.getLayerThickness(6, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                // Thickness 7 is written only for counts of seven or more, so a five- or six-layer
                // field leaves thickness7 with older text.
                thickness7.text = (rootZone.getLayerThickness(7, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                layer_1_Moisture.text = rootZone.layer_1_Moisture.toString() + "%"
                layer_2_Moisture.text = rootZone.layer_2_Moisture.toString() + "%"
                layer_3_Moisture.text = rootZone.layer_3_Moisture.toString() + "%"
                layer_4_Moisture.text = rootZone.layer_4_Moisture.toString() + "%"
                layer_5_Moisture.text = rootZone.layer_5_Moisture.toString() + "%"
                layer_6_Moisture.text = rootZone.layer_6_Moisture.toString() + "%"
                // layer_7_Moisture is the last moisture read for seven layers.
                layer_7_Moisture.text = rootZone.layer_7_Moisture.toString() + "%"
                layer_color1.setImageResource(when (rootZone.layer_1_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color2.setImageResource(when (rootZone.layer_2_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )

                layer_color3.setImageResource(when (rootZone.layer_3_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color4.setImageResource(when (rootZone.layer_4_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color5.setImageResource(when (rootZone.layer_5_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color6.setImageResource(when (rootZone.layer_6_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // The seventh marker comes from layer_7_Color; markers 8 to 12 are left as they
                // were.
                layer_color7.setImageResource(when (rootZone.layer_7_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // With seven layers, images 4 to 7 get root_4 down to root_1. Images 1 to 3 stay
                // cleared.
                root_zone_image4.setImageResource(R.drawable.root_4)
                root_zone_image5.setImageResource(R.drawable.root_3)
                root_zone_image6.setImageResource(R.drawable.root_2)
                root_zone_image7.setImageResource(R.drawable.root_1)
                // Rows 1 to 7 are shown, and rows 8 to 12 stay out of view with whatever text they
                // last held.
                rootZoneLayer1.visibility = View.VISIBLE
                rootZoneLayer2.visibility = View.VISIBLE
                rootZoneLayer3.visibility = View.VISIBLE
                rootZoneLayer4.visibility = View.VISIBLE
                rootZoneLayer5.visibility = View.VISIBLE
                rootZoneLayer6.visibility = View.VISIBLE
                rootZoneLayer7.visibility = View.VISIBLE
            }
            // Eight layers: rows 1 to 8 are written and shown.
            8 ->
            {
                thickness1.text = (rootZone.getLayerThickness(1, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness2.text = (rootZone.getLayerThickness(2, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness3.text = (rootZone.getLayerThickness(3, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness4.text = (rootZone.getLayerThickness(4, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness5.text = (rootZone.getLayerThickness(5, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness6.text = (rootZone.getLayerThickness(6, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness7.text = (rootZone.getLayerThickness(7, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                // Thickness 8 comes from getLayerThickness(8, currentUnitSystem); thickness9 to
                // thickness12 are not written.
                thickness8.text = (rootZone.getLayerThickness(8, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                layer_1_Moisture.text = rootZone.layer_1_Moisture.toString() + "%"
                layer_2_Moisture.text = rootZone.layer_2_Moisture.toString() + "%"
                layer_3_Moisture.text = rootZone.layer_3_Moisture.toString() + "%"
                layer_4_Moisture.text = rootZone.layer_4_Moisture.toString() + "%"
                layer_5_Moisture.text = rootZone.layer_5_Moisture.toString() + "%"
                layer_6_Moisture.text = rootZone.layer_6_Moisture.toString() + "%"
                layer_7_Moisture.text = rootZone.layer_7_Moisture.toString() + "%"
                // layer_8_Moisture is read here; the fields for layers 9 to 12 are not.
                layer_8_Moisture.text = rootZone.layer_8_Moisture.toString() + "%"
                layer_color1.setImageResource(when (rootZone.layer_1_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color2.setImageResource(when (rootZone.layer_2_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )

                layer_color3.setImageResource(when (rootZone.layer_3_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color4.setImageResource(when (rootZone.layer_4_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color5.setImageResource(when (rootZone.layer_5_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color6.setImageResource(when (rootZone.layer_6_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color7.setImageResource(when (rootZone.layer_7_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // The eighth marker reads layer_8_Color, so row 8 can differ from row 7. Codes 1
                // and 3 would put a yellow row under a blue one.
                layer_color8.setImageResource(when (rootZone.layer_8_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // With eight layers, images 5 to 8 get root_4 down to root_1, and images 1 to 4
                // stay cleared. Rows 1 to 4 show layer data without roots.
                root_zone_image5.setImageResource(R.drawable.root_4)
                root_zone_image6.setImageResource(R.drawable.root_3)
                root_zone_image7.setImageResource(R.drawable.root_2)
                root_zone_image8.setImageResource(R.drawable.root_1)
                // Rows 1 to 8 become visible once all their views are filled.
                rootZoneLayer1.visibility = View.VISIBLE
                rootZoneLayer2.visibility = View.VISIBLE
                rootZoneLayer3.visibility = View.VISIBLE
                rootZoneLayer4.visibility = View.VISIBLE
                rootZoneLayer5.visibility = View.VISIBLE
                rootZoneLayer6.visibility = View.VISIBLE
                rootZoneLayer7.visibility = View.VISIBLE
                rootZoneLayer8.visibility = View.VISIBLE
            }
            // Nine layers: rows 1 to 9 are written and shown.
            9 ->
            {
                thickness1.text = (rootZone.getLayerThickness(1, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness2.text = (rootZone.getLayerThickness(2, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness3.text = (rootZone.getLayerThickness(3, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness4.text = (rootZone.getLayerThickness(4, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness5.text = (rootZone.getLayerThickness(5, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness6.text = (rootZone.getLayerThickness(6, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness7.text = (rootZone.getLayerThickness(7, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness8.text = (rootZone.getLayerThickness(8, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                // Thickness 9 is written only by the branches for nine to twelve layers.
                thickness9.text = (rootZone.getLayerThickness(9, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                layer_1_Moisture.text = rootZone.layer_1_Moisture.toString() + "%"
                layer_2_Moisture.text = rootZone.layer_2_Moisture.toString() + "%"
                layer_3_Moisture.text = rootZone.layer_3_Moisture.toString() + "%"
                layer_4_Moisture.text = rootZone.layer_4_Moisture.toString() + "%"
                layer_5_Moisture.text = rootZone.layer_5_Moisture.toString() + "%"
                layer_6_Moisture.text = rootZone.layer_6_Moisture.toString() + "%"
                layer_7_Moisture.text = rootZone.layer_7_Moisture.toString() + "%"
                layer_8_Moisture.text = rootZone.layer_8_Moisture.toString() + "%"
                // layer_9_Moisture is the deepest moisture read here.
                layer_9_Moisture.text = rootZone.layer_9_Moisture.toString() + "%"
                layer_color1.setImageResource(when (rootZone.layer_1_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color2.setImageResource(when (rootZone.layer_2_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )

                layer_color3.setImageResource(when (rootZone.layer_3_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color4.setImageResource(when (rootZone.layer_4_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color5.setImageResource(when (rootZone.layer_5_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color6.setImageResource(when (rootZone.layer_6_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color7.setImageResource(when (rootZone.layer_7_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color8.setImageResource(when (rootZone.layer_8_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // The ninth marker comes from layer_9_Color, the last marker set for this count.
                layer_color9.setImageResource(when (rootZone.layer_9_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // With nine layers, images 6 to 9 get root_4 down to root_1. Images 1 to 5 stay
                // cleared.
                root_zone_image6.setImageResource(R.drawable.root_4)
                root_zone_image7.setImageResource(R.drawable.root_3)
                root_zone_image8.setImageResource(R.drawable.root_2)
                root_zone_image9.setImageResource(R.drawable.root_1)
                // Rows 1 to 9 are shown, and rows 10 to 12 keep older contents out of view.
                rootZoneLayer1.visibility = View.VISIBLE
                rootZoneLayer2.visibility = View.VISIBLE
                rootZoneLayer3.visibility = View.VISIBLE
                rootZoneLayer4.visibility = View.VISIBLE
                rootZoneLayer5.visibility = View.VISIBLE
                rootZoneLayer6.visibility = View.VISIBLE
                rootZoneLayer7.visibility = View.VISIBLE
                rootZoneLayer8.visibility = View.VISIBLE
                rootZoneLayer9.visibility = View.VISIBLE
            }
            // Ten layers: rows 1 to 10 are written and shown.
            10 ->
            {
                thickness1.text = (rootZone.getLayerThickness(1, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness2.text = (rootZone.getLayerThickness(2, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness3.text = (rootZone.getLayerThickness(3, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness4.text = (rootZone.getLayerThickness(4, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness5.text = (rootZone.getLayerThickness(5, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness6.text = (rootZone.getLayerThickness(6, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness7.text = (rootZone.getLayerThickness(7, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness8.text = (rootZone.getLayerThickness(8, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness9.text = (rootZone.getLayerThickness(9, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                // Thickness 10 comes from getLayerThickness(10, ...); only the branches for ten or
                // more layers write it.
                thickness10.text = (rootZone.getLayerThickness(10, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                layer_1_Moisture.text = rootZone.layer_1_Moisture.toString() + "%"
                layer_2_Moisture.text = rootZone.layer_2_Moisture.toString() + "%"
                layer_3_Moisture.text = rootZone.layer_3_Moisture.toString() + "%"
                layer_4_Moisture.text = rootZone.layer_4_Moisture.toString() + "%"
                layer_5_Moisture.text = rootZone.layer_5_Moisture.toString() + "%"
                layer_6_Moisture.text = rootZone.layer_6_Moisture.toString() + "%"
                layer_7_Moisture.text = rootZone.layer_7_Moisture.toString() + "%"
                layer_8_Moisture.text = rootZone.layer_8_Moisture.toString() + "%"
                layer_9_Moisture.text = rootZone.layer_9_Moisture.toString() + "%"
                // layer_10_Moisture is read only for counts of ten, eleven or twelve.
                layer_10_Moisture.text = rootZone.layer_10_Moisture.toString() + "%"
                layer_color1.setImageResource(when (rootZone.layer_1_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color2.setImageResource(when (rootZone.layer_2_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )

                layer_color3.setImageResource(when (rootZone.layer_3_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color4.setImageResource(when (rootZone.layer_4_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color5.setImageResource(when (rootZone.layer_5_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color6.setImageResource(when (rootZone.layer_6_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color7.setImageResource(when (rootZone.layer_7_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color8.setImageResource(when (rootZone.layer_8_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color9.setImageResource(when (rootZone.layer_9_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // The tenth marker reads layer_10_Color; markers 11 and 12 keep their last
                // drawable.
                layer_color10.setImageResource(when (rootZone.layer_10_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // With ten layers, images 7 to 10 get root_4 down to root_1. Images 1 to 6 stay
                // cleared, so six rows show no roots.
                root_zone_image7.setImageResource(R.drawable.root_4)
                root_zone_image8.setImageResource(R.drawable.root_3)
                root_zone_image9.setImageResource(R.drawable.root_2)
                root_zone_image10.setImageResource(R.drawable.root_1)
                // Rows 1 to 10 become visible after all their views are filled.
                rootZoneLayer1.visibility = View.VISIBLE
                rootZoneLayer2.visibility = View.VISIBLE
                rootZoneLayer3.visibility = View.VISIBLE
                rootZoneLayer4.visibility = View.VISIBLE
                rootZoneLayer5.visibility = View.VISIBLE
                rootZoneLayer6.visibility = View.VISIBLE
                rootZoneLayer7.visibility = View.VISIBLE
                rootZoneLayer8.visibility = View.VISIBLE
                rootZoneLayer9.visibility = View.VISIBLE
                rootZoneLayer10.visibility = View.VISIBLE
            }
            // Eleven layers: rows 1 to 11. Only row 12 stays out of view.
            11 ->
            {
                thickness1.text = (rootZone.getLayerThickness(1, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness2.text = (rootZone.getLayerThickness(2, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness3.text = (rootZone.getLayerThickness(3, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness4.text = (rootZone.getLayerThickness(4, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness5.text = (rootZone.getLayerThickness(5, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness6.text = (rootZone.getLayerThickness(6, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness7.text = (rootZone.getLayerThickness(7, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness8.text = (rootZone.getLayerThickness(8, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness9.text = (rootZone.getLayerThickness(9, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness10.text = (rootZone.getLayerThickness(10, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                // Thickness 11 is written only by the branches for eleven and twelve layers.
                thickness11.text = (rootZone.getLayerThickness(11, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                layer_1_Moisture.text = rootZone.layer_1_Moisture.toString() + "%"
                layer_2_Moisture.text = rootZone.layer_2_Moisture.toString() + "%"
                layer_3_Moisture.text = rootZone.layer_3_Moisture.toString() + "%"
                layer_4_Moisture.text = rootZone.layer_4_Moisture.toString() + "%"
                layer_5_Moisture.text = rootZone.layer_5_Moisture.toString() + "%"
                layer_6_Moisture.text = rootZone.layer_6_Moisture.toString() + "%"
                layer_7_Moisture.text = rootZone.layer_7_Moisture.toString() + "%"
                layer_8_Moisture.text = rootZone.layer_8_Moisture.toString() + "%"
                layer_9_Moisture.text = rootZone.layer_9_Moisture.toString() + "%"
                layer_10_Moisture.text = rootZone.layer_10_Moisture.toString() + "%"
                // layer_11_Moisture is the deepest moisture read here; layer_12_Moisture is not
                // read.
                layer_11_Moisture.text = rootZone.layer_11_Moisture.toString() + "%"
                layer_color1.setImageResource(when (rootZone.layer_1_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color2.setImageResource(when (rootZone.layer_2_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )

                layer_color3.setImageResource(when (rootZone.layer_3_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color4.setImageResource(when (rootZone.layer_4_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color5.setImageResource(when (rootZone.layer_5_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color6.setImageResource(when (rootZone.layer_6_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color7.setImageResource(when (rootZone.layer_7_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // Laid out differently from its neighbours, but it maps layer_8_Color exactly as
                // the other markers do.
                layer_color8.setImageResource(when (rootZone.layer_8_Color){
                                                                               1 -> R.drawable.forecast_blue
                                                                               2 -> R.drawable.forecast_green
                                                                               3 -> R.drawable.forecast_yellow
                                                                               4 -> R.drawable.forecast_red
                                                                               else -> R.drawable.forecast_blue
                                                                           }
                                    )
                layer_color9.setImageResource(when (rootZone.layer_9_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color10.setImageResource(when (rootZone.layer_10_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // The eleventh marker, from layer_11_Color, is the last one written for this
                // count.
                layer_color11.setImageResource(when (rootZone.layer_11_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // With eleven layers, images 8 to 11 get root_4 down to root_1. Images 1 to 7 stay
                // cleared.
                root_zone_image8.setImageResource(R.drawable.root_4)
                root_zone_image9.setImageResource(R.drawable.root_3)
                root_zone_image10.setImageResource(R.drawable.root_2)
                root_zone_image11.setImageResource(R.drawable.root_1)
                // Rows 1 to 11 are shown, and row 12 keeps whatever an earlier twelve-layer field
                // put there.
                rootZoneLayer1.visibility = View.VISIBLE
                rootZoneLayer2.visibility = View.VISIBLE
                rootZoneLayer3.visibility = View.VISIBLE
                rootZoneLayer4.visibility = View.VISIBLE
                rootZoneLayer5.visibility = View.VISIBLE
                rootZoneLayer6.visibility = View.VISIBLE
                rootZoneLayer7.visibility = View.VISIBLE
                rootZoneLayer8.visibility = View.VISIBLE
                rootZoneLayer9.visibility = View.VISIBLE
                rootZoneLayer10.visibility = View.VISIBLE
                rootZoneLayer11.visibility = View.VISIBLE
            }
            // Twelve layers: every row is written and shown.
            12 ->
            {
                thickness1.text = (rootZone.getLayerThickness(1, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness2.text = (rootZone.getLayerThickness(2, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness3.text = (rootZone.getLayerThickness(3, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness4.text = (rootZone.getLayerThickness(4, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness5.text = (rootZone.getLayerThickness(5, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness6.text = (rootZone.getLayerThickness(6, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness7.text = (rootZone.getLayerThickness(7, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness8.text = (rootZone.getLayerThickness(8, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness9.text = (rootZone.getLayerThickness(9, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness10.text = (rootZone.getLayerThickness(10, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                thickness11.text = (rootZone.getLayerThickness(11, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                // thickness12 is written only here, so it holds text only after a twelve-layer
                // field has been shown.
                thickness12.text = (rootZone.getLayerThickness(12, currentUnitSystem)).format2Digits() + " $unitOfRootZoneDistances"
                layer_1_Moisture.text = rootZone.layer_1_Moisture.toString() + "%"
                layer_2_Moisture.text = rootZone.layer_2_Moisture.toString() + "%"
                layer_3_Moisture.text = rootZone.layer_3_Moisture.toString() + "%"
                layer_4_Moisture.text = rootZone.layer_4_Moisture.toString() + "%"
                layer_5_Moisture.text = rootZone.layer_5_Moisture.toString() + "%"
                layer_6_Moisture.text = rootZone.layer_6_Moisture.toString() + "%"
                layer_7_Moisture.text = rootZone.layer_7_Moisture.toString() + "%"
                layer_8_Moisture.text = rootZone.layer_8_Moisture.toString() + "%"
                layer_9_Moisture.text = rootZone.layer_9_Moisture.toString() + "%"
                layer_10_Moisture.text = rootZone.layer_10_Moisture.toString() + "%"
                layer_11_Moisture.text = rootZone.layer_11_Moisture.toString() + "%"
                // layer_12_Moisture is read only in this branch.
                layer_12_Moisture.text = rootZone.layer_12_Moisture.toString() + "%"
                layer_color1.setImageResource(when (rootZone.layer_1_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color2.setImageResource(when (rootZone.layer_2_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )

                layer_color3.setImageResource(when (rootZone.layer_3_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color4.setImageResource(when (rootZone.layer_4_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color5.setImageResource(when (rootZone.layer_5_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color6.setImageResource(when (rootZone.layer_6_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color7.setImageResource(when (rootZone.layer_7_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color8.setImageResource(when (rootZone.layer_8_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color9.setImageResource(when (rootZone.layer_9_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color10.setImageResource(when (rootZone.layer_10_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                layer_color11.setImageResource(when (rootZone.layer_11_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // The twelfth marker comes from layer_12_Color, and only this branch sets it.
                layer_color12.setImageResource(when (rootZone.layer_12_Color)
                                                {
                                                    1 -> R.drawable.forecast_blue
                                                    2 -> R.drawable.forecast_green
                                                    3 -> R.drawable.forecast_yellow
                                                    4 -> R.drawable.forecast_red
                                                    else -> R.drawable.forecast_blue
                                                }
                                    )
                // With twelve layers, images 9 to 12 get root_4 down to root_1, and images 1 to 8
                // stay cleared.
                root_zone_image9.setImageResource(R.drawable.root_4)
                root_zone_image10.setImageResource(R.drawable.root_3)
                root_zone_image11.setImageResource(R.drawable.root_2)
                root_zone_image12.setImageResource(R.drawable.root_1)
                // Twelve is the only count that makes every row visible.
                rootZoneLayer1.visibility = View.VISIBLE
                rootZoneLayer2.visibility = View.VISIBLE
                rootZoneLayer3.visibility = View.VISIBLE
                rootZoneLayer4.visibility = View.VISIBLE
                rootZoneLayer5.visibility = View.VISIBLE
                rootZoneLayer6.visibility = View.VISIBLE
                rootZoneLayer7.visibility = View.VISIBLE
                rootZoneLayer8.visibility = View.VISIBLE
                rootZoneLayer9.visibility = View.VISIBLE
                rootZoneLayer10.visibility = View.VISIBLE
                rootZoneLayer11.visibility = View.VISIBLE
                rootZoneLayer12.visibility = View.VISIBLE
            }
        }
    }

}
