/*
 * Keeps per-symbol price ticks in DataCache and daily high and low OpenPrice rows in
 * ProductRepository up to date. handleResponse applies each TagRecord of a response at once
 * through updatePrice. It then reports through ConnectionStateHelper.onPricesUpdated and, when
 * isPriceInfo is true, posts code 128. The constructor also schedules a task that drains
 * pendingTicks through the same updatePrice and calls service.broadcast(0, null) on every run,
 * even with an empty queue.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

import app.model.TagRecord;

import java.util.Calendar;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.bean.RecievePriceTick;
import net.lannevio.copymaster.bean.SymbolConfig;
import net.lannevio.copymaster.connection.message.ParseUtils;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.connection.state.ConnectionStateHelper;
import net.lannevio.copymaster.sqlite.OpenPrice;

import org.greenrobot.eventbus.EventBus;

public class PriceTickHandler extends BaseHandler {
   /**
    * A ConcurrentLinkedDeque lets the scheduled task poll it while other threads use it, without
    * locking.
    */
   private Queue<TagRecord> pendingTicks;
   
   public PriceTickHandler(FxMobileTraderService service) {
      super(service);
      pendingTicks = new ConcurrentLinkedDeque<>();
      // The drain first runs 333 ms after construction, then 333 ms after each previous run ends,
      // on the service's scheduler.
      service.getScheduler().scheduleWithFixedDelay(() -> {
         TagRecord tr = pendingTicks.poll();
         while (tr != null) {
            updatePrice(tr);
            tr = pendingTicks.poll();   
         }
         service.broadcast(0, null);
      }, 333L, 333L, TimeUnit.MILLISECONDS);      
   }
   
   /**
    * True only when noitem is present and, for each index from 1 to its count, all seven keys mkt,
    * dp, cs, bid, ask, bc and cc with that index exist. So noitem 2 checks mkt1 through cc1 and
    * mkt2 through cc2, while a count of 0 checks nothing and returns true.
    */
   private boolean hasValidItems(ServerMessage m) {
      boolean tradedate = m.containsKey("noitem");
      if (!tradedate) {
         return false;
      }
      
      int items = ParseUtils.toInt(m.getString("noitem"), 0);
      for (int i = 1; i <= items; i++) {
      	tradedate = m.containsKey("mkt" + i) && m.containsKey("dp" + i) && m.containsKey("cs" + i)
      			&& m.containsKey("bid" + i) && m.containsKey("ask" + i) && m.containsKey("bc" + i) && m.containsKey("cc" + i);
      	if (!tradedate) {
      		return false;
      	}
      }
      
      return true;
   }

   @Override
   public void handleResponse(ServerMessage response) {
      if (response == null) {
         return;   
      }

      // Only the exact text true sets the flag; a missing key or any other value leaves it false.
      boolean isPriceInfo = false;
      String info = response.getString("isPriceInfo");
      if(info != null && info.equals("true")) {
      	isPriceInfo = true;
      }
      
      while (response.hasNextItem()) {
         Object item = response.nextItem();
         if (item instanceof TagRecord) {
            updatePrice((TagRecord) item);
            continue;
         }
      }

      ConnectionStateHelper.onPricesUpdated(service);
      if (isPriceInfo) {   
         EventBus.getDefault().post(new MessageEvent<String>(128, ""));
      }
   }
   
   private void updatePrice(TagRecord item) {

      // Current time in epoch seconds; the time zone does not change the epoch value.
      long timestampSecond = Calendar.getInstance(TimeZone.getDefault()).getTime().getTime() / 1000L;

      String productName = item.getContractCode();
      String bid = Double.toString(item.getBid());
      String ask = Double.toString(item.getAsk());
      String tag = item.getTag() == null ? "" : item.getTag();

      RecievePriceTick msg = null;

      RecievePriceTick recievePriceTick = DataCache.instance.getPriceTicks().get(productName);

      if(bid != null){ //包括0.0f，

         if(recievePriceTick != null){

            // Direction against the cached tick: cached bid 1.1000 and new bid 1.1002 give 1, a
            // lower new bid gives -1, and equal gives 0. The comparison is on the float value,
            // while the text keeps Double.toString's form.
            int bidUpOrDown;
            if(recievePriceTick.getBid() < Float.parseFloat(bid)) {
               bidUpOrDown = 1;
            } else if(recievePriceTick.getBid() > Float.parseFloat(bid)) {
               bidUpOrDown = -1;
            } else {
               bidUpOrDown = 0;
            }

            msg = new RecievePriceTick(productName, productName,
                    Float.parseFloat(bid), recievePriceTick.getAsk(),
                    timestampSecond, bid, recievePriceTick.getAskStr(), recievePriceTick.getAskUpOrDown(),
                    bidUpOrDown, tag);
         }else{
            // With no cached tick, the ask side starts at 0 with text 0 and no direction, and the
            // ask step below then fills it in.
            msg = new RecievePriceTick(productName, productName,
                    Float.parseFloat(bid), 0, timestampSecond, bid, "0", 0,
                    0, tag);
         }

      }

      if(ask != null){ //包括0.0f，
         int askUpOrDown = 0;
         // Ask direction is worked out the same way as the bid's and stays 0 when the symbol has
         // no cached tick.
         if(recievePriceTick != null){

            if(recievePriceTick.getAsk() < Float.parseFloat(ask)) {
               askUpOrDown = 1;
            } else if(recievePriceTick.getAsk() > Float.parseFloat(ask)) {
               askUpOrDown = -1;
            } else {
               askUpOrDown = 0;
            }

         }

         if(msg == null){
            if(recievePriceTick != null){
               msg = new RecievePriceTick(productName, productName,
                       recievePriceTick.getBid(), Float.parseFloat(ask), timestampSecond,
                       recievePriceTick.getBidStr(), ask, askUpOrDown,
                       recievePriceTick.getBidUpOrDown(), tag);
            }else{
               msg = new RecievePriceTick(productName, productName,
                       0, Float.parseFloat(ask), timestampSecond,
                       "0", ask, 0,
                       0, tag);
            }
         }else{
            //更新ask
            msg.setAsk(Float.parseFloat(ask));
            msg.setAskStr(ask);
            msg.setAskUpOrDown(askUpOrDown);
         }

      }

      // The cache is updated even in the background; only the EventBus event with code 10 is
      // skipped then.
      if(msg != null){
         DataCache.instance.putPriceTick(productName, msg);
         if(!App.getInstance().isInBackground()){
            EventBus.getDefault().post(new MessageEvent<RecievePriceTick>(10, msg));
         }
      }

      double dh = item.getHigh();
      double dl = item.getLow();
      // High and low are written on every tick, creating the symbol's OpenPrice row when none
      // exists yet.
      OpenPrice op = ProductRepository.getOpenPrices().get(productName);
      if (op != null) {
      	op.setHighLow(dh, dl);
      	ProductRepository.saveOpenPrice(op);
      } else {
      	op = new OpenPrice();
      	op.setSymbol(productName);
      	op.setHighLow(dh, dl);
      	ProductRepository.saveOpenPrice(op);
      }
      
      //抛出更新日内高低消息
      EventBus.getDefault().post(new MessageEvent<String>(11, null));
      
      
   }

   /**
    * Sets the symbol's digits from dp at the given index. A missing SymbolConfig or a non-numeric
    * value raises an exception that is caught, leaving digits unchanged.
    */
   private void applyDigits(ServerMessage response, int index) {
      String productName = response.getString("mkt" + index);
      SymbolConfig productConfig = DataCache.getSymbolConfigs().get(productName);

      try {
         if (response.getString("dp" + index) != null) {
            productConfig.setDigits(Integer.parseInt(response.getString("dp" + index)));
         }
      } catch (Exception e) {
      }
   }
   
   @Override
   public boolean keepsWaiting() {
      return true;
   }

   @Override
   public boolean notifyFirst() {
      return false;
   }
}
