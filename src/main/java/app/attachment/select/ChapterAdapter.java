/*
 * Binds a list of Knowledge items to recycled row views for a course's chapter page. The host sets
 * editable, mirror, bullet format, selected id and the two listeners. getView reads all of them at
 * each bind, so a change shows only once the list redraws. Each row's visibility, styling and
 * click handlers are set again on every bind, because a recycled row still carries the previous
 * item's state.
 */
package app.attachment.select;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * A teacher's chapter list (the older chapter page): units (layer 1) and chapters with their
 * numbers. When the course may be edited (and is not a mirror course), each row offers add,
 * settings and delete; chapters with task points offer "publish".
 */
public class ChapterAdapter extends BaseAdapter {

    /**
     * Row click targets: getView reaches onAddChapterClick, onChapterSettingsClick,
     * onChapterDelete and onChapterClick, and skips each call while no listener is set.
     */
    public interface ChapterActionListener {
        /** Whether k is the last unit of the list. */
        boolean isSameUnit(Knowledge k);

        void onAddChapterClick(Knowledge knowledge);

        void showAddChapterMenu(Knowledge knowledge);

        void onChapterSettingsClick(Knowledge knowledge);

        void onChapterClick(Knowledge knowledge);

        void onChapterDelete(Knowledge knowledge);
    }

    /**
     * Receives the publish button's clicks through publishTaskPoint.
     */
    public interface ChapterAdapterCallback {
        void publishTaskPoint(Knowledge k);

        void publishTaskPointFromMenu(Knowledge k);
    }

    private final Context context;
    private final List<Knowledge> chapters;
    private final Course course;
    private boolean editable;
    /**
     * Compared with 1 in canEdit; any other value, including the default 0, leaves editing on.
     */
    private int mirror;
    private String bulletFormat;
    /**
     * Id of the row drawn highlighted; null highlights none.
     */
    private String selectedChapterId;
    private ChapterActionListener actionListener;
    private ChapterAdapterCallback callback;

    public ChapterAdapter(Context context, List<Knowledge> chapters, Course course) {
        this.context = context;
        this.chapters = chapters;
        this.course = course;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }

    public void setActionListener(ChapterActionListener listener) {
        this.actionListener = listener;
    }

    public void setCallback(ChapterAdapterCallback callback) {
        this.callback = callback;
    }

    /** How chapter numbers are shown: "bullet" hides them, anything else shows the label. */
    public void setBulletFormat(String bulletFormat) {
        this.bulletFormat = bulletFormat;
    }

    public void setSelectedChapterId(String selectedChapterId) {
        this.selectedChapterId = selectedChapterId;
    }

    /** Edit actions show only for an editable course that is not a mirror course. */
    public boolean canEdit() {
        return editable && mirror != 1;
    }

    /**
     * The comparison is case-insensitive, so "BULLET" also hides labels, while a null format shows
     * them.
     */
    public boolean showsLabel() {
        return !"bullet".equalsIgnoreCase(bulletFormat);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows.
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public Knowledge getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise inflates a fresh one without
        // attaching it, since the list attaches it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_teacher_chapter, parent, false);
        final Knowledge k = getItem(position);
        TextView label = view.findViewById(R.id.tv_chapter_label);
        TextView name = view.findViewById(R.id.tv_chapter_name);
        // The label shows only when labels are on and the item has one, e.g. a label "1.2" under
        // format "bullet" stays hidden.
        label.setVisibility(showsLabel() && !TextUtils.isEmpty(k.label) ? View.VISIBLE : View.GONE);
        label.setText(k.label);
        name.setText(k.name);
        // Layer 1 items are units, with a bold name and a 16dp left indent, while chapters get
        // 32dp; at density 2 that is 32px against 64px.
        boolean unit = k.layer == 1;
        name.getPaint().setFakeBoldText(unit);
        boolean selected = selectedChapterId != null && selectedChapterId.equals(k.id);
        // Unselected rows are reset to white so a recycled highlighted row does not keep its
        // colour.
        view.setBackgroundColor(selected ? Color.parseColor("#EAF4FF") : Color.WHITE);
        view.setPadding((int) ((unit ? 16 : 32) * context.getResources().getDisplayMetrics().density),
                view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

        boolean edit = canEdit();
        View publish = view.findViewById(R.id.tv_chapter_publish);
        // Publish needs editing on, a chapter rather than a unit, and at least one task point
        // (jobcount > 0).
        publish.setVisibility(edit && !unit && k.jobcount > 0 ? View.VISIBLE : View.GONE);
        // Each bind replaces the handler, so it acts on this row's current item k rather than on
        // the item the recycled view showed before.
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.publishTaskPoint(k);
                }
            }
        });
        View add = view.findViewById(R.id.tv_chapter_add);
        add.setVisibility(edit ? View.VISIBLE : View.GONE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAddChapterClick(k);
                }
            }
        });
        View settings = view.findViewById(R.id.tv_chapter_settings);
        settings.setVisibility(edit ? View.VISIBLE : View.GONE);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onChapterSettingsClick(k);
                }
            }
        });
        View delete = view.findViewById(R.id.tv_chapter_delete);
        delete.setVisibility(edit ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onChapterDelete(k);
                }
            }
        });
        // A tap on the row outside the buttons reports the chapter through onChapterClick.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onChapterClick(k);
                }
            }
        });
        return view;
    }

    public Course getCourse() {
        return course;
    }
}
