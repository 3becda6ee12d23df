package app.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.chat.bean.MissionStatusBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The course activities (missions) of the message center: name, course and start time of each;
 * missions not looked at yet (isLook 0) show their name in bold with a red dot.
 */
public class MissionAdapter extends BaseAdapter {
    public Context context;
    public List<MissionStatusBean.MissionItem> missions;

    public MissionAdapter(Context context, List<MissionStatusBean.MissionItem> missions) {
        this.context = context;
        this.missions = missions;
    }

    @Override
    public int getCount() {
        return missions == null ? 0 : missions.size();
    }

    @Override
    public Object getItem(int position) {
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(15), dp(10), dp(15), dp(10));
            holder = new ViewHolder();
            LinearLayout titleLine = new LinearLayout(context);
            titleLine.setGravity(Gravity.CENTER_VERTICAL);
            holder.unreadDot = new View(context);
            holder.unreadDot.setBackgroundColor(Color.RED);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(6), dp(6));
            dotParams.rightMargin = dp(6);
            titleLine.addView(holder.unreadDot, dotParams);
            holder.nameText = new TextView(context);
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.nameText.setTextColor(Color.BLACK);
            holder.nameText.setSingleLine();
            holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
            titleLine.addView(holder.nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.timeText = new TextView(context);
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.timeText.setTextColor(Color.GRAY);
            titleLine.addView(holder.timeText);
            row.addView(titleLine);
            holder.courseText = new TextView(context);
            holder.courseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.courseText.setTextColor(Color.DKGRAY);
            holder.courseText.setSingleLine();
            holder.courseText.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(holder.courseText);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bind(holder, missions.get(position));
        return convertView;
    }

    private void bind(ViewHolder holder, MissionStatusBean.MissionItem item) {
        boolean unread = item.getIsLook() == 0;
        holder.unreadDot.setVisibility(unread ? View.VISIBLE : View.GONE);
        holder.nameText.setText(item.getNameOne());
        holder.nameText.getPaint().setFakeBoldText(unread);
        holder.courseText.setText(item.getNameTwo());
        holder.timeText.setText(item.getStartTime() > 0
                ? new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(item.getStartTime())) : "");
    }

    /** Rebinds one row (position in the adapter) if it is on screen, e.g. after it was read. */
    public void refreshItem(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        View row = listView.getChildAt(position - first);
        if (row != null && row.getTag() instanceof ViewHolder && position >= 0 && position < getCount()) {
            bind((ViewHolder) row.getTag(), missions.get(position));
        } else {
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        View unreadDot;
        TextView nameText;
        TextView courseText;
        TextView timeText;
    }
}
