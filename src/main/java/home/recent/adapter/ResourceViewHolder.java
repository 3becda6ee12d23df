/*
 * Binds one entry of a recent-resources list to a RecyclerView row. The constructor looks up the
 * row's seven views once. reset hides them all and restores the title's colour and drawables; bind
 * then picks a per-type helper by testing the runtime class of the resource's contents. Each
 * helper fills the title and the icon, through loadImage or loadResIcon, and where its type has
 * one, a content line, tag or marker, turning on the views it fills. Contents of any other type
 * get a default icon and a not-supported title.
 */
package home.recent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.ExcellentCourse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.group.Group;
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
import com.elnoren.mobile.resource.ui.ResCourseTask;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.cloud.upload.DalneTiaUtils;
import app.media.TimeFormatter2;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.util2.LanguageUtil;

/**
 * Holds direct references to the row's views so each bind call sets text, images and visibility
 * without searching the layout again.
 */
public class ResourceViewHolder extends RecyclerView.ViewHolder {
    public RoundedImageView icon;
    public TextView createTag;
    public ImageView videoTag;
    public TextView title;
    public ImageView tag;
    public TextView content;
    public ImageView option;

    /**
     * Taken from the item view at construction; loadResIcon and loadImage use it to start loads,
     * and bindApp and bindYunPan use it to resolve strings and file icons.
     */
    public Context context;

    public ResourceViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        initViews();
    }

    /**
     * The ids come from two different R classes, so each view must be looked up with the R class
     * that defines its id in the row layout.
     */
    private void initViews() {
        icon = itemView.findViewById(R.id.iv_icon);
        createTag = itemView.findViewById(com.elnoren.mobile.R.id.tv_create_tag);
        videoTag = itemView.findViewById(com.elnoren.mobile.R.id.iv_video_tag);
        title = itemView.findViewById(R.id.tv_title);
        tag = itemView.findViewById(com.elnoren.mobile.R.id.iv_tag);
        content = itemView.findViewById(com.elnoren.mobile.R.id.tv_content);
        option = itemView.findViewById(com.elnoren.mobile.R.id.iv_option);
    }

    /**
     * Only the log's resource contents decide what is shown; position plays no part in the result.
     * The checks run top to bottom and the first matching type wins, so if a content class extends
     * another listed class, the earlier check takes it.
     */
    public void bind(ResourceLog log, int position) {
        Resource resource = log.getResource();
        Object content = resource.getContents();
        if (content instanceof FolderInfo) {
            bindFolder(resource, (FolderInfo) content);
        } else if (content instanceof AppInfo) {
            bindApp(resource, (AppInfo) content);
        } else if (content instanceof RssChannelInfo) {
            bindRss(resource, (RssChannelInfo) content);
        } else if (content instanceof Clazz) {
            bindClazz(resource, (Clazz) content);
        } else if (content instanceof Course) {
            bindCourse(resource, (Course) content);
        } else if (content instanceof ResVideo) {
            bindVideo(resource, (ResVideo) content);
        } else if (content instanceof ResWeb) {
            bindWeb(resource, (ResWeb) content);
        } else if (content instanceof Region) {
            bindRegion(resource, (Region) content);
        } else if (content instanceof YunPan) {
            bindYunPan(resource, (YunPan) content);
        } else if (content instanceof ResTopic) {
            bindTopic(resource, (ResTopic) content);
        } else if (content instanceof ResNote) {
            bindNote(resource, (ResNote) content);
        } else if (content instanceof Group) {
            bindGroup(resource, (Group) content);
        } else if (content instanceof NoteBook) {
            bindNoteBook(resource, (NoteBook) content);
        } else if (content instanceof ResMicroCourse) {
            bindMicroCourse(resource, (ResMicroCourse) content);
        } else if (content instanceof ResNotice) {
            bindNotice(resource, (ResNotice) content);
        } else if (content instanceof ExcellentCourse) {
            bindExcellentCourse(resource, (ExcellentCourse) content);
        } else if (content instanceof ResLive) {
            bindLive(resource, (ResLive) content);
        } else if (content instanceof ResCourseTask) {
            bindCourseTask(resource, (ResCourseTask) content);
        } else {
            loadResIcon(icon, R.drawable.ic_resource_default);
            title.setText(com.elnoren.mobile.R.string.string_home_not_support);
            title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hides all item views and restores the default title style
     */
    public void reset() {
        // Most helpers only make views visible and never hide the ones they skip; bindFolder, for
        // example, leaves tag and content alone. Calling reset before bind is what keeps a
        // recycled row from showing a tag, content line or play marker from the item it showed
        // before.
        icon.setVisibility(View.GONE);
        createTag.setVisibility(View.GONE);
        videoTag.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        title.setTextColor(Color.parseColor("#333333"));
        // Clears the play drawable bindRss puts at the end of the title for audio entries.
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        content.setVisibility(View.GONE);
        tag.setVisibility(View.GONE);
        option.setVisibility(View.GONE);
    }

    /**
     * Catalogue id 100000014 takes its icon from the folder's logo URL. Every other folder gets a
     * local icon chosen by share type: 0 and 3 give ic_folder_private, while 2 and any other value
     * give the 36dp variant. A share type of 5, for example, falls to the last else and gets the
     * 36dp icon.
     */
    private void bindFolder(Resource resource, FolderInfo content) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            String logoUrl = content.getLogopath();
            loadImage(icon, logoUrl, R.drawable.ic_resource_default);
            title.setText(content.getFolderName());
            title.setVisibility(View.VISIBLE);
        } else {
            if (content.getShareType() == 0) {
                loadResIcon(icon, R.drawable.ic_folder_private);
            } else if (content.getShareType() == 2) {
                loadResIcon(icon, R.drawable.ic_folder_private_36dp);
            } else if (content.getShareType() == 3) {
                loadResIcon(icon, R.drawable.ic_folder_private);
            } else {
                loadResIcon(icon, R.drawable.ic_folder_private_36dp);
            }
            title.setText(content.getFolderName());
            title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The remote logo URL is always tried first; the local icon chosen here is only the
     * placeholder shown when the URL is empty or while it loads.
     */
    private void bindApp(Resource resource, AppInfo appInfo) {
        String cataId = appInfo.getCataId();
        title.setText(appInfo.getName());
        title.setVisibility(View.VISIBLE);
        String defaultIcon = appInfo.getLogoUrl();
        // This local string shadows the content field, which is why the TextView is reached
        // through this.content below. It stays null for every catalogue id except 100000001, which
        // takes the author, and 100000006, which takes the unit.
        String content = null;
        int defaultLocalIcon = R.drawable.ic_resource_default;
        // Only for these three catalogue ids does the app id pick a specific placeholder icon. One
        // id is compared with a fixed literal, the rest with ids read from string resources, and
        // an unmatched id keeps the generic resource icon.
        if (StringUtils3.isEqual(cataId, "0") ||
                StringUtils3.isEqual(cataId, "100000009") ||
                StringUtils3.isEqual(cataId, "100000003")) {
            if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {
                defaultLocalIcon = com.elnoren.mobile.R.drawable.home_icon_bookshelf;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_book_mark))) {
                defaultLocalIcon = com.elnoren.mobile.R.drawable.ic_resource_bookmark;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_course))) {
                defaultLocalIcon = com.elnoren.mobile.R.drawable.ic_resource_course;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_cloud))) {
                defaultLocalIcon = com.elnoren.mobile.R.drawable.ic_resource_cloud;
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_down))) {
                defaultLocalIcon = com.elnoren.mobile.R.drawable.img_downloadcenter;
            }
        } else if (StringUtils3.isEqual(cataId, "100000001")) {
            content = appInfo.getAuthor();
        } else if (StringUtils3.isEqual(cataId, "100000006")) {
            content = appInfo.getUnit();
        }

        loadImage(icon, defaultIcon, defaultLocalIcon);

        // A null or empty author or unit leaves the content view as reset left it.
        if (!StringUtils3.isEmpty(content)) {
            this.content.setText(content);
            this.content.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 去掉名称中"_"及其之前的前缀，例如：10_文件管理->文件管理
     */
    private String stripIdPrefix(String appName) {
        // Only the first underscore counts: everything after it is kept, even if it contains
        // further underscores, and a name with no underscore comes back unchanged.
        int index = appName.indexOf("_");

        if (index != -1 && appName != null) {
            appName = appName.substring(index + 1);
        }
        return appName;
    }

    /**
     * The title is always the channel name. Catalogue id 100000011 adds the video marker and a
     * lecturer line, and 100000012 swaps the placeholder for the audio icon and puts a play
     * drawable after the title. Any other id shows only the icon and title.
     */
    private void bindRss(Resource resource, RssChannelInfo content) {
        title.setText(content.getChannel());
        title.setVisibility(View.VISIBLE);
        int defaultLocalIcon = R.drawable.ic_resource_default;
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            title.setVisibility(View.VISIBLE);
            videoTag.setVisibility(View.VISIBLE);
            // An empty owner hides the line rather than showing the fixed label with nothing after
            // it.
            if (StringUtils3.isEmpty(content.getVideoOwner())) {
                this.content.setVisibility(View.GONE);
            } else {
                this.content.setVisibility(View.VISIBLE);
                this.content.setText("讲师：" + content.getVideoOwner());
            }
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            defaultLocalIcon = com.elnoren.mobile.R.drawable.iv_audio_nomal;
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
        }

        String defaultIcon = content.getLogoUrl();

        // The logo URL takes precedence; the image URL is used only when the logo is empty, and if
        // both are empty loadImage shows just the placeholder.
        if (StringUtils3.isEmpty(defaultIcon)) {
            defaultIcon = content.getImgUrl();
        }

        loadImage(icon, defaultIcon, defaultLocalIcon);
    }

    private void bindClazz(Resource resource, Clazz clazz) {
        String defaultIcon = clazz.course.imageurl;
        // Both branches show the course image and name; they differ only in the tag drawable,
        // teach for catalogue id 100000032 and course otherwise, each in an English variant when
        // the UI language is English.
        if (StringUtils3.isEqual(resource.getCataid(), "100000032")) {
            loadImage(icon, defaultIcon, R.drawable.ic_resource_default);
            title.setText(clazz.course.name);
            title.setVisibility(View.VISIBLE);
            if(LanguageUtil.isEnglish()) {
                tag.setImageResource(com.elnoren.mobile.R.drawable.ic_record_teach_en);
            } else {
                tag.setImageResource(com.elnoren.mobile.R.drawable.ic_record_teach);
            }
            tag.setVisibility(View.VISIBLE);
        } else {
            loadImage(icon, defaultIcon, R.drawable.ic_resource_default);
            title.setText(clazz.course.name);
            title.setVisibility(View.VISIBLE);
            if(LanguageUtil.isEnglish()) {
                tag.setImageResource(com.elnoren.mobile.R.drawable.ic_record_course_en);
            }else {
                tag.setImageResource(com.elnoren.mobile.R.drawable.ic_record_course);
            }

            tag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plain courses always carry the teach tag, the same one bindClazz shows for catalogue id
     * 100000032.
     */
    private void bindCourse(Resource resource, Course content) {
        String defaultIcon = content.imageurl;
        loadImage(icon, defaultIcon, R.drawable.ic_resource_default);
        title.setText(content.name);
        title.setVisibility(View.VISIBLE);
        if(LanguageUtil.isEnglish()) {
            tag.setImageResource(com.elnoren.mobile.R.drawable.ic_record_teach_en);
        }else {
            tag.setImageResource(com.elnoren.mobile.R.drawable.ic_record_teach);
        }

        tag.setVisibility(View.VISIBLE);
    }

    private void bindVideo(Resource resource, ResVideo content) {
        String defaultIcon = content.getImgUrl();
        loadImage(icon, defaultIcon, R.drawable.ic_resource_default);
        title.setText(content.getTitle());
        title.setVisibility(View.VISIBLE);
        videoTag.setVisibility(View.VISIBLE);
        // The creator line gets a fixed label prefix and is hidden when the creator is empty.
        if (StringUtils3.isEmpty(content.getCreator())) {
            this.content.setVisibility(View.GONE);
        } else {
            this.content.setVisibility(View.VISIBLE);
            this.content.setText("讲师：" + content.getCreator());
        }
    }

    private void bindWeb(Resource resource, ResWeb web) {
        int defaultIcon = com.elnoren.mobile.R.drawable.ic_resource_webview;
        loadImage(icon, web.getResLogo(), defaultIcon);
        title.setText(web.getResTitle());
        title.setVisibility(View.VISIBLE);

        // With no source config the content view is never touched, so it stays hidden from reset
        // even if the web resource has its own content text.
        SourceConfig sc = web.getSourceConfig();
        if (sc != null) {
            // A non-null source detail is used as it stands; the citation below is assembled only
            // when it is null, and only for catalogue ids 100000001 and 100000006.
            String content = sc.getSourceDetail();
            if (content == null) {
                content = "";
                // Joins author and magazine name with a dot, adding the dot only when both are
                // present: author A with magazine M gives "A.M", and magazine alone gives "M".
                if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000001")) {
                    if (!StringUtils3.isEmpty(sc.getAuthor())) {
                        content = content + sc.getAuthor();
                    }
                    if (!StringUtils3.isEmpty(sc.getMagname())) {
                        if (!StringUtils3.isEmpty(content)) {
                            content = content + ".";
                        }
                        content = content + sc.getMagname();
                    }
                } else if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000006")) {
                    if (!StringUtils3.isEmpty(sc.getAuthor())) {
                        content = sc.getAuthor() + ".";
                    }
                    if (!StringUtils3.isEmpty(sc.getMagname())) {
                        content = content + sc.getMagname() + ",";
                    }
                    if (!StringUtils3.isEmpty(sc.getYear())) {
                        content = content + sc.getYear();
                    }
                    if (!StringUtils3.isEmpty(sc.getIssue())) {
                        content = content + "(" + sc.getIssue() + ")";
                    }
                    if (!StringUtils3.isEmpty(sc.getPage())) {
                        if (!StringUtils3.isEmpty(content)) {
                            content = content + ":";
                        }
                        content = content + sc.getPage() + ".";
                    }
                }
            }

            // When neither the detail nor the citation gives any text, including for catalogue ids
            // other than the two above, the resource's own content text is used instead.
            if (CommonUtils2.isBlank(content)) {
                content = web.getResContent();
            }

            if (StringUtils3.isEmpty(content)) {
                this.content.setVisibility(View.GONE);
            } else {
                this.content.setVisibility(View.VISIBLE);
                this.content.setText(content);
            }

        }
    }

    private void bindRegion(Resource resource, Region region) {
        String defaultIcon = region.getAppLogo();
        loadImage(icon, defaultIcon, R.drawable.ic_resource_default);
        title.setText(region.getName());
        title.setVisibility(View.VISIBLE);
        // The created-by-me marker appears only when the region's creator id equals the signed-in
        // account's puid, and reset hides it again for the next row.
        if (StringUtils3.isEqual(region.getCreatorId(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            createTag.setVisibility(View.VISIBLE);
        }
    }

    private void bindYunPan(Resource resource, YunPan yunPan) {
        // A thumbnail URL is loaded with the generic file icon as placeholder; without one, the
        // icon is chosen locally from the file entry itself.
        if (!StringUtils3.isEmpty(yunPan.getThumbnail())) {
            String defaultIcon = yunPan.getThumbnail();
            int defaultLocalIcon = com.elnoren.mobile.R.drawable.ic_default_file;
            loadImage(icon, defaultIcon, defaultLocalIcon);
        } else {
            int iconRes = DalneTiaUtils.getFileIconRes(context, yunPan);
            loadResIcon(icon, iconRes);
        }

        title.setText(yunPan.getName());
        title.setVisibility(View.VISIBLE);
    }

    private void bindTopic(Resource resource, ResTopic resTopic) {
        // Only the first image is used, converted to a 120px square URL; with no images the topic
        // icon is shown, because loadImage stops after setting the placeholder when the URL is
        // null.
        if (resTopic.getImgs() != null && resTopic.getImgs().size() > 0) {
            loadImage(icon, ImageUrls.toSquareUrl(resTopic.getImgs().get(0), 120), R.drawable.ic_resource_topic);
        } else {
            loadImage(icon, null, R.drawable.ic_resource_topic);
        }
        title.setText(resTopic.getTitle());
        title.setVisibility(View.VISIBLE);
    }

    private void bindNote(Resource resource, ResNote resNote) {
        // Same rule as topics: first image or the note placeholder.
        if (resNote.getImgs() != null && resNote.getImgs().size() > 0) {
            loadImage(icon, ImageUrls.toSquareUrl(resNote.getImgs().get(0), 120), R.drawable.ic_resource_note);
        } else {
            loadImage(icon, null, R.drawable.ic_resource_note);
        }
        title.setText(resNote.getTitle());
        title.setVisibility(View.VISIBLE);
    }

    private void bindGroup(Resource resource, Group group) {
        // Folder flag 1 always shows the folder icon. Otherwise the logo's thumbnail is preferred,
        // then the first photo, then the default group head.
        if (group.getIsFolder() == 1) {
            loadResIcon(icon, R.drawable.ic_folder_private);
        } else {
            if (group.getLogo_img() != null) {
                loadImage(icon, ImageUrls.toSquareUrl(group.getLogo_img().getLitimg(), 120), com.elnoren.mobile.R.drawable.ic_group_head_item);
            } else if (group.getPhotoList() != null && group.getPhotoList().size() > 0) {
                loadImage(icon, ImageUrls.toSquareUrl(group.getPhotoList().get(0), 120), com.elnoren.mobile.R.drawable.ic_group_head_item);
            } else {
                loadResIcon(icon, com.elnoren.mobile.R.drawable.ic_group_head_item);
            }
        }
        title.setText(group.getName());
        title.setVisibility(View.VISIBLE);
        // Every group row carries the group tag, in the English variant when the UI language is
        // English.
        if(LanguageUtil.isEnglish()) {
            tag.setImageResource(com.elnoren.mobile.R.drawable.ic_record_group_en);
        }else {
            tag.setImageResource(com.elnoren.mobile.R.drawable.ic_record_group);
        }

        tag.setVisibility(View.VISIBLE);
    }

    private void bindNoteBook(Resource resource, NoteBook noteBook) {
        // Opened state 0 gets the 36dp folder icon and any other value gets ic_folder_private.
        if (noteBook.getOpenedState() == 0) {
            loadResIcon(icon, R.drawable.ic_folder_private_36dp);
        } else {
            loadResIcon(icon, R.drawable.ic_folder_private);
        }
        title.setText(noteBook.getName());
        title.setVisibility(View.VISIBLE);
    }

    private void bindMicroCourse(Resource resource, ResMicroCourse course) {
        loadImage(icon, course.getCover(), R.drawable.ic_resource_default);
        title.setText(course.getTitle());
        title.setVisibility(View.VISIBLE);
        boolean timeShown = false;
        // A formatting exception is printed and swallowed so the row still binds; timeShown then
        // stays false and the line after the try block hides the content view.
        try {
            if (course.getInsertTime() > 0) {
                String momentTime = TimeFormatter2.formatTime(course.getInsertTime());
                content.setText(momentTime);
                content.setVisibility(View.VISIBLE);
                timeShown = true;
            } else {
                content.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the try block, so the content view is visible only when a time was
        // formatted and set.
        content.setVisibility(timeShown ? View.VISIBLE : View.GONE);
    }

    private void bindNotice(Resource resource, ResNotice notice) {
        loadImage(icon, notice.getLogo(), R.drawable.ic_resource_default);
        // This local shadows the title field, hence the this.title calls. A blank title is
        // replaced by a fixed label for source type 0 or 1000, while any other source type keeps
        // the blank text.
        String title = notice.getTitle();
        if (CommonUtils2.isBlank(title)) {
            if (notice.getSourceType() == 0) {
                title = "未命名的通知";
            } else if (notice.getSourceType() == 1000) {
                title = "未命名的站内信涵";
            }
        }
        this.title.setText(title);
        this.title.setVisibility(View.VISIBLE);

        // The creator line is shown unconditionally, so an empty creator name leaves a visible
        // empty line.
        content.setText(notice.getCreaterName());
        content.setVisibility(View.VISIBLE);
    }

    private void bindExcellentCourse(Resource resource, ExcellentCourse excellentCourse) {
        loadImage(icon, excellentCourse.getImageurl(), R.drawable.ic_resource_default);
        title.setText(excellentCourse.getName());
        title.setVisibility(View.VISIBLE);

        // As with notices, the teacher line is made visible whatever its text.
        content.setText(excellentCourse.getTeacherfactor());
        content.setVisibility(View.VISIBLE);
    }

    /**
     * The icon is always the local live icon; a blank title gets a fixed label, and a blank
     * subtitle hides the content line.
     */
    private void bindLive(Resource resource, ResLive liveInfo) {
        loadResIcon(icon, com.elnoren.mobile.R.drawable.ic_resource_live);
        String title = liveInfo.getTitle();
        if (StringUtils3.isBlank(title)) {
            title = "直播";
        }
        this.title.setText(title);
        this.title.setVisibility(View.VISIBLE);

        String subTitle = liveInfo.getSubTitle();
        if (StringUtils3.isBlank(subTitle)) {
            this.content.setVisibility(View.GONE);
        } else {
            this.content.setText(subTitle);
            this.content.setVisibility(View.VISIBLE);
        }
    }

    private void bindCourseTask(Resource resource, ResCourseTask resCourseTask) {
        int activeType = resCourseTask.getActiveType();
        // Active type 2 shows the sign-in icon, 41 the slide icon, and any other value the generic
        // icon. The content line is always hidden for course tasks.
        if (activeType == 2) {
            loadResIcon(icon, com.elnoren.mobile.R.drawable.course_task_sign_in_normal);
        } else if (activeType == 41) {
            loadResIcon(icon, com.elnoren.mobile.R.drawable.ic_source_ppt);
        } else {
            loadResIcon(icon, R.drawable.ic_resource_default);
        }
        this.title.setText(resCourseTask.getTitle());
        this.title.setVisibility(View.VISIBLE);
        this.content.setVisibility(View.GONE);
    }

    /**
     * Makes the view visible before the load so a view hidden by reset can display the drawable.
     */
    private void loadResIcon(ImageView imageView, int resThumbId) {
        imageView.setVisibility(View.VISIBLE);
        Glide.with(context).load(resThumbId).into(imageView);
    }

    /**
     * The placeholder is set synchronously first, so the view is visible and no longer shows the
     * recycled row's old image. An empty URL ends there; otherwise the URL is converted to a 120px
     * square form and handed to ImageLoader2 with the same placeholder.
     */
    public void loadImage(ImageView imageView, String imgUrl, int placeholder) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(placeholder);
        if (StringUtils3.isEmpty(imgUrl)) {
            return;
        }
        imgUrl = ImageUrls.toSquareUrl(imgUrl, 120);
        ImageLoader2.loadImage(context, imgUrl, imageView, placeholder);
    }
}
