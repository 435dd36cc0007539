package com.torvotor.valley365.fragments

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvotor.valley365.activities.DetailViewActivity
import com.torvotor.valley365.connectors.RemoteApiCallScope
import com.torvotor.valley365.connectors.SchedulingV365Api
import com.torvotor.valley365.views.RootZoneView
import net.renraren.wagnetmobile.views.GraphContainerView
import net.renraren.wagnetmobile.views.LoadingView

/**
 * Receives root zone data as a DetailViewActivity.RootZoneDataReceiver. The views below are
 * lateinit, so a callback that runs before they are assigned throws
 * UninitializedPropertyAccessException.
 */
class DetailViewSection03Fragment: FieldSelectionFragment(), DetailViewActivity.RootZoneDataReceiver {

    /**
     * The default lazy above is synchronized, so concurrent first access still creates only one
     * SchedulingV365Api.
     */
    private lateinit var rootZoneView : RootZoneView

    // Created on first use
    private val schedulingV365Api by lazy { SchedulingV365Api() }

    // Root Zone View components
    lateinit var rootZoneLayer1 : LinearLayout
    /**
     * The twelve layouts and each later group of twelve share suffixes 1 to 12. Adding or removing
     * a layer means changing every group to keep them the same length.
     */
    lateinit var rootZoneLayer2 : LinearLayout
    lateinit var rootZoneLayer3 : LinearLayout
    lateinit var rootZoneLayer4 : LinearLayout
    lateinit var rootZoneLayer5 : LinearLayout
    lateinit var rootZoneLayer6 : LinearLayout
    lateinit var rootZoneLayer7 : LinearLayout
    lateinit var rootZoneLayer8 : LinearLayout
    lateinit var rootZoneLayer9 : LinearLayout
    lateinit var rootZoneLayer10 : LinearLayout
    lateinit var rootZoneLayer11 : LinearLayout
    lateinit var rootZoneLayer12 : LinearLayout


    /**
     * These lateinit fields are public with public setters, so code outside this fragment can read
     * or replace them.
     */
    lateinit var layer_1_Moisture: TextView
    lateinit var layer_2_Moisture: TextView
    lateinit var layer_3_Moisture: TextView
    lateinit var layer_4_Moisture: TextView
    lateinit var layer_5_Moisture: TextView
    lateinit var layer_6_Moisture: TextView
    lateinit var layer_7_Moisture: TextView
    lateinit var layer_8_Moisture: TextView
    lateinit var layer_9_Moisture: TextView
    lateinit var layer_10_Moisture: TextView
    lateinit var layer_11_Moisture: TextView
    lateinit var layer_12_Moisture: TextView

    lateinit var layer_color1 : ImageView
    lateinit var layer_color2 : ImageView
    lateinit var layer_color3 : ImageView
    lateinit var layer_color4 : ImageView
    lateinit var layer_color5 : ImageView
    lateinit var layer_color6 : ImageView
    lateinit var layer_color7 : ImageView
    lateinit var layer_color8 : ImageView
    lateinit var layer_color9 : ImageView
    lateinit var layer_color10 : ImageView
    lateinit var layer_color11 : ImageView
    lateinit var layer_color12 : ImageView

    lateinit var root_zone_image1: ImageView
    lateinit var root_zone_image2: ImageView
    lateinit var root_zone_image3: ImageView
    lateinit var root_zone_image4: ImageView
    lateinit var root_zone_image5: ImageView
    lateinit var root_zone_image6: ImageView
    lateinit var root_zone_image7: ImageView
    lateinit var root_zone_image8: ImageView
    lateinit var root_zone_image9: ImageView
    lateinit var root_zone_image10: ImageView
    lateinit var root_zone_image11: ImageView
    lateinit var root_zone_image12: ImageView

    lateinit var thickness1: TextView
    lateinit var thickness2: TextView
    lateinit var thickness3: TextView
    lateinit var thickness4: TextView
    lateinit var thickness5: TextView
    lateinit var thickness6: TextView
    lateinit var thickness7: TextView
    lateinit var thickness8: TextView
    lateinit var thickness9: TextView
    lateinit var thickness10: TextView
    lateinit var thickness11: TextView
    lateinit var thickness12: TextView

    lateinit var rootDepth: TextView

    private lateinit var periodDataText: TextView

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, as with
     * every lateinit field here.
     */
    private lateinit var remoteApiCallScope: RemoteApiCallScope
    private lateinit var loadingGraphView: LoadingView
    private lateinit var graphView: GraphContainerView

}
