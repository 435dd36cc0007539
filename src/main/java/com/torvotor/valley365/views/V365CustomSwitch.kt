package com.torvotor.valley365.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import net.renraren.wagnetmobile.R

/**
 * Draws one of four backgrounds from the pair (checked, defaultState). Changing isARAS or a tint
 * colour does not redraw until setupView is called.
 */
open class V365CustomSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The state of the switch is true if it's "ON" (aka checked) and false if it's "OFF".
     *
     * The background panel has 4 states:
     *     SWITCH ON + defaultState = true: State 0 - filled on color panel.
     *     SWITCH OFF + defaultState = false: State 1 - gray panel, or stop color when isARAS.
     *     SWITCH ON + defaultState = false: State 2 - on hatched background.
     *     SWITCH OFF + defaultState = true: State 3 - off hatched background, or red hatched when isARAS.
     */

    var defaultState = false
        set(value) {
            field = value
            // Redraws at once, so the panel always matches the new default without a toggle.
            setupView()
        }
    /**
     * No setter here, so setting this alone leaves the current panel unchanged.
     */
    var isARAS = false // used when we override the OK state to Red state

    var onTintColor = context.getColor(R.color.start_green_color)
    var offTintColor = Color.argb(255, 150, 150, 150)
    var stopTintColor = context.getColor(R.color.red_color)
    val backgroundLayout: ConstraintLayout by lazy { findViewById(R.id.background_layout) }
    val customSwitch: Switch by lazy { findViewById(R.id.custom_switch) }
    val labelOn: TextView by lazy { findViewById(R.id.on_label) }
    val labelOff: TextView by lazy { findViewById(R.id.off_label) }

    // Show Ok/Off/Stop labels
    var areLabelsShown = true
        set(value) {
            field = value
            setupLabels()
        }

    init {

        // Runs after the property initialisers above, so the tint colours are already set when
        // setupView first paints. Subclass properties are not yet initialised when an override of
        // initView runs.
        initView()
    }

    open fun initView() {
        // Must come before setupView, because the lazy views are looked up in this inflated
        // layout.
        inflate(context, R.layout.switch_v365_custom, this)

        setupView()
        // Repaints on every check change, programmatic ones included.
        customSwitch.setOnCheckedChangeListener { _: CompoundButton?, _: Boolean -> setupView() }
    }

    fun setupView() {
        // Update background
        setBackground()

        // Update text - off/on/stop
        setupLabels()

    }

    /**
     * Any state outside 0..3 leaves the current background as it is.
     */
    fun setBackgroundImage(state: Int) {
        when (state) {
            0 -> // Switch ON in the default state (filled on color panel)
                backgroundLayout!!.setBackgroundColor(onTintColor)

            1 -> // Switch OFF outside the default state (gray, or stop color for ARAS)
                backgroundLayout.setBackgroundColor(if (isARAS) stopTintColor else offTintColor)

            2 -> backgroundLayout.background =
                ContextCompat.getDrawable(context, R.drawable.custom_switch_on_hatched_background)

            3 -> // Switch OFF in the default state (hatched background, red for ARAS)
                backgroundLayout.background = if (isARAS) {
                    ContextCompat.getDrawable(context, R.drawable.red_hatched_background)
                } else {
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.custom_switch_off_hatched_background
                    )
                }
        }
    }

    fun setBackground() {
        // For example, checked with defaultState false gives 2 (on hatched), and unchecked with
        // defaultState true gives 3.
        setBackgroundImage(if (customSwitch.isChecked) if (defaultState) 0 else 2 else if (defaultState) 3 else 1)
    }

    fun setupLabels() {
        if (!areLabelsShown) {
            // INVISIBLE rather than GONE keeps the labels' space, so the layout does not shift.
            labelOn.visibility = INVISIBLE
            labelOff.visibility = INVISIBLE
        } else {
            if (customSwitch.isChecked) {
                labelOn.visibility = VISIBLE
                labelOff.visibility = INVISIBLE
            } else {
                labelOn.visibility = INVISIBLE
                labelOff.visibility = VISIBLE
            }
        }
    }
}
