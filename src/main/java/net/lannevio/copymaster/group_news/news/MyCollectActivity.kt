package net.lannevio.copymaster.group_news.news

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.marketmaster.appdemo2.R

/** The articles the user collected (no collection service in this build: the title only). */
class MyCollectActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_titled_page

    override fun initView() {
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_bar_title).setText(R.string.home_my_collect_title)
    }

    override fun initData() {}

    companion object {
        /** Does nothing without a context (a fragment no longer attached). */
        @JvmStatic
        fun start(context: Context?) {
            context?.startActivity(Intent(context, MyCollectActivity::class.java))
        }
    }
}
