/*
 * Draws a grain bin's temperature cables as side-by-side vertical columns, one per cable, each
 * showing a gradient built from that cable's sensor colors. setUnit stores the SerialUnit and
 * rebuilds everything through setupView. setupView reads each cable from grainBin.currBinReadings,
 * stacks one cell per sensor with sensor 1 at the bottom, and covers the gradient with a white
 * cell wherever a sensor has no numeric reading. When canTouchGradientView is true, a touch moves
 * the selection outline and asks grainBinView to show that sensor.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import java.util.Hashtable

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.SerialUnit

class GrainBinTempView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    lateinit var thisUnit: SerialUnit
    var grainBinView: NewGrainBinView? = null
    var canTouchGradientView:Boolean = true
    /**
     * These are 1-based column position and sensor number. They are only read in this file, so
     * every rebuild outlines the first sensor of the leftmost column.
     */
    private var selectedCable = 1
    private var selectedSensor = 1
    /**
     * Holds the outlined cell and the background to restore when another cell is touched: white
     * for no reading, transparent for a valid one.
     */
    private var selectedView: View? = null
    private var defaultBackgroundColor = 0

    fun setUnit(unit: SerialUnit) {
        thisUnit = unit
        setupView()
    }

    fun setupView() {
        removeAllViews()
        orientation = HORIZONTAL
        // Each column gets weight 1 against this sum. A cable without readings adds no column but
        // still leaves an empty share of the width.
        weightSum = thisUnit.grainBin.numCables.toFloat()
        layoutDirection = View.LAYOUT_DIRECTION_LTR
        val orderedCables = thisUnit.grainBin.orderedCables
        var cable = 0
        var ourCable: Hashtable<String, Any>?
        var ourTemps: kotlin.Array<String?>
        var ourColors: IntArray
        var v: LinearLayout
        var cellView: View
        var a = 0
        val cellParams: LayoutParams
        val rowParams: LayoutParams

        ourCable = Hashtable<String, Any>()
        rowParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
        cellParams = LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
        while (a < thisUnit.grainBin.numCables) {
            v = LinearLayout(context)
            v.setOrientation(VERTICAL)
            v.setLayoutParams(rowParams)
            v.setWeightSum(thisUnit.grainBin.numBinSensors.toFloat())

            // check for the ordered cables
            if (orderedCables.isNotEmpty()) {
                // Column position a maps to the cable number at orderedCables[a], and the lookup
                // key is built from that number; for example, cable 3 reads "cable3".
                cable = orderedCables[a]
            }

            // grab the array of strings that represents the temps for this gradient bar
            ourCable = thisUnit.grainBin.currBinReadings["cable$cable"] as Hashtable<String, Any>?
            if (ourCable != null) {
                // The values array needs at least numBinSensors entries, and colors needs exactly
                // numBinSensors. Fewer entries make the cell loop index past the end; more colors
                // make the reversal below use a negative index.
                ourTemps = ourCable["values"] as kotlin.Array<String?>
                // grab the array of colors that represents the colors for this gradient bar
                ourColors = ourCable["colors"] as IntArray

                var prevColor = -1 // -1 marks a sensor without a valid color
                var c = 0
                while (c < thisUnit.grainBin.numBinSensors) {
                    val sensorTemp = ourTemps[c]
                    val color = ourColors[c]

                    cellView = View(context)
                    cellView.setLayoutParams(cellParams)

                    // Selection matches the column position a, not the cable number. The white
                    // fill hides the gradient until a valid reading makes the cell transparent.
                    if(canTouchGradientView && (selectedCable == (a+1) && selectedSensor == (c+1)) ) {
                        cellView.setBackgroundResource(R.drawable.black_background_outline_2dp_white_fill);
                        defaultBackgroundColor = Color.WHITE
                        selectedView = cellView
                    } else {
                        cellView.setBackgroundColor(Color.WHITE); // default white
                    }


                    var success = false
                    // check cell content to see if it is a valid temperature
                    try {
                        sensorTemp!!.toDouble() // if a temperature exists in this cell... we can set the color

                        try {
                            if(canTouchGradientView && selectedCable == (a+1) && selectedSensor == (c+1)) {
                                cellView.setBackgroundResource(R.drawable.white_background_outline_2dp);
                                defaultBackgroundColor = 0x00FFFFFF;
                                selectedView = cellView
                            } else {
                                cellView.setBackgroundColor(0x00FFFFFF); // transparent white
                            }

                            prevColor = color
                            success = true
                        } catch (ex: NumberFormatException) {
                            ourColors[c] = prevColor
                        } catch (ex: NullPointerException) {
                            ourColors[c] = prevColor
                        }
                    } catch (ex: NumberFormatException) {
                        ourColors[c] = prevColor
                    } catch (ex: NullPointerException) {
                        ourColors[c] = prevColor
                    }
                    // These copies fix this cell's index, cable number and validity for the
                    // listener, since c, cable and success change on later iterations.
                    val ic = c
                    val ca = cable
                    val suc = success
                    if(canTouchGradientView) {
                        cellView.setOnTouchListener(object : OnTouchListener {
                            override fun onTouch(v: View, event: MotionEvent): Boolean {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    // The sensor is reported 1-based together with the cable
                                    // number. Resetting the old cell with setBackgroundColor
                                    // replaces its outline drawable with a plain color.
                                    grainBinView?.showGrainSensorTempView(ca, (ic + 1))
                                    selectedView?.setBackgroundColor(defaultBackgroundColor)

                                    if (suc) {
                                        v.setBackgroundResource(R.drawable.white_background_outline_2dp);
                                        defaultBackgroundColor = 0x00FFFFFF;
                                    } else {
                                        v.setBackgroundResource(R.drawable.black_background_outline_2dp_white_fill);
                                        defaultBackgroundColor = Color.WHITE;
                                    }

                                    selectedView = v
                                }
                                // you must return true, as we are
                                // consuming this action
                                // if you return false it would propagate
                                return true
                            }
                        })
                    }
                    // Inserting at index 0 places each new cell above the earlier ones, so sensor
                    // 1 ends up at the bottom.
                    v.addView(cellView, 0)
                    c++
                }

                // start from the UP side of the array and replace each missing color with the next valid color above it
                var b = ourColors.size - 1
                while (b >= 0) {
                    if (ourColors[b] == Color.WHITE) {
                        ourColors[b] = prevColor
                    } else {
                        prevColor = ourColors[b]
                    }
                    b--
                }

                // ourColors[0] is the bottom sensor, but a TOP_BOTTOM gradient draws its first
                // color at the top, so the indices are mirrored; with 4 sensors, ourColors[0] goes
                // to realColors[3].
                val realColors = IntArray(thisUnit.grainBin.numBinSensors)

                // reverse the order of the colors BEFORE generating the rest of the drawable
                var r = 0
                while (r < ourColors.size) {
                    realColors[thisUnit.grainBin.numBinSensors - r - 1] = ourColors[r]
                    r++
                }

                if (realColors.size < 2) {
                    v.setBackgroundColor(Color.WHITE)
                } else {
                    v.setBackground(GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, realColors))
                }
                addView(v)
            } // end of IF
            a++
        }
    }

}
