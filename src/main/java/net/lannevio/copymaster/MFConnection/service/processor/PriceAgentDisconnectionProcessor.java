package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Message;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.helpers.Logger;

public class PriceAgentDisconnectionProcessor implements MessageProcessor {

    @Override
    public boolean process(Message msg, FxMobileTraderService service) {
        Logger.log("[log] PriceAgentDisconnectionProcessor");

        // stop() sits outside the try, so it runs only while pushService is set; the flag is cleared before
        // close, so it stays false even if close throws.
        if (service.app.pushService != null) service.app.pushService.stop();
        try{
            service.app.guestPriceConnected = false;
            service.app.pushService.close();
            service.app.pushService = null;
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

}
