/*
 * Shows the thickness of each root zone layer as text in up to twelve TextViews inside an inflated
 * layout. Construction inflates the layout and then binds the twelve fields by id, in that order.
 * A caller picks the populate method whose number N matches the layer count. Each variant reads
 * only the first FieldRootZone in the list and writes its first N thickness values into thickness1
 * to thicknessN. Views numbered above N are left untouched.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import android.widget.TextView

import com.torvotor.valley365.dataobjects.FieldRootZone

import net.renraren.wagnetmobile.R

class RootZoneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Kotlin runs initializers in declaration order, so this inflate happens before the lookups
     * below. If it were moved after them, the children would not exist yet and the non-null field
     * assignments would fail.
     */
    init {
        inflate(context, R.layout.root_zone_layer, this)
    }

    /**
     * These fields are non-null and are assigned in the next init block. thicknessK shows layer
     * K's thickness once a populate method with N of at least K has run.
     */
    var thickness1 : TextView
     var thickness2 : TextView
     var thickness3 : TextView
     var thickness4 : TextView
     var thickness5 : TextView
     var thickness6 : TextView
     var thickness7 : TextView
     var thickness8 : TextView
     var thickness9 : TextView
     var thickness10 : TextView
     var thickness11 : TextView
     var thickness12 : TextView

    /**
     * Binds each field to the child with the matching id in the layout inflated above.
     */
    init {

        thickness1 = findViewById(R.id.thickness1)
        thickness2 = findViewById(R.id.thickness2)
        thickness3 = findViewById(R.id.thickness3)
        thickness4 = findViewById(R.id.thickness4)
        thickness5 = findViewById(R.id.thickness5)
        thickness6 = findViewById(R.id.thickness6)
        thickness7 = findViewById(R.id.thickness7)
        thickness8 = findViewById(R.id.thickness8)
        thickness9 = findViewById(R.id.thickness9)
        thickness10 = findViewById(R.id.thickness10)
        thickness11 = findViewById(R.id.thickness11)
        thickness12 = findViewById(R.id.thickness12)
    }

    /**
     * Every populate variant reads layer[0], so an empty list throws IndexOutOfBoundsException,
     * and entries after the first are ignored. Values go through a string template, so an Int
     * thickness of 25 shows as "25" and a Double of 2.5 as "2.5".
     */
    fun populate1(layer: List<FieldRootZone>){
        Log.d("NUMBR_LAYER","1")
        thickness1.text = "${layer[0].layer_1_Thickness}"

    }

    /**
     * Writes layers 1 and 2 only. Calling populate5 and then populate2 leaves views 3 to 5 still
     * showing the values from the earlier call.
     */
    fun populate2(layer: List<FieldRootZone>) {
        Log.d("NUMBR_LAYER","${layer[0].layer_1_Thickness}")
        thickness1.text = "${layer[0].layer_1_Thickness}"
        thickness2.text = "${layer[0].layer_2_Thickness}"

    }

    /**
     * Fills thickness1 to thickness3 from the first entry's layer 1 to 3 fields.
     */
    fun populate3(layer: List<FieldRootZone>) {
        Log.d("NUMBR_LAYER","3")
        thickness1.text = "${layer[0].layer_1_Thickness}"
        thickness2.text = "${layer[0].layer_2_Thickness}"
        thickness3.text ="${layer[0].layer_3_Thickness}"

    }

    /**
     * Four layers. thickness5 and above keep their previous text.
     */
    fun populate4(layer: List<FieldRootZone>) {
        Log.d("NUMBR_LAYER","4")
        thickness1.text = "${layer[0].layer_1_Thickness}"
        thickness2.text = "${layer[0].layer_2_Thickness}"
        thickness3.text ="${layer[0].layer_3_Thickness}"
        thickness4.text ="${layer[0].layer_4_Thickness}"


    }

    /**
     * Five layers, read from layer_1_Thickness to layer_5_Thickness of the first entry.
     */
    fun populate5(layer: List<FieldRootZone>) {
        Log.d("NUMBR_LAYER","5")
        thickness1.text = "${layer[0].layer_1_Thickness}"
        thickness2.text = "${layer[0].layer_2_Thickness}"
        thickness3.text ="${layer[0].layer_3_Thickness}"
        thickness4.text ="${layer[0].layer_4_Thickness}"
        thickness5.text ="${layer[0].layer_5_Thickness}"


    }

    /**
     * Six layers. The views for layers 7 to 12 are not touched.
     */
    fun populate6(layer: List<FieldRootZone>) {
        Log.d("NUMBR_LAYER","6")
        thickness1.text = "${layer[0].layer_1_Thickness}"
        thickness2.text = "${layer[0].layer_2_Thickness}"
        thickness3.text ="${layer[0].layer_3_Thickness}"
        thickness4.text ="${layer[0].layer_4_Thickness}"
        thickness5.text ="${layer[0].layer_5_Thickness}"
        thickness6.text ="${layer[0].layer_6_Thickness}"

    }

    /**
     * Seven layers, read from the first entry only.
     */
    fun populate7(layer: List<FieldRootZone>) {
        Log.d("NUMBR_LAYER","7")
        thickness1.text = "${layer[0].layer_1_Thickness}"
        thickness2.text = "${layer[0].layer_2_Thickness}"
        thickness3.text ="${layer[0].layer_3_Thickness}"
        thickness4.text ="${layer[0].layer_4_Thickness}"
        thickness5.text ="${layer[0].layer_5_Thickness}"
        thickness6.text ="${layer[0].layer_6_Thickness}"
        thickness7.text ="${layer[0].layer_7_Thickness}"

    }

    /**
     * Eight layers. Each view K takes layer_K_Thickness of layer[0].
     */
    fun populate8(layer: List<FieldRootZone>) {
        Log.d("NUMBR_LAYER","1")
        thickness1.text = "${layer[0].layer_1_Thickness}"
        thickness2.text = "${layer[0].layer_2_Thickness}"
        thickness3.text ="${layer[0].layer_3_Thickness}"
        thickness4.text ="${layer[0].layer_4_Thickness}"
        thickness5.text ="${layer[0].layer_5_Thickness}"
        thickness6.text ="${layer[0].layer_6_Thickness}"
        thickness7.text ="${layer[0].layer_7_Thickness}"
        thickness8.text ="${layer[0].layer_8_Thickness}"

    }

    /**
     * Nine layers. thickness10 to thickness12 keep their earlier text.
     */
    fun populate9(layer: List<FieldRootZone>) {
        Log.d("NUMBR_LAYER","1")
        thickness1.text = "${layer[0].layer_1_Thickness}"
        thickness2.text = "${layer[0].layer_2_Thickness}"
        thickness3.text ="${layer[0].layer_3_Thickness}"
        thickness4.text ="${layer[0].layer_4_Thickness}"
        thickness5.text ="${layer[0].layer_5_Thickness}"
        thickness6.text ="${layer[0].layer_6_Thickness}"
        thickness7.text ="${layer[0].layer_7_Thickness}"
        thickness8.text ="${layer[0].layer_8_Thickness}"
        thickness9.text ="${layer[0].layer_9_Thickness}"
    }

    /**
     * Ten layers, written in order from thickness1.
     */
    fun populate10(layer: List<FieldRootZone>) {
        Log.d("NUMBR_LAYER","1")
        thickness1.text = "${layer[0].layer_1_Thickness}"
        thickness2.text = "${layer[0].layer_2_Thickness}"
        thickness3.text ="${layer[0].layer_3_Thickness}"
        thickness4.text ="${layer[0].layer_4_Thickness}"
        thickness5.text ="${layer[0].layer_5_Thickness}"
        thickness6.text ="${layer[0].layer_6_Thickness}"
        thickness7.text ="${layer[0].layer_7_Thickness}"
        thickness8.text ="${layer[0].layer_8_Thickness}"
        thickness9.text ="${layer[0].layer_9_Thickness}"
        thickness10.text ="${layer[0].layer_10_Thickness}"

    }
    /**
     * Eleven layers. Only thickness12 is left unchanged.
     */
    fun populate11(layer: List<FieldRootZone>) {
        Log.d("NUMBR_LAYER","1")
        thickness1.text = "${layer[0].layer_1_Thickness}"
        thickness2.text = "${layer[0].layer_2_Thickness}"
        thickness3.text ="${layer[0].layer_3_Thickness}"
        thickness4.text ="${layer[0].layer_4_Thickness}"
        thickness5.text ="${layer[0].layer_5_Thickness}"
        thickness6.text ="${layer[0].layer_6_Thickness}"
        thickness7.text ="${layer[0].layer_7_Thickness}"
        thickness8.text ="${layer[0].layer_8_Thickness}"
        thickness9.text ="${layer[0].layer_9_Thickness}"
        thickness10.text ="${layer[0].layer_10_Thickness}"
        thickness11.text ="${layer[0].layer_11_Thickness}"

    }

    /**
     * All twelve views are written, so no text from an earlier call remains.
     */
    fun populate12(layer: List<FieldRootZone>) {
        Log.d("NUMBR_LAYER","1")
        thickness1.text = "${layer[0].layer_1_Thickness}"
        thickness2.text = "${layer[0].layer_2_Thickness}"
        thickness3.text ="${layer[0].layer_3_Thickness}"
        thickness4.text ="${layer[0].layer_4_Thickness}"
        thickness5.text ="${layer[0].layer_5_Thickness}"
        thickness6.text ="${layer[0].layer_6_Thickness}"
        thickness7.text ="${layer[0].layer_7_Thickness}"
        thickness8.text ="${layer[0].layer_8_Thickness}"
        thickness9.text ="${layer[0].layer_9_Thickness}"
        thickness10.text ="${layer[0].layer_10_Thickness}"
        thickness11.text ="${layer[0].layer_11_Thickness}"
        thickness12.text ="${layer[0].layer_12_Thickness}"
    }


}
