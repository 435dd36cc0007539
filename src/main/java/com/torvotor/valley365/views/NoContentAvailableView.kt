/*
 * An empty-state LinearLayout that inflates its own child layout when constructed, then shows an
 * image, an HTML label and an optional button, all set in one setViewModel call. The three child
 * views are looked up lazily, so the lookups run after inflation. Each private property setter
 * pushes its new value straight into the matching child view. Subclasses that override initView
 * must still inflate a layout that has these ids.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.views.ResizingTextView

@Suppress("INACCESSIBLE_TYPE")
open class NoContentAvailableView : LinearLayout {
    /**
     * The lookup is lazy because the children exist only after initView inflates them, and the
     * first result is cached.
     */
    val label: ResizingTextView? by lazy { findViewById(R.id.label) }
    val button: Button? by lazy { findViewById(R.id.button) }
    val imageIcon: ImageView by lazy { findViewById(R.id.imageView) }

    private var labelText = ""
        set(value) {
            field = value
            if (label != null) {
                // Flag 0 is the legacy HTML mode, and the link movement method makes links in the
                // markup tappable.
                val text = Html.fromHtml(field, 0)
                label?.movementMethod = LinkMovementMethod.getInstance()
                label?.text = text
            }

        }

    private var buttonText = ""
        set(value) {
            field = value
            if (button != null) {
                button?.text = field
            }
        }

    private var showButton = true
        set(value) {
            field = value
            if (button != null) {
                // GONE rather than INVISIBLE, so a hidden button takes no layout space.
                button?.visibility = if (field)  View.VISIBLE else View.GONE
            }
        }

    private var showIcon = true
        set(value) {
            field = value
            if (imageIcon != null) {
                imageIcon.visibility = if (field)  View.VISIBLE else View.GONE
            }
        }

    private var image: Drawable? = null
        set(value) {
            field = value
            // A null drawable clears the icon.
            imageIcon.setImageDrawable(field)
        }

    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    /**
     * Both shorter constructors chain here, so initView runs once on every construction path.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        initView()
    }

    open fun initView() {
        View.inflate(context, R.layout.view_no_content_available, this)
    }

    /**
     * Each call reapplies all five values, even unchanged ones.
     */
    open fun setViewModel(image: Drawable?,
                     labelText: String,
                     buttonText: String,
                     showButton: Boolean,
                     showIcon: Boolean) {
        this.image = image
        this.showIcon = showIcon
        this.labelText = labelText
        this.buttonText = buttonText
        this.showButton = showButton
    }
}
