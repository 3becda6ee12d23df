/*
 * Binds a mixed list of topic folders and topics into ListView rows. A folder becomes a name row,
 * and a topic becomes a card with avatar, author, text, images, attachments, last reply and action
 * buttons. getView picks the row type from the runtime class of each entry in items and builds a
 * fresh view holder. Topic rows go through bindHeader, which calls the content, image, attachment,
 * reply, action and check-box binders in order. Every user action and every "is this checked"
 * question goes to the OnTopicActionListener, so setListener must be called before rows are bound.
 * In choice mode a tap toggles the row's check box, and the box's change listener reports the new
 * state through onTopicChecked.
 */
package app.group.select;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.ui.TopicFolderListItem;
import com.elnoren.mobile.group.widget.TopicRootItemView;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.fanzhou.R;
import com.fanzhou.widget.CircleImageView;

import app.contacts.SessionManager;
import app.util2.ImageUrls;
import app.live.player.LiveStatusFetcher;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.media.TimeFormatter2;
import app.forward.AttachmentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come only from items; headerViews, folders and topics are held for callers and are not read
 * by getView.
 */
public class TopicAdapter extends BaseAdapter {

    public LiveStatusFetcher topicHelper;

    /**
     * A third of the screen width after 100dp is taken off, computed once in the constructor.
     */
    public int itemWidth;
    public OnTopicActionListener listener;
    public Context context;
    public SessionManager accountHelper;
    public LayoutInflater inflater;
    /**
     * Filled by addHeaderView. These views are not counted by getCount, so a row position indexes
     * straight into items.
     */
    public List<View> headerViews = new ArrayList<View>();
    /**
     * Row source. Each entry is expected to be a TopicFolder or a Topic; any other type gets no
     * binding, and getView returns convertView as it was passed in.
     */
    public List<Parcelable> items;
    /**
     * Kept apart from items and reachable only through the getters and setters; changing it does
     * not change the rows shown.
     */
    public ArrayList<TopicFolder> folders = new ArrayList<TopicFolder>();
    public ArrayList<Topic> topics = new ArrayList<Topic>();
    /**
     * Choice mode flag, read by every click handler and by bindCheckBox on each bind;
     * setChoiceModel alone does not redraw the rows.
     */
    public boolean choiceModel;

    public TopicAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Example: a 1080px screen at density 3 makes 100dp equal 300px, so itemWidth = (1080 -
        // 300) / 3 = 260px.
        this.itemWidth = (DisplayUtils.getScreenWidth(this.context) - DisplayUtils.dpToPx(this.context, 100.0f)) / 3;
        this.accountHelper = SessionManager.getInstance(this.context);
        items = new ArrayList<>();
    }

    public ArrayList<Topic> getTopics() {
        return topics;
    }

    public boolean isChoiceModel() {
        return choiceModel;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions throw from List.get; only a null list is guarded.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids move whenever entries are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The runtime class of the entry decides which layout and binder the row gets.
        final Object item = getItem(position);
        if (item != null && item instanceof TopicFolder) {
            // A recycled view is reused only if it is already a folder row; otherwise a folder
            // layout is inflated so a topic card is never rebound as a folder.
            if(convertView ==null || !(convertView instanceof TopicFolderListItem)){
                convertView = inflater.inflate(com.elnoren.mobile.R.layout.item_topic_folder,null);
            }
            // A new holder is built on every bind, so each child view is looked up again instead
            // of being read back from a tag.
            final FolderViewHolder holder = new FolderViewHolder(convertView);
            final TopicFolder folder = (TopicFolder) item;
            // In choice mode the second divider is shown. Outside it deliverDivider2 is hidden.
            if (isChoiceModel()) {
                holder.bottomDivider.setVisibility(View.GONE);
                holder.deliverDivider.setVisibility(View.GONE);
                holder.deliverDivider2.setVisibility(View.VISIBLE);
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
                holder.deliverDivider.setVisibility(View.GONE);
                holder.deliverDivider2.setVisibility(View.GONE);
            }
            holder.nameText.setText(folder.getName());
            // Both the row root and its main view carry the holder, so code holding either view
            // can reach the folder's child views.
            holder.rootView.setTag(holder);
            holder.mainView.setTag(holder);
            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling the box fires the change listener set in bindCheckBox, which is
                    // what reports the new state; the click itself only flips the box.
                    if (isChoiceModel()) {
                        boolean checked = listener.isFolderChecked(folder);
                        holder.selectBox.setChecked(!checked);
                    } else {
                        listener.onFolderClick(folder, v);
                    }
                }
            });
            // The red tag and the count are hidden on every folder row, whatever a recycled view
            // showed before.
            holder.redTag.setVisibility(View.GONE);
            if (listener != null) {
                listener.isChoiceMode();
            }
           holder.countText.setVisibility(View.GONE);
            // No topic is passed, so bindCheckBox asks the listener about the folder only.
            bindCheckBox(holder.selectBox, null, folder);

        } else if (item != null && item instanceof Topic) {
            // Topic rows are always inflated fresh, so convertView is never reused for them and no
            // state carries over between topics.
            convertView= inflater.inflate(com.elnoren.mobile.R.layout.item_root_topic, null);
            final TopicViewHolder holder = new TopicViewHolder(convertView);
            // The root of the topic layout must be a TopicRootItemView, or this cast throws.
            TopicRootItemView view =(TopicRootItemView)convertView;
            view.setChoiceModel(choiceModel);
            final Topic topic = (Topic) item;
            if (isChoiceModel()) {
                holder.deliverDivider.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
                holder.bottomDivider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.deliverDivider.setVisibility(View.GONE);
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
            // bindHeader fills the whole card, not only the header area.
            bindHeader(holder, topic);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isChoiceModel()) {
                        boolean checked = listener.isTopicChecked(topic);
                        holder.selectBox.setChecked(!checked);
                    } else {
                        listener.onTopicClick(topic, false, v);
                    }
                }
            });
           // A long press on the row and a long press inside the image layout both route to
           // onTopicLongClick with the same views, so either starts the same action.
           holder.  rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onTopicLongClick(holder.itemView,holder.coverView,holder.attachmentCover, topic);
                }
            });
           holder.imageLayout.setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OperateItemCallbacks() {
               @Override
               public boolean onItemLongClick() {
                   return listener.onTopicLongClick(holder.itemView,holder.coverView,holder.attachmentCover, topic);
               }
           });
        }
// For folder and topic rows this is the bound view; for any other entry it is whatever convertView
// arrived as.
return convertView;
    }


    /**
     * Collects attachments whose type is 29, keeping their order. Null or empty input returns null
     * rather than an empty list, so callers must check both.
     */
    private ArrayList<Attachment> filterImageAttachments(List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return null;
        }
        ArrayList<Attachment> imageAttachments = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            if (attachment.getAttachmentType() == 29) {
                imageAttachments.add(attachment);
            }
        }
        return imageAttachments;
    }

    /**
     * Decides whether the image area shows, using the topic's content images first and its type-29
     * attachments second.
     */
    private void bindImages(TopicViewHolder holder, Topic topic) {
        List<TopicImage> imgs = topic.getContent_imgs();
        List<Attachment> attachments = topic.getAttachment();
        int first = findFirstNonImage(attachments);
        ArrayList<Attachment> imageAttachments = filterImageAttachments(attachments);
        // Content images take precedence. When present, the type-29 attachments are passed
        // alongside them, or null when there are none.
        if (imgs != null && !imgs.isEmpty()) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            int count = imgs.size();
            if (imageAttachments != null && !imageAttachments.isEmpty()) {
                holder.imageLayout.setData(imgs, imageAttachments);
            } else {
                holder.imageLayout.setData(imgs, null);
            }
        } else if (attachments != null && !attachments.isEmpty()) {
            if (imageAttachments != null && !imageAttachments.isEmpty()) {

                holder.imageLayout.setData(null, imageAttachments);
                holder.imageContainer.setVisibility(View.VISIBLE);
                holder.imageLayout.setVisibility(View.VISIBLE);
            } else {
                holder.imageContainer.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.GONE);
            }
        } else {
            holder.imageContainer.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
        }
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }



    public ArrayList<TopicFolder> getFolders() {
        return folders;
    }

    /**
     * Stores the reference without calling notifyDataSetChanged, so the caller must do that for
     * the list to redraw.
     */
    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    public void setTopics(ArrayList<Topic> topics) {
        this.topics = topics;
    }

    public void setFolders(ArrayList<TopicFolder> folders) {
        this.folders = folders;
    }

    /**
     * Used here only as a holder of child-view lookups for ListView rows; the RecyclerView base is
     * not otherwise relied on by this adapter.
     */
    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public TextView author;
        public Button attentionButton;
        public TextView unitText;
        public View titleLine;
        public TextView titleText;
        public TextView titleTag;
        public View textLine;
        public TextView contentText;
        public TextView contentTag;
        public View imageContainer;
        public DynamicItemImageAndVideoLayout imageLayout;
        public AttachmentViewLayout attachmentLayout;
        public View replyLayout;
        public TextView replierText;
        public TextView replyText;
        public TextView publishTime;
        public TextView shareButton;
        public TextView praiseButton;
        public TextView replyButton;
        public View contentCover;
        public View attachmentCover;
        public View coverView;
        public StatisUserDataView flower;
        public ImageView unreadTag;
        public FrameLayout praiseLayout;
        public FrameLayout shareLayout;
        public FrameLayout replyButtonLayout;
        public CircleImageView avatar;
        public View divider;
        public View bottomDivider;
        public View deliverDivider;
        public CheckBox selectBox;

        /**
         * Each id must exist in the inflated topic layout. A missing id leaves its field null, and
         * the binders that touch it would then throw.
         */
        public TopicViewHolder(View parent) {
            super(parent);
            this.rootView = parent;
            this.avatar = (CircleImageView) parent.findViewById(com.elnoren.mobile.R.id.iv_avatar);
            this.author = (TextView) parent.findViewById(com.elnoren.mobile.R.id.tv_author);
            this.flower = (StatisUserDataView) parent.findViewById(com.elnoren.mobile.R.id.flower);
            this.attentionButton = (Button) parent.findViewById(com.elnoren.mobile.R.id.btn_attention);
            this.unitText = (TextView) parent.findViewById(com.elnoren.mobile.R.id.tv_unit);
            this.titleLine = parent.findViewById(com.elnoren.mobile.R.id.title);
            this.titleText = (TextView) parent.findViewById(R.id.tv_title);
            this.titleTag = (TextView) parent.findViewById(com.elnoren.mobile.R.id.tv_title_tag);
            this.textLine = parent.findViewById(com.elnoren.mobile.R.id.text);
            this.contentText = (TextView) parent.findViewById(R.id.tv_text);
            this.contentTag = (TextView) parent.findViewById(com.elnoren.mobile.R.id.tv_text_tag);
            this.imageContainer = parent.findViewById(com.elnoren.mobile.R.id.image);
            this.imageLayout = (DynamicItemImageAndVideoLayout) parent.findViewById(com.elnoren.mobile.R.id.vg_images);
            this.attachmentLayout = (AttachmentViewLayout) parent.findViewById(com.elnoren.mobile.R.id.attachment);
            this.replyLayout = parent.findViewById(com.elnoren.mobile.R.id.reply);
            this.replierText = (TextView) parent.findViewById(com.elnoren.mobile.R.id.tv_replier);
            this.replyText = (TextView) parent.findViewById(com.elnoren.mobile.R.id.tv_reply_text);
            this.publishTime = (TextView) parent.findViewById(com.elnoren.mobile.R.id.tv_publish_time);
            this.shareButton = (TextView) parent.findViewById(com.elnoren.mobile.R.id.btn_share);
            this.praiseButton = (TextView) parent.findViewById(com.elnoren.mobile.R.id.btn_praise);
            this.replyButton = (TextView) parent.findViewById(com.elnoren.mobile.R.id.btn_reply);
            this.contentCover = parent.findViewById(com.elnoren.mobile.R.id.content_cover);
            this.attachmentCover = parent.findViewById(com.elnoren.mobile.R.id.attachment_cover);
            this.unreadTag = (ImageView) parent.findViewById(com.elnoren.mobile.R.id.ivUnreadTag);
            this.praiseLayout = (FrameLayout) parent.findViewById(com.elnoren.mobile.R.id.flPraise);
            this.shareLayout = (FrameLayout) parent.findViewById(com.elnoren.mobile.R.id.flShare);
            this.replyButtonLayout = (FrameLayout) parent.findViewById(com.elnoren.mobile.R.id.flReply);
            this.divider = parent.findViewById(com.elnoren.mobile.R.id.dliver);
            this.bottomDivider = parent.findViewById(com.elnoren.mobile.R.id.bottom_dliver);
            this.deliverDivider = parent.findViewById(com.elnoren.mobile.R.id.view_deliver);
            this.coverView = parent.findViewById(com.elnoren.mobile.R.id.view_cover);
            this.selectBox = (CheckBox) parent.findViewById(com.elnoren.mobile.R.id.cb_selector);
        }
    }

    /**
     * Returns the index of the first attachment whose type is not 29. Example: types [29, 29, 5]
     * give 2. If every attachment has type 29, a list longer than six gives 6 and a shorter one
     * gives -1; null or empty also gives -1.
     */
    private int findFirstNonImage(List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < attachments.size(); i++) {
            Attachment a = attachments.get(i);
            if (a.getAttachmentType() != 29) {
                return i;
            }
        }
        // Example: eight attachments, all type 29, return 6. Three such attachments return -1, so
        // bindAttachments hides the attachment layout.
        if (attachments.size() > 6) {
            return 6;
        }
        return -1;
    }

    /**
     * Exactly one of topic and folder is expected to be non-null; it decides which listener
     * queries are made and what onTopicChecked later receives.
     */
    private void bindCheckBox(CheckBox box, final Topic topic, final TopicFolder folder) {
        // The old change listener is removed first, so setChecked during rebinding does not report
        // a change for the previous item or for this one.
        box.setOnCheckedChangeListener(null);
        if (isChoiceModel()) {
            box.setVisibility(View.VISIBLE);
        } else {
            box.setVisibility(View.GONE);
        }
        boolean checked = false;
        // The combined isChecked query is asked first. Only when it answers false does the code
        // fall back to the type-specific query, so either source can mark the box.
        if (topic != null && topic instanceof Topic) {
            checked = listener.isChecked(topic, null);
        } else if (folder != null && folder instanceof TopicFolder) {
            checked = listener.isChecked(null, folder);
        }
        if (checked) {
            box.setChecked(true);
        } else {
            if (topic != null && topic instanceof Topic) {
                checked = listener.isTopicChecked(topic);
            } else if (folder != null && folder instanceof TopicFolder) {
                checked = listener.isFolderChecked(folder);
            }
            box.setChecked(checked);
        }
        // Only an enabled box gets the normal drawable and the change listener; a disabled box
        // keeps a null listener and never reports toggles.
        if (box.isEnabled()) {
            box.setButtonDrawable(R.drawable.checkbox_group_member);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onTopicChecked(topic, folder, isChecked);
                    }
                }
            });
        } else {
            box.setButtonDrawable(com.elnoren.mobile.R.drawable.checkbox_unnable);
        }
    }

    /**
     * Binding order matters: the covers are cleared first, and the check box is bound last, after
     * all other views of the card are set.
     */
    private void bindHeader(TopicViewHolder holder, final Topic topic) {
        // Colour 0 is fully transparent, which clears any highlight the covers carried.
        holder.contentCover.setBackgroundColor(0);
        holder.attachmentCover.setBackgroundColor(0);
        // The avatar loads from a square variant of the topic photo URL, with the default head
        // portrait as placeholder.
        ImageLoader2.display(context, ImageUrls.toSquareUrl(topic.getPhoto(), 120),holder.avatar, R.drawable.icon_user_head_portrait);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(topic.getCreate_puid());
            }
        });
        holder.author.setText(topic.getCreaterName());
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(topic.getCreate_puid());
            }
        });
        // Flower statistics, the attention button and the unit line are always hidden; the unit
        // text is still set before its view is hidden.
        hideUserData(holder, topic);
        hideAttentionButton(holder, topic);
        bindUnreadTag(holder.unreadTag, topic);
        holder.unitText.setText(topic.getCreaterFacility());
        holder.unitText.setVisibility(View.GONE);
        bindContent(holder, topic);
        bindImages(holder, topic);
        bindAttachments(holder, topic);
        bindLastReply(holder, topic);
        bindActions(holder, topic);
        bindCheckBox(holder.selectBox, topic, null);
    }


    private void hideUserData(TopicViewHolder holder, Topic topic) {
        holder.flower.setVisibility(View.GONE);
    }

    private void hideAttentionButton(TopicViewHolder holder, Topic topic) {
        holder.attentionButton.setVisibility(View.GONE);
    }

    /**
     * The tag is shown only when getAlreadlyRead returns exactly 1; any other value hides it.
     */
    private void bindUnreadTag(ImageView view, Topic topic) {
        if (topic.getAlreadlyRead() == 1) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void bindLastReply(TopicViewHolder holder, final Topic topic) {
        final LastReply lastReply = topic.getLastReply();
        // A missing reply or a replier uid of 0 hides the whole reply row.
        if (lastReply == null || lastReply.getUid() == 0) {
            holder.replyLayout.setVisibility(View.GONE);
        } else {
            String name = lastReply.getName();
            // Display name falls back from name to nick and then to an empty string, and always
            // ends with a full-width colon.
            if (StringUtils3.isEmpty(name)) name = lastReply.getNick();
            if (name == null) name = "";
            name += "：";
            holder.replierText.setText(name);
            holder.replierText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The numeric puid is turned into a string by concatenation, because
                    // onUserClick takes a String.
                    listener.onUserClick(lastReply.getPuid() + "");
                }
            });
            String reply = lastReply.getContent();
            if (reply == null) reply = "";
            Spannable span = SmileUtils.getSmiledText(context, reply, true);
            // When smiley conversion gives null or blank text, the raw reply string is shown
            // instead.
            if (span == null || StringUtils3.isBlank(span + "")) {
                holder.replyText.setText(reply);
            } else {
                holder.replyText.setText(span);
            }
            // The root view and the reply text both carry the holder as their tag.
            holder.rootView.setTag(holder);
            holder.replyText.setTag(holder);
            holder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTopicTextClick(topic, false);
                }
            });
            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReplyRowClick(topic);
                }
            });
            holder.replyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets line limits, title and text visibility, the choice tag and, for a prefix folder, a
     * clickable folder name at the front of the content.
     */
    private void bindContent(TopicViewHolder holder, Topic topic) {
        if (topic == null || holder == null) {
            return;
        }
        // getLayoutType returns 0, 1 or 2, giving 3/3, 5/3 or 3/2 content/title line limits.
        int layoutType = getLayoutType(topic);
        if (layoutType == 0) {
            holder.contentText.setMaxLines(3);
            holder.titleText.setMaxLines(3);
        } else if (layoutType == 1) {
            holder.contentText.setMaxLines(5);
            holder.titleText.setMaxLines(3);
        } else if (layoutType == 2) {
            holder.contentText.setMaxLines(3);
            holder.titleText.setMaxLines(2);
        } else {
            holder.contentText.setMaxLines(4);
            holder.titleText.setMaxLines(4);
        }
        // content keeps the untrimmed text because it is extended with a folder name below and
        // bound again at the end; the view gets a trimmed copy for now.
        String content = "";
        if (!TextUtils.isEmpty(topic.getContent())) {
            content = topic.getContent();
            holder.contentText.setText(content.trim());
        } else {
            holder.contentText.setText("");
        }
        // Empty lines are dropped before the title is tested for blankness.
        String title = removeBlankLines(topic.getTitle());
        if (StringUtils3.isBlank(title)) {
            title = "";
        }
        holder.titleText.setText(title);
        // Active topics never show the title line or the text line, whatever text they have.
        if (StringUtils3.isEmpty(title) || topic.isActiveTopic()) {
            holder.titleLine.setVisibility(View.GONE);
        } else {
            holder.titleLine.setVisibility(View.VISIBLE);
        }
        PrefixItem prefixItem;
        PrefixItem.PrefixFolder prefixFolder = null;
        // Only the first prefix counts, and only when its type is 1 and it has a folder; then the
        // folder name is put in front of the content.
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            prefixItem = topic.getPrefix().get(0);
            if (prefixItem != null) {
                if (prefixItem.getPrefixType() == 1 && prefixItem.getPrefixFolder() != null) {
                    prefixFolder = prefixItem.getPrefixFolder();
                    content = prefixFolder.folderName + content;
                }
            }
        }
        // With a folder prefix this test sees the prefixed text, so a topic with empty content but
        // a prefix folder still shows its text line.
        if (StringUtils3.isEmpty(content) || topic.isActiveTopic()) {
            holder.textLine.setVisibility(View.GONE);
        } else {
            holder.textLine.setVisibility(View.VISIBLE);
        }
        // The title's height is measured with no size limit and divided by 18sp in pixels.
        // Example: 216px tall at a scale of 3 (18sp = 54px) gives 4 lines, which hides the text
        // line below.
        int lineCount = 0;
        if (holder.titleLine.getVisibility() == View.VISIBLE) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.titleText.measure(w, h);
            int height = holder.titleText.getMeasuredHeight();
            lineCount = height / DisplayUtils.spToPx(context, 18.0f);
        }
        if (lineCount >= 4) {
            holder.textLine.setVisibility(View.GONE);
        }
        holder.titleTag.setVisibility(View.GONE);
        holder.contentTag.setVisibility(View.GONE);
        // When getChoice is 1, the tag goes on the title if the title is visible or if both lines
        // are hidden, which forces the title line on. Otherwise it goes on the text line, and in
        // each case six spaces are put in front of that text.
        if (topic.getChoice() == 1) {
            if (holder.titleLine.getVisibility() == View.VISIBLE) {
                holder.titleTag.setVisibility(View.VISIBLE);
                holder.contentTag.setVisibility(View.GONE);
                title = "      " + title;
                holder.titleLine.setVisibility(View.VISIBLE);
            } else if (holder.titleLine.getVisibility() == View.GONE && holder.textLine.getVisibility() == View.GONE) {
                holder.titleTag.setVisibility(View.VISIBLE);
                holder.contentTag.setVisibility(View.GONE);
                title = "      " + title;
                holder.titleLine.setVisibility(View.VISIBLE);
            } else if (holder.textLine.getVisibility() == View.VISIBLE) {
                holder.contentTag.setVisibility(View.VISIBLE);
                content = "      " + content;
            }
        }
        // The title never gets a clickable folder; only the content is bound with prefixFolder.
        bindTitleWithFolder(title, holder.titleText, null);
        bindTitleWithFolder(content, holder.contentText, prefixFolder);
    }

    /**
     * Trims the text before binding. With a non-blank prefix folder, the first match of its name
     * is made a clickable blue span without underline; otherwise plain trimmed text is set.
     */
    private void bindTitleWithFolder(String text, TextView textView, final PrefixItem.PrefixFolder prefixFolder) {
        if (StringUtils3.isEmpty(text)) {
            text = "";
        }
        try {
            if (prefixFolder != null && !StringUtils3.isBlank(prefixFolder.folderName)) {
                text = text.trim();
                int start = text.indexOf(prefixFolder.folderName);
                // If the folder name is not in the text, nothing is set and the view keeps the
                // trimmed content bound earlier in bindContent.
                if (start < 0) {
                    return;
                }
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The folder id is cast to int and the listener's course class is passed
                        // along to the folder topic list.
                        GroupNavigator.openFolderTopicList(context, prefixFolder.circleId, (int)prefixFolder.folderId, prefixFolder.folderName, listener.getCourseClass());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                }, start, start + prefixFolder.folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A ClickableSpan receives taps only when the TextView has a link movement method.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                // The span is kept so the folder name stays clickable.
                textView.setText(spannableString);
            } else {
                textView.setText(text.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 for a title with content and no media, 2 when there is any attachment or content
     * image, and 0 otherwise. For example, a topic with content but no title and no media falls
     * through to 0. Null lists count as empty.
     */
    private int getLayoutType(Topic topic) {
        if (topic != null) {
            List<Attachment> attachments;
            if (topic.getAttachment() == null) {
                attachments = new ArrayList<Attachment>();
            } else {
                attachments = topic.getAttachment();
            }
            List<TopicImage> imgs;
            if (topic.getContent_imgs() == null) {
                imgs = new ArrayList<TopicImage>();
            } else {
                imgs = topic.getContent_imgs();
            }
            if (!TextUtils.isEmpty(topic.getTitle()) && TextUtils.isEmpty(topic.getContent())
                    && attachments.isEmpty() && imgs.isEmpty()) {
                return 0;
            } else if (!TextUtils.isEmpty(topic.getTitle()) && !TextUtils.isEmpty(topic.getContent())
                    && attachments.isEmpty() && imgs.isEmpty()) {
                return 1;
            } else if (!attachments.isEmpty() || !imgs.isEmpty()) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Splits on newlines, drops empty pieces and joins the rest. Example: "a\n\nb\n" splits into
     * [a, "", b], builds "\na\nb", and the leading newline is cut to give "a\nb". Lines holding
     * only spaces are not empty and are kept.
     */
    private String removeBlankLines(String original) {
        if (TextUtils.isEmpty(original)) {
            return "";
        }

        if (original.contains("\n")) {
            String title = "";
            String[] ssts = original.split("\n");
            for (int i = 0; i < ssts.length; i++) {
                if (!TextUtils.isEmpty(ssts[i])) {
                    title += ("\n" + ssts[i]);
                }
            }
            if (!TextUtils.isEmpty(title)) {
                return title.substring(1, title.length());
            }
            return title;
        }
        return original;
    }

    /**
     * Button labels and the praise icon are reset on every bind, so a recycled card never shows
     * another topic's state.
     */
    private void bindActions(TopicViewHolder holder, final Topic topic) {
        holder.shareButton.setText(com.elnoren.mobile.R.string.topic_share);
        holder.praiseButton.setText(com.elnoren.mobile.R.string.topic_like);
        holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.dynamic_prise, 0, 0, 0);
        holder.replyButton.setText(context.getString(com.elnoren.mobile.R.string.topic_review));
        long time = topic.getCreate_time();
        // A creation time of zero or less hides the publish time instead of formatting it.
        if (time > 0) {
            holder.publishTime.setText(TimeFormatter2.formatTime(time));
            holder.publishTime.setVisibility(View.VISIBLE);
        } else {
            holder.publishTime.setVisibility(View.GONE);
        }
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPraiseClick(topic);
            }
        });

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In choice mode the share area toggles the check box like a row tap; outside it,
                // the tap shares the topic.
                if (isChoiceModel()) {
                    boolean checked = listener.isTopicChecked(topic);
                    holder .selectBox.setChecked(!checked);
                } else {
                    listener.onShareClick(topic);
                }

            }
        });
        holder.replyButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyButtonClick(topic);
            }
        });
    }

    /**
     * Wraps the topic in a SourceData with source type 1 and hands it to
     * AttachmentFactory.forward.
     */
    private void forwardTopic(Topic topic) {
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(topic);
        AttachmentFactory.forward(context, data);
    }


    /**
     * The long-press handler is set before the list is bound. It returns true, consuming the
     * press, only when a listener is set.
     */
    private void bindAttachments(TopicViewHolder holder, final Topic topic) {
        if (topic.getAttachment() == null || topic.getAttachment().isEmpty()) {
            holder.attachmentLayout.setVisibility(View.GONE);
        } else {
            holder.attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean showIcon, AttachmentView view) {
                    if (listener != null) {
                        listener.onAttachmentLongClick(holder.attachmentLayout,
                                holder.attachmentCover, topic, view.getAttachment());
                        return true;
                    }
                    return false;
                }
            });
            List<Attachment> attachments = topic.getAttachment();
            // The full list is passed with the index from findFirstNonImage; -1 hides the layout
            // even though attachments exist.
            int first = findFirstNonImage(attachments);
            if (first != -1) {
                holder.attachmentLayout.setVisibility(View.VISIBLE);
                holder.attachmentLayout.setAttachmentListAt(attachments, first);
            } else {
                holder.attachmentLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Most bind and click paths call the listener without a null check, so it must be set before
     * getView runs.
     */
    public void setListener(OnTopicActionListener listener) {
        this.listener = listener;
    }


    public void setTopicHelper(LiveStatusFetcher topicHelper) {
        this.topicHelper = topicHelper;
    }


    /**
     * Header views are only stored here; they are never inflated into rows or counted by getCount.
     */
    public void addHeaderView(View view) {
        this.headerViews.add(view);
    }

    public List<View> getHeaderViews() {
        return headerViews;
    }


    /**
     * Receives every row action and answers the check-state queries made during binding and
     * clicks.
     */
    public interface OnTopicActionListener {
        boolean onTopicLongClick(View itemView, View coverView, View attachmentCover,  Topic topic);
        void onTopicClick(Topic topic, boolean listeningModel, View view);

        void onFolderClick(TopicFolder folder, View view);

        boolean onFolderLongClick(View view, TopicFolder folder);

        void onAttachmentLongClick(View parent, View cover, Topic topic, Attachment attachment);

        void onUserClick(String puid);

        void onPraiseClick(Topic topic);

        void onShareClick(Topic topic);

        void onTopicTextClick(Topic topic, boolean listeningModel);

        void onReplyButtonClick(Topic topic);

        void onFlowerClick(Topic topic);

        UserFlower getFlower(Topic topic);

        void onReplyRowClick(Topic topic);

        void onFolderMove(TopicFolder folder);

        void onFolderDelete(TopicFolder folder);

        void onFolderUpdate(TopicFolder folder);

        boolean isTopicChecked(Topic topic);

        boolean isFolderChecked(TopicFolder folder);

        boolean isChecked(Topic topic, TopicFolder folder);

        void onTopicChecked(Topic topic, TopicFolder folder, boolean isChecked);

        boolean isChoiceMode();

        boolean canOperate();

        boolean hasPermission();

        CourseGroupClassItem getCourseClass();
    }

    /**
     * Child-view lookups for a folder row; several fields stay unbound by getView, which sets only
     * the name, dividers, red tag, count and check box.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameText;
        public View coverView;
        public ImageView redTag;
        public View deliverDivider;
        public View deliverDivider2;
        public View bottomDivider;
        public TextView moveButton;
        public TextView deleteButton;
        public TextView updateButton;
        public View mainView;
        public TextView countText;
        public CheckBox selectBox;
        public ImageView iconView;

        public FolderViewHolder(View parent) {
            super(parent);
            this.rootView = parent;
            this.nameText = (TextView) parent.findViewById(R.id.tv_name);
            this.coverView = parent.findViewById(com.elnoren.mobile.R.id.cover);
            this.redTag = (ImageView) parent.findViewById(com.elnoren.mobile.R.id.ivRedTag);
            this.deliverDivider = parent.findViewById(com.elnoren.mobile.R.id.view_deliver);
            this.deliverDivider2 = parent.findViewById(com.elnoren.mobile.R.id.view_deliver2);
            this.bottomDivider = parent.findViewById(com.elnoren.mobile.R.id.bottom_dliver);
            this.moveButton = (TextView) parent.findViewById(com.elnoren.mobile.R.id.tv_topicfolder_move);
            this.deleteButton = (TextView) parent.findViewById(com.elnoren.mobile.R.id.tv_topicfolder_delete);
            this.updateButton = (TextView) parent.findViewById(com.elnoren.mobile.R.id.tv_topicfolder_updata);
            // The view with this id must be a LinearLayout, or the cast throws when the holder is
            // built.
            this.mainView = (LinearLayout) parent.findViewById(com.elnoren.mobile.R.id.mainView);
            this.countText = (TextView) parent.findViewById(com.elnoren.mobile.R.id.tv_group_count);
            this.selectBox = (CheckBox) parent.findViewById(com.elnoren.mobile.R.id.cb_selector);
            this.iconView = (ImageView) parent.findViewById(R.id.iv_icon);
        }
    }
}
