/*
 * Edits a pending order's price, quantity, expiry, stop-loss and take-profit. It follows the same
 * sequence as the market-order edit: save a pending TransitionHistory under a new reference, send
 * after login through the main or backup service, update the record, and post event 96 with a
 * ProcessorReply. On success the record's ref comes from the reply's order number. On failure no
 * older record is removed, and for codes 620 and 621 the payload carries a reason text. Pushed
 * status updates go to handleOrderStatus with kind 1.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Bundle;
import android.os.Message;

import app.trade.ApiException;
import app.trade.EditOrderRequest;
import app.model.StatusEvent;

import io.reactivex.rxjava3.core.Single;

import java.util.Calendar;
import java.util.function.Consumer;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.core.store.QuoteManager;
import net.lannevio.copymaster.core.util.DateConverter;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.copymaster.connection.message.ParseUtils;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.sqlite.Mt5Order;
import net.lannevio.copymaster.sqlite.TransitionHistory;
import net.lannevio.marketmaster.appdemo2.R;

import org.greenrobot.eventbus.EventBus;

public class ModifyPendingOrderProcessor implements MessageProcessor{
    private final String name = "ModifyPendingOrderProcessor";

    @Override
    public boolean process(Message msg, FxMobileTraderService service){

        Bundle bundle = msg.getData();
        String ticket = bundle.getString("order_no");
        // Price and quantity stay strings here; they are parsed to double in the builder, and the
        // quantity is reused as the record's volume.
        String orderPrice = bundle.getString("price");
        String orderQty = bundle.getString("qty");
        // Each parse throws on a missing or malformed field, so a bad bundle stops the method
        // before any record is saved.
        int orderGoodTill = Integer.parseInt(bundle.getString("order_goodtil"));
        float stopLossPrice = Float.parseFloat(bundle.getString("order_sl"));
        float takeProfitPrice = Float.parseFloat(bundle.getString("order_tp"));

        // A price of 0 or below marks that leg as absent, e.g. order_tp "0" gives
        // takeProfitPresent false.
        boolean stopLossPresent = (stopLossPrice > 0) ? true : false;
        boolean takeProfitPresent = (takeProfitPrice > 0) ? true : false;

        String trans_ref = DateConverter.generateReference(App.getInstance().clientSecret);

        // Only acts when a record with trans_ref is found; updates are reported with kind 1.
        Consumer<StatusEvent> callback0 = (StatusEvent reply) -> {
            System.out.println("debug reply="+reply);
            TransitionHistory transitionHistory = QuoteManager.getInstance().findByTransactionId(trans_ref);
            if (transitionHistory != null) {
                App.getInstance().handleOrderStatus(1, reply, transitionHistory);
            }
        };
        // orderType and timeInForce are fixed at 1 for every edit, whatever the cached order's
        // type.
        EditOrderRequest editOrderRequest = EditOrderRequest.builder()
                .orderNo(ticket)
                .price(Double.parseDouble(orderPrice))
                .amount(Double.parseDouble(orderQty))
                .goodTill(orderGoodTill)
                .takeProfitPresent(takeProfitPresent)
                .takeProfitPrice(takeProfitPrice)
                .stopLossPresent(stopLossPresent)
                .stopLossPrice(stopLossPrice)
                .orderType(1)
                .timeInForce(1)
                .receiveUpdate(true)
                .receiveUpdateCallback(callback0).build();

        // The ticket must be in the order cache, or a NullPointerException is thrown below.
        Mt5Order order = DataCache.instance.getOrder(ticket);
        // Side here is "B" for the buy types (2 and 4, even); volume is the requested qty, not the
        // cached one.
        TransitionHistory transitionHistory = new TransitionHistory(trans_ref, "", order.getSymbol(), App.getInstance().clientSecret, (order.getType() % 2 == 0) ? "B" : "S", order.getPriceOrder().floatValue(), 0, service.app.getString(R.string.msg_917), 923, 923, order.getType().intValue(), Double.parseDouble(orderQty), order.getSymbol());
        transitionHistory.isExecuted = false;
        App.getInstance().saveTransitionHistory(transitionHistory);

        // 充接轉送
        Single.wrap(service.app.loginSource).flatMap(x -> (App.getInstance().useBackupService)?service.app.backupService.editOrder(editOrderRequest): service.app.mainService.editOrder(editOrderRequest)).subscribe((x,e) ->{
            ProcessorReply processorReply = new ProcessorReply();

            String errorCode = "700";
            TransitionHistory t = QuoteManager.getInstance().findByTransactionId(trans_ref);

            if(x != null){
                errorCode = "0";
                processorReply.setStatusCode(errorCode);
                processorReply.setPayload(x);
                if(t != null){
                    // The reply's order number, not the request ticket, becomes the ref, and any
                    // record already holding that ref is deleted first.
                    TransitionHistory ot = QuoteManager.getInstance().findByRef(x.getOrderNo());
                    if(ot != null){
                        ProductRepository.deleteTransaction(ot.getsTransactionID());
                    }

                    t.setsRef(x.getOrderNo());
                    t.setiStatus(0);
                    t.setiStatusMsg(608);
                    t.dateLastUpdate = Calendar.getInstance().getTime();
                }
            }else{
                String errorReason = null;
                try {
                    errorCode = ((ApiException) e).getStatusCode();
                    // For 620 or 621 the reason is the text after the first comma of msg1, e.g.
                    // "12,bad price" gives "bad price"; with no comma indexOf is -1 and the whole
                    // text is kept. Any exception here, including a non-ApiException error, leaves
                    // the reason null.
                    if(errorCode.equals("620") || errorCode.equals("621") ){
                        String msg1 = (String) ((ApiException) e).getExtra().get("msg1");
                        errorReason = msg1.substring(msg1.indexOf(",") + 1);
                    }
                } catch (Exception ee) {
                }

                processorReply.setStatusCode(errorCode);
                // The payload is the extracted reason, or null for every other failure.
                processorReply.setPayload(errorReason);
                if(t != null){
                    if (errorCode != null && errorCode.equals("917")){
                        transitionHistory.isExecuted = false;

                        t.setiStatus(0);
                        t.setiStatusMsg(917);
                    }else {
                        // Any other code is stored as the numeric status, 700 when it is not a
                        // number.
                        t.setiStatus(ParseUtils.toInt(errorCode, 700));
                        t.setiStatusMsg(601);
                        t.dateLastUpdate = Calendar.getInstance().getTime();
                    }
                }
            }
            // Saved on both branches before the reply is posted as event 96.
            ProductRepository.saveTransaction(t);
            EventBus.getDefault().post(new MessageEvent<>(96,processorReply));
        });
        // Returns before the edit completes; callers learn the result only from the event.
        return true;
    }

}
