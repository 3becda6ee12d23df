/*
 * Full-screen popup listing departments as selectable rows in a scroll view whose height grows
 * with the row count up to a cap. Building it inflates one row per department and preselects rows
 * whose check value is 1; tapping a row makes it the only highlighted one and records it. Send
 * dismisses and hands the recorded department to the listener, while cancel only dismisses. depts,
 * itemViews, checkIcons and the container's children share one index order, which row clicks rely
 * on.
 */
package app.notice.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.IssuingArray;

import app.net.http2.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class DeptSelectPopup extends PopupWindow implements View.OnClickListener {

    public Context context;
    public ScrollView scrollView;
    public ViewGroup container;
    public TextView cancelView;
    public TextView sendView;

    public final LayoutInflater inflater;
    /**
     * Row clicks index back into this list by position.
     */
    public List<IssuingArray> depts;
    public List<View> itemViews = new ArrayList<>();
    public List<View> checkIcons = new ArrayList<>();

    /**
     * Set by the build pass or by the latest row tap; stays null when no row was checked or
     * tapped, and the listener then receives null.
     */
    public IssuingArray selectedDept;

    public DeptSelectListener listener;

    public DeptSelectPopup(Context context, List<IssuingArray> depts) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.depts = depts;
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_select_func_dept_popup, null);
        // depts is already assigned above because bindViews builds the rows through populateList.
        bindViews(contentView);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);

        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent))); // outside点击消失
    }

    private void bindViews(View contentView) {
        cancelView = contentView.findViewById(R.id.tv_cancel);
        sendView = contentView.findViewById(R.id.tv_send);
        scrollView = contentView.findViewById(com.fanzhou.R.id.scrollView);
        container = contentView.findViewById(R.id.ll_container);

        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);

        populateList();
    }

    private void populateList() {
        // A null list leaves the popup empty with no selection.
        if (depts == null) return;

        // 设置scrollView高度，为条目总高度(56dp+1)*n，最大为“屏幕高度一半-statusBar-136dp”。
        ViewGroup.LayoutParams svLp = scrollView.getLayoutParams();
        // Example with 3 px per dp on a 1920px screen with a 60px status bar: cap = 960 - 60 - 408
        // = 492px; 2 rows need 2 * (168 + 1) = 338px and are used as is, while 5 rows need 845px
        // and are capped to 492px.
        int maxParentHeight = DisplayUtils.getScreenHeight(context) / 2 - DisplayUtils.getStatusBarHeight(context) - DisplayUtils.dp2px(context, 136.0F);
        int realParentHeight = depts.size() * (DisplayUtils.dp2px(context, 56.0F) + 1);
        if (realParentHeight < maxParentHeight) {
            svLp.height = realParentHeight;
        } else {
            svLp.height = maxParentHeight;
        }
        scrollView.setLayoutParams(svLp);

        for (IssuingArray dept : depts) {
            View itemView = inflater.inflate(R.layout.item_select_func_dept, null);
            TextView nameView = itemView.findViewById(com.fanzhou.R.id.tv_name);
            nameView.setText(dept.getName());
            ImageView ivCheck = itemView.findViewById(com.fanzhou.R.id.iv_select);
            // When several departments are checked, all of them highlight, but the last one
            // becomes selectedDept.
            if (dept.getCheck() == 1) {
                itemView.setBackgroundColor(Color.parseColor("#FFF9FAFC"));
                ivCheck.setVisibility(View.VISIBLE);
                selectedDept = dept;
            }
            itemViews.add(itemView);
            checkIcons.add(ivCheck);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indexOfChild finds the department only because rows enter container in the
                    // same order as depts.
                    int index = container.indexOfChild(v);
                    selectedDept = depts.get(index);
                    // Repaints every row, so exactly one stays highlighted after any tap,
                    // including rows that were preselected.
                    for (int i = 0; i < itemViews.size(); i++) {
                        if (i == index) {
                            itemViews.get(i).setBackgroundColor(Color.parseColor("#FFF9FAFC"));
                            checkIcons.get(i).setVisibility(View.VISIBLE);
                        } else {
                            itemViews.get(i).setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                            checkIcons.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            });
            container.addView(itemView);
        }

    }

    public void setListener(DeptSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(cancelView)) {
            dismiss();
        } else if (v.equals(sendView)) {
            dismiss();
            if (listener != null) {
                listener.onSelected(selectedDept);
            }
        }
    }

    public interface DeptSelectListener {
        void onSelected(IssuingArray dept);
    }
}
