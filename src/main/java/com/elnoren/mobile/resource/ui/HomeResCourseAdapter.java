/*
 * Shows a list of Resource items in a RecyclerView, drawing folder rows and course rows from two
 * layouts. getItemViewType picks the folder layout by the resource's cataid. onBindViewHolder
 * dispatches on the holder class to bindFolder or bindCourse, which then bind according to the
 * type of the resource's contents. The editMode flag and the ItemActionListener are read on each
 * bind. Outside edit mode, taps and long presses go to the listener; in edit mode they are
 * removed, and the delete icon reports onDeleteClick instead.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;

import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.util2.ImageUrls;

import java.util.List;

public class HomeResCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A folder whose cfid equals this keeps the icon from its layout instead of the generic folder
     * icon.
     */
    public static final int SPECIAL_FOLDER_CFID = 34921;

    public Context context;
    public List<Resource> resources;
    public boolean editMode = false;

    public HomeResCourseAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact cataid "100000017" gets the folder layout; every other resource, whatever
        // its contents, gets the course layout.
        Resource res = resources.get(position);
        if (StringUtils3.isSame(res.getCataid(), "100000017")) {
            return ViewType.FOLDER.ordinal();
        } else {
            return ViewType.RESOURCE.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.FOLDER.ordinal()) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_res_course_folder, parent, false);
            return new FolderViewHolder(root);
        } else {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_res_course_item, parent, false);
            return new CourseViewHolder(root);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Resource res = resources.get(position);
        // Dispatching on the holder class keeps each bind matched to the layout that
        // onCreateViewHolder inflated.
        if (holder instanceof FolderViewHolder) {
            bindFolder((FolderViewHolder)holder, res);
        } else {
            bindCourse((CourseViewHolder)holder, res);
        }
    }

    private void bindFolder(FolderViewHolder folderViewHolder, final Resource resource) {
        final Object content = resource.getContents();
        // Recycled holders may carry handlers from an earlier bind, so edit mode clears both the
        // tap and long-press handlers and sets only the delete handler.
        if (editMode) {
            folderViewHolder.delete.setVisibility(View.VISIBLE);
            folderViewHolder.root.setOnClickListener(null);
            folderViewHolder.root.setOnLongClickListener(null);
            folderViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(resource);
                    }
                }
            });
        } else {
            if (this.listener != null) {
                folderViewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(resource);
                    }
                });
            }
            folderViewHolder.delete.setVisibility(View.GONE);
        }
        // The long press is wired only outside edit mode, and only when a listener was set at bind
        // time.
        if (this.listener != null && !editMode) {
            folderViewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onLongPress();
                    return true;
                }
            });
        }
        // Contents of any other type leave the name and logo as they were.
        if (content instanceof FolderInfo) {
            FolderInfo fi = (FolderInfo)content;
            bindFolderInfo(folderViewHolder, fi);
        }
    }

    private void bindFolderInfo(FolderViewHolder holder, FolderInfo folderInfo) {
        if (folderInfo.getCfid() == SPECIAL_FOLDER_CFID) {
            // The logo from the layout is restored, in case a recycled holder showed the generic
            // folder icon from an earlier bind.
            holder.logo.setImageDrawable(holder.layoutLogo);
            holder.name.setText(folderInfo.getFolderName());
        } else {
            // Every other folder gets the generic folder icon.
            holder.logo.setImageResource(R.drawable.home_course_folder);
            holder.name.setText(folderInfo.getFolderName());
        }

    }

    private void bindCourse(final CourseViewHolder holder, final Resource resource) {
        final Object content = resource.getContents();
        // In edit mode the delete icon's visibility is not set here; bindCourseInfo or bindClazz
        // decides it for each content type.
        if (editMode) {
            holder.root.setOnClickListener(null);
            holder.root.setOnLongClickListener(null);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(resource);
                    }
                }
            });
        } else {
            holder.delete.setVisibility(View.GONE);
            if (this.listener != null) {
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(resource);
                    }
                });
            }
        }

        if (this.listener != null && !editMode) {
            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onLongPress();
                    return true;
                }
            });
        }
        if (content instanceof Course) {
            Course c = (Course) content;
            bindCourseInfo(holder, c);
        } else if (content instanceof Clazz) {
            Clazz c = (Clazz) content;
            bindClazz(holder, c);
        }
    }

    private void bindCourseInfo(final CourseViewHolder holder, final Course course) {
        // The tag is shown for a Course and hidden for a Clazz, so a recycled holder switches
        // correctly either way.
        holder.tag.setVisibility(View.VISIBLE);
        holder.name.setText(course.name);
        String teacherfactor = course.teacherfactor;
        // An empty teacherfactor hides the creator line rather than showing blank text.
        if (StringUtils3.isEmpty(teacherfactor)) {
            holder.creator.setVisibility(View.GONE);
        } else {
            holder.creator.setVisibility(View.VISIBLE);
            holder.creator.setText(teacherfactor);
        }
        String logoUrl = course.imageurl;
        if (StringUtils3.isEmpty(logoUrl)) {
            holder.logo.setImageResource(R.drawable.default_course);
        } else {
            // For a screen width of 1080 this gives (1080 - 24 - 6) / 2 = 525. That value, and a
            // height of 100, pass through dpToPx before buildSizedUrl.
            int width = (DisplayUtils.getScreenWidth(context) - 24 - 6) / 2;
            String imgUrl = ImageUrls.buildSizedUrl(logoUrl,
                    DisplayUtils.dpToPx(context, width),
                    DisplayUtils.dpToPx(context, 100),
                    1);
            // default_course is passed for both fallback drawables, and is also used directly when
            // there is no image URL.
            ImageLoader2.display(context, imgUrl, holder.logo, R.drawable.default_course, R.drawable.default_course);
        }
        if (editMode) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }
    }

    private void bindClazz(final CourseViewHolder holder, final Clazz clazz) {
        holder.tag.setVisibility(View.GONE);
        // The name, creator and image all come from the clazz's nested course.
        holder.name.setText(clazz.course.name);
        final String teacherfactor = clazz.course.teacherfactor;
        if (StringUtils3.isEmpty(teacherfactor)) {
            holder.creator.setVisibility(View.GONE);
        } else {
            holder.creator.setVisibility(View.VISIBLE);
            holder.creator.setText(teacherfactor);
        }
        final String logoUrl = clazz.course.imageurl;
        if (StringUtils3.isEmpty(logoUrl)) {
            holder.logo.setImageResource(R.drawable.default_course);
        } else {
            int width = (DisplayUtils.getScreenWidth(context) - 24 - 6) / 2;
            // The URL is built with buildScaledUrl and 120, unlike the sized URL used for a
            // Course.
            String imgUrl = ImageUrls.buildScaledUrl(logoUrl, 120);
            ImageLoader2.display(context, imgUrl, holder.logo, R.drawable.default_course, R.drawable.default_course);
        }
        if (editMode) {
            // In edit mode the delete icon shows only for roletype 3 or 1; any other role hides
            // it, even though bindCourse set its click handler.
            int roletype = clazz.roletype;
            if (roletype == 3) {
                holder.delete.setVisibility(View.VISIBLE);
            } else if (roletype == 1) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        } else {
            holder.delete.setVisibility(View.GONE);
        }
    }


    /**
     * This only stores the flag. Rows that are already bound keep their old handlers and delete
     * visibility until they are bound again, e.g. after notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        /**
         * The drawable from the inflated layout, captured before any bind so that bindFolderInfo
         * can restore it.
         */
        private Drawable layoutLogo;
        public ImageView logo;
        public TextView name;
        public ImageView delete;
        public View root;

        public FolderViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            logo = (ImageView) root.findViewById(R.id.iv_logo);
            name = (TextView) root.findViewById(R.id.tv_name);
            delete = (ImageView) root.findViewById(R.id.iv_delete);
            layoutLogo = logo.getDrawable();
        }
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView name;
        public TextView creator;
        public ImageView delete;
        public ImageView tag;
        public View root;

        public CourseViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            logo = (ImageView) root.findViewById(R.id.iv_logo);
            name = (TextView) root.findViewById(R.id.tv_name);
            tag = (ImageView) root.findViewById(R.id.iv_tag);
            creator = (TextView) root.findViewById(R.id.tv_creator);
            delete = (ImageView) root.findViewById(R.id.iv_delete);
        }
    }

    /**
     * The ordinals serve as view type ids, FOLDER 0 and RESOURCE 1, and are used consistently on
     * both the create and type sides.
     */
    public enum ViewType {
        FOLDER, RESOURCE;
    }


    public ItemActionListener listener;

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * onItemClick and onLongPress fire only outside edit mode; onDeleteClick fires only in edit
     * mode.
     */
    public interface ItemActionListener {
        void onItemClick(Resource resource);
        void onDeleteClick(Resource resource);
        void onLongPress();
    }

}
