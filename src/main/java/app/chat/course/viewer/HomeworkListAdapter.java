/*
 * Shows HomeworkInfo rows as swipeable items with the course cover, title, creation time and
 * course name, plus remove and delete actions that appear when the row is swiped. Each bind works
 * out how wide the hidden actions are from the homework's status and sets it as a negative right
 * margin on the content container, which keeps the actions off-screen until a swipe. Taps on the
 * actions go to one listener.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.HomeworkInfo;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.group.widget.GroupHead;
import com.fanzhou.widget.ViewSwipeListItem;

import app.base.util.ViewFinder;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;

import java.util.List;

public class HomeworkListAdapter extends BaseAdapter {
    public static ImageLoader2 sHelper = ImageLoader2.getInstance();
    private List<HomeworkInfo> homeworks;
    private Context context;
    /**
     * The pixel sizes are computed once from dp and sp in the constructor. horizontalPadding comes
     * from sp, so it also scales with the font size.
     */
    private final int rightMarginPx;
    private final int gapPx;
    private final int horizontalPadding;

    public HomeworkListAdapter(Context context, List<HomeworkInfo> homeworks) {
        this.context = context;
        this.homeworks = homeworks;
        horizontalPadding = DisplayUtils.sp2px(context, 16f);
        rightMarginPx = DisplayUtils.dp2px(context, 18f);
        gapPx = DisplayUtils.dp2px(context, 12f);
    }

    @Override
    public int getCount() {
        // The list must not be null; unlike a null-safe count, size() is called directly.
        return homeworks.size();
    }

    @Override
    public HomeworkInfo getItem(int position) {
        return homeworks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeworkViewHolder holder;
        if (convertView == null) {
            // Each newly inflated row gets a holder that looks up its views once and attaches a
            // badge to the icon.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homework_list_item, null);
            holder = new HomeworkViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HomeworkViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position), convertView);
        return convertView;
    }

    public class HomeworkViewHolder {
        public LinearLayout itemContainer;
        public GroupHead icon;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public TextView removeTipView;
        public TextView deleteTipView;
        public BadgeView badgeView;

        public HomeworkViewHolder(View convertView) {
            itemContainer = ViewFinder.find(convertView, R.id.itemContainer);
            icon = ViewFinder.find(convertView, com.fanzhou.R.id.iv_icon);
            nameView = ViewFinder.find(convertView, R.id.tvName);
            timeView = ViewFinder.find(convertView, com.fanzhou.R.id.tvTime);
            contentView = ViewFinder.find(convertView, com.fanzhou.R.id.tvContent);
            removeTipView = ViewFinder.find(convertView, R.id.tv_remove_tip);
            deleteTipView = ViewFinder.find(convertView, R.id.tv_delete_tip);
            badgeView = new BadgeView(convertView.getContext());
            badgeView.setTargetView(icon);
        }

        public void bind(final HomeworkInfo homework, View itemView) {
            int space = 0;
            // Status 0 or 1 shows the badge, remove and delete. Worked example at 2 px per unit:
            // right 36, gap 24, padding 32 gives 72+48+192 = 312 px. Any other status shows only
            // delete: 72+64 = 136 px.
            if (homework.getStatus() == 0 || homework.getStatus() == 1) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText("");
                removeTipView.setVisibility(View.VISIBLE);
                deleteTipView.setVisibility(View.VISIBLE);
                space = rightMarginPx * 2 + gapPx * 2 + horizontalPadding * 6;
            } else {
                badgeView.setVisibility(View.GONE);
                removeTipView.setVisibility(View.GONE);
                deleteTipView.setVisibility(View.VISIBLE);
                space = rightMarginPx * 2 + horizontalPadding * 2;
            }

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
            // A negative margin pushes the container past the right edge by space, which hides the
            // action views behind it.
            layoutParams.rightMargin = -space;
            itemContainer.setLayoutParams(layoutParams);
            // The row layout's root must be a ViewSwipeListItem; sliding is turned on at every
            // bind because rows are recycled.
            ViewSwipeListItem itemView1 = (ViewSwipeListItem) itemView;
            itemView1.setSlideable(true);
            timeView.setText(ChatTimeFormatter.format(homework.getTaskcreatetime(), context));
            nameView.setText(homework.getTitle());
            contentView.setText("来自课程：" + homework.getCoursename());
            icon.setUrl(homework.getCoursecover());

            // Listeners are set again on each bind so they capture the homework now shown in this
            // row.
            removeTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemoveClicked(homework);
                    }
                }
            });
            deleteTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClicked(homework);
                    }
                }
            });

        }
    }

    private OnHomeworkActionListener listener;

    public void setListener(OnHomeworkActionListener listener) {
        this.listener = listener;
    }

    public interface OnHomeworkActionListener {
        void onDeleteClicked(HomeworkInfo homeworkInfo);

        void onRemoveClicked(HomeworkInfo homeworkInfo);
    }
}
