/*
 * Turns a server reply that carries lists of execution records into cancelled-order rows, orders
 * them with the most recent cancellation first, and posts each list on the EventBus with code 98.
 * Each volume is the record amount divided by the contract size of the cached SymbolConfig for
 * that symbol. After every item in the reply has been read, ConnectionStateHelper is told that
 * cancelled orders were updated, even when no list was found.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

import app.model.ExecutionRecord;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.connection.state.ConnectionStateHelper;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.bean.SymbolConfig;
import net.lannevio.copymaster.sqlite.CancelledOrder;

import org.greenrobot.eventbus.EventBus;

public class CancelledOrderHandler extends BaseHandler{
    public CancelledOrderHandler(FxMobileTraderService service) {
        super(service);
    }

    @Override
    public boolean keepsWaiting() {
        return true;
    }

    @Override
    public boolean notifyFirst() {
        return false;
    }

    @Override
    public void handleResponse(ServerMessage result) {
        // A null message returns at once, so ConnectionStateHelper is not told.
        if(result == null){
            return ;
        }

        // Every item is read off the message, but only List items are converted; all other items
        // are skipped.
        while (result.hasNextItem()) {
            Object obj = result.nextItem();

            if (obj instanceof List) {
                List<CancelledOrder> cancelledOrderList = new ArrayList<>();
                List<ExecutionRecord> recordList = (List<ExecutionRecord>) obj;
                for (int i=0; i < recordList.size(); i++){
                    ExecutionRecord record = recordList.get(i);

                    String symbol = record.getContractCode();
                    // The symbol must already be in the symbol cache, because its contract size is
                    // read below to compute the volume.
                    SymbolConfig symbolConfig = DataCache.getSymbolConfigs().get(symbol);

                    CancelledOrder cancelledOrder = new CancelledOrder();
                    cancelledOrder.setBuy(record.isBuyOrSell());
                    cancelledOrder.setLimit(record.isLimitOrStop());
                    cancelledOrder.setOpenPrice((float) record.getRequestPrice());
                    cancelledOrder.setTP((float)record.getTakeProfitPrice());
                    cancelledOrder.setSL((float)record.getStopLossPrice());
                    cancelledOrder.setSymbol(record.getContractCode());
                    cancelledOrder.setTicket(record.getOrderNo());

                    // The fixed-width, zero-padded pattern makes string order match time order,
                    // which the sort on the cancel time string relies on.
                    DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                    String createTime = df.format(record.getCreatedTime());
                    String cancelTime = df.format(record.getCancelledTime());
                    cancelledOrder.setCreateTime(createTime);
                    cancelledOrder.setCancelTime(cancelTime);

                    // For example, an amount of 200000 with a contract size of 100000 gives a
                    // volume of 2.0.
                    double volume = record.getAmount() / symbolConfig.getContractSize();
                    cancelledOrder.setVolume(volume);
                    cancelledOrder.setGoodTil(record.getGoodTill());

                    cancelledOrder.setOrderType(record.getOrderType());

                    cancelledOrderList.add(cancelledOrder);
                }

                // newest cancellations first
                Collections.sort(cancelledOrderList, Comparator.comparing(CancelledOrder::getCancelTime));
                // The sort is stable, so orders with equal cancel times keep their input order
                // until this reversal flips them.
                Collections.reverse(cancelledOrderList);

                // Subscribers recognise this payload by code 98; the list may be empty if the
                // reply list was empty.
                EventBus.getDefault().post(new MessageEvent<>(98, cancelledOrderList));
            }
        }
        ConnectionStateHelper.onCancelledOrdersUpdated(service);
    }
}
