/*
 * Connects a SignalR hub proxy to the trading app. It subscribes handlers for price ticks, symbol
 * settings, order and position updates, account updates and session timeouts, then logs in and
 * collects an initial download. Open positions live in a synchronized map shared through the
 * companion object. The initial download and live "UpdateOrders" messages both fill that map, and
 * each tick re-values it. Other data goes to DataCache and ProductRepository, and screens learn of
 * changes through EventBus MessageEvents with numeric codes. initProductManager must run first to
 * set the proxy. activeTask then sends queued requests, each after registering a one-shot reply
 * handler, and disconnect drops the live subscriptions and the proxy.
 */
package net.lannevio.copymaster.product

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.regex.Pattern
import microsoft.aspnet.signalr.client.hubs.HubProxy
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.bean.ChangePassword
import net.lannevio.copymaster.bean.DataAccount
import net.lannevio.copymaster.bean.DeleteOrder
import net.lannevio.copymaster.bean.GroupSymbolConfig
import net.lannevio.copymaster.bean.InitialRes
import net.lannevio.copymaster.bean.LoginReq
import net.lannevio.copymaster.bean.LoginRes
import net.lannevio.copymaster.bean.MarketOrder
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.ModifyOrderResponse
import net.lannevio.copymaster.bean.ModifyPosition
import net.lannevio.copymaster.bean.NewMarketOrderResponse
import net.lannevio.copymaster.bean.NewMarketOrderResult
import net.lannevio.copymaster.bean.NewPendingOrder
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.bean.RequestType
import net.lannevio.copymaster.bean.SymbolConfig
import net.lannevio.copymaster.bean.UpdateOrder
import net.lannevio.copymaster.helpers.Logger
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.DeviceInfo
import net.lannevio.copymaster.helpers.PreferenceDelegate
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.copymaster.helpers.VolumeValidator
import net.lannevio.copymaster.sqlite.ClosedPosition
import net.lannevio.copymaster.sqlite.Mt5Order
import net.lannevio.copymaster.sqlite.OpenPrice
import net.lannevio.copymaster.sqlite.Position
import net.lannevio.copymaster.sqlite.Product
import org.greenrobot.eventbus.EventBus

/**
 * The callback is told through onInitialized when the initial download's "E" message arrives, and
 * through onRefreshToken when the hub reports a session timeout.
 */
class ProductManager(val callback: ProductManagerCallback) {

    /**
     * Stays null until initProductManager and again after disconnect; every hub call goes through
     * ?., so calls made while it is null do nothing.
     */
    private var hubProxy: HubProxy? = null

    /**
     * Belongs to each instance, unlike currentLogin and positions, so a new manager starts its
     * sequence again from 1.
     */
    private var msgSeq: Long = 1

    /**
     * Pre-increments, so the first number handed out is 2, then 3, and so on.
     */
    private fun getMsgSeq(): Long {
        return ++msgSeq
    }
    /**
     * Read through PreferenceDelegate under key "serial", with the Android ID as default; it is
     * sent in LoginReq as "Android-" followed by this value.
     */
    private val deviceId: String by PreferenceDelegate("serial", DeviceInfo.getAndroidId())


    /**
     * Loaded once, on first access. Several handlers use it to drop configs, positions, orders,
     * closed positions and open prices whose symbol is not a listed product code.
     */
    private val productAll: List<Product> by lazy { ProductRepository.getProductList() }

    companion object {

        /**
         * Kept in the companion, so every instance shares it. It starts at 0 and changes only when
         * a logged-in LoginRes carries a different login, which also clears the cached account
         * data.
         */
        private var currentLogin:Long = 0

        /**
         * Keyed by ticket. Single get, put and remove calls are synchronized by the wrapper, but
         * iteration must hold the map's own lock, as calTotalProfit and calPositionsProfit do.
         */
        private val positions: MutableMap<Long, Position> by lazy {
            Collections.synchronizedMap(HashMap<Long, Position>())
        }

        // Sums profit, swap, commission and taxes of all open positions into the account profit
        @Synchronized
        fun calTotalProfit(isCal: Boolean) {
            // When isCal is false the cached account profit is left as it was.
            if (!isCal) {
                return
            }
            var totalProfit = BigDecimal(0)
            totalProfit.setScale(2)
            synchronized(positions) {
                positions.values.forEach {
                    // Going through toString keeps the decimal the float prints as:
                    // BigDecimal("0.1") is exact, while BigDecimal(0.1f) would carry the float's
                    // binary error into the sum.
                    totalProfit = totalProfit.add(BigDecimal(it.profit.toString())).add(BigDecimal(it.swap.toString()))
                        .add(BigDecimal(it.commission)).add(BigDecimal(it.taxes))
                }
            }
            // If no account is cached, the safe call drops the total.
            DataCache.instance.account?.profit = totalProfit.toDouble()
        }

        fun getPositionProfit(ticket: Long): Float {
            // An unknown ticket yields 0 rather than null.
            return positions[ticket]?.profit ?: 0f
        }

    }


    private fun listenerMetalConfig() {
        // The cache is emptied before the handler is registered, so symbol configs are rebuilt
        // only from later "updateSettings" messages and the initial download's "C" and "G"
        // entries.
        DataCache.getSymbolConfigs().clear()
        hubProxy?.on("updateSettings", object : SubscriptionHandler1<InitialRes> {
            override fun run(tmp: InitialRes) {
                // "C" carries one symbol's config and "G" a group config; any other dataId is
                // ignored.
                when(tmp.dataId){
                    "C" -> {
                        val c = ConvertUtils.gson.fromJson(tmp.dataObject, SymbolConfig::class.java)
                        // Configs for symbols that are not listed products are never cached.
                        val isSymbolExit = productAll.any { it.code == c.symbol }
                        if(isSymbolExit){
                            val cc = DataCache.getSymbolConfigs()[c.symbol]
                            // The first config for a symbol is stored and tagged "C". A later "C"
                            // replaces any entry not tagged "G" outright. When the entry is tagged "G", the new
                            // config is merged into it with coverConfig instead.
                            if(cc == null){
                                c.flag = tmp.dataId
                                DataCache.getSymbolConfigs()[c.symbol] = c
                            }else if(cc.flag != "G"){
                                c.flag = tmp.dataId
                                DataCache.getSymbolConfigs()[c.symbol] = c
                            }else if(cc.flag == "G"){
                                DataCache.getSymbolConfigs()[c.symbol]?.coverConfig(c)
                            }
                        }

                    }
                    "G" -> {
                        val c= ConvertUtils.gson.fromJson(tmp.dataObject, GroupSymbolConfig::class.java)
                        // Pattern.matches needs the whole path to match: pathStr "a.*" covers path
                        // "abc", but "b.*" does not. Only configs already cached are touched, so a
                        // group arriving before a symbol's "C" does not reach that symbol.
                        DataCache.getSymbolConfigs().values.forEach{
                            if(Pattern.matches(c.pathStr, it.path)){
                                it.coverGroup(c)
                            }
                        }
                    }
                    else ->{}
                }
            }
        }, InitialRes::class.java)
    }

    private fun listenerRealTimePriceTick() {
        hubProxy?.on("RecievePriceTick", object : SubscriptionHandler1<RecievePriceTick> {
            override fun run(rpt: RecievePriceTick) {
                // A tick whose symbol has no cached config is dropped entirely: no cache update,
                // no profit update, no event.
                DataCache.getSymbolConfigs()[rpt.symbol]?.let { config ->
                    rpt.bidStr = rpt.bid.toString()
                    rpt.askStr = rpt.ask.toString()
                    rpt.bid = config.calcBid(rpt.bid)
                    rpt.ask = config.calcAsk(rpt.ask)
                    // Read before the tick is stored, so the comparison is against the previous
                    // adjusted tick. For example, a previous ask of 1.2345 and a new one of 1.2350
                    // give askUpOrDown 1, and the first tick or an equal price gives 0.
                    val lastTick = DataCache.instance.priceTicks[rpt.symbol]
                    rpt.askUpOrDown = when {
                        (lastTick != null && lastTick.ask < rpt.ask) -> 1
                        (lastTick != null && lastTick.ask > rpt.ask) -> -1
                        else -> 0
                    }
                    rpt.bidUpOrDown = when {
                        (lastTick != null && lastTick.bid < rpt.bid) -> 1
                        (lastTick != null && lastTick.bid > rpt.bid) -> -1
                        else -> 0
                    }
                    rpt.priceTag = ""

                    //设置实时价格，计算盈亏
                    DataCache.instance.priceTicks[rpt.symbol] = rpt
                    // Only positions in the shared map are re-valued, and only those whose symbol
                    // matches this tick.
                    if (positions.isNotEmpty()) {
                        calPositionsProfit(rpt, config)
                    }

                    // Event 10 is posted only while the app is in the foreground and
                    // DataCache.isSystemOpen holds; the cached tick and position profits are
                    // updated either way.
                    val app = App.getInstance()
                    if (!app.isInBackground() && DataCache.isSystemOpen()) {
                        EventBus.getDefault().post(MessageEvent(10, rpt))
                    }
                }

            }
        }, RecievePriceTick::class.java)
    }

    private fun listenerRefreshToken() {
        hubProxy?.on("SessionTimeout", object : SubscriptionHandler {
            override fun run() {
                Logger.log("[log-signal] session timeout, refresh token")
                // The message has no payload; renewing the token is left entirely to the callback.
                callback.onRefreshToken()
            }
        })
    }

    private fun listenerUpdateAccount() {
        hubProxy?.on("UpdateAccount", object : SubscriptionHandler1<DataAccount> {
            override fun run(account: DataAccount) {
                println("debug: listenerUpdateAccount")
                // The whole cached account is replaced, then event 34 is posted with an empty
                // payload.
                DataCache.instance.putAccount(account)
                EventBus.getDefault().post(MessageEvent(34, ""))
            }
        }, DataAccount::class.java)
    }

    private fun listenerUpdateOrder() {
        hubProxy?.on("UpdateOrders", object : SubscriptionHandler1<InitialRes> {
            override fun run(tmp: InitialRes) {
                // Ignore updates that belong to another account
                if (tmp.login != currentLogin) {
                    return
                }

                // "P" updates an open position, "O" a pending order and "L" a closed deal.
                when(tmp.dataId){
                    "P"-> {
                        val p = ConvertUtils.gson.fromJson(tmp.dataObject, Position::class.java)
                        // Actions 1 and 2 both upsert the position in memory and in the
                        // repository, and 3 removes it. Any other action changes nothing, but
                        // event 5 is still posted. Unlike "O", no product-list check is made here.
                        when (p.action) {
                            1 -> {
                                positions[p.ticket] = p
                                ProductRepository.savePosition(p)
                            }
                            2 -> {
                                positions[p.ticket] = p
                                ProductRepository.savePosition(p)
                            }
                            3 -> {
                                positions.remove(p.ticket)
                                ProductRepository.deletePosition(p.ticket)
                            }
                        }
                        EventBus.getDefault().post(MessageEvent(5, ""))
                    }
                    "O"-> {
                        val o = ConvertUtils.gson.fromJson(tmp.dataObject, Mt5Order::class.java)
                        // Pending orders are not kept in memory, only persisted, and only for
                        // listed symbols; event 6 is posted even when the symbol is skipped.
                        val isSymbolExit = productAll.any { it.code == o.symbol }
                        if(isSymbolExit){
                            when (o.action) {
                                1 -> {
                                    ProductRepository.saveOrder(o)
                                }
                                2 -> {
                                    ProductRepository.saveOrder(o)
                                }
                                3 -> {
                                    ProductRepository.deleteOrder(o.ticket)
                                }
                            }
                        }

                        EventBus.getDefault().post(MessageEvent(6, ""))
                    }
                    "L"-> {
                        val l = ConvertUtils.gson.fromJson(tmp.dataObject, ClosedPosition::class.java)
                        // Gson returns null for an empty or JSON null payload, so such a message
                        // is ignored.
                        if(l!=null){
                            val p = positions[l.ticket]
                            // The deal is handled only when its ticket is still in the map. The
                            // stored position is removed whatever volume was closed, event 5 is
                            // posted only when the closed volume equals the stored volume, and the
                            // deal is saved with event 7 in every handled case.
                            if(p!=null){
                                positions.remove(l.ticket)
                                ProductRepository.deletePosition(l.ticket)
                                if(l.volume==p.volume){
                                    EventBus.getDefault().post(MessageEvent(5, ""))
                                }
                                ProductRepository.saveClosedPosition(l)
                                EventBus.getDefault().post(MessageEvent(7, ""))
                            }
                        }

                    }

                }
            }
        }, InitialRes::class.java)
    }

    private fun login(){
        // LoginRes is handled once: the handler removes its own subscription at the end.
        hubProxy?.on("LoginRes", object : SubscriptionHandler1<LoginRes> {
            override fun run(loginRes: LoginRes) {
                DataCache.updateLoginRes(loginRes)
                val endTime = System.currentTimeMillis()
                val app = App.getInstance()
                if (app.isLoggedIn()) {
                    // currentLogin starts at 0, so the first login with any nonzero number takes
                    // this branch, clearing data left from another account before the new login is
                    // recorded.
                    if (loginRes.login != currentLogin) {
                        Logger.log("[log-signal] 切换帐户-清理数据库")
                        DataCache.onLogout(false)
                        currentLogin = loginRes.login
                    }
                    // The download's replies arrive on the InitialRes handler, which is registered
                    // below before LoginReq is sent, so it is in place before they can come.
                    hubProxy?.invoke("InitialDownload", getMsgSeq(), loginRes.login, 0, endTime)
                } else {
                    // A LoginRes received while not logged in clears the cached data and starts no
                    // download.
                    DataCache.onLogout(false)
                }
                hubProxy?.removeSubscription("LoginRes")
            }
        }, LoginRes::class.java)
        // These buffers are captured by the InitialRes handler and persisted only at "E";
        // positions go straight into the shared map instead.
        val orders= arrayListOf<Mt5Order>()
        val closedPositions= arrayListOf<ClosedPosition>()
        hubProxy?.on("InitialRes", object : SubscriptionHandler1<InitialRes> {
            override fun run(tmp: InitialRes) {
                // The download runs "S" (start), then data entries, then "E" (end); "A" and "C"
                // are applied at once.
                when(tmp.dataId){
                    "A"->{
                        DataCache.instance.putAccount(ConvertUtils.gson.fromJson(tmp.dataObject, DataAccount::class.java))
                    }
                    "C"->{
                        val c=ConvertUtils.gson
                            .fromJson(tmp.dataObject, SymbolConfig::class.java)
                        // Unlike "updateSettings", configs here are stored for every symbol,
                        // without the product check and without setting flag.
                        DataCache.getSymbolConfigs()[c.symbol] = c
                    }
                    "S"->{
                        Logger.debug("[SR] 开始加载---------------------")
                        // Resetting the shared map and both buffers means a repeated download does
                        // not keep entries from an earlier one.
                        positions.clear()
                        orders.clear()
                        closedPositions.clear()
                    }
                    "P"->{
                        val p=ConvertUtils.gson.fromJson(tmp.dataObject, Position::class.java)
                        Logger.debug("log-position] " + tmp.dataObject)
                        if (productAll.any { it.code == p.symbol }) {
                            positions.put(p.ticket, p)
                        }
                    }
                    "O"->{
                        val o=ConvertUtils.gson.fromJson(tmp.dataObject, Mt5Order::class.java)
                        if (productAll.any { it.code == o.symbol }) {
                            orders.add(o)
                        }
                    }
                    "L"->{
                        val l=ConvertUtils.gson.fromJson(tmp.dataObject, ClosedPosition::class.java)
                        if (productAll.any { it.code == l.symbol }) {
                            closedPositions.add(l)
                        }
                    }
                    "G"->{
                        // Same whole-path regex match as in "updateSettings"; only configs already
                        // received affect the result.
                        val c=ConvertUtils.gson.fromJson(tmp.dataObject, GroupSymbolConfig::class.java)
                        DataCache.getSymbolConfigs().values.forEach{
                            if(Pattern.matches(c.pathStr, it.path)){
                                it.coverGroup(c)
                            }
                        }
                    }
                    "E"->{
                        Logger.log("[SR] 请求结束")
                        // The handler unsubscribes first, then persists everything. positions is
                        // not cleared, so the downloaded positions stay in memory for tick-driven
                        // profit updates.
                        hubProxy?.removeSubscription("InitialRes")
                        ProductRepository.savePositions(ArrayList(positions.values))
                        orders.forEach { ProductRepository.saveOrder(it) }
                        closedPositions.forEach { ProductRepository.saveClosedPosition(it) }
                        closedPositions.clear()
                        orders.clear()
                        EventBus.getDefault().post(MessageEvent(8, ""))
                        // The callback receives the same proxy this manager uses.
                        callback.onInitialized(hubProxy)

                    }
                    else ->{}
                }
            }
        }, InitialRes::class.java)
        // Sent last, after both reply handlers exist, with the next sequence number.
        hubProxy?.invoke("LoginReq", LoginReq(getMsgSeq(), "127.0.0.1", "Android-$deviceId"))
    }


    fun initProductManager(hubProxy: HubProxy?) {
        // Must run before activeTask; until then hubProxy is null and every request is silently
        // skipped.
        this.hubProxy = hubProxy
        // The listeners for live updates come first; login then registers the LoginRes and
        // InitialRes handlers and sends LoginReq, so no answer arrives before its handler.
        listenerRealTimePriceTick()
        listenerMetalConfig()
        // Also clears stored open prices before subscribing.
        listenerPriceTickStar(productAll)
        listenerUpdateOrder()
        listenerUpdateAccount()
        listenerRefreshToken()
        login()
    }


    private fun calPositionsProfit(tick: RecievePriceTick, config: SymbolConfig) {


        val filterPositions = arrayListOf<Position>()
        // Matching positions are copied under the map's lock and valued outside it. The Position
        // objects are the ones still held in the map, so the new profit is visible there.
        synchronized(positions) {
            for (mPosition in positions.values) {
                if (tick.symbol == mPosition.symbol)
                    filterPositions.add(mPosition) //先提取出订阅报价对应的持仓单
            }
        }

        filterPositions.forEach {
            val tmpProfit: BigDecimal
            val volume = BigDecimal(it.volume); //总交易量
            volume.setScale(2, BigDecimal.ROUND_HALF_DOWN)
            // Lots times contract size gives units; for example, 0.10 lots with a contract size of
            // 100000 gives 10000.
            val volumeContract = volume.multiply(BigDecimal(config.contractSize.toString())) //总交易头寸
            val priceDiff: BigDecimal

            // A buy position is valued at the bid and a sell at the ask. For example, a buy opened
            // at 1.1000 with the bid at 1.1050 gives 0.0050 × 10000 = 50 before currency
            // conversion.
            if (TradeHelper.isBuySideType(it.type)) {
                priceDiff = BigDecimal(tick.bid.toString()).subtract(BigDecimal(it.openPrice.toString()))
            } else {
                priceDiff = BigDecimal(it.openPrice.toString()).subtract(BigDecimal(tick.ask.toString()))
            }
            tmpProfit = priceDiff.multiply(volumeContract);

            // 处理币种不同的问题
            it.profit = calProductProfitByUSD(it, tick, tmpProfit).toFloat();

        }

    }

    private fun calProductProfitByUSD(position: Position, tick: RecievePriceTick, tmpProfit: BigDecimal): BigDecimal {
        var tmpProfit = tmpProfit
        // If no product, or more than one, has this code, singleOrNull yields null and the profit
        // is returned unconverted.
        val product:Product? = productAll.singleOrNull { position.symbol == it.code }
        if (product != null) {
            val price: Float
            // The conversion price comes from the cached tick of product.calSymbol when there is
            // one, and otherwise from the current tick; the bid is used when
            // VolumeValidator.isMarketBuy holds, the ask otherwise.
            if (VolumeValidator.isMarketBuy(position.type)) {
                price =
                    (product.calSymbol?.let { DataCache.instance.priceTicks[it] } ?: tick).bid;
            } else {
                price =
                    (product.calSymbol?.let { DataCache.instance.priceTicks[it] } ?: tick).ask;
            }

            tmpProfit.setScale(2, BigDecimal.ROUND_HALF_DOWN)
            // calType 1 multiplies by the price and 2 divides by it, rounding half-up to 2 places;
            // any other type leaves the value as it is. For example, 50 with calType 2 and a price
            // of 150.00 gives 0.33.
            when (product.calType) {
                1 -> {
                    tmpProfit = tmpProfit.multiply(BigDecimal(price.toString()))
                }

                2 -> {
                    tmpProfit =
                        tmpProfit.divide(BigDecimal(price.toString()), 2, BigDecimal.ROUND_HALF_UP)
                }
            }
        }
        return tmpProfit
    }

    //----------------- 市场行情 --------------------



    private fun listenerPriceTickStar(list: List<Product>) {
        // Stored open prices are cleared every time the listener is registered. Stats for listed
        // symbols are then saved and posted as event 11.
        ProductRepository.clearOpenPrices()
        hubProxy?.on("RecievePriceStat", object : SubscriptionHandler1<OpenPrice> {
            override fun run(openPrice: OpenPrice) {
                if (list.any { it.code == openPrice.symbol }) {
                    ProductRepository.saveOpenPrice(openPrice)
                    EventBus.getDefault().post(MessageEvent(11, openPrice))
                }
            }
        }, OpenPrice::class.java)
    }

    //----------  市价下单 -----------
    private fun fastTrade(order: MarketOrder) {
        order.msgSeq = getMsgSeq()
        // Every trade request shares the "orderRes" and "orderResult" names, so any earlier
        // handlers are removed first and only the newest request receives replies. Each handler
        // removes itself after posting event 17 or 18.
        hubProxy?.removeSubscription("orderRes")
        hubProxy?.removeSubscription("orderResult")
        hubProxy?.on("orderRes", object : SubscriptionHandler1<NewMarketOrderResponse> {
            override fun run(response: NewMarketOrderResponse) {
                Logger.log("[log-action] orderRes response : ${response.rtnCode}")
                EventBus.getDefault().post(MessageEvent(17, response));
                hubProxy?.removeSubscription("orderRes")
            }
        }, NewMarketOrderResponse::class.java);
        hubProxy?.on("orderResult", object : SubscriptionHandler1<NewMarketOrderResult> {
            override fun run(result: NewMarketOrderResult) {
                Logger.log("[log-action] orderResult result : ${result.rtnCode}")
                EventBus.getDefault().post(MessageEvent(18, result));
                hubProxy?.removeSubscription("orderResult")
            }
        }, NewMarketOrderResult::class.java);
        // Invoked only after both handlers are registered, so a quick reply is not missed.
        hubProxy?.invoke("newMarketOrder", order)
    }

    //----------- 限价下单 ------------
    private fun newPendingOrder(order: NewPendingOrder) {
        // Advances the counter before taking the request's number: with msgSeq at 5, getMsgSeq
        // returns 6, msgSeq is set to 7, and the order gets 8.
        msgSeq = getMsgSeq() + 1
        order.msgSeq = getMsgSeq()
        hubProxy?.removeSubscription("orderRes")
        hubProxy?.removeSubscription("orderResult")
        hubProxy?.on("orderRes", object : SubscriptionHandler1<NewMarketOrderResponse> {
            override fun run(response: NewMarketOrderResponse) {
                Logger.log("[log-action] orderRes response : ${response.rtnCode}")
                EventBus.getDefault()
                    .post(MessageEvent(17, response));
                hubProxy?.removeSubscription("orderRes")
            }
        }, NewMarketOrderResponse::class.java);
        hubProxy?.on("orderResult", object : SubscriptionHandler1<NewMarketOrderResult> {
            override fun run(result: NewMarketOrderResult) {
                Logger.log("[log-action]  result : ${result.rtnCode}")
                EventBus.getDefault()
                    .post(MessageEvent(18, result));
                hubProxy?.removeSubscription("orderResult")
            }
        }, NewMarketOrderResult::class.java);
        hubProxy?.invoke("newPendingOrder", order)
    }

    //----------- 设置止盈止损 ------------
    private fun modifyPosition(position: ModifyPosition) {
        msgSeq = getMsgSeq() + 1
        position.msgSeq = getMsgSeq()
        hubProxy?.removeSubscription("orderRes")
        // Only "orderRes" is replaced here, and the reply is parsed as ModifyOrderResponse and
        // posted as event 17; an "orderResult" handler left by an earlier request stays
        // registered.
        hubProxy?.on("orderRes", object : SubscriptionHandler1<ModifyOrderResponse> {
            override fun run(response: ModifyOrderResponse) {
                EventBus.getDefault()
                    .post(MessageEvent(17, response))
                hubProxy?.removeSubscription("orderRes")
            }
        }, ModifyOrderResponse::class.java)
        hubProxy?.invoke("modifyOrder", position)
    }


    //----------- 删除挂单 ------------
    private fun deleteOrder(order: DeleteOrder) {
        msgSeq = getMsgSeq() + 1
        order.msgSeq = getMsgSeq()
        hubProxy?.removeSubscription("orderRes")
        // A delete reply is posted as event 21 so screens can tell it apart from other order
        // responses.
        hubProxy?.on("orderRes", object : SubscriptionHandler1<ModifyOrderResponse> {
            override fun run(response: ModifyOrderResponse) {
                EventBus.getDefault().post(MessageEvent(21, response))
                hubProxy?.removeSubscription("orderRes")
            }
        }, ModifyOrderResponse::class.java)
        hubProxy?.invoke("deleteOrder", order)
    }

    //----------- 修改挂单 ------------
    private fun modifyOrder(order: UpdateOrder) {
        msgSeq = getMsgSeq() + 1
        order.msgSeq = getMsgSeq()
        hubProxy?.removeSubscription("orderRes")
        hubProxy?.on("orderRes", object : SubscriptionHandler1<ModifyOrderResponse> {
            override fun run(response: ModifyOrderResponse) {
                EventBus.getDefault()
                    .post(MessageEvent(19, response))
                hubProxy?.removeSubscription("orderRes")
            }
        }, ModifyOrderResponse::class.java)
        // Uses the same hub method as modifyPosition; the payload type is what differs, and its
        // reply is posted as event 19.
        hubProxy?.invoke("modifyOrder", order)
    }

    //----------- 修改密码 ------------
    private fun changePassword(password: ChangePassword) {
        password.msgSeq = getMsgSeq()
        // The password reply comes on its own "ChgPwdRes" name but is posted as event 17, the code
        // also used for order responses.
        hubProxy?.on("ChgPwdRes", object : SubscriptionHandler1<ModifyOrderResponse> {
            override fun run(response: ModifyOrderResponse) {
                EventBus.getDefault()
                    .post(MessageEvent(17, response))
                hubProxy?.removeSubscription("ChgPwdRes");
            }
        }, ModifyOrderResponse::class.java)
        hubProxy?.invoke("ChangePassword", password)
    }


    /**
     * Looks up the stored request under key s and casts it to the type the action needs;
     * CREATE_TRADE and TRADE_CLOSE_POSITION both go through fastTrade, and other actions send
     * nothing. If the cast fails, the exception skips removeRequest and the request stays stored.
     */
    fun activeTask(action: RequestType, s: String?) {
        Logger.log("[log-state] 执行 $action")
        when (action) {
            RequestType.CREATE_TRADE -> {
                fastTrade(PositionStore.getRequest(s) as MarketOrder);
            }
            RequestType.CREATE_ORDER -> {
                newPendingOrder(PositionStore.getRequest(s) as NewPendingOrder);
            }
            RequestType.TRADE_CLOSE_POSITION -> {
                fastTrade(PositionStore.getRequest(s) as MarketOrder);
            }
            RequestType.TRADE_STOP_LIMIT -> {
                modifyPosition(PositionStore.getRequest(s) as ModifyPosition);
            }
            RequestType.TRADE_CLOSE_ORDER -> {
                deleteOrder(PositionStore.getRequest(s) as DeleteOrder);
            }
            RequestType.TRADE_UPDATE_ORDER -> {
                modifyOrder(PositionStore.getRequest(s) as UpdateOrder);
            }
            RequestType.CHANGE_PASSWORD -> {
                changePassword(PositionStore.getRequest(s) as ChangePassword);
            }
            else -> {
            }
        }
        // Otherwise the request is removed after sending, for every action including the ones that
        // send nothing.
        PositionStore.removeRequest(s)
    }


    /**
     * Both methods are called from hub handlers, on whatever thread the hub client uses to deliver
     * messages.
     */
    interface ProductManagerCallback {
        fun onInitialized(proxy: HubProxy?)

        fun onRefreshToken()
    }

    fun disconnect() {

        // positions lives in the companion, so this clears it for every instance. Only the six
        // live subscriptions are removed, and with the proxy set to null, later requests do
        // nothing until initProductManager runs again.
        positions.clear()
        hubProxy?.removeSubscription("RecievePriceTick")
        hubProxy?.removeSubscription("updateSettings")
        hubProxy?.removeSubscription("UpdateOrders")
        hubProxy?.removeSubscription("UpdateAccount")
        hubProxy?.removeSubscription("RecievePriceStat")
        hubProxy?.removeSubscription("SessionTimeout")
        hubProxy = null
    }

}
