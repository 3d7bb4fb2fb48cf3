package net.lannevio.copymaster.core.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;

/**
 * Watches the device's network for the trading service. When the network is lost the trade session
 * counts as disconnected, so the app's connection check logs in again once it is back.
 */
public class ConnectionMonitor extends ConnectivityManager.NetworkCallback {
    private final FxMobileTraderService service;

    public ConnectionMonitor(FxMobileTraderService service) {
        this.service = service;
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && Build.VERSION.SDK_INT >= 24) {
            cm.registerDefaultNetworkCallback(this);
        }
    }

    @Override
    public void onLost(Network network) {
        if (service.app != null) {
            service.app.mfConnected = false;
        }
    }
}
