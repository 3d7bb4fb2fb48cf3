/*
 * Turns each list in a server response into ClosedPosition records and posts them, newest close
 * time first, as an EventBus event with code 97; nothing is stored in DataCache. For every record,
 * the side decides which of the begin and end prices, times and numbers fill the opening fields
 * and which fill the closing ones. Because notifyFirst is false, a waiting thread is woken only
 * after the events are posted.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.bean.SymbolConfig;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.sqlite.ClosedPosition;

import org.greenrobot.eventbus.EventBus;

public class ClosedPositionListHandler extends BaseHandler {

    public ClosedPositionListHandler(FxMobileTraderService service) {
        super(service);
    }

    /**
     * The java.time conversions below need API level 26 (Android O).
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void handleResponse(ServerMessage response) {
        if (response == null) {
            return;
        }

        while (response.hasNextItem()) {
            Object item = response.nextItem();
            if (item instanceof List<?>) {
                List<ClosedPosition> cpList = new ArrayList<>();
                List<?> positions = (List<?>) item;
                for (int i = 0; i < positions.size(); i++) {
                	// Each element is cast to ScheduledEvent, and its instrument code must have a
                	// cached SymbolConfig, since the volume divides by its contract size.
                	app.model.ScheduledEvent se = (app.model.ScheduledEvent) positions.get(i);
                	SymbolConfig config = DataCache.getSymbolConfigs().get(se.getInstrumentCode());
                	
                	ClosedPosition ep = new ClosedPosition();
                	// Here isBuy is the record's own side. For a buy record the begin values are
                	// the opening leg and the end values the closing leg, so begin price 1.10 and
                	// end price 1.12 give open price 1.10 and closed price 1.12. A sell record
                	// swaps them, and baseNo and subNo swap between position ID and ticket the
                	// same way.
                	boolean isBuy = !se.isSell();
                	ep.setClosedPrice((float) (isBuy ? se.getEndPrice() : se.getBeginPrice()));
                	ep.setCommission((float) se.getCommission());
                	ep.setIsFollow(0);
                	ep.setOpenPrice((float) (isBuy ? se.getBeginPrice() : se.getEndPrice()));
                	ep.setPositionID(Long.valueOf(isBuy ? se.getBaseNo() : se.getSubNo()));
                	ep.setPrice((float) (isBuy ? se.getEndPrice() : se.getBeginPrice()));
                	ep.setProfit((float) se.getProfitLoss());
                	ep.setSL(0F);
                	ep.setSwap(0F);
                	ep.setSymbol(se.getInstrumentCode());
                	ep.setTP(0F);
                	ep.setTaxes(0D);
                	ep.setTicket(Long.valueOf(isBuy ? se.getSubNo() : se.getBaseNo()));
                	// Local date-times are read in the device's default time zone and stored as
                	// epoch milliseconds.
                	Date dt = Date.from(se.getBeginDate().atZone(ZoneId.systemDefault()).toInstant());
                	Date ot = Date.from(se.getEndDate().atZone(ZoneId.systemDefault()).toInstant());
                	if (isBuy) {
                		ot = Date.from(se.getBeginDate().atZone(ZoneId.systemDefault()).toInstant());
                		dt = Date.from(se.getEndDate().atZone(ZoneId.systemDefault()).toInstant());
                	}
                	ep.setTime(dt.getTime());
                	ep.setOpenTime(ot.getTime());
                	ep.setTrader("");
                	ep.setType(se.isSell() ? 1 : 0);
                	ep.setVolume(se.getQuantity() / config.getContractSize());
                	

                	ep.setNewPosRemarks(se.getNoticePrice());
                	ep.setLiqPosRemarks(se.getLimitPrice());
                	
                	cpList.add(ep);
                }
                
                //按平仓时间倒序排列，lastest first
                Collections.sort(cpList, Comparator.comparing(ClosedPosition::getTime));
                // Reversing the ascending stable sort gives newest first, and records with equal
                // times end up in reverse of their arrival order.
                Collections.reverse(cpList);
                EventBus.getDefault().post(new MessageEvent<List<ClosedPosition>>(97, cpList));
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
