package net.lannevio.copymaster.group_news.news.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout

/**
 * The app bar's behaviour without the shake of a fling that goes on after the list has reached its
 * end: a fling of the list is not handed on to the app bar once the list scrolls no further.
 */
class NoShakeBehavior @JvmOverloads constructor(context: Context? = null, attrs: AttributeSet? = null) :
    AppBarLayout.Behavior(context, attrs) {

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View,
                                   dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // A non-touch (fling) scroll of a list that cannot move further would bounce the bar.
        if (type == ViewCompat.TYPE_NON_TOUCH && !target.canScrollVertically(dy)) {
            ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH)
            return
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }
}
