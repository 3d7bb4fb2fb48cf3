/*
 * Pages over a fixed list of prebuilt views. Each page adds the view at its position to the
 * container and uses that same view as its key.
 */
package net.lannevio.copymaster.adapter.home

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class BannerPagerAdapter(private val bannerViews: List<View>) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Only positions still inside the list are removed.
        if (position < bannerViews.size)
            container.removeView(bannerViews[position])
    }

    override fun getCount(): Int {
        return bannerViews.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(bannerViews[position])
        return bannerViews[position]
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }
}
