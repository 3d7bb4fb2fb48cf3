/*
 * Fetches closed positions for a date range and queues them on the service as ServerMessage (8,
 * 9). The start and end dates come from bundle strings in yyyyMMdd format. The request is sent
 * once the login source emits, to the backup or main service chosen at that moment. On failure
 * nothing is queued.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Bundle;
import android.os.Message;

import io.reactivex.rxjava3.core.Single;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.basic.App;

public class GetClosePositionProcessor implements MessageProcessor {

    private final String processorName = "GetClosePositionProcessor";

    @Override
    public boolean process(Message message, FxMobileTraderService s) {
        Bundle bundle = message.getData();

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");

        String startDate = bundle.getString("closeposition_start");
        String endDate = bundle.getString("closeposition_end");
        LocalDate dateStart = LocalDate.parse(startDate, formatter);
        LocalDate dateEnd = LocalDate.parse(endDate, formatter);

        Single.wrap(s.app.loginSource).flatMap(param -> {
            var api = App.getInstance().useBackupService ? s.app.backupService : s.app.mainService;
            // useBackupService is read after login completes, not when process is called.
            return api.getClosePositions(dateStart, dateEnd);
        }).subscribe((r, ex) -> {
            // Unlike the cancelled and executed order processors, an error queues no message at
            // all.
            if (r != null) {
                ServerMessage sm = new ServerMessage(8, 9);
                sm.add(r);
                s.enqueue(sm);
            }
        });

        return true;
    }
}
