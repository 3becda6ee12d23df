/*
 * Binds a list of classes to rows with a check box, a name, a student count and a clickable left
 * area, and draws each row in one of three states. A class whose id appears in selectedClazzes
 * gets a fixed checked drawable and ignores taps. A class in assignedClazzes is drawn checked, and
 * every other class is drawn unchecked. Both lists are read again on every bind, so a change made
 * through the setters shows once the rows are redrawn. Taps on the left area go to
 * OnClazzClickListener.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class ClazzSelectAdapter extends BaseAdapter {

    /**
     * When false, the check box is set to GONE, so the row gives up its space as well as hiding
     * it.
     */
    public boolean showCheckBox;
    // 本课内班级选择
    public List<Clazz> clazzList;
    public Context context;
    public OnClazzClickListener listener;
    public ArrayList<Clazz> selectedClazzes = new ArrayList<>();
    /**
     * Classes are matched by id, not by instance, and a null list counts as no assigned classes.
     */
    public ArrayList<Clazz> assignedClazzes;

    public ClazzSelectAdapter(List<Clazz> clazzes, Context context) {
        this.clazzList = clazzes;
        this.context = context;
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    @Override
    public int getCount() {
        return clazzList.size();
    }

    @Override
    public Object getItem(int position) {
        return clazzList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever clazzList changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClazzItemHolder holder;
        if (convertView == null) {
            // A recycled row keeps its holder in the view tag, so the findViewById lookups run
            // only when a row is first inflated.
            convertView = LayoutInflater.from(context).inflate(R.layout.sel_clazz_item, null);
            holder = new ClazzItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClazzItemHolder) convertView.getTag();
        }
        Clazz clazz = clazzList.get(position);
        if (showCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        if (clazz != null) {
            holder.nameView.setText(clazz.name);
            holder.countView.setText("" + clazz.studentcount);
            // A fresh listener is attached on every bind because a recycled row would otherwise
            // still report the class it showed before.
            holder.leftArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClazzClick(clazz);
                    }
                }
            });
            // 初始已选的班级不响应点击
            if (isSelectedId(clazz.getId())) {
                // This clears the listener attached just above, so keeping these two steps in this
                // order is what makes such rows ignore taps.
                holder.leftArea.setOnClickListener(null);
                holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.group_member_mr_checked);
            } else if (isAssigned(clazz)) {
                holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.group_member_checked);
                // isAssigned is true in this branch, so the box is checked; the else branch
                // unchecks it, which clears any state left by a recycled row.
                holder.checkBox.setChecked(isAssigned(clazz));
            } else {
                holder.checkBox.setChecked(isAssigned(clazz));
                holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.state_unchecked);
            }
        }
        return convertView;
    }

    public ArrayList<Clazz> getSelectedClazzes() {
        return selectedClazzes;
    }

    public void setSelectedClazzes(ArrayList<Clazz> selectedClazzes) {
        this.selectedClazzes = selectedClazzes;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public void setAssignedClazzes(ArrayList<Clazz> assignedClazzes) {
        this.assignedClazzes = assignedClazzes;
    }

    public void setListener(OnClazzClickListener listener) {
        this.listener = listener;
    }

    public boolean isSelectedId(String id) {
        if (selectedClazzes != null && !selectedClazzes.isEmpty()) {
            for (Clazz clazz : selectedClazzes) {
                // The id is compared as text; a null or empty list returns false without looping.
                if (("" + clazz.getId()).equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAssigned(Clazz clazz) {
        if (assignedClazzes == null) {
            return false;
        }
        for (Clazz item : assignedClazzes) {
            // Matching by id lets callers pass copies rather than the same Clazz objects that are
            // in clazzList.
            if (item.id.equals(clazz.id)) {
                return true;
            }
        }
        return false;
    }

    public static class ClazzItemHolder {

        public CheckBox checkBox;
        public TextView nameView;
        public TextView countView;
        public View leftArea;

        public ClazzItemHolder(View view) {
            checkBox = view.findViewById(R.id.cb_selected);
            nameView = view.findViewById(R.id.tvName);
            leftArea = view.findViewById(R.id.v_left_area);
            countView = view.findViewById(R.id.tv_num_count);
        }
    }

    public interface OnClazzClickListener {
        void onClazzClick(Clazz clazz);
    }
}
