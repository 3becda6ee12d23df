/*
 * Offers contact suggestions to a text field. Text passes to the Filter from getFilter:
 * performFiltering queries the contacts DAO on the Filter's worker thread and builds a new list.
 * publishResults then runs on the UI thread, replaces the shared items list, refreshes the views
 * and reports the row count to the listener. getView draws whatever items holds, so items changes
 * only in publishResults and on no other thread.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

import app.contacts.dao.ContactPersonInfoDao;

/**
 * Suggestions for the receiver box of a notice: the contacts whose name, pinyin (or, from four characters, phone or
 * email) match what is typed, from the local contacts. With no match one {@link EmptyItem} row says so. The listener
 * hears the number of rows after each search.
 */
public class ContactsCompletionAdapter extends BaseAdapter implements Filterable {

    /**
     * Receives items.size() after each search is published. That is 0 for empty input and 1 when
     * only the EmptyItem row is shown.
     */
    public interface ResultCountListener {
        void onCountChanged(int count);
    }

    /** The row shown when nothing matches; it is not a receiver. */
    public static class EmptyItem {
        /**
         * Gives an empty string, so the no-match row never yields text where toString is used.
         */
        @Override
        public String toString() {
            return "";
        }
    }

    private final Context context;
    /**
     * Holds ContactPersonInfo objects or a single EmptyItem. It is written only on the UI thread
     * in publishResults.
     */
    private final List<Object> items = new ArrayList<>();
    private ResultCountListener listener;

    public ContactsCompletionAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ResultCountListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change after each search and are not stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row only when it is a TextView. Otherwise it makes a new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Turns 12 dp into pixels, cutting off the fraction. At density 2.0 this is 24 px; at
        // density 1.33 it is 15.96, cast to 15.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        Object item = items.get(position);
        if (item instanceof ContactPersonInfo) {
            view.setText(((ContactPersonInfo) item).getShowName(context));
            view.setTextColor(Color.parseColor("#333333"));
        } else {
            view.setText("没有匹配的联系人");
            view.setTextColor(Color.parseColor("#999999"));
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        // A new Filter object on each call. It shares items and listener with the adapter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Object> found = new ArrayList<>();
                // A null constraint is treated as empty, and spaces around the text are cut. For
                // example, " li " searches for "li".
                String keyword = constraint == null ? "" : constraint.toString().trim();
                // Empty or blank input leaves found empty, with no EmptyItem. The row count then
                // becomes 0 and no suggestion rows are shown.
                if (!keyword.isEmpty()) {
                    List<ContactPersonInfo> persons = ContactPersonInfoDao.getInstance(context).searchAllByKeyword(keyword);
                    // A null from the DAO counts as no matches.
                    if (persons != null) {
                        found.addAll(persons);
                    }
                    // Only a non-empty keyword with no hits adds the single EmptyItem, which makes
                    // the count 1.
                    if (found.isEmpty()) {
                        found.add(new EmptyItem());
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing first means each search replaces the old rows instead of adding to
                // them.
                items.clear();
                // Guards against null results. In that case items stays cleared and the count
                // reported is 0.
                if (results != null && results.values != null) {
                    items.addAll((List<Object>) results.values);
                }
                notifyDataSetChanged();
                // Called after notifyDataSetChanged, so the listener sees the same count that the
                // views now show.
                if (listener != null) {
                    listener.onCountChanged(items.size());
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return "";
            }
        };
    }
}
