/*
 * Builds request Messages for the trade service and sends them through a Messenger: login,
 * placing, closing, modifying and deleting orders, history queries by date range, watchlist
 * changes, reconnect, keep-alive and heartbeat. Most request methods first call beginRequest to
 * fire the callback's onStart (and onFailure when the network is down), then obtain a Message with
 * a code from ServiceFunction, set replyTo so the service can answer, fill its data Bundle under
 * ServiceFunction keys, and hand it to sendMessage. Replies arrive at the replyTo Messenger, not
 * here; this class only learns of send errors, which it reports through the same callback. Some
 * order and watchlist methods first check subscription room through App and post a numbered
 * EventBus MessageEvent instead of sending. Set the callback before calling a request method,
 * since each method reads it at call time.
 */
package net.lannevio.copymaster.MFConnection.service;

import android.os.Message;
import android.os.Messenger;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.lannevio.copymaster.MFConnection.Constant.ServiceFunction;
import net.lannevio.copymaster.core.store.QuoteManager;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.bean.DeleteOrder;
import net.lannevio.copymaster.bean.MarketOrder;
import net.lannevio.copymaster.bean.MarketOrderBulk;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.bean.ModifyPosition;
import net.lannevio.copymaster.bean.NewPendingOrder;
import net.lannevio.copymaster.bean.UpdateOrder;
import net.lannevio.copymaster.helpers.ResponseCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 透過 Messenger 向 Service 請求 function 的物件
 */
public class ServiceRequester {

    /**
     * Target of every send; stays null when neither the caller nor a running FxMobileTraderService
     * supplied one, and then each send fails inside sendMessage.
     */
    private Messenger service;
    /**
     * Attached to each message that expects an answer, so the service's reply goes to this
     * Messenger; keep-alive and heartbeat messages leave it unset.
     */
    private Messenger replyTo;
    /**
     * Optional listener; every use is null-checked, and one request can give it onFailure twice:
     * once from beginRequest when offline and again if the send throws.
     */
    private ResponseCallback<Object> callback;

    /**
     * A null service falls back to the messenger of the running service at construction time.
     * Later changes there are not picked up.
     */
    public ServiceRequester(@Nullable Messenger service, Messenger replyTo) {
        this.service = service == null && FxMobileTraderService.instance != null ? FxMobileTraderService.instance.messenger : service;
        this.replyTo = replyTo;
    }

    /**
     * Signals onStart, then onFailure("") when the network is not connected. It does not stop the request,
     * so callers still send the message and a callback can see onFailure before any reply.
     */
    private void beginRequest() {
        if (callback != null) {
            callback.onStart();
        }

        if(!NetworkUtils.isConnected()){
            if (callback != null) {
                callback.onFailure("");
            }
        }
    }

    public void setCallback(ResponseCallback<Object> callback) {
        this.callback = callback;
    }

    /**
     * Close Market Order
     *
     * @param model : 持倉訂單資料物件
     */
    public void closeMarketOrder(MarketOrder model) {
        beginRequest();
        Message msg = Message.obtain(null, ServiceFunction.MSG_CLOSE_MARKET_ORDER);
        msg.replyTo = replyTo;
        // Quantity sent is lots times contract size, e.g. volume 2 with contract size 100 gives
        // 200; its text form follows the getters' numeric types. The position id goes under
        // ORDER_NO and every value is sent as a string.
        msg.getData().putString(ServiceFunction.QUANTITY, String.valueOf(model.getVolume() * model.getContractSize()));
        msg.getData().putString(ServiceFunction.PRICE, String.valueOf(model.getOrderPrice()));
        msg.getData().putString(ServiceFunction.ORDER_PRICE_TAG, model.getPriceTag());
        msg.getData().putString(ServiceFunction.ORDER_NO, String.valueOf(model.getPositionID()));
        msg.getData().putString(ServiceFunction.ORDER_SLIPPAGE, String.valueOf(model.getDev()));
        sendMessage(msg);
    }

    /**
     * 請求已成交訂單
     * <p>
     * 負數 使用 dateFrom / dateTo
     * 0 今日記錄
     * 1 最近7日
     * 2 最近一個月
     * 3 最近三個月
     *
     * @param days     查詢期間選項
     * @param dateFrom 起始時間
     * @param dateTo   結束時間
     */
    public void requestExecutedOrders(int days, String dateFrom, String dateTo) {
        beginRequest();
        Message msg = Message.obtain(null, ServiceFunction.MSG_EXECUTED_ORDERS);
        msg.replyTo = replyTo;
        // Days 0 to 3 pick a window ending tomorrow; a negative value takes the caller's dates
        // instead. E.g. days 1 starts seven days before now and ends one day after now, eight
        // calendar dates once formatted; days 0, or any value above 3, starts today.
        if (days >= 0) {
            Calendar endTime = Calendar.getInstance();
            Calendar beginTime = Calendar.getInstance();
            endTime.add(Calendar.DAY_OF_MONTH, 1);
            Date endDate = endTime.getTime();
            // 最近七天
            if (days == 1) {
                beginTime.add(Calendar.DAY_OF_MONTH, -7);
            } else if (days == 2) {
                // 最近一個月
                beginTime.add(Calendar.MONTH, -1);
            } else if (days == 3) {
                // 最近三個月
                beginTime.add(Calendar.MONTH, -3);
            }
            Date beginDate = beginTime.getTime();
            ServiceFunction.RequestExecutedOrderParam param = new ServiceFunction.RequestExecutedOrderParam();
            param.startDate = new SimpleDateFormat("yyyyMMdd").format(beginDate);
            param.endDate = new SimpleDateFormat("yyyyMMdd").format(endDate);
            // Only days 0 sets todayOnly; values above 3 give the same today-to-tomorrow range but
            // leave todayOnly false.
            param.todayOnly = days == ServiceFunction.NO_ORDER;
            msg.getData().putParcelable("data", param);
        } else {

            // Empty dateFrom or dateTo means now; others must be yyyy-MM-dd and are re-emitted as
            // yyyyMMdd. SimpleDateFormat is lenient by default, so an out-of-range month or day
            // rolls over rather than failing; a parse error or a null string returns without
            // sending.
            try {
                Calendar beginTime = Calendar.getInstance();
                Date endDate = beginTime.getTime();
                Date beginDate = beginTime.getTime();

                if (!dateFrom.isEmpty()) {
                    beginDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateFrom);
                }

                if (!dateTo.isEmpty()) {
                    endDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateTo);
                }
                dateFrom = new SimpleDateFormat("yyyyMMdd").format(beginDate);
                dateTo = new SimpleDateFormat("yyyyMMdd").format(endDate);
                ServiceFunction.RequestExecutedOrderParam param = new ServiceFunction.RequestExecutedOrderParam();
                param.startDate = dateFrom;
                param.endDate = dateTo;
                msg.getData().putParcelable("data", param);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        sendMessage(msg);
    }

    /**
     * 登入操作
     *
     * @param userName : 用戶名
     * @param password : 密碼
     * @param pwdToken : 密碼 Token
     * @param byManual : 是否手動登入
     * @param type     : 類別 (0:DEMO,1:PRODUCTION)
     */
    public void login(String userName, String password, String pwdToken, String byManual, int type) {
        // Stops App's connection check before the login message goes out, ahead of beginRequest's
        // onStart.
        App.getInstance().stopConnectionCheck();
        beginRequest();
        Message msg = Message.obtain(null, ServiceFunction.LOGIN_REQUEST);
        msg.replyTo = replyTo;
        // TYPE "-1", LEVEL "2" and CONNECTION_INDEX -1 are the same for every login; only the
        // credentials, byManual and the account type vary.
        msg.getData().putString(ServiceFunction.TYPE, "-1");
        msg.getData().putString(ServiceFunction.LEVEL, "2"); // 固定傳 2
        msg.getData().putString(ServiceFunction.EMAIL, userName);
        msg.getData().putString(ServiceFunction.PASSWORD, password);
        msg.getData().putString(ServiceFunction.PASSWORD_TOKEN, pwdToken);
        msg.getData().putInt(ServiceFunction.CONNECTION_INDEX, -1);
        msg.getData().putString(ServiceFunction.BY_MANUAL, byManual);
        // A type other than 0 or 1 sends the message with no ACCOUNT_TYPE entry at all.
        if (type == 0) {
            msg.getData().putString(ServiceFunction.ACCOUNT_TYPE, "DEMO");
        } else if (type == 1) {
            msg.getData().putString(ServiceFunction.ACCOUNT_TYPE, "PRODUCTION");
        }
        sendMessage(msg);
    }

    /**
     * 查詢已平倉訂單
     *
     * @param days     查詢期間選項
     * @param dateFrom 起始時間
     * @param dateTo   結束時間
     */
    public void requestClosePositions(int days, String dateFrom, String dateTo) {
        beginRequest();
        Message msg = Message.obtain(null, ServiceFunction.MSG_CLOSED_POSITIONS);
        msg.replyTo = replyTo;
        // Same day-window rules as requestExecutedOrders, but the two dates go straight into the
        // Bundle as strings under CLOSE_POSITION_START and CLOSE_POSITION_END rather than inside a
        // parcelable, and no today-only flag is sent.
        if (days >= 0) {
            Calendar endTime = Calendar.getInstance();
            Calendar beginTime = Calendar.getInstance();
            endTime.add(Calendar.DAY_OF_MONTH, 1);
            Date endDate = endTime.getTime();
            // 最近七天
            if (days == 1) {
                beginTime.add(Calendar.DAY_OF_MONTH, -7);
            } else if (days == 2) {
                // 最近一個月
                beginTime.add(Calendar.MONTH, -1);
            } else if (days == 3) {
                // 最近三個月
                beginTime.add(Calendar.MONTH, -3);
            }
            Date beginDate = beginTime.getTime();
            String startDate = new SimpleDateFormat("yyyyMMdd").format(beginDate);
            String endDate2 = new SimpleDateFormat("yyyyMMdd").format(endDate);
            msg.getData().putString(ServiceFunction.CLOSE_POSITION_START, startDate);
            msg.getData().putString(ServiceFunction.CLOSE_POSITION_END, endDate2);
        } else {

            try {

                // Empty dates default to the current day. Bad or null input drops the request
                // unsent, after onStart has already fired.
                Calendar beginTime = Calendar.getInstance();
                Date beginDate = beginTime.getTime();
                Date endDate = beginTime.getTime();
                if (!dateFrom.isEmpty()) {
                    beginDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateFrom);
                }
                if (!dateTo.isEmpty()) {
                    endDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateTo);
                }
                dateFrom = new SimpleDateFormat("yyyyMMdd").format(beginDate);
                dateTo = new SimpleDateFormat("yyyyMMdd").format(endDate);
                msg.getData().putString(ServiceFunction.CLOSE_POSITION_START, dateFrom);
                msg.getData().putString(ServiceFunction.CLOSE_POSITION_END, dateTo);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        sendMessage(msg);
    }

    /**
     * Place Market Order
     *
     * @param model : 市場價格訂單物件
     */
    public void placeMarketOrder(MarketOrder model) {
        // With no subscription room left, an order on a symbol outside the user's subscriptions
        // posts event 115 and returns before beginRequest, so the callback gets neither onStart
        // nor onFailure; with room left, the symbol is not checked.
        if (!App.getInstance().canAddDefaultAccount()) { // 沒有剩餘訂閱名額

            if (!App.getInstance().isSymbolSubscribed(model.getSymbol())) { // 使用者未訂閱此商品代碼
                EventBus.getDefault().post(new MessageEvent<>(115, null));
                return;
            }
        }
        beginRequest();
        Message msg = Message.obtain(null, ServiceFunction.MSG_PLACE_MARKET_ORDER);
        msg.replyTo = replyTo;
        msg.getData().putString(ServiceFunction.PRODUCT_CODE, model.getSymbol());
        msg.getData().putString(ServiceFunction.ORDER_TYPE, String.valueOf(model.getType()));
        msg.getData().putString(ServiceFunction.QUANTITY, String.valueOf(model.getVolume() * model.getContractSize()));
        msg.getData().putString(ServiceFunction.PRICE, String.valueOf(model.getOrderPrice()));
        // SL, TP and their good-til values are sent as the model holds them; this method does no
        // range checks on them.
        msg.getData().putString(ServiceFunction.ORDER_STOP_LOSS, String.valueOf(model.getSL()));
        msg.getData().putString(ServiceFunction.ORDER_TAKE_PROFIT, String.valueOf(model.getTP()));
        msg.getData().putString(ServiceFunction.ORDER_STOP_LOSS_GOOD_TIL, String.valueOf(model.getSLGT()));
        msg.getData().putString(ServiceFunction.ORDER_TAKE_PROFIT_GOOD_TIL, String.valueOf(model.getTPGT()));
        msg.getData().putString(ServiceFunction.ORDER_PRICE_TAG, model.getPriceTag());
        msg.getData().putString(ServiceFunction.ORDER_SLIPPAGE, String.valueOf(model.getDev()));
        sendMessage(msg);
    }

    /**
     * Place Bulk Market Order
     *
     * @param model : 多筆市場平倉訂單
     */
    public void placeBulkMarketOrder(MarketOrderBulk model) {
        beginRequest();
        Message msg = Message.obtain(null, ServiceFunction.MSG_BULK_MARKET_ORDER);
        msg.replyTo = replyTo;
        // All tickets arrive as one string from getTickets under ORDER_NO, and the liquidation
        // method is always "0".
        msg.getData().putString(ServiceFunction.PRODUCT_CODE, model.getSymbol());
        msg.getData().putString(ServiceFunction.QUANTITY, String.valueOf(model.getVolume() * model.getContractSize()));
        msg.getData().putString(ServiceFunction.PRICE, String.valueOf(model.getOrderPrice()));
        msg.getData().putString(ServiceFunction.ORDER_PRICE_TAG, model.getPriceTag());
        msg.getData().putString(ServiceFunction.ORDER_NO, model.getTickets());
        msg.getData().putString(ServiceFunction.ORDER_SLIPPAGE, String.valueOf(model.getDev()));
        msg.getData().putString(ServiceFunction.ORDER_TYPE, String.valueOf(model.getType()));
        msg.getData().putString(ServiceFunction.ORDER_LIQUIDATION_METHOD, "0");
        sendMessage(msg);
    }

    /**
     * 加入及移除 Watchlist 的商品
     *
     * @param symbol : 商品代碼
     */
    public void toggleWatchlist(String symbol) {
        // All edits are made on what clone() returns; the result is only sent to the service and
        // is not written back to QuoteManager here.
        List<String> watchlist = (List<String>) QuoteManager.getInstance().watchlistSymbols.clone();

        boolean needRemove = false;
        if (watchlist.contains(symbol)) {
            watchlist.remove(symbol);
            needRemove = true;
        } else {
            // A new symbol goes to the front, e.g. list [B, C] toggled with A is sent as "A,B,C";
            // toggling C in [A, B, C] sends "A,B".
            watchlist.add(0, symbol);
        }

        // 移除時，目前持倉或掛單含有此商品代碼
        if (needRemove) {
            // Removal is refused when the symbol has an open position (event 116) or, failing
            // that, a pending order (event 117); the position check wins when both hold, and
            // nothing is sent, so beginRequest never runs.
            Boolean hasPosition = App.getInstance().hasPositionForSymbols(Arrays.asList(symbol));
            Boolean hasOrder = App.getInstance().hasOrderForSymbols(Arrays.asList(symbol));
            if (hasPosition) {
                EventBus.getDefault().post(new MessageEvent<>(116, null));
                return;
            } else if (hasOrder) {
                EventBus.getDefault().post(new MessageEvent<>(117, null));
                return;
            }
        }

        //加入時，沒有剩餘訂閱名額
        if (!needRemove && !App.getInstance().canAddDefaultAccount()) {
            EventBus.getDefault().post(new MessageEvent<>(114, null));
        } else {
            String symbolList = "";
            // Joins with commas and no trailing comma; removing the only symbol leaves an empty
            // list and sends an empty string.
            for (int i = 0; i < watchlist.size(); i++) {
                if (i == watchlist.size() - 1) {
                    symbolList = symbolList + watchlist.get(i);
                } else {
                    symbolList = symbolList + watchlist.get(i) + ",";
                }
            }
            updateWatchlist(symbolList);
        }
    }

    /**
     * 向 Service 發送更新 Watchlist 之請求
     *
     * @param symbols : 商品代碼，多個以 , 分割
     */
    public void updateWatchlist(String symbols) {
        beginRequest();
        Message msg = Message.obtain(null, ServiceFunction.MSG_WATCHLIST);
        msg.replyTo = replyTo;
        msg.getData().putString(ServiceFunction.WATCHLIST, symbols);
        sendMessage(msg);
    }

    /**
     * 向 Service 發送 Heartbeat
     */
    public void sendHeartbeat() {
        // The heartbeat carries only its code, with no data and no replyTo.
        beginRequest();
        Random rand = new Random();
        Message msg = Message.obtain(null, ServiceFunction.MSG_HEARTBEAT);
        sendMessage(msg);
    }

    /**
     * (Place new pending order) 新增掛單
     *
     * @param model : 新增的掛單物件
     */
    public void placePendingOrder(NewPendingOrder model) {
        // Same subscription gate as placeMarketOrder: event 115 and an early return before
        // onStart.
        if (!App.getInstance().canAddDefaultAccount()) { // 沒有剩餘訂閱名額

            if (!App.getInstance().isSymbolSubscribed(model.getSymbol())) { // 使用者未訂閱此商品代碼
                EventBus.getDefault().post(new MessageEvent<>(115, null));
                return;
            }
        }
        beginRequest();
        Message msg = Message.obtain(null, ServiceFunction.MSG_PLACE_PENDING_ORDER);
        msg.replyTo = replyTo;
        msg.getData().putString(ServiceFunction.PRODUCT_CODE, model.getSymbol());
        msg.getData().putString(ServiceFunction.ORDER_TYPE, String.valueOf(model.getType()));
        msg.getData().putString(ServiceFunction.QUANTITY, String.valueOf(model.getVolume() * model.getContractSize()));
        msg.getData().putString(ServiceFunction.PRICE, String.valueOf(model.getOrderPrice()));
        msg.getData().putString(ServiceFunction.ORDER_STOP_LOSS, String.valueOf(model.getSL()));
        msg.getData().putString(ServiceFunction.ORDER_STOP_LOSS_GOOD_TIL, String.valueOf(model.getSLGT()));
        msg.getData().putString(ServiceFunction.ORDER_TAKE_PROFIT, String.valueOf(model.getTP()));
        msg.getData().putString(ServiceFunction.ORDER_TAKE_PROFIT_GOOD_TIL, String.valueOf(model.getTPGT()));
        // ORDER_GOOD_TIL takes getTypeTime, which is separate from the SL and TP good-til values.
        msg.getData().putString(ServiceFunction.ORDER_GOOD_TIL, String.valueOf(model.getTypeTime()));
        sendMessage(msg);
    }

    /**
     * 向 Service 發送 Price Agent 重連之請求
     */
    public void reconnectPriceAgent() {
        // Always asks the service to reconnect the price agent as well.
        requestReconnect(true);
    }

    /**
     * 修改持倉訂單
     */
    public void modifyPosition(ModifyPosition model) {
        beginRequest();
        Message msg = Message.obtain(null, ServiceFunction.MSG_MODIFY_POSITION);
        msg.replyTo = replyTo;
        msg.getData().putString(ServiceFunction.ORDER_TYPE, model.getType());
        // The contract goes under PRODUCT_CODE and the ticket under ORDER_NO; ORDER_TYPE is the
        // model's string passed on unchanged.
        msg.getData().putString(ServiceFunction.PRODUCT_CODE, String.valueOf(model.getContract()));
        msg.getData().putString(ServiceFunction.ORDER_NO, String.valueOf(model.getTicket()));
        msg.getData().putString(ServiceFunction.ORDER_STOP_LOSS, String.valueOf(model.getSL()));
        msg.getData().putString(ServiceFunction.ORDER_STOP_LOSS_GOOD_TIL, String.valueOf(model.getSLGT()));
        msg.getData().putString(ServiceFunction.ORDER_TAKE_PROFIT, String.valueOf(model.getTP()));
        msg.getData().putString(ServiceFunction.ORDER_TAKE_PROFIT_GOOD_TIL, String.valueOf(model.getTPGT()));
        sendMessage(msg);
    }

    /**
     * 修改代辦訂單
     *
     * @param model : 代辦訂單
     */
    public void updateOrder(UpdateOrder model) {
        beginRequest();
        // UPDATE_ORDER has the same value as MODIFY_ORDER. Quantity is getAmount times contract
        // size, as volume is in the market-order methods.
        Message msg = Message.obtain(null, ServiceFunction.UPDATE_ORDER);
        msg.replyTo = replyTo;
        msg.getData().putString(ServiceFunction.ORDER_TYPE, model.getType());
        msg.getData().putString(ServiceFunction.QUANTITY, String.valueOf(model.getAmount() * model.getContractSize()));
        msg.getData().putString(ServiceFunction.ORDER_NO, String.valueOf(model.getTicket()));
        msg.getData().putString(ServiceFunction.PRICE, String.valueOf(model.getOrderPrice()));
        msg.getData().putString(ServiceFunction.ORDER_GOOD_TIL, String.valueOf(model.getGoodTil()));
        msg.getData().putString(ServiceFunction.ORDER_STOP_LOSS, String.valueOf(model.getSL()));
        msg.getData().putString(ServiceFunction.ORDER_TAKE_PROFIT, String.valueOf(model.getTP()));
        sendMessage(msg);
    }

    /**
     * 刪除代辦訂單
     */
    public void deleteOrder(DeleteOrder model) {
        beginRequest();
        Message msg = Message.obtain(null, ServiceFunction.DELETE_ORDER);
        msg.replyTo = replyTo;
        msg.getData().putString(ServiceFunction.ORDER_NO, String.valueOf(model.getTicket()));
        sendMessage(msg);
    }

    /**
     * 請求已取消訂單
     * <p>
     * 負數 使用 dateFrom / dateTo
     * 0 今日記錄
     * 1 最近7日
     * 2 最近一個月
     * 3 最近三個月
     *
     * @param days     查詢期間選項
     * @param dateFrom 起始時間
     * @param dateTo   結束時間
     */
    public void requestCancelledOrders(int days, String dateFrom, String dateTo) {
        beginRequest();
        Message msg = Message.obtain(null, ServiceFunction.MSG_CANCELLED_ORDERS);
        msg.replyTo = replyTo;
        if (days >= 0) {
            Calendar endTime = Calendar.getInstance();
            Calendar beginTime = Calendar.getInstance();
            endTime.add(Calendar.DAY_OF_MONTH, 1);
            Date endDate = endTime.getTime();
            // 最近七天
            if (days == 1) {
                beginTime.add(Calendar.DAY_OF_MONTH, -7);
            } else if (days == 2) {
                // 最近一個月
                beginTime.add(Calendar.MONTH, -1);
            } else if (days == 3) {
                // 最近三個月
                beginTime.add(Calendar.MONTH, -3);
            }
            Date beginDate = beginTime.getTime();
            ServiceFunction.RequestCancelledOrderParam param = new ServiceFunction.RequestCancelledOrderParam();
            param.startDate = new SimpleDateFormat("yyyyMMdd").format(beginDate);
            param.endDate = new SimpleDateFormat("yyyyMMdd").format(endDate);
            param.todayOnly = days == ServiceFunction.NO_ORDER;
            msg.getData().putParcelable("data", param);
        } else {

            try {

                // Default bounds are today at 23:59:59 and 00:00:00; only the calendar date
                // survives the yyyyMMdd formatting, so both default to today's date.
                Calendar endTime = Calendar.getInstance();
                Calendar beginTime = Calendar.getInstance();
                endTime.set(Calendar.HOUR_OF_DAY, 23);
                endTime.set(Calendar.MINUTE, 59);
                endTime.set(Calendar.SECOND, 59);
                Date endDate = endTime.getTime();

                beginTime.set(Calendar.HOUR_OF_DAY, 00);
                beginTime.set(Calendar.MINUTE, 00);
                beginTime.set(Calendar.SECOND, 00);
                Date beginDate = beginTime.getTime();

                if (!dateFrom.isEmpty()) {
                    beginDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateFrom);
                }

                if (!dateTo.isEmpty()) {
                    endDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateTo);
                }
                dateFrom = new SimpleDateFormat("yyyyMMdd").format(beginDate);
                dateTo = new SimpleDateFormat("yyyyMMdd").format(endDate);
                ServiceFunction.RequestCancelledOrderParam param = new ServiceFunction.RequestCancelledOrderParam();
                param.startDate = dateFrom;
                param.endDate = dateTo;
                msg.getData().putParcelable("data", param);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        sendMessage(msg);
    }

    /**
     * 請求商品資料
     */
    public void requestPriceInfo(String priceInfoCode) {
        // There is no beginRequest call here, so the callback sees no onStart or offline failure
        // for price-info requests; a send error still reaches onFailure.
        Message msg = Message.obtain(null, ServiceFunction.MSG_PRICE_INFO);
        msg.replyTo = replyTo;
        msg.getData().putString(ServiceFunction.PRICE_INFO_CODE, priceInfoCode);
        sendMessage(msg);
    }

    /**
     * 更改登入密碼
     *
     * @param oldPassword ： 舊密碼
     * @param newPassword ： 新密碼
     */
    public void changePassword(String oldPassword, String newPassword) {
        beginRequest();
        Message msg = Message.obtain(null, ServiceFunction.MSG_CHANGE_PASSWORD);
        msg.replyTo = replyTo;
        msg.getData().putString(ServiceFunction.OLD_PASSWORD, oldPassword);
        msg.getData().putString(ServiceFunction.NEW_PASSWORD, newPassword);
        sendMessage(msg);
    }

    /**
     * 向 Service 發送 Price Agent 重連之請求
     *
     * @param isNeed : 是否重連 Price Agent
     */
    public void requestReconnect(boolean isNeed) {
        beginRequest();
        Message msg = Message.obtain(null, ServiceFunction.MSG_RECONNECT);
        msg.replyTo = replyTo;
        msg.getData().putBoolean(ServiceFunction.RECONNECT_PRICE_AGENT, isNeed);
        sendMessage(msg);
    }

    /**
     * 向 Service 發送 Keep Alive 之請求
     */
    public void sendKeepAlive() {
        beginRequest();
        Random rand = new Random();
        Message msg = Message.obtain(null, ServiceFunction.MSG_KEEP_ALIVE);
        // Each keep-alive carries a fresh random int in arg2 and has no replyTo or data.
        msg.arg2 = rand.nextInt();
        sendMessage(msg);
    }

    /**
     * Sends to the service Messenger; any exception, such as a RemoteException or a
     * NullPointerException from a null service, is caught, printed and turned into onFailure(""),
     * so callers never see it thrown.
     */
    private void sendMessage(Message msg) {
        try {
            service.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("");
            }
        }
    }
}
