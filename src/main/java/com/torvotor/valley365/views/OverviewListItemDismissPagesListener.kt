/*
 * Resets an overview list item once an animation ends: if the shared reference holds an
 * OverviewPageViewButtons, its confirmation layout is hidden, and then the item is moved to page
 * 0.
 */
package com.torvotor.valley365.views

import android.view.View
import android.view.animation.Animation
import kotlin.jvm.internal.Ref

class OverviewListItemDismissPagesListener(
    private val thisView: Ref.ObjectRef<View?>,
    private val overviewListItem: OverviewListItem
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        // The view is read from the mutable Ref when the animation ends, not when the listener is
        // built.
        if (thisView.element is OverviewPageViewButtons) {
            val thisViewButtons = thisView.element as OverviewPageViewButtons?
            thisViewButtons!!.hideConfirmationLayout()
        }
        overviewListItem.updateNextPage(0)
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
