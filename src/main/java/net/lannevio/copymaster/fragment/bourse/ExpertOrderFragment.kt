/*
 * Builds the order-entry screen and sends the order: the user sets an order type, a price, a
 * volume, an optional stop loss and take profit (as prices or as points, chosen by a radio group)
 * and a time-in-force, then presses commit. Input goes to ExpertEntryOrderPresenter, and the
 * TradeOrderView overrides are how the presenter can write values back. Writing a field with
 * setText also runs that field's TextWatcher, which recolours it and passes the stop or profit
 * figures back to the presenter, so one change can set off several calls. State shared between
 * handlers lives in gt0, isInTransactionLog, tempOrderPrice and the tags on the expand row and the
 * commit button. Order results (code 96) and price ticks (code 10) arrive through
 * onUpdateDataNews.
 */
package net.lannevio.copymaster.fragment.bourse

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.model.PositionRecord as AddOrderRequestReply
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.MFConnection.service.processor.ProcessorReply
import net.lannevio.copymaster.activity.history.TransactionHistoryActivity
import net.lannevio.copymaster.activity.trade.CreateSuccessActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.BaseTradeFragment
import net.lannevio.copymaster.basic.TradeOrderView
import net.lannevio.copymaster.basic.PresenterFragment
import net.lannevio.copymaster.basic.ProductService
import net.lannevio.copymaster.basic.TimeInForceOption
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.NewMarketOrderResult
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.RequestType
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.presenter.trade.ExpertEntryOrderPresenter
import net.lannevio.copymaster.helpers.VolumeValidator
import net.lannevio.copymaster.helpers.TextColorHelper
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.helpers.PreferenceDelegate
import net.lannevio.copymaster.connection.message.MessageMapping
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.copymaster.widget.dialog.TipsDialog
import net.lannevio.copymaster.widget.dialog.TypesWheelSelector
import net.lannevio.copymaster.widget.dialog.GoodTillWheelSelector

/**
 * Implements TradeOrderView, so every override below that writes into a field can be driven by the
 * presenter as well as by the user.
 */
class ExpertOrderFragment : BaseTradeFragment<ExpertEntryOrderPresenter>(), TradeOrderView {


    /**
     * Passes this fragment as the presenter's view, which ties the presenter's callbacks to the
     * overrides in this class.
     */
    override fun createPresenter(): ExpertEntryOrderPresenter {
        return ExpertEntryOrderPresenter(this)
    }

    /**
     * Order-type labels, read on first use from the order_type string array, which needs the
     * fragment to be attached. Their order matters: the label at position i stands for
     * EnOrderType.values()[i + 2], and changeTradeType uses the reverse mapping.
     */
    private val kinds by lazy {
        resources.getStringArray(net.lannevio.marketmaster.appdemo2.R.array.order_type).toList()
    }

    /**
     * Code of the selected time-in-force option, with -1 when none has been picked yet. It is set
     * by the good-till dialog listener and, when clearOnLogout is on, by initView. At commit it is
     * passed through unchanged on the clearOnLogout path; on the other path it only decides the
     * 1/0 flag (1 when it equals 2).
     */
    private var gt0: Int = -1

    /**
     * Built once, on first use. Its option list is the one returned at that moment, so later calls
     * to getTimeInForceOptions do not change what the dialog shows.
     */
    private val goodTillDialog by lazy {
        val goodTillOptions = App.getInstance().getTimeInForceOptions(hostContext)

        GoodTillWheelSelector(hostContext, goodTillOptions).apply {
            setOnGoodTillSelectListener(object : GoodTillWheelSelector.OnSelectedListener {
                override fun onSelected(selected: TimeInForceOption) {
                    // The label shown and the code stored always come from the same option, so the
                    // text on screen and gt0 stay in step.
                    view!!.findViewById<TextView>(AppResources.ViewIds.beh_goodtil).text = selected.label
                    gt0 = selected.code
                }
            })
        }
    }


    /**
     * The order-type picker, built on first use over the kinds list. Choosing a label selects the
     * matching EnOrderType in the presenter and resets both stop and profit inputs, with their
     * tips4 and tips6 labels set back to "0.00".
     */
    private val kindsDialog by lazy {
        TypesWheelSelector(hostContext, kinds).also {
            it.setOnTypeSelectedListener(object : TypesWheelSelector.OnSelectedListener {
                override fun selected(selected: String) {
                    // The index is looked up by label text. For example, the first label (index 0)
                    // selects EnOrderType.values()[2].
                    val index = kinds.indexOf(selected)
                    //  選項與 EnOrderType 索引相差 2
                    presenter!!.selectOrderType(EnOrderType.values()[index + 2])
                    // Setting these fields to empty runs the stop and profit TextWatchers, which
                    // in turn report the empty values to the presenter.
                    view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).setText("")
                    view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size).setText("")
                    view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4).text = "0.00"
                    view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips6).text = "0.00"
                    view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4).text = "0.00"
                    view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips6).text = "0.00"
                }
            })
        }
    }



    /**
     * The last submitted price, kept through PreferenceDelegate under the key ORDER_TEMP_PRICE
     * with a default of "0.0". It is written only after sendRequest returns 0 on the
     * non-clearOnLogout commit path.
     */
    private var tempOrderPrice: String by PreferenceDelegate("ORDER_TEMP_PRICE", "0.0")

    /**
     * Runs the setup that depends on the fragment's arguments. ARGS_TYPE is placed there only by
     * newInstance, so a fragment built any other way fails at arguments!! or at the cast.
     */
    override fun initData() {
        LocaleUtils.applyLocale(hostContext)
        // 取出EnOrderType
        val type = arguments!!.getSerializable(ARGS_TYPE) as EnOrderType
        // Loads the current symbol together with the requested order type. onResume and
        // onChangeProduct reload the symbol without a type.
        presenter!!.loadSymbol(DataCache.getCurrentSymbol(), type)
    }

    /**
     * Wires every input, button and watcher on the screen. At the end, when clearOnLogout is on,
     * it sets the good-till labels and picks the first option as the default.
     */
    override fun initView() {
        // 選擇訂單類型
        view!!.findViewById<TextView>(AppResources.ViewIds.beh_kinds).setOnClickListener {
            // The dialog is shown before its title and selection are set. The selection comes from
            // the label currently on screen.
            kindsDialog.show()
            kindsDialog.setTitle(getString(net.lannevio.marketmaster.appdemo2.R.string.selete_type))
            val type = view!!.findViewById<TextView>(AppResources.ViewIds.beh_kinds).text.toString()
            // If the label on screen is not one of the kinds entries, indexOf returns -1 and that
            // value is passed to setSelectedIndex as is.
            kindsDialog.setSelectedIndex(kinds.indexOf(type))
        }

        // 價格調減
        view!!.findViewById<ImageButton>(AppResources.ViewIds.tmo_price_cut).setOnClickListener { it ->
            val notety = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
            // The raw text, which may be empty, goes to the presenter for stepping down. This
            // handler does not write the field itself.
            presenter!!.adjustPrice(notety, false)
        }
        // 價格調增
        view!!.findViewById<ImageButton>(AppResources.ViewIds.tmo_price_add).setOnClickListener { it ->
            val notety = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
            presenter!!.adjustPrice(notety, true)
        }
        // 價格清除
        view!!.findViewById<TextView>(AppResources.ViewIds.tmo_price_clear).setOnClickListener {
            // Clearing the price resets only the tips4 labels. Because the price watcher's
            // afterTextChanged skips empty text, the presenter is not told about a price change
            // here.
            view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).setText("")
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4).text = "0.00"
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4).text = "0.00"
        }
        // 價格輸入框
        view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).addTextChangedListener(object: TextWatcher{
            // Only non-empty text reaches onPriceChanged, so deleting the price leaves the
            // presenter holding its last value.
            override fun afterTextChanged(s: Editable?) {
                val content = java.lang.String.valueOf(s)
                if (!TextUtils.isEmpty(content)) {
                    presenter!!.onPriceChanged(ToastUtils.parseFloat(content))
                }
            }

            // TextWatcher runs onTextChanged before afterTextChanged, so this colouring is checked
            // with isPriceInvalid before onPriceChanged hands the new value to the presenter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val content = java.lang.String.valueOf(s)
                // Empty text skips the check and takes the normal-colour branch.
                if (!TextUtils.isEmpty(content) && presenter!!.isPriceInvalid(ToastUtils.parseFloat(content))) {
                    TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.red,
                            view!!.findViewById<TextView>(AppResources.ViewIds.tmo_price_tips1),
                            view!!.findViewById<TextView>(AppResources.ViewIds.trade_stop_price_limit),
                            view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size))
                } else {
                    // The normal colour is restored in two calls that together cover the same
                    // three views the red branch colours.
                    TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.main_content,
                            view!!.findViewById<TextView>(AppResources.ViewIds.trade_stop_price_limit))
                    TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.main_content,
                            view!!.findViewById<TextView>(AppResources.ViewIds.tmo_price_tips1),
                            view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })
        // 手數 -
        view!!.findViewById<ImageButton>(AppResources.ViewIds.beh_limit_cut).setOnClickListener { it ->
            val notety = view!!.findViewById<EditText>(AppResources.ViewIds.beh_limit_size).text.toString()
            // Like the price buttons, this sends the raw volume text, which may be empty, to the
            // presenter.
            presenter!!.adjustLimit(notety, false)
        }
        // 手數 +
        view!!.findViewById<ImageButton>(AppResources.ViewIds.beh_limit_add).setOnClickListener { it ->
            val notety = view!!.findViewById<EditText>(AppResources.ViewIds.beh_limit_size).text.toString()
            presenter!!.adjustLimit(notety, true)
        }
        // 清除手數
        view!!.findViewById<TextView>(AppResources.ViewIds.beh_limit_clear).setOnClickListener {
            // Clearing the volume resets the tips4 labels. The volume watcher only recolours and
            // does not notify the presenter.
            view!!.findViewById<EditText>(AppResources.ViewIds.beh_limit_size).setText("")
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4).text = "0.00"
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4).text = "0.00"
        }
        //   輸入 手數
        view!!.findViewById<EditText>(AppResources.ViewIds.beh_limit_size).addTextChangedListener(object: TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = java.lang.String.valueOf(s)
                // Unlike the price watcher, this one passes empty text to isVolumeInvalid too, so
                // the colour of an empty field depends on the presenter's check.
                if (presenter!!.isVolumeInvalid(str)) {
                    TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.red,
                            view!!.findViewById<TextView>(AppResources.ViewIds.trade_stop_size_limit),
                            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_hang_tips2),
                            view!!.findViewById<EditText>(AppResources.ViewIds.beh_limit_size))
                } else {
                    TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.main_content,
                            view!!.findViewById<TextView>(AppResources.ViewIds.trade_stop_size_limit),
                            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_hang_tips2),
                            view!!.findViewById<EditText>(AppResources.ViewIds.beh_limit_size))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // 展開 / 收起 停損停利設定
        view!!.findViewById<LinearLayout>(AppResources.ViewIds.bourse_ebe_top).setOnClickListener { it ->
            val flag = if (it.tag == null)  true else it.tag as Boolean
            if (flag) {
                view!!.findViewById<ImageView>(AppResources.ViewIds.bourse_ebe_more).setImageResource(net.lannevio.marketmaster.appdemo2.R.drawable.arrow_up)
                view!!.findViewById<RadioGroup>(AppResources.ViewIds.bourse_ebe_group).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(AppResources.ViewIds.bourse_ebe_layout).visibility = View.VISIBLE
            } else {
                view!!.findViewById<ImageView>(AppResources.ViewIds.bourse_ebe_more).setImageResource(net.lannevio.marketmaster.appdemo2.R.drawable.arrow_down)
                view!!.findViewById<RadioGroup>(AppResources.ViewIds.bourse_ebe_group).visibility = View.INVISIBLE
                view!!.findViewById<LinearLayout>(AppResources.ViewIds.bourse_ebe_layout).visibility = View.GONE
            }
            // Trace: first click, tag null, flag true, section shown, tag false; second click,
            // flag false, group INVISIBLE and layout GONE, tag true.
            it.tag = !flag
        }
        //  點數 / 價格 切換
        view!!.findViewById<RadioGroup>(AppResources.ViewIds.bourse_ebe_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Points mode is 1 and price mode is 0. These are the same numbers that setRefMode
                // receives in the stop and profit button handlers.
                net.lannevio.marketmaster.appdemo2.R.id.bourse_ebe_point -> {
                    val price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
                    // The mode is applied together with the current price text and both input
                    // fields, before the layout and labels change.
                    presenter!!.applyRefMode(1, price, view!!.findViewById(AppResources.ViewIds.bourse_ebe_loss_size), view!!.findViewById(AppResources.ViewIds.bourse_ebe_profit_size))
                    view!!.findViewById<LinearLayout>(AppResources.ViewIds.ref_stop_loss).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(AppResources.ViewIds.ref_take_profit).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips1).text = getString(net.lannevio.marketmaster.appdemo2.R.string.stop_points)
                    view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips1).text = getString(net.lannevio.marketmaster.appdemo2.R.string.limit_points)

                    // callOnClick runs the clear listeners registered further down in initView.
                    // This works because the radio group can only change after initView has
                    // finished, so switching mode always empties both fields.
                    view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_clear).callOnClick()
                    view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_clear).callOnClick()
                }
                net.lannevio.marketmaster.appdemo2.R.id.bourse_ebe_price -> {
                    val price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
                    presenter!!.applyRefMode(0, price, view!!.findViewById(AppResources.ViewIds.bourse_ebe_loss_size), view!!.findViewById(AppResources.ViewIds.bourse_ebe_profit_size))
                    view!!.findViewById<LinearLayout>(AppResources.ViewIds.ref_stop_loss).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(AppResources.ViewIds.ref_take_profit).visibility = View.GONE
                    view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips1).text = getString(net.lannevio.marketmaster.appdemo2.R.string.stop)
                    view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips1).text = getString(net.lannevio.marketmaster.appdemo2.R.string.limit)
                    // Switching to price mode also empties both fields. This also happens when
                    // onResume checks the price button, if that causes a change.
                    view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_clear).callOnClick()
                    view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_clear).callOnClick()
                }
            }
        }
        // 停損 -
        view!!.findViewById<ImageButton>(AppResources.ViewIds.bourse_ebe_loss_cut).setOnClickListener {
            // The presenter's mode is set again from the radio group before each step: 0 when
            // price is checked, otherwise 1, which includes the case where no button is checked.
            if (view!!.findViewById<RadioGroup>(AppResources.ViewIds.bourse_ebe_group).checkedRadioButtonId == net.lannevio.marketmaster.appdemo2.R.id.bourse_ebe_price) {
                presenter!!.setRefMode(0)
            } else {
                presenter!!.setRefMode(1)
            }
            val notety = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).text.toString()
            val price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
            // The stop text, which may be empty, and the entry price text both go to the
            // presenter. The stepped value is not written here.
            presenter!!.adjustStopLoss(notety, false, price)
        }
        //  停損 +
        view!!.findViewById<ImageButton>(AppResources.ViewIds.bourse_ebe_loss_add).setOnClickListener {
            if (view!!.findViewById<RadioGroup>(AppResources.ViewIds.bourse_ebe_group).checkedRadioButtonId == net.lannevio.marketmaster.appdemo2.R.id.bourse_ebe_price) {
                presenter!!.setRefMode(0)
            } else {
                presenter!!.setRefMode(1)
            }
            // Same as the minus button, but stepping up.
            val notety = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).text.toString()
            val price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
            presenter!!.adjustStopLoss(notety, true, price)
        }

        //  停損 輸入框內容清空
        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_clear).setOnClickListener {
            // The empty text runs the loss watcher, which calls updateRefStopLossPrice with "" and
            // skips updateStopRealized. tips4 and tips6 are then reset here directly.
            view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).setText("")
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4).text = "0.00"
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips6).text = "0.00"
        }

        //  手動輸入 停損
        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).addTextChangedListener(object: TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val content = java.lang.String.valueOf(s)
                if (!TextUtils.isEmpty(content)) {
                    // The reference price is the typed entry price, or the presenter's current
                    // price when the price field is empty.
                    var tips = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
                    // Example: price field empty and the presenter's current price 1.2345, so the
                    // stop value is checked against 1.2345.
                    var price = if (tips.isEmpty()) presenter!!.getCurrentPrice() else  ToastUtils.parseFloat(tips)
                    if (presenter!!.isLossInvalid(ToastUtils.parseFloat(content), price)) {
                        TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.red,
                                view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size),
                                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips1),
                                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips2),
                                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips3),
                                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4),
                                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips5),
                                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips6))
                        // Returning here leaves the red colour in place. Empty text, or a valid
                        // stop, falls through to the reset below.
                        return
                    }
                }
                // Restores the normal colour on the input and all six loss tip labels.
                TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.main_content,
                        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips1),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips2),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips3),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips5),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips6))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Prints the text to standard output. It does not change any state.
                println(s)
                // The order is: recheck the colour, send the text (even when empty) through
                // updateRefStopLossPrice, then call updateStopRealized only when the text is not
                // empty.
                checkStopPrice()
                updateRefStopLossPrice(java.lang.String.valueOf(s))
                if (!TextUtils.isEmpty(java.lang.String.valueOf(s))) {
                    updateStopRealized(java.lang.String.valueOf(s))
                }
            }
        })

        //  停利 -
        view!!.findViewById<ImageButton>(AppResources.ViewIds.bourse_ebe_profit_cut).setOnClickListener {
            // Mirrors the stop-loss buttons: the mode is taken from the radio group, then
            // adjustProfit receives the profit text and the entry price text.
            if (view!!.findViewById<RadioGroup>(AppResources.ViewIds.bourse_ebe_group).checkedRadioButtonId == net.lannevio.marketmaster.appdemo2.R.id.bourse_ebe_price) {
                presenter!!.setRefMode(0)
            } else {
                presenter!!.setRefMode(1)
            }
            val notety = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size).text.toString()
            val price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
            // Steps down. The result is not written by this handler.
            presenter!!.adjustProfit(notety, false, price)
        }

        //  停利 +
        view!!.findViewById<ImageButton>(AppResources.ViewIds.bourse_ebe_profit_add).setOnClickListener {
            if (view!!.findViewById<RadioGroup>(AppResources.ViewIds.bourse_ebe_group).checkedRadioButtonId == net.lannevio.marketmaster.appdemo2.R.id.bourse_ebe_price) {
                presenter!!.setRefMode(0)
            } else {
                presenter!!.setRefMode(1)
            }
            val notety = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size).text.toString()
            val price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
            // Steps up.
            presenter!!.adjustProfit(notety, true, price)
        }
        //  停利 輸入框內容清空
        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_clear).setOnClickListener {
            // Empty text runs the profit watcher: updateLimitRealized gets "", and
            // updateRefLimitProfitPrice is skipped.
            view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size).setText("")
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4).text = "0.00"
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips6).text = "0.00"
        }

        //  手動輸入 停利
        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size).addTextChangedListener(object: TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val content = java.lang.String.valueOf(s)
                if (!TextUtils.isEmpty(content)) {
                    // Same reference price rule as for the stop loss: the typed price, or the
                    // presenter's current price when the field is empty.
                    var tips = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
                    var price = if (tips.isEmpty()) presenter!!.getCurrentPrice() else ToastUtils.parseFloat(tips)
                    if (presenter!!.isProfitInvalid(ToastUtils.parseFloat(content), price)) {

                        TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.red,
                                view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size),
                                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips1),
                                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips2),
                                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips3),
                                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4),
                                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips5),
                                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips6))
                        // Keeps the red colour. Empty or valid input falls through to the normal
                        // colour below.
                        return
                    }
                }
                TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.main_content,
                        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips1),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips2),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips3),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips5),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips6))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                println(s)
                // The order here is the mirror of the loss side: updateLimitRealized always gets
                // the text, and updateRefLimitProfitPrice (which calls setLimitInfo) only gets it
                // when the text is not empty.
                checkLimitPrice()
                updateLimitRealized(java.lang.String.valueOf(s))
                if (!TextUtils.isEmpty(java.lang.String.valueOf(s))) {
                    updateRefLimitProfitPrice(java.lang.String.valueOf(s))
                }
            }
        })

        //  有效期選擇
        view!!.findViewById<TextView>(AppResources.ViewIds.beh_goodtil).setOnClickListener {
            // The option list is fetched again only to find where gt0 sits in it. The dialog
            // itself keeps the list it was built with.
            val goodTillOptions = App.getInstance().getTimeInForceOptions(hostContext)
            goodTillDialog.show()
            goodTillDialog.setTitle(getString(net.lannevio.marketmaster.appdemo2.R.string.selete_type))
            // Trace: gt0 is -1 before any choice, so no option matches, index is -1 and the first
            // option is preselected.
            val index = goodTillOptions.indexOfLast { it.code == gt0 }
            goodTillDialog.setSelectedIndex(if (index == -1) 0 else index)
        }

        //  下單
        view!!.findViewById<TextView>(AppResources.ViewIds.beh_commit).setOnClickListener {
            //  500 毫秒內重複點擊不處理
            val count = it.tag?.toString()?.toLong() ?: 0L
            // The commit button's tag holds the time of the last accepted click. It changes only
            // when a click is accepted.
            val ts = System.currentTimeMillis()
            // Trace: accepted at 1000 ms; a click at 1400 is dropped because 1400 < 1500; a click
            // at 1500 is accepted.
            if (ts < count + 500) {
                return@setOnClickListener
            } else {
                it.tag = ts
            }
            var price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
            var size = view!!.findViewById<EditText>(AppResources.ViewIds.beh_limit_size).text.toString()
            // The price is parsed before the empty check. base is only used after the empty and
            // validity checks below.
            val base = ToastUtils.parseFloat(price)
            // Used only on the non-clearOnLogout path, where it becomes the 1/0 argument of
            // placeOrder.
            val flag = gt0 == 2
            val sl = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).text.toString()
            val cs = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size).text.toString()

            // A closed market stops the commit before any input is checked.
            if (presenter!!.isClosed()) {
                val msg = getString(net.lannevio.marketmaster.appdemo2.R.string.trade_close)
                ToastUtils.show(this@ExpertOrderFragment, msg)
                return@setOnClickListener
            }

            // 下单时，用户未输入或输入不合法
            if (price.isEmpty()) {
                ToastUtils.show(this@ExpertOrderFragment, getString(net.lannevio.marketmaster.appdemo2.R.string.trade_base_0))
                return@setOnClickListener
            } else if (presenter!!.isPriceInvalid(base)) {
                val msg = getString(net.lannevio.marketmaster.appdemo2.R.string.trade_base_01)
                ToastUtils.show(this@ExpertOrderFragment, msg)
                return@setOnClickListener
            }

            // An empty volume is caught here before parseDouble, then the presenter checks the
            // range.
            if (size.isEmpty() || presenter!!.isVolumeInvalid(size)) {
                ToastUtils.show(this@ExpertOrderFragment, getString(net.lannevio.marketmaster.appdemo2.R.string.trade_base_022))
                return@setOnClickListener
            }
            val volume = ToastUtils.parseDouble(size)
            // The volume must also match the symbol's step, checked against the symbol from
            // getSymbolConfig.
            if (!VolumeValidator.isVolumeStepAligned(presenter!!.getSymbolConfig().symbol, volume)) {
                ToastUtils.show(this@ExpertOrderFragment, getString(net.lannevio.marketmaster.appdemo2.R.string.exceeding_step_size_limit))
                return@setOnClickListener
            }

            // stopPrice is computed even when the stop field is empty, and it is passed to both
            // order builders either way.
            val stopPrice = presenter!!.getStopPrice(sl, base)
            // In price mode (0) the computed stopPrice is validated. Otherwise the raw text is
            // validated, and String.toFloat throws NumberFormatException on text that is not a
            // number.
            if (sl.isNotEmpty() && presenter!!.isLossInvalid(if (presenter!!.getPriceMode() == 0) stopPrice else sl.toFloat(), base)) {
                ToastUtils.show(this@ExpertOrderFragment, getString(net.lannevio.marketmaster.appdemo2.R.string.trade_base_04))
                return@setOnClickListener
            }

            // Same pattern for the take profit: limitPrice is always computed and always passed to
            // the order builders.
            val limitPrice = presenter!!.getLimitPrice(cs, base)
            if (cs.isNotEmpty() && presenter!!.isProfitInvalid(if (presenter!!.getPriceMode() == 0) limitPrice else  cs.toFloat(), base)) {
                ToastUtils.show(this@ExpertOrderFragment, getString(net.lannevio.marketmaster.appdemo2.R.string.trade_base_05))
                return@setOnClickListener
            }


            // This path builds a good-till order with gt0 and sends it through placeBulkOrder. It
            // does not check a send result and does not update tempOrderPrice.
            if (App.getInstance().clearOnLogout) {
                val order = presenter!!.placeOrderGoodTill(volume, base, stopPrice, 1, limitPrice, 1, gt0)
                presenter!!.placeBulkOrder(order)
                onTradeSubmitted()
            } else {
                // This path sends through ProductService.sendRequest. A non-zero return shows
                // not_found_service; a zero return reports the submission and stores the price.
                val order = presenter!!.placeOrder(volume, base, stopPrice, limitPrice, if (flag) 1 else 0)

                if (ProductService.sendRequest(hostContext, RequestType.CREATE_ORDER, order) != 0) {
                    ToastUtils.show(this@ExpertOrderFragment, getString(net.lannevio.marketmaster.appdemo2.R.string.not_found_service))
                } else {
                    onTradeSubmitted()
                    tempOrderPrice = price
                }
            }
        }
        val goodTillOptions = App.getInstance().getTimeInForceOptions(hostContext)
        val goodTillAdapter = ArrayAdapter(hostContext, net.lannevio.marketmaster.appdemo2.R.layout.spinner_item, goodTillOptions)
        // When clearOnLogout is on, all three good-till labels get the timed2GT text and the first
        // option becomes the default. An empty option list makes the [0] lookups throw.
        if (App.getInstance().clearOnLogout) {
            val gotoptions = App.getInstance().getTimeInForceOptions(hostContext)
            view!!.findViewById<TextView>(AppResources.ViewIds.text_gt_hang).text = getString(net.lannevio.marketmaster.appdemo2.R.string.timed2GT)
            view!!.findViewById<TextView>(AppResources.ViewIds.text_gt_limit_0).text = getString(net.lannevio.marketmaster.appdemo2.R.string.timed2GT)
            view!!.findViewById<TextView>(AppResources.ViewIds.text_gt_limit_1).text = getString(net.lannevio.marketmaster.appdemo2.R.string.timed2GT)


            view!!.findViewById<TextView>(AppResources.ViewIds.beh_goodtil).text = gotoptions[0].label
            gt0 = gotoptions[0].code
        }
    }


    /**
     * Makes sure the status-917 dialog is shown only once. It is set when that dialog opens and
     * cleared in onResume.
     */
    var isInTransactionLog = false

    /**
     * Closing here only dismisses the loading indicator.
     */
    override fun closeDialog() {
        dismissLoading()
    }

    /**
     * The layout whose views all the ViewIds lookups in this class resolve against.
     */
    override fun getLayoutId(): Int {
        return net.lannevio.marketmaster.appdemo2.R.layout.include_bourse_hang
    }

    override fun onInitConfig(toString: String, metalName: String, type: Int, volume: String, price: String, timestamp: String) {

    }

    /**
     * Shows the volume range in the form "(min-max)", for example "(0.01-50)". It then empties
     * both stop and profit inputs, which runs their watchers, and clears their tags.
     */
    override fun onReinstallView(minVolume: String, maxVolume: String) {
        view!!.findViewById<TextView>(AppResources.ViewIds.trade_stop_size_limit).text = String.format("(%s-%s)", minVolume, maxVolume)
        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).setText("")
        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).tag = "" //  停損 tag 清除

        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size).setText("")
        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size).tag = "" //  停利 tag 清除
    }

    /**
     * Writes the tips3 text for each side. For each side that has a value, it rechecks the colour
     * against the reference price and sends the figures to the presenter; a side without a value
     * gets its tips4 and tips6 reset.
     */
    override fun onUpdateStopLimitTips(sl: String, cs: String) {
        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips3).text = sl
        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips3).text = cs

        val stopAmount = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).text.toString()
        if (stopAmount.isNotEmpty()) {
            val value = ToastUtils.parseFloat(stopAmount)
            val price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
            // The reference price falls back to the presenter's current price when the price field
            // is empty. setStopInfo below still receives the raw price text, even when it is
            // empty.
            val stop = if (price.isEmpty()) presenter!!.getCurrentPrice() else ToastUtils.parseFloat(price)

            if (presenter!!.isLossInvalid(value, stop)) {
                TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.red,
                        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips1),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips2),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips3),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips5),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips6))
            } else {
                TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.main_content,
                        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips1),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips2),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips3),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips5),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips6))
            }
            val count = view!!.findViewById<EditText>(AppResources.ViewIds.beh_limit_size).text.toString()  // 手數
            // The volume text is parsed even when it is empty. This happens before
            // updateStopRealized is called with the same reference price used for the colour
            // check.
            presenter!!.setStopInfo(price, stopAmount, ToastUtils.parseFloat(count))
            presenter!!.updateStopRealized(stopAmount, stop)
        } else {
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4).text = "0.00"
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips6).text = "0.00"
        }


        val limitAmount = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size).text.toString()
        if (limitAmount.isNotEmpty()) {
            val value = ToastUtils.parseFloat(limitAmount)
            val price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
            // The profit side uses the same fallback: the typed price, or the current price when
            // the field is empty.
            val limit = if (price.isEmpty()) presenter!!.getCurrentPrice() else ToastUtils.parseFloat(price)

            if (presenter!!.isProfitInvalid(value, limit)) {
                TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.red,
                        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips1),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips2),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips3),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips5),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips6))
            } else {
                TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.main_content,
                        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips1),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips2),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips3),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips5),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips6))
            }
            val count = view!!.findViewById<EditText>(AppResources.ViewIds.beh_limit_size).text.toString()  // 手數
            // Sends the profit figures with the raw price text, then updates the realized value
            // with the reference price.
            presenter!!.setLimitInfo(price, limitAmount, ToastUtils.parseFloat(count))
            presenter!!.updateLimitRealized(limitAmount, limit)
        } else {
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4).text = "0.00"
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips6).text = "0.00"
        }
    }

    /**
     * Recolours the profit input and its six tip labels against the typed price, or the current
     * price when no price is typed. An empty profit field leaves the colours as they are.
     */
    fun checkLimitPrice() {
        val price = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size).text.toString()   // 停利金額
        if (price.isNotEmpty()) {
            val limit = ToastUtils.parseFloat(price)
            var tips = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
            var current = if (tips.isEmpty()) presenter!!.getCurrentPrice() else ToastUtils.parseFloat(tips)
            if (presenter!!.isProfitInvalid(limit, current)) {
                TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.red,
                        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips1),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips2),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips3),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips5),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips6))
            } else {
                TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.main_content,
                        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips1),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips2),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips3),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips5),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips6))
            }
        }
    }

    /**
     * Same check for the stop loss, using isLossInvalid. Only non-empty stop text is checked.
     */
    fun checkStopPrice() {
        val price = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).text.toString()  // 停損金額
        if (price.isNotEmpty()) {
            val stop = ToastUtils.parseFloat(price)
            var tips = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
            var current = if (tips.isEmpty()) presenter!!.getCurrentPrice() else ToastUtils.parseFloat(tips)
            if (presenter!!.isLossInvalid(stop, current)) {
                TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.red,
                        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips1),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips2),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips3),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips5),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips6))
            } else {
                TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.main_content,
                        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips1),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips2),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips3),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips5),
                        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips6))
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The only place that fills ARGS_TYPE, which initData requires.
         */
        fun newInstance(type: EnOrderType): PresenterFragment<*> {
            return ExpertOrderFragment().also {
                it.arguments = Bundle().also {
                    it.putSerializable(ARGS_TYPE, type)
                }
            }
        }

        private const val ARGS_TYPE = "ARGS_TYPE"
    }

    /**
     * setText runs the loss watcher, which already calls updateRefStopLossPrice and, for non-empty
     * text, updateStopRealized. Those presenter calls then run again below.
     */
    override fun onUpdateStopPrice(stopPriceStr: String) {
        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).setText(stopPriceStr)
        updateRefStopLossPrice(view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).text.toString())
        // Empty text resets only tips4. tips6 keeps whatever value it had.
        if (stopPriceStr.length == 0) {
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4).text = "0.00"
        } else {
            updateStopRealized(stopPriceStr)
        }
    }

    /**
     * Shows the realized figure the presenter computed for the stop loss.
     */
    override fun onUpdateStopRealized(tipsPrice: String) {
        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips6).text = tipsPrice
    }

    /**
     * Shows the realized figure for the take profit.
     */
    override fun onUpdateLimitRealized(tipsPrice: String) {
        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips6).text = tipsPrice
    }

    /**
     * Calls setLimitInfo only when both the profit text and the price text are present. The volume
     * is parsed even when it is empty.
     */
    fun updateRefLimitProfitPrice(limitPriceStr: String) {
        var price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
        var countSize = view!!.findViewById<EditText>(AppResources.ViewIds.beh_limit_size).text.toString()  // 手數
        if (limitPriceStr.isNotEmpty() && price.isNotEmpty()) {
            presenter!!.setLimitInfo(price, limitPriceStr, ToastUtils.parseFloat(countSize))
        }
    }

    /**
     * Always passes the profit text to the presenter, together with the typed price parsed even
     * when that field is empty.
     */
    fun updateLimitRealized(limitPriceStr: String) {
        var price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
        presenter!!.updateLimitRealized(limitPriceStr, ToastUtils.parseFloat(price))
    }

    /**
     * Calls presenter.updateStopRealized. This is the stop-side counterpart of
     * updateLimitRealized.
     */
    fun updateRefStopLossPrice(stopPriceStr: String) {
        var price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
        presenter!!.updateStopRealized(stopPriceStr, ToastUtils.parseFloat(price))
    }

    /**
     * Calls setStopInfo only when both the stop text and the price text are present. This is the
     * stop-side counterpart of updateRefLimitProfitPrice.
     */
    fun updateStopRealized(stopPriceStr: String) {
        var price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
        var countSize = view!!.findViewById<EditText>(AppResources.ViewIds.beh_limit_size).text.toString()  // 手數
        if (stopPriceStr.isNotEmpty() && price.isNotEmpty()) {
            presenter!!.setStopInfo(price, stopPriceStr, ToastUtils.parseFloat(countSize))
        }
    }

    /**
     * Writes the volume and, if a price is typed, sends the stop and profit figures again with the
     * new size. It calls only setStopInfo and setLimitInfo here, not the realized updates.
     */
    override fun updateSize(sizeStr: String) {
        view!!.findViewById<EditText>(AppResources.ViewIds.beh_limit_size).setText(sizeStr)

        when (sizeStr.length) {
            // An empty volume resets both tips4 labels and makes no presenter calls.
            0 -> {
                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4).text = "0.00"
                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4).text = "0.00"
            }
            else -> {
                val limitPrice = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
                if (limitPrice.isNotEmpty()) {
                    var lossSize = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).text.toString()
                    if (lossSize.isNotEmpty() && limitPrice.isNotEmpty()) {
                        presenter!!.setStopInfo(limitPrice, lossSize, ToastUtils.parseFloat(sizeStr))
                    }

                    var profitSize = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size).text.toString()
                    if (profitSize.isNotEmpty() && limitPrice.isNotEmpty()) {
                        presenter!!.setLimitInfo(limitPrice, profitSize, ToastUtils.parseFloat(sizeStr))
                    }
                }
            }
        }

    }

    /**
     * setText runs the price watcher, so a non-empty value also reaches onPriceChanged. The
     * figures below are then recomputed only when a volume is present.
     */
    override fun onUpdatePrice(newPrice: String) {
        view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).setText(newPrice)

        when (newPrice.length) {
            0 -> {
                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4).text = "0.00"
                view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4).text = "0.00"
            }
            else -> {
                val countSize = view!!.findViewById<EditText>(AppResources.ViewIds.beh_limit_size).text.toString()
                if (countSize.isNotEmpty()) {
                    var lossSize = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_loss_size).text.toString()
                    if (lossSize.isNotEmpty()) {
                        // Both the stop info and the realized value are recomputed with the new
                        // price, which is parsed from the same text written above.
                        presenter!!.setStopInfo(newPrice, lossSize, ToastUtils.parseFloat(countSize))
                        presenter!!.updateStopRealized(lossSize, ToastUtils.parseFloat(newPrice))
                    }

                    var profitSize = view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size).text.toString()
                    if (profitSize.isNotEmpty()) {
                        presenter!!.setLimitInfo(newPrice, profitSize, ToastUtils.parseFloat(countSize))
                        presenter!!.updateLimitRealized(profitSize, ToastUtils.parseFloat(newPrice))
                    }
                }
            }
        }
    }

    /**
     * Writes the profit text, which runs the profit watcher, then calls updateLimitRealized and,
     * for non-empty text, updateRefLimitProfitPrice again.
     */
    override fun onUpdateLimitPrice(limitPriceStr: String) {
        view!!.findViewById<EditText>(AppResources.ViewIds.bourse_ebe_profit_size).setText(limitPriceStr)   //    停利
        updateLimitRealized(limitPriceStr)
        if (limitPriceStr.length == 0) {
            // Empty text resets only tips4. tips6 keeps its value.
            view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4).text = "0.00"
        } else {
            updateRefLimitProfitPrice(limitPriceStr)
        }
    }

    /**
     * Shows the reference figure the presenter computed for the take profit.
     */
    override fun onUpdateRefLimitProfitPrice(tipsPrice: String) {
        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_profit_tips4).text = tipsPrice
    }

    /**
     * Shows the reference figure for the stop loss.
     */
    override fun onUpdateRefStopLossPrice(tipsPrice: String) {
        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_ebe_loss_tips4).text = tipsPrice
    }

    override fun onResume() {
        // Reloads the symbol on every resume without an order type. The type given in initData is
        // only used on the first load.
        presenter!!.loadSymbol(DataCache.getCurrentSymbol())
        // If the price button was not already checked, the group listener runs, switching to mode
        // 0 and emptying both stop and profit fields.
        view!!.findViewById<RadioButton>(AppResources.ViewIds.bourse_ebe_price).isChecked = true
        // Allows the status-917 dialog to appear again after returning to this screen.
        isInTransactionLog = false
        super.onResume()
    }

    override fun onChangeProduct(product: Product) {
        // Reloads only while this page is visible to the user. A page that is not visible reloads
        // on its next onResume.
        if (userVisibleHint) {
            presenter!!.loadSymbol(DataCache.getCurrentSymbol())
        }
    }

    override fun onUpdateDataNews(data: MessageEvent<*>) {
        when (data.code) {
            // 96 - 下单结果消息
            96 -> {
                // The loading indicator is dismissed for every result status, including the ones
                // ignored below.
                dismissLoading()

                val reply = data.msg as ProcessorReply
                when (reply.statusCode) {
                    // 成功下单
                    "0" -> {
                        // On status "0" the payload is read as a PositionRecord, imported here
                        // under the name AddOrderRequestReply.
                        val addOrderRequestReply = reply.payload as AddOrderRequestReply
                        if (!App.getInstance().isSymbolSubscribed(addOrderRequestReply.contractCode)) {
                            // Subscribes to the order's contract code only if it is not already
                            // subscribed, so a repeated success does not toggle it off.
                            ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler).toggleWatchlist(addOrderRequestReply.contractCode)
                        }
                        val symbolConfig = DataCache.getSymbolConfigs()[addOrderRequestReply.contractCode]
                        // The reply volume is divided by the contract size. A volume of 200000
                        // with a contract size of 100000 gives 2. The symbolConfig!! throws if no
                        // config is cached for the reply's contract code. The creation time is
                        // the current epoch seconds, independent of the device time zone.
                        val result = NewMarketOrderResult(
                                0L, 0, addOrderRequestReply.contractCode, addOrderRequestReply.orderNo.toLong(), "requestID",
                                presenter!!.getOrderTypeCode(), addOrderRequestReply.requestPrice.toFloat(),
                                addOrderRequestReply.amount / symbolConfig!!.contractSize,
                                addOrderRequestReply.takeProfitPrice.toFloat(), addOrderRequestReply.stopLossPrice.toFloat(), 0f, "", 0,
                                System.currentTimeMillis() / 1000)
                        // Opens the success screen with the built result.
                        CreateSuccessActivity.start(hostContext, 1, result)
                    }
                    "917" -> {
                        // Only the first status-917 reply opens a dialog. Later ones return until
                        // onResume resets the flag.
                        if (isInTransactionLog) {
                            return
                        }
                        isInTransactionLog = true
                        TipsDialog(context!!).apply {
                            show()
                            // Both buttons are hidden. The confirm text is still set, and the
                            // cancel callback opens the transaction history screen.
                            this.setCancelVisibility(View.GONE)
                            this.setConfirmVisibility(View.GONE)
                            this.setContentText(getString(net.lannevio.marketmaster.appdemo2.R.string.queue_processing))
                            this.setConfirmText(getString(net.lannevio.marketmaster.appdemo2.R.string.sure))
                            this.setOnConfirmListener(object: TipsDialog.OnConfirmListener{
                                override fun cancel() {
                                    startActivity(Intent(hostContext, TransactionHistoryActivity::class.java))
                                }

                                override fun onConfirm() {

                                }
                            })
                        }
                    }
                    "704",
                    "607" -> {
                    }
                    else -> {
                        // Any other status is looked up as a localized message. For "620" and
                        // "621" that message is a format string, filled with the payload, which
                        // must be a String.
                        var errCode = MessageMapping.getMessage(hostContext, reply.statusCode, LocaleUtils.getLocale())
                        if (reply.statusCode == "620" || reply.statusCode == "621") {
                            errCode = String.format(errCode, reply.payload as String)
                        }
                        ToastUtils.show(this@ExpertOrderFragment, errCode)
                    }
                }
            }
            // 10 - 价格消息
            10 -> {
                val tick = data.msg as RecievePriceTick
                // A tick is passed to the presenter only after it passes isTickValid.
                if (presenter!!.isTickValid(tick)) {
                    presenter!!.updateTick(tick)
                }
            }
        }
    }



    /**
     * Shows the buy, sell and limit texts from the tick. It then recolours the price field against
     * tipsPrice when a price is typed; an empty price keeps its colour.
     */
    override fun onUpdateRealTimeTickPrice(tipsPriceStr: String, tipsPrice: Float, color: TextColor, buyPrice: String, sellPrice: String, digits: Int) {

        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_expert_buy).text = buyPrice
        view!!.findViewById<TextView>(AppResources.ViewIds.bourse_expert_sale).text = sellPrice
        view!!.findViewById<TextView>(AppResources.ViewIds.trade_stop_price_limit).text = tipsPriceStr

        val price = view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).text.toString()
        if (price.isNotEmpty()) {
            // This check uses isPriceLimitInvalid with the tick's value, while the price watcher
            // uses isPriceInvalid.
            if (presenter!!.isPriceLimitInvalid(ToastUtils.parseFloat(price), tipsPrice)) {
                TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.red,
                        view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size),
                        view!!.findViewById<TextView>(AppResources.ViewIds.trade_stop_price_limit),
                        view!!.findViewById<TextView>(AppResources.ViewIds.tmo_price_tips1))
            } else {
                TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.main_content,
                        view!!.findViewById<TextView>(AppResources.ViewIds.trade_stop_price_limit))
                TextColorHelper.setTextColors(hostContext, net.lannevio.marketmaster.appdemo2.R.color.main_content,
                        view!!.findViewById<TextView>(AppResources.ViewIds.tmo_price_tips1),
                        view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size))
            }
        }

    }

    /**
     * Shows the order-type label for tradeType and fills the price with nowPrice. setText runs the
     * price watcher, so the presenter receives this price through onPriceChanged.
     */
    override fun changeTradeType(tradeType: EnOrderType, nowPrice: Float) {

        //  選項與 EnOrderType 索引相差 2
        view!!.findViewById<TextView>(AppResources.ViewIds.beh_kinds).text = kinds[tradeType.ordinal - 2]
        view!!.findViewById<TextView>(AppResources.ViewIds.tmo_price_tips1).text = kinds[tradeType.ordinal - 2]
        // The price is formatted to the symbol's digits. For example, with 5 digits, 1.2345678
        // becomes "1.23457".
        view!!.findViewById<EditText>(AppResources.ViewIds.tmo_price_size).setText(String.format("%." + presenter!!.getSymbolConfig().digits + "f", nowPrice))
    }
}
