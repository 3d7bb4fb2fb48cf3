package net.lannevio.copymaster.group_news.group

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMGroup
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.marketmaster.appdemo2.R
import org.json.JSONObject

/** The chat groups of a logged-in user, from the chat client; a group opens its chat. */
class ChatGroupActivity : BaseActivity() {
    private val adapter = object : BaseQuickAdapter<EMGroup, BaseViewHolder>(android.R.layout.simple_list_item_1, arrayListOf()) {
        override fun convert(helper: BaseViewHolder, item: EMGroup) {
            helper.setText(android.R.id.text1, item.groupName)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_titled_list

    override fun initView() {
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_bar_title).setText(R.string.home_chat_group_title)
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(recycler)
        // The chat client knows a group by its id on the chat service only, so the gateway's group id is empty.
        adapter.setOnItemClickListener { _, _, position ->
            val group = adapter.getItem(position)
            ChatActivity.start(this, "", group.groupId, group.groupName, "", 1, ChatGroupActivity::class.java.simpleName, JSONObject().toString())
        }
    }

    override fun initData() {
        adapter.setNewData(EMClient.getInstance().groupManager().allGroups)
    }

    companion object {
        /** Does nothing without a context (a fragment no longer attached). */
        @JvmStatic
        fun start(context: Context?) {
            context?.startActivity(Intent(context, ChatGroupActivity::class.java))
        }
    }
}
