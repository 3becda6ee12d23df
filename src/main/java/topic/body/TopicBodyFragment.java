/*
 * Shows one topic's body and its first page of replies, and lets the user post a reply and like or
 * unlike the topic. The static openers pack group, topic id or uuid, title, bbsid and aid into an
 * args bundle stored in the intent under TopicBodyActivity.ARGS_KEY. onCreate reads the fragment's
 * arguments and the TempDataCache entries "topicBody" and "topic", so it must run before
 * onCreateView, which draws the body and starts the reply load. Loading replies, posting and
 * liking all go through TopicDetailViewModel, observed with this fragment as lifecycle owner. A
 * successful reply or like sets isUpdate and stores a result intent, which the has/get result
 * methods expose to the host screen.
 */
package topic.body;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.BaseFragment;
import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.iclass.sync.TempDataCache;
import app.widget.ToastUtils2;

/**
 * The body of one group topic whose content is HTML: title, author, content, attachments, likes
 * and the replies, with a box to post a reply. TopicBodyActivity shows it after loading the body
 * into TempDataCache under "topicBody"; its static openers build the intent for that activity.
 * On back the activity hands the results (reply posted, like changed) to the topic list.
 */
public class TopicBodyFragment extends BaseFragment implements BackHandler {

    /**
     * The fragment's arguments, or an empty bundle when there are none, so the reads in onCreate
     * never run on null.
     */
    protected Bundle args;
    /**
     * Set only when the cache holds a TopicBody; while null, showBody draws nothing but replies
     * still load.
     */
    protected TopicBody body;
    /**
     * Taken from the cache or built in onCreate; its uuid decides whether sendReply posts by uuid
     * or by topicId.
     */
    protected Topic topic;
    protected Group group;
    protected TopicDetailViewModel viewModel;

    protected TextView tvTitle;
    protected TextView tvAuthor;
    protected FrameLayout contentContainer;
    protected TextView tvAttachments;
    protected Button btnPraise;
    protected TextView tvReplyCount;
    protected LinearLayout llReplies;
    protected EditText etReply;
    protected WebView webContent;

    protected boolean isDeleted;
    /**
     * Set to true after a successful reply or like and copied into each result intent built after
     * that.
     */
    protected boolean isUpdate;
    protected boolean isStrik;
    protected boolean isFulash;
    protected boolean deleteTopicOnSearch;
    /**
     * Starts from the body's isPraise flag (1 means liked) and flips only after the server
     * confirms a change.
     */
    protected boolean praised;
    protected ArrayList<Parcelable> moveList = new ArrayList<>();
    protected ArrayList<TopicFolder> folderList;
    /**
     * Cleared and refilled on every successful load; showReplies rebuilds all reply rows from it.
     */
    protected final List<TopicReply> replies = new ArrayList<>();
    /**
     * Set after a reply is posted; hasPrimaryResult stays false until then.
     */
    protected Intent primaryResult;
    /**
     * Set after the like state changes on the server.
     */
    protected Intent secondaryResult;
    protected Intent tertiaryResult;
    protected ChoiceController callback;
    protected String keyword;

    public static TopicBodyFragment newInstance(Bundle args) {
        TopicBodyFragment fragment = new TopicBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The intent of TopicBodyActivity for the given "args" bundle. */
    public static Intent createIntent(Context context, Bundle args) {
        // Every opener below builds its intent here, then adds extra keys by fetching the args
        // bundle back with getBundleExtra.
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra(TopicBodyActivity.ARGS_KEY, args);
        return intent;
    }

    /** A topic shared as an attachment; from is the source code handed to the body screen. */
    public static Intent createIntent(Context context, AttGroup attGroup, AttTopic topic, int from) {
        // groupInfo and groupId go in only when attGroup is given; topic must not be null, since
        // its id and uuid are read unconditionally.
        Bundle args = new Bundle();
        if (attGroup != null) {
            Group group = new Group();
            group.setId(attGroup.getId());
            group.setBbsid(attGroup.getBbsId());
            group.setName(attGroup.getName());
            args.putParcelable("groupInfo", group);
            args.putString("groupId", attGroup.getId());
        }
        args.putLong("topicId", topic.getId());
        args.putString("uuid", topic.getUuid());
        args.putInt("from", from);
        return createIntent(context, args);
    }

    /**
     * topicId is an int here but stored with putLong, so readers use getLong("topicId").
     */
    public static Intent createIntent(Context context, Group group, String groupId, String title, int topicId) {
        Bundle args = new Bundle();
        if (group != null) {
            args.putParcelable("groupInfo", group);
        }
        args.putString("groupId", groupId);
        args.putString("title", title);
        args.putLong("topicId", topicId);
        return createIntent(context, args);
    }

    /**
     * Builds a Group from the three strings, so the screen gets groupInfo, then adds the uuid to
     * the args.
     */
    public static Intent newInstance(Context context, String groupId, String bbsid, String groupName, int topicId, String uuid) {
        Group group = new Group();
        group.setId(groupId);
        group.setBbsid(bbsid);
        group.setName(groupName);
        Intent intent = createIntent(context, group, groupId, null, topicId);
        intent.getBundleExtra(TopicBodyActivity.ARGS_KEY).putString("uuid", uuid);
        return intent;
    }

    /**
     * topicId may be a number or a uuid: "12345" becomes the long topicId 12345, while a
     * non-numeric string, or null (parseLong throws NumberFormatException on it), is stored as
     * uuid instead.
     */
    public static Intent newIntent(Context context, String groupId, String bbsid, String title, String topicId) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("bbsid", bbsid);
        args.putString("title", title);
        try {
            args.putLong("topicId", Long.parseLong(topicId));
        } catch (NumberFormatException e) {
            args.putString("uuid", topicId);
        }
        return createIntent(context, args);
    }

    /**
     * No Group is passed, so no groupInfo is stored; bbsid is added separately.
     */
    public static void open(Context context, String groupId, String title, String bbsid, int topicId) {
        Intent intent = createIntent(context, null, groupId, title, topicId);
        intent.getBundleExtra(TopicBodyActivity.ARGS_KEY).putString("bbsid", bbsid);
        // Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK
        // on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same intent and flags as open.
     */
    public static void openTopicBody(Context context, String groupId, String title, String bbsid, int topicId) {
        open(context, groupId, title, bbsid, topicId);
    }

    /**
     * Same intent and flags as open.
     */
    public static void openTopic(Context context, String groupId, String title, String bbsid, int topicId) {
        open(context, groupId, title, bbsid, topicId);
    }

    /** Opens a topic of a class task; aid is the task's activity id. */
    public static void openTopic(Context context, String groupId, String title, String bbsid, int topicId, String aid) {
        // Like open, with the task's aid added to the same args.
        Intent intent = createIntent(context, null, groupId, title, topicId);
        Bundle args = intent.getBundleExtra(TopicBodyActivity.ARGS_KEY);
        args.putString("bbsid", bbsid);
        args.putString("aid", aid);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as openTopic with aid.
     */
    public static void openTopicDetail(Context context, String groupId, String title, String bbsid, int topicId, String aid) {
        openTopic(context, groupId, title, bbsid, topicId, aid);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments() != null ? getArguments() : new Bundle();
        // A missing or wrong-typed entry leaves body null.
        Object cached = TempDataCache.getInstance().get("topicBody");
        if (cached instanceof TopicBody) {
            body = (TopicBody) cached;
        }
        // Without a cached Topic one is built: from the body's id, uuid and title, or, with no
        // body, from args; for example args topicId 42 and no uuid give a topic with id 42, null
        // uuid and no title.
        Object cachedTopic = TempDataCache.getInstance().get("topic");
        if (cachedTopic instanceof Topic) {
            topic = (Topic) cachedTopic;
        } else {
            topic = new Topic();
            topic.setId(body != null ? body.getId() : args.getLong("topicId"));
            topic.setUuid(body != null ? body.getUuid() : args.getString("uuid"));
            if (body != null) {
                topic.setTitle(body.getTitle());
            }
        }
        // Null for open and openTopic, which pass no group.
        group = args.getParcelable("groupInfo");
        folderList = args.getParcelableArrayList("folderlist");
        praised = body != null && body.getIsPraise() == 1;
        // Scoped to this fragment, so the view model lives as long as the fragment.
        viewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Listeners are wired before showBody and loadReplies, which need the views found above.
        View view = inflater.inflate(R.layout.fragment_topic_body, container, false);
        tvTitle = view.findViewById(R.id.tvTopicBodyTitle);
        tvAuthor = view.findViewById(R.id.tvTopicBodyAuthor);
        contentContainer = view.findViewById(R.id.flTopicBodyContent);
        tvAttachments = view.findViewById(R.id.tvTopicBodyAttachments);
        btnPraise = view.findViewById(R.id.btnTopicBodyPraise);
        tvReplyCount = view.findViewById(R.id.tvTopicBodyReplyCount);
        llReplies = view.findViewById(R.id.llTopicBodyReplies);
        etReply = view.findViewById(R.id.etTopicBodyReply);
        btnPraise.setOnClickListener(v -> togglePraise());
        view.findViewById(R.id.btnTopicBodySend).setOnClickListener(v -> sendReply());
        showBody();
        loadReplies();
        return view;
    }

    /** Title, author, content, attachments and the like button of the loaded body. */
    protected void showBody() {
        // Without a body the title, author, content and like button are left as the layout has
        // them.
        if (body == null) {
            return;
        }
        tvTitle.setText(body.getTitle());
        tvAuthor.setText(body.getCreaterName());
        showContent();
        showAttachments(body.getAttachment());
        updatePraise();
    }

    /** The HTML content in a WebView. */
    protected void showContent() {
        // A new WebView per call; kept in webContent so search can find the keyword in it.
        webContent = new WebView(getActivity());
        contentContainer.addView(webContent);
        String html = body.getText_content();
        // Null content loads as an empty page; there is no base URL, so relative links in the HTML
        // have nothing to resolve against.
        webContent.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }

    protected void showAttachments(List<Attachment> attachments) {
        // Null or empty hides the line; otherwise only the count is shown, e.g. 3 attachments fill
        // the format string with 3.
        if (attachments == null || attachments.isEmpty()) {
            tvAttachments.setVisibility(View.GONE);
        } else {
            tvAttachments.setVisibility(View.VISIBLE);
            tvAttachments.setText(getString(R.string.topic_body_attachments, attachments.size()));
        }
    }

    protected void updatePraise() {
        btnPraise.setText(praised ? R.string.topic_body_praised : R.string.topic_body_praise);
    }

    /** The first page of replies, by uuid when the topic has one, else by id. */
    protected void loadReplies() {
        // Always asks for page 1 with no extra parameters; each call adds a new observer bound to
        // this fragment's lifecycle.
        viewModel.loadTopicReplies(topic, 1, new HashMap<>()).observe(this, new Observer<TDataList<TopicReply>>() {
            @Override
            public void onChanged(@Nullable TDataList<TopicReply> response) {
                // A null response, a result other than 1 or missing data keeps the replies already
                // shown.
                if (response == null || response.getResult() != 1 || response.getData() == null) {
                    return;
                }
                replies.clear();
                // A null list leaves replies empty, so the screen shows no reply rows.
                if (response.getData().getList() != null) {
                    replies.addAll(response.getData().getList());
                }
                showReplies(response.getData().getAllCount());
            }
        });
    }

    protected void showReplies(int allCount) {
        // Shows the larger of the server total and the loaded count, e.g. allCount 0 with 3 loaded
        // replies shows 3.
        tvReplyCount.setText(getString(R.string.topic_body_reply_count, Math.max(allCount, replies.size())));
        // Rows are rebuilt from scratch on each load, so nothing from the previous page stays.
        llReplies.removeAllViews();
        for (TopicReply reply : replies) {
            TextView item = new TextView(getActivity());
            item.setPadding(0, 8, 0, 8);
            // The author name is HTML-encoded and bolded; the content is passed to Html.fromHtml
            // as it is, with null shown as empty.
            item.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(reply.getCreater_name() + "") + "</b>: " + (reply.getContent() == null ? "" : reply.getContent())));
            llReplies.addView(item);
        }
    }

    /** Posts the text of the reply box to the topic; on success the replies reload. */
    protected void sendReply() {
        // Trimmed first, so a box holding only spaces sends nothing.
        final String content = etReply.getText().toString().trim();
        if (content.isEmpty()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // A null or empty uuid falls back to the numeric topicId.
        if (TextUtils.isEmpty(topic.getUuid())) {
            params.put("topicId", topic.getId());
        } else {
            params.put("uuid", topic.getUuid());
        }
        params.put("content", content);
        viewModel.submitReply(params).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> response) {
                // On success the box is cleared, the result recorded and replies reloaded to show
                // the new one; on failure the server's message is shown, or the default text when
                // it has none.
                if (response != null && response.getResult() == 1) {
                    etReply.setText("");
                    isUpdate = true;
                    primaryResult = resultIntent();
                    loadReplies();
                } else {
                    ToastUtils2.show(getActivity(), response != null && !TextUtils.isEmpty(response.getErrorMsg())
                            ? response.getErrorMsg() : getString(R.string.topic_body_reply_failed));
                }
            }
        });
    }

    /** Likes the topic, or takes the like back. */
    protected void togglePraise() {
        // The current praised state picks the call: liked topics get cancelLike, others likeTopic;
        // both go by uuid.
        String uuid = topic.getUuid();
        (praised ? viewModel.cancelLike(uuid) : viewModel.likeTopic(uuid)).observe(this, new Observer<TData<PraiseResult>>() {
            @Override
            public void onChanged(@Nullable TData<PraiseResult> response) {
                if (response != null && response.getResult() == 1) {
                    // Only a result of 1 flips the state; a failed call leaves the button text
                    // unchanged.
                    praised = !praised;
                    isUpdate = true;
                    secondaryResult = resultIntent();
                    updatePraise();
                }
            }
        });
    }

    /** What the topic list reads back: the topic and that it changed. */
    protected Intent resultIntent() {
        // The topic in the result carries only the id; isUpdate is its value at the time of the
        // call.
        Bundle bundle = new Bundle();
        Topic result = new Topic();
        result.setId(topic.getId());
        bundle.putParcelable("topic", result);
        bundle.putBoolean("isUpdate", isUpdate);
        Intent intent = new Intent();
        intent.putExtra(TopicBodyActivity.ARGS_KEY, bundle);
        return intent;
    }

    /** Finds the keyword in the content (the search screen's keyword). */
    public void search(String keyword) {
        // The keyword is kept even when no WebView exists yet; the find only runs when both are
        // present.
        this.keyword = keyword;
        if (webContent != null && !TextUtils.isEmpty(keyword)) {
            webContent.findAllAsync(keyword);
        }
    }

    @Override
    public void setCallback(ChoiceController callback) {
        this.callback = callback;
    }

    @Override
    public void setKeyword(String keyword) {
        // The choice controller's keyword goes through the same search.
        search(keyword);
    }

    /** Back leaves the topic (TopicBodyActivity then hands the results on). */
    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    public Topic getTopic() {
        return topic;
    }

    /**
     * Each has-method is true only once the matching action has succeeded in this fragment.
     */
    public boolean hasPrimaryResult() {
        return primaryResult != null;
    }

    public Intent getPrimaryResult() {
        return primaryResult;
    }

    public boolean hasSecondaryResult() {
        return secondaryResult != null;
    }

    public Intent getSecondaryResult() {
        return secondaryResult;
    }

    public boolean hasTertiaryResult() {
        return tertiaryResult != null;
    }

    public Intent getTertiaryResult() {
        return tertiaryResult;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public boolean isStrik() {
        return isStrik;
    }

    public boolean isFulash() {
        return isFulash;
    }

    public boolean isDeleteTopicOnSearch() {
        return deleteTopicOnSearch;
    }

    public ArrayList<Parcelable> getMoveList() {
        return moveList;
    }

    public ArrayList<TopicFolder> getFolderList() {
        return folderList;
    }
}
