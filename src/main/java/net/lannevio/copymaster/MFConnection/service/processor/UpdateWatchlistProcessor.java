/*
 * Replaces the server watch list with the comma-separated symbols from the message. On success it
 * takes the new list back from the backup service, stores it in QuoteManager and posts event 113
 * true. It then queues the contract list and one price record per watched symbol. On failure it
 * posts event 113 false.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Message;

import app.trade.UpdateWatchListRequestImpl;
import app.model.Labeled;
import app.model.OperationResult;
import app.model.ProductInfo;
import app.model.TagRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.core.store.QuoteManager;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class UpdateWatchlistProcessor implements MessageProcessor{
    private final String name= "UpdateWatchlistProcessor";

    @Override
    public boolean process(Message msg, FxMobileTraderService service) {
        // A missing key gives "", and "".split(",") returns one empty string, so the request then
        // carries [""]; trailing empty parts such as in "a,b," are dropped by split.
        String watchlist = msg.getData().getString("watchlist", "");
        String[] symbols = watchlist.split(",");
        List<String> watchList = new ArrayList<>();
        for(int i = 0; i < symbols.length; i++){
            watchList.add(symbols[i]);
        }

        System.out.println("debug watchList in " + watchList.toString());
        UpdateWatchListRequestImpl updateWatchListRequest = UpdateWatchListRequestImpl.builder().setWatchList(watchList).build();
        BiConsumer<OperationResult, Labeled> callback = (x, e) -> {
            System.out.println("debug reply="+x+", error="+e);
            // Success needs both a result and isSuccess(); the stored list comes from
            // getPrimaryList and is copied into a new ArrayList rather than taken from the
            // request.
            if(x!=null && x.isSuccess()){
                List<String> list = App.getInstance().backupService.getPrimaryList();
                System.out.println("debug watchList "+list.toString());
                QuoteManager.getInstance().setWatchList(new ArrayList<>(list));
                EventBus.getDefault().post(new MessageEvent<>(113, true));

                List<ProductInfo> prdInfos = App.getInstance().backupService.quotes();
                ServerMessage sm1 = new ServerMessage(7, 3);
                sm1.add(prdInfos);
                service.enqueue(sm1);

                ServerMessage sm = new ServerMessage(7, 1);
                // Prices are looked up by the server's list, so symbols the server dropped get no
                // price record.
                for(int i = 0; i < list.size(); i++){
                    TagRecord priceInfo = App.getInstance().backupService.findContract(list.get(i));
                    sm.add(priceInfo);
                }
                service.enqueue(sm);
            } else {
                EventBus.getDefault().post(new MessageEvent<>(113, false));
            }
        };
        // Always sent through backupService, whatever useBackupService is set to; process returns
        // true before the reply arrives.
        service.app.backupService.request(updateWatchListRequest, callback);

        return true;
    }
}
