package net.lannevio.copymaster.group_news.group

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.marketmaster.appdemo2.R

/** The chat groups of a logged-in user. The chat service's SDK is not served here, so the page shows its title only. */
class ChatGroupActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_titled_page

    override fun initView() {
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_bar_title).setText(R.string.home_chat_group_title)
    }

    override fun initData() {}

    companion object {
        /** Does nothing without a context (a fragment no longer attached). */
        @JvmStatic
        fun start(context: Context?) {
            context?.startActivity(Intent(context, ChatGroupActivity::class.java))
        }
    }
}
