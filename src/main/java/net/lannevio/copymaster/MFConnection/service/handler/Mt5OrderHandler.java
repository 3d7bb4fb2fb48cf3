/*
 * Rebuilds DataCache's MT5 order list from a server response, one Mt5Order per ExecutionRecord,
 * taking the current price from the symbol's cached tick. After all items it posts an EventBus
 * event with code 6 and reports through ConnectionStateHelper.onOrdersUpdated, even when no list
 * arrived. keepsWaiting is true here, unlike in the closed-position and executed-order handlers.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

import android.os.Build;

import androidx.annotation.RequiresApi;

import app.model.ExecutionRecord;

import java.time.ZoneOffset;
import java.util.List;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.bean.RecievePriceTick;
import net.lannevio.copymaster.bean.SymbolConfig;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.connection.state.ConnectionStateHelper;
import net.lannevio.copymaster.sqlite.Mt5Order;

import org.greenrobot.eventbus.EventBus;

public class Mt5OrderHandler extends BaseHandler {

    public Mt5OrderHandler(FxMobileTraderService service) {
        super(service);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void handleResponse(ServerMessage response) {
        if (response == null) {
            return;
        }

        while (response.hasNextItem()) {
            Object item = response.nextItem();
            if (item instanceof List<?>) {
                List<?> orders = (List<?>) item;
                // The cache is cleared per list item, so with several lists only the last
                // survives; with none, the previous orders stay.
                DataCache.instance.clearMt5Orders();
                for (int i = 0; i < orders.size(); i++) {
                	ExecutionRecord er = (ExecutionRecord) orders.get(i);
                	SymbolConfig config = DataCache.getSymbolConfigs().get(er.getContractCode());
                	RecievePriceTick recievePriceTick = DataCache.instance.getPriceTicks().get(er.getContractCode());
                	Mt5Order or = new Mt5Order();
                	// The type code comes from the two flags: buy-or-sell and limit-or-stop both
                	// true give 2, buy-or-sell true with limit-or-stop false gives 4, the reverse
                	// gives 3, and both false give 5.
                	if (er.isBuyOrSell() && er.isLimitOrStop()) {
                		or.setType(2);
                	} else if (er.isBuyOrSell() && !er.isLimitOrStop()) {
                		or.setType(4);
                	} else if (!er.isBuyOrSell() && er.isLimitOrStop()) {
                		or.setType(3);
                	} else if (!er.isBuyOrSell() && !er.isLimitOrStop()) {
                		or.setType(5);
                	}
                	
                	if (recievePriceTick != null) {
                		// Buy orders take the ask and sell orders the bid as current price. With
                		// no cached tick, it is left unset.
                		if (er.isBuyOrSell()) {
                			or.setCurrentPrice(recievePriceTick.getAsk());
                		} else {
                			or.setCurrentPrice(recievePriceTick.getBid());
                		}
                	}
                	
                	// Needs a cached SymbolConfig for the contract code; amount 200000 with
                	// contract size 100000 gives 2.
                	or.setInitialVolume(er.getAmount() / config.getContractSize());
                	or.setPriceOrder((float)er.getRequestPrice());
                	// Remaining volume, state and done time are always set to zero, not taken from
                	// the record.
                	or.setRemainVolume(0D);
                	or.setSL((float)er.getStopLossPrice());
                	or.setState(0);
                	or.setSymbol(er.getContractCode());
                	or.setTP((float)er.getTakeProfitPrice());
                	or.setTicket((long) er.getOrderNo());
                	or.setTimeDone(0L);
                	// Local date-times are read as UTC and stored as epoch seconds, unlike the
                	// closed-position handlers, which use the device zone and milliseconds.
                	or.setTimeExpiration(er.getGoodTillDate().toEpochSecond(ZoneOffset.UTC));
                	or.setTimeSetup(er.getCreatedTime().toEpochSecond(ZoneOffset.UTC));
                	or.setGoodTillType(er.getGoodTill());
                	
                	DataCache.instance.addMt5Order(or);
                }
            }
        }
    	// Posted once per response, after the loop.
    	EventBus.getDefault().post(new MessageEvent<String>(6, null));
        ConnectionStateHelper.onOrdersUpdated(this.service);
    }

    @Override
    public boolean notifyFirst() {
        return false;
    }

    @Override
    public boolean keepsWaiting() {
        return true;
    }
}
