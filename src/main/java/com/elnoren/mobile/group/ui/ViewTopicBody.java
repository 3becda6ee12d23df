/*
 * A custom RelativeLayout that shows the main post of a group topic. It inflates one layout and
 * fills it from a Topic: author and avatar, read and reply counts, title and text with tappable
 * mentions, links and folder prefix, images, praise users, reward summary, score mark and
 * attachments. The view must be constructed first, because initView binds every child view.
 * bindTopic is then the entry point; it stores the topic, folder, contentType and operationAuth in
 * fields that later click handlers and long-press menus read. User actions go to a
 * TopicBodyListener set through setTopicBodyListener. Long presses open a topic menu or an
 * attachment menu, whose entries depend on the current account, superMan and the topic's
 * OperationAuth.
 */
package com.elnoren.mobile.group.ui;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.group.bean.RewardUserInfo;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.widget.CircleImageView;

import app.base.popup.PopupManager;
import app.contacts.ContactManager;
import app.util2.ImageUrls;
import app.net.util.HttpHelper;
import app.widget.ToastUtils2;
import app.api.ApiUrls2;
import app.attachment.popup.AttachmentPopupHelper;
import app.note.detail2.CreateNoteMenu;
import app.capture.task.ChatUtil;
import app.cloud.upload.CloudChooseHelper;
import app.cloud.upload.DalneTiaSaver;
import app.forward.AttachmentFactory;
import app.search.ui.FragmentIntents;
import lib.app.mobile.group.AttachmentMenuPopup;
import e.g.u.v0.topicutil.NumberFormatUtils;
import app.group.select.GroupNavigator;
import topic.body.TopicFlowerFragment;
import app.live.player.LiveStatusFetcher;
import app.base2.ToolbarPopup;
import app.user.detail.UserInfoLauncher;
import app.common.image.loader.DisplayImageOptions2;
import app.lib.image.loader.ImageSize;
import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.net.http2.EmojiSpanParser;
import app.util2.ImageLoader2;
import app.net.http2.LinkifyUtil;
import app.net.http2.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title, content, reward and reward-list views. onClick
 * tells them apart by view id for the first two and by object identity for the reward views.
 */
public class ViewTopicBody extends RelativeLayout implements View.OnClickListener {

    /**
     * Filled once, on the first global layout after construction; the listener then removes
     * itself. The value stays 0 until that first layout pass has run.
     */
    public int height;

    /**
     * 头部
     */
    public Button replyOrderButton;
    public TextView authorView;
    public TextView organizationView;
    public TextView publishTimeView;
    public TextView fromView;
    public TextView readCountView;
    public TextView deleteButton;
    public TextView editButton;
    public TextView replyCountView;
    /**
     * The inflated layout is this view's only child, and it is the anchor used by the topic popup
     * menu in showTopicMenu.
     */
    public View rootView;
    /**
     * Overlay that showTopicMenu makes visible just before it opens its popup; the popup's dismiss
     * listener hides it again.
     */
    public View coverView;
    public TextView showReplyCountView;
    public TextView praiseCountView;
    /**
     * 正文
     */
    public TextView titleView;
    public TextView rewardView;
    public TextView rewardListView;
    public TextView contentTextView;
    public View contentLayout;
    public LinearLayout imageContainer;
    public CircleImageView avatarView;
    public TextView praiseUserView;
    public TextView praiseUserTagView;
    public TextView forwardTipView;
    public TextView editTip;
    public RelativeLayout praiseUserLayout;
    public RelativeLayout titleRightLayout;
    public RelativeLayout topLayout;
    public RelativeLayout topRoomLayout;
    public AttachmentViewLayout attachmentLayout;
    public TextView markView;
    public View attachmentCoverView;

    /**
     * 底部
     */
    public TextView praiseButton;
    public Button shareButton;
    public TextView friendsButton;
    public View loadAllView;
    public View praiseLayout;

    /**
     * Built in initView with memory and disk caching both off and with RGB_565 decoding.
     */
    public DisplayImageOptions2 displayOptions;
    public ImageSize imageSize;

    /**
     * Receives every user action forwarded by this view. Several handlers check it for null, but
     * the share button and the mention spans call it directly.
     */
    public TopicBodyListener listener;
    public Topic topic;
    public Context context;
    /**
     * When true, bindTopic shows the delete button and showTopicMenu offers delete whatever the
     * creator or OperationAuth says.
     */
    public boolean superMan = false;// 是否是超级用户
    public LayoutInflater inflater;
    /**
     * Refreshed by both bindTopic and showTopicMenu from the topic's user auth. When the topic has
     * no user auth, an empty OperationAuth is used instead, so the permission checks read its
     * defaults rather than a null.
     */
    public OperationAuth operationAuth;

    /**
     * Rebuilt on each setTopicContextImages call in the same order as the image views. A tapped
     * image's index is passed with this list to the image viewer.
     */
    public ArrayList<TopicImage> topicImages;
    /**
     * Looks up a contact's display name by uid, falling back to the name that is passed in.
     * bindTopic, setPraiseUsers and setRewardText use it for author, praise and reward names.
     */
    public ContactManager nicknameResolver;

    /* 解析资源创建者信息，生成“来自…的文件夹”提示 */
    public class FolderNameHandler extends Handler {
        /**
         * The worker thread in setSourceTip sends its messages with what set to 0, which matches
         * this constant.
         */
        public static final int WHAT_USER_INFO = 0;

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the raw response text. The outer object's "msg" field holds a second JSON
            // string, and the name and uid fields are read from that inner object.
            if (msg.what == WHAT_USER_INFO) {
                String json = (String) msg.obj;
                if (json == null || json.length() == 0) {
                    return;
                }
                // getString throws JSONException when a key is missing; the catch below swallows
                // it, so a malformed reply produces no tip.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String msgRes = jsonObject.getString("msg");
                    JSONObject msgJson = new JSONObject(msgRes);
                    String name = msgJson.getString("name");
                    final String uid = msgJson.getString("uid");
                    // An empty name or uid ends handling, because the span ranges and the user
                    // link both depend on them.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(uid)) return;
                    String owner = context.getString(R.string.topiclist_code_from);
                    String folderStr = owner + name + "的文件夹";
                    SpannableString span = new SpannableString(folderStr);

                    ClickableSpan authorSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            // The uid is parsed only when the name is tapped, so a uid that is not
                            // numeric throws NumberFormatException at click time.
                            openUserInfo(Integer.parseInt(uid));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    };
                    // The clickable and colored range covers only the name after the localized
                    // prefix. For example, a 2-character prefix and the name "Li" give the range 2
                    // to 4.
                    span.setSpan(authorSpan, owner.length(), owner.length() + name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), owner.length(), owner.length() + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // StyleSpan(2) uses the Typeface.ITALIC constant, so the whole tip is italic.
                    span.setSpan(new StyleSpan(2), 0, folderStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stored as given by bindTopic.
     */
    public LiveStatusFetcher callback;
    /**
     * A non-null folder removes the pin and unpin option from showTopicMenu, because canTop
     * requires folder to be null.
     */
    public TopicFolder folder;
    public FolderNameHandler handler;
    /**
     * Stored by bindTopic; updateActionVisibility hides the reply order button when this value is
     * 14.
     */
    public int contentType;

    /**
     * Each of the three constructors calls initView, so a view created in code or inflated from
     * XML ends up with the same bound children.
     */
    public ViewTopicBody(Context context) {
        super(context);
        initView(context);
    }

    public ViewTopicBody(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewTopicBody(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The handler is created here with no explicit Looper, so it uses the constructing thread's
     * Looper. Results posted by setSourceTip's background thread are therefore handled on that
     * thread.
     */
    public void initView(Context context) {
        handler = new FolderNameHandler();
        nicknameResolver = ContactManager.getInstance(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent and then added with explicit width and height parameters. This
        // view can only find the layout's children after this addView call.
        rootView = inflater.inflate(R.layout.view_topic_body, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, params);

        // The avatar width and height come from integer resources and become the ImageSize kept in
        // imageSize.
        final int imageWidth = this.context.getResources().getInteger(R.integer.avatar_width);
        final int imageHeight = this.context.getResources().getInteger(R.integer.avatar_height);
        imageSize = new ImageSize(imageWidth, imageHeight);
        final BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so decoded bitmaps use half
        // the memory but have no alpha.
        decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions2.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .decodingOptions(decodingOptions)
                .build();
        bindViews(rootView);
        // The listener removes itself after its first call, so height holds the first measured
        // height and is not rewritten on later layouts.
        ViewTreeObserver vto2 = getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                height = getHeight();
                ViewTreeObserver obs = getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Looks up every child view, wires click and long-press listeners, and sets the starting
     * states. Edit, delete, reward, reward list, friends, praise count, mark and the praise-user
     * bar start hidden, and the reply order button starts disabled.
     */
    private void bindViews(View rootView) {
        readCountView = (TextView) rootView.findViewById(R.id.tvReadCount);
        coverView = rootView.findViewById(R.id.viewCover);
        avatarView = (CircleImageView) rootView.findViewById(R.id.ivAvatar);

        authorView = (TextView) rootView.findViewById(R.id.tvAuthor);
        publishTimeView = (TextView) rootView.findViewById(R.id.tvPublishTime);
        fromView = (TextView) rootView.findViewById(R.id.tvFrom);

        deleteButton = (TextView) rootView.findViewById(R.id.btnDel);
        replyCountView = (TextView) rootView.findViewById(R.id.tvReplyCount);
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        });
        editButton = (TextView) rootView.findViewById(R.id.btnEdit);
        editButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditClick();
                }
            }
        });
        // Both stay hidden until bindTopic decides from authorship and OperationAuth.
        editButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        titleView.setOnClickListener(this);
        contentTextView = (TextView) rootView.findViewById(R.id.tvContent);
        contentTextView.setOnClickListener(this);
        imageContainer = (LinearLayout) rootView.findViewById(R.id.llImage);
        editTip = (TextView) rootView.findViewById(R.id.TvTopicEditTip);
        // A long press anywhere in the image area opens the topic menu; returning true stops a
        // normal click from following.
        imageContainer.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showTopicMenu();
                return true;
            }
        });
        praiseUserLayout = (RelativeLayout) rootView.findViewById(R.id.rlPraiseUser);
        praiseUserView = (TextView) rootView.findViewById(R.id.tvPraiseUser);
        titleView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showTopicMenu();
                // The tag records that a long press happened. When the finger lifts, a mention
                // span's onClick sees the tag and skips the user action, then clears it.
                v.setTag(R.id.tag_on_long_clicked, true);
                return true;
            }
        });
        contentTextView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showTopicMenu();
                v.setTag(R.id.tag_on_long_clicked, true);
                return true;
            }
        });
        praiseButton = (TextView) rootView.findViewById(R.id.btnPraise);
        praiseLayout = rootView.findViewById(R.id.rlPraise);
        praiseLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraiseClick();
                }
            }
        });
        replyOrderButton = (Button) rootView.findViewById(R.id.btnReplyOrder);
        replyOrderButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyOrderChanged();
                }
            }
        });
        // Disabled until setReplyOrderEnable(true) is called.
        replyOrderButton.setEnabled(false);
        praiseUserLayout.setVisibility(View.GONE);
        organizationView = (TextView) rootView.findViewById(R.id.tvOrganization);
        shareButton = (Button) rootView.findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so one must be set before the share
                // button can be tapped.
                listener.onShareClick();
            }
        });
        forwardTipView = (TextView) rootView.findViewById(R.id.tvForwardTip);

        // This lookup runs on this view rather than on rootView. It still works because rootView
        // was already added as a child in initView.
        topLayout = (RelativeLayout) findViewById(R.id.rlTop);
        topLayout.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showTopicMenu();
                return true;
            }
        });
        loadAllView = rootView.findViewById(R.id.viewLoadAll);
        loadAllView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadAllClick();
                }
            }
        });
        rewardView = (TextView) rootView.findViewById(R.id.tvReward);
        // Both reward views route through onClick, which tells them apart by object identity.
        rewardView.setOnClickListener(this);
        rewardListView = (TextView) rootView.findViewById(R.id.tvRewardList);
        rewardListView.setOnClickListener(this);

        topRoomLayout = (RelativeLayout) rootView.findViewById(R.id.rlTopRoom);

        rewardView.setVisibility(GONE);
        rewardListView.setVisibility(GONE);

        praiseUserTagView = (TextView) rootView.findViewById(R.id.tvPraiseUserTag);
        contentLayout = rootView.findViewById(R.id.rlContent);
        friendsButton = (TextView) rootView.findViewById(R.id.btnFriends);
        friendsButton.setVisibility(GONE);
        // Starts hidden, and hideFriendsButton hides it again. adjustTitleWidths reserves extra
        // width for it only while it is visible.
        friendsButton.setOnClickListener(this);

        showReplyCountView = (TextView) rootView.findViewById(R.id.tvShowReplyCount);
        praiseCountView = (TextView) rootView.findViewById(R.id.tv_praise_count);
        praiseCountView.setVisibility(GONE);
        titleRightLayout = (RelativeLayout) rootView.findViewById(R.id.rlTitleRight);
        markView = (TextView) rootView.findViewById(R.id.ivMark);
        markView.setVisibility(View.GONE);

        attachmentLayout = (AttachmentViewLayout) rootView.findViewById(R.id.attachmentLayout);
        attachmentCoverView = rootView.findViewById(R.id.attachmentCover);

    }

    /**
     * Fills every section from the topic. The fields are assigned before the null checks, so a
     * null topic or body leaves the views showing earlier content while topic is already replaced.
     * The steps run in order: counts, permissions, author, source group, title and text, edit tip,
     * images, praise icon, score, praise users, attachments, reward text and praise count.
     */
    public void bindTopic(Topic topic, String parentPuid, Group group, boolean hasGroupTag, RewardUserInfo rewardInfoResult,
            TopicFolder folder, LiveStatusFetcher callback, int contentType) {
        this.callback = callback;
        this.topic = topic;
        this.folder = folder;
        this.contentType = contentType;
        if (topic == null) {
            return;
        }
        final TopicBody body = topic.getTopicBody();
        if (body == null) {
            return;
        }
        final String readtip = context.getString(R.string.topiclist_code_Read);
        final int readCount = body.getReadPersonCount();
        // Only a positive count is blue and clickable. The click opens the read-list fragment with
        // the topic id and uuid as strings and the count as an int.
        if (readCount > 0) {
            readCountView.setTextColor(Color.parseColor("#FF0099FF"));
            body.getReadPersonCount();
            readCountView.setText(readtip
                    + NumberFormatUtils.formatCount(body.getReadPersonCount()));
            readCountView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, TopicFlowerFragment.class);
                    intent.putExtra("topicId", "" + topic.getId());
                    intent.putExtra("uuid", "" + topic.getUuid());
                    intent.putExtra("readCount", readCount);
                    FragmentIntents.startFragment(context, intent);
                }
            });
        } else {
            // A count of zero or less shows grey with a literal "0".
            readCountView.setTextColor(Color.parseColor("#999999"));
            readCountView.setText(readtip + "0");
        }
        setReplyCount(body.getReply_count());

        // The reply count label is hidden for a topic with no replies and otherwise shows the
        // formatted count.
        if (body.getReply_count() == 0) {
            showReplyCountView.setVisibility(GONE);
        } else {
            showReplyCountView.setText("回复:"
                    + NumberFormatUtils.formatCount(body.getReply_count()));
            showReplyCountView.setVisibility(VISIBLE);
        }

        // The same fallback as in showTopicMenu: with no user auth, a fresh OperationAuth is used.
        if (this.topic.getUserAuth() != null) {
            operationAuth = this.topic.getUserAuth().getOperationAuth();
        } else {
            operationAuth = new OperationAuth();
        }

        if (("" + AccountManager.getInstance().getAccount().getUid()).equals("" + body.getCreaterId())
                && StringUtils3.isBlank(body.getTitle())) {
            StringUtils3.isBlank(body.getText_content());
        }
        // Delete is shown for delete permission, superMan, or the current user being the creator.
        // Both ids are turned into strings with "" + before comparing, so numeric and string ids
        // compare by their text.
        if ((operationAuth != null && operationAuth.getDelete() == 1) || superMan || ("" + AccountManager.getInstance().getAccount().getUid()).equals("" + this.topic.getTopicBody().getCreaterId())) {
            deleteButton.setVisibility(VISIBLE);
        } else {
            deleteButton.setVisibility(GONE);
        }

        // Edit is shown only to the creator, whatever OperationAuth says.
        if (("" + AccountManager.getInstance().getAccount().getUid()).equals("" + this.topic.getTopicBody().getCreaterId())) {
            editButton.setVisibility(VISIBLE);
        } else {
            editButton.setVisibility(GONE);
        }
        // Loads a thumbnail of the author's photo, requested with the size argument 120, and uses
        // the default head drawable while loading or on failure.
        ImageLoader2.load(context,
                ImageUrls.getThumbnailUrl(body.getPhoto(), 120),
                avatarView,
                R.drawable.icon_user_head_portrait);
        // Unlike the author name below, the avatar calls onBeforeAction before onAuthorClick.
        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBeforeAction();
                    listener.onAuthorClick();
                }
            }
        });
        // Shows the contact's display name when the resolver knows the creator, otherwise the
        // creator name from the body.
        if (nicknameResolver != null) {
            String displayName = nicknameResolver.getDisplayName("" + body.getCreaterId(),
                    body.getCreaterName());
            authorView.setText(displayName);
        } else {
            authorView.setText(body.getCreaterName());
        }
        authorView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAuthorClick();
                }
            }
        });
        publishTimeView.setText(formatTime(body.getCreate_time()));
        // The span starts at 2, which is the length of the two-character prefix "来自", so only the
        // group name is blue. For example, the group "Math" gives "来自Math" with the span covering
        // 2 to 6.
        if (hasGroupTag && group != null && !StringUtils3.isBlank(group.getName())) {
            String text = "来自" + group.getName();
            SpannableString spname = new SpannableString(text);
            spname.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 2,
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fromView.setText(spname);
            fromView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the source line opens that group's topic list, but only when the
                    // group has an id.
                    if (!StringUtils3.isEmpty(group.getId())) {
                        GroupNavigator.openTopicListByIds(context, group.getId(), null, null);
                    }
                }
            });

        } else {
            fromView.setVisibility(GONE);
        }
        // The creator's organization is shown only when the topic's group has its show-company
        // value set to 1.
        if (topic.getGroup() != null && topic.getGroup().getIsShowCompanyValue() == 1) {
            organizationView.setVisibility(VISIBLE);
            organizationView.setText(body.getCreaterFacility());
        } else {
            organizationView.setVisibility(GONE);
        }

        // Registered after the author and organization texts are set, because the layout callback
        // measures whatever text those views hold when layout runs.
        adjustTitleWidths();
        setTopicTitle(body);
        setTopicText(body, this.topic.getPrefix());

        // The edit tip is shown only when the body carries update text; otherwise it is hidden.
        if (StringUtils3.isEmpty(body.getUpdateText())) {
            editTip.setVisibility(View.GONE);
        } else {
            editTip.setText(body.getUpdateText());
            editTip.setVisibility(View.VISIBLE);

        }
        setTopicContextImages(topic);
        if (body.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
        setScore(topic);

        setPraiseUsers(topic);

        body.getType();
        setAttachment(topic);
        setRewardText(rewardInfoResult);
        setPraiseCount(this.topic.getPraise_count());

    }

    /**
     * A topic counts as a classroom discussion when its uuid ends with "_topicDiscuss". A missing
     * or blank uuid, or no topic at all, returns false.
     */
    private boolean isDiscussTopic() {
        if (topic == null) {
            return false;
        }
        String uuid = topic.getUuid();

        if (StringUtils3.isBlank(uuid)) {
            return false;
        }
        return uuid.endsWith("_topicDiscuss");
    }

    /* 回复数量的显示 */
    public void setReplyCount(int reply_count) {
        // Counts above 9999 are capped. For example, 12000 shows "9999+", while 42 fills the
        // localized reply-count pattern with 42.
        if (reply_count > 9999) {
            replyCountView.setText("9999+");
        } else {
            replyCountView.setText(context.getString(R.string.topiclist_code_replycount,
                    reply_count));
        }
    }


    /* 处理位置的更新显示 */
    private void adjustTitleWidths() {
        ViewTreeObserver vto2 = topRoomLayout.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topRoomLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ViewGroup.LayoutParams lp = authorView.getLayoutParams();
                ViewGroup.LayoutParams lp2 = organizationView.getLayoutParams();

                String first = authorView.getText().toString();
                String second = organizationView.getText().toString();

                int width1 = 0;
                int width2 = 0;
                if (!StringUtils3.isBlank(first)) {
                    width1 = (int) authorView.getPaint().measureText(first);
                }
                if (!StringUtils3.isBlank(second)) {
                    width2 = (int) authorView.getPaint().measureText(second);
                }
                // The friends button sits beside the organization text, so 30dp is added to that
                // side's width while the button is visible.
                if (friendsButton.getVisibility() == View.VISIBLE) { // 显示朋友按钮
                    width2 += DisplayUtils.dp2px(context, 30);
                }
                int titleWidth = topRoomLayout.getWidth();
                int padding = DisplayUtils.dp2px(context, 12);
                int margin = DisplayUtils.dp2px(context, 6);
                // Example with titleWidth 600 at density 3 (padding 36, margin 18). If both texts
                // are 300 or wider, each gets 282. If only the author is wide, with width2 100,
                // the author gets 600 - 100 - 36 = 464. If neither text reaches half, the layout
                // params are left as they were.
                if (width1 >= titleWidth / 2 && width2 >= titleWidth / 2) {
                    lp2.width = (titleWidth / 2) - margin;
                    lp.width = (titleWidth / 2) - margin;
                } else if (width1 >= titleWidth / 2) {
                    lp.width = titleWidth - (width2) - padding;
                } else if (width2 >= titleWidth / 2) {
                    lp2.width = titleWidth - (width1) - padding;
                }
                organizationView.setLayoutParams(lp2);
                authorView.setLayoutParams(lp);
            }
        });
    }

    /**
     * Picks a short title for the reward payload: the topic title, else its content, else an image
     * marker, else a red-packet marker when the first attachment is one, else a generic attachment
     * marker.
     */
    private String getResTitle() {
        String title = null;
        if (topic.getTitle() != null) {
            title = topic.getTitle();
        } else if (topic.getContent() != null) {
            title = topic.getContent();
        } else if (topic.getContent_imgs() != null) {
            title = "[图片]";
        } else if (topic.getAttachment() != null && topic.getAttachment().get(0).getAtt_red_packet() != null) {
            title = "[红包]";
        } else {
            title = "[附件]";
        }
        return title;
    }

    @NonNull
    private String getRewardLogoInfo() {
        Group group = topic.getGroup();
        List<String> logoAll = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        if (group != null) {
            if (group.getLogo() != null) {
                logoAll.add(group.getLogo());
            } else if (group.getPhotoList() != null) {
                logoAll.addAll(group.getPhotoList());
            }
            for (int i = 0; i < logoAll.size(); i++) {
                String s = logoAll.get(i);
                if (i == logoAll.size() - 1) {
                    sb.append(s);
                } else {
                    sb.append(s);
                    sb.append(";");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Builds the TorviLinParam describing this topic for the reward page and returns it as JSON.
     * It reads topic.getGroup() without a check, so callers must have made sure the group exists,
     * as openReward does.
     */
    private String getRewardRes() {
        TorviLinParam rewardRes = new TorviLinParam();
        rewardRes.setName(topic.getGroup().getName());
        // 内容标题
        String resTitle = getResTitle();
        // A title longer than 10 characters is cut to its first 9. For example, a 15-character
        // title keeps 9 characters, while a 10-character title is kept whole.
        if (resTitle.length() > 10) {
            rewardRes.setName2(resTitle.substring(0, 9));
        } else {
            rewardRes.setName2(resTitle);
        }
        // 描述
        rewardRes.setDiscription(getContext().getString(R.string.topic_reward));
        rewardRes.setStype("3");
        rewardRes.setSid(topic.getGroup().getId());
        rewardRes.setSid2("" + topic.getId());
        rewardRes.setAttachment(AttachmentFactory.topicAttachment(topic));
        rewardRes.setLogo(getRewardLogoInfo());
        return JsonParser.getInstance().toJson(rewardRes);
    }

    /**
     * Rebuilds the image list: for each TopicImage it inflates a row, sizes the image view from
     * the image's dimensions, attaches a preview config, and binds the click and load. The usable
     * width is the screen width minus 24dp.
     */
    private void setTopicContextImages(Topic topic) {
        List<TopicImage> imgData = topic.getTopicBody().getImg_data();
        topicImages = new ArrayList<TopicImage>();
        imageContainer.removeAllViews();
        int width = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 24);
        int height = 0;
        if (imgData != null && imgData.size() > 0) {
            for (int i = 0; i < imgData.size(); i++) {
                final TopicImage image = imgData.get(i);
                View container = inflater.inflate(R.layout.topic_image, null);

                // Every row but the last keeps its divider line.
                if (i == imgData.size() - 1) {
                    container.findViewById(R.id.ivLine).setVisibility(View.GONE);
                }

                imageContainer.addView(container);
                ImageView imageView = (ImageView) container.findViewById(R.id.ivImage);
                imageView.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showTopicMenu();
                        return true;
                    }
                });

                // Height scaled to the usable width while keeping the aspect ratio. For example,
                // with width 1000 and an image of 600 by 300, the height is 500.
                height = (int) ((float) image.getLitHeight() / image.getLitWidth() * width);
                // Sizing is skipped when the height is zero or less, so such images keep the
                // layout's default size.
                if (image.getLitHeight() > 0) {
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    // Images wider than a third of the usable width, but narrower than it, are
                    // stretched to full width. Images wider than the usable width are shrunk to
                    // it. Anything else keeps its own size. With width 1000: 600x300 becomes
                    // 1000x500, 2000x1000 becomes 1000x500, and 200x100 stays 200x100.
                    if (width > image.getLitWidth() && image.getLitWidth() > width / 3) {
                        lp.width = width;
                        lp.height = height;
                    } else if (width < image.getLitWidth()) {
                        lp.width = width;
                        lp.height = height;
                    } else {
                        lp.width = image.getLitWidth();
                        lp.height = image.getLitHeight();
                    }
                    imageView.setLayoutParams(lp);
                }
                // Each image gets a preview config with edit and show-option set to 1 before it is
                // added to the list passed to the image viewer.
                PreviewConfig previewConfig = new PreviewConfig();
                previewConfig.setEdit(1);
                previewConfig.setShowOpt(1);
                image.setConfig(previewConfig);
                topicImages.add(image);
                bindImageView(i, imageView, image);
            }
        }
        // The container is hidden when there is no image data at all.
        if (imgData != null && !imgData.isEmpty()) {
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            imageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Starts hidden and is shown only for a non-empty title. Mention spans are applied before
     * links, on the same builder.
     */
    private void setTopicTitle(TopicBody body) {
        titleView.setVisibility(GONE);
        String title = body.getTitle();
        if (!StringUtils3.isEmpty(title)) {
            SpannableStringBuilder spannedBody = new SpannableStringBuilder(title);
            linkAtMentions(spannedBody, body.getAtTo());
            // Matches of the pattern below open as a web app through ChatUtil; email matches go to
            // sendEmail and phone matches to showPhoneMenu.
            LinkifyUtil.linkify(spannedBody, new LinkifyUtil.LinkListener() {

                @Override
                public void onEmailClick(String url) {
                    sendEmail(url);
                }

                @Override
                public void onUrlClick(String url) {
                    ChatUtil.openWebApp(context, url);
                }

                @Override
                public void onPhoneClick(String phone) {
                    showPhoneMenu(phone);
                }
            }, "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)|(im)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?");
            titleView.setText(spannedBody);
            // LinkMovementMethod is needed for the ClickableSpans in the title to receive taps.
            titleView.setMovementMethod(LinkMovementMethod.getInstance());
            titleView.setVisibility(VISIBLE);
        }
    }

    /**
     * Set while the phone menu opens and cleared again after 1000 ms. A tap on a phone link also
     * reaches the TextView's own click, and onClick swallows that one click by checking and
     * resetting this flag.
     */
    public boolean suppressClick = false;

    /**
     * 指定文字的点击方式
     */
    private void linkAtMentions(SpannableStringBuilder text, List<AtToInfo> atTo) {
        // Marks every occurrence of every display name of every mention as a clickable span that
        // reports the mention's uid and puid. For example, in "hi @Ann and @Ann" the name "@Ann"
        // gets spans at 3 to 7 and 12 to 16.
        if (atTo == null || atTo.isEmpty()) {
            return;
        }
        for (AtToInfo atInfo : atTo) {
            if (atInfo == null) {
                continue;
            }
            String[] displayNames = atInfo.getDisplayNames();
            for (int i = 0; i < displayNames.length; i++) {
                String name = displayNames[i];
                int offset = 0;
                // Empty names are skipped; indexOf("") matches at the current offset, so the
                // offset would never advance and the loop would not end.
                while (!name.isEmpty() && offset < text.length()) {
                    offset = text.toString().indexOf(name, offset);
                    if (offset < 0) {
                        break;
                    }
                    text.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View v) {
                            // A span tap that follows a long press finds the tag set by the
                            // long-press handler, skips the user action, and clears the tag either
                            // way.
                            if (v.getTag(R.id.tag_on_long_clicked) == null) {
                                listener.onUserClick(atInfo.getUid(), atInfo.getPuid());
                            }
                            v.setTag(R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Only the color is changed; underline drawing keeps the ClickableSpan
                            // default.
                            ds.setColor(0xFF0099FF);
                        }
                    }, offset, offset + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The next search starts just past the match. For example, after a match at 3
                    // of length 4 it resumes at 7, so overlapping occurrences are not marked
                    // twice.
                    offset = offset + name.length() - 1 + 1;
                }
            }
        }
    }

    /**
     * Opens an ACTION_SEND chooser with the address in EXTRA_EMAIL, which takes an array, and with
     * "发送" as the chooser title.
     */
    public void sendEmail(String social_email) {
        String[] reciver = new String[]{social_email};
        Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
        myIntent.setType("plain/text");
        myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
        context.startActivity(Intent.createChooser(myIntent, "发送"));
    }

    /**
     * Shows the body text with mention spans and links. When the first prefix item has type 1, its
     * folder name is put in front of the text and made a link to that folder's topic list.
     */
    private void setTopicText(TopicBody body, List<PrefixItem> prefix) {
        contentTextView.setVisibility(GONE);
        String content = body.getText_content();
        if (prefix != null && !prefix.isEmpty() && prefix.get(0) != null && prefix.get(0).getPrefixType() == 1) {
            String folderName = prefix.get(0).getPrefixFolder().folderName;
            // The folder name is put first, so the later indexOf finds it at 0. For example,
            // "Notes" and "hello" give "Noteshello", with the folder link on 0 to 5.
            content = folderName + content;
        }

        // Empty combined text leaves the content view hidden.
        if (StringUtils3.isEmpty(content)) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        linkAtMentions(builder, body.getAtTo());
        LinkifyUtil.linkify(builder, new LinkifyUtil.LinkListener() {

            @Override
            public void onEmailClick(String url) {
                sendEmail(url);
            }

            @Override
            public void onUrlClick(String url) {
                ChatUtil.openWebApp(context, url);
            }

            @Override
            public void onPhoneClick(String phone) {
                showPhoneMenu(phone);
            }
        }, "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)|(im)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?");
        if (prefix != null && !prefix.isEmpty() && prefix.get(0) != null && prefix.get(0).getPrefixType() == 1 && !StringUtils3.isBlank(prefix.get(0).getPrefixFolder().folderName)) {
            final PrefixItem.PrefixFolder prefixFolder = prefix.get(0).getPrefixFolder();

            String folderName = prefixFolder.folderName;
            int titleStart = content.indexOf(folderName);
            if (titleStart < 0) {
                return;
            }
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        // When a listener is set, its course group item is passed to the folder
                        // list; otherwise null is passed.
                        GroupNavigator.openFolderTopicList(context, prefixFolder.circleId, (int) prefixFolder.folderId, prefixFolder.folderName, listener.getCourseGroupItem());
                    } else {
                        GroupNavigator.openFolderTopicList(context, prefixFolder.circleId, (int) prefixFolder.folderId, prefixFolder.folderName, null);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#0099FF"));
                }
            };
            builder.setSpan(span, titleStart, folderName.length() + titleStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentTextView.setText(builder);
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contentTextView.setVisibility(VISIBLE);
    }

    /**
     * Returns a two-element array: index 0 is replaced by the content layout's height and index 1
     * keeps its on-screen Y. Without a content layout the result is {0, 0}.
     */
    public int[] getContentHeightOnScreen() {
        if (contentLayout == null) {
            return new int[2];
        }
        int[] loc = new int[2];
        contentLayout.getLocationOnScreen(loc);
        loc[0] = contentLayout.getHeight();
        return loc;
    }

    /**
     * 0 and 1 choose the time-order label with the normal or inverted icon; any other value
     * chooses the praise-order label.
     */
    public int replyOrder;

    /**
     * Builds the forwarded-from tip for the given source type: group post, note, subject or
     * chapter, course, or cloud disk. For type 11 it fetches the resource creator's info in the
     * background instead. The tip view changes only when a span was built here, and type 11 never
     * builds one synchronously.
     */
    private void setSourceTip(final TopicBody body, int sourceType) {
        SpannableString span = null;
        if (sourceType == 1) {
            String owner = context.getString(R.string.topiclist_code_from);
            String name = body.getSource_createrName();
            String group = "的" + body.getSource_circleName();
            String tip = owner + name + group + "小组";
            span = new SpannableString(tip);
            ClickableSpan authorSpan = new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    UserInfoLauncher.openUserInfo(context, body.getSource_createrId());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.bgColor = Color.parseColor("#00000000");
                }
            };
            span.setSpan(authorSpan, owner.length(), owner.length() + name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), owner.length(), owner.length() + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // StyleSpan(2) is Typeface.ITALIC, so the whole tip is italic, as in the other
            // branches.
            span.setSpan(new StyleSpan(2), 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (sourceType == 2) {
            String owner = context.getString(R.string.topiclist_code_from);
            String name = body.getSource_createrName();
            String tip = owner + name + "的笔记";
            span = new SpannableString(tip);
            ClickableSpan authorSpan = new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    UserInfoLauncher.openUserInfo(context, body.getSource_createrId());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.bgColor = Color.parseColor("#00000000");
                }
            };
            span.setSpan(authorSpan, owner.length(), owner.length() + name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), owner.length(), owner.length() + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(2), 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (sourceType == 3 || sourceType == 4 || sourceType == 5 || sourceType == 6) {
            Attachment att = null;
            if (body.getAttachment() != null && !body.getAttachment().isEmpty()) {
                att = body.getAttachment().get(0);
            }
            if (att != null && att.getAtt_subject() != null) {
                AttSubject subject = att.getAtt_subject();
                String title = null;
                // Category 0 uses the subject title and 1 the chapter title. Any other category,
                // or a missing title, produces no tip.
                if (subject.getCategory() == 0) {
                    title = subject.getSubjectTitle();
                } else if (subject.getCategory() == 1) {
                    title = subject.getChapterTitle();
                }
                if (title != null) {
                    String tip = context.getString(R.string.topiclist_code_from) + "\"" + title + "\"";
                    span = new SpannableString(tip);
                }
            }
        } else if (sourceType == 11) {
            Attachment att = null;
            if (body.getAttachment() != null && !body.getAttachment().isEmpty()) {
                att = body.getAttachment().get(0);
            }
            if (att != null && att.getAtt_resource() != null) {
                AttResource resource = att.getAtt_resource();
                final String puid = AccountManager.getInstance().getAccount().getPuid();
                if (!StringUtils3.isEmpty(resource.getCreatorId())) {
                    final String creatorId = resource.getCreatorId();
                    // The HTTP call runs off the calling thread. A failed request prints its
                    // exception and a blank reply sends nothing, so the tip then stays unchanged.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String url = ApiUrls2.getUserInfoUrl(creatorId, puid, null);

                            String json = null;
                            try {
                                json = HttpHelper.get(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (StringUtils3.isBlank(json)) return;
                            Message msg = Message.obtain();
                            // 0 is FolderNameHandler.WHAT_USER_INFO, the only value its
                            // handleMessage acts on.
                            msg.what = 0;

                            msg.obj = json;
                            handler.sendMessage(msg);

                        }
                    }).start();
                }
            }
        } else if (sourceType == 17) {
            Attachment att = null;
            if (body.getAttachment() != null && !body.getAttachment().isEmpty()) {
                att = body.getAttachment().get(0);
            }
            String title = null;
            if (att != null && att.getAtt_course() != null) {
                title = att.getAtt_course().getCourseName();
            }
            if (title != null) {
                String tip = "此话题转自课程《" + title + "》";
                span = new SpannableString(tip);
            }
        } else if (sourceType == 18) {
            Attachment att = null;
            if (body.getAttachment() != null && !body.getAttachment().isEmpty()) {
                att = body.getAttachment().get(0);
            }
            if (att != null && att.getAtt_dalnetia() != null) {
                String owner = context.getString(R.string.topiclist_code_from);
                String name = att.getAtt_dalnetia().getAuthor();
                // A missing author becomes "", so the name spans cover an empty range right after
                // the prefix.
                if (StringUtils3.isEmpty(name)) {
                    name = "";
                }
                String tip = owner + name + "的云盘";
                span = new SpannableString(tip);
                ClickableSpan authorSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View view) {
                        UserInfoLauncher.openUserInfo(context, body.getSource_createrId());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.bgColor = Color.parseColor("#00000000");
                    }
                };
                span.setSpan(authorSpan, owner.length(), owner.length() + name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), owner.length(), owner.length() + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new StyleSpan(2), 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        if (span != null) {
            forwardTipView.setText(span);
            // Needed for the author ClickableSpan in the tip to respond to taps.
            forwardTipView.setMovementMethod(new LinkMovementMethod());
            forwardTipView.setVisibility(VISIBLE);
        }
    }

    /**
     * Tapping opens the viewer at this image's position in topicImages. The URL asks for a scaled
     * copy based on the image's width and height with 1080 as the limit, and a default drawable
     * shows while it loads.
     */
    private void bindImageView(final int index, ImageView imageView,
                               final TopicImage image) {
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openImageViewer(index);
            }
        });
        String url = ImageUrls.getScaledUrl(image.getLitimg(),
                image.getWidth(),
                image.getHeight(), 1080);
        ImageLoader2.loadWithPlaceholder(context,
                url,
                imageView,
                0,
                R.drawable.bg_img_default);
    }

    public int titleBarHeight;

    /**
     * Index 1 of getLocationOnScreen is the view's Y position on screen.
     */
    private int getScreenY(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Stores the given height plus 30dp. For example, 120 px at density 3 becomes 210.
     */
    public void setMainTitleBarHeight(int titleBarHeight) {
        this.titleBarHeight = titleBarHeight;
        this.titleBarHeight += DisplayUtils.dp2px(context, 30);
    }

    public void setPraisePanelVisiable(int visiable) {
        praiseUserLayout.setVisibility(visiable);
    }

    /**
     * 0 shows the not-yet-praised icon; any other value shows the praised icon.
     */
    public void setPraiseState(int praiseState) {
        if (praiseState == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
    }

    /**
     * The praise bar is hidden when nobody praised and there is at most one reply. Otherwise,
     * during an active cast of a classroom discussion, the order button is hidden and praise names
     * show only if someone praised. In all other cases the order button shows for more than one
     * reply unless contentType is 14. For example, 0 praises and 2 replies with contentType 5 show
     * the bar and the order button.
     */
    public void updateActionVisibility(int praiseUserCount, int replyCount) {
        if (praiseUserCount <= 0 && replyCount <= 1) {
            praiseUserLayout.setVisibility(View.GONE);
        } else {
            praiseUserLayout.setVisibility(View.VISIBLE);

            // A cast status of 1 is the only value that, together with a discussion topic, takes
            // the first branch.
            int status = ClassCastScreenManager.getInstance().getStatus();

            if (isDiscussTopic() && status == 1) {
                replyOrderButton.setVisibility(View.GONE);
                if (praiseUserCount > 0) {
                    praiseUserView.setVisibility(View.VISIBLE);
                } else {
                    praiseUserView.setVisibility(View.GONE);
                }
            } else { // 不是课堂讨论话题
                if (replyCount > 1) {// 有多条回复才显示
                    if (contentType == 14) { // 隐藏回复排序按钮
                        replyOrderButton.setVisibility(View.GONE);
                    } else {
                        replyOrderButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    replyOrderButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Lists up to three praising users and adds a count label. An empty or missing list clears
     * both texts but leaves the bar's visibility unchanged.
     */
    public void setPraiseUsers(Topic topic) {
        final TopicBody body = topic.getTopicBody();
        if (body == null) {
            return;
        }

        if (body.getPraise_users() == null || body.getPraise_users().isEmpty()) {
            praiseUserView.setText("");
            praiseUserTagView.setText("");
        } else {
            praiseUserLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PraiseUserActivity.class);
                    intent.putExtra("topicId", body.getId());
                    intent.putExtra("praiseCount", body.getPraise_count());
                    context.startActivity(intent);
                }
            });
            List<PraiseUser> list = body.getPraise_users();

            String praiseUsers = "";
            // The "、" separator follows only the first two names and only when another entry
            // follows. For example, [A, B, C, D] gives "A、B、C " and [A, B] gives "A、B ".
            for (int i = 0; i < list.size() && i < 3; i++) {
                PraiseUser user = list.get(i);
                String name = null;
                if (nicknameResolver != null) {
                    name = nicknameResolver.getDisplayName("" + user.getUid(), user.getUname());
                } else {
                    name = user.getUname();
                }
                if (name != null) {
                    if (i < 2 && i < list.size() - 1)
                        praiseUsers += name + "、";
                    else
                        praiseUsers += name;
                }
            }
            praiseUsers += " ";
            ViewGroup.MarginLayoutParams paiseLayoutParams = (ViewGroup.MarginLayoutParams) praiseUserTagView
                    .getLayoutParams();
            int labelWidth = DisplayUtils.dp2px(context, 100);
            SpannableString tag = null;
            // Up to three praises show the count followed by the localized suffix, in a 100dp
            // label. More than three add the localized "and" text in front and widen the label to
            // 160dp. A count of 0 shows an empty label.
            if (body.getPraise_count() <= 3) {
                if (body.getPraise_count() > 0) {
                    tag = new SpannableString(body.getPraise_count()
                            + context
                            .getString(R.string.pcenter_contents_peoplelikethis));
                } else {
                    tag = new SpannableString("");
                }
            } else {
                tag = new SpannableString(
                        context.getString(R.string.pcenter_contents_and)
                                + body.getPraise_count()
                                + context.getString(R.string.pcenter_contents_peoplelikethis));
                labelWidth = DisplayUtils.dp2px(context, 160);
            }

            tag.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0,
                    tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            praiseUserView.setText(praiseUsers);
            praiseUserTagView.setText(tag);
            // The names view is padded on the right by labelWidth and the tag view gets a negative
            // left margin of the same size, so the tag is drawn in that reserved space.
            praiseUserView.setPadding(DisplayUtils.dp2px(context, 12), 0, labelWidth, 0);
            paiseLayoutParams.leftMargin = -labelWidth;
            praiseUserTagView.setLayoutParams(paiseLayoutParams);
            praiseUserLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in without placing the call. NEW_TASK
     * allows starting it from a context that is not an Activity.
     */
    private void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens a bottom menu whose first item dials and whose second copies the number. The menu is
     * registered with PopupManager. suppressClick is raised first so that the text view's own
     * click from the same tap is ignored.
     */
    public void showPhoneMenu(final String phone) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                suppressClick = false;
            }
        }, 1000L);
        suppressClick = true;

        CreateNoteMenu createNoteMenu = new CreateNoteMenu(context);
        createNoteMenu.setTextOne(context.getResources().getString(R.string.chat_phone_call));
        createNoteMenu.setTextTwo(context.getResources().getString(R.string.chat_phone_copy));
        createNoteMenu.setListener(new CreateNoteMenu.CreateNoteMenuListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onTextOne() {
                callPhone(phone);
            }

            @Override
            public void onTextTwo() {
                copyText(phone);
            }

            @Override
            public void onTip() {

            }
        });
        createNoteMenu.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(createNoteMenu);
    }

    /**
     * Uses the older android.text.ClipboardManager text API and shows a success toast afterwards.
     */
    private void copyText(String phone) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(phone);
        ToastUtils2.showToast(context, R.string.copy_success_tip);
    }

    /**
     * Shows the icon and label for the current replyOrder: 0 gives the normal icon with the time
     * label, 1 the inverted icon with the time label, and anything else the normal icon with the
     * praise label.
     */
    private void updateReplyOrderButton() {
        if (replyOrder == 0) {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.icon_topic_reply_position), null, null, null);
            replyOrderButton.setText(R.string.topic_body_order_tag_time);
        } else if (replyOrder == 1) {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.icon_topic_reply_invert), null, null, null);
            replyOrderButton.setText(R.string.topic_body_order_tag_time);
        } else {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.icon_topic_reply_position), null, null, null);
            replyOrderButton.setText(R.string.topic_body_order_tag_parise);
        }
    }

    /**
     * Stores the order and immediately redraws the button.
     */
    public void setReplyOrder(int order) {
        this.replyOrder = order;
        updateReplyOrderButton();
    }

    public void setTopicBodyListener(TopicBodyListener listener) {
        this.listener = listener;
    }

    /**
     * onBeforeAction is called, when a listener exists, before the viewer opens with the whole
     * image list and the tapped index.
     */
    private void openImageViewer(int index) {
        if (listener != null) {
            listener.onBeforeAction();
        }
        TopicImageViewerActivity.launchWithItemsAnim(context, topicImages, index, true);
    }

    /**
     * Passes the numeric uid to the profile screen as a string extra.
     */
    private void openUserInfo(int uid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", "" + uid);
        context.startActivity(intent);
    }

    /**
     * First asks the user for a target folder, then saves the attachment there and toasts whatever
     * message the save result carries. Cancelling the choice does nothing.
     */
    private void saveToCloud(final Attachment att) {
        CloudChooseHelper.launch(getContext(), new CloudChooseHelper.FolderChooseCallback() {
            @Override
            public void onChosen(final DalneTiaFile1 parent, final DalneTiaFile1 file) {
                DalneTiaSaver.getInstance(getContext())
                        .saveAttachment(getContext(), att, parent, file, new DalneTiaSaver.SaveCallback() {
                            @Override
                            public void onSaveResult(int code, String msg) {
                                ToastUtils2.showText(getContext(), msg);
                            }
                        });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Forwards this single attachment with source type 1 and the whole topic as the source data.
     */
    private void forwardAttachment(Attachment att) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);

        sourceData.setTopic(topic);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(att);
        AttachmentFactory.forward(context, 1, sourceData, attachments);
    }

    /**
     * True only when the title, the text and the image list are all empty. It reads the body and
     * its image list without null checks, so both must exist.
     */
    public boolean isBodyEmpty() {
        boolean isTitleEmpty = StringUtils3.isEmpty(topic.getTopicBody().getTitle());
        boolean isTextEmpty = StringUtils3.isEmpty(topic.getTopicBody().getText_content());
        boolean hasNoImage = topic.getTopicBody().getImg_data().size() == 0;
        return isTitleEmpty && isTextEmpty && hasNoImage;
    }

    /**
     * Dates in the current year show "MM-dd HH:mm", others "yyyy-MM-dd HH:mm", both using the
     * default time zone. For example, 5 March 14:30 of this year shows "03-05 14:30".
     */
    private String formatTime(long time) {
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

        if (yearFormat.format(new Date()).toString().equals(yearFormat.format(new Date(time)).toString())) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            return sdf.format(new Date(time)).toString();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return sdf.format(new Date(time)).toString();
        }
    }

    @Override
    public void onClick(View v) {
        // canUpdate is true for the creator or for update permission, and is passed on with a body
        // tap. It stays false before a topic is bound.
        boolean canUpdate = false;
        if (topic != null && operationAuth != null) {
            canUpdate = AccountManager.getInstance().getAccount().getUid().equals("" + topic.getTopicBody().getCreaterId())
                    || (operationAuth != null && operationAuth.getUpdate() == 1);
        }

        int id = v.getId();
        if (id == R.id.tvTitle) {
            // Swallows the one click that follows a phone-link tap and resets the flag, so the
            // next tap goes through.
            if (suppressClick) {
                suppressClick = false;
                return;
            }
            if (listener != null) {
                listener.onBodyClick(canUpdate);
            }
        } else if (id == R.id.tvContent) {
            if (suppressClick) {
                suppressClick = false;
                return;
            }
            if (listener != null) {
                listener.onBodyClick(canUpdate);
            }
        } else if (v == rewardView) {
            openReward();
        } else if (v == rewardListView) {
            openRewardList();
        }
    }

    /**
     * Opens the reward user list with category "8", the body id, the rewardCount saved by the last
     * setRewardText call, and the creator id.
     */
    private void openRewardList() {
        final Intent intent = new Intent(context, RewardUserListActivity.class);
        if (topic != null) {
            if (topic.getTopicBody() != null) {
                intent.putExtra("id", "" + topic.getTopicBody().getId());
            }
            intent.putExtra("category", "8");
            intent.putExtra("rewardCount", rewardCount);
            intent.putExtra("createid", "" + topic.getCreaterId());
        }
        context.startActivity(intent);
    }

    /**
     * The topic's creator gets a toast instead of the reward page. Other users open the reward URL
     * in the web viewer, which posts category 8, the topic id, the JSON from getRewardRes and the
     * creator id.
     */
    private void openReward() {
        if (topic != null && topic.getGroup() != null) {
            boolean isCreate = AccountManager.getInstance().getAccount().getUid().equals("" + topic.getCreaterId());
            if (isCreate) {
                ToastUtils2.show(context, R.string.topic_reward_toast);
                return;
            }
            String rewardRes = getRewardRes();
            final String url = ApiUrls2.getRewardUrl();
            // A LinkedHashMap keeps the post fields in the order they are put.
            final HashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("category", "8");
            params.put("sid", "" + topic.getId());
            params.put("res", rewardRes);
            params.put("inUid", "" + topic.getCreaterId());
            WebViewerParams gotoParams = new WebViewerParams();
            gotoParams.setTitle(context.getString(R.string.common_reward));
            gotoParams.setUrl(url);
            gotoParams.setUseClientTool(1);
            gotoParams.setPostFields(params);
            Intent i = new Intent(context, WebAppViewerActivity.class);
            i.putExtra("webViewerParams", gotoParams);
            context.startActivity(i);
        }
    }

    /**
     * Picks the action by comparing the selected label with localized resource strings. The labels
     * must therefore match exactly the strings that showAttachmentMenu puts into its menu.
     */
    private void onAttachmentMenuItem(String type, Attachment att) {
        if (StringUtils3.isEqual(context.getString(R.string.save_to_cloud), type)) {
            saveToCloud(att);
        } else if (StringUtils3.isEqual(context.getString(R.string.grouplist_forward), type)) {
            forwardAttachment(att);
        } else if (StringUtils3.isEqual(context.getString(R.string.topiclist_code_Edit), type)) {
            if (listener != null) {
                listener.onEditClick();
            }
        } else if (StringUtils3.isEqual(context.getString(R.string.grouplist_Delete), type)) {
            if (listener != null) {
                listener.onDeleteClick();
            }
        } else if (StringUtils3.isEqual(context.getString(R.string.grouplist_Top), type)) {
            if (listener != null) {
                listener.onTopClick();
            }
        } else if (StringUtils3.isEqual(context.getString(R.string.grouplist_Unpin), type)) {
            if (listener != null) {
                listener.onUnpinClick();
            }
        } else if (StringUtils3.isEqual(context.getString(R.string.common_move), type)) {
            if (listener != null) {
                listener.onMoveClick();
            }
        } else if (StringUtils3.isEqual(context.getString(R.string.topic_Report), type)) {
            AttachmentPopupHelper.reportAttachment(context, att);
        }
    }

    /**
     * Only these four attachment types get the save-to-cloud option in showAttachmentMenu.
     */
    private boolean isSupportedAttachmentType(int type) {
        if (type == 29
                || type == 18
                || type == 38
                || type == 26) {
            return true;
        }
        return false;
    }

    /**
     * True only for attachment type 15 whose chat course part exists and has type 1.
     */
    private boolean isChatCourse(Attachment att) {
        if (att.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = att.getAtt_chat_course();
            if (attChatCourse != null && attChatCourse.getType() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the attachment menu. Supported types get save and forward, plus report for users
     * other than the creator when AttachmentPopupHelper allows it. Every other type gets forward
     * only. The chosen label goes to onAttachmentMenuItem.
     */
    private void showAttachmentMenu(View view, final Attachment att) {
        if (topic == null) {
            return;
        }
        final String[] popupArray;
        AttachmentMenuPopup popup = new AttachmentMenuPopup();
        if (isSupportedAttachmentType(att.getAttachmentType())) {
            if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), "" + topic.getCreaterId())
                    && (AttachmentPopupHelper.canReport(att))) {
                popupArray = new String[]{
                        context.getString(R.string.save_to_cloud),
                        context.getString(R.string.grouplist_forward),
                        context.getString(R.string.topic_Report)};
            } else {
                popupArray = new String[]{
                        context.getString(R.string.save_to_cloud),
                        context.getString(R.string.grouplist_forward)};
            }
        } else {
            popupArray = new String[]{
                    context.getString(R.string.grouplist_forward)};
        }
        popup.show(context, view, popupArray, 32);
        popup.setOnItemSelectedListener(new AttachmentMenuPopup.OnItemSelectedListener() {

            @Override
            public void onItemSelected(String type) {
                onAttachmentMenuItem(type, att);
            }
        });
    }


    /**
     * Recomputes permissions and builds the long-press menu: copy when the topic is not active and
     * has a title or content, edit for the creator or update permission on non-active topics, pin
     * or unpin with top-set permission outside a folder, delete, and report. onBeforeAction is
     * called even when there is no topic.
     */
    private void showTopicMenu() {
        if (listener != null) {
            listener.onBeforeAction();
        }
        if (topic == null) {
            return;
        }
        boolean canCopy = !topic.isActiveTopic() && (!StringUtils3.isBlank(topic.getTitle()) || !StringUtils3.isBlank(topic.getContent()));
        if (topic.getUserAuth() != null) {
            operationAuth = topic.getUserAuth().getOperationAuth();
        } else {
            operationAuth = new OperationAuth();
        }

        boolean canUpdate = false;
        // Starts from superMan or authorship; delete permission in OperationAuth can then also
        // turn it on.
        boolean canDelete = superMan
                || ("" + AccountManager.getInstance().getAccount().getUid()).equals("" + topic.getTopicBody().getCreaterId());
        if (operationAuth != null && operationAuth.getDelete() == 1) {
            canDelete = true;
        }
        boolean canTop = operationAuth != null && operationAuth.getTopSet() == 1 && folder == null;
        if (("" + AccountManager.getInstance().getAccount().getUid()).equals("" + topic.getTopicBody().getCreaterId())) {
            if (!topic.isActiveTopic()) {
                canUpdate = true;
            }
        } else {
            if (operationAuth != null && operationAuth.getUpdate() == 1) {
                if (!topic.isActiveTopic()) {
                    canUpdate = true;
                }
            }
        }

        List<String> list = new ArrayList<String>();
        ToolbarPopup popup = new ToolbarPopup();
        if (canCopy) {
            list.add(context.getString(R.string.topiclist_code_Copy));
        }
        if (canUpdate) {
            list.add(context.getString(R.string.topiclist_code_Edit));
        }

        if (canTop) {
            // A body whose top value is 1 is already pinned, so the menu offers unpin; otherwise
            // it offers pin.
            if (topic.getTopicBody().getTop() == 1) {
                list.add(context.getString(R.string.topic_Unpin));
            } else {
                list.add(context.getString(R.string.topic_Top));
            }
        }
        if (canDelete) {
            list.add(context.getString(R.string.topiclist_code_Delete));
        }

        // Since && binds tighter than ||, report is offered for a non-active topic when either its
        // creator puid is known and differs from the current puid, or its creator uid text is not
        // blank and differs from the current uid.
        if (!topic.isActiveTopic() &&
                (!StringUtils3.isBlank(topic.getCreate_puid()) &&
                        !StringUtils3.isEqual(topic.getCreate_puid(), AccountManager.getInstance().getAccount().getPuid()) ||
                        (!StringUtils3.isBlank("" + topic.getCreaterId()) &&
                                !StringUtils3.isEqual("" + topic.getCreaterId(), AccountManager.getInstance().getAccount().getUid())))
                ) {
            list.add(context.getString(R.string.topic_Report));
        }
        popup.setItems(context, list, new ToolbarPopup.ItemClickListener() {

            @Override
            public void onItemClick(PopupWindow popupwindow, String item) {
                popupwindow.dismiss();
                // Copy is checked on its own before the else-if chain, so choosing it runs
                // copyTitleAndContent and matches no other branch.
                if (StringUtils3.isEqual(context.getString(R.string.topiclist_code_Copy), item)) {
                    copyTitleAndContent();
                }
                if (StringUtils3.isEqual(context.getString(R.string.topiclist_code_Edit), item)) {
                    if (listener != null) {
                        listener.onEditClick();
                    }
                } else if (StringUtils3.isEqual(context.getString(R.string.topic_Unpin), item)) {
                    if (listener != null) {
                        listener.onUnpinClick();
                    }
                } else if (StringUtils3.isEqual(context.getString(R.string.topic_Top), item)) {
                    if (listener != null) {
                        listener.onTopClick();
                    }
                } else if (StringUtils3.isEqual(
                        context.getString(R.string.topiclist_code_Move), item)) {
                    if (listener != null) {
                        listener.onMoveClick();
                    }
                } else if (StringUtils3.isEqual(
                        context.getString(R.string.topiclist_code_Delete), item)) {
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                } else if (StringUtils3.isEqual(context.getString(R.string.topic_Report), item)) {
                    if (listener != null) {
                        listener.onReportClick();
                    }
                }

            }
        });
        // The cover is hidden in the dismiss listener so that it goes away however the popup
        // closes.
        popup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });
        coverView.setVisibility(View.VISIBLE);
        popup.showPopup(context, rootView);

    }

    /**
     * Copies the text as displayed, so a folder prefix and the title are included. A newline is
     * added only when both the title and the content are non-empty; otherwise whichever exists is
     * copied.
     */
    private void copyTitleAndContent() {
        android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String title = titleView.getText().toString();
        String content = contentTextView.getText().toString();
        String copyStr = title;
        if (!StringUtils3.isEmpty(title) && !StringUtils3.isEmpty(content)) {
            copyStr += "\n" + content;
        } else {
            copyStr += content;
        }
        ClipData data = ClipData.newPlainText(null, copyStr);
        cm.setPrimaryClip(data);

        ToastUtils2.showToast(context, R.string.copy_success_tip);
    }

    public void setIsSuperMan(boolean isSuperMan) {
        superMan = isSuperMan;
    }

    public int rewardCount;

    /**
     * Saves the total count for openRewardList and lists up to three reward names. The third name
     * ends with "等", and earlier names are separated by commas unless they are last. For example,
     * [A, B, C, D] gives "A,B,C等" and [A, B] gives "A,B". An empty list hides the view.
     */
    public void setRewardText(RewardUserInfo result) {
        rewardCount = result.getRewardCount();
        List<RewardListUserBean> rewardLists = result.getRewardLists();
        final int rewardSize = rewardLists.size();
        String rewardText = String.format(getContext().getString(R.string.how_user_reward), rewardCount);
        if (rewardSize == 0) {// 无打赏
            rewardListView.setVisibility(GONE);
        } else {
            String rewardUserText = "";
            for (int i = 0; i < rewardLists.size() && i < 3; i++) {
                RewardListUserBean bean = rewardLists.get(i);
                String name = bean.getName();
                if (nicknameResolver != null) {
                    name = nicknameResolver.getDisplayName("" + bean.getUid(), bean.getName());
                }
                if (i == 2) {
                    rewardUserText += name + "等";
                } else {
                    if (i == rewardLists.size() - 1) {
                        rewardUserText += name;
                    } else {
                        rewardUserText = rewardUserText + name + ",";
                    }

                }
            }
            SpannableString text = new SpannableString(rewardUserText + rewardText);
            int start = rewardUserText.length();
            int end = rewardUserText.length() + rewardText.length();
            // The count text is colored and the view shown only when the formatted count text is
            // not empty.
            if (start < end) {
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#0099FF")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                rewardListView.setText(text);
                rewardListView.setVisibility(VISIBLE);
            } else {
                rewardListView.setText(text);
            }
        }
    }

    /**
     * Redraws the icon and label after changing the enabled state.
     */
    public void setReplyOrderEnable(boolean enable) {
        replyOrderButton.setEnabled(enable);
        updateReplyOrderButton();
    }

    public void setReplyOrderVisiable(int visiable) {
        replyOrderButton.setVisibility(visiable);
    }

    public void onRecycle() {
    }

    /**
     * Does nothing when the view has not been found.
     */
    public void setLoadAllVisibility(int visiable) {
        if (loadAllView != null) {
            loadAllView.setVisibility(visiable);
        }
    }

    /**
     * For a positive average score, the mark shows the rate label and score, with a trailing ".0"
     * removed (4.0 shows "4", 4.5 stays). The marked icon is used, and the mark is made visible
     * only for the creator. A score of 0 or less shows the unmarked icon.
     */
    private void setScore(Topic topic) {
        ScoreItem score = topic.getScore();
        if (score != null) {
            if (score.getAvg_score() > 0) {
                if (AccountManager.getInstance().getAccount().getPuid().equals(topic.getCreate_puid())) {
                    markView.setVisibility(View.VISIBLE);
                }
                String avgScore = String.valueOf(score.getAvg_score());
                if (avgScore.endsWith(".0"))
                    avgScore = avgScore.substring(0, avgScore.indexOf(".0"));
                String strScore = context.getString(R.string.topiclist_rate)
                        + ":" + avgScore;
                if (score.getAvg_score() == 0)
                    strScore = context.getString(R.string.topiclist_rate);
                markView.setText(strScore);
                markView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.icon_res_marked), null, null,
                        null);
            } else {
                markView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.icon_res_unmark), null, null,
                        null);

            }
        }
        // Users with score-set permission see the mark whatever the score, and tapping it asks the
        // listener to open scoring.
        if (topic.getUserAuth() != null && topic.getUserAuth().getOperationAuth().getScoreSet() == 1) {
            markView.setVisibility(View.VISIBLE);
            markView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onScoreClick();
                    }
                }
            });
        }
    }

    /**
     * The marked icon is used for any non-zero score. The label prefix is added only when the
     * value ends in ".0": 4.0 shows "label:4", 4.5 shows "4.5", and 0 shows only the rate label.
     */
    public void setMarkScoreView(double score) {
        String strScore = null;
        if (score != 0) {
            markView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.icon_res_marked), null, null, null);
        } else {
            markView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.icon_res_unmark), null, null, null);

        }
        strScore = String.valueOf(score);
        if (strScore.endsWith(".0")) {
            strScore = strScore.substring(0, strScore.indexOf(".0"));
            strScore = context.getString(R.string.topiclist_rate) + ":" + strScore;
        }
        if (score == 0) {
            strScore = context.getString(R.string.topiclist_rate);
        }
        markView.setText(strScore);
    }

    /**
     * Callbacks for actions in this view. getCourseGroupItem is the only one that returns data;
     * the folder link passes its result on.
     */
    public interface TopicBodyListener {
        void onAuthorClick();

        void onDeleteClick();

        void onEditClick();

        void onTopClick();

        void onUnpinClick();

        void onPraiseClick();

        void onReplyOrderChanged();

        void onMoveClick();

        void onRefresh2();

        void onReportClick();

        void onScoreClick();

        void onLoadAllClick();

        void onBodyClick(boolean canUpdate);

        void onBeforeAction();

        void onShareClick();

        void onUserClick(String uid, String puid);

        CourseGroupClassItem getCourseGroupItem();
    }

    /**
     * Shown only for a positive count, formatted by NumberFormatUtils; zero or less hides it.
     */
    public void setPraiseCount(int praiseCount) {
        if (praiseCount > 0) {
            praiseCountView.setText(NumberFormatUtils.formatCount(praiseCount));
            praiseCountView.setVisibility(VISIBLE);
        } else {
            praiseCountView.setVisibility(GONE);
        }
    }

    /**
     * Does nothing until a topic has been bound.
     */
    public void hideFriendsButton() {
        if (topic == null) {
            return;
        }
        friendsButton.setVisibility(GONE);
    }

    /**
     * Colors each range that EmojiSpanParser reports, read as a start-to-end map keyed by start
     * index, and returns the text with those spans.
     */
    private SpannableStringBuilder highlightRanges(String text) {
        SparseIntArray ranges = EmojiSpanParser.parseRanges(text);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(null, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (ranges != null && ranges.size() > 0) {
            for (int i = 0; i < ranges.size(); i++) {
                int start = ranges.keyAt(i);
                int end = ranges.get(start);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Shows the attachment list without its tail view when the topic has attachments and hides the
     * layout otherwise. A long press on an item opens showAttachmentMenu for that item.
     */
    private void setAttachment(Topic topic) {
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setAttachmentList(topic.getAttachment());
            attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean fromTail, AttachmentView view) {
                    showAttachmentMenu(view, view.getAttachment());
                    return false;
                }
            });
            return;
        }
        attachmentLayout.setVisibility(View.GONE);
    }

    /* 生成只含单个附件的话题副本 */
    private Topic buildAttachmentTopic(Topic topic, Attachment attachment) {
        // Fills both the new Topic and its new TopicBody from the source topic's fields, giving
        // the body type 1. The title, text and share URL are blanked in both, while the images,
        // counts, creator data and group are kept.
        Topic newTopic = new Topic();
        TopicBody body = new TopicBody();
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        body.setImg_data(topic.getContent_imgs());
        body.setText_content("");
        body.setTitle("");
        body.setType(1);
        body.setChoice(topic.getChoice());
        body.setCreate_time(topic.getCreate_time());
        body.setCreaterFacility(topic.getCreaterFacility());
        body.setCreaterName(topic.getCreaterName());
        body.setCreaterId(topic.getCreaterId());
        body.setId(topic.getId());
        body.setIsPraise(topic.getIsPraise());
        body.setIsRepost(topic.getIsRepost());
        body.setPhoto(topic.getPhoto());
        body.setPraise_count(topic.getPraise_count());
        body.setReadPersonCount(topic.getReadPersonCount());
        body.setShareUrl("");
        body.setReply_count(topic.getReply_count());
        newTopic.setAttachment(attachments);
        newTopic.setTopicBody(body);
        newTopic.setChoice(topic.getChoice());
        newTopic.setContent("");
        newTopic.setContent_imgs(topic.getContent_imgs());
        newTopic.setCreaterId(topic.getCreaterId());
        newTopic.setCreaterName(topic.getCreaterName());
        newTopic.setCreate_time(topic.getCreate_time());
        newTopic.setId(topic.getId());
        newTopic.setIsPraise(topic.getIsPraise());
        newTopic.setPhoto(topic.getPhoto());
        newTopic.setPraise_count(topic.getPraise_count());
        newTopic.setReply_count(topic.getReply_count());
        newTopic.setTitle("");
        newTopic.setTop(topic.getTop());
        newTopic.setCreaterFacility(topic.getCreaterFacility());
        newTopic.setIsRepost(topic.getIsRepost());
        newTopic.setType(topic.getType());
        newTopic.setReadPersonCount(topic.getReadPersonCount());
        newTopic.setShareUrl("");
        newTopic.setGroup(topic.getGroup());
        return newTopic;
    }

}
