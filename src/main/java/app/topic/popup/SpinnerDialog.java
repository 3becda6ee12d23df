/*
 * Shows a list dialog built in code and pinned to the top of the window, keeping two lists: items,
 * the full set from setItems, and shown, the filtered subset the adapter displays. Typing in the
 * optional search box or calling setItems re-runs filter, which refills shown in place. A tap or
 * handleResult goes through select, which stores the item, tells the callback and dismisses.
 * Search settings must be set before the dialog is first shown, because onCreate reads them once.
 */
package app.topic.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of choices over the screen, optionally with a search box that filters it by text;
 * choosing an item tells the SelectCallback and closes the list. A screen started for a result with
 * the request code may hand back the chosen "position" through handleResult.
 */
public class SpinnerDialog<T> extends Dialog {

    public interface SelectCallback<T> {
        void onSelect(T item);
    }

    /**
     * The full choice list; positions given to handleResult index into this list, not the filtered
     * one.
     */
    private final List<T> items = new ArrayList<>();
    /**
     * The adapter wraps this same list object, so filter must clear and refill it rather than
     * assign a new list.
     */
    private final List<T> shown = new ArrayList<>();
    private SelectCallback<T> selectCallback;
    private T selectedItem;
    private int requestCode;
    private boolean searchEnabled;
    private String searchHint;
    private ArrayAdapter<T> adapter;

    public SpinnerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Read only here, so setSearchEnabled and setSearchHint called after the first show change
        // nothing.
        if (searchEnabled) {
            EditText search = new EditText(getContext());
            search.setHint(searchHint);
            search.setSingleLine(true);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            root.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, shown);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // position counts rows of the filtered list, which is why the item is read from shown and
        // not items.
        listView.setOnItemClickListener((parent, view, position, id) -> select(shown.get(position)));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.TOP);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Refills shown with every item and refreshes the new adapter before the stored selection
        // is looked up in it.
        filter("");
        // Found by equals; when the stored item is null or not in the list, no row is checked.
        int index = shown.indexOf(selectedItem);
        if (index >= 0) {
            listView.setItemChecked(index, true);
        }
        // Pushes the content 48dp down from the top edge the window is pinned to.
        root.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getContext().getResources().getDisplayMetrics()), 0, 0);
    }

    /**
     * Case-sensitive substring match on String.valueOf(item); empty text keeps every item.
     * Example: with Math, Maths and Art, "Mat" shows Math and Maths, while "mat" shows none. The
     * adapter is refreshed only once onCreate has made it.
     */
    private void filter(String text) {
        shown.clear();
        for (T item : items) {
            if (text.isEmpty() || String.valueOf(item).contains(text)) {
                shown.add(item);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The selection is stored and the callback runs before dismiss, so the callback still sees an
     * open dialog.
     */
    private void select(T item) {
        selectedItem = item;
        if (selectCallback != null) {
            selectCallback.onSelect(item);
        }
        dismiss();
    }

    public void setSelectCallback(SelectCallback<T> selectCallback) {
        this.selectCallback = selectCallback;
    }

    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        filter("");
    }

    public void setSelectedItem(T item) {
        this.selectedItem = item;
    }

    /**
     * Only stored and handed back by getRequestCode; the dialog itself never reads it.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setSearchHint(String searchHint) {
        this.searchHint = searchHint;
    }

    /** A result carrying the chosen "position" in the items selects that item. */
    public void handleResult(Intent data) {
        if (data == null) {
            return;
        }
        // -1 when the extra is missing, which, like any index past the end, selects nothing.
        // Example: position 2 with five items selects the third item of the full list, whatever
        // the filter shows.
        int position = data.getIntExtra("position", -1);
        if (position >= 0 && position < items.size()) {
            select(items.get(position));
        }
    }
}
