package net.lannevio.copymaster.activity.me

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.marketmaster.appdemo2.R

/** The notification settings page of the "me" tab (no data of its own in this build: the title only). */
class NotifyManageActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_titled_page

    override fun initView() {
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_bar_title).setText(R.string.home_notify_manage_title)
    }

    override fun initData() {}

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, NotifyManageActivity::class.java))
        }
    }
}
