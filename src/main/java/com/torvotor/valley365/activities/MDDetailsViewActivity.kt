/*
 * Hosts the machine diagnostics details fragment under a toolbar that shows the current unit's
 * alias and the diagnostics title.
 */
package com.torvotor.valley365.activities

import android.os.Bundle
import com.torvotor.valley365.fragments.MDDeviceDetailsViewFragment
import net.renraren.wagnetmobile.R

open class MDDetailsViewActivity : MainConfigBaseActivity() {

    override fun getLayoutResourceId(): Int = R.layout.activity_mfd_device_details_view

    /**
     * The lookup runs on first access, so read this only after the base class has inflated the
     * layout from getLayoutResourceId.
     */
    val mdDeviceDetailsViewFragment by lazy {
       supportFragmentManager.findFragmentById(R.id.md_device_details_fragment) as MDDeviceDetailsViewFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar texts are set only when the current unit is available; otherwise they are
        // left unset here.
        if(isThisUnitInitialized()) {
            val deviceName = thisUnit.alias
            val title = getString(R.string.machine_diagnostics_title)
            setupToolBarTileAndSubTitle(deviceName, title)
        }
    }
}
