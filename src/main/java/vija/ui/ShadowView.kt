/*
 * Gives a LinearLayout a rectangular outline and an elevation of 6 dp, converted to pixels by
 * screen density (12 px at density 2), so it casts a shadow.
 */
package vija.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewOutlineProvider
import android.widget.LinearLayout

/** A container that casts a shadow under its bounds. */
class ShadowView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        outlineProvider = ViewOutlineProvider.BOUNDS
        elevation = 6 * resources.displayMetrics.density
    }
}
