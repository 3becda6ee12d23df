/*
 * Shows leave, out-of-office and overtime records in a RecyclerView, one row per
 * BaseStatisticsBean. Binding picks the label texts by the bean's runtime subtype, fills the
 * shared cause and start–end time fields, and stores the bean as the row's tag. A single click
 * listener reads that tag back and opens the bean's link in WebAppViewerActivity using the
 * adapter's context.
 */
package app.punch.daily;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.wifi.bean.BaseStatisticsBean;
import com.elnoren.mobile.wifi.bean.LeaveSsBean;
import com.elnoren.mobile.wifi.bean.OutSsBean;
import com.elnoren.mobile.wifi.bean.OvertimeSsBean;

import app.welvatix.TimeUtils;

import java.util.List;

import static app.punch.daily.DetailAdapter.DetailHolder.getLeaveTypeView;
import static app.punch.daily.DetailAdapter.DetailHolder.getReasonFlagView;
import static app.punch.daily.DetailAdapter.DetailHolder.getReasonView;
import static app.punch.daily.DetailAdapter.DetailHolder.getRootView;
import static app.punch.daily.DetailAdapter.DetailHolder.getTimeFlagView;
import static app.punch.daily.DetailAdapter.DetailHolder.getTimeView;

public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailHolder> {

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private List<BaseStatisticsBean> beans;
    private Context context;

    public DetailAdapter(Context context, List<BaseStatisticsBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DetailHolder holder, int position) {
        // Rows are recycled, so each branch sets the leave-type view's visibility itself. A bean
        // matching none of the three subtypes keeps whatever labels and visibility the row last
        // showed.
        BaseStatisticsBean bean = beans.get(position);
        if (bean instanceof LeaveSsBean) {
            LeaveSsBean leaveSsBean = (LeaveSsBean) bean;
            getLeaveTypeView(holder).setText(leaveSsBean.getLeaveType());
            // The colour comes from ColorAssigner keyed on the leave-type string, so every row
            // with the same type shows the same colour.
            getLeaveTypeView(holder).setTextColor(ColorAssigner.getColor(leaveSsBean.getLeaveType()));
            getLeaveTypeView(holder).setVisibility(View.VISIBLE);
            getReasonFlagView(holder).setText(R.string.wf_leave_reason);
            getTimeFlagView(holder).setText(R.string.wf_leave_time);
        } else if (bean instanceof OutSsBean) {
            getLeaveTypeView(holder).setVisibility(View.GONE);
            getReasonFlagView(holder).setText(R.string.wf_out_reason);
            getTimeFlagView(holder).setText(R.string.wf_out_time);
        } else if (bean instanceof OvertimeSsBean) {
            getLeaveTypeView(holder).setVisibility(View.GONE);
            getReasonFlagView(holder).setText(R.string.wf_overtime_reason);
            getTimeFlagView(holder).setText(R.string.wf_overtime_time);
        }
        getReasonView(holder).setText(bean.getCause());
        // Start and end dates are each formatted as yyyy-MM-dd HH:mm and joined by a fixed
        // separator.
        getTimeView(holder).setText(TimeUtils.formatDate(bean.getSdate(),"yyyy-MM-dd HH:mm") + " 至 " + TimeUtils.formatDate(bean.getEdate(), "yyyy-MM-dd HH:mm"));

        // The tag carries the bean to clickListener, one instance shared by all rows instead of a
        // new listener on every bind.
        getRootView(holder).setTag(bean);
        getRootView(holder).setOnClickListener(clickListener);
    }

    @NonNull
    @Override
    public DetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_individual_detail, null);
        return new DetailHolder(itemView);
    }

    /**
     * Looks up the row's views once at creation, so binding needs no findViewById calls.
     */
    public static class DetailHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView leaveTypeView, reasonFlagView, reasonView, timeFlagView, timeView;

        public DetailHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            leaveTypeView = itemView.findViewById(R.id.leave_type);
            reasonFlagView = itemView.findViewById(R.id.reason_flag);
            reasonView = itemView.findViewById(R.id.reason);
            timeFlagView = itemView.findViewById(R.id.time_flag);
            timeView = itemView.findViewById(com.fanzhou.R.id.time);
        }

        static TextView getLeaveTypeView(DetailHolder detailHolder) {
            return detailHolder.leaveTypeView;
        }

        static TextView getReasonFlagView(@NonNull DetailHolder holder) {
            return holder.reasonFlagView;
        }

        static TextView getTimeFlagView(@NonNull DetailHolder holder) {
            return holder.timeFlagView;
        }

        static TextView getReasonView(@NonNull DetailHolder holder) {
            return holder.reasonView;
        }

        static TextView getTimeView(@NonNull DetailHolder holder) {
            return holder.timeView;
        }

        static View getRootView(DetailHolder holder) {
            return holder.rootView;
        }
    }

    // Opens the bean's detail page in the web viewer
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag set in onBindViewHolder is a BaseStatisticsBean. Its link URL becomes the
            // viewer's page, with the client-tool option set to 1, passed to the activity under
            // the "webViewerParams" extra.
            BaseStatisticsBean o = (BaseStatisticsBean) v.getTag();
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(1);
            params.setUrl(o.getLinkUrl());
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            getContext(DetailAdapter.this).startActivity(intent);
        }
    };

    /**
     * Static accessor that lets the anonymous listener reach the adapter's context.
     */
    static Context getContext(DetailAdapter detailAdapter) {
        return detailAdapter.context;
    }
}
