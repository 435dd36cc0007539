package com.torvotor.valley365.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvotor.valley365.activities.DetailViewActivity
import com.torvotor.valley365.views.RootZoneView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.views.GraphContainerView
import net.renraren.wagnetmobile.views.LoadingView

/**
 * Shows a root depth and up to twelve soil layer rows, each with a thickness, a moisture label, a
 * colour swatch and an image. Every view field is bound once in onCreateView.
 */
class DetailViewSection03Fragment : FieldSelectionFragment(), DetailViewActivity.RootZoneDataReceiver  {

    /**
     * These lateinit fields throw UninitializedPropertyAccessException if read before onCreateView
     * has run.
     */
    lateinit var rootDepth: TextView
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
    lateinit var layer_color1: ImageView
    lateinit var layer_color2: ImageView
    lateinit var layer_color3: ImageView
    lateinit var layer_color4: ImageView
    lateinit var layer_color5: ImageView
    lateinit var layer_color6: ImageView
    lateinit var layer_color7: ImageView
    lateinit var layer_color8: ImageView
    lateinit var layer_color9: ImageView
    lateinit var layer_color10: ImageView
    lateinit var layer_color11: ImageView
    lateinit var layer_color12: ImageView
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


    private var rootZoneView: RootZoneView? = null
    private var graphView: GraphContainerView? = null
    private var loadingGraphView: LoadingView? = null
    private lateinit var periodDataText: TextView



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View = inflater.inflate(R.layout.fragment_detail_view_section03, container, false)

        // The findViewById type is inferred from each field's type, so a layout view of another
        // class fails here with ClassCastException.
        rootDepth = view.findViewById(R.id.rootDepth)
        thickness1 = view.findViewById(R.id.thickness1)
        thickness2 = view.findViewById(R.id.thickness2)
        thickness3 = view.findViewById(R.id.thickness3)
        thickness4 = view.findViewById(R.id.thickness4)
        thickness5 = view.findViewById(R.id.thickness5)
        thickness6 = view.findViewById(R.id.thickness6)
        thickness7 = view.findViewById(R.id.thickness7)
        thickness8 = view.findViewById(R.id.thickness8)
        thickness9 = view.findViewById(R.id.thickness9)
        thickness10 = view.findViewById(R.id.thickness10)
        thickness11 = view.findViewById(R.id.thickness11)
        thickness12 = view.findViewById(R.id.thickness12)
        layer_1_Moisture = view.findViewById(R.id.layer_1_Moisture)
        layer_2_Moisture = view.findViewById(R.id.layer_2_Moisture)
        layer_3_Moisture = view.findViewById(R.id.layer_3_Moisture) as TextView
        layer_4_Moisture = view.findViewById(R.id.layer_4_Moisture)
        layer_5_Moisture = view.findViewById(R.id.layer_5_Moisture)
        layer_6_Moisture = view.findViewById(R.id.layer_6_Moisture)
        layer_7_Moisture = view.findViewById(R.id.layer_7_Moisture)
        layer_8_Moisture = view.findViewById(R.id.layer_8_Moisture)
        layer_9_Moisture = view.findViewById(R.id.layer_9_Moisture)
        layer_10_Moisture = view.findViewById(R.id.layer_10_Moisture)
        layer_11_Moisture = view.findViewById(R.id.layer_11_Moisture)
        layer_12_Moisture = view.findViewById(R.id.layer_12_Moisture)
        layer_color1 = view.findViewById(R.id.layer_color1)
        layer_color2 = view.findViewById(R.id.layer_color2)
        layer_color3 = view.findViewById(R.id.layer_color3)
        layer_color4 = view.findViewById(R.id.layer_color4)
        layer_color5 = view.findViewById(R.id.layer_color5)
        layer_color6 = view.findViewById(R.id.layer_color6)
        layer_color7 = view.findViewById(R.id.layer_color7)
        layer_color8 = view.findViewById(R.id.layer_color8)
        layer_color9 = view.findViewById(R.id.layer_color9)
        layer_color10 = view.findViewById(R.id.layer_color10)
        layer_color11 = view.findViewById(R.id.layer_color11)
        layer_color12 = view.findViewById(R.id.layer_color12)
        rootZoneLayer1 = view.findViewById(R.id.rootZoneLayer1)
        rootZoneLayer2 = view.findViewById(R.id.rootZoneLayer2)
        rootZoneLayer3 = view.findViewById(R.id.rootZoneLayer3)
        rootZoneLayer4 = view.findViewById(R.id.rootZoneLayer4)
        rootZoneLayer5 = view.findViewById(R.id.rootZoneLayer5)
        rootZoneLayer6 = view.findViewById(R.id.rootZoneLayer6)
        rootZoneLayer7 = view.findViewById(R.id.rootZoneLayer7)
        rootZoneLayer8 = view.findViewById(R.id.rootZoneLayer8)
        rootZoneLayer9 = view.findViewById(R.id.rootZoneLayer9)
        rootZoneLayer10 = view.findViewById(R.id.rootZoneLayer10)
        rootZoneLayer11 = view.findViewById(R.id.rootZoneLayer11)
        rootZoneLayer12 = view.findViewById(R.id.rootZoneLayer12)
        // The first image looks up R.id.root_zone_image, with no "1" suffix. Renaming this lookup
        // to match the others also needs the layout id renamed.
        root_zone_image1 = view.findViewById(R.id.root_zone_image)
        root_zone_image2 = view.findViewById(R.id.root_zone_image2)
        root_zone_image3 = view.findViewById(R.id.root_zone_image3)
        root_zone_image4 = view.findViewById(R.id.root_zone_image4)
        root_zone_image5 = view.findViewById(R.id.root_zone_image5)
        root_zone_image6 = view.findViewById(R.id.root_zone_image6)
        root_zone_image7 = view.findViewById(R.id.root_zone_image7)
        root_zone_image8 = view.findViewById(R.id.root_zone_image8)
        root_zone_image9 = view.findViewById(R.id.root_zone_image9)
        root_zone_image10 = view.findViewById(R.id.root_zone_image10)
        root_zone_image11 = view.findViewById(R.id.root_zone_image11)
        root_zone_image12 = view.findViewById(R.id.root_zone_image12)
        // All twelve layer rows start hidden. Nothing in this method shows them again, so they
        // stay GONE until other code sets them visible.
        rootZoneLayer1.visibility = View.GONE
        rootZoneLayer2.visibility = View.GONE
        rootZoneLayer3.visibility = View.GONE
        rootZoneLayer4.visibility = View.GONE
        rootZoneLayer5.visibility = View.GONE
        rootZoneLayer6.visibility = View.GONE
        rootZoneLayer7.visibility = View.GONE
        rootZoneLayer8.visibility = View.GONE
        rootZoneLayer9.visibility = View.GONE
        rootZoneLayer10.visibility = View.GONE
        rootZoneLayer11.visibility = View.GONE
        rootZoneLayer12.visibility = View.GONE

        // Both views are built in code and are not added to any parent here, so they are not on
        // screen through this layout.
        rootZoneView = RootZoneView(view.context)
        // requireActivity() throws if the fragment is detached; during onCreateView it is
        // attached.
        graphView = GraphContainerView(requireActivity())
        // This id comes from com.torvotor.valleythreesixfive.R, not the imported R. The non-null
        // cast throws if the view is missing or is not a LoadingView.
        loadingGraphView = view.findViewById(com.torvotor.valleythreesixfive.R.id.loading_graph_view) as LoadingView
        // The !! cannot fail here, because the cast above already guarantees a non-null view.
        loadingGraphView!!.descriptionLabel.setTextColor(Color.BLACK)
        periodDataText = view.findViewById(R.id.text_period_data) as TextView


        return view
    }


}
