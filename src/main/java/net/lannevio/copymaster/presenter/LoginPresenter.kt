/*
 * Handles sign-in for a UserInfoView by sending signed, RSA-encoded credential requests through an
 * AccountApi Retrofit service and reporting failures back through onLoadFailed. Each HTTP entry
 * point builds the same oncestr/timestamp_now map and picks an endpoint by whether a push token
 * exists and connection checking is on. On success it saves the credentials, replaces App's
 * loginParam and starts ProductService. Starting the service arms a single 15-second TimerTask
 * that reports failure unless it is cancelled first, so timerTask and the shared Timer carry state
 * across calls. When a login succeeds while another account is logged in, the previous loginParam
 * is kept in originalAccount so reconnectService can restore it.
 */
package net.lannevio.copymaster.presenter

import android.content.Context
import android.text.TextUtils
import java.util.Timer
import java.util.TimerTask
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.connection.state.ConnectionStateHelper
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.ProductService
import net.lannevio.copymaster.basic.UserInfoView
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.LoginParam
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.impl.AccountApi
import net.lannevio.copymaster.helpers.RSAUtils
import net.lannevio.copymaster.helpers.SignUtils
import net.lannevio.copymaster.jni.JNIUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

class LoginPresenter(view: UserInfoView) : BasePresenter<UserInfoView>() {
    /**
     * Created once in init from App's Retrofit instance; every HTTP request in this class goes
     * through it.
     */
    private val service: AccountApi
    /**
     * Holds the loginParam that was active when a later login succeeded. It is null until then and
     * after clearTimer, and reconnectService restores it.
     */
    private var originalAccount: LoginParam? = null
    /**
     * One Timer serves the presenter's whole life. Its tasks run on the Timer's own background
     * thread, so a timeout's onLoadFailed arrives off the calling thread.
     */
    private val timer = Timer()
    /**
     * The pending login timeout, if any. Every arming cancels the previous task first, so at most
     * one timeout from this presenter is pending at a time.
     */
    private var timerTask: TimerTask? = null

    /**
     * True only after a login succeeded while another account was logged in, and only until
     * clearTimer runs.
     */
    fun hasOriginalAccount(): Boolean {
        return originalAccount != null
    }

    /**
     * Cancels the pending 15-second timeout and also forgets originalAccount, so
     * hasOriginalAccount turns false and reconnectService does nothing.
     */
    fun clearTimer() {
        originalAccount = null
        timerTask?.cancel()
        timerTask = null
    }

    init {
        // Attaches the view through BasePresenter.onResult, which stores it in mView.
        onResult(view)
        service = App.getInstance().retrofit.create(AccountApi::class.java)
    }

    fun loginLegacy(
        context: Context,
        type: Int,
        name: String, pwd: String,
        isCheck: Boolean = false
    ) {
        // The request is signed over name, type, pwd, the current time in seconds and
        // JNIUtils.key, joined in that order. For name "a", type 2, pwd "p" and now 100, the
        // signed text begins "a2p100". The same now is sent as timestamp_now.
        val now: Long = System.currentTimeMillis() / 1000
        val onceStr = SignUtils.sign(name + type + pwd + now + JNIUtils.key)
        val map = HashMap<String, String>()
        map["oncestr"] = onceStr
        map["timestamp_now"] = "$now"

        // With a push token and connection checking enabled, the token-carrying login endpoint is
        // used; otherwise the branch below calls loginLegacy without a token.
        if (App.getInstance().pushToken != null && App.getInstance().connectionCheckEnabled) {
            service.login(
                map,
                name, RSAUtils.encode(pwd), type.toString(), App.getInstance().pushToken
            )
                .enqueue(object : HttpCallback<IResult<LoginParam>>() {
                    // A non-2xx response or an empty body reports -1, and a server reply marked
                    // unsuccessful reports 1 with its message. Only a successful reply updates
                    // stored state before the token check.
                    override fun handleResponse(
                        call: Call<IResult<LoginParam>>,
                        response: Response<IResult<LoginParam>>
                    ) {
                        if (response.isSuccessful) {
                            val res = response.body()
                            if (res != null) {
                                if (res.isSuccessful) {
                                    // The old loginParam is kept only when someone is already
                                    // logged in, so reconnectService can restore it later.
                                    if (App.getInstance().isLoggedIn) {
                                        originalAccount = App.getInstance().loginParam
                                    }
                                    // Credentials are saved before the token check below, so they
                                    // are stored even when the reply carries no access token.
                                    ProductRepository.saveLogin(type, name, pwd, isCheck)
                                    // The server's LoginParam gets its accountId overwritten with
                                    // the name that was entered, and then it becomes App's current
                                    // loginParam.
                                    res.data.accountId = name
                                    App.getInstance().loginParam = res.data

                                    // In clearOnLogout mode no timeout is armed and no service is
                                    // started here; only a MessageEvent is posted.
                                    if (App.getInstance().clearOnLogout) {
                                        EventBus.getDefault().post(
                                            MessageEvent(
                                                8,
                                                ""
                                            )
                                        )
                                    } else if (TextUtils.isEmpty(res.data.accessToken)) {
                                        // A successful reply without an access token counts as a
                                        // failure with code -1, the same code used for transport
                                        // errors and empty bodies.
                                        mView?.onLoadFailed(-1)
                                    } else {
                                        // ProductService is started and then a timeout is armed
                                        // for 15 * 1000 = 15000 ms. After that, onLoadFailed(-1)
                                        // fires unless clearTimer or another login cancels the
                                        // task first.
                                        ProductService.instance.start(context)
                                        // Cancelling the old task keeps an earlier login's timeout
                                        // from firing during this one.
                                        timerTask?.cancel()
                                        timerTask = object : TimerTask() {
                                            override fun run() {
                                                mView?.onLoadFailed(-1)
                                            }
                                        }

                                        timer.schedule(timerTask, (15 * 1000).toLong())
                                    }
                                } else {
                                    mView?.onLoadFailed(1, res.message)
                                }

                            } else {
                                mView?.onLoadFailed(-1)
                            }
                        } else {
                            mView?.onLoadFailed(-1)
                        }

                    }

                    override fun onRequestError() {
                        mView?.onLoadFailed(-1)
                    }

                })
        } else {
            // This follows the same flow as above, but without the push token and without a
            // clearOnLogout branch, so a reply with no token here always ends in onLoadFailed(-1).
            service.loginLegacy(
                map,
                name, RSAUtils.encode(pwd), type.toString()
            )
                .enqueue(object : HttpCallback<IResult<LoginParam>>() {
                    override fun onRequestError() {
                        mView?.onLoadFailed(-1)
                    }

                    override fun handleResponse(
                        call: Call<IResult<LoginParam>>,
                        response: Response<IResult<LoginParam>>
                    ) {
                        if (response.isSuccessful) {
                            val res = response.body()
                            // A null body skips run and falls through to the elvis, which reports
                            // -1.
                            res?.run {
                                if (isSuccessful) {
                                    if (App.getInstance().isLoggedIn) {
                                        originalAccount = App.getInstance().loginParam
                                    }
                                    ProductRepository.saveLogin(type, name, pwd, isCheck)
                                    res.data.accountId = name
                                    App.getInstance().loginParam = res.data

                                    if (TextUtils.isEmpty(res.data.accessToken)) {
                                        mView?.onLoadFailed(-1)
                                    } else {
                                        ProductService.instance.start(context)
                                        timerTask?.cancel()
                                        timerTask = object : TimerTask() {
                                            override fun run() {
                                                mView?.onLoadFailed(-1)
                                            }
                                        }

                                        timer.schedule(timerTask, (15 * 1000).toLong())
                                    }
                                } else {
                                    mView?.onLoadFailed(1, message)
                                }
                            } ?: mView?.onLoadFailed(-1)
                        } else {
                            mView?.onLoadFailed(-1)
                        }
                    }
                })
        }
    }


    fun initConfig(type:Int){
        // Fills the view with the stored user info for this login type. mView!! throws if no view
        // is attached, for example after onComplete has cleared it.
        mView!!.showUserInfo( ProductRepository.findUserInfo(type.toString()))
    }
    /**
     * 用户名和密码登录
     */
    fun login(context: Context, type: Int, name: String, pwd: String, isCheck: Boolean = false) {
        // Connection state is reset before a path is chosen, for both the service login and the
        // HTTP login.
        ConnectionStateHelper.reset()
        // In clearOnLogout mode no HTTP request is made. The arguments are written into App fields
        // and the login goes through ServiceRequester, using BaseActivity's shared service and
        // messenger handler.
        if (App.getInstance().clearOnLogout) {
            // 不等服务器返回,先自已保存登录服务器参数
            App.getInstance().run {
                this.setLoginMode(type)
                clientSecret=name
                tokenUrl=pwd
                retryCount=type
                rememberLogin=isCheck
            }
            ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler).login(
                name,
                pwd,
                null,
                "1",
                type
            )
        } else {
            // Without clearOnLogout, the signed HTTP login in loginLegacy handles the whole
            // attempt, including the timeout.
            loginLegacy(context, type, name, pwd, isCheck)
        }
    }

    /**
     * Works like loginLegacy but also sends displayName and always calls the same endpoint; when
     * the push-token conditions fail, an empty string is sent in the token's place. Most failure
     * paths here also post a MessageEvent with code 72.
     */
    fun loginWithDisplayName(
            context: Context,
        type: Int,
        name: String,
        pwd: String,
        isCheck: Boolean = false,
        displayName: String
    ) {
        val now: Long = System.currentTimeMillis() / 1000
        val onceStr = SignUtils.sign(name + type + pwd + now + JNIUtils.key)
        val map = HashMap<String, String>()
        map["oncestr"] = onceStr
        map["timestamp_now"] = "$now"
        if (App.getInstance().connectionCheckEnabled && App.getInstance().pushToken != null) {

            service.loginWithDisplayName(
                map,
                name, RSAUtils.encode(pwd), type.toString(), App.getInstance().pushToken, displayName
            )
                .enqueue(object : HttpCallback<IResult<LoginParam>>() {
                    override fun handleResponse(
                        call: Call<IResult<LoginParam>>,
                        response: Response<IResult<LoginParam>>
                    ) {
                        if (response.isSuccessful) {
                            val res = response.body()
                            res?.run {
                                if (isSuccessful) {
                                    if (App.getInstance().isLoggedIn) {
                                        originalAccount = App.getInstance().loginParam
                                    }
                                    ProductRepository.saveLogin(type, name, pwd, isCheck)
                                    res.data.accountId = name
                                    App.getInstance().loginParam = res.data

                                    // In clearOnLogout mode the access token is copied onto App's
                                    // loginParam and two events are posted in order, 8 and then
                                    // 65, with no timeout armed.
                                    if (App.getInstance().clearOnLogout) {
                                        App.getInstance().loginParam.apply {
                                            accessToken = res.data.accessToken
                                        }
                                        EventBus.getDefault().post(
                                            MessageEvent(
                                                8,
                                                ""
                                            )
                                        )

                                        EventBus.getDefault().post(
                                            MessageEvent(
                                                65,
                                                ""
                                            )
                                        )
                                    } else {
                                        if (TextUtils.isEmpty(res.data.accessToken)) {
                                            mView?.onLoadFailed(-1)

                                            EventBus.getDefault().post(
                                                MessageEvent(
                                                    72,
                                                    ""
                                                )
                                            )
                                            // Because run is inline, this return exits
                                            // handleResponse itself, so the loggingIn reset at the
                                            // end of this block is skipped on this path.
                                            return
                                        }
                                        ProductService.instance.start(context)
                                        timerTask?.cancel()
                                        timerTask = object : TimerTask() {
                                            override fun run() {
                                                mView?.onLoadFailed(-1)
                                            }
                                        }

                                        timer.schedule(timerTask, (15 * 1000).toLong())
                                    }
                                    // Reached after the clearOnLogout events or after the timeout
                                    // has been armed.
                                    App.getInstance().loggingIn = false
                                } else {
                                    mView?.onLoadFailed(1, message)

                                    EventBus.getDefault()
                                        .post(
                                            MessageEvent(
                                                72,
                                                ""
                                            )
                                        )
                                }
                            } ?: mView?.onLoadFailed(-1)
                        } else {
                            mView?.onLoadFailed(-1)
                            EventBus.getDefault()
                                .post(
                                    MessageEvent(
                                        72,
                                        ""
                                    )
                                )
                        }

                    }

                    // A request failure reports -1 and posts event 72, the same as a non-2xx
                    // response.
                    override fun onRequestError() {

                        mView?.onLoadFailed(-1)

                        EventBus.getDefault().post(MessageEvent(72, ""))
                    }

                })
        } else {
            // An empty string is sent in place of the push token.
            service.loginWithDisplayName(
                map,
                name, RSAUtils.encode(pwd), type.toString(), "", displayName
            )
                .enqueue(object : HttpCallback<IResult<LoginParam>>() {
                    override fun handleResponse(
                        call: Call<IResult<LoginParam>>,
                        response: Response<IResult<LoginParam>>
                    ) {
                        if (response.isSuccessful) {
                            val res = response.body()
                            res?.run {
                                if (isSuccessful) {
                                    if (App.getInstance().isLoggedIn) {
                                        originalAccount = App.getInstance().loginParam
                                    }
                                    ProductRepository.saveLogin(type, name, pwd, isCheck)
                                    res.data.accountId = name
                                    if (App.getInstance().clearOnLogout) {
                                        // In clearOnLogout mode the name from App's
                                        // savedLoginParam replaces the one the server returned,
                                        // before the result is stored.
                                        res.data.name = App.getInstance().savedLoginParam.name
                                    }
                                    App.getInstance().loginParam = res.data

                                    if (App.getInstance().clearOnLogout) {
                                        App.getInstance().loginParam.apply {
                                            accessToken = res.data.accessToken
                                        }
                                        EventBus.getDefault().post(
                                            MessageEvent(
                                                8,
                                                ""
                                            )
                                        )

                                        EventBus.getDefault().post(
                                            MessageEvent(
                                                65,
                                                ""
                                            )
                                        )
                                    } else if (TextUtils.isEmpty(res.data.accessToken)) {
                                        mView?.onLoadFailed(-1)

                                        EventBus.getDefault().post(
                                            MessageEvent(
                                                72,
                                                ""
                                            )
                                        )
                                    } else {
                                        ProductService.instance.start(context)
                                        timerTask?.cancel()
                                        timerTask = object : TimerTask() {
                                            override fun run() {
                                                mView?.onLoadFailed(-1)
                                            }
                                        }

                                        timer.schedule(timerTask, (15 * 1000).toLong())
                                    }
                                } else {
                                    mView?.onLoadFailed(1, message)

                                    EventBus.getDefault()
                                        .post(
                                            MessageEvent(
                                                72,
                                                ""
                                            )
                                        )
                                }
                            } ?: mView?.onLoadFailed(-1)
                        } else {
                            mView?.onLoadFailed(-1)
                            EventBus.getDefault()
                                .post(
                                    MessageEvent(
                                        72,
                                        ""
                                    )
                                )
                        }

                    }

                    // A request failure reports -1 and posts event 72, matching the non-2xx case
                    // above.
                    override fun onRequestError() {

                        mView?.onLoadFailed(-1)

                        EventBus.getDefault().post(MessageEvent(72, ""))
                    }

                })

        }
    }


    /**
     * 用原账号重新启动服务
     */
    fun reconnectService(context: Context) {
        // Does nothing when originalAccount is null. Otherwise that account becomes the current
        // loginParam again, ProductService is restarted and the same 15-second timeout is armed,
        // replacing any pending one.
        originalAccount?.run {
            App.getInstance().setLoginParam(this)
            ProductService.instance.start(context)
            timerTask?.cancel()
            timerTask = object : TimerTask() {
                override fun run() {
                    mView?.onLoadFailed(-1)
                }
            }

            timer.schedule(timerTask, (15 * 1000).toLong())
        }
    }
}
