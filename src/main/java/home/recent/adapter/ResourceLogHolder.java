/*
 * Fills one row of the record list from a ResourceLog. bindData looks at the runtime type of the
 * Resource's contents object and passes it to a matching private binder. Each binder sets the
 * icon, the title and, where the data has one, a subtitle line or a tag image. The binders only
 * make views visible and never hide all of them, so reset() should run before each bindData on a
 * recycled holder to clear what the previous record left. Icons are loaded one of two ways:
 * loadImage shows a local placeholder and then loads a 120-pixel square URL, while loadImageRes
 * loads a drawable id through Glide.
 */
package home.recent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.ExcellentCourse;
import com.elnoren.mobile.R;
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
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.util2.LanguageUtil;
import app.cloud.upload.DalneTiaUtils;
import app.media.TimeFormatter2;

public class ResourceLogHolder extends RecyclerView.ViewHolder {

    public ImageView deleteIcon;

    public RoundedImageView iconView;
    public TextView createTagText;
    public ImageView videoTagIcon;
    public TextView titleText;
    public ImageView tagIcon;
    public TextView contentText;
    public ImageView optionIcon;

    /**
     * Taken from the item view. It is used for image loading and for reading string resources in
     * bindApp.
     */
    public Context context;

    public ResourceLogHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        initViews();
    }

    /**
     * The icon and title IDs come from the com.fanzhou R class, the rest from com.elnoren.mobile.
     * Both IDs must exist in the inflated layout, or the fields stay null and binding throws.
     */
    private void initViews() {
        deleteIcon = itemView.findViewById(R.id.iv_del);

        iconView = itemView.findViewById(com.fanzhou.R.id.iv_icon);
        createTagText = itemView.findViewById(R.id.tv_create_tag);
        videoTagIcon = itemView.findViewById(R.id.iv_video_tag);
        titleText = itemView.findViewById(com.fanzhou.R.id.tv_title);
        tagIcon = itemView.findViewById(R.id.iv_tag);
        contentText = itemView.findViewById(R.id.tv_content);
        optionIcon = itemView.findViewById(R.id.iv_option);
    }

    /**
     * log.getResource() must not be null. The first instanceof test that matches wins, so a
     * contents type that subclasses an earlier-checked class takes that earlier branch. Null
     * contents match no test and fall through to the unsupported row.
     */
    public void bindData(ResourceLog log, int position) {

        Resource resource = log.getResource();
        Object contents = resource.getContents();
        if (contents instanceof FolderInfo) {
            bindFolder(resource, (FolderInfo) contents);
        } else if (contents instanceof AppInfo) {
            bindApp(resource, (AppInfo) contents);
        } else if (contents instanceof RssChannelInfo) {
            bindRssChannel(resource, (RssChannelInfo) contents);
        } else if (contents instanceof Clazz) {
            bindClazz(resource, (Clazz) contents);
        } else if (contents instanceof Course) {
            bindCourse(resource, (Course) contents);
        } else if (contents instanceof ResVideo) {
            bindVideo(resource, (ResVideo) contents);
        } else if (contents instanceof ResWeb) {
            bindWeb(resource, (ResWeb) contents);
        } else if (contents instanceof Region) {
            bindRegion(resource, (Region) contents);
        } else if (contents instanceof YunPan) {
            bindYunPan(resource, (YunPan) contents);
        } else if (contents instanceof ResTopic) {
            bindTopic(resource, (ResTopic) contents);
        } else if (contents instanceof ResNote) {
            bindNote(resource, (ResNote) contents);
        } else if (contents instanceof Group) {
            bindGroup(resource, (Group) contents);
        } else if (contents instanceof NoteBook) {
            bindNoteBook(resource, (NoteBook) contents);
        } else if (contents instanceof ResMicroCourse) {
            bindMicroCourse(resource, (ResMicroCourse) contents);
        } else if (contents instanceof ResNotice) {
            bindNotice(resource, (ResNotice) contents);
        } else if (contents instanceof ExcellentCourse) {
            bindExcellentCourse(resource, (ExcellentCourse) contents);
        } else if (contents instanceof ResLive) {
            bindLive(resource, (ResLive) contents);
        } else if (contents instanceof ResCourseTask) {
            bindCourseTask(resource, (ResCourseTask) contents);
        } else {
            // The fallback row shows the default icon and the not-supported text. The subtitle and
            // tag views stay hidden.
            loadImageRes(iconView, com.fanzhou.R.drawable.ic_resource_default);
            titleText.setText(R.string.string_home_not_support);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The title's text color and compound drawables are restored here because bindRssChannel
     * attaches a play tag to the title. Without this, a recycled row would keep the tag.
     * deleteIcon is not touched.
     */
    public void reset() {
        iconView.setVisibility(View.GONE);
        createTagText.setVisibility(View.GONE);
        videoTagIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        contentText.setVisibility(View.GONE);
        tagIcon.setVisibility(View.GONE);
        optionIcon.setVisibility(View.GONE);
    }


    private void bindFolder(Resource resource, FolderInfo folder) {
        // For cataid 100000014 the folder shows its own logo, falling back to the default icon.
        // For every other cataid the icon depends only on share type: 0 and 3 give
        // ic_folder_private, while 2 and any other value give the 36dp variant.
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            String logoPath = folder.getLogopath();
            loadImage(iconView, logoPath, com.fanzhou.R.drawable.ic_resource_default);
            titleText.setText(folder.getFolderName());
            titleText.setVisibility(View.VISIBLE);
        } else {
            if (folder.getShareType() == 0) {
                loadImageRes(iconView, com.fanzhou.R.drawable.ic_folder_private);
            } else if (folder.getShareType() == 2) {
                loadImageRes(iconView, com.fanzhou.R.drawable.ic_folder_private_36dp);
            } else if (folder.getShareType() == 3) {
                loadImageRes(iconView, com.fanzhou.R.drawable.ic_folder_private);
            } else {
                loadImageRes(iconView, com.fanzhou.R.drawable.ic_folder_private_36dp);
            }
            titleText.setText(folder.getFolderName());
            titleText.setVisibility(View.VISIBLE);
        }
    }

    private void bindApp(Resource resource, AppInfo appInfo) {
        // The cataid is read from the AppInfo itself, not from the Resource, so the two can
        // differ.
        String cataId = appInfo.getCataId();

        titleText.setText(appInfo.getName());
        titleText.setVisibility(View.VISIBLE);

        String logoUrl = appInfo.getLogoUrl();
        String content = null;
        int localImageRes = com.fanzhou.R.drawable.ic_resource_default;
        // For these three cataids the placeholder is chosen by comparing the app id with "tushu"
        // and then with site ids held in string resources. The first match wins, and anything else
        // gets the default icon. None of these cataids set a subtitle.
        if (StringUtils3.isEqual(cataId, "0")
                || StringUtils3.isEqual(cataId, "100000009")
                || StringUtils3.isEqual(cataId, "100000003")) {
            if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {
                localImageRes = R.drawable.home_icon_bookshelf;
            } else if (StringUtils3.isEqual(appInfo.getAppId(),
                    context.getString(R.string.site_id_res_book_mark))) {
                localImageRes = R.drawable.ic_resource_bookmark;
            } else if (StringUtils3.isEqual(appInfo.getAppId(),
                    context.getString(R.string.site_id_res_course))) {
                localImageRes = R.drawable.ic_resource_course;
            } else if (StringUtils3.isEqual(appInfo.getAppId(),
                    context.getString(R.string.site_id_res_cloud))) {
                localImageRes = R.drawable.ic_resource_cloud;
            } else if (StringUtils3.isEqual(appInfo.getAppId(),
                    context.getString(R.string.site_id_res_down))) {
                localImageRes = R.drawable.img_downloadcenter;
            } else
                localImageRes = com.fanzhou.R.drawable.ic_resource_default;
        } else if (StringUtils3.isEqual(cataId, "100000001")) {
            content = appInfo.getAuthor();
            localImageRes = com.fanzhou.R.drawable.ic_resource_default;
        } else if (StringUtils3.isEqual(cataId, "100000006")) {
            content = appInfo.getUnit();
            localImageRes = com.fanzhou.R.drawable.ic_resource_default;
        }
        // The remote logo replaces the placeholder chosen above only when the URL is non-empty.
        loadImage(iconView, logoUrl, localImageRes);

        // An empty content leaves the subtitle in its reset state rather than hiding it here.
        if (!StringUtils3.isEmpty(content)) {
            contentText.setText(content);
            contentText.setVisibility(View.VISIBLE);
        }
    }

    private void bindRssChannel(Resource resource, RssChannelInfo rssChannel) {
        titleText.setText(rssChannel.getChannel());
        titleText.setVisibility(View.VISIBLE);
        int localImageRes = com.fanzhou.R.drawable.ic_resource_default;
        // Cataid 100000011 rows get the video tag and a label prefixed to the owner's name, shown
        // only when an owner is set. Cataid 100000012 rows get the audio placeholder and a play
        // tag to the right of the title. Any other cataid gets only the title and the default
        // icon.
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            String owner = rssChannel.getVideoOwner();
            titleText.setVisibility(View.VISIBLE);
            videoTagIcon.setVisibility(View.VISIBLE);

            if (StringUtils3.isEmpty(owner)) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText("讲师：" + owner);
            }
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            localImageRes = R.drawable.iv_audio_nomal;
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        }
        String logoUrl = rssChannel.getLogoUrl();
        // When the logo URL is empty, the channel's image URL is used instead. If both are empty,
        // loadImage shows only the placeholder.
        if (StringUtils3.isEmpty(logoUrl)) {
            logoUrl = rssChannel.getImgUrl();
        }
        loadImage(iconView, logoUrl, localImageRes);
    }

    private void bindClazz(Resource resource, Clazz clazz) {
        // clazz.course must not be null. Both branches show the course image and name, and they
        // differ only in the tag: cataid 100000032 gets the teach tag, and any other cataid gets
        // the course tag.
        String imageUrl = clazz.course.imageurl;
        if (StringUtils3.isEqual(resource.getCataid(), "100000032")) {
            loadImage(iconView, imageUrl, com.fanzhou.R.drawable.ic_resource_default);
            titleText.setText(clazz.course.name);
            titleText.setVisibility(View.VISIBLE);
            if (LanguageUtil.isEnglish()) {
                tagIcon.setImageResource(R.drawable.ic_record_teach_en);
            } else {
                tagIcon.setImageResource(R.drawable.ic_record_teach);
            }
            tagIcon.setVisibility(View.VISIBLE);
        } else {
            loadImage(iconView, imageUrl, com.fanzhou.R.drawable.ic_resource_default);
            titleText.setText(clazz.course.name);
            titleText.setVisibility(View.VISIBLE);
            if (LanguageUtil.isEnglish()) {
                tagIcon.setImageResource(R.drawable.ic_record_course_en);
            } else {
                tagIcon.setImageResource(R.drawable.ic_record_course);
            }
            tagIcon.setVisibility(View.VISIBLE);
        }
    }

    private void bindCourse(Resource resource, Course course) {
        String imageUrl = course.imageurl;
        loadImage(iconView, imageUrl, com.fanzhou.R.drawable.ic_resource_default);
        titleText.setText(course.name);
        titleText.setVisibility(View.VISIBLE);
        // A bare Course always gets the teach tag, never the course tag that bindClazz uses.
        if (LanguageUtil.isEnglish()) {
            tagIcon.setImageResource(R.drawable.ic_record_teach_en);
        } else {
            tagIcon.setImageResource(R.drawable.ic_record_teach);
        }
        tagIcon.setVisibility(View.VISIBLE);
    }

    private void bindVideo(Resource resource, ResVideo resVideo) {
        String imageUrl = resVideo.getImgUrl();
        loadImage(iconView, imageUrl, com.fanzhou.R.drawable.ic_resource_default);
        titleText.setText(resVideo.getTitle());
        titleText.setVisibility(View.VISIBLE);
        videoTagIcon.setVisibility(View.VISIBLE);

        // A row without a creator hides the subtitle. Otherwise the subtitle is the same fixed
        // label prefix used for RSS video owners, followed by the creator.
        String creator = resVideo.getCreator();
        if (StringUtils3.isEmpty(creator)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText("讲师：" + creator);
        }
    }

    private void bindWeb(Resource resource, ResWeb resWeb) {
        loadImage(iconView, resWeb.getResLogo(), R.drawable.ic_resource_webview);
        titleText.setText(resWeb.getResTitle());
        titleText.setVisibility(View.VISIBLE);

        // With no SourceConfig, the subtitle is never touched and keeps its reset state.
        SourceConfig sourceConfig = resWeb.getSourceConfig();
        if (sourceConfig != null) {
            String sourceDetail = sourceConfig.getSourceDetail();

            // A ready-made source detail is used as it is. Only a null one is rebuilt from the
            // config fields, and a cataid other than the two handled here leaves it empty.
            if (sourceDetail == null) {
                sourceDetail = "";
                // For cataid 100000001 the author and magazine name are joined with ".", and a
                // missing part drops the separator. Author "A" with magazine "M" gives "A.M", and
                // only "M" gives "M".
                if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000001")) {
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        sourceDetail = sourceDetail + sourceConfig.getAuthor();
                    }

                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        if (!StringUtils3.isEmpty(sourceDetail)) {
                            sourceDetail = sourceDetail + ".";
                        }
                        sourceDetail = sourceDetail + sourceConfig.getMagname();
                    }
                } else if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000006")) {
                    if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                        sourceDetail = sourceDetail + sourceConfig.getAuthor() + ".";
                    }

                    if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                        sourceDetail = sourceDetail + sourceConfig.getMagname() + ",";
                    }

                    if (!StringUtils3.isEmpty(sourceConfig.getYear())) {
                        sourceDetail = sourceDetail + sourceConfig.getYear();
                    }

                    if (!StringUtils3.isEmpty(sourceConfig.getIssue())) {
                        sourceDetail = sourceDetail + "(" + sourceConfig.getIssue() + ")";
                    }
                    if (!StringUtils3.isEmpty(sourceConfig.getPage())) {
                        if (!StringUtils3.isEmpty(sourceDetail)) {
                            sourceDetail = sourceDetail + ":";
                        }

                        sourceDetail = sourceDetail + sourceConfig.getPage() + ".";
                    }
                }
            }

            // A blank result, including the empty string built for other cataids, falls back to
            // the web resource's content text.
            if (CommonUtils2.isBlank(sourceDetail)) {
                sourceDetail = resWeb.getResContent();
            }

            if (StringUtils3.isEmpty(sourceDetail)) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(sourceDetail);
            }
        }
    }

    private void bindRegion(Resource resource, Region region) {
        String appLogo = region.getAppLogo();
        loadImage(iconView, appLogo, com.fanzhou.R.drawable.ic_resource_default);
        titleText.setText(region.getName());
        titleText.setVisibility(View.VISIBLE);

        String creatorId = region.getCreatorId();
        // The "created" tag appears only when the region's creator id equals the puid of the
        // account held by AccountManager.
        if (StringUtils3.isEqual(creatorId, AccountManager.getInstance().getAccount().getPuid())) {
            createTagText.setVisibility(View.VISIBLE);
        }
    }

    private void bindYunPan(Resource resource, YunPan cloudFile) {
        // A thumbnail is loaded over the generic file placeholder. Without one, the icon is the
        // type-specific resource returned by DalneTiaUtils.getFileIconRes, loaded directly.
        if (!StringUtils3.isEmpty(cloudFile.getThumbnail())) {
            loadImage(iconView, cloudFile.getThumbnail(), R.drawable.ic_default_file);
        } else {
            int fileIconRes = DalneTiaUtils.getFileIconRes(context, cloudFile);
            loadImageRes(iconView, fileIconRes);
        }
        titleText.setText(cloudFile.getName());
        titleText.setVisibility(View.VISIBLE);
    }

    private void bindTopic(Resource resource, ResTopic topic) {
        // Only the first image is used. A null or empty image list passes a null URL, so loadImage
        // shows just the topic placeholder.
        if (topic.getImgs() != null && !topic.getImgs().isEmpty()) {
            String imgUrl = ImageUrls.toSquareUrl(topic.getImgs().get(0), 120);
            loadImage(iconView, imgUrl, com.fanzhou.R.drawable.ic_resource_topic);
        } else {
            loadImage(iconView, null, com.fanzhou.R.drawable.ic_resource_topic);
        }

        titleText.setText(topic.getTitle());
        titleText.setVisibility(View.VISIBLE);
    }

    private void bindNote(Resource resource, ResNote note) {
        // Same image handling as bindTopic, but with the note placeholder.
        if (note.getImgs() != null && !note.getImgs().isEmpty()) {
            String imgUrl = ImageUrls.toSquareUrl(note.getImgs().get(0), 120);
            loadImage(iconView, imgUrl, com.fanzhou.R.drawable.ic_resource_note);
        } else {
            loadImage(iconView, null, com.fanzhou.R.drawable.ic_resource_note);
        }

        titleText.setText(note.getTitle());
        titleText.setVisibility(View.VISIBLE);
    }

    private void bindGroup(Resource resource, Group group) {
        // A group marked as a folder (isFolder 1) shows a folder icon. Otherwise the icon comes
        // from its logo's thumbnail, then from its first photo, and finally from the default group
        // head.
        if (group.getIsFolder() == 1) {
            loadImageRes(iconView, com.fanzhou.R.drawable.ic_folder_private);
        } else {
            if (group.getLogo_img() != null) {
                String imgUrl = ImageUrls.toSquareUrl(group.getLogo_img().getLitimg(), 120);
                loadImage(iconView, imgUrl, R.drawable.ic_group_head_item);
            } else if (group.getPhotoList() != null && !group.getPhotoList().isEmpty()) {
                String imgUrl = ImageUrls.toSquareUrl(group.getPhotoList().get(0), 120);
                loadImage(iconView, imgUrl, R.drawable.ic_group_head_item);
            } else {
                loadImageRes(iconView, R.drawable.ic_group_head_item);
            }
        }
        titleText.setText(group.getName());
        titleText.setVisibility(View.VISIBLE);
        if (LanguageUtil.isEnglish()) {
            tagIcon.setImageResource(R.drawable.ic_record_group_en);
        } else {
            tagIcon.setImageResource(R.drawable.ic_record_group);
        }
        tagIcon.setVisibility(View.VISIBLE);
    }

    private void bindNoteBook(Resource resource, NoteBook book) {
        // Opened state 0 shows the 36dp folder icon, and any other state shows ic_folder_private.
        // This is the reverse of how bindFolder maps share type 0.
        if (book.getOpenedState() == 0)
            loadImageRes(iconView, com.fanzhou.R.drawable.ic_folder_private_36dp);
        else
            loadImageRes(iconView, com.fanzhou.R.drawable.ic_folder_private);
        titleText.setText(book.getName());
        titleText.setVisibility(View.VISIBLE);
    }

    private void bindMicroCourse(Resource resource, ResMicroCourse microCourse) {
        loadImage(iconView, microCourse.getCover(), com.fanzhou.R.drawable.ic_resource_default);
        titleText.setText(microCourse.getTitle());
        titleText.setVisibility(View.VISIBLE);

        // A non-positive insert time hides the subtitle. If formatting throws, the exception is
        // printed and the subtitle keeps whatever state it had before.
        try {
            if (microCourse.getInsertTime() > 0) {
                String time = TimeFormatter2.formatTime(microCourse.getInsertTime());
                contentText.setText(time);
                contentText.setVisibility(View.VISIBLE);
            } else {
                contentText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindNotice(Resource resource, ResNotice notice) {
        loadImage(iconView, notice.getLogo(), com.fanzhou.R.drawable.ic_resource_default);
        String title = notice.getTitle();
        // A blank title is replaced with a fixed placeholder only for source types 0 and 1000. Any
        // other source type keeps the blank title.
        if (CommonUtils2.isBlank(title)) {
            if (notice.getSourceType() == 0) {
                title = "未命名的通知";
            } else if (notice.getSourceType() == 1000) {
                title = "未命名的站内信涵";
            }
        }
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);

        // The creator name is shown even when it is empty, unlike the subtitles of the other
        // binders.
        contentText.setText(notice.getCreaterName());
        contentText.setVisibility(View.VISIBLE);
    }

    private void bindExcellentCourse(Resource resource, ExcellentCourse excellentCourse) {
        loadImage(iconView, excellentCourse.getImageurl(), com.fanzhou.R.drawable.ic_resource_default);
        titleText.setText(excellentCourse.getName());
        titleText.setVisibility(View.VISIBLE);

        // The teacher field is shown unconditionally, even when it is empty.
        contentText.setText(excellentCourse.getTeacherfactor());
        contentText.setVisibility(View.VISIBLE);
    }

    private void bindLive(Resource resource, ResLive resLive) {
        loadImageRes(iconView, R.drawable.ic_resource_live);
        String title = resLive.getTitle();
        // A blank title falls back to fixed text, while a blank subtitle hides the subtitle line.
        if (StringUtils3.isBlank(title)) {
            title = "直播";
        }
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);

        String subTitle = resLive.getSubTitle();
        if (StringUtils3.isBlank(subTitle)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setText(subTitle);
            contentText.setVisibility(View.VISIBLE);
        }
    }

    private void bindCourseTask(Resource resource, ResCourseTask resCourseTask) {
        // Active type 2 uses the sign-in icon and 41 uses the slide icon. Every other type gets
        // the default icon. The subtitle is always hidden for course tasks.
        int activeType = resCourseTask.getActiveType();
        if (activeType == 2) {
            loadImageRes(iconView, R.drawable.course_task_sign_in_normal);
        } else if (activeType == 41) {
            loadImageRes(iconView, R.drawable.ic_source_ppt);
        } else {
            loadImageRes(iconView, com.fanzhou.R.drawable.ic_resource_default);
        }
        titleText.setText(resCourseTask.getTitle());
        titleText.setVisibility(View.VISIBLE);

        contentText.setVisibility(View.GONE);
    }

    /**
     * The view is made visible first because reset() hides it. The drawable id is boxed so Glide
     * treats it as a resource id rather than a model of another type.
     */
    private void loadImageRes(ImageView view, int imageRes) {
        view.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(context).load(Integer.valueOf(imageRes)).into(view);
    }

    /**
     * The placeholder is set synchronously, so the icon shows something even when the URL is empty
     * or the load fails. A non-empty URL is turned into its 120-pixel square form before being
     * handed to ImageLoader2 together with the same placeholder.
     */
    public void loadImage(ImageView ivIcon, String imgUrl, int localImageRes) {
        ivIcon.setVisibility(View.VISIBLE);
        ivIcon.setImageResource(localImageRes);
        if (StringUtils3.isEmpty(imgUrl))
            return;

        imgUrl = ImageUrls.toSquareUrl(imgUrl, 120);

        ImageLoader2.load(context, imgUrl, ivIcon, localImageRes);
    }
}
