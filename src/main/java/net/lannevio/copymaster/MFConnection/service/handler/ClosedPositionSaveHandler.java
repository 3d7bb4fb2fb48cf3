/*
 * Rebuilds DataCache's closed positions from a server response: each list item clears the cache,
 * then appends one ClosedPosition per record, in server order and unsorted. The field mapping
 * matches ClosedPositionListHandler, with the flag inverted as the comment below explains. The
 * waiting thread is woken only after the cache is rebuilt.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.SymbolConfig;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.sqlite.ClosedPosition;

public class ClosedPositionSaveHandler extends BaseHandler {

    public ClosedPositionSaveHandler(FxMobileTraderService service) {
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
                List<?> positions = (List<?>) item;
                // Clearing per list item means a response with several lists leaves only the last
                // list in the cache, and a response with no list leaves the cache untouched.
                DataCache.instance.clearClosedPositions();
                for (int i = 0; i < positions.size(); i++) {
                	app.model.ScheduledEvent se = (app.model.ScheduledEvent) positions.get(i);
                	SymbolConfig config = DataCache.getSymbolConfigs().get(se.getInstrumentCode());
                	
                	ClosedPosition ep = new ClosedPosition();
                	// isBuy is the inverse of the record's side. For a sell record, the buy leg
                	// supplies the closing price, closing time and ticket, and the sell order
                	// (the opening one) becomes the position ID.
                	boolean isBuy = se.isSell();
                	// For a buy record isBuy is false, so end price 1.12 becomes the closed price
                	// and begin price 1.10 the open price, with baseNo as position ID and subNo as
                	// ticket.
                	ep.setClosedPrice((float) (isBuy ? se.getBeginPrice() : se.getEndPrice()));
                	ep.setCommission((float) se.getCommission());
                	ep.setIsFollow(0);
                	ep.setOpenPrice((float) (isBuy ? se.getEndPrice() : se.getBeginPrice()));
                	ep.setPositionID(Long.valueOf(isBuy ? se.getSubNo() : se.getBaseNo()));
                	ep.setPrice((float) (isBuy ? se.getBeginPrice() : se.getEndPrice()));
                	ep.setProfit((float) se.getProfitLoss());
                	ep.setSL(0F);
                	ep.setSwap(0F);
                	ep.setSymbol(se.getInstrumentCode());
                	ep.setTP(0F);
                	ep.setTaxes(0D);
                	ep.setTicket(Long.valueOf(isBuy ? se.getBaseNo() : se.getSubNo()));
                	// Dates use the device's default time zone and are stored as epoch
                	// milliseconds; dt is the closing time and ot the opening time.
                	Date dt = Date.from(se.getEndDate().atZone(ZoneId.systemDefault()).toInstant());
                	Date ot = Date.from(se.getBeginDate().atZone(ZoneId.systemDefault()).toInstant());
                	if (isBuy) {
                		dt = Date.from(se.getBeginDate().atZone(ZoneId.systemDefault()).toInstant());
                		ot = Date.from(se.getEndDate().atZone(ZoneId.systemDefault()).toInstant());
                	}
                	ep.setTime(dt.getTime());
                	ep.setOpenTime(ot.getTime());
                	ep.setTrader("");
                	ep.setType(se.isSell() ? 1 : 0);
                	// Volume is quantity in units of the symbol's contract size, e.g. quantity
                	// 200000 with contract size 100000 gives 2; a SymbolConfig must be cached for
                	// the instrument code.
                	ep.setVolume(se.getQuantity() / config.getContractSize());
                	
                	DataCache.instance.addClosedPosition(ep);
                	
                }
            }
        }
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
