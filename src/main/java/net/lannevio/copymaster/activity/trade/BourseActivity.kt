/*
 * Hosts the order-entry screen for one product, showing one of two trade fragments in a shared
 * container and forwarding event-bus messages to whichever is current. start puts a serialized
 * order type and product into the intent, and the lazy properties read them back on first use, so
 * both extras must be present before initView runs. initView picks the starting fragment from the
 * order type and wires the product picker and the tab group. showFragment keeps currentIndex
 * pointing at the shown fragment, which onEventMessage uses as the target for messages.
 * skipToResult lets only the first successful order result open the result screen until the
 * activity resumes again.
 */
package net.lannevio.copymaster.activity.trade

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import net.lannevio.marketmaster.appdemo2.R

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.BaseTradeFragment
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.EnOrderType
import net.lannevio.copymaster.bean.HintText
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.NewMarketOrderResponse
import net.lannevio.copymaster.bean.NewMarketOrderResult
import net.lannevio.copymaster.fragment.bourse.FastTradeFragment
import net.lannevio.copymaster.fragment.bourse.SimpleOrderFragment
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.helpers.Logger as LogUtils
import net.lannevio.copymaster.helpers.ToastUtils as ToastHelper
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.copymaster.widget.dialog.ProductPickerDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 点差交易界面
 */
class BourseActivity : BaseActivity() {

    /** 当前展示的 Fragment 下标 */
    private var currentIndex: Int = 0

    /** 出现交易成功的重复处理 */
    private var skipToResult = false

    /** 订单类型 */
    private val type: EnOrderType by lazy {
        // Read once, on first access; the cast expects the non-null EnOrderType that start always
        // puts under this key.
        intent.getSerializableExtra(EXTRA_ORDER_TYPE) as EnOrderType
    }

    /** 金属类型 */
    private val product: Product by lazy {
        intent.getSerializableExtra(EXTRA_METAL_TYPE) as Product
    }

    /** Fragment 列表 */
    private val fragments: ArrayList<BaseTradeFragment<*>> by lazy {
        // List order is a contract: index 0 is FastTradeFragment and index 1 is
        // SimpleOrderFragment, matching the bourse_simple and bourse_expert tabs in initView and
        // showFragment; both fragments get the same order type.
        val list = ArrayList<BaseTradeFragment<*>>()
        list.add(FastTradeFragment.newInstance(type))
        list.add(SimpleOrderFragment.newInstance(type))
        list
    }

    companion object {

        /** 设置默认的订单类型 */
        private const val EXTRA_ORDER_TYPE = "TRADE_CREATE"

        /** 设置默认的金属产品 */
        private const val EXTRA_METAL_TYPE = "TRADE_METAL_TYPE"


        /**
         * 打开 BourseActivity
         * @param mContext 外部 Context ，用于跳转 Activity。
         * @param orderType 指定打开的订单下单类型
         * @param product 指定打开的商品，传空屏默认展示默认商品。
         */
        fun start(mContext: Context, orderType: EnOrderType, product: Product? = null) {
            val intent = Intent(mContext, BourseActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable(EXTRA_ORDER_TYPE, orderType)
            if (product == null) {
                // With no product passed, the fallback is the first repository product whose code
                // has a symbol config; if there is none, start returns without opening the screen.
                val firstProduct = ProductRepository.getProductList().find { DataCache.getSymbolConfigs().keys.contains(it.code) }
                        ?: return
                val viewAbleProducts = App.getInstance().viewableProducts
                // The first viewable product wins when the list exists and is non-empty;
                // firstProduct is used only when viewableProducts is null or empty.
                bundle.putSerializable(EXTRA_METAL_TYPE, viewAbleProducts?.firstOrNull() ?: firstProduct)
            } else {
                bundle.putSerializable(EXTRA_METAL_TYPE, product)
            }

            intent.putExtras(bundle)
            mContext.startActivity(intent)
        }

        /**
         * 打开BourseActivity
         * @param mContext 外部 Context ，用于跳转 Activity。
         * @param orderType 指定打开的的订单下单类型
         * @param symbol 指定打开商品的商品名称
         */
        fun startWithSymbol(mContext: Context, orderType: EnOrderType, symbol: String) {
            // A null result from findProduct makes start fall back to the default product choice
            // above.
            start(mContext, orderType, ProductRepository.findProduct(symbol))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_bourse

    override fun onCreate(savedInstanceState: Bundle?) {
        // initView adds the page from the intent again, so no saved page is restored beside it.
        super.onCreate(null)
    }

    override fun initData() {
        val app = App.getInstance()
        // Logged-out users get the screen finished here; the method itself does not return early.
        if (!app.isLoggedIn) {
            finish()
        }
    }

    override fun initView() {
        LocaleUtils.applyLocale(this)

        val tvMetalName: TextView = findViewById(R.id.bourse_metal_name)
        tvMetalName.text = product.showName()

        // Title
        findViewById<ImageView>(R.id.top_bar_back).apply {
            setOnClickListener { finish() }
        }

        // 订阅行情
        val symbol = product.code
        // Sets the shared current symbol to this product; the picker listener updates it again
        // when the product changes.
        DataCache.setCurrentSymbol(symbol)

        // 只有市价开仓才可能进入极速开仓
        currentIndex = if (this.type == EnOrderType.OP_BUY || this.type == EnOrderType.OP_SELL) {
            // The check happens before setOnCheckedChangeListener is attached below, so it does
            // not call showFragment; the initial fragment is added directly instead. OP_BUY or
            // OP_SELL gives index 0, and any other type gives index 1.
            findViewById<RadioGroup>(R.id.bourse_group).check(R.id.bourse_simple)
            0
        } else {
            findViewById<RadioGroup>(R.id.bourse_group).check(R.id.bourse_expert)
            1
        }
        // 添加 Fragment
        supportFragmentManager.beginTransaction().add(R.id.bourse_fragment, fragments[currentIndex]).commit()

        // 选择商品
        findViewById<LinearLayout>(R.id.bourse_metal_layout).setOnClickListener {

            val viewAbleProducts = App.getInstance().viewableProducts
            // The dialog lists the same viewableProducts that start uses for its default product.
            ProductPickerDialog(this ,viewAbleProducts).apply {
                setOnProductSelectedListener(object : ProductPickerDialog.OnProductSelectedListener {
                    // Updates the title and the current symbol, then tells only the fragment at
                    // currentIndex; the hidden fragment is not given the new product.
                    override fun onProductSelected(selected: Product) {
                        val dataCache = DataCache.getSymbolConfigs()[selected.code]
                        // 修改标题
                        this@BourseActivity.findViewById<TextView>(R.id.bourse_metal_name).text = selected.showName()

                        // 订阅行情
                        DataCache.setCurrentSymbol(selected.code)
                        // 通知 Fragment
                        fragments[currentIndex].handleProduct(selected)
                    }
                })
                show()
            }

        }

        // 选择 Tab
        findViewById<RadioGroup>(R.id.bourse_group).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Tab ids map to the same indices as the fragments list.
                R.id.bourse_simple -> {
                    showFragment(0)
                }
                R.id.bourse_expert -> {
                    showFragment(1)
                }

            }
        }
        // Hiding the bourse_expert tab does not stop index 1 from showing, because initView
        // already selected it for any type other than OP_BUY or OP_SELL.
        if (App.getInstance().autoSync) {
            findViewById<RadioButton>(R.id.bourse_expert).visibility = View.VISIBLE
        } else {
            findViewById<RadioButton>(R.id.bourse_expert).visibility = View.GONE
        }
    }

    override fun initialize() {
        super.initialize()
        // Paired with the unregister call in onDestroy, which runs before super.onDestroy.
        DataCache.register(this)
    }

    override fun onDestroy() {
        DataCache.unregister(this)
        super.onDestroy()
    }

    /**
     * MAIN thread mode delivers every event on the main thread. Each listed code has its own
     * handling, and unlisted codes fall through to the current fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(data: MessageEvent<*>) {
        super.onEventMessage(data)
        when (data.code) {
            8 -> {
                hideLoadingDialog()
            }
            17 -> {
                val orderResponse = data.msg as NewMarketOrderResponse
                // A positive rtnCode shows its hint text and hides the loading dialog; zero or
                // below does nothing here.
                if (orderResponse.rtnCode > 0) {
                    ToastUtils.show(this, HintText(orderResponse.rtnCode).toMsg(this))
                    hideLoadingDialog()
                }
            }

            18 -> {
                val result = data.msg as NewMarketOrderResult
                // The current fragment is re-initialized for every result, before the code is
                // checked.
                fragments[currentIndex].initView()

                // Both 0 and 10009 count as success and go on to the result screen; any other
                // code, such as 5, only shows its hint toast.
                if (result.rtnCode != 0 && result.rtnCode != 10009) {
                    ToastUtils.show(this, HintText(result.rtnCode).toMsg(this))
                } else {
                    // A second success before the next onResume is only logged, so the result
                    // screen opens once.
                    if (skipToResult) {
                        LogUtils.log("[log-result] 服务器返回重复 Code ${result.rtnCode}")
                        return
                    }
                    skipToResult = true
                    // 成交
                    if (result.type < 2) {
                        CreateSuccessActivity.start(this, 0 , result)
                    } else {
                        CreateSuccessActivity.start(this, 1 , result)
                    }
                }
            }

            115 -> {
                // This handler already runs on the main thread, so runOnUiThread runs the block at
                // once.
                runOnUiThread {
                    fragments[currentIndex].onOrderLimitReached()
                }
                ToastHelper.show(R.string.watchlist_add_order_max)
            }

            else -> {
                // Other messages are dropped unless the current fragment is both added and
                // visible.
                if (!fragments[currentIndex].isAdded || !fragments[currentIndex].isVisible) return
                fragments[currentIndex].handleMessage(data)
            }
        }
    }

    override fun onResume() {
        // Clears the guard on every resume, so the next successful result can open the result
        // screen again.
        skipToResult = false
        super.onResume()
    }

    /**
     * Tab 切换
     * @param index 切换到的FragmentIndex
     */
    private fun showFragment(index: Int) {
        // Selecting the tab that is already shown does nothing.
        if (index == currentIndex) return
        supportFragmentManager.beginTransaction().apply {
            hide(fragments[currentIndex])
            // The fragment not chosen in initView is added on its first switch; after that it is
            // only hidden and shown.
            if (!fragments[index].isAdded) {
                // Fragment未添加，则添加到事务
                add(R.id.bourse_fragment, fragments[index])
                        .show(fragments[index])
            } else {
                // Fragment已添加，则通知显示
                show(fragments[index])
            }
            commit()
        }
        currentIndex = index
        try {
            // onResume is called directly on the newly current fragment so it can refresh after
            // being shown.
            fragments[index].onResume()
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    override fun showFinish(): Boolean {
        return true
    }
}
