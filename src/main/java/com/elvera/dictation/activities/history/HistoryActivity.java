/*
 * Shows the user's dictation history as a list and, when an entry is tapped, shows the texts
 * recorded for it in an overlay panel. loadHistories fetches all entries once during creation.
 * onHistoryClick fetches one entry by id, fills historyItems and the adapter's image path, then
 * makes historyItemLayout visible, and closeItemHistory hides it again. Both lists are created
 * once and shared with their adapters, so responses clear and refill them in place before the
 * adapter is notified on the UI thread.
 */
package com.elvera.dictation.activities.history;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.bean.Text;
import com.elvera.dictation.models.HistoryItemModel;
import com.elvera.dictation.models.HistoryModel;

import shared.dictation.core.ui.history.HistoryAdapter;
import shared.dictation.core.ui.history.HistoryItemAdapter;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ListResultCallback;
import com.elvera.dictation.util.http.callback.ObjectResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class HistoryActivity extends BaseActivity implements HistoryAdapter.HistoryClickListener {

    /**
     * Same list object as historyAdapter's data; it is never reassigned after onCreate.
     */
    private List<HistoryModel> histories;
    private HistoryAdapter historyAdapter;
    private RecyclerView historyListView;

    private List<Text> historyItems;
    private HistoryItemAdapter historyItemAdapter;
    private RecyclerView historyItemListView;
    /**
     * Overlay holding the detail list; onHistoryClick shows it after a record loads, and
     * closeItemHistory hides it.
     */
    private ConstraintLayout historyItemLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        historyListView = findViewById(R.id.history_list_view);
        historyItemListView = findViewById(R.id.history_item_list_view);
        historyItemLayout = findViewById(R.id.history_item_layout);

        histories = new ArrayList<>();
        historyItems = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        historyAdapter = new HistoryAdapter(this, histories, this);
        historyListView.setLayoutManager(layoutManager);
        historyListView.setAdapter(historyAdapter);
        historyListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row gets a 5-pixel bottom gap while the list has any entries; with an
                // empty list no offset is added.
                if (histories.size() > 0) {
                    outRect.bottom = 5;
                }
            }
        });

        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(this);
        itemLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Starts with an empty image path; each loaded record sets its own path through
        // setImagePath.
        historyItemAdapter = new HistoryItemAdapter(this, historyItems, "");
        historyItemListView.setLayoutManager(itemLayoutManager);
        historyItemListView.setAdapter(historyItemAdapter);

        loadHistories();
    }

    private void loadHistories() {
        new HttpRequest<HistoryModel>(this, new ListResultCallback<HistoryModel>() {
            @Override
            public void onSuccess(List<HistoryModel> historyList) {
                // The list is refilled inside the callback, and only the adapter notification is
                // moved to the UI thread.
                histories.clear();
                histories.addAll(historyList);
                HistoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        historyAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                // On failure the list keeps whatever it showed before.
                HistoryActivity.this.showToastOnUiThread("获取历史记录失败");
            }
        })
                .url("https://www.server.example/dictation/get_histories")
                .withToken()
                .execute(HistoryModel.class);
    }

    @Override
    public void back(View v) {
        // Leaves the screen directly with finish, even while the detail panel is open.
        finish();
    }

    @Override
    public void onHistoryClick(int id) {
        HttpRequest<HistoryItemModel> request =
                new HttpRequest<HistoryItemModel>(this, new ObjectResultCallback<HistoryItemModel>() {

                    private void refreshItems() {
                        historyItemAdapter.notifyDataSetChanged();
                        historyItemLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(HistoryItemModel model) {
                        historyItems.clear();
                        // Items and image path are updated before the panel is shown, so it does
                        // not open with the previous record's data.
                        historyItems.addAll(model.getList());
                        historyItemAdapter.setImagePath(model.getImagePath());
                        runOnUiThread(() -> refreshItems());
                    }

                    @Override
                    public void onFailure(String message) {
                        // A failed load leaves the panel in its current visibility.
                        HistoryActivity.this.showToastOnUiThread("获取记录失败");
                    }
                });

        Map<String, Object> params = new HashMap<>();
        // The tapped record's id is sent as the only body field, for example {"id": 7}.
        params.put("id", id);
        RequestBody body = RequestBody.Companion.create(JSON.toJSONString(params), HttpRequest.JSON_MEDIA_TYPE);
        request.url("https://www.server.example/dictation/get_history")
                .withToken()
                .post(body)
                .execute(HistoryItemModel.class);
    }

    public void closeItemHistory(View view) {
        // GONE is used rather than INVISIBLE, so the hidden panel takes no layout space; its list
        // data stays until the next record loads.
        historyItemLayout.setVisibility(View.GONE);
    }
}
