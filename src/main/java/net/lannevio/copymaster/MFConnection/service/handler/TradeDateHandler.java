/*
 * When the response carries tradedate, sets the service's tradeDateReceived flag and calls
 * service.broadcast(2, null); otherwise it parses servertime as epoch milliseconds into a Date.
 */
package net.lannevio.copymaster.MFConnection.service.handler;

import java.util.Date;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.connection.message.ServerMessage;

public class TradeDateHandler extends BaseHandler {

   public TradeDateHandler(FxMobileTraderService service) {
      super(service);
   }

   @Override
   public void handleResponse(ServerMessage response) {
      if (response == null) {
         return;
      }

      if (response.getString("tradedate") != null) {
         this.service.tradeDateReceived = true;
         this.service.broadcast(2, null);
      } else {
         // A missing or non-numeric servertime makes Long.valueOf throw, which BaseHandler.run
         // catches and prints.
         long st = Long.valueOf(response.getString("servertime"));
         Date d = new Date(st);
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
