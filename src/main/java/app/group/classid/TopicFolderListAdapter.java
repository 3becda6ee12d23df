/*
 * Feeds a RecyclerView with one flat list made of an optional header row, then folders, then
 * topics, then any number of footer views. getItemCount, getItemViewType and getItem all use the
 * same position arithmetic, and onCreateViewHolder and onBindViewHolder branch on the type this
 * produces. Each folder or topic row toggles a selection checkbox through TopicSelectListener, and
 * the combined size of selectedFolders and selectedTopics caps how many items can be selected.
 * Topic rows also show the author, time, praise and reply counts, text, images and attachments,
 * and send share, praise and reply actions to branchListener. The header shows counters taken from
 * the Group set with setGroup.
 */
package app.group.classid;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.branch.TopicRootAdapter;
import com.elnoren.mobile.group.widget.EditTopicItemView;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.fanzhou.R;
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.ListFooter;

import app.base2.ItemViewHolder;
import app.contacts.ContactManager;
import app.group.select.GroupNavigator;
import e.g.u.v0.topicutil.NumberFormatUtils;
import app.media.TimeFormatter2;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.util2.ImageUrls;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class TopicFolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Used to inflate layouts, load images, resolve strings and show toasts; it is supplied once
     * in the constructor.
     */
    public Context context;
    /**
     * Receives share, praise and reply taps from topic rows, and provides the course group item
     * when a prefix folder link is opened; set through setBranchListener.
     */
    public TopicRootAdapter.TopicActionListener branchListener;

    /**
     * Rows for folders come directly after the optional header, in the order of this list;
     * positions are worked out from the list at each call, so changing it needs an adapter
     * notification.
     */
    public List<TopicFolder> folders;
    /**
     * Rows for topics follow the folders; a topic's adapter position is header offset plus
     * folders.size() plus its index here.
     */
    public List<Topic> topics;
    /**
     * Answers whether each folder or topic is checked and receives every toggle, touch and
     * long-press event.
     */
    public TopicSelectListener selectListener;
    public ContactManager topicManager;
    /**
     * Stored and returned through its accessors only; binding does not read it.
     */
    public boolean multiSelect;
    public Group group;
    /**
     * When true, adapter position 0 is the header row and every other row is shifted down by one.
     */
    public boolean headerShown = false;
    public int typeFolder = 0;//文件
    public int typeTopic = 1;//帖子
    /**
     * Types 0, 1 and 2 are fixed, and footers start at 5, so they never collide with these.
     */
    public int typeHeader = 2;//recycle bin
    /**
     * Base for footer view types: footer i gets type typeFooter + i, so each footer view has its
     * own type.
     */
    public int typeFooter = 5;//结束标尺
    /**
     * Limit on selectedTopics.size() + selectedFolders.size(); at or above it, selecting a further
     * item shows a toast, but deselecting still works.
     */
    public int maxSelectCount = 100;
    /**
     * The adapter only counts these lists for the limit check and never adds to them, so they have
     * to be replaced through the setters or kept current by whoever owns the same list objects.
     */
    public ArrayList<TopicFolder> selectedFolders = new ArrayList<>();
    public ArrayList<Topic> selectedTopics = new ArrayList<>();

    /**
     * Added through addFooterView and shown after the last topic; each one is wrapped by its own
     * holder.
     */
    public List<View> footerViews = new ArrayList<>();

    public TopicFolderListAdapter(Context context, List<TopicFolder> folders, List<Topic> topics) {
        this.context = context;
        this.folders = folders;
        this.topics = topics;
        // The ContactManager instance is obtained here once and kept in topicManager.
        topicManager = ContactManager.getInstance(context);
    }

    @Override
    public long getItemId(int position) {
        // The adapter position doubles as the id, so an item's id changes when rows before it are
        // inserted or removed.
        return position;
    }

    /**
     * Maps an adapter position to its backing object: null for the header, a TopicFolder, a Topic,
     * or a footer View.
     */
    public Object getItem(int position) {
        if (isHeaderShown()) {
            if (position == 0) {
                return null;
            }
            // Removes the header slot so the remaining arithmetic works on a header-less index.
            position--;
        }

        if (position < folders.size()) {
            return folders.get(position);
        } else if (position < folders.size() + topics.size()) {
            return topics.get(position - folders.size());
        } else {
            // Example: with 3 folders and 2 topics, index 6 becomes footerViews.get(1).
            return footerViews.get(position - folders.size() - topics.size());
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 folders, 2 topics, a shown header and 2 footers give 3 + 2 + 1 + 2 = 8 rows.
        return folders.size() + topics.size() + (isHeaderShown() ? 1 : 0) + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the field directly; it holds the same value isHeaderShown returns, so this agrees
        // with getItem and getItemCount.
        if (headerShown) {
            if (position == 0) {
                return typeHeader;
            }
            position--;
        }
        if (position < folders.size()) {
            return typeFolder;
        } else if (position < folders.size() + topics.size()) {
            return typeTopic;
        }
        // Gives each footer a distinct type. Example: header shown, 3 folders, 2 topics, position
        // 7 becomes 6 after the header, and 5 + 6 - 3 - 2 = 6, which onCreateViewHolder maps back
        // to footerViews.get(1).
        return typeFooter + position - folders.size() - topics.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is derived again from the position, rather than read from the holder, and used
        // to pick the matching holder cast.
        int type = getItemViewType(position);
        if (type == typeHeader) {
            TopicLabelHolder labelHolder = (TopicLabelHolder) holder;
            // With no group set, the header views keep whatever visibility the layout or an
            // earlier binding gave them.
            if (group != null) {
                GroupAuth groupAuth = group.getGroupAuth();
                int chkTopCount = group.getTopicNeedCheckCount();
                if (groupAuth != null) {
                    // The pending-check label appears only when the group allows showing topic
                    // checks, at least one topic is waiting, and the user can rename the group or
                    // add members.
                    boolean showLabelView = groupAuth.getShowTopicCheck() == 1 && chkTopCount > 0 && (groupAuth.getModifyName() == 1 || groupAuth.getAddMem() == 1);
                    if (showLabelView) {
                        TopicLabelHolder.getLabelLayout(labelHolder).setVisibility(View.VISIBLE);
                        // Concatenating with an empty string turns the int into text, so
                        // setText(CharSequence) is used rather than the resource-id overload.
                        TopicLabelHolder.getLabelText(labelHolder).setText("" + chkTopCount);
                        TopicLabelHolder.getLabelLayout(labelHolder).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != selectListener) {
                                    // Code 1 tells the listener the pending-check label was
                                    // tapped; the recycle bin label below uses 2.
                                    selectListener.onFooterClick(1);
                                }
                            }
                        });
                    } else {
                        TopicLabelHolder.getLabelLayout(labelHolder).setVisibility(View.GONE);
                    }
                    // The recycle bin label depends only on this permission flag, separately from
                    // the check label above.
                    if (groupAuth.getShowRecycleBin() == 1) {
                        TopicLabelHolder.getLabelLayout1(labelHolder).setVisibility(View.VISIBLE);
                        // Appending an empty string again keeps the count from being treated as a
                        // string resource id.
                        TopicLabelHolder.getLabelText1(labelHolder).setText(group.getRecycleCount() + "");
                        TopicLabelHolder.getLabelLayout1(labelHolder).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != selectListener) {
                                    selectListener.onFooterClick(2);
                                }
                            }
                        });
                    } else {
                        TopicLabelHolder.getLabelLayout1(labelHolder).setVisibility(View.GONE);
                    }

                    // Both header labels send long presses to onEmptyAreaLongClick; returning
                    // false does not mark the long press as consumed.
                    TopicLabelHolder.getLabelLayout(labelHolder).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (null != selectListener) {
                                selectListener.onEmptyAreaLongClick();
                            }
                            return false;
                        }
                    });

                    TopicLabelHolder.getLabelLayout1(labelHolder).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (null != selectListener) {
                                selectListener.onEmptyAreaLongClick();
                            }
                            return false;
                        }
                    });
                } else {
                    TopicLabelHolder.getLabelLayout(labelHolder).setVisibility(View.GONE);
                    TopicLabelHolder.getLabelLayout1(labelHolder).setVisibility(View.GONE);
                }
            }
        } else if (type == typeFolder) {
            TopicFolderHolder folderHolder = (TopicFolderHolder) holder;
            // Goes through getItem so the header offset is subtracted in one place.
            TopicFolder folder = (TopicFolder) getItem(position);
            TopicFolderHolder.getNameText(folderHolder).setText(folder.getName());

            // Without a listener the row shows only the folder name, and no checkbox state or
            // click handlers are set.
            if (selectListener == null) {
                return;
            }

            // The checkbox state comes from the listener, not from selectedFolders, so a recycled
            // holder always shows the current answer for this folder.
            TopicFolderHolder.getSelectCheckBox(folderHolder).setChecked(selectListener.isFolderChecked(folder));
            TopicFolderHolder.getContainer(folderHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asked again at tap time, because the state may have changed since the row
                    // was bound.
                    boolean selected = selectListener.isFolderChecked(folder);
                    // Example: with 60 topics and 40 folders selected, the total is 100, so
                    // tapping an unselected folder only shows the toast, while tapping a selected
                    // one still clears it.
                    if (selectedTopics.size() + selectedFolders.size() >= maxSelectCount && !selected) {
                        ToastUtils2.showToast(context,
                                context.getString(com.elnoren.mobile.R.string.group_choose_max_count, maxSelectCount));
                    } else {
                        // The checkbox is updated directly for instant feedback, and the listener
                        // is told the new state.
                        TopicFolderHolder.getSelectCheckBox(folderHolder).setChecked(!selected);
                        selectListener.onFolderChecked(folder, !selected);
                    }
                }
            });
            // The row container handles taps instead, so the checkbox only displays the state and
            // cannot toggle by itself.
            TopicFolderHolder.getSelectCheckBox(folderHolder).setClickable(false);

            //拖拽排序功能
            TopicFolderHolder.getSortIcon(folderHolder).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Called for every touch event on the handle, and returning false leaves the
                    // event free for other handlers, so the listener decides when a drag starts.
                    if (selectListener != null) {
                        selectListener.onFolderTouch(folderHolder);
                    }
                    return false;
                }
            });
        } else if (type == typeTopic) {
            TopicItemHolder topicHolder = (TopicItemHolder) holder;
            // Reply and bottom divider views are hidden on each bind, because these rows never use
            // them.
            topicHolder.replyContainer.setVisibility(View.GONE);
            topicHolder.bottomDivider.setVisibility(View.GONE);
            Topic topic = (Topic) getItem(position);
            bindTopic(topicHolder, topic);
        } else if (type >= typeFooter) {
            // Footer holders wrap the view directly; only views that are ListFooter get an onBind
            // call each time they are bound.
            Object viewItem = getItem(position);
            if (viewItem instanceof ListFooter) {
                ListFooter listFooter = (ListFooter) viewItem;
                listFooter.onBind();
            }
        }
    }

    /**
     * Keeps the views of a folder row; the static getters return the same final fields the binding
     * code would otherwise reach directly.
     */
    public static class TopicFolderHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final ImageView sortIcon;
        public final CheckBox selectCheckBox;
        public final View container;

        public TopicFolderHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvName);
            sortIcon = (ImageView) itemView.findViewById(com.elnoren.mobile.R.id.iv_sort);
            selectCheckBox = (CheckBox) itemView.findViewById(com.elnoren.mobile.R.id.cbSelect);
            container = itemView.findViewById(R.id.rlContainer);
        }

        public static View getContainer(TopicFolderHolder topicFolderHolder) {
            return topicFolderHolder.container;
        }

        public static ImageView getSortIcon(TopicFolderHolder topicFolderHolder) {
            return topicFolderHolder.sortIcon;
        }

        public static TextView getNameText(TopicFolderHolder topicFolderHolder) {
            return topicFolderHolder.nameText;
        }

        public static CheckBox getSelectCheckBox(TopicFolderHolder topicFolderHolder) {
            return topicFolderHolder.selectCheckBox;
        }
    }

    /**
     * Keeps the two header labels: labelLayout/labelText for pending topic checks and
     * labelLayout1/labelText1 for the recycle bin.
     */
    public static class TopicLabelHolder extends RecyclerView.ViewHolder {
        public final View labelLayout;
        public final TextView labelText;
        public final View labelLayout1;
        public final TextView labelText1;

        public TopicLabelHolder(View itemView) {
            super(itemView);
            labelLayout = itemView.findViewById(com.elnoren.mobile.R.id.ll_view);
            labelText = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_label);
            labelLayout1 = itemView.findViewById(com.elnoren.mobile.R.id.ll_view1);
            labelText1 = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_label1);
        }


        public static View getLabelLayout(TopicLabelHolder topicLabelHolder) {
            return topicLabelHolder.labelLayout;
        }

        public static TextView getLabelText(TopicLabelHolder topicLabelHolder) {
            return topicLabelHolder.labelText;
        }

        public static View getLabelLayout1(TopicLabelHolder topicLabelHolder) {
            return topicLabelHolder.labelLayout1;
        }

        public static TextView getLabelText1(TopicLabelHolder topicLabelHolder) {
            return topicLabelHolder.labelText1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so each branch matches one of the row kinds that
        // method returns.
        if (viewType == typeHeader) {
            View headerView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.header_label_edit_recycle, parent,
                    false);
            return new TopicLabelHolder(headerView);
        } else if (viewType == typeFolder) {
            View folderView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.layout_edit_topicfolder, null);
            return new TopicFolderHolder(folderView);
        } else if (viewType == typeTopic) {
            // Topic rows are built as an EditTopicItemView in code, and TopicItemHolder then looks
            // up its child views by id.
            EditTopicItemView topicView = new EditTopicItemView(context);
            return new TopicItemHolder(topicView);
        } else if (viewType >= typeFooter) {
            // Each footer view has its own view type, so each footer holder wraps its own view.
            return new ItemViewHolder(footerViews.get(viewType - typeFooter));
        } else {
            // Types 3 and 4 are never produced by getItemViewType; any such value gets an ordinary
            // topic row.
            EditTopicItemView viewMoreDynamicView = new EditTopicItemView(context);
            return new TopicItemHolder(viewMoreDynamicView);
        }
    }


    /**
     * Non-static so it can live inside the adapter; it resolves every view a topic row may use
     * once, when created, so binding does not repeat lookups.
     */
    public class TopicItemHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public CircleImageView avatar;
        public TextView author;
        public StatisUserDataView flower;
        public Button attentionButton;
        public TextView unit;
        public View titleContainer;
        public TextView titleText;
        public TextView titleTag;
        public View textContainer;
        public TextView contentText;
        public TextView contentTag;
        public View imageContainer;
        public DynamicItemImageAndVideoLayout images;
        public AttachmentViewLayout attachment;
        public View replyView;
        public TextView replier;
        public TextView replyText;
        public TextView publishTime;
        public TextView shareButton;
        public TextView praiseButton;
        public TextView replyButton;
        public View contentCover;
        public View attachmentCover;
        public View itemView;
        public ImageView unreadTag;
        public FrameLayout praiseLayout;
        public FrameLayout shareLayout;
        public FrameLayout replyLayout;
        public View divider;
        public View bottomDivider;
        public View viewCover;
        public RelativeLayout countLayout;
        public LinearLayout replyContainer;

        public TopicItemHolder(View itemView) {
            super(itemView);
            // Keeps the row view in this class's own field, which bindTopic uses for click and
            // long-click handlers.
            this.itemView = itemView;

            checkBox = itemView.findViewById(com.elnoren.mobile.R.id.cb_selector);
            avatar = itemView.findViewById(com.elnoren.mobile.R.id.iv_avatar);
            author = itemView.findViewById(com.elnoren.mobile.R.id.tv_author);
            flower = itemView.findViewById(com.elnoren.mobile.R.id.flower);
            attentionButton = itemView.findViewById(com.elnoren.mobile.R.id.btn_attention);
            unit = itemView.findViewById(com.elnoren.mobile.R.id.tv_unit);
            titleContainer = itemView.findViewById(com.elnoren.mobile.R.id.title);
            titleText = itemView.findViewById(R.id.tv_title);
            titleTag = itemView.findViewById(com.elnoren.mobile.R.id.tv_title_tag);
            textContainer = itemView.findViewById(com.elnoren.mobile.R.id.text);
            contentText = itemView.findViewById(R.id.tv_text);
            contentTag = itemView.findViewById(com.elnoren.mobile.R.id.tv_text_tag);
            imageContainer = itemView.findViewById(com.elnoren.mobile.R.id.image);
            images = itemView.findViewById(com.elnoren.mobile.R.id.vg_images);
            attachment = itemView.findViewById(com.elnoren.mobile.R.id.attachment);
            // replyView and replyContainer are both looked up by the same id, so they refer to one
            // view.
            replyView = itemView.findViewById(com.elnoren.mobile.R.id.reply);
            replier = itemView.findViewById(com.elnoren.mobile.R.id.tv_replier);
            replyText = itemView.findViewById(com.elnoren.mobile.R.id.tv_reply_text);
            publishTime = itemView.findViewById(com.elnoren.mobile.R.id.tv_publish_time);
            shareButton = itemView.findViewById(com.elnoren.mobile.R.id.btn_share);
            praiseButton = itemView.findViewById(com.elnoren.mobile.R.id.btn_praise);
            replyButton = itemView.findViewById(com.elnoren.mobile.R.id.btn_reply);
            contentCover = itemView.findViewById(com.elnoren.mobile.R.id.content_cover);
            attachmentCover = itemView.findViewById(com.elnoren.mobile.R.id.attachment_cover);
            unreadTag = itemView.findViewById(com.elnoren.mobile.R.id.ivUnreadTag);
            praiseLayout = itemView.findViewById(com.elnoren.mobile.R.id.flPraise);
            shareLayout = itemView.findViewById(com.elnoren.mobile.R.id.flShare);
            replyLayout = itemView.findViewById(com.elnoren.mobile.R.id.flReply);
            divider = itemView.findViewById(com.elnoren.mobile.R.id.dliver);
            bottomDivider = itemView.findViewById(com.elnoren.mobile.R.id.bottom_dliver);
            viewCover = itemView.findViewById(com.elnoren.mobile.R.id.view_cover);
            countLayout = itemView.findViewById(com.elnoren.mobile.R.id.count);
            replyContainer = itemView.findViewById(com.elnoren.mobile.R.id.reply);
        }

    }

    /**
     * Binding assumes selectListener has been set, since the checkbox state is read from it
     * straight away.
     */
    private void bindTopic(final TopicItemHolder topicHolder, final Topic topic) {
        topicHolder.checkBox.setChecked(selectListener.isTopicChecked(topic));
        // As with folders, the whole row handles the toggle and the checkbox only displays it.
        topicHolder.checkBox.setClickable(false);
        topicHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTopicSelection(topicHolder, topic);
            }
        });
        topicHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectListener != null) {
                    selectListener.onTopicLongClick(topic);
                }
                // Returns false, so the long press is not marked as consumed after
                // onTopicLongClick runs.
                return false;
            }
        });

        // The avatar is loaded from a square version of the photo URL at size 120, with a default
        // head picture as placeholder.
        ImageLoader2.loadImage(context, ImageUrls.toSquareUrl(topic.getPhoto(), 120),
                topicHolder.avatar,
                R.drawable.icon_user_head_portrait);
        topicHolder.author.setText(topic.getCreaterName());
        // The flower and attention views are always hidden in this list, whatever the topic holds.
        hideFlower(topicHolder, topic);
        bindActions(topicHolder, topic);
        hideAttention(topicHolder, topic);
        bindUnreadTag(topicHolder.unreadTag, topic);
        topicHolder.unit.setText(topic.getCreaterFacility());
        // The unit text is set but then hidden right away, so it never shows in this list.
        topicHolder.unit.setVisibility(View.GONE);
        bindText(topicHolder, topic);
        bindImages(topicHolder, topic);
        bindAttachment(topicHolder, topic);
    }

    private void bindUnreadTag(ImageView tag, Topic topic) {
        // The tag is visible only when getAlreadlyRead() returns exactly 1; any other value hides
        // it.
        if (topic.getAlreadlyRead() == 1) {
            tag.setVisibility(View.VISIBLE);
        } else {
            tag.setVisibility(View.GONE);
        }
    }

    private void hideFlower(TopicItemHolder topicHolder, Topic topic) {
        topicHolder.flower.setVisibility(View.GONE);
    }

    private void hideAttention(TopicItemHolder topicHolder, Topic topic) {
        topicHolder.attentionButton.setVisibility(View.GONE);
    }

    /**
     * Same limit rule as for folder rows: selecting is refused at the cap, deselecting is always
     * allowed.
     */
    private void toggleTopicSelection(TopicItemHolder holder, Topic topic) {
        boolean selected = selectListener.isTopicChecked(topic);
        if (selectedTopics.size() + selectedFolders.size() >= maxSelectCount && !selected) {
            ToastUtils2.showToast(context,
                    context.getString(com.elnoren.mobile.R.string.group_choose_max_count, maxSelectCount));
        } else {
            holder.checkBox.setChecked(!selected);
            selectListener.onTopicChecked(topic, !selected);
        }
    }

    private void bindActions(TopicItemHolder topicHolder, final Topic topic) {
        long createTime = topic.getCreate_time();
        // A creation time of zero or below hides the time label rather than formatting it.
        if (createTime > 0) {
            String timeDesc = TimeFormatter2.formatTime(createTime);
            topicHolder.publishTime.setText(timeDesc);
            topicHolder.publishTime.setVisibility(View.VISIBLE);
        } else {
            topicHolder.publishTime.setVisibility(View.GONE);
        }

        topicHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share, praise and reply taps go to branchListener with no null check, so it has
                // to be set before topic rows are tapped.
                branchListener.onTopicShare(topic);
            }
        });
        topicHolder.shareButton.setText(com.elnoren.mobile.R.string.topic_share);

        int praiseCount = topic.getPraise_count();

        // With no praises the label text is shown; otherwise the count is formatted, for example 3
        // shows as whatever formatCount returns for 3.
        if (praiseCount <= 0) {
            topicHolder.praiseButton.setText(com.elnoren.mobile.R.string.topic_like);
        } else {
            topicHolder.praiseButton.setText(NumberFormatUtils.formatCount(praiseCount));
        }

        // The icon reflects whether the current user has praised: 0 gives the plain icon, and any
        // other value the praised one.
        if (topic.getIsPraise() == 0) {
            topicHolder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.dynamic_prise, 0, 0, 0);
        } else {
            topicHolder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.dynamic_prised, 0, 0, 0);
        }

        topicHolder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                branchListener.onTopicPraise(topic);
            }
        });

        int replyCount = topic.getReply_count();
        // As with praise, a count of zero or below shows the label text instead of a number.
        if (replyCount <= 0) {
            topicHolder.replyButton.setText(context.getString(com.elnoren.mobile.R.string.topic_review));
        } else {
            topicHolder.replyButton.setText(NumberFormatUtils.formatCount(replyCount));
        }
        topicHolder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                branchListener.onTopicReply(topic);
            }
        });
    }

    private void bindImages(TopicItemHolder topicHolder, Topic topic) {
        // Hidden first, so a recycled row from a topic with images does not keep showing them when
        // this topic has none.
        topicHolder.imageContainer.setVisibility(View.GONE);
        List<TopicImage> images = topic.getContent_imgs();
        if (images == null || images.isEmpty()) {
            return;
        }

        // The images view and its container are both made visible only when there is at least one
        // image.
        topicHolder.images.setData(images, null);
        topicHolder.images.setVisibility(View.VISIBLE);
        topicHolder.imageContainer.setVisibility(View.VISIBLE);
    }

    private void bindText(TopicItemHolder holder, Topic topic) {
        // Four lines are shared between title and content; the content limit is lowered below,
        // after the title is measured.
        holder.contentText.setMaxLines(4);

        String contentText = topic.getContent();
        holder.contentText.setText(contentText);

        holder.titleText.setMaxLines(4);

        String titleText = topic.getTitle();
        // A blank title is turned into an empty string, so the emptiness checks and
        // setTextWithPrefix below see "".
        if (StringUtils3.isBlank(titleText)) {
            titleText = "";
        }

        holder.titleText.setText(titleText);
        // Titles are hidden for active topics and for empty titles.
        if ((!StringUtils3.isEmpty(titleText) && !topic.isActiveTopic())) {
            holder.titleContainer.setVisibility(View.VISIBLE);
        } else {
            holder.titleContainer.setVisibility(View.GONE);
        }

        PrefixItem prefixItem = null;
        PrefixItem.PrefixFolder prefixFolder = null;
        // Only the first prefix entry is used, and only when its type is 1 and it carries a
        // folder; then the folder name goes in front of the content.
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            prefixItem = topic.getPrefix().get(0);
            if (prefixItem != null && prefixItem.getPrefixType() == 1 && prefixItem.getPrefixFolder() != null) {
                prefixFolder = prefixItem.getPrefixFolder();
                // 构建显示在内容里的虚头内容
                contentText = prefixFolder.folderName + contentText;
            }
        }
        // This visibility test uses the content with any folder prefix added, so a prefix alone is
        // enough to show the text block.
        if ((!StringUtils3.isEmpty(contentText) && !topic.isActiveTopic())) {
            holder.textContainer.setVisibility(View.VISIBLE);
        } else {
            holder.textContainer.setVisibility(View.GONE);
        }

        int titleLines = 0;

        if (holder.titleContainer.getVisibility() == View.VISIBLE) {
            // Measuring with UNSPECIFIED width and height lets the title lay out at its natural
            // size, and dividing its height by 18dp gives the number of lines it uses.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.titleText.measure(widthMeasureSpec, heightMeasureSpec);
            // Example: if the measured height is 108 and dpToPx returns 54, titleLines is 2, so
            // the content may use 4 - 2 = 2 lines.
            titleLines = holder.titleText.getMeasuredHeight() / DisplayUtils.dpToPx(context, 18.0F);
        }

        // A title using four lines or more leaves no room, so the content block is hidden.
        if (titleLines < 4) {
            holder.contentText.setMaxLines(4 - titleLines);
        } else {
            holder.textContainer.setVisibility(View.GONE);
        }

        // 精华贴
        holder.titleTag.setVisibility(View.GONE);
        // Both tags are reset first, so recycled rows only show a tag when this topic is marked as
        // choice.
        holder.contentTag.setVisibility(View.GONE);

        if (topic.getChoice() == 1) {
            // A choice topic puts its tag on the title when the title is visible, or when nothing
            // else is; in that case the title container is forced visible even if the title is
            // empty.
            if (holder.titleContainer.getVisibility() == View.VISIBLE || (holder.titleContainer.getVisibility() == View.GONE && holder.textContainer.getVisibility() == View.GONE)) {
                holder.titleTag.setVisibility(View.VISIBLE);
                holder.contentTag.setVisibility(View.GONE);
                holder.titleContainer.setVisibility(View.VISIBLE);
            } else if (holder.textContainer.getVisibility() == View.VISIBLE) {
                holder.contentTag.setVisibility(View.VISIBLE);
            }
        }

        // The earlier setText calls are replaced here: the title is written plain, and the content
        // gets a clickable folder prefix when there is one.
        setTextWithPrefix(titleText, holder.titleText, null);
        setTextWithPrefix(contentText, holder.contentText, prefixFolder);
    }

    public void setSelectListener(TopicSelectListener selectListener) {
        this.selectListener = selectListener;
    }


    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }


    public List<View> getFooterViews() {
        return footerViews;
    }

    public void addFooterView(View footerView) {
        // No adapter notification is sent here.
        footerViews.add(footerView);
    }

    public boolean isHeaderShown() {
        return headerShown;
    }

    public void setHeaderShown(boolean headerShown) {
        // Only a real change notifies, because switching the header shifts every position by one
        // and needs a full rebind.
        if (this.headerShown != headerShown) {
            this.headerShown = headerShown;
            notifyDataSetChanged();
        }
    }

    /**
     * The list object is kept as given, and later changes to it count toward the selection limit.
     */
    public void setSelectedFolders(ArrayList<TopicFolder> selectedFolders) {
        this.selectedFolders = selectedFolders;
    }

    public void setSelectedTopics(ArrayList<Topic> selectedTopics) {
        this.selectedTopics = selectedTopics;
    }


    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setBranchListener(TopicRootAdapter.TopicActionListener branchListener) {
        this.branchListener = branchListener;
    }

    /**
     * Callbacks the hosting screen provides: it owns the selection state, which the adapter reads,
     * and gets all row and header events.
     */
    public interface TopicSelectListener {
        /**
         * footerType is 1 for the pending-check header label and 2 for the recycle bin label.
         */
        void onFooterClick(int footerType);

        /**
         * Called on each touch of a folder's sort icon, with the holder, so the listener can start
         * a drag.
         */
        void onFolderTouch(TopicFolderHolder topicFolderHolder);

        boolean isFolderChecked(TopicFolder folder);

        boolean isTopicChecked(Topic topic);

        void onFolderChecked(TopicFolder folder, boolean checked);

        void onTopicChecked(Topic topic, boolean checked);

        void onTopicLongClick(Topic topic);

        void onEmptyAreaLongClick();
    }

    /**
     * Hidden and left early when there are no attachments, so a recycled row does not keep an
     * earlier topic's files.
     */
    private void bindAttachment(TopicItemHolder topicHolder, Topic topic) {
        if (topic.getAttachment() == null || topic.getAttachment().isEmpty()) {
            topicHolder.attachment.setVisibility(View.GONE);
            return;
        }

        // The item click listener is cleared before the list is set, so taps on attachments in
        // this row do nothing.
        topicHolder.attachment.setOnItemClickListener(null);
        topicHolder.attachment.setAttachmentListAt(topic.getAttachment(), 0);
        topicHolder.attachment.setVisibility(View.VISIBLE);
    }

    /**
     * 加前缀
     */
    private void setTextWithPrefix(String text, TextView textView, final PrefixItem.PrefixFolder prefixFolder) {
        // Null or empty text becomes "", so indexOf and SpannableString get a string.
        if (StringUtils3.isEmpty(text))
            text = "";
        SpannableString span;
        try {
            if (prefixFolder != null && !StringUtils3.isBlank(prefixFolder.folderName)) {
                String prefix = prefixFolder.folderName;
                // In the bindText path the folder name was put at the start of the content, so it
                // is found at index 0; if it is missing, the method returns and the text set
                // earlier stays.
                int prefixIndex = text.indexOf(prefix);
                if (prefixIndex < 0)
                    return;
                span = new SpannableString(text);
                ClickableSpan spanSubF1 = new ClickableSpan() {
                    public void onClick(View tv) {
                        // Opens the topic list of the prefix folder, passing its circle id, folder
                        // id cast to int, name, and the course group item from branchListener.
                        GroupNavigator.openFolderTopicList(context, prefixFolder.circleId, (int) prefixFolder.folderId, prefixFolder.folderName, branchListener.getCourseGroupClassItem());
                    }

                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        // The link is drawn without underline and in a fixed color rather than the
                        // default link style.
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                };
                // Only the folder name's characters are clickable, and EXCLUSIVE_EXCLUSIVE keeps
                // the span from growing if text is inserted at its edges.
                span.setSpan(spanSubF1, prefixIndex, prefixIndex + prefixFolder.folderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(span);
            } else {
                textView.setText(text);
            }
        } catch (Exception e) {
            // Any error while building the span is printed, and the TextView keeps the text it had
            // before.
            e.printStackTrace();
        }
    }
}
