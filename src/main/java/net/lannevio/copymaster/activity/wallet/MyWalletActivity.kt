/*
 * Shows the wallet-record list inside the shared titled-page layout. The back arrow closes the
 * screen, and a WalletRecordFragment fills the page container.
 */
package net.lannevio.copymaster.activity.wallet

import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.fragment.WalletRecordFragment
import net.lannevio.marketmaster.appdemo2.R

/** The wallet: the account's wallet records (list type 0) under a title bar. */
class MyWalletActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_titled_page

    override fun initView() {
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_bar_title).setText(R.string.home_my_wallet_title)
        // After recreation the fragment manager restores the earlier fragment, so adding only into
        // an empty container keeps a second list from stacking on it.
        if (supportFragmentManager.findFragmentById(R.id.page_container) == null) {
            supportFragmentManager.beginTransaction().add(R.id.page_container, WalletRecordFragment.newInstance(0)).commit()
        }
    }

    override fun initData() {}
}
