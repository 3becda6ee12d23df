package lib.app.reminder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.reminder.R;

/**
 * The repeat choices of a reminder (never, every day, week, two weeks, month, year), one row each
 * with a check mark that the screen shows on the chosen row.
 */
public class ResourceManager extends BaseAdapter {

    private static final int[] NAMES = {R.string.remind_never, R.string.remind_everyday, R.string.remind_one_week,
            R.string.remind_two_weeks, R.string.remind_one_mounth, R.string.remind_one_year};

    private final Context context;

    public ResourceManager(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public String getItem(int position) {
        return context.getString(NAMES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_repeat_choose, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_repeat_name)).setText(getItem(position));
        return convertView;
    }
}
