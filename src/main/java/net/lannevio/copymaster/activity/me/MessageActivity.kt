/*
 * Shows three message lists in swipeable tabs. initView creates three MessageListFragment
 * instances with indices 0, 1 and 2, gives them to a pager adapter, and links a fixed-mode tab
 * strip to the pager. The adapter reads the shared fragments list for its pages and the string
 * array for its titles, so that array needs at least as many entries as there are fragments.
 * initData does nothing.
 */
package net.lannevio.copymaster.activity.me

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.core.view.ViewCompat
import com.google.android.material.tabs.TabLayout
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.BasicMvpFragment
import net.lannevio.copymaster.fragment.MessageListFragment
import net.lannevio.marketmaster.appdemo2.R

/**
 * 消息中心
 */

class MessageActivity : BaseActivity() {

    private val tabNameArray by lazy {
        resources.getStringArray(R.array.msg_center)
    }

    /**
     * This list is filled only in initView. The adapter reads it live, so the list must be
     * populated before the adapter is attached to the pager.
     */
    private val fragments: ArrayList<BasicMvpFragment<*>> = ArrayList()

    private val adapter: TabAdapter by lazy {
        TabAdapter(supportFragmentManager)
    }

    inner class TabAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabNameArray.get(position)
        }
    }


    override fun initView() {
        findViewById<TextView>(AppResources.id.top_bar_title).text = getString(R.string.msg_center)
        findViewById<ImageView>(AppResources.id.top_bar_back).setOnClickListener { finish() }

        // Clearing the list first keeps it at exactly three entries if initView runs again.
        fragments.clear()
        fragments.add(MessageListFragment.newInstance(0))
        fragments.add(MessageListFragment.newInstance(1))
        fragments.add(MessageListFragment.newInstance(2))

        findViewById<ViewPager>(AppResources.id.en_view_pager).adapter = adapter
        // With three pages, a limit of 3 covers every neighbour, so all fragments stay alive
        // instead of being rebuilt as the user swipes.
        findViewById<ViewPager>(AppResources.id.en_view_pager).offscreenPageLimit = 3
        findViewById<TabLayout>(AppResources.id.en_tab_layout).tabMode = TabLayout.MODE_FIXED
        ViewCompat.setElevation(findViewById<TabLayout>(AppResources.id.en_tab_layout), 10f)
        // Passing false stops the tab strip from rebuilding itself when the adapter's data
        // changes. The tabs and their getPageTitle labels are taken once, here.
        findViewById<TabLayout>(AppResources.id.en_tab_layout).setupWithViewPager(findViewById(AppResources.id.en_view_pager),false)

    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_center
    }
}
