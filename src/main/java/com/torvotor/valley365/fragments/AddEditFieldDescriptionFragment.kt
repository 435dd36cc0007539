/*
 * Edits one field information entry of a pivot or lateral unit and shows a fixed map preview of
 * it. The entry covers a begin and end angle (or distance along a lateral), three dates, a colour,
 * a short description and a variety. onCreateView reads the entry as a list of strings from the
 * host activity's intent and copies the application's current unit. Every edit writes back into
 * that list, fieldinfoarray, which the other methods read, and validateFieldInfoData publishes
 * whether the entry can be saved through a static flag on the host activity. Once getMapAsync
 * delivers the map, updateMapRegion fits the camera, draws the unit graphic and sets the overlay
 * size and centre; drawMapOverlays then draws the coloured begin-to-end overlay and is called
 * again after each edit. onResume and onPause start and stop location updates and forward
 * lifecycle calls to the MapView.
 */
package com.torvotor.valley365.fragments

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.DatePicker
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.torvotor.valley365.activities.AddEditFieldDescriptionsActivity
import com.torvotor.valley365.activities.FieldInfoColorFilterOptionsActivity
import com.torvotor.valley365.dataobjects.FieldInformation
import com.torvotor.valley365.utilities.ColorUtils

import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType

/**
 * Tied to AddEditFieldDescriptionsActivity: it reads that activity's intent, sets its static save
 * flag and calls its delete method, and the colour picker's result must be handed back through
 * updateUIWithSelection.
 */
class AddEditFieldDescriptionFragment : Fragment() {
    /**
     * The application's current unit as it was when the view was built; its lateral type picks the
     * clamp range in processTextField.
     */
    lateinit var thisUnit: PivotController
    /**
     * Copy of thisUnit used for all drawing, travel-distance limits and time zone lookups, so the
     * preview is drawn from the copy.
     */
    lateinit var tempUnit: PivotController

    /**
     * The entry of tempUnit whose fid equals fieldinfoarray[0]; the first match in list order is
     * taken.
     */
    lateinit var theFieldInformation: FieldInformation

    // Fields.
    lateinit var colourValue: AppCompatTextView
    /**
     * The typed text is only a scratch entry: after Done the value moves into fieldinfoarray[1],
     * the box is emptied, and the stored value is shown as its hint.
     */
    lateinit var beginangleValue: AppCompatEditText
    /**
     * Handled like beginangleValue, but stored in fieldinfoarray[2].
     */
    lateinit var endangleValue: AppCompatEditText
    /**
     * The three date views show MM/dd/yyyy text, while the stored values are seconds in
     * fieldinfoarray[3], [4] and [5].
     */
    lateinit var plandateValue: AppCompatTextView
    lateinit var maturitydateValue: AppCompatTextView
    lateinit var harvestdateValue: AppCompatTextView
    lateinit var shortdescriptionValue: AppCompatEditText
    lateinit var varietyValue: AppCompatEditText
    /**
     * Visible only in edit mode, when addoreditname is non-zero.
     */
    lateinit var deleteBtn: AppCompatTextView

    /**
     * Assigned in onResume and released in onPause through stopLocationManager, so both this and
     * locationListener exist only after the first onResume.
     */
    lateinit var locationManager: LocationManager
    lateinit var locationListener: LocationListener
    /**
     * Latest fix from either provider, replaced on every update.
     */
    var currLocation = Location("")
    /**
     * Centre of every ground overlay, copied from tempUnit in updateMapRegion; drawMapOverlays
     * depends on it having been set there first.
     */
    var overlayLocation = Location("")

    /**
     * Radius in meters: the unit graphic and field overlays are drawn 2 * length wide. It is set
     * in updateMapRegion before any overlay is drawn.
     */
    var length: Double = 0.toDouble()

    /**
     * Reused 1024 by 1024 bitmap for the begin-to-end line. It is created on the first
     * drawMapOverlays call and cleared, not recreated, on later calls.
     */
    var bmp: Bitmap? = null
    var canvas: Canvas? = null

    /**
     * Second bitmap of the same size, created and cleared like bmp and shown as its own overlay.
     */
    var selectedBmp: Bitmap? = null
    var selectedCanvas: Canvas? = null

    /**
     * Overlays added by the latest addEndgunOverlays; drawMapOverlays removes each of them from
     * the map before drawing new ones.
     */
    var overlays = ArrayList<GroundOverlay>()

    /**
     * Positions within overlays that hold selected overlays; addEndgunOverlays records 1, the
     * second entry.
     */
    var selectedOverlays = ArrayList<Int>()

    /**
     * Assigned in onCreateView and null before that, which is why the lifecycle forwards use safe
     * calls.
     */
    var mapView: MapView? = null
    var keyboardDisplayed: Boolean = false
    /**
     * Set in the getMapAsync callback; updateMapRegion and drawMapOverlays do nothing while it is
     * null.
     */
    var pivotMap: GoogleMap? = null

    var addoreditname = 0 // 0 = Add, otherwise Edit

    /**
     * The entry as strings: 0 fid, 1 begin, 2 end, 3 plan, 4 maturity and 5 harvest dates as
     * seconds, 6 colour as an RGB list, 7 short description, 8 variety. Every edit writes here.
     */
    var fieldinfoarray = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated without a parent and returned as the fragment's root.
        val theView = View.inflate(context, R.layout.fragment_addeditfielddescription, null)
        // Cleared first so the menu cannot offer saving until validateFieldInfoData below has
        // checked the loaded values.
        AddEditFieldDescriptionsActivity.isRequiredValueExist = false

        val thisapplication = requireActivity().applicationContext as RenraRenApplication

        val preferences = activity?.let {
            PreferenceManager.getDefaultSharedPreferences(it)
        }
        // A missing preferences object or key means English units.
        val metricUnits: Boolean = preferences?.getBoolean("usesMetricUnits", false) ?: false

        // Only labels the hints of a lateral; typed values are not converted between units.
        var unitname = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(activity).trim()
        if (metricUnits) {
            unitname = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(activity).trim()
        }

        // The unit is copied, so edits and drawing work on tempUnit; pivotController is another
        // name for that copy.
        thisUnit = thisapplication.currentUnit as PivotController
        val theUnit = thisUnit.copy()
        tempUnit = theUnit as PivotController
        val pivotController = tempUnit

        val extras = requireActivity().intent.extras
        if (extras != null) {
            // Gives 0 when the key is absent, which selects add mode.
            addoreditname = extras.getInt("addoreditname")

            // Indices 0 to 8 are read below, so the list must hold at least nine entries.
            fieldinfoarray = extras.getSerializable("fieldinformation") as ArrayList<String>
        }

        // Get the details of field information node selected
        for (i in 0 until tempUnit.fieldinformation.size) {
            // Entries are matched by fid; the loop stops at the first match.
            if (fieldinfoarray[0] == tempUnit.fieldinformation[i].fid) {
                theFieldInformation = tempUnit.fieldinformation[i]
                break
            }
        }

        mapView = theView.findViewById<View>(R.id.pivot_map) as MapView
        colourValue = theView.findViewById(R.id.color_value)
        beginangleValue = theView.findViewById(R.id.beginangle_value)
        endangleValue = theView.findViewById(R.id.endangle_value)
        plandateValue = theView.findViewById(R.id.plandate_value)
        maturitydateValue = theView.findViewById(R.id.maturitydate_value)
        harvestdateValue = theView.findViewById(R.id.harvestdate_value)
        shortdescriptionValue = theView.findViewById(R.id.shortdescription_value)
        varietyValue = theView.findViewById(R.id.variety_value)
        deleteBtn = theView.findViewById(R.id.delete_note_button)
        deleteBtn.text = getString(R.string.delete_note)

        // Add mode hides the delete button.
        if (addoreditname == 0) {
            deleteBtn.visibility = View.GONE
        } else {
            deleteBtn.visibility = View.VISIBLE
        }

        // New entry: show the required hint
        if (addoreditname == 0) {
            if (pivotController.lateral === lateralType.CIRCLE) {
                beginangleValue.hint = Editable.Factory.getInstance().newEditable(getString(R.string.required_title))
                endangleValue.hint = Editable.Factory.getInstance().newEditable(getString(R.string.required_title))
            } else {
                beginangleValue.hint = Editable.Factory.getInstance().newEditable(getString(R.string.required_title))
                endangleValue.hint = Editable.Factory.getInstance().newEditable(getString(R.string.required_title))
            }
        } else {
            // Show values in field info
            if (pivotController.lateral === lateralType.CIRCLE) {
                // Edit mode shows the stored value as the hint: followed by ° for a circle, or by
                // a space and unitname for a lateral, e.g. "90.0°".
                beginangleValue.hint = Editable.Factory.getInstance().newEditable(fieldinfoarray[1] + "°")
                endangleValue.hint = Editable.Factory.getInstance().newEditable(fieldinfoarray[2] + "°")
            } else {
                beginangleValue.hint = Editable.Factory.getInstance().newEditable(fieldinfoarray[1] + " " + unitname)
                endangleValue.hint = Editable.Factory.getInstance().newEditable(fieldinfoarray[2] + " " + unitname)
            }
        }

        // getDateFromTimestamp turns the stored seconds into MM/dd/yyyy text, with the fallbacks
        // described there.
        plandateValue.text = getDateFromTimestamp(fieldinfoarray[3])
        maturitydateValue.text = getDateFromTimestamp(fieldinfoarray[4])
        harvestdateValue.text = getDateFromTimestamp(fieldinfoarray[5])
        // Index 6 holds an RGB list, shown here as the colour's name.
        colourValue.text = getColourNameFromRGB(fieldinfoarray[6])
        shortdescriptionValue.text =
            Editable.Factory.getInstance().newEditable(fieldinfoarray[7])
        varietyValue.text = Editable.Factory.getInstance().newEditable(fieldinfoarray[8])

        // Sets the save flag from the loaded values before any edit.
        validateFieldInfoData()

        // Set the color view
        colourValue.setOnClickListener {
            // Red is preselected when the shown name matches no option.
            var selectedOption = RenraRenApplication.fieldinfoColorType.FIELDINFO_COLOR_RED
            val allFilters = RenraRenApplication.fieldinfoColorType.getColorFilterOptionsDisplayArray()
            for (atIndex in allFilters.indices) {
                if (allFilters[atIndex].toString(
                        requireActivity()
                    ) ==  colourValue.text.toString().trim()
                ) {
                    selectedOption = allFilters[atIndex]
                    break
                }
            }

            val colorSelectionScreen =
                Intent(activity, FieldInfoColorFilterOptionsActivity::class.java)
            colorSelectionScreen.putExtra("selectedFilter", selectedOption)
            // Request code 1 is the one updateUIWithSelection checks. The activity starts the
            // picker, so the result arrives at the activity rather than at this fragment.
            requireActivity().startActivityForResult(colorSelectionScreen, 1)
        }

        // Beginangle on edit action
        beginangleValue.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {

                beginangleValue.clearFocus()
                // The value is processed before the box is emptied, since processTextField reads
                // the typed text.
                processTextField(beginangleValue)
                // Emptying the box lets the hint show the stored, possibly clamped value: e.g. 400
                // typed on a circle then shows 360.0°.
                beginangleValue.text = Editable.Factory.getInstance().newEditable("")
                if (pivotController.lateral === lateralType.CIRCLE) {
                    beginangleValue.hint = Editable.Factory.getInstance().newEditable(fieldinfoarray[1] + "°")
                } else {
                    beginangleValue.hint = Editable.Factory.getInstance().newEditable(fieldinfoarray[1] + " " + unitname)
                }
                // Begin is one of the save conditions, so validity is rechecked after every Done.
                validateFieldInfoData()
            }
            // Returning false leaves the action unconsumed, so the editor's default Done handling
            // still runs.
            false
        }

        // Endangle on edit action
        endangleValue.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {

                endangleValue.clearFocus()
                // Same steps as the begin field, applied to index 2.
                processTextField(endangleValue)
                endangleValue.text = Editable.Factory.getInstance().newEditable("")
                if (pivotController.lateral === lateralType.CIRCLE) {
                    endangleValue.hint =
                        Editable.Factory.getInstance().newEditable(fieldinfoarray[2] + "°")
                } else {
                    endangleValue.hint =
                        Editable.Factory.getInstance()
                            .newEditable(fieldinfoarray[2] + " " + unitname)
                }

                validateFieldInfoData()
            }
            false
        }

        // Plan date on edit action
        plandateValue.setOnClickListener { showDatePickerAlert(plandateValue) }

        // Maturity date
        maturitydateValue.setOnClickListener { showDatePickerAlert(maturitydateValue) }

        // Harvest date
        harvestdateValue.setOnClickListener { showDatePickerAlert(harvestdateValue) }

        // Short Description
        shortdescriptionValue.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                shortdescriptionValue.clearFocus()
                // Stored only on Done; text typed without pressing Done is not copied into the
                // entry.
                fieldinfoarray[7] = shortdescriptionValue.text.toString()

                // An empty description blocks saving, so validity is rechecked.
                validateFieldInfoData()
            }
            false
        }

        // Variety
        varietyValue.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                varietyValue.clearFocus()
                // Variety is not a save condition, so there is no recheck.
                fieldinfoarray[8] = varietyValue.text.toString()
            }
            false
        }


        // Delete button
        deleteBtn.setOnClickListener { (activity as AddEditFieldDescriptionsActivity).deleteFieldDescription() }

        // Runs last, because it needs the mapView found above.
        initMapView(savedInstanceState)
        return theView
    }

    // Check if the end angle and begin angle not same and short description value available
    private fun validateFieldInfoData() {
        // The two values are compared as numbers when both parse, otherwise as text, so a field
        // whose begin and end match, or whose short description is empty, cannot be saved. The
        // static flag is read when the activity rebuilds its menu, which invalidateOptionsMenu
        // triggers.
        if (fieldinfoarray[1] == fieldinfoarray[2] ||
            fieldinfoarray[1].toDoubleOrNull()?.let { it == fieldinfoarray[2].toDoubleOrNull() } == true) {
            AddEditFieldDescriptionsActivity.isRequiredValueExist = false
            requireActivity().invalidateOptionsMenu()
        } else {
            if (fieldinfoarray[7].isNullOrEmpty()) {
                AddEditFieldDescriptionsActivity.isRequiredValueExist = false
                requireActivity().invalidateOptionsMenu()
            } else {
                AddEditFieldDescriptionsActivity.isRequiredValueExist = true
                requireActivity().invalidateOptionsMenu()
            }
        }
    }

    // Convert RGB color array into name string
    fun getColourNameFromRGB(colorStr: String): String {
        var clrString = colorStr
        // "(null)" or an empty string falls back to red, 255,0,0.
        if (clrString == "(null)" || clrString.isEmpty()) clrString = "255,0,0"
        clrString = clrString.replace("[", "").replace("]", "")
        // Example: "[0, 128, 255]" loses its brackets, splits into "0", " 128", " 255", and is
        // trimmed to 0, 128, 255 before ColorUtils names it. Fewer than three parts, or a part
        // that is not an integer, throws.
        val rgb = clrString.split(",")
        val colorUtils = ColorUtils(requireActivity())
        return colorUtils.getColorNameFromRgb(
            rgb[0].trim().toInt(),
            rgb[1].trim().toInt(),
            rgb[2].trim().toInt()
        )
    }

    // Process the begin and end angle edit text fields
    fun processTextField(thisTextField: AppCompatEditText) {
        // The target is chosen by identity; any other view is ignored.
        if (thisTextField === beginangleValue) {
            try {
                val thisInstance = NumberFormat.getInstance()
                // The default locale's NumberFormat is used, so the decimal separator follows the
                // device language. Parsing stops at the first unreadable character, so "45x" gives
                // 45. Empty or fully non-numeric text throws ParseException.
                val theEntryValue = thisInstance.parse(beginangleValue.text.toString()).toDouble()
                val df = DecimalFormat("#,##0.0")
                val leftCheck = fieldinfoarray[1].toDoubleOrNull() ?: thisInstance.parse(fieldinfoarray[1]).toDouble()

                // Only a change visible at one decimal place is applied. Stored 90.0 and typed
                // 90.04 both format as 90.0, so nothing changes; typed 95 formats as 95.0 and goes
                // through.
                if (df.format(theEntryValue) != df.format(leftCheck)) {
                    var newAngle: Double = 0.0

                    if (thisUnit.lateral === lateralType.CIRCLE) {
                        // A circle keeps the value within 0 to 360 degrees, so 400 becomes 360.0
                        // and -10 becomes 0.0.
                        newAngle = min(360.0, max(0.0, theEntryValue))
                    } else {
                        // A lateral keeps it between 0 and tempUnit's travel distance; the begin
                        // side passes false and the end side passes true.
                        val max_left = tempUnit.getTravelDistance(false)
                        newAngle = min(max_left, max(0.0, theEntryValue))
                    }
                    // Stored with a dot decimal, e.g. "360.0", and the overlay is then redrawn
                    // from the new value.
                    fieldinfoarray[1] = newAngle.toString()
                    drawMapOverlays()
                }
            } catch (ignored: ParseException) {}

        } else if (thisTextField === endangleValue) {
            // Same steps for the end value in index 2, with the limit from
            // getTravelDistance(true).
            try {
                val thisInstance = NumberFormat.getInstance()
                val theEntryValue = thisInstance.parse(endangleValue.text.toString()).toDouble()
                val df = DecimalFormat("#,##0.0")
                val leftCheck = fieldinfoarray[2].toDoubleOrNull() ?: thisInstance.parse(fieldinfoarray[2]).toDouble()

                if (df.format(theEntryValue) != df.format(leftCheck)) {
                    var newAngle: Double = 0.0

                    if (thisUnit.lateral === lateralType.CIRCLE) {
                        newAngle = min(360.0, max(0.0, theEntryValue))
                    } else {
                        val max_left = tempUnit.getTravelDistance(true)
                        newAngle = min(max_left, max(0.0, theEntryValue))
                    }
                    fieldinfoarray[2] = newAngle.toString()
                    drawMapOverlays()
                }
            } catch (ignored: ParseException) {}
        }
    }

    // Convert date into timestamp
    private fun getTimestampFromDate(data: String): Long {
        // Parses in the device's default time zone at midnight and drops the milliseconds, so a
        // parse result of 86,400,000 ms is stored as 86400 seconds. Text not in MM/dd/yyyy form
        // throws.
        val sdf = SimpleDateFormat("MM/dd/yyyy")
        val mDate = sdf.parse(data)
        return mDate.time / 1000
    }

    // Convert timestamp into date
    fun getDateFromTimestamp(timestamp: String): String {
        try {
            // Calendar.getInstance uses the device's default time zone, so a value stored by
            // getTimestampFromDate as local midnight reads back as the same day.
            val calendar = Calendar.getInstance(Locale.ENGLISH)
            // The value is read as seconds, as getTimestampFromDate stores it. A non-numeric value
            // is tried as a formatted date next, and if that fails too, today's date is shown
            // instead of throwing.
            calendar.timeInMillis = timestamp.toLong() * 1000
            return DateFormat.format("MM/dd/yyyy", calendar).toString()
        } catch (e: Exception) {
            return localFormattedDate(timestamp)
        }
    }

    private fun localFormattedDate(timestamp: String): String {
        try {
            val currentString = timestamp
            // The incoming pattern is taken from the yyyy_mm_dd_format string resource, and any
            // date it parses is rewritten as MM/dd/yyyy.
            val fromFormat = SimpleDateFormat(getString(R.string.yyyy_mm_dd_format))
            val dateResponse = fromFormat.parse(currentString)
            val deviceFormat = SimpleDateFormat("MM/dd/yyyy")
            return deviceFormat.format(dateResponse)
        } catch (e: Exception) {
            return todayDate()
        }
    }

    private fun todayDate(): String {
        val todayDate = Date()
        val deviceFormat = SimpleDateFormat("MM/dd/yyyy")
        return deviceFormat.format(todayDate)
    }

    // Shows a modal alert dialog with a DatePicker to allow user to interact with it.
    // 'textviewValue' -  the text view, when selected, will spawn the alert
    fun showDatePickerAlert(textviewValue: AppCompatTextView) {
        // A local copy of the same reference, read by the dialog callbacks below.
        val tempUnit = this.tempUnit

        val builder = AlertDialog.Builder(activity, R.style.agsense_alert_dialog_style)
        val inflater = requireActivity().layoutInflater
        builder.setTitle(requireActivity().getString(R.string.year_start_date_title))
        val dialogView = inflater.inflate(R.layout.dialog_date_picker, null)
        val theDatePicker = dialogView.findViewById<DatePicker>(R.id.datePicker1)
        val thisTextView = dialogView.findViewById<TextView>(R.id.textView1)

        // Hide the DatePicker's header
        thisTextView.visibility = View.GONE

        // Set the date of the unit as the default date in the picker
        var theCal = Calendar.getInstance()
        // The year is read before switching to the unit's time zone; the picker opens on the
        // unit's year-start month and day, moved into the current year.
        val currentYear = theCal[Calendar.YEAR]
        theCal.timeZone = tempUnit.timezone
        theCal.time = tempUnit.yearStartDate
        theCal[Calendar.YEAR] = currentYear
        theDatePicker.updateDate(
            theCal[Calendar.YEAR],
            theCal[Calendar.MONTH],
            theCal[Calendar.DATE]
        )

        // Create a minimum date represented by January 1 of the current year.
        theCal = Calendar.getInstance()
        // The minimum and maximum keep the current year, so only dates within the current year can
        // be picked.
        theCal.timeZone = tempUnit.timezone
        theCal[Calendar.MONTH] = Calendar.JANUARY
        theCal[Calendar.DAY_OF_MONTH] = 1 // 1st day of month

        // Maximum date is December 31 of the current year.
        val maxDateCal = Calendar.getInstance()
        maxDateCal.timeZone = tempUnit.timezone
        maxDateCal[Calendar.MONTH] = Calendar.DECEMBER
        maxDateCal[Calendar.DAY_OF_MONTH] = 31 // Last day of month

        theDatePicker.minDate = theCal.timeInMillis
        theDatePicker.maxDate = maxDateCal.timeInMillis
        builder.setPositiveButton(
            requireActivity().resources.getString(R.string.ok)
        ) { _, _ ->
            var calendar = Calendar.getInstance()
            // The picked day is rebuilt in the unit's time zone and formatted in that same zone,
            // so the text shows exactly the picked day.
            calendar.timeZone = tempUnit.timezone
            calendar[Calendar.YEAR] = theDatePicker.year
            calendar[Calendar.MONTH] = theDatePicker.month
            calendar[Calendar.DAY_OF_MONTH] = theDatePicker.dayOfMonth

            val date = calendar.time

            val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
            sdf.timeZone = tempUnit.timezone
            textviewValue.text =  sdf.format(date).toString()

            // The text is then parsed again by getTimestampFromDate in the device zone. Identity
            // decides the slot: plan goes to 3, maturity to 4, harvest to 5, and any other view
            // only gets its text.
            if (textviewValue === plandateValue) {
                fieldinfoarray[3] = getTimestampFromDate(textviewValue.text.toString()).toString()
            } else if (textviewValue === maturitydateValue) {
                fieldinfoarray[4] = getTimestampFromDate(textviewValue.text.toString()).toString()
            } else if (textviewValue === harvestdateValue) {
                fieldinfoarray[5] = getTimestampFromDate(textviewValue.text.toString()).toString()
            }
        }
        // Cancel leaves both the text and fieldinfoarray unchanged.
        builder.setNegativeButton(
            requireActivity().resources.getString(R.string.cancel)
        ) { _, _ -> }
        builder.setView(dialogView)
        val alert = builder.create()
        alert.show()
    }

    // Update the UI with selected field info color
    fun updateUIWithSelection(requestCode: Int, data: Intent?) {
        // Requires a non-null result Intent with extras; both are asserted with !!.
        val extras = data!!.extras
        // Only request code 1, the colour picker's code, is handled.
        if (requestCode == 1) {
            var selectedFilter: RenraRenApplication.fieldinfoColorType? =
                extras!!.getSerializable("selectedFilter") as RenraRenApplication.fieldinfoColorType?

            if (selectedFilter == null) {
                // A missing selection falls back to red.
                selectedFilter = RenraRenApplication.fieldinfoColorType.FIELDINFO_COLOR_RED
            }

            // Set the text of the color view
            colourValue.text = selectedFilter.toString(requireActivity())
            val colorUtils = ColorUtils(requireActivity())
            // ColorUtils converts the colour int to the string stored in index 6, and the overlay
            // is redrawn in the new colour.
            val colorRGB = colorUtils.getColorRGBFromHex(getColorFromColorName())

            fieldinfoarray[6] = colorRGB
            drawMapOverlays()
        }
    }

    /**
     * Maps the shown colour name to a colour resource by its position among the colour options: 0
     * red, 1 orange, 2 yellow, 3 lime green, 4 green, 5 violet, 6 magenta, 7 white, 8 gray, 9
     * black. A name matching no option, or a match at position 10 or later, returns red.
     */
    fun getColorFromColorName(): Int {

        var selectedColor = resources.getColor(R.color.red_color)
        val allFilters = RenraRenApplication.fieldinfoColorType.getColorFilterOptionsDisplayArray()
        for (atIndex in allFilters.indices) {
            if (allFilters[atIndex].toString(
                    requireActivity()
                ) ==  colourValue.text.toString().trim()
            ) {
                when (atIndex) {
                    0 -> selectedColor = requireActivity().resources.getColor(R.color.red_color)
                    1 -> selectedColor = requireActivity().resources.getColor(R.color.orange_color)
                    2 -> selectedColor = requireActivity().resources.getColor(R.color.yellow_color)
                    3 -> selectedColor = requireActivity().resources.getColor(R.color.lime_green_color)
                    4 -> selectedColor = requireActivity().resources.getColor(R.color.green_color)
                    5 -> selectedColor = requireActivity().resources.getColor(R.color.violet_color)
                    6 -> selectedColor = requireActivity().resources.getColor(R.color.magenta_color)
                    7 -> selectedColor = requireActivity().resources.getColor(R.color.white_color)
                    8 -> selectedColor = requireActivity().resources.getColor(R.color.gray_color)
                    9 -> selectedColor = requireActivity().resources.getColor(R.color.black_color)
                }
                break
            }
        }
        return selectedColor
    }

    // Initialize and activate the mapview
    fun initMapView(savedInstanceState: Bundle?) {
        // mapView only exists after inflation, so its onCreate and onResume are forwarded here.
        mapView?.onCreate(savedInstanceState)
        mapView?.onResume()
        // The map arrives asynchronously; pivotMap stays null until then, and the drawing methods
        // return early.
        mapView?.getMapAsync { googleMap ->
            pivotMap = googleMap
            if (pivotMap != null) {
                pivotMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                // All gestures and controls are off, making the map a fixed preview that only
                // updateMapRegion moves.
                pivotMap?.uiSettings?.setAllGesturesEnabled(false)
                pivotMap?.uiSettings?.isCompassEnabled = false
                pivotMap?.uiSettings?.isZoomControlsEnabled = false
                pivotMap?.uiSettings?.isZoomGesturesEnabled = false
                pivotMap?.uiSettings?.isScrollGesturesEnabled = false
                // The my-location layer follows the location permissions, and its button is then
                // hidden.
                enableLocationOnMap(true)
                pivotMap?.uiSettings?.isMyLocationButtonEnabled = false
                // Runs only once the map exists, because it needs pivotMap for the camera and
                // overlays.
                updateMapRegion()
            }
        }
    }

    /**
     * Unregisters the listener that onResume registered for both providers. onResume must have run
     * first, since both lateinit fields are set there.
     */
    fun stopLocationManager() {
        locationManager.removeUpdates(locationListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapView?.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // Setup the location manager.
        locationManager =
            requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the last fix is kept, in currLocation; the other callbacks do nothing.
        locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                currLocation = location
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
            override fun onProviderEnabled(provider: String) {
            }

            override fun onProviderDisabled(provider: String) {
            }
        }

        //start requesting updates
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE
        criteria.powerRequirement = Criteria.POWER_LOW

        // Updates are requested only when both location permissions are granted; otherwise
        // currLocation keeps its last value.
        if ((ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)
            && (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)
        ) {
            // Each provider reports at most every 5000 ms, with no minimum distance.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 5000, 0f, locationListener
            )

            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 5000, 0f, locationListener
            )
        }

        try {
            mapView?.onResume()
        } catch (ignored: NullPointerException) {}
    }

    override fun onPause() {
        super.onPause()

        // Paired with the registration in onResume, so updates stop whenever the fragment is not
        // resumed.
        stopLocationManager()

        try {
            mapView?.onPause()
        } catch (ignored: NullPointerException) {}
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        try {
            mapView?.onSaveInstanceState(outState)
        } catch (ignored: NullPointerException) {
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()

        try {
            mapView?.onLowMemory()
        } catch (ignored: NullPointerException) {
        }
    }

    /**
     * @brief important function. Controls the map with default zoom and other features.
     */
    fun updateMapRegion() {
        // Returns when the fragment is detached, since MapsInitializer and the margin conversion
        // need the activity.
        if (activity == null) {
            return
        }

        // A one-unit UnitGroup is used only for its mapRegion, the bounds the camera is fitted to.
        val unitGroup = UnitGroup(tempUnit.context, 0)
        unitGroup.insertUnit(tempUnit)

        if (pivotMap != null) {
            MapsInitializer.initialize(requireActivity())

            // The margin constant is in dp and is converted to pixels for newLatLngBounds.
            val mapMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                RenraRenApplication.DEFAULT_MAP_MARGIN, resources.displayMetrics
            ).toInt()

            try {
                // newLatLngBounds throws IllegalStateException when the map view has not been laid
                // out yet. The fallback then waits for the next global layout, and if the map is
                // still not ready, for the map-loaded callback.
                pivotMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(unitGroup.mapRegion, mapMargin))
            } catch (e: IllegalStateException) {
                val vto = mapView!!.viewTreeObserver
                if (vto.isAlive) {
                    mapView!!.viewTreeObserver.addOnGlobalLayoutListener(
                        object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                // The listener is removed first, so the camera is moved only once.
                                mapView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                try {
                                    if (pivotMap != null) {
                                        pivotMap!!.moveCamera(
                                            CameraUpdateFactory.newLatLngBounds(
                                                unitGroup.mapRegion,
                                                mapMargin
                                            )
                                        )
                                    }
                                } catch (ex: IllegalStateException) {
                                    if (pivotMap != null) {
                                        pivotMap!!.setOnMapLoadedCallback {
                                            if (pivotMap != null) pivotMap!!.moveCamera(
                                                CameraUpdateFactory.newLatLngBounds(
                                                    unitGroup.mapRegion, mapMargin
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        })
                }
            }

            if (pivotMap != null) {
                // clear removes every overlay on the map, including those still listed in
                // overlays; drawMapOverlays at the end draws its own again.
                pivotMap!!.clear()
            }

            // Add the overlay with the pivot graphic
            if (tempUnit.lateral === lateralType.CIRCLE) {
                // A circle uses pivotLength, given in feet, as its radius, or 1300 feet when
                // pivotLength is 0; either is converted to meters.
                length = 1300 * RenraRenApplication.FEET2METERS
                if (tempUnit.pivotLength != 0.0) {
                    length = tempUnit.pivotLength * RenraRenApplication.FEET2METERS
                }
            } else {
                // A lateral uses the larger of its north-south and east-west extents in meters,
                // with the east-west extent scaled at its max latitude. For example, 800 m and 300
                // m give a length of 800.
                val lengthLatitude: Double =
                    abs(
                        (tempUnit.getMaxLatitude() - tempUnit.minLatitude)
                                * RenraRenApplication.METERS_PER_DEGREE_LATITUDE
                    )

                val lengthLongitude: Double =
                    abs(
                        (tempUnit.getMaxLongitude() - tempUnit.minLongitude)
                                * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(
                            tempUnit.getMaxLatitude()
                        )
                    )
                length = (max(lengthLatitude, lengthLongitude) / 2) * 2
            }
            overlayLocation = tempUnit.overlayLocation

            if (pivotMap != null) {
                // The unit graphic is centred on overlayLocation, 2 * length meters wide, at the
                // default z-index below the field overlays.
                pivotMap!!.addGroundOverlay(
                    GroundOverlayOptions()
                        .image(BitmapDescriptorFactory.fromBitmap(tempUnit.drawAngleEditorOverlayBitmap()))
                        .position(
                            LatLng(overlayLocation.latitude, overlayLocation.longitude),
                            (2 * length).toFloat()
                        )
                )
            }

            if (tempUnit.showAngleIndicators) {
                // Angle indicators get their own 1024 by 1024 bitmap, drawn 4 * length wide and
                // raised to z-index 20, above the field overlays at 10.
                val bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888)
                tempUnit.drawAngleIndicators(Canvas(bmp))

                var mapOverlay: GroundOverlay? = null
                if (pivotMap != null) {
                    mapOverlay = pivotMap!!.addGroundOverlay(
                        GroundOverlayOptions()
                            .image(BitmapDescriptorFactory.fromBitmap(bmp))
                            .position(
                                LatLng(overlayLocation.latitude, overlayLocation.longitude),
                                (4 * length).toFloat()
                            )
                    )
                }
                mapOverlay!!.zIndex = 20f
            }

            // The field overlay is drawn last, after length and overlayLocation are set.
            drawMapOverlays()
        }
    }

    fun drawMapOverlays() {
        if (pivotMap == null) {
            return
        }

        // Remove the previous list of overlays.
        for (anOverlay in overlays) {
            anOverlay.remove()
        }
        overlays.clear()
        selectedOverlays.clear()

        if (bmp == null) {
            bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888)
            canvas = Canvas(bmp!!)
            canvas!!.save()
        } else {
            // Drawing transparent in MULTIPLY mode multiplies every pixel by zero, wiping the
            // previous line while keeping the same bitmap and canvas.
            canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY)
        }

        if (selectedBmp == null) {
            selectedBmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888)
            selectedCanvas = Canvas(selectedBmp!!)
            selectedCanvas!!.save()
        } else {
            selectedCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY)
        }

        addEndgunOverlays()
    }


    fun addEndgunOverlays() {
        val angle1 = doubleArrayOf(fieldinfoarray[1].toDouble())
        val angle2 = doubleArrayOf(fieldinfoarray[2].toDouble())
        // The begin-to-end line is drawn onto bmp in the colour named by colourValue.
        tempUnit.drawEndgunLineOverlayBitmap(canvas, angle1[0], angle2[0], getColorFromColorName())

        var pivotOverlay: GroundOverlay? = null
        if (bmp != null) {
            val gOverlayOptions = GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(bmp!!))
                .position(
                    LatLng(overlayLocation.latitude, overlayLocation.longitude),
                    (2 * length).toFloat()
                )

            if (pivotMap != null) {
                pivotOverlay = pivotMap!!.addGroundOverlay(gOverlayOptions)
            }
        }
        // z-index 10 places it above the unit graphic and below the angle indicators.
        pivotOverlay!!.zIndex = 10f
        overlays.add(pivotOverlay)


        var selectedPivotOverlay: GroundOverlay? = null
        if (selectedBmp != null) {
            val selectedDescriptor = BitmapDescriptorFactory.fromBitmap(selectedBmp!!)
            val selectedOptions = GroundOverlayOptions()
                .image(selectedDescriptor)
                .position(
                    LatLng(overlayLocation.latitude, overlayLocation.longitude),
                    (2 * length).toFloat()
                )

            if (pivotMap != null) {
                selectedPivotOverlay = pivotMap!!.addGroundOverlay(selectedOptions)
            }
        }
        selectedPivotOverlay!!.zIndex = 10f
        overlays.add(selectedPivotOverlay)
        // 1 is the position of selectedPivotOverlay within overlays.
        selectedOverlays.add(1)
    }

    /**
     * Turns the my-location layer on or off as asked, but only when both location permissions are
     * granted; without them it is forced off. It reads pivotMap with !!, so it must run after the
     * map is ready, as the initMapView callback does.
     */
    fun enableLocationOnMap(enable : Boolean) {
        if (
            ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            pivotMap!!.isMyLocationEnabled = enable
        }
        else {
            pivotMap!!.isMyLocationEnabled = false
        }
    }
}
