/*
 * Cancels a pending order by ticket. A pending TransitionHistory is saved using the cached order's
 * remaining volume. The cancel is sent through the main or backup service after login, then the
 * record is updated and event 21 is posted with a ModifyOrderResponse. No status callback is
 * registered, and the reported error code is only 0 or 700.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Bundle;
import android.os.Message;

import app.trade.CancelOrderRequestImpl;

import io.reactivex.rxjava3.core.Single;

import java.util.Calendar;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.core.store.QuoteManager;
import net.lannevio.copymaster.core.util.DateConverter;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.bean.ModifyOrderResponse;
import net.lannevio.copymaster.sqlite.Mt5Order;
import net.lannevio.copymaster.sqlite.TransitionHistory;
import net.lannevio.marketmaster.appdemo2.R;

import org.greenrobot.eventbus.EventBus;

public class RemovePendingOrderProcessor implements MessageProcessor {
    private final String name = "RemovePendingOrderProcessor";

    @Override
    public boolean process(Message msg, FxMobileTraderService service) {
        Bundle bundle = msg.getData();
        String ticket = bundle.getString("order_no");
        CancelOrderRequestImpl cancelOrderRequest = CancelOrderRequestImpl.builder().orderNo(ticket).build();

        String trans_ref = DateConverter.generateReference(App.getInstance().clientSecret);

        // The ticket must be in the order cache, or a NullPointerException is thrown before any
        // record is saved.
        Mt5Order order = DataCache.instance.getOrder(ticket);
        // Volume is the order's remaining volume; side is "B" for the buy types (2 and 4, even).
        TransitionHistory transitionHistory = new TransitionHistory(trans_ref, "", order.getSymbol(), App.getInstance().clientSecret, (order.getType() % 2 == 0) ? "B" : "S", order.getPriceOrder().floatValue(), 0, service.app.getString(R.string.msg_917), 923, 923, order.getType().intValue(), order.getRemainVolume().doubleValue(), order.getSymbol());
        transitionHistory.isExecuted = false;
        App.getInstance().saveTransitionHistory(transitionHistory);

        //充接轉送
        Single.wrap(service.app.loginSource).flatMap(x -> (App.getInstance().useBackupService)?service.app.backupService.cancelOrder(cancelOrderRequest): service.app.mainService.cancelOrder(cancelOrderRequest)).subscribe((x,e) ->{
            int errorCode = 0;
            TransitionHistory t = QuoteManager.getInstance().findByTransactionId(trans_ref);
            TransitionHistory oldHistory = null;

            // Any non-null result counts as success; on both branches an older record with this
            // ticket as ref is deleted, and only success tags the new record with the ticket.
            if(x != null){
                if(t != null){
                    oldHistory = QuoteManager.getInstance().findByRef(ticket);
                    if(oldHistory != null){
                        ProductRepository.deleteTransaction(oldHistory.getsTransactionID());
                    }

                    t.setsRef(ticket);
                    t.setiStatus(0);
                    t.setiStatusMsg(610);
                    t.dateLastUpdate = Calendar.getInstance().getTime();
                }
            }else{
                // The error itself is not inspected; every failure reports 700 and stores 602 as
                // both status and message.
                errorCode = 700;

                if(t != null){
                    oldHistory = QuoteManager.getInstance().findByRef(ticket);
                    if(oldHistory != null){
                        ProductRepository.deleteTransaction(oldHistory.getsTransactionID());
                    }
                    t.setiStatus(602);
                    t.setiStatusMsg(602);
                    t.dateLastUpdate = Calendar.getInstance().getTime();
                }
            }
            // Runs on both branches before the response is posted.
            ProductRepository.saveTransaction(t);

            // Only the third argument varies: 0 on success, 700 on failure.
            ModifyOrderResponse modifyOrderResponse = new ModifyOrderResponse(0,0,errorCode,0,0);
            EventBus.getDefault().post(new MessageEvent<>(21, modifyOrderResponse));
        });
        return true;
    }
}
