/*
 * Binds a list of cloud-drive entries into RecyclerView rows or grid cells. Each entry is a
 * folder, an uploaded file or a collected resource whose details are a JSON string.
 * getItemViewType sorts each entry into one of three item types, and onCreateViewHolder picks a
 * list holder for that type, or the single grid holder, according to the viewType field.
 * onBindViewHolder dispatches on the holder's class to the folder, file, resource or grid binders,
 * and the resource binders parse extinfo into a Resource and branch on the runtime class of its
 * contents. Binders read the mode, filter, keyword, contact and listener fields at bind time, so
 * their setters affect only binds that run after them.
 */
package app.file.picker;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.ExcellentCourse;
import com.elnoren.library.util.TimeFormatter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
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
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.FileSizeFormatter;
import com.bumptech.glide.Glide;
import app.media.TimeFormatter2;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import json.gson.GsonProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Adapter over a list of DalneTiaFile1 held by reference, not copied. Each item is a folder, file
 * or collected resource. The holder family (list rows or grid cells) is chosen by the viewType
 * field when holders are created.
 */
public class DalneTiaAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Item view types returned by getItemViewType and matched in onCreateViewHolder and
     * bindGridItem. TYPE_FILE is also the selectMode value that makes the list binders show
     * selection checkboxes.
     */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_RESOURCE = 2;
    public static final int SORT_DEFAULT = 0;
    public static final int SORT_REVERSE = 1;
    /**
     * Values for the viewType field, which picks the holder family for every item. They are
     * unrelated to the per-item TYPE_ values even though VIEW_LIST and TYPE_FOLDER share the value
     * 0.
     */
    public static final int VIEW_LIST = 0;
    public static final int VIEW_GRID = 1;
    /**
     * Used for resource lookups, image loading and dp-to-pixel conversion in every binder.
     */
    public Context context;
    public LayoutInflater inflater;
    /**
     * Held by reference, so getItemCount and getItem read it live. The owner must notify the
     * adapter after changing it, or RecyclerView can ask for positions the list no longer has.
     */
    public List<DalneTiaFile1> files;
    /**
     * Queried while binding for the checked state, and called from checkbox and parent-folder
     * listeners. When it is null, the binders skip setting checkbox state and attach no selection
     * listener.
     */
    public SelectionCallback listener;
    /**
     * Used for highlighting only when sourceType equals 20497, and only when it is non-empty.
     */
    public String keyword;
    /**
     * Compared with 20497 by bindFileParent and bindFolderItem. Only at that value are the
     * parent-folder label and keyword highlighting applied.
     */
    public int sourceType;
    /**
     * When empty, every extension passes matchesNameFilter. setNameFilters replaces the reference
     * rather than copying the contents.
     */
    public List<String> nameFilters = new ArrayList<>();
    /**
     * When empty, no collected resource outside catalogue "100000019" is selectable. That is the
     * opposite default from nameFilters, where empty accepts everything.
     */
    public List<String> cataIdFilters = new ArrayList<>();
    /**
     * Only the value TYPE_FILE turns on list checkboxes. Any other value hides them in every list
     * binder.
     */
    public int selectMode;
    /**
     * Lets a folder that DalneTiaUtils.isOwnedShare accepts pass the folder checkbox rule, but
     * only while pageMode is 0.
     */
    public boolean allowShare;

    /**
     * Stores the caller's list without copying it and builds an inflater from the given context.
     */
    public DalneTiaAdapter2(Context context, List<DalneTiaFile1> files) {
        this.context = context;
        this.files = files;
        inflater = LayoutInflater.from(context);
    }

    public int getViewType() {
        return viewType;
    }

    public void setDocMode(int docMode) {
        this.docMode = docMode;
    }

    /**
     * In isSelectable, SPEED_CLASS file entries are selectable exactly when this equals 1,
     * whatever the name filters say.
     */
    public int docMode;
    /**
     * Folder whose contents are listed. When DalneTiaUtils.isSharedRwFolderOwnedByMe accepts it,
     * folder checkboxes can be enabled only through the allowShare rule in bindFolderItem.
     */
    public DalneTiaFile1 rootFolder;

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Delegates straight to the backing list with no range check of its own, so positions must
     * come from the current getItemCount.
     */
    public DalneTiaFile1 getItem(int position) {
        return files.get(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Check order matters. A non-file entry is a folder before isCollectClass is consulted, and
     * file entries become resources only when DalneTiaUtils.isCollectClass accepts them, otherwise
     * plain files. bindGridItem recomputes this value in grid mode.
     */
    @Override
    public int getItemViewType(int position) {
        DalneTiaFile1 file = files.get(position);
        if (!file.isIsfile()) {
            return TYPE_FOLDER;
        } else if (DalneTiaUtils.isCollectClass(file)) {
            return TYPE_RESOURCE;
        } else {
            return TYPE_FILE;
        }
    }

    /**
     * Folder checkboxes can be enabled only when this is 0. Any other value leaves them visible
     * but disabled in select mode.
     */
    public int pageMode;

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }


    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Dispatch goes by holder class, not by getItemViewType, so each holder keeps the family it
     * was created with. In grid mode every holder is a GridViewHolder, and bindGridItem resolves
     * the item type itself. FileViewHolder is the fall-through cast for any holder not matched
     * above.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FolderViewHolder) {
            bindFolderItem((FolderViewHolder) holder, getItem(position));
        } else if (holder instanceof ResourceViewHolder) {
            bindResourceItem((ResourceViewHolder) holder, getItem(position));
        } else if (holder instanceof GridViewHolder) {
            bindGridItem((GridViewHolder) holder, position);
        } else {
            bindFileItem((FileViewHolder) holder, getItem(position));
        }
    }

    /**
     * Read only in onCreateViewHolder. A change affects holders created afterwards; holders
     * already built keep their class and are still bound through the class dispatch in
     * onBindViewHolder.
     */
    public int viewType = VIEW_LIST;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * The viewType parameter shadows the field. The field (this.viewType) chooses list or grid,
     * and the parameter, which comes from getItemViewType, chooses the list layout. TYPE_FILE and
     * any other value use the default file layout, and grid mode uses one layout for all three
     * item types.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.viewType == VIEW_LIST) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TYPE_FOLDER: {
                    View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_folder, parent, false);
                    holder = new FolderViewHolder(root);
                    break;
                }
                case TYPE_RESOURCE: {
                    View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_resource, parent, false);
                    holder = new ResourceViewHolder(root);
                    break;
                }
                default: {
                    View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file, parent, false);
                    holder = new FileViewHolder(root);
                    break;
                }
            }
            return holder;
        } else {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_grid, parent, false);
            return new GridViewHolder(root);
        }
    }

    /**
     * Looks the item up again by position so the one grid holder class can serve all three item
     * types. The three branches cover every value getItemViewType returns.
     */
    private void bindGridItem(GridViewHolder holder, int position) {
        DalneTiaFile1 file = getItem(position);
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_FILE) {
            bindGridCommon(holder, file);
        } else if (itemViewType == TYPE_FOLDER) {
            bindGridFolder(holder, file);
        } else if (itemViewType == TYPE_RESOURCE) {
            bindGridResource(holder, file);
        }

    }

    /**
     * Hides the preview and picks the icon by the same rules as bindFolderItem: resid "-2000"
     * first, then DalneTiaUtils.isRootResid, then shared-folder ownership. A shared folder whose
     * share info is null or has a blank owner gets no icon call here. Grid cells show no subtitle,
     * checkbox or highlighting.
     */
    private void bindGridFolder(GridViewHolder holder, final DalneTiaFile1 file) {
        holder.nameText.setText(file.getName());
        holder.preview.setVisibility(View.GONE);

        // Any nonzero topsort shows the top tag and exactly 0 hides it. Both branches set
        // visibility so a recycled cell never keeps the previous item's tag.
        if (file.getTopsort() == 0) {
            holder.topSignTag.setVisibility(View.GONE);
        } else {
            holder.topSignTag.setVisibility(View.VISIBLE);
        }

        if (Objects.equals("-2000", file.getResid())) {
            holder.icon.setImageResource(R.drawable.ic_my_subscrip);
        } else if (DalneTiaUtils.isRootResid(file)) {
            holder.icon.setImageResource(com.fanzhou.R.drawable.ic_cloud_other_share_folder);
        } else {
            if (isSharedFolder(file)) {
                if (file.getShareInfo() != null
                        && CommonUtils2.isNotBlank(file.getShareInfo().getOwner())) {
                    // Compares the share owner with the signed-in account's puid. Your own share
                    // gets the share-folder icon; someone else's share gets the private-folder
                    // icon.
                    if (Objects.equals(file.getShareInfo().getOwner(),
                            AccountManager.getInstance().getCurrentAccount().getPuid())) {
                        holder.icon.setImageResource(com.fanzhou.R.drawable.ic_cloud_share_folder);
                    } else {
                        holder.icon.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
                    }
                }
            } else {
                holder.icon.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
            }

        }
    }

    /**
     * Blank extinfo returns before any view is touched. Otherwise the name and top tag are set,
     * extinfo is parsed into a Resource, and its contents are dispatched by runtime class in the
     * order below. Contents of any other class, including null, get the default icon through Glide
     * plus a fixed fallback text in place of the name.
     */
    private void bindGridResource(GridViewHolder holder, DalneTiaFile1 file) {
        String resInfoStr = file.getExtinfo();
        if (StringUtils3.isBlank(resInfoStr)) {
            return;
        }
        holder.nameText.setText(file.getName());
        holder.nameText.setVisibility(View.VISIBLE);
        if (file.getTopsort() == 0) {
            holder.topSignTag.setVisibility(View.GONE);
        } else {
            holder.topSignTag.setVisibility(View.VISIBLE);
        }
        final Resource resource = GsonProvider.fromJson(resInfoStr, Resource.class);
        Object object = resource.getContents();
        if (object instanceof AppInfo) {
            bindGridApp(holder, resource, (AppInfo) object);
        } else if (object instanceof RssChannelInfo) {
            bindGridRss(holder, resource, (RssChannelInfo) object);
        } else if (object instanceof Clazz) {
            bindGridClazz(holder, resource, (Clazz) object);
        } else if (object instanceof Course) {
            bindGridCourse(holder, resource, (Course) object);
        } else if (object instanceof FolderInfo) {
            bindGridFolderResource(holder, resource, (FolderInfo) object);
        } else if (object instanceof ResVideo) {
            bindGridVideo(holder, resource, (ResVideo) object);
        } else if (object instanceof ResWeb) {
            bindGridWeb(holder, resource, (ResWeb) object);
        } else if (object instanceof Region) {
            bindGridRegion(holder, resource, (Region) object);
        } else if (object instanceof YunPan) {
            bindGridYunPan(holder, resource, (YunPan) object);
        } else if (object instanceof ResTopic) {
            bindGridTopic(holder, resource, (ResTopic) object);
        } else if (object instanceof ResNote) {
            bindGridNote(holder, resource, (ResNote) object);
        } else if (object instanceof NoteBook) {
            bindGridNoteBook(holder, resource, (NoteBook) object);
        } else if (object instanceof ResMicroCourse) {
            bindGridMicroCourse(holder, resource, (ResMicroCourse) object);
        } else if (object instanceof ResNotice) {
            bindGridNotice(holder, resource, (ResNotice) object);
        } else if (object instanceof ExcellentCourse) {
            bindGridExcellentCourse(holder, resource, (ExcellentCourse) object);
        } else if (object instanceof ResLive) {
            bindGridLive(holder, resource, (ResLive) object);
        } else {
            loadIconRes(holder.icon, com.fanzhou.R.drawable.ic_resource_default);
            holder.nameText.setText("该版本暂不支持查看");
            holder.nameText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exactly one of icon and preview is visible afterwards. The local drawable wins when resId is
     * positive or preview is blank, and -1 there becomes the default resource drawable. Example:
     * bindGridTopic passes a drawable and "", so the icon shows. bindGridVideo passes -1 and a
     * URL, so a non-blank URL loads into preview at 157 by 85 dp with the default drawable as
     * fallback, while a blank one shows the default icon.
     */
    private void bindGridImage(GridViewHolder holder, int resId, String preview) {
        if (resId > 0 || CommonUtils2.isBlank(preview)) {
            if (resId == -1) {
                resId = com.fanzhou.R.drawable.ic_resource_default;
            }
            holder.icon.setImageResource(resId);
            holder.preview.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            ImageLoader2.load(context, ImageUrls.toSizedUrl(preview,
                    ScreenUtils.dpToPx(context, 157), ScreenUtils.dpToPx(context, 85)),
                    holder.preview, com.fanzhou.R.drawable.ic_resource_default);
            holder.preview.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        }
    }

    /**
     * A static nested class, so unlike the other holders it keeps no reference to the adapter.
     * Every view is looked up once here and reused on each bind. Its checkbox follows the same
     * selectMode rule as file rows.
     */
    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public RoundedImageView icon;
        public TextView title;
        public TextView selfTag;
        public TextView relatedText;
        public TextView folderText;
        public TextView topSignTag;
        public CheckBox checkBox;
        public View contentLayout;
        public View tags;
        public View sideContent;
        public TextView content;

        public ResourceViewHolder(View root) {
            super(root);
            this.root = root;
            icon = (RoundedImageView) root.findViewById(com.fanzhou.R.id.iv_icon);
            title = (TextView) root.findViewById(com.fanzhou.R.id.tv_title);
            tags = root.findViewById(R.id.tags);
            selfTag = (TextView) root.findViewById(R.id.tv_tag_self);
            topSignTag = (TextView) root.findViewById(R.id.tv_tag_top_sign);
            content = (TextView) root.findViewById(R.id.tv_content);
            contentLayout = root.findViewById(R.id.rl_content);
            sideContent = root.findViewById(R.id.side_content);
            relatedText = (TextView) root.findViewById(R.id.tv_related);
            folderText = (TextView) root.findViewById(R.id.tv_folder);
            checkBox = (CheckBox) root.findViewById(R.id.cb_selector);
        }
    }

    /**
     * Grid cells have no checkbox, so selection is never offered in grid mode. icon and preview
     * share the image area, and the image binders switch between them.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView icon;
        public RoundedImageView preview;
        public TextView nameText;
        public TextView topSignTag;

        public GridViewHolder(View root) {
            super(root);
            icon = (RoundedImageView) root.findViewById(com.fanzhou.R.id.iv_icon);
            preview = (RoundedImageView) root.findViewById(R.id.iv_preview);
            nameText = (TextView) root.findViewById(com.fanzhou.R.id.tv_name);
            topSignTag = (TextView) root.findViewById(R.id.tv_tag_top_sign);
        }
    }

    /**
     * Caches the row's views once. folderText is shown only when sourceType is 20497; otherwise
     * bindFileParent hides it on every bind.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public RoundedImageView icon;
        public TextView nameText;
        public CheckBox checkBox;
        public TextView sizeText;
        public TextView durationText;
        public TextView folderText;
        public TextView topSignTag;

        public FileViewHolder(View root) {
            super(root);
            this.root = root;
            icon = (RoundedImageView) root.findViewById(com.fanzhou.R.id.iv_icon);
            nameText = (TextView) root.findViewById(com.fanzhou.R.id.tv_name);
            checkBox = (CheckBox) root.findViewById(R.id.cb_selector);
            sizeText = (TextView) root.findViewById(R.id.tv_size);
            durationText = (TextView) root.findViewById(com.fanzhou.R.id.tv_duration);
            folderText = (TextView) root.findViewById(R.id.tv_folder);
            topSignTag = (TextView) root.findViewById(R.id.tv_tag_top_sign);
        }
    }

    /**
     * divider1 and divider2 are swapped for root-resid folders. subtitleText carries either an
     * invite code or the sharer's name, depending on who owns the shared folder.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView icon;
        public TextView nameText;
        public TextView topSignTag;
        public TextView countText;
        public CheckBox checkBox;
        public View divider1;
        public View divider2;
        public TextView subtitleText;

        public FolderViewHolder(View root) {
            super(root);
            this.root = root;
            icon = (ImageView) root.findViewById(com.fanzhou.R.id.iv_icon);
            nameText = (TextView) root.findViewById(com.fanzhou.R.id.tv_name);
            countText = (TextView) root.findViewById(R.id.tv_count);
            checkBox = (CheckBox) root.findViewById(R.id.cb_selector);
            subtitleText = (TextView) root.findViewById(com.fanzhou.R.id.tv_subtitle);
            topSignTag = (TextView) root.findViewById(R.id.tv_tag_top_sign);
            divider1 = root.findViewById(R.id.divier1);
            divider2 = root.findViewById(R.id.divier2);
        }
    }

    /**
     * getAppIconRes gives a drawable for known app and catalogue ids, or -1. A positive id wins in
     * bindGridImage, so the square logo URL built with 120 is used only when the result is -1.
     */
    private void bindGridApp(GridViewHolder holder, Resource resource, AppInfo appInfo) {
        int resId = getAppIconRes(appInfo);
        bindGridImage(holder, resId, ImageUrls.toSquareUrl(appInfo.getLogoUrl(), 120));
    }

    /**
     * The logo URL falls back to the image URL when empty, then goes through ImageUrls.toSquareUrl
     * with 120. Only catalogue "100000012" passes a fixed audio drawable, which then wins over the
     * logo. The other branches pass -1, so a non-blank logo is shown.
     */
    private void bindGridRss(GridViewHolder holder, Resource resource, RssChannelInfo rssInfo) {
        String logoUrl = rssInfo.getLogoUrl();
        if (StringUtils3.isEmpty(logoUrl)) {
            logoUrl = rssInfo.getImgUrl();
        }
        logoUrl = ImageUrls.toSquareUrl(logoUrl, 120);
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            bindGridImage(holder, -1, logoUrl);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            bindGridImage(holder, R.drawable.iv_audio_nomal, logoUrl);
        } else {
            bindGridImage(holder, -1, logoUrl);
        }
    }

    /**
     * A thumbnail is rewritten by replaceOriginWithSize to 157 by 85 dp with 50 as the last
     * argument. It loads into preview with the file-type icon as both fallbacks. Without a
     * thumbnail, the file-type icon is set only when positive; otherwise no image call is made.
     */
    private void bindGridCommon(GridViewHolder holder, DalneTiaFile1 file) {

        holder.nameText.setText(file.getName());
        if (file.getTopsort() == 0) {
            holder.topSignTag.setVisibility(View.GONE);
        } else {
            holder.topSignTag.setVisibility(View.VISIBLE);
        }

        int iconRes = DalneTiaUtils.getFileIconRes(context, file);
        String thumbnailPath = file.getThumbnail();
        if (StringUtils3.isEmpty(thumbnailPath)) {
            thumbnailPath = "";
        } else {
            thumbnailPath = DalneTiaUtils.replaceOriginWithSize(thumbnailPath,
                    ScreenUtils.dpToPx(context, 157), ScreenUtils.dpToPx(context, 85),
                    50);
        }
        if (CommonUtils2.isNotBlank(thumbnailPath)) {
            ImageLoader2.load(context, thumbnailPath, holder.preview, iconRes, iconRes);
            holder.preview.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        } else {
            if (iconRes > 0) {
                holder.icon.setImageResource(iconRes);
                holder.preview.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Reads the image from the nested course object, so clazz.course must be non-null for this
     * binder.
     */
    private void bindGridClazz(GridViewHolder holder, Resource resource, Clazz clazz) {
        bindGridImage(holder, -1, ImageUrls.toSquareUrl(clazz.course.imageurl, 120));
    }

    private void bindGridCourse(GridViewHolder holder, Resource resource, Course course) {
        bindGridImage(holder, -1, ImageUrls.toSquareUrl(course.imageurl, 120));
    }

    /**
     * Only catalogue "100000014" loads the folder logo into icon. Other catalogues leave icon,
     * preview and their visibility as they were.
     */
    private void bindGridFolderResource(GridViewHolder holder, Resource resource,
                                        FolderInfo folderInfo) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            ImageLoader2.load(context, ImageUrls.toSquareUrl(folderInfo.getLogopath(), 120),
                    holder.icon, com.fanzhou.R.drawable.ic_resource_default);
        }
    }

    private void bindGridVideo(GridViewHolder holder, Resource resource, ResVideo video) {
        bindGridImage(holder, -1, ImageUrls.toSquareUrl(video.getImgUrl(), 120));
    }

    private void bindGridWeb(GridViewHolder holder, Resource resource, ResWeb web) {
        bindGridImage(holder, -1, ImageUrls.toSquareUrl(web.getResLogo(), 120));
    }

    private void bindGridRegion(GridViewHolder holder, Resource resource, Region region) {
        bindGridImage(holder, -1, ImageUrls.toSquareUrl(region.getAppLogo(), 120));
    }

    /**
     * Only image and video files with a thumbnail get a preview, requested at 100 by 100 with 50
     * and resource_logo_default as fallback. Everything else goes to bindGridImage with the
     * file-type icon and an empty preview. That shows a positive icon, and -1 becomes the default
     * icon.
     */
    private void bindGridYunPan(GridViewHolder holder, Resource resource, YunPan yunPan) {
        int iconRes = DalneTiaUtils.getFileIconRes(context, yunPan);
        String thumbnailPath = yunPan.getThumbnail();
        if ((DalneTiaUtils.isImageFile(yunPan) || DalneTiaUtils.isVideoFile(yunPan))
                && !StringUtils3.isEmpty(thumbnailPath)) {
            thumbnailPath = DalneTiaUtils.replaceOriginWithSize(thumbnailPath, 100, 100, 50);
        } else {
            thumbnailPath = "";
        }
        if (CommonUtils2.isNotBlank(thumbnailPath)) {

            ImageLoader2.load(context, thumbnailPath, holder.preview,
                    R.drawable.resource_logo_default);
            holder.preview.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        } else {
            bindGridImage(holder, iconRes, thumbnailPath);
        }
    }

    /**
     * Topic, note, notebook and live cells pass a fixed drawable with an empty preview, so
     * bindGridImage always takes its icon path for them.
     */
    private void bindGridTopic(GridViewHolder holder, Resource resource, ResTopic topic) {
        bindGridImage(holder, com.fanzhou.R.drawable.ic_resource_topic_40dp, "");
    }

    private void bindGridNote(GridViewHolder holder, Resource resource, ResNote note) {
        bindGridImage(holder, com.fanzhou.R.drawable.ic_resource_note_40dp, "");
    }

    private void bindGridNoteBook(GridViewHolder holder, Resource resource, NoteBook book) {
        bindGridImage(holder, R.drawable.ic_resource_note_folder, "");
    }

    /**
     * Micro-course, notice and excellent-course images are passed as is. Most other types first go
     * through ImageUrls.toSquareUrl.
     */
    private void bindGridMicroCourse(GridViewHolder holder, Resource resource, ResMicroCourse course) {
        bindGridImage(holder, -1, course.getCover());
    }

    private void bindGridNotice(GridViewHolder holder, Resource resource, ResNotice notice) {
        bindGridImage(holder, -1, notice.getLogo());
    }

    private void bindGridExcellentCourse(GridViewHolder holder, Resource resource, ExcellentCourse course) {
        bindGridImage(holder, -1, course.getImageurl());
    }

    private void bindGridLive(GridViewHolder holder, Resource resource, ResLive live) {
        bindGridImage(holder, R.drawable.ic_resource_live, "");
    }

    /**
     * Goes through Glide rather than setImageResource. Any earlier Glide request on the same view
     * is replaced, such as a logo still loading for the item this recycled view showed before.
     */
    private void loadIconRes(ImageView imageView, int resId) {
        Glide.with(context).load(resId).into(imageView);
    }


    /**
     * List counterpart of bindGridResource. Blank extinfo returns before any view or the checkbox
     * is touched. Otherwise the shared views are reset, the contents are dispatched by runtime
     * class in the same order as the grid, and the checkbox is bound last under the selectMode
     * rule.
     */
    private void bindResourceItem(final ResourceViewHolder holder, final DalneTiaFile1 file) {
        String resInfoStr = file.getExtinfo();
        if (StringUtils3.isBlank(resInfoStr))
            return;
        final Resource resource = GsonProvider.fromJson(resInfoStr, Resource.class);
        holder.title.setVisibility(View.GONE);

        // Clears the trailing play-tag drawable that bindRssResource may have set for an earlier
        // item on this recycled holder.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        holder.title.setText(file.getName());
        holder.title.setVisibility(View.VISIBLE);

        // Both tags start hidden because the type binders only ever turn selfTag on and never
        // touch relatedText.
        holder.selfTag.setVisibility(View.GONE);
        holder.relatedText.setVisibility(View.GONE);

        // The other binders test file.getTopsort() != 0. Here the top tag comes from the parsed
        // resource's topsign and shows only for exactly 1.
        if (resource.getTopsign() == 1) {
            holder.topSignTag.setVisibility(View.VISIBLE);
        } else {
            holder.topSignTag.setVisibility(View.GONE);
        }

        // Hidden first so that branches which set no subtitle, such as region, folder or yunpan,
        // end with the content area hidden.
        holder.contentLayout.setVisibility(View.GONE);
        Object object = resource.getContents();
        if (object instanceof AppInfo) {
            bindAppResource(holder, resource, (AppInfo) object);
        } else if (object instanceof RssChannelInfo) {
            bindRssResource(holder, resource, (RssChannelInfo) object);
        } else if (object instanceof Clazz) {
            bindClazzResource(holder, resource, (Clazz) object);
        } else if (object instanceof Course) {
            bindCourseResource(holder, resource, (Course) object);
        } else if (object instanceof FolderInfo) {
            bindFolderResource(holder, resource, (FolderInfo) object);
        } else if (object instanceof ResVideo) {
            bindVideoResource(holder, resource, (ResVideo) object);
        } else if (object instanceof ResWeb) {
            bindWebResource(holder, resource, (ResWeb) object);
        } else if (object instanceof Region) {
            bindRegionResource(holder, resource, (Region) object);
        } else if (object instanceof YunPan) {
            bindYunPanResource(holder, resource, (YunPan) object);
        } else if (object instanceof ResTopic) {
            bindTopicResource(holder, resource, (ResTopic) object);
        } else if (object instanceof ResNote) {
            bindNoteResource(holder, resource, (ResNote) object);
        } else if (object instanceof NoteBook) {
            bindNoteBookResource(holder, resource, (NoteBook) object);
        } else if (object instanceof ResMicroCourse) {
            bindMicroCourseResource(holder, resource, (ResMicroCourse) object);
        } else if (object instanceof ResNotice) {
            bindNoticeResource(holder, resource, (ResNotice) object);
        } else if (object instanceof ExcellentCourse) {
            bindExcellentCourseResource(holder, resource, (ExcellentCourse) object);
        } else if (object instanceof ResLive) {
            bindLiveResource(holder, resource, (ResLive) object);
        } else {
            loadIconRes(holder.icon, com.fanzhou.R.drawable.ic_resource_default);
            holder.title.setText("该版本暂不支持查看");
            holder.title.setVisibility(View.VISIBLE);
        }
        // The old listener is removed before setChecked. Otherwise restoring this item's state
        // would report a change for the file the recycled holder showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        // The listener supplies the checked state. isSelectable then decides between an enabled
        // box with a live listener and a disabled, unchecked box drawn with the other drawable.
        // With a null listener the box is shown but its state is not set.
        if (selectMode == DalneTiaAdapter2.TYPE_FILE) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (listener != null) {
                boolean selected = listener.isSelected(file);
                boolean selectable = isSelectable(file);
                if (selectable) {
                    holder.checkBox.setEnabled(true);
                    holder.checkBox.setChecked(selected);
                    holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.checkbox_group_member);
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            listener.onSelectChanged(isChecked, file);
                        }
                    });
                } else {
                    holder.checkBox.setEnabled(false);
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.group_member_mr_checked);
                    holder.checkBox.setOnCheckedChangeListener(null);
                }
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Folders always return false here. For a file whose extinfo parses, catalogue "100000019" is
     * converted to a file and its suffix tested against nameFilters, and any other catalogue must
     * appear in cataIdFilters. Only files with null extinfo, or whose parse yields null, reach the
     * checks below.
     */
    public boolean isSelectable(DalneTiaFile1 file) {
        if (file.isIsfile()) {
            String resInfoStr = file.getExtinfo();
            if (resInfoStr != null) {
                Resource resource = GsonProvider.fromJson(resInfoStr, Resource.class);
                if (resource != null) {
                    if (StringUtils3.isEqual("100000019", resource.getCataid())) {
                        DalneTiaFile1 f = DalneTiaUtils.fromResource(resource);
                        if (f != null) {
                            return matchesNameFilter(f.getSuffix());
                        }
                        return false;
                    }
                    return matchesCataIdFilter(resource);
                }
            }
            // SPEED_CLASS entries bypass the extension filters and depend only on docMode.
            if (StringUtils3.isEqual(file.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                return docMode == 1;
            }
            // A missing suffix is taken from the name after the last dot. With no dot, lastIndexOf
            // gives -1, so the whole name is used. Example: "Notes.PDF" gives "PDF", which matches
            // a filter "pdf" because the comparison ignores case.
            String ext = file.getSuffix();
            String fileName = file.getName();
            if (StringUtils3.isEmpty(ext)) {
                ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            }
            return matchesNameFilter(ext);
        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison of the catalogue id. The first hit ends the loop, and an
     * empty list yields false.
     */
    private boolean matchesCataIdFilter(Resource resource) {
        boolean selectable = false;
        if (!cataIdFilters.isEmpty()) {
            for (String filter : cataIdFilters) {
                if (StringUtils3.isEqual(resource.getCataid(), filter)) {
                    selectable = true;
                    break;
                }

            }
        }
        return selectable;
    }

    /**
     * An empty list accepts every extension. Otherwise the first case-insensitive equal filter
     * makes the extension selectable.
     */
    private boolean matchesNameFilter(String ext) {
        if (!nameFilters.isEmpty()) {
            boolean selectable = false;
            for (String filter : nameFilters) {
                if (StringUtils3.isEqualIgnoreCase(ext, filter)) {
                    selectable = true;
                    break;
                }
            }
            return selectable;
        } else {
            return true;
        }
    }

    /**
     * The logo loads with getAppIconRes's result as fallback. Catalogue "100000001" shows the
     * author, plus the self tag when the configured author puid equals the current account's.
     * "100000006" shows the unit. Other catalogues keep the subtitle hidden as reset by
     * bindResourceItem.
     */
    private void bindAppResource(ResourceViewHolder holder, Resource resource, AppInfo appInfo) {
        int resId = getAppIconRes(appInfo);
        ImageLoader2.load(context, ImageUrls.toSquareUrl(appInfo.getLogoUrl(), 120),
                holder.icon, resId);
        if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")) {
            String author = appInfo.getAuthor();
            if (!StringUtils3.isBlank(author)) {
                holder.content.setText(author);
                holder.contentLayout.setVisibility(View.VISIBLE);
            } else {
                holder.contentLayout.setVisibility(View.GONE);
            }
            if (appInfo.getOtherConfigs() != null) {
                String puid = appInfo.getOtherConfigs().getAuthorPuid();
                if (StringUtils3.isEqual(puid, AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    holder.selfTag.setVisibility(View.VISIBLE);
                }
            }
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {
            String unit = appInfo.getUnit();
            if (!StringUtils3.isBlank(unit)) {
                holder.content.setText(unit);
                holder.contentLayout.setVisibility(View.VISIBLE);
            } else {
                holder.contentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * App ids are checked first, in order: a fixed literal, then four site ids from string
     * resources. Only if none matches do catalogue ids "0", "100000009" or "100000003" give the
     * default home icon. Anything else returns -1, which bindGridImage treats as no local
     * drawable.
     */
    private int getAppIconRes(AppInfo appInfo) {
        int resId = -1;
        if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {
            resId = R.drawable.home_icon_bookshelf;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_book_mark))) {
            resId = R.drawable.ic_resource_bookmark;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_course))) {
            resId = R.drawable.ic_resource_course;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_cloud))) {
            resId = R.drawable.ic_resource_cloud;
        } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_down))) {
            resId = R.drawable.img_downloadcenter;
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "0")
                || StringUtils3.isEqual(appInfo.getCataId(), "100000009")
                || StringUtils3.isEqual(appInfo.getCataId(), "100000003")) {
            resId = R.drawable.home_icon_default;
        }
        return resId;
    }

    /**
     * Both "100000011" and "100000012" put a play tag at the end of the title. The first shows the
     * video owner; the second shows the episode count wrapped in fixed text. Other catalogues show
     * only the logo, with the subtitle left hidden.
     */
    private void bindRssResource(ResourceViewHolder holder, Resource resource, RssChannelInfo rssInfo) {
        String logoUrl = rssInfo.getLogoUrl();
        if (StringUtils3.isEmpty(logoUrl)) {
            logoUrl = rssInfo.getImgUrl();
        }
        logoUrl = ImageUrls.toSquareUrl(logoUrl, 120);
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.content.setText(rssInfo.getVideoOwner());
            holder.contentLayout.setVisibility(View.VISIBLE);
            ImageLoader2.load(context, logoUrl, holder.icon,
                    com.fanzhou.R.drawable.ic_resource_default);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.content.setText("共" + rssInfo.getEpisode() + "集");
            holder.contentLayout.setVisibility(View.VISIBLE);
            ImageLoader2.load(context, logoUrl, holder.icon,
                    R.drawable.iv_audio_nomal);
        } else {
            ImageLoader2.load(context, logoUrl, holder.icon,
                    com.fanzhou.R.drawable.ic_resource_default);
        }
    }

    /**
     * The teacher subtitle appears only when non-blank. The image comes from the nested course
     * object, which must be non-null.
     */
    private void bindClazzResource(ResourceViewHolder holder, Resource resource, Clazz clazz) {
        String teacher = clazz.course.teacherfactor;
        if (!StringUtils3.isBlank(teacher)) {
            holder.content.setText(teacher);
            holder.contentLayout.setVisibility(View.VISIBLE);
        } else {
            holder.contentLayout.setVisibility(View.GONE);
        }
        ImageLoader2.load(context, ImageUrls.toSquareUrl(clazz.course.imageurl, 120),
                holder.icon, com.fanzhou.R.drawable.ic_resource_default);
    }

    /**
     * Unlike bindClazzResource, the subtitle is shown even when teacherfactor is null or blank.
     * The self tag appears when the creator id equals the signed-in puid.
     */
    private void bindCourseResource(ResourceViewHolder holder, Resource resource, Course object) {
        String teacher = object.teacherfactor;

        holder.content.setText(teacher);
        holder.contentLayout.setVisibility(View.VISIBLE);

        if (StringUtils3.isEqual(object.createrid, AccountManager.getInstance().getCurrentAccount().getPuid())) {
            holder.selfTag.setVisibility(View.VISIBLE);
        }

        ImageLoader2.load(context, ImageUrls.toSquareUrl(object.imageurl, 120), holder.icon,
                com.fanzhou.R.drawable.ic_resource_default);
    }

    /**
     * Only catalogue "100000014" loads a logo. Other folder catalogues keep the icon from the
     * previous bind of this holder.
     */
    private void bindFolderResource(ResourceViewHolder holder, Resource resource,
                                    FolderInfo folderInfo) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            ImageLoader2.load(context, ImageUrls.toSquareUrl(folderInfo.getLogopath(), 120),
                    holder.icon, com.fanzhou.R.drawable.ic_resource_default);
        }
    }

    private void bindVideoResource(ResourceViewHolder holder, Resource resource, ResVideo video) {
        holder.content.setText(video.getCreator());
        holder.contentLayout.setVisibility(View.VISIBLE);
        ImageLoader2.load(context, ImageUrls.toSquareUrl(video.getImgUrl(), 120), holder.icon,
                com.fanzhou.R.drawable.ic_resource_default);
    }

    /**
     * A non-null source detail is used as is. When it is null, a citation is composed from config
     * fields according to the config's catalogue. A blank result falls back to getResContent, and
     * the subtitle shows only for non-empty final text. An empty-string detail skips composition
     * and also falls back.
     */
    private void bindWebResource(ResourceViewHolder holder, Resource resource, ResWeb web) {
        SourceConfig sourceConfig = web.getSourceConfig();
        String writers = null;
        if (sourceConfig != null) {
            writers = sourceConfig.getSourceDetail();
            if (writers == null) {
                writers = "";
                // Example: author "A" and magname "B" give "A.B". Magname alone gives "B", because
                // the dot is added only after earlier text.
                if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000001")) {
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        writers = writers + sourceConfig.getAuthor();
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        if (!StringUtils3.isEmpty(writers)) {
                            writers = writers + ".";
                        }
                        writers = writers + sourceConfig.getMagname();
                    }
                } else if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000006")) {
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        writers = writers + sourceConfig.getAuthor() + ".";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        writers = writers + sourceConfig.getMagname() + ",";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getYear())) {
                        writers = writers + sourceConfig.getYear();
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getIssue())) {
                        writers = writers + "(" + sourceConfig.getIssue() + ")";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getPage())) {
                        if (!StringUtils3.isEmpty(writers)) {
                            writers = writers + ":";
                        }
                        writers = writers + sourceConfig.getPage() + ".";
                    }
                }
            }
        }
        // Covers a null sourceConfig too: writers is then still null, so the resource content is
        // used.
        if (CommonUtils2.isBlank(writers)) {
            writers = web.getResContent();
        }
        if (!StringUtils3.isEmpty(writers)) {
            holder.content.setText(writers);
            holder.contentLayout.setVisibility(View.VISIBLE);
        } else {
            holder.contentLayout.setVisibility(View.GONE);
        }
        ImageLoader2.load(context, ImageUrls.toSquareUrl(web.getResLogo(), 120), holder.icon,
                R.drawable.ic_resource_web_link);
    }

    /**
     * The region logo loads with the default fallback and no subtitle is set. The self tag appears
     * when the creator id equals the signed-in puid.
     */
    private void bindRegionResource(ResourceViewHolder holder, Resource resource, Region region) {
        ImageLoader2.load(context, ImageUrls.toSquareUrl(region.getAppLogo(), 120), holder.icon,
                com.fanzhou.R.drawable.ic_resource_default);
        String creator = region.getCreatorId();
        if (StringUtils3.isEqual(creator, AccountManager.getInstance().getCurrentAccount().getPuid())) {
            holder.selfTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the grid version, any file with a thumbnail gets it, rewritten to 100 by 100 with 50.
     * An empty path is passed with the file-type icon as fallback.
     */
    private void bindYunPanResource(ResourceViewHolder holder, Resource resource, YunPan yunPan) {
        int iconRes = DalneTiaUtils.getFileIconRes(context, yunPan);
        String thumbnailPath = yunPan.getThumbnail();
        if (StringUtils3.isEmpty(thumbnailPath)) {
            thumbnailPath = "";
        } else {
            thumbnailPath = DalneTiaUtils.replaceOriginWithSize(thumbnailPath, 100, 100, 50);
        }

        ImageLoader2.load(context, thumbnailPath, holder.icon, iconRes);
    }

    /**
     * Topic and note rows use a fixed icon through Glide and always show the creator name as
     * subtitle, even when it is blank.
     */
    private void bindTopicResource(ResourceViewHolder holder, Resource resource, ResTopic topic) {
        loadIconRes(holder.icon, com.fanzhou.R.drawable.ic_resource_topic_40dp);
        holder.content.setText(topic.getCreaterName());
        holder.contentLayout.setVisibility(View.VISIBLE);
    }

    private void bindNoteResource(ResourceViewHolder holder, Resource resource, ResNote note) {
        loadIconRes(holder.icon, com.fanzhou.R.drawable.ic_resource_note_40dp);
        holder.content.setText(note.getCreaterName());
        holder.contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opened states 1 and 2 share one label, 3 has its own, and every other value, including 0,
     * gets the third label. The subtitle is always shown.
     */
    private void bindNoteBookResource(ResourceViewHolder holder, Resource resource, NoteBook book) {
        loadIconRes(holder.icon, R.drawable.ic_resource_note_folder);
        if (book.getOpenedState() == 1
                || book.getOpenedState() == 2) {
            holder.content.setText("部分共享");
        } else if (book.getOpenedState() == 3) {
            holder.content.setText("公开");
        } else {
            holder.content.setText("私有");
        }
        holder.contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A positive insert time is formatted into the subtitle. An exception from the getter or
     * formatter is caught and logged. contentLayout is made visible only after setText, so the
     * subtitle then stays hidden as reset by bindResourceItem.
     */
    private void bindMicroCourseResource(ResourceViewHolder holder, Resource resource, ResMicroCourse course) {
        ImageLoader2.load(context, course.getCover(), holder.icon,
                com.fanzhou.R.drawable.ic_resource_default);
        try {
            if (course.getInsertTime() > 0) {
                String insertTimeText = TimeFormatter2.formatTime(course.getInsertTime());
                holder.content.setText(insertTimeText);
                holder.contentLayout.setVisibility(View.VISIBLE);
            } else {
                holder.contentLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The creator name is always shown as the subtitle, whether or not the title is blank.
     */
    private void bindNoticeResource(ResourceViewHolder holder, Resource resource, ResNotice notice) {
        ImageLoader2.load(context, notice.getLogo(), holder.icon,
                com.fanzhou.R.drawable.ic_resource_default);
        String title = notice.getTitle();
        if (CommonUtils2.isBlank(title) && notice.getSourceType() != 0) {
            notice.getSourceType();
        }
        holder.content.setText(notice.getCreaterName());
        holder.contentLayout.setVisibility(View.VISIBLE);

    }


    /**
     * The cover is loaded without size rewriting, and the teacher text is shown even when empty.
     */
    private void bindExcellentCourseResource(ResourceViewHolder holder, Resource resource, ExcellentCourse object) {
        ImageLoader2.load(context, object.getImageurl(), holder.icon,
                com.fanzhou.R.drawable.ic_resource_default);
        holder.content.setText(object.getTeacherfactor());
        holder.contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The subtitle is shown only for a non-blank getSubTitle; otherwise the content area is
     * hidden.
     */
    private void bindLiveResource(ResourceViewHolder holder, Resource resource, ResLive live) {
        loadIconRes(holder.icon, R.drawable.ic_resource_live);
        StringUtils3.isBlank(live.getTitle());
        String subTitle = live.getSubTitle();
        if (StringUtils3.isBlank(subTitle)) {
            holder.contentLayout.setVisibility(View.GONE);
        } else {
            holder.content.setText(subTitle);
            holder.contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The selection block matches bindResourceItem. After it come the top tag, name, size,
     * duration, parent label and thumbnail, in that order. bindFileParent runs after the name is
     * set, so its highlighted text can replace the plain name.
     */
    private void bindFileItem(FileViewHolder holder, DalneTiaFile1 file) {
        holder.checkBox.setOnCheckedChangeListener(null);
        if (selectMode == DalneTiaAdapter2.TYPE_FILE) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (listener != null) {
                boolean selected = listener.isSelected(file);
                boolean selectable = isSelectable(file);
                if (selectable) {
                    holder.checkBox.setEnabled(true);
                    holder.checkBox.setChecked(selected);
                    holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.checkbox_group_member);
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            listener.onSelectChanged(isChecked, file);
                        }
                    });
                } else {
                    holder.checkBox.setEnabled(false);
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.group_member_mr_checked);
                    holder.checkBox.setOnCheckedChangeListener(null);
                }
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        if (file.getTopsort() == 0) {
            holder.topSignTag.setVisibility(View.GONE);
        } else {
            holder.topSignTag.setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(file.getName());
        // Hidden up front so that a parse failure inside the try leaves the size hidden rather
        // than showing the previous item's text.
        holder.sizeText.setVisibility(View.GONE);
        try {
            String sizeStr = file.getSize();

            // SPEED_CLASS entries show their upload date parsed as a long. Others parse the size
            // as a double and format it. A null or non-numeric value, such as "abc", throws, is
            // caught and logged, and leaves the label hidden.
            if (StringUtils3.isEqual(file.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                sizeStr = TimeFormatter2.formatDate(Long.parseLong(file.getUploadDate()));
            } else {
                sizeStr = FileSizeFormatter.format(Double.parseDouble(sizeStr));
            }
            if (!StringUtils3.isEmpty(sizeStr)) {
                holder.sizeText.setText(sizeStr);
                holder.sizeText.setVisibility(View.VISIBLE);
            } else {
                holder.sizeText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindFileDuration(holder, file);
        bindFileParent(holder, file);
        bindFileThumbnail(holder, file);
    }

    /**
     * Hidden first, then shown only for audio or video files with a positive duration. The
     * duration is multiplied by 1000 before TimeFormatter formats it with format TT and 2.
     */
    private void bindFileDuration(FileViewHolder holder, DalneTiaFile1 file) {
        holder.durationText.setVisibility(View.GONE);
        if (DalneTiaUtils.isAudioFile(file) || DalneTiaUtils.isVideoFile(file)) {
            if (file.getDuration() > 0) {
                String durationStr = TimeFormatter.format(file.getDuration() * 1000,
                        TimeFormatter.Format.TT, 2);
                holder.durationText.setText(durationStr);
                holder.durationText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shown only when sourceType is 20497. A parent whose name equals the fixed root label is grey
     * and not clickable. Any other parent is blue, and a click reports it through onFolderClick;
     * the listener is looked up at click time, so one set later still receives it. With no parent,
     * the label is empty and not clickable.
     */
    private void bindFileParent(FileViewHolder holder, final DalneTiaFile1 file) {
        if (sourceType == 20497) {
            holder.folderText.setVisibility(View.VISIBLE);
            if (file.getParentFolder() != null) {
                holder.folderText.setText(file.getParentFolder().getName());
                if (StringUtils3.isEqual("根目录", file.getParentFolder().getName())) {
                    holder.folderText.setTextColor(context.getResources().getColor(com.fanzhou.R.color.gray_999999));
                    holder.folderText.setOnClickListener(null);
                } else {
                    holder.folderText.setTextColor(context.getResources().getColor(com.fanzhou.R.color.blue_0099ff));
                    holder.folderText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onFolderClick(file.getParentFolder());
                            }
                        }
                    });
                }
            } else {
                holder.folderText.setText("");
                holder.folderText.setOnClickListener(null);
            }
            // Highlighting is gated by a case-sensitive contains, while the spans themselves are
            // found case-insensitively. Name "Report" with keyword "rep" gets no highlight. "my
            // report Report" passes the gate and gets spans [3,6) and [10,13).
            SpannableString nameText = new SpannableString(file.getName());
            if (!StringUtils3.isEmpty(keyword) && file.getName().contains(keyword)) {
                nameText = highlightKeyword(file.getName(), keyword, nameText);
                holder.nameText.setText(nameText);
            }
        } else {
            holder.folderText.setVisibility(View.GONE);
        }
    }

    /**
     * The thumbnail is rewritten to 100 by 100 with 50, or becomes "" when missing. The file-type
     * icon is passed as both fallback arguments to ImageLoader2.
     */
    private void bindFileThumbnail(FileViewHolder holder, DalneTiaFile1 file) {
        int iconRes = DalneTiaUtils.getFileIconRes(context, file);
        String thumbnailPath = file.getThumbnail();
        if (StringUtils3.isEmpty(thumbnailPath)) {
            thumbnailPath = "";
        } else {
            thumbnailPath = DalneTiaUtils.replaceOriginWithSize(thumbnailPath, 100, 100, 50);
        }
        ImageLoader2.load(context, thumbnailPath, holder.icon, iconRes, iconRes);
    }

    public void setNameFilters(List<String> filters) {
        nameFilters = filters;
    }

    public void setRootFolder(DalneTiaFile1 rootFolder) {
        this.rootFolder = rootFolder;
    }


    /**
     * Folder rows follow their own checkbox rule in select mode. Two special resids hide the box.
     * Otherwise the box is enabled only under the pageMode, allowShare and ownership conditions,
     * and shown disabled in every other case.
     */
    private void bindFolderItem(final FolderViewHolder holder, final DalneTiaFile1 file) {
        holder.checkBox.setOnCheckedChangeListener(null);
        if (selectMode == DalneTiaAdapter2.TYPE_FILE) {
            // Resids "-1000" and "-2000" never get a checkbox, even in select mode.
            if (StringUtils3.isEqual("-1000", file.getResid())
                    || Objects.equals("-2000", file.getResid())) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                // The box is enabled only when pageMode is 0 and either allowShare is set and the
                // folder is an owned share, or the browsed rootFolder is not a shared read-write
                // folder you own and this folder is not itself one per isSharedRwFolderSelf.
                if ((pageMode == 0 && allowShare
                        && DalneTiaUtils.isOwnedShare(file))
                        || (pageMode == 0
                        && !DalneTiaUtils.isSharedRwFolderOwnedByMe(rootFolder)
                        && !DalneTiaUtils.isSharedRwFolderSelf(file))
                ) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        boolean selected = listener.isSelected(file);
                        holder.checkBox.setEnabled(true);
                        holder.checkBox.setChecked(selected);
                        holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.checkbox_group_member);
                        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                listener.onSelectChanged(isChecked, file);
                            }
                        });
                    }
                } else {
                    // Visible but disabled and unchecked. No listener is attached because the one
                    // from a previous bind was cleared at the top.
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setEnabled(false);
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.group_member_mr_checked);
                }
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        if (file.getTopsort() == 0) {
            holder.topSignTag.setVisibility(View.GONE);
        } else {
            holder.topSignTag.setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(file.getName());
        // Uses the same case-sensitive gate and case-insensitive spans as bindFileParent, and
        // applies only when sourceType is 20497.
        if (sourceType == 20497) {
            SpannableString nameText = new SpannableString(file.getName());
            if (!StringUtils3.isEmpty(keyword) && file.getName().contains(keyword)) {
                nameText = highlightKeyword(file.getName(), keyword, nameText);
                holder.nameText.setText(nameText);
            }
        }
        // Subtitle and dividers are reset on every bind. Only root-resid folders swap to divider2.
        holder.subtitleText.setVisibility(View.GONE);
        holder.divider2.setVisibility(View.GONE);
        holder.divider1.setVisibility(View.VISIBLE);
        if (Objects.equals("-2000", file.getResid())) {
            holder.icon.setImageResource(R.drawable.ic_my_subscrip);
        } else if (DalneTiaUtils.isRootResid(file)) {
            holder.icon.setImageResource(com.fanzhou.R.drawable.ic_cloud_other_share_folder);
            holder.divider2.setVisibility(View.VISIBLE);
            holder.divider1.setVisibility(View.GONE);
        } else {
            if (isSharedFolder(file)) {
                if (file.getShareInfo() != null
                        && CommonUtils2.isNotBlank(file.getShareInfo().getOwner())) {
                    if (Objects.equals(file.getShareInfo().getOwner(),
                            AccountManager.getInstance().getCurrentAccount().getPuid())) {
                        // For your own shared folder, the invite code is appended to the
                        // invite_code string, and the subtitle appears only when a non-blank code
                        // exists.
                        if (file.getShareInfo().getRw() != null && !StringUtils3.isBlank(file.getShareInfo().getRw().getInviteCode())) {
                            holder.subtitleText.setText(context.getResources().getString(R.string.invite_code) + file.getShareInfo().getRw().getInviteCode());
                            holder.subtitleText.setVisibility(View.VISIBLE);
                        }
                        holder.icon.setImageResource(com.fanzhou.R.drawable.ic_cloud_share_folder);
                    } else {
                        holder.icon.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
                        // contactMap is keyed by owner id, and its values are cast to
                        // ContactPersonInfo. A missing owner gives null and hides the subtitle; a
                        // value of another type throws ClassCastException.
                        ContactPersonInfo person = (ContactPersonInfo) contactMap.get(file.getShareInfo().getOwner());
                        if (person != null && CommonUtils2.isNotBlank(person.getName())) {
                            holder.subtitleText.setText(context.getResources().getString(R.string.cloud_folder_share_tip1)
                                    + person.getName() + context.getResources().getString(R.string.cloud_folder_share_tip2));
                            holder.subtitleText.setVisibility(View.VISIBLE);
                        } else {
                            holder.subtitleText.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                holder.icon.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
            }
        }
    }

    /**
     * Replaces the reference, so later changes to the caller's list affect isSelectable without
     * another call.
     */
    public void setCataIdFilters(List<String> filters) {
        cataIdFilters = filters;
    }


    /**
     * A folder counts as shared only when its restype equals the name of
     * RES_TYPE_YUNPAN_SHARED_RWFOLDER exactly.
     */
    private boolean isSharedFolder(DalneTiaFile1 folder) {
        return Objects.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(),
                folder.getRestype());
    }

    public void setAllowShare(boolean allowShare) {
        this.allowShare = allowShare;
    }

    /**
     * Colours every case-insensitive occurrence of the keyword with opaque #0099FF, each span
     * covering the keyword's length, as findMatchIndices matches. Example: name "Report report" and keyword "rep" give
     * indices 0 and 7, so spans [0,3) and [7,10).
     */
    private SpannableString highlightKeyword(String sourceString, String keyword, SpannableString nameText) {
        // A null source becomes empty so that findMatchIndices finds nothing, and an empty keyword
        // returns the spannable untouched.
        if (sourceString == null) sourceString = "";
        if (StringUtils3.isEmpty(keyword)) return nameText;
        List<Integer> indexs = new ArrayList<>();
        findMatchIndices(sourceString, keyword, 0, indexs);
        for (int index : indexs) {
            nameText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), index,
                    index + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return nameText;
    }

    /**
     * Case-insensitive search: both strings are
     * upper-cased. Each match index is appended to the caller's list, which is also returned. The
     * search resumes one past each match, so overlapping matches are reported, e.g. "aaa" with
     * "aa" gives [0, 1]. It stops when nothing is found or a match starts at the last character.
     * Recursion depth grows with the number of matches.
     */
    public static List<Integer> findMatchIndices(String sourceString, String keyword, int startIndex, List<Integer> indexs) {
        keyword = keyword.toUpperCase();
        String upperSource = sourceString.toUpperCase();
        int index = upperSource.indexOf(keyword, startIndex);
        if (index >= 0) {
            indexs.add(index);
        }
        if (index >= 0 && index != sourceString.length() - 1) {
            return findMatchIndices(upperSource, keyword, index + 1, indexs);
        } else {
            return indexs;
        }
    }

    /**
     * Static accessor for the listener field.
     */
    public static SelectionCallback getListener(DalneTiaAdapter2 adapter) {
        return adapter.listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(SelectionCallback listener) {
        this.listener = listener;
    }


    /**
     * isSelected is queried during binds, onSelectChanged fires from enabled checkboxes, and
     * onFolderClick fires from the parent-folder label.
     */
    public interface SelectionCallback {
        boolean isSelected(DalneTiaFile1 file);

        void onSelectChanged(boolean selected, DalneTiaFile1 file);

        void onFolderClick(DalneTiaFile1 parentFolder);
    }

    public Map<String, Object> getContactMap() {
        return contactMap;
    }

    public void setContactMap(Map<String, Object> contactMap) {
        this.contactMap = contactMap;
    }

    /**
     * Starts empty, so until setContactMap supplies entries, folders shared by other people show
     * no sharer subtitle.
     */
    public Map<String, Object> contactMap = new HashMap<>();
    public boolean checkMode = false;

    public void setCheckMode(boolean checked) {
        this.checkMode = checked;
    }
}
