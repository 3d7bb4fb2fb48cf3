/*
 * Opens the guest price connection and loads the platform's symbol and product data. process
 * starts a connection only when neither guestPriceConnected nor autoLogin is set. connect builds a
 * TLS session and requests quotes. On success it stores the session as pushService, clears
 * autoLogin, marks the connection up and subscribes to price updates. The backup path then runs
 * loadSymbols followed by loadProducts, each reissuing its request on a null reply, and
 * loadProducts queues the contract and price messages. The main path queues those messages at
 * once. Every failure clears autoLogin and advances the time index.
 */
package net.lannevio.copymaster.MFConnection.service.processor;

import android.os.Message;

import app.trade.PriceClientConfig;
import app.trade.TradingClient2;
import app.trade.ServiceContract;
import app.model.NameValue;
import app.model.ProductInfo;
import app.model.TagRecord;

import io.reactivex.rxjava3.core.Single;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;

import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService;
import net.lannevio.copymaster.core.store.QuoteManager;
import net.lannevio.copymaster.data.common.PriceEventHandler;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.helpers.Logger;
import net.lannevio.copymaster.sqlite.Product;

import org.greenrobot.eventbus.EventBus;

public class PriceAgentConnectionProcessor implements MessageProcessor {

    /**
     * Requests platform info; a null reply, including on error, reissues the same request at once,
     * and a non-null one saves the codes and subscription value, then moves on to loadProducts.
     */
    private void loadSymbols(FxMobileTraderService service, ServiceContract clientGuest) {
        clientGuest.requestPlatformInfo((x, e) -> {
            System.out.println("debug PriceAgentConnectionProcessor1 reply="+x+", error="+e);
            if(x!=null){
                List<String> codes = x.getMarketRecommand();
                String concatCodes = "";
                // Each code is followed by "|", e.g. ["A","B"] gives "A|B|", and an empty list
                // gives "".
                for(int i = 0; i < codes.size();i++){
                    concatCodes = concatCodes + codes.get(i) + "|";
                }
                QuoteManager.getInstance().saveContractCodes(concatCodes);
                // The platform's subscription quota, which the order and watch-list requests check.
                App.getInstance().accountLimit = x.getMarketSubscription();

                loadProducts(service, clientGuest);
            } else {
                loadSymbols(service, clientGuest);
            }
        });
    }

    @Override
    public boolean process(Message msg, FxMobileTraderService service) {
        Logger.log("[log]debug PriceAgentConnectionProcessor " + App.getInstance().guestPriceConnected + " " + App.getInstance().autoLogin);
        // autoLogin is set before connecting and cleared on each success or error path of connect,
        // so messages arriving while a connect is in progress do nothing.
        if(!App.getInstance().guestPriceConnected && !App.getInstance().autoLogin){
            App.getInstance().autoLogin = true;
            service.startResponseThread();
            connect(service);
        }

        return true;
    }

    private void connect(FxMobileTraderService service) {
        try{
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the platform's default
            // trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            // Both port values go through Integer.parseInt; a non-numeric string throws and falls
            // to the catch below, which takes the same recovery as an asynchronous failure.
            ServiceContract clientGuest = TradingClient2.createSession(PriceClientConfig.builder()
                    .host(App.getInstance().getCurrentMfHost())
                    .port(Integer.parseInt(App.getInstance().getCurrentWebUrl()))
                    .guestLoginSecret(App.getInstance().demoHosts)
                    .trustManagerFactory(trustManagerFactory)
                    .platformSettingHost(App.getInstance().certHosts)
                    .platformSettingPort(Integer.parseInt(App.getInstance().wsHosts))
                    .eventLoopGroup(new PriceEventHandler())
                    .build());
            if(App.getInstance().useBackupService){
                // The backup path asks for an empty quote list and fetches symbols and products
                // only after the session is up.
                Single.wrap(clientGuest.requestQuote(new ArrayList<>())).subscribe(x -> {
                    // The session is published as pushService before subscribing to prices, so the
                    // disconnect handler can stop and close it.
                    service.app.pushService = clientGuest;
                    service.app.autoLogin = false;
                    service.app.guestPriceConnected = true;

                    clientGuest.subscribePriceUpdates(service.guestPriceConsumer);
                    loadSymbols(service, clientGuest);
                }, error -> {
                    error.printStackTrace();
                    service.app.autoLogin = false;
                    App.getInstance().incrementTimeIndex();
                });
            }else{
                // The main path quotes the currently cached contract codes and also subscribes
                // server events.
                Single.wrap(clientGuest.requestQuote(QuoteManager.getInstance().contractCodes)).subscribe(x -> {
                    Logger.log("clientGuest login success " + clientGuest);

                    service.app.pushService = clientGuest;
                    service.app.autoLogin = false;
                    service.app.guestPriceConnected = true;

                    clientGuest.subscribePriceUpdates(service.guestPriceConsumer);
                    clientGuest.subscribeEvents(service.serverEventConsumer::accept);

                    List<String> contractCodes = QuoteManager.getInstance().contractCodes;
                    List<ProductInfo> prdInfos = clientGuest.getContractList();
                    // The (7, 3) message carries the whole contract list; the (7, 1) message gets
                    // one price record per cached code, in list order.
                    ServerMessage sm1 = new ServerMessage(7, 3);
                    sm1.add(prdInfos);
                    service.enqueue(sm1);

                    ServerMessage sm = new ServerMessage(7, 1);
                    System.out.println("[debug] contractCodes " + contractCodes);
                    for(int i = 0; i < contractCodes.size(); i++){
                        TagRecord priceInfo = clientGuest.getPriceInfo(contractCodes.get(i));
                        System.out.println("[debug] priceInfo " + priceInfo);
                        sm.add(priceInfo);
                    }
                    service.enqueue(sm);

                    // Events 80 and 82 are posted only after both messages have been queued.
                    EventBus.getDefault().post(new MessageEvent<>(80, null));
                    EventBus.getDefault().post(new MessageEvent<>(82, null));
                }, error -> {
                    error.printStackTrace();
                    service.app.autoLogin = false;
                    App.getInstance().incrementTimeIndex();
                });
            }

        }catch (Exception e) {
            e.printStackTrace();
            service.app.autoLogin = false;
            App.getInstance().incrementTimeIndex();
        }finally {
            // Event 85 with false is posted whenever connect returns, which can come before the
            // asynchronous quote result.
            EventBus.getDefault().post(new MessageEvent<>(85, false));
        }
    }

    /**
     * Fetches the chart-code mapping, turns each entry into a Product, saves them all, then queues
     * the contract and price messages. A null reply reissues the request at once.
     */
    private void loadProducts(FxMobileTraderService service, ServiceContract clientGuest) {
        clientGuest.requestChartCodeMapping((x, e) -> {
            System.out.println("debug PriceAgentConnectionProcessor2 reply=" + x +", error=" + e);
            if(x!=null){
                List<NameValue> item = x.getMapping();

                List<Product> productList = new ArrayList<>();
                for (int i = 0; i < item.size(); i++) {
                    NameValue S = item.get(i);
                    String productCode = S.getChart();
                    String productName = S.getContract();
                    String productName2 = productName;

                    // The icon path is host + "static/img/" + chart code + ".png", e.g. host H and
                    // code "c1" give H + "static/img/c1.png".
                    String iconMount = App.getInstance().getCurrentHost() + "static/img/";
                    String iconSuffix = ".png";
                    String iconPath = iconMount + productCode + iconSuffix;
                    Product productModel = new Product(productName, productName2, productName, productName, productName, productCode, iconPath, true, 1, Long.valueOf(i),0, null);
                    productList.add(productModel);
                    // Both maps are keyed by contract name: symbolNames holds the chart code and
                    // symbolCodes holds the icon path.
                    App.getInstance().symbolNames.put(productName2, productCode);
                    App.getInstance().symbolCodes.put(productName2, iconPath);
                }// end for loop

                // All products are saved in one batch after the loop, so a failure partway through
                // the loop saves none of them.
                ProductRepository.saveProducts(productList);

                List<String> contractCodes = QuoteManager.getInstance().getContractCodes();
                List<ProductInfo> prdInfos = clientGuest.getContractList();
                ServerMessage sm1 = new ServerMessage(7, 3);
                sm1.add(prdInfos);
                service.enqueue(sm1);

                ServerMessage sm = new ServerMessage(7, 1);

                for(int i = 0; i < contractCodes.size(); i++){
                    TagRecord priceInfo = clientGuest.getPriceInfo(contractCodes.get(i));
                    sm.add(priceInfo);
                }
                service.enqueue(sm);

                EventBus.getDefault().post(new MessageEvent<>(80, null));
                EventBus.getDefault().post(new MessageEvent<>(82, null));
            } else {
                loadProducts(service, clientGuest);
            }
        });
    }


}
