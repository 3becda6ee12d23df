/*
 * Fills the rows of a list of recent resource log entries. getView reuses or inflates a row,
 * caching its child views in a ViewHolder stored as the row's tag. bindItem then hides every
 * optional view, sets the pin icon and delete option, and picks one binder by the runtime class of
 * the resource's contents. It finally offsets the tag strip over the title. Binders only turn
 * views on, so that reset keeps a recycled row from showing the previous item's state. Pin and
 * delete taps go to the OnItemActionListener given to setListener, and logos go through loadLogo,
 * which shows a placeholder before requesting a 120 square image.
 */
package app.course.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.ViewSwipeListItem;

import app.util2.ImageUrls;
import app.cloud.upload.DalneTiaUtils;
import app.resources.DownloadManager;
import app.resources.DownloadPaths;
import app.core.mobile.theme.ThemeManager;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.io.File;
import java.util.List;

/**
 * The entries are held by ArrayAdapter, so getItem and getCount read the list passed to the
 * constructor, and every row is built from the item_resource_recent layout.
 */
public class ResourceRecentAdapter extends ArrayAdapter<ResourceLog> {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Set through setListener. The delete click checks it for null before calling onDelete.
     */
    public OnItemActionListener listener;
    /**
     * Shared instance from DownloadManager.getInstance; only bindApp uses it, to look up a
     * download task by the resource key.
     */
    public DownloadManager downloadManager;

    /**
     * The layout id passed to super is the same one getView inflates itself, since getView is
     * overridden.
     */
    public ResourceRecentAdapter(Context context, List<ResourceLog> list) {
        super(context, R.layout.item_resource_recent, list);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        downloadManager = DownloadManager.getInstance(this.context);
    }

    /**
     * A recycled convertView is assumed to come from this method, so its tag is a ViewHolder;
     * every call rebinds the whole row, whether it is new or reused.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null root, the layout_ attributes on the XML root are not applied against the
            // parent list.
            convertView = inflater.inflate(R.layout.item_resource_recent, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // bindItem dereferences the entry and its resource without null checks, so list entries
        // must be non-null.
        ResourceLog resourceLog = getItem(position);
        bindItem(viewHolder, resourceLog);
        return convertView;
    }

    /**
     * The order matters. Colours and the reset come first, then the pin and delete controls, then
     * the type binder, and last the tag strip layout, which measures whatever the binder left
     * visible.
     */
    private void bindItem(ViewHolder holder, final ResourceLog resourceLog) {

        // Theme colours are looked up on every bind, so a recycled row picks up the current theme
        // instead of keeping the colours it was created with.
        holder.itemContainer.setBackgroundResource(ThemeManager.getResourceId(this.context, R.color.background));
        holder.title.setTextColor(ThemeManager.getColor(this.context, R.color.CommentTextColor));
        holder.tagTwo.setTextColor(ThemeManager.getColor(this.context, com.fanzhou.R.color.CommentTextColor2));

        // These views all start hidden and the title drawables are cleared. For example, a row
        // that showed a video with its play marker and is then reused for a folder would otherwise
        // keep the marker and the old content line.
        holder.tagFour.setVisibility(View.GONE);
        holder.title.setVisibility(View.GONE);
        holder.tagOne.setVisibility(View.GONE);
        holder.createTag.setVisibility(View.GONE);
        holder.tagThree.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.tagZero.setVisibility(View.GONE);
        holder.logo.setVisibility(View.GONE);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // A top sign of 1 gets the no-top icon and any other value gets the top icon. Both
        // branches hide tagTwo and tagFour, so those two stay hidden whatever the sign is.
        if (resourceLog.getTopSign() == 1) {
            holder.tagTwo.setVisibility(View.GONE);
            holder.optionIcon.setImageResource(R.drawable.ic_recent_no_top_sign);
            holder.tagFour.setVisibility(View.GONE);
            holder.tagFour.setText(context.getString(R.string.bookCollections_comment));
        } else {
            holder.tagTwo.setVisibility(View.GONE);
            holder.optionIcon.setImageResource(R.drawable.ic_recent_top_sign);
            holder.tagFour.setVisibility(View.GONE);
        }

        // A new click listener is attached on each bind and replaces the old one, so a recycled
        // row reports its current ResourceLog rather than the one it was first bound to.
        holder.optionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTop(resourceLog);
            }
        });

        // The runtime type of this resource's contents decides which binder fills the row.
        Resource resource = resourceLog.getResource();

        // Runs before the type binders and also sets the container's negative right margin for the
        // options area.
        bindDeleteButton(holder, resourceLog);

        Object contents = resource.getContents();

        // The log's cataid compared with the literal "100000002" only picks tagOne's text. tagOne
        // stays hidden from the reset unless a binder shows it, and of the binders shown only
        // bindCourse does.
        if (StringUtils3.isEqual(resourceLog.getCataid(), "100000002")) {
            holder.tagOne.setText(context.getString(R.string.bookCollections_teach));
        } else {
            holder.tagOne.setText(com.fanzhou.R.string.bookCollections_Own);
        }

        // The first instanceof match wins. Null contents, or contents of an unlisted type, match
        // nothing, so the row keeps only the pin icon, the delete option and the reset state.
        if (contents instanceof FolderInfo) {
            bindFolder(holder, resource, (FolderInfo) contents);
        } else if (contents instanceof AppInfo) {
            bindApp(holder, resource, (AppInfo) contents);
        } else if (contents instanceof RssChannelInfo) {
            bindRssChannel(holder, resource, (RssChannelInfo) contents);
        } else if (contents instanceof Clazz) {
            bindClazz(holder, resource, (Clazz) contents);
        } else if (contents instanceof Course) {
            bindCourse(holder, resource, (Course) contents);
        } else if (contents instanceof ResVideo) {
            bindVideo(holder, resource, (ResVideo) contents);
        } else if (contents instanceof ResWeb) {
            bindWeb(holder, resource, (ResWeb) contents);
        } else if (contents instanceof Region) {
            bindRegion(holder, resource, (Region) contents);
        } else if (contents instanceof YunPan) {
            bindPan(holder, resource, (YunPan) contents);
        } else if (contents instanceof ResTopic) {
            bindTopic(holder, resource, (ResTopic) contents);
        } else if (contents instanceof ResNote) {
            bindNote(holder, resource, (ResNote) contents);
        } else if (contents instanceof Group) {
            bindGroup(holder, resource, (Group) contents);
        } else if (contents instanceof NoteBook) {
            bindNoteBook(holder, resource, (NoteBook) contents);
        }

        // Must follow the binders, because the width it measures depends on which tags they made
        // visible.
        layoutSwipeMenu(holder);
    }

    /**
     * Hides the first option and turns the second into a red delete button that calls onDelete. It
     * enables sliding only when the row root is a ViewSwipeListItem, then sizes the options area.
     */
    private void bindDeleteButton(ViewHolder holder, final ResourceLog resourceLog) {
        holder.option.setVisibility(View.GONE);
        holder.optionTwo.setText(R.string.record_del);
        holder.optionTwo.setBackgroundResource(com.fanzhou.R.color.color_commen_del);
        holder.optionTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(resourceLog);
                }
            }
        });
        holder.optionTwo.setVisibility(View.VISIBLE);
        View view = holder.itemView;
        if (view instanceof ViewSwipeListItem) {
            ((ViewSwipeListItem) view).setSlideable(true);
        }
        // Runs after the delete label is set and shown, so the measured width includes that text.
        layoutSwipeOptions(holder);
    }

    /**
     * Measures the tag strip with no size limit and pads the title's right edge by that width, so
     * the title text stops before the tags. It then gives the strip an equal negative left margin
     * so it sits over that padding. For example, tags measuring 90 px give title right padding 90
     * and a tags leftMargin of -90. When every tag is hidden, only the strip's own padding counts.
     */
    private void layoutSwipeMenu(ViewHolder holder) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.tags.measure(widthSpec, heightSpec);
        int width = holder.tags.getMeasuredWidth();

        ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) holder.title.getLayoutParams();
        holder.title.setPadding(0, 0, width, 0);

        ViewGroup.MarginLayoutParams tagsLayoutParams = (ViewGroup.MarginLayoutParams) holder.tags.getLayoutParams();
        tagsLayoutParams.leftMargin = -width;
        holder.tags.setLayoutParams(tagsLayoutParams);
    }

    /**
     * Measures the options view with no size limit and gives the item container a negative right
     * margin of that width. The container's layout therefore extends past the row's right edge by
     * exactly the width of the options.
     */
    private void layoutSwipeOptions(ViewHolder holder) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsView.measure(widthSpec, heightSpec);
        int width = holder.optionsView.getMeasuredWidth();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        layoutParams.rightMargin = -width;
        holder.itemContainer.setLayoutParams(layoutParams);
    }

    /**
     * For a resource whose cataid is "100000014", the logo comes from the folder's logo path.
     * Otherwise a fixed icon is chosen by share type: 0 and 3 use ic_folder_private, and 2 or any
     * other value uses the 36dp variant.
     */
    private void bindFolder(ViewHolder holder, Resource resource, FolderInfo folderInfo) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            String logoUrl = folderInfo.getLogopath();
            int defaultRes = com.fanzhou.R.drawable.ic_resource_default;
            loadLogo(holder.logo, logoUrl, defaultRes);

            holder.title.setText(folderInfo.getFolderName());
            holder.title.setVisibility(View.VISIBLE);
        } else {
            if (folderInfo.getShareType() == 0) {
                holder.logo.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
            } else if (folderInfo.getShareType() == 2) {
                holder.logo.setImageResource(com.fanzhou.R.drawable.ic_folder_private_36dp);
            } else if (folderInfo.getShareType() == 3) {
                holder.logo.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
            } else {
                holder.logo.setImageResource(com.fanzhou.R.drawable.ic_folder_private_36dp);
            }
            holder.title.setText(folderInfo.getFolderName());
            holder.title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always shows the app name. The app's own cataid picks the placeholder icon and an optional
     * content line. For "100000001" that line is the author, plus the download and creator tags.
     * For "100000006" it is the unit. Any other cataid gets no content line.
     */
    private void bindApp(ViewHolder holder, Resource resource, AppInfo appInfo) {

        String cataid = appInfo.getCataId();

        String content = null;

        holder.title.setText(appInfo.getName());
        holder.title.setVisibility(View.VISIBLE);

        String logoUrl = appInfo.getLogoUrl();
        int defaultRes = com.fanzhou.R.drawable.ic_resource_default;
        // For these three cataid values, the appId is compared with "tushu" and with the site id
        // strings to choose a bundled icon. An appId that matches none keeps ic_resource_default.
        if (StringUtils3.isEqual(cataid, "0") || StringUtils3.isEqual(cataid, "100000009") || StringUtils3.isEqual(cataid, "100000003")) {
            if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {
                defaultRes = R.drawable.home_icon_bookshelf;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_book_mark))) {
                defaultRes = R.drawable.ic_resource_bookmark;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_course))) {
                defaultRes = R.drawable.ic_resource_course;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_cloud))) {
                defaultRes = R.drawable.ic_resource_cloud;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_down))) {
                defaultRes = R.drawable.img_downloadcenter;
            }
        } else if (StringUtils3.isEqual(cataid, "100000001")) {
            // The key, minus everything up to its first underscore, names both the archive and the
            // download task. For example, "ab_12" gives "12", which checks ARCHIVE_DIR + "12.zip"
            // and EXTRACT_DIR + "12". The tag shows only when a task exists and either the zip or
            // the extracted folder exists.
            String source = resource.getKey();
            if (source != null) {
                source = removeUnderscorePrefix(source);
                File zipFile = new File(DownloadPaths.ARCHIVE_DIR + source + ".zip");
                File extractedDir = new File(DownloadPaths.EXTRACT_DIR + source);
                DownloadTask task = downloadManager.getTask(source);
                if ((zipFile.exists() && task != null) || (extractedDir.exists() && task != null)) {
                    holder.tagZero.setVisibility(View.VISIBLE);
                }
            }
            content = appInfo.getAuthor();
            // The creator tag appears when the author puid parsed from the resource content equals
            // the current account's puid. This assumes AccountManager has an account.
            String puid = ResourceClassBridge.parseAuthorPuid(resource.getContent());
            String myPuid = AccountManager.getInstance().getAccount().getPuid();
            if (StringUtils3.isEqual(puid, myPuid)) {
                holder.createTag.setVisibility(View.VISIBLE);
            }
        } else if (StringUtils3.isEqual(cataid, "100000006")) {
            content = appInfo.getUnit();
        }
        loadLogo(holder.logo, logoUrl, defaultRes);
        // content stays null for cataids other than the two that set it, so the content line is
        // shown only when a branch produced non-empty text.
        if (!StringUtils3.isEmpty(content)) {
            holder.content.setText(content);
            holder.content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops everything up to and including the first underscore. A string with no underscore is
     * returned unchanged. For example, "7_a_b" becomes "a_b". bindApp calls it only with a
     * non-null key.
     */
    private String removeUnderscorePrefix(String source) {
        int lsStr = source.indexOf("_");

        if (lsStr != -1 && source != null) {
            source = source.substring(lsStr + 1);
        }
        return source;
    }

    /**
     * The resource cataid picks the layout. "100000005" shows the channel name as the title,
     * "100000011" adds the play marker, and "100000012" adds the marker and uses the audio
     * placeholder. Every case then loads the logo.
     */
    private void bindRssChannel(ViewHolder holder, Resource resource, RssChannelInfo rssChannelInfo) {
        int defaultRes = com.fanzhou.R.drawable.ic_resource_default;
        if (StringUtils3.isEqual(resource.getCataid(), "100000005")) {
            holder.title.setText(rssChannelInfo.getChannel());
            holder.title.setVisibility(View.VISIBLE);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            // Only this branch and the video binder attach the play marker; bindItem clears it
            // when the view is recycled for another item type.
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.title.setVisibility(View.VISIBLE);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            // Only this branch replaces the generic placeholder, with the audio icon.
            defaultRes = R.drawable.iv_audio_nomal;
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        }
        // Falls back to the image URL when the logo URL is empty. If both are empty, loadLogo
        // leaves only the placeholder showing.
        String logoUrl = rssChannelInfo.getLogoUrl();
        if (StringUtils3.isEmpty(logoUrl)) {
            logoUrl = rssChannelInfo.getImgUrl();
        }
        loadLogo(holder.logo, logoUrl, defaultRes);
    }

    /**
     * Reads the course nested in the class, so clazz.course must be non-null. The row shows that
     * course's image and name, with the course label in tagThree.
     */
    private void bindClazz(ViewHolder holder, Resource resource, Clazz clazz) {
        Course course = clazz.course;
        String logoUrl = course.imageurl;
        loadLogo(holder.logo, logoUrl, com.fanzhou.R.drawable.ic_resource_default);
        holder.title.setText(course.name);
        holder.title.setVisibility(View.VISIBLE);
        holder.tagThree.setText(context.getString(R.string.bookCollections_course));
        holder.tagThree.setVisibility(View.VISIBLE);
        String x = course.teacherfactor;
        if (!StringUtils3.isEmpty(x)) {

        }
    }

    /**
     * Shows the course image and name and makes tagOne visible with the text bindItem chose for
     * the log's cataid. tagThree gets the course label but stays hidden.
     */
    private void bindCourse(ViewHolder holder, Resource resource, Course course) {
        String logoUrl = course.imageurl;
        int defaultRes = com.fanzhou.R.drawable.ic_resource_default;
        loadLogo(holder.logo, logoUrl, defaultRes);
        holder.title.setText(course.name);
        holder.title.setVisibility(View.VISIBLE);
        String x = course.teacherfactor;
        if (!StringUtils3.isEmpty(x)) {
        }

        String createrid = course.createrid;
        holder.tagOne.setVisibility(View.VISIBLE);

        holder.tagThree.setText(context.getString(R.string.bookCollections_course));
        holder.tagThree.setVisibility(View.GONE);
    }

    /**
     * Videos always carry the play marker at the end of the title; bindItem clears it on the next
     * bind.
     */
    private void bindVideo(ViewHolder holder, Resource resource, ResVideo resVideo) {
        String logoUrl = resVideo.getImgUrl();
        int defaultRes = com.fanzhou.R.drawable.ic_resource_default;
        loadLogo(holder.logo, logoUrl, defaultRes);
        holder.title.setText(resVideo.getTitle());
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        holder.title.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the subtitle from the source config's cataid, and skips empty parts without leaving
     * stray separators. For "100000001", author "A" and magazine "M" give "A.M", and a missing
     * author gives just "M".
     */
    private void bindWeb(ViewHolder holder, Resource resource, ResWeb resWeb) {
        String logoUrl = resWeb.getResLogo();
        int defaultRes = R.drawable.ic_resource_webview;
        loadLogo(holder.logo, logoUrl, defaultRes);
        holder.title.setText(resWeb.getResTitle());
        holder.title.setVisibility(View.VISIBLE);
        String content = "";
        SourceConfig sourceConfig = resWeb.getSourceConfig();
        if (sourceConfig != null) {
            if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000001"))
            {
                if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                    content += sourceConfig.getAuthor();
                }
                if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                    if (!StringUtils3.isEmpty(content)) {
                        content += ".";
                    }
                    content = content + (sourceConfig.getMagname());
                }
            } else if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000006"))
            {
                if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                    content += (sourceConfig.getAuthor() + ".");
                }
                if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                    content += (sourceConfig.getMagname() + ",");
                }
                if (!StringUtils3.isEmpty(sourceConfig.getYear())) {
                    content += sourceConfig.getYear();
                }
                if (!StringUtils3.isEmpty(sourceConfig.getIssue())) {
                    content += ("(" + sourceConfig.getIssue() + ")");
                }
                if (!StringUtils3.isEmpty(sourceConfig.getPage())) {
                    if (!StringUtils3.isEmpty(content)) {
                        content += ":";
                    }
                    content += (sourceConfig.getPage() + ".");
                }
            }
        }
        // content starts empty, so a missing source config or any other cataid leaves the content
        // line hidden.
        if (!StringUtils3.isEmpty(content)) {
            holder.content.setText(content);
            holder.content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the region's app logo and name, and shows the creator tag when the region's creator id
     * equals the signed-in account's puid.
     */
    private void bindRegion(ViewHolder holder, Resource resource, Region region) {
        String logoUrl = region.getAppLogo();
        loadLogo(holder.logo, logoUrl, com.fanzhou.R.drawable.ic_resource_default);
        holder.title.setText(region.getName());
        holder.title.setVisibility(View.VISIBLE);
        String creatorId = region.getCreatorId();
        String myPuid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils3.isEqual(creatorId, myPuid)) {
            holder.createTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A thumbnail is loaded through loadLogo with the generic file placeholder. Without one,
     * DalneTiaUtils.getFileIconRes chooses a fixed drawable for this entry.
     */
    private void bindPan(ViewHolder holder, Resource resource, YunPan yunPan) {
        if (!StringUtils3.isEmpty(yunPan.getThumbnail())) {
            loadLogo(holder.logo, yunPan.getThumbnail(), R.drawable.ic_default_file);
        } else {
            int drawable = DalneTiaUtils.getFileIconRes(context, yunPan);
            holder.logo.setImageResource(drawable);
        }

        holder.title.setText(yunPan.getName());
        holder.title.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the topic's first image, turned into a 120 square URL. A null or empty image list shows
     * only the topic placeholder.
     */
    private void bindTopic(ViewHolder holder, Resource resource, ResTopic topic) {
        if (topic.getImgs() != null && !topic.getImgs().isEmpty()) {
            String logoUrl = ImageUrls.toSquareUrl(topic.getImgs().get(0), 120);
            loadLogo(holder.logo, logoUrl, com.fanzhou.R.drawable.ic_resource_topic);
        } else {
            loadLogo(holder.logo, null, com.fanzhou.R.drawable.ic_resource_topic);
        }
        holder.title.setText(topic.getTitle());
        holder.title.setVisibility(View.VISIBLE);
    }

    /**
     * Same as topics: the first image turned into a 120 square URL, or the note placeholder when
     * there are no images.
     */
    private void bindNote(ViewHolder holder, Resource resource, ResNote note) {
        if (note.getImgs() != null && !note.getImgs().isEmpty()) {
            String logoUrl = ImageUrls.toSquareUrl(note.getImgs().get(0), 120);
            loadLogo(holder.logo, logoUrl, com.fanzhou.R.drawable.ic_resource_note);
        } else {
            loadLogo(holder.logo, null, com.fanzhou.R.drawable.ic_resource_note);
        }
        holder.title.setText(note.getTitle());
        holder.title.setVisibility(View.VISIBLE);
    }

    private void bindGroup(ViewHolder holder, Resource resource, Group group) {
        // An isFolder value of 1 shows the folder icon in place of any group picture.
        if (group.getIsFolder() == 1) {
            holder.logo.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
        } else {
            // A group's logo image is preferred over its first photo; with neither, the group
            // fallback icon shows.
            if (group.getLogo_img() != null) {
                String logoUrl = ImageUrls.toSquareUrl(group.getLogo_img().getLitimg(), 120);
                loadLogo(holder.logo, logoUrl, R.drawable.ic_group_head_item);
            } else if (group.getPhotoList() != null && !group.getPhotoList().isEmpty()) {
                String logoUrl = ImageUrls.toSquareUrl(group.getPhotoList().get(0), 120);
                loadLogo(holder.logo, logoUrl, R.drawable.ic_group_head_item);
            } else {
                loadLogo(holder.logo, null, R.drawable.ic_group_head_item);
            }
        }
        // Groups set the logo visible themselves because the folder branch never calls loadLogo.
        holder.logo.setVisibility(View.VISIBLE);
        holder.title.setText(group.getName());
        holder.title.setVisibility(View.VISIBLE);

        // tagThree labels the row as a group.
        holder.tagThree.setText(context.getString(R.string.bookCollections_tag_group));
        holder.tagThree.setVisibility(View.VISIBLE);
    }

    /**
     * An opened state of 0 uses the 36dp folder icon and any other value uses ic_folder_private.
     * The logo is made visible here because setImageResource alone does not show it.
     */
    private void bindNoteBook(ViewHolder holder, Resource resource, NoteBook noteBook) {
        if (noteBook.getOpenedState() == 0) {
            holder.logo.setImageResource(com.fanzhou.R.drawable.ic_folder_private_36dp);
        } else {
            holder.logo.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
        }
        holder.logo.setVisibility(View.VISIBLE);
        holder.title.setText(noteBook.getName());
        holder.title.setVisibility(View.VISIBLE);

        holder.tagThree.setText(context.getString(R.string.bookCollections_note));
        holder.tagThree.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the view and sets the placeholder first, so a recycled row never keeps the previous
     * item's picture while a new one loads. A null or empty URL stops there. Otherwise the URL is
     * turned into a 120 square form and passed to ImageLoader2 with the same placeholder.
     */
    private void loadLogo(ImageView logo, String logoUrl, int defaultRes) {
        logo.setVisibility(View.VISIBLE);
        logo.setImageResource(defaultRes);
        if (StringUtils3.isEmpty(logoUrl)) {
            return;
        }
        logoUrl = ImageUrls.toSquareUrl(logoUrl, 120);
        ImageLoader2.load(context, logoUrl, logo, defaultRes);
    }

    /**
     * Replaces any earlier listener; bindItem reads the field when a row is clicked, not when it
     * is bound.
     */
    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the ResourceLog of the row that was tapped. onDelete comes from the
     * swipe option and onTop from the pin icon.
     */
    public interface OnItemActionListener {
        void onDelete(ResourceLog resourceLog);

        void onTop(ResourceLog resourceLog);
    }

    /**
     * Holds one row's child views, looked up once per inflated row so rebinding avoids repeated
     * findViewById calls.
     */
    public static class ViewHolder {
        public View itemView;
        public View itemContainer;
        public CircleImageView logo;
        public TextView title;
        public LinearLayout tags;
        public TextView tagOne;
        public TextView tagZero;
        public TextView createTag;
        public TextView tagTwo;
        public TextView tagThree;
        public TextView tagFour;
        public TextView content;
        public ImageView optionIcon;
        public View optionsView;
        public TextView option;
        public TextView optionTwo;

        /**
         * Ids come from both the app's R class and com.fanzhou.R. The layout must contain each id
         * with a view of the cast type, because none of the lookups is checked.
         */
        public ViewHolder(View root) {
            itemView = root;
            itemContainer = root.findViewById(R.id.itemContainer);
            logo = (CircleImageView) root.findViewById(R.id.ivLogo);
            title = (TextView) root.findViewById(com.fanzhou.R.id.tv_title);
            tags = (LinearLayout) root.findViewById(R.id.tags);
            tagOne = (TextView) root.findViewById(com.fanzhou.R.id.tv_tag);
            tagZero = (TextView) root.findViewById(R.id.tv_tag0);
            createTag = (TextView) root.findViewById(R.id.tvCreateTag);
            tagTwo = (TextView) root.findViewById(R.id.tv_tag2);
            tagThree = (TextView) root.findViewById(R.id.tv_tag3);
            tagFour = (TextView) root.findViewById(R.id.tv_tag4);
            content = (TextView) root.findViewById(com.fanzhou.R.id.tvContent);
            optionIcon = (ImageView) root.findViewById(R.id.iv_option);
            optionsView = root.findViewById(R.id.options);
            option = (TextView) root.findViewById(com.fanzhou.R.id.tv_option);
            optionTwo = (TextView) root.findViewById(com.fanzhou.R.id.tv_option2);
        }
    }
}
