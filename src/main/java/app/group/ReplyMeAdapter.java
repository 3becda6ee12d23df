/*
 * Shows a list of reply and mention notifications, one row per ReplyMe item, from one shared row
 * layout. getView reuses or inflates a row, clears what the last binding may have left, draws the
 * unread marker, then picks a bind method by reply type. A reply type of 0 is treated as a topic
 * reply. The bind methods share helpers for avatar, author, time, body text, images, the quoted
 * reply block and the source label. Every tap goes to the single OnReplyActionListener, which is
 * read when the tap happens rather than when the row is bound.
 */
package app.group;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.widget.CircleImageView;

import app.attachment.AttachmentText;
import app.net.http2.DisplayUtils;
import app.net.http2.EmojiSpanParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.util2.ImageUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows are all built from item_reply_me; each type shows or hides parts of that one
 * layout rather than using its own layout.
 */
public class ReplyMeAdapter extends BaseAdapter {
	public static final int TYPE_TOPIC = 1;
	public static final int TYPE_NOTE = 2;
	public static final int TYPE_NOTICE = 3;
	public static final int TYPE_AT_ME = 4;
	/**
	 * The line comment marks this type as a subject (专题) reply; bindSpecial draws it with the
	 * subject's title, author and cover.
	 */
	public static final int TYPE_SPECIAL = 5; // 专题回复
	/**
	 * Circle replies are drawn exactly like topic replies in both getView and bindReplyContent.
	 */
	public static final int TYPE_CIRCLE = 6;
	public final Context context;
	public List<ReplyMe> items;
	public OnReplyActionListener listener;
	/**
	 * When false, getView skips bindReadStatus, so the unread marker stays hidden by resetItem.
	 */
	public boolean showReadStatus = true;
	/**
	 * Search term painted red in body and reply text through StringUtils3.highlightKeyword; it may
	 * be null when no search is active.
	 */
	public String keyword;
	/**
	 * Items with insert_time greater than this value and isRead not equal to 1 get the unread
	 * marker; with the default 0, every such item with a positive insert time is marked.
	 */
	public long lastReadTime = 0;

	/**
	 * Receives every tap from a row: avatar or author, the reply block, and the source label.
	 */
	public interface OnReplyActionListener {
		void onUserClick(int uid);

		void onItemClick(ReplyMe item);

		void onSourceClick(ReplyMe item);
	}

	/**
	 * A null list is replaced by an empty ArrayList so getCount and getItem never see null; a
	 * non-null list is kept by reference, so later changes to it show after notifyDataSetChanged.
	 */
	public ReplyMeAdapter(Context context, List<ReplyMe> items) {
		super();
		this.context = context;
		this.items = items;
		if (this.items == null) {
			this.items = new ArrayList<>();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the root layout params from the XML are not applied
			// against the ListView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_reply_me, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReplyMe item = (ReplyMe) getItem(position);
		// Recycled rows keep the visibility and listeners of whatever item was drawn in them
		// before; resetItem hides the title, source line, group label and unread marker and drops
		// the reply block's listener so the bind method below starts from a known state.
		resetItem(holder);

		if (showReadStatus) {
			bindReadStatus(holder, item);
		}

		int type = item.getReplyType();
		// Items with no reply type are drawn as topic replies; bindReplyContent applies the same
		// rule on its own.
		if (type == 0) {
			type = 1;
		}
		switch (type) {
		case TYPE_TOPIC:
		case TYPE_CIRCLE:
			bindTopic(holder, item);
			break;
		case TYPE_NOTE:
			bindNote(holder, item);
			break;
		case TYPE_NOTICE:
			bindNotice(holder, item);
			break;
		case TYPE_AT_ME:
			bindAtMe(holder, item);
			break;
		case TYPE_SPECIAL:
			bindSpecial(holder, item);
			break;
		// Unknown types leave the row as resetItem left it, with the old avatar, author and text
		// still showing.
		default:
			break;
		}

		return convertView;
	}

	public long getLastReadTime() {
		return lastReadTime;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public void setShowReadStatus(boolean showReadStatus) {
		this.showReadStatus = showReadStatus;
	}

	/**
	 * Mention rows take the avatar and name from the replying user and the body from the
	 * mentioning topic, not from the reply text.
	 */
	private void bindAtMe(ViewHolder holder, final ReplyMe item) {
		// 头像
		String avatar = item.getLogo();
		final int uid = item.getReplyUid();
		String author = item.getReplyName();

		String tempAvatar = ImageUrls.toSquareUrl(avatar, 120);
		loadAvatar(holder, tempAvatar);
		holder.avatar.setOnClickListener(createUserClickListener(uid));

		// 作者
		holder.author.setText(author);
		holder.author.setOnClickListener(createUserClickListener(uid));

		bindOrganization(holder, item);

		// 时间
		if (item.getTopic() != null) {
			// The time shown is the topic's creation time; with no topic the time text is cleared
			// so a recycled row does not keep an old time.
			bindTime(holder, item.getTopic().getCreate_time());
		} else {
			holder.time.setText("");
		}

		// 内容
		bindTopicContent(holder, item);

		// 点击帖子内容
		holder.replyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener(ReplyMeAdapter.this) != null) {
					getListener(ReplyMeAdapter.this).onItemClick(item);
				}
			}
		});

	}

	/**
	 * Builds "name + content" with the name in blue and the rest in grey, optionally adds keyword
	 * highlighting, then converts emoji codes. For name "Li" and content "：ok", the spans are blue
	 * over 0..2 and grey over 2..5.
	 */
	private void bindNamedContent(String name, String content, ViewHolder holder, boolean highlight) {
		String atContent = "";
		if (name != null) {
			atContent += name;
		}
		atContent += content;
		SpannableString atString = new SpannableString(atContent);
		// The span ends at name.length(), so the caller must pass a non-null name; both callers in
		// this class do.
		atString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, name.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		atString.setSpan(
				new ForegroundColorSpan(Color.parseColor("#FF666666")), name.length(),
				atContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (highlight) {
			atString = StringUtils3.highlightKeyword(atString, keyword,
					Color.parseColor("#FFFF0000"));
		}
		// Emoji conversion runs last so it works on the already coloured text.
		Spannable atSpannable = SmileUtils.getSmiledText(context, atString);
		holder.replyContent.setText(atSpannable);
		holder.replyContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Note replies show the note creator's avatar and name, the item's own content, the quoted
	 * reply block, and the notebook name as source.
	 */
	private void bindNote(ViewHolder holder, final ReplyMe item) {
		// 头像
		String avatar = item.getPhoto();
		final int uid = item.getCreater_id();
		String author = item.getCreater_name();

		String tempAvatar = ImageUrls.toSquareUrl(avatar, 120);
		loadAvatar(holder, tempAvatar);
		holder.avatar.setOnClickListener(createUserClickListener(uid));

		// 作者
		holder.author.setText(author);
		holder.author.setOnClickListener(createUserClickListener(uid));

		bindOrganization(holder, item);

		bindTime(holder, item.getCreate_time());
		bindContent(holder, item, item.getContent());

		bindReplyContent(holder, item);

		if (item.getNotebook() != null) {
			String notebookTitle = item.getNotebook().getName();
			bindSource(holder, item, notebookTitle);
		} else {
			// Without a notebook the source line shows the fixed "from" prefix and the note string
			// resource, and it is not clickable.
			bindDefaultSource(holder);
		}

		holder.replyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener(ReplyMeAdapter.this) != null) {
					getListener(ReplyMeAdapter.this).onItemClick(item);
				}
			}
		});
	}

	/**
	 * Notice rows are laid out like note rows, except that the source label is the fixed text "通知"
	 * and is clickable.
	 */
	private void bindNotice(ViewHolder holder, final ReplyMe item) {
		// 头像
		String avatar = item.getPhoto();
		final int uid = item.getCreater_id();
		String author = item.getCreater_name();

		String tempAvatar = ImageUrls.toSquareUrl(avatar, 120);
		loadAvatar(holder, tempAvatar);
		holder.avatar.setOnClickListener(createUserClickListener(uid));

		// 作者
		holder.author.setText(author);
		holder.author.setOnClickListener(createUserClickListener(uid));

		bindOrganization(holder, item);

		bindTime(holder, item.getCreate_time());
		bindContent(holder, item, item.getContent());

		bindReplyContent(holder, item);

		bindSource(holder, item, "通知");

		holder.replyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener(ReplyMeAdapter.this) != null) {
					getListener(ReplyMeAdapter.this).onItemClick(item);
				}
			}
		});
	}

	/**
	 * Subject replies reuse the reply block to show the subject's title, author and cover instead
	 * of a quoted reply.
	 */
	private void bindSpecial(ViewHolder holder, final ReplyMe item) {
		// 头像
		String avatar = item.getLogo();
		final int uid = item.getCreater_id();
		String author = item.getCreater_name();

		String tempAvatar = ImageUrls.toSquareUrl(avatar, 120);
		loadAvatar(holder, tempAvatar);
		holder.avatar.setOnClickListener(createUserClickListener(uid));

		// 作者
		holder.author.setText(author);
		holder.author.setOnClickListener(createUserClickListener(uid));

		bindOrganization(holder, item);

		// 时间
		bindTime(holder, item.getCreate_time());

		bindContent(holder, item, item.getContent());

		bindSpecialInfo(holder, item);

		holder.replyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener(ReplyMeAdapter.this) != null) {
					getListener(ReplyMeAdapter.this).onItemClick(item);
				}
			}
		});
	}

	/**
	 * Hides the whole reply block when there is no subject. Otherwise the title, author and cover
	 * are each shown or hidden on their own, so a subject with only a cover still shows the block.
	 */
	private void bindSpecialInfo(ViewHolder holder, ReplyMe item) {
		SubjectReplyMe special = item.getSpecial();
		if (special == null) {
			holder.replyLayout.setVisibility(View.GONE);
			return;
		}
		// The course name fills the reply text line, and the author fills the group label that
		// other types use for the source.
		String title = special.getCourseName();
		String author = special.getAuthor();
		String coverUrl = special.getCover();
		if (StringUtils3.isEmpty(title)) {
			holder.replyContent.setVisibility(View.GONE);
		} else {
			Spannable titleSpannable = SmileUtils.getSmiledText(context, title);
			holder.replyContent.setText(titleSpannable);
			holder.replyContent.setVisibility(View.VISIBLE);
		}
		if (StringUtils3.isBlank(author)) {
			holder.group.setVisibility(View.GONE);
		} else {
			holder.group.setText(author);
			holder.group.setVisibility(View.VISIBLE);
		}
		if (StringUtils3.isBlank(coverUrl)) {
			holder.replyImage.setImageResource(R.drawable.bg_img_default);
			holder.replyImageAuth.setVisibility(View.GONE);
		} else {
			// The cover is loaded in WebP form, with bg_img_default as the placeholder.
			String imgUrl = ImageUrls.toWebpUrl(coverUrl);
			ImageLoader2.display(context, imgUrl, holder.replyImage, R.drawable.bg_img_default);
		}
		holder.replyImageAuth.setVisibility(View.GONE);
		// Removes the preview listener a recycled row may have set in bindReplyContent, so tapping
		// the cover opens nothing.
		holder.replyImage.setOnClickListener(null);
		holder.replyImageLayout.setVisibility(View.VISIBLE);
		holder.replyImage.setVisibility(View.VISIBLE);

		holder.replyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the mention layout: topic title, topic body, up to three images, and a "来自 circle"
	 * line. With no topic, title, content and images stay empty and those views are hidden.
	 */
	private void bindTopicContent(ViewHolder holder, final ReplyMe item) {

		Topic4ReplyMe topic = item.getTopic();
		String content = "";
		String title = "";
		List<TopicImage> images = null;
		if (topic != null) {
			content = topic.getContent();
			images = topic.getContent_imgs();
			title = topic.gettTitle();
		}

		if (!StringUtils3.isBlank(title)) {
			holder.atTitle.setVisibility(View.VISIBLE);
			bindSmileText(title, holder.atTitle);
		} else {
			holder.atTitle.setVisibility(View.GONE);
		}

		// 正文
		if (StringUtils3.isBlank(content)) {
			holder.atContent.setVisibility(View.GONE);
		} else {
			bindSmileText(content, holder.atContent);
			holder.atContent.setVisibility(View.VISIBLE);
			// topic is non-null here, since content can only be non-blank when a topic was read; a
			// body with images gets two lines instead of three to leave room for the thumbnails.
			if (topic.getContent_imgs() == null || topic.getContent_imgs().isEmpty()) {
				holder.atContent.setMaxLines(3);
			} else {
				holder.atContent.setMaxLines(2);
			}
		}

		// 图片
		bindImages(holder, images);

		// Also fills the group label through bindSource, in addition to the atFrom line built
		// below.
		if (item.getCircle() != null) {
			String circle = item.getCircle().getcName();
			bindSource(holder, item, circle);
		}

		// Mention rows never show the quoted reply block.
		holder.replyLayout.setVisibility(View.GONE);
		holder.atFrom.setVisibility(item.getCircle() != null ? View.VISIBLE : View.GONE);
		String circle = item.getCircle() != null ? item.getCircle().getcName() : "";
		SpannableString fromString = new SpannableString("来自 " + circle);
		// "来自 " is three characters, so 0..3 covers the prefix and its space in grey and 3..end
		// covers the circle name in blue; with no circle the text is just "来自 " and the view is
		// hidden anyway.
		fromString.setSpan(
				new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		fromString.setSpan(
				new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 3,
				fromString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.atFrom.setText(fromString);

		holder.atFrom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener(ReplyMeAdapter.this) != null) {
					getListener(ReplyMeAdapter.this).onSourceClick(item);
				}
			}
		});
	}

	/**
	 * Topic and circle replies: the replier's avatar and name, the reply text as body, the quoted
	 * parent reply or topic, and the circle as source.
	 */
	private void bindTopic(ViewHolder holder, final ReplyMe item) {
		// 头像
		String avatar = item.getLogo();
		final int uid = item.getReplyUid();
		String author = item.getReplyName();

		String tempAvatar = ImageUrls.toSquareUrl(avatar, 120);
		loadAvatar(holder, tempAvatar);
		holder.avatar.setOnClickListener(createUserClickListener(uid));

		// 作者
		holder.author.setText(author);
		holder.author.setOnClickListener(createUserClickListener(uid));

		bindOrganization(holder, item);

		// 时间
		bindTime(holder, item.getCreate_time());

		// 内容
		bindContent(holder, item, item.getReplyCon());

		bindReplyContent(holder, item);

		if (item.getCircle() != null) {
			String circle = item.getCircle().getcName();
			// An empty circle name on a bizType 1 item hides the source label instead of showing
			// the "未知来源" fallback.
			if (StringUtils3.isEmpty(circle) && item.getBizType() == 1) {
				holder.group.setVisibility(View.GONE);
			} else {
				bindSource(holder, item, circle);
			}
		}

		// 点击帖子内容
		holder.replyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener(ReplyMeAdapter.this) != null) {
					getListener(ReplyMeAdapter.this).onItemClick(item);
				}
			}
		});

	}

	private void bindOrganization(ViewHolder holder, ReplyMe item) {
		// Compares the account's fid with a fixed value; the organization label ends up hidden in
		// both branches, and only the else branch sets its text first.
		if (AccountManager.getInstance().getAccount().getFid().equals("1385")) {
			holder.organization.setVisibility(View.GONE);
		} else {
			holder.organization.setText(item.getCreaterFacility());
			holder.organization.setVisibility(View.GONE);
		}

	}

	/**
	 * The unread marker shows only for items not flagged read (isRead != 1) that arrived after
	 * lastReadTime.
	 */
	private void bindReadStatus(ViewHolder holder, ReplyMe item) {
		if (item.getIsRead() == 1) {
			holder.readStatus.setVisibility(View.GONE);
		} else if (item.getInsert_time() > lastReadTime) {
			holder.readStatus.setVisibility(View.VISIBLE);
		} else {
			holder.readStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the quoted block under the body. If the item has a reply with a non-empty author, it
	 * shows that reply's text, its last attachment type or its first image. Otherwise it falls
	 * back to the parent topic, note or notice, using its title or else its body. The block is
	 * always made visible at the end.
	 */
	private void bindReplyContent(ViewHolder holder, ReplyMe item) {

		int bizType = item.getReplyType();
		if (bizType == 0) {
			bizType = TYPE_TOPIC;
		}
		List<TopicImage> images = null;
		String name = "";
		String atContent = "";
		Reply4ReplyMe reply = item.getReply();
		if (reply != null) {
			images = reply.getImg_data();
			// Topic and circle replies use name and rContent; note and notice replies use
			// creater_name and content. Other types leave both empty and go to the fallback
			// branch.
			switch (bizType) {
			case TYPE_TOPIC:
			case TYPE_CIRCLE:
				name = reply.getName();
				atContent = reply.getrContent();
				break;
			case TYPE_NOTE:
			case TYPE_NOTICE:
				name = reply.getCreater_name();
				atContent = reply.getContent();
				break;
			default:
				break;
			}
		}



		// name can only be non-empty if reply was non-null, so the reply.getrAttachment() call
		// below has a reply to read.
		if (!StringUtils3.isEmpty(name)) { // 回复者名称不为空
			if (StringUtils3.isEmpty(atContent)) {
				List<Attachment> replyAttachments = reply.getrAttachment();
				if (replyAttachments != null && !replyAttachments.isEmpty()) { // 回复有附件
					// Of several attachments only the last is described, as "：[type name]".
					Attachment attachment = replyAttachments.get(replyAttachments
							.size() - 1);
					String attachmentTypeName = AttachmentText
							.getAttachmentTypeName(attachment);
					bindNamedContent(name, "：[" + attachmentTypeName + "]",
							holder, false);
				} else {
					holder.replyContent.setVisibility(View.GONE);
				}
			} else {
				bindNamedContent(name, "：" + atContent, holder, true);
			}
			
			// Only the first image is shown, as a thumbnail clamped to 320, but tapping it opens
			// the preview with the full list starting at index 0.
			if (images != null && !images.isEmpty()) { // 回复有图
				final List<TopicImage> topicImages = images;
				TopicImage img = images.get(0);
				holder.replyImageLayout.setVisibility(View.VISIBLE);
				String url = ImageUrls.toClampedUrl(img.getLitimg(), img.getWidth(), img.getHeight(), 320);
				ImageLoader2.display(context, url, holder.replyImage,
						R.drawable.bg_img_default);
				if (name == null) {
					name = "";
				}
				// The caption "name的图片" has the name in blue and the suffix in grey; for "Li" that
				// is 0..2 and 2..5.
				String author = name + "的图片";
				SpannableString authString = new SpannableString(author);
				authString.setSpan(new ForegroundColorSpan(
						Color.parseColor("#FF0099FF")), 0, name.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				authString.setSpan(
						new ForegroundColorSpan(Color.parseColor("#FF666666")),
						name.length(), author.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.replyImageAuth.setText(authString);
				// The image caption appears only when there is no text line, so the author name is
				// shown once either way.
				if (holder.replyContent.getVisibility() == View.GONE) {
					holder.replyImageAuth.setVisibility(View.VISIBLE);
				} else {
					holder.replyImageAuth.setVisibility(View.GONE);
				}
				holder.replyImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openPreview(topicImages, 0);
					}

				});
			} else {
				holder.replyImageLayout.setVisibility(View.GONE);
				holder.replyImageAuth.setVisibility(View.GONE);
			}
		} else {
			// Fallback when there is no named reply: quote the item's own parent. These cases read
			// getTopic, getNote or getNotice directly, so the item is expected to carry the parent
			// that matches its type.
			int type = item.getReplyType();
			if (type == 0) {
				type = TYPE_TOPIC;
			}
			List<TopicImage> attachImgs = null;
			String content;
			switch (type) {
			case TYPE_TOPIC:
			case TYPE_CIRCLE:
				item.getTopic().getCreater_id();
				content = item.getTopic().gettTitle();
				// The title is preferred and the body is used only when the title is empty; the
				// notice case tests for blank, not empty, so a whitespace-only notice title also
				// falls back to the body.
				if (StringUtils3.isEmpty(content)) {
					content = item.getTopic().getContent();
				}
				name = item.getTopic().getName();
				// Only topic and circle parents bring images into this branch; note and notice
				// parents never show a thumbnail here.
				attachImgs = item.getTopic().getImg_data();
				break;
			case TYPE_NOTE:
				item.getNote().getCreater_id();
				content = item.getNote().getTitle();
				if (StringUtils3.isEmpty(content)) {
					content = item.getNote().getContent();
				}
				name = item.getNote().getCreater_name();
				break;
			case TYPE_NOTICE:
				item.getNotice().getCreater_id();
				content = item.getNotice().getTitle();
				if (StringUtils3.isBlank(content)) {
					content = item.getNotice().getContent();
				}
				name = item.getNotice().getCreater_name();
				break;
			default:
				name = "";
				content = "";
				break;
			}
			if (StringUtils3.isEmpty(content)) {
				holder.replyContent.setVisibility(View.GONE);
			} else {
				if (name == null) {
					name = "";
				}
				String atCont = name + "：" + content;
				SpannableString atString = new SpannableString(atCont);
				atString.setSpan(
						new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0,
						name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				atString.setSpan(
						new ForegroundColorSpan(Color.parseColor("#FF666666")),
						name.length(), atCont.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Keyword highlighting is always applied here, while in the named branch it is
				// turned off for attachment placeholders.
				atString = StringUtils3.highlightKeyword(atString, keyword,
						Color.parseColor("#FFFF0000"));
				Spannable atSpannable = SmileUtils.getSmiledText(context, atString);
				holder.replyContent.setText(atSpannable);
				holder.replyContent.setVisibility(View.VISIBLE);
			}
			if (attachImgs != null && !attachImgs.isEmpty()) {
				final List<TopicImage> topicImages = attachImgs;
				TopicImage img = attachImgs.get(0);
				String url = ImageUrls.toClampedUrl(img.getLitimg(), img.getWidth(), img.getHeight(), 320);
				ImageLoader2.display(context, url, holder.replyImage,
						R.drawable.bg_img_default);
				if (name == null) {
					name = "";
				}
				String author = name + "的图片";
				SpannableString authString = new SpannableString(author);
				authString.setSpan(
						new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0,
						name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				authString.setSpan(
						new ForegroundColorSpan(Color.parseColor("#FF666666")),
						name.length(), author.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.replyImageLayout.setVisibility(View.VISIBLE);
				holder.replyImageAuth.setText(authString);
				if (holder.replyContent.getVisibility() == View.GONE) {
					holder.replyImageAuth.setVisibility(View.VISIBLE);
				} else {
					holder.replyImageAuth.setVisibility(View.GONE);
				}
				holder.replyImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openPreview(topicImages, 0);
					}
				});
			} else {
				holder.replyImageLayout.setVisibility(View.GONE);
				holder.replyImageAuth.setVisibility(View.GONE);
			}
			// When neither text nor image could be shown, a generic "name：[附件]" line is used so
			// the block is never empty.
			if (holder.replyContent.getVisibility() == View.GONE
					&& holder.replyImageLayout.getVisibility() == View.GONE) {
				bindNamedContent(name == null ? "" : name, "：[附件]", holder, false);
			}
		}
		holder.replyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Plain, non-clickable source text; the listener is cleared because a recycled row may hold
	 * one from bindSource.
	 */
	private void bindDefaultSource(ViewHolder holder) {
		String prefix = context.getString(R.string.pcenter_replyme_from) + " ";
		String name = context.getString(R.string.pcenter_replyme_note);
		holder.group.setText(prefix + name);
		holder.group.setOnClickListener(null);
		holder.group.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows "from-prefix circle" in grey and blue and sends a tap to onSourceClick. An empty name
	 * becomes "未知来源", and the span split follows the length of the localized prefix plus one
	 * space.
	 */
	private void bindSource(ViewHolder holder, final ReplyMe item, String circle) {
		if (StringUtils3.isEmpty(circle)) {
			circle = "未知来源";
		}
		holder.group.setVisibility(View.VISIBLE);

		String prefix = context.getString(R.string.pcenter_replyme_from) + " ";
		SpannableString sourceString = new SpannableString(prefix + circle);
		sourceString.setSpan(
				new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, prefix.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sourceString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
				prefix.length(), sourceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.group.setText(sourceString);
		holder.group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListener(ReplyMeAdapter.this) != null) {
					getListener(ReplyMeAdapter.this).onSourceClick(item);
				}
			}
		});
	}

	private void bindContent(ViewHolder holder, ReplyMe item, String content) {
		if (StringUtils3.isEmpty(content)) {
			List<Attachment> attachments = item.getReplyAttachment();
			if (attachments != null && !attachments.isEmpty()) {
				Attachment attachment = attachments.get(attachments.size() - 1);
				String attachmentTypeName = AttachmentText.getAttachmentTypeName(attachment);
				holder.atContent.setText("[" + attachmentTypeName + "]");
				holder.atContent.setVisibility(View.VISIBLE);
			} else {
				holder.atContent.setText("");
				holder.atContent.setVisibility(View.GONE);
			}
		} else {
			SpannableString contentString = new SpannableString(content);
			contentString.setSpan(
					new ForegroundColorSpan(Color.parseColor("#FF333333")), 0, content.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			List<User4AtMe> users = item.getUsers();
			item.getType();
			if (users != null && !users.isEmpty()) {
				for (User4AtMe user : users) {
					String name = "@" + user.getName();
					// Each user's span is added to the same SpannableString, so several mentions
					// and repeats of one mention are all coloured.
					contentString = highlightMatches(content, name, contentString);
				}
			}
			contentString = StringUtils3.highlightKeyword(contentString, keyword,
					Color.parseColor("#FFFF0000"));
			Spannable spannable = SmileUtils.getSmiledText(context, contentString);
			holder.atContent.setText(spannable);
			// The body is limited to three lines, or two when the item has images, matching
			// bindTopicContent.
			if (item.getImg_data() == null || item.getImg_data().isEmpty()) {
				holder.atContent.setMaxLines(3);
			} else {
				holder.atContent.setMaxLines(2);
			}
			holder.atContent.setVisibility(View.VISIBLE);
		}

		List<TopicImage> contentImgs = item.getImg_data();
		bindImages(holder, contentImgs);
	}

	/**
	 * Colours each emoji span reported by EmojiSpanParser in blue before SmileUtils turns the
	 * codes into images; the parser maps each start offset to its end offset.
	 */
	private void bindSmileText(String title, TextView textView) {
		final SparseIntArray gifsPos = EmojiSpanParser.parseEmojiSpans(title);
		SpannableString ss = new SpannableString(title);
		ss.setSpan(null, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (gifsPos != null && gifsPos.size() > 0) {
			for (int i = 0; i < gifsPos.size(); i++) {
				int start = gifsPos.keyAt(i);
				int end = gifsPos.get(start);
				ss.setSpan(
						new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start,
						end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		Spannable spannable = SmileUtils.getSmiledText(context, ss);
		textView.setText(spannable);
	}

	/**
	 * Shows up to three square thumbnails plus a "more" marker when there are over three images.
	 * All four views are hidden first so a recycled row never keeps extra thumbnails.
	 */
	private void bindImages(ViewHolder holder, final List<TopicImage> images) {

		holder.image0.setVisibility(View.GONE);
		holder.image1.setVisibility(View.GONE);
		holder.image2.setVisibility(View.GONE);
		holder.moreImage.setVisibility(View.GONE);
		if (images == null || images.isEmpty()) {
			holder.atImageLayout.setVisibility(View.GONE);
		} else {
			final List<TopicImage> topicImages = images;
			// This list of image URLs is built but not read afterwards.
			List<String> paths = new ArrayList<>();
			for (TopicImage image : images) {
				if (image == null) {
					continue;
				}
				paths.add(image.getImgUrl());
			}
			for (int i = 0; i < images.size() && i < 3; i++) {
				ImageView imageView = null;
				if (i == 0) {
					imageView = holder.image0;
				} else if (i == 1) {
					imageView = holder.image1;
				} else if (i == 2) {
					imageView = holder.image2;
				}

				int screenWidth = DisplayUtils.getScreenWidth(context);
				int padding = DisplayUtils.dp2px(context, 60.0F);
				// Each thumbnail is a third of the screen width after 60dp of padding; on a 1080px
				// screen at density 3 that is (1080 - 180) / 3 = 300px square.
				int width = (screenWidth - padding) / 3;
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = width;
				params.height = width;
				imageView.setLayoutParams(params);

				// Indexes the original list, so a null entry among the first three would be read
				// here even though the paths loop skips nulls.
				TopicImage image = images.get(i);
				String url = ImageUrls.toClampedUrl(image.getImgUrl(), image.getWidth(),
						image.getHeight(), 320);
				ImageLoader2.display(context, url, imageView, R.drawable.ic_default_image);
				// The loop index is copied to a final local so each click listener opens the
				// preview at its own image.
				final int index = i;
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openPreview(topicImages, index);
					}
				});
				imageView.setVisibility(View.VISIBLE);
			}
			holder.atImageLayout.setVisibility(View.VISIBLE);
			if (images.size() > 3) {
				holder.moreImage.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Puts a fresh PreviewConfig with edit and option flags set to 1 on every image object,
	 * changing the caller's items in place, then opens the image viewer at the given position
	 * without the extra animation flag.
	 */
	private void openPreview(List<TopicImage> images, int position) {
		if (images == null || images.isEmpty()) {
			return;
		}
		for (TopicImage image : images) {
			PreviewConfig config = new PreviewConfig();
			config.setEdit(1);
			config.setShowOpt(1);
			image.setConfig(config);
		}
		TopicImageViewerActivity.launchWithItemsAnim(context, images, position, false);
	}

	private SpannableString highlightMatches(String content, String subString,
			SpannableString spannableString) {
		if (content == null) {
			content = "";
		}
		if (StringUtils3.isBlank(subString)) {
			return spannableString;
		}
		String query = subString.replaceAll(" ", "").toUpperCase();
		String text = content.toUpperCase();
		int index = 0;
		List<Integer> matches = new ArrayList<>();
		findMatches(text, query, index, matches);
		for (int begin : matches) {
			ForegroundColorSpan highlightSpan = new ForegroundColorSpan(
					Color.parseColor("#FF0099FF"));
			// Spans use offsets from the upper-cased copy, which lines up with the original text
			// as long as upper-casing keeps its length.
			spannableString.setSpan(highlightSpan, begin, begin + query.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	public static List<Integer> findMatches(String content, String subString, int index,
			List<Integer> matches) {
		String query = subString.replaceAll(" ", "").toUpperCase();
		String text = content.toUpperCase();
		index = text.indexOf(query, index);
		if (index >= 0) {
			matches.add(index);
		}
		// Stops on no match, or when the hit starts at the last character, which leaves nothing
		// further to search.
		if (index < 0 || index == content.length() - 1) {
			return matches;
		}
		// Passes the already upper-cased text and query back in, so later calls upper-case strings
		// that are already upper case; each hit adds one stack frame.
		return findMatches(text, query, index + 1, matches);
	}

	private void loadAvatar(ViewHolder holder, String url) {
		// Uses the default head portrait drawable as placeholder, which also shows if the URL
		// fails to load.
		ImageLoader2.display(context, url, holder.avatar, com.fanzhou.R.drawable.icon_user_head_portrait);
	}

	private void bindTime(ViewHolder holder, long time) {
		// Time formatting is done by ImageLoader2.formatTime; the time is passed through
		// unchanged.
		String timeText = ImageLoader2.formatTime(time);
		holder.time.setText(timeText);
	}

	/**
	 * Each call makes a new listener bound to one user id; avatar and author get separate but
	 * equal listeners.
	 */
	@NonNull
	private OnClickListener createUserClickListener(final int uid) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at tap time, so a listener set or replaced after the
				// list is drawn still receives the tap.
				if (getListener(ReplyMeAdapter.this) != null) {
					getListener(ReplyMeAdapter.this).onUserClick(uid);
				}
			}
		};
	}

	/**
	 * Only these five resets happen here; every other view is reset by the bind methods
	 * themselves, so a new type must set every view it uses.
	 */
	private void resetItem(ViewHolder holder) {
		holder.atTitle.setVisibility(View.GONE);
		holder.atFrom.setVisibility(View.GONE);
		holder.replyLayout.setOnClickListener(null);
		holder.group.setVisibility(View.GONE);
		holder.readStatus.setVisibility(View.GONE);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Static accessor used by the anonymous click listeners to read the adapter's current
	 * listener; it returns null if none was set.
	 */
	public static OnReplyActionListener getListener(ReplyMeAdapter adapter) {
		return adapter.listener;
	}

	public void setListener(OnReplyActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Caches the row's child views once per inflated row so getView does not search the view tree
	 * on each bind.
	 */
	public static class ViewHolder {
		public CircleImageView avatar;
		public TextView author;
		public TextView time;
		public TextView organization;
		public RelativeLayout atMeLayout;
		public TextView atContent;
		public RelativeLayout atImageLayout;
		public RelativeLayout replyLayout;
		public TextView replyContent;
		public RelativeLayout replyImageLayout;
		public ImageView replyImage;
		public TextView replyImageAuth;
		public TextView group;
		public RelativeLayout readStatus;
		public TextView atFrom;
		public TextView atTitle;
		public ImageView image0;
		public ImageView image1;
		public ImageView image2;
		public ImageView moreImage;

		public ViewHolder(View contentView) {
			avatar = contentView.findViewById(R.id.ivAvatar);
			author = contentView.findViewById(R.id.tvAuthor);
			time = contentView.findViewById(R.id.tvPublishTime);
			organization = contentView.findViewById(R.id.tvOrganization);
			atMeLayout = contentView.findViewById(R.id.rlAtMe);
			atContent = contentView.findViewById(R.id.tvAtContent);
			atImageLayout = contentView.findViewById(R.id.rlAtImage);
			replyLayout = contentView.findViewById(R.id.rlReply);
			replyContent = contentView.findViewById(R.id.tvReplyContent);
			replyImageLayout = contentView.findViewById(R.id.rlReplyImage);
			replyImage = contentView.findViewById(R.id.ivReplyImage);
			replyImageAuth = contentView.findViewById(R.id.tvReplyImageAuth);
			// The group label's id comes from a different R class than the other ids in this
			// holder.
			group = contentView.findViewById(com.fanzhou.R.id.tvGroup);
			readStatus = contentView.findViewById(R.id.rlReadStatus);
			atFrom = contentView.findViewById(R.id.tvAtFrom);
			atTitle = contentView.findViewById(R.id.tvAtTitle);
			image0 = contentView.findViewById(R.id.ivImage0);
			image1 = contentView.findViewById(R.id.ivImage1);
			image2 = contentView.findViewById(R.id.ivImage2);
			moreImage = contentView.findViewById(R.id.ivMore);
		}
	}
}
