/*
 * Resolves the colors and stroke cap used to draw pivots and map areas. Most getters choose
 * between a Valley resource and an agsense resource by checking the application's
 * deviceStatusTheme, while the rest always read one fixed resource. Nothing is cached: each read
 * calls Resources.getColor again and checks the theme again, so a theme change shows up on the
 * next access. Every color is passed a null Theme, so only the color resource itself is resolved.
 * Construction needs a context whose application object is the expected application class, as
 * thisApp documents.
 */
package com.torvotor.valley365.utilities

import android.content.Context
import android.graphics.Paint
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * Holds the context, so instances live no longer than the callers that own that context.
 */
class ColorManager(val context: Context) {
    /**
     * The application object must be a RenraRenApplication. Any other Application type throws
     * ClassCastException when this is constructed.
     */
    val thisApp = context.applicationContext as RenraRenApplication

    /**
     * Under any theme other than the Valley one, this getter and the other three run getters that
     * follow it all return on_agsensePivotColor. In that theme, wet, wet-aux, dry and dry-aux runs
     * look the same.
     */
    val runWetPivotColor: Int
        get() =
        if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
            context.resources.getColor(R.color.runWet_valleyPivotColor, null)
        else
            context.resources.getColor(R.color.on_agsensePivotColor, null)
    /**
     * Has no theme branch, so the irrigated color is the same under both themes.
     */
    val runWetIrrigatedColor: Int
        get() = context.resources.getColor(R.color.runWet_irrigated_valleyPivotColor, null)

    val runWetAuxPivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.runWetAux_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.on_agsensePivotColor, null)
    /**
     * Like runWetIrrigatedColor, this reads one resource whatever the theme is.
     */
    val runWetAuxIrrigatedColor: Int
        get() = context.resources.getColor(R.color.runWetAux_irrigated_valleyPivotColor, null)

    val runDryPivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.runDry_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.on_agsensePivotColor, null)
    val runDryAuxPivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.runDryAux_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.on_agsensePivotColor, null)
    /**
     * Idle, off, angle, sis, wfp, road and eg1 to eg4 each have their own Valley and agsense
     * resource, picked by the theme check.
     */
    val idlePivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.idle_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.idle_agsensePivotColor, null)
    val offPivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.off_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.off_agsensePivotColor, null)
    /**
     * Both branches name comm_valleyPivotColor, so the theme makes no difference to the result.
     */
    val commPivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.comm_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.comm_valleyPivotColor, null)
    val anglePivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.angle_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.angle_agsensePivotColor, null)
    val sisPivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.sis_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.sis_agsensePivotColor, null)
    /**
     * This and the getters from aux1PivotColor to arrowPivotColor read a single resource each,
     * with no theme check.
     */
    val otpPivotColor: Int
        get() = context.resources.getColor(R.color.ot_position_color, null)
    /**
     * Both branches name ar_agsensePivotColor, so the same color is returned under either theme.
     */
    val arPivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.ar_agsensePivotColor, null)
            else
                context.resources.getColor(R.color.ar_agsensePivotColor, null)
    val wfpPivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.wfp_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.wfp_agsensePivotColor, null)
    val roadPivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.road_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.road_agsensePivotColor, null)
    val eg1PivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.eg1_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.eg1_agsensePivotColor, null)
    val eg2PivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.eg2_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.eg2_agsensePivotColor, null)
    val eg3PivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.eg3_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.eg3_agsensePivotColor, null)
    val eg4PivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.eg4_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.eg4_agsensePivotColor, null)
    val aux1PivotColor: Int
        get() = context.resources.getColor(R.color.aux1_agsensePivotColor, null)
    val aux2PivotColor: Int
        get() = context.resources.getColor(R.color.aux2_agsensePivotColor, null)
    val pumpPivotColor: Int
        get() = context.resources.getColor(R.color.pump_agsensePivotColor, null)
    val outerStrokePivotColor: Int
        get() = context.resources.getColor(R.color.outerStroke_agsensePivotColor, null)
    val programPivotColor: Int
        get() = context.resources.getColor(R.color.programRunning_valleyPivotColor, null)
    val arrowPivotColor: Int
        get() = context.resources.getColor(R.color.arrow_valleyPivotColor, null)
    /**
     * The inactive arc fill is chosen per theme in the same way as the state colors.
     */
    val inactiveArcFillPivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.inactiveArcFill_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.inactiveArcFill_agsensePivotColor, null)
    /**
     * Reads the same two inactiveArcFill resources as inactiveArcFillPivotColor, so both getters
     * always return equal values.
     */
    val activeArcFillPivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.inactiveArcFill_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.inactiveArcFill_agsensePivotColor, null)
    /**
     * Fills the pivot area drawn on the map, using a color chosen by theme.
     */
    val mapPivotAreaPivotColor: Int
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                context.resources.getColor(R.color.mapPivotArea_valleyPivotColor, null)
            else
                context.resources.getColor(R.color.mapPivotArea_agsensePivotColor, null)
    /**
     * The field area always uses secondary_black, under either theme.
     */
    val mapFieldAreaColor: Int
        get() = context.resources.getColor(R.color.secondary_black, null)
    /**
     * The Valley theme gets BUTT, which ends strokes exactly at their endpoints. Every other theme
     * gets ROUND, which extends each end by half the stroke width with a rounded cap.
     */
    val lineCapStyle: Paint.Cap
        get() =
            if (thisApp.deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME)
                Paint.Cap.BUTT
            else
                Paint.Cap.ROUND
}
