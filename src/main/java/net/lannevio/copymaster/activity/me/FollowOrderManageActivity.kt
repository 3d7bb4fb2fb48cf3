/*
 * Hosts three pages in a ViewPager with a TabLayout above it: two FollowerOrderFragment instances,
 * built with 1 and 2, then a MyFollowerFragment. The adapter serves each page from the lazily
 * built fragments list and its tab title from the follow_order_manage string array, both by the
 * same position. The screen borrows the message center layout, so that layout must carry the top
 * bar ids, en_view_pager and en_tab_layout.
 */
package net.lannevio.copymaster.activity.me

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.fragment.follow.FollowerOrderFragment
import net.lannevio.copymaster.fragment.follow.MyFollowerFragment
import net.lannevio.marketmaster.appdemo2.R

/** A listed trader's follow orders, open and closed, and its followers, as tabs under a title bar. */
class FollowOrderManageActivity : BaseActivity() {
    /**
     * Indexed by page position, so the array needs at least as many names as there are fragments
     * or getPageTitle throws.
     */
    private val tabNameArray by lazy { resources.getStringArray(R.array.follow_order_manage) }
    /**
     * Built once on first use, so the adapter hands out the same three instances every time.
     */
    private val fragments by lazy {
        listOf<Fragment>(FollowerOrderFragment.newInstance(1), FollowerOrderFragment.newInstance(2), MyFollowerFragment())
    }

    override fun getLayoutId(): Int = R.layout.activity_message_center

    override fun initView() {
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_bar_title).setText(R.string.home_follow_order_manage_title)
        val pager = findViewById<ViewPager>(R.id.en_view_pager)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size

            override fun getPageTitle(position: Int): CharSequence = tabNameArray[position]
        }
        // A limit equal to the page count keeps every page's view created however far the user
        // swipes.
        pager.offscreenPageLimit = fragments.size
        // With autoRefresh false the tabs are built from the adapter's titles once and not rebuilt
        // when the adapter's data set changes.
        findViewById<TabLayout>(R.id.en_tab_layout).setupWithViewPager(pager, false)
    }

    override fun initData() {}

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, FollowOrderManageActivity::class.java))
        }
    }
}
