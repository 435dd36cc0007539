/*
 * A LinearLayout that shows a list of selection maps and slides it in and out with view
 * animations, reporting taps and dismissals to an EventListener. The list is built only once both
 * the selections and the listener are set, in either order. The isActive and isAnimating flags
 * make repeated show calls do nothing, and make dismiss calls made during the show animation get
 * dropped.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.DropdownSelectionAdapter
import net.renraren.wagnetmobile.R

/**
 * Expects the inflated layout to contain a RecyclerView with id dropdown_recycler_view.
 */
class DropdownSelectionView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context,attrs){
    lateinit var dropdownAdapter: DropdownSelectionAdapter
    private lateinit var listener: EventListener
    private lateinit var dropdownRecyclerView: RecyclerView
    private lateinit var selections: ArrayList< Map<String, Any?> >
    var isAnimating: Boolean = false
    var isActive: Boolean = false

    init { View.inflate(context, R.layout.view_dropdown_selection,this) }

    /**
     * Whichever setter runs second builds the list, and calling either again afterwards builds a
     * fresh adapter.
     */
    fun setDropdownSelections(selections: ArrayList< Map<String, Any?> >){
        this.selections = selections
        if(::listener.isInitialized) initView()
    }

    fun setDropdownEventListener(listener: EventListener){
        this.listener = listener
        if(::selections.isInitialized) initView()
    }

     /**
      * Reads the lateinit selections, so calling it before setDropdownSelections throws
      * UninitializedPropertyAccessException.
      */
     fun initView(){
        dropdownRecyclerView = findViewById(R.id.dropdown_recycler_view)
        // The adapter gets selectionClicked as its callback, which forwards the index to the
        // listener.
        dropdownAdapter = DropdownSelectionAdapter(selections, ::selectionClicked)
        dropdownRecyclerView.adapter = dropdownAdapter
    }

    fun show( animation: Int = R.anim.show_dropdown_selection){
        // Already showing, so the animation is not restarted.
        if(isActive) return
        visibility = View.VISIBLE
        isActive = true; isAnimating = true
        val dropdownAnimation = AnimationUtils.loadAnimation(context, animation)
        dropdownAnimation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
            // Only the end of the show animation clears isAnimating, so dismiss calls made before
            // then are ignored, not queued.
            override fun onAnimationEnd(animation: Animation){ isAnimating = false }
        })
        startAnimation(dropdownAnimation)
    }

    fun dismiss(delayInMilliseconds: Long = 0,
                animation: Int = R.anim.hide_dropdown_selection){
        if(isAnimating){ return }      // We dont want to dismiss if someone is animating!
        if( !isActive ) return          // We should NOT continue dismissing - we already dismissed
        val dropdownAnimation = AnimationUtils.loadAnimation(context, animation)
        // startOffset holds the hide animation back, so with a delay of 300 it begins 300 ms after
        // this call.
        dropdownAnimation.startOffset = delayInMilliseconds     // If delay try the delay first
        dropdownAnimation.setAnimationListener(object : Animation.AnimationListener{override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation){ }
            override fun onAnimationEnd(animation: Animation){
                // isActive stays true until the hide animation ends, and the listener hears of the
                // dismissal only then.
                isActive = false
                listener.onDropdownDidDismiss()
            }
        })
        startAnimation(dropdownAnimation)
        // INVISIBLE keeps the view's space in the layout, unlike the GONE used by
        // dismissImmediately.
        visibility = View.INVISIBLE
    }

    fun dismissImmediately(){
        // No animation here; the listener is told at once, and must already be set because it is
        // lateinit.
        if(!isActive){ return }
        visibility = View.GONE
        isActive = false
        listener.onDropdownDidDismiss()
    }

    private fun selectionClicked(index: Int){ listener.onDropdownSelection(index) }

    interface EventListener{
        fun onDropdownSelection(index: Int)
        fun onDropdownDidDismiss()
    }
}
