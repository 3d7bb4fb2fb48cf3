/*
 * Logs a user in from a message bundle. It picks a server address and port from the account type
 * and index, then builds a ClientConfig with price-agent endpoints, key values, stream factories
 * and a per-install machine id. It creates one of two client kinds depending on
 * App.useBackupService, caches that client's init in service.app.loginSource and chains login onto
 * it. The callback stores the client on service.app and enqueues a status ServerMessage; on
 * success it pulls account, position, order, contract and quote data from the client and enqueues
 * each as its own ServerMessage. A failed login chain and an exception during setup both end in
 * resetLoginState, which clears App flags and posts an EventBus event.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.RequiresApi;

import app.model.ExecutionRecord;
import app.account.PasswordControl;
import app.model.OrderSettings;
import app.model.PositionBase;
import app.model.PositionExtended;
import app.model.ProductInfo;
import app.model.ReportGroup;
import app.model.ScheduledEvent;

import app.trade.ClientConfig;
import app.trade.LoginRequestImpl;
import app.trade.PriceAgentConnectionConfig;
import app.trade.RequestService;
import app.trade.TerminalType;
import app.trade.TradingClient;
import app.trade.TradingClient4;

import io.reactivex.rxjava3.core.Single;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.sql.Date;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.net.ssl.TrustManagerFactory;

import net.lannevio.copymaster.BuildConfig;
import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.connection.state.ConnectionStateHelper;
import net.lannevio.copymaster.core.store.QuoteManager;
import net.lannevio.copymaster.core.common.DefaultCacheProvider;
import net.lannevio.copymaster.core.common.HostUtils;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.Constants;
import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.copymaster.bean.AccountDefaultInfo;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.helpers.Logger;

import org.apache.commons.codec.binary.Base64InputStream;

import org.apache.commons.compress.compressors.deflate.DeflateCompressorInputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one login request per process call; process returns false on every path that does not
 * throw, and outcomes are reported through service.enqueue or EventBus.
 */
public class LoginProcessor implements MessageProcessor {
    private final String tag = "LoginProcessor";

    private static class ConnectionIndex {
        private static int index = -1;
        private static int count = 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean process(Message msg, FxMobileTraderService service) throws UnknownHostException {
        Logger.log("LoginProcessor");
        Bundle b = msg.getData();
        App.getInstance().resetRetrofit();
        // A null or missing ptype counts as non-demo, because equals is called on the literal.
        String ptype = b.getString("ptype");
        final String email = b.getString("email");
        // Bundle.getInt returns 0 when connidx is absent, so a missing key selects list entry 0
        // rather than the single default server; only an explicit -1 or an index past the list end
        // falls back to that server.
        final int connectionIndex = b.getInt("connidx");
        int port = -1;
        String addr = "";
        boolean isDemo = "DEMO".equals(ptype);
        if (isDemo) {
            // Example: connidx 2 with two secondary servers fails the size check and uses
            // secondaryServer instead.
            if (connectionIndex != -1 && connectionIndex < service.app.secondaryServers.size()) {
                addr = service.app.secondaryServers.get(connectionIndex).url;
                // The port passed on is the value HostUtils.ping returns for the server's
                // configured port, with 15000 as its second argument, not the configured port
                // itself.
                port = HostUtils.ping(service.app.secondaryServers.get(connectionIndex).port, 15000);
            } else {
                addr = service.app.secondaryServer.url;
                port = HostUtils.ping(service.app.secondaryServer.port, 15000);
            }

            // demoMode is read again below to pick login type 2 for demo and 1 otherwise.
            service.app.demoMode = true;
        } else {
            // When this Constants value is not 1, no primary server is chosen, so addr stays empty
            // and port stays -1; both still reach service.connect and the config.
            if (Constants.Companion.getAboutUsHtmlUrl() == 1) {
                if (connectionIndex != -1 && connectionIndex < service.app.primaryServers.size()) {
                    addr = service.app.primaryServers.get(connectionIndex).url;
                    port = HostUtils.ping(service.app.primaryServers.get(connectionIndex).port, 15000);
                } else {
                    addr = service.app.primaryServer.url;
                    port = HostUtils.ping(service.app.primaryServer.port, 15000);
                }
            }
            service.app.demoMode = false;
        }
        String passwd = b.getString("passwd");
        service.app.stopConnectionCheck();
        // These three Constants values go unchanged into the config as message IV, trade key and
        // message secret, in the pairing shown in the builder below.
        String messageKeyIv = Constants.Companion.getPositionRatioUrl();
        String tradeKey = Constants.Companion.getFollowerTermsUrl();
        String messageKeySecret = Constants.Companion.getDemoAccTermsTitleUrl();

        List<PriceAgentConnectionConfig> configs = new ArrayList<>();
        // mfHosts and webUrls are comma lists paired by position, with each webUrls entry parsed
        // as a port: "h1,h2" with "443,444" gives two configs. When the counts differ, only the
        // current host and port are used. A non-numeric entry throws NumberFormatException here,
        // before the try block, so it leaves process instead of reaching resetLoginState.
        String[] mfHosts = App.getInstance().mfHosts.split(",");
        String[] webUrls = App.getInstance().webUrls.split(",");
        if (mfHosts.length == webUrls.length) {
            for (int i = 0; i < mfHosts.length; i++) {
                configs.add(PriceAgentConnectionConfig.builder().withHost(mfHosts[i]).withPort(Integer.parseInt(webUrls[i])).build());
            }
        } else {
            configs.add(PriceAgentConnectionConfig.builder().withHost(App.getInstance().getCurrentMfHost()).withPort(Integer.parseInt(App.getInstance().getCurrentWebUrl())).build());
        }

        // Stable per-install identifier sent as the machine identifier
        SharedPreferences sp = service.getApplicationContext().getSharedPreferences("mac_uuid", Context.MODE_PRIVATE);
        // The id is created once and written with apply, which stores it asynchronously; later
        // logins read the same value back.
        String uuid = sp.getString("mac_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor spe = sp.edit();
            spe.putString("mac_uuid", uuid);
            spe.apply();
        }

        // The trust manager is not set here; it is added inside the try block after
        // service.connect. wsHosts is parsed as an int for the host port and throws the same way
        // on a non-numeric value.
        ClientConfig.ClientConfigBuilder clientConfigBuilder = ClientConfig.builder().withPriceAgentConnections(configs).withAddress(addr).withPort(port).
                withHost(App.getInstance().certHosts).withHostPort(Integer.parseInt(App.getInstance().wsHosts)).
                withMessageKeyIV(messageKeyIv).
                withMessageKeySecret(messageKeySecret).
                withTradeKey(tradeKey).
                withBase64InputStreamFactory((BiFunction<InputStream, Boolean, Base64InputStream>) Base64InputStream::new).
                withDeflateCompressorInputStreamFactory((Function<InputStream, DeflateCompressorInputStream>) DeflateCompressorInputStream::new).
                withCacheProvider(new DefaultCacheProvider()).
                withTerminalType(TerminalType.Android).withMachineIdentifier(uuid).withClientVersion(BuildConfig.VERSION_NAME);

        try {
            // The service connection to addr and port is opened before either client is built.
            service.connect(addr, port);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the platform's default
            // trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            clientConfigBuilder = clientConfigBuilder.withTrustManagerFactory(trustManagerFactory);
            LoginRequestImpl r = LoginRequestImpl.builder().
                    withUsername(email).
                    withPassword(passwd).
                    withLoginType(service.app.demoMode ? 2 : 1).
                    build();
            // The flag picks the client kind: a RequestService from createRequestService here, or
            // a TradingClient4 from newClient4 in the else branch. Each branch stores its client
            // in its own field on service.app.
            if (App.getInstance().useBackupService) {
                // As in the other branch, the old backupService is closed and the connection state
                // reset before the new client exists.
                if (service.app.notifyOnConnect) {
                    if (service.app.backupService != null) {
                        service.app.backupService.close();
                    }
                    ConnectionStateHelper.reset();
                }
                final RequestService requestService = TradingClient.createRequestService(clientConfigBuilder.build());

                // loginSource is kept so LogoutProcessor can run its clear after init; cached, it runs
                // init once and hands its result to every later request.
                service.app.loginSource = Single.wrap(requestService.init()).cache();
                // init runs first and login only after it succeeds; the subscribe callback
                // receives either the login result or the throwable.
                Single.wrap(service.app.loginSource).
                        flatMap(o -> requestService.login(r)).
                        subscribe((o, throwable) -> {
                    // These three assignments also run on failure. The new client is stored and
                    // mfConnected set true, then onLoginFailed clears mfConnected and
                    // notifyOnConnect on App.getInstance() but leaves backupService pointing at
                    // the failed client.
                    service.app.backupService = requestService;
                    service.app.mfConnected = true;
                    service.app.notifyOnConnect = false;
                    // This one message carries the success or failure status; new messages replace
                    // it only on the success path.
                    ServerMessage m = new ServerMessage(1, 1);
                    if (o != null) {
                        // The trade date becomes midnight in the device's time zone and is
                        // converted to a Date through its Instant.
                        ZonedDateTime zonedDateTime = o.getTradeDate().atStartOfDay(ZoneId.systemDefault());
                        service.app.lastActiveTime = Date.from(zonedDateTime.toInstant());
                        m.put("stat", "success");
                        service.enqueue(m);
                        // Product data and the symbol string are cleared before this login's
                        // contracts refill them.
                        ProductRepository.clear();
                        QuoteManager.getInstance().setSymbolString(null);
                        PasswordControl quoteService = o.getPasswordControl();
                        App.getInstance().quoteService = quoteService;
                        App.getInstance().pendingMessage = o.getWebBaseLink();
                        // useBackupService is read again when the callback runs, so the symbol
                        // string is set only if the flag is still on at that moment.
                        if (App.getInstance().useBackupService) {
                            List<String> strings = o.getTradableContracts();
                            if (App.getInstance().debugMode) {
                                strings = o.getTradableContracts();
                            }
                            // Each contract is followed by a bar: ["A","B"] gives "A|B|", and an
                            // empty list gives an empty string.
                            String symbols = "";
                            for (int i = 0; i < strings.size(); i++) {
                                symbols += strings.get(i) + "|";
                            }
                            QuoteManager.getInstance().setSymbolString(symbols);
                        }
                        App.getInstance().accountLimit = o.getAccountLimit();
                        App.getInstance().maxCount = o.getMaxCount();
                        // The primary list is copied into a new ArrayList before QuoteManager
                        // receives it as the watch list.
                        List<String> debug = requestService.getPrimaryList();
                        System.out.println("debug watchList " + debug.toString());
                        QuoteManager.getInstance().setWatchList(new ArrayList<>(debug));

                        // Events of a client that a later login has replaced ask for nothing.
                        requestService.subscribeUpdates(e -> { if (service.app.backupService == requestService) service.serverEventConsumer.accept(e); });
                        requestService.subscribePriceUpdates(service.priceConsumer);
                        List<PositionBase> scheduledEvents = requestService.getPositionProviders();
                        // From here each data set is fetched synchronously from the client and
                        // enqueued in a fixed order: position providers, account with summary,
                        // position rows, two empty lists, active orders, contract lookups, then
                        // quotes.
                        m = new ServerMessage(8, 7);
                        m.add(scheduledEvents);
                        service.enqueue(m);
                        OrderSettings orderSettings = requestService.account();
                        ReportGroup reportGroup = requestService.summary();
                        // fillAccountSummary receives orderSettings before it is enqueued, so the
                        // message carries the object as it stands after that call.
                        requestService.fillAccountSummary(orderSettings);
                        m = new ServerMessage(10, 1);
                        m.add(orderSettings);
                        m.add(reportGroup);
                        service.enqueue(m);
                        List<ExecutionRecord> executionRecords = requestService.positionRows();
                        m = new ServerMessage(8, 2);
                        m.add(executionRecords);
                        service.enqueue(m);
                        // The 8/3 and 8/4 messages carry empty lists on both client paths.
                        List<ExecutionRecord> openOrders = new ArrayList<>();
                        m = new ServerMessage(8, 3);
                        m.add(openOrders);
                        service.enqueue(m);
                        List tradeRecords = new ArrayList<>();
                        m = new ServerMessage(8, 4);
                        m.add(tradeRecords);
                        service.enqueue(m);
                        List<ScheduledEvent> activeOrders = requestService.activeOrders();
                        m = new ServerMessage(8, 8);
                        m.add(activeOrders);
                        service.enqueue(m);
                        // Working on the clone keeps addAll from growing the list getSymbols
                        // returned. Entries present in both sources stay duplicated, and each
                        // entry gets its own findContract lookup, so [X] plus [X] gives two
                        // lookups of X.
                        List<String> currentWatchList = (List<String>) QuoteManager.getInstance().getSymbols().clone();
                        currentWatchList.addAll(QuoteManager.getInstance().symbols);
                        m = new ServerMessage(7, 1);
                        for (int i = 0; i < currentWatchList.size(); i++) {
                            m.add(requestService.findContract(currentWatchList.get(i)));
                        }
                        service.enqueue(m);
                        List<ProductInfo> quotes = requestService.quotes();
                        m = new ServerMessage(7, 3);
                        m.add(quotes);
                        service.enqueue(m);

                        // Restore the summary field the user chose for this account
                        SharedPreferences pref = service.getApplicationContext().getSharedPreferences("ACC_INFO", Context.MODE_PRIVATE);
                        try {
                            // A missing preference parses as "{}", so optInt falls back to 2 and
                            // USABLE_MARGIN is selected. The key is the account taken from
                            // reportGroup.
                            JSONObject jsonObject = new JSONObject(pref.getString("ACC_INFO", "{}"));
                            int marginType = jsonObject.optInt(reportGroup.getAccount(), 2);
                            // Stored values 2 to 7 each map to one AccountDefaultInfo constant;
                            // any other value, such as 1 or 8, leaves defaultMarginType as it was.
                            if (marginType == 2) {
                                App.getInstance().defaultMarginType = AccountDefaultInfo.USABLE_MARGIN;
                            } else if (marginType == 3) {
                                App.getInstance().defaultMarginType = AccountDefaultInfo.ACCOUNT_BALANCE;
                            } else if (marginType == 6) {
                                App.getInstance().defaultMarginType = AccountDefaultInfo.CREDIT_LIMIT;
                            } else if (marginType == 5) {
                                App.getInstance().defaultMarginType = AccountDefaultInfo.EQUITY;
                            } else if (marginType == 4) {
                                App.getInstance().defaultMarginType = AccountDefaultInfo.FLOATING_PL;
                            } else if (marginType == 7) {
                                App.getInstance().defaultMarginType = AccountDefaultInfo.MARGIN_RATIO;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        m.put("stat", "fail");
                        m.put("msgcd1", "303");
                        // The fail entry holds the throwable's message, or null when there is no
                        // throwable.
                        m.put("fail", throwable == null ? null : throwable.getMessage());
                        service.enqueue(m);
                        // The failure goes through onLoginFailed, so the reset event carries false
                        // rather than the true used for setup exceptions.
                        onLoginFailed();
                    }
                });
            } else {
                // Logging in again after a lost connection (69): the previous client goes, or its own
                // relogin would hold a second session, and the new session's state is tracked anew.
                if (service.app.notifyOnConnect) {
                    if (service.app.mainService != null) {
                        service.app.mainService.close();
                    }
                    ConnectionStateHelper.reset();
                }
                final TradingClient4 tradingClient4 = TradingClient.newClient4(clientConfigBuilder.build());

                // Overwriting loginSource means a later logout waits on this client's init, not on
                // a previous one.
                service.app.loginSource = Single.wrap(tradingClient4.init()).cache();
                Single.wrap(service.app.loginSource).
                        flatMap(o -> tradingClient4.login(r)).
                        subscribe((o, throwable) -> {
                    // As in the other branch, the client is stored and the flags are set before
                    // success is checked.
                    service.app.mainService = tradingClient4;
                    service.app.mfConnected = true;
                    service.app.notifyOnConnect = false;
                    ServerMessage m = new ServerMessage(1, 1);
                    if (o != null) {
                        Logger.log("LoginProcessor login success");
                        ZonedDateTime zonedDateTime = o.getTradeDate().atStartOfDay(ZoneId.systemDefault());
                        service.app.lastActiveTime = Date.from(zonedDateTime.toInstant());
                        m.put("stat", "success");
                        service.enqueue(m);
                        ProductRepository.clear();
                        QuoteManager.getInstance().setSymbolString(null);
                        PasswordControl quoteService = o.getPasswordControl();
                        App.getInstance().quoteService = quoteService;
                        App.getInstance().pendingMessage = o.getWebBaseLink();
                        // Unlike the other branch, the symbol string is built without rechecking
                        // useBackupService; it is joined the same way, with a trailing bar.
                        List<String> strings = o.getTradableContracts();
                        String symbols = "";
                        for (int i = 0; i < strings.size(); i++) {
                            symbols += strings.get(i) + "|";
                        }
                        QuoteManager.getInstance().setSymbolString(symbols);

                        // Updates are forwarded only while this client is still mainService;
                        // LogoutProcessor nulls that field, which stops the forwarding.
                        tradingClient4.subscribeUpdates(e -> { if (service.app.mainService == tradingClient4) service.serverEventConsumer.accept(e); });
                        tradingClient4.subscribePriceUpdates(service.priceConsumer);
                        // On this path quotes are enqueued first, and positions come from
                        // positions() rather than getPositionProviders.
                        List<ProductInfo> quotes = tradingClient4.quotes();
                        m = new ServerMessage(7, 3);
                        m.add(quotes);
                        service.enqueue(m);
                        List<PositionBase> scheduledEvents = tradingClient4.positions();
                        m = new ServerMessage(8, 7);
                        m.add(scheduledEvents);
                        service.enqueue(m);
                        OrderSettings orderSettings = tradingClient4.account();
                        ReportGroup reportGroup = tradingClient4.summary();
                        tradingClient4.fillAccountSummary(orderSettings);
                        m = new ServerMessage(10, 1);
                        m.add(orderSettings);
                        m.add(reportGroup);
                        service.enqueue(m);
                        List<ExecutionRecord> executionRecords = tradingClient4.positionRows();
                        m = new ServerMessage(8, 2);
                        m.add(executionRecords);
                        service.enqueue(m);
                        List<ExecutionRecord> openOrders = new ArrayList<>();
                        m = new ServerMessage(8, 3);
                        m.add(openOrders);
                        service.enqueue(m);
                        List tradeRecords = new ArrayList<>();
                        m = new ServerMessage(8, 4);
                        m.add(tradeRecords);
                        service.enqueue(m);
                        List<ScheduledEvent> activeOrders = tradingClient4.activeOrders();
                        m = new ServerMessage(8, 8);
                        m.add(activeOrders);
                        service.enqueue(m);
                        // Only the symbols from getSymbols are looked up here; no clone is made
                        // and no extra symbols are added.
                        List<String> currentWatchList = QuoteManager.getInstance().getSymbols();
                        m = new ServerMessage(7, 1);
                        for (int i = 0; i < currentWatchList.size(); i++) {
                            m.add(tradingClient4.findContract(currentWatchList.get(i)));
                        }
                        service.enqueue(m);
                    } else {
                        Logger.log("LoginProcessor login fail");
                        m.put("stat", "fail");
                        m.put("msgcd1", "303");
                        m.put("fail", throwable == null ? null : throwable.getMessage());
                        service.enqueue(m);
                        onLoginFailed();
                    }
                });
            }
        } catch (Exception e) {
            Logger.log("LoginProcessor login exception");
            Logger.log("LoginProcessor " + e.toString());
            e.printStackTrace();
            resetLoginState(true);
        }
        return false;
    }

    private void onLoginFailed() {
        resetLoginState(false);
    }

    /**
     * Clears the three flags on App.getInstance() and posts MessageEvent 85 carrying isException,
     * so subscribers can tell an exception from a rejected login.
     */
    private void resetLoginState(boolean isException) {
        App.getInstance().mfConnected = false;
        App.getInstance().notifyOnConnect = false;
        App.getInstance().loggingIn = false;
        EventBus.getDefault().post(new MessageEvent<Boolean>(85, isException));
    }
}
