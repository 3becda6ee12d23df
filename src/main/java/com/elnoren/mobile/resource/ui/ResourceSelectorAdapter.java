/*
 * Turns a list of Resource items into list rows of two layouts: folder rows for catalogue id
 * 100000017 and resource rows for every other item. getView picks the layout through
 * getItemViewType, reuses the view holder kept in the row's tag, and hands off to bindFolder or
 * bindResource. bindResource converts each item with ResourceClassBridge.toResourceInfo and
 * dispatches on the result's runtime class to a type-specific binder. In select mode, checkbox
 * listeners ask the SelectionManager for counts and report accepted changes to it, and a rejected
 * check is undone by rebinding the row. In select mode both collaborators are dereferenced without
 * null checks, so setSelectionManager and setSelectionListener have to be called before such rows
 * are bound.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.ExcellentCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.CircleImageView;

import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.cloud.upload.DalneTiaUtils;
import app.media.TimeFormatter2;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.List;

/**
 * Stores the caller's list by reference, so edits to that list reach the rows only once the
 * adapter is told its data changed.
 */
public class ResourceSelectorAdapter extends BaseAdapter {
    public Context context;
    public List<Resource> resources;
    /**
     * Type codes for SelectionManager.getSelectedCountOf. bindFolder passes SELECT_FOLDER (1), and
     * bindResource passes the literal 2, the value of SELECT_LIMIT and SELECT_FOLDER_LIMIT.
     */
    public static final int SELECT_NONE = 0;
    public static final int SELECT_RESOURCE = 1;
    public static final int SELECT_LIMIT = 2;
    public static final int SELECT_FOLDER = 1;
    public static final int SELECT_FOLDER_LIMIT = 2;

    public LayoutInflater inflater;
    /**
     * Read on every bind. It switches the checkboxes, the top tag, the folder share labels and the
     * app tvRight label. Rows already on screen keep their old state until they are rebound.
     */
    public boolean selectMode;
    /**
     * Owns the selection state. The adapter only reads it and reports checkbox changes to it.
     */
    public SelectionManager selectionManager;

    /**
     * Gates folder checkboxes through canSelect and receives subscribe-button clicks.
     */
    public SelectionCallback selectionListener;

    /**
     * Static, so each new adapter overwrites the value for every instance. It holds the pixel size
     * of the resource_image_size_width dimension.
     */
    public static int imageSizeWidth;

    /**
     * When true, resource rows show a subscribe button whose clicks go to onItemAdded. Folder rows
     * ignore this flag.
     */
    public boolean showSubscribe;

    public interface SelectionManager {

        /**
         * Supplies the checkbox state on every bind, so the manager's answer, not the recycled
         * view, decides what is shown as checked.
         */
        boolean isSelected(Resource folder);

        /**
         * Called when a check passes the count gate, and on every uncheck.
         */
        void onSelectChanged(boolean isSelect, Resource resource);

        int getSelectedCount();

        /**
         * The adapter uses the result as a gate. A resource check is accepted only when the result
         * for type 2 is 0. A folder check is accepted when the result for SELECT_FOLDER is 0 or
         * above 2, and rejected when it is 1 or 2.
         */
        int getSelectedCountOf(int type);

        /**
         * Appears in the limit toasts. In bindFolder, a value of 1 hides the folder checkbox
         * whatever canSelect returns.
         */
        int getMaxCount();
    }

    public interface SelectionCallback {
        /**
         * Invoked from the subscribe button, after the fast-click guard.
         */
        void onItemAdded(Resource resource);

        void onItemRemoved(Resource reource);

        /**
         * Asked on each folder bind in select mode. False leaves the folder checkbox disabled and
         * hidden.
         */
        boolean canSelect();

        boolean canSelectFolder();
    }

    /**
     * Needs a live Context: it builds the inflater from it and reads the image-size dimension from
     * its resources.
     */
    public ResourceSelectorAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
        this.inflater = LayoutInflater.from(context);
        imageSizeWidth = context.getResources().getDimensionPixelSize(R.dimen.resource_image_size_width);
    }

    /**
     * Returns 2, one per ITEM_TYPES constant. ListView keeps a separate recycle pool per type,
     * which is why getItemViewType's ordinals must stay below this count.
     */
    @Override
    public int getViewTypeCount() {
        return ITEM_TYPES.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Catalogue id 100000017 gives FOLDER's ordinal (1) and every other id gives RESOURCE's
        // ordinal (0). Because recycled views are only passed back for the same type, the tag
        // casts in getFolderView and getResourceView hold.
        return StringUtils3.isEqual(getItem(position).getCataid(), "100000017") ? ITEM_TYPES.FOLDER.ordinal() : ITEM_TYPES.RESOURCE.ordinal();
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list is reordered or
        // edited.
        return position;
    }

    /**
     * Caches the views of item_resource_selector. It is stored as the row tag, which
     * toggleCheckBox uses to tell the row kinds apart.
     */
    public static class ResourceViewHolder {
        public CheckBox cbSelector;
        public CircleImageView ivIcon;
        public TextView tvTitle;
        public TextView tvTagSelf;
        public TextView tvContent;
        public ImageButton btnSubscribe;
        public TextView tvTop;
        public TextView tvRight;
    }

    /**
     * Caches the views of item_resource_folder, as the tag of folder rows.
     */
    public static class FolderViewHolder {
        public CheckBox cbSelector;
        public ImageView ivIcon;
        public TextView tvName;
        public TextView tvContent;
        public TextView tvTop;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        return type == ITEM_TYPES.FOLDER.ordinal() ? getFolderView(position, convertView, parent) :
                getResourceView(position, convertView, parent);
    }

    /**
     * The row is inflated against the parent without attaching, so the layout params resolve and
     * the list adds the row itself. After that, only the tag is looked up.
     */
    private View getFolderView(int position, View convertView, ViewGroup parent) {
        ResourceSelectorAdapter.FolderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_resource_folder, parent, false);
            holder = new ResourceSelectorAdapter.FolderViewHolder();
            holder.cbSelector = convertView.findViewById(R.id.cbSelector);
            holder.ivIcon = convertView.findViewById(R.id.ivIcon);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvContent = convertView.findViewById(R.id.tv_content);
            holder.tvTop = convertView.findViewById(R.id.tv_top);
            convertView.setTag(holder);
        } else {
            holder = (ResourceSelectorAdapter.FolderViewHolder) convertView.getTag();
        }

        // Binds on every call, recycled or not, because a reused holder still shows the previous
        // item.
        bindFolder(holder, getItem(position));
        return convertView;
    }

    /**
     * Inflates or reuses a resource row, then binds it. The self tag and top tag are set around
     * bindResource.
     */
    private View getResourceView(int position, View convertView, ViewGroup parent) {
        ResourceSelectorAdapter.ResourceViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_resource_selector, parent, false);
            holder = new ResourceSelectorAdapter.ResourceViewHolder();
            holder.cbSelector = convertView.findViewById(R.id.cbSelector);
            holder.ivIcon = convertView.findViewById(R.id.ivIcon);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.tvTagSelf = convertView.findViewById(R.id.tvTagSelf);
            holder.tvContent = convertView.findViewById(R.id.tvContent);
            holder.btnSubscribe = convertView.findViewById(R.id.btn_subscribe);
            holder.tvTop = convertView.findViewById(R.id.tv_top);
            holder.tvRight = convertView.findViewById(R.id.tv_right);
            convertView.setTag(holder);
        } else {
            holder = (ResourceSelectorAdapter.ResourceViewHolder) convertView.getTag();
        }

        Resource resource = getItem(position);
        // Catalogue 100000002 gets a fixed one-character label, and the rest get the
        // bookCollections_Own string. bindResource then hides tvTagSelf, so the label shows only
        // where bindApp, bindCourse or bindRegion makes it visible for the current account's own
        // item.
        if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
            holder.tvTagSelf.setText("教");
        } else {
            holder.tvTagSelf.setText(R.string.bookCollections_Own);
        }

        bindResource(holder, resource);
        if (!showSubscribe) {
            holder.btnSubscribe.setVisibility(View.GONE);
        }

        // The top tag needs both select mode and topsign 1. Otherwise it is hidden, so a recycled
        // row never keeps it.
        if (selectMode && resource.getTopsign() == 1) {
            holder.tvTop.setVisibility(View.VISIBLE);
        } else {
            holder.tvTop.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Starts by restoring visibility, enabled state and name color, because a recycled row may
     * have been hidden or recolored by the cfid -65281 branch at the end.
     */
    private void bindFolder(final ResourceSelectorAdapter.FolderViewHolder holder, final Resource resource) {

        holder.cbSelector.setVisibility(View.VISIBLE);
        holder.cbSelector.setEnabled(true);
        holder.ivIcon.setVisibility(View.VISIBLE);
        holder.tvName.setTextColor(0xFF333333);
        holder.tvContent.setVisibility(View.VISIBLE);

        FolderInfo f = ResourceClassBridge.toFolderInfo(resource);

        // With no label and the private icon as defaults, a row that is not in select mode, has
        // cfid -65281, or has a share type other than 0, 2 or 3 shows the private icon and no
        // content line.
        String t = null;
        int fres = R.drawable.ic_folder_private;

        // Example: in select mode, share type 3 gives the friends label and the cloud-share icon.
        // Share type 1 keeps t null, so tvContent is hidden just below.
        if (selectMode && f.getCfid() != -65281) {
            if (f.getShareType() == 0) {
                t = context.getString(R.string.note_SharewithPublic);
                fres = R.drawable.ic_cloud_share_folder;
            } else if (f.getShareType() == 2) {
                t = context.getString(R.string.bookCollections_Private);
                fres = R.drawable.ic_folder_private;
            } else if (f.getShareType() == 3) {
                t = context.getString(R.string.note_SharewithFriends);
                fres = R.drawable.ic_cloud_share_folder;
            }
        }

        holder.ivIcon.setImageResource(fres);
        holder.tvContent.setText(t);
        if (t == null) {
            holder.tvContent.setVisibility(View.GONE);
        }
        holder.tvName.setText(f.getFolderName());

        // The old listener is cleared before setChecked runs, so a recycled row's listener for
        // another resource does not fire and report a change for the wrong item.
        holder.cbSelector.setOnCheckedChangeListener(null);
        if (selectMode) {
            if (selectionListener.canSelect()) {
                holder.cbSelector.setEnabled(true);
                holder.cbSelector.setChecked(selectionManager.isSelected(resource));
                holder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Example of the gate on getSelectedCountOf(SELECT_FOLDER): 0 selects the
                        // folder, 1 shows a toast with getMaxCount, 2 shows a toast with
                        // getSelectedCount, and 3 or more selects the folder.
                        if (isChecked) {
                            int count = selectionManager.getSelectedCountOf(SELECT_FOLDER);
                            switch (count) {
                                case 0:
                                    selectionManager.onSelectChanged(isChecked, resource);
                                    break;
                                case 1:
                                    ToastUtils2.showToast(context, "最多只能选" + selectionManager.getMaxCount() + "个资源哦！");
                                    // Rebinding undoes the check. isSelected still returns false
                                    // because onSelectChanged was not called, and the listener is
                                    // cleared before setChecked, so this callback is not
                                    // re-entered.
                                    bindFolder(holder, resource);
                                    break;
                                case 2:
                                    ToastUtils2.showToast(context, "最多只能选" + selectionManager.getSelectedCount() + "个文件夹哦！");
                                    bindFolder(holder, resource);
                                    break;
                                default:
                                    selectionManager.onSelectChanged(isChecked, resource);
                                    break;
                            }
                        } else {
                            //取消勾选
                            selectionManager.onSelectChanged(isChecked, resource);
                        }
                    }
                });

                holder.cbSelector.setButtonDrawable(R.drawable.checkbox_group_member);
            } else {
                holder.cbSelector.setEnabled(false);
                holder.cbSelector.setButtonDrawable(R.drawable.checkbox_unnable);
                holder.cbSelector.setVisibility(View.GONE);
            }
            // Runs after the canSelect branch, so a maximum of 1 hides the checkbox even when it
            // is enabled and listening.
            if (selectionManager.getMaxCount() == 1) {
                holder.cbSelector.setVisibility(View.GONE);
            }
        } else {
            holder.cbSelector.setEnabled(false);
            holder.cbSelector.setVisibility(View.GONE);
        }
        if (selectMode && resource.getTopsign() == 1) {
            holder.tvTop.setVisibility(View.VISIBLE);
        } else {
            holder.tvTop.setVisibility(View.GONE);
        }

        // Runs last, so for cfid -65281 it overrides every visibility set above: no checkbox, no
        // icon, and the name in 0xFF0099FF.
        if (f.getCfid() == -65281) {
            holder.cbSelector.setVisibility(View.GONE);
            holder.cbSelector.setEnabled(false);
            holder.ivIcon.setVisibility(View.GONE);
            holder.tvName.setTextColor(0xFF0099FF);
        }
    }

    /**
     * Resets every optional view first. Each type binder then turns on only what it fills, so
     * fields left from a recycled row never show.
     */
    private void bindResource(final ResourceSelectorAdapter.ResourceViewHolder holder,
                              final Resource resource) {

        holder.tvTitle.setVisibility(View.GONE);
        holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.tvContent.setVisibility(View.GONE);
        holder.tvTagSelf.setVisibility(View.GONE);
        // As in bindFolder, the listener is removed before setChecked, so binding does not report
        // a selection change.
        holder.cbSelector.setOnCheckedChangeListener(null);
        holder.tvRight.setVisibility(View.GONE);

        if (selectMode) {
            holder.cbSelector.setChecked(selectionManager.isSelected(resource));
            holder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Accepts a check only when getSelectedCountOf(2) returns 0. Any other
                        // count shows the maximum-count toast and rebinds, which restores the
                        // unchecked state without calling onSelectChanged.
                        int count = selectionManager.getSelectedCountOf(2);
                        if (count == 0) {
                            selectionManager.onSelectChanged(isChecked, resource);
                        } else {
                            ToastUtils2.showToast(context, "最多只能选" + selectionManager.getMaxCount() + "个资源哦！");
                            bindResource(holder, resource);
                        }
                    } else {
                        selectionManager.onSelectChanged(isChecked, resource);
                    }
                }
            });
            holder.cbSelector.setVisibility(View.VISIBLE);
        } else {
            holder.cbSelector.setVisibility(View.GONE);
        }
        holder.btnSubscribe.setVisibility(View.GONE);

        // Tests run in order and the first match wins. A null or unmatched result falls through to
        // the default icon and fixed message.
        Object o = ResourceClassBridge.toResourceInfo(resource);

        if (o instanceof AppInfo) {
            bindApp(holder, resource, (AppInfo) o);
        } else if (o instanceof RssChannelInfo) {
            bindRssChannel(holder, resource, (RssChannelInfo) o);
        } else if (o instanceof Clazz) {
            bindClazz(holder, resource, (Clazz) o);
        } else if (o instanceof Course) {
            bindCourse(holder, resource, (Course) o);
        } else if (o instanceof FolderInfo) {
            bindFolderInfo(holder, resource, (FolderInfo) o);
        } else if (o instanceof ResVideo) {
            bindVideo(holder, resource, (ResVideo) o);
        } else if (o instanceof ResWeb) {
            bindWeb(holder, resource, (ResWeb) o);
        } else if (o instanceof Region) {
            bindRegion(holder, resource, (Region) o);
        } else if (o instanceof YunPan) {
            bindYunPan(holder, resource, (YunPan) o);
        } else if (o instanceof ResTopic) {
            bindTopic(holder, resource, (ResTopic) o);
        } else if (o instanceof ResNote) {
            bindNote(holder, resource, (ResNote) o);
        } else if (o instanceof NoteBook) {
            bindNoteBook(holder, resource, (NoteBook) o);
        } else if (o instanceof ResMicroCourse) {
            bindMicroCourse(holder, resource, (ResMicroCourse) o);
        } else if (o instanceof ResNotice) {
            bindNotice(holder, resource, (ResNotice) o);
        } else if (o instanceof ExcellentCourse) {
            bindExcellentCourse(holder, resource, (ExcellentCourse) o);
        } else if (o instanceof ResLive) {
            bindLive(holder, resource, (ResLive) o);
        } else {
            holder.ivIcon.setImageResource(R.drawable.ic_resource_default);
            holder.tvTitle.setText("该版本暂不支持查看");
            holder.tvTitle.setVisibility(View.VISIBLE);
        }

        if (showSubscribe) {
            holder.btnSubscribe.setBackgroundResource(R.drawable.channel_btn_add);
            holder.btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops the click when isFastClick(300L) returns true. Only here is
                    // selectionListener checked for null.
                    if (CommonUtils.isFastClick(300L)) {
                        return;
                    }
                    if (selectionListener != null) {
                        selectionListener.onItemAdded(resource);
                    }
                }
            });
            holder.btnSubscribe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-positive insert time hides the content line. Formatting runs inside try/catch, so an
     * exception is printed and the bind still finishes.
     */
    private void bindMicroCourse(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res, ResMicroCourse
            o) {
        ImageLoader2.load(context, o.getCover(),
                holder.ivIcon, R.drawable.ic_resource_default);
        holder.tvTitle.setText(o.getTitle());
        holder.tvTitle.setVisibility(View.VISIBLE);
        try {
            if (o.getInsertTime() > 0) {
                holder.tvContent.setVisibility(View.VISIBLE);
                String time = TimeFormatter2.format(o.getInsertTime());
                holder.tvContent.setText(time);
            } else {
                holder.tvContent.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The content line is shown even when getTeacherfactor is empty.
     */
    private void bindExcellentCourse(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res,
                                     ExcellentCourse o) {
        ImageLoader2.load(context, o.getImageurl(),
                holder.ivIcon, R.drawable.ic_resource_default);
        holder.tvTitle.setText(o.getName());
        holder.tvTitle.setVisibility(View.VISIBLE);
        holder.tvContent.setText(o.getTeacherfactor());
        holder.tvContent.setVisibility(View.VISIBLE);
    }

    private void bindNotice(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res, ResNotice o) {
        ImageLoader2.load(context, o.getLogo(), holder.ivIcon, R.drawable.ic_resource_default);
        holder.tvTitle.setText(o.getTitle());
        holder.tvTitle.setVisibility(View.VISIBLE);
        holder.tvContent.setText(o.getCreaterName());
        holder.tvContent.setVisibility(View.VISIBLE);
    }

    /**
     * A blank name leaves the title hidden from the reset in bindResource.
     */
    private void bindApp(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res, AppInfo o) {
        if (!StringUtils3.isBlank(o.getName())) {
            holder.tvTitle.setText(o.getName());
            holder.tvTitle.setVisibility(View.VISIBLE);
        }
        // Catalogue 100000001 shows the author, shows the self tag when the puid parsed from the
        // resource content equals the current account's puid, and shows tvRight only in select
        // mode.
        if (StringUtils3.isEqual(o.getCataId(), "100000001")) {
            String author = o.getAuthor();
            if (!StringUtils3.isBlank(author)) {
                holder.tvContent.setText(author);
                holder.tvContent.setVisibility(View.VISIBLE);
            }
            String creatorUid = ResourceClassBridge.parseAuthorPuid(res.getContent());
            if (StringUtils3.isEqual(creatorUid, AccountManager.getInstance().getAccount().getPuid())) {
                holder.tvTagSelf.setVisibility(View.VISIBLE);
            }
            if (isSelectMode()) {
                holder.tvRight.setVisibility(View.VISIBLE);
            } else {
                holder.tvRight.setVisibility(View.GONE);
            }
        } else if (StringUtils3.isEqual(o.getCataId(), "100000006")) {
            String unit = o.getUnit();
            if (!StringUtils3.isBlank(unit)) {
                holder.tvContent.setText(unit);
                holder.tvContent.setVisibility(View.VISIBLE);
            }
        }
        // Icon fallback order: appId "tushu" wins, then catalogues 100000001 and 100000006, then
        // resource_logo_default. The logo URL goes through ImageUrls.toSquareUrl with 120.
        int defaultId = R.drawable.resource_logo_default;
        if (StringUtils3.isEqual(o.getAppId(), "tushu")) {
            defaultId = R.drawable.home_icon_bookshelf;
        } else if (StringUtils3.isEqual(o.getCataId(), "100000001") || StringUtils3.isEqual(o.getCataId(), "100000006")) {
            defaultId = R.drawable.ic_elnoren_default;
        }
        ImageLoader2.load(context, ImageUrls.toSquareUrl(o.getLogoUrl(), 120),
                holder.ivIcon, defaultId);
    }

    private void bindRssChannel(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res,
                                RssChannelInfo o) {
        // An empty logo URL falls back to getImgUrl before the square URL is built.
        String channelName = o.getChannel();
        holder.tvTitle.setText(channelName);
        holder.tvTitle.setVisibility(View.VISIBLE);
        String logoUrl = o.getLogoUrl();
        if (StringUtils3.isEmpty(logoUrl)) {
            logoUrl = o.getImgUrl();
        }
        String imgUrl = ImageUrls.toSquareUrl(logoUrl, 120);
        if (StringUtils3.isEqual(res.getCataid(), "100000011")) {
            // Catalogues 100000011 and 100000012 add a play tag after the title. bindResource
            // clears compound drawables on every bind.
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.tvContent.setText(o.getVideoOwner());
            holder.tvContent.setVisibility(View.VISIBLE);
            ImageLoader2.load(context, imgUrl, holder.ivIcon, R.drawable.ic_elnoren_default);
        } else if (StringUtils3.isEqual(res.getCataid(), "100000012")) {
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            // Example: an episode count of 12 makes the text "共12集".
            holder.tvContent.setText("共" + o.getEpisode() + "集");
            holder.tvContent.setVisibility(View.VISIBLE);
            ImageLoader2.load(context, imgUrl, holder.ivIcon, R.drawable.iv_audio_nomal);
        } else {
            ImageLoader2.load(context, imgUrl, holder.ivIcon, R.drawable.ic_elnoren_default);
        }
    }

    /**
     * Reads the nested course fields directly, and shows the teacher line only when it is not
     * blank.
     */
    private void bindClazz(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res, Clazz o) {
        String name = o.course.name;
        holder.tvTitle.setText(name);
        holder.tvTitle.setVisibility(View.VISIBLE);
        String teacherName = o.course.teacherfactor;
        if (!StringUtils3.isBlank(teacherName)) {
            holder.tvContent.setText(teacherName);
            holder.tvContent.setVisibility(View.VISIBLE);
        }
        ImageLoader2.load(context, ImageUrls.toSquareUrl(o.course.imageurl, 120),
                holder.ivIcon, R.drawable.ic_elnoren_default);
    }

    /**
     * Unlike bindClazz, the teacher line is always shown. The self tag appears when createrid
     * equals the current account's puid.
     */
    private void bindCourse(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res,
                            Course o) {
        holder.tvTitle.setText(o.name);
        holder.tvTitle.setVisibility(View.VISIBLE);
        String teacherName = o.teacherfactor;
        holder.tvContent.setText(teacherName);
        holder.tvContent.setVisibility(View.VISIBLE);
        if (StringUtils3.isEqual(o.createrid, AccountManager.getInstance().getAccount().getPuid())) {
            holder.tvTagSelf.setVisibility(View.VISIBLE);
        }
        ImageLoader2.load(context, ImageUrls.toSquareUrl(o.imageurl, 120),
                holder.ivIcon, R.drawable.ic_elnoren_default);
    }

    private void bindFolderInfo(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res,
                                FolderInfo o) {
        holder.tvTitle.setText(o.getFolderName());
        holder.tvTitle.setVisibility(View.VISIBLE);
        // Only catalogue 100000014 loads a logo. Other folder info rows show the default icon.
        if (StringUtils3.isEqual(res.getCataid(), "100000014")) {
            ImageLoader2.load(context, ImageUrls.toSquareUrl(o.getLogopath(), 120),
                    holder.ivIcon, R.drawable.ic_elnoren_default);
        } else {
            holder.ivIcon.setImageResource(R.drawable.ic_elnoren_default);
        }
    }

    /**
     * Always uses the fixed live icon. A blank title falls back to a fixed label, and a blank
     * subtitle keeps the content line hidden.
     */
    private void bindLive(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res, ResLive o) {
        holder.ivIcon.setImageResource(R.drawable.ic_resource_live);
        String title = o.getTitle();
        if (StringUtils3.isBlank(title)) {
            title = "直播";
        }
        holder.tvTitle.setText(title);
        holder.tvTitle.setVisibility(View.VISIBLE);

        String subTitle = o.getSubTitle();
        if (StringUtils3.isBlank(subTitle)) {
            holder.tvContent.setVisibility(View.GONE);
        } else {
            holder.tvContent.setText(subTitle);
            holder.tvContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always adds the play tag after the title. bindResource clears it on the next bind.
     */
    private void bindVideo(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res,
                           ResVideo o) {
        holder.tvTitle.setText(o.getTitle());
        holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        holder.tvTitle.setVisibility(View.VISIBLE);
        holder.tvContent.setText(o.getCreator());
        holder.tvContent.setVisibility(View.VISIBLE);
        ImageLoader2.load(context, ImageUrls.toSquareUrl(o.getImgUrl(), 120),
                holder.ivIcon, R.drawable.ic_elnoren_default);
    }

    private void bindWeb(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res, ResWeb web) {
        holder.tvTitle.setText(web.getResTitle());
        holder.tvTitle.setVisibility(View.VISIBLE);

        // 网址资源带了配置信息时，用配置信息生成资源描述
        String resContent = "";
        SourceConfig sourceConfig = web.getSourceConfig();
        if (sourceConfig != null) {
            String sourceDetail = sourceConfig.getSourceDetail();   //配置中的详细字符串
            if (sourceDetail == null) {     //本地构建的详细字符串
                if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000001")) {
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        resContent += sourceConfig.getAuthor();
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        if (!StringUtils3.isEmpty(resContent)) {
                            resContent += ".";
                        }
                        resContent += sourceConfig.getMagname();
                    }
                } else if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000006")) {
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        resContent += sourceConfig.getAuthor() + ".";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        resContent += sourceConfig.getMagname() + ",";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getYear())) {
                        resContent += sourceConfig.getYear();
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getIssue())) {
                        resContent += "(" + sourceConfig.getIssue() + ")";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getPage())) {
                        if (!StringUtils3.isEmpty(resContent)) {
                            resContent += ":";
                        }
                        resContent += sourceConfig.getPage() + ".";
                    }
                }
            } else {
                // A non-null detail string from the config replaces the local build entirely.
                resContent = sourceDetail;
            }
        }
        // When the config yields a blank string, or there is no config, getResContent is used. The
        // line stays hidden if that is empty too.
        if (CommonUtils2.isBlank(resContent)) {
            resContent = web.getResContent();
        }
        if (!StringUtils3.isEmpty(resContent)) {
            holder.tvContent.setText(resContent);
            holder.tvContent.setVisibility(View.VISIBLE);
        }

        ImageLoader2.load(context, ImageUrls.toSquareUrl(web.getResLogo(), 120),
                holder.ivIcon, R.drawable.ic_resource_web_link);
    }

    /**
     * A non-empty thumbnail is loaded as a square image. Otherwise DalneTiaUtils.getFileIconRes
     * picks a local icon for the item.
     */
    private void bindYunPan(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res, YunPan y) {
        if (!StringUtils3.isEmpty(y.getThumbnail())) {
            ImageLoader2.load(context, ImageUrls.toSquareUrl(y.getThumbnail(), 120),
                    holder.ivIcon, R.drawable.ic_default_file);
        } else {
            int resId = DalneTiaUtils.getFileIconRes(context, y);
            holder.ivIcon.setImageResource(resId);
        }
        holder.tvTitle.setText(y.getName());
        holder.tvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * The self tag appears when getCreatorId equals the current account's puid.
     */
    private void bindRegion(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res, Region region) {
        ImageLoader2.load(context, ImageUrls.toSquareUrl(region.getAppLogo(), 120),
                holder.ivIcon, R.drawable.ic_elnoren_default);
        holder.tvTitle.setVisibility(View.VISIBLE);
        holder.tvTitle.setText(region.getName());
        if (StringUtils3.isEqual(region.getCreatorId(), AccountManager.getInstance().getAccount().getPuid())) {
            holder.tvTagSelf.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Topic rows use a fixed icon and show only the title.
     */
    private void bindTopic(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res, ResTopic o) {
        holder.ivIcon.setImageResource(R.drawable.ic_resource_topic_40dp);
        holder.tvTitle.setText(o.getTitle());
        holder.tvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Note rows use a fixed icon and always show the creator line.
     */
    private void bindNote(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res, ResNote o) {
        holder.ivIcon.setImageResource(R.drawable.ic_resource_note_40dp);
        holder.tvTitle.setText(o.getTitle());
        holder.tvTitle.setVisibility(View.VISIBLE);
        holder.tvContent.setVisibility(View.VISIBLE);
        holder.tvContent.setText(o.getCreaterName());
    }

    /**
     * The content line is always shown, holding one of three fixed sharing labels chosen from
     * getOpenedState.
     */
    private void bindNoteBook(ResourceSelectorAdapter.ResourceViewHolder holder, Resource res, NoteBook o) {
        holder.ivIcon.setImageResource(R.drawable.ic_resource_note_folder);
        holder.tvTitle.setText(o.getName());
        holder.tvTitle.setVisibility(View.VISIBLE);

        //共享状态：1、2部分共享，3公开，其余私有
        if (o.getOpenedState() == 1 || o.getOpenedState() == 2) {
            holder.tvContent.setText("部分共享");
        } else if (o.getOpenedState() == 3) {
            holder.tvContent.setText("公开");
        } else {
            holder.tvContent.setText("私有");
        }
        holder.tvContent.setVisibility(View.VISIBLE);
    }

    /**
     * The ordinals are the view-type values. Reordering these constants swaps which rows are
     * folders, and adding one raises getViewTypeCount.
     */
    public enum ITEM_TYPES {
        RESOURCE,
        FOLDER,
    }

    /**
     * Takes effect only when rows are next bound.
     */
    public void setShowSubscribe(boolean showSubscribe) {
        this.showSubscribe = showSubscribe;
    }

    /**
     * Flips the row's checkbox through its tag, so the listener installed at bind time runs the
     * same limit checks as a direct tap. Outside select mode, and for folders when canSelect is
     * false, no listener is installed, so the flip reaches no SelectionManager.
     */
    public void toggleCheckBox(View view, int position) {
        if (FolderViewHolder.class.isInstance(view.getTag())) {
            FolderViewHolder holder = (FolderViewHolder) view.getTag();
            holder.cbSelector.setChecked(!holder.cbSelector.isChecked());
        } else if (ResourceViewHolder.class.isInstance(view.getTag())) {
            ResourceViewHolder holder = (ResourceViewHolder) view.getTag();
            holder.cbSelector.setChecked(!holder.cbSelector.isChecked());
        }
    }

    public void setSelectionManager(SelectionManager selectionManager) {
        this.selectionManager = selectionManager;
    }

    public void setSelectionListener(SelectionCallback selectionListener) {
        this.selectionListener = selectionListener;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Rows already on screen keep their old mode until they are rebound.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
}
