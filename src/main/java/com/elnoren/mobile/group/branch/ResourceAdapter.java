/*
 * Feeds a RecyclerView with a list of Resource rows followed by any appended footer views.
 * getItemViewType picks the folder layout for cataid "100000017", the general resource layout for
 * other resources, and a separate type for each footer. onCreateViewHolder inflates the matching
 * layout or wraps the footer view. onBindViewHolder turns each general resource into a model
 * object through ResourceClassBridge.toResourceInfo and hands it to the bind method for that
 * object's class. Row clicks and subscribe taps go to the OnResourceActionListener given to
 * setListener.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.ListFooter;

import app.util2.ImageUrls;
import app.base2.ItemViewHolder;
import app.cloud.upload.DalneTiaUtils;
import app.course.list.ResourceUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The ordinals double as view type ids: FOLDER is 0, RESOURCE is 1, and footers use 2 and up,
     * one per footer. FOOTER must therefore stay the last constant.
     */
    public enum ViewType {
        FOLDER,
        RESOURCE,
        FOOTER
    }

    /**
     * Rows 0 to size-1 index straight into this list, which is the same list object the caller
     * passed in.
     */
    public final List<Resource> resources;

    public Context context;
    public LayoutInflater inflater;

    /**
     * Views shown after the resources, in insertion order. Each one becomes the root of its own
     * ItemViewHolder.
     */
    public List<View> footerViews = new ArrayList<>();

    /**
     * Must be set through setListener before a row is clicked, because the item click handlers
     * call it without a null check.
     */
    public OnResourceActionListener listener;

    public ResourceAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    public List<View> getFooterViews() {
        return footerViews;
    }

    public Object getItem(int position) {
        // Positions past the resources are footers and map to index position - resources.size().
        if (position >= resources.size()) {
            // With 4 resources and 2 footers, position 5 returns footerViews.get(1).
            return footerViews.get(position - resources.size());
        } else {
            return resources.get(position);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the resources first, then every footer. A null list yields 0 rows, footers
        // included.
        return resources == null ? 0 : resources.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows past the resources are footers; each footer gets its own type, offset from FOOTER.
        if (position >= resources.size()) {
            // With 3 resources, position 3 gives type 2 for the first footer and position 4 gives
            // type 3 for the second.
            return ViewType.FOOTER.ordinal() + position - resources.size();
        } else {
            // Rows whose cataid equals "100000017" get the folder layout; every other resource
            // gets the general layout.
            return (StringUtils3.isEqual(resources.get(position).getCataid(), "100000017") ?
                    ViewType.FOLDER :
                    ViewType.RESOURCE).ordinal();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class that onCreateViewHolder built for this row's view type.
        if (holder instanceof FolderViewHolder) {
            FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
            final Resource resource = resources.get(position);
            // A folder row shows only the name taken from ResourceUtils.getFolderInfo, and
            // clicking it reports the resource.
            FolderInfo folderInfo = ResourceUtils.getFolderInfo(resource);
            folderViewHolder.nameView.setText(folderInfo.getFolderName());
            folderViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(resource);
                }
            });
        } else if (holder instanceof ResourceViewHolder){
            ResourceViewHolder resourceViewHolder = (ResourceViewHolder) holder;
            final Resource resource = resources.get(position);

            resourceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(resource);
                }
            });

            // The subscribe button is hidden for an app resource the current user authored.
            // Otherwise it is shown with the add drawable and raises onSubscribe.
            if (isOwnResource(resource, AccountManager.getInstance().getAccount())) {
                resourceViewHolder.subscribeButton.setVisibility(View.GONE);
            } else {
                resourceViewHolder.subscribeButton.setVisibility(View.VISIBLE);
                resourceViewHolder.subscribeButton.setBackgroundResource(R.drawable.channel_btn_add);
                resourceViewHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns early when CommonUtils.isFastClick(300L) reports a rapid repeat
                        // tap, so a double tap does not subscribe twice.
                        if (CommonUtils.isFastClick(300L)) {
                            return;
                        }
                        if (listener != null) {
                            listener.onSubscribe(resource);
                        }
                    }
                });
            }
            // A recycled holder may still carry an earlier row's state. So the title, its trailing
            // drawable, the content and the tag are reset here, and each bind method shows only
            // what it fills.
            resourceViewHolder.titleView.setVisibility(View.GONE);
            resourceViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            resourceViewHolder.contentView.setVisibility(View.GONE);
            resourceViewHolder.tagView.setVisibility(View.GONE);
            // The runtime class of the converted object picks the bind method. An object that
            // matches no branch leaves the title, content and tag hidden.
            Object object = ResourceClassBridge.toResourceInfo(resource);
            if (object instanceof AppInfo) {
                bindAppInfo(resourceViewHolder, resource, (AppInfo) object);
            } else if (object instanceof RssChannelInfo) {
                bindRssChannel(resourceViewHolder, resource, (RssChannelInfo) object);
            } else if (object instanceof Clazz) {
                bindClazz(resourceViewHolder, resource, (Clazz) object);
            } else if (object instanceof Course) {
                bindCourse(resourceViewHolder, resource, (Course) object);
            } else if (object instanceof FolderInfo) {
                bindFolder(resourceViewHolder, resource, (FolderInfo) object);
            } else if (object instanceof ResVideo) {
                bindVideo(resourceViewHolder, resource, (ResVideo) object);
            } else if (object instanceof ResWeb) {
                bindWeb(resourceViewHolder, resource, (ResWeb) object);
            } else if (object instanceof Region) {
                bindRegion(resourceViewHolder, resource, (Region) object);
            } else if (object instanceof YunPan) {
                bindYunPan(resourceViewHolder, resource, (YunPan) object);
            } else if (object instanceof ResTopic) {
                bindTopic(resourceViewHolder, resource, (ResTopic) object);
            } else if (object instanceof ResNote) {
                bindNote(resourceViewHolder, resource, (ResNote) object);
            }

        } else if (holder instanceof ItemViewHolder) {
            // A footer holder wraps the footer view itself, and a ListFooter is refreshed each
            // time it is bound.
            Object item = getItem(position);
            if (item instanceof ListFooter) {
                ((ListFooter) item).update();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.FOLDER.ordinal()) {
            View view = inflater.inflate(R.layout.item_group_root_resource_folder, parent, false);
            return new FolderViewHolder(view);
        } else if (viewType == ViewType.RESOURCE.ordinal()) {
            View view = inflater.inflate(R.layout.item_group_resource_2, parent, false);
            return new ResourceViewHolder(view);
        } else {
            // FOOTER is the highest ordinal, so viewType minus FOOTER.ordinal() is the footer index
            // and that footer view is used as the holder's root.
            return new ItemViewHolder(footerViews.get(viewType - ViewType.FOOTER.ordinal()));
        }
    }

    // Only app resources carry the author's puid in "otherConfig".
    private boolean isOwnResource(Resource resource, Account account) {
        // Any cataid other than "100000001" is never treated as the user's own.
        if (!resource.getCataid().equals("100000001")) {
            return false;
        }

        String content = resource.getContent();
        try {
            // The content is parsed as JSON. Unparseable content is logged and counts as not
            // owned.
            JSONObject jsonObject = new JSONObject(content);
            jsonObject = jsonObject.optJSONObject("otherConfig");
            if (jsonObject == null) {
                return false;
            }

            String authorPuid = jsonObject.optString("authorPuid");
            // Counts as own only when the account's puid equals otherConfig.authorPuid.
            if (account.getPuid().equals(authorPuid)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void bindAppInfo(ResourceViewHolder holder,Resource resource, AppInfo appInfo) {
        if (!StringUtils3.isBlank(appInfo.getName())) {
            holder.titleView.setText(appInfo.getName());
            holder.titleView.setVisibility(View.VISIBLE);
        }

        // For cataid "100000001" the content line shows getAuthor, and the tag marks rows whose
        // content authorPuid matches the current user. For "100000006" the content line shows
        // getUnit.
        if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")) {
            String authorPuid = appInfo.getAuthor();
            if (!StringUtils3.isBlank(authorPuid)) {
                holder.contentView.setText(authorPuid);
                holder.contentView.setVisibility(View.VISIBLE);
            }
            // Ownership is read from the raw resource content through parseAuthorPuid, not from
            // the appInfo fields.
            String creatorPuid = ResourceClassBridge.parseAuthorPuid(resource.getContent());
            Account user = AccountManager.getInstance().getAccount();
            if (StringUtils3.isEqual(creatorPuid, user.getPuid())) {
                holder.tagView.setVisibility(View.VISIBLE);
            }
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {
            String content = appInfo.getUnit();
            if (!StringUtils3.isBlank(content)) {
                holder.contentView.setText(content);
                holder.contentView.setVisibility(View.VISIBLE);
            }
        }

        // Picks the fallback icon: the bookshelf for appId "tushu", the elnoren default for cataid
        // "100000001" or "100000006", and the generic logo otherwise. The appId check is tested
        // first.
        int defaultIconResId = R.drawable.resource_logo_default;
        if (StringUtils3.isEqual(appInfo.getAppId(), "tushu")) {
            defaultIconResId = R.drawable.home_icon_bookshelf;
        } else if (StringUtils3.isEqual(appInfo.getCataId(), "100000001") ||
                StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {
            defaultIconResId = R.drawable.ic_elnoren_default;
        }
        // The logo is requested through ImageUrls.toSquareUrl at size 120, with the chosen
        // drawable as the default.
        ImageLoader2.loadImage(context, ImageUrls.toSquareUrl(appInfo.getLogoUrl(),120), holder.iconView, defaultIconResId);
    }

    private void bindRssChannel(ResourceViewHolder holder, Resource resource, RssChannelInfo channelInfo) {
        String name = channelInfo.getChannel();
        holder.titleView.setText(name);
        holder.titleView.setVisibility(View.VISIBLE);

        // Uses getImgUrl when the logo URL is empty.
        String logoUrl = channelInfo.getLogoUrl();
        if (StringUtils3.isEmpty(logoUrl)) {
            logoUrl = channelInfo.getImgUrl();
        }
        String squareUrl = ImageUrls.toSquareUrl(logoUrl, 120);

        // Cataid "100000011" adds the play tag and the video owner. "100000012" adds the play tag
        // and an episode line, so 12 episodes gives "共12集", plus the audio default icon. Other
        // channels show only the title and icon.
        if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            // The trailing drawable is set here and cleared in onBindViewHolder before each bind.
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.contentView.setText(channelInfo.getVideoOwner());
            holder.contentView.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, squareUrl, holder.iconView, R.drawable. ic_elnoren_default);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.contentView.setText("共" + channelInfo.getEpisode() + "集");
            holder.contentView.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, squareUrl, holder.iconView, R.drawable.iv_audio_nomal);
        } else {
            ImageLoader2.loadImage(context, squareUrl, holder.iconView, R.drawable.ic_elnoren_default);
        }

    }

    private void bindClazz(ResourceViewHolder holder, Resource resource, Clazz clazz) {
        // The title, teacher line and image all come from the nested course. The teacher line
        // appears only when teacherfactor is not blank.
        String name = clazz.course.name;
        holder.titleView.setText(name);
        holder.titleView.setVisibility(View.VISIBLE);

        String teacherFactor = clazz.course.teacherfactor;
        if (!StringUtils3.isBlank(teacherFactor)) {
            holder.contentView.setText(teacherFactor);
            holder.contentView.setVisibility(View.VISIBLE);
        }
        ImageLoader2.loadImage(context, ImageUrls.toSquareUrl(clazz.course.imageurl, 120), holder.iconView, R.drawable.ic_elnoren_default);
    }

    private void bindCourse(ResourceViewHolder holder, Resource resource, Course course) {
        holder.titleView.setText(course.name);
        holder.titleView.setVisibility(View.VISIBLE);

        String teacher = course.teacherfactor;
        // Unlike bindClazz, the content line is shown even when teacherfactor is blank.
        holder.contentView.setText(teacher);
        holder.contentView.setVisibility(View.VISIBLE);

        Account user = AccountManager.getInstance().getAccount();
        // The tag marks courses whose createrid equals the current user's puid.
        if (StringUtils3.isEqual(course.createrid, user.getPuid())) {
            holder.tagView.setVisibility(View.VISIBLE);
        }
        ImageLoader2.loadImage(context, ImageUrls.toSquareUrl(course.imageurl, 120), holder.iconView, R.drawable.ic_elnoren_default);
    }


    private void bindFolder(ResourceViewHolder holder, Resource resource, FolderInfo folderInfo) {
        holder.titleView.setText(folderInfo.getFolderName());
        holder.titleView.setVisibility(View.VISIBLE);

        // Only catalogue "100000014" loads a folder logo; other folders show the default icon.
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            ImageLoader2.loadImage(context, ImageUrls.toSquareUrl(folderInfo.getLogopath(), 120), holder.iconView, R.drawable.ic_elnoren_default);
        } else {
            ImageLoader2.loadImage(context, ImageUrls.toSquareUrl("", 120), holder.iconView, R.drawable.ic_elnoren_default);
        }
    }

    private void bindVideo(ResourceViewHolder holder, Resource resource, ResVideo resVideo) {
        holder.titleView.setText(resVideo.getTitle());
        // Videos always carry the play tag, which onBindViewHolder clears before the next bind.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        holder.titleView.setVisibility(View.VISIBLE);

        holder.contentView.setText(resVideo.getCreator());
        holder.contentView.setVisibility(View.VISIBLE);

        ImageLoader2.loadImage(context, ImageUrls.toSquareUrl(resVideo.getImgUrl(), 120), holder.iconView, R.drawable.ic_elnoren_default);
    }

    private void bindWeb(ResourceViewHolder holder, Resource resource, ResWeb resWeb) {
        holder.titleView.setText(resWeb.getResTitle());
        holder.titleView.setVisibility(View.VISIBLE);

        SourceConfig sourceConfig = resWeb.getSourceConfig();
        // The content line is built from the source config according to its cataid, and it is
        // shown only when non-empty.
        String content = "";
        if (sourceConfig != null) {
            // Cataid "100000001" joins the author and the magname with ".", so author A and
            // magname M give "A.M". Either one alone shows by itself.
            if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000001")) {
                if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                    content += sourceConfig.getAuthor();
                }
                if (!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                    if (!StringUtils3.isEmpty(content)) {
                        content += ".";
                    }
                    content += sourceConfig.getMagname();
                }
            } else if (StringUtils3.isEqual(resWeb.getSourceConfig().getCataid(), "100000006")) {
                // Cataid "100000006" builds a citation-like line. For example, author A, magname
                // M, issue 3 and page 5 give "A." then "A.M," then "A.M,(3)" then "A.M,(3):5.".
                // The ":" is added only when something precedes the page.
                if (!StringUtils3.isEmpty(sourceConfig.getAuthor())) {
                    content += sourceConfig.getAuthor() + ".";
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
        if (!StringUtils3.isEmpty(content)) {
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
        }
        ImageLoader2.loadImage(context, ImageUrls.toSquareUrl(resWeb.getResLogo(), 120), holder.iconView, R.drawable.ic_elnoren_default);
    }

    private void bindRegion(ResourceViewHolder holder, Resource resource, Region region) {
        // A region row shows its logo and name, plus the tag when creatorId equals the current
        // user's puid.
        ImageLoader2.loadImage(context, ImageUrls.toSquareUrl(region.getAppLogo(), 120), holder.iconView, R.drawable.ic_elnoren_default);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.titleView.setText(region.getName());

        Account user = AccountManager.getInstance().getAccount();
        if (StringUtils3.isEqual(region.getCreatorId(), user.getPuid())) {
            holder.tagView.setVisibility(View.VISIBLE);
        }
    }

    private void bindYunPan(ResourceViewHolder holder, Resource resource, YunPan yunPan) {
        // The image URL is empty, and the icon resource from DalneTiaUtils.getFileIconRes for this
        // file is passed as the default.
        int iconResId = DalneTiaUtils.getFileIconRes(context, yunPan);
        ImageLoader2.loadImage(context, ImageUrls.toSquareUrl("", 120), holder.iconView, iconResId);
        holder.titleView.setText(yunPan.getName());
        holder.titleView.setVisibility(View.VISIBLE);
    }

    private void bindTopic(ResourceViewHolder holder, Resource resource, ResTopic resTopic) {
        // Uses the first image from the resource content when there is one. Otherwise the topic
        // drawable is set directly without the loader.
        String imgUrl = getFirstImage(resource);
        if (!StringUtils3.isBlank(imgUrl)) {
            ImageLoader2.loadImage(context, imgUrl, holder.iconView, R.drawable.ic_resource_topic);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_resource_topic);
        }

        holder.titleView.setText(resTopic.getTitle());
        holder.titleView.setVisibility(View.VISIBLE);
    }

    private void bindNote(ResourceViewHolder holder, Resource resource, ResNote resNote) {
        String imgUrl = getFirstImage(resource);
        if (!StringUtils3.isBlank(imgUrl)) {
            ImageLoader2.loadImage(context, imgUrl, holder.iconView, R.drawable.ic_resource_note);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_resource_note);
        }

        holder.titleView.setText(resNote.getTitle());
        holder.titleView.setVisibility(View.VISIBLE);
    }


    /**
     * Returns imgs[0] from the JSON content for cataid "100000020" or "100000021". It returns null
     * for other cataids, blank content, a missing or empty imgs array, or content that fails to
     * parse.
     */
    public String getFirstImage(Resource resource) {
        String imgUrl = null;
        if ("100000020".equals(resource.getCataid()) ||
                "100000021".equals(resource.getCataid())) {
            if (!StringUtils3.isBlank(resource.getContent())) {
                try {
                    JSONObject object = new JSONObject(resource.getContent());
                    JSONArray imgUrls = object.optJSONArray("imgs");
                    if (imgUrls != null && imgUrls.length() > 0) {
                        imgUrl = imgUrls.optString(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return imgUrl;
    }

    public void setListener(OnResourceActionListener listener) {
        this.listener = listener;
    }

    /**
     * A footer's adapter position is resources.size() plus its index in footerViews.
     */
    public void addFooterView(View view) {
        footerViews.add(view);
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;

        public ImageView iconView;
        public TextView nameView;

        /**
         * The child views are looked up once here so that each bind can reuse them.
         */
        public FolderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

    }

    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;

        public ImageButton subscribeButton;
        public CircleImageView iconView;
        public TextView titleView;
        public TextView contentView;
        public TextView tagView;


        /**
         * Looks up the icon, title, tag, content and subscribe button that the bind methods toggle
         * and fill.
         */
        public ResourceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (CircleImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            tagView = (TextView) itemView.findViewById(R.id.tv_tag);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            subscribeButton = (ImageButton) itemView.findViewById(R.id.btn_subscribe);
        }


    }

    /**
     * Callbacks from the adapter: onItemClick for folder and resource rows, and onSubscribe from
     * the subscribe button.
     */
    public interface OnResourceActionListener {
        void onSubscribe(Resource resource);

        void onItemClick(Resource resource);

        void onResourceOption(Resource resource);
    }
}
