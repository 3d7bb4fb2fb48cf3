/*
 * Screen where the user changes their password: a reset button clears the three password fields,
 * and a submit button checks them and sends the change request. App.getInstance().clearOnLogout
 * picks one of two paths, either a ServiceRequester message driven by quoteService limits or a
 * ProductService request with fixed limits and a loading dialog. initData also builds a hint text
 * from quoteService's counts. Results come back as EventBus MessageEvents on the main thread,
 * where onEventMessage shows a toast and closes the screen on success.
 */
package net.lannevio.copymaster.activity.me

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.AppResources.id as Res
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductService
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.ChangePassword
import net.lannevio.copymaster.bean.HintText
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.ModifyOrderResponse
import net.lannevio.copymaster.bean.RequestType
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ModifyPasswordActivity : BaseActivity() {

    override fun initData() {
        //重置按钮
        findViewById<TextView>(Res.modify_pwd_reset)!!.setOnClickListener {
            // Clearing all three fields puts the form back to its first state; nothing is sent to
            // the server.
            findViewById<EditText>(Res.modify_pwd_old)!!.setText("")
            findViewById<EditText>(Res.modify_pwd_new)!!.setText("")
            findViewById<EditText>(Res.modify_pwd_new_re)!!.setText("")
        }

        //提交修改按钮
        findViewById<TextView>(Res.modify_pwd_sure)!!.setOnClickListener {
            // The fields are read again on each click, so each submit checks what is on screen
            // right now.
            val oldPwd = findViewById<EditText>(Res.modify_pwd_old)!!.text.toString()
            val newPwd = findViewById<EditText>(Res.modify_pwd_new)!!.text.toString()
            val newPwd2 = findViewById<EditText>(Res.modify_pwd_new_re)!!.text.toString()

            // Empty checks come first and in field order, so only one toast shows, for the first
            // empty field.
            if (oldPwd.isEmpty()) {
                ToastUtils.show(this, R.string.tips_pwd_1)
                return@setOnClickListener
            }

            if (newPwd.isEmpty()) {
                ToastUtils.show(this, R.string.tips_pwd_2)
                return@setOnClickListener
            }

            if (newPwd2.isEmpty()) {
                ToastUtils.show(this, R.string.tips_pwd_3)
                return@setOnClickListener
            }

            if(App.getInstance().clearOnLogout){
                val passctl = App.getInstance().quoteService
                // mnl and mxl are inclusive bounds; with mnl=6 and mxl=12, a 5-character or
                // 13-character password fails.
                if( passctl.mnl > newPwd.length || passctl.mxl < newPwd.length ){
                    ToastUtils.show(this, R.string.tips_pwd_5)
                    return@setOnClickListener
                }
                // When isAro is true, the new password may be the same as the old one; otherwise
                // reuse is rejected.
                if(!passctl.isAro && newPwd == oldPwd){
                    ToastUtils.show(this, R.string.tips_pwd_6)
                    return@setOnClickListener
                }
                if(newPwd!=newPwd2){
                    ToastUtils.show(this, R.string.tips_pwd_7)
                    return@setOnClickListener
                }

                // This path shows no loading dialog, and the result arrives later as event code
                // 112.
                ServiceRequester(mService, mServiceMessengerHandler).changePassword(oldPwd,newPwd)
            }else{
                // Fixed inclusive range of 6 to 12 characters, used when the quoteService limits
                // are not applied.
                if( 6 > newPwd.length || 12 < newPwd.length ){
                    ToastUtils.show(this, R.string.tips_pwd_5)
                    return@setOnClickListener
                }
                if(newPwd == oldPwd){
                    ToastUtils.show(this, R.string.tips_pwd_6)
                    return@setOnClickListener
                }
                if(newPwd!=newPwd2){
                    ToastUtils.show(this, R.string.tips_pwd_7)
                    return@setOnClickListener
                }
                // The lookaheads reject strings that are only digits or only letters: "abc123"
                // passes, while "123456" and "abcdef" fail, and any symbol fails the character
                // class.
                if(!"^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$".toRegex().matches(newPwd)){
                    ToastUtils.show(this, R.string.tips_pwd_8)
                    return@setOnClickListener
                }

                // If no account is cached, an empty account number is sent.
                val request = ChangePassword(
                    accountNo = DataCache.instance.account?.accountNo ?: "",
                    oldPwd = oldPwd,
                    newPwd = newPwd
                )

                // A non-zero result means the request was not sent, so no loading dialog is shown;
                // on 0 the dialog waits for event code 17 to hide it.
                val result = ProductService.instance.sendRequest(this, RequestType.CHANGE_PASSWORD, request)
                if (result != 0) {
                    ToastUtils.show(this, R.string.not_found_service)
                } else {
                    showLoadingDialog()
                }
            }
        }

        //填寫密碼提示約束內容
        val passwordControl = App.getInstance().quoteService
        // With no quoteService, tv_criteria keeps the text from the layout.
        if( passwordControl != null ){
            val txtPwdCriteria = StringBuilder()

            // %s1 and %s2 in the length template are replaced by mnl and mxl.
            txtPwdCriteria.append(getString(R.string.lb_password_criteria_remark))
                .append(getString(R.string.lb_password_criteria_length)
                    .replace("%s1", passwordControl.mnl.toString())
                    .replace("%s2", passwordControl.mxl.toString()) )

            // The optional-criteria label is added only if at least one minimum count is positive.
            if(passwordControl.nod > 0 ||
                passwordControl.nol > 0 ||
                passwordControl.nou > 0 ||
                passwordControl.nos > 0){
                txtPwdCriteria.append(" ")
                .append(getString(R.string.lb_password_criteria_optional))
                .append(" ")
            }

            val txtPwdCriteriaOptional = StringBuilder()

            if(passwordControl.nod > 0){
                // A separator goes in only after an earlier item, so nod=2 and nou=1 give
                // "digit-item, uppercase-item" with no leading comma.
                if(txtPwdCriteriaOptional.isNotEmpty()) txtPwdCriteriaOptional.append(", ")
                txtPwdCriteriaOptional.append(getString(R.string.lb_password_criteria_optional_min_digit)
                    .replace("%s", passwordControl.nod.toString())
                )
            }
            if(passwordControl.nol > 0){
                if(txtPwdCriteriaOptional.isNotEmpty()) txtPwdCriteriaOptional.append(", ")
                txtPwdCriteriaOptional.append(getString(R.string.lb_password_criteria_optional_min_lowercase)
                    .replace("%s", passwordControl.nol.toString())
                )
            }
            if(passwordControl.nou > 0){
                if(txtPwdCriteriaOptional.isNotEmpty()) txtPwdCriteriaOptional.append(", ")
                txtPwdCriteriaOptional.append(getString(R.string.lb_password_criteria_optional_min_uppercase)
                    .replace("%s", passwordControl.nou.toString())
                )
            }
            if(passwordControl.nos > 0){
                if(txtPwdCriteriaOptional.isNotEmpty()) txtPwdCriteriaOptional.append(", ")
                // The symbol item fills in both the count and the sbList text.
                txtPwdCriteriaOptional.append(getString(R.string.lb_password_criteria_optional_min_symbol)
                    .replace("%s1", passwordControl.nos.toString())
                    .replace("%s2", passwordControl.sbList.toString())
                )
            }

            // If no count is positive, only the remark and the length sentence are shown.
            txtPwdCriteria.append(txtPwdCriteriaOptional)
            findViewById<TextView>(Res.tv_criteria)!!.text = txtPwdCriteria.toString()
        }
    }

    override fun initView() {
        //设置标题
        findViewById<TextView>(Res.top_bar_title)!!.text = getString(R.string.modify_pwd)

        //返回按钮
        findViewById<ImageView>(Res.top_bar_back)!!.setOnClickListener {
            finish()
        }
    }

    /**
     * BaseActivity uses this layout, so the view ids looked up in initData and initView must exist
     * in it.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_modify_pwd
    }

    /**
     * 接受事件通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(data: MessageEvent<*>) {
        // The base handler runs first, so anything it does happens before the code-specific
        // handling below.
        super.onEventMessage(data)
        when (data.code) {
            17 -> {
                hideLoadingDialog()
                // Code 17 expects a ModifyOrderResponse; any other type here makes the cast throw.
                val response = data.msg as ModifyOrderResponse

                //修改失败
                if (response.rtnCode != 0 &&
                    response.rtnCode != 10009 ) {
                    // rtnCode 0 and 10009 both count as success; 3006 has its own message, and
                    // every other code is turned into text by HintText.
                    if(response.rtnCode == 3006){
                        ToastUtils.show(this, R.string.tips_old_pwd_error)
                    }else{
                        ToastUtils.show(this, HintText(response.rtnCode).toMsg(this))
                    }
                    return
                }

                ToastUtils.show(this, getString(R.string.modify_pwd_success))
                finish()
            }
            112 -> {
                val response = data.msg as String
                // For code 112 the payload is a String, and only "400" counts as success; any
                // other value shows a failure toast and leaves the screen open.
                if(response != "400"){
                    ToastUtils.show(this, getString(R.string.modify_pwd_failed))
                }
                else{
                    ToastUtils.show(this, getString(R.string.modify_pwd_success))
                    finish()
                }
            }
        }
    }
}
