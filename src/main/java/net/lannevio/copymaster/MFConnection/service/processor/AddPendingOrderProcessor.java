/*
 * Places a pending (limit or stop) order from the string fields of a handler message, records it
 * locally, sends it, then writes the outcome to the local row. process parses the bundle and
 * builds an AddOrderRequest whose update callback finds the row by a generated reference. It saves
 * a TransitionHistory under that reference, marked not executed, before subscribing. The call
 * waits for the login source and goes to the backup or main service. Success sets message 607 and
 * failure sets message 600 or 917, and the handler always ends with EventBus event 96.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Bundle;
import android.os.Message;

import app.trade.AddOrderRequest;
import app.trade.ApiException;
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
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.sqlite.TransitionHistory;
import net.lannevio.marketmaster.appdemo2.R;

import org.greenrobot.eventbus.EventBus;

public class AddPendingOrderProcessor implements MessageProcessor {

    private final String processorName = "AddPendingOrderProcessor";

    @Override
    public boolean process(Message message, FxMobileTraderService s) {
        Bundle bundle = message.getData();
        String sProductCode = bundle.getString("product_code");
        String sOrderType = bundle.getString("order_type");
        String sQty = bundle.getString("qty");
        String sPrice = bundle.getString("price");
        // The numeric fields are parsed first, so a missing or non-numeric value throws before
        // anything is saved or sent.
        float fSl = Float.parseFloat(bundle.getString("order_sl"));
        float fTp = Float.parseFloat(bundle.getString("order_tp"));
        // A stop loss or take profit counts as present only when its price is above zero.
        boolean sl = fSl > 0;
        boolean tp = fTp > 0;
        String sGoodtil = bundle.getString("order_goodtil");
        int slGoodTil = Integer.parseInt(bundle.getString("order_sl_goodtil"));
        int tpGoodTil = Integer.parseInt(bundle.getString("order_tp_goodtil"));

        // The generated reference is the transaction id under which the row is saved and later
        // found.
        String reference = DateConverter.generateReference(App.getInstance().clientSecret);

        // Each status event is routed to handleOrderStatus with first argument 1, but only while
        // the row can be found by reference.
        Consumer<StatusEvent> reply = x -> {
            System.out.println("debug reply=" + x);
            // Notify
            TransitionHistory p = QuoteManager.getInstance().findByTransactionId(reference);
            if (p != null) {
                App.getInstance().handleOrderStatus(1, x, p);
            }
        };

        // order_type "2" sets both flags. "3" sets only limitOrStop, "4" sets only buyOrSell, and
        // any other value sets neither.
        AddOrderRequest request = AddOrderRequest.builder()
                .setContractCode(sProductCode)
                .setPrice(Double.parseDouble(sPrice))
                .setBuyOrSell(sOrderType.equals("2") || sOrderType.equals("4"))
                .setLimitOrStop(sOrderType.equals("2") || sOrderType.equals("3"))
                .setAmount(Double.parseDouble(sQty))
                .setTakeProfitPresent(tp)
                .setTakeProfitPrice(fTp)
                .setStopLossPresent(sl)
                .setStopLossPrice(fSl)
                .setStopLossGoodTill(slGoodTil)
                .setTakeProfitGoodTill(tpGoodTil)
                .setComment("")
                .setGoodTill(Integer.parseInt(sGoodtil))
                .setIsReceiveUpdate(true)
                .setReceiveUpdate(reply)
                .build();

        // The side is "B" for order_type "2" or "4" (the buy flag above); every other type is stored as "S".
        TransitionHistory transaction = new TransitionHistory(reference, "", sProductCode,
                App.getInstance().clientSecret,
                (sOrderType.equals("2") || sOrderType.equals("4")) ? "B" : "S",
                Double.parseDouble(sPrice), 0, s.app.getString(R.string.msg_917), 923,
                923, Integer.parseInt(sOrderType), Double.parseDouble(sQty),
                sProductCode);
        // A pending order starts as not executed, unlike a market deal.
        transaction.isExecuted = false;
        App.getInstance().saveTransitionHistory(transaction);

        // The order is sent only once loginSource emits. The service choice is read at that
        // moment.
        Single.wrap(s.app.loginSource).flatMap(param -> {
            var api = App.getInstance().useBackupService ? s.app.backupService : s.app.mainService;
            return api.addOrder(request);
        }).subscribe((r, ex) -> {
            // Notify
            ProcessorReply pr = new ProcessorReply();
            // With no row for this reference, status updates are skipped, but saveTransaction and
            // the event still run.
            var p = QuoteManager.getInstance().findByTransactionId(reference);
            if (r != null) {
                pr.setPayload(r);
                pr.setStatusCode("0");
                if (p != null) {
                    // Any other stored row holding the same order number is deleted first, so the
                    // number is left on this row only.
                    var pOld = QuoteManager.getInstance().findByRef(r.getOrderNo());
                    if (pOld != null) {
                        ProductRepository.deleteTransaction(pOld.getsTransactionID());
                    }
                    p.setsRef(r.getOrderNo());
                    p.setiStatus(0);
                    // Success message 607 is specific to pending orders. The market processor uses
                    // 704.
                    p.setiStatusMsg(607);
                    p.dateLastUpdate = Calendar.getInstance().getTime();
                }
            } else {
                // The defaults stay when ex is not an ApiException, because the cast fails inside
                // the try and the catch ignores it.
                String statusCode = "700";
                String msg = null;
                try {
                    statusCode = ((ApiException) ex).getStatusCode();
                    // 620/621 carry a message after the first comma
                    if (statusCode.equals("620") || statusCode.equals("621")) {
                        String info = (String) ((ApiException) ex).getExtra().get("msg1");
                        // For example, a msg1 of "621,Price moved" yields "Price moved". With no
                        // comma, the full text is kept.
                        msg = info.substring(info.indexOf(",")+1);
                    }
                } catch (Exception e) {
                }

                pr.setStatusCode(statusCode);
                pr.setPayload(msg);
                if (p != null) {
                    // Unless it is 917, the status code becomes the row status (700 when not a number).
                    if (statusCode != null && statusCode.equals("917")) {
                        // In this branch dateLastUpdate is left unchanged. Only the non-917 branch
                        // refreshes it.
                        transaction.isExecuted = false;
                        p.setiStatus(0);
                        p.setiStatusMsg(917);
                    } else {
                        p.setiStatus(ParseUtils.toInt(statusCode, 700));
                        p.setiStatusMsg(600);
                        p.dateLastUpdate = Calendar.getInstance().getTime();
                    }
                }
            }
            // Saved after both outcomes. Event 96 then carries the ProcessorReply to listeners.
            ProductRepository.saveTransaction(p);
            EventBus.getDefault().post(new MessageEvent<>(96, pr));
        });


        return true;
    }
}
