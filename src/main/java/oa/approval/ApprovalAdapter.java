/*
 * Adapts a replaceable list of ApprovalInfo to rows inflated from item_oa_approval, each filled
 * with a title, a formatted update time and an unread mark.
 */
package oa.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.approval.ApprovalInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the approval reminders: title, time, and a mark while the reminder is unread.
 */
public class ApprovalAdapter extends BaseAdapter {

    private final Context context;
    /**
     * May be null; getCount then reports 0 rows.
     */
    private List<ApprovalInfo> items;

    public ApprovalAdapter(Context context, List<ApprovalInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the reference without copying and tells the list to redraw.
     */
    public void setData(List<ApprovalInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ApprovalInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; every field is set again below so no value is left over from
        // an earlier row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_oa_approval, parent, false);
        }
        // An update time above 0 is read as epoch milliseconds and shown as yyyy-MM-dd HH:mm in
        // the default locale and time zone; 0 or less shows nothing.
        ApprovalInfo item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_approval_title)).setText(item.getAprvTitle());
        ((TextView) convertView.findViewById(R.id.tv_approval_time)).setText(item.getUpdateTime() > 0
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(item.getUpdateTime())) : "");
        // The unread mark shows only while isReadStatus is false.
        convertView.findViewById(R.id.iv_approval_unread).setVisibility(item.isReadStatus() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
