/*
 * Builds a horizontal bar of buttons, either image buttons or text buttons, separated by 1dp
 * dividers, and tracks which one looks selected. setButtons or setButtonsWithText must run first:
 * they create the views, fill buttonArray or buttonArrayWithText and set numButtons, which each
 * later loop over the buttons uses as its bound. setButtonImages and setButtonNames then dress the
 * buttons by position, and the select methods mark one index and clear the rest. Both button kinds
 * share numButtons and buttonLayout.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.StateSet
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout

class ButtonBarView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RoundedFrameLayout(context, attrs, defStyleAttr) {

    val buttonLayout: LinearLayout by lazy { findViewById(R.id.button_layout) }
    val roundedFrameLayout: RoundedFrameLayout by lazy { findViewById(R.id.rounded_frame_lyt) }

    /**
     * Shared by both modes and set even when the requested count is below 1; setButtonImages,
     * setButtonNames and the select loops index the lists up to this value.
     */
    var numButtons: Int = 1
    var buttonArray: ArrayList<ImageButton> = arrayListOf()

    var buttonArrayWithText: ArrayList<Button> = arrayListOf()

    init {
        View.inflate(context, R.layout.view_button_bar, this)
    }

    /**
     * Replaces any existing image buttons: clears the layout and the list, then adds button,
     * divider, button and so on. For 3 buttons that gives 5 children with 2 dividers.
     */
    fun setButtons(buttons: Int) {
        this.numButtons = buttons
        // A count below 1 leaves the current views and list untouched, though numButtons has
        // already changed.
        if (buttons < 1) return
        buttonLayout.removeAllViews()
        buttonArray = arrayListOf<ImageButton>()
        for (i in 0 until numButtons) {
            val button: ImageButton = ImageButton(context)
            var params =
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
            // On tablets each button gets a fixed 60dp width instead of an equal weighted share of
            // the row.
            if (context.resources.getBoolean(R.bool.isTablet)) {
                val width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    60.0f,
                    getContext().resources.displayMetrics
                )
                params =
                    LinearLayout.LayoutParams(width.toInt(), LinearLayout.LayoutParams.MATCH_PARENT)
            }
            // Fully transparent white
            button.setBackgroundColor(0xFFFFFF)
            buttonLayout.addView(button, params)
            buttonArray.add(button)
            // No divider follows the last button.
            if (i < this.numButtons - 1) {
                val layout = FrameLayout(context)
                val width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1.0f,
                    getContext().resources.displayMetrics
                )
                val dividerParams = LinearLayout.LayoutParams(
                    width.toInt(),
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                layout.setBackgroundColor(context.resources.getColor(R.color.terinary_blue, null))
                buttonLayout.addView(layout, dividerParams)
            }
        }

    }

    /**
     * Both lists need at least numButtons entries, matched by position. The selected drawable is
     * added first because a StateListDrawable uses the first state that matches, and the wildcard
     * matches every state.
     */
    fun setButtonImages(images: ArrayList<Int>, selectedImages: ArrayList<Int>) {
        for (i in 0 until numButtons) {
            val button = buttonArray[i]
            val states = StateListDrawable()
            states.addState(
                intArrayOf(
                    android.R.attr.state_selected
                ), context.resources.getDrawable(selectedImages[i])
            )
            states.addState(
                StateSet.WILD_CARD,
                context.resources.getDrawable(images[i])
            )
            button.setImageDrawable(states)
        }
    }

    /**
     * An index at or past the list size falls back to the first button; null only when no image
     * buttons exist.
     */
    fun getButtonAtIndex(index: Int): ImageButton? {
        if (index < buttonArray.size) {
            return buttonArray[index]
        } else if (buttonArray.size > 0) {
            return buttonArray[0]
        } else {
            return null
        }
    }

    fun selectButtonAtIndex(index: Int) {

        // Out-of-range indices and an empty list do nothing, so no button changes state.
        if (index >= 0 && index < numButtons && buttonArray.isNotEmpty()) {
            for (i in 0 until numButtons) {
                val button: ImageButton = buttonArray[i]
                if (i == index) {
                    button.setSelected(true)
                    // Selection shows twice: state_selected swaps in the selected image from
                    // setButtonImages, and the background is filled blue.
                    button.setBackgroundColor(context.resources.getColor(R.color.terinary_blue))
                } else deselectButtonAtIndex(i)
            }
        }
    }

    fun deselectButtonAtIndex(index: Int) {
        if (index < buttonArray.size) {
            val button: ImageButton = buttonArray[index]
            button.setSelected(false)
            button.setBackgroundColor(0xFFFFFF)
        }
    }

    /**
     * Unlike setButtons, this neither clears buttonLayout nor resets buttonArrayWithText, so new
     * buttons are appended after any existing ones.
     */
    fun setButtonsWithText(buttons: Int) {
        numButtons = buttons
        if (buttons < 1) return
        for (i in 0 until buttons) {
            val button = Button(context)
            val params =
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
            button.setBackgroundColor(0xFFFFFF)
            buttonLayout.addView(button, params)
            buttonArrayWithText.add(button)
            if (i < numButtons - 1) {
                val layout = FrameLayout(context)
                val width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1.0f,
                    getContext().resources.displayMetrics
                )
                val dividerParams = LinearLayout.LayoutParams(
                    width.toInt(),
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                layout.setBackgroundColor(context.resources.getColor(R.color.terinary_blue, null))
                buttonLayout.addView(layout, dividerParams)
            }
        }
    }

    /**
     * Needs at least numButtons names and text buttons; names are applied by position with blue
     * text and without forcing all caps.
     */
    fun setButtonNames(name: ArrayList<String>) {
        for (i in 0 until numButtons) {
            val button = buttonArrayWithText[i]
            button.text = name[i]
            button.setTextColor(context.resources.getColor(R.color.terinary_blue))
            button.setAllCaps(false)
        }
    }

    fun getButtonWithTextAtIndex(index: Int): Button? {
        if (index < buttonArrayWithText.size) {
            return buttonArrayWithText[index]
        } else if (buttonArrayWithText.size > 0) {
            return buttonArrayWithText[0]
        } else {
            return null
        }
    }

    /**
     * The chosen button gets white text on a blue fill, the inverse of the unselected blue text on
     * a transparent background.
     */
    fun selectButtonWithTextAtIndex(index: Int) {
        for (i in 0 until numButtons) {
            val button: Button = buttonArrayWithText[i]
            if (i == index) {
                button.setSelected(true)
                button.setTextColor(Color.WHITE)
                button.setBackgroundColor(context.resources.getColor(R.color.terinary_blue))
            } else deselectButtonWithTextAtIndex(i)

        }
    }

    /**
     * Indices at or beyond the list size are ignored.
     */
    fun deselectButtonWithTextAtIndex(index: Int) {
        if (index < buttonArrayWithText.size) {
            val button: Button = buttonArrayWithText[index]
            button.setSelected(false)
            button.setTextColor(context.resources.getColor(R.color.terinary_blue))
            button.setBackgroundColor(0xFFFFFF)
        }
    }

}
