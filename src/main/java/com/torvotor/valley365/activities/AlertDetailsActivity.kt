/*
 * Shows one alert's details, taken from the launching intent's extras, and can open the matching
 * device screen. onCreate reads the extras into the public fields, then initView copies them into
 * the layout's text views and appends two text views per recipient. The show-device button looks
 * up a unit by the alert's serial on the application object and marks it as the current unit
 * there, then starts the tablet or phone device activity; when no unit matches, only a toast
 * appears.
 */
package com.torvotor.valley365.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.torvotor.valley365.dataobjects.Recipients
import com.torvotor.valley365.dataobjects.parseAndFormatDateTime

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class AlertDetailsActivity : BaseActivity() {

    /**
     * Each field below is set from an intent extra in onCreate and stays null when that extra is
     * absent.
     */
    var alertName: String? = null
    var deviceName: String? = null
    var serial: String? = null
    var dateCreated: String? = null
    var alertStatus: String? = null
    var recipientsList: ArrayList<Recipients>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are locked to portrait before the layout is set; tablets keep free rotation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_alert_details)

        val actionBar = supportActionBar
        actionBar?.title = getString(R.string.alert_details_title)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)

        alertName = intent.getStringExtra("selectedAlertName")
        deviceName = intent.getStringExtra("selectedDeviceName")
        serial = intent.getStringExtra("selectedSerial")
        dateCreated = intent.getStringExtra("selectedAlertDate")
        alertStatus = intent.getStringExtra("selectedAlertMsg")
        recipientsList = intent.extras?.getParcelableArrayList("selectedAlertRecipients")

        initView()

        findViewById<Button>(R.id.btn_show_device).setOnClickListener {
            // The target activity is picked from the isTablet resource, so a tablet opens the
            // tablet device screen.
            val mIntent: Intent = if (resources.getBoolean(R.bool.isTablet))
                Intent(this, DeviceTabletActivity::class.java)
            else
                Intent(this, DeviceActivity::class.java)

            val application: RenraRenApplication = application as RenraRenApplication

            val matchingUnit = application.getUnitWithSerial(serial)
            if (matchingUnit != null) {
                // The current unit is set on the shared application object before the device
                // screen is launched.
                application.setCurrentUnit(matchingUnit.identifier)
                startActivity(mIntent)
            } else Toast.makeText(this, "This device isn't available!", Toast.LENGTH_SHORT).show()
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.alert_details_name).text = alertName
        findViewById<TextView>(R.id.alert_details_device).text = deviceName
        // A null date stays null; otherwise the text comes from parseAndFormatDateTime.
        findViewById<TextView>(R.id.alert_details_date).text = dateCreated?.let { parseAndFormatDateTime(it) }
        findViewById<TextView>(R.id.alert_details_Status_data).text = alertStatus

        // A null recipient list adds nothing; for example, three recipients append six views, each
        // name followed by its contact, after the views already in alert_details_layout.
        val size = recipientsList?.size
        if (size != null) {
            for (i in 0 until size) {
                val nameTextView = TextView(this)

                val contactTextView = TextView(this)

                val name: TextView = nameTextView
                val amount: TextView = contactTextView
                // The larger top padding on the name separates each recipient pair, while the
                // contact sits 2 px under its name.
                name.setPadding(10, 20, 0, 0)
                amount.setPadding(10, 2, 0, 0)
                name.setTextAppearance(android.R.style.TextAppearance_Medium)
                amount.setTextAppearance(android.R.style.TextAppearance_Medium)
                name.setTextColor(resources.getColor(R.color.agsense_dark_text_color))
                name.text = recipientsList!![i].name
                amount.text = recipientsList!![i].contact
                name.gravity = Gravity.START
                name.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                amount.gravity = Gravity.START
                amount.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

                findViewById<LinearLayout>(R.id.alert_details_layout).addView(name)
                findViewById<LinearLayout>(R.id.alert_details_layout).addView(amount)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up closes this screen; every item, including Up, still reaches the superclass, whose
            // return value is passed back.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
