/*
 * Adapts a list of reservations for a list widget. It inflates the platform's two-line item
 * layout, with line one holding the formatted time span and line two the place, both produced by
 * ReserveFormat.
 */
package com.elnoren.reserveseat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.reserveseat.model.ReserveInfo;

import java.util.List;

import app.modules.seat.util.ReserveFormat;

/**
 * The user's finished seat reservations: when and where each one was.
 */
public class MyFinishReserveAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list is held by reference, not copied. After changing it, the caller must tell
     * the adapter the data set changed.
     */
    private final List<ReserveInfo> reserves;

    public MyFinishReserveAdapter(Context context, List<ReserveInfo> reserves) {
        this.context = context;
        this.reserves = reserves;
    }

    @Override
    public int getCount() {
        return reserves.size();
    }

    @Override
    public ReserveInfo getItem(int position) {
        return reserves.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is. Both text lines are overwritten on every call, so no
        // stale text shows.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ReserveInfo info = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(ReserveFormat.formatTime(info.getStime(), info.getEtime()));
        ((TextView) view.findViewById(android.R.id.text2)).setText(ReserveFormat.formatAddress(info));
        return view;
    }
}
