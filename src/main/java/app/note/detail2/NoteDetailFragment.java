package app.note.detail2;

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

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.to.TData;

import app.api.ApiUrls2;
import app.base.BaseFragment;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import app.group.PraisePresenter;
import app.main.base.ui.statusbar.StatusBarInfo;
import app.net.util.HttpHelper;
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
 * text passages and images, its attachments, and the bar over its replies. The user's own notes
 * come from the local store, others' from the server. What changed here (praise, delete) goes
 * back to the opener through the activity's result.
 */
public class NoteDetailFragment extends BaseFragment implements ViewNoteBody.NoteBodyListener {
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
    public StatusBarInfo statusBarInfo;

    public static NoteDetailFragment newInstance(Bundle args) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return recyclerView;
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
        adapter.setNoteBodyListener(this);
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

    @Override
    public void onBodyAction(int action) {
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

    @Override
    public void onTitleClick() {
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

    @Override
    public void onReplyOrderClick() {
    }

    @Override
    public void onLoadAllClick() {
        loadNote();
    }

    @Override
    public void onRewardClick() {
    }

    @Override
    public void onRewardUserClick(int rewardCount) {
    }
}
