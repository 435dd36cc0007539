/*
 * Hosts an inflated map layout inside a frame and holds two optional PivotController references
 * for callers to set.
 */
package net.renraren.wagnetmobile.views

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.maps.MapView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController

class InteractiveMapView(context: Context) : FrameLayout(context) {

    /**
     * Lazy, so the lookup runs only after init has inflated the layout into this frame.
     */
    val mapView by lazy { findViewById<MapView>(R.id.pivot_map) }

    var thisUnit: PivotController? = null
    var tempUnit: PivotController? = null


    init {
        inflate(context, R.layout.view_interactive_map, this)
    }
}
