/*
 * Runs an Android service that sits between bound app components and a trade-server connection:
 * clients send Messages through the Messenger returned from onBind, and MessageHandler routes each
 * one by its what value to a MessageProcessor registered in onCreate. Data going the other way
 * travels as ServerMessage objects on a shared LinkedBlockingQueue, which one ResponseThread
 * drains into the BaseHandler registered under each message's key. The event consumers turn
 * trading-library events into such messages, update stored transition history and post numbered
 * MessageEvents on EventBus. onCreate must run before the consumers or connect are used, because
 * they read the app field and the maps it fills.
 */
package net.lannevio.copymaster.MFConnection.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

import app.client.trade.AccountUpdateEvent;
import app.trade.ConnectionEvent;
import app.client.trade.LiquidationUpdateEvent;
import app.client.trade.LoginEvent;
import app.client.trade.LogoutEvent;
import app.client.trade.OrderUpdateEvent;
import app.trade.PositionUpdateEvent;
import app.trade.SystemMessageEvent;
import app.model.BatchPlan;
import app.model.ExecutionRecord;
import app.model.OrderSettings;
import app.model.PositionBase;
import app.trade.OpenPositionImpl;
import app.model.ReportGroup;
import app.model.ScheduledEvent;
import app.model.ClientUpdate;
import app.model.TagListHolder;
import app.model.TradingSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.lannevio.copymaster.MFConnection.service.handler.BaseHandler;
import net.lannevio.copymaster.MFConnection.service.handler.CancelledOrderHandler;
import net.lannevio.copymaster.MFConnection.service.handler.ClosedPositionListHandler;
import net.lannevio.copymaster.MFConnection.service.handler.ClosedPositionSaveHandler;
import net.lannevio.copymaster.MFConnection.service.handler.ExecutedOrderHandler;
import net.lannevio.copymaster.MFConnection.service.handler.LoginResultHandler;
import net.lannevio.copymaster.MFConnection.service.handler.Mt5OrderHandler;
import net.lannevio.copymaster.MFConnection.service.handler.PositionListHandler;
import net.lannevio.copymaster.MFConnection.service.handler.PriceTickHandler;
import net.lannevio.copymaster.MFConnection.service.handler.SpreadHandler;
import net.lannevio.copymaster.MFConnection.service.handler.TradeDateHandler;
import net.lannevio.copymaster.MFConnection.service.handler.UserHandler;
import net.lannevio.copymaster.MFConnection.service.processor.AddMarketOrderProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.AddPendingOrderProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.ChangePasswordProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.CloseMarketOrderBulkProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.CloseMarketOrderProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.GetCancelledOrderProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.GetClosePositionProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.GetExecutedOrderProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.GetPriceInfoProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.LoginProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.LogoutProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.MessageProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.ModifyMarketOrderProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.ModifyPendingOrderProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.PriceAgentConnectionProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.PriceAgentDisconnectionProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.RemovePendingOrderProcessor;
import net.lannevio.copymaster.MFConnection.service.processor.UpdateWatchlistProcessor;
import net.lannevio.copymaster.core.util.DateConverter;
import net.lannevio.copymaster.connection.message.ServerMessage;
import net.lannevio.copymaster.core.monitor.ConnectionMonitor;
import net.lannevio.copymaster.core.store.QuoteManager;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.helpers.Logger;
import net.lannevio.copymaster.sqlite.TransitionHistory;
import net.lannevio.marketmaster.appdemo2.R;

import org.greenrobot.eventbus.EventBus;

public class FxMobileTraderService extends Service implements ConnectionCallback {

	private static final int DEFAULT_LIMIT = 10;
	final private String tag = "FxMobileTraderService";
	public Messenger messenger;
	public ConnectionMonitor monitor;
	public TraderConnection connection;
	public boolean stopped;
	public App app;
	public boolean busy;
	public boolean stopping;
	public boolean tradeDateReceived;
    /**
     * Set to the running service in onCreate and cleared in onDestroy, so it is null both before
     * creation and after destruction.
     */
    static FxMobileTraderService instance;
	/**
	 * The queue filled by enqueue and drained by ResponseThread. connect can replace it with the
	 * queue of the previous app.mfService, so the same queue survives a reconnect.
	 */
	protected LinkedBlockingQueue<ServerMessage> responseQueue;
	protected HashMap<String, double[]> priceCache;
	/**
	 * Client Messengers that broadcast sends to. Processor 0 adds them, and it skips one that is
	 * already present, so a client that registers twice is not sent each message twice.
	 */
	protected ArrayList<Messenger> messengers;
	/**
	 * A scratch list that broadcast fills from a copy of messengers and empties again after
	 * sending.
	 */
	ArrayList<Messenger> pendingMessengers;
	Date startedAt;
	int retries;
	protected ResponseThread responseThread;
	private ScheduledExecutorService scheduler;
	public MessageHandler handler;
	/**
	 * Maps a Message.what value to the processor that MessageHandler runs. The map is filled in
	 * onCreate, so a Message that arrives before that is ignored.
	 */
	private HashMap<Integer, MessageProcessor> processors;
	/**
	 * Maps a ServerMessage key to the handler that ResponseThread calls. Each key has its own
	 * handler instance, even where two keys share a handler class.
	 */
	private HashMap<String, BaseHandler> handlers;
	boolean active;
	private BroadcastReceiver screenReceiver;
	private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = (prefs, key) -> {
	};

	public ScheduledExecutorService getScheduler() {
		return this.scheduler;
	}

	public HashMap<String, BaseHandler> getHandlers() {
		return this.handlers;
	}

	/**
	 * Drains the response queue on its own thread. It doubles as the ResponseDispatcher stored on
	 * TraderConnection, and connect and onCreate read that dispatcher back and cast it to this
	 * type.
	 */
	class ResponseThread extends Thread implements ResponseDispatcher {
		private LinkedBlockingQueue<ServerMessage> queue;

		public ResponseThread(LinkedBlockingQueue<ServerMessage> queue) {
			this.queue = queue;
		}

		/**
		 * startResponseThread calls this on a thread that is still alive, so that thread keeps
		 * running but reads from the service's current queue.
		 */
		public void setQueue(LinkedBlockingQueue<ServerMessage> queue) {
			this.queue = queue;
		}

		@Override
		public void run() {
			// Checks the outer service's stopped flag on each pass. Setting stopped to true ends
			// the loop within about 500 ms, because poll waits at most that long.
			while (!FxMobileTraderService.this.stopped) {
				ServerMessage msg = null;
				try {
					// poll returns as soon as an item is queued. Its timeout only limits how long
					// the loop waits before it checks stopped again. An interrupt is swallowed and
					// leaves msg null, so the loop simply goes round again.
					msg = this.queue.poll(500, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
				}
				if (msg != null) {
					try {
						// A message whose key has no registered handler is dropped without any log
						// entry.
						BaseHandler handler = FxMobileTraderService.this.handlers.get(msg.getKey());
						if (handler != null) {
							// Locks the handler instance, so that setResponse and handleResponse
							// run as one step against any other code that also locks that handler.
							// An exception in either call is logged, and the loop carries on with
							// the next message.
							synchronized(handler) {
								try {
									handler.setResponse(msg);
									handler.handleResponse(msg);
								}
								catch (Exception e) {
									e.printStackTrace();
									Log.e(FxMobileTraderService.this.tag,e.getMessage());
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Runs once the loop has ended, so any messages still queued when stopped was set are
			// thrown away without being handled.
			this.queue.clear();
		}

		@Override
		public void wake() {
			synchronized (this) {
				this.notify();
			}
		}
	}

	/**
	 * Android builds the service on the main thread, so the no-argument Handler created here is
	 * tied to the main Looper. Every Message that a client sends through messenger is therefore
	 * processed on that thread.
	 */
	public FxMobileTraderService() {
		this.handler = new MessageHandler();
		this.messenger = new Messenger(this.handler);
		this.messengers = new ArrayList<Messenger>();
		this.processors = new HashMap<Integer, MessageProcessor>();
		this.handlers = new HashMap<String, BaseHandler>();
		this.connection = null;
		this.app = null;
		this.stopped = false;
		this.responseThread = null;
		this.responseQueue = new LinkedBlockingQueue<ServerMessage>();
		this.priceCache = new HashMap<String, double[]>(20);
		this.startedAt = new Date();
		this.retries = 0;
		this.active = true;
		this.pendingMessengers = new ArrayList<Messenger>();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients get the Messenger's binder, so each Message they send ends up in
		// MessageHandler.handleMessage.
		return this.messenger.getBinder();
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.O)
	public void onCreate() {
System.out.println("start Service~~");
		super.onCreate();

		Log.e("service", "Fx:onCreate =============");
		this.app = App.getInstance();
		instance = this;
		// Reuses a connection already held on App, so that a service created again after being
		// destroyed picks up the existing response thread rather than starting another.
		this.connection = this.app.mfService;
		if (this.connection != null) {
			// check if there is any thread running
			this.responseThread = (ResponseThread) this.connection.dispatcher;
			// A connection with no dispatcher means no response thread is attached, so the retry
			// flags on App are set from the current reconnect and logout state.
			if (this.responseThread == null) {
				this.updateRetryState();
			}
		}
		this.scheduler = Executors.newSingleThreadScheduledExecutor();
		this.processors.put(2, new LoginProcessor());
		this.processors.put(3, new LogoutProcessor());
		this.processors.put(10077, new PriceAgentConnectionProcessor());
		this.processors.put(10078, new PriceAgentDisconnectionProcessor());
		this.processors.put(6, new AddMarketOrderProcessor());
		this.processors.put(8, new CloseMarketOrderProcessor());
		this.processors.put(16, new CloseMarketOrderBulkProcessor());
		this.processors.put(7, new AddPendingOrderProcessor());
		this.processors.put(9, new ModifyMarketOrderProcessor());
		this.processors.put(10, new ModifyPendingOrderProcessor());
		this.processors.put(11, new RemovePendingOrderProcessor());
		this.processors.put(12, new GetClosePositionProcessor());
		this.processors.put(13, new GetCancelledOrderProcessor());
		this.processors.put(14, new GetExecutedOrderProcessor());
		this.processors.put(15, new ChangePasswordProcessor());
		this.processors.put(17, new UpdateWatchlistProcessor());
		this.processors.put(18, new GetPriceInfoProcessor());
		// 0 registers the client's Messenger for broadcasts; 5 tells clients the connection closed.
		this.processors.put(0, (m, s) -> { if (m.replyTo != null && !s.hasMessenger(m.replyTo)) s.addMessenger(m.replyTo); return true; });
		this.processors.put(5, (m, s) -> { s.app.mfConnected = false; s.broadcast(5, m.getData()); return true; });

		this.handlers.put("1|1", new LoginResultHandler(this));
		this.handlers.put("10|1", new UserHandler(this));
		this.handlers.put("8|7", new PositionListHandler(this));
		this.handlers.put("8|2", new Mt5OrderHandler(this));
		this.handlers.put("8|3", new ExecutedOrderHandler(this));
		this.handlers.put("8|4", new CancelledOrderHandler(this));
		this.handlers.put("7|1", new PriceTickHandler(this));
		this.handlers.put("7|3", new SpreadHandler(this));
		this.handlers.put("7|4", new PriceTickHandler(this));
		this.handlers.put("8|8", new ClosedPositionSaveHandler(this));
		this.handlers.put("8|9", new ClosedPositionListHandler(this));
		// These keys must match what ServerMessage.getKey returns on the messages that are queued,
		// or ResponseThread drops those messages.
		this.handlers.put("9|0", new TradeDateHandler(this));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// Runs the listener once by hand for DEFAULT_CONTRACT_SETTING, because registering a
		// listener does not trigger it for values that are already stored.
		this.prefListener.onSharedPreferenceChanged(prefs, "DEFAULT_CONTRACT_SETTING");
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		this.monitor = new ConnectionMonitor(this);
		try {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			this.screenReceiver = new ReceiverScreen();
			// Registration sits inside a try block, so if it fails the service still starts, and
			// the screen-off broadcast to clients is lost.
			registerReceiver(screenReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Intent _intent = new Intent(this, FxMobileTraderService.class);
			// Starts the service as well as binding it. Combined with START_STICKY in
			// onStartCommand, Android restarts it after killing it rather than letting it stop
			// when the last client unbinds.
			this.startService(_intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns App's reconnecting and logoutInProgress flags into retryIndex and sessionExpired. Both
	 * set gives 3 and true, reconnecting alone gives 2 and true, and neither gives 1 and false.
	 * When only logoutInProgress is set, none of the branches matches, and both fields keep their
	 * earlier values.
	 */
	private void updateRetryState() {
		if(app.reconnecting&&app.logoutInProgress)
		{
			this.app.retryIndex = 3;
			this.app.sessionExpired = true;
		}
		else if(app.reconnecting)
		{
			this.app.retryIndex = 2;
			this.app.sessionExpired = true;
		}
		else if(!app.reconnecting&&!app.logoutInProgress)
		{
			this.app.retryIndex = 1;
			this.app.sessionExpired = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.instance = null;
		Log.e("service", "Fx:onDestroy =============");
		// shutdownNow cancels the tasks that are still queued on the scheduler and interrupts the
		// one that is running.
		if (this.scheduler != null)
			this.scheduler.shutdownNow();
		stopForeground(true);
		unregisterReceiver(this.screenReceiver);
	}

	@Override
	public boolean stopService(Intent name) {
		Log.e("Fx", "Fx stopService =========");
		return super.stopService(name);
	}

	public void refreshContractSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		this.prefListener.onSharedPreferenceChanged(prefs, "DEFAULT_CONTRACT_SETTING");
		this.prefListener.onSharedPreferenceChanged(prefs, "CONTRACT_SEQUENCE_SORT");
	}

	public void reapplyContractSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		this.prefListener.onSharedPreferenceChanged(prefs, "DEFAULT_CONTRACT_SETTING");
		this.prefListener.onSharedPreferenceChanged(prefs, "CONTRACT_SEQUENCE_SORT");
	}

	public void startResponseThread() {
		// Cleared before the alive check, because a thread started while stopped is still true
		// would leave its loop straight away.
		this.stopped = false;
		if (this.responseThread == null || (this.responseThread != null && !this.responseThread.isAlive())) {
			System.out.println("service connection startResponseHandler new");
			// start new thread for response
			this.responseThread = new ResponseThread(this.responseQueue);
			this.responseThread.start();
		}
		// Points a reused live thread at the current responseQueue, which connect may just have
		// swapped for the previous connection's queue.
		if(this.responseThread!=null)
			this.responseThread.setQueue(this.responseQueue);
		if (this.connection != null)
			this.connection.dispatcher = this.responseThread;
	}

	public void addMessenger(Messenger messenger) {
		this.messengers.add(messenger);
	}

	public boolean hasMessenger(Messenger messenger) {
		return this.messengers.contains(messenger);
	}

	public void removeMessenger(Messenger messenger) {
		this.messengers.remove(messenger);
	}

	/**
	 * Synchronized, so two broadcasts cannot fill and clear pendingMessengers at the same time.
	 * Each client gets its own Message with the given id, but all of them share the same Bundle. A
	 * send that fails is logged, and the remaining clients still receive the message. The failing
	 * Messenger stays registered.
	 */
	public synchronized void broadcast(int id, Bundle data) {
		// Sends from a clone, so the loop never iterates over messengers itself while processor 0
		// might be adding to it.
		this.pendingMessengers.addAll((ArrayList<Messenger>) this.messengers.clone());
		Message msg = null;
		for (Messenger messenger : this.pendingMessengers) {
			try {
				msg = this.handler.obtainMessage(id);
				msg.setData(data);
				messenger.send(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(this.tag, "Unable to broadcast to " + messenger.getClass().getSimpleName(), e.fillInStackTrace());
			}
		}
		this.pendingMessengers.clear();
	}

	public int getMessengerCount() {
		return this.messengers.size();
	}

	public Resources getAppResources() {
		return this.getResources();
	}

	/**
	 * Swaps in a new TraderConnection for host and port. The new connection takes over the
	 * previous connection's response thread, queue and state, so handlers that are already queued
	 * keep working across the reconnect.
	 */
	public void connect(String host, int port) throws Exception {
		if (this.connection != null && !this.app.notifyOnConnect) {
			// The callback is cleared before disconnect, so that closing the old connection does
			// not call back into this service. Only this service's callbacks, such as
			// onConnectionClosed, could reset App.mfService.
			this.connection.callback = null;
			this.connection.disconnect();
		}
		if (this.app.mfService != null) {
			if (this.app.mfService.dispatcher != null) {
				// The cast assumes the stored dispatcher is a ResponseThread; any other dispatcher
				// type throws ClassCastException here, before a new connection is made.
				this.responseThread = (ResponseThread) this.app.mfService.dispatcher;
				if (this.connection != null)
					this.connection.dispatcher = this.app.mfService.dispatcher;
			}

			if (this.app.mfService.queue != null) {
				this.responseQueue = this.app.mfService.queue;

				if (this.connection != null)
					this.connection.queue = this.app.mfService.queue;
			}
			if (this.app.mfService.state != null && this.connection != null)
				this.connection.state = this.app.mfService.state;
		}
		// Must run before the constructor below, so that the new TraderConnection receives a
		// thread that is alive and the queue it reads from.
		this.startResponseThread();
		// Passes this service as the callback, which is how onConnectionClosed is later reached.
		this.app.mfService = new TraderConnection(host, port, this.responseThread, this.responseQueue, this);
		this.connection = this.app.mfService;
		this.handler.setConnection(this.connection);
	}

	/** Closes the connection to the trade server, if there is one. */
	public void closeConnections() {
		if (this.connection != null)
			this.connection.disconnect();
	}

	/**
	 * Any thread may call this. The response thread then hands the message to its handler, in the
	 * order the messages were enqueued.
	 */
	public void enqueue(ServerMessage msg) {
		this.responseQueue.add(msg);
		// Synchronizes on responseThread, so calling this before a thread has been started or
		// adopted throws NullPointerException.
		synchronized (this.responseThread) {
			this.responseThread.notify();
		}
	}

	@Override
	public void onConnectionClosed() {
		if (this.app.reconnecting) {
			Message msg = Message.obtain(this.handler, 5);
			this.handler.handleMessage(msg);
		} else if (this.app.pendingDisconnect) {
			this.app.pendingDisconnect = false;
			Message msg = Message.obtain(this.handler, 5);
			this.handler.handleMessage(msg);
		}
		// Cleared in every case, so after any close, connect builds a fresh TraderConnection, and
		// MessageHandler sees no connection until it does.
		this.app.mfService = null;
		this.connection = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks Android to recreate the service after killing it. The Intent is
		// ignored.
		return START_STICKY;
	}

	public class MessageHandler extends Handler {
		public void setConnection(TraderConnection connection) {
			FxMobileTraderService.this.connection = connection;
		}

		@Override
		public void handleMessage(Message message) {
			try {
				MessageProcessor processor = FxMobileTraderService.this.processors.get(message.what);
				if (processor != null) {
					System.out.println("service connection" + FxMobileTraderService.this.connection);
					if (FxMobileTraderService.this.app.mfService != null)
						FxMobileTraderService.this.connection = FxMobileTraderService.this.app.mfService;
					if (FxMobileTraderService.this.connection == null) {
						updateRetryState();
						System.out.println("service connection reconnect2");
					}
					processor.process(message, FxMobileTraderService.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(FxMobileTraderService.this.tag,
						"No process found : " + message.what + " mp size : " + FxMobileTraderService.this.processors.size(), e.fillInStackTrace());
			}
		}
	}

	public class ReceiverScreen extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only screen-off has an effect: it broadcasts id 10 with no data to every registered
			// client. Screen-on does nothing.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				FxMobileTraderService.this.broadcast(10, null);
			}
		}
	}

	/**
	 * Handles a tag list from the price feed by queuing three requests in order: keys 7/1 with the
	 * contract for each code, 10/1 with account settings and summary, and 8/7 with positions. Each
	 * is read from backupService or mainService, as useBackupService chooses. Nothing is queued
	 * while the app is in the background.
	 */
	public Consumer<TagListHolder> priceConsumer = new Consumer<TagListHolder>() {
		@Override
		public void accept(TagListHolder data) {
			Logger.log("[log] priceEventConsumer ");
			if (!App.getInstance().isInBackground()) {
				List<String> tags = data.getContractCodes();
				ServerMessage request = new ServerMessage(7, 1);
				for (int i = 0; i < tags.size(); i++) {
					if (App.getInstance().useBackupService)
						request.add(app.backupService.findContract(tags.get(i)));
					else
						request.add(app.mainService.findContract(tags.get(i)));
				}
				FxMobileTraderService.this.enqueue(request);


				OrderSettings settings = null;
				ReportGroup group = null;
				if (App.getInstance().useBackupService) {
					settings = app.backupService.account();
					group = app.backupService.summary();
					// fillAccountSummary runs after summary() has been read but before the message
					// is queued, so the handler receives settings that have already been filled.
					app.backupService.fillAccountSummary(settings);
				} else {
					settings = app.mainService.account();
					group = app.mainService.summary();

					app.mainService.fillAccountSummary(settings);

				}
				ServerMessage request2 = new ServerMessage(10, 1);
				request2.add(settings);
				request2.add(group);
				FxMobileTraderService.this.enqueue(request2);


				List<PositionBase> positionList = new ArrayList<>();
				List<PositionBase> positionList2 = new ArrayList<>();

				if (App.getInstance().useBackupService) {
					positionList2 = app.backupService.getPositionProviders();
				} else {
					positionList = app.mainService.positions();
				}
				request2 = new ServerMessage(8, 7);
				request2.add((App.getInstance().useBackupService ? positionList2 : positionList));
				FxMobileTraderService.this.enqueue(request2);

			}
		}
	};

	/**
	 * The guest version queues only the 7/1 request. Its price info comes from pushService, with
	 * no account or position data.
	 */
	public Consumer<TagListHolder> guestPriceConsumer = new Consumer<TagListHolder>() {
		@Override
		public void accept(TagListHolder data) {
			Logger.log("[log] priceEventConsumerGuest ");
			// Does nothing when isInBackground() is true. Products are looked up through
			// pushService.
			if (App.getInstance().isInBackground()) return;
			List<String> tags = data.getContractCodes();
			ServerMessage request = new ServerMessage(7, 1);
			for (int i = 0; i < tags.size(); i++) {
				request.add(app.pushService.getPriceInfo(tags.get(i)));
			}
			FxMobileTraderService.this.enqueue(request);
		}
	};

	/**
	 * Maps each trading-library event to either a queued ServerMessage refresh or an EventBus
	 * MessageEvent. Which branch runs depends on the event's runtime type, and an event type that
	 * is not listed is only printed.
	 */
	public Consumer<ClientUpdate> serverEventConsumer = new Consumer<ClientUpdate>() {
		@Override
		public void accept(ClientUpdate data) {
			System.out.println("[log] FxClient serverEvent " + data.getClass().getName());

			if (data instanceof LoginEvent) {
				Logger.log("LoginEvent");
			} else if (data instanceof ConnectionEvent) {

				ConnectionEvent event = (ConnectionEvent) data;
				Logger.log("ConnectionEvent isFxServerConnected " + event.isFxServerConnected() + " isPriceAgentConnected " + event.isPriceAgentConnected());
				// Only the trade-server link matters here. A price-agent state change is logged
				// and nothing else happens.
				if (!event.isFxServerConnected()) {
					// Before login, a lost link posts 68. After login, mfConnected is cleared and
					// 69 is posted, and that cleared flag is what stops the LogoutEvent branch
					// from posting 70.
					if (!App.getInstance().isLoggedIn()) {

						EventBus.getDefault().post(new MessageEvent<String>(68, ""));
					} else {
						Logger.log("NOTIFY_RECONNECT_MF 7");
						App.getInstance().mfConnected = false;
						EventBus.getDefault().post(new MessageEvent<Boolean>(69, false));
					}
				}
			} else if (data instanceof LogoutEvent) {
				Logger.log("debug LogoutEvent isLogin " + App.getInstance().isLoggedIn());

				if (!App.getInstance().isLoggedIn()) {
					EventBus.getDefault().post(new MessageEvent<String>(68, ""));
				} else {
					// When the connection was lost, its ConnectionEvent came first and asked (69) for a new
					// login: logging out here would undo that.
					if (!App.getInstance().reloginPending && App.getInstance().mfConnected)
						EventBus.getDefault().post(new MessageEvent<Boolean>(70, true));
				}
			} else if (data instanceof AccountUpdateEvent) {

				System.out.print("PositionUpdateEvent");

				OrderSettings settings = null;
				ReportGroup group = null;
				if (App.getInstance().useBackupService) {
					settings = app.backupService.account();
					group = app.backupService.summary();
					app.backupService.fillAccountSummary(settings);
				} else {
					settings = app.mainService.account();
					group = app.mainService.summary();

					app.mainService.fillAccountSummary(settings);

				}
				ServerMessage request = new ServerMessage(10, 1);
				request.add(settings);
				request.add(group);
				FxMobileTraderService.this.enqueue(request);

			} else if (data instanceof PositionUpdateEvent) {

				System.out.print("PositionUpdateEvent");

				List<PositionBase> positions = null;
				List<PositionBase> tempPositions = null;

				PositionUpdateEvent event = (PositionUpdateEvent) data;
				// Each order number must be numeric. parseInt throws NumberFormatException
				// otherwise, which leaves accept early and skips the final 8/7 refresh and the
				// clearing of closingOrderNo.
				List<String> orderNos = event.getOrderNos();
				Map<Integer, Collection<Integer>> map = new HashMap<>();

				if (App.getInstance().useBackupService) {
					map = app.backupService.marginLimits();
				} else {
					map = app.mainService.marginLimits();
				}

				for (int i = 0; i < orderNos.size(); i++) {

					String orderNoStr = orderNos.get(i);
					int orderNo = Integer.parseInt(orderNoStr);
					Collection<Integer> posMap = map.get(orderNo);

					// When marginLimits has an entry for the order, each linked key is looked up
					// in history by its string form, for example 55 as "55", and then marked
					// executed with status message 609. Keys that have no history are skipped.
					if (posMap != null) {

						Iterator<Integer> iter = posMap.iterator();
						while (iter.hasNext()) {
							int key = iter.next();
							TransitionHistory history = QuoteManager.getInstance().findByRef(key + "");
							if (history != null) {
								history.setIsExecuted(true);
								history.setiStatus(0);
								history.setiStatusMsg(609);
								ProductRepository.saveTransaction(history);
							}
						}
					} else {

						// no local mapping for this order: record it in the transition history
						TradingSession backupService = app.backupService;
						// Both position lists are read here regardless of useBackupService, and a
						// missing service yields an empty list. Only the chosen service's list is
						// searched below.
						if (backupService != null)
							positions = backupService.getPositionProviders();
						else
							positions = new ArrayList<PositionBase>();


						BatchPlan batchPlan = app.mainService;
						if (batchPlan != null)
							tempPositions = batchPlan.positions();
						else
							tempPositions = new ArrayList<>();

						// One reference is generated for each unmapped order number. It is used
						// only when no history exists yet and a new TransitionHistory has to be
						// created.
						String ref = DateConverter.generateReference(App.getInstance().clientSecret);

						// The order matching closingOrderNo is skipped. closingOrderNo is cleared
						// after the loop, so this exclusion lasts for one event only.
						if (!orderNoStr.equals(App.getInstance().closingOrderNo)) {
							// Finds the first position whose positionId equals the order number.
							// It reuses the history stored under that number, or builds a new one
							// where the side is B and 0 for a buy and S and 1 for a sell. It then
							// saves the record with sRef set to the order number and status
							// message 704.
							if (App.getInstance().useBackupService) {
								for (int j = 0; j < positions.size(); j++)
									if (positionId(positions.get(j)) == orderNo) {
										PositionBase position = positions.get(j);

										TransitionHistory history = QuoteManager.getInstance().findByRef(orderNo + "");
										if (history == null)
											history = new TransitionHistory(ref, "", position.getContractCode(), App.getInstance().clientSecret, position.isBuy() ? "B" : "S", position.getQuantity(), 0, app.getString(R.string.msg_917), 704, 704, position.isBuy() ? 0 : 1, position.getOpenPrice(), position.getContractCode());

										history.setIsExecuted(true);
										history.setsRef(orderNo + "");
										history.setiStatus(0);
										history.setiStatusMsg(704);
										App.getInstance().saveTransitionHistory(history);
										break;
									}
							} else {
								for (int j = 0; j < tempPositions.size(); j++)
									if (positionId(tempPositions.get(j)) == orderNo) {

										PositionBase position = tempPositions.get(j);

										TransitionHistory history = QuoteManager.getInstance().findByRef(orderNo + "");
										if (history == null)
											history = new TransitionHistory(ref, "", position.getContractCode(), App.getInstance().clientSecret, position.isBuy() ? "B" : "S", position.getQuantity(), 0, app.getString(R.string.msg_917), 704, 704, position.isBuy() ? 0 : 1, position.getOpenPrice(), position.getContractCode());

										history.setIsExecuted(true);
										history.setsRef(orderNo + "");
										history.setiStatus(0);
										history.setiStatusMsg(704);
										App.getInstance().saveTransitionHistory(history);
										break;
									}
							}
						}

						List<ScheduledEvent> scheduledEvents = new ArrayList<>();
						if (App.getInstance().useBackupService) {
							scheduledEvents = app.backupService.activeOrders();
						} else {
							scheduledEvents = app.mainService.activeOrders();
						}

						if (!orderNoStr.equals(App.getInstance().closingOrderNo)) {
							// Only the first active order that is linked to this number is
							// recorded. For example, order "1001" against an entry with baseNo
							// "1001" and subNo "1002" records history "1002" as a sell at the end
							// price. Order "1002" would instead record history "1001" as a buy at
							// the begin price.
							for (int j = 0; j < scheduledEvents.size(); j++) {
								ScheduledEvent event1 = scheduledEvents.get(j);
								if (event1.getBaseNo().equals(orderNoStr)) {

									TransitionHistory history = QuoteManager.getInstance().findByRef(event1.getSubNo());
									if (history == null)
										history = new TransitionHistory(ref, "", event1.getInstrumentCode(), App.getInstance().clientSecret, "S", event1.getQuantity(), 0, app.getString(R.string.msg_917), 704, 704, 1, event1.getEndPrice(), event1.getInstrumentCode());

									history.setIsExecuted(true);
									history.setsRef(event1.getSubNo());
									history.setiStatus(0);
									history.setiStatusMsg(704);
									App.getInstance().saveTransitionHistory(history);
									break;
								} else if (event1.getSubNo().equals(orderNoStr)) {


									TransitionHistory history = QuoteManager.getInstance().findByRef(event1.getBaseNo());
									if (history == null)
										history = new TransitionHistory(ref, "", event1.getInstrumentCode(), App.getInstance().clientSecret, "B", event1.getQuantity(), 0, app.getString(R.string.msg_917), 704, 704, 0, event1.getBeginPrice(), event1.getInstrumentCode());

									history.setIsExecuted(true);
									history.setsRef(event1.getBaseNo());
									history.setiStatus(0);
									history.setiStatusMsg(704);
									App.getInstance().saveTransitionHistory(history);

									break;

								}


							}
						}

					}
				}

				{
					// Runs after every order number has been handled, so the position list sent
					// under key 8/7 reflects all the updates saved above, and it is sent even when
					// orderNos is empty.
					ServerMessage request = new ServerMessage(8, 7);
					if (App.getInstance().useBackupService) {
						request.add(app.backupService.getPositionProviders());
					} else {
						request.add(app.mainService.positions());
					}
					FxMobileTraderService.this.enqueue(request);
					EventBus.getDefault().post(new MessageEvent<String>(100, ""));
					App.getInstance().closingOrderNo = null;
				}
			} else if (data instanceof OrderUpdateEvent) {
				System.out.print("OrderUpdateEvent");

				// The position rows are read before the order numbers are checked, and they are
				// queued under 8/2 whatever those numbers turn out to be.
				List<ExecutionRecord> orders;
				if (App.getInstance().useBackupService) {
					orders = app.backupService.positionRows();
				} else {
					orders = app.mainService.positionRows();
				}
				OrderUpdateEvent event = (OrderUpdateEvent) data;
				List<String> orderNos = event.getOrderNos();
				ServerMessage request = new ServerMessage(8, 2);
				Map<Integer, Collection<Integer>> orderMap = new HashMap<>();
				if (App.getInstance().useBackupService) {
					orderMap = app.backupService.accountLimits();
				} else {
					orderMap = app.mainService.accountLimits();
				}
				// Posts 83 at most once per event, as soon as any order number has an entry in
				// accountLimits. Numbers after the first match are not parsed.
				for (int i = 0; i < orderNos.size(); i++) {

					Collection<Integer> orderKey = orderMap.get(Integer.parseInt(orderNos.get(i)));

					if (orderKey != null) {
						EventBus.getDefault().post(new MessageEvent<>(83, ""));
						break;
					}
				}

				request.add(orders);
				FxMobileTraderService.this.enqueue(request);
				EventBus.getDefault().post(new MessageEvent<String>(100, ""));
			} else if (data instanceof LiquidationUpdateEvent) {
				System.out.print("LiquidationUpdateEvent");

				{
					// A liquidation refreshes two lists: positions under key 8/7 and active orders
					// under key 8/8. Both are queued before 100 is posted.
					ServerMessage request = new ServerMessage(8, 7);
					if (App.getInstance().useBackupService) {
						request.add(app.backupService.getPositionProviders());
					} else {
						request.add(app.mainService.positions());
					}
					FxMobileTraderService.this.enqueue(request);
				}
				{
					List<ScheduledEvent> scheduledEvents = new ArrayList<>();
					if (App.getInstance().useBackupService) {
						scheduledEvents = app.backupService.activeOrders();
					} else {
						scheduledEvents = app.mainService.activeOrders();
					}

					ServerMessage request = new ServerMessage(8, 8);
					request.add(scheduledEvents);

					FxMobileTraderService.this.enqueue(request);
					EventBus.getDefault().post(new MessageEvent<String>(100, ""));
				}


			} else if (data instanceof SystemMessageEvent) {
				System.out.print("SystemMessageEvent");

				SystemMessageEvent event = (SystemMessageEvent) data;
				String code = event.getMessageCode();
				// Only message code "8001" has an effect, posting 71. Other codes are printed and
				// dropped.
				if (code.equals("8001")) {
					EventBus.getDefault().post(new MessageEvent<String>(71, ""));
				}
			}
		}
	};



	/**
	 * The id of an open position. app.model.PositionBase declares none: it is that of the
	 * position record the client's view wraps.
	 */
	public static int positionId(PositionBase position) {
		// The casts throw ClassCastException if the position is not an OpenPositionImpl or its
		// delegate is not an app.account.Position. The callers above pass positions that come from
		// backupService or mainService.
		return ((app.account.Position) ((OpenPositionImpl) position).getDelegate()).getPositionId();
	}
}
