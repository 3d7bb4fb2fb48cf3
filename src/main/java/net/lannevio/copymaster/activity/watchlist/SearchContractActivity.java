/*
 * Runs a contract search screen: keystrokes in the search box restart a one-second timer, and when
 * it fires (or Enter is pressed) the keyword goes to the server, the reply is filtered against
 * ProductRepository, and a second request fetches price snapshots before the results list replaces
 * the history list. Search history is kept per account as a JSON object in SharedPreferences that
 * maps contract code to its en/tc/sc names. The in-memory field jo mirrors that stored object, and
 * mSearchHistoryList is rebuilt from it in reverse key order so the newest entry shows first.
 * initData fills the history adapter that initView creates, so initView must run first. Watchlist
 * toggles go through ServiceRequester, and their outcome arrives later as an EventBus message
 * whose toast depends on the direction remembered in isAddWatchlist.
 */
package net.lannevio.copymaster.activity.watchlist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.trade.PriceSnapshotRequestImpl;
import app.trade.SearchContractRequest;
import app.model.KeyedItem;
import app.model.Labeled;
import app.model.OrderListHolder;
import app.model.TagDetail;
import app.model.TagDetailListHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BiConsumer;

import net.lannevio.copymaster.MFConnection.service.ServiceRequester;
import net.lannevio.copymaster.activity.chart.ChartActivity;
import net.lannevio.copymaster.adapter.watchlist.SearchContractAdapter;
import net.lannevio.copymaster.adapter.watchlist.SearchContractItem;
import net.lannevio.copymaster.adapter.watchlist.SearchHistory;
import net.lannevio.copymaster.adapter.watchlist.SearchHistoryAdapter;
import net.lannevio.copymaster.core.store.QuoteManager;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.BaseActivity;
import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.copymaster.bean.FromActivity;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.bean.RecievePriceTick;
import net.lannevio.copymaster.helpers.ToastUtils;
import net.lannevio.copymaster.sqlite.OpenPrice;
import net.lannevio.copymaster.widget.dialog.HintOfLoveDialog;
import net.lannevio.marketmaster.appdemo2.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves the back and clear buttons, the search box's key events, and row-child taps
 * from both the history and the results adapters.
 */
public class SearchContractActivity extends BaseActivity implements View.OnClickListener ,View.OnKeyListener, BaseQuickAdapter.OnItemChildClickListener {
    TextView top_bar_title;
    ImageView top_bar_back,iv_clearsearch,iv_clearHistory;
    private RecyclerView history_recycler, search_recycler;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    private SearchContractAdapter mSearchContractAdapter;
    EditText edt_search;

    List<SearchHistory> mSearchHistoryList = new ArrayList<>();

    RelativeLayout rl_search_header;
    SharedPreferences sharedPreferences;
    /**
     * In-memory copy of this account's stored history, mapping contract code to {en, tc, sc}.
     * Every history write serialises the whole object back under accountId.
     */
    JSONObject jo = null;
    /**
     * Key under which history is stored in the SEARCH_HISTORY preferences; logged-out users share
     * the single key "guest".
     */
    String accountId = "";
    /**
     * Screen that opened this one, read from the intent extra; onBackPressed uses it to decide
     * what to post or open.
     */
    FromActivity fromActivity = FromActivity.QUOTE;
    String contractCode = null;

    /**
     * Direction of the last watchlist toggle (true means add), kept until the EventBus reply picks
     * the matching toast.
     */
    private boolean isAddWatchlist = false;

    /**
     * Debounce timer for typing. It starts non-null so the first cancelScheduledSearch has a timer
     * to cancel.
     */
    private Timer autoSearchTimer = new Timer();

    /**
     * False between onPause and onResume, so watchlist replies that arrive while the screen is
     * hidden produce no toast.
     */
    private boolean isActivityRunning = true;



    static String fromActivityExtra = "IS_ENTER_FROM_CHART";
    static String contractCodeExtra = "CONTRACT_CODE";

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_contract;
    }


    @Override
    public void initData() {
        Intent intent = getIntent();
        // If the intent carries no extra, this sets fromActivity to null, and onBackPressed then
        // takes its final else branch.
        fromActivity = (FromActivity) intent.getSerializableExtra(fromActivityExtra);
        contractCode = intent.getStringExtra(contractCodeExtra);
        if ( App.getInstance().isLoggedIn() )
            accountId = App.getInstance().getLoginParam().getAccountId();
        else
            accountId = "guest";
        sharedPreferences=getApplicationContext().getSharedPreferences("SEARCH_HISTORY", MODE_PRIVATE);
        try
        {
            // A missing entry defaults to "{}", so a new account starts with an empty history. If
            // the stored text fails to parse, jo keeps its null value.
            jo = new JSONObject(sharedPreferences.getString(accountId,"{}"));
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }

        mSearchHistoryList = new ArrayList<>();

        // The keys are iterated from a copy because jo itself may have a key removed inside the
        // loop.
        JSONObject copy= new JSONObject();
        try
        {
            copy= new JSONObject(jo.toString());
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
        Iterator<String> iter = copy.keys();

        int lengthCounter = jo.length();
        boolean needRemove = false;
        HashMap<String, SearchContractItem> collCodes = new HashMap<String, SearchContractItem>();

        while (iter.hasNext()) {
            String key = iter.next();
            // drop the first entry once when the history holds more than 10 items
            if (lengthCounter > 10 && !needRemove) {
                jo.remove(key);
                lengthCounter = jo.length();
                needRemove = true;
                continue;
            }
            JSONObject reader;
            try {
                reader = jo.getJSONObject(key);


                SearchHistory mSearchHistory=new SearchHistory(key,reader.optString("en"),reader.optString("tc"),reader.optString("sc"));
                // Inserting at index 0 reverses the stored order, so the most recently added code
                // appears at the top.
                mSearchHistoryList.add(0,mSearchHistory);
                collCodes.put(key, new SearchContractItem(null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mSearchHistoryAdapter.setNewData(mSearchHistoryList);

    }


    @Override
    public void initView() {
        Intent intent = getIntent();

        history_recycler = findViewById(R.id.history_recycler);
        search_recycler = findViewById(R.id.search_recycler);
        top_bar_title = findViewById(R.id.top_bar_title);
        top_bar_title.setText(getString(R.string.search_contract_title));
        edt_search = findViewById(R.id.edt_search);
        edt_search.setOnKeyListener(this);
        mSearchHistoryAdapter = new SearchHistoryAdapter();
        mSearchHistoryAdapter.setOnItemChildClickListener(this);
        mSearchContractAdapter= new SearchContractAdapter();
        mSearchContractAdapter.setOnItemChildClickListener(this);
        history_recycler.setLayoutManager(new LinearLayoutManager(this));
        history_recycler.setAdapter(mSearchHistoryAdapter);
        history_recycler.setItemAnimator(new DefaultItemAnimator());

        search_recycler.setLayoutManager(new LinearLayoutManager(this));
        search_recycler.setAdapter(mSearchContractAdapter);
        search_recycler.setItemAnimator(new DefaultItemAnimator());
        top_bar_back =findViewById(R.id.top_bar_back);
        top_bar_back.setOnClickListener(this);
        iv_clearsearch = findViewById(R.id.iv_clearsearch);
        iv_clearsearch.setOnClickListener(this);
        rl_search_header = findViewById(R.id.rl_searchhistory_header);
        iv_clearHistory= findViewById(R.id.iv_clearHistory);
        iv_clearHistory.setOnClickListener(this);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The screen finishes first, then either posts a MessageEvent with a code chosen by the origin
     * screen or, when it came from the chart with a contract code, reopens that chart.
     */
    @Override
    public void onBackPressed() {
        finish();

        if(fromActivity == FromActivity.QUOTE)
        {
            EventBus.getDefault().post(new MessageEvent<>(53, ""));
        }
        else if(fromActivity == FromActivity.TRADE)
        {
            EventBus.getDefault().post(new MessageEvent<>(54, ""));
        }
        else if(fromActivity == FromActivity.CHART)
        {
            if(contractCode == null)
            {
                EventBus.getDefault().post(new MessageEvent<>(53, ""));
            }
            else
            {
                ChartActivity.Companion.start(this, contractCode);
            }
        }
        else
        {
            EventBus.getDefault().post(new MessageEvent<>(53, ""));
        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;
            case R.id.iv_clearsearch:
                edt_search.setText("");
                showHistoryView();
                break;
            case R.id.iv_clearHistory:
                clearHistory();
                break;
            default:
                break;
        }
    }

    /**
     * Persists an empty object with a synchronous commit, then resets jo and the adapter so memory
     * and storage agree.
     */
    private void clearHistory()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(accountId, "{}");
        editor.commit();
        mSearchHistoryList = new ArrayList<>();
        try
        {
            jo= new JSONObject("{}");
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }

        mSearchHistoryAdapter.setNewData(mSearchHistoryList);
    }

    /**
     * Whitespace-only input is ignored, but non-blank text is sent untrimmed. For example, " gold
     * " is searched as " gold ".
     */
    private void searchCurrentText()
    {
        String textWillBeSearch = edt_search.getText().toString();
        if (!TextUtils.isEmpty(textWillBeSearch)&&!TextUtils.isEmpty(textWillBeSearch.trim())) {
            searchContracts(textWillBeSearch);
        }

        return;
    }
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        iv_clearsearch.setVisibility(View.VISIBLE);
        if ((i == KeyEvent.KEYCODE_ENTER) && (keyEvent.getRepeatCount() == 0) &&(keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            searchCurrentText();
            hideKeyboard();
            return true;
        } else {
            if(edt_search.getText().toString().isEmpty())
                showHistoryView();
            else
            {
                // Cancelling first drops any pending search, so only the last keystroke within a
                // one-second window triggers a request.
                cancelScheduledSearch();
                scheduleSearch();
            }
        }
        return false;
    }

    private void hideKeyboard()
    {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputmanger != null) {
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
    /**
     * A fresh Timer is needed each time because a cancelled Timer cannot schedule again. The task
     * runs on the timer's own thread, not the UI thread.
     */
    private void scheduleSearch()
    {
        autoSearchTimer = new Timer();
        TimerTask clearMsgInvisibleAfter30Secs = new TimerTask() {
            @Override
            public void run() {
                searchCurrentText();
            }
        };
        autoSearchTimer.schedule(clearMsgInvisibleAfter30Secs, 1000); // amount in milliseconds
    }

    /**
     * Sets the field to null, so scheduleSearch must run before the next cancel, as onKey does.
     */
    private void cancelScheduledSearch()
    {
        autoSearchTimer.cancel();
        autoSearchTimer = null;
    }

    /**
     * Runs on the UI thread because the timer thread can reach this through onKey's path. Passing
     * an empty map to showSearchResults clears any old results before the history list is shown
     * again.
     */
    private void showHistoryView()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSearchHistoryAdapter.setNewData(mSearchHistoryList);
                showSearchResults(new HashMap<String, SearchContractItem> ());
                iv_clearsearch.setVisibility(View.GONE);
                rl_search_header.setVisibility(View.VISIBLE);
                history_recycler.setVisibility(View.VISIBLE);
                search_recycler.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Rebuilds the whole list from jo after the commit, in the same newest-first order that
     * initData uses.
     */
    private void removeHistoryItem(String contractCode)
    {
        if (jo.has(contractCode)) {
            jo.remove(contractCode);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(accountId, jo.toString());
        editor.commit();
        mSearchHistoryList = new ArrayList<>();
        Iterator<String> iter = jo.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            JSONObject reader;
            try {
                reader = jo.getJSONObject(key);


                SearchHistory mSearchHistory=new SearchHistory(key,reader.optString("en"),reader.optString("tc"),reader.optString("sc"));
                mSearchHistoryList.add(0,mSearchHistory);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mSearchHistoryAdapter.setNewData(mSearchHistoryList);
    }
    /**
     * Chooses the backup service when logged in and the push service otherwise, and requestQuotes
     * makes the same choice.
     */
    private void searchContracts(String text)
    {
        SearchContractRequest reqMessage = SearchContractRequest.newBuilder().setKeyword(text).build();
        // When the reply is null, the error is not shown and the screen is left unchanged. The reply
        // comes on the HTTP client's thread and is handled on the UI thread, where the toast can show.
        BiConsumer<OrderListHolder, Labeled> replyCb = (OrderListHolder replyMessage, Labeled error) -> runOnUiThread(() -> {
            if ( replyMessage != null ) {
                // Keyed by contract code, so duplicate codes in the reply collapse into one row.
                HashMap<String, SearchContractItem> collCodes = new HashMap<String, SearchContractItem>();
                List<KeyedItem> results = replyMessage.getSearchContractInfos();
                if(results.size() > 0)
                {
                    for(int i=0; i<results.size(); i++)
                    {
                        // A result is kept only if ProductRepository knows the code and its
                        // viewable flag is exactly TRUE. A null flag drops the row.
                        if(ProductRepository.findProduct(results.get(i).getContractCode()) != null && Boolean.TRUE.equals(ProductRepository.findProduct(results.get(i).getContractCode()).getViewable()))
                        {
                            SearchContractItem t = new SearchContractItem(results.get(i));
                            collCodes.put(t.getContract().getContractCode(), t);
                        }
                    }
                    // With at least one raw result the list is not shown yet; requestQuotes shows
                    // it after prices arrive. If every result was filtered out, an empty map is
                    // still sent for quotes.
                    requestQuotes(collCodes);
                }
                else
                {
                    showSearchResults(collCodes);
                    ToastUtils.show(getString(R.string.search_no_result));
                }

            }
        });
        if ( App.getInstance().isLoggedIn() ) {
            App.getInstance().backupService.searchContracts(reqMessage, replyCb);
        } else {
            App.getInstance().pushService.searchContracts(reqMessage, replyCb);
        }
    }
    /**
     * The reply callback is not wrapped in runOnUiThread. The cache writes happen on the reply's
     * thread, and only showSearchResults moves work to the UI thread.
     */
    private void requestQuotes(HashMap<String, SearchContractItem> collCodes)
    {
        PriceSnapshotRequestImpl reqMessage = PriceSnapshotRequestImpl.newBuilder().addAllSymbols(new ArrayList<String>(collCodes.keySet())).build();
        BiConsumer<TagDetailListHolder, Labeled> replyCb = (TagDetailListHolder replyMessage, Labeled error) -> {
            System.out.println("debug reply="+replyMessage+", error="+error);
            if ( replyMessage != null ) {
                List<TagDetail> results = replyMessage.getPriceSnapshotInfos();
                for(int i=0; i<results.size(); i++)
                {
                    TagDetail quote = results.get(i);
                    // Looks up the row by the quote's contract code, which assumes the server
                    // answers only for the symbols in the request.
                    SearchContractItem tag = collCodes.get(quote.getContractCode());
                    tag.setQuote(quote);

                    String symbol = quote.getContractCode();
                    // The price tick is seeded from the snapshot only when the cache has none, so
                    // a live tick already received is never overwritten. Bid and ask fill both the
                    // float and the string fields.
                    if (DataCache.instance.getPriceTicks().get(symbol) == null) {
                        float preC = (float) quote.getBid();
                        float preH = (float) quote.getAsk();
                        RecievePriceTick priceTick = new RecievePriceTick(symbol, symbol, preC, preH, 0L,
                                Double.toString(quote.getBid()), Double.toString(quote.getAsk()), 0, 0, quote.getTag());
                        DataCache.instance.putPriceTick(symbol, priceTick);
                    }
                    // When no open price is stored, the previous close bid is used as both open
                    // and close.
                    if (ProductRepository.getOpenPrices().get(symbol) == null) {
                        float previousClose = (float) quote.getCloseBid();
                        OpenPrice openPrice = new OpenPrice();
                        openPrice.setSymbol(symbol);
                        openPrice.setOpen(previousClose);
                        openPrice.setClose(previousClose);
                        ProductRepository.saveOpenPrice(openPrice);
                    }
                }
                // Results are shown only when the snapshot reply is non-null. A failed quote
                // request leaves the screen as it was.
                showSearchResults(collCodes);
            }
        };
        if ( App.getInstance().isLoggedIn() ) {
            App.getInstance().backupService.fetchPriceSnapshot(reqMessage, replyCb);
        } else {
            App.getInstance().pushService.fetchPriceSnapshot(reqMessage, replyCb);
        }
    }
    /**
     * Row order follows HashMap iteration over the map's values, not the order of the server
     * reply.
     */
    private void showSearchResults(HashMap<String, SearchContractItem> collCodes)
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                rl_search_header.setVisibility(View.GONE);
                history_recycler.setVisibility(View.GONE);
                search_recycler.setVisibility(View.VISIBLE);
                mSearchContractAdapter.setNewData(new ArrayList<SearchContractItem>(collCodes.values()));
            }
        });
    }
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if(adapter.getItem(position) instanceof SearchContractItem)
        {
            SearchContractItem item = (SearchContractItem)adapter.getItem(position);
            if (item == null)
                return;

            switch (view.getId()) {
                case R.id.ll_search_contract:

                    JSONObject jo_item= new JSONObject();
                    try {
                        jo_item.put("en",item.getContract().getSymbolNameEN());
                        jo_item.put("tc",item.getContract().getSymbolNameTC());
                        jo_item.put("sc",item.getContract().getSymbolNameSC());

                        // Removing and re-putting an existing code moves it to the end of the key
                        // order that Android's JSONObject keeps. Re-selecting an old entry
                        // therefore puts it at the top of the history.
                        if (!jo.has(item.getContract().getContractCode())) {
                            jo.put(item.getContract().getContractCode(), jo_item);
                        } else {
                            jo.remove(item.getContract().getContractCode());
                            jo.put(item.getContract().getContractCode(), jo_item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    editor.putString(accountId, jo.toString());
                    editor.commit();
                    // The history is committed before this screen finishes and the chart opens for
                    // the chosen code.
                    finish();
                    ChartActivity.Companion.start(this, item.getContract().getContractCode());
                    break;
                case R.id.iv_watchlist:
                    if ( App.getInstance().isLoggedIn() ) {
                        addToWatchlist(item.getContract().getContractCode());
                    } else {
                        // Logged-out users get the dialog only while App's dirty flag is false;
                        // otherwise the tap does nothing.
                        if (!App.getInstance().dirty){
                            HintOfLoveDialog hl = new HintOfLoveDialog(this);
                            hl.show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        else if(adapter.getItem(position) instanceof SearchHistory)
        {
            SearchHistory item = (SearchHistory)adapter.getItem(position);
            if (item == null)
                return;

            switch (view.getId()) {
                case R.id.ll_search_contract:
                    JSONObject jo_item= new JSONObject();
                    try {
                        jo_item.put("en",item.getNameEn());
                        jo_item.put("tc",item.getNameTc());
                        jo_item.put("sc",item.getNameSc());

                        if (!jo.has(item.getCode())) {
                            jo.put(item.getCode(), jo_item);
                        } else {
                            jo.remove(item.getCode());
                            jo.put(item.getCode(), jo_item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    editor.putString(accountId, jo.toString());
                    editor.commit();
                    finish();
                    ChartActivity.Companion.start(this, item.getCode());
                    break;
                case R.id.iv_watchlist:
                    if ( App.getInstance().isLoggedIn() ) {
                        addToWatchlist(item.getCode());
                    } else {
                        if (!App.getInstance().dirty){
                            HintOfLoveDialog hl = new HintOfLoveDialog(this);
                            hl.show();
                        }
                    }
                    break;
                case R.id.iv_remove:
                    // Only history rows have this action; it deletes the entry from storage and
                    // from the list.
                    removeHistoryItem(item.getCode());
                default:
                    break;
            }
        }
    }

    /**
     * The list is cloned before the membership check, and the result only records which toast to
     * show later. The service request itself toggles the symbol either way.
     */
    private void addToWatchlist(String symbol)
    {
        if ( ((List) QuoteManager.getInstance().watchlistSymbols.clone()).contains(symbol) ) {
            // have already in WL, remove
            isAddWatchlist = false;
        } else {
            isAddWatchlist = true;
        }
        ServiceRequester requester = new ServiceRequester(BaseActivity.Companion.getMService(), BaseActivity.Companion.getMServiceMessengerHandler());
        requester.toggleWatchlist(symbol);
    }
    /**
     * Code 113 carries a Boolean: true redraws both lists and shows the added or removed toast,
     * and false shows the limit toast. Codes 114, 116 and 117 each map to a fixed toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventMessage(MessageEvent message) {
        if(isActivityRunning) {
            if (message.getCode() == 113) {
                if ((Boolean) message.getMsg()) {
                    mSearchHistoryAdapter.notifyDataSetChanged();
                    mSearchContractAdapter.notifyDataSetChanged();
                    if (isAddWatchlist) {
                        ToastUtils.show(getString(R.string.watchlist_added));
                    } else {
                        ToastUtils.show(getString(R.string.watchlist_removed));
                    }
                } else {
                    ToastUtils.show(getString(R.string.watchlist_add_max));
                }

            }
            else if (message.getCode() == 114) {
                ToastUtils.show(getString(R.string.watchlist_add_max));
            }
            else if (message.getCode() == 116) {
                ToastUtils.show(getString(R.string.watchlist_add_position));
            }
            else if (message.getCode() == 117) {
                ToastUtils.show(getString(R.string.watchlist_add_order));
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isActivityRunning = true;
        // Redraws both lists so that rows re-render from their current data when the screen
        // returns to the foreground.
        mSearchHistoryAdapter.notifyDataSetChanged();
        mSearchContractAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityRunning = false;
    }

    /**
     * Writes the extras that initData reads back under the same keys; contractCode may be null.
     */
    public static void launch(Activity activity, FromActivity fromActivity, String contractCode) {
        Intent intent = new Intent(activity, SearchContractActivity.class);
        intent.putExtra(fromActivityExtra, fromActivity);
        intent.putExtra(contractCodeExtra, contractCode);
        activity.startActivity(intent);
    }

}
