package app.common.media.audio;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.video.database.SSVideoPlayListBean;

import java.util.List;

/**
 * The episodes of an audio series in a grid, numbered from 1, the one playing marked. A tap on an
 * episode asks the listener to play it.
 */
public class FileCleaner extends BaseAdapter {

    public interface OnEpisodeSelectListener {
        /** True when the episode was switched to. */
        boolean onEpisodeSelected(int position);
    }

    private static final int COLOR_SELECTED = Color.rgb(0x00, 0x99, 0xFF);
    private static final int COLOR_NORMAL = Color.rgb(0x33, 0x33, 0x33);

    private final Context context;
    private final List<SSVideoPlayListBean> episodes;
    private OnEpisodeSelectListener listener;
    private int selectedIndex = -1;

    public FileCleaner(Context context, List<SSVideoPlayListBean> episodes) {
        this.context = context;
        this.episodes = episodes;
    }

    public void setOnEpisodeSelectListener(OnEpisodeSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return episodes == null ? 0 : episodes.size();
    }

    @Override
    public SSVideoPlayListBean getItem(int position) {
        return episodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            cell.setPadding(padding, padding, padding, padding);
            cell.setGravity(Gravity.CENTER);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        boolean selected = position == selectedIndex;
        cell.setText(String.valueOf(position + 1));
        cell.setTextColor(selected ? Color.WHITE : COLOR_NORMAL);
        cell.setBackgroundColor(selected ? COLOR_SELECTED : Color.TRANSPARENT);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && listener.onEpisodeSelected(position)) {
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            }
        });
        return cell;
    }
}
