/*
 * Binds each ReplyMe record to a recycled list row that shows who replied or mentioned the user,
 * what they wrote, which thread it belongs to and up to three thumbnails. getView normalises the
 * reply type (0 counts as 1), fills the header, then picks one content binder: bindTopicContent
 * for type 4, bindReplyText plus bindSpecialContent for type 5, and bindReplyText plus
 * bindReplyContent for every other value. Each binder sets the visibility of every view it
 * touches, because rows are reused and would otherwise keep the previous item's state. The shared
 * keyword field and the listener are read inside these binders and their click handlers.
 */
package app.note.detail2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.Reply4ReplyMe;
import com.elnoren.mobile.group.ReplyMe;
import com.elnoren.mobile.group.SubjectReplyMe;
import com.elnoren.mobile.group.Topic4ReplyMe;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.User4AtMe;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.widget.CircleImageView;

import app.attachment.AttachmentText;
import app.group.select.GroupNavigator;
import app.net.http2.DisplayUtils;
import app.net.http2.EmojiSpanParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Array adapter whose rows share one layout and whose row clicks are passed to an optional
 * ReplyActionListener.
 */
public class ReplyMeAdapter extends ArrayAdapter<ReplyMe> {

    private LayoutInflater inflater;

    /**
     * Layout inflated for every row and also handed to the ArrayAdapter superclass.
     */
    private static int itemLayoutId = R.layout.item_reply_me;
    /**
     * Used to inflate rows, load images, read strings and start every activity opened from a row.
     */
    private Context context;
    /**
     * May stay null; every click handler checks it before calling it.
     */
    private ReplyActionListener listener;

    /**
     * Search text painted red by StringUtils3.highlight in the text binders; it may be null when
     * no search is active.
     */
    private String keyword;

    /**
     * The list is passed straight to ArrayAdapter, so getItem(position) reads from it.
     */
    public ReplyMeAdapter(Context context, List<ReplyMe> datas) {
        super(context, itemLayoutId, datas);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Builds or reuses the holder, resets the row-level views, fills the avatar, name,
     * organisation and time from fields chosen by reply type, then delegates the body to the
     * type-specific binders and wires the reply-area click last.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows look every child view up once and store them in the tag; recycled rows fetch
        // the same holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, null);
            holder = new ViewHolder();
            holder.avatar = (CircleImageView)convertView.findViewById(R.id.ivAvatar);
            holder.author = (TextView)convertView.findViewById(R.id.tvAuthor);
            holder.publishTime = (TextView)convertView.findViewById(R.id.tvPublishTime);
            holder.organization = (TextView)convertView.findViewById(R.id.tvOrganization);
            holder.atMeLayout = (RelativeLayout)convertView.findViewById(R.id.rlAtMe);
            holder.atContent = (TextView)convertView.findViewById(R.id.tvAtContent);
            holder.atImageLayout = (RelativeLayout)convertView.findViewById(R.id.rlAtImage);
            holder.replyLayout = (RelativeLayout)convertView.findViewById(R.id.rlReply);
            holder.replyContent = (TextView)convertView.findViewById(R.id.tvReplyContent);
            holder.replyImageLayout = (RelativeLayout)convertView.findViewById(R.id.rlReplyImage);
            holder.replyImage = (ImageView)convertView.findViewById(R.id.ivReplyImage);
            holder.replyImageAuthor = (TextView)convertView.findViewById(R.id.tvReplyImageAuth);
            holder.group = (TextView)convertView.findViewById(com.fanzhou.R.id.tvGroup);
            holder.readStatusLayout = (RelativeLayout)convertView.findViewById(R.id.rlReadStatus);
            holder.atFrom = (TextView) convertView.findViewById(R.id.tvAtFrom);
            holder.atTitle = (TextView) convertView.findViewById(R.id.tvAtTitle);
            holder.firstImage = (ImageView) convertView.findViewById(R.id.ivImage0);
            holder.secondImage = (ImageView) convertView.findViewById(R.id.ivImage1);
            holder.thirdImage = (ImageView) convertView.findViewById(R.id.ivImage2);
            holder.moreImage = (ImageView) convertView.findViewById(R.id.ivMore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Only bindTopicContent makes this line visible again, so it must be hidden here or a
        // reused type-4 row would show a stale "from" line on other types.
        holder.atFrom.setVisibility(View.GONE);
        final ReplyMe item = getItem(position);

        // The unread marker is hidden on every bind; nothing in getView shows it again.
        holder.readStatusLayout.setVisibility(View.GONE);

        // Type 0 is treated as type 1; the binders below repeat the same rule, so changing the
        // default means changing it in each of them.
        int replyType = 1;
        if (item.getReplyType() != 0) {
            replyType = item.getReplyType();
        }

        String user_avatar = null;
        // Final because the avatar and name click handlers capture it. Types 1 and 4 take the
        // replier's id, logo and name, types 2 and 3 the creator's id, photo and name, and type 5
        // the creator's id and name with the logo. Any other type gives uid 0, a null avatar URL
        // and an empty name.
        final int uid;
        String user_name = "";
        if (replyType == 1) {
            uid = item.getReplyUid();
            user_avatar = item.getLogo();
            user_name = item.getReplyName();
        } else if (replyType == 2) {
            uid = item.getCreater_id();
            user_avatar = item.getPhoto();
            user_name = item.getCreater_name();
        }else if (replyType == 3) {
            uid = item.getCreater_id();
            user_avatar = item.getPhoto();
            user_name = item.getCreater_name();
        } else if (replyType == 4) {
            uid = item.getReplyUid();
            user_avatar = item.getLogo();
            user_name = item.getReplyName();
        }  else if (replyType == 5) {
            uid = item.getCreater_id();
            user_avatar = item.getLogo();
            user_name = item.getCreater_name();
        } else {
            uid = 0;
        }
        ImageLoader2.loadImage(context,user_avatar, holder.avatar, com.fanzhou.R.drawable.icon_user_head_portrait);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserInfo(uid);
            }
        });

        String author = user_name;
        holder.author.setText(author);
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserInfo(uid);
            }
        });
        String organization = item.getCreaterFacility();
        holder.organization.setText(organization);
        // The organisation line is hidden when it equals one fixed organisation string and shown
        // for any other value, including null.
        if (StringUtils3.isEqual("示例公司", organization)) {
            holder.organization.setVisibility(View.GONE);
        } else {
            holder.organization.setVisibility(View.VISIBLE);
        }

        // Type-4 rows show the topic's creation time, so item.getTopic() must be non-null for
        // them; all other types use the item's own time.
        if (replyType == 4) {
            holder.publishTime.setText(ImageLoader2.formatTime(item.getTopic().getCreate_time()));
        } else {
            holder.publishTime.setText(ImageLoader2.formatTime(item.getCreate_time()));
        }

        // Reset before the switch because only bindTopicContent sets a title; other types would
        // otherwise inherit one from a recycled row.
        holder.atTitle.setVisibility(View.GONE);
        // Type 5 fills the body text and images through bindReplyText and the reply area through
        // bindSpecialContent. Types 1 to 3 and any unknown type use bindReplyText plus
        // bindReplyContent.
        switch (replyType) {
            case 4:
                bindTopicContent(holder, item);
                break;

            case 5:
                bindReplyText(holder, item);
                bindSpecialContent(holder, item);
                break;

            default:
                bindReplyText(holder, item);
                bindReplyContent(holder, item);
                break;
        }

        holder.replyLayout.setOnClickListener(null);

        // Type-5 rows report onMessageClick and skip bindSourceName, so their group line keeps the
        // author text set by bindSpecialContent. Every other type, type 4 included, gets the
        // source label and reports onReply.
        if (replyType == 5) {
            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMessageClick(item);
                    }
                }
            });

        } else {
            bindSourceName(holder, item);
            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReply(item);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Shows the unread marker unless getIsRead() is exactly 1, so any other value counts as
     * unread.
     */
    private void updateReadStatus(ViewHolder holder, ReplyMe item) {
        if (item.getIsRead() == 1) {
            holder.readStatusLayout.setVisibility(View.GONE);
        } else {
            holder.readStatusLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定信息来源：如果没有特殊说明，默认为'圈子'
     */
    private void bindSourceName(ViewHolder holder, final ReplyMe item) {
        // Builds the source line as a grey prefix, taken from a string resource with a trailing
        // space, followed by a blue source name. If the prefix resource were five characters long,
        // the grey span would cover 0 to 6 and the blue span would run from 6 to the end.
        String fromStr = context.getString(R.string.pcenter_replyme_from) + " ";
        int replyType = item.getReplyType() == 0 ? 1 : item.getReplyType();

        String sourceName = "";
        holder.group.setVisibility(View.VISIBLE);
        // A type-1 row whose circle exists but has a blank name and bizType 1 hides the line and
        // returns before any click handler is attached. A missing circle instead gives an empty
        // name and keeps the line visible.
        if (replyType == 1) {
            String circleName = item.getCircle() == null ? "" : item.getCircle().getcName();
            if (item.getCircle() != null && StringUtils3.isBlank(circleName) && item.getBizType() == 1) {
                holder.group.setVisibility(View.GONE);
                return;
            }
            sourceName = circleName;
        } else if (replyType == 2) {
            String notebookName = item.getNotebook() == null ? "" : item.getNotebook().getName();
            sourceName = notebookName;
        } else if (replyType == 3) {
            // Notice replies use a fixed label rather than a name from the item. Type 4 reads the
            // circle name directly, so it needs a non-null circle.
            sourceName = "通知";
        } else if (replyType == 4) {
            sourceName = item.getCircle().getcName();
        }

        // A null name from the circle or notebook getters becomes a fixed fallback label, so the
        // spans below always have text to cover.
        sourceName = sourceName == null ? "未知来源" : sourceName;
        sourceName = fromStr + sourceName;
        SpannableString ss = new SpannableString(sourceName);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, fromStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), fromStr.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.group.setText(ss);
        // The type is recomputed at click time. Type 1 opens the circle, type 2 opens the shared
        // notebook list with its cid and name, type 3 opens the notice list, and type 4 does
        // nothing on click. The type-1 and type-2 branches dereference the circle or notebook,
        // which may be null.
        holder.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int replyType = item.getReplyType() == 0 ? 1 : item.getReplyType();
                if (replyType == 1) {
                    GroupNavigator.openGroup(getContext(), item.getCircle().getcId() + "", null,  item.getCircle().getcName());
                } else if (replyType == 2) {
                    Intent intent = new Intent(context, ShareNoteListActivity.class);
                    intent.putExtra("noteBookCid", item.getNotebook().getCid());
                    intent.putExtra("noteBookName", item.getNotebook().getName());
                    context.startActivity(intent);
                } else if (replyType == 3) {
                    Intent intent = new Intent(context, NoticeListActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Fills the upper body for type-4 rows, then adds a blue "from circle" line and hides the
     * reply area. The topic supplies the text, title and images; all of them may be absent.
     */
    private void bindTopicContent(ViewHolder holder, final ReplyMe item) {
        Topic4ReplyMe topic = item.getTopic();
        String userNameText = "";
        String userName = "";
        String content = "";
        List<TopicImage> contentImgs = null;
        String title = "";
        // userName stays empty when the topic is null, so the first branch below only runs with a
        // non-null topic.
        if (topic != null) {
            userName = topic.getName();
            content = topic.getContent();
            contentImgs = topic.getContent_imgs();
            title = topic.gettTitle();
        }

        // With an author name, the content is coloured by setHighlightedText rather than by the
        // search keyword. It is limited to two lines when thumbnails follow and three when they do
        // not, and the title gets its own line.
        if (!StringUtils3.isBlank(userName)) {
            if (StringUtils3.isEmpty(content)) {
                holder.atContent.setVisibility(View.GONE);
            } else {
                setHighlightedText(content, holder.atContent);
                holder.atContent.setVisibility(View.VISIBLE);
                if (topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
                    holder.atContent.setMaxLines(2);
                } else {
                    holder.atContent.setMaxLines(3);
                }
            }

            if (!StringUtils3.isEmpty(title)) {
                holder.atTitle.setVisibility(View.VISIBLE);
                setHighlightedText(title, holder.atTitle);
            } else {
                holder.atTitle.setVisibility(View.GONE);
            }
            bindImages(holder, contentImgs);
        } else {
            // Without an author name the topic is read again here, so a null topic is only
            // tolerated in the branch above. The title is preferred and the content is used only
            // when the title is empty.
            List<TopicImage> topicImgs = item.getTopic().getContent_imgs();
            String topicText = item.getTopic().gettTitle();
            if (StringUtils3.isEmpty(topicText)) {
                topicText = item.getTopic().getContent();
            }
            String topicName = item.getTopic().getName();
            if (StringUtils3.isBlank(topicText)) {
                holder.atContent.setVisibility(View.GONE);
            } else {
                if (topicImgs != null && !topicImgs.isEmpty()) {
                    holder.atContent.setMaxLines(2);
                } else {
                    holder.atContent.setMaxLines(3);
                }
                if (topicName != null) {
                    userNameText = topicName;
                }
                // Example: name "Li" and text "hello" give "Li：hello"; blue covers 0 to 2 and grey
                // covers 2 to 8, then keyword matches are overdrawn in red and smileys are
                // substituted.
                String userContent = "：" + topicText;
                String textReply = userNameText + userContent;
                SpannableString partSpannableString = new SpannableString(textReply);
                partSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, userNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                partSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), userNameText.length(), textReply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString string = StringUtils3.highlight(partSpannableString, keyword, Color.parseColor("#FFFF0000"));
                Spannable span = SmileUtils.getSmiledText(context, string);
                holder.atContent.setText(span);
                holder.atContent.setVisibility(View.VISIBLE);
            }
            bindImages(holder, topicImgs);

            // When neither text nor thumbnails are visible, a last line "author:title" is written.
            // getView only calls this method for type 4, so the reply-type check here always takes
            // its first branch.
            if (holder.atContent.getVisibility() == View.GONE && holder.atImageLayout.getVisibility() == View.GONE) {
                String topicAuthor = null;
                String textReply;
                if (item.getReplyType() == 4) {
                    topicAuthor = item.getTopic().getName() == null ? "" : item.getTopic().getName();
                    textReply = topicAuthor + ":" + item.getTopic().gettTitle();
                } else {
                    textReply = null;
                }
                SpannableString partSpannableString = new SpannableString(textReply);
                partSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, topicAuthor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                partSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), topicAuthor.length(), textReply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Spannable span = SmileUtils.getSmiledText(context, partSpannableString);
                holder.atContent.setText(span);
                holder.atContent.setVisibility(View.VISIBLE);
            }
        }

        // Shown only for topic rows. The literal prefix is two characters plus a space, so grey
        // covers 0 to 3 and the circle name is blue from 3 to the end. item.getCircle() must be
        // non-null here.
        holder.atFrom.setVisibility(View.VISIBLE);
        String circleName = item.getCircle().getcName();
        SpannableString fromText = new SpannableString("来自 " + circleName);
        fromText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fromText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3, fromText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.atFrom.setText(fromText);
        holder.atFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupNavigator.openGroup(getContext(), "" + item.getCircle().getcId(), null, item.getCircle().getcName());
            }
        });
        // Topic rows use only the upper body, so the reply area is hidden even though getView
        // still attaches an onReply listener to it.
        holder.replyLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the reply area of type-5 rows from the item's special record: the course name as text,
     * the author in the group line and the cover as a single image.
     */
    private void bindSpecialContent(ViewHolder holder, final ReplyMe item) {
        SubjectReplyMe subjectReplyMe = item.getSpecial();
        if (subjectReplyMe == null) {
            holder.replyLayout.setVisibility(View.GONE);
            return;
        }
        // Cleared first so a recycled row cannot keep a preview handler when this item has no
        // cover.
        holder.replyImage.setOnClickListener(null);

        final String courseName = subjectReplyMe.getCourseName();
        String group = subjectReplyMe.getAuthor();
        final String icon = subjectReplyMe.getCover();

        // The course name goes through SmileUtils without keyword highlighting; a blank name hides
        // the text line.
        if (StringUtils3.isBlank(courseName)) {
            holder.replyContent.setVisibility(View.GONE);
        } else {
            Spannable span = SmileUtils.getSmiledText(context, courseName);
            holder.replyContent.setText(span);
            holder.replyContent.setVisibility(View.VISIBLE);
        }

        // This overwrites the group line, which getView leaves untouched for type 5 because it
        // skips bindSourceName.
        if (StringUtils3.isEmpty(group)) {
            holder.group.setVisibility(View.GONE);
        } else {
            holder.group.setText(group);
            holder.group.setVisibility(View.VISIBLE);
        }

        // Without a cover, the default drawable is shown and no click handler is set. In both
        // cases the image caption stays hidden.
        if (StringUtils3.isEmpty(icon)) {
            holder.replyImage.setImageResource(R.drawable.bg_img_default);
            holder.replyImageAuthor.setVisibility(View.GONE);

        } else {
            ImageLoader2.loadImage(context, icon, holder.replyImage, R.drawable.bg_img_default);
            holder.replyImageAuthor.setVisibility(View.GONE);
            // Wraps the cover URL in a one-element list so it can use the same viewer as topic
            // images, opened at index 0.
            holder.replyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<TopicImage> images = new ArrayList<>();
                    TopicImage image = new TopicImage();
                    image.setImgUrl(icon);
                    images.add(image);
                    previewImages(images, 0);
                }
            });
        }

        // The image area and reply area are shown even when the cover is missing, so the default
        // drawable appears.
        holder.replyImageLayout.setVisibility(View.VISIBLE);
        holder.replyImage.setVisibility(View.VISIBLE);
        holder.replyLayout.setVisibility(View.VISIBLE);


    }

    /**
     * Fills the lower reply area for types other than 4 and 5. It uses the nested reply when it
     * has an author name, and otherwise falls back to the topic, note or notice the item points
     * to.
     */
    private void bindReplyContent(ViewHolder holder, ReplyMe item) {
        int replyType = item.getReplyType() == 0 ? 1 : item.getReplyType();
        final Reply4ReplyMe reply = item.getReply();
        List<TopicImage> imgData = null;
        String userName = "";
        String replyContent = "";
        // Type 1 reads name and rContent, types 2 and 3 read creator name and content, and other
        // types keep both empty. The image list is taken for any type.
        if (reply != null) {
            if (replyType == 1) {
                userName = reply.getName();
                replyContent = reply.getrContent();
            } else if (replyType == 2 || replyType == 3) {
                userName = reply.getCreater_name();
                replyContent = reply.getContent();
            }
            imgData = reply.getImg_data();
        }

        // userName can only be non-blank when reply is non-null, so reply can be dereferenced
        // safely inside this branch.
        if (!StringUtils3.isBlank(userName)) {
            if (StringUtils3.isBlank(replyContent)) {
                // Blank reply text falls back to the type name of the last attachment in brackets,
                // drawn without keyword highlighting. With no attachments the text line is hidden.
                List<Attachment> replyAttachments = reply.getrAttachment();
                if (replyAttachments != null && !replyAttachments.isEmpty()) {
                    Attachment attachment = replyAttachments.get(replyAttachments.size() - 1);
                    bindTextLine(userName, "：[" + AttachmentText.getAttachmentTypeName(attachment) + "]", holder, false);
                } else {
                    holder.replyContent.setVisibility(View.GONE);
                }
            } else {
                bindTextLine(userName, "：" + replyContent, holder, true);
            }

            // Only the first image's thumbnail is shown here, although a click previews the whole
            // list from index 0.
            if (imgData != null && !imgData.isEmpty()) {
                TopicImage image = imgData.get(0);
                holder.replyImageLayout.setVisibility(View.VISIBLE);
                ImageLoader2.loadImage(context, image.getLitimg(), holder.replyImage, R.drawable.bg_img_default);

                // Caption "name" plus a fixed suffix, with the name in blue and the suffix in
                // grey. It is shown only when the reply text line is hidden, so text and caption
                // never appear together.
                String userNameText = userName == null ? "" : userName;
                String userContent = "的图片";
                String textReply = userNameText + userContent;
                SpannableString partSpannableString = new SpannableString(textReply);
                partSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, userNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                partSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), userNameText.length(), textReply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.replyImageAuthor.setText(partSpannableString);
                if (holder.replyContent.getVisibility() == View.GONE) {
                    holder.replyImageAuthor.setVisibility(View.VISIBLE);
                } else {
                    holder.replyImageAuthor.setVisibility(View.GONE);
                }
                final List<TopicImage> images = imgData;
                holder.replyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewImages(images, 0);
                    }
                });

            } else {
                holder.replyImageLayout.setVisibility(View.GONE);
                holder.replyImageAuthor.setVisibility(View.GONE);
            }
        } else {
            // Fallback when there is no reply or its author name is blank. The parent object is
            // chosen by type and its title is used, or its content if the title is blank. Notice
            // titles fall back only when empty, not when merely blank.
            List<TopicImage> imgData0 = null;
            String userNameText = "";
            String textReply = "";
            String userContent = "";
            String content = "";

            replyType = item.getReplyType() == 0 ? 1 : item.getReplyType();
            if (replyType == 1) {
                item.getTopic().getCreater_id();
                String tTitle = item.getTopic().gettTitle();
                if (StringUtils3.isBlank(tTitle)) {
                    tTitle = item.getTopic().getContent();
                }
                content = tTitle;
                userContent = tTitle;
                userNameText = item.getTopic().getName();

                // 下面的图片也是话题的
                imgData0 = item.getTopic().getImg_data();
            } else if (replyType == 2) {
                // Types 2 and 3 dereference getNote() or getNotice(), and type 1 dereferences
                // getTopic(), so the matching object must be present. The bare getCreater_id()
                // calls have no effect on the row.
                item.getNote().getCreater_id();
                String tTitle = item.getNote().getTitle();
                if (StringUtils3.isBlank(tTitle)) {
                    tTitle = item.getNote().getContent();
                }
                content = tTitle;
                userContent = tTitle;
                userNameText = item.getNote().getCreater_name();
            } else if (replyType == 3) {
                item.getNotice().getCreater_id();
                String tTitle = item.getNotice().getTitle();
                if (StringUtils3.isEmpty(tTitle)) {
                    tTitle = item.getNotice().getContent();
                }

                content = tTitle;
                userContent = tTitle;
                userNameText = item.getNotice().getCreater_name();
            }

            // Example: creator "Wang" and title "Plan" give "Wang：Plan", with blue over 0 to 4 and
            // grey over 4 to 9. A blank title hides the line instead.
            userNameText = userNameText == null ? "" : userNameText;
            userContent="："+userContent;
            textReply = userNameText + userContent;
            if (StringUtils3.isBlank(content)) {
                holder.replyContent.setVisibility(View.GONE);
            } else {
                SpannableString partSpannableString = new SpannableString(textReply);
                partSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, userNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                partSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), userNameText.length(), textReply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString highlighted = StringUtils3.highlight(partSpannableString, keyword, Color.parseColor("#FFFF0000"));
                Spannable span = SmileUtils.getSmiledText(context, highlighted);
                holder.replyContent.setText(span);
                holder.replyContent.setVisibility(View.VISIBLE);

            }

            // Only type 1 supplies images through imgData0; for notes and notices the image area
            // is always hidden.
            if (imgData0 != null && !imgData0.isEmpty()) {
                String litimg = imgData0.get(0).getLitimg();
                ImageLoader2.loadImage(context, litimg, holder.replyImage, R.drawable.bg_img_default);

                userNameText = userNameText == null ? "" : userNameText;
                userContent = "的图片";

                textReply = userNameText + userContent;
                SpannableString partSpannableString = new SpannableString(textReply);

                partSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, userNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                partSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), userNameText.length(), textReply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.replyImageLayout.setVisibility(View.VISIBLE);
                holder.replyImageAuthor.setText(partSpannableString);
                if (holder.replyContent.getVisibility() == View.GONE) {
                    holder.replyImageAuthor.setVisibility(View.VISIBLE);
                } else {
                    holder.replyImageAuthor.setVisibility(View.GONE);
                }
                final List<TopicImage> images0 = imgData0;
                holder.replyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewImages(images0, 0);
                    }
                });

            } else {
                holder.replyImageLayout.setVisibility(View.GONE);
                holder.replyImageAuthor.setVisibility(View.GONE);
            }

            // If both the text and the image are hidden, the line is filled with the author plus a
            // bracketed attachment label. An unknown type gives an empty author, so only the label
            // shows.
            if (holder.replyContent.getVisibility() == View.GONE && holder.replyImageLayout.getVisibility() == View.GONE) {
                bindTextLine(userNameText, "：[附件]", holder, false);
            }
        }

        // The reply area is shown on every path of this method.
        holder.replyLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Fills the upper body text with the item's own message: type 1 uses getReplyCon, types 2, 3
     * and 5 use getContent, and other types keep it empty. The thumbnails are bound afterwards in
     * all cases.
     */
    private void bindReplyText(ViewHolder holder, ReplyMe item) {
        int replyType = item.getReplyType() == 0 ? 1 : item.getReplyType();

        String textContent = "";
        if (replyType == 1) {
            textContent = item.getReplyCon();
        } else if (replyType == 2 || replyType == 3 || replyType == 5) {
            textContent = item.getContent();
        }
        // A blank message shows the last attachment's type in brackets. Otherwise the text is
        // cleared and hidden so a recycled row shows nothing stale.
        if (StringUtils3.isBlank(textContent)) {
            List<Attachment> replyAttachments = item.getReplyAttachment();

            if (replyAttachments != null && !replyAttachments.isEmpty()) {
                Attachment attachment = replyAttachments.get(replyAttachments.size() - 1);
                String attTypeName = AttachmentText.getAttachmentTypeName(attachment);
                // The last attachment names the label, and the label is shown.
                holder.atContent.setText("[" + attTypeName + "]");
                holder.atContent.setVisibility(View.VISIBLE);

            } else {
                holder.atContent.setText("");
                holder.atContent.setVisibility(View.GONE);
            }
        } else {
            // The whole text is drawn dark grey first. Each mentioned user's "@name" is then
            // overdrawn in blue, and the search keyword in red, so later spans win where they
            // overlap.
            SpannableString atContent = new SpannableString(textContent);
            atContent.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")), 0, textContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            List<User4AtMe> users = item.getUsers();
            item.getType();
            if (users != null && !users.isEmpty()) {
                for (User4AtMe user : users) {
                    atContent = highlightKeyword(textContent, "@" + user.getName(), atContent);
                }
            }

            // Applied after the mention colouring, so a keyword inside an @name ends up red.
            SpannableString string = StringUtils3.highlight(atContent, keyword, Color.parseColor("#FFFF0000"));
            Spannable span = SmileUtils.getSmiledText(context, string);

            holder.atContent.setText(span);
            // 有图片
            if (item.getImg_data() != null && !item.getImg_data().isEmpty()) {
                holder.atContent.setMaxLines(2);
            } else {
                holder.atContent.setMaxLines(3);
            }

            holder.atContent.setVisibility(View.VISIBLE);
        }

        // Called even when the text is hidden, so the thumbnails for a message with no text still
        // appear.
        bindImages(holder, item.getImg_data());
    }

    /**
     * Colours every case-insensitive match of keyword2 in text, mutating and returning the given
     * span string. It returns it unchanged when keyword2 is null or empty.
     */
    private SpannableString highlightKeyword(String text, String keyword2, SpannableString partSpannableString) {
        // A null text becomes empty and so produces no matches. Spaces are stripped from the key
        // before matching, so a key containing spaces no longer lines up with the original text.
        text = text == null ? "" : text;
        if (StringUtils3.isEmpty(keyword2)) {
            return partSpannableString;
        }
        String key = keyword2.replaceAll(" ", "").toUpperCase();
        String upper = text.toUpperCase();

        List<Integer> allIndex = new ArrayList<>();
        // The indices are found on the uppercased copy and applied to the original span string, on
        // the assumption that uppercasing keeps each character's position.
        findMatchIndices(upper, key, 0, allIndex);
        for (Integer index : allIndex) {
            partSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), index
                    , index + key.length()
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return partSpannableString;
    }


    /**
     * 找出keyword字符串在sSrc字符串中所有位置，结果保存到list中；
     */
    public static List<Integer> findMatchIndices(String sSrc, String keyword, int index, List<Integer> list) {
        // 先去除关键字中的空格
        keyword = keyword.replaceAll(" ", "");

        // Uppercases both strings on every recursive call, so the search ignores case at each
        // step.
        keyword = keyword.toUpperCase();
        String upper = sSrc.toUpperCase();
        // Each call searches from index and adds at most one position; the next call starts one
        // character later, so overlapping matches are all recorded. Example: "AAA" with key "AA"
        // gives [0, 1], and the third call finds nothing.
        index = upper.indexOf(keyword, index);
        if (index >= 0) {
            list.add(index);
        }
        // Recursion stops when there is no match or the match starts at the last character; its
        // depth grows with the number of matches.
        if (index < 0 || index == sSrc.length() - 1) {
            return list;
        }
        return findMatchIndices(upper, keyword, ++index, list);
    }

    /**
     * Writes "author" + content into the reply line, with the author in blue and the rest in grey.
     * Red keyword highlighting is added only when isReersdKeyword is true, then smileys are
     * substituted and the line is shown. author must be non-null.
     */
    private void bindTextLine(String author, String content, ViewHolder holder, boolean isReersdKeyword) {
        String textReply = author + content;
        SpannableString partSpannableString = new SpannableString(textReply);
        partSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, author.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        partSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), author.length(), textReply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString shownText = partSpannableString;
        if (isReersdKeyword) {
            SpannableString highlighted = StringUtils3.highlight(partSpannableString, keyword, Color.parseColor("#FFFF0000"));
            shownText = highlighted;
        }
        // Smiley substitution runs last so it works on the text that already carries its colour
        // spans.
        Spannable span = SmileUtils.getSmiledText(context, shownText);
        holder.replyContent.setText(span);
        holder.replyContent.setVisibility(View.VISIBLE);
    }

    /**
     * Shows up to three square thumbnails and a "more" marker when the list holds over three
     * images. All four views are hidden first so a recycled row never keeps extra thumbnails.
     */
    private void bindImages(final ViewHolder holder, final List<TopicImage> imgData) {
        holder.firstImage.setVisibility(View.GONE);
        holder.secondImage.setVisibility(View.GONE);
        holder.thirdImage.setVisibility(View.GONE);
        holder.moreImage.setVisibility(View.GONE);
        if (null != imgData && !imgData.isEmpty()) {
            List<String> imgList = new ArrayList<>();
            for (TopicImage image : imgData) {
                if (image == null) {
                    continue;
                }
                imgList.add(image.getImgUrl());
            }

            // Slots 0, 1 and 2 map to the three image views, and the loop breaks at the fourth
            // item.
            for (int i = 0; i < imgData.size(); i++) {
                if (i >= 3) {
                    break;
                }
                final int index = i;
                ImageView imageView = null;
                if (i == 0) {
                    imageView = holder.firstImage;
                } else if (i == 1) {
                    imageView = holder.secondImage;
                } else if (i == 2) {
                    imageView = holder.thirdImage;
                }
                // Three thumbnails share the screen width minus 60dp. Example: a 1080px screen at
                // density 3 gives (1080 - 180) / 3 = 300px per square.
                int width = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 60))/3;
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = width;
                imageView.setLayoutParams(layoutParams);
                String url = imgData.get(i).getLitimg();
                ImageLoader2.loadImage(context, url, imageView, R.drawable.ic_default_image);
                // Each thumbnail opens the viewer over the full list, not just the three shown,
                // starting at its own position.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewImages(imgData, index);
                    }
                });
                imageView.setVisibility(View.VISIBLE);
            }

            holder.atImageLayout.setVisibility(View.VISIBLE);

            if (imgData.size() > 3) {
                holder.moreImage.setVisibility(View.VISIBLE);
            }
        } else {
            holder.atImageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the profile screen with the id passed as a string extra; uid is 0 for unknown reply
     * types.
     */
    private void openUserInfo(int uid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid + "");
        context.startActivity(intent);
    }

    /**
     * Does nothing for a null or empty list. Otherwise it sets the same preview config on every
     * image in the caller's list before opening the viewer at the given index.
     */
    private void previewImages(List<TopicImage> imgData, int index) {
        if (imgData != null && !imgData.isEmpty()) {
            for (TopicImage image : imgData) {
                PreviewConfig previewConfig = new PreviewConfig();
                previewConfig.setEdit(1);
                previewConfig.setShowOpt(1);
                image.setConfig(previewConfig);
            }
            TopicImageViewerActivity.launchWithItemsAnim(context, imgData, index, false);
        }
    }

    /**
     * Read only while rows are bound, so a new keyword shows only on rows bound after this call.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 将解析出的区间（起点 -> 终点）标为蓝色后显示
     */
    private void setHighlightedText(String text, TextView textView) {
        // The parser returns start positions mapped to end positions; each pair is painted blue.
        // The search keyword is not applied here.
        SparseIntArray ranges = EmojiSpanParser.parseSpanRanges(text);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(null, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (ranges != null && ranges.size() > 0) {
            for (int i = 0; i < ranges.size(); i++) {
                int start = ranges.keyAt(i);
                int end = ranges.get(start);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(SmileUtils.getSmiledText(context, ss));
    }

    /**
     * Replaces any earlier listener; passing null turns off the reply and message callbacks.
     */
    public void setListener(ReplyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Caches each row's child views so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder {

        public CircleImageView avatar;

        public TextView author;

        public TextView publishTime;

        public TextView organization;

        public RelativeLayout atMeLayout;
        /**
         * 回复的内容
         */
        public TextView atContent;

        public RelativeLayout atImageLayout;

        public RelativeLayout replyLayout;

        public TextView replyContent;

        public RelativeLayout replyImageLayout;

        public ImageView replyImage;

        public TextView replyImageAuthor;

        public TextView group;

        /**
         * 未读显示
         */
        public RelativeLayout readStatusLayout;

        public TextView atFrom;

        public TextView atTitle;

        public ImageView firstImage;
        public ImageView secondImage;
        public ImageView thirdImage;
        public ImageView moreImage;
    }

    /**
     * Receives clicks on a row's reply area; which method is called depends on the row's reply
     * type.
     */
    public interface ReplyActionListener {

        /**
         * Called for every reply type except 5, type-4 topic rows included.
         */
        void onReply(ReplyMe item);

        /**
         * Called only for type-5 rows.
         */
        void onMessageClick(ReplyMe item);
    }
}
