package net.lannevio.copymaster.activity.me

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.fragment.follow.MyFollowerFragment
import net.lannevio.marketmaster.appdemo2.R

/** A listed trader's follow orders: the followers list under a title bar. */
class FollowOrderManageActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_titled_page

    override fun initView() {
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_bar_title).setText(R.string.home_follow_order_manage_title)
        if (supportFragmentManager.findFragmentById(R.id.page_container) == null) {
            supportFragmentManager.beginTransaction().add(R.id.page_container, MyFollowerFragment()).commit()
        }
    }

    override fun initData() {}

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, FollowOrderManageActivity::class.java))
        }
    }
}
