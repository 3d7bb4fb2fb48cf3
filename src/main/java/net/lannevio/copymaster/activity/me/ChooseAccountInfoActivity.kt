/*
 * Lets the user pick which account figure is shown by default, from six radio buttons. initData
 * checks the button matching the app-wide defaultMarginType. The group's listener maps the checked
 * button to both an AccountDefaultInfo value and a numeric code. It sets that value on App and
 * writes the code into a JSON object in shared preferences, keyed by the logged-in account id.
 */
package net.lannevio.copymaster.activity.me

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import net.lannevio.copymaster.AppResources.ViewIds
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.bean.AccountDefaultInfo
import net.lannevio.marketmaster.appdemo2.R
import org.json.JSONObject

/**
 * 账号信息栏位默认值设置
 */
class ChooseAccountInfoActivity : BaseActivity() {

    companion object {
        /**
         * Opens this screen from any Context with no extras, so the shown choice comes only from
         * App's current defaultMarginType.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ChooseAccountInfoActivity::class.java))
        }
    }

    override fun initData() {
        // At most one button is checked; if defaultMarginType matches none of the six values,
        // nothing is checked. If the change listener is already attached when this runs, checking
        // a button here also runs it and stores that choice again.
        if (App.getInstance().defaultMarginType == AccountDefaultInfo.USABLE_MARGIN) {
            findViewById<RadioButton>(ViewIds.account_info_usablemargin).isChecked = true
        } else if (App.getInstance().defaultMarginType == AccountDefaultInfo.ACCOUNT_BALANCE) {
            findViewById<RadioButton>(ViewIds.account_info_accountbalance).isChecked = true
        } else if (App.getInstance().defaultMarginType == AccountDefaultInfo.CREDIT_LIMIT) {
            findViewById<RadioButton>(ViewIds.account_info_creditlimit).isChecked = true
        } else if (App.getInstance().defaultMarginType == AccountDefaultInfo.EQUITY) {
            findViewById<RadioButton>(ViewIds.account_info_equity).isChecked = true
        } else if (App.getInstance().defaultMarginType == AccountDefaultInfo.FLOATING_PL) {
            findViewById<RadioButton>(ViewIds.account_info_pl).isChecked = true
        } else if (App.getInstance().defaultMarginType == AccountDefaultInfo.MARGIN_RATIO) {
            findViewById<RadioButton>(ViewIds.account_info_marginratio).isChecked = true
        }
    }

    override fun initView() {
        findViewById<TextView>(ViewIds.top_bar_title).text = getString(R.string.account_default_info)
        findViewById<ImageView>(ViewIds.top_bar_back).setOnClickListener { finish() }
        // Both e and infoCode start at the usable-margin pair (code 2), so the usable-margin
        // button and any unknown id store that pair; for example, checking equity gives EQUITY
        // with code 5.
        findViewById<RadioGroup>(ViewIds.account_info_group).setOnCheckedChangeListener { _, checkedId ->
            var e = AccountDefaultInfo.USABLE_MARGIN
            // numeric code stored per account
            var infoCode = 2
            when (checkedId) {
                R.id.account_info_accountbalance -> {
                    e = AccountDefaultInfo.ACCOUNT_BALANCE
                    infoCode = 3
                }
                R.id.account_info_creditlimit -> {
                    e = AccountDefaultInfo.CREDIT_LIMIT
                    infoCode = 6
                }
                R.id.account_info_equity -> {
                    e = AccountDefaultInfo.EQUITY
                    infoCode = 5
                }
                R.id.account_info_marginratio -> {
                    e = AccountDefaultInfo.MARGIN_RATIO
                    infoCode = 7
                }
                R.id.account_info_pl -> {
                    e = AccountDefaultInfo.FLOATING_PL
                    infoCode = 4
                }
                R.id.account_info_usablemargin -> e = AccountDefaultInfo.USABLE_MARGIN
                else -> e = AccountDefaultInfo.USABLE_MARGIN
            }
            // The in-memory default is set before saving, so it changes even when the save below
            // fails and its exception is swallowed.
            App.getInstance().defaultMarginType = e
            val sp = applicationContext.getSharedPreferences("ACC_INFO", Context.MODE_PRIVATE)
            try {
                // load the stored per-account settings
                val accountInfoMap = sp.getString("ACC_INFO", "{}")
                // The stored string holds one JSON object mapping account id to code, such as
                // {"1001":3}; put replaces an earlier code for the same account and keeps other
                // accounts' entries.
                val jsonArray = JSONObject(accountInfoMap)
                jsonArray.put(App.getInstance().loginParam.accountId, infoCode)
                val editor = sp.edit()
                editor.putString("ACC_INFO", jsonArray.toString())
                // commit writes synchronously on the calling thread, and its boolean result is
                // ignored.
                editor.commit()
            } catch (ignore: Exception) {
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_acc_info
    }
}
