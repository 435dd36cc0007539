/*
 * Edits either the angle(s) of a pending command or the rows of a pivot table for the unit in
 * tempUnit, over a map of the pivot. Setting type loads the command's angles and configures the
 * value display. Setting table copies it and builds a PivotTableAdapter, which calls back into
 * fieldSelected, addRow and rowAdded. Map touches, the value display's buttons, slider and text
 * field all funnel into tempAngle/tempAngle2 or the working table, and each completed edit redraws
 * the ground overlay through drawEditorOverlay. The view fields exist only after onCreateView, so
 * setters that run earlier return early, and onCreateView and the map callback repeat their setup.
 */
package net.renraren.wagnetmobile.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.EditorActivity
import net.renraren.wagnetmobile.adapters.PivotTableAdapter
import net.renraren.wagnetmobile.dataobjects.EndgunTable
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PivotTable
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType
import net.renraren.wagnetmobile.dataobjects.SpeedTable
import net.renraren.wagnetmobile.dataobjects.VFDTable
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.views.PivotTableHeaderView
import net.renraren.wagnetmobile.views.ValueDisplayView

/**
 * The editor hosted by EditorActivity (R.id.editor_fragment). It has two modes:
 * - angle mode (stop-in-slot, dual stop-in-slot, auto reverse): the angle(s) are picked by touching
 *   the map around the pivot or with the value display; the activity writes them to the pending
 *   commands on confirm;
 * - table mode (speed, rate, end gun, aux, VFD tables): the rows of a copy of the table are edited
 *   in a list (PivotTableAdapter, with this fragment as its delegate) and sent to the unit after a
 *   confirmation.
 */
class EditorFragment : Fragment() {

    /** Working copy of the unit, shared with the widget that opened the editor. */
    var tempUnit: PivotController? = null

    /** The table being edited (table mode only); tempTable is the edited copy. */
    var table: PivotTable? = null
        set(value) {
            // The original is kept in the backing field and only the copy is edited. Before
            // onCreateView the list view is null, so setupTableView returns at once and
            // onCreateView runs it again.
            field = value
            tempTable = value?.copy()
            setupTableView()
        }
    /**
     * After setupTableView this is the same object the adapter edits, so values written by
     * setCellValue show up in the list without copying back.
     */
    var tempTable: PivotTable? = null

    /** The command being edited. Setting the type loads the angles of that command. */
    var type: pendingCommandType? = null
        set(value) {
            // Order matters: loadAnglesForCommand switches on commandType, the display then reads
            // the loaded angles, and the map is framed last.
            field = value
            commandType = value
            loadAnglesForCommand()
            setupValueDisplayView()
            updateMapRegion()
        }
    /**
     * Mirror of type that is read by loadAnglesForCommand, hasTwoAngles, drawEditorOverlay and the
     * analytics.
     */
    var commandType: pendingCommandType? = null

    /**
     * The stop angle, the first dual SIS angle or the forward angle, depending on the command; on
     * laterals it is a position from 0 to travelDistance. tempAngle2 holds the second dual SIS
     * angle or the reverse angle.
     */
    var tempAngle = 0.0
    var tempAngle2 = 0.0
    /** 0 while the first angle is edited, 1 for the second one (dual SIS, auto reverse). */
    var selectedAngle = 0

    /**
     * Follows the focus of the display's text field and is cleared when Done is pressed.
     */
    var keyboardDisplayed = false

    var mapView: MapView? = null
    lateinit var mapLayout: RelativeLayout
    lateinit var myLocationButton: ImageButton
    lateinit var optionsButton: ImageButton
    var valueDisplayView: ValueDisplayView? = null
    var tableHeaderView: PivotTableHeaderView? = null
    var tableListView: ListView? = null
    var pivotTableAdapter: PivotTableAdapter? = null
    private var selectedLabel: TextView? = null

    private var editorMap: GoogleMap? = null
    private var editorOverlay: GroundOverlay? = null
    private var locationManager: LocationManager? = null
    /**
     * True while the fragment writes the slider and text itself, so the seek-bar listener does not
     * feed those writes back through applyValue.
     */
    private var isUpdatingDisplay = false

    /**
     * Grouped formats with 0, 1 and 2 decimals: 1234.56 gives "1,235", "1,234.6" and "1,234.56".
     */
    private val df0 = DecimalFormat("#,##0")
    private val df1 = DecimalFormat("#,##0.0")
    private val df2 = DecimalFormat("#,##0.00")

    /**
     * One-shot "go to my location": the first fix recentres the camera, and updates then stop.
     */
    private val locationListener = LocationListener { location: Location ->
        editorMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
        stopLocationManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_editor, container, false)
        val app = requireActivity().applicationContext as RenraRenApplication

        // The widget or the table list hands the unit over in app.tempUnit; a copy of the
        // current unit is the fallback.
        tempUnit = (app.tempUnit as? PivotController) ?: (app.currentUnit?.copy() as? PivotController)

        mapLayout = view.findViewById(R.id.map_layout)
        mapView = view.findViewById(R.id.editor_map_view)
        myLocationButton = view.findViewById(R.id.my_location_button)
        optionsButton = view.findViewById(R.id.options_button)
        valueDisplayView = view.findViewById(R.id.value_display_view)
        tableHeaderView = view.findViewById(R.id.table_header_view)
        tableListView = view.findViewById(R.id.table_list_view)

        // MapView needs the host lifecycle forwarded: onCreate here, and onResume, onPause,
        // onDestroy and onLowMemory below.
        mapView?.onCreate(savedInstanceState)
        MapsInitializer.initialize(requireActivity())
        // The callback comes later, so updateMapRegion runs here as well, because any earlier call
        // returned without a map.
        mapView?.getMapAsync { googleMap ->
            editorMap = googleMap
            googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            // Touches set the angle, so the map itself does not pan or rotate under the finger.
            googleMap.uiSettings.isScrollGesturesEnabled = false
            googleMap.uiSettings.isRotateGesturesEnabled = false
            googleMap.uiSettings.isTiltGesturesEnabled = false
            googleMap.uiSettings.isMyLocationButtonEnabled = false
            updateMapRegion()
        }

        myLocationButton.setOnClickListener { startLocationManager() }
        optionsButton.setOnClickListener { (activity as? EditorActivity)?.presentEditorOptionsActivity() }

        // setupTableView must run before setupValueDisplayView, because the table-mode display
        // reads pivotTableAdapter, which it creates.
        setupValueDisplayListeners()
        setupTableView()
        setupValueDisplayView()
        return view
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    /**
     * Updates are removed before the map is destroyed, so no later fix reaches the listener's
     * camera call.
     */
    override fun onDestroyView() {
        stopLocationManager()
        mapView?.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * The mode follows the original table, not the working copy.
     */
    fun isInTableMode(): Boolean {
        return table != null
    }

    fun tableIsInitialized(): Boolean {
        return tempTable != null
    }

    // region angle mode

    private fun loadAnglesForCommand() {
        // Takes the unit's stored values as the starting point. For other command types, or for
        // units that are neither FieldCommander nor IconLink, the angles keep their old values.
        // The cast also smart-casts unit, which lets the next line read the second angle.
        val unit = tempUnit ?: return
        when (commandType) {
            pendingCommandType.PC_STOP_IN_SLOT_ANGLE -> {
                tempAngle = unit.stopAtAngle
            }
            pendingCommandType.PC_DUAL_SIS_ANGLE -> when {
                unit.isFieldCommander -> {
                    tempAngle = (unit as FieldCommander).dualSISAngle
                    tempAngle2 = unit.dualSISAngle2
                }
                unit.isIconLink -> {
                    tempAngle = (unit as IconLink).dualSISAngle
                    tempAngle2 = unit.dualSISAngle2
                }
            }
            pendingCommandType.PC_AUTO_REVERSE -> when {
                unit.isFieldCommander -> {
                    tempAngle = (unit as FieldCommander).fwdAngle
                    tempAngle2 = unit.revAngle
                }
                unit.isIconLink -> {
                    tempAngle = (unit as IconLink).fwdAngle
                    tempAngle2 = unit.revAngle
                }
            }
            else -> {}
        }
        // Editing always restarts on the first angle.
        selectedAngle = 0
    }

    /**
     * Decides whether the arrow buttons are shown, whether previous/next switch angles, and
     * whether analytics log a second value.
     */
    private fun hasTwoAngles(): Boolean {
        return commandType == pendingCommandType.PC_DUAL_SIS_ANGLE || commandType == pendingCommandType.PC_AUTO_REVERSE
    }

    /**
     * Touches inside the map (forwarded by EditorActivity.dispatchTouchEvent) set the selected
     * angle to the bearing from the pivot centre to the touched point. Tables are edited in the
     * list, and laterals through the value display only.
     */
    fun handleTouch(ev: MotionEvent, ended: Boolean = false) {
        val map = editorMap ?: return
        val unit = tempUnit ?: return
        val thisMapView = mapView ?: return
        // Table cells and lateral positions are not set by touching the map.
        if (isInTableMode() || unit.lateral != RenraRenApplication.lateralType.CIRCLE) return

        // rawX/rawY are screen coordinates, while the projection expects pixels inside the map
        // view. For example, a touch at (500, 900) on a map whose top-left is at (0, 300) becomes
        // the point (500, 600).
        val mapLocation = IntArray(2)
        thisMapView.getLocationOnScreen(mapLocation)
        val point = Point(ev.rawX.toInt() - mapLocation[0], ev.rawY.toInt() - mapLocation[1])
        val touched = map.projection.fromScreenLocation(point)

        val centre = unit.overlayLocation
        val touchedLocation = Location("")
        touchedLocation.latitude = touched.latitude
        touchedLocation.longitude = touched.longitude
        // bearingTo gives -180..180 degrees from north; pivot angles run 0..360.
        var angle = ((centre.bearingTo(touchedLocation) + 360.0) % 360.0)
        // Rounds to whole degrees. The modulo folds a rounded 360 back to 0: a bearing of -0.3
        // becomes 359.7, then 360, then 0.
        angle = Math.round(angle).toDouble() % 360.0
        setSelectedAngle(angle)
        updateValueLabel(angle)
        // During a drag only the label and slider follow the finger; the overlay bitmap is rebuilt
        // once, when the touch ends.
        if (ended) {
            drawEditorOverlay()
        }
    }

    private fun setSelectedAngle(angle: Double) {
        // Only the value 1 selects the second angle; any other value writes the first.
        if (selectedAngle == 1) tempAngle2 = angle else tempAngle = angle
    }

    private fun getSelectedAngle(): Double {
        return if (selectedAngle == 1) tempAngle2 else tempAngle
    }

    // endregion

    // region value display

    private fun setupValueDisplayListeners() {
        val display = valueDisplayView ?: return
        // The display steps its own slider value, and that value is then applied as if the user
        // had dragged there.
        display.minusButton.setOnClickListener {
            display.decrementValue()
            applyValue(display.getSliderValue())
        }
        display.plusButton.setOnClickListener {
            display.incrementValue()
            applyValue(display.getSliderValue())
        }
        // Moves between the two angles in angle mode, or between table cells.
        display.previousButton.setOnClickListener { selectNextField(-1) }
        display.nextButton.setOnClickListener { selectNextField(1) }
        display.valueSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags are applied; values set by code are ignored.
                if (fromUser && !isUpdatingDisplay) applyValue(display.getSliderValue())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // applyValue does not redraw in table mode, so the table overlay catches up when the
            // drag ends.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                drawEditorOverlay()
            }
        })
        display.textField.setOnFocusChangeListener { _, hasFocus -> keyboardDisplayed = hasFocus }
        // Returning false leaves the IME's own handling of the action in place.
        display.textField.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                confirmValue()
                keyboardDisplayed = false
                (activity as? EditorActivity)?.hideSoftKeyboard(display.textField)
            }
            false
        }
    }

    /**
     * Sets the slider bounds and the shown value for what is being edited: the selected angle in
     * angle mode, the selected cell in table mode.
     */
    fun setupValueDisplayView() {
        val display = valueDisplayView ?: return
        val unit = tempUnit ?: return
        // Every exit from this method clears the flag again, including the early return below.
        isUpdatingDisplay = true
        if (isInTableMode()) {
            val adapter = pivotTableAdapter
            val thisTable = tempTable
            // With no cell selected (selectedRow below 0) there is nothing to edit, so the display
            // is hidden.
            if (adapter == null || thisTable == null || adapter.selectedRow < 0) {
                display.visibility = View.GONE
                isUpdatingDisplay = false
                return
            }
            display.visibility = View.VISIBLE
            display.showEditButtons()
            // Columns 0 and 1 are start and stop. On a circle they run 0..360 in steps of 0.1 or
            // 1; otherwise they run 0..travelDistance, which is at least 1 so the range is never
            // empty.
            when (adapter.selectedColumn) {
                0, 1 -> {
                    if (unit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                        display.setSliderBounds(0.0, 360.0, if (thisTable.hasFractionalAngles) 0.1 else 1.0)
                    } else {
                        display.setSliderBounds(0.0, Math.max(unit.travelDistance, 1.0), 1.0)
                    }
                }
                else -> when (thisTable.type) {
                    // Frequencies run 0..60 in whole steps.
                    pivotTableType.PIVOT_TABLE_VFD -> display.setSliderBounds(0.0, 60.0, 1.0)
                    // Rates run from 0 up to the unit's maximum rate, which is raised to at least
                    // 0.01, in steps of 0.01.
                    pivotTableType.PIVOT_TABLE_RATE, pivotTableType.PIVOT_TABLE_AUXILIARY ->
                        display.setSliderBounds(0.0, Math.max(unit.getMaxRate(), 0.01), 0.01)
                    // In these two-value tables column 3 is the rate and column 2 is a percentage
                    // from 0 to 100.
                    pivotTableType.PIVOT_TABLE_SPEED_RATE, pivotTableType.PIVOT_TABLE_BASE_RATE ->
                        if (adapter.selectedColumn == 3) display.setSliderBounds(0.0, Math.max(unit.getMaxRate(), 0.01), 0.01)
                        else display.setSliderBounds(0.0, 100.0, 1.0)
                    else -> display.setSliderBounds(0.0, 100.0, if ((thisTable as? SpeedTable)?.hasFractionalSpeeds == true) 0.1 else 1.0)
                }
            }
            // The value comes from the working table. The text uses the same per-column decimals
            // as formatValue, so a rate shows as "1.25" and a whole speed as "50".
            val value = getCellValue(adapter.selectedRow, adapter.selectedColumn)
            display.minLabel.text = df0.format(display.sliderMin)
            display.maxLabel.text = df0.format(display.sliderMax)
            display.setSliderValue(value)
            display.textField.setText(formatValue(value, adapter.selectedColumn))
        } else {
            // Angle mode has no add/delete buttons, and the arrows appear only for two-angle
            // commands.
            display.visibility = View.VISIBLE
            display.hideEditButtons()
            if (hasTwoAngles()) display.showArrowButtons()
            if (unit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                // 360 would mean the same direction as 0, so the circle slider stops at 359.
                display.setSliderBounds(0.0, 359.0, 1.0)
                display.minLabel.text = "0\u00B0"
                display.maxLabel.text = "359\u00B0"
            } else {
                display.setSliderBounds(0.0, Math.max(unit.travelDistance, 1.0), 1.0)
                display.minLabel.text = "0"
                display.maxLabel.text = df0.format(display.sliderMax)
            }
            updateValueLabel(getSelectedAngle())
        }
        isUpdatingDisplay = false
        // Every refresh of the display also redraws the overlay, keeping the two in step.
        drawEditorOverlay()
    }

    fun updateValueLabel(value: Double) {
        val display = valueDisplayView ?: return
        // The flag is saved and restored, not just cleared, so a call from setupValueDisplayView
        // leaves it set until that outer method finishes.
        val wasUpdating = isUpdatingDisplay
        isUpdatingDisplay = true
        val unit = tempUnit
        // Circles show degrees; laterals show a plain position. Without a unit, degrees are
        // assumed.
        val text = if (unit == null || unit.lateral == RenraRenApplication.lateralType.CIRCLE) {
            df0.format(value) + "\u00B0"
        } else {
            df0.format(value)
        }
        display.textField.setText(text)
        display.setSliderValue(value)
        isUpdatingDisplay = wasUpdating
    }

    private fun applyValue(value: Double) {
        // In table mode the cell and the selected label are updated directly, without
        // notifyDataSetChanged. A cell that is out of range is ignored by setCellValue.
        if (isInTableMode()) {
            val adapter = pivotTableAdapter ?: return
            setCellValue(adapter.selectedRow, adapter.selectedColumn, value)
            selectedLabel?.text = formatValue(value, adapter.selectedColumn)
            valueDisplayView?.textField?.setText(formatValue(value, adapter.selectedColumn))
        } else {
            // In angle mode every step updates the label and slider and redraws the preview
            // overlay.
            setSelectedAngle(value)
            updateValueLabel(value)
            drawEditorOverlay()
        }
    }

    /**
     * Takes the typed value, if any, into the angle or the selected cell.
     */
    fun confirmValue() {
        val display = valueDisplayView ?: return
        // Degree and percent signs are removed so that "45°" or "80%" parse as numbers.
        val typed = display.textField.text.toString().replace("\u00B0", "").replace("%", "").trim()
        // Empty or unparseable text leaves the stored value unchanged.
        if (typed.isEmpty()) return
        // The default-locale NumberFormat accepts grouping separators and parses a leading number,
        // so "1,200" reads as 1200.
        val value = try {
            NumberFormat.getInstance().parse(typed)?.toDouble() ?: return
        } catch (e: ParseException) {
            return
        }
        if (isInTableMode()) {
            val adapter = pivotTableAdapter ?: return
            if (adapter.selectedRow < 0) return
            setCellValue(adapter.selectedRow, adapter.selectedColumn, value)
            // The adapter is handed the working table and redrawn so that the cell shows the typed
            // value.
            adapter.tempTable = tempTable
            adapter.notifyDataSetChanged()
        } else {
            val unit = tempUnit
            // Lateral positions are taken as typed. Circle angles wrap into 0..360: -30 gives 330
            // and 725 gives 5.
            if (unit != null && unit.lateral != RenraRenApplication.lateralType.CIRCLE) {
                setSelectedAngle(value)
            } else {
                setSelectedAngle(((value % 360.0) + 360.0) % 360.0)
            }
            // The label shows the stored value, so it displays the wrapped angle rather than the
            // typed one.
            updateValueLabel(getSelectedAngle())
        }
        drawEditorOverlay()
    }

    private fun selectNextField(step: Int) {
        if (!isInTableMode()) {
            // In angle mode previous and next both just swap between the two angles; one-angle
            // commands ignore them.
            if (hasTwoAngles()) {
                selectedAngle = if (selectedAngle == 0) 1 else 0
                updateValueLabel(getSelectedAngle())
            }
            return
        }
        val adapter = pivotTableAdapter ?: return
        val thisTable = tempTable ?: return
        val numColumns = thisTable.getNumColumns()
        var row = adapter.selectedRow
        // Moves across columns and wraps into the next or previous row. With 4 columns, (2,3) plus
        // 1 gives (3,0), and (2,0) minus 1 gives (1,3).
        var column = adapter.selectedColumn + step
        if (column >= numColumns) {
            column = 0
            row++
        } else if (column < 0) {
            column = numColumns - 1
            row--
        }
        // Stepping past the first or last populated row does nothing.
        if (row < 0 || row >= thisTable.getNumPopulatedEntries()) return
        fieldSelected(row, column)
    }

    private fun formatValue(value: Double, column: Int): String {
        // Start and stop get 0 or 1 decimals. Rate columns get 2 decimals, VFD frequencies 0, and
        // speeds 0 or 1 depending on hasFractionalSpeeds.
        val thisTable = tempTable ?: return df0.format(value)
        if (column <= 1) {
            return if (thisTable.hasFractionalAngles) df1.format(value) else df0.format(value)
        }
        return when (thisTable.type) {
            pivotTableType.PIVOT_TABLE_RATE, pivotTableType.PIVOT_TABLE_AUXILIARY -> df2.format(value)
            pivotTableType.PIVOT_TABLE_SPEED_RATE, pivotTableType.PIVOT_TABLE_BASE_RATE ->
                if (column == 3) df2.format(value) else df0.format(value)
            pivotTableType.PIVOT_TABLE_VFD -> df0.format(value)
            else -> if ((thisTable as? SpeedTable)?.hasFractionalSpeeds == true) df1.format(value) else df0.format(value)
        }
    }

    // endregion

    // region table mode

    private fun setupTableView() {
        val listView = tableListView ?: return
        val thisTable = tempTable
        val unit = tempUnit
        // Angle mode has no table, so the list and its header stay hidden.
        if (thisTable == null || unit == null) {
            listView.visibility = View.GONE
            tableHeaderView?.visibility = View.GONE
            return
        }
        listView.visibility = View.VISIBLE
        tableHeaderView?.let {
            it.visibility = View.VISIBLE
            // The header is given the unit type and the table type before the rows are shown.
            it.unitType = unit.unitType
            it.setType(thisTable.type)
        }
        // The adapter edits its own copy of the table it is given: that copy is this fragment's
        // working table from here on.
        val adapter = PivotTableAdapter(requireContext(), 0, thisTable)
        adapter.thisUnit = unit
        adapter.pivotTableDelegate = this
        // From here on, the adapter and this fragment edit one shared working table.
        tempTable = adapter.tempTable
        pivotTableAdapter = adapter
        listView.adapter = adapter
    }

    private fun getCellValue(row: Int, column: Int): Double {
        val thisTable = tempTable ?: return 0.0
        // A row outside the table, including the -1 of "nothing selected", or an unknown column
        // reads as 0.0.
        if (row < 0 || row >= thisTable.numEntries) return 0.0
        return when (column) {
            0 -> thisTable.starts[row]
            1 -> thisTable.stops[row]
            // Column 2 holds the frequency for VFD tables; for speed tables it holds the rate, the
            // base or the speed, depending on the table type.
            2 -> when (thisTable) {
                is VFDTable -> thisTable.frequencies[row]
                is SpeedTable -> when (thisTable.type) {
                    pivotTableType.PIVOT_TABLE_RATE, pivotTableType.PIVOT_TABLE_AUXILIARY -> thisTable.rates[row]
                    pivotTableType.PIVOT_TABLE_BASE_RATE -> thisTable.bases[row]
                    else -> thisTable.speeds[row]
                }
                else -> 0.0
            }
            // Column 3 exists only in speed tables, where it holds the rate.
            3 -> (thisTable as? SpeedTable)?.rates?.get(row) ?: 0.0
            else -> 0.0
        }
    }

    private fun setCellValue(row: Int, column: Int, value: Double) {
        val thisTable = tempTable ?: return
        // Mirrors getCellValue: rows out of range are ignored, and so is any column that
        // getCellValue would read as 0.0.
        if (row < 0 || row >= thisTable.numEntries) return
        when (column) {
            0 -> thisTable.starts[row] = value
            1 -> thisTable.stops[row] = value
            2 -> when (thisTable) {
                is VFDTable -> thisTable.frequencies[row] = value
                is SpeedTable -> when (thisTable.type) {
                    pivotTableType.PIVOT_TABLE_RATE, pivotTableType.PIVOT_TABLE_AUXILIARY -> thisTable.rates[row] = value
                    pivotTableType.PIVOT_TABLE_BASE_RATE -> thisTable.bases[row] = value
                    else -> thisTable.speeds[row] = value
                }
                else -> {}
            }
            // A write to column 3 is kept only for a speed table whose type is not VFD.
            3 -> if (thisTable is SpeedTable && thisTable.type != pivotTableType.PIVOT_TABLE_VFD) thisTable.rates[row] = value
        }
    }

    /** PivotTableAdapter delegate: a cell was tapped. */
    fun fieldSelected(row: Int, column: Int) {
        val adapter = pivotTableAdapter ?: return
        // Tapping the selected cell again changes nothing.
        if (adapter.selectedRow == row && adapter.selectedColumn == column) return
        // Any typed value is committed to the old cell first. This must happen before the
        // selection moves, because confirmValue writes to the adapter's current cell.
        confirmValue()
        adapter.selectedRow = row
        adapter.selectedColumn = column
        // The list is redrawn to show the selection, and the display then loads the new cell's
        // bounds and value.
        adapter.inEditMode = true
        adapter.notifyDataSetChanged()
        setupValueDisplayView()
    }

    /** PivotTableAdapter delegate: the label of the selected cell, written to while editing. */
    fun setSelectedLabel(label: TextView) {
        // Kept so that applyValue can update the visible cell while the slider moves.
        selectedLabel = label
    }

    /** PivotTableAdapter delegate: a new row starts where the last one stops. */
    fun addRow() {
        val thisTable = tempTable ?: return
        // Example: with 3 populated rows and stops[2] = 120, the new row 3 runs from 120 to 120.
        val populated = thisTable.getNumPopulatedEntries()
        // An empty table reports one populated row; its first row is filled in place.
        val isEmpty = populated == 1 && thisTable.starts[0] == 0.0 && thisTable.stops[0] == 0.0
        // For a truly empty table, row 0 becomes 0 to 1.
        val newRow = if (isEmpty) 0 else populated
        // A full table gets no new row.
        if (newRow >= thisTable.numEntries) return
        val start = if (newRow == 0) 0.0 else thisTable.stops[newRow - 1]
        thisTable.starts[newRow] = start
        // A new row must differ from an empty 0/0 row to count as populated.
        thisTable.stops[newRow] = if (start == 0.0) 1.0 else start
    }

    /** PivotTableAdapter delegate: selects the first field of the row just added. */
    fun rowAdded() {
        val adapter = pivotTableAdapter ?: return
        val thisTable = tempTable ?: return
        adapter.notifyDataSetChanged()
        // Selects column 0 of the last populated row, which is the one addRow filled, and scrolls
        // the list to the bottom.
        fieldSelected(thisTable.getNumPopulatedEntries() - 1, 0)
        tableListView?.smoothScrollToPosition(adapter.count - 1)
    }

    /** PivotTableAdapter delegate: speed and rate shown together, refresh the map drawing. */
    fun updateRateIndicators() {
        // A redraw is needed only when the unit draws angle indicators.
        if (tempUnit?.showAngleIndicators == true) {
            drawEditorOverlay()
        }
    }

    /**
     * Asks before the edited table is sent to the unit. Yes sends it and closes the editor.
     */
    fun showConfirmationAlert() {
        // Validation runs only when Send is pressed, on the table exactly as edited.
        val thisTable = tempTable ?: return
        val unit = tempUnit ?: return
        val builder = AlertDialog.Builder(requireActivity(), R.style.agsense_alert_dialog_style)
        builder.setTitle(getString(R.string.send_table_title))
        builder.setMessage(getString(R.string.send_table_message, thisTable.name, unit.alias))
        builder.setPositiveButton(getString(R.string.send)) { _, _ ->
            // The unit's rules (angles or positions, speeds, VFD frequencies): a table they refuse is not sent.
            if (!unit.validateTable(thisTable)) {
                AlertDialog.Builder(requireActivity(), R.style.agsense_alert_dialog_style).setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.invalid_value)).setPositiveButton(getString(R.string.ok), null).show()
                return@setPositiveButton
            }
            // Empty rows are dropped and the rest are sorted by start before sending.
            thisTable.removeEmptyRows()
            thisTable.reorderRowsByStartAngle()
            // The send runs on its own thread, and the editor closes without waiting for it to
            // finish.
            val task = RenraRenApplication.SendTableTask(unit, thisTable, false)
            Thread(task).start()
            (activity as? EditorActivity)?.finishWithResult()
        }
        // Cancel sends nothing and leaves the editor open.
        builder.setNegativeButton(getString(R.string.cancel)) { _, _ -> }
        builder.create().show()
    }

    // endregion

    // region map

    fun updateMapRegion() {
        val map = editorMap ?: return
        val unit = tempUnit ?: return
        val centre = unit.overlayLocation ?: return
        val radius = getOverlayRadius(unit)
        val target = LatLng(centre.latitude, centre.longitude)
        // Posted so that it runs after layout, once the map width is known. A zero width or radius
        // falls back to zoom 15.
        mapView?.post {
            val width = mapView?.width ?: 0
            if (width > 0 && radius > 0) {
                // Zoom so that the overlay (2 × radius metres) fills the map width.
                val metersPerPixel = radius * 2.2 / width
                val zoom = Math.log(156543.03392 * Math.cos(Math.toRadians(centre.latitude)) / metersPerPixel) / Math.log(2.0)
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom.toFloat()))
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 15f))
            }
        }
        // The overlay is drawn at once and does not wait for the posted camera move.
        drawEditorOverlay()
    }

    private fun getOverlayRadius(unit: PivotController): Double {
        // A circle's radius is the pivot length in metres, or 1300 ft when the length is 0. Only
        // the highest end gun control counts: 1000 ft with end gun 3 gives 1250 ft.
        return if (unit.lateral == RenraRenApplication.lateralType.CIRCLE) {
            var radius = 1300 * RenraRenApplication.FEET2METERS
            if (unit.pivotLength != 0.0) radius = unit.pivotLength * RenraRenApplication.FEET2METERS
            when {
                unit.hasEndgun4Control -> radius *= 1.375
                unit.hasEndgun3Control -> radius *= 1.25
                unit.hasEndgun2Control -> radius *= 1.125
            }
            radius
        } else {
            // For laterals, the larger of the north-south and east-west spans of the field, in
            // metres, is used as the radius.
            val radiusLat = Math.abs(unit.maxLatitude - unit.minLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE
            val radiusLong = Math.abs(unit.maxLongitude - unit.minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(unit.maxLatitude)
            Math.max(radiusLat, radiusLong)
        }
    }

    /**
     * Draws the edited state over the pivot: the table being edited, or the unit with the edited
     * angles (on a copy, so nothing reaches tempUnit before the editor is confirmed).
     */
    private fun drawEditorOverlay() {
        val map = editorMap ?: return
        val unit = tempUnit ?: return
        val centre = unit.overlayLocation ?: return
        // In table mode the drawing method is chosen by the class of the working table.
        val bitmap: Bitmap? = if (isInTableMode()) {
            when (val thisTable = tempTable) {
                is VFDTable -> unit.drawVFDTableOverlayBitmap(thisTable, false)
                is SpeedTable -> unit.drawSpeedTableOverlayBitmap(thisTable, false, false, -1)
                is EndgunTable -> unit.drawEndgunTableOverlayBitmap(thisTable, false)
                else -> unit.drawEditorOverlayBitmap()
            }
        } else {
            // The edited angles are applied to this copy only.
            val preview = unit.copy() as PivotController
            when (commandType) {
                pendingCommandType.PC_STOP_IN_SLOT_ANGLE -> {
                    preview.stopAtAngle = tempAngle
                    preview.stopAngleEnabled = true
                }
                pendingCommandType.PC_DUAL_SIS_ANGLE -> {
                    // The preview shows dual stop-in-slot in place of the single stop angle.
                    preview.stopAngleEnabled = false
                    if (preview is FieldCommander) {
                        preview.dualSISAngle = tempAngle
                        preview.dualSISAngle2 = tempAngle2
                        preview.dualSISEnabled = true
                    } else if (preview is IconLink) {
                        preview.dualSISAngle = tempAngle
                        preview.dualSISAngle2 = tempAngle2
                        preview.dualSISEnabled = true
                    }
                }
                pendingCommandType.PC_AUTO_REVERSE -> {
                    if (preview is FieldCommander) {
                        preview.fwdAngle = tempAngle
                        preview.revAngle = tempAngle2
                    } else if (preview is IconLink) {
                        preview.fwdAngle = tempAngle
                        preview.revAngle = tempAngle2
                    }
                }
                else -> {}
            }
            preview.drawOverlayBitmap()
        }
        // Only one editor overlay exists at a time. If drawing returns no bitmap, the map is left
        // without one.
        editorOverlay?.remove()
        editorOverlay = null
        if (bitmap != null) {
            // The overlay is as wide as the diameter used to frame the camera.
            editorOverlay = map.addGroundOverlay(
                GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .position(LatLng(centre.latitude, centre.longitude), (getOverlayRadius(unit) * 2.0).toFloat())
            )
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLocationManager() {
        val context = activity ?: return
        // Without fine location permission the button does nothing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        editorMap?.isMyLocationEnabled = true
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager = manager
        // GPS is used when it is enabled; otherwise the network provider.
        val provider = if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        // A last known location goes straight to the listener, which recentres the map and clears
        // locationManager.
        manager.getLastKnownLocation(provider)?.let { locationListener.onLocationChanged(it) }
        // Updates (every second or every metre) are requested only when no last known location was
        // handled above.
        if (locationManager != null) {
            manager.requestLocationUpdates(provider, 1000L, 1.0f, locationListener)
        }
    }

    fun stopLocationManager() {
        // Can be called repeatedly, from the listener and from onDestroyView.
        locationManager?.removeUpdates(locationListener)
        locationManager = null
    }

    // endregion

    // region analytics

    private fun getWidgetType(): String {
        val thisTable = tempTable
        // Uses the table type while a table is edited, otherwise the command type, and "NA" when
        // there is neither.
        return if (thisTable != null) FirebaseAnalyticsManager.getWidgetType(thisTable.type)
        else commandType?.let { FirebaseAnalyticsManager.getWidgetType(it) } ?: "NA"
    }

    fun trackDeviceCommandEvent(label: String) {
        val unit = tempUnit ?: return
        val values = ArrayList<String>()
        // The angles are logged as strings; the second is added only for two-angle commands.
        values.add(tempAngle.toString())
        if (hasTwoAngles()) values.add(tempAngle2.toString())
        FirebaseAnalyticsManager.logEvent(
            "button_click",
            FirebaseAnalyticsManager.getDeviceCommandsParams(
                "add_command_to_app_tray", unit.serial, unit.unitType.toString(), label, values,
                unit.getLateralType(), getWidgetType()
            )
        )
    }

    fun trackDeviceInteractionsParams(label: String) {
        val unit = tempUnit ?: return
        // Logged under the same event name as commands, but with an empty value list.
        FirebaseAnalyticsManager.logEvent(
            "button_click",
            FirebaseAnalyticsManager.getDeviceInteractionsParams(
                "Table_Editor_Actions", unit.serial, unit.unitType.toString(), label, ArrayList(),
                unit.getLateralType(), getWidgetType()
            )
        )
    }

    // endregion
}
