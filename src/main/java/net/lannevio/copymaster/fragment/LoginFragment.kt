/*
 * Shows a login form that checks the account name and password, ignores taps that come too
 * quickly, and passes the login to LoginPresenter with an account type read from the fragment
 * arguments. For each field, a text watcher and the shared focus listener show or hide a
 * clear-text icon. Flags on the App singleton decide which register and forgot-password entries
 * appear and which screen each one opens. The presenter reports back through UserInfoView:
 * showUserInfo fills in saved credentials and onLoadFailed closes the loading dialog. Create the
 * fragment with newInstance so its argument bundle exists before type is first read.
 */
package net.lannevio.copymaster.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import net.lannevio.copymaster.AppResources.ViewIds
import net.lannevio.copymaster.activity.me.CreateExpAccountActivity
import net.lannevio.copymaster.activity.web.RegisterActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.BasicMvpFragment
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.basic.UserInfoView
import net.lannevio.copymaster.helpers.ToastUtils as HelperToastUtils
import net.lannevio.copymaster.presenter.LoginPresenter
import net.lannevio.copymaster.sqlite.UserInfo
import net.lannevio.marketmaster.appdemo2.R

/**
 * Acts as the presenter's UserInfoView and as the focus listener for both input fields, so
 * onFocusChange has to tell the two fields apart.
 */
class LoginFragment : BasicMvpFragment<LoginPresenter>(), UserInfoView, View.OnFocusChangeListener {
    /**
     * Arguments are read on first use, and the type falls back to 1 if the key is missing; a
     * fragment with no argument bundle throws at the first read of type.
     */
    private val accountTypeLazy = lazy { arguments!!.getInt(ARG_ACCOUNT_TYPE, 1) }
    private val type: Int by accountTypeLazy

    override fun initView() {
        val account_name = requireView().findViewById<EditText>(ViewIds.login_account_name)
        account_name.onFocusChangeListener = this
        val account_pwd = requireView().findViewById<EditText>(ViewIds.login_account_pwd)
        account_pwd.onFocusChangeListener = this

        requireView().findViewById<TextView>(ViewIds.login_action).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // The view tag holds the time of the last accepted tap, and a null tag counts as 0
                // so the first tap passes; e.g. a tap accepted at 10000 ms means a tap at 10500 ms
                // returns early (10500 < 11000) and one at 11000 ms goes through.
                val accountTime = (v.tag?.toString() ?: "0").toLong()
                val now = System.currentTimeMillis()
                if (now < accountTime + 1000) {
                    return  //用户短时间内重复点击
                }
                // The timestamp is stored before validation, so a tap that then fails a check
                // still starts a new one-second window.
                v.tag = now


                val accountName = requireView().findViewById<EditText>(ViewIds.login_account_name).getText().toString().trim()
                val password = requireView().findViewById<EditText>(ViewIds.login_account_pwd).getText().toString().trim()
                val isRemember = requireView().findViewById<CheckBox>(ViewIds.login_remember).isChecked
                // Checks run in order: empty name, empty password, then trimmed password length
                // outside 6 to 16; e.g. "abc12" (5 characters) shows invalid_password.
                if (accountName.length == 0) {
                    ToastUtils.show(this@LoginFragment, R.string.please_input_account_name)
                    return
                } else if (password.length == 0) {
                    ToastUtils.show(this@LoginFragment, R.string.please_input_account_pwd)
                    return
                } else if (6 > password.length || 16 < password.length) {
                    ToastUtils.show(this@LoginFragment, R.string.invalid_password)
                    return
                }
                (mActivity as BaseActivity).showLoadingDialog(false)
                mvpPresenter?.login(hostContext, type, accountName, password, isRemember)
            }
        })

        requireView().findViewById<EditText>(ViewIds.login_account_name).addTextChangedListener(object : TextWatcher {
            // Holds the text passed to beforeTextChanged; afterTextChanged uses that saved value,
            // not the editable, to decide whether the icon shows.
            var previousText: CharSequence? = null
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                previousText = charSequence
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // A null or empty saved value hides the clear icon, and any other value shows it.
                if (previousText == null || previousText!!.length == 0) {
                    requireView().findViewById<ImageView>(ViewIds.login_account_name_tips).setVisibility(View.GONE)
                } else {
                    requireView().findViewById<ImageView>(ViewIds.login_account_name_tips).setVisibility(View.VISIBLE)
                }
            }
        })

        requireView().findViewById<EditText>(ViewIds.login_account_pwd).addTextChangedListener(object : TextWatcher {
            // Same saved-value scheme as the account-name watcher, but for the password field and
            // its icon.
            var previousText: CharSequence? = null
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                previousText = charSequence
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                if (previousText == null || previousText!!.length == 0) {
                    requireView().findViewById<ImageView>(ViewIds.login_account_pwd_tips).setVisibility(View.GONE)
                } else {
                    requireView().findViewById<ImageView>(ViewIds.login_account_pwd_tips).setVisibility(View.VISIBLE)
                }
            }
        })

        // Clearing the text here also fires the field's text watcher, and then the icon hides
        // itself.
        requireView().findViewById<ImageView>(ViewIds.login_account_name_tips).setOnClickListener { v ->
            requireView().findViewById<EditText>(ViewIds.login_account_name).setText("")
            v.setVisibility(View.GONE)
        }

        requireView().findViewById<ImageView>(ViewIds.login_account_pwd_tips).setOnClickListener { v ->
            requireView().findViewById<EditText>(ViewIds.login_account_pwd).setText("")
            v.setVisibility(View.GONE)
        }

        // 跳到实盘开户界面
        requireView().findViewById<RelativeLayout>(ViewIds.login_reg_real).setOnClickListener { RegisterActivity.start(mActivity) }
        // 跳到体验账户开户
        requireView().findViewById<RelativeLayout>(ViewIds.login_reg_experience).setOnClickListener {
            // With clearOnLogout set, RegisterActivity opens in mode 2 and the host stays;
            // otherwise CreateExpAccountActivity opens and the host activity finishes.
            if (App.getInstance().clearOnLogout) {
                RegisterActivity.start(mActivity, 2)
            } else {
                CreateExpAccountActivity.start(mActivity)
                mActivity.finish()
            }
        }
        //忘记密码
        requireView().findViewById<TextView>(ViewIds.login_forgotpassword).setOnClickListener {
            // Account type 0 opens RegisterActivity in mode 3, and every other type opens it in
            // mode 4.
            if (type == 0) {
                RegisterActivity.start(mActivity, 3)
            } else {
                RegisterActivity.start(mActivity, 4)
            }
        }
        // The real-account and experience-account entries are shown or hidden by separate App
        // flags.
        if(App.getInstance().showVibrate){
            requireView().findViewById<RelativeLayout>(ViewIds.login_reg_real).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RelativeLayout>(ViewIds.login_reg_real).visibility =View.GONE
        }
        if(App.getInstance().showLocation){
            requireView().findViewById<RelativeLayout>(ViewIds.login_reg_experience).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RelativeLayout>(ViewIds.login_reg_experience).visibility =View.GONE
        }

        // Forgot-password shows only when clearOnLogout and showProfit are both true.
        if(App.getInstance().clearOnLogout && App.getInstance().showProfit){
            requireView().findViewById<TextView>(ViewIds.login_forgotpassword).visibility = View.VISIBLE
        }else {
            requireView().findViewById<TextView>(ViewIds.login_forgotpassword).visibility = View.GONE
        }
    }

    /**
     * The presenter gets the account type first; the open-account section shows if any one of
     * three App flags is set.
     */
    override fun initData() {
        mvpPresenter?.apply {
            initConfig(type)
        }

        if (App.getInstance().allowStopOrder || App.getInstance().showVibrate || App.getInstance().showLocation){
            requireView().findViewById<LinearLayout>(ViewIds.ll_open_account).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(ViewIds.ll_open_account).visibility = View.GONE
        }

    }

    /**
     * Only an explicit false from hasOriginalAccount finishes the activity; true, or a null
     * presenter, takes the reconnect branch, which shows the loading dialog first.
     */
    fun onCancelLogin() {
        if(mvpPresenter?.hasOriginalAccount()==false){
            mActivity.finish()
        }else {
            (context as BaseActivity).showLoadingDialog()
            mvpPresenter?.reconnectService(hostContext)
        }
    }

    /**
     * Takes the name, password and remember flag from App fields, not from the form; loginType is
     * 1 when demoMode is off and 0 when it is on.
     */
    fun onLoginGateway(){
        val name = App.getInstance().clientSecret
        val pwd = App.getInstance().tokenUrl
        val isRemmber = App.getInstance().rememberLogin
        val loginType = if(!App.getInstance().demoMode) 1 else 0
        mvpPresenter?.loginWithDisplayName(hostContext,loginType, name,pwd,isRemmber,App.getInstance().savedLoginParam.nickName)
    }

    /**
     * The presenter's timer is cleared before the login is saved, and the save runs only under
     * clearOnLogout.
     */
    fun onLoginSuccess(){
        mvpPresenter?.clearTimer()
        // The trade server's login (clearOnLogout) remembers the account as the HTTP one does.
        App.getInstance().run { if (clearOnLogout) ProductRepository.saveLogin(retryCount, clientSecret, tokenUrl, rememberLogin) }
    }


    /**
     * Status -1 shows the service-not-found toast and status 1 shows the server's message, which
     * must not be null; any other status only closes the dialog.
     */
    override fun onLoadFailed(status: Int, error: String?) {
        (context!! as BaseActivity).hideLoadingDialog()
        when (status) {
            -1 -> HelperToastUtils.show(R.string.not_found_service)
            1 ->
                ToastUtils.show(this,error!!)
        }
    }

    /**
     * Each call looks the views up again and compares them with v. On gaining focus, the field's
     * icon shows only if the field has text; on losing focus, the icon always hides.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (v == requireView().findViewById<EditText>(ViewIds.login_account_name)) {
            if (hasFocus) {
                if (requireView().findViewById<EditText>(ViewIds.login_account_name).getText().toString().isNotEmpty()) {
                    requireView().findViewById<ImageView>(ViewIds.login_account_name_tips).setVisibility(View.VISIBLE)
                } else {
                    requireView().findViewById<ImageView>(ViewIds.login_account_name_tips).setVisibility(View.GONE)
                }
            } else {
                requireView().findViewById<ImageView>(ViewIds.login_account_name_tips).setVisibility(View.GONE)
            }
        } else if (v == requireView().findViewById<EditText>(ViewIds.login_account_pwd)) {
            if (hasFocus) {
                if (requireView().findViewById<EditText>(ViewIds.login_account_pwd).getText().toString().isNotEmpty()) {
                    requireView().findViewById<ImageView>(ViewIds.login_account_pwd_tips).setVisibility(View.VISIBLE)
                } else {
                    requireView().findViewById<ImageView>(ViewIds.login_account_pwd_tips).setVisibility(View.GONE)
                }
            } else {
                requireView().findViewById<ImageView>(ViewIds.login_account_pwd_tips).setVisibility(View.GONE)
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun createPresenter(): LoginPresenter? {
        return LoginPresenter(this)
    }

    /**
     * When isChecked is set, the saved uid and pwd fill the fields, which also fires their text
     * watchers; the checkbox follows isChecked, and null info unchecks it.
     */
    override fun showUserInfo(info: UserInfo?) {
        if (info != null) {
            if (info.isChecked) {
                requireView().findViewById<EditText>(ViewIds.login_account_name).setText(info.uid)
                requireView().findViewById<EditText>(ViewIds.login_account_pwd).setText(info.pwd)
            }
            requireView().findViewById<CheckBox>(ViewIds.login_remember).setChecked(info.isChecked)
        } else {
            requireView().findViewById<CheckBox>(ViewIds.login_remember).setChecked(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE"

        /**
         * The bundle is attached here before anything can read type, which the lazy reader depends
         * on.
         */
        fun newInstance(accountType: Int) = LoginFragment().apply {
            arguments=Bundle()
            arguments!!.putInt(ARG_ACCOUNT_TYPE,accountType)
        }
    }
}
