/*
 * Lists classes for reordering behind one fixed header row: adapter position 0 is a divider and
 * position n shows list element n-1, so a list of 4 classes gives 5 rows. Dragging starts from
 * each row's drag icon, which reports its holder through SortListener.onStartDrag;
 * SortTouchCallback then calls moveItem, which swaps two list entries, tells RecyclerView of the
 * move and reports onOrderChanged. The list passed in is modified in place and can be read back
 * with getClazzes.
 */
package app.clazz.manage.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.Collections;
import java.util.List;

public class ClazzSortAdapter extends RecyclerView.Adapter {

    private static final int TYPE_HEADER = 0x0001;
    private static final int TYPE_ITEM = 0x0002;
    private Context context;
    private List<Clazz> list;
    /**
     * Only the value 1 changes binding: it shows the bare student count in arrowView instead of
     * the labelled count.
     */
    private int mode;
    private SortListener listener;

    public ClazzSortAdapter(Context context, List<Clazz> list, int mode) {
        this.context = context;
        this.list = list;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header at position 0, which is counted even when the list is null.
        return list != null ? list.size() + 1 : 1;
    }

    public List<Clazz> getClazzes() {
        return list;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ClazzSortHolder) {
            ClazzSortHolder sortHolder = (ClazzSortHolder) holder;
            // Subtracts one to skip the header: adapter position 3 binds list index 2. The header
            // holder is not a ClazzSortHolder and is left as inflated.
            sortHolder.bindData(list.get(position - 1));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new SortDividerHolder(LayoutInflater.from(context).inflate(R.layout.item_common_sort_divider, parent, false));
        }
        return new ClazzSortHolder(LayoutInflater.from(context).inflate(R.layout.item_course_clazz2, parent, false));
    }

    public class ClazzSortHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView memberCountView;
        TextView arrowView;
        ImageView dragIcon;

        public ClazzSortHolder(View itemView) {
            super(itemView);
            findViews();
            setupTouchListener();
        }

        private void setupTouchListener() {
            dragIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Fires on ACTION_DOWN only and returns false, so the event is not consumed
                    // here.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null)
                        listener.onStartDrag(ClazzSortHolder.this);
                    return false;
                }
            });
        }

        private void findViews() {
            nameView = itemView.findViewById(com.fanzhou.R.id.tv_name);
            memberCountView = itemView.findViewById(R.id.tv_member_count);
            arrowView = itemView.findViewById(R.id.tv_arrow);
            dragIcon = itemView.findViewById(R.id.iv_option);
            // The option icon is reused as the drag handle by swapping in the drag image.
            dragIcon.setImageResource(R.drawable.public_ic_list_drag);
        }

        //重置class图标的z轴, 恢复其原来状态
        public void resetElevation() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //Api 21
                itemView.setTranslationZ(0);
            }
        }

        //将class图标的z轴定为10, 即正在移动的状态
        public void raiseElevation() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  //Api 21
                itemView.setTranslationZ(10);
        }

        private void bindData(Clazz clazz) {

            nameView.setText(clazz.name);
            if (mode == 1) {
                arrowView.setText(clazz.studentcount + "");
                arrowView.setVisibility(View.VISIBLE);
                memberCountView.setVisibility(View.GONE);
            } else {
                arrowView.setVisibility(View.GONE);
                memberCountView.setVisibility(View.VISIBLE);
                // Other modes prefix the count with the student tag string, e.g. the tag followed
                // by 30.
                memberCountView.setText(context.getString(R.string.course_teacher_tag_student) + clazz.studentcount);
            }
        }
    }

    public class SortDividerHolder extends RecyclerView.ViewHolder {

        public SortDividerHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    // List中交换两个类的位置 并通知Adapter.
    // p1, p2 均为Adapter中的坐标. 故此为防止出现越界错误, 方法实现时会先把 p1,p2 转换为list中的坐标.
    public void moveItem(int p1, int p2) {
        // Moving rows 1 and 3 swaps list indices 0 and 2; neither position may be 0, which would
        // give index -1, and SortTouchCallback rejects a header target.
        Collections.swap(list, p1 - 1, p2 - 1);
        notifyItemMoved(p1, p2);
        if (listener != null) {
            // Fires after every move, so a drag across several rows reports once per step.
            listener.onOrderChanged();
        }
    }

    public interface SortListener {
        void onStartDrag(ClazzSortHolder holder);

        void onOrderChanged();
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }
}
