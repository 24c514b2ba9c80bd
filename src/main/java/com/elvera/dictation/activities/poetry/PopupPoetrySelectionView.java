/*
 * Shows a popup list of book parts with a confirm button and reports the selected part to a
 * listener. The content view, the parts list and the adapter are all created in the constructor
 * through onCreateContentView. setParts and confirm therefore work only on that one list, which
 * the adapter reads. On confirm, the adapter's selected position indexes into parts; with nothing
 * selected, the popup just closes.
 */
package com.elvera.dictation.activities.poetry;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvera.dictation.R;
import com.elvera.dictation.models.OutsideClassPartModel;

import app.dictation.common.adapter.poetry.PartSelectionAdapter;

import java.util.ArrayList;

import razerdp.basepopup.BasePopupWindow;

public class PopupPoetrySelectionView extends BasePopupWindow {

    private RecyclerView listView;
    private Button confirmButton;

    private PartSelectionAdapter adapter;
    /**
     * Owned here and shared with the adapter; setParts changes its contents rather than the
     * reference.
     */
    private ArrayList<OutsideClassPartModel> parts;

    private OnPartSelectListener listener;

    public PopupPoetrySelectionView(Context context) {
        super(context);
        setContentView(onCreateContentView());


    }

    private void onConfirmClicked(View view) {
        // -1 means no row is chosen; the listener must be set before a confirm with a selection,
        // as it is called without a null check.
        if (adapter.getSelectedPosition()!= -1) {
            OutsideClassPartModel part = parts.get(adapter.getSelectedPosition());
            listener.onPartSelected(part);
        }

        dismiss();
    }

    public void setListener(OnPartSelectListener listener) {
        this.listener = listener;
    }

    public void setParts(ArrayList<OutsideClassPartModel> parts) {
        this.parts.clear();
        this.parts.addAll(parts);

        adapter.notifyDataSetChanged();
    }


    public View onCreateContentView() {
        View view=createPopupById(R.layout.popup_poetry_selection);
        listView=view.findViewById(R.id.bottom_sheet_book_list_view);
        confirmButton=view.findViewById(R.id.bottom_sheet_confirmed_button);
        parts=new ArrayList<>();
        adapter=new PartSelectionAdapter(parts);

        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        confirmButton.setOnClickListener(this::onConfirmClicked);
        return view;
    }
    public interface OnPartSelectListener {//嵌套接口

        void onPartSelected(OutsideClassPartModel part);
    }
}
