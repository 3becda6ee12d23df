/*
 * Holds a list row made of a title and an "enter" label, and fills it only for the recent-use
 * divider entry. bindLog sets both texts, a trailing arrow icon and a tap handler on the enter
 * label, and that handler calls onMoreClick on the listener set through setListener.
 */
package app.home.mainpage.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.fanzhou.R;

public class DividerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titleView;
    public TextView enterView;

    public DividerHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        titleView = itemView.findViewById(R.id.tv_title);
        // The enter label's id comes from the com.elnoren.mobile resources while the title's id
        // comes from com.fanzhou, so the inflated layout has to contain both ids.
        enterView = itemView.findViewById(com.elnoren.mobile.R.id.tv_enter);
    }


    @Override
    public void onClick(View v) {
        if (listener == null) return;
        switch (v.getId()) {

            default:
                break;


        }
    }

    public void bindLog(ResourceLog resourceLog, int position) {
        // Calling equals on the literal keeps a null cataid from throwing; any other cataid leaves
        // the texts, icon and handler as an earlier bind left them.
        if ("id_divider_recent_use".equals(resourceLog.getCataid())) {
            titleView.setText(com.elnoren.mobile.R.string.string_home_micro_app);
            enterView.setText(com.elnoren.mobile.R.string.string_home_record_all);
            enterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_home_record_all_arrow, 0);
            enterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when tapped, so setListener may come before or after
                    // bindLog; with none set the tap is ignored.
                    if (getListener(DividerHolder.this) != null) {
                        getListener(DividerHolder.this).onMoreClick();
                    }
                }
            });
        }
    }

    public OnMoreClickListener listener;

    public static OnMoreClickListener getListener(DividerHolder holder) {
        return holder.listener;
    }

    public void setListener(OnMoreClickListener listener) {
        this.listener = listener;
    }

    public interface OnMoreClickListener {
        void onMoreClick();
    }
}
