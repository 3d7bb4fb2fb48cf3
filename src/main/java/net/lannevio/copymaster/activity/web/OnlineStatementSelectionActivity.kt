/*
 * Lets the user pick a start and end date through two tappable text fields, then opens
 * OnlineStatementWebActivity with both dates reformatted. initView fills both fields with today's
 * date as yyyy/MM/dd. Each field's click handler parses that text back into year, month and day to
 * preset a DatePickerDialog, then writes the chosen date back in the same zero-padded form. The
 * query handler reads both fields, parses them with the slash pattern, and reformats them as
 * yyyy-MMM-dd with US month abbreviations. The field text is the only state the handlers share, so
 * its slash format must stay as written here.
 */
package net.lannevio.copymaster.activity.web

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.widget.DatePicker
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_online_statement_selection.*
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.marketmaster.appdemo2.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class OnlineStatementSelectionActivity : BaseActivity() {
    private var currentIdx: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_online_statement_selection
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun initData() {
        history_profit_limit_start.setOnClickListener {
            val textView = it as TextView

            val timeStr = textView.text.toString()

            // Splits the text into [year, month, day] as integers; this relies on the field always
            // holding slash-separated digits, as initView and onDateSet write it, or toInt throws.
            val ymd = timeStr.split("/".toRegex()).map { it.toInt() }

            // The dialog opens on the field's current date; the trailing ymd[1] - 1 converts the
            // one-based month from the text into the zero-based month the dialog expects.
            DatePickerDialog(this@OnlineStatementSelectionActivity, object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    // onDateSet receives a zero-based month, so 1 is added back before formatting.
                    var monthStr = "${(month + 1)}"
                    var dayOfMonthStr = "$dayOfMonth"


                    // Pads to two digits so the text keeps the yyyy/MM/dd shape that the query
                    // handler parses: month index 1 becomes "2" and then "02", and day 7 becomes
                    // "07".
                    if (month + 1 < 10) {
                        monthStr = "0" + monthStr
                    }

                    if (dayOfMonth < 10) {
                        dayOfMonthStr = "0" + dayOfMonthStr
                    }

                    textView.text = "$year/$monthStr/$dayOfMonthStr"
                }
            }, ymd[0], ymd[1] - 1, ymd[2]).show()


        }
        history_profit_limit_end.setOnClickListener {
            val textView = it as TextView
            val endTime = textView.text.toString()

            // Same parse, dialog preset and padded write-back as the start field, here for the end
            // date.
            val ymd = endTime.split("/".toRegex()).map { it.toInt() }

            DatePickerDialog(this@OnlineStatementSelectionActivity, object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    var monthStr = "${(month + 1)}"
                    var dayOfMonthStr = "$dayOfMonth"


                    if (month + 1 < 10) {
                        monthStr = "0" + monthStr
                    }

                    if (dayOfMonth < 10) {
                        dayOfMonthStr = "0" + dayOfMonthStr
                    }

                    textView.text = "$year/$monthStr/$dayOfMonthStr"
                }
            }, ymd[0], ymd[1] - 1, ymd[2]).show()
        }
        history_profit_limit_query.setOnClickListener {

            val startTime = history_profit_limit_start.text.toString()
            val endTime = history_profit_limit_end.text.toString()

            val sdf = SimpleDateFormat("yyyy/MM/dd")
            val sdfRead = SimpleDateFormat("yyyy-MMM-dd", Locale.US)

            // The end date is parsed and formatted back through a Calendar, giving
            // parsedEndTimeString in yyyy/MM/dd form; sdfEnd parses that string again below.
            val parsedEndTime = sdf.parse(endTime)

            val calendar = Calendar.getInstance()

            calendar.time = parsedEndTime

            val parsedEndTimeString = sdf.format(calendar.time)


            var parsedEndTime2 = sdf.parse(startTime)
            sdf.applyPattern("yyyy-MMM-dd")


            // sdfRead produces the output form; Locale.US keeps month abbreviations in English
            // whatever the device locale, so month index 0 gives "Jan".
            val startTimeRead = sdfRead.format(parsedEndTime2)

            val sdfEnd = SimpleDateFormat("yyyy/MM/dd")
            parsedEndTime2 = sdfEnd.parse(parsedEndTimeString)

            sdfEnd.applyPattern("yyyy-MMM-dd")
            val endTimeRead = sdfRead.format(parsedEndTime2)

            // Both dates reach the web screen as yyyy-MMM-dd strings.
            OnlineStatementWebActivity.start(this, startTimeRead, endTimeRead)
        }
    }

    override fun initView() {
        top_bar_title.text = getString(R.string.online_statement)

        top_bar_back.setOnClickListener {
            finish()
        }

        // Seeding both fields with today means the click and query handlers always start from
        // parseable text.
        val sdf = SimpleDateFormat("yyyy/MM/dd")
        val date = Date()

        history_profit_limit_start.text = sdf.format(date)
        history_profit_limit_end.text = sdf.format(date)


    }

    override fun onResume() {
        super.onResume()
    }

}
