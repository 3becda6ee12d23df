package app.note.detail2;

import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.NoteInfo;

import app.note.event.NotePublishEvent;
import app.util2.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The shared-note feed of the hub's Notes tab (and of its search): the dynamic list of
 * {@link ShareDynamicFragment}, reloaded when the tab is shown empty. A note published here is
 * pending until the feed lists it; the latest one is kept under {@link #KEY_LATEST_INSERT_NOTE}.
 */
public class ShareDynamicListFragment extends ShareDynamicFragment {
    public static final String KEY_LATEST_INSERT_NOTE = "share_dynamic_latest_insert_note";
    /** Dynamic cache type and group key of the recommendation block cached with page 1. */
    public static final int recommendSource = 100;
    public static final String recommendGroupIdKey = "recommend";

    private final List<String> pendingIds = new ArrayList<>();

    public ShareDynamicListFragment() {
        // The feed opens its search with its own arguments, so it always has some.
        setArguments(new Bundle());
    }
    public void setTabVisible(boolean visible) {
        if (visible && dataList != null && dataList.isEmpty() && listView != null) {
            refreshList();
        }
    }

    /**
     * Cids of the notes published here that the feed does not list yet.
     */
    public List<String> getPendingIds() {
        return pendingIds;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotePublished(NotePublishEvent event) {
        NoteInfo info = event.getNoteInfo();
        if (info == null || info.getCid() == null || pendingIds.contains(info.getCid())) {
            return;
        }
        pendingIds.add(info.getCid());
        if (hostActivity != null) {
            SharedPrefs.put(hostActivity, KEY_LATEST_INSERT_NOTE, info.getCid());
        }
    }

    @Override
    public void onDataLoadedHook() {
        super.onDataLoadedHook();
        if (pendingIds.isEmpty() || dataList == null) {
            return;
        }
        for (Parcelable item : dataList) {
            if (item instanceof DynamicDataInfo && ((DynamicDataInfo) item).getNote() != null) {
                pendingIds.remove(((DynamicDataInfo) item).getNote().getCid());
            }
        }
    }
}
