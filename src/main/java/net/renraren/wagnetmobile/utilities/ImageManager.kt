/*
 * Maps device states to drawable resource IDs for map pins. The irrigation getters pick a Valley
 * or AgSense drawable from the application's deviceStatusTheme. The non-irrigation getters return
 * one fixed drawable whatever the theme.
 */
package net.renraren.wagnetmobile.utilities

import android.content.Context
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class ImageManager(val context: Context) {

    /**
     * Construction throws ClassCastException unless the application object is a RenraRenApplication.
     */
    val thisApp:RenraRenApplication = context.applicationContext as RenraRenApplication

    /**
     * Each getter rereads the theme on every access, so a theme change made on the application
     * shows up on the next read without creating a new ImageManager.
     */
    val runWetPinIcon:Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                R.drawable.valley_irrigation_run_wet
            else
                R.drawable.agsense_irrigation_pump

    /**
     * Outside the Valley theme, run wet aux, run dry and run dry aux all resolve to the same
     * agsense_irrigation_run drawable, while run wet uses the pump drawable, so those three states
     * cannot be told apart by their pin in that theme.
     */
    val runWetAuxPinIcon:Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                R.drawable.valley_irrigation_run_wet_aux
            else
                R.drawable.agsense_irrigation_run

    val runDryPinIcon:Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                R.drawable.valley_irrigation_run_dry
            else
                R.drawable.agsense_irrigation_run

    val runDryAuxPinIcon:Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                R.drawable.valley_irrigation_run_dry_aux
            else
                R.drawable.agsense_irrigation_run

    val idlePinIcon:Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                R.drawable.valley_irrigation_idle
            else
                R.drawable.agsense_irrigation_idle

    val offPinIcon:Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                R.drawable.valley_irrigation_off
            else
                R.drawable.agsense_irrigation_off

    val commPinIcon:Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                R.drawable.valley_irrigation_com
            else
                R.drawable.agsense_irrigation_com

    /**
     * Non-irrigation pins have no theme variant; each one returns a single drawable regardless of
     * deviceStatusTheme.
     */
    val nonIrrigationCommPinIcon:Int
        get() = R.drawable.non_irrigation_com_pin

    val nonIrrigationIdlePinIcon:Int
        get() = R.drawable.non_irrigation_run_idle_pin

    val nonIrrigationOffPinIcon:Int
        get() = R.drawable.non_irrigation_off_pin

    val nonIrrigationOnPinIcon:Int
        get() = R.drawable.non_irrigation_on_pin

    val nonIrrigationRunWetPinIcon:Int
        get() = R.drawable.non_irrigation_run_wet_pin

    /**
     * Returns pin_solar_device, which is outside the non_irrigation drawable family the other
     * non-irrigation getters use.
     */
    val nonIrrigationSolorPinIcon:Int
        get() = R.drawable.pin_solar_device

}
