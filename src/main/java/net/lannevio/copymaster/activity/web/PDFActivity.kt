/*
 * Shows a PDF downloaded from a URL passed in the launching intent, under a top bar whose close
 * button leads to a chat group. The companion builds that intent from plain arguments or from a
 * JSON string, and initView reads the extras back, sets up the bar and starts a background
 * download. The download's bytes are handed to the PDF view on the main thread. The close button
 * runs a login check, a teacher-detail request, an optional group join and then the chat screen,
 * while pageIndex decides whether back steps down a level or closes the activity. Two methods
 * exposed to JavaScript open a review screen or a video player.
 */
package net.lannevio.copymaster.activity.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import com.github.barteksc.pdfviewer.PDFView

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

import java.net.HttpURLConnection

import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.activity.play.TXVideoPlayerActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.http.api.HttpCallback
import net.lannevio.copymaster.http.api.service.SearchGroupHttp
import net.lannevio.copymaster.http.api.service.TeacherDetailHttp
import net.lannevio.copymaster.group_news.bean.JoinGroup
import net.lannevio.copymaster.group_news.bean.TeacherDetail
import net.lannevio.copymaster.group_news.group.ChatActivity
import net.lannevio.copymaster.group_news.news.ProfessionalReviewsActivity
import net.lannevio.copymaster.widget.dialog.LoginDialog
import net.lannevio.marketmaster.appdemo2.R

import org.json.JSONException
import org.json.JSONObject

class PDFActivity : BaseActivity() {

    companion object {
        /**
         * Puts all three extras on a new intent; initView reads each one with !!, so every key set
         * here must also be read there.
         */
        fun startPdf(mContext: Context, title: String, url: String, lang: String) {
            val intent = Intent(mContext, PDFActivity::class.java)
            intent.putExtra(TITLE_KEY, title)
            intent.putExtra(URL_KEY, url)
            intent.putExtra(LANG_KEY, lang)
            mContext.startActivity(intent)
        }

        @Throws(JSONException::class)
        fun startPdfFromJson(mContext: Context, json: String) {
            // The JSON holds the title, url and lang that startPdf passes; malformed JSON throws
            // JSONException before any activity starts.
            val o = JSONObject(json)
            val intent = Intent(mContext, PDFActivity::class.java)
            // optString returns an empty string for an absent key, so a missing JSON field becomes
            // an empty extra rather than a null one.
            intent.putExtra(TITLE_KEY, o.optString(TITLE_KEY))
            intent.putExtra(URL_KEY, o.optString(URL_KEY))
            intent.putExtra(LANG_KEY, o.optString(LANG_KEY))
            // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing PDFActivity in the
            // task instead of stacking another copy above them.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            mContext.startActivity(intent)
        }

        /**
         * These keys serve as both the intent extra names and the field names expected in the JSON
         * launcher.
         */
        private const val TITLE_KEY = "title"
        private const val URL_KEY = "url"
        private const val LANG_KEY = "lang"
    }

    /**
     * Back-navigation depth: while it is above zero, both the back key and the top-bar back button
     * decrement it instead of finishing.
     */
    private var pageIndex = 0
    /**
     * Used only when the teacher detail reports that the user is not yet in the expert group.
     */
    private val groupJoiner = SearchGroupHttp()
    /**
     * Passed to httpDetail as the teacher id when the close button is accepted.
     */
    private var aid = ""
    private var title = ""
    private var url = ""
    private var lang = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_pdf
    }


    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun initView() {

        // Drawing the system bar backgrounds and clearing translucency are both needed for
        // statusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.header_bg)

        // Each extra must be present, because !! throws on a null extra.
        title = intent.getStringExtra(TITLE_KEY)!!
        url = intent.getStringExtra(URL_KEY)!!
        lang = intent.getStringExtra(LANG_KEY)!!

        findViewById<TextView>(AppResources.ViewIds.top_bar_title).text = title

        findViewById<ImageView>(AppResources.ViewIds.top_bar_close)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val tag = v.tag
                    // The view's tag stores the time of the last accepted click, and no tag counts
                    // as 0, so the first click always passes. For example, clicks at 5000 ms and
                    // 5600 ms differ by 600, which is not over 1000, so the second click is
                    // ignored and the tag stays 5000.
                    val lastClickTime = tag?.toString()?.toLong() ?: 0
                    val curClickTime = System.currentTimeMillis()
                    if (curClickTime - lastClickTime > 1000) {
                        showChatActivity()
                        // The tag is updated only on accepted clicks, so the one-second window
                        // runs from the last click that ran.
                        v.tag = curClickTime
                    }
                }
            })

        findViewById<ImageView>(AppResources.ViewIds.top_bar_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // This mirrors onBackPressed so that the on-screen back button and the system
                    // back key behave the same.
                    if (pageIndex > 0) {
                        pageIndex -= 1
                    } else {
                        finish()
                    }
                }
            })
        // When logged out the close button is INVISIBLE, so it keeps its layout space and its
        // listener stays attached.
        if (App.getInstance().isLoggedIn) {
            findViewById<ImageView>(AppResources.ViewIds.top_bar_close).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(AppResources.ViewIds.top_bar_close).visibility =
                View.INVISIBLE
        }

        Uri.parse(url)

        // The task is a nested class, not an inner one, so it is given the PDF view directly
        // because it cannot reach the activity's members.
        RetrivePDFfromUrl(findViewById(AppResources.ViewIds.pdfView)).execute(url)
    }


    override fun initData() {


    }

    /**
     * Reads the whole document into memory in doInBackground, then passes the result to the PDF
     * view in onPostExecute on the main thread.
     */
    class RetrivePDFfromUrl(var pdfView: PDFView) : AsyncTask<String?, Void?, InputStream?>() {
        override fun doInBackground(vararg params: String?): InputStream? {
            var inputStream: InputStream? = null
            try {
                val url = URL(params[0])
                // An http or https URL; any other scheme throws ClassCastException, which the
                // IOException catch does not cover.
                val urlConnection = url.openConnection() as HttpURLConnection
                try {
                    // Only a 200 response yields data; any other status leaves the stream null.
                    if (urlConnection.responseCode == 200) {
                        // The body is read fully into a byte array, so disconnect in finally can
                        // close the connection while the returned stream stays readable.
                        inputStream = ByteArrayInputStream(urlConnection.inputStream.use { it.readBytes() })
                    }
                } finally {
                    urlConnection.disconnect()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // Network failures end as null, which onPostExecute hands to the PDF view
                // unchanged.
                return null
            }
            return inputStream
        }

        override fun onPostExecute(inputStream: InputStream?) {
            // after the execution of our async
            // task we are loading our pdf in our pdf view.
            pdfView.fromStream(inputStream).load()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape hides both the top bar and the navigation strip, and portrait shows them
        // again. Any other orientation value leaves their visibility as it is.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> //横屏
            {
                findViewById<RelativeLayout>(AppResources.ViewIds.top_bar_layout).visibility = View.GONE
                findViewById<View>(AppResources.ViewIds.top_bar_nav).visibility = View.GONE
            }
            Configuration.ORIENTATION_PORTRAIT -> //竖屏
            {
                findViewById<RelativeLayout>(AppResources.ViewIds.top_bar_layout).visibility = View.VISIBLE
                findViewById<View>(AppResources.ViewIds.top_bar_nav).visibility = View.VISIBLE
            }
        }
    }


    override fun onStop() {
        super.onStop()
    }

    override fun onBackPressed() {
        if (pageIndex > 0) {
            pageIndex -= 1
        } else {
            finish()
        }
    }


    /**
     * The loading dialog appears on start and is hidden on each way out: success when already a
     * member, join success, join failure or detail failure.
     */
    private fun httpDetail(TeacherId: String) {
        TeacherDetailHttp.getTeacherDetail(
            TeacherId,
            object : HttpCallback<TeacherDetail>() {
                override fun onStart() {
                    super.onStart()
                    showLoadingDialog()
                }

                override fun onSuccess(detail: TeacherDetail?) {
                    // isIsUserInGroup chooses between opening chat at once and joining first; the
                    // same id, chat id, name and image feed both paths.
                    val isGroup = detail!!.data.isIsUserInGroup
                    val id = detail.data.expertChatGroupId
                    val teacherName = detail.data.expertChatGroupName
                    val beforeUrl = detail.data.expertChatGroupImg
                    val chatId = detail.data.expertChatGroupHuanxinId
                    if (isGroup) {
                        hideLoadingDialog()
                        startChatActivity(id, chatId, teacherName, beforeUrl)
                    } else {
                        groupJoiner.joinGroup(id, object : HttpCallback<JoinGroup>() {
                            override fun onSuccess(data: JoinGroup?) {
                                hideLoadingDialog()
                                startChatActivity(id, chatId, teacherName, beforeUrl)
                            }

                            override fun onFailure(errMsg: String?) {
                                super.onFailure(errMsg)
                                hideLoadingDialog()
                            }
                        })
                    }
                }

                override fun onFailure(errMsg: String?) {
                    super.onFailure(errMsg)
                    hideLoadingDialog()
                }
            })
    }

    private fun showChatActivity() {
        val app: App = App.getInstance()
        // Without login parameters, only a login dialog is shown and no request is made.
        if (app.loginParam == null) {
            val dialog = LoginDialog(this)
            dialog.show()
        } else {
            httpDetail(aid)
        }
    }

    private fun startChatActivity(id: String, chatId: String, chatName: String, chatImg: String) {
        // An empty JSON object is sent as the message argument.
        val msg = JSONObject().toString()
        ChatActivity.start(
            this,
            id,
            chatId,
            chatName,
            chatImg,
            1,
            PDFActivity::class.java.simpleName,
            msg
        )
    }


    @Keep
    @JavascriptInterface
    fun showBigImg(detail: String) {
        // JavaScript interface methods are called on a background thread, so the work is posted to
        // the UI thread before an activity is started.
        runOnUiThread(Runnable {
            try {
                // Malformed JSON is caught and printed, so a bad call from the page opens nothing.
                val o = JSONObject(detail)
                val imgUrl = o.optString("imgUrl")
                val detailUrl = o.optString("detailUrl")
                val title = o.optString("title")
                val aid = o.optString("aid")
                val content = o.optString("content")

                // In this SAM lambda, this is the enclosing activity, not the Runnable.
                ProfessionalReviewsActivity.startProfessionalReviewsActivity(
                    this,
                    detailUrl, aid, title, content, imgUrl, 2
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }


        })
    }

    @Keep
    @JavascriptInterface
    fun videoPlay(url: String, name: String) {
        // Unlike showBigImg, this starts the player straight from the calling thread, passing an
        // empty string as the last argument.
        TXVideoPlayerActivity.start(this, url, name, "")
    }


}
