/*
 * Draws a vertical timeline of punch records in a RecyclerView, one row per record, with rows read
 * as alternating work and off-work setting times. onBindViewHolder runs a fixed chain of bind
 * helpers that share the records list and selectedPosition, and the order matters.
 * bindClockDateText hides the update and remark views that bindRemark and bindPunchIcon may later
 * show, and bindBackground resets the circle icon that bindPunchIcon may replace. Connector lines
 * and icons turn blue around records with a non-zero clock-in date. Taps on the update and remark
 * views go to an optional OnPunchActionListener with the row's bound position.
 */
package e.g.u.attendance;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.PunchRecord;

import app.media.ListUtils;
import app.net.http2.QueryStrings;
import app.welvatix.TimeUtils;

import java.util.List;

public class PunchRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by every bind helper and by getItemCount, so it must be non-null; the adapter keeps the
     * caller's list reference, so outside changes need a notify call to show.
     */
    public List<PunchRecord> records;
    /**
     * -1 means no selection: every bound position is 0 or more, so no row gets the selected icon,
     * update action or missing-punch text.
     */
    public int selectedPosition = -1;
    /**
     * May be null; click lambdas read the field at tap time, so a listener set after binding still
     * receives taps.
     */
    public OnPunchActionListener listener;

    public PunchRecordAdapter(List<PunchRecord> departments) {
        this.records = departments;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_punch_attendance_rules, parent, false);
        return new PunchRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // With an empty list no helper runs, so there is no records.get call to throw.
        if (!ListUtils.isEmpty(records)) {
            PunchRecordViewHolder vh = (PunchRecordViewHolder) holder;

            bindTimeLines(vh, position);

            bindClockSettingTime(vh, position);

            // Must stay before bindRemark and bindPunchIcon: it resets the update and remark views
            // to GONE, and those helpers only ever set them VISIBLE.
            bindClockDateText(vh, position);

            bindRemark(vh, position);

            bindWifiOrLocation(vh, position);

            // Runs before bindPunchIcon, which may replace the circle icon set here for the
            // selected row.
            bindBackground(vh, position);

            bindPunchIcon(vh, position);

            bindUpdatePunchClick(vh, position);

            bindRemarkClick(vh, position);
        }
    }

    /**
     * Parity of the 1-based order picks the label: position 0 gives order 1, odd, so work_time;
     * position 1 gives order 2, even, so off_work_time.
     */
    private void bindClockSettingTime(PunchRecordViewHolder vh, final int position) {
        PunchRecord r = records.get(position);
        int order = position + 1;
        if (order % 2 == 0) {
            vh.getClockSettingTimeTv().setText(String.format(vh.getRootView().getContext().getResources().getString(R.string.off_work_time), TimeUtils.formatSettingTime(r.getSettingTime())));
        } else {
            vh.getClockSettingTimeTv().setText(String.format(vh.getRootView().getContext().getResources().getString(R.string.work_time), TimeUtils.formatSettingTime(r.getSettingTime())));
        }
    }

    private void bindUpdatePunchClick(PunchRecordViewHolder vh, final int position) {
        // The lambda captures the position from this bind, so the callback receives that index
        // even if the item has since moved without a rebind.
        vh.getUpdatePunchTv().setOnClickListener(v -> {
            if (listener != null) {
                listener.onPunchClick(position);
            }
        });
    }

    /**
     * Only the selected row changes here; other rows keep the icon from bindBackground. A selected
     * row with a clock-in date shows the update view and the hollow blue icon, otherwise it shows
     * the punch_wifi_last icon.
     */
    private void bindPunchIcon(PunchRecordViewHolder vh, final int position) {
        PunchRecord r = records.get(position);
        if (selectedPosition == position) {
            if (r.getClockinDate() != 0) {
                vh.getUpdatePunchTv().setVisibility(View.VISIBLE);
                vh.getCircleIcon().setImageResource(R.drawable.icons_blue_hollow);
            } else {
                vh.getCircleIcon().setImageResource(R.drawable.punch_wifi_last);
            }
        }

    }

    /**
     * With three rows, row 0 has no up line and row 2 no bottom line; with one row both lines are
     * hidden, because position 0 is also size - 1.
     */
    private void bindTimeLines(PunchRecordViewHolder vh, final int position) {
        if (position == 0) {
            vh.getUpLine().setVisibility(View.GONE);
            vh.getBottomLine().setVisibility(View.VISIBLE);
        } else {
            vh.getUpLine().setVisibility(View.VISIBLE);
            vh.getBottomLine().setVisibility(View.VISIBLE);
        }

        if (position == records.size() - 1) {
            vh.getBottomLine().setVisibility(View.GONE);
        }
    }

    /**
     * Shows the view when the remark or the picture is non-empty; it never hides it, relying on
     * the reset in bindClockDateText.
     */
    private void bindRemark(PunchRecordViewHolder vh, final int position) {
        PunchRecord r = records.get(position);
        if (!QueryStrings.isEmpty(r.getRemark()) || !QueryStrings.isEmpty(r.getPicture())) {
            vh.getViewRemarkTv().setVisibility(View.VISIBLE);
        }
    }

    private void bindWifiOrLocation(PunchRecordViewHolder vh, final int position) {
        PunchRecord r = records.get(position);
        // Both layouts are hidden first so a recycled row does not keep the previous record's
        // Wi-Fi or location.
        vh.getWifiLayout().setVisibility(View.GONE);
        vh.getLocationLayout().setVisibility(View.GONE);

        // A non-empty Wi-Fi MAC wins over an address; valid == 1 selects the effective icons. With
        // neither value, both layouts stay hidden.
        if (!QueryStrings.isEmpty(r.getWifiMac())) {
            vh.getWifiIcon().setImageResource(r.getValid() == 1 ? R.drawable.effective_wifi : R.drawable.non_effective_wifi);
            vh.getWifiLayout().setVisibility(View.VISIBLE);
            vh.getWifiNameTv().setText(r.getWifiName());
        } else if (!QueryStrings.isEmpty(r.getClockinAddress())) {
            vh.getLocationIcon().setImageResource(r.getValid() == 1 ? R.drawable.effective_location : R.drawable.non_effective_location);
            vh.getLocationLayout().setVisibility(View.VISIBLE);
            vh.getLocationTv().setText(r.getClockinAddress());
        }
    }

    /**
     * Only stores the index; the caller must notify the adapter so that affected rows rebind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Each bind resets the lines to grey and the icon to the default because views are recycled.
     * The up line turns blue when the previous record is punched, and the bottom line and icon
     * turn blue when this record is punched. For example, if row 0 is punched and row 1 is not,
     * row 0's bottom line and row 1's up line are blue, so the segment joining them is blue.
     */
    private void bindBackground(PunchRecordViewHolder vh, final int position) {

        vh.getUpLine().setBackgroundColor(vh.getRootView().getContext().getResources().getColor(R.color.color_cccccc));
        vh.getBottomLine().setBackgroundColor(vh.getRootView().getContext().getResources().getColor(R.color.color_cccccc));

        vh.getCircleIcon().setImageResource(R.drawable.punch_record_icon);

        PunchRecord r = records.get(position);

        PunchRecord pre = null;
        if (position > 0) {
            pre = records.get(position - 1);
        }

        if (pre != null && pre.getClockinDate() != 0) {
            vh.getUpLine().setBackgroundColor(vh.getRootView().getContext().getResources().getColor(R.color.elnoren_blue));
        }

        if (r.getClockinDate() != 0) {
            vh.getCircleIcon().setImageResource(R.drawable.icons_blue_hollow);
            vh.getBottomLine().setBackgroundColor(vh.getRootView().getContext().getResources().getColor(R.color.elnoren_blue));
        }
    }

    private void bindClockDateText(PunchRecordViewHolder vh, final int position) {
        // Resets text, visibility and both action views because a recycled holder may still show
        // the previous record's state.
        vh.getClockDateTimeTv().setText("");
        vh.getClockDateTimeTv().setVisibility(View.GONE);

        vh.getUpdatePunchTv().setVisibility(View.GONE);
        vh.getViewRemarkTv().setVisibility(View.GONE);

        PunchRecord r1 = records.get(position);

        int nextIndex = position + 1;

        // r2 stays null for the last row, so the update action can never come from it.
        PunchRecord r2 = null;
        if (nextIndex <= records.size() - 1) {
            r2 = records.get(nextIndex);
        }

        if (r1.getClockinDate() != 0) {
            vh.getClockDateTimeTv().setVisibility(View.VISIBLE);

            // The update action appears on the row just before the selection when the selected
            // record has no clock-in date. For example, selectedPosition 3 and position 2 give a
            // difference of 1, so the update view shows if records[3] has a zero clock-in date.
            if (selectedPosition - position == 1 && r2 != null && r2.getClockinDate() == 0) {
                vh.getUpdatePunchTv().setVisibility(View.VISIBLE);
            }

            // Only the pairs punchResult 2 with duty 1, and punchResult 3 with duty 2, get special
            // strings; any other pair falls through to the general punch_time branch.
            if (r1.getPunchResult() == 2 && r1.getDuty() == 1) { //上班
                if (r1.getStatus() == 0) {
                    vh.getClockDateTimeTv().setTextColor(vh.getRootView().getContext().getResources().getColor(com.fanzhou.R.color.color_333333));
                    vh.getClockDateTimeTv().setText(String.format(vh.getRootView().getContext().getResources().getString(R.string.punch_time), TimeUtils.formatClockTime(r1.getClockinDate())));
                } else {
                    vh.getClockDateTimeTv().setTextColor(vh.getRootView().getContext().getResources().getColor(R.color.leave_early_punch_color));
                    vh.getClockDateTimeTv().setText(String.format(vh.getRootView().getContext().getResources().getString(R.string.late_punch), TimeUtils.formatClockTime(r1.getClockinDate())));
                }
            } else if (r1.getPunchResult() == 3 && r1.getDuty() == 2) { //下班
                if (r1.getStatus() == 0) {
                    vh.getClockDateTimeTv().setTextColor(vh.getRootView().getContext().getResources().getColor(com.fanzhou.R.color.color_333333));
                    vh.getClockDateTimeTv().setText(String.format(vh.getRootView().getContext().getResources().getString(R.string.punch_time), TimeUtils.formatClockTime(r1.getClockinDate())));
                } else {
                    vh.getClockDateTimeTv().setTextColor(vh.getRootView().getContext().getResources().getColor(R.color.leave_early_punch_color));
                    vh.getClockDateTimeTv().setText(String.format(vh.getRootView().getContext().getResources().getString(R.string.leave_early_punch), TimeUtils.formatClockTime(r1.getClockinDate())));
                }
            } else {
                // In the general case the text is always punch_time; status only picks the colour:
                // 0 gives the default colour, and any other value gives normal_punch_color.
                if (r1.getStatus() == 0) {
                    vh.getClockDateTimeTv().setTextColor(vh.getRootView().getContext().getResources().getColor(com.fanzhou.R.color.color_333333));
                } else {
                    vh.getClockDateTimeTv().setTextColor(vh.getRootView().getContext().getResources().getColor(R.color.normal_punch_color));
                }
                vh.getClockDateTimeTv().setText(String.format(vh.getRootView().getContext().getResources().getString(R.string.punch_time), TimeUtils.formatClockTime(r1.getClockinDate())));
            }
        } else {
            // Unpunched rows are marked only when they come before the selected row; rows after it
            // stay blank.
            if (position < selectedPosition) {
                if (selectedPosition - position == 1 && r2 != null && r2.getClockinDate() == 0) {
                    vh.getUpdatePunchTv().setVisibility(View.VISIBLE);
                }

                // Only status 1 shows the missing_punch text; other statuses leave the date view
                // hidden.
                if (r1.getStatus() == 1) {
                    vh.getClockDateTimeTv().setVisibility(View.VISIBLE);
                    vh.getClockDateTimeTv().setTextColor(vh.getRootView().getContext().getResources().getColor(R.color.missing_punch_color));
                    vh.getClockDateTimeTv().setText(vh.getRootView().getContext().getResources().getString(R.string.missing_punch));
                }

            }
        }
    }

    /**
     * Like the update click, this binds the position at bind time and checks the listener when
     * tapped.
     */
    private void bindRemarkClick(PunchRecordViewHolder vh, final int position) {
        vh.getViewRemarkTv().setOnClickListener(v -> {
            if (listener != null) {
                listener.onRemarkClick(position);
            }
        });
    }

    public void setOnPunchActionListener(OnPunchActionListener listener) {
        this.listener = listener;
    }

    /**
     * Views are looked up once per inflated row and reused on every bind. The adapter's bind
     * helpers replace the click listeners set in the constructor each time a row is bound.
     */
    public static class PunchRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View rootView;
        public ImageView upLine;
        public ImageView circleIcon;
        public View bottomLine;
        public TextView clockSettingTimeTv;
        public TextView clockDateTimeTv;
        public LinearLayout wifiLayout;
        public LinearLayout locationLayout;
        public ImageView wifiIcon;
        public TextView wifiNameTv;
        public ImageView locationIcon;
        public TextView locationTv;
        public TextView updatePunchTv;
        public TextView viewRemarkTv;


        public PunchRecordViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            clockSettingTimeTv = itemView.findViewById(R.id.clockSettingTimeTv);
            clockDateTimeTv = itemView.findViewById(R.id.clockDateTimeTv);
            wifiLayout = itemView.findViewById(R.id.wifiLayout);
            locationLayout = itemView.findViewById(R.id.locationLayout);
            wifiIcon = itemView.findViewById(R.id.wifiIcon);
            wifiNameTv = itemView.findViewById(R.id.wifiNameTv);
            locationIcon = itemView.findViewById(R.id.locationIcon);
            locationTv = itemView.findViewById(R.id.locationTv);
            updatePunchTv = itemView.findViewById(R.id.updatePunchTv);

            upLine = itemView.findViewById(R.id.iv_upLine);
            bottomLine = itemView.findViewById(R.id.iv_bottomLine);
            circleIcon = itemView.findViewById(R.id.iv_circle);

            viewRemarkTv = itemView.findViewById(R.id.viewRemarkTv);


            updatePunchTv.setOnClickListener(this);
            viewRemarkTv.setOnClickListener(this);
        }


        public TextView getUpdatePunchTv() {
            return updatePunchTv;
        }

        public ImageView getUpLine() {
            return upLine;
        }

        public View getBottomLine() {
            return bottomLine;
        }


        public TextView getViewRemarkTv() {
            return viewRemarkTv;
        }

        public TextView getClockSettingTimeTv() {
            return clockSettingTimeTv;
        }

        public TextView getClockDateTimeTv() {
            return clockDateTimeTv;
        }

        public LinearLayout getWifiLayout() {
            return wifiLayout;
        }

        public LinearLayout getLocationLayout() {
            return locationLayout;
        }

        public ImageView getWifiIcon() {
            return wifiIcon;
        }

        public TextView getWifiNameTv() {
            return wifiNameTv;
        }

        public ImageView getLocationIcon() {
            return locationIcon;
        }

        public TextView getLocationTv() {
            return locationTv;
        }


        public ImageView getCircleIcon() {
            return circleIcon;
        }

        public View getRootView() {
            return rootView;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * onPunchClick comes from the update view and onRemarkClick from the remark view, each with
     * the position the row was last bound with.
     */
    public interface OnPunchActionListener {
        void onItemClick(int position);

        void onPunchClick(int position);

        void onRemarkClick(int position);
    }
}
