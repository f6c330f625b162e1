/*
 * Keeps two lists: items, everything added, and shown, the subset matching the search text, which
 * the ArrayAdapter displays. Each text edit and each addListItem runs filter, which rebuilds shown
 * from items and notifies the adapter. This keeps shown in step with the current query. A tap
 * reads the item from shown at the tapped position, closes the dialog, then passes the item and
 * the modal to the listener.
 */
package com.drarifen.universal.dev2018.modals;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A titled list to pick one item from, with an optional search box that filters the items by
 * title. Picking an item closes the modal and hands the item to the listener.
 */
public class SabianListModal extends Dialog {

    public interface OnListItemSelectedListener {
        void onSelect(ListItem item, SabianListModal modal);
    }

    /**
     * Rows display toString, which is the title; id and value ride along for the caller to read
     * back in onSelect.
     */
    public static class ListItem {
        private final long id;
        private final String title;
        private Object value;

        /**
         * With no id given the id is 0, so every item made this way shares it.
         */
        public ListItem(String title) {
            this(0L, title);
        }

        public ListItem(long id, String title) {
            this.id = id;
            this.title = title;
        }

        public ListItem(int id, String title) {
            this((long) id, title);
        }

        public long getID() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Object getValue() {
            return value;
        }

        public ListItem setValue(Object value) {
            this.value = value;
            return this;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    private final List<ListItem> items = new ArrayList<>();
    /**
     * The adapter holds this very list, so filter must change it in place by clearing and adding,
     * never by replacing it.
     */
    private final List<ListItem> shown = new ArrayList<>();
    private final TextView txtTitle;
    private final EditText edtSearch;
    private final ArrayAdapter<ListItem> adapter;
    private OnListItemSelectedListener onListItemSelectedListener;

    public SabianListModal(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        txtTitle = new TextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(txtTitle);

        edtSearch = new EditText(context);
        edtSearch.setHint("Search");
        edtSearch.setSingleLine(true);
        // Starts hidden and empty, so until search is enabled and typed into, filter lets every
        // item through.
        edtSearch.setVisibility(View.GONE);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, so the list narrows as the user types.
                filter();
            }
        });
        root.addView(edtSearch);

        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, shown);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Indexes shown, not items, so with a filter active the tapped row still maps to the
            // item it displays.
            ListItem item = shown.get(position);
            dismiss();
            if (onListItemSelectedListener != null) onListItemSelectedListener.onSelect(item, this);
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void filter() {
        // Example: a query of " Sho " becomes "sho" and matches a title "Shop A", since both sides
        // are lowered in the default locale.
        String query = edtSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
        shown.clear();
        for (ListItem item : items) {
            // An empty query keeps every item, even one with a null title; a non-empty query drops
            // null titles.
            if (query.isEmpty() || (item.getTitle() != null
                    && item.getTitle().toLowerCase(Locale.getDefault()).contains(query))) {
                shown.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public CharSequence getTitle() {
        return txtTitle.getText();
    }

    /**
     * Overrides Dialog's version, so a title set through the base type lands in txtTitle; the
     * window's own title bar was removed.
     */
    @Override
    public void setTitle(CharSequence title) {
        txtTitle.setText(title);
    }

    public SabianListModal setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public SabianListModal setEnableSearch(boolean enableSearch) {
        edtSearch.setVisibility(enableSearch ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * An item that fails the current query is kept in items but stays out of shown until the query
     * changes.
     */
    public SabianListModal addListItem(ListItem item) {
        items.add(item);
        filter();
        return this;
    }

    public SabianListModal setOnListItemSelectedListener(OnListItemSelectedListener listener) {
        this.onListItemSelectedListener = listener;
        return this;
    }
}
