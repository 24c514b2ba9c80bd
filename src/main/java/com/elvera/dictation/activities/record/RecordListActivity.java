/*
 * Lists the current user's saved recordings, plays a tapped one in a PopupRecordPlayerView, and
 * deletes the selected ones in edit mode. records is loaded once in onCreate and passed to the
 * adapter. deleteSelected removes entries from that list, and setEditMode then calls
 * notifyDataSetChanged. Edit mode swaps the edit icon for the delete button, and leaving edit mode
 * clears the adapter's selection.
 */
package com.elvera.dictation.activities.record;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.activities.BaseActivity;
import com.elvera.dictation.bean.User;

import app.dictation.core.ui.record.RecordAdapter;
import app.dictation.core.data.Record;
import app.dictation.core.data.RecordStore;
import com.elvera.dictation.util.storage.LocalDataHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordListActivity extends BaseActivity implements RecordAdapter.OnItemClickListener {
    private static final String TAG = RecordListActivity.class.getSimpleName();
    private RecordStore recordStore;
    private List<Record> records;
    private RecyclerView recyclerView;
    private RecordAdapter adapter;
    private ImageView editView;
    private Button deleteButton;

    private PopupRecordPlayerView popup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        editView = findViewById(R.id.record_edit_button);
        deleteButton = findViewById(R.id.record_delete_button);
        recordStore = new RecordStore(this);
        User user = LocalDataHelper.getUser(this);
        records = recordStore.listRecords(user.getStudentId());
        recyclerView = findViewById(R.id.record_list_view);

        adapter = new RecordAdapter(records, this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // One popup is created here and reused for every tap. Its constructor takes a wake lock
        // when the device supports one.
        popup = new PopupRecordPlayerView(this);
    }

    @Override
    public void onItemClick(int position) {
        // position indexes records, the same list passed to the adapter.
        Record record = records.get(position);
        // setData must come before showPopupWindow, which reads these fields.
        popup.setData(record.getTitle(), record.getPath(), record.getDuration());
        popup.showPopupWindow();
    }

    public void deleteRecord(View view) {
        // With nothing selected, the delete button just leaves edit mode without asking.
        if (adapter.getSelectedPositions().isEmpty()) {
            setEditMode(false);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否删除选中记录");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
            }
        });
        builder.show();
    }

    public void editRecord(View view) {
        setEditMode(true);
    }

    private void deleteSelected() {
        List<Record> selectedRecords = new ArrayList<>();
        // Each selected position indexes records. Records are collected in the loop and removed
        // only afterwards, so the positions still match the list while the loop runs.
        for (int position : adapter.getSelectedPositions()) {
            Record record = records.get(position);
            selectedRecords.add(record);

            File f = new File(record.getPath());
            // The audio file is removed if it is present. The store entry is deleted even when the
            // file is already gone.
            if (f.exists()) {
                f.delete();
            }
            recordStore.delete(record);
        }
        records.removeAll(selectedRecords);
        setEditMode(false);
    }

    private void setEditMode(boolean isEdit) {
        editView.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        adapter.setEditMode(isEdit);
        if (!isEdit) {
            // Clearing the selection on exit means old positions are not reused when edit mode is
            // entered again.
            adapter.getSelectedPositions().clear();
        }
        adapter.notifyDataSetChanged();
    }
}
