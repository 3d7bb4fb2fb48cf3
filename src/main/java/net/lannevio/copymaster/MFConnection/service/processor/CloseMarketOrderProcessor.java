/*
 * Closes one open position by its order number, records the close locally, and writes the result
 * back. process builds a LiquidateRequest, reads the cached position to fill in the symbol and the
 * reversed side, and stores the order number on the App as closingOrderNo. It saves a
 * TransitionHistory under a generated reference, which the update callback and the reply handler
 * both use to find the row again. The call waits for the login source. EventBus event 96 reports
 * every outcome.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Bundle;
import android.os.Message;

import app.trade.LiquidateRequest;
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
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.sqlite.Position;
import net.lannevio.copymaster.sqlite.TransitionHistory;
import net.lannevio.marketmaster.appdemo2.R;

import org.greenrobot.eventbus.EventBus;

public class CloseMarketOrderProcessor implements MessageProcessor {

    private final String processorName = "CloseMarketOrderProcessor";

    @Override
    public boolean process(Message message, FxMobileTraderService s) {
        Bundle bundle = message.getData();
        String sQty = bundle.getString("qty");
        String sPrice = bundle.getString("price");
        String sOrderPricetag = bundle.getString("order_pricetag");
        String sOrderNo = bundle.getString("order_no");
        // Slippage must be numeric, and price and qty are parsed below, so bad input throws before
        // anything is saved.
        int slippage = Integer.parseInt(bundle.getString("order_slippage"));

        String reference = DateConverter.generateReference(App.getInstance().clientSecret);

        // Status events go to handleOrderStatus with first argument 0, but only while the row is
        // found.
        Consumer<StatusEvent> reply = x -> {
            System.out.println("debug reply=" + x);
            TransitionHistory p = QuoteManager.getInstance().findByTransactionId(reference);
            if (p != null) {
                App.getInstance().handleOrderStatus(0, x, p);
            }
        };

        LiquidateRequest request = LiquidateRequest.builder()
                .setPrice(Double.parseDouble(sPrice))
                .setAmount(Double.parseDouble(sQty))
                .setPriceTag(sOrderPricetag)
                .setAcceptPips(slippage)
                .setOrderNo(sOrderNo)
                .setIsReceiveUpdate(true)
                .setReceiveUpdate(reply)
                .build();

        // The order number must have a cached position, because its symbol and type are read
        // unchecked below.
        Position p = DataCache.instance.getPosition(sOrderNo);
        App.getInstance().closingOrderNo = sOrderNo;

        // The symbol comes from the cached position, not from the bundle; closing reverses its side.
        TransitionHistory transaction = new TransitionHistory(reference,
                "",
                p.getSymbol(),
                App.getInstance().clientSecret,
                p.getType() == 0 ? "S" : "B",
                Double.parseDouble(sPrice),
                0,
                s.app.getString(R.string.msg_917),
                923,
                923,
                p.getType() == 0 ? 1 : 0,
                Double.parseDouble(sQty),
                p.getSymbol());
        // The close is marked executed from the start. A 917 reply clears the flag on this object.
        transaction.isExecuted = true;
        App.getInstance().saveTransitionHistory(transaction);

        // The liquidation is sent only after loginSource emits. The backup or main service is
        // chosen then.
        Single.wrap(s.app.loginSource).flatMap(param -> {
            var api = App.getInstance().useBackupService ? s.app.backupService : s.app.mainService;
            return api.liquidate(request);
        }).subscribe((r, ex) -> {
            // Notify
            ProcessorReply pr = new ProcessorReply();
            // Named p2 because p already holds the cached position.
            var p2 = QuoteManager.getInstance().findByTransactionId(reference);
            if (r != null) {
                pr.setStatusCode("0");
                pr.setPayload(r);
                if (p2 != null) {
                    // Any other row already holding the returned liquidation ref is deleted first,
                    // so the ref stays on one row only.
                    var pOld = QuoteManager.getInstance().findByRef(r.getLiqRef());
                    if (pOld != null) {
                        ProductRepository.deleteTransaction(pOld.getsTransactionID());
                    }
                    p2.setsRef(r.getLiqRef());
                    p2.setiStatus(0);
                    p2.setiStatusMsg(704);
                    p2.dateLastUpdate = Calendar.getInstance().getTime();
                }
            } else {
                String statusCode = "700";
                try {
                    // If the cast fails, 700 stays. If the server code is null, statusCode becomes
                    // null, and the 917 check below guards against that.
                    statusCode = ((ApiException) ex).getStatusCode();
                } catch (Exception e) {
                }

                pr.setStatusCode(statusCode);
                pr.setPayload(null);
                if (p2 != null) {
                    if (statusCode != null && statusCode.equals("917")) {
                        transaction.isExecuted = false;
                        p2.setiStatus(0);
                        // In this branch dateLastUpdate is left unchanged.
                        p2.setiStatusMsg(917);
                    } else {
                        // A non-917 code becomes the row status (700 when not a number).
                        p2.setiStatus(ParseUtils.toInt(statusCode, 700));
                        p2.setiStatusMsg(712);
                        p2.dateLastUpdate = Calendar.getInstance().getTime();
                    }
                }
            }
            // The row is saved after either branch, and event 96 then carries the reply.
            ProductRepository.saveTransaction(p2);
            EventBus.getDefault().post(new MessageEvent<>(96, pr));
        });

        return true;
    }
}
