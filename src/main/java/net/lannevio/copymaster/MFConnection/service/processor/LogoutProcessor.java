/*
 * Logs out by resetting connection state and flags and closing the service's connections. It then
 * clears whichever client App.useBackupService selects, once chained after the cached login init
 * in loginSource and once directly, and also closes it directly. Both client fields end null,
 * event 84 is posted, and process returns true once it completes.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Bundle;
import android.os.Message;

import io.reactivex.rxjava3.core.Single;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.connection.state.ConnectionStateHelper;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class LogoutProcessor implements MessageProcessor {
    private final String tag = "LogoutProcessor";
    private final ServiceRunnable serviceRunnable = new ServiceRunnable();

    @Override
    public boolean process(Message msg, FxMobileTraderService service) {
        final Bundle bundle = msg.getData();
        // The key defaults to true when absent.
        final boolean reconnect = bundle.getBoolean("reconnect_price_agent", true);
        ConnectionStateHelper.reset();
        service.app.mfConnected = false;
        service.stopping = true;
        service.app.reconnecting = false;
        service.closeConnections();
        // Chaining on the cached loginSource makes this clear run only after init has finished.
        // Event 67 is posted only when that clear yields a result and reconnect is set.
        Single.wrap(service.app.loginSource).flatMap(o ->
            App.getInstance().useBackupService ? service.app.backupService.clear() : service.app.mainService.clear())
            .subscribe((orderSettings, throwable) -> {
            if (orderSettings != null && reconnect) {
                EventBus.getDefault().post(new MessageEvent<>(67, ""));
            }
        });
        // Any exception here, including one from a null client field, is printed and the remaining
        // steps still run.
        try {
            if (App.getInstance().useBackupService) {
                service.app.backupService.clear();
                service.app.backupService.close();
            } else {
                service.app.mainService.clear();
                service.app.mainService.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both fields are nulled whichever was used, so LoginProcessor's update guards stop
        // forwarding the old client's events.
        service.app.backupService = null;
        service.app.mainService = null;
        EventBus.getDefault().post(new MessageEvent<>(84, ""));
        return true;
    }

    class ServiceRunnable implements Runnable {
        FxMobileTraderService service;

        public void setService(FxMobileTraderService service) {
            this.service = service;
        }
        @Override
        public void run() {
        }
    }
}
