/*
 * Builds an expandable list of a course from the shared units list, where each item's type code
 * picks its row: 153 is a foldable unit, 257 a unit row with an add button, 256 a class row. Only
 * type-153 items have child rows, one options row per entry in the unit's child list. Binding
 * reads the mode, authority and listener fields, which are set through setters, and forwards every
 * click to CourseActionListener. hasMultipleUnits rescans the whole list on each unit or option
 * bind to choose index labels, colours and dividers.
 */
package app.clazz.manage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.HeaderItem;

import app.speech.ScreenUtils;

import com.yanzhenjie.recyclerview.ExpandableAdapter;

import java.util.List;

public class CourseCatalogAdapter extends ExpandableAdapter<ExpandableAdapter.ViewHolder> {

    /**
     * Used only for colour lookups and dp-to-pixel conversion while binding rows.
     */
    public Context context;
    public List<UnitCourseItem> units;
    /**
     * May be null; every click handler checks it at click time, so a listener set later still
     * receives clicks on views already bound.
     */
    public CourseActionListener listener;
    /**
     * A value of 1 hides the add button on both kinds of unit row; any other value shows it,
     * unless the authority rule or the fold state hides it.
     */
    public int mode;
    /**
     * When set and getCourseset() returns 0, the add button on the type-257 row is hidden whatever
     * the mode is.
     */
    public CourseAuthority authority;

    public CourseCatalogAdapter(Context context, List<UnitCourseItem> chapters) {
        this.context = context;
        this.units = chapters;
    }

    @Override
    public int parentItemCount() {
        // A null list gives zero parent rows, but the other methods call the list directly and
        // need it to be non-null.
        return units != null ? units.size() : 0;
    }

    /**
     * Counts only type-153 items, so 257 and 256 rows never count. For example, types [257, 153,
     * 153] give 2, so the result is true. The loop runs over the full list on each call.
     */
    private boolean hasMultipleUnits() {
        int count = 0;
        for (UnitCourseItem c : units) {
            if (c.getType() == 153) {
                count++;
            }
        }
        return count > 1;
    }

    /**
     * Only type-153 items can expand. A type-257 item also holds a unit, but it reports no
     * children. The unit's child list must be non-null.
     */
    @Override
    public int childItemCount(int groupPosition) {
        UnitCourseItem c = units.get(groupPosition);
        if (c.getType() == 153) {
            return c.getUnit().getChildList().size();
        } else {
            return 0;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public ExpandableAdapter.ViewHolder createChildHolder(@NonNull ViewGroup parent, int viewType) {
        // childItemViewType always returns 258, so every child row uses the options layout.
        if (viewType == 258) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_unit_options, parent, false);
            return new OptionsViewHolder(itemView, this);
        }
        return null;
    }

    @Override
    public ExpandableAdapter.ViewHolder createParentHolder(@NonNull ViewGroup parent, int viewType) {
        // 256: class row; 153: unit row; 257: unit row with the add button
        if (viewType == 256) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_course_clazz_item, parent, false);
            return new ClazzViewHolder(itemView, this);
        } else if (viewType == 153 || viewType == 257) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_course_unit_item, parent, false);
            return new UnitViewHolder(itemView, this);
        }
        // Any other type, including the 0 that parentItemViewType returns for unknown items, gets
        // no holder.
        return null;
    }

    @Override
    public int childItemViewType(int g_position, int c_position) {
        return 258;
    }

    @Override
    public int parentItemViewType(int position) {
        // A position past the end of the list yields type 0 instead of throwing.
        if (position > units.size() - 1) {
            return 0;
        }
        UnitCourseItem c = units.get(position);
        if (c.getType() == 153) {
            return 153;
        } else if (c.getType() == 257) {
            return 257;
        } else if (c.getType() == 256) {
            return 256;
        } else {
            return 0;
        }
    }

    @Override
    public void bindParentHolder(@NonNull ExpandableAdapter.ViewHolder holder, int position) {
        // The holder is matched by class, not by type. Type-153 and type-257 items both get a
        // UnitViewHolder, so bindUnitItem has to check the item type again.
        UnitCourseItem c = units.get(position);
        if (holder instanceof UnitViewHolder) {
            bindUnitItem((UnitViewHolder) holder, c, position);
        } else if (holder instanceof ClazzViewHolder) {
            bindClazzItem((ClazzViewHolder) holder, c);
        }
    }

    @Override
    public void bindChildHolder(@NonNull ExpandableAdapter.ViewHolder holder, int position, int c_position) {
        UnitCourseItem c = units.get(position);
        if (holder instanceof OptionsViewHolder) {
            bindHeaderOption((OptionsViewHolder) holder, c, position, c_position);
        }
    }

    private void bindUnitItem(UnitViewHolder holder, UnitCourseItem c, final int position) {
        final CourseUnit u = c.getUnit();
        // Resets the background first because holders are recycled. For type-153 rows,
        // applyUnitFoldState may then overwrite it.
        holder.labelLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        if (c.getType() == 257) {
            // The bottom padding is 10dp here, against 14dp on ordinary unit rows.
            holder.labelLayout.setPadding(ScreenUtils.dpToPx(context, 15.0F), ScreenUtils.dpToPx(context, 14.0F),
                    ScreenUtils.dpToPx(context, 8.0F), ScreenUtils.dpToPx(context, 10.0F));
            holder.indexView.setVisibility(View.GONE);
            holder.labelView.setText(u.getUnitName());
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
            holder.dividerView.setVisibility(View.VISIBLE);
            // The authority check comes first. With no authority set, only the mode decides.
            if (authority != null && authority.getCourseset() == 0) {
                holder.addView.setVisibility(View.GONE);
            } else if (mode != 1) {
                holder.addView.setVisibility(View.VISIBLE);
            } else {
                holder.addView.setVisibility(View.GONE);
            }
            holder.divider2View.setVisibility(View.GONE);
        } else {
            holder.labelLayout.setPadding(ScreenUtils.dpToPx(context, 15.0F), ScreenUtils.dpToPx(context, 14.0F),
                    ScreenUtils.dpToPx(context, 8.0F), ScreenUtils.dpToPx(context, 14.0F));
            // The callback fires only while the unit is folded, so it always passes fold = false,
            // with the unit's list position as the offset.
            holder.labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && c.getUnit().isFold()) {
                        listener.onFoldChange(u, !u.isFold(), position);
                    }
                }
            });
            holder.labelView.setText(u.getUnitName());
            // The index is the 1-based list position, so earlier rows of other types shift it. For
            // example, types [257, 153, 153] label the units "2" and "3".
            if (hasMultipleUnits()) {
                holder.indexView.setVisibility(View.VISIBLE);
                holder.indexView.setText("" + (position + 1));
            } else {
                holder.indexView.setVisibility(View.GONE);
            }
            holder.dividerView.setVisibility(View.GONE);
            // Runs last, so its add-button visibility and colours override anything set above for
            // type-153 rows.
            applyUnitFoldState(holder, c);
        }
    }

    /**
     * A folded unit shows divider2, hides the add button and uses gray colours. An unfolded unit
     * is tinted blue when several units exist and gray otherwise. It shows the add button unless
     * mode is 1, and that button reports the unit through onUnitClick.
     */
    private void applyUnitFoldState(UnitViewHolder holder, UnitCourseItem item) {
        final CourseUnit c = item.getUnit();
        if (c.isFold()) {
            holder.divider2View.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);
            holder.labelView.setTextColor(ContextCompat.getColor(context, R.color.color_34455e));
            holder.indexView.setBackgroundResource(R.drawable.ic_course_unit_label_gray);
            holder.indexView.setTextColor(ContextCompat.getColor(context, R.color.color_34455e));
            holder.labelLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            if (hasMultipleUnits()) {
                holder.labelView.setTextColor(ContextCompat.getColor(context, R.color.elnoren_blue));
                holder.labelLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f9fafc));
                holder.indexView.setBackgroundResource(R.drawable.ic_course_unit_label_blue);
                holder.indexView.setTextColor(ContextCompat.getColor(context, R.color.color_33adff));
            } else {
                holder.labelView.setTextColor(ContextCompat.getColor(context, R.color.color_ff8a9099));
                holder.indexView.setTextColor(ContextCompat.getColor(context, R.color.color_ff8a9099));
                holder.labelLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
            if (mode != 1) {
                holder.addView.setVisibility(View.VISIBLE);
            } else {
                holder.addView.setVisibility(View.GONE);
            }
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUnitClick(c);
                    }
                }
            });
            holder.divider2View.setVisibility(View.GONE);
        }
    }

    /**
     * position selects the unit and subPosition selects the entry in that unit's child list. Both
     * must be within range.
     */
    private void bindHeaderOption(OptionsViewHolder holder, UnitCourseItem c, final int position,
                                  int subPosition) {
        final CourseUnit u = c.getUnit();
        final HeaderItem header = u.getChildList().get(subPosition);
        holder.titleText.setText(header.getTitle());
        // The icon resource is set as the top drawable. A resource id of 0 means no drawable.
        holder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, header.getIcon(), 0, 0);
        // The click handler is attached only when a listener exists at bind time, so a listener
        // set later only applies to rows bound after it.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHeaderClick(c.getUnit(), header.getTitle());
                    }
                }
            });
        }
        if (hasMultipleUnits()) {
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f9fafc));
            // With more than four options, indices 0–3 hide the bottom divider and index 4 onward
            // show it. For example, 6 options give hidden dividers on 0–3 and shown ones on 4 and
            // 5. With four or fewer options, every row shows it.
            if (u.getChildList().size() > 4) {
                if (subPosition < 4) {
                    holder.topDivider.setVisibility(View.GONE);
                    holder.bottomDivider.setVisibility(View.GONE);
                } else if (subPosition >= 4) {
                    holder.topDivider.setVisibility(View.GONE);
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                }
            } else {
                holder.topDivider.setVisibility(View.GONE);
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
        } else {
            holder.topDivider.setVisibility(View.GONE);
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * The member count text is the string resource followed directly by the class's student count.
     */
    private void bindClazzItem(ClazzViewHolder holder, UnitCourseItem c) {
        final Clazz clazz = c.getClazz();
        String className = clazz.name;
        holder.memberCountView.setText(context.getResources().getString(R.string.course_teacher_tag_student) + clazz.studentcount);
        holder.memberCountView.setVisibility(View.VISIBLE);
        holder.nameView.setText(className);
        // Only the invite-code view is clickable; it passes the whole class object to
        // onClazzClick.
        holder.inviteCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClazzClick(clazz);
                }
            }
        });
    }


    public void setListener(CourseActionListener listener) {
        this.listener = listener;
    }

    /**
     * Class-row holder; its views are looked up once, when the holder is created.
     */
    public class ClazzViewHolder extends ExpandableAdapter.ViewHolder {
        public TextView nameView;
        public TextView memberCountView;
        public TextView inviteCodeView;

        public ClazzViewHolder(View itemView, ExpandableAdapter adapter) {
            super(itemView, adapter);
            nameView = itemView.findViewById(com.fanzhou.R.id.tv_name);
            memberCountView = itemView.findViewById(R.id.tv_member_count);
            inviteCodeView = itemView.findViewById(R.id.invite_code);
        }
    }

    /**
     * Serves both type-153 and type-257 unit rows, so every bind must set the visibility of each
     * view explicitly.
     */
    public class UnitViewHolder extends ExpandableAdapter.ViewHolder {
        public TextView indexView;
        public TextView labelView;
        public TextView addView;
        public View dividerView;
        public View divider2View;
        public View labelLayout;

        public UnitViewHolder(View itemView, ExpandableAdapter adapter) {
            super(itemView, adapter);
            indexView = itemView.findViewById(R.id.tv_part_index);
            labelView = itemView.findViewById(R.id.tv_label);
            addView = itemView.findViewById(R.id.tv_add);
            dividerView = itemView.findViewById(com.fanzhou.R.id.divider);
            divider2View = itemView.findViewById(R.id.divider2);
            labelLayout = itemView.findViewById(R.id.rl_label);
        }
    }

    /**
     * Holder for one option entry under an expanded unit.
     */
    public class OptionsViewHolder extends ExpandableAdapter.ViewHolder {
        public TextView titleText;
        public View topDivider;
        public View bottomDivider;
        public View rootLayout;

        public OptionsViewHolder(View itemView, ExpandableAdapter adapter) {
            super(itemView, adapter);
            titleText = itemView.findViewById(R.id.item);
            topDivider = itemView.findViewById(com.fanzhou.R.id.top);
            bottomDivider = itemView.findViewById(com.fanzhou.R.id.bottom);
            rootLayout = itemView.findViewById(R.id.rootView);
        }
    }

    public void setAuthority(CourseAuthority authority) {
        this.authority = authority;
    }

    /**
     * Receives every user action from the list; all calls happen on clicks.
     */
    public interface CourseActionListener {
        void onUnitClick(CourseUnit unit);

        /**
         * type receives the title of the clicked option entry.
         */
        void onHeaderClick(CourseUnit unit, String type);

        void onClazzClick(Clazz clazz);

        /**
         * offset receives the unit's position in the units list.
         */
        void onFoldChange(CourseUnit unit, boolean fold, int offset);

        void onAddClick();
    }
}
