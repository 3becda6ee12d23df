/*
 * Feeds a RecyclerView with a list of course resources, drawing each row either as a folder or as
 * a typed resource. getItemViewType picks the row kind from each item's cataid, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. For resource rows it converts the
 * Resource through ResourceClassBridge and hands the result to the bind method matching its
 * concrete class. Rows of both kinds share one selection path: when selectMode is on, a checkbox
 * asks the OnResourceSelectListener for its state and reports changes back to it. The adapter
 * holds the caller's list and mode flags and reads them again on every bind.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.util2.ImageUrls;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.FileSizeFormatter;
import app.course.list.ResourceUtils;
import app.media.ListUtils;
import app.media.TimeFormatter2;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the caller's resource list by reference, so changes to that list appear only after the
 * caller notifies the adapter.
 */
public class CourseResourceDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 资源选择的监听器
     */
    public interface OnResourceSelectListener {

        // 选择状态变化时回调
        void onCheckedChanged(boolean isChecked, Resource resource);

        // 判断是否被选中的接口
        boolean isSelected(Resource resource);

        /**
         * Called from the related link, which onBindViewHolder shows only on rows whose cataid
         * equals "100000001".
         */
        void onRelatedClick(Resource resource);
    }

    /**
     * 显示类型
     */
    public enum ViewType {
        /**
         * getItemViewType and onCreateViewHolder both use these ordinals as the integer view
         * types, so the two sides stay consistent even if the constants are reordered.
         */
        TYPE_FOLDER,    //文件夹
        TYPE_RESOURCE,  //资源
    }

    /**
     * Holds the views of a folder row, looked up once when the row is inflated so rebinding a
     * recycled row needs no further lookups.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout clickLayout;
        public TextView nameText;
        public ImageView folderImage;
        public TextView descText;
        public CheckBox checkBox;

        public FolderViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(com.elnoren.mobile.R.id.nameTv);
            clickLayout = itemView.findViewById(com.elnoren.mobile.R.id.clickLayout);
            folderImage = itemView.findViewById(com.elnoren.mobile.R.id.folderIv);
            descText = itemView.findViewById(com.elnoren.mobile.R.id.descTv);
            checkBox = (CheckBox) itemView.findViewById(com.elnoren.mobile.R.id.cb_selector);
        }
    }

    /**
     * Holds the views of a resource row; each bind clears them first through clearResource,
     * because a recycled holder still shows the previous row.
     */
    public class ResourceViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;      //名称
        public TextView descText;      //描述 时间等
        public RoundedImageView typeImage;  //缩略图
        public TextView creatorText;   //我创建的标签
        public CheckBox checkBox;      //选择框，做选择时会用到
        public TextView relatedText;   //记录关联的内容

        public ResourceViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(com.elnoren.mobile.R.id.nameTv);
            descText = itemView.findViewById(com.elnoren.mobile.R.id.descTv);
            typeImage = itemView.findViewById(com.elnoren.mobile.R.id.typeIv);
            creatorText = itemView.findViewById(com.elnoren.mobile.R.id.myCreateTv);
            relatedText = itemView.findViewById(com.elnoren.mobile.R.id.tv_related);
            checkBox = (CheckBox) itemView.findViewById(com.elnoren.mobile.R.id.cb_selector);
        }
    }

    /**
     * Used to inflate layouts, read string resources and load images in every bind.
     */
    public Context context;
    /**
     * The same list object the caller passed in; positions given to every accessor index straight
     * into it, so an out-of-range position throws.
     */
    public List<Resource> resources;               //列表数据
    /**
     * May be null; the checkbox binders then show the box but attach no listener, and the related
     * link click does nothing.
     */
    public OnResourceSelectListener selectListener;   //选择控制器
    public boolean selected;
    /**
     * Read only while a row is bound, so a change takes effect on rows that are bound again after
     * it.
     */
    public boolean selectMode = false;

    /**
     * 构造函数
     */
    public CourseResourceDataAdapter(Context context, List<Resource> resources) {

        // Only stores the two arguments; no view work happens until the RecyclerView asks for
        // holders.
        this.context = context;
        this.resources = resources;

    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 获取指定位置的数据id
     */
    public String getDataIdAt(int position) {
        // Reads the id from the raw Resource, so it works for folder and resource rows alike.
        return resources.get(position).getDataId();
    }

    /**
     * 获取指定位置的数据名称
     */
    public String getDataNameAt(int position) {
        return resources.get(position).getDataName();
    }

    /**
     * Precondition: the position must hold a folder (see isFolderAt), or the cast to FolderInfo
     * throws ClassCastException.
     */
    public long getFolderCfid(int position) {
        Object object = ResourceClassBridge.toResourceInfo(resources.get(position));
        return ((FolderInfo) object).getCfid();
    }

    /**
     * The count follows the live list, so items added to or removed from it change the count with
     * no copy to refresh.
     */
    @Override
    public int getItemCount() {
        return resources.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The cataid alone decides the row kind; a null or empty cataid always gives a resource
        // row.
        String cataid = resources.get(position).getCataid();

        // Only a cataid equal to "100000017", compared ignoring case, makes a folder row;
        // isFolderAt repeats this same test.
        if (!StringUtils3.isEmpty(cataid) && cataid.equalsIgnoreCase("100000017")) {
            return ViewType.TYPE_FOLDER.ordinal();
        }

        return ViewType.TYPE_RESOURCE.ordinal();

    }

    /**
     * Has the same precondition as getFolderCfid: a non-folder item fails the cast to FolderInfo.
     */
    public String getFolderIsOpen(int position) {
        FolderInfo folderInfo = (FolderInfo) ResourceClassBridge.toResourceInfo(resources.get(position));
        return folderInfo.getIsOpen();
    }

    /**
     * 判断是否为文件夹
     */
    public boolean isFolderAt(int position) {
        // Like getItemViewType, a null or empty cataid is not a folder.
        String cataid = resources.get(position).getCataid();
        return !StringUtils3.isEmpty(cataid) && cataid.equalsIgnoreCase("100000017");
    }

    /**
     * Picks the branch by the holder's class, not by the view type, relying on onCreateViewHolder
     * having built the matching holder for each type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof FolderViewHolder) {

            FolderViewHolder folderVh = (FolderViewHolder) holder;
            // The tag stores this row's position on the click layout, so any code reading the tag
            // gets the position this holder was last bound to.
            folderVh.clickLayout.setTag(position);

            final Resource resource = resources.get(position);
            // The folder data comes from ResourceUtils here, while getFolderCfid and
            // getFolderIsOpen convert through ResourceClassBridge.
            FolderInfo folderInfo = ResourceUtils.getFolderInfo(resource);

            // 显示文件夹名称
            folderVh.nameText.setText(folderInfo.getFolderName());

            // 显示文件夹的描述
            folderVh.descText.setVisibility(View.GONE);
            // The isOpen value picks the icon and label: "-2" gives the ic_folder_private icon and
            // bookCollections_Private text, "-1" gives share_to_teacher, and any other value,
            // including empty or null, gives topic_permissions with the shared-folder icon.
            if (!StringUtils3.isEmpty(folderInfo.getIsOpen()) && folderInfo.getIsOpen().equals("-2")) {
                folderVh.descText.setVisibility(View.VISIBLE);
                folderVh.folderImage.setImageResource(R.drawable.ic_folder_private);
                folderVh.descText.setText(context.getResources().getString(com.elnoren.mobile.R.string.bookCollections_Private));
            } else if (!StringUtils3.isEmpty(folderInfo.getIsOpen()) && folderInfo.getIsOpen().equals("-1")) {
                folderVh.folderImage.setImageResource(R.drawable.ic_cloud_share_folder);
                folderVh.descText.setVisibility(View.VISIBLE);
                folderVh.descText.setText(context.getResources().getString(com.elnoren.mobile.R.string.share_to_teacher));
            } else {
                folderVh.folderImage.setImageResource(R.drawable.ic_cloud_share_folder);
                folderVh.descText.setVisibility(View.VISIBLE);
                folderVh.descText.setText(context.getResources().getString(com.elnoren.mobile.R.string.topic_permissions));
            }
            // As on the resource row, the old check listener is cleared first, so setChecked
            // on a recycled holder does not fire the previous row's listener.
            bindFolderCheckBox(folderVh, resource, folderInfo);


        } else if (holder instanceof ResourceViewHolder) {

            // The later steps all write into this holder, so clearResource has to run first or a
            // recycled row could keep its earlier name, icon or description.
            final ResourceViewHolder resourceVh = (ResourceViewHolder) holder;

            //清空数据
            clearResource(resourceVh);

            final Resource resource = resources.get(position);
            // A resource with no cataid is shown with only the cleared placeholder content.
            if (StringUtils3.isEmpty(resource.getCataid())) {
                // Returning here skips the content binding; the related link is hidden and the
                // select checkbox is still bound.
                resourceVh.relatedText.setVisibility(View.GONE);
                bindResourceCheckBox(resourceVh, resource);
                return;
            }

            //我创建的标签默认隐藏
            resourceVh.creatorText.setVisibility(View.GONE);

            // The converted object's class, not the cataid, selects the binder; an object that
            // matches none of the checks leaves the row in its cleared state.
            Object object = ResourceClassBridge.toResourceInfo(resource);

            if (object instanceof ResWeb) {
                bindWeb(resourceVh, (ResWeb) object, resource);
            } else if (object instanceof AppInfo) {
                bindApp(resourceVh, (AppInfo) object, resource);
            } else if (object instanceof RssChannelInfo) {
                bindRss(resourceVh, resource, (RssChannelInfo) object);
            } else if (object instanceof Clazz) {
                bindClazz(resourceVh, (Clazz) object, resource);
            } else if (object instanceof Course) {
                bindCourse(resourceVh, (Course) object, resource);
            } else if (object instanceof ResVideo) {
                bindVideo(resourceVh, (ResVideo) object, resource);
            } else if (object instanceof Region) {
                bindRegion(resourceVh, (Region) object, resource);
            } else if (object instanceof YunPan) {
                bindYunPan(resourceVh, (YunPan) object, resource);
            } else if (object instanceof ResTopic) {
                bindTopic(resourceVh, (ResTopic) object, resource);
            } else if (object instanceof ResNote) {
                bindNote(resourceVh, (ResNote) object, resource);
            } else if (object instanceof ResMicroCourse) {
                bindMicroCourse(resourceVh, (ResMicroCourse) object, resource);
            }

            // Runs after the type binder so the related link is set for every converted type;
            // other cataids hide it, since a recycled row may have shown it.
            if (StringUtils3.equals(resource.getCataid(), "100000001")) {
                resourceVh.relatedText.setVisibility(View.VISIBLE);
                // A new listener is attached at each bind so it captures this row's resource
                // rather than that of the row the holder showed before.
                resourceVh.relatedText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != selectListener) {
                            selectListener.onRelatedClick(resource);
                        }
                    }
                });
            } else {
                resourceVh.relatedText.setVisibility(View.GONE);
            }

            bindResourceCheckBox(resourceVh, resource);
        }
    }

    //是否是选择模式
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setSelectListener(OnResourceSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType only ever returns these two ordinals, so one of these two branches is
        // always taken for types this adapter produced.
        if (viewType == ViewType.TYPE_FOLDER.ordinal()) {
            View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_student_course_data_type_folder, parent, false);
            return new FolderViewHolder(view);
        } else if (viewType == ViewType.TYPE_RESOURCE.ordinal()) {
            View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_student_course_data_type_resource, parent, false);
            return new ResourceViewHolder(view);
        }

        return null;
    }

    /**
     * 文件夹选择框判断绑定
     */
    private void bindFolderCheckBox(FolderViewHolder folderVh, final Resource resource, FolderInfo folderInfo) {
        // In select mode the folder checkbox is shown, so a folder can be ticked from the row.
        folderVh.checkBox.setOnCheckedChangeListener(null);
        // Outside select mode the box is only hidden; its checked state and listener are left as
        // they are.
        if (selectMode) {
            folderVh.checkBox.setVisibility(View.VISIBLE);
            if (selectListener != null) {
                // Checked state is pulled from the listener on each bind instead of stored in the
                // row, since holders are reused for other positions.
                boolean isSelected = selectListener.isSelected(resource);
                folderVh.checkBox.setEnabled(true);
                folderVh.checkBox.setChecked(isSelected);
                folderVh.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
                folderVh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Runs only on changes made after this bind, because setChecked above ran
                        // before this listener was attached.
                        selectListener.onCheckedChanged(isChecked, resource);
                    }
                });
            }
        } else {
            folderVh.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * 资源选择绑定
     */
    private void bindResourceCheckBox(ResourceViewHolder resourceVh, final Resource resource) {
        // Clearing first keeps setChecked below from calling the listener left from the holder's
        // previous row, which would report a change for the wrong resource.
        resourceVh.checkBox.setOnCheckedChangeListener(null);//清空原有监听
        if (selectMode) {
            resourceVh.checkBox.setVisibility(View.VISIBLE);
            if (selectListener != null) {
                // As in bindFolderCheckBox, the listener is the source of truth, so scrolling a
                // row off and back on restores its tick.
                boolean isSelected = selectListener.isSelected(resource);
                resourceVh.checkBox.setEnabled(true);
                resourceVh.checkBox.setChecked(isSelected);
                resourceVh.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
                resourceVh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        selectListener.onCheckedChanged(isChecked, resource);
                    }
                });


            }
        } else {
            resourceVh.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定微课
     */
    private void bindMicroCourse(ResourceViewHolder resourceVh, final ResMicroCourse microCourse, Resource resource) {
        // The row title comes from the generic Resource, not from the micro course object.
        resourceVh.nameText.setText(resource.getDataName());
        resourceVh.descText.setVisibility(View.VISIBLE);
        // The try covers only the time formatting; on an exception the description stays visible
        // but blank from clearResource, and the cover below is still loaded.
        try {
            long microTime = microCourse.getInsertTime();
            // A zero or negative insert time hides the description instead of formatting it.
            if (microTime > 0) {
                String date = TimeFormatter2.format(microTime);
                resourceVh.descText.setText(date);
                resourceVh.descText.setVisibility(View.VISIBLE);
            } else {
                resourceVh.descText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same default drawable is passed twice, once as the loading placeholder and once for
        // a failed load.
        ImageLoader2.display(context, microCourse.getCover(), resourceVh.typeImage, R.drawable.ic_resource_default, R.drawable.ic_resource_default);
    }

    /**
     * 网页数据绑定
     */
    private void bindWeb(ResourceViewHolder resourceVh, final ResWeb web, Resource resource) {

        resourceVh.nameText.setText(resource.getDataName());
        // Web rows never show a description line.
        resourceVh.descText.setVisibility(View.GONE);
        // The logo URL goes through ImageUrls.toSquareUrl before loading, with the web-link icon
        // as fallback.
        ImageLoader2.display(context, ImageUrls.toSquareUrl(web.getResLogo(), 120), resourceVh.typeImage, com.elnoren.mobile.R.drawable.ic_resource_web_link);
    }

    /**
     * 应用数据绑定
     */
    private void bindApp(ResourceViewHolder resourceVh, final AppInfo app, Resource resource) {

        // When the current account's puid matches the author puid in otherConfigs, ignoring case,
        // the "my creation" label is shown; apps with no otherConfigs never show it.
        resourceVh.nameText.setText(resource.getDataName());
        resourceVh.descText.setVisibility(View.VISIBLE);
        resourceVh.descText.setText(app.getAuthor());
        // 显示我创建的标签
        if (app.getOtherConfigs() != null && AccountManager.getInstance().getAccount().getPuid().equalsIgnoreCase(app.getOtherConfigs().getAuthorPuid())) {
            resourceVh.creatorText.setVisibility(View.VISIBLE);
        } else {
            resourceVh.creatorText.setVisibility(View.GONE);
        }
        // The fallback logo is picked before the load: appId "tushu" gets the bookshelf icon,
        // cataId "100000001" or "100000006" gets the default app icon, and anything else keeps
        // resource_logo_default.
        int defaultLogo = com.elnoren.mobile.R.drawable.resource_logo_default;
        if (StringUtils3.equals(app.getAppId(), "tushu")) {
            defaultLogo = com.elnoren.mobile.R.drawable.home_icon_bookshelf;
        } else if (StringUtils3.equals(app.getCataId(), "100000001") || StringUtils3.equals(app.getCataId(), "100000006")) {
            defaultLogo = R.drawable.ic_elnoren_default;
        }

        ImageLoader2.display(context, ImageUrls.toSquareUrl(app.getLogoUrl(), 120), resourceVh.typeImage, defaultLogo);
    }

    /**
     * rss数据绑定
     *
     * @param resourceVh rss view holder
     * @param channel    rss channel
     */
    private void bindRss(ResourceViewHolder resourceVh, final Resource resource, RssChannelInfo channel) {

        // The description starts as the channel's category name; the cataid checks below may
        // replace it.
        resourceVh.nameText.setText(resource.getDataName());
        resourceVh.descText.setVisibility(View.VISIBLE);
        resourceVh.descText.setText(channel.getCataName());

        // A blank logo URL falls back to the channel's image URL before the square URL is built.
        String logoUrl = channel.getLogoUrl();
        if (StringUtils3.isBlank(logoUrl)) {
            logoUrl = channel.getImgUrl();
        }
        String logoSquareUrl = ImageUrls.toSquareUrl(logoUrl, 120);

        // Cataid "100000011" adds a play tag after the name and shows the video owner; "100000012"
        // adds the same tag, shows the episode count and uses the audio fallback icon.
        if (StringUtils3.equals(resource.getCataid(), "100000011")) {
            resourceVh.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            resourceVh.descText.setText(channel.getVideoOwner());
            resourceVh.descText.setVisibility(View.VISIBLE);
            ImageLoader2.display(context, logoSquareUrl, resourceVh.typeImage, R.drawable.ic_elnoren_default);
        } else if (StringUtils3.equals(resource.getCataid(), "100000012")) {
            resourceVh.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            // For example, an episode count of 12 shows "共12集".
            resourceVh.descText.setText("共" + channel.getEpisode() + "集");
            resourceVh.descText.setVisibility(View.VISIBLE);
            ImageLoader2.display(context, logoSquareUrl, resourceVh.typeImage, com.elnoren.mobile.R.drawable.iv_audio_nomal);
        } else {
            ImageLoader2.display(context, logoSquareUrl, resourceVh.typeImage, R.drawable.ic_elnoren_default);
        }
    }

    /**
     * 视频数据绑定
     */
    private void bindVideo(ResourceViewHolder resourceVh, ResVideo video, Resource resource) {
        // Unlike most binders this one loads through Glide directly, with no fallback drawable.
        resourceVh.nameText.setText(resource.getDataName());
        resourceVh.descText.setVisibility(View.VISIBLE);
        resourceVh.descText.setText(video.getCreator());
        Glide.with(context).load(video.getImgUrl()).into(resourceVh.typeImage);
    }

    /**
     * 文件夹数据绑定
     */
    private void bindFolder(ResourceViewHolder resourceVh, FolderInfo folder) {
        // Fills only the name and image of a resource-style holder; folder rows themselves are
        // bound in onBindViewHolder.
        resourceVh.nameText.setText(folder.getFolderName());
        Glide.with(context).load(folder.getLogopath()).into(resourceVh.typeImage);
    }

    /**
     * 云盘数据绑定
     */
    private void bindYunPan(ResourceViewHolder resourceVh, YunPan pan, Resource resource) {

        resourceVh.nameText.setText(resource.getDataName());
        // An empty size leaves the description hidden from clearResource.
        if (!StringUtils3.isEmpty(pan.getSize())) {
            resourceVh.descText.setVisibility(View.VISIBLE);
            // Digit-only sizes are parsed and formatted; anything else, such as "1.5MB", is shown
            // exactly as given.
            if (isNumeric(pan.getSize())) {
                double size = Double.parseDouble(pan.getSize());
                // A parsed size of 0 sets no text, so the line shows visible but empty after
                // clearResource; for "2048" the text is whatever
                // FileSizeFormatter.formatSize(2048.0) returns.
                if (size != 0) {
                    resourceVh.descText.setText(FileSizeFormatter.formatSize(size));
                }
            } else {
                resourceVh.descText.setText(pan.getSize());
            }
        }

        // The file-type icon is the fallback drawable for the load below.
        int fileIcon = DalneTiaUtils.getFileIconRes(context, pan);

        String fileThumnail = pan.getThumbnail();
        String logoUrl = "";
        // Only image or video files with a non-blank thumbnail get a thumbnail URL, built by
        // replaceOriginWithSize; other files keep the empty URL and so depend on fileIcon.
        if ((DalneTiaUtils.isImageFile(pan) || DalneTiaUtils.isVideoFile(pan)) && !StringUtils3.isBlank(fileThumnail)) {
            logoUrl = DalneTiaUtils.replaceOriginWithSize(fileThumnail, 100, 100, 50);
        }
        ImageLoader2.display(context, logoUrl, resourceVh.typeImage, fileIcon);

    }

    /**
     * 判断字符串是否全是数字
     */
    private boolean isNumeric(String str) {
        // The pattern allows zero or more digits, so signs, decimals and spaces fail; callers
        // check for an empty string before calling.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 笔记数据绑定
     */
    private void bindNote(ResourceViewHolder resourceVh, ResNote note, Resource resource) {

        // The title is set first and the resource name after it, so a non-empty resource name wins
        // and the title is used only when that name is empty.
        if (!StringUtils3.isEmpty(note.getTitle())) {
            resourceVh.nameText.setText(note.getTitle());
        }

        if (!StringUtils3.isEmpty(resource.getDataName())) {
            resourceVh.nameText.setText(resource.getDataName());
        }

        // The creator name, when present, fills the description; otherwise the line is hidden.
        if (!StringUtils3.isEmpty(note.getCreaterName())) {
            resourceVh.descText.setVisibility(View.VISIBLE);
            resourceVh.descText.setText(note.getCreaterName());
        } else {
            resourceVh.descText.setVisibility(View.GONE);
        }

        // Only the first image is used as the thumbnail; with no images the note icon is set
        // directly with no load.
        if (!ListUtils.isEmpty(note.getImgs())) {
            String logoUrl = ImageUrls.toSquareUrl(note.getImgs().get(0), 120);
            ImageLoader2.display(context, logoUrl, resourceVh.typeImage, R.drawable.ic_resource_note_40dp);
        } else {
            resourceVh.typeImage.setImageResource(R.drawable.ic_resource_note_40dp);
        }
    }


    /**
     * 话题数据绑定
     */
    private void bindTopic(ResourceViewHolder resourceVh, ResTopic topic, Resource resource) {

        // Topic rows never set a description, so it stays hidden from clearResource.
        resourceVh.nameText.setText(resource.getDataName());

        // As for notes, the first image, when any exist, becomes the thumbnail; otherwise the
        // topic icon is set directly.
        if (topic.getImgs() != null && topic.getImgs().size() > 0) {
            String logoUrl = ImageUrls.toSquareUrl(topic.getImgs().get(0), 120);
            ImageLoader2.display(context, logoUrl, resourceVh.typeImage, R.drawable.ic_resource_topic_40dp);
        } else {
            resourceVh.typeImage.setImageResource(R.drawable.ic_resource_topic_40dp);
        }
    }

    /**
     * Region数据绑定
     */
    private void bindRegion(ResourceViewHolder resourceVh, Region region, Resource resource) {

        // The row title is the resource name, while the region's own name goes in the description.
        resourceVh.nameText.setText(resource.getDataName());

        resourceVh.descText.setVisibility(View.VISIBLE);
        resourceVh.descText.setText(region.getName());

        // The region's app logo is loaded as a square URL, with the default icon as fallback.
        ImageLoader2.display(context, ImageUrls.toSquareUrl(region.getAppLogo(), 120), resourceVh.typeImage, R.drawable.ic_elnoren_default);

    }

    /**
     * 课程数据绑定
     */
    private void bindCourse(ResourceViewHolder resourceVh, Course course, Resource resource) {

        // Course rows show only name and cover; the description stays hidden from clearResource.
        resourceVh.nameText.setText(resource.getDataName());
        ImageLoader2.display(context, ImageUrls.toSquareUrl(course.imageurl, 120), resourceVh.typeImage, R.drawable.ic_elnoren_default);

    }

    /**
     * 班级数据绑定
     */
    private void bindClazz(ResourceViewHolder resourceVh, Clazz clazz, Resource resource) {
        resourceVh.nameText.setText(resource.getDataName());
        // Reads the cover through the class's nested course, so that course must be non-null here
        // or this line throws NullPointerException.
        ImageLoader2.display(context, ImageUrls.toSquareUrl(clazz.course.imageurl, 120), resourceVh.typeImage, R.drawable.ic_elnoren_default);
    }

    /**
     * 清空数据
     */
    private void clearResource(ResourceViewHolder viewHolder) {

        // Resets every view that a type binder may change, including the compound drawable bindRss
        // adds, so each binder only has to set what it uses.
        viewHolder.nameText.setText("");
        viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.descText.setVisibility(View.GONE);
        viewHolder.descText.setText("");
        // This placeholder stays when the binder loads no image or the load has not finished yet.
        viewHolder.typeImage.setImageResource(com.elnoren.mobile.R.drawable.icon_att_pic);
    }


}
