/*
 * Renders a list of Resource entries as folder rows or course rows. The row layout comes from each
 * entry's cataid, and the bound content comes from the object ResourceClassBridge.toResourceInfo
 * returns. Course rows embed a nested ClazzListAdapter that shows up to three classes plus an
 * expand/collapse footer. The expanded flag for each outer row lives in the shared expandedStates
 * array, which both adapters read and write. When a keyword is set, a name or teacher line
 * containing it is re-set as a SpannableString with each match coloured. Clicks and long clicks go
 * to an optional OnResourceActionListener.
 */
package com.elnoren.mobile.course.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.ExcellentCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Stores the list reference as passed, so changes to it appear only after the caller notifies the
 * adapter.
 */
public class RvResCourseAdapterNew extends RecyclerView.Adapter {
    public Context context;
    public String keyword;
    public LayoutInflater inflater;
    public OnResourceActionListener listener;
    public List<Resource> resources;
    /**
     * Expanded flag for each course row's class list, keyed by outer adapter position rather than
     * by resource, so a flag stays with its position if entries move. Missing keys read as false,
     * so rows start collapsed.
     */
    public SparseBooleanArray expandedStates = new SparseBooleanArray();

    /**
     * The inflater is created once from the same context and reused for every outer row.
     */
    public RvResCourseAdapterNew(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
        this.inflater = LayoutInflater.from(context);
    }

    public enum ViewType {
        FOLDER, RESOURCE
    }


    /**
     * Entries whose cataid equals "100000017" use the folder layout, and every other entry uses
     * the resource layout.
     */
    @Override
    public int getItemViewType(int position) {
        Resource resource = getItem(position);
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            return ViewType.FOLDER.ordinal();
        } else {
            return ViewType.RESOURCE.ordinal();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // These ints are the ViewType ordinals returned by getItemViewType, so FOLDER is 0 and
        // RESOURCE is 1.
        if (viewType == ViewType.FOLDER.ordinal()) {
            View convertView = inflater.inflate(R.layout.rv_item_course_folder_new, viewGroup, false);
            return new FolderViewHolder(convertView);
        }
        if (viewType == ViewType.RESOURCE.ordinal()) {
            View convertView = inflater.inflate(R.layout.rv_item_course_new, viewGroup, false);
            return new ResourceViewHolder(convertView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's class was chosen by onCreateViewHolder from this same position's view type,
        // so the instanceof checks pick the matching bind method.
        final Resource resource = getItem(position);
        if (viewHolder instanceof FolderViewHolder) {
            bindFolderItem((FolderViewHolder) viewHolder, resource);
        } else if (viewHolder instanceof ResourceViewHolder) {
            bindResourceItem((ResourceViewHolder) viewHolder, resource, position);
        }
    }

    private void bindResourceItem(ResourceViewHolder viewHolder, Resource resource, int position) {
        // Holders are recycled, so the optional views are hidden first. Otherwise a row could keep
        // the schools line, subtitle, top tag or class list of the entry it showed before.
        viewHolder.nameView.setVisibility(View.GONE);
        viewHolder.subtitleView.setVisibility(View.GONE);
        viewHolder.topTagView.setVisibility(View.GONE);
        viewHolder.clazzLayout.setVisibility(View.GONE);
        viewHolder.schoolsView.setVisibility(View.GONE);
        if (resource.getTopsign() == 1) {
            viewHolder.topTagView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topTagView.setVisibility(View.GONE);
        }
        // The branch follows the runtime type of the converted object. If it is none of the three
        // types, the row keeps every optional view hidden, including the name.
        Object object = ResourceClassBridge.toResourceInfo(resource);
        if (object instanceof Clazz) {
            Clazz clazz = (Clazz) object;
            bindClazzItem(viewHolder, resource, clazz,position);
        } else if (object instanceof Course) {
            Course course = (Course) object;
            bindCourseItem(viewHolder, resource, course,position);
        } else if (object instanceof ExcellentCourse) {
            ExcellentCourse course = (ExcellentCourse) object;
            bindExcellentCourse(viewHolder, resource, course);
        }
    }

    private void bindClazzList(ResourceViewHolder viewHolder, Resource resource, Course course, int position) {
        // A new layout manager and a new nested adapter are made on every bind, so a recycled row
        // never shows the classes of its previous course.
        viewHolder.clazzRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<Clazz> clazzesToShow = new ArrayList<>();
        // For example, a course with five classes shows classes 0 to 2 plus the footer (four
        // items) when collapsed, and all five plus the footer (six) when expanded. With three or
        // fewer classes and no flag set, no footer is added.
        if (expandedStates.get(position)) {
            clazzesToShow.addAll(course.clazzList);
            clazzesToShow.add(createMoreClazz());
        } else {
            if (course.clazzList.size() > 3) {
                clazzesToShow.addAll(course.clazzList.subList(0, 3));
                clazzesToShow.add(createMoreClazz());
            } else {
                clazzesToShow.addAll(course.clazzList);
            }
        }
        // The outer position is handed over because the nested adapter uses it as the
        // expandedStates key and in long-click callbacks.
        ClazzListAdapter clazzAdapter = new ClazzListAdapter(resource, course, clazzesToShow, position);
        viewHolder.clazzRecyclerView.setAdapter(clazzAdapter);
    }

    private void bindFolderItem(FolderViewHolder viewHolder, Resource resource) {
        // The name stays hidden until bindFolderInfo fills it, so a folder entry whose converted
        // object is not a FolderInfo shows no name.
        viewHolder.nameView.setVisibility(View.GONE);
        Object object = ResourceClassBridge.toResourceInfo(resource);
        if (object instanceof FolderInfo) {
            final FolderInfo folderInfo = (FolderInfo) object;
            bindFolderInfo(viewHolder, resource, folderInfo);
        }
    }


    private void bindExcellentCourse(ResourceViewHolder viewHolder, Resource resource, ExcellentCourse course) {
        // Excellent courses get no keyword highlighting and no class list. The image URL goes to
        // the loader unchanged, unlike the square 120 variant used for the other course kinds.
        viewHolder.nameView.setText(course.getName());
        viewHolder.nameView.setVisibility(View.VISIBLE);
        String teacher = course.getTeacherfactor();
        if (CommonUtils2.isEmpty(teacher)) {
            viewHolder.subtitleView.setVisibility(View.GONE);
        } else {
            viewHolder.subtitleView.setText(teacher);
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
        }
        viewHolder.teachTagView.setVisibility(View.GONE);
        viewHolder.clazzLayout.setVisibility(View.GONE);
        ImageLoader2.load(context, course.getImageurl(), viewHolder.logoView, R.drawable.ic_default_image);
        viewHolder.shadowView.setBackgroundResource(R.drawable.bg_course_folder_shadow);
    }

    private void bindFolderInfo(FolderViewHolder viewHolder, Resource resource, FolderInfo folderInfo) {
        viewHolder.nameView.setText(folderInfo.getFolderName());
        viewHolder.nameView.setVisibility(View.VISIBLE);
        // The plain name set above stays unless a keyword is present. A match is tested with a
        // case-sensitive contains, and only then is the name replaced with the highlighted
        // version.
        if (!StringUtils3.isEmpty(keyword)) {
            if (!StringUtils3.isBlank(folderInfo.getFolderName()) && folderInfo.getFolderName().contains(keyword)) {
                SpannableString spannableString = highlightKeyword(folderInfo.getFolderName(), keyword);
                viewHolder.nameView.setText(spannableString);
            } else {
                viewHolder.nameView.setText(folderInfo.getFolderName());
            }
        }
    }

    private void bindClazzItem(ResourceViewHolder viewHolder, Resource resource, Clazz clazz, int position) {
        // Class entries never show the teach tag or the nested class list; only course entries do.
        viewHolder.teachTagView.setVisibility(View.GONE);
        viewHolder.clazzLayout.setVisibility(View.GONE);
        String name = clazz.course.name;
        viewHolder.nameView.setText(name);
        viewHolder.nameView.setVisibility(View.VISIBLE);
        if (CommonUtils2.isNotBlank(clazz.course.schools)) {
            viewHolder.schoolsView.setText(clazz.course.schools);
            viewHolder.schoolsView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.schoolsView.setVisibility(View.GONE);
        }
        String teacherfactor = clazz.course.teacherfactor;
        if (!StringUtils3.isBlank(teacherfactor)) {
            viewHolder.subtitleView.setText(teacherfactor);
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.subtitleView.setVisibility(View.GONE);
        }
        // Requests the square 120 variant of the course image, with the same default drawable used
        // for loading and for failure.
        String logoUrl = ImageUrls.toSquareUrl(clazz.course.imageurl, 120);
        ImageLoader2.load(context, logoUrl, viewHolder.logoView, R.drawable.ic_default_image, R.drawable.ic_default_image);
        viewHolder.shadowView.setBackgroundResource(R.drawable.bg_course_folder_shadow);
        // The callback passes the adapter position captured when this row was bound.
        viewHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                return true;
            }
        });
        // At most one line is highlighted: the name if it contains the keyword, otherwise the
        // teacher line. The contains test is case-sensitive, but once it passes, highlightKeyword
        // matches without regard to case. For example, the name "Java and java" with the keyword
        // "java" colours both words.
        if (!StringUtils3.isEmpty(keyword)) {
            if (!StringUtils3.isBlank(name) && name.contains(keyword)) {
                SpannableString spannableString = highlightKeyword(name, keyword);
                viewHolder.nameView.setText(spannableString);
            } else if (!StringUtils3.isBlank(teacherfactor) && teacherfactor.contains(keyword)) {
                SpannableString spannableString = highlightKeyword(teacherfactor, keyword);
                viewHolder.subtitleView.setText(spannableString);
            } else {
                // Rewrites both lines as plain text, so neither keeps a span from an earlier
                // binding of this holder.
                viewHolder.nameView.setText(name);
                viewHolder.subtitleView.setText(teacherfactor);
            }
        }
    }

    private void bindCourseItem(ResourceViewHolder viewHolder, Resource resource, Course course, int position) {
        viewHolder.nameView.setText(course.name);
        viewHolder.nameView.setVisibility(View.VISIBLE);
        if (CommonUtils2.isNotBlank(course.schools)) {
            viewHolder.schoolsView.setText(course.schools);
            viewHolder.schoolsView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.schoolsView.setVisibility(View.GONE);
        }
        String teacherfactor = course.teacherfactor;
        // The text below is set whatever the check gives, so a hidden subtitle still holds this
        // row's value, not a previous row's.
        if (StringUtils3.isBlank(teacherfactor)) {
            viewHolder.subtitleView.setVisibility(View.GONE);
        } else {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
        }
        viewHolder.shadowView.setBackgroundResource(R.drawable.bg_course_folder_shadow);
        viewHolder.subtitleView.setText(teacherfactor);

        // The class section is shown only when clazzList has entries, yet bindClazzList below runs
        // in both cases.
        if (CommonUtils2.isAnyCollectionEmpty(new Collection[]{course.clazzList})) {
            viewHolder.clazzLayout.setVisibility(View.GONE);
        } else {
            viewHolder.clazzLayout.setVisibility(View.VISIBLE);
        }
        // Course rows are the only kind that show the teach tag.
        viewHolder.teachTagView.setVisibility(View.VISIBLE);
        String logoUrl = ImageUrls.toSquareUrl(course.imageurl, 120);
        ImageLoader2.load(context, logoUrl, viewHolder.logoView, R.drawable.ic_default_image, R.drawable.ic_default_image);
        bindClazzList(viewHolder, resource, course,position);
        viewHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                return true;
            }
        });
        // Same rule as for class entries: the name takes precedence over the teacher line, and the
        // else branch restores both as plain text.
        if (!StringUtils3.isEmpty(keyword)) {
            if (!StringUtils3.isBlank(course.name) && course.name.contains(keyword)) {
                SpannableString spannableString = highlightKeyword(course.name, keyword);
                viewHolder.nameView.setText(spannableString);
            } else if (!StringUtils3.isBlank(teacherfactor) && teacherfactor.contains(keyword)) {
                SpannableString spannableString = highlightKeyword(teacherfactor, keyword);
                viewHolder.subtitleView.setText(spannableString);
            } else {
                viewHolder.nameView.setText(course.name);
                viewHolder.subtitleView.setText(teacherfactor);
            }
        }
    }

    private SpannableString highlightKeyword(String text, String keyword) {
        // A null text becomes empty, which yields a span string with no matches.
        if (text == null) {
            text = "";
        }
        SpannableString spannableString = new SpannableString(text);
        if (StringUtils3.isEmpty(keyword)) {
            return spannableString;
        }
        List<Integer> keywordIndices = new ArrayList<>();
        // Starts at index 0 with a fresh list. Matches are found on upper-cased copies, so the
        // indices refer to those copies.
        findKeywordIndices(text,keyword,0,keywordIndices);
        // Each match gets its own colour span with a fixed ARGB value, so overlapping matches
        // produce overlapping spans.
        for (int index:keywordIndices){
            // The span length comes from the keyword as given. For example, text "Java
            // Basics" with keyword "java" colours characters 0 to 4.
            int endIndex = index + keyword.length();
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), index, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Matching is case-insensitive, and the keyword is searched as given, spaces included.
     * Each search starts one character after the previous match, so overlapping matches are found:
     * "aaa" with "aa" gives [0, 1]. The search stops when nothing more is found or a match begins
     * at the last character. Results are appended to keywordIndices, which is also returned.
     */
    public static List<Integer> findKeywordIndices(String text, String keyword, int startIndex,
                                                   List<Integer> keywordIndices) {
        // Upper-casing both strings is what makes the search case-insensitive.
        String tempKeyword = keyword.toUpperCase();
        String tempText = text.toUpperCase();
        int index = tempText.indexOf(tempKeyword, startIndex);
        if (index >= 0) {
            keywordIndices.add(index);
        }
        if (index < 0 || (index == (text.length() - 1))) {
            return keywordIndices;
        }
        // The recursive call passes the already upper-cased strings, and the recursion goes one
        // level deeper for each match found.
        return findKeywordIndices(tempText, tempKeyword, index + 1, keywordIndices);
    }

    /**
     * No bounds check here; position must lie in 0 to size minus 1, as RecyclerView supplies.
     */
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    /**
     * Ids equal positions, so an id follows the slot, not the resource, when entries are inserted
     * or moved.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Child views of a resource row are looked up once when the row is inflated, and the bind
     * methods read these fields instead of searching again.
     */
    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        public View contentView;
        public View itemRelativeLayout;
        public LinearLayout itemLinearLayout;
        public RoundedImageView logoView;
        public TextView nameView;
        public TextView subtitleView;
        public TextView schoolsView;
        public ImageView topTagView;
        public ImageView teachTagView;
        public ImageView shadowView;

        public SwipeRecyclerView clazzRecyclerView;
        public View clazzLayout;

        public ResourceViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentView);
            itemLinearLayout = itemView.findViewById(R.id.ll_item);
            itemRelativeLayout = itemView.findViewById(R.id.rl_item);
            nameView = itemView.findViewById(R.id.tv_name);
            topTagView = itemView.findViewById(R.id.iv_top_tag);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            clazzRecyclerView = itemView.findViewById(R.id.rv_clazz);
            clazzLayout = itemView.findViewById(R.id.ll_clazz);
            shadowView = itemView.findViewById(R.id.iv_shadow);
            teachTagView = itemView.findViewById(R.id.ic_teach_tag);
            logoView = itemView.findViewById(R.id.iv_logo);
            schoolsView = itemView.findViewById(R.id.tv_schools);
        }
    }

    /**
     * Folder rows look up only the name and shadow views.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public ImageView shadowView;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            shadowView = itemView.findViewById(R.id.iv_shadow);
        }
    }

    /**
     * Both adapters call onClazzClick when a class row is tapped. Long presses on a course row, a
     * class row or any nested class row call onItemLongClick with the outer position.
     */
    public interface OnResourceActionListener {
        void onClazzClick(Resource resource, Course course, Clazz clazz);

        int getResourcePosition(Resource resource);

        void onItemLongClick(int position);

    }

    /**
     * May be null; every shown callback site checks for null before calling.
     */
    public void setListener(OnResourceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the value and triggers no rebind, so the caller must notify the adapter before
     * new highlighting appears.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    // Placeholder entry with id "-100"; rendered as the expand/collapse footer of the class list.
    private Clazz createMoreClazz() {
        Clazz clazz = new Clazz();
        clazz.id = "-100";
        clazz.name = context.getResources().getString(R.string.my_course_list_more);
        return clazz;
    }

    /**
     * An inner, non-static class, so it can use the outer context, listener, expandedStates and
     * createMoreClazz. Its clazzes list is the one built in bindClazzList, and a footer tap
     * mutates it in place.
     */
    public class ClazzListAdapter extends RecyclerView.Adapter {
        public static final int VIEW_TYPE_CLAZZ = 0;
        public static final int VIEW_TYPE_FOOTER = 1;
        public List<Clazz> clazzes;
        public Resource resource;
        public Course course;
        /**
         * Outer row position, not a nested one. The methods below take their own position
         * parameter, so this field is reached as ClazzListAdapter.this.position.
         */
        public int position;

        public ClazzListAdapter(Resource resource, Course course, List<Clazz> clazzes, int position) {
            this.resource = resource;
            this.course = course;
            this.clazzes = clazzes;
            this.position = position;
        }

        @Override
        public int getItemCount() {

            return clazzes == null ? 0 : clazzes.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The footer is recognised by its id alone, so any entry with id "-100" renders as a
            // footer.
            if (Objects.equals("-100", clazzes.get(position).id)) {
                return VIEW_TYPE_FOOTER;
            }
            return VIEW_TYPE_CLAZZ;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Any holder that is not a ClazzViewHolder is cast to FooterViewHolder, since
            // onCreateViewHolder only creates these two kinds.
            if (holder instanceof ClazzViewHolder) {
                bindClazzView((ClazzViewHolder) holder, course, position);
            } else {
                bindFooter((FooterViewHolder) holder, course, position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any view type other than VIEW_TYPE_CLAZZ gets the footer layout.
            if (viewType == VIEW_TYPE_CLAZZ) {
                View inflate = LayoutInflater.from(context).inflate(R.layout.course_list_clazz_item, parent,
                        false);
                return new ClazzViewHolder(inflate);
            } else {
                View inflate = LayoutInflater.from(context).inflate(R.layout.course_list_clazz_item_footer,
                        parent, false);
                return new FooterViewHolder(inflate);
            }
        }

        private void bindFooter(FooterViewHolder holder, Course course, int position) {
            // The state is read once at bind time, and the click listener below uses this captured
            // value. It stays correct because each click ends in notifyDataSetChanged, which
            // rebinds the footer with the new state.
            boolean isExpanded = expandedStates.get(this.position);
            if (isExpanded) {
                holder.moreView.setText(context.getResources().getString(R.string.my_course_list_fold));
                holder.moreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_course_more_footer_up, 0);
            } else {
                holder.moreView.setText(context.getResources().getString(R.string.my_course_list_more));
                holder.moreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_course_more_footer_down, 0);
            }
            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isExpanded) {
                        // Collapsing rebuilds the list as the first three classes, or all of them
                        // when there are three or fewer, followed by a new footer entry.
                        expandedStates.put(ClazzListAdapter.this.position, false);
                        clazzes.clear();
                        if (course.clazzList.size() > 3) {
                            clazzes.addAll(course.clazzList.subList(0, 3));
                        } else {
                            clazzes.addAll(course.clazzList);
                        }
                        clazzes.add(createMoreClazz());
                    } else {
                        // Expanding inserts the classes from index 3 onward just before the
                        // footer, which relies on the collapsed shape of three classes then
                        // footer. For example, with five classes [c0, c1, c2, more] becomes [c0,
                        // c1, c2, c3, c4, more].
                        expandedStates.put(ClazzListAdapter.this.position, true);
                        if (course.clazzList.size() > 3) {
                            clazzes.addAll(3, course.clazzList.subList(3, course.clazzList.size()));
                        }
                    }
                    // Rebinds every nested row, including this footer with its new state; the
                    // outer adapter is not notified.
                    notifyDataSetChanged();
                }
            });
        }

        private void bindClazzView(ClazzViewHolder holder, Course course, int position) {
            // Both listeners are set before the null check, so a null entry still forwards clicks
            // but keeps the text of whatever class the holder showed before.
            Clazz clazz = clazzes.get(position);
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The callback receives the resource and course this nested adapter was
                        // built with, together with the tapped class.
                        listener.onClazzClick(resource, course, clazz);
                    }
                }
            });
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(ClazzListAdapter.this.position);
                    }
                    return true;
                }
            });
            if (clazz != null) {
                holder.nameView.setText(clazz.name);
                // The student count is shown with a fixed one-character suffix.
                holder.countView.setText(clazz.studentcount + "人");
            }
        }


        /**
         * Child views of one class row, looked up once when the row is inflated.
         */
        public class ClazzViewHolder extends RecyclerView.ViewHolder {
            public View contentView;
            public TextView nameView;
            public TextView countView;

            public ClazzViewHolder(@NonNull View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.contentView);
                nameView = itemView.findViewById(R.id.tv_name);
                countView = itemView.findViewById(R.id.tv_count);
            }
        }

        /**
         * Holds the single text view that shows the fold or more label and takes the toggle click.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public TextView moreView;

            public FooterViewHolder(@NonNull View itemView) {
                super(itemView);
                moreView = itemView.findViewById(R.id.tv_more);
            }
        }
    }
}
