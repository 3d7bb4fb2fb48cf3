/*
 * Disconnects, or posts an event, a while after the screen goes off, and reconnects on screen on
 * or on a later connectivity broadcast. SCREEN_OFF records the time and schedules ScreenOffTask on
 * the receiver's own Timer; SCREEN_ON either cancels that task or reconnects, depending on the
 * elapsed time. When App's clearOnLogout is set, reconnects are posted as a MessageEvent and
 * skipped while the app is in the background; otherwise ProductService is called.
 */
package net.lannevio.copymaster.basic

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.helpers.Logger
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import java.util.TimerTask

class NetworkChangeReceiver : BroadcastReceiver() {
    // 3分钟(单位ms)
    private var screenOffTimeOfRest : Long = 180000
    /**
     * Stays 0 until the first SCREEN_OFF, so elapsed time before that counts as over 15 minutes.
     */
    private var lastScreenOffTime: Long = 0

    private var timerTask: TimerTask? = null
    private val timer = Timer()
    // 首次收到网络广播时不重连
    private var noFirstConnect = false

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "android.intent.action.SCREEN_ON") {
            Logger.log("[log] 开屏重连")
            val nowTime = System.currentTimeMillis()
            // 锁屏时间未超过 screenOffTimeOfRest 时断开任务尚未执行，直接取消
            if (nowTime - lastScreenOffTime < screenOffTimeOfRest) {
                Logger.log("[log] screen on 1")

                timerTask?.cancel()
                timerTask = null
                Logger.log("[log] 取消断开任务")
            } else if (nowTime - lastScreenOffTime > 900000) {
                // 锁屏时间超过 15min
                Logger.log("[log] screen on 2")
                // Under clearOnLogout nothing happens while the app is in the background; the
                // event carries false here and true for connectivity changes.
                if (App.getInstance().clearOnLogout) {
                    if (App.getInstance().isInBackground())
                        return
                    Logger.log("NOTIFY_RECONNECT_MF 3")
                    EventBus.getDefault().post(MessageEvent(69, false))
                } else {
                    // Off for over 900000 ms connects with true; from 180000 to 900000 ms the
                    // plain call below runs, for example after 600000 ms off.
                    ProductService.connect(context, true)
                }
            } else {
                Logger.log("[log] screen on 3")
                if (App.getInstance().clearOnLogout) {
                    if (App.getInstance().isInBackground())
                        return
                    Logger.log("NOTIFY_RECONNECT_MF 4")
                    EventBus.getDefault().post(MessageEvent(69, false))
                } else {
                    ProductService.connect(context)
                }
            }
        } else if (intent?.action == "android.intent.action.SCREEN_OFF") {
            Logger.log("[log] 锁屏")
            lastScreenOffTime = System.currentTimeMillis()
            val task = ScreenOffTask(context)
            // The new task replaces timerTask and fires after 180000 ms unless a SCREEN_ON cancels
            // it first.
            timerTask = task
            timer.schedule(task, screenOffTimeOfRest)
        } else {
            // 该判断数据是否可用
            val nowTime = System.currentTimeMillis()
            // Any other action is taken as a connectivity change; a null context or service leaves
            // nothing to do.
            val connManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val mNetworkInfo = connManager?.activeNetworkInfo
            if (mNetworkInfo != null && mNetworkInfo.isAvailable) {
                // The first broadcast with a usable network only sets noFirstConnect; reconnects
                // start from the next one.
                if (noFirstConnect) {
                    Logger.log("[log] 其它重连 ${intent?.action}")

                    if (App.getInstance().clearOnLogout) {
                        App.getInstance().mfConnected = false
                        if (App.getInstance().isInBackground())
                            return
                        Logger.log("NOTIFY_RECONNECT_MF 5")
                        EventBus.getDefault().post(MessageEvent(69, true))
                    } else {
                        // True when the last screen off was over 900000 ms ago, or when none has
                        // been seen.
                        ProductService.connect(context, nowTime - lastScreenOffTime > 900000)
                    }
                }
                noFirstConnect = true
            }
        }
    }

    /**
     * 锁屏一段时间后断开连接
     */
    class ScreenOffTask(private val context: Context?) : TimerTask() {
        /**
         * Runs on the Timer thread once the delay passes.
         */
        override fun run() {
            Logger.log("[log] screen off 1")
            Logger.log("[log] 执行 断开 MT5 连接")

            if (App.getInstance().clearOnLogout) {
                EventBus.getDefault().post(MessageEvent(70, false))
            } else {
                ProductService.disconnect(context)
            }
        }
    }
}
