package app.note.detail2;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.NoteReplyEditorActivity;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.api.ApiUrls2;
import app.attachment.popup.DynamicEventListener;
import app.base.BaseFragment;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import app.group.dynamic.request.NoteGroupRequests;
import app.group.PraisePresenter;
import app.group.TopicReplyListener;
import app.main.base.ui.statusbar.StatusBarInfo;
import app.net.util.HttpHelper;
import app.network.Resource2;
import app.note.event.NoteDeleteEvent;
import app.note.store.NoteStore;
import e.g.i.e.e.c.TaskExecutor;
import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows one note (extra "noteId"): its header (title, author, open state, praise), its body as
 * text passages and images, its attachments, the bar over its replies and the replies. The user's own notes
 * come from the local store, others' from the server. What changed here (praise, edit, delete) goes
 * back to the opener through the activity's result.
 */
public class NoteDetailFragment extends BaseFragment implements ViewNoteBody.NoteBodyListener, TopicReplyListener {
    public static final int REQUEST_EDIT_NOTE = 0xff02;
    public static final int REQUEST_REPLY = 0xff03;
    public static final int REPLY_PAGE_SIZE = 20;
    /** Recommended notes shown under the note; the adapter drops those shown too briefly. */
    public static List<RecommendNote> recommendNotes = new ArrayList<>();

    public Handler handler = new Handler();
    public RecyclerView recyclerView;
    public NoteDetailAdapter adapter;
    public final List<Parcelable> items = new ArrayList<>();
    public NoteInfo noteInfo;
    public String noteId;
    public boolean noteModified;
    public boolean noteLocked;
    public boolean noteDeleted;
    public boolean pendingRefresh;
    public boolean summary;
    /** The replies' order: 2 oldest first (the reply bar's ascending icon), else newest first. */
    public int replyOrder;
    public StatusBarInfo statusBarInfo;

    public static NoteDetailFragment newInstance(Bundle args) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView replyBar = new TextView(inflater.getContext());
        replyBar.setId(R.id.tvReply);
        replyBar.setText(R.string.reply_note_hint);
        replyBar.setOnClickListener(v -> openReplyEditor("parentReply", null));
        root.addView(replyBar);
        return root;
    }

    /**
     * The reply bar under the note opens its reply editor; a reply's tap answers that reply there (key "parentReply"),
     * its Edit edits it ("editReply"). A sent reply is listed when the editor returns.
     */
    public void openReplyEditor(String key, TopicReply reply) {
        if (noteInfo == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("noteCid", noteInfo.getCid());
        args.putString("noteTitle", noteInfo.getTitle());
        args.putParcelable(key, reply);
        startActivityForResult(new Intent(getContext(), NoteReplyEditorActivity.class).putExtra("args", args), REQUEST_REPLY);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            noteId = args.getString("noteId");
            summary = args.getBoolean("isSummary", false);
        }
        adapter = new NoteDetailAdapter(items);
        adapter.setTopicReplyListener(this);
        adapter.setNoteBodyListener(this);
        adapter.setDynamicEventListener(new DynamicEventListener() {
            /** A tap on a picture of the note opens the picture viewer over the note's pictures at that one. */
            @Override
            public void onImageLongClick(NoteImage image, int imageIndex) {
                ContentItems content = new ContentItems(getContext());
                content.setContentText(noteInfo);
                ContentView.openImageViewer(getActivity(), content.getNoteImages(), -1, image);
            }
        });
        recyclerView.setAdapter(adapter);
        loadNote();
    }

    /** Reads the note (local copy first, else the server's) and shows it. */
    public void loadNote() {
        if (TextUtils.isEmpty(noteId) || getContext() == null) {
            return;
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<NoteInfo>() {
            @Override
            public NoteInfo doInBackground() {
                return readNote();
            }
        }).addCallback(this, new TaskCallback<NoteInfo>() {
            @Override
            public void onComplete(NoteInfo result) {
                if (result != null && isAdded()) {
                    showNote(result);
                }
            }
        });
    }

    private NoteInfo readNote() {
        Account account = AccountManager.getInstance().getAccount();
        Note note = NoteStore.getInstance(getContext()).getNote(noteId);
        if (note != null) {
            NoteInfo info = NoteInfo.convertFromNote(note);
            info.setCreaterId(account.getUid());
            info.setCreaterPuid(account.getPuid());
            info.setCreaterName(account.getName());
            info.setCreaterPic(account.getPic());
            return info;
        }
        try {
            String json = HttpHelper.fetchString(ApiUrls2.getNoteDetail(getContext(), noteId, account.getPuid(), null));
            TData<NoteInfo> data = JsonParser.getInstance().fromJson(json, dataType(NoteInfo.class));
            return data != null && data.getResult() == 1 ? data.getData() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Type dataType(final Class<?> itemClass) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{itemClass};
            }

            @Override
            public Type getRawType() {
                return TData.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /** The list of the note: header, body passages and images, attachments, reply bar. */
    public void showNote(NoteInfo info) {
        noteInfo = info;
        items.clear();
        items.add(new NoteDetailHeader(info, 0));
        ContentItems content = new ContentItems(getContext());
        content.setContentText(info);
        for (int i = 0; i < content.size(); i++) {
            Parcelable item = content.get(i);
            if (item instanceof NoteText && TextUtils.isEmpty(((NoteText) item).getText())) {
                continue;
            }
            items.add(item);
        }
        ArrayList<Attachment> attachments = info.getAttachment();
        if (attachments != null && !attachments.isEmpty()) {
            items.add(new AttachmentList(attachments));
        }
        items.add(new NoteDetailHeader(info, 1));
        adapter.bindNoteInfo(info);
        adapter.notifyDataSetChanged();
        loadReplies();
    }

    /**
     * The note's replies, under the reply bar, in replyOrder; the bar shows their count and its
     * order button. loadTopicReplies hands its arguments on as lastValue, pageSize, order, maxW, from.
     */
    public void loadReplies() {
        NoteGroupRequests.loadTopicReplies(getActivity(), noteId, "", REPLY_PAGE_SIZE, replyOrder, 0, 0,
                new Observer<Resource2<TDataList<TopicReply>>>() {
                    @Override
                    public void onChanged(Resource2<TDataList<TopicReply>> result) {
                        if (result == null || !result.isSuccess() || result.data == null || result.data.getResult() != 1
                                || result.data.getData() == null || !isAdded()) {
                            return;
                        }
                        List<TopicReply> replies = result.data.getData().getList();
                        for (int i = items.size() - 1; i >= 0; i--) {
                            if (items.get(i) instanceof TopicReply) {
                                items.remove(i);
                            }
                        }
                        if (replies != null) {
                            items.addAll(replies);
                        }
                        adapter.setBodyOffset(result.data.getData().getAllCount());
                        adapter.setBodyLoading(true);
                        adapter.setBodyExpanded(replies != null && replies.size() > 1);
                        adapter.setBodyMode(replyOrder);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    /** False when back was handled here; the screen closes otherwise. */
    public boolean onBackPressed() {
        return true;
    }

    public void resetReplyInput() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            getActivity().getCurrentFocus().clearFocus();
        }
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    /** What the opener reloads: the note and whether it was changed or deleted. */
    public Intent getResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("noteId", noteId);
        intent.putExtra("isUpdate", noteModified);
        intent.putExtra("isDeleted", noteDeleted);
        return intent;
    }

    public boolean isSummary() {
        return summary;
    }

    /** Whether the note was deleted here. */
    public boolean isSelectMode() {
        return noteDeleted;
    }

    public boolean isNoteModified() {
        return noteModified;
    }

    public boolean isNoteLocked() {
        return noteLocked;
    }

    public void setStatusBarInfo(StatusBarInfo statusBarInfo) {
        this.statusBarInfo = statusBarInfo;
    }

    public void onCommentEdited(String message) {
        noteModified = true;
    }

    public static void refreshNoteData(NoteDetailFragment fragment) {
        fragment.loadNote();
    }

    public static void refreshLessonPlan(NoteDetailFragment fragment) {
        fragment.loadNote();
    }

    public static Handler getHandler(NoteDetailFragment fragment) {
        return fragment.handler;
    }

    public static void updateNoteFlagsPair(NoteDetailFragment fragment, boolean flagUpdate, boolean logInsert) {
        if (flagUpdate) {
            fragment.noteModified = true;
        }
    }

    /**
     * Edits one's own note: the header hands its edit button (-1) or its title (-2) as the edit
     * position, which the editor gets as "editPos", as the note list opens a draft.
     */
    @Override
    public void onBodyAction(int action) {
        if (noteInfo == null) {
            return;
        }
        Intent intent = new Intent(getContext(), CreateNoteActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", action);
        intent.putExtra("noteId", noteInfo.getCid());
        startActivityForResult(intent, REQUEST_EDIT_NOTE);
    }

    /** A note saved in the editor is read again, and the opener learns it changed; a sent reply reloads the replies. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_NOTE && resultCode == android.app.Activity.RESULT_OK) {
            noteModified = true;
            loadNote();
        } else if (requestCode == REQUEST_REPLY && resultCode == android.app.Activity.RESULT_OK) {
            loadReplies();
        }
    }

    /** Praises the note, or takes the praise back; the count follows the server's answer. */
    @Override
    public void onPraise() {
        if (noteInfo == null || noteInfo.isPraiseing()) {
            return;
        }
        final boolean praised = noteInfo.getIsPraise() == 1;
        String url = praised ? ApiUrls2.cancelNotePraise(getContext(), noteInfo.getCid())
                : ApiUrls2.addNotePraiseUrl(getContext(), noteInfo.getCid());
        noteInfo.setPraiseing(true);
        new PraisePresenter(getContext()).praise(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> result) {
                noteInfo.setPraiseing(false);
                if (result != null && result.getResult() == 1) {
                    noteInfo.setIsPraise(praised ? 0 : 1);
                    noteInfo.setPraise_count(Math.max(0, noteInfo.getPraise_count() + (praised ? -1 : 1)));
                    noteModified = true;
                    pendingRefresh = true;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable error) {
                noteInfo.setPraiseing(false);
            }
        });
    }

    /** A tap on the title (or its long press, before the copy bar opens) takes the focus from the input. */
    @Override
    public void onTitleClick() {
        resetReplyInput();
    }

    /** Deletes one's own note and closes the screen. */
    @Override
    public void onDelete() {
        if (noteInfo == null || getActivity() == null) {
            return;
        }
        NoteStore.getInstance(getContext()).deleteNote(noteInfo);
        noteDeleted = true;
        EventBus.getDefault().post(new NoteDeleteEvent(noteInfo));
        getActivity().setResult(android.app.Activity.RESULT_OK, getResultIntent());
        getActivity().finish();
    }

    @Override
    public void onAuthorClick() {
        if (noteInfo != null) {
            UserInfoActivity.startUserInfoWithPuid(getContext(), noteInfo.getCreaterId(), noteInfo.getCreaterPuid());
        }
    }

    /** The replies in the other order. */
    @Override
    public void onReplyOrderClick() {
        replyOrder = replyOrder == 2 ? 0 : 2;
        loadReplies();
    }

    @Override
    public void onLoadAllClick() {
        loadNote();
    }

    /**
     * The reward is a paid page (ApiUrls2.getRewardUrl) posted with the rewarded item's category;
     * the code names one for topics and lives only, none for notes.
     */
    @Override
    public void onRewardClick() {
    }

    /**
     * The rewarders' line shows only with a reward count (NoteDetailAdapter.setBodyText), which no
     * note source gives; their list (RewardUserListActivity) needs a note category the code lacks.
     */
    @Override
    public void onRewardUserClick(int rewardCount) {
    }

    /** A replier's picture or an @-name in a reply opens that person, as the author row does. */
    @Override
    public void onTextSubmit(String uid, String puid) {
        UserInfoActivity.startUserInfoWithPuid(getContext(), uid, puid);
    }

    /** A tap on a reply, its header or its Reply button answers it in the reply editor. */
    @Override
    public void onReplyPosition(TopicReply reply, int position) {
        openReplyEditor("parentReply", reply);
    }

    /** Edit, in the long-press menu of one's own reply, opens the reply editor on it. */
    @Override
    public void onReplyInsert(TopicReply reply, TopicReply replyAt, int position) {
        openReplyEditor("editReply", reply);
    }

    /** Delete, confirmed: the reply is deleted as a topic's reply, the note standing for the topic. */
    @Override
    public void onReplyDelete(TopicReply reply) {
        reloadRepliesAfter(ViewModelProviders.of(this).get(TopicDetailViewModel.class)
                .deleteReply(noteId, String.valueOf(reply.getId())));
    }

    /** The reply's Like (btnPraise) praises it by its uuid, or takes the praise back. */
    @Override
    public void onReplyReport(TopicReply reply) {
        TopicDetailViewModel model = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        reloadRepliesAfter(reply.getIsPraise() == 1 ? model.cancelLike(reply.getUuid()) : model.likeTopic(reply.getUuid()));
    }

    /** The replies, as the server keeps them, once the request succeeded. */
    private <T extends TData<?>> void reloadRepliesAfter(LiveData<T> request) {
        request.observe(this, result -> {
            if (result != null && result.getResult() == 1) {
                loadReplies();
            }
        });
    }

    /**
     * Report (on another's reply) and Pin (offered only with a reply right the note page does not give) do
     * nothing here; no row of the page calls the rest.
     */
    @Override
    public void onReplyClick(TopicReply reply) {
    }

    @Override
    public void onReplyCollect(TopicReply reply) {
    }

    @Override
    public void onReplyLiked(int position, TopicReply reply, boolean liked) {
    }

    @Override
    public void onReplyPraise(TopicReply reply) {
    }

    @Override
    public void onReplyShare(TopicReply reply) {
    }

    @Override
    public void onReplyCopy(TopicReply reply) {
    }

    @Override
    public void onReplyReplace(TopicReply reply, TopicReply parent) {
    }

    @Override
    public void onReplyDeleteAt(TopicReply reply, int position) {
    }

    @Override
    public void showPopup(PopupWindow window) {
    }
}
