/*
 * Screen for editing the watchlist. It lists the symbols from QuoteManager and lets the user
 * check, delete, move to top or bottom, or drag-reorder them. The final list is sent to the server
 * only when the more button is pressed. initView must run before initData, because initData fills
 * the adapter and the delete button that initView creates. Each edit changes only the adapter's
 * list, and deletion is blocked when a checked symbol has a position or an order. Save results
 * arrive as an EventBus event with code 113, which shows a toast.
 */
package net.lannevio.copymaster.activity.watchlist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lannevio.copymaster.MFConnection.service.ServiceRequester;
import net.lannevio.copymaster.activity.chart.ChartActivity;
import net.lannevio.copymaster.adapter.watchlist.EditWatchListAdapter;
import net.lannevio.copymaster.adapter.watchlist.WatchlistItem;
import net.lannevio.copymaster.core.store.QuoteManager;
import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.BaseActivity;
import net.lannevio.copymaster.bean.FromActivity;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.helpers.ToastUtils;
import net.lannevio.marketmaster.appdemo2.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class EditWatchlistActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Returns the layout that must contain every view id looked up in initView.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_watchlist;
    }

    private EditWatchListAdapter adapter;
    TextView titleView;
    //搜索部分
    EditText searchInput;
    LinearLayout searchLayout;
    ImageView backButton;
    TextView moreButton;
    RelativeLayout searchHistoryHeader;
    TextView deleteAllButton;
    ImageView checkAllButton;

    /**
     * Per-account search history read in initData; the prefs file is keyed by account id, with
     * "guest" used when nobody is logged in.
     */
    SharedPreferences searchHistoryPrefs;
    JSONObject searchHistory;
    List<WatchlistItem> items = new ArrayList<>();
    String accountId = "";

    /**
     * Defaults to true when the intent lacks the extra; together with contractCode it decides
     * where back navigation goes.
     */
    Boolean enterFromChart = true;
    String contractCode = null;
    private SwipeRecyclerView recyclerView;

    static String EXTRA_ENTER_FROM_CHART = "IS_ENTER_FROM_CHART";
    static String EXTRA_CONTRACT_CODE = "CONTRACT_CODE";

    @Override
    public void initData() {
        Intent intent = getIntent();
        enterFromChart = intent.getBooleanExtra(EXTRA_ENTER_FROM_CHART, true);
        contractCode = intent.getStringExtra("CONTRACT_CODE");
        // All logged-out users share the "guest" key, so their search history is stored under one
        // entry.
        accountId = App.getInstance().isLoggedIn() ? App.getInstance().getLoginParam().getAccountId() :
                "guest";
        searchHistoryPrefs =
                getApplicationContext().getSharedPreferences("SEARCH_HISTORY",
                        MODE_PRIVATE);
        try {
            // A missing key yields "{}", an empty object; if the stored text cannot be parsed,
            // searchHistory stays null.
            searchHistory = new JSONObject(searchHistoryPrefs.getString(accountId, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 数据完成后，一个一个的放到recyclerView中
        items = new ArrayList<>();
        // Items follow the order of watchlistSymbols, each wrapped in a new WatchlistItem; this
        // list becomes the adapter data that every later edit changes.
        List<String> codeList = QuoteManager.getInstance().watchlistSymbols;
        for (int i = 0; i < codeList.size(); i++) {
            WatchlistItem watchlistItem = new WatchlistItem(codeList.get(i));
            items.add(watchlistItem);
        }
        adapter.setNewData(items);
        // 初始化删除按钮
        String originalMessage = getString(R.string.edit_watchlist_delete);
        // The delete label is formatted with a count of 0 at start.
        String finalMessage = String.format(originalMessage, 0);
        deleteAllButton.setText(finalMessage);
    }

    @Override
    public void initView() {
        getIntent();
        recyclerView = findViewById(R.id.history_recycler);
        titleView = findViewById(R.id.top_bar_title);
        titleView.setText(getString(R.string.edit_watchlist_title));
        searchLayout = findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);
        adapter = new EditWatchListAdapter();
        adapter.setOnItemChildClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnItemMoveListener(itemMoveListener);// 监听拖拽，更新UI。
        // A long press starts a drag, and each move during the drag is handled by
        // itemMoveListener, which swaps the adapter's data in place.
        recyclerView.setLongPressDragEnabled(true);
        backButton = findViewById(R.id.top_bar_back);
        backButton.setOnClickListener(this);
        searchHistoryHeader = findViewById(R.id.rl_searchhistory_header);
        deleteAllButton = findViewById(R.id.tv_delete_all);
        deleteAllButton.setOnClickListener(this);
        checkAllButton = findViewById(R.id.iv_check_all);
        checkAllButton.setOnClickListener(this);
        moreButton = findViewById(R.id.top_bar_more);
        moreButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then either reopens the chart for contractCode (when
        // entered from the chart with a code) or posts event code 53; edits are not submitted on
        // the way out.
        finish();
        if ((enterFromChart) && contractCode != null) {
            // 回退到图表页
            ChartActivity.Companion.start(this, contractCode);
        } else {
            EventBus.getDefault().post(new MessageEvent<>(53, ""));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                this.onBackPressed();
                break;
            case R.id.ll_search:
                // This screen closes before the search screen opens, so leaving search does not
                // come back here.
                finish();
                SearchContractActivity.launch(this, FromActivity.QUOTE, null);
                break;
            case R.id.tv_delete_all:
                // Collects the codes of checked rows only; the list, even when empty, then goes to
                // the checks below.
                List<String> symbols = new ArrayList<>();
                List<WatchlistItem> list = adapter.getData();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isChecked()) {
                        // 将选中的symbol装入数组
                        symbols.add(list.get(i).getCode());
                    }
                }
                Boolean isContainsPosition = App.getInstance().hasPositionForSymbols(symbols);
                Boolean isContainsOrder = App.getInstance().hasOrderForSymbols(symbols);
                // The position check comes before the order check, so a symbol with both shows
                // only the position message; any match blocks deleting the whole selection, not
                // just that symbol.
                if (isContainsPosition) {//当前包含持仓，不能删除
                    ToastUtils.show(R.string.watchlist_add_position);
                } else if (isContainsOrder) {//当前包含已挂单，不能删除
                    ToastUtils.show(R.string.watchlist_add_order);
                } else {
                    deleteSelected();
                }
                break;
            case R.id.iv_check_all:
                toggleCheckAll();
                break;
            case R.id.top_bar_more:
                submitWatchlist();
                break;
            default:
                break;
        }
    }

    /**
     * Deletion only rebuilds the adapter's list from the unchecked rows; nothing is sent until
     * submitWatchlist. Example: five rows with two checked leave three rows, the label goes back
     * to 0 and the check-all icon to unchecked.
     */
    private void deleteSelected() {
        List<WatchlistItem> newData = new ArrayList<>();

        List<WatchlistItem> list = adapter.getData();

        for (int i = 0; i < list.size(); i++) {
            if(!list.get(i).isChecked()) {
                newData.add(list.get(i));
            }
        }

        adapter.setNewData(newData);
        // 删除之后，deleteAll的label应变为0，全选按钮置为不选一次
        String originalMessage = getString(R.string.edit_watchlist_delete);
        String finalMessage = String.format(originalMessage, 0);
        deleteAllButton.setText(finalMessage);
        checkAllButton.setImageResource(R.drawable.icon_check);
    }

    /**
     * If every row is checked, all become unchecked; otherwise all become checked. Example: three
     * rows with one checked become three checked, and updateCheckState sets the label count to 3.
     * updateCheckState then sets the icon again from the new counts, so on an empty list (0 of 0
     * counts as all checked) it ends on the checked icon.
     */
    private void toggleCheckAll() {
        List<WatchlistItem> list = adapter.getData();
        Boolean select;
        int checkedNum = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                checkedNum++;
            }
        }

        if (checkedNum == list.size()) {
            select = false;
            checkAllButton.setImageResource(R.drawable.icon_check);
        } else {
            select = true;
            checkAllButton.setImageResource(R.drawable.icon_checked);
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setChecked(select);
        }
        adapter.notifyDataSetChanged();
        updateCheckState();
    }

    /**
     * Recounts the checked rows, shows the checked icon only when the count equals the list size,
     * and writes the count into the delete label; for example, two checked rows give a label with
     * 2.
     */
    private void updateCheckState() {
        List<WatchlistItem> list = adapter.getData();
        int checkedNum = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                checkedNum++;
            }
        }
        if (checkedNum == list.size()) {
            checkAllButton.setImageResource(R.drawable.icon_checked);
        } else {
            checkAllButton.setImageResource(R.drawable.icon_check);
        }
        String originalMessage = getString(R.string.edit_watchlist_delete);
        String finalMessage = String.format(originalMessage, checkedNum);
        deleteAllButton.setText(finalMessage);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item means the clicked position has no data, and the click is ignored.
        WatchlistItem item = (WatchlistItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_check:
                item.setChecked(!item.isChecked());
                this.adapter.notifyItemChanged(position);
                updateCheckState();
                break;
            // Moves the row straight to the top, not up one step: with A, B, C, pressing up on C
            // gives C, A, B. The same list object is passed back to setNewData.
            case R.id.iv_up:
                List<WatchlistItem> upList = this.adapter.getData();
                WatchlistItem upMovingItem = upList.get(position);
                upList.remove(position);
                upList.add(0, upMovingItem);
                this.adapter.setNewData(upList);
                break;
            // Moves the row to the end: with A, B, C, pressing down on A gives B, C, A.
            case R.id.iv_down:
                List<WatchlistItem> downList = this.adapter.getData();
                WatchlistItem downMovingItem = downList.get(position);
                downList.remove(position);
                downList.add(downMovingItem);
                this.adapter.setNewData(downList);
                break;
            default:
                break;
        }
    }

    /**
     * Each call swaps the two rows' entries in the adapter's list, which is the list
     * submitWatchlist later reads, so drag order is what gets saved.
     */
    private OnItemMoveListener itemMoveListener = new OnItemMoveListener() {

        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // 此方法在Item拖拽交换位置时被调用。
            // 第一个参数是要交换为之的Item，第二个是目标位置的Item。

            // 交换数据，并更新adapter。
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            Collections.swap(adapter.getData(), fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            // 刷新交换的两项
            adapter.notifyItemChanged(fromPosition);
            adapter.notifyItemChanged(toPosition);

            // 返回true，表示被拖拽的Item交换成功。
            return true;
        }

        // Swipe dismissal does nothing here, so rows are removed only through the delete button.
        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        }
    };

    /**
     * Sends the whole current list in display order as one comma-joined string, so deletions and
     * reordering take effect together. Example: A, B, C gives "A,B,C"; an empty list gives an
     * empty string.
     */
    private void submitWatchlist() {
        List<WatchlistItem> list = adapter.getData();
        String codeList = "";
        List<String> symbols = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                codeList += list.get(i).getCode();
            } else {
                codeList += list.get(i).getCode() + ",";
            }
            symbols.add(list.get(i).getCode());
        }
        // canAddAccount is given every symbol; when it returns false nothing is sent and the
        // watchlist_add_max toast is shown.
        if (App.getInstance().canAddAccount(symbols)) {
            new ServiceRequester(Companion.getMService(), Companion.getMServiceMessengerHandler()).updateWatchlist(codeList);
        } else {
            ToastUtils.show(R.string.watchlist_add_max);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventMessage(MessageEvent messageEvent) {
        // For code 113 the payload is read as a Boolean save result; other codes are ignored.
        if (messageEvent.getCode() == 113) {
            if ((Boolean) messageEvent.getMsg()) {
                ToastUtils.show(getString(R.string.watchlist_saved));
            } else {
                ToastUtils.show(getString(R.string.watchlist_saved_failed));
            }
        }
    }

    /**
     * The extras match what initData reads; passing false for enterFromChart makes back navigation
     * post the event instead of opening the chart.
     */
    public static void start4(Activity context, Boolean enterFromChart, String contractCode) {
        Intent intent = new Intent(context, EditWatchlistActivity.class);
        intent.putExtra(EXTRA_ENTER_FROM_CHART, enterFromChart);
        intent.putExtra(EXTRA_CONTRACT_CODE, contractCode);
        context.startActivity(intent);
    }
}
