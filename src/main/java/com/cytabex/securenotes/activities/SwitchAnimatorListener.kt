/*
 * Animator listener used by switchLayouts: when the outgoing layout's slide-out ends, it swaps
 * which of the two layouts is visible.
 */
package com.cytabex.securenotes.activities

import android.animation.Animator
import android.view.View
import android.widget.LinearLayout

class SwitchAnimatorListener(
    private val hidden: LinearLayout,
    private val shown: LinearLayout
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {}

    /**
     * Slides the shown layout by its own height while fading it fully in.
     */
    override fun onAnimationEnd(animation: Animator?) {
        hidden.visibility = View.GONE
        shown.visibility = View.VISIBLE
        shown.animate().setDuration(500).translationY(shown.height.toFloat()).alpha(1f).start()
    }

    override fun onAnimationCancel(p0: Animator?) {}

    override fun onAnimationStart(p0: Animator?) {}
}
