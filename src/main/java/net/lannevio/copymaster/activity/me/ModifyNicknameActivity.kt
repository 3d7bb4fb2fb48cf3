/*
 * Edits the user's nickname. initData fills a single-line field with the nickname held in the
 * app's shared login parameters, and the submit button sends the edited text to the account
 * service. Unchanged text returns without a request. Otherwise the length is checked, a loading
 * dialog is shown and the call is queued. A successful reply updates the shared login parameters
 * in memory and closes the screen, while a server rejection shows the server's message.
 */
package net.lannevio.copymaster.activity.me

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.impl.AccountApi
import net.lannevio.marketmaster.appdemo2.R
import retrofit2.Call
import retrofit2.Response

class ModifyNicknameActivity : BaseActivity() {

    /**
     * The service is created on first use and reused for every submit.
     */
    private val service: AccountApi by lazy {
        App.getInstance().retrofit.create(AccountApi::class.java)
    }

    override fun initData() {
        val param = App.getInstance().loginParam
        findViewById<EditText>(AppResources.id.modify_nickname).setText(param.nickName)
        findViewById<EditText>(AppResources.id.modify_nickname).setSingleLine(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_nickname
    }

    override fun initView() {
        findViewById<TextView>(AppResources.id.top_bar_title).text = getString(R.string.setup_nickname)
        findViewById<ImageView>(AppResources.id.top_bar_back).setOnClickListener { finish() }

        findViewById<TextView>(AppResources.id.modify_nickname_submit).setOnClickListener {
            //submit
            val newName = findViewById<EditText>(AppResources.id.modify_nickname).text.toString()

            val app = App.getInstance()
            val param = app.loginParam
            // The comparison is exact and untrimmed, so a difference only in case or spacing still
            // counts as a change.
            if(param.nickName == newName){
                return@setOnClickListener
            }
            // nickname must be 2 to 12 characters long
            if (newName.length in 2..12) {
                showLoadingDialog()
                service.modifyNickname(param.accessToken, param.accountId, newName)
                    .enqueue(object : HttpCallback<IResult<String>>() {
                        override fun onRequestError() {
                            hideLoadingDialog()
                            ToastUtils.show(this@ModifyNicknameActivity, R.string.not_found_service)
                        }

                        override fun handleResponse(call: Call<IResult<String>>, response: Response<IResult<String>>) {
                            // The dialog is hidden before any check, so every branch dismisses it.
                            // An HTTP error status or a null body then ends silently, with no
                            // toast.
                            hideLoadingDialog()
                            if (response.isSuccessful) {
                                val data = response.body()
                                data?.let {
                                    if (it.isSuccessful) {
                                        val app = App.getInstance()
                                        // The stored nickname is updated only after the server
                                        // confirms the change, so submitting the same text again
                                        // is caught by the unchanged check above.
                                        app.loginParam.nickName = newName
                                        ToastUtils.show(this@ModifyNicknameActivity, R.string.modify_success)
                                        finish()
                                    } else {
                                        // A reply that is not successful shows the server-supplied
                                        // message and keeps the screen open so the user can retry.
                                        ToastUtils.show(this@ModifyNicknameActivity, it.message)
                                    }
                                }
                            }
                        }
                    })
            } else {
                ToastUtils.show(this, R.string.tips_input_valid_nickname)
            }
        }
    }
}
