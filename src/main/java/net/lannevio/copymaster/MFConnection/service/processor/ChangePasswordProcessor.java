/*
 * Changes the account password and reports the result on EventBus as a MessageEvent with code 112.
 * process reads the old and new passwords from the bundle, builds the request, and sends it once
 * the login source emits. The backup or main service is chosen at send time.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Bundle;
import android.os.Message;

import app.trade.ChangePasswordRequest;
import app.trade.ApiException;

import io.reactivex.rxjava3.core.Single;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class ChangePasswordProcessor implements MessageProcessor {

    private final String processorName = "ChangePasswordProcessor";

    @Override
    public boolean process(Message message, FxMobileTraderService s) {
        Bundle bundle = message.getData();
        String sOPwd = bundle.getString("oldpassword");
        String sNPwd = bundle.getString("newpassword");

        ChangePasswordRequest request = ChangePasswordRequest.builder()
                .setNewPassword(sNPwd)
                .setOldPassword(sOPwd)
                .build();

        // useBackupService is read inside flatMap, after login completes, not when process is
        // called.
        Single.wrap(s.app.loginSource).flatMap(param -> {
            var api = App.getInstance().useBackupService ? s.app.backupService : s.app.mainService;
            return api.changePassword(request);
        }).subscribe((r, ex) -> {
            // Success is reported as the string "400". A failure is reported as the server status
            // code read from ApiException, or "700" for any other error.
            if (r != null) {
                EventBus.getDefault().post(new MessageEvent<String>(112, "400"));
            } else {
                EventBus.getDefault().post(new MessageEvent<String>(112, ex instanceof ApiException ? ((ApiException) ex).getStatusCode() : "700"));
            }

        });
        return true;
    }
}
