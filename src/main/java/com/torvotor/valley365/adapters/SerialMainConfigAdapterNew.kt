package com.torvotor.valley365.adapters

import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.fragments.MainConfigFragmentNew

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * Configuration list for serial units (SerialUnit and its subclasses). MainConfigFragmentNew builds
 * the rows for either kind of unit, so the rows and view types are those of MainConfigAdapterNew.
 * The rows only serial units have (their name, links, grain bin, VFD, relays 1 and 2, soil probe,
 * power outputs, debounce times, analog probe lines, location) report the codes that the fragment's
 * onChildClick handles for them; every other row keeps the base adapter's handling.
 */
class SerialMainConfigAdapterNew(thisActivity: AppCompatActivity, mainConfigFragment: MainConfigFragmentNew) :
    MainConfigAdapterNew(thisActivity, mainConfigFragment) {

    /** Row title to the code of MainConfigFragmentNew.onChildClick. */
    private val serialCodes: Map<String, Int> by lazy {
        hashMapOf(
            thisActivity.getString(R.string.name_title) to 1,
            thisActivity.getString(R.string.power_output_5v_title) to 19,
            thisActivity.getString(R.string.power_output_12v_title) to 20,
            thisActivity.getString(R.string.airmar_weather_title) to 21,
            thisActivity.getString(R.string.latitude) to 51,
            thisActivity.getString(R.string.longitude) to 52,
            thisActivity.getString(R.string.set_location) to 53,
            thisActivity.getString(R.string.grain_bin_title) to 54,
            thisActivity.getString(R.string.vfd_title) to 55,
            thisActivity.getString(R.string.soil_moisture_probe_type_title) to 56,
            thisActivity.getString(R.string.relay_title) + " 1" to 57,
            thisActivity.getString(R.string.relay_title) + " 2" to 58,
            thisActivity.getString(R.string.device_links_title) to 59,
            thisActivity.getString(R.string.irrigation_links_title) to 59,
            thisActivity.getString(R.string.power_debounce_on_title) to 60,
            thisActivity.getString(R.string.power_debounce_off_title) to 61,
            thisActivity.getString(R.string.uv_title) to 62,
            thisActivity.getString(R.string.analog_soil_type_title) to 63,
            thisActivity.getString(R.string.full_refill_gauge_title) to 64,
            thisActivity.getString(R.string.temperature_compensation_title) to 65,
            thisActivity.getString(R.string.full_line_for_graph_title) to 66,
            thisActivity.getString(R.string.refill_line_for_graph_title) to 67,
            thisActivity.getString(R.string.stress_line_for_graph_title) to 68,
            thisActivity.getString(R.string.high_trigger_threshold_title) to 85
        )
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        super.onBindChildViewHolder(holder, groupPosition, childPosition)
        // Rows of a unit that does not allow configuration keep the base adapter's disabled state.
        if (listDataChild.size == 0 || !tempUnit.allowsConfig()) return
        val childHolder = holder as AgSenseViewHolders.CommonChildTextViewHolder
        val dataChild = listDataChild[listDataHeader[groupPosition]]!![childPosition]
        val code = serialCodes[dataChild[0].trim { it <= ' ' }] ?: return
        when (dataChild[2].trim { it <= ' ' }) {
            // A label opens the row's option screen; the choice comes back to the configuration
            // through the activity's onActivityResult.
            mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(thisActivity) -> childHolder.textLabel.setOnClickListener {
                unitSelected(childHolder, childHolder.textValue.text.toString(), code)
            }
            // As in the base adapter: Done with text reports it, then the field is emptied (its
            // hint shows the stored value).
            mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity) -> childHolder.textValue.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE && childHolder.textValue.text.toString().isNotEmpty()) {
                    unitSelected(childHolder, childHolder.textValue.text.toString(), code)
                    childHolder.textValue.clearFocus()
                    childHolder.textValue.setText("")
                }
                return@setOnEditorActionListener false
            }
            mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(thisActivity) -> childHolder.toggleValue.setOnClickListener {
                unitSelected(childHolder, childHolder.toggleValue.isChecked.toString(), code)
            }
            // The location button names its screen by its title (the set-centre screen's machine type).
            mainconfigSettingFiledType.BUTTON_FIELD.toString(thisActivity) -> childHolder.btnSetCentreCorner.setOnClickListener {
                unitSelected(childHolder, dataChild[0].trim { it <= ' ' }, code)
            }
        }
    }
}
