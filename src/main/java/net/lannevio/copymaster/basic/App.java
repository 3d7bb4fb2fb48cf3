/*
 * Application subclass that holds the app's process-wide state: the singleton set in onCreate, the
 * current login, comma-separated host lists picked by rotating counters, and many feature and
 * display flags. It also builds shared objects on first use: the OkHttp/Retrofit client, the
 * greenDAO session and the display metrics. Each background thread wakes once a second, reads the
 * connection flags and posts EventBus MessageEvents so other components reconnect. Each start
 * method creates its thread only when none is held, and each stop method sets the thread's flag
 * and drops the reference. Clearing the login on logout turns the connection check over to its
 * guest branch.
 */
package net.lannevio.copymaster.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.tencent.bugly.crashreport.CrashReport;

import common.chat.util.account.ChatAccountHelper;
import common.chat.util.setup.ChatSetup;
import app.trade.RequestService;
import app.trade.ServiceContract;
import app.trade.TradingClient4;
import app.trade.TradingServiceApi;
import app.account.PasswordControl;
import app.model.TradeRequest;
import app.model.StatusEvent;

import net.lannevio.marketmaster.appdemo2.R;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.lannevio.copymaster.core.store.QuoteManager;
import net.lannevio.copymaster.bean.AccountDefaultInfo;
import net.lannevio.copymaster.bean.LoginParam;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.chat.dialog.LoginPointDialog;
import net.lannevio.copymaster.common.config.ShareConfig;
import net.lannevio.copymaster.helpers.ConvertUtils;
import net.lannevio.copymaster.helpers.LocaleUtils;
import net.lannevio.copymaster.helpers.Logger;
import net.lannevio.copymaster.MFConnection.service.TraderConnection;
import net.lannevio.copymaster.MFConnection.service.processor.ProcessorReply;
import net.lannevio.tickcopy.sqlite.DaoMaster;
import net.lannevio.tickcopy.sqlite.DaoSession;
import net.lannevio.copymaster.sqlite.Mt5Order;
import net.lannevio.copymaster.sqlite.Position;
import net.lannevio.copymaster.sqlite.Product;
import net.lannevio.copymaster.sqlite.TransitionHistory;

import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class App extends Application {

    /**
     * Filled on the first getDisplayMetrics call and reused after that.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Stay 0 until initServices runs updateScreenMetrics.
     */
    private int screenWidth;
    private int screenHeight;
    public String certHosts;
    public SingleSource<TradeRequest> loginSource;
    public TradingClient4 mainService;
    public RequestService backupService;
    public ServiceContract pushService;

    public PasswordControl quoteService;

    public boolean autoLogin = false;

    public boolean guestPriceConnected = false;

    public String pendingMessage = "";

    public boolean demoMode = false;

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * A non-null loginParam is the only sign of a logged-in user; guests and logged-out users both
     * give false here.
     */
    public boolean isLoggedIn() {
        return loginParam != null;
    }



    public String apiHosts;
    private String pushToken;
    public String wsHosts;
    public String tradeHosts;
    public String mfHosts;
    public String webHosts;
    public String webUrls;
    public String serverHosts;
    public String demoHosts;
    public LoginParam savedLoginParam;
    /**
     * Only stores the value; nothing here saves it or starts connections, so callers do that
     * themselves.
     */
    public void setLoginParam(LoginParam loginParam) {
        this.loginParam = loginParam;
    }
    /**
     * Clears the login first, so isLoggedIn turns false at once and the connection check moves to
     * its guest branch on its next tick.
     */
    public void doLogout(boolean autoLogin) {
        this.setLoginParam(null);
        if(this.clearOnLogout) {
            this.loginParam = null;

            // Only when clearOnLogout is set are the polling thread stopped and the quote store
            // reset; otherwise both stay as they were.
            this.stopConnectionCheck();
            QuoteManager mgr = QuoteManager.getInstance();
            mgr.reset();
        }
        // The chat account and the data cache are cleared on every logout, whatever clearOnLogout
        // says; autoLogin is passed through to DataCache.
        ChatAccountHelper.setAccount(null, null);
        DataCache.onLogout(autoLogin);
    }


    /**
     * Cancels queued and running calls on the shared client and closes its pooled connections; it
     * does nothing if getRetrofit has never built a client.
     */
    public void cancelAllRequests() {
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
            okHttpClient.connectionPool().evictAll();
        }
    }


    public TraderConnection mfService = null;


    public boolean connectionChecking = false;
    public boolean quoteServiceRunning = false;
    public boolean fileServiceRunning = false;
    public boolean reconnecting = false;
    public boolean notifyOnConnect = false;
    public boolean pendingDisconnect = false;
    public boolean sessionExpired = false;
    public boolean logoutInProgress = false;
    public int retryIndex = 0;

    public int retryCount;
    public String clientId;
    public String clientSecret;
    public String tokenUrl;
    public boolean loggingIn = false;
    public boolean mfConnected = false;

    public boolean imLoggingIn = false;

    /**
     * Reads the state of the AppLifecycleCallbacks registered in onCreate.
     */
    public Boolean isInBackground() {
        return AppLifecycleCallbacks.isInBackground();
    }
    /**
     * 查看链接是否存活
     */
    public boolean isHostReachable(int timeout) throws Exception {
        boolean reachable = false;
        ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Without an active or connecting network the method returns false and does no DNS lookup.
        if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            // The whole mfHosts string is resolved as one host name; a lookup failure throws out
            // of the method, and isReachable blocks for up to the given timeout in milliseconds.
            InetAddress inetAddress = InetAddress.getByName(mfHosts);
            reachable = inetAddress.isReachable(timeout);

            if (reachable) {
                Logger.debug("host reachable");
            } else {
                Logger.debug("host not reachable");
            }
        } else {
            reachable = false;
        }
        return reachable;
    }
    public boolean reloginPending = false;

    public boolean dirty = false;
    public Date lastActiveTime = new Date();
    public String primaryHosts = "";
    public String secondaryHosts = "";
    public ArrayList<ServerAddress> primaryServers = new ArrayList<ServerAddress>(20);
    public ServerAddress primaryServer = null;
    public ArrayList<ServerAddress> secondaryServers = new ArrayList<ServerAddress>(20);
    public ServerAddress secondaryServer = null;
    public int serverIndex = 0;
    public int accountLimit = 0;
    public int maxCount = 0;
    public AccountDefaultInfo defaultMarginType = AccountDefaultInfo.USABLE_MARGIN;
    public String closingOrderNo = null;
    public HashMap<String, String> symbolNames = new HashMap<String, String>();
    public HashMap<String, String> symbolCodes = new HashMap<String, String>();

    public HashMap<String, String> serverSettings = new HashMap<String, String>();
    public HashMap<String, String> clientSettings = new HashMap<String, String>();
    public HashMap<String, String> urlSettings = new HashMap<String, String>();

    public static App instance;

    public static App getInstance() {
        return instance;
    }

    /**
     * null means guest; getLoginType, isGuest and isLoggedIn all branch on this.
     */
    private LoginParam loginParam = null;
    /**
     * -1 until setLoginMode is called.
     */
    private int loginMode = -1;

    /**
     * Static, so every App reference shares one database session.
     */
    private static DaoSession daoSession;
    private static DaoMaster daoMaster;

    private Retrofit retrofit = null;
    private OkHttpClient okHttpClient = null;


    private boolean initialized = false;

    /**
     * The thread only reads the flag after its one-second sleep, so it can run one more tick after
     * this returns.
     */
    public void stopConnectionCheck() {
        if (this.connectionCheckThread != null) {
            this.connectionCheckThread.stopped = true;
            this.connectionCheckThread = null;
        }
    }



    /**
     * "0" is the guest type; HeaderInterceptor sends this value on every HTTP request.
     */
    public String getLoginType() {
        if (loginParam == null) {
            return "0";
        }
        return loginParam.getType();
    }

    public LoginParam getLoginParam() {
        return loginParam;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    /**
     * Synchronized so that two threads cannot each create a session; the master is made first if
     * needed.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }


    /**
     * Watchlist symbols come first, then the quote symbols, and each product is looked up in
     * ProductRepository.
     */
    public List<Product> getViewableProducts() {
        List<String> symbols = new ArrayList<String>();
        symbols.addAll(QuoteManager.getInstance().watchlistSymbols);
        symbols.addAll(QuoteManager.getInstance().symbols);
        // distinct keeps the first occurrence in order, so with watchlist [B,A] and symbols [A,C]
        // the result is B, A, C.
        List<String> newSymbols = (List)symbols.stream().distinct().collect(Collectors.toList());
        Map<String, Product> map = new LinkedHashMap<>();
        List<Product> products = new ArrayList<Product>();
        for (int i = 0; i < newSymbols.size(); i++) {
            Product product = ProductRepository.findProduct(newSymbols.get(i));
            // Products whose viewable flag is off are left out, so the list can be shorter than
            // the symbol list.
            if (product.getIsViewable()) {
                products.add(product);
            }
        }
        return products;
    }

    public String getProductListUrl() {
        return this.getCurrentHost() + "trans/getProductList";
    }


    /**
     * Advances the index that getCurrentMfHost and getCurrentWebUrl use to pick a host.
     */
    public void incrementTimeIndex() {
        timeIndex++;
    }


    /**
     * Grows without limit; the readers take it modulo the host count.
     */
    private int timeIndex = 0;

    /**
     * Creates the database on first call and caches it in the static field.
     */
    public DaoMaster getDaoMaster() {

        if (daoMaster == null) {
            String n = getString(R.string.app_name);
            // The file name comes from the app_name string, for example "X_trade.db"; greenDAO's
            // DevOpenHelper drops and recreates its tables when the schema version changes.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(App.instance, n + "_trade.db", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());

        }
        return daoMaster;
    }

    /**
     * Measured once from the default display, so later size or rotation changes are not picked up.
     */
    public DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics;
    }
    /**
     * Example: apiHosts "a,b,c" with hostIndex 4 gives 4 % 3 = 1, so "b"; apiHosts must be set
     * before this is called.
     */
    public String getCurrentHost() {
        String[] hosts = apiHosts.split(",");
        return hosts[hostIndex % hosts.length];
    }

    /**
     * Moves to the next API host; getRetrofit keeps its old base URL until resetRetrofit is
     * called.
     */
    public void incrementHostIndex() {
        hostIndex++;
    }
    private int hostIndex = 0;

    // The backup service is used while useBackupService is set.
    public TradingServiceApi getTradingApi() {
        return useBackupService ? backupService : mainService;
    }

    /**
     * Example: mfHosts "m1,m2" with timeIndex 3 gives "m2".
     */
    public String getCurrentMfHost() {
        String[] hosts = mfHosts.split(",");
        return hosts[timeIndex % hosts.length];
    }

    /**
     * Uses the same timeIndex as getCurrentMfHost, so both lists rotate together.
     */
    public String getCurrentWebUrl() {
        String[] hosts = webUrls.split(",");
        return hosts[timeIndex % hosts.length];
    }


    public boolean showSound = true;
    public boolean showVibrate = true;
    public boolean showLocation = true;

    public boolean keepAlive = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so that classes in the secondary dex files can be
        // loaded when onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the init calls below and the logout check reach the app through
        // getInstance.
        instance = this;
        LocaleUtils.init(this);
        this.registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
        Utils.init(this);
        ShareConfig.init(this);
        ChatSetup.init( this);
        // A chat login left from an earlier run is ended through the normal logout path at
        // startup.
        if (EMClient.getInstance().isLoggedInBefore()) {
            App.getInstance().logout();
        }


        // permitAll turns off StrictMode thread checks, so blocking calls on the main thread are
        // not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Errors that RxJava cannot deliver are printed instead of going to its default handler,
        // which rethrows them and ends the process.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }


    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Built once from the API host current at the first call; call resetRetrofit to rebuild it
     * after the host changes.
     */
    public Retrofit getRetrofit() {
        if (retrofit == null) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
            HeaderInterceptor interceptor = new HeaderInterceptor();
            // The scheme of this host decides which of the two client setups is used.
            String host = App.getInstance().getCurrentHost();

            try {
                URI uri = new URL(host).toURI();
                // Only https hosts get an explicit TLS spec list; plain hosts keep OkHttp's
                // default connection specs.
                if("https".equals(uri.getScheme())) {
                    okHttpClient = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .addInterceptor(interceptor)
                            .addInterceptor(logging)
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)//1.ConnectionPool中的参数maxIdleConnections代表连接池中保持连接的最大个数 2.keepAliveDuration代表每个连接的最大存活时间
                            .connectionPool(
                                    new ConnectionPool(32, 5L, TimeUnit.MINUTES))
                            .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS))
                            .build();
                } else {
                    okHttpClient = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .addInterceptor(interceptor)
                            .addInterceptor(logging)
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .connectionPool(
                                    new ConnectionPool(32, 5L, TimeUnit.MINUTES))
                            .build();
                }
            } catch (URISyntaxException e) {
                // If the host cannot be parsed, no new client is built here and the method returns
                // null when no client exists yet.
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Retrofit is only built around a client that exists, and the same client is then used
            // by cancelAllRequests.
            if (okHttpClient != null) {
                retrofit = new Retrofit.Builder()
                        .client(okHttpClient)
                        .baseUrl(host)
                        .addConverterFactory(GsonConverterFactory.create(ConvertUtils.INSTANCE.getGson()))
                        // Callbacks on the main thread, as Retrofit does on Android.
                        .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                        .build();
            }
        }
        return retrofit;
    }

    /**
     * Only clears the cached Retrofit; the OkHttp client stays in place until the next getRetrofit
     * call replaces it.
     */
    public void resetRetrofit() {
        retrofit = null;
    }

    /**
     * Caches the pixel size in screenWidth and screenHeight for their getters.
     */
    private void updateScreenMetrics() {
        displayMetrics = getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    public void initServices() {
        // The flag makes initServices run only once per process, whatever the number of callers.
        if (initialized) {
            return;
        }
        initialized = true;
        ProductRepository.load();
        CrashReport.initCrashReport(this, "", false);
        updateScreenMetrics();
        Glide.get(this);
        ShareConfig.init(this);
    }

    /**
     * Uses the server picked by switchServer, so switchServer must have set it first; with primary
     * url "h1" this gives "h1/web/accountbalance.asp?".
     */
    public String getAccountBalanceUrl() {
        if (demoMode) {
            return secondaryServer.url + "/demo/accountbalance.asp?";
        }
        return primaryServer.url + "/web/accountbalance.asp?";
    }


    /**
     * Same as doLogout(true), with true passed on to DataCache.onLogout.
     */
    public void logout() {

        doLogout(true);

    }


    /**
     * True for no login and for login type "0", which agrees with getLoginType.
     */
    public boolean isGuest() {
        if (loginParam == null) {
            return true;
        }
        return loginParam.getType().equals("0");
    }


    public boolean connectionCheckEnabled = true;
    public ConnectionCheckThread connectionCheckThread = null;

    /**
     * Counts down in 1000 ms steps and calls the listener once when the count reaches zero, then
     * stops.
     */
    class TimeoutThread extends Thread {
        public boolean stopped = false;
        public long remainingMillis = 10000;
        TimeoutListener listener = null;
        public TimeoutThread(long millis, TimeoutListener l) {
            this.listener = l;
            this.remainingMillis = millis;
        }
        @Override
        public void run() {
            while (!this.stopped) {
                // The count drops before each sleep, so 3000 reaches 0 on the third pass and the
                // listener fires after about three seconds.
                this.remainingMillis = this.remainingMillis - 1000;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (this.remainingMillis == 0) {
                    this.listener.timeout();
                    this.stopped = true;
                }
            }
        }
    }
    public interface TimeoutListener {
        void timeout();
    }
    /**
     * Stops the countdown before it fires; the listener is then not called.
     */
    public void stopTimeout() {
        if (this.timeoutThread != null) {
            this.timeoutThread.stopped = true;
            this.timeoutThread = null;
        }
    }
    public TimeoutThread timeoutThread = null;
    /**
     * Ignored while a countdown is held, so a second call cannot start another timer or replace
     * the listener.
     */
    public void startTimeout(long millis, TimeoutListener l) {
        if (this.timeoutThread == null) {
            this.timeoutThread = new TimeoutThread(millis, l);
            this.timeoutThread.start();
        }
    }


    /**
     * Once a second, reads the shared login and connection flags and posts reconnect events; it
     * changes no connection itself.
     */
    class ConnectionCheckThread extends Thread {
        public boolean stopped = false;
        public Activity activity;
        public ConnectionCheckThread(Activity activity) {
            this.activity = activity;
        }
        @Override
        public void run() {
            while (!this.stopped) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.debug("ConnectionCheckThread  isLoggingIn " + loggingIn + " isLogin() " + isLoggedIn() + " isMFConnected " + mfConnected + " isGuestPriceConnected " + guestPriceConnected );
                // Nothing is posted while a login is in progress.
                if(!loggingIn) {
                    if (isLoggedIn()) {
                        // A pending relogin is handled by itself on this tick: event 70 is posted
                        // and the chat and MF checks wait for the next tick.
                        if(reloginPending) {
                            reloginPending = false;
                            EventBus.getDefault().post(new MessageEvent<>(70, true));
                            continue;
                        }
                        // The chat login starts only when reconnectChat is on and the chat client
                        // reports that it is disconnected.
                        if (App.getInstance().reconnectChat && !EMClient.getInstance().isConnected()) {
                            // imLoggingIn stops a second chat login from starting before the first
                            // one calls back; both callbacks clear it.
                            if(!imLoggingIn) {
                                imLoggingIn = true;
                                ChatAccountHelper.login(activity, loginParam.getIMUserName(), new ChatAccountHelper.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        imLoggingIn = false;
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        imLoggingIn = false;
                                    }
                                });
                                continue;
                            }
                        }
                        // Event 69 is posted on every tick until mfConnected is set, so the
                        // receiver may see it many times.
                        if(!mfConnected) {
                            Logger.debug("NOTIFY_RECONNECT_MF 6");
                            EventBus.getDefault().post(new MessageEvent<>(69, false));
                        }
                        continue;
                    }

                    // Guests get event 67 only while the app is in the foreground and the guest
                    // price feed is down.
                    if (!guestPriceConnected && !isInBackground()) {
                        Logger.debug("NOTIFY_CONNECTION_GUEST_PRICEAGENT");
                        EventBus.getDefault().post(new MessageEvent<>(67, ""));
                    }
                }
            }
        }
    }


    /**
     * Only one check thread is started; the activity is kept for the chat login.
     */
    public void startConnectionCheck(Activity activity) {
        if (this.connectionCheckThread == null) {
            this.connectionCheckThread = new ConnectionCheckThread(activity);
            this.connectionCheckThread.start();
        }
    }
    public HostCheckThread hostCheckThread = null;
    /**
     * Checks once a second whether the MF host answers, with a one-second timeout.
     */
    class HostCheckThread extends Thread {
        public boolean stopped = false;
        public Activity activity;
        public HostCheckThread(Activity activity) {
            this.activity = activity;
        }
        @Override
        public void run() {
            while (!this.stopped) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    boolean hostReachable = isHostReachable(1000);
                    if(!hostReachable) {
                        if (!loggingIn) {

                        }
                    }
                } catch (Exception e) {
                    // Any lookup or network error is printed and the loop goes on to the next
                    // second.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Like stopConnectionCheck, the thread ends only after its current sleep and check.
     */
    public void stopHostCheck() {
        if (this.hostCheckThread != null) {
            this.hostCheckThread.stopped = true;
            this.hostCheckThread = null;
        }
    }
    public void startHostCheck(Activity activity) {
        if (this.hostCheckThread == null) {
            this.hostCheckThread = new HostCheckThread(activity);
            this.hostCheckThread.start();
        }
    }

    public String serverHostsPort;
    public String demoHostsPort;


    /**
     * True only when the number of distinct symbols in defaults plus the watchlist is below
     * accountLimit; with limit 5, defaults [A,B] and watchlist [B,C] that is 3, so true, and with
     * limit 0 it is always false.
     */
    public Boolean canAddAccount(List<String> defaults) {
        List<String> symbols = new ArrayList<String>();
        symbols.addAll(defaults);
        symbols.addAll(QuoteManager.getInstance().watchlistSymbols);
        List<String> newSymbols = (List)symbols.stream().distinct().collect(Collectors.toList());
        if(App.getInstance().accountLimit <= newSymbols.size()) {
            return false;
        } else {
            return true;
        }
    }
    public Boolean canAddDefaultAccount() {
         return this.canAddAccount(QuoteManager.getInstance().symbols);
    }

    /**
     * True when the symbol is in either the quote list or the watchlist.
     */
    public Boolean isSymbolSubscribed(String symbol) {
        List<String> symbols = new ArrayList<String>();
        symbols.addAll(QuoteManager.getInstance().symbols);
        symbols.addAll(QuoteManager.getInstance().watchlistSymbols);
        if (((List) symbols.stream().distinct().collect(Collectors.toList())).contains(symbol)) {
            return true;
        }
        return false;
    }

    /**
     * Scans every cached order and gives true if any order's symbol is in the list.
     */
    public Boolean hasOrderForSymbols(List<String> symbols) {
        Boolean b = false;
        List<Mt5Order> cachedOrder =  DataCache.instance.getOrders();
        for (int i = 0; i < cachedOrder.size(); i++) {
            if(symbols.contains(cachedOrder.get(i).getSymbol())) {
                b=true;
            }
        }
        return b;
    }
    /**
     * Same scan as hasOrderForSymbols, over cached positions.
     */
    public Boolean hasPositionForSymbols(List<String> symbols) {
        Boolean b = false;
        List<Position> cachedPosition =  DataCache.instance.getPositions();
        for (int i = 0; i < cachedPosition.size(); i++) {
            if(symbols.contains(cachedPosition.get(i).getSymbol())) {
                b=true;
            }
        }
        return b;
    }

    /**
     * Updates the in-memory history first, then saves it to the database.
     */
    public void saveTransitionHistory(TransitionHistory history) {
        QuoteManager.getInstance().updateHistory(history);
        ProductRepository.saveTransaction(history);
    }

    // Marks the history entry as failed with a status code chosen from the reply status and order type.
    public void handleOrderStatus(int orderType, StatusEvent event, TransitionHistory history) {
        // The reply carries only a status code and a null payload; it is sent to listeners as
        // event 96.
        ProcessorReply reply = new ProcessorReply();
        if (event.getStatus() == 0) {
            // With status 0 the code depends on the order type: 0 gives 704 and 1 gives 607; any
            // other type leaves the status fields and the reply code unset but still saves and
            // posts.
            if (orderType == 0) {
                history.setiStatus(0);
                history.setiStatusMsg(704);
                reply.setStatusCode("704");
            } else if (orderType == 1) {
                history.setiStatus(0);
                history.setiStatusMsg(607);
                reply.setStatusCode("607");
            }
        } else if (event.getStatus() == 3) {
            // Status 3 gives 918 and every other non-zero status gives 917; each branch sets
            // iStatus to 0.
            history.setiStatus(0);
            history.setiStatusMsg(918);
            reply.setStatusCode("918");
        } else {
            history.setiStatus(0);
            history.setiStatusMsg(917);
            reply.setStatusCode("917");
        }
        // The entry gets a new update time before it is saved.
        history.dateLastUpdate = Calendar.getInstance().getTime();
        ProductRepository.saveTransaction(history);
        reply.setPayload(null);
        EventBus.getDefault().post(new MessageEvent<>(96, reply));
    }

    /**
     * Needs the connectivity and telephony services from the context.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        int networkType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
        String typeName;
        if (networkType != 1 && networkType != 2) {
            if (networkType != 3 && networkType != 10) {
                typeName = "";
            } else {
                typeName = "";
            }
        } else {
            typeName = "";
        }
        // Type 1 is Wi-Fi and type 0 is mobile; since typeName is "" on every path, a mobile
        // network returns "2G enabled", and any other type returns null.
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == 1) {
                return "Wifi enabled";
            }
            if (activeNetworkInfo.getType() == 0 && typeName == "") {
                return "2G enabled";
            }
            if (activeNetworkInfo.getType() == 0 && typeName == "") {
                return "3G enabled";
            }
            if (activeNetworkInfo.getType() == 0 && typeName == "Unknown") {
                return "Mobile unknown enabled";
            }
            return null;
        }
        return "No internet is available";
    }

    public boolean pendingLogin = true;
    public boolean pendingLogout = false;

    public HashMap<String, Boolean> timeInForceFlags = new HashMap<String, Boolean>();


    /**
     * On API 24 and above the list is built in the order today (2), Friday (0), GTC (1); a flag
     * missing from the map counts as true.
     */
    public ArrayList<TimeInForceOption> getTimeInForceOptions(Context context) {
        ArrayList<TimeInForceOption> list = new ArrayList<TimeInForceOption>();
        // Map.getOrDefault needs API 24, so older devices get an empty list.
        if (Build.VERSION.SDK_INT >= 24) {
            Boolean flag = App.getInstance().timeInForceFlags.getOrDefault("TODAY", true);
            if (flag) {
                list.add(new TimeInForceOption(2, context.getString(net.lannevio.marketmaster.appdemo2.R.string.today)));
            }
            flag = App.getInstance().timeInForceFlags.getOrDefault("FRIDAY", true);
            if (flag) {
                list.add(new TimeInForceOption(0, context.getString(net.lannevio.marketmaster.appdemo2.R.string.friday)));
            }
            flag = App.getInstance().timeInForceFlags.getOrDefault("", true);
            if (flag) {
                list.add(new TimeInForceOption(1, context.getString(net.lannevio.marketmaster.appdemo2.R.string.gtc)));
            }
        }
        return list;
    }

    public boolean confirmDelete = true;
    public boolean confirmClose = true;


    public boolean showOpenAll = true;
    public boolean showClosedAll = true;

    public boolean showPendingcloseorders;

    public boolean showPendingorders = true;
    public boolean showPendingCloseOrders = true;

    public boolean autoConfirm = true;
    public boolean allowMarketOrder = true;
    public boolean allowLimitOrder = true;
    public boolean allowStopOrder = true;
    public List<LoginPointDialog> chatRooms = new ArrayList<>();

    /**
     * Picks the host at serverIndex from each "host:port" list, then moves the index on so the
     * next call takes the next entry.
     */
    public void switchServer() {
        String[] primaryUrl = this.primaryHosts.split(",");
        String[] enhancedInfo;
        if (!this.primaryHosts.isEmpty() && primaryUrl.length >= 1) {
            // Example: primaryHosts "h1:80,h2:81" with serverIndex 1 gives ServerAddress("h2",
            // "81").
            enhancedInfo = primaryUrl[this.serverIndex % primaryUrl.length].split(":");
            this.primaryServer = new ServerAddress(enhancedInfo[0], enhancedInfo[1]);
        }

        String[] secondaryUrl = this.secondaryHosts.split(",");
        // An empty list leaves the current server unchanged.
        if (!this.secondaryHosts.isEmpty() && secondaryUrl.length >= 1) {
            enhancedInfo =  secondaryUrl[this.serverIndex % secondaryUrl.length].split(":");
            this.secondaryServer = new ServerAddress(enhancedInfo[0], enhancedInfo[1]);
        }

        ++this.serverIndex;
    }



    /**
     * A host and port pair taken from one "host:port" entry.
     */
    public static class ServerAddress {
        public String url = null;
        public String port = null;

        public ServerAddress(String url, String port) {
            this.url = url;
            this.port = port;
            String toString = this.toString();
        }

        /**
         * Two addresses are equal when both url and port match.
         */
        public boolean equals(Object obj) {
            ServerAddress other = (ServerAddress)obj;
            return this.url.equals(other.url) && this.port.equals(other.port);
        }

        public String toString() {
            return "LoginInfo{sURL='" + this.url + '\'' + ", sPort='" + this.port + '\'' + '}';
        }
    }


    public boolean useBackupService = false;

    public boolean reconnectChat = true;


    public boolean clearOnLogout = false;

    public boolean showWatchlist = true;
    public boolean showChart = true;
    public boolean showNews = true;
    public boolean showAlerts = true;
    public boolean showHistory = true;
    public boolean showPositions = true;
    public boolean showOrders = true;
    public boolean showQuotes = true;
    public boolean showAccount = true;
    public boolean showSettings = true;
    public boolean showTrade = true;
    public boolean showDepth = true;
    public boolean showLogs = true;
    public boolean showHelp = true;
    public boolean showNotice = true;
    public boolean showTutorial = true;
    public boolean showRate = true;
    public boolean showPush = true;

    public boolean autoRefresh = true;
    public boolean autoReconnect = true;
    public boolean autoSync = true;
    public boolean autoSave = true;

    public boolean confirmOrders = true;

    public boolean allowHedging = true;
    public boolean allowPartialFill = true;
    public boolean allowTrailing = true;

    public boolean showSwap = true;
    public boolean showMargin = true;
    public boolean showEquity = true;
    public boolean showBalance = true;
    public boolean showFreeMargin = true;
    public boolean showProfit = true;
    public boolean showMarginLevel = true;

    public boolean debugMode = false;
    public boolean rememberLogin = true;

    // Set from the remote configuration by WelcomeActivity: the chart feed's host and port, the
    // demo-account and forgot-password pages by language, and the module flags.
    public String streamHosts = "";
    public String chart_port = "0";
    public HashMap<String, String> accountTypes = new HashMap<String, String>();
    public HashMap<String, String> statusTypes = new HashMap<String, String>();
    public HashMap<String, String> orderTypes = new HashMap<String, String>();
    public boolean showBadge = true;
    public boolean showSpread = true;
    public boolean showCommission = true;
    public boolean showQuote = true;
    public boolean showLiveStreaming = true;
    public boolean showEconNewsDummy = true;
    public boolean showPositionSummary = true;
    public boolean showExecutedOrders = true;
    public boolean showOnlineStatement = true;
    public boolean showForgotPassword = true;
    public boolean showLiquidationAll = true;
    public boolean enableMultiAsset = false;
    public boolean isConnectMaFxserver = false;
    public boolean isConnectEmclient = true;
    public boolean showDisplayPhone = true;
    public boolean showDisplayAddress = true;
    public boolean showDisplayExtraPolicy = false;
    public boolean showDisplayWebsite = false;

}
