/*
 * Shows a titled screen for one of several sensor or pivot settings, chosen by an integer passed
 * in the launch extras under "ElementsFrom". On phones the screen is locked to portrait. Before
 * the layout is set, the status bar and action bar are painted primary blue and the up arrow is
 * turned on. The title is then picked by a when on that integer. The home arrow simply finishes
 * the screen, with no result set.
 */
package com.torvotor.valley365.activities

import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import net.renraren.wagnetmobile.R

class PivotTypesActivity : AppCompatActivity() {
    /**
     * Only read once, to pick the action bar title.
     */
    var sessionId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Precondition: the launcher must supply extras holding an Int under "ElementsFrom", or
        // the !! or the cast throws.
        val extras = intent.extras!!
        sessionId = extras.get("ElementsFrom") as Int
        setTitleActionBar(sessionId)
        setContentView(R.layout.activity_pivot_types)
    }

    private fun setTitleActionBar(value: Int) {
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Clearing the translucent flag and enabling system bar backgrounds lets the
        // statusBarColor below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.primary_blue, null)
        // Throws if the activity theme provides no action bar.
        val actionBar = supportActionBar!!
        actionBar.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.primary_blue, null)))
        actionBar.setStackedBackgroundDrawable(ColorDrawable(resources.getColor(R.color.primary_blue, null)))
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        // value identifies the sensor setting that opened this screen
        when (value) {
            1 -> actionBar.title = getString(R.string.pivot_type_title)
            // The number is joined without a space: value 10 gives the analog title followed by
            // "3".
            8 -> actionBar.title = getString(R.string.analog_title) + "1"
            9 -> actionBar.title = getString(R.string.analog_title) + "2"
            10 -> actionBar.title = getString(R.string.analog_title) + "3"
            11 -> actionBar.title = getString(R.string.analog_title) + "4"
            12 -> actionBar.title = getString(R.string.analog_title) + "5"
            13 -> actionBar.title = getString(R.string.analog_title) + "6"
            14 -> actionBar.title = getString(R.string.digital_title) + "1"
            15 -> actionBar.title = getString(R.string.digital_title) + "2"
            // Values 16 and 17 both show the duty cycle period title. A value not listed here
            // leaves the default title unchanged.
            16 -> actionBar.title = getString(R.string.duty_cycle_period)
            17 -> actionBar.title = getString(R.string.duty_cycle_period)
            4 -> actionBar.title = getString(R.string.pressure_sensor_title)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
