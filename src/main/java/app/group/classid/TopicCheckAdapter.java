/*
 * Binds a list of TopicCheck entries into RecyclerView rows through the data hooks of
 * BaseGroupAdapter. onCreateDataViewHolder inflates one row layout, and onBindDataViewHolder
 * passes each non-null entry to bindItem, which fills author, time, title and content, images,
 * attachments and the flower view. User actions and two lookups (the class item and a creator's
 * UserFlower) go through the optional TopicCheckListener field, read at bind or click time, so a
 * null listener leaves rows visible but inert. Rows are recycled, so the bind steps reset the
 * visibility they may have changed for an earlier entry.
 */
package app.group.classid;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.topic.TopicCheck;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;
import com.fanzhou.R;
import com.fanzhou.widget.CircleImageView;

import app.group.select.GroupNavigator;
import app.iclass.sync.BaseGroupAdapter;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TopicCheckAdapter extends BaseGroupAdapter {
    public Context context;
    /**
     * Held by reference, not copied, so the caller's later changes to this list are what
     * getDataCount and binding see.
     */
    public List<TopicCheck> topics;
    /**
     * May stay null; every use checks it first, so nothing is reported and no flower or class item
     * is looked up until setListener is called.
     */
    public TopicCheckListener listener;


    public TopicCheckAdapter(List<TopicCheck> topics, Context context) {
        this.topics = topics;
        this.context = context;
        // A null list becomes an empty one so getDataCount and topics.get never dereference null.
        if (this.topics == null) {
            this.topics = new ArrayList<>();
        }
    }


    @Override
    public int getDataViewType(int position) {
        // Every row uses the same layout, so a single view type is reported.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating with a null root means the row's root layout parameters from the XML are not
        // resolved against the RecyclerView.
        View topicView = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_topic_check, null);
        return new TopicViewHolder(topicView);
    }

    @Override
    public void onBindDataViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicViewHolder) {
            TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
            final TopicCheck topic = topics.get(position);
            // A null entry returns early, so the recycled holder keeps whatever it showed for its
            // previous entry.
            if (topic == null) return;
            bindItem(topicViewHolder, topic);

        }
    }

    @Override
    public int getDataCount() {
        return topics.size();
    }

    private void bindItem(TopicViewHolder holder, final TopicCheck check) {
        // Image area and both digest tags start hidden on each bind; bindImages and
        // bindTitleAndContent turn them back on only when this entry needs them.
        holder.imageLayout.setVisibility(View.GONE);
        holder.digestTag.setVisibility(View.GONE);
        holder.contentDigestTag.setVisibility(View.GONE);
        holder.author.setText(check.getCreaterName());
        ImageLoader2.loadImage(context, check.getPhoto(), holder.avatar, R.drawable.icon_user_head_portrait);
        // Avatar and author name both report the creator's puid; the listener is read when
        // clicked, so one set after binding still receives the event.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(check.getCreate_puid());
                }
            }
        });
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(check.getCreate_puid());
                }
            }
        });
        bindTitleAndContent(holder, check);
        holder.organization.setText(check.getCreaterFacility());
        // The organization text is filled but always hidden in this row.
        holder.organization.setVisibility(View.GONE);
        bindPublishTime(holder, check);
        bindImages(holder, check);
        bindAttachments(holder, check);
        bindFlower(holder, check);

        // 内容点击
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onContentClick(check);
                }
            }
        });
        // 删除
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onTopicDelete(check);
                }
            }
        });
        // 发布
        holder.releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onTopicRelease(check);
                }
            }
        });
    }

    /**
     * Starts hidden and becomes visible only when the listener supplies a UserFlower and setData
     * returns 1; any other result leaves it hidden.
     */
    private void bindFlower(TopicViewHolder holder, TopicCheck check) {
        holder.flowerView.setVisibility(View.GONE);
        if (listener != null) {
            UserFlower userFlower = listener.getFlower(check);
            if (userFlower == null) return;
            Account account = new Account();
            // The numeric creator id is turned into a string by concatenating with an empty
            // string.
            account.setUid(check.getCreaterId() + "");
            account.setPuid(userFlower.getPuid());
            account.setName(check.getCreaterName());
            int isInit = holder.flowerView.setData(userFlower.getCount(), account);
            if (isInit == 1) {
                holder.flowerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows txt in textView, turning the first occurrence of the folder name into a clickable span
     * that opens that folder. A null or blank folder gives plain text; a name not found in the
     * text returns without calling setText, so the view keeps its earlier text. Any exception is
     * printed and likewise leaves the text as it was.
     */
    private void setHighlightedText(final String txt, final TextView textView, final PrefixItem.PrefixFolder folder) {
        // Null or empty input is shown as an empty string rather than passed to setText.
        String content = StringUtils3.isEmpty(txt) ? "" : txt;
        try {
            if (folder != null && !StringUtils3.isBlank(folder.folderName)) {
                final int position = content.indexOf(folder.folderName);
                if (position < 0) return;
                SpannableString sp = new SpannableString(content);
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        jumpToFolder(folder);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);//去掉下划线
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                }, position, position + folder.folderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod, taps on the TextView would not reach the
                // ClickableSpan.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(sp);
            } else {
                textView.setText(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A creation time of zero or less clears and hides the time view instead of showing an empty
     * label.
     */
    private void bindPublishTime(TopicViewHolder holder, TopicCheck notice) {
        if (notice.getCreate_time() > 0) {
            holder.publishTime.setText(formatTime(notice.getCreate_time()));
            holder.publishTime.setVisibility(View.VISIBLE);
        } else {
            holder.publishTime.setText("");
            holder.publishTime.setVisibility(View.GONE);
        }
    }

    /**
     * The class item from the listener, or null without one, is passed along with the folder's
     * circle id, id narrowed to int, and name.
     */
    private void jumpToFolder(PrefixItem.PrefixFolder folder) {

        if (listener != null) {
            CourseGroupClassItem classItem = listener.getClassItem();
            GroupNavigator.openFolderTopicList(this.context, folder.circleId, (int) folder.folderId, folder.folderName, classItem);
        } else {
            GroupNavigator.openFolderTopicList(this.context, folder.circleId, (int) folder.folderId, folder.folderName, null);
        }
    }

    /**
     * Sets title and content, each starting at four lines, then lets the content use only the
     * lines the title leaves free. A type-1 prefix with a folder puts the folder name in front of
     * the content so setHighlightedText can make it clickable. A choice value of 1 shows a digest
     * tag on the title if visible, else on the content, else on the title anyway.
     */
    private void bindTitleAndContent(TopicViewHolder holder, TopicCheck check) {
        holder.title.setMaxLines(4);
        holder.content.setMaxLines(4);
        String title = check.getTitle();
        holder.title.setText(title);
        String content = check.getContent();
        // This raw content is replaced later by setHighlightedText once the folder prefix and any
        // padding are applied.
        holder.content.setText(content);
        int lineCount = 0;
        PrefixItem.PrefixFolder folder = null;
        if (null != check.getPrefix() && !check.getPrefix().isEmpty()) {
            // Only the first prefix is examined; any further entries are ignored.
            PrefixItem prefix = check.getPrefix().get(0);
            if (prefix != null) {
                if (prefix.getPrefixType() == 1 && prefix.getPrefixFolder() != null) {
                    folder = prefix.getPrefixFolder();
                    // Because the name is prepended, indexOf in setHighlightedText finds it at
                    // position 0. Empty content with a folder still yields visible text consisting
                    // of the folder name alone.
                    content = folder.folderName + content;
                }
            }
        }

        if (!StringUtils3.isEmpty(title)) {
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        if (!StringUtils3.isEmpty(content)) {
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }

        if (1 == check.getChoice()) {
            // Zero is View.VISIBLE, so this tests whether the title was shown above.
            if (0 == holder.title.getVisibility()) {
                // Six spaces are put before the title whose digest tag is made visible; the
                // content branch below does the same for the content.
                title = "      " + title;
                holder.digestTag.setVisibility(View.VISIBLE);
            } else if (0 == holder.content.getVisibility()) {
                content = "      " + content;
                holder.contentDigestTag.setVisibility(View.VISIBLE);
            } else {
                holder.digestTag.setVisibility(View.VISIBLE);
            }
        }

        // Title and padded content are rendered here, after visibility is decided; only the
        // content can carry a folder link.
        setHighlightedText(title, holder.title, null);
        setHighlightedText(content, holder.content, folder);

        if (0 == holder.title.getVisibility()) {
            // Both specs are UNSPECIFIED, so the title is measured without a width or height limit
            // from the parent.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);

            holder.title.measure(w, h);
            // Line count is measured height divided by 18dp, truncated; for example a height equal
            // to 54dp gives 3 lines, which leaves the content a maximum of 1 line.
            int _lineCount = holder.title.getMeasuredHeight() / DisplayUtils.dp2px(context, 18f);
            lineCount = _lineCount;
        }

        // A title of four or more counted lines hides the content entirely instead of setting a
        // zero or negative line limit.
        if (lineCount < 4) {
            holder.content.setMaxLines(4 - lineCount);
        } else {
            holder.content.setVisibility(View.GONE);
        }

        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContentClick(check);
                }
            }
        });

    }

    /**
     * Three cases: with content images, the image layout shows them plus any type-29 attachments;
     * with no images but type-29 attachments, it shows those alone; otherwise both layouts are
     * hidden.
     */
    private void bindImages(TopicViewHolder holder, TopicCheck check) {
        List<TopicImage> imageList = check.getContent_imgs();
        List<Attachment> attachments = check.getAttachment();
        ArrayList<Attachment> vodieAttachments = filterVideoAttachments(attachments);
        if (imageList != null && !imageList.isEmpty()) {
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.imageVideoLayout.setVisibility(View.VISIBLE);
            imageList.size();
            // An empty filtered list is passed as null, matching the null returned when there are
            // no attachments at all.
            if (vodieAttachments == null || vodieAttachments.isEmpty()) {
                holder.imageVideoLayout.setData(imageList, null);

            } else {

                holder.imageVideoLayout.setData(imageList, vodieAttachments);
            }
        } else if (attachments != null && !attachments.isEmpty()) {
            if (vodieAttachments == null || vodieAttachments.isEmpty()) {
                holder.imageLayout.setVisibility(View.GONE);
                holder.imageVideoLayout.setVisibility(View.GONE);
            } else {
                holder.imageVideoLayout.setData(null, vodieAttachments);
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.imageVideoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.imageLayout.setVisibility(View.GONE);
            holder.imageVideoLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Returns null for a null or empty input, otherwise a new list with only the type-29
     * attachments, which may be empty.
     */
    private ArrayList<Attachment> filterVideoAttachments(List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) return null;
        ArrayList<Attachment> atts = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment at = attachments.get(i);
            if (at.getAttachmentType() == 29) {
                atts.add(at);
            }
        }
        return atts;
    }

    private void bindContentImages(TopicViewHolder holder, List<TopicImage> imageList, TopicCheck check) {
        if (imageList == null || imageList.isEmpty()) {
            holder.imageVideoLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.imageVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    // Index of the first attachment that is not of type 29, or 6 when there are more than six of that type
    private int findNonImageIndex(List<Attachment> attachments) {
        // Worked cases: types 29, 29, 5 give 2; seven attachments all of type 29 give 6; three all
        // of type 29 give -1, as does an empty or null list.
        if (attachments == null || attachments.isEmpty()) return -1;
        for (int i = 0; i < attachments.size(); i++) {
            Attachment at = attachments.get(i);
            if (at.getAttachmentType() != 29) {
                return i;
            }
        }
        return attachments.size() > 6 ? 6 : -1;
    }

    /**
     * Hides the attachment view unless findNonImageIndex yields an index, then hands the whole
     * list with that index to setAttachmentListAt.
     */
    private void bindAttachments(TopicViewHolder holder, TopicCheck check) {
        if (check.getAttachment() == null || check.getAttachment().isEmpty()) {
            holder.attachmentView.setVisibility(View.GONE);
            return;
        }
        // Long clicks on attachment items return false and do nothing else.
        holder.attachmentView.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean isResource, AttachmentView item) {
                return false;
            }
        });
        List<Attachment> attachments = check.getAttachment();

        int index = findNonImageIndex(attachments);
        if (index != -1) {
            holder.attachmentView.setVisibility(View.VISIBLE);
            holder.attachmentView.setAttachmentListAt(attachments, index);
        } else {
            holder.attachmentView.setVisibility(View.GONE);
        }
    }

    /**
     * Times are milliseconds since the epoch; a time in the current calendar year drops the year
     * and shows month, day, hour and minute, any other year shows the full year too. Zero or
     * negative gives an empty string.
     */
    private String formatTime(long time) {
        if (time <= 0) {
            return "";
        } else {
            // The year is compared as a four-digit string produced by formatting both the current
            // time and the given time.
            String current_year = new SimpleDateFormat("yyyy")
                    .format(new Date()).toString();
            String news_year = new SimpleDateFormat("yyyy").format(new Date(
                    time)).toString();
            if (current_year.equals(news_year)) {
                // SimpleDateFormat.format accepts the long here because it is boxed to a Number.
                return new SimpleDateFormat("MM-dd HH:mm").format(time)
                        .toString();
            } else {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time)
                        .toString();
            }
        }
    }

    /**
     * Callbacks for the host screen: two supply data during binding (class item for folder
     * navigation, flower count per topic) and the rest report taps on a user, the content, delete
     * and release.
     */
    public interface TopicCheckListener {
        CourseGroupClassItem getClassItem();

        UserFlower getFlower(TopicCheck notice);

        void onUserClick(String puid);

        void onContentClick(TopicCheck notice);

        void onTopicDelete(TopicCheck notice);
        void onTopicRelease(TopicCheck notice);

    }

    /**
     * Passing null is allowed; rows bound afterwards show no flower view and their clicks do
     * nothing.
     */
    public void setListener(TopicCheckListener listener) {
        this.listener = listener;
    }


    /**
     * Looks up every child view once per inflated row so binding can reuse the references;
     * rootView, contentBody, attachmentFrame and cover are kept but not used by the binding code
     * above.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public View contentView;
        public CircleImageView avatar;
        public TextView author;
        public TextView publishTime;
        public TextView organization;
        public RelativeLayout contentBody;
        public TextView title;
        public TextView content;
        public RelativeLayout imageLayout;
        public FrameLayout attachmentFrame;
        public AttachmentViewLayout attachmentView;
        public View cover;
        public StatisUserDataView flowerView;
        public TextView digestTag;
        public TextView deleteButton;
        public TextView releaseButton;
        public TextView contentDigestTag;
        public DynamicItemImageAndVideoLayout imageVideoLayout;
        public TopicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            contentView = itemView.findViewById(com.elnoren.mobile.R.id.content_view);
            avatar = (CircleImageView) itemView.findViewById(com.elnoren.mobile.R.id.ivAvatar);
            author = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvAuthor);
            publishTime = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvPublishTime);
            organization = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvOrganization);
            contentBody = (RelativeLayout) itemView.findViewById(com.elnoren.mobile.R.id.rlContentBody);
            title = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvTitle);
            content = (TextView) itemView.findViewById(R.id.tvContent);
            imageLayout = (RelativeLayout) itemView.findViewById(com.elnoren.mobile.R.id.rlImage);
            attachmentFrame = (FrameLayout) itemView.findViewById(com.elnoren.mobile.R.id.flAttachment);
            attachmentView = (AttachmentViewLayout) itemView.findViewById(com.elnoren.mobile.R.id.viewAttachment);
            cover = itemView.findViewById(com.elnoren.mobile.R.id.viewCover);
            flowerView = (StatisUserDataView) itemView.findViewById(com.elnoren.mobile.R.id.userFlower);
            digestTag = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvTitleDigest);
            deleteButton = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvDelete);
            releaseButton = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvRelease);
            contentDigestTag = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvContentDigest);
            imageVideoLayout = (DynamicItemImageAndVideoLayout) itemView.findViewById(com.elnoren.mobile.R.id.vg_images);
        }
    }


}
