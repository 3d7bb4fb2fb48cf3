package net.lannevio.copymaster.activity.play

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.fragment.home.live.VideoFragment
import net.lannevio.marketmaster.appdemo2.R

/** An anchor's own videos: the video list of the logged-in account under a title bar. */
class MyLiveActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_titled_page

    override fun initView() {
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_bar_title).setText(R.string.home_my_live_title)
        if (supportFragmentManager.findFragmentById(R.id.page_container) == null) {
            val userId = App.getInstance().loginParam?.accountId ?: ""
            supportFragmentManager.beginTransaction().add(R.id.page_container, VideoFragment.newInstance(userId)).commit()
        }
    }

    override fun initData() {}

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyLiveActivity::class.java))
        }
    }
}
