/*
 * Converts each list of OrderRecord in a response into ExecutedOrder rows, with times as text and
 * volumes in contract-size units. It posts them newest execution first as an EventBus event with
 * code 99. After all items, even when none are lists, it reports the update through
 * ConnectionStateHelper.onExecutedOrdersUpdated.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

import app.account.OrderRecord;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.bean.SymbolConfig;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.connection.state.ConnectionStateHelper;
import net.lannevio.copymaster.sqlite.ExecutedOrder;

import org.greenrobot.eventbus.EventBus;

public class ExecutedOrderHandler extends BaseHandler {

    public ExecutedOrderHandler(FxMobileTraderService service) {
        super(service);
    }

    @Override
    public void handleResponse(ServerMessage response) {
        if (response == null) {
            return;
        }

        while (response.hasNextItem()) {
            Object item = response.nextItem();
            if (item instanceof List<?>) {
                List<ExecutedOrder> eoList = new ArrayList<>();
            	List<?> orders = (List<?>) item;
                for (int i = 0; i < orders.size(); i++) {
                	OrderRecord o = (OrderRecord) orders.get(i);
                	// The contract code must have a cached SymbolConfig, since both volumes divide
                	// by its contract size: amount 200000 with size 100000 gives 2.
                	SymbolConfig config = DataCache.getSymbolConfigs().get(o.getContractCode());
                	ExecutedOrder eo = new ExecutedOrder();
                	eo.setBuy(o.isBuyOrSell());
                	eo.setLimit(o.isLimitOrStop());
                	eo.setOpenPrice((float) o.getRequestPrice());
                	eo.setPrice((float) o.getExecutedPrice());
                	eo.setTP((float) o.getTakeProfitPrice());
                	eo.setSL((float) o.getStopLossPrice());
                	eo.setSymbol(o.getContractCode());
                	eo.setTicket(o.getOrderNo());
                	// The fixed-width, zero-padded, 24-hour pattern makes these strings sort in
                	// time order, which the sort on getExecutedTime below relies on.
                	DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                	eo.setCreateTime(formatter.format(o.getCreatedTime()));
                	eo.setExecutedTime(formatter.format(o.getExecutedTime()));
                	eo.setVolume(o.getAmount() / config.getContractSize());
                	eo.setExecVolume(o.getExecutedAmount() / config.getContractSize());
                	eo.setGoodTil(o.getGoodTill());
                	eoList.add(eo);

                }
                
                //按执行时间倒序排列，lastest first
                Collections.sort(eoList, Comparator.comparing(ExecutedOrder::getExecutedTime));
                // Reversing the ascending string sort puts the latest execution first, and equal
                // times end in reverse of arrival order.
                Collections.reverse(eoList);
                EventBus.getDefault().post(new MessageEvent<List<ExecutedOrder>>(99, eoList));
            }
        }

        // Runs once per response, after every list has been posted.
        ConnectionStateHelper.onExecutedOrdersUpdated(this.service);
    }

    @Override
    public boolean notifyFirst() {
        return false;
    }

    @Override
    public boolean keepsWaiting() {
        return false;
    }
}
