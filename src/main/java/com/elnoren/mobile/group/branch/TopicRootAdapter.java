/*
 * Shows one scrolling list made of four runs in a fixed order: pinned topics, topic folders,
 * ordinary topics, then footer views. Position arithmetic over the three lists and the footer list
 * decides which run a row is in, which layout onCreateViewHolder inflates, and which object
 * onBindViewHolder binds. Topic rows go through a chain of bind helpers: header, text, images,
 * attachments, last reply, action bar, then the selection checkbox. Every tap, long press,
 * permission query and selection query goes through TopicActionListener, so a listener has to be
 * set before the first bind. The lists are kept by reference, and the choiceMode and
 * hideLastDivider flags are read again whenever rows are created or bound.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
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
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.ListFooter;

import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.contacts.ContactManager;
import app.base2.ItemViewHolder;
import app.forward.AttachmentFactory;
import app.group.select.GroupNavigator;
import e.g.u.v0.topicutil.NumberFormatUtils;
import app.live.player.LiveStatusFetcher;
import app.media.TimeFormatter2;
import app.util2.ImageUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter owns no data. Callers change topTopics, folders, topics or footerViews in place and
 * then notify the adapter; getItemCount, getItemViewType and getItem all recompute the run
 * boundaries from the current list sizes on each call.
 */
public class TopicRootAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The ordinal of each constant is used as the RecyclerView view type. getItemViewType and
     * onCreateViewHolder both compare against ordinal(), so reordering the constants changes the
     * integers but keeps the two sides in agreement.
     */
    public enum ItemType {
        TOP_SIGN_TOPIC,
        FOLDER,
        TOPIC,
        FOOTER,
    }

    /**
     * Everything the adapter cannot decide alone goes through this callback. That covers opening,
     * praising, replying, sharing and long pressing topics; moving, updating and deleting folders;
     * checkbox state; edit-mode and permission queries; and the course item used when a
     * folder-prefix link is tapped.
     */
    public interface TopicActionListener {
        void onTopicOpen(Topic topic, boolean preview);

        void onTopicPraise(Topic topic);

        void onTopicReply(Topic topic);

        boolean onTopicLongPress(View root, View cover, View attachmentCover, Topic topic);

        void onTopicCheckChanged(Topic topic, TopicFolder folder, boolean isChecked);

        void onReplyClick(Topic topic);

        void onReplierClick(String puid);

        void onTopicShare(Topic topic);

        void onTopicItemClick(Topic topic, boolean preview, View bindCheckBtn);

        void onFolderMove(TopicFolder folder);

        void onFolderUpdate(TopicFolder folder);

        void onFolderDelete(TopicFolder folder);

        boolean onFolderLongPress(View root, TopicFolder folder);

        void onFolderClick(TopicFolder folder, View bindCheckBtn);

        boolean isTopicChecked(Topic topic);

        boolean isFolderSelected(TopicFolder folder);

        boolean isTopicOrFolderSelected(Topic topic, TopicFolder folder);

        void onAttachmentLongPress(View root, View attachmentCover, Topic topic, Attachment attachment);

        CourseGroupClassItem getCourseGroupClassItem();

        boolean isEditMode();

        boolean canUpdateFolders();

        boolean canDeleteFolders();
    }

    /**
     * Pinned topics, shown first. Each list is dereferenced without null checks in getItem and
     * getItemCount, so all three lists must be non-null.
     */
    public List<Topic> topTopics;
    public List<TopicFolder> folders;
    public List<Topic> topics;

    /**
     * Footer rows follow all topics. A footer that is a ListFooter gets onBind() each time its row
     * is bound.
     */
    public List<View> footerViews = new ArrayList<>();

    /**
     * Holds the ContactManager singleton fetched in the constructor.
     */
    public ContactManager imageLoader;

    public LayoutInflater inflater;

    /**
     * Computed once in the constructor. It is not recalculated when the screen width later
     * changes.
     */
    public int itemWidth;

    public Context context;

    public TopicActionListener actionListener;

    public LiveStatusFetcher playerHelper;

    /**
     * When true, row checkboxes are visible. It is read by onCreateViewHolder for new topic views
     * and by bindCheckBox on every bind.
     */
    public boolean choiceMode;

    /**
     * When true, the bottom divider of the last ordinary topic row is hidden.
     */
    public boolean hideLastDivider;

    public TopicRootAdapter(Context context, List<Topic> topTopics, List<TopicFolder> folders, List<Topic> topics) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.topTopics = topTopics;
        this.folders = folders;
        this.topics = topics;
        // Splits the screen width minus 100dp into three columns. For example, a 1080px screen at
        // density 3 gives (1080 - 300) / 3 = 260px.
        itemWidth = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 100.0F)) / 3;
        imageLoader = ContactManager.getInstance(context);
    }

    public boolean isChoiceMode() {
        return choiceMode;
    }

    public boolean isHideLastDivider() {
        return hideLastDivider;
    }

    /**
     * Maps a flat position to its run by subtracting the sizes of the earlier runs. With 2 pinned
     * topics, 3 folders, 5 topics and 1 footer: position 1 returns topTopics[1], position 4
     * returns folders[2], position 7 returns topics[2], and position 10 returns footerViews[0].
     */
    public Object getItem(int position) {
        if (position < topTopics.size()) {
            return topTopics.get(position);
        }
        if (position < topTopics.size() + folders.size()) {
            return folders.get(position - topTopics.size());
        }
        if (position < topTopics.size() + folders.size() + topics.size()) {
            return topics.get(position - topTopics.size() - folders.size());
        }

        // Any position past the three lists is treated as a footer index. A position at or beyond
        // getItemCount() makes footerViews.get throw.
        return footerViews.get(position - topTopics.size() - folders.size() - topics.size());
    }

    @Override
    public int getItemCount() {
        // Footers count as rows too, so adding a footer view lengthens the list even when all
        // three data lists are empty.
        return topTopics.size() + folders.size() + topics.size() + footerViews.size();
    }

    /**
     * Uses the same boundaries as getItem, so the view type and the object bound at a position
     * always come from the same run.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < topTopics.size()) {
            return ItemType.TOP_SIGN_TOPIC.ordinal();
        }
        if (position < topTopics.size() + folders.size()) {
            return ItemType.FOLDER.ordinal();
        }
        if (position < topTopics.size() + folders.size() + topics.size()) {
            return ItemType.TOPIC.ordinal();
        }

        return ItemType.FOOTER.ordinal();
    }

    /**
     * Branches on the row's type and casts the holder to the class that onCreateViewHolder built
     * for that type. Many branches call actionListener without a null check, so it must be set
     * before binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == ItemType.TOP_SIGN_TOPIC.ordinal()) {
            final TopSignViewHolder h = (TopSignViewHolder) holder;
            final Topic topic = (Topic) getItem(position);
            // Pinned rows always show their tag and never show the mission header, whatever the
            // recycled view showed before.
            h.tagView.setVisibility(View.VISIBLE);// 置顶显示
            h.missionHeader.setVisibility(View.GONE);
            bindTopSignTopic(h, topic);
            h.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the not-read marker at once on tap. The row is not rebound, so the
                    // change is local to the view until the next bind sets it again from the
                    // topic.
                    h.notReadTag.setVisibility(View.GONE);
                    actionListener.onTopicOpen(topic, true);
                }
            });
            h.coverView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return actionListener.onTopicLongPress(h.rootView, h.coverView, null, topic);
                }
            });
            // Only the last pinned row (position topTopics.size() - 1) gets the second divider
            // style. Every other pinned row keeps the first style.
            if (topTopics != null && topTopics.size() > 0) {
                if (topTopics.size() - 1 == position) {
                    h.dividerOne.setVisibility(View.GONE);
                    h.dividerTwo.setVisibility(View.VISIBLE);
                } else {
                    h.dividerOne.setVisibility(View.VISIBLE);
                    h.dividerTwo.setVisibility(View.GONE);
                }
            }
        } else if (type == ItemType.FOLDER.ordinal()) {
            // Folder rows reset every visible piece on each bind, because the holder may be
            // recycled from another folder.
            FolderViewHolder h = (FolderViewHolder) holder;
            final TopicFolder folder = (TopicFolder) getItem(position);

            h.nameView.setText(folder.getName());

            h.rootView.setTag(h);
            h.mainView.setTag(h);
            h.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onFolderClick(folder, view);
                }
            });
            // The red marker appears only when the folder reports unread topics; the drafts branch
            // below hides it again.
            if (folder.getUnReadCount() > 0) {
                h.redTag.setVisibility(View.VISIBLE);
            } else {
                h.redTag.setVisibility(View.GONE);
            }
            // canOperation becomes true when the listener allows delete or update. Only then is
            // sliding enabled and a long-press handler installed. Note that neither is reset to
            // off here when both permissions are false.
            boolean canOperation=false;
            boolean isEditMode = false;
            // This is the only actionListener call in the folder branch guarded against null. A
            // missing listener just means "not edit mode" here, but the calls below would still
            // fail.
            if (actionListener != null) {
                isEditMode = actionListener.isEditMode();
            }
            int topicNum = folder.getCount();
            // In edit mode the count is hidden. Otherwise it shows the folder's count, and zero or
            // negative counts display as "0".
            if (isEditMode) {
                h.countView.setVisibility(View.GONE);
            } else {
                if (topicNum > 0) {
                    h.countView.setText("" + topicNum);
                } else {
                    h.countView.setText("0");
                }
                h.countView.setVisibility(View.VISIBLE);
            }
            /**
             * 最后一个文件夹下面不用显示分割线
             */
            if (position + 1 == topTopics.size() + folders.size()) {
                // Runs when this folder is the last one (position + 1 equals pinned count plus
                // folder count), so no divider is drawn between the folder run and the first
                // topic.
                h.deliverView.setVisibility(View.GONE);
            } else {
                h.deliverView.setVisibility(View.VISIBLE);
            }
            //删除文件夹
            if (actionListener.canDeleteFolders()) {
                h.deleteButton.setVisibility(View.VISIBLE);
                h.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onFolderDelete(folder);
                    }
                });
                canOperation=true;
            }
            // 编辑文件夹
            if (actionListener.canUpdateFolders()) {
                h.updateButton.setVisibility(View.VISIBLE);
                h.updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onFolderUpdate(folder);
                    }
                });

                // 移动话题
                h.moveButton.setVisibility(View.VISIBLE);
                h.moveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onFolderMove(folder);
                    }
                });
                canOperation=true;
            }
            // Sliding open the row's delete, update and move buttons is enabled only when at least
            // one of them was made visible above.
            if(canOperation){
                if (h.rootView instanceof TopicFolderListItem) {
                    ((TopicFolderListItem)h.rootView).setCanSlide(true);
                }
                h.mainView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return actionListener.onFolderLongPress(v, folder);
                    }
                });
            }
            //草稿箱文件夹不可以操作(滑动)
            if(folder.getId()==-1){
                // A folder with id -1 is handled after the permission checks so it can switch
                // sliding back off. It also gets its own icon and never shows the unread marker.
                if (h.rootView instanceof TopicFolderListItem) {
                    ((TopicFolderListItem)h.rootView).setCanSlide(false);
                }
                h.iconView.setImageResource(R.drawable.icon_group_caogaox);
                h.redTag.setVisibility(View.GONE);
            } else {
                // Restores the icon captured from the layout when the holder was created. This is
                // needed because a recycled holder may still show the id -1 folder's icon.
                h.iconView.setImageDrawable(h.defaultIcon);
            }
            // Folders go through the same checkbox binding as topics, with a null topic.
            bindCheckBox(h.selectorBox, null, folder);
        } else if (type == ItemType.TOPIC.ordinal()) {
            // Ordinary topic rows: dividers first, then content through bindTopic, then click and
            // long-press handlers that capture this row's topic.
            final TopicViewHolder h = (TopicViewHolder) holder;
            final Topic topic = (Topic) getItem(position);

            // Only the first ordinary topic, at position pinned count plus folder count, shows the
            // top divider that separates the topic run from the folders above.
            if (position == topTopics.size() + folders.size()) {
                h.dividerTop.setVisibility(View.VISIBLE);
            } else {
                h.dividerTop.setVisibility(View.GONE);
            }

            // The bottom divider is hidden only when hideLastDivider is set and this is the last
            // topic (the position just before the footers).
            if (hideLastDivider && position == topTopics.size() + folders.size() + topics.size() - 1) {
                h.dividerBottom.setVisibility(View.GONE);
            } else {
                h.dividerBottom.setVisibility(View.VISIBLE);
            }

            bindTopic(h, topic);

            h.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onTopicItemClick(topic, false, v);
                }
            });
            h.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return actionListener.onTopicLongPress(h.itemView, h.cover, h.attachmentCover, topic);
                }
            });
            // A long press on the image grid goes through the same onTopicLongPress as a long
            // press on the row, with the same cover views.
            h.imagesLayout.setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OperateItemCallbacks() {
                @Override
                public boolean onItemLongClick() {
                    return actionListener.onTopicLongPress(h.itemView, h.cover, h.attachmentCover, topic);
                }
            });
        } else if (type == ItemType.FOOTER.ordinal()) {
            // Footer rows are already-built views, so binding only notifies ListFooter instances;
            // other footer views are left as they are.
            Object item = getItem(position);
            if (item instanceof ListFooter) {
                ((ListFooter) item).onBind();
            }
        }
    }

    /**
     * Inflates a layout for each run. Topic views receive the current choiceMode at creation, so
     * switching the mode later reaches existing topic views only through what bindCheckBox does on
     * rebind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemType.TOP_SIGN_TOPIC.ordinal()) {
            View v = inflater.inflate(R.layout.item_top_sign_topic, parent, false);
            TopSignViewHolder h = new TopSignViewHolder(v);
            return h;
        } else if (viewType == ItemType.FOLDER.ordinal()) {
            View v = inflater.inflate(R.layout.item_topic_folder, parent, false);
            v.setTag(new FolderViewHolder(v));
            return new FolderViewHolder(v);
        } else if (viewType == ItemType.TOPIC.ordinal()) {
            TopicRootItemView v = (TopicRootItemView) inflater.inflate(R.layout.item_root_topic, parent, false);
            v.setTag(new TopicViewHolder(v));
            // Passes the choice-mode flag to the custom topic item view when it is created.
            v.setChoiceModel(choiceMode);
            return new TopicViewHolder(v);
        } else {
            // Every footer row is wrapped in an ItemViewHolder around the first entry of
            // footerViews.
            return new ItemViewHolder(footerViews.get(0));
        }
    }

    /**
     * Sets the line limits, the text, and the visibility of the title and body blocks. When the
     * first prefix item is a folder prefix, that folder's name is put in front of the body. Both
     * texts then go through bindTextWithPrefix, which makes that folder name a tappable link.
     */
    private void bindTopicContent(final TopicViewHolder h, Topic topic) {
        // Maps the layout category to line limits. For example, a title with a body and no media
        // (category 1) allows 5 body lines and 3 title lines, while anything with media (category
        // 2) allows 3 body lines and 2 title lines.
        switch (getContentLayoutType(topic)) {
            case 0:// 普通
                h.contentText.setMaxLines(3);
                h.titleText.setMaxLines(3);
                break;
            case 1:// 标题和正文
                h.contentText.setMaxLines(5);
                h.titleText.setMaxLines(3);
                break;
            case 2:// 有附件或图片
                h.contentText.setMaxLines(3);
                h.titleText.setMaxLines(2);
                break;
            case 3:
            default:
                h.contentText.setMaxLines(4);
                h.titleText.setMaxLines(4);
                break;
        }

        // Blank content becomes "" so the trim() call below never sees null.
        String content = topic.getContent();
        if (StringUtils3.isBlank(content)) {
            content = "";
        }
        h.contentText.setText(content.trim());

        // trimBlankLines drops empty lines from the title before the blank check.
        String title = trimBlankLines(topic.getTitle());//过滤多余空白行
        if (StringUtils3.isBlank(title)) {
            title = "";
        }
        h.titleText.setText(title);
        // An empty title or an active topic hides the title block, even if the text was set just
        // above.
        if (StringUtils3.isEmpty(title) || topic.isActiveTopic()) {
            h.titleView.setVisibility(View.GONE);
        } else {
            h.titleView.setVisibility(View.VISIBLE);
        }
        PrefixItem item;
        PrefixItem.PrefixFolder prefixFolder = null;
        // Only the first prefix item is looked at, and only when its prefix type is 1 and it
        // carries a folder. For example, folder name "Notes" and content "hello" become
        // "Noteshello", with the first 5 characters turned into a link later.
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            item = topic.getPrefix().get(0);
            if (item != null && item.getPrefixType() == 1 && item.getPrefixFolder() != null) {
                prefixFolder = item.getPrefixFolder();
                content = prefixFolder.folderName + content;
            }
        }
        // This check runs after the folder name is added, so a topic with a folder prefix but an
        // empty body still shows the body block, holding just the folder name.
        if (StringUtils3.isEmpty(content) || topic.isActiveTopic()) {
            h.textLayout.setVisibility(View.GONE);
        } else {
            h.textLayout.setVisibility(View.VISIBLE);
        }

        // 标题所占行数
        int titleGoneState = 0;
        // Measures the title with no width or height limit and divides its height by the pixel
        // size of 18sp to estimate the line count. If 18sp is 54px and the measured height is
        // 170px, integer division gives 3 lines.
        if (h.titleView.getVisibility() == View.VISIBLE) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            h.titleText.measure(widthSpec, heightSpec);
            int height = h.titleText.getMeasuredHeight();
            int line = height / DisplayUtils.spToPx(context, 18.0F);
            titleGoneState = line;
        }
        // Once the title takes 4 or more estimated lines, the body block is hidden regardless of
        // its content.
        if (titleGoneState >= 4) {
            h.textLayout.setVisibility(View.GONE);
        }
        h.titleTag.setVisibility(View.GONE);
        h.contentTag.setVisibility(View.GONE);
        // When getChoice() is 1, a tag is shown. It goes on the title row if the title is visible
        // or if both blocks are hidden, and in that case the title row is forced visible.
        // Otherwise it goes on the body row when that is visible. Six spaces are put in front of
        // whichever text gets the tag.
        if (topic.getChoice() == 1) {
            if (h.titleView.getVisibility() == View.VISIBLE || (h.titleView.getVisibility() == View.GONE && h.textLayout.getVisibility() == View.GONE)) {
                h.titleTag.setVisibility(View.VISIBLE);
                h.contentTag.setVisibility(View.GONE);
                title = "      " + title;
                h.titleView.setVisibility(View.VISIBLE);
            } else if (h.textLayout.getVisibility() == View.VISIBLE) {
                h.contentTag.setVisibility(View.VISIBLE);
                content = "      " + content;
            }
        }
        // Only the body gets the folder prefix, so only the body can contain the clickable folder
        // link.
        bindTextWithPrefix(title, h.titleText, null);
        bindTextWithPrefix(content, h.contentText, prefixFolder);
    }


    /**
     * Binds one topic row: avatar and author, which both report the creator's puid, then hidden
     * flower and attention views, the unread marker, the organization line, the content blocks,
     * media, last reply, action bar and selection checkbox.
     */
    private void bindTopic(final TopicViewHolder h, final Topic topic) {
        // Resets both cover views to a transparent background (color 0) on each bind.
        h.contentCover.setBackgroundColor(0);
        h.attachmentCover.setBackgroundColor(0);
        // 头像
        ImageLoader2.loadImage(context,
                ImageUrls.toSquareUrl(topic.getPhoto(), 120),
                h.avatarView,
                R.drawable.icon_user_head_portrait);
        h.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onReplierClick(topic.getCreate_puid());
            }
        });
        h.authorView.setText(topic.getCreaterName());
        h.authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onReplierClick(topic.getCreate_puid());
            }
        });
        hideFlowerView(h, topic);
        // 关注
        hideAttentionButton(h, topic);
        // 未读标识
        bindUnreadTag(h.unreadTag, topic);
        // The creator's organization is shown only when the topic's group has its show-company
        // flag set to 1.
        if (topic.getGroup() != null
                && topic.getGroup().getIsShowCompanyValue() == 1) {
            h.unitView.setText(topic.getCreaterFacility());
            h.unitView.setVisibility(View.VISIBLE);
        } else {
            h.unitView.setVisibility(View.GONE);
        }

        // Content is bound before images and attachments. The helpers do not depend on each
        // other's results, but each one sets the visibility of its own blocks.
        bindTopicContent(h, topic);
        bindTopicImages(h, topic);
        bindAttachments(h, topic);
        bindLastReply(h, topic);
        bindTopicActions(h, topic);

        bindCheckBox(h.selectorBox, topic, null);
    }

    /**
     * Chooses what the image grid shows. Content images are shown along with any type 29
     * attachments. With no images, the grid is shown only if there are type 29 attachments.
     * Otherwise the grid and its container are hidden.
     */
    private void bindTopicImages(TopicViewHolder h, Topic topic) {
        List<TopicImage> topicImages = topic.getContent_imgs();
        List<Attachment> attachments = topic.getAttachment();
        ArrayList<Attachment> videoAttachmentList = getMediaAttachments(attachments);

        if (topicImages != null && !topicImages.isEmpty()) {
            h.imageLayout.setVisibility(View.VISIBLE);
            h.imagesLayout.setVisibility(View.VISIBLE);

            int imageCount = topicImages.size();
            // getMediaAttachments returns null for a missing list and may return an empty list, so
            // both cases pass null to the grid.
            if (videoAttachmentList != null && !videoAttachmentList.isEmpty()) {
                h.imagesLayout.setData(topicImages, videoAttachmentList);
            } else {
                h.imagesLayout.setData(topicImages, null);
            }

        } else if (attachments != null && !attachments.isEmpty()) {

            if (videoAttachmentList != null && !videoAttachmentList.isEmpty()) {
                h.imagesLayout.setData(null, videoAttachmentList);
                h.imageLayout.setVisibility(View.VISIBLE);
                h.imagesLayout.setVisibility(View.VISIBLE);
            } else {
                h.imageLayout.setVisibility(View.GONE);
                h.imagesLayout.setVisibility(View.GONE);
            }
        } else {
            h.imageLayout.setVisibility(View.GONE);
            h.imagesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The marker is visible only when getAlreadlyRead() returns exactly 1; any other value hides
     * it.
     */
    private void bindUnreadTag(ImageView v, Topic topic) {
        if (topic.getAlreadlyRead() == 1) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the latest reply as "name：text". The block is hidden when there is no reply or its uid
     * is 0, and the early return leaves the old click handlers in place while the block is hidden.
     */
    private void bindLastReply(TopicViewHolder h, final Topic topic) {
        final LastReply lastReply = topic.getLastReply();
        if (lastReply == null || lastReply.getUid() == 0) {
            h.replyLayout.setVisibility(View.GONE);
            return;
        }
        // Falls back from the reply's name to its nick. If both are missing, the label is just the
        // full-width colon.
        String replier = lastReply.getName();
        if (StringUtils3.isEmpty(replier)) {
            replier = lastReply.getNick();
        }
        replier = (replier != null ? replier : "") + "：";
        h.replierView.setText(replier);
        h.replierView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onReplierClick(lastReply.getPuid() + "");
            }
        });
        String replyText = lastReply.getContent() == null ? "" : lastReply.getContent();
        // Converts emoji codes in the reply into images. If that gives null or only blank text,
        // the raw reply string is shown instead.
        Spannable span = SmileUtils.getSmiledText(context, replyText, true);
        if (span == null || StringUtils3.isBlank(span + "")) {
            h.replyText.setText(replyText);
        } else {
            h.replyText.setText(span);
        }

        final TopicViewHolder holder = h;
        h.rootView.setTag(holder);
        h.replyText.setTag(holder);
        // Tapping the reply text opens the topic, while tapping elsewhere in the reply block goes
        // to onReplyClick. The two areas lead to different listener calls.
        h.replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onTopicOpen(topic, false);
            }
        });
        h.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onReplyClick(topic);
            }
        });
        h.replyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the attachment list under the content. The list starts at the first attachment that is
     * not type 29, because type 29 attachments are already shown in the image grid by
     * bindTopicImages.
     */
    private void bindAttachments(final TopicViewHolder h, final Topic topic) {
        if (topic.getAttachment() == null || topic.getAttachment().isEmpty()) {
            h.attachmentLayout.setVisibility(View.GONE);
            return;
        }
        // The long-press handler only returns true when a listener exists. Returning false lets
        // the press pass on to other handlers.
        h.attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean playMode, AttachmentView attachmentView) {
                if (actionListener != null) {
                    actionListener.onAttachmentLongPress(
                            h.attachmentLayout,
                            h.attachmentCover,
                            topic,
                            attachmentView.getAttachment());
                    return true;
                }
                return false;
            }
        });
        List<Attachment> list = topic.getAttachment();
        // For example, with attachment types [29, 29, 5] the list starts at index 2. With [29, 29]
        // the block is hidden.
        int ret = findFirstOtherAttachment(list);
        if (ret != -1) {
            h.attachmentLayout.setVisibility(View.VISIBLE);
            h.attachmentLayout.setAttachmentListAt(list, ret);
        } else {
            h.attachmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the index of the first attachment that is not type 29. If every attachment is type
     * 29, it returns 6 when there are more than six of them and -1 otherwise. For example, eight
     * type 29 attachments give 6 and three give -1. A null or empty list gives -1.
     */
    private int findFirstOtherAttachment(List<Attachment> list) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).getAttachmentType() != 29) {
                return i;
            }
        }
        return list.size() > 6 ? 6 : -1;
    }

    /**
     * Collects the type 29 attachments in their original order. Returns null for a null or empty
     * input, and an empty list when none match.
     */
    private ArrayList<Attachment> getMediaAttachments(List<Attachment> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Attachment attachment = list.get(i);
            if (attachment.getAttachmentType() == 29) {//视频
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    /**
     * Fills the bottom action bar. The publish time is hidden when it is 0 or negative. The share
     * label is fixed. The praise and reply buttons show their text label when their count is 0 or
     * less, and a formatted count otherwise.
     */
    private void bindTopicActions(final TopicViewHolder h, final Topic topic) {
        // 时间
        long publishTime = topic.getCreate_time();
        if (publishTime > 0) {
            h.publishTimeView.setText(TimeFormatter2.formatTime(publishTime));
            h.publishTimeView.setVisibility(View.VISIBLE);
        } else {
            h.publishTimeView.setVisibility(View.GONE);
        }
        // 转发
        h.shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onTopicShare(topic);
            }
        });
        h.shareButton.setText(R.string.topic_share);
        // 点赞
        if (topic.getPraise_count() <= 0) {
            h.praiseButton.setText(R.string.topic_like);
        } else {
            h.praiseButton.setText(NumberFormatUtils.formatCount(topic.getPraise_count()));
        }
        // The praise icon shows the not-praised drawable only when getIsPraise() is exactly 0;
        // every other value shows the praised drawable.
        if (topic.getIsPraise() == 0) {
            h.praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prise, 0, 0, 0);
        } else {
            h.praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prised, 0, 0, 0);
        }
        // Taps go to the container frames rather than the text views, giving a bigger touch area
        // than the labels.
        h.praiseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onTopicPraise(topic);
            }
        });
        // 评论
        if (topic.getReply_count() <= 0) {
            h.replyButton.setText(context.getString(R.string.topic_review));
        } else {
            h.replyButton.setText(NumberFormatUtils.formatCount(topic.getReply_count()));
        }
        h.replyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onTopicReply(topic);
            }
        });
    }

    /**
     * Wraps the topic in a SourceData with source type 1 and passes it to
     * AttachmentFactory.forward.
     */
    private void forwardTopic(Topic topic) {
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(topic);
        AttachmentFactory.forward(context, data);
    }

    /**
     * Always hides the attention button, whatever the topic.
     */
    private void hideAttentionButton(TopicViewHolder h, Topic topic) {
        h.attentionButton.setVisibility(View.GONE);
    }

    private void hideFlowerView(TopicViewHolder h, Topic topic) {
        h.flowerView.setVisibility(View.GONE);
    }

    /**
     * Binds a row checkbox for either a topic or a folder; exactly one of them is non-null. The
     * row counts as checked when the combined selection query says so, or else when the
     * topic-specific or folder-specific query does. The change listener is attached only to
     * enabled boxes.
     */
    private void bindCheckBox(final CheckBox v, final Topic topic, final TopicFolder folder) {
        // Removes the previous row's listener before setChecked. Without this, restoring the state
        // on a recycled box would report a check change for whatever item the box showed before.
        v.setOnCheckedChangeListener(null);
        if (choiceMode) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
        boolean isTopicOrFolderChecked = false;
        boolean isChecked = false;
        if (topic != null && topic instanceof Topic) {
            isTopicOrFolderChecked = actionListener.isTopicOrFolderSelected(topic, null);
        } else if (folder != null && folder instanceof TopicFolder) {
            isTopicOrFolderChecked = actionListener.isTopicOrFolderSelected(null, folder);
        }
        if (isTopicOrFolderChecked) {
            isChecked = true;
        } else if (topic != null && topic instanceof Topic) {
            isChecked = actionListener.isTopicChecked(topic);
        } else if (folder != null && folder instanceof TopicFolder) {
            isChecked = actionListener.isFolderSelected(folder);
        }
        v.setChecked(isChecked);
        // A disabled box gets the unable drawable and no listener, so taps on it are never
        // reported to the action listener.
        if (v.isEnabled()) {
            v.setButtonDrawable(R.drawable.checkbox_group_member);
            v.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (actionListener != null) {
                        actionListener.onTopicCheckChanged(topic, folder, isChecked);
                    }
                }
            });
        } else {
            v.setButtonDrawable(R.drawable.checkbox_unnable);
        }
    }

    /**
     * Groups a topic for bindTopicContent. 0 means a title with no body and no media. 1 means a
     * title and a body with no media. 2 means any attachment or image. Anything else stays 0; for
     * example, a body without a title and without media is 0, and so is a null topic.
     */
    private int getContentLayoutType(Topic topic) {
        int id = 0;
        if (topic != null) {
            // Null attachment and image lists are treated as empty, so the isEmpty checks below
            // never hit null.
            List<Attachment> attachments = topic.getAttachment() == null ? new ArrayList<Attachment>() : topic.getAttachment();
            List<TopicImage> images = topic.getContent_imgs() == null ? new ArrayList<TopicImage>() : topic.getContent_imgs();
            if (!TextUtils.isEmpty(topic.getTitle())
                    && TextUtils.isEmpty(topic.getContent())
                    && attachments.isEmpty() && images.isEmpty()) {
                id = 0;
            } else if (!TextUtils.isEmpty(topic.getTitle())
                    && !TextUtils.isEmpty(topic.getContent())
                    && attachments.isEmpty() && images.isEmpty()) {
                id = 1;
            } else if (!attachments.isEmpty() || !images.isEmpty()) {
                id = 2;
            }
        }
        return id;
    }

    /**
     * Only stores the flag. Rows show the new mode once they are rebound (checkbox) or recreated
     * (topic item view).
     */
    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * Only stores the flag; the last topic row uses it on its next bind.
     */
    public void setHideLastDivider(boolean hideLastDivider) {
        this.hideLastDivider = hideLastDivider;
    }

    /**
     * Must be called before the first bind. Folder binding and bindCheckBox call the listener
     * without a null check.
     */
    public void setActionListener(TopicActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setPlayerHelper(LiveStatusFetcher playerHelper) {
        this.playerHelper = playerHelper;
    }

    /**
     * Appends a footer after all topics. The list size grows at once, but the RecyclerView sees
     * the new row only after the caller notifies the adapter.
     */
    public void addFooterView(View footerView) {
        this.footerViews.add(footerView);
    }

    public List<View> getFooterViews() {
        return footerViews;
    }

    /**
     * Looks up every view of a topic row once, at construction, so binding never searches the view
     * tree.
     */
    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CircleImageView avatarView;
        public TextView authorView;
        public StatisUserDataView flowerView;
        public Button attentionButton;
        public TextView unitView;
        public View titleView;
        public TextView titleTag;
        public TextView titleText;
        public View textLayout;
        public TextView contentTag;
        public TextView contentText;
        public View imageLayout;
        public DynamicItemImageAndVideoLayout imagesLayout;
        public AttachmentViewLayout attachmentLayout;
        public View replyLayout;
        public TextView replierView;
        public TextView replyText;
        public TextView publishTimeView;
        public TextView shareButton;
        public TextView praiseButton;
        public TextView replyButton;
        public View contentCover;
        public View attachmentCover;
        public View dividerTop;
        public ImageView unreadTag;
        public FrameLayout praiseContainer;
        public FrameLayout shareContainer;
        public FrameLayout replyContainer;

        public View dividerBottom;
        public View cover;
        public CheckBox selectorBox;

        public TopicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            authorView = (TextView) itemView.findViewById(R.id.tv_author);
            flowerView = (StatisUserDataView) itemView.findViewById(R.id.flower);
            attentionButton = (Button) itemView.findViewById(R.id.btn_attention);
            unitView = (TextView) itemView.findViewById(R.id.tv_unit);
            titleView = itemView.findViewById(R.id.title);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            titleTag = (TextView) itemView.findViewById(R.id.tv_title_tag);
            textLayout = itemView.findViewById(R.id.text);
            contentText = (TextView) itemView.findViewById(R.id.tv_text);
            contentTag = (TextView) itemView.findViewById(R.id.tv_text_tag);
            imageLayout = itemView.findViewById(R.id.image);
            imagesLayout = (DynamicItemImageAndVideoLayout) itemView.findViewById(R.id.vg_images);
            attachmentLayout = (AttachmentViewLayout) itemView.findViewById(R.id.attachment);
            replyLayout = itemView.findViewById(R.id.reply);
            replierView = (TextView) itemView.findViewById(R.id.tv_replier);
            replyText = (TextView) itemView.findViewById(R.id.tv_reply_text);
            publishTimeView = (TextView) itemView.findViewById(R.id.tv_publish_time);
            shareButton = (TextView) itemView.findViewById(R.id.btn_share);
            praiseButton = (TextView) itemView.findViewById(R.id.btn_praise);
            replyButton = (TextView) itemView.findViewById(R.id.btn_reply);
            contentCover = itemView.findViewById(R.id.content_cover);
            attachmentCover = itemView.findViewById(R.id.attachment_cover);
            unreadTag = (ImageView) itemView.findViewById(R.id.ivUnreadTag);
            praiseContainer = (FrameLayout) itemView.findViewById(R.id.flPraise);
            shareContainer = (FrameLayout) itemView.findViewById(R.id.flShare);
            replyContainer = (FrameLayout) itemView.findViewById(R.id.flReply);
            dividerTop = itemView.findViewById(R.id.dliver);
            dividerBottom = itemView.findViewById(R.id.bottom_dliver);
            cover = itemView.findViewById(R.id.view_cover);
            selectorBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * Views of a folder row, including the hidden slide-out move, delete and update buttons.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameView;
        public View coverView;
        public ImageView redTag;
        public View deliverView;
        public TextView moveButton;//移动
        public TextView deleteButton;//删除
        public TextView updateButton;//修改
        public View mainView;

        public TextView countView;
        public CheckBox selectorBox;
        public ImageView iconView;
        /**
         * The icon from the inflated layout, saved so that rows recycled from the id -1 folder can
         * get the normal icon back.
         */
        private Drawable defaultIcon;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            coverView = itemView.findViewById(R.id.cover);
            redTag = (ImageView) itemView.findViewById(R.id.ivRedTag);
            deliverView = itemView.findViewById(R.id.view_deliver);
            moveButton = (TextView) itemView.findViewById(R.id.tv_topicfolder_move);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_topicfolder_delete);
            updateButton = (TextView) itemView.findViewById(R.id.tv_topicfolder_updata);
            mainView = (LinearLayout) itemView.findViewById(R.id.mainView);
            countView = (TextView) itemView.findViewById(R.id.tv_group_count);
            selectorBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            // Captured before any bind changes the icon, so it is always the layout's own
            // drawable.
            defaultIcon = iconView.getDrawable();
        }
    }

    /**
     * 置顶话题
     */
    public static class TopSignViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleView;
        public View coverView;
        public ImageView missionHeader;
        public TextView notReadTag;
        public TextView tagView;
        public View dividerOne;
        public View dividerTwo;
        public View digestView;

        public TopSignViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            coverView = itemView.findViewById(R.id.cover);
            missionHeader = (ImageView) itemView.findViewById(R.id.ivMissionHeader);
            notReadTag = (TextView) itemView.findViewById(R.id.tvNotReadTag);
            tagView = (TextView) itemView.findViewById(R.id.tv_tag);
            // dividerOne and dividerTwo are both looked up with the same view id.
            dividerOne = itemView.findViewById(R.id.viewDiveder);
            dividerTwo = itemView.findViewById(R.id.viewDiveder);
            digestView = itemView.findViewById(R.id.tvDigest);
        }
    }

    /**
     * Sets the pinned row's not-read marker, digest marker and one-line text. The text comes from
     * the title, then the body, then an image placeholder, then an attachment placeholder;
     * attachment-specific labels can override it.
     */
    public void bindTopSignTopic(TopSignViewHolder h, Topic topic) {
        h.notReadTag.setVisibility(View.GONE);
        // The marker shows only when getAlreadlyRead() and getRemind() are both 1.
        if (topic.getAlreadlyRead() == 1 && topic.getRemind() == 1) {
            h.notReadTag.setVisibility(View.VISIBLE);
        } else {
            h.notReadTag.setVisibility(View.GONE);
        }
        if (topic.getChoice() == 1) {
            h.digestView.setVisibility(View.VISIBLE);
        } else {
            h.digestView.setVisibility(View.GONE);
        }

        String content = topic.getTitle();
        List<Attachment> attachmentList = topic.getAttachment();

        // Each fallback applies only if the text is still empty. So a topic with a body and images
        // shows the body, not the image placeholder.
        if (StringUtils3.isEmpty(content)) {
            content = topic.getContent();
        }
        if (StringUtils3.isEmpty(content) && topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
            content = "[图片]";
        }
        if (StringUtils3.isEmpty(content) && attachmentList != null && !attachmentList.isEmpty()) {
            content = "[附件]";
        }

        // For an active topic, the first attachment's mission type can replace the text with a
        // group chat, notice or check-in label. A group chat without chat-group data leaves the
        // text unchanged.
        if (attachmentList != null && !attachmentList.isEmpty()) {
            if (topic.isActiveTopic()) {
                AttMission att_mission = attachmentList.get(0).getAtt_mission();
                if (att_mission != null) {
                    int atype = att_mission.getAtype();
                    if (atype == 37) { // 群聊
                        AttChatGroup att_chat_group = attachmentList.get(0).getAtt_chat_group();
                        if (att_chat_group != null) {
                            content = "[群聊]" + att_chat_group.getGroupName();
                        }
                    } else if (atype == 34) { //34 通知
                        content = "[通知]" + att_mission.getTitle();
                    } else if (atype == 2) { //  2 签到
                        content = "[签到]" + att_mission.getTitle();
                    }
                }
            }
            // Runs after the mission check, so a matching type 15 attachment wins over it. Only
            // the first matching attachment counts, because of the break.
            if (attachmentList != null && !attachmentList.isEmpty()) {
                for (Attachment attachment : attachmentList) {
                    if (attachment.getAttachmentType() == 15) {
                        AttChatCourse att_chat_course = attachment.getAtt_chat_course();
                        if (att_chat_course != null && att_chat_course.getType() == 1) {
                            String msgInfo = topic.getTitle();
                            if (StringUtils3.isEmpty(msgInfo)) {
                                msgInfo = topic.getContent();
                            }
                            // Uses the title, or the body if the title is empty, and falls back to
                            // the course title only when that text is blank.
                            content = "[签到]" + (StringUtils3.isBlank(msgInfo) ? att_chat_course.getTitle() : msgInfo);
                            break;
                        }
                    }
                }
            }
        }
        h.titleView.setText(content);
    }

    /**
     * Returns "" for a null or empty title, and returns the title unchanged if it has no newline.
     * Otherwise it rejoins the non-empty lines. Lines containing only spaces are not empty, so
     * they are kept.
     */
    private String trimBlankLines(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        if (!title.contains("\n")) {
            return title;
        }
        // Example: "a\n\nb\n" splits into ["a", "", "b"] because split drops trailing empty
        // strings. That builds "\na\nb", and removing the first character leaves "a\nb".
        String[] split = title.split("\n");
        String result = "";
        for (int i = 0; i < split.length; i++) {
            if (!TextUtils.isEmpty(split[i])) {
                result += ("\n" + split[i]);
            }
        }
        // The result starts with a "\n" separator, which is cut off here. An all-empty split
        // leaves result as "" and skips the cut.
        if (!TextUtils.isEmpty(result)) {
            result = result.substring(1, result.length());
        }
        return result;
    }

    /**
     * Without a folder prefix it just sets the trimmed text. With one, it makes the first
     * occurrence of the folder name a blue, non-underlined link that opens that folder's topic
     * list.
     */
    private void bindTextWithPrefix(String content, final TextView textView, final PrefixItem.PrefixFolder prefixFolder) {
        if (StringUtils3.isEmpty(content)) {
            content = "";
        }
        try {
            if (prefixFolder != null && !StringUtils3.isBlank(prefixFolder.folderName)) {
                content = content.trim();
                // Searching runs on the trimmed text, so the span indices match the string
                // actually shown.
                int start = content.indexOf(prefixFolder.folderName);
                // If the folder name is not found, the method returns without calling setText, and
                // the view keeps the text it already had.
                if (start < 0) {
                    return;
                }
                //给前缀添加点击事件
                SpannableString spanableInfo = new SpannableString(content);
                // The span is created anew on each bind and captures this row's folder. A tap
                // reads the course item from the listener at click time.
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        GroupNavigator.openFolderTopicList(
                                context,
                                prefixFolder.circleId,
                                (int) prefixFolder.folderId,
                                prefixFolder.folderName,
                                actionListener.getCourseGroupClassItem());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false); //去掉下划线
                        ds.setColor(Color.parseColor("#0099FF"));// 设置锚点文本颜色
                    }
                };
                // The span is attached to a SpannableString that is set on the view as is, so the
                // folder prefix stays clickable.
                spanableInfo.setSpan(clickSpan, start, start + prefixFolder.folderName.length(), 33);
                // LinkMovementMethod sends touches on the text to its ClickableSpans; without it
                // the folder link would not respond to taps. The value 33 used for the span flags
                // above is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                textView.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
                textView.setText(spanableInfo);
            } else {
                textView.setText(content.trim());
            }
        } catch (Exception e) {
            // Any exception while building or setting the span is only printed, and the view keeps
            // its previous text.
            e.printStackTrace();
        }
    }

}
