/*
 * Changes the stop-loss and take-profit of an open position. The values are read from the message
 * bundle and built into an OCO edit request. A pending TransitionHistory is saved under a freshly
 * generated reference, and the request is sent through the main or backup service once the login
 * Single emits. The reply handler finds that record by reference, deletes any older record keyed
 * by the position number, sets its status, saves it and posts event 96 carrying a ProcessorReply.
 * Pushed status updates for the same reference go to handleOrderStatus with kind 0.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Bundle;
import android.os.Message;

import app.trade.ApiException;
import app.trade.EditDealOCOPairRequest;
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
import net.lannevio.copymaster.bean.SymbolConfig;
import net.lannevio.copymaster.sqlite.Position;
import net.lannevio.copymaster.sqlite.TransitionHistory;
import net.lannevio.marketmaster.appdemo2.R;

import org.greenrobot.eventbus.EventBus;

public class ModifyMarketOrderProcessor implements MessageProcessor{
    private final String name = "ModifyMarketOrderProcessor";

    @Override
    public boolean process(Message msg, FxMobileTraderService service){

        Bundle bundle = msg.getData();
        String new_position_id = bundle.getString("order_no");
        // All four numeric fields must be present and well formed; Float.parseFloat and
        // Integer.parseInt throw on a null or malformed string before anything is sent or saved.
        float stopLossPrice = Float.parseFloat(bundle.getString("order_sl"));
        int stopLossGoodTill = Integer.parseInt(bundle.getString("order_sl_goodtil"));
        float takeProfitPrice = Float.parseFloat(bundle.getString("order_tp"));
        int takeProfitGoodTill = Integer.parseInt(bundle.getString("order_tp_goodtil"));

        // A price of 0 or below marks that leg as absent, e.g. order_sl "0" gives stopLossPresent
        // false, though the 0 price is still passed to the builder.
        boolean stopLossPresent = (stopLossPrice > 0) ? true : false;
        boolean takeProfitPresent = (takeProfitPrice > 0) ? true : false;

        // This reference links the saved record, the status callback and the reply handler; each
        // of them looks the record up by it.
        String trans_ref = DateConverter.generateReference(App.getInstance().clientSecret);

        // Fires on pushed status updates because the request sets receiveUpdate; it looks the
        // record up afresh each time and does nothing when none is found.
        Consumer<StatusEvent> callback = (StatusEvent reply) -> {
            System.out.println("debug reply="+reply);
            TransitionHistory transitionHistory = QuoteManager.getInstance().findByTransactionId(trans_ref);
            if (transitionHistory != null) {
                App.getInstance().handleOrderStatus(0, reply, transitionHistory);
            }
        };
        EditDealOCOPairRequest request = EditDealOCOPairRequest.builder()
                .setOrderNo(new_position_id)
                .setTakeProfitPresent(takeProfitPresent)
                .setTakeProfitPrice(takeProfitPrice)
                .setStopLossPresent(stopLossPresent)
                .setStopLossPrice(stopLossPrice)
                .setStopLossGoodTill(stopLossGoodTill)
                .setTakeProfitGoodTill(takeProfitGoodTill)
                .setReceiveUpdate(true)
                .setUpdateListener(callback).build();

        // The position and its symbol config must both be cached, or a NullPointerException is
        // thrown here; volume is position volume times contract size, e.g. 0.5 and 100000 give
        // 50000.
        Position position = DataCache.instance.getPosition(new_position_id);
        SymbolConfig symbolConfig = (SymbolConfig) DataCache.getSymbolConfigs().get(position.getSymbol());
        int iType = 0;
        double fVolume = position.getVolume() * symbolConfig.getContractSize();
        // Side is "S" when the position type is 0 (buy), otherwise "B".
        TransitionHistory transitionHistory = new TransitionHistory(trans_ref, "", position.getSymbol(), App.getInstance().clientSecret, (position.getType() == 0) ? "S" : "B", position.getOpenPrice().floatValue(), iType, service.app.getString(R.string.msg_917), 923, 923, position.getType().intValue(), fVolume, position.getSymbol());
        // Saved before sending, so the reply handler and the status callback can already find it
        // by trans_ref.
        transitionHistory.isExecuted = false;
        App.getInstance().saveTransitionHistory(transitionHistory);

        // 充接轉送
        Single.wrap(service.app.loginSource).flatMap(x -> (App.getInstance().useBackupService)?service.app.backupService.editDealOCOPair(request): service.app.mainService.editDealOCOPair(request)).subscribe((x,e) ->{
            ProcessorReply processorReply = new ProcessorReply();

            // Starts as "700", so a failure whose error is not an ApiException keeps this code.
            String errorCode = "700";
            TransitionHistory t = QuoteManager.getInstance().findByTransactionId(trans_ref);
            TransitionHistory oldHistory = null;

            if(x != null){
                errorCode = "0";
                processorReply.setStatusCode(errorCode);
                processorReply.setPayload(x);
                if(t != null) {
                    // Any record already tagged with this position number is deleted, so after
                    // setsRef only the new record refers to the position.
                    oldHistory = QuoteManager.getInstance().findByRef(new_position_id);
                    if(oldHistory != null){
                        ProductRepository.deleteTransaction(oldHistory.getsTransactionID());
                    }

                    t.setsRef(new_position_id);
                    t.setiStatus(0);
                    t.setiStatusMsg(608);
                    t.dateLastUpdate = Calendar.getInstance().getTime();
                }
            }else{
                try {
                    // If e is not an ApiException the cast throws and the catch ignores it,
                    // leaving errorCode at "700".
                    errorCode = ((ApiException) e).getStatusCode();
                } catch (Exception ee) {
                }

                processorReply.setStatusCode(errorCode);
                processorReply.setPayload(null);

                if(t != null){
                    oldHistory = QuoteManager.getInstance().findByRef(new_position_id);
                    if(oldHistory != null){
                        ProductRepository.deleteTransaction(oldHistory.getsTransactionID());
                    }
                    // On 917 the record gets status 0 and message 917, and its update time is left
                    // unchanged.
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
            // Runs on both branches; the reply then carries "0" and the result on success, or the
            // error code and a null payload on failure.
            ProductRepository.saveTransaction(t);

            EventBus.getDefault().post(new MessageEvent<>(96,processorReply));
        });

        // Returns as soon as the request is subscribed; the outcome arrives only through event 96.
        return true;
    }

}
