/*
 * Extension helpers for Android views that toggle visibility, enabled state and margins, and that
 * resolve color and drawable resource ids through ContextCompat with the view's own context.
 */
package com.torvotor.valley365.accountmodule.extensions

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

fun View.gone(){
    this.visibility = View.GONE
}

fun View.invisible(){
    this.visibility = View.INVISIBLE
}

fun View.visible(){
    this.visibility = View.VISIBLE
}

fun View.isVisible() = (this.visibility == View.VISIBLE)

fun View.setBackgroundDrawableRes(@DrawableRes drawableRes: Int) {
    background = ContextCompat.getDrawable(context, drawableRes)
}

fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
}

fun Group.setAllOnClickListener(listener: View.OnClickListener?){
    // Ids are looked up from the root view, so every member of the group must sit in that same
    // attached hierarchy.
    referencedIds.forEach { id->
        rootView.findViewById<View>(id).setOnClickListener(listener)
    }
}


fun View.disableView(){
    // A disabled view is also drawn at half opacity, and enableView restores full opacity.
    isEnabled = false
    alpha = 0.5f
}

fun View.enableView(){
    isEnabled = true
    alpha = 1.0f
}


fun View.enableOrDisable(predicate: () -> Boolean){
    isEnabled = predicate.invoke()
}




/**
 * Each default reads the current margin, so a caller passes only the sides to change; for example,
 * setMargins(top = 16) keeps the left, right and bottom values. The body casts the params
 * directly, so the view must already have margin layout params.
 */
fun View.setMargins(left: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
    top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    right: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
    bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0 ){
        (layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(left, top, right, bottom)
            // Assigning the params back makes the view request a new layout, so the margins take
            // effect.
            this@setMargins.layoutParams = this
        }
}
