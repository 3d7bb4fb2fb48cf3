/*
 * Refreshes DataCache's open positions from a response. handleResponse picks the backup or main
 * TradingClient by App's useBackupService flag and passes it a task. That task turns each list
 * into Position records, enriching each element through the client and taking the current price
 * from the cached tick. It then replaces DataCache's positions and posts an EventBus event with
 * code 5. After all items it reports through ConnectionStateHelper.onPositionsUpdated.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

import android.os.Build;

import androidx.annotation.RequiresApi;

import app.model.PositionBase;
import app.model.PositionExtended;
import app.model.TradingClient;
import app.trade.OpenPositionImpl;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.bean.RecievePriceTick;
import net.lannevio.copymaster.bean.SymbolConfig;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.connection.state.ConnectionStateHelper;
import net.lannevio.copymaster.sqlite.Position;

import org.greenrobot.eventbus.EventBus;

public class PositionListHandler extends BaseHandler {

   public PositionListHandler(FxMobileTraderService service) {
      super(service);
   }

   @RequiresApi(api = Build.VERSION_CODES.O)
   @Override
   public void handleResponse(ServerMessage response) {
      if (response == null) {
         return;
      }
      
      
      TradingClient ex = App.getInstance().useBackupService 
    		  ? App.getInstance().backupService
    		  : App.getInstance().mainService;

      // The task uses the response parameter it captured, so BaseHandler.run nulling its own
      // response field after this method returns does not affect it.
      ex.execute(() -> {
	      while (response.hasNextItem()) {
	         Object item = response.nextItem();
	         if (item instanceof List<?>) {
	        	// Both branches are only casts, and each element is used as a PositionBase.
	        	// Interest and storage come from the position record the client's view wraps.
	        	Stream<?> positions = App.getInstance().useBackupService 
	        			? ((List<PositionBase>) item).stream()
	        			: ((List<PositionExtended>) item).stream();

	        	List<Position> poss = new ArrayList<>();
	            positions.forEach((p) -> {
	            		PositionBase pb = (PositionBase) p;
	            		// Enrichment runs before any field is read, so the values copied below are
	            		// the ones after enrichOrder.
	            		ex.enrichOrder(pb);
	            		SymbolConfig config = DataCache.getSymbolConfigs().get(pb.getContractCode());
	            		RecievePriceTick recievePriceTick = DataCache.instance.getPriceTicks().get(pb.getContractCode());
  	            		
	            		Position position = new Position();
	            		position.setTicket((long) FxMobileTraderService.positionId(pb));
	            		position.setSymbol(pb.getContractCode());
	            		position.setType(pb.isBuy() ? 0 : 1);
	            		// Needs a cached SymbolConfig for the contract code; quantity 200000 with
	            		// contract size 100000 gives volume 2.
	            		position.setVolume(pb.getQuantity() / config.getContractSize());
	            		position.setOpenPrice((float) pb.getOpenPrice());
	            		// Open time is read as UTC and stored in epoch seconds.
	            		position.setOpenTime(pb.getOpenTime().toEpochSecond(ZoneOffset.UTC));
	            		position.setAction(0);
	            		position.setCommission(pb.getCommission());
	            		// The open price stands as current price when no tick is cached for the
	            		// symbol.
	            		position.setCurrentPrice((float) pb.getOpenPrice());
	            		// Other position types leave interest and storage unset.
	            		if (pb instanceof OpenPositionImpl) {
	            			app.account.Position pe = (app.account.Position) ((OpenPositionImpl) pb).getDelegate();
	            			position.setInterest(pe.getInterest());
	                        position.setStorage(pe.getStorage());
	            		}
	            		
		                if(recievePriceTick != null){
		                    if(pb.isBuy()){ //buy Bid
		                    	position.setCurrentPrice(recievePriceTick.getBid());
		                    }else{ //sell - Ask
		                    	position.setCurrentPrice(recievePriceTick.getAsk());
		                    }
		                }
	            		position.setIsFollow(0);
	            		position.setProfit((float)pb.getFloating());
	            		// negative SL/TP values are stored as 0
	            		double sl = pb.getStopLossPrice();
	            		if (sl < 0) {
	            			position.setSL(0F);
	            		} else {
	            			position.setSL((float)pb.getStopLossPrice());
	            		}
	            		position.setSLGT(pb.getStopLossGoodTill());
	            		position.setSwap(0F);
	            		// Same rule as the stop loss: a negative take profit is stored as 0, while
	            		// 0 or above is kept.
	            		position.setTP(pb.getTakeProfitPrice() < 0 ? 0F : (float) pb.getTakeProfitPrice());
	            		position.setTPGT(pb.getTakeProfitGoodTill());
	            		position.setTaxes(0D);
	            		position.setTrader("");
	            		// Inserting at index 0 reverses server order, so records A, B, C end up as
	            		// C, B, A.
	            		poss.add(0, position);
	            });
	            // The whole list is replaced per list item, so with several lists the last one
	            // wins.
	            DataCache.instance.setPositions(poss);
	            EventBus.getDefault().post(new MessageEvent<String>(5, ""));
	         }
	      }
	      ConnectionStateHelper.onPositionsUpdated(service);
      });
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
