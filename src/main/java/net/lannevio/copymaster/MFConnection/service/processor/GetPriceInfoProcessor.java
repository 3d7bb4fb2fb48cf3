/*
 * Answers a price-info request for one code synchronously and queues the result on the service as
 * ServerMessage (7, 1), tagged with isPriceInfo "true". When logged in, it looks the contract up
 * on the backup or main trading service. Otherwise it asks the push service. The code defaults to
 * an empty string when absent.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Message;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.basic.App;

public class GetPriceInfoProcessor implements MessageProcessor {

    private final String processorName = "GetPriceInfoProcessor";

    @Override
    public boolean process(Message message, FxMobileTraderService s) {
        String priceinfocode = message.getData().getString("priceinfocode", "");
        ServerMessage serverMessage = new ServerMessage(7, 1);
        if (App.getInstance().isLoggedIn()) {
            // The service is chosen from useBackupService on each call.
            var r = (App.getInstance().useBackupService ? App.getInstance().backupService : App.getInstance().mainService)
                    .findContract(priceinfocode);
            serverMessage.add(r);
        } else { // Not logged in: use the push service to get price info.
            serverMessage.add(App.getInstance().pushService.getPriceInfo(priceinfocode));
        }

        serverMessage.put("isPriceInfo", "true");
        s.enqueue(serverMessage);
        return true;
    }
}
