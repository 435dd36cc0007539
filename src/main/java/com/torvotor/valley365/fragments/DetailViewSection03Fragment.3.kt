package com.torvotor.valley365.fragments

import android.widget.ImageView
import android.widget.LinearLayout
import com.torvotor.valley365.activities.DetailViewActivity
import com.torvotor.valley365.connectors.SchedulingV365Api

// Holds the view references for the root zone layers and images, and the lazily created scheduling API client.
class DetailViewSection03Fragment : FieldSelectionFragment(), DetailViewActivity.RootZoneDataReceiver {

    /**
     * Being lateinit, any layer read before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootZoneLayer1: LinearLayout
    lateinit var rootZoneLayer2: LinearLayout
    lateinit var rootZoneLayer3: LinearLayout
    lateinit var rootZoneLayer4: LinearLayout
    lateinit var rootZoneLayer5: LinearLayout
    lateinit var rootZoneLayer6: LinearLayout
    lateinit var rootZoneLayer7: LinearLayout
    lateinit var rootZoneLayer8: LinearLayout
    lateinit var rootZoneLayer9: LinearLayout
    lateinit var rootZoneLayer10: LinearLayout
    lateinit var rootZoneLayer11: LinearLayout
    lateinit var rootZoneLayer12: LinearLayout


    /**
     * Each image follows the same rule: assign before first read.
     */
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

    /**
     * This class holds color views only for layers 6 to 12.
     */
    lateinit var layer_color6: ImageView
    lateinit var layer_color7: ImageView
    lateinit var layer_color8: ImageView
    lateinit var layer_color9: ImageView
    lateinit var layer_color10: ImageView
    lateinit var layer_color11: ImageView
    lateinit var layer_color12: ImageView

    /**
     * Built on first access rather than with the fragment; Kotlin's default lazy is synchronized,
     * so concurrent first reads share one instance.
     */
    private val schedulingV365Api: SchedulingV365Api by lazy { SchedulingV365Api() }

}
