/*
 * Callback to redraw map overlays for an angle, optionally updating a slider and forcing the
 * redraw.
 */
package com.torvotor.valley365.listners

// fragment interaction listener
interface OnFragmentInteractionListener {
    fun redrawMapOverlaysForAngle(angle: Double, updateSlider: Boolean, forceRedraw: Boolean)
}
