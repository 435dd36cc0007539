package com.torvotor.valley365.fragments

import android.content.Intent
import android.content.IntentFilter
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torvotor.valley365.activities.AddEditFieldDescriptionsActivity
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.dataobjects.FieldInformation
import com.torvotor.valley365.listners.OnClickListner
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class MainConfigFragmentNew : Fragment(), MainConfigAdapterNew.ChildSelectionListener,
    MainFieldInformationAdapter.ChildSelectionListener,
    MainFieldInformationAdapter.OnGroupListener, OnClickListner {
    lateinit var tempUnit: Unit

    /**
     * Up to five decimals with trailing zeros dropped, for example 41.2345678 gives "41.23457" and
     * 41.5 gives "41.5". Symbols follow the default locale.
     */
    private val df = DecimalFormat("#.#####")
    /**
     * Whole numbers with grouping, for example 1234.6 gives "1,235" in an English locale.
     */
    private val df0 = DecimalFormat("#,##0")

    /**
     * Section titles in display order. Each title keys its rows in listDataChild.
     */
    private var listDataHeader: ArrayList<String> = ArrayList()
    /**
     * Each row is three strings: label, displayed value, and the field type text that picks the
     * widget.
     */
    private var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap()

    /**
     * Index of the header the next section will add. It starts at 0 and is reset in updateUnit.
     */
    private var setsectionPosition = 0
    /**
     * Remembers which field description was sent to the editor.
     */
    private var selecteditemposition = 0
    private var configAdapter: MainConfigAdapterNew? = null






    private fun setupMiscellaneousSection() {
        val data: ArrayList<ArrayList<String>> = ArrayList()
        // Only the FieldCommander branch adds rows. A CommanderVP or IconLink unit that is not a
        // FieldCommander leaves data empty, so the Misc header is skipped.
        if (::tempUnit.isInitialized && tempUnit.isFieldCommander || tempUnit.isCommanderVP || tempUnit.isIconLink) {
            if (tempUnit.isFieldCommander && !tempUnit.isFCV) {
                val settingsString1: ArrayList<String> = ArrayList()
                settingsString1.add(getString(R.string.relay_2_control_title))
                settingsString1.add(tempUnit.relay2.getDisplayString(activity))
                settingsString1.add(
                    mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString1)
            }
            if (tempUnit.isFieldCommander) {
                // The placeholder is replaced by the cast below. The cast assumes any unit
                // reporting isFieldCommander is a FieldCommander instance.
                var FieldCommander = FieldCommander()
                if (tempUnit.isFieldCommander) {
                    FieldCommander = tempUnit as FieldCommander
                }
                if (!tempUnit.isFCV) {
                    val settingsString1: ArrayList<String> = ArrayList()
                    settingsString1.add(getString(R.string.saftey_speed_endgun_message))
                    settingsString1.add(FieldCommander.srse.toString())
                    settingsString1.add(
                        mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(
                            activity
                        )
                    )
                    data.add(settingsString1)
                    val settingsString2: ArrayList<String> = ArrayList()
                    settingsString2.add(getString(R.string.water_endgun_message))
                    settingsString2.add(FieldCommander.wre.toString())
                    settingsString2.add(
                        mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(
                            activity
                        )
                    )
                    data.add(settingsString2)
                    val settingsString3: ArrayList<String> = ArrayList()
                    settingsString3.add(getString(R.string.water_speed_message))
                    settingsString3.add(FieldCommander.w2cp.toString())
                    settingsString3.add(
                        mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(
                            activity
                        )
                    )
                    data.add(settingsString3)
                }
                val settingsStringS: ArrayList<String> = ArrayList()
                settingsStringS.add(getString(R.string.show_estimate_title))
                settingsStringS.add(FieldCommander.hideEstimatedRate.toString())
                settingsStringS.add(
                    mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsStringS)
            }
        }
        if (data.size > 0) {
            listDataHeader.add(getString(R.string.misc_title))
            // The map key is the header at setsectionPosition, so the counter must equal the index
            // of the header added just above. Incrementing it afterwards keeps it in step for the
            // next section.
            listDataChild[listDataHeader[setsectionPosition]] = data
            setsectionPosition++
        }
    }

    private fun setupMapandLocationSection() {
        val data: ArrayList<ArrayList<String>> = ArrayList()
        if (::tempUnit.isInitialized && tempUnit.isWeatherTrac || tempUnit.isValleyPumpController && tempUnit.isEnhanced) {
            // This assumes every unit passing the condition above is a SerialUnit; any other type
            // throws ClassCastException.
            val serialController = tempUnit as SerialUnit

            val settingsString1: ArrayList<String> = ArrayList()
            settingsString1.add(getString(R.string.latitude))
            // Coordinates are shown with up to five decimals and a degree sign; the row is an
            // editable field.
            settingsString1.add(df.format(serialController.latitude) + "°")
            settingsString1.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString1)
            val settingsString2: ArrayList<String> = ArrayList()
            settingsString2.add(getString(R.string.longitude))
            settingsString2.add(df.format(serialController.longitude) + "°")
            settingsString2.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString2)

            val settingsString3: ArrayList<String> = ArrayList()
            settingsString3.add(getString(R.string.set_location))
            // Button rows carry an empty value because only the label is shown.
            settingsString3.add("")
            settingsString3.add(
                mainconfigSettingFiledType.BUTTON_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString3)
        }
        if (data.size > 0) {
            listDataHeader.add(getString(R.string.map_location_title))
            // The key is the header at setsectionPosition, and this method never advances that
            // counter.
            listDataChild[listDataHeader[setsectionPosition]] = data
        }
    }

    private fun setupPivotControllerMapandLocationSection() {
        val data: ArrayList<ArrayList<String>> = ArrayList()
        if (!::tempUnit.isInitialized) return
        // This cast runs before any type check, so any initialized unit that is not a
        // PivotController throws ClassCastException here, even if no rows would be added.
        val tempPivotController = tempUnit as PivotController
        if (tempUnit.isFieldCommander || tempUnit.isPrecisionLink || tempUnit.isCommanderVP) {
            val settingsString1: ArrayList<String> = ArrayList()
            settingsString1.add(getString(R.string.gps_latitude))
            settingsString1.add(df.format(tempUnit.latitude) + "°")
            settingsString1.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString1)
            val settingsString2: ArrayList<String> = ArrayList()
            settingsString2.add(getString(R.string.gps_longitude))
            settingsString2.add(df.format(tempUnit.longitude) + "°")
            settingsString2.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString2)
        } else if (tempUnit.isIconLink) {
            val settingsString: ArrayList<String> = ArrayList()
            if (tempPivotController.lateral == lateralType.CIRCLE) {
                settingsString.add(getString(R.string.pivot_gps_latitude))
            } else {
                settingsString.add(getString(R.string.linear_gps_latitude))
            }
            settingsString.add(df.format(tempUnit.latitude) + "°")
            settingsString.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString)

            val settingsString1: ArrayList<String> = ArrayList()
            if (tempPivotController.lateral == lateralType.CIRCLE) {
                settingsString1.add(getString(R.string.pivot_gps_longitude))
            } else {
                settingsString1.add(getString(R.string.linear_gps_longitude))
            }
            settingsString1.add(df.format(tempUnit.longitude) + "°")
            settingsString1.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString1)
        }
        // Angle limits and road-angle rows only apply to circular pivots, not laterals.
        if (tempPivotController.lateral == lateralType.CIRCLE) {
            val settingsString2: ArrayList<String> = ArrayList()
            settingsString2.add(getString(R.string.graphical_min_angle_title))
            settingsString2.add(tempPivotController.min_angle + "°")
            settingsString2.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString2)
            val settingsString3: ArrayList<String> = ArrayList()
            settingsString3.add(getString(R.string.graphical_max_angle_title))
            settingsString3.add(tempPivotController.max_angle + "°")
            settingsString3.add(
                mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString3)
            val settingsString4: ArrayList<String> = ArrayList()
            settingsString4.add(getString(R.string.show_pivot_road_angle_title))
            // Concatenation turns the boolean into "true" or "false" for the toggle.
            settingsString4.add("" + tempPivotController.roadAngleEnabled)
            settingsString4.add(
                mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString4)
            val settingsString5: ArrayList<String> = ArrayList()
            settingsString5.add(getString(R.string.pivot_road_angle_title))
            settingsString5.add(df0.format(tempPivotController.roadAngle) + "°")
            // The road angle is editable only while the road angle is enabled; otherwise it is
            // read-only text.
            if (tempPivotController.roadAngleEnabled) {
                settingsString5.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
            } else {
                settingsString5.add(
                    mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(
                        activity
                    )
                )
            }
            data.add(settingsString5)
        }

        if (tempUnit.isFieldCommander || tempUnit.isPrecisionLink || tempUnit.isCommanderVP) {
            val settingsString1: ArrayList<String> = ArrayList()
            if (tempPivotController.lateral == lateralType.CIRCLE) {
                settingsString1.add(getString(R.string.set_center_title))
            } else {
                settingsString1.add(getString(R.string.set_corners_title))
            }
            settingsString1.add("")
            settingsString1.add(
                mainconfigSettingFiledType.BUTTON_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString1)
        } else if (tempUnit.isIconLink) {
            val settingsString1: ArrayList<String> = ArrayList()
            if (tempPivotController.lateral == lateralType.CIRCLE) {
                settingsString1.add(getString(R.string.set_center_title))
            } else {
                settingsString1.add(getString(R.string.set_linear_corners_title))
            }
            settingsString1.add("")
            settingsString1.add(
                mainconfigSettingFiledType.BUTTON_FIELD.toString(
                    activity
                )
            )
            data.add(settingsString1)

            // Swing-universal units get three rows per pivot point A to D: latitude, longitude and
            // a set button, so twelve rows in total.
            if (tempPivotController.isSwingUniversal) {
                val settingsString2: ArrayList<String> = ArrayList()
                settingsString2.add(getString(R.string.gps_latitude_piva))
                settingsString2.add(df.format(tempUnit.pivotALatitude) + "°")
                settingsString2.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString2)
                val settingsString3: ArrayList<String> = ArrayList()
                settingsString3.add(getString(R.string.gps_longitude_piva))
                settingsString3.add(df.format(tempUnit.pivotALongitude) + "°")
                settingsString3.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString3)
                val settingsString4: ArrayList<String> = ArrayList()
                settingsString4.add(getString(R.string.set_center_pivota_title))
                settingsString4.add("")
                settingsString4.add(
                    mainconfigSettingFiledType.BUTTON_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString4)
                val settingsString5: ArrayList<String> = ArrayList()
                settingsString5.add(getString(R.string.gps_latitude_pivb))
                settingsString5.add(df.format(tempUnit.pivotBLatitude) + "°")
                settingsString5.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString5)
                val settingsString6: ArrayList<String> = ArrayList()
                settingsString6.add(getString(R.string.gps_longitude_pivb))
                settingsString6.add(df.format(tempUnit.pivotBLongitude) + "°")
                settingsString6.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString6)
                val settingsString7: ArrayList<String> = ArrayList()
                settingsString7.add(getString(R.string.set_center_pivotb_title))
                settingsString7.add("")
                settingsString7.add(
                    mainconfigSettingFiledType.BUTTON_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString7)

                val settingsString8: ArrayList<String> = ArrayList()
                settingsString8.add(getString(R.string.gps_latitude_pivc))
                settingsString8.add(df.format(tempUnit.pivotCLatitude) + "°")
                settingsString8.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString8)
                val settingsString9: ArrayList<String> = ArrayList()
                settingsString9.add(getString(R.string.gps_longitude_pivc))
                settingsString9.add(df.format(tempUnit.pivotCLongitude) + "°")
                settingsString9.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString9)
                val settingsString10: ArrayList<String> = ArrayList()
                settingsString10.add(getString(R.string.set_center_pivotc_title))
                settingsString10.add("")
                settingsString10.add(
                    mainconfigSettingFiledType.BUTTON_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString10)

                val settingsString11: ArrayList<String> = ArrayList()
                settingsString11.add(getString(R.string.gps_latitude_pivd))
                settingsString11.add(df.format(tempUnit.pivotDLatitude) + "°")
                settingsString11.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString11)
                val settingsString12: ArrayList<String> = ArrayList()
                settingsString12.add(getString(R.string.gps_longitude_pivd))
                settingsString12.add(df.format(tempUnit.pivotDLongitude) + "°")
                settingsString12.add(
                    mainconfigSettingFiledType.EDITTEXT_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString12)
                val settingsString13: ArrayList<String> = ArrayList()
                settingsString13.add(getString(R.string.set_center_pivotd_title))
                settingsString13.add("")
                settingsString13.add(
                    mainconfigSettingFiledType.BUTTON_FIELD.toString(
                        activity
                    )
                )
                data.add(settingsString13)
            }
        }
        if (data.size > 0) {
            listDataHeader.add(getString(R.string.map_location_title))
            // The key is the header at setsectionPosition, and this method never advances that
            // counter.
            listDataChild[listDataHeader[setsectionPosition]] = data
        }
    }




    override fun onResume() {
        super.onResume()
        if (::tempUnit.isInitialized) {
            // The adapter is only rebuilt here for SerialUnit units; other unit types keep their
            // existing rows.
            if (tempUnit is SerialUnit) {
                updateConfigAdapter()
            }
        }
        LocalBroadcastManager.getInstance(
            requireActivity()
        ).registerReceiver(
            readingReceiver,
            IntentFilter(getString(R.string.kManagedRefreshCompleteBroadcast))
        )
        LocalBroadcastManager.getInstance(
            requireActivity()
        ).registerReceiver(
            unitSelectedReceiver,
            IntentFilter(getString(R.string.kUpdateUnitBroadcast))
        )
        LocalBroadcastManager.getInstance(
            requireActivity()
        ).registerReceiver(
            readingReceiver,
            IntentFilter(getString(R.string.kDataRefreshedBroadcast))
        )
        // Data may have changed while paused, so the list is redrawn on every resume.
        if (configAdapter != null) {
            configAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onDetach() {
        super.onDetach()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(
            readingReceiver
        )
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(
            unitSelectedReceiver
        )
    }

    fun updateUnit() {
        thisUnit = (requireActivity().application as RenraRenApplication).currentUnit
        tempUnit = thisUnit.copy()
        // A pending tempUnit held by the application takes priority over a copy of currentUnit, so
        // edits in progress survive a unit refresh.
        if ((requireActivity().application as RenraRenApplication).tempUnit != null) tempUnit =
            (requireActivity().application as RenraRenApplication).tempUnit.copy() else tempUnit =
            thisUnit.copy()
        // Counter, headers and rows are cleared together before rebuilding. Otherwise sections
        // would be appended a second time and the counter would point past the new headers.
        setsectionPosition = 0
        listDataHeader.clear()
        listDataChild.clear()
        isRequiredValueExist = false
        setSectionNumbers()
        // This throws if configAdapter has not been created yet, so call it only after the adapter
        // exists.
        configAdapter!!.notifyDataSetChanged()
    }

    override fun onFieldInfoGroupItemClick(groupposition: Int) {
        // At ten or more field descriptions the editor is not opened; only the shared flag records
        // that the limit was reached.
        if (tempUnit.fieldinformation.size >= 10) {
            isFieldDescriptionsLimitReached = true
        } else {
            isFieldDescriptionsLimitReached = false
            presentToEditorActivity(groupposition, 0)
        }
    }

    override fun onFieldInfoChildClick(
        selectedGroupIndex: Int,
        selectedChildIndex: Int,
        resValue: String,
        selectedPositionFiled: Int
    ) {
        // Editing is indexed by the child position alone; the group index and value are not used.
        presentToEditorActivity(selectedChildIndex, 1)
    }

    fun presentToEditorActivity(position: Int, neworEditoption: Int) {
        selecteditemposition = position
        val feildingsession: ArrayList<Any?> = ArrayList()
        // Both modes fill the same nine slots in the same order: id, start angle, stop angle,
        // begin date, mid date, end date, color, description, variety. The "addoreditname" extra
        // tells the editor which mode produced them.
        when (neworEditoption) {
            0 -> {
                // New entries start with an empty id, both angles "0", today's date for all three
                // dates, color "255,0,0" and empty description and variety.
                feildingsession.add("")
                feildingsession.add("0")
                feildingsession.add("0")
                feildingsession.add(todayDate())
                feildingsession.add(todayDate())
                feildingsession.add(todayDate())
                feildingsession.add("255,0,0")
                feildingsession.add("")
                feildingsession.add("")
            }

            1 -> {
                // If position is outside fieldinformation, nothing is added and an empty list is
                // sent to the editor.
                for (i in 0 until tempUnit.fieldinformation.size) {
                    if (position == i) {
                        val fieldinformation =
                            tempUnit.fieldinformation[i] as FieldInformation
                        feildingsession.add(fieldinformation.fid)
                        feildingsession.add(fieldinformation.start_angle)
                        feildingsession.add(fieldinformation.stop_angle)
                        feildingsession.add(fieldinformation.begindate)
                        feildingsession.add(fieldinformation.middate)
                        feildingsession.add(fieldinformation.enddate)
                        feildingsession.add(fieldinformation.color)
                        feildingsession.add(fieldinformation.description)
                        feildingsession.add(fieldinformation.variety)
                    }
                }
            }
        }
        val i = Intent(activity, AddEditFieldDescriptionsActivity::class.java)
        i.putExtra("addoreditname", neworEditoption)
        // The list goes into the Intent as a Serializable ArrayList, so every element must be
        // Serializable; the strings and FieldInformation fields added above have to stay that way.
        i.putExtra("fieldinformation", feildingsession)
        // The editor's result comes back through this fragment with request code 21.
        startActivityForResult(i, 21)
    }

    private fun todayDate(): String {
        // The pattern comes from a string resource and uses the default locale. A new formatter is
        // built on each call.
        val dateFormat: DateFormat = SimpleDateFormat(getString(R.string.yyyy_mm_dd_format))
        // get current date time with Date()
        val date = Date()
        return dateFormat.format(date)
    }

    companion object {
        /**
         * Held in the companion object, so the value is shared by every instance of this fragment
         * and outlives any single one.
         */
        private var isRequiredValueExist = false

        /**
         * Set on each group click from the current field description count and shared across
         * instances.
         */
        private var isFieldDescriptionsLimitReached = false
    }
}
