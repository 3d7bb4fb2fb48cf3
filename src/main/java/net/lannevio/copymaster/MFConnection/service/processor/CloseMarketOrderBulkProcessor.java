/*
 * Closes a set of open positions in one liquidation call, records the close locally, and writes
 * the result back to the local row. process sums the volume of the listed tickets, builds a
 * LiquidateMultipleRequest, and saves a TransitionHistory with the side reversed, keyed by a
 * generated reference. The reply handler looks that row up again by reference. The call waits for
 * the login source and targets the backup or main service. EventBus event 96 is posted for every
 * reply.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Bundle;
import android.os.Message;

import app.trade.LiquidateMultipleRequest;
import app.trade.ApiException;
import app.model.StatusEvent;

import io.reactivex.rxjava3.core.Single;

import java.util.Calendar;
import java.util.function.Consumer;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.core.store.QuoteManager;
import net.lannevio.copymaster.core.util.DateConverter;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.copymaster.connection.message.ParseUtils;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.sqlite.Position;
import net.lannevio.copymaster.sqlite.TransitionHistory;
import net.lannevio.marketmaster.appdemo2.R;

import org.greenrobot.eventbus.EventBus;

public class CloseMarketOrderBulkProcessor implements MessageProcessor {

    private final String processorName = "CloseMarketOrderBulkProcessor";

    @Override
    public boolean process(Message message, FxMobileTraderService s) {
        Bundle bundle = message.getData();
        String sProductCode = bundle.getString("product_code");
        String sQty = bundle.getString("qty");
        String sOrderType = bundle.getString("order_type");
        String sPrice = bundle.getString("price");
        String sOrderPricetag = bundle.getString("order_pricetag");
        // Slippage and liquidation method must be numeric, or parsing throws before the request is
        // built.
        int slippage = Integer.parseInt(bundle.getString("order_slippage"));
        int orderliqmethod = Integer.parseInt(bundle.getString("order_liqmethod"));
        // The listed positions ("101|102|") set the amount: their total volume in units.
        double amount = 0;
        // split drops the trailing empty piece, so "101|102|" gives two tickets. A missing
        // order_no becomes the text "null", which finds no position.
        for (String ticket : String.valueOf(bundle.getString("order_no")).split("\\|")) {
            Position position = DataCache.instance.getPosition(ticket);
            if (position != null)
                amount += position.getVolume() * DataCache.getSymbolConfigs().get(position.getSymbol()).getContractSize();
        }

        String reference = DateConverter.generateReference(App.getInstance().clientSecret);
        // Status updates reach handleOrderStatus with first argument 0, but only when the row can
        // still be found by reference.
        Consumer<StatusEvent> reply = x -> {
            System.out.println("debug reply=" + x);
            TransitionHistory p = QuoteManager.getInstance().findByTransactionId(reference);
            if (p != null) {
                App.getInstance().handleOrderStatus(0, x, p);
            }
        };

        LiquidateMultipleRequest request = LiquidateMultipleRequest.builder()
                .setContractCode(sProductCode)
                .setBuyOrSell(sOrderType.equals("0"))
                .setAcceptPips(slippage)
                .setPrice(Double.parseDouble(sPrice))
                .setPriceTag(sOrderPricetag)
                .setAmount(amount > 0 ? amount : Double.parseDouble(sQty))
                .setLiquidationMethod(orderliqmethod)
                .setIsReceiveUpdate(true)
                .setReceiveUpdate(reply)
                .build();

        // closing reverses the side of the order type
        TransitionHistory transaction = new TransitionHistory(reference,
                "",
                sProductCode,
                App.getInstance().clientSecret,
                sOrderType.equals("0") ? "S" : "B",
                Double.parseDouble(sPrice),
                0,
                s.app.getString(R.string.msg_917),
                923,
                923,
                sOrderType.equals("0") ? 1 : 0,
                Double.parseDouble(sQty),
                sProductCode);
        // The close is marked executed from the start. A 917 failure clears the flag on this
        // object.
        transaction.isExecuted = true;
        App.getInstance().saveTransitionHistory(transaction);

        // The liquidation is sent only after loginSource emits. The service flag is read at that
        // point.
        Single.wrap(s.app.loginSource).flatMap(param -> {
            var api = App.getInstance().useBackupService ? s.app.backupService : s.app.mainService;
            return api.liquidateMultiple(request);
        }).subscribe((r, ex) -> {
            // Notify
            ProcessorReply pr = new ProcessorReply();
            var p = QuoteManager.getInstance().findByTransactionId(reference);
            if (r != null) {
                pr.setStatusCode("0");
                pr.setPayload(r);
                if (p != null) {
                    // Every entry writes to the same row and saves it, so the row ends with the
                    // last entry's ref and amount. An empty entry list leaves the row unchanged.
                    for (int i = 0; i < r.getEntries().size(); i++) {
                        String sRef = r.getEntries().get(i).getLiqRef();
                        double dAmount = r.getEntries().get(i).getAmount();
                        p.setsRef(sRef);
                        p.setdAmount(dAmount);
                        p.setiStatus(0);
                        p.setiStatusMsg(704);
                        p.dateLastUpdate = Calendar.getInstance().getTime();
                        ProductRepository.saveTransaction(p);
                    }
                }
            } else {
                // 700 stays when ex is not an ApiException or the server sends a null code.
                String statusCode = "700";
                try {
                    String code = ((ApiException) ex).getStatusCode();
                    if (code != null) {
                        statusCode = code;
                    }
                } catch (Exception e) {
                }

                pr.setStatusCode(statusCode);
                pr.setPayload(null);
                if (p != null) {
                    // A 917 keeps status 0 with message 917 and leaves dateLastUpdate unchanged.
                    if (statusCode != null && statusCode.equals("917")) {
                        transaction.isExecuted = false;
                        p.setiStatus(0);
                        p.setiStatusMsg(917);
                    } else {
                        // A non-917 code becomes the row status (700 when not a number).
                        p.setiStatus(ParseUtils.toInt(statusCode, 700));
                        p.setiStatusMsg(712);
                        p.dateLastUpdate = Calendar.getInstance().getTime();
                    }

                    // On failure the row is saved only if it exists. The success loop saves it
                    // once per entry.
                    ProductRepository.saveTransaction(p);
                }
            }
            // Listeners for event 96 get status "0" with the response, or the failure code with no
            // payload.
            EventBus.getDefault().post(new MessageEvent<>(96, pr));
        });

        return true;
    }
}
