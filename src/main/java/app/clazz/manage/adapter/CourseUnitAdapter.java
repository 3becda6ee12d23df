/*
 * Renders a mixed list of course units and classes in one RecyclerView, choosing each row's layout
 * from the item's type code. Type 257 rows are a compact header. Type 153 rows are expandable
 * units; when unfolded they hold a nested four-column grid of feature entries, built from the
 * current course permissions. Class rows show a name and a student count. No click handler changes
 * the data: each tap goes to the single UnitActionListener, so the host must update `items` and
 * refresh the adapter. `setCourseAuthority` and `setViewMode` only affect rows bound after they
 * are called.
 */
package app.clazz.manage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.course.select.HeaderAdapter;
import app.speech.ScreenUtils;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.HeaderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the raw RecyclerView.Adapter, so holders come back untyped and are told apart with
 * instanceof when binding.
 */
public class CourseUnitAdapter extends RecyclerView.Adapter {


    public Context context;
    /**
     * Kept by reference from the constructor, not copied; sizes and type codes are read straight
     * from it, so the caller must notify the adapter after changing it.
     */
    public List<UnitCourseItem> items;
    public UnitActionListener listener;
    /**
     * May stay null. The header row then decides its add view from viewMode alone, and the feature
     * grid gets only its first two entries.
     */
    public CourseAuthority courseAuthority;

    public CourseUnitAdapter(Context context, List<UnitCourseItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Read at bind time: the value 1 hides the add view on unit and header rows; any other value
     * lets it show, unless another rule hides it.
     */
    public int viewMode;

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public UnitCourseItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        UnitCourseItem item = getItem(position);
        // The raw type code doubles as the view type, so onCreateViewHolder must recognise every
        // code the list can contain.
        return item.getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UnitCourseItem item = getItem(position);
        // Dispatch follows the holder class made in onCreateViewHolder, so types 153 and 257 both
        // go to bindUnit.
        if (holder instanceof UnitItemHolder) {
            bindUnit((UnitItemHolder) holder, item, position);
        } else if (holder instanceof ClazzItemHolder) {
            bindClazz((ClazzItemHolder) holder, item);
        }
    }

    // 153: unit row, 257: unit row in edit form, 256: class row
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 153 || viewType == 257) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.teacher_course_unit_item,
                    parent,
                    false);
            return new UnitItemHolder(view);
        } else if (viewType == 256) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.teacher_course_clazz_item,
                    parent,
                    false);

            return new ClazzItemHolder(view);
        }
        return null;
    }

    private void bindUnit(UnitItemHolder holder, UnitCourseItem item, int position) {
        CourseUnit unit = item.getUnit();
        if (item.getType() == 257) {
            // Header rows get a 10dp bottom padding, against 14dp on expanded unit rows.
            holder.labelLayout.setPadding(ScreenUtils.dpToPx(context, 15.0F),
                    ScreenUtils.dpToPx(context, 14.0F),
                    ScreenUtils.dpToPx(context, 8.0F),
                    ScreenUtils.dpToPx(context, 10.0F)
            );

            holder.partIndexView.setVisibility(View.GONE);
            holder.featuresView.setVisibility(View.GONE);
            holder.labelView.setText(unit.getUnitName());
            holder.labelView.setTextSize(14);
            // Header rows report onAddClicked with no unit, unlike unfolded unit rows, which
            // report onUnitClicked with their unit.
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClicked();
                    }
                }
            });
            holder.divider.setVisibility(View.VISIBLE);
            // A course-level setting of 0 hides the add view whatever viewMode is. A null
            // authority skips this check and falls through to the viewMode rule.
            if (courseAuthority != null && courseAuthority.getCourseset() == 0) {
                holder.addView.setVisibility(View.GONE);
            } else {
                if (viewMode != 1) {
                    holder.addView.setVisibility(View.VISIBLE);
                } else {
                    holder.addView.setVisibility(View.GONE);
                }
            }
            holder.divider2.setVisibility(View.GONE);
        } else {
            holder.labelLayout.setPadding(ScreenUtils.dpToPx(context, 15.0F),
                    ScreenUtils.dpToPx(context, 14.0F),
                    ScreenUtils.dpToPx(context, 8.0F),
                    ScreenUtils.dpToPx(context, 14.0F)
            );
            holder.labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is reported only while the unit is folded, and the new state passed is
                    // false. This handler therefore only reports folded-to-unfolded changes, and
                    // the host must apply the change and rebind.
                    if (listener != null && item.getUnit().isFold()) {
                        listener.onUnitFoldChanged(unit, !unit.isFold(), position);
                    }
                }
            });
            holder.labelView.setText(unit.getUnitName());
            if (hasMultipleUnits()) {
                holder.partIndexView.setVisibility(View.VISIBLE);
                // The number is the adapter position plus one, so position 0 shows "1". It counts
                // every row above, not just unit rows.
                holder.partIndexView.setText((position + 1) + "");
            } else {
                holder.partIndexView.setVisibility(View.GONE);
            }
            holder.divider.setVisibility(View.GONE);
            bindUnitFold(holder, item);
        }
    }

    /**
     * Both branches set colours, visibility and sizes because a recycled holder keeps whatever the
     * last unit set. For example, an unfolded unit leaves featuresView visible, and a folded one
     * must hide it again.
     */
    private void bindUnitFold(UnitItemHolder holder, UnitCourseItem item) {
        CourseUnit unit = item.getUnit();
        if (unit.isFold()) {
            holder.featuresView.setVisibility(View.GONE);
            holder.divider2.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);
            holder.labelView.setTextColor(ContextCompat.getColor(context, R.color.color_34455e));
            holder.partIndexView.setBackgroundResource(R.drawable.ic_course_unit_label_gray);
            holder.partIndexView.setTextColor(ContextCompat.getColor(context, R.color.color_ff8a9099));
            holder.featuresView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.labelLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.labelView.setTextSize(16);
        } else {
            // With at most one type 153 row, an expanded unit keeps plain gray 14sp text on white
            // instead of the blue highlighted style.
            if (hasMultipleUnits()) {
                holder.labelView.setTextColor(ContextCompat.getColor(context, R.color.elnoren_blue));
                holder.featuresView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f9fafc));
                holder.labelLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f9fafc));
                holder.partIndexView.setBackgroundResource(R.drawable.ic_course_unit_label_blue);
                holder.partIndexView.setTextColor(ContextCompat.getColor(context, R.color.color_33adff));
                holder.labelView.setTextSize(16);
            } else {
                holder.labelView.setTextColor(ContextCompat.getColor(context, R.color.color_ff8a9099));
                holder.labelView.setTextSize(14);
                holder.partIndexView.setTextColor(ContextCompat.getColor(context, R.color.color_ff8a9099));
                holder.featuresView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.labelLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
            if (viewMode != 1) {
                holder.addView.setVisibility(View.VISIBLE);
            } else {
                holder.addView.setVisibility(View.GONE);
            }
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUnitClicked(unit);
                    }
                }
            });
            holder.divider2.setVisibility(View.GONE);
            holder.featuresView.setVisibility(View.VISIBLE);
            // A new layout manager and HeaderAdapter are made on every bind, so the grid always
            // reflects the courseAuthority in force at that moment.
            holder.featuresView.setLayoutManager(new GridLayoutManager(context, 4));

            HeaderAdapter adapter = new HeaderAdapter(context, buildHeaderItems(), 1);
            adapter.setListener(new HeaderAdapter.OnHeaderClickListener() {
                @Override
                public void onHeaderClick(String tag) {
                    if (listener != null) {
                        // The tag string comes from HeaderAdapter. It is passed along with the
                        // unit so the host can tell which feature was picked for which unit.
                        listener.onUnitTagSelected(item.getUnit(), tag);
                    }
                }
            });
            holder.featuresView.setAdapter(adapter);
        }
    }

    private void bindClazz(ClazzItemHolder holder, UnitCourseItem item) {
        Clazz clazz = item.getClazz();
        String name = clazz.name;
        // The label string and studentcount are joined with no separator added.
        holder.memberCountView.setText(context.getResources().getString(R.string.course_teacher_tag_student) + clazz.studentcount);
        holder.memberCountView.setVisibility(View.VISIBLE);
        holder.nameView.setText(name);

        // Only the invite code view is clickable; taps elsewhere on the class row are not
        // reported.
        holder.inviteCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClazzClicked(clazz);
                }
            }
        });
    }


    public void setCourseAuthority(CourseAuthority courseAuthority) {
        this.courseAuthority = courseAuthority;
    }

    /**
     * Always starts with the PPT and chapter entries. Resource and homework follow only when
     * courseAuthority exists and the matching flag equals exactly 1. This gives two to four
     * entries, which always fit in one row of the four-column grid.
     */
    private List<HeaderItem> buildHeaderItems() {
        List<HeaderItem> headerItems = new ArrayList<>();
        HeaderItem ppt = new HeaderItem(context.getResources().getString(R.string.course_ppt), R.drawable.course_teacher_ppt);
        HeaderItem chapter = new HeaderItem(context.getResources().getString(R.string.course_chapter), R.drawable.course_chapter_teacher);
        HeaderItem resource = new HeaderItem(context.getResources().getString(R.string.course_teacher_resource), R.drawable.course_resources_teacher);
        HeaderItem homework = new HeaderItem(context.getResources().getString(R.string.course_homework), R.drawable.course_homework_teacher);
        headerItems.add(ppt);
        headerItems.add(chapter);
        if (null != courseAuthority) {

            if (courseAuthority.getInformation() == 1) {
                headerItems.add(resource);
            }
            if (courseAuthority.getHomework() == 1) {
                headerItems.add(homework);
            }
        }

        return headerItems;
    }

    /**
     * Counts only type 153 rows and ignores 257 and 256. For example, types [257, 153, 256, 153]
     * give 2, so the result is true. It walks the whole list on each call and runs at least once
     * per unit bind.
     */
    private boolean hasMultipleUnits() {
        int unitCount = 0;
        for (UnitCourseItem item : items) {
            if (item.getType() == 153) {
                unitCount = unitCount + 1;
            }
        }
        return unitCount > 1;
    }


    public void setListener(UnitActionListener listener) {
        this.listener = listener;
    }

    /**
     * Every callback only reports a tap; the adapter keeps no state from these calls.
     */
    public interface UnitActionListener {
        void onUnitFoldChanged(CourseUnit unit, boolean folded, int position);

        void onUnitClicked(CourseUnit unit);

        void onUnitTagSelected(CourseUnit unit, String name);

        void onClazzClicked(Clazz clazz);

        void onAddClicked();
    }

    /**
     * One holder class serves both 153 and 257 rows; bindUnit decides which of its views show.
     */
    public class UnitItemHolder extends RecyclerView.ViewHolder {
        public TextView partIndexView;
        public TextView labelView; // label
        public TextView addView; // 添加
        public RecyclerView featuresView;
        public View divider;
        public View divider2;
        public View labelLayout;


        public UnitItemHolder(View itemView) {
            super(itemView);
            partIndexView = itemView.findViewById(R.id.tv_part_index);
            labelView = itemView.findViewById(R.id.tv_label);
            addView = itemView.findViewById(R.id.tv_add);
            featuresView = itemView.findViewById(R.id.rv_features);
            divider = itemView.findViewById(com.fanzhou.R.id.divider);
            divider2 = itemView.findViewById(R.id.divider2);
            labelLayout = itemView.findViewById(R.id.rl_label);
        }

    }

    /**
     * Holds the class row views; only inviteCodeView gets a click listener, set in bindClazz.
     */
    public class ClazzItemHolder extends RecyclerView.ViewHolder {
        public TextView nameView; // clazz_name
        public TextView memberCountView;
        public TextView inviteCodeView; // invite_code

        public ClazzItemHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(com.fanzhou.R.id.tv_name);
            memberCountView = itemView.findViewById(R.id.tv_member_count);
            inviteCodeView = itemView.findViewById(R.id.invite_code);
        }
    }
}
