/*
 * Bottom sheet listing two fixed languages, 中文 and English, with a check mark on the selected row.
 * Tapping a row records its index, reports it to LanguageSelectListener and redraws the list.
 * selectedIndex is the state shared by the click handler, the adapter's bindView and
 * selectLanguage, and rows read it each time they are bound.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.DebouncedItemClickListener;

import java.util.ArrayList;

public class HandsFreeModePopup extends PopupWindow {

    private ListView listView;
    private LanguageSelectListener listener;
    private ArrayList<String> languages = new ArrayList<>();
    private View contentView;
    private ItemAdapter<String> adapter;
    /**
     * Row index that carries the check mark; 0 is the first entry.
     */
    private int selectedIndex = 0;
    private Context context;

    public HandsFreeModePopup(Context context, LanguageSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews(context);
        initWindow();
    }

    private void initViews(Context context) {
        // Insertion order fixes the indices reported to the listener: 0 for 中文, 1 for English.
        languages.add("中文");
        languages.add("English");
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_hands_free_mode, null);
        listView = (ListView) contentView.findViewById(R.id.hands_free_listview);
        listView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection only changes when a listener is present; without one, a tap
                // neither moves the check mark nor reports anything.
                if (listener != null) {
                    selectedIndex = position;
                    listener.onSelect(position);
                    // Rebinding the rows moves the check mark to the tapped row.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        initList(listView);
    }

    private void initWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popupwindowTranslationBottomStyle);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
    }

    private void initList(ListView listView) {
        // The adapter is created and attached once; a later call only hands it the list again.
        if (adapter == null) {
            adapter = new ItemAdapter<String>(context, languages, R.layout.dialog_hands_free_mode_item) {
                @Override
                public void bindView(ViewHolder holder, int position) {

                    holder.setText(R.id.item_tx, languages.get(position));
                    // Image resource 0 clears the image, so only the row matching selectedIndex
                    // shows the confirm icon.
                    holder.setImageResource(R.id.selected_img, selectedIndex == position ? R.drawable.ic_confirm : 0);
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(languages);
        }
    }

    public interface LanguageSelectListener {
        void onSelect(int index);
    }

    public void selectLanguage(String language) {
        // Maps a language name to a row index; any other string leaves the index as it is, and the
        // change shows only when rows are next bound.
        switch (language) {
            case "English":
                selectedIndex = 1;
                break;
            case "China":
                selectedIndex = 0;
                break;
        }
    }
}
