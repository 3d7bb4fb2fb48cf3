/*
 * Places a market deal from the string fields of a handler message, records it locally, sends it,
 * then writes the outcome back to the local row. process parses the bundle and builds an
 * AddDealRequest. It saves a TransitionHistory keyed by a freshly generated reference before
 * subscribing, and both the streaming status callback and the final reply handler find the row
 * again by that reference. The server call waits for the login source and goes to the backup or
 * main service. The reply handler ends by posting a ProcessorReply on EventBus as MessageEvent 96.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Bundle;
import android.os.Message;

import app.trade.AddDealRequest;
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

public class AddMarketOrderProcessor implements MessageProcessor {

    private final String processorName = "AddMarketOrderProcessor";

    @Override
    public boolean process(Message message, FxMobileTraderService s) {
        Bundle bundle = message.getData();
        String sProductCode = bundle.getString("product_code");
        String sOrderType = bundle.getString("order_type");
        String sQty = bundle.getString("qty");
        String sPrice = bundle.getString("price");
        String sOrderPricetag = bundle.getString("order_pricetag");
        // These fields are parsed up front, so a missing or non-numeric value throws here, before
        // anything is saved or sent.
        float fSl = Float.parseFloat(bundle.getString("order_sl"));
        float fTp = Float.parseFloat(bundle.getString("order_tp"));
        // A stop loss or take profit counts as present only when its price is above zero. For 0 or
        // a negative value the price is still sent, but the present flag is false.
        boolean sl = fSl > 0;
        boolean tp = fTp > 0;
        int slGoodTil = Integer.parseInt(bundle.getString("order_sl_goodtil"));
        int tpGoodTil = Integer.parseInt(bundle.getString("order_tp_goodtil"));
        int slippage = Integer.parseInt(bundle.getString("order_slippage"));
        // This reference is the transaction id of the local row. The callbacks below have no other
        // handle on that row.
        String reference = DateConverter.generateReference(App.getInstance().clientSecret);

        // Passed in the request as the update callback. On each status event it looks the row up
        // again and, if the row is found, hands the event to handleOrderStatus with 0 as the first
        // argument. The pending-order processor passes 1 there.
        Consumer<StatusEvent> reply = x -> {
            System.out.println("debug OrderStatusUpdate reply=" + x);
            var p = QuoteManager.getInstance().findByTransactionId(reference);
            if (p != null) {
                App.getInstance().handleOrderStatus(0, x, p);
            }
        };

        // The buy flag is true only for order_type "0". The same test picks side "B" for the local
        // row.
        AddDealRequest request = AddDealRequest.builder()
                .setContractCode(sProductCode)
                .setPrice(Double.parseDouble(sPrice))
                .setBuyOrSell(sOrderType.equals("0"))
                .setAmount(Double.parseDouble(sQty))
                .setTakeProfitPresent(tp)
                .setTakeProfitPrice(fTp)
                .setStopLossPresent(sl)
                .setStopLossPrice(fSl)
                .setPriceTag(sOrderPricetag)
                .setAcceptPips(slippage)
                .setStopLossGoodTill(slGoodTil)
                .setTakeProfitGoodTill(tpGoodTil)
                .setIsReceiveUpdate(true)
                .setReceiveUpdate(reply)
                .build();

        // Integer.parseInt(sOrderType) requires a numeric order type, even though the request
        // above only compares it as a string. The row starts with a blank ref, the bundle price,
        // the msg_917 text and 923 in both code fields.
        TransitionHistory transition = new TransitionHistory(reference, "", sProductCode, App.getInstance().clientSecret, sOrderType.equals("0") ? "B" : "S", Double.parseDouble(sPrice), 0, s.app.getString(R.string.msg_917), 923, 923, Integer.parseInt(sOrderType), Double.parseDouble(sQty), sProductCode);
        // A market deal is marked executed from the start. Only a 917 failure below clears the
        // flag.
        transition.isExecuted = true;
        App.getInstance().saveTransitionHistory(transition);

        // The deal is sent only after loginSource emits. The service is chosen inside flatMap, so
        // useBackupService is read at send time rather than when process runs.
        Single.wrap(s.app.loginSource).flatMap(param -> {
            var api = App.getInstance().useBackupService ? s.app.backupService : s.app.mainService;
            return api.addDeal(request);
        }).subscribe((r, ex) -> {
            System.out.println("debug OrderReply reply=" + r + " throwable=" + ex);
            // Notify
            ProcessorReply pr = new ProcessorReply();
            // The row is looked up by reference. When it is missing, every status update below is
            // skipped.
            var p = QuoteManager.getInstance().findByTransactionId(reference);
            if (r != null) {
                pr.setStatusCode("0");
                pr.setPayload(r);
                if (p != null) {
                    // Any other stored row that already carries the returned order number is
                    // deleted first, so the number ends up on this row alone.
                    var pOld = QuoteManager.getInstance().findByRef(r.getOrderNo());
                    if (pOld != null) {
                        ProductRepository.deleteTransaction(pOld.getsTransactionID());
                    }

                    p.setsRef(r.getOrderNo());
                    p.setiStatus(0);
                    p.setiStatusMsg(704);
                    p.dateLastUpdate = Calendar.getInstance().getTime();

                }
            } else {
                // These defaults stay when ex is not an ApiException, because the failed cast is
                // caught and ignored.
                String statusCode = "700";
                String msg = null;
                try {
                    statusCode = ((ApiException) ex).getStatusCode();
                    // 620/621 carry a message after the first comma
                    if (statusCode.equals("620") || statusCode.equals("621")) {
                        String info = (String) ((ApiException) ex).getExtra().get("msg1");
                        // For example, a msg1 of "620,No margin" gives "No margin". With no comma,
                        // indexOf returns -1 and the whole string is kept.
                        msg = info.substring(info.indexOf(",") + 1);
                    }
                } catch (Exception e) {
                }

                // The reply carries the code and the optional message whether or not a local row
                // was found.
                pr.setStatusCode(statusCode);
                pr.setPayload(msg);
                if (p != null) {
                    // 917 keeps status 0 with message 917. Any other code becomes the row status
                    // (700 when it is missing or not a number) with message 712.
                    if (statusCode != null && statusCode.equals("917")) {
                        // This clears the flag on the TransitionHistory object built before the
                        // call.
                        transition.isExecuted = false;
                        p.setiStatus(0);
                        p.setiStatusMsg(917);
                    } else {
                        p.setiStatus(ParseUtils.toInt(statusCode, 700));
                        p.setiStatusMsg(712);
                    }
                    p.dateLastUpdate = Calendar.getInstance().getTime();
                }
            }
            // The row is saved after either branch.
            ProductRepository.saveTransaction(p);
            // Listeners for event 96 get status "0" with the response on success, or the failure
            // code and message otherwise.
            EventBus.getDefault().post(new MessageEvent<>(96, pr));
        });

        return true;
    }
}
