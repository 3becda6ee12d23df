/*
 * Shows channels as a grid of fixed-size tiles in a RecyclerView. onCreateViewHolder builds each
 * tile in code: a RelativeLayout holding one centred TextView tagged with CHANNEL_VIEW_ID.
 * ChannelViewHolder finds that TextView again by the same id. onBindViewHolder fills in the
 * channel text and sends taps to whatever listener setListener last stored. The constructor keeps
 * the given list as it is, so later changes to it show only after the RecyclerView rebinds.
 */
package study.home.mainpage.recommend;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import app.net.http2.DisplayUtils;

import java.util.List;

public class ChannelGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set on the TextView in onCreateViewHolder and looked up in ChannelViewHolder, so one
     * constant keeps the two in step.
     */
    public static final int CHANNEL_VIEW_ID = 1001;

    public Context context;
    public List<ChannelItem> channels;
    public ChannelItemListener listener;


    public ChannelGridAdapter(Context context, List<ChannelItem> channels) {
        this.context = context;
        this.channels = channels;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound and the list is never read.
        return channels == null ? 0 : channels.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // This cast holds because onCreateViewHolder returns nothing but ChannelViewHolder.
        ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
        final ChannelItem item = channels.get(position);
        holder.titleView.setText(item.getChannel());
        // Each bind sets a new click listener, which replaces the one left by the view's earlier
        // item, so a recycled tile reports the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so calling setListener after binding
                // still takes effect.
                if (listener != null) {
                    listener.onChannelClick(item, position);
                }
            }
        });
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RelativeLayout container = new RelativeLayout(context);

        TextView channelView = new TextView(context);
        channelView.setId(CHANNEL_VIEW_ID);
        channelView.setTextSize(15);
        channelView.setTextColor(Color.parseColor("#3D3D3D"));
        channelView.setBackgroundResource(R.drawable.bg_home_channel_white);
        channelView.setGravity(Gravity.CENTER);


        // The tile is 99x80 dp and has 12 dp side margins and 6 dp top and bottom margins, so each
        // grid cell takes 123x92 dp (99+24, 80+12).
        RelativeLayout.LayoutParams channelViewLayout = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(context, 99), DisplayUtils.dpToPx(context, 80));
        channelViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        int marginVertical = DisplayUtils.dpToPx(context, 6);
        int marginHorizontal = DisplayUtils.dpToPx(context, 12);
        channelViewLayout.topMargin = marginVertical;
        channelViewLayout.bottomMargin = marginVertical;
        channelViewLayout.leftMargin = marginHorizontal;
        channelViewLayout.rightMargin = marginHorizontal;

        container.addView(channelView, channelViewLayout);
        return new ChannelViewHolder(container);
    }


    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            // This only finds the text because onCreateViewHolder gave it CHANNEL_VIEW_ID.
            titleView = itemView.findViewById(CHANNEL_VIEW_ID);
        }
    }


    public interface ChannelItemListener {

        void onChannelClick(ChannelItem channel, int position);
    }

    public void setListener(ChannelItemListener listener) {
        this.listener = listener;
    }
}
