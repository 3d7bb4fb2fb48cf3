/*
 * Fetches cancelled orders for a date range and queues them on the service as ServerMessage (8,
 * 4). The range arrives as a parcelable RequestCancelledOrderParam holding yyyyMMdd strings. The
 * call waits for the login source and uses the API returned by getTradingApi when process runs. A
 * failed call still queues a reply, with an empty list, so the receiver always gets an answer.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Message;

import app.trade.TradingServiceApi;

import io.reactivex.rxjava3.core.Single;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import net.lannevio.copymaster.MFConnection.Constant.ServiceFunction;
import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.connection.message.ServerMessage;

public class GetCancelledOrderProcessor implements MessageProcessor {

    private final String processorName = "GetCancelledOrderProcessor";

    @Override
    public boolean process(Message message, FxMobileTraderService s) {
        ServiceFunction.RequestCancelledOrderParam cancelledOrderParam = message.getData().getParcelable("data");
        // The API is fetched before the null check and before login, so the service in use when
        // process runs is the one that will be called.
        TradingServiceApi api = s.app.getTradingApi();
        LocalDate dateStart;
        LocalDate dateEnd;
        if(cancelledOrderParam == null)
            return true;
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");

        String startDate = cancelledOrderParam.startDate;
        String endDate = cancelledOrderParam.endDate;
        // The dates must match yyyyMMdd exactly, or LocalDate.parse throws on this thread.
        dateStart = LocalDate.parse(startDate, formatter);
        dateEnd = LocalDate.parse(endDate, formatter);
        Single.wrap(s.app.loginSource)
                .flatMap(param -> api.getCancelledOrders(dateStart, dateEnd))
                .subscribe((r, ex) -> {
                    if(r != null) {
                        ServerMessage serverMessage = new ServerMessage(8, 4);
                        serverMessage.add(r);
                        s.enqueue(serverMessage);
                    } else {
                        ServerMessage serverMessage = new ServerMessage(8, 4);
                        serverMessage.add(new ArrayList<>());
                        s.enqueue(serverMessage);
                    }
                });
        return true;
    }
}
