/*
 * Feeds a list view with three kinds of rows for one group: pinned topics first, then topic
 * folders, then ordinary topics, read from three caller-owned lists by position. getView picks the
 * row kind from the position, inflates or reuses a row whose holder sits in the view's tag, and
 * hands it to a bind method that resets and fills every child. Each tap, long-press and checkbox
 * change is forwarded to one of three listener interfaces, which are looked up when the event
 * fires, not when the row is bound. Choice mode, list mode and the GroupAuth permissions decide
 * checkbox visibility, dividers, long-press menus and the folder edit, delete and move buttons.
 * Those permissions come from the folder listener, or from the group when the listener gives none.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.group.widget.TopicRootItemView;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.fanzhou.widget.CircleImageView;

import app.contacts.ContactManager;
import app.base2.Codes;
import app.group.select.GroupNavigator;
import e.g.u.v0.topicutil.NumberFormatUtils;
import app.live.player.LiveStatusFetcher;
import app.util2.ImageUrls;
import app.common.image.loader.DisplayImageOptions2;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.lib.image.loader.ImageSize;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the topic and folder lists by reference, so the caller changes them in place and then
 * calls notifyDataSetChanged; getCount, getItem and getView all read the current list sizes on
 * every call.
 */
public class TopicSubListAdapter extends BaseAdapter {

    //type
    public static enum ViewType {
        /**
         * Ordinals serve as the adapter's view-type ids (FOLDER 0, TOP_TOPIC 1, TOPIC 2), so they
         * stay within 0..getViewTypeCount()-1. The declaration order differs from the order rows
         * appear on screen, which getItemViewType decides from the position alone.
         */
        FOLDER,
        TOP_TOPIC,
        TOPIC;
    }

    //context
    public Context context;
    //data resource
    public List<Topic> topTopics;
    public List<Topic> topics;
    public List<TopicFolder> folders;
    /**
     * Read only when folderListener is absent or returns a null GroupAuth; in that case setGroup
     * must have been called before any topic or folder row binds, because its getGroupAuth() is
     * called directly.
     */
    public Group group;

    /**
     * Compared only with Codes.LIST_MODE_NO_BOTTOM; any other value, including the default 0
     * unless that constant happens to be 0, gives the normal divider and bottom-bar handling.
     */
    public int listMode;

    //name resolver
    public ContactManager nameResolver;
    public LiveStatusFetcher userHelper;

    //image loader
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public DisplayImageOptions2 displayOptions;
    public List<String> loadingUrls = Collections.synchronizedList(new LinkedList<String>());
    public ImageSize avatarSize;
    public Handler handler;
    public int imageSize;

    //key words
    public List<String> keywords;
    //footer
    public TopicListFooter footer;

    /**
     * Read on every bind to show or hide checkboxes and to block topic long-presses; changing it
     * affects only rows bound afterwards.
     */
    public boolean choiceMode;

    //listener
    public TopicActionListener actionListener;
    /**
     * Each of the three listeners is optional: every handler checks for null before calling, and
     * when a listener is absent the taps are ignored.
     */
    public TopTopicListener topTopicListener;
    public TopicFolderListener folderListener;

    /**
     * The three lists must not be null, since getCount calls size() on each. keywords may be null,
     * which turns highlighting off. group, the listeners, listMode and choiceMode are not set here
     * and come from the setters.
     */
    public TopicSubListAdapter(Context context, List<Topic> topTopics, List<Topic> topics, List<TopicFolder> folders, ContactManager nameResolver,
                               LiveStatusFetcher userHelper, List<String> keywords) {
        this.context = context;
        this.topTopics = topTopics;
        this.topics = topics;
        this.folders = folders;

        int imageWidth = getContext().getResources().getInteger(R.integer.avatar_width);
        int imageHeight = getContext().getResources().getInteger(R.integer.avatar_height);
        this.avatarSize = new ImageSize(imageWidth, imageHeight);
        this.imageSize = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 89f)) / 3;

        //display options
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions2.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .decodingOptions(opts)
                .build();

        handler = new Handler();
        this.nameResolver = nameResolver;
        this.userHelper = userHelper;
        this.keywords = keywords;
    }

    /**
     * Sums the three lists; for example, 2 pinned topics, 3 folders and 5 topics give 10 rows. No
     * extra row is counted for the footer.
     */
    @Override
    public int getCount() {
        int size = 0;
        size += topTopics.size();
        size += topics.size();
        size += folders.size();
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Maps a position onto the lists in screen order. With 2 pinned topics and 3 folders,
        // position 1 is topTopics[1], position 4 is folders[4-2] = folders[2], and position 5 is
        // topics[5-2-3] = topics[0]. getItemViewType uses the same bounds, so the casts in getView
        // always match the object returned.
        if (position < topTopics.size())
            return topTopics.get(position);
        else if (position < topTopics.size() + folders.size())
            return folders.get(position - topTopics.size());
        else
            return topics.get(position - topTopics.size() - folders.size());
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids move when items are inserted or removed above a
        // row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        if (position < topTopics.size()) {
            return ViewType.TOP_TOPIC.ordinal();
        } else if (position < topTopics.size() + folders.size()) {
            return ViewType.FOLDER.ordinal();
        } else {
            return ViewType.TOPIC.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Returns three, one per ViewType constant. ListView keeps a separate recycle pool per
        // type, so a non-null convertView always came from a row of the same type, and the holder
        // casts below hold.
        return ViewType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup paramViewGroup) {

        // Each branch inflates only when there is no view to reuse and stores the holder in the
        // view's tag. On reuse it reads the holder back, so findViewById runs once per row view,
        // not once per bind.
        int viewType = getItemViewType(position);
        if (viewType == ViewType.TOP_TOPIC.ordinal()) {
            TopTopicViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_top_topic, null);
                holder = new TopTopicViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TopTopicViewHolder) convertView.getTag();
            }
            // The position is passed on so bindTopTopic can tell whether this is the last pinned
            // row.
            bindTopTopic(holder, (Topic) getItem(position), position);
        } else if (viewType == ViewType.FOLDER.ordinal()) {
            FolderViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_topic_folder, null);
                holder = new FolderViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }
            bindFolder(holder, (TopicFolder) getItem(position));
        } else {

            TopicViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_topic, null);
                // The root of item_sub_topic must be a TopicRootItemView, or this cast and the one
                // after the branch throw.
                TopicRootItemView rootView = (TopicRootItemView) convertView;
                // Choice mode is applied to the root view when the row is inflated and again on
                // every bind, so switching choice mode later also updates recycled rows.
                rootView.setChoiceModel(choiceMode);
                holder = new TopicViewHolder(rootView);
                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }
            ((TopicRootItemView) convertView).setChoiceModel(choiceMode);
            // Only the first ordinary topic row, the one right after all pinned topics and
            // folders, shows the top divider. With 2 pinned topics and 3 folders that is position
            // 5.
            if ((position == topTopics.size() + folders.size())) {
                holder.topDivider.setVisibility(View.VISIBLE);
            } else {
                holder.topDivider.setVisibility(View.GONE);
            }
            // In LIST_MODE_NO_BOTTOM every topic row keeps its bottom divider. Otherwise the last
            // row of the whole list (getCount()-1, for example 9 of 10) hides it and every other
            // topic row shows it.
            if (listMode == Codes.LIST_MODE_NO_BOTTOM) {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            } else if (position == (getCount() - 1)) {
                holder.bottomDivider.setVisibility(View.GONE);
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
            bindTopicItem(holder, (Topic) getItem(position));
        }
        return convertView;
    }

    private Context getContext() {
        return context;
    }


    private void bindImageList(final TopicViewHolder holder, final List<TopicImage> imageUrls, final Topic topic) {

        if (imageUrls != null && !imageUrls.isEmpty()) {
            holder.imagesLayout.setData(imageUrls, null);
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.imagesLayout.setVisibility(View.VISIBLE);
        } else {
            holder.imagesLayout.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds every part of a possibly recycled topic row, so each view state set here needs a
     * value for both outcomes, or a reset first, or it would keep the previous topic's look. The
     * click handlers capture this topic and holder, and look up the action listener only when
     * tapped.
     */
    private void bindTopicItem(final TopicViewHolder holder, final Topic topic) {


        //checkbox
        bindCheckBox(holder.checkBox, topic, null);
        // The image container and both digest markers start hidden. bindTitleAndContent and
        // bindImages show them again only when this topic needs them.
        holder.imageContainer.setVisibility(View.GONE);
        holder.titleDigestView.setVisibility(View.GONE);
        holder.contentDigestView.setVisibility(View.GONE);
        //avatar
        String photo = topic.getPhoto();
        // The stored photo URL is passed through ImageUrls.toSquareUrl with 120 before loading,
        // and the head-portrait drawable is given as the loader's resource argument.
        photo = ImageUrls.toSquareUrl(photo, 120);
        //load image
        ImageLoader2.displayImage(getContext(), photo, holder.avatar, R.drawable.icon_user_head_portrait);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTopicActionListener(TopicSubListAdapter.this) != null) {
                    getTopicActionListener(TopicSubListAdapter.this).onUserClick(topic.getCreate_puid());
                }
            }
        });

        //user name
        if (nameResolver != null) {
            // The creator id is turned into a string for the remark lookup, and the topic's own
            // creator name is passed as the default. Without a resolver the creator name is shown
            // as is.
            String name = nameResolver.getRemarkOrDefaultByUid("" + topic.getCreaterId(), topic.getCreaterName());
            holder.authorView.setText(name);
        } else {
            holder.authorView.setText(topic.getCreaterName());
        }
        holder.authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTopicActionListener(TopicSubListAdapter.this) != null) {
                    getTopicActionListener(TopicSubListAdapter.this).onUserClick(topic.getCreate_puid());
                }
            }
        });

        //bind titleView and contentView
        bindTitleAndContent(holder, topic);

        holder.praiseContainer.setVisibility(View.VISIBLE);
        holder.replyContainer.setVisibility(View.VISIBLE);
        //reply count
        if (topic.getReply_count() <= 0) {
            holder.replyCountView.setText(this.context.getString(R.string.topic_review));
        } else {
            String reply_count = NumberFormatUtils.formatCount(topic.getReply_count());
            holder.replyCountView.setText(reply_count);

        }
        //praise count
        if (topic.getPraise_count() <= 0) {
            holder.praiseCountView.setText(this.context.getString(R.string.topic_like));
        } else {
            String praise_count = NumberFormatUtils.formatCount(topic.getPraise_count());
            holder.praiseCountView.setText(praise_count);
        }
        bindReadCount(holder, topic);
        //praised
        if (topic.getIsPraise() == 0) {
            holder.praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            holder.praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        holder.praiseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTopicActionListener(TopicSubListAdapter.this) != null) {
                    getTopicActionListener(TopicSubListAdapter.this).onPraiseClick(topic);
                }
            }
        });
        holder.replyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTopicActionListener(TopicSubListAdapter.this) != null) {
                    getTopicActionListener(TopicSubListAdapter.this).onReplyClick(topic);
                }
            }
        });

        //organizationView
        holder.organizationView.setText(topic.getCreaterFacility());
        holder.organizationView.setVisibility(View.GONE);

        //publishTimeView
        bindCreateTime(holder, topic);

        //content imgs
        topic.getContent_imgs();
        bindImages(holder, topic);

        bindAttachments(holder, topic);

        //userFlower
        hideUserFlower(holder, topic);

        //last reply
        bindLastReply(holder, topic);

        hideFriendsButton(holder, topic);

        //未读小图标
        bindReadTag(holder.unreadTag, topic);
        //分享
        bindShareButton(holder, topic);
        // This pairs with getView, which keeps the bottom divider on every row in this mode.
        if (listMode == Codes.LIST_MODE_NO_BOTTOM) {
            holder.bottomLayout.setVisibility(View.GONE);
        }

        // itemView is the same view getView tagged, so this sets the same holder again, and
        // convertView.getTag() keeps returning a TopicViewHolder.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTopicActionListener(TopicSubListAdapter.this) != null) {
                    getTopicActionListener(TopicSubListAdapter.this).onTopicItemClick(topic, holder.itemView);
                }
            }
        });
        // The folder listener's GroupAuth takes precedence; the group's is used only when there is
        // no listener or the listener returns null.
        GroupAuth groupAuth = null;
        if (folderListener != null) {
            groupAuth = folderListener.getGroupAuth();
        }
        if (groupAuth == null) {
            groupAuth = group.getGroupAuth();
        }
        // Either permission, to modify or to delete topic folders, enables the long-press menu on
        // both the row and the content text.
        if(groupAuth.getModifyTopicFolder() == 1 || groupAuth.getDelTopicFolder() == 1){
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The item long-press is ignored while the adapter is in choice mode, and the
                    // content long-press below checks choice mode too.
                    if(getTopicActionListener(TopicSubListAdapter.this) != null
                            && !isAdapterInChoiceMode(TopicSubListAdapter.this)) {
                        getTopicActionListener(TopicSubListAdapter.this).onTopicLongClick(holder.itemView,holder.itemCover, topic);
                    }
                    // Returning true consumes the long-press even when nothing was called, so no
                    // click fires after it, including in choice mode.
                    return true;
                }
            });
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(getTopicActionListener(TopicSubListAdapter.this) != null
                            && !isAdapterInChoiceMode(TopicSubListAdapter.this)) {
                        getTopicActionListener(TopicSubListAdapter.this).onTopicLongClick(holder.itemView, holder.itemCover, topic);
                    }
                    return true;
                }
            });
        }
        else{
            // Without either permission, the row's long-press is still consumed and does nothing.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

    }

    private void hideFriendsButton(TopicViewHolder holder, Topic topic) {
        holder.friendsButton.setVisibility(View.GONE);
    }

    /**
     * Both texts start with a 4-line cap. The content cap is later cut to the rows the title
     * leaves, so title and content share 4 rows.
     */
    private void bindTitleAndContent(TopicViewHolder holder, final Topic topic) {
        holder.titleView.setMaxLines(4);
        holder.contentView.setMaxLines(4);
        String title = topic.getTitle();
        String content = topic.getContent();
        PrefixItem.PrefixFolder prefixFolder = null;
        //title prefix
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            PrefixItem prefixItem = topic.getPrefix().get(0);
            if (prefixItem != null && prefixItem.getPrefixType() == 1 && prefixItem.getPrefixFolder() != null) {
                prefixFolder = prefixItem.getPrefixFolder();
                content = prefixFolder.folderName + content;
            }
        }

        // Activity topics hide both title and content whatever their text. The prefix is already
        // added at this point, so a topic with empty content but a folder prefix still shows its
        // content view.
        if (StringUtils3.isEmpty(title) || topic.isActiveTopic()) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
        }
        if (StringUtils3.isEmpty(content) || topic.isActiveTopic()) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
        }
        // For a digest topic, six spaces are put before the first visible text and that text's
        // digest marker is shown. If neither text is visible, only the title marker is shown. The
        // padding is added before the spans are built, so link and highlight offsets are computed
        // on the padded text.
        if (topic.getChoice() == 1) {//精华贴
            if (holder.titleView.getVisibility() == View.VISIBLE) {
                title = "      " + title;
                holder.titleDigestView.setVisibility(View.VISIBLE);
            } else if (holder.contentView.getVisibility() == View.VISIBLE) {
                content = "      " + content;
                holder.contentDigestView.setVisibility(View.VISIBLE);
            } else {
                holder.titleDigestView.setVisibility(View.VISIBLE);
            }
        }
        // A null title or null content becomes an empty span. Only the content gets a folder link:
        // passing null for the title makes linkFolderName return at once.
        SpannableString contentSS = new SpannableString(title == null ? "" : title);
        SpannableString contentCS = new SpannableString(content != null ? content : "");
        linkFolderName(contentSS, null);
        linkFolderName(contentCS, prefixFolder);
        // A LinkMovementMethod must be set for the ClickableSpan on the content to receive taps.
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // Keywords are searched in the same strings the spans were built from, padding and prefix
        // included, so every match offset lines up with the span text. Each keyword is coloured at
        // all of its occurrences.
        if (keywords != null) {
            if (!StringUtils3.isBlank(title)) {
                for (int i = 0; i < keywords.size(); i++) {
                    String keyword = keywords.get(i);
                    if (title.contains(keyword)) {
                        highlightKeyword(title, keyword, contentSS);
                    }
                }
            }
            if (!StringUtils3.isBlank(content)) {
                for (int i = 0; i < keywords.size(); i++) {
                    String keyword = keywords.get(i);
                    if (content.contains(keyword)) {
                        highlightKeyword(content, keyword, contentCS);
                    }
                }
            }
        }
        holder.titleView.setText(contentSS);
        holder.contentView.setText(contentCS);
        // height counts rows, not pixels. The visible title is measured with unbounded specs and
        // its height is divided by 18sp. For example, 108px measured with 18sp = 54px gives 2
        // rows, so the content may use 2 lines. A hidden title gives 0 rows and leaves 4 lines,
        // while 4 or more rows hide the content.
        int height = 0;
        if (holder.titleView.getVisibility() == View.VISIBLE) {
            int width_spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height_Spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.titleView.measure(width_spec, height_Spec);
            int rows = holder.titleView.getMeasuredHeight() / DisplayUtils.spToPx(getContext(), 18f);
            height = rows;
        }
        if (height < 4) {
            holder.contentView.setMaxLines(4 - height);
        } else {
            holder.contentView.setVisibility(View.GONE);
        }
        // With the holder in its tag, code that receives contentView through onTopicItemClick can
        // read the holder back from it.
        holder.contentView.setTag(holder);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTopicActionListener(TopicSubListAdapter.this) != null) {
                    getTopicActionListener(TopicSubListAdapter.this).onTopicItemClick(topic, holder.contentView);
                }
            }
        });
    }

    /**
     * Links the first occurrence of the folder name in the span's text. For example, "Newshello"
     * gets a link over 0..4, or over 6..10 after the six-space digest padding. A null folder, a
     * blank name or no match leaves the span unchanged, and any exception is printed and
     * swallowed.
     */
    private void linkFolderName(SpannableString span, PrefixItem.PrefixFolder prefixFolder) {
        try {
            if (prefixFolder == null) return;
            if (StringUtils3.isBlank(prefixFolder.folderName)) return;
            String txt = String.valueOf(span);
            int spanStart = txt.indexOf(prefixFolder.folderName);
            if (spanStart < 0) return;
            span.setSpan(new ClickableSpan() {
                             @Override
                             public void onClick(View widget) {
                                 openPrefixFolder(prefixFolder);
                             }

                             @Override
                             public void updateDrawState(TextPaint ds) {
                                 super.updateDrawState(ds);
                                 ds.setUnderlineText(false);
                                 ds.setColor(Color.parseColor("#0099FF"));
                             }
                         }
                    , spanStart, spanStart + prefixFolder.folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours every non-overlapping occurrence, because each search restarts just past the
     * previous match; for example, "aa" in "aaaa" is coloured at 0..2 and 2..4. The content
     * argument must be the exact text of contentSS, or the spans land on other characters.
     */
    private void highlightKeyword(String content, String keyword, SpannableString contentSS) {
        int start = content.indexOf(keyword);
        while (start != -1) {
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#0099FF"));
            contentSS.setSpan(fcs, start, start + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = content.indexOf(keyword, start + keyword.length());
        }
    }

    /**
     * A time of zero or less clears the text and hides the view, so a reused row never shows the
     * previous topic's time.
     */
    private void bindCreateTime(TopicViewHolder holder, Topic topic) {
        if (topic.getCreate_time() > 0) {
            String dateString = formatTime(topic.getCreate_time());
            holder.publishTimeView.setText(dateString);
            holder.publishTimeView.setVisibility(View.VISIBLE);
        } else {
            holder.publishTimeView.setText("");
            holder.publishTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Only attachments of type 29 reach the image layout. Content images are passed together with
     * those attachments when there are any. Without content images, the type-29 attachments alone
     * are passed. When there is neither, the image area is hidden.
     */
    private void bindImages(final TopicViewHolder holder, final Topic topic) {
        List<TopicImage> imageUrls = topic.getContent_imgs();
        List<Attachment> attachments = topic.getAttachment();
        ArrayList<Attachment> imgatts = filterImageAttachments(attachments);
        if (imageUrls != null && !imageUrls.isEmpty()) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.imagesLayout.setVisibility(View.VISIBLE);
            imageUrls.size();
            if (imgatts != null && !imgatts.isEmpty()) {
                holder.imagesLayout.setData(imageUrls, imgatts);
            } else {
                holder.imagesLayout.setData(imageUrls, null);
            }
        } else if (attachments != null && !attachments.isEmpty()) {
            if (imgatts != null && !imgatts.isEmpty()) {
                holder.imagesLayout.setData(null, imgatts);
                holder.imageContainer.setVisibility(View.VISIBLE);
                holder.imagesLayout.setVisibility(View.VISIBLE);
            } else {
                holder.imageContainer.setVisibility(View.GONE);
                holder.imagesLayout.setVisibility(View.GONE);
            }
        } else {
            holder.imageContainer.setVisibility(View.GONE);
            holder.imagesLayout.setVisibility(View.GONE);
        }
    }

    private void hideUserFlower(TopicViewHolder holder, Topic topic) {
        holder.userFlower.setVisibility(View.GONE);
    }

    /**
     * Returns the index of the first attachment whose type is not 29. If all of them are type 29,
     * it returns 6 when there are more than 6, and -1 otherwise. For example, [29, 29, 15] gives
     * 2, eight type-29 items give 6, three give -1, and a null or empty list gives -1.
     */
    private int findFirstNonImageIndex(List<Attachment> list) {
        int postion = -1;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Attachment a = list.get(i);
                if (a.getAttachmentType() != 29) {
                    postion = i;
                    break;
                }

            }
            if (postion == -1) {
                if (list.size() > 6) {
                    postion = 6;
                }
            }
        }
        return postion;
    }

    private void resetImageView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = imageSize;
        params.height = imageSize;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.ic_default_image);
        imageView.setBackgroundResource(android.R.color.transparent);
        imageView.setOnClickListener(null);
    }

    /**
     * 绑定最近回复人，内容，时间
     */
    private void bindLastReply(TopicViewHolder holder, final Topic topic) {
        // A missing reply or a uid of 0 hides the block and removes both click listeners, so a
        // reused row cannot open an earlier topic's reply.
        final LastReply lastReply = topic.getLastReply();
        if (lastReply == null || lastReply.getUid() == 0) {
            holder.lastReplyContainer.setVisibility(View.GONE);
            holder.lastReplierView.setOnClickListener(null);
            holder.lastReplyView.setOnClickListener(null);
        } else {
            String name = lastReply.getName();
            // An empty name falls back to the nick, then to an empty string, and a full-width
            // colon is appended.
            if (StringUtils3.isEmpty(name)) {
                name = lastReply.getNick();
            }
            if (name == null) name = "";
            holder.lastReplierView.setText(name + "：");
            String content = lastReply.getContent();
            if (content == null) {
                content = "";
            }
            // A space is appended before SmileUtils turns the text into a Spannable. If it returns
            // null, the plain string is shown.
            content += " ";
            Spannable span = SmileUtils.getSmiledText(getContext(), content);
            if (span != null) {
                holder.lastReplyView.setText(span);
            } else {
                holder.lastReplyView.setText(content);
            }
            holder.lastReplyTimeView.setText(formatTime(lastReply.getTime()));
            holder.lastReplyContainer.setVisibility(View.VISIBLE);
            holder.lastReplierView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getTopicActionListener(TopicSubListAdapter.this) != null) {
                        // The replier's numeric puid is turned into a string to match
                        // onUserClick's parameter.
                        getTopicActionListener(TopicSubListAdapter.this).onUserClick(lastReply.getPuid() + "");
                    }
                }
            });
            holder.lastReplyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getTopicActionListener(TopicSubListAdapter.this) != null) {
                        getTopicActionListener(TopicSubListAdapter.this).onLastReplyClick(topic);
                    }
                }
            });
        }
    }

    /**
     * Shown only when getAlreadlyRead() is exactly 1; pinned rows combine the same field with
     * getRemind() for their red tag.
     */
    private void bindReadTag(ImageView view, Topic topic) {
        if (topic.getAlreadlyRead() == 1) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only the click listener is bound here. The share container's visibility is not changed, and
     * a tap without an action listener does nothing.
     */
    private void bindShareButton(TopicViewHolder holder, final Topic topic) {
        holder.shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTopicActionListener(TopicSubListAdapter.this) != null) {
                    getTopicActionListener(TopicSubListAdapter.this).onShareClick(topic);
                }
            }
        });
    }

    /**
     * A count of zero or less shows "0". A positive count is formatted by NumberFormatUtils and
     * sets the view visible.
     */
    private void bindReadCount(TopicViewHolder holder, Topic topic) {
        if (topic.getReadPersonCount() <= 0) {
            holder.readCountView.setText("0");
        } else {
            int count = topic.getReadPersonCount();
            String readcount = NumberFormatUtils.formatCount(count);
            holder.readCountView.setText(readcount);
            holder.readCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The long-press listener reports the whole attachment frame and the pressed attachment. It
     * returns false, so the press is not consumed, when there is no action listener.
     */
    private void bindAttachments(final TopicViewHolder holder, final Topic topic) {
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            holder.attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean clicked, AttachmentView itemView) {
                    if(getTopicActionListener(TopicSubListAdapter.this) != null) {
                        getTopicActionListener(TopicSubListAdapter.this).onAttachmentLongClick(holder.attachmentFrame,topic, itemView.getAttachment());
                        return true;
                    }
                    return false;
                }
            });
            // The index from findFirstNonImageIndex decides whether the attachment layout is shown
            // at all. -1, for example when all attachments are type 29 and there are six or fewer,
            // hides it; otherwise the list and the index go to setAttachmentListAt.
            int pos = findFirstNonImageIndex(topic.getAttachment());
            List<Attachment> list = topic.getAttachment();
            if (pos != -1) {
                holder.attachmentLayout.setVisibility(View.VISIBLE);
                holder.attachmentLayout.setAttachmentListAt(list, pos);
            } else {
                holder.attachmentLayout.setVisibility(View.GONE);
            }
        } else {
            holder.attachmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the red tag and the divider lines first, then sets the digest marker and the title.
     * bindTopTopicTitle may show the red tag again. The long-press passes coverView with the row
     * and is consumed only when a top-topic listener exists.
     */
    private void bindTopTopic(TopTopicViewHolder holder, final Topic topic, final int position) {
        holder.redTag.setVisibility(View.GONE);
        holder.topLine.setVisibility(View.VISIBLE);
        holder.bottomLine.setVisibility(View.GONE);
        if (topic.getChoice() == 1) {//精华贴
            holder.digestView.setVisibility(View.VISIBLE);
        } else {
            holder.digestView.setVisibility(View.GONE);
        }
        bindTopTopicTitle(holder, topic);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTopTopicListener(TopicSubListAdapter.this) != null) {
                    getTopTopicListener(TopicSubListAdapter.this).onTopTopicClick(topic);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getTopTopicListener(TopicSubListAdapter.this) != null) {
                    getTopTopicListener(TopicSubListAdapter.this).onTopTopicLongClick(holder.itemView,holder.coverView, topic);
                    return true;
                }
                return false;
            }
        });
        // Only the last pinned row (position topTopics.size()-1) keeps the top line; the others
        // switch to the bottom line. With 3 pinned topics, positions 0 and 1 show the bottom line
        // and position 2 shows the top line.
        if (topTopics != null && !topTopics.isEmpty()) {
            if ((topTopics.size() - 1 == position)) {
                holder.topLine.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.topLine.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a single title string by falling back in order: the title, then the content, then
     * "[图片]" when there are content images, then "[附件]" when there are attachments. The red tag
     * needs both getAlreadlyRead() and getRemind() to equal 1.
     */
    public void bindTopTopicTitle(TopTopicViewHolder holder, Topic topic) {
        String title = topic.getTitle();
        if (topic.getAlreadlyRead() == 1 && topic.getRemind() == 1) {
            holder.redTag.setVisibility(View.VISIBLE);
        } else {
            holder.redTag.setVisibility(View.GONE);
        }
        List<Attachment> attachs = topic.getAttachment();
        if (StringUtils3.isEmpty(title)) {
            title = topic.getContent();
        }
        if (StringUtils3.isEmpty(title) && topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
            title = "[图片]";
        }
        if (StringUtils3.isEmpty(title) && attachs != null && !attachs.isEmpty()) {
            title = "[附件]";
        }

        // Attachment-based labels override the fallback text. For an activity topic, only the
        // first attachment's mission decides the label, following the atype values the inline
        // comments name. Other atype values, or a missing mission or chat group, leave the title
        // as it was.
        if (attachs != null && !attachs.isEmpty()) {
            if (topic.isActiveTopic()) {//活动类型
                AttMission mission = attachs.get(0).getAtt_mission();
                if (mission != null) {
                    int atType = mission.getAtype();
                    if (atType == 37) {//群聊活动类型
                        AttChatGroup chatGroup = attachs.get(0).getAtt_chat_group();
                        if (chatGroup != null) {
                            title = "[群聊]" + chatGroup.getGroupName();
                        }
                    } else if (atType == 34) {//通知
                        title = "[通知]" + mission.getTitle();
                    } else if (atType == 2) {//签到
                        title = "[签到]" + mission.getTitle();
                    }
                }
            }
            // This runs after the mission labels, so it replaces them. The first type-15
            // attachment whose chat course has type 1 gives "[签到]" followed by the topic title, or
            // the content when the title is empty, or the course title when both are blank. The
            // loop stops at the first match.
            if (attachs != null && !attachs.isEmpty()) {
                for (Attachment attachment : attachs) {
                    if (attachment.getAttachmentType() == 15) {
                        AttChatCourse chatCourse = attachment.getAtt_chat_course();
                        if (chatCourse != null && chatCourse.getType() == 1) {
                            String topTitle = topic.getTitle();
                            if (StringUtils3.isEmpty(topTitle)) {
                                topTitle = topic.getContent();
                            }
                            title = "[签到]" + (StringUtils3.isBlank(topTitle) ? chatCourse.getTitle() : topTitle);
                            break;
                        }
                    }
                }
            }
        }
        holder.titleView.setText(title);
    }

    /**
     * Folder rows reuse bindCheckBox with a null topic. The edit and delete buttons and the red
     * tag start hidden, and the unread count and the permissions turn them back on, so a reused
     * row carries no state from its previous folder.
     */
    private void bindFolder(final FolderViewHolder holder, final TopicFolder folder) {
        bindCheckBox(holder.checkBox, null, folder);
        holder.editButton.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.GONE);
        holder.redTag.setVisibility(View.GONE);
        if (folder.getUnReadCount() > 0) {
            holder.redTag.setVisibility(View.VISIBLE);
        }
        holder.nameView.setText(folder.getName());
        GroupAuth groupAuth = null;
        if (folderListener != null) {
            folderListener.isChoiceMode();
            groupAuth = folderListener.getGroupAuth();
        }
        if (groupAuth == null) {
            groupAuth = group.getGroupAuth();
        }
        // A count of zero or less shows "0".
        int totalCount = folder.getCount();
        if (totalCount > 0) {
            holder.countView.setText(totalCount + "");
        } else {
            holder.countView.setText("0");
        }
        // Modify permission shows the edit button; delete permission shows both the delete and the
        // move buttons. Either one enables the long-press and the slide gesture on the folder row.
        // Without either, both are switched off, so a reused row loses them as well.
        if (groupAuth.getModifyTopicFolder() == 1
                || groupAuth.getDelTopicFolder() == 1
                ) {
            if (groupAuth.getModifyTopicFolder() == 1) {
                holder.editButton.setVisibility(View.VISIBLE);
            }
            if (groupAuth.getDelTopicFolder() == 1) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.moveButton.setVisibility(View.VISIBLE);
            }

            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (getFolderListener(TopicSubListAdapter.this) != null) {
                        getFolderListener(TopicSubListAdapter.this).onFolderLongClick(holder.folderItem, folder);
                    }
                    return true;
                }
            });
            holder.folderItem.setCanSlide(true);
        } else {
            holder.contentView.setOnLongClickListener(null);
            holder.folderItem.setCanSlide(false);
        }

        // The button listeners are set on every bind, but a button can only be tapped when the
        // permission checks above made it visible.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFolderListener(TopicSubListAdapter.this) != null) {
                    getFolderListener(TopicSubListAdapter.this).onFolderDelete(holder.folderItem, folder);
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getFolderListener(TopicSubListAdapter.this) != null) {
                    getFolderListener(TopicSubListAdapter.this).onFolderEdit(holder.folderItem, folder);
                }
            }
        });

        holder.moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFolderListener(TopicSubListAdapter.this) != null) {
                    getFolderListener(TopicSubListAdapter.this).onFolderMove(folder);
                }
            }
        });
        holder.contentView.setTag(holder);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFolderListener(TopicSubListAdapter.this) != null) {
                    getFolderListener(TopicSubListAdapter.this).onFolderClick(folder, holder.contentView);
                }
            }
        });

    }

    private void loadImage(final ImageView imageView, final String url, final String cachePath) {
        imageLoader.loadImage(url, avatarSize, displayOptions, new ImageLoadListener() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            if (("" + url).equals(imageView.getTag())) {
                                imageView.setImageBitmap(loadedImage);
                            }
                            ImageLoader2.saveBitmap(loadedImage, cachePath);
                        }
                    }
                }
        );
    }

    /**
     * Takes epoch milliseconds, and zero or less gives an empty string. A time in the current
     * calendar year, by the default time zone, is shown as MM-dd HH:mm; any other year as
     * yyyy-MM-dd HH:mm. New SimpleDateFormat instances are created on every call.
     */
    private String formatTime(long time) {
        if (time <= 0) {
            return "";
        }
        String dateString = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String yearString = new SimpleDateFormat("yyyy").format(new Date(time)).toString();
        if (dateString.equals(yearString)) {
            dateString = new SimpleDateFormat("MM-dd HH:mm").format(time).toString();
        } else {
            dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time).toString();
        }
        return dateString;
    }

    public void setTopicActionListener(TopicActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Read when an event fires. Every handler goes through these static getters, so a listener
     * that is set or replaced after rows are bound still receives later events.
     */
    public static TopicActionListener getTopicActionListener(TopicSubListAdapter adapter) {
        return adapter.actionListener;
    }

    /**
     * Provides the fallback GroupAuth that topic and folder rows use when the folder listener
     * supplies none.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    public void setTopTopicListener(TopTopicListener topTopicListener) {
        this.topTopicListener = topTopicListener;
    }

    public static TopTopicListener getTopTopicListener(TopicSubListAdapter adapter) {
        return adapter.topTopicListener;
    }

    public void setFolderListener(TopicFolderListener folderListener) {
        this.folderListener = folderListener;
    }

    public static TopicFolderListener getFolderListener(TopicSubListAdapter adapter) {
        return adapter.folderListener;
    }

    /**
     * Shared by topic and folder rows: exactly one of topic or folder is non-null. That argument
     * decides which listener supplies the state and which one receives changes.
     */
    private void bindCheckBox(final CheckBox checkBox, final Topic topic, final TopicFolder folder) {
        // The previous listener is removed before setChecked, so restoring this item's state is
        // not reported to the listener of whatever item the reused view showed before.
        checkBox.setOnCheckedChangeListener(null);
        if (choiceMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        boolean isChecked = false, isSelected = false;
        if (topic != null && topic instanceof Topic && actionListener != null) {
            isSelected = actionListener.isTopicSelected(topic);
        } else if (folder != null && folder instanceof TopicFolder) {
            if (folderListener != null) {
                isSelected = folderListener.isFolderSelected(folder);
            }
        }
        // Selected takes precedence and forces the box checked; the checked state is asked for
        // only otherwise. Without the matching listener, both stay false and the box is unchecked.
        if (isSelected) {
            checkBox.setChecked(true);
        } else {
            if (topic != null && topic instanceof Topic && actionListener != null) {
                isChecked = actionListener.isTopicChecked(topic);
            } else if (folder != null && folder instanceof TopicFolder) {
                if (folderListener != null) {
                    isChecked = folderListener.isFolderChecked(folder);
                }
            }
            checkBox.setChecked(isChecked);
        }
        // The enabled state is not set in this method. A disabled box gets the unnable drawable
        // and no change listener, so toggling it reports nothing.
        if (checkBox.isEnabled()) {
            checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
            // Each listener is told of a change only when its own kind of item is bound, because
            // the other item argument is null.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (getFolderListener(TopicSubListAdapter.this) != null) {
                        if (folder != null) {
                            getFolderListener(TopicSubListAdapter.this).onFolderChecked(folder, isChecked);
                        }
                    }
                    if (getTopicActionListener(TopicSubListAdapter.this) != null) {
                        if (topic != null) {
                            getTopicActionListener(TopicSubListAdapter.this).onTopicChecked(topic, isChecked);
                        }
                    }
                }
            });
        } else {
            checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }
    }

    public boolean isChoiceMode() {
        return choiceMode;
    }

    /**
     * Only stores the flag; rows show the new mode once they are rebound, for example after
     * notifyDataSetChanged.
     */
    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * The view passed in must be a TopicListFooter, or this cast throws ClassCastException.
     */
    public void setFooter(View footer) {
        this.footer = (TopicListFooter) footer;
    }

    /**
     * Static counterpart of isChoiceMode. The topic long-press handlers call it when the press
     * happens, so they use the current mode, not the one at bind time.
     */
    public static boolean isAdapterInChoiceMode(TopicSubListAdapter adapter) {
        return adapter.choiceMode;
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    /**
     * Opens the folder list through GroupNavigator with the prefix's circle id, the folder id cast
     * to int, and the folder name. The course group class comes from the action listener when one
     * is set, and is null otherwise.
     */
    private void openPrefixFolder(PrefixItem.PrefixFolder prefixFolder) {
        if (actionListener != null) {
            GroupNavigator.openFolderTopicList(context, prefixFolder.circleId, (int) prefixFolder.folderId,
                    prefixFolder.folderName, actionListener.getCourseGroupClass());
        } else {
            GroupNavigator.openFolderTopicList(context, prefixFolder.circleId, (int) prefixFolder.folderId,
                    prefixFolder.folderName, null);
        }
    }

    /**
     * Static way in for other classes to open a prefix folder with this adapter's context and
     * action listener.
     */
    public static void openFolderFromAdapter(TopicSubListAdapter adapter, PrefixItem.PrefixFolder prefixFolder) {
        adapter.openPrefixFolder(prefixFolder);
    }

    /**
     * Returns null for a null or empty input. Otherwise it returns a new list, possibly empty, of
     * the type-29 attachments in their original order; callers check both null and empty.
     */
    private ArrayList<Attachment> filterImageAttachments(List<Attachment> list) {
        if (list == null || list.isEmpty()) return null;
        ArrayList<Attachment> temp = new ArrayList<Attachment>();
        for (int i = 0; i < list.size(); i++) {
            Attachment attachment = list.get(i);
            if (attachment.getAttachmentType() == 29) {
                temp.add(attachment);
            }
        }
        return temp;
    }

    /**
     * Holds the views of one topic row, looked up once at inflation. Each id must exist in
     * item_sub_topic with the cast type, or construction throws.
     */
    public static class TopicViewHolder {
        public View itemView;
        public CircleImageView avatar;
        public TextView authorView;
        public TextView publishTimeView;
        public TextView organizationView;
        public RelativeLayout contentBody;
        public TextView titleView;
        public TextView contentView;
        public RelativeLayout imageContainer;

        public RelativeLayout praiseContainer;
        public ImageView praiseIcon;
        public ImageView readIcon;
        public TextView praiseCountView;
        public RelativeLayout replyContainer;
        public TextView replyCountView;
        public TextView readCountView;
        public LinearLayout lastReplyContainer;
        public TextView lastReplyTimeView;
        public TextView lastReplierView;
        public TextView lastReplyView;
        public FrameLayout attachmentFrame;
        public AttachmentViewLayout attachmentLayout;
        public View coverView;
        public StatisUserDataView userFlower;
        public Button friendsButton;
        public TextView titleDigestView;
        public TextView contentDigestView;
        public ImageView unreadTag;
        public RelativeLayout shareContainer;
        public DynamicItemImageAndVideoLayout imagesLayout;
        public View itemCover;
        public View topDivider;
        public View bottomDivider;//底部分割线布局
        public View bottomLayout;//底部布局
        public CheckBox checkBox;

        /**
         * itemView is stored as the row root; getView and bindTopicItem both put this holder in
         * its tag.
         */
        public TopicViewHolder(View itemView) {
            this.itemView = itemView;
            avatar = (CircleImageView) itemView.findViewById(R.id.ivAvatar);
            authorView = (TextView) itemView.findViewById(R.id.tvAuthor);
            publishTimeView = (TextView) itemView.findViewById(R.id.tvPublishTime);
            organizationView = (TextView) itemView.findViewById(R.id.tvOrganization);
            contentBody = (RelativeLayout) itemView.findViewById(R.id.rlContentBody);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            contentView = (TextView) itemView.findViewById(R.id.tvContent);
            imageContainer = (RelativeLayout) itemView.findViewById(R.id.rlImage);
            praiseContainer = (RelativeLayout) itemView.findViewById(R.id.rlPraise);
            praiseIcon = (ImageView) itemView.findViewById(R.id.ivPraise);
            praiseCountView = (TextView) itemView.findViewById(R.id.tvPraise);
            replyContainer = (RelativeLayout) itemView.findViewById(R.id.rlReply);
            replyCountView = (TextView) itemView.findViewById(R.id.tvReply);
            readCountView = (TextView) itemView.findViewById(R.id.tvReadCount);
            lastReplyContainer = (LinearLayout) itemView.findViewById(R.id.rlLastReply);
            lastReplyTimeView = (TextView) itemView.findViewById(R.id.tvLastReplyTime);
            lastReplierView = (TextView) itemView.findViewById(R.id.tvLastReplier);
            lastReplyView = (TextView) itemView.findViewById(R.id.tvLastReply);
            attachmentFrame = (FrameLayout) itemView.findViewById(R.id.flAttachment);
            attachmentLayout = (AttachmentViewLayout) itemView.findViewById(R.id.viewAttachment);
            coverView = itemView.findViewById(R.id.viewCover);
            userFlower = (StatisUserDataView) itemView.findViewById(R.id.userFlower);
            friendsButton = (Button) itemView.findViewById(R.id.btnFriends);
            titleDigestView = (TextView) itemView.findViewById(R.id.tvTitleDigest);
            contentDigestView = (TextView) itemView.findViewById(R.id.tvContentDigest);
            unreadTag = (ImageView) itemView.findViewById(R.id.ivUnreadTag);
            shareContainer = (RelativeLayout) itemView.findViewById(R.id.rlShare);
            readIcon = (ImageView) itemView.findViewById(R.id.ivReadcount);
            imagesLayout = (DynamicItemImageAndVideoLayout) itemView.findViewById(R.id.vg_images);
            itemCover = itemView.findViewById(R.id.view_cover);
            topDivider = itemView.findViewById(R.id.top_divler);
            bottomDivider = itemView.findViewById(R.id.bottom_divler);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
            bottomLayout = itemView.findViewById(R.id.ll_bottom);
        }
    }

    /**
     * Holds the views of one pinned-topic row. coverView is the one handed to onTopTopicLongClick
     * together with the row itself.
     */
    public static class TopTopicViewHolder {
        public View itemView;
        public TextView tagView;
        public TextView titleView;
        public TextView redTag;
        public View cover;
        public View coverView;
        public View topLine;
        public View bottomLine;
        public View digestView;

        public TopTopicViewHolder(View itemView) {
            this.itemView = itemView;
            coverView = itemView.findViewById(R.id.view_cover);
            tagView = (TextView) itemView.findViewById(R.id.tv_tag);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            redTag = (TextView) itemView.findViewById(R.id.tv_red_tag);
            cover = itemView.findViewById(R.id.cover);
            topLine = itemView.findViewById(R.id.viewLine);
            bottomLine = itemView.findViewById(R.id.viewLine2);
            digestView = itemView.findViewById(R.id.tvDigest);
        }
    }

    /**
     * The row view itself must be a TopicFolderListItem. It is passed to the long-click, edit and
     * delete callbacks, and bindFolder switches its slide gesture.
     */
    public static class FolderViewHolder {
        public TopicFolderListItem folderItem;
        public ImageView folderIcon;
        public TextView nameView;
        public ImageView redTag;
        public TextView editButton;
        public TextView deleteButton;
        public TextView moveButton;
        public TextView countView;
        public View coverView;
        public View contentView;
        public CheckBox checkBox;

        public FolderViewHolder(View ItemView) {
            this.folderItem = (TopicFolderListItem) ItemView;
            contentView = ItemView.findViewById(R.id.content_view);
            folderIcon = (ImageView) ItemView.findViewById(R.id.iv_folder);
            nameView = (TextView) ItemView.findViewById(R.id.tv_name);
            redTag = (ImageView) ItemView.findViewById(R.id.iv_red_tag);
            editButton = (TextView) ItemView.findViewById(R.id.tv_edit);
            deleteButton = (TextView) ItemView.findViewById(R.id.tv_delete);
            moveButton = (TextView) ItemView.findViewById(R.id.tv_topicfolder_move);
            countView = (TextView) ItemView.findViewById(R.id.tv_group_count);
            coverView = ItemView.findViewById(R.id.view_cover);
            checkBox = (CheckBox) ItemView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * Supplies the per-folder selected and checked state that bindCheckBox shows, and the
     * GroupAuth that takes precedence over the group's. It also receives all folder row actions.
     */
    public static interface TopicFolderListener {
        public boolean isFolderChecked(TopicFolder folder);

        public void onFolderChecked(TopicFolder folder, boolean isChecked);

        public boolean isFolderSelected(TopicFolder folder);

        public void onFolderLongClick(TopicFolderListItem itemView, TopicFolder folder);

        public void onFolderMove(TopicFolder folder);

        public void onFolderDelete(TopicFolderListItem itemView, TopicFolder folder);

        public void onFolderEdit(TopicFolderListItem itemView, TopicFolder folder);

        public void onFolderClick(TopicFolder folder, View contentView);

        public boolean isChoiceMode();

        public GroupAuth getGroupAuth();
    }

    /**
     * Receives the topic-row actions. isTopicSelected and isTopicChecked feed bindCheckBox, and
     * getCourseGroupClass is passed on when a prefix folder link is opened.
     */
    public static interface TopicActionListener {
        public void onPraiseClick(Topic topic);

        public void onReplyClick(Topic topic);

        public void onUserClick(String puid);

        public void onLastReplyClick(Topic topic);

        public void onShareClick(Topic topic);

        public void onTopicItemClick(Topic topic, View contentView);

        public void onTopicMore(Topic topic);

        public boolean isTopicChecked(Topic folder);

        public void onTopicChecked(Topic folder, boolean isChecked);

        public boolean isTopicSelected(Topic folder);

        public void onTopicLongClick(View itemView,View coverView, Topic topic);

        public void onAttachmentLongClick(View itemView, Topic topic, Attachment att);
        public UserFlower getTopicFlower(Topic topic);

        public CourseGroupClassItem getCourseGroupClass();
    }

    /**
     * Receives taps and long-presses on pinned rows. When it is absent, a long-press returns false
     * and is not consumed.
     */
    public static interface TopTopicListener {
        public void onTopTopicClick(Topic topic);

        public void onTopTopicLongClick(View itemView,View coverView, Topic topic);
    }

}
