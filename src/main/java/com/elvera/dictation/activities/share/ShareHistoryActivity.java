/*
 * Loads the user's share-help history from the server and shows it in a vertical RecyclerView,
 * grouped by round. historyGroups is the same list object that onCreate hands to
 * ShareHistoryAdapter, so fillHistoryGroups refills it in place and then notifies the adapter;
 * assigning a new list would leave the adapter showing the old one. The network result is moved to
 * the UI thread before the list is touched.
 */
package com.elvera.dictation.activities.share;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.models.ShareHelpModel;

import app.dictation.core.ui.share.ShareHistoryAdapter;
import com.elvera.dictation.util.http.HttpRequest;
import com.elvera.dictation.util.http.callback.ListResultCallback;

import java.util.ArrayList;
import java.util.List;

public class ShareHistoryActivity extends BaseActivity {
    /**
     * One inner list per round, with the outer list shared with the adapter.
     */
    private ArrayList<ArrayList<ShareHelpModel>> historyGroups;
    private ShareHistoryAdapter historyAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_history);
        setTitleText("助力历史");
        RecyclerView listView = findViewById(R.id.share_history_list_view);
        historyGroups = new ArrayList<>();
        historyAdapter = new ShareHistoryAdapter(this, historyGroups);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(historyAdapter);
        // The request is sent after the adapter is attached, so an empty list shows until the data
        // arrives.
        loadHistory();
    }

    private void loadHistory() {
        new HttpRequest<ShareHelpModel>(this, new ListResultCallback<ShareHelpModel>() {
            @Override
            public void onSuccess(List<ShareHelpModel> result) {
                // The adapter must be notified on the main thread, so the result is posted there.
                runOnUiThread(() -> showHistory(result));
            }
            @Override
            public void onFailure(String message) {

            }
        }).withToken().url("https://www.app-service.example/dictation/get_sharehelp_history").get().execute(ShareHelpModel.class);
    }

    private void showHistory(List<ShareHelpModel> result) {
        ShareHistoryActivity.showHistoryOnUi(this, result);
    }

    private static void showHistoryOnUi(ShareHistoryActivity activity, List<ShareHelpModel> result) {
        activity.fillHistoryGroups(result);
    }

    // Groups the records by round, four records per round
    private void fillHistoryGroups(List<ShareHelpModel> models) {
        // Clearing first makes a repeated load replace the groups rather than append to them.
        historyGroups.clear();
        // Rounded up, so 10 records make 3 groups and the last, unfinished round gets its group.
        int rounds = (models.size() + 3) / 4;
        for (int i = 0; i < rounds; ++i) {
            ArrayList<ShareHelpModel> round = new ArrayList<>();
            historyGroups.add(round);
        }
        for (ShareHelpModel model : models) {
            // Rounds are numbered from 1 and lists from 0, so a record of round 3 goes into
            // historyGroups.get(2).
            historyGroups.get(model.getRound() - 1).add(model);
        }
        historyAdapter.notifyDataSetChanged();
    }
}
