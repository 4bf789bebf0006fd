/*
 * After each standard layout pass, moves any badge view inside a bottom navigation item to a spot
 * relative to that item's icon.
 */
package net.evvotec.sip.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import net.intermedia.securisync.ui.R

class BottomNavigationView(
    context: Context, attrs: AttributeSet?
) : com.google.android.material.bottomnavigation.BottomNavigationView(context, attrs, R.attr.bottomNavigationStyle) {

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Assumes the first child is the menu view; the cast throws otherwise.
        val menuView = getChildAt(0) as BottomNavigationMenuView
        val count = menuView.childCount
        if (count > 0) {
            for (i in 0 until count) {
                val itemView = (getChildAt(0) as BottomNavigationMenuView).getChildAt(i) as BottomNavigationItemView
                val badgeContainer = itemView.findViewById<View>(R.id.bottom_navigation_badge) ?: continue
                val icon = itemView.findViewById<View>(R.id.icon)!!
                // Both offsets scale with the icon width. For an icon at x 24 with width 28, X is
                // 24 + 17.5 = 41.5, and Y sits 2 px above the icon's y.
                badgeContainer.translationX = icon.x + icon.width * 0.625f
                badgeContainer.translationY = icon.y + icon.width * -0.071428575f
            }
        }
    }
}
