/*
 * Hosts the device-sharing screens in a navigation host, with the action bar following the
 * navigation controller. It keeps public state read from the launching intent: the shared-user
 * list and the add-user flag, plus an update flag. It also exposes a loading bar that can be shown
 * and dismissed.
 */
package com.torvotor.valley365.accountmodule.ui.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.torvotor.valley365.accountmodule.data.model.DeviceSharedWithUser
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.databinding.ActivityDeviceSharingBinding

class DeviceSharingActivity: AppCompatActivity() {

    private lateinit var navHostFragment: NavHostFragment
    private lateinit var appBarConfiguration: AppBarConfiguration

    var binding: ActivityDeviceSharingBinding? = null
    var isUserListUpdated: Boolean = false
    var isAddUser: Boolean = false
    var sharedUserList: ArrayList<DeviceSharedWithUser> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeviceSharingBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        setupNavigationComponent()
        // Initialize Data
        intent.getParcelableArrayListExtra<DeviceSharedWithUser>("keyDeviceSharedUser")?.let { sharedUserList = it }
        isAddUser = intent.getBooleanExtra("keyIsAddUser", false)
    }

    private fun setupNavigationComponent(){
        // This must run after setContentView, because the nav host fragment is found in the
        // inflated layout.
        navHostFragment = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        val navController = navHostFragment.navController
        // Built with no top-level destinations, so every destination shows the up arrow.
        appBarConfiguration = AppBarConfiguration.Builder().build()
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up from any screen finishes the activity instead of popping the back stack.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    fun showLoadingBar(title: String) {
        binding?.loadingBarView?.setViewModel(title, false, true, false, -1, R.color.valley_gray_color)
        binding?.loadingBarView?.show()
    }

    fun dismissLoadingBar() {
        // Dismisses only while the bar is active, so repeat calls do nothing.
        if (binding?.loadingBarView?.isActive == true) {
            binding?.loadingBarView?.setViewModel("", false, true, true, 0, R.color.valley_gray_color)
            binding?.loadingBarView?.dismissImmediately()
        }
    }

}
