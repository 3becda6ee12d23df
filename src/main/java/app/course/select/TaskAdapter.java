/*
 * A RecyclerView adapter that mixes task tiles and label rows from a list of TaskItem.
 * getItemViewType folds the item types into two view types: ITEM_TASK and ITEM_COMMON_PANEL share
 * the tile layout, and every other type uses the label layout. onBindViewHolder dispatches on
 * holder class, and bindTask sends common-panel items on to bindCommonPanel, which picks a title
 * string and icon by matching the item's title against ToolType constant names. The optional
 * listener, set through setListener, gets clicks on the logo of ITEM_LABEL_1 rows. It is read at
 * click time, so it can be set after rows are bound.
 */
package app.course.select;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.model.TaskItem;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;

import app.search.ui.LanguageUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class TaskAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<TaskItem> tasks;
    /**
     * May be null; the click handler checks it before calling.
     */
    public TaskClickListener listener;

    public TaskAdapter(Context context, List<TaskItem> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public int getItemViewType(int position) {
        TaskItem item = tasks.get(position);
        // For example, an ITEM_COMMON_PANEL item reports ITEM_TASK and so reuses TaskHolder. Every
        // other item type reports ITEM_LABEL_1.
        if (item.getType() == TaskItem.ItemType.ITEM_TASK.ordinal() || item.getType() == TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal()) {
            return TaskItem.ItemType.ITEM_TASK.ordinal();
        }
        return TaskItem.ItemType.ITEM_LABEL_1.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TaskItem item = tasks.get(position);
        if (holder instanceof TaskHolder) {
            bindTask((TaskHolder) holder, item);
        } else {
            // onCreateViewHolder creates only LabelHolder or TaskHolder, so any holder that is not
            // a TaskHolder here is a LabelHolder.
            bindLabel((LabelHolder) holder, item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns only ITEM_LABEL_1 or ITEM_TASK, so these two branches cover
        // every row.
        if (viewType == TaskItem.ItemType.ITEM_LABEL_1.ordinal()) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_item_list_label, null);
            return new LabelHolder(rootView);
        } else {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_item_grid_task, null);
            return new TaskHolder(rootView);
        }
    }


    private void bindLabel(LabelHolder holder, TaskItem item) {
        holder.titleView.setText(item.getTitle());
        holder.titleView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
        // Label-layout rows whose own type is not ITEM_LABEL_1 get a divider and no logo.
        // ITEM_LABEL_1 rows hide the divider and show the logo unless info's show flag is 0.
        if (item.getType() == TaskItem.ItemType.ITEM_LABEL_1.ordinal()) {
            // With null info the logo stays visible, but no image is loaded for it below.
            if (item.getInfo() != null && item.getInfo().getShow() == 0) {
                holder.logoView.setVisibility(View.GONE);
            }else {
                holder.logoView.setVisibility(View.VISIBLE);
            }
            if (item.getInfo() != null) {
                // Loads the info's logo into the logo view, passing ic_course_mission_lib as the
                // default resource.
                ImageLoader2.loadImage(context, item.getInfo().getLogo(), holder.logoView, R.drawable.ic_course_mission_lib);
            }
            // Visibility is set in every branch because holders are recycled; otherwise a row
            // would keep another item's divider or logo state.
            holder.divider.setVisibility(View.GONE);
            // A new click listener is attached on each bind. It reads the listener field when
            // clicked, not when bound.
            holder.logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLabelClick();
                    }
                }
            });
        } else {
            holder.logoView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }

    }

    private void bindTask(TaskHolder holder, TaskItem item) {
        // Plain task tiles use the item's title and icon resource as given, while common-panel
        // items are mapped by bindCommonPanel.
        if (item.getType() == TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal()) {
            bindCommonPanel(item, holder);
        } else {
            holder.titleView.setText(item.getTitle());
            holder.titleView.setTextColor(context.getResources().getColor(R.color.color_666666));
            holder.iconView.setImageResource(item.getIcon());
        }
    }

    private void bindCommonPanel(TaskItem item, TaskHolder h) {
        h.titleView.setTextColor(context.getResources().getColor(R.color.color_666666));
        // Titles are compared with ToolType constant names; for example, title "cx_camera" shows
        // the take-picture string and photo icon. A title that matches no branch only gets its
        // color set, so text and icon keep whatever the holder showed before.
        if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_camera.name())) {
            h.iconView.setImageResource(R.drawable.ic_course_task_phote);
            h.titleView.setText(context.getResources().getString(R.string.attach_take_pic));
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_image.name())) {
            h.titleView.setText(context.getResources().getString(R.string.attach_picture));
            h.iconView.setImageResource(R.drawable.ic_course_choose_photo);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_cloud.name())) {
            h.titleView.setText(context.getResources().getString(com.fanzhou.R.string.attach_yun_pan));
            h.iconView.setImageResource(R.drawable.ic_course_task_cloud);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_video.name())) {
            h.titleView.setText(context.getResources().getString(R.string.course_video));
            h.iconView.setImageResource(R.drawable.ic_course_video);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_subscribe.name())) {
            h.titleView.setText(context.getResources().getString(R.string.course_task_subscribe));
            h.iconView.setImageResource(R.drawable.ic_course_task_subscribe);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_note.name())) {
            h.titleView.setText(context.getResources().getString(R.string.course_task_note));
            h.iconView.setImageResource(R.drawable.ic_course_task_note);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_copy_link.name())) {
            h.titleView.setText(context.getResources().getString(R.string.course_task_link));
            h.iconView.setImageResource(R.drawable.ic_course_task_link);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_chapter.name())) {
            h.titleView.setText(context.getResources().getString(R.string.course_task_chapter));
            h.iconView.setImageResource(R.drawable.ic_course_task_chapter);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_clazz_notice.name())) {
            h.titleView.setText(context.getResources().getString(R.string.course_task_notice));
            h.iconView.setImageResource(R.drawable.ic_course_task_notice);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_course_resource.name())) {
            h.titleView.setText(context.getResources().getString(R.string.attach_datum));
            h.iconView.setImageResource(R.drawable.ic_course_task_resource);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_class_discuss.name())) {
            h.titleView.setText(context.getResources().getString(R.string.attach_discuss_mission));
            h.iconView.setImageResource(R.drawable.ic_course_task_topic_discuss);
        } else if (StringUtils3.isEqual(item.getTitle(), ToolType.cx_web.name()) || StringUtils3.isEqual(item.getTitle(), ToolType.cx_custom_option.name())) {
            Locale currentLocale = LanguageUtils.getSavedLocale(context);
            // Compares language codes only: a saved locale such as en_US has language "en", which
            // equals Locale.ENGLISH's, so English title and logo are chosen.
            boolean isEnglish = Objects.equals(Locale.ENGLISH.getLanguage(), currentLocale.getLanguage());
            ToolInfo info = item.getInfo();
            h.titleView.setText(isEnglish ? info.getEnTitle() : info.getTitle());
            // A positive icon resource id on the item takes precedence. Otherwise the logo URL is
            // loaded, with default_cover_bg passed as the default resource.
            if (item.getIcon() > 0) {
                h.iconView.setImageResource(item.getIcon());
            } else {
                ToolInfo logoInfo = item.getInfo();
                ImageLoader2.loadImage(context, isEnglish ? logoInfo.getEnLogo() : logoInfo.getLogo(),
                        h.iconView,
                        R.drawable.default_cover_bg);
            }
        }

    }

    /**
     * Tile holder with title and icon; the icon id comes from the com.fanzhou resources.
     */
    public class TaskHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public TaskHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            iconView = itemView.findViewById(com.fanzhou.R.id.iv_logo);
        }
    }

    /**
     * Label row holder; logoView is the ImageView found by id tvRight.
     */
    public class LabelHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView logoView;
        public View divider;

        public LabelHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            logoView = itemView.findViewById(R.id.tvRight);
            divider = itemView.findViewById(com.fanzhou.R.id.divider);
        }
    }

    /**
     * Can be called at any time, since click handlers read the field on each click.
     */
    public void setListener(TaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * The single callback takes no arguments, so the receiver cannot tell which label row was
     * clicked.
     */
    public interface TaskClickListener {
        void onLabelClick();
    }
}
