/*
 * Lists external read records, one row per ExternalReadDetailsInfo, showing its IP, IP location
 * and insert time. Rows reuse an ExternalReadHolder kept in the view tag. setItems only swaps the
 * list reference, so the owner has to call notifyDataSetChanged for the rows to change.
 */
package notice.folder.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.ExternalReadDetailsInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExternalReadAdapter extends BaseAdapter {

    public Context context;
    public List<ExternalReadDetailsInfo> items;

    public ExternalReadAdapter(Context context){
        this.context=context;
    }

    public void setItems(List<ExternalReadDetailsInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A list that has not been set yet yields zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExternalReadHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_externalread, null);
            holder = new ExternalReadHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ExternalReadHolder) convertView.getTag();
        }
        ExternalReadDetailsInfo info = (ExternalReadDetailsInfo) getItem(position);
        // Concatenating with an empty string turns whatever getIp returns into text before it
        // reaches setText.
        holder.ipText.setText(""+info.getIp());
        holder.locationText.setText(info.getIpLocation());
        // The insert time is treated as milliseconds since the epoch, as the Date(long) calls in
        // formatTime require.
        holder.timeText.setText(formatTime(info.getInsertTime()));
        return convertView;
    }

    /**
     * 当年的时间省略年份
     */
    public String formatTime(long time) {
        // Both years are formatted with the default locale and time zone and compared as
        // four-digit strings. A time in the current year gives month-day hour:minute, and any
        // other year gives year-month-day hour:minute.
        SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
        String yearStr = yearFormatter.format(new Date()).toString();
        String nowYearStr = yearFormatter.format(new Date(time)).toString();
        if (yearStr.equals(nowYearStr)) {
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
            return formatter.format(new Date(time)).toString();
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return formatter.format(new Date(time)).toString();
        }
    }

    public static class ExternalReadHolder {

        public TextView ipText;
        public TextView locationText;
        public TextView timeText;

        public ExternalReadHolder(View view) {
            ipText = view.findViewById(R.id.tv_coordinate);
            locationText = view.findViewById(R.id.tv_address);
            timeText = view.findViewById(com.fanzhou.R.id.tv_time);
        }
    }
}
