/*
 * Fetches executed orders for a date range and queues them on the service as ServerMessage (8, 3).
 * The range comes from a parcelable RequestExecutedOrderParam holding yyyyMMdd strings. The call
 * waits for the login source and uses the API from getTradingApi, captured when process runs. A
 * failed call queues an empty list, so the receiver always gets a reply.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Bundle;
import android.os.Message;

import app.trade.TradingServiceApi;

import io.reactivex.rxjava3.core.Single;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import net.lannevio.copymaster.MFConnection.Constant.ServiceFunction;
import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.connection.message.ServerMessage;

public class GetExecutedOrderProcessor implements MessageProcessor {

    private final String processorName = "GetExecutedOrderProcessor";

    @Override
    public boolean process(Message message, FxMobileTraderService s) {
        Bundle bundle = message.getData();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        // The API is captured before login, so the service current at call time is used even if
        // the choice changes later.
        TradingServiceApi api = s.app.getTradingApi();
        ServiceFunction.RequestExecutedOrderParam requestExecutedOrderParam = bundle.getParcelable("data");
        if(requestExecutedOrderParam == null)
            return true;
        String startDate = requestExecutedOrderParam.startDate;
        String endDate = requestExecutedOrderParam.endDate;
        // Both dates must be yyyyMMdd, or parse throws before anything is sent.
        LocalDate begin = LocalDate.parse(startDate, formatter);
        LocalDate end = LocalDate.parse(endDate, formatter);
        Single.wrap(s.app.loginSource)
                .flatMap(param -> api.getExecutedOrders(begin, end))
                .subscribe((r, ex) -> {
                    if(r != null) {
                        ServerMessage serverMessage = new ServerMessage(8, 3);
                        serverMessage.add(r);
                        s.enqueue(serverMessage);
                    }
                    else {
                        ServerMessage serverMessage = new ServerMessage(8, 3);
                        serverMessage.add(new ArrayList<>());
                        s.enqueue(serverMessage);
                    }
                });

        return true;
    }
}
