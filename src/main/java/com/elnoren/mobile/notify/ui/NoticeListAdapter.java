/*
 * Drives a list from one mixed list of Parcelable items, where a Folders entry becomes a folder
 * row and every other entry becomes a notice row. Rows are recycled by view type, and each bind
 * re-applies the listeners, keyword, source type and choice flag held here. A row's checked state
 * is recomputed on every bind by matching it against the selection lists the screen passes in.
 * Only setItems calls notifyDataSetChanged, so changes to the selection lists or the choice flag
 * appear only when rows are bound again.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.widget.ViewNoticeFolderItem;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a notice list: folders (ViewNoticeFolderItem) and notices (ViewNoticeItem). In
 * choice mode each row shows whether it is among the selected folders or notices; the selection
 * lists are shared with the screen.
 */
public class NoticeListAdapter extends BaseAdapter {

    private static final int TYPE_NOTICE = 0;
    private static final int TYPE_FOLDER = 1;

    private final Context context;
    /**
     * May be null; getCount then reports 0 rows.
     */
    private List<? extends Parcelable> items;
    private String keyword;
    private int fromType;
    private boolean choiceModel;
    private List<Folders> folders = new ArrayList<>();
    private List<NoticeInfo> notices = new ArrayList<>();
    private ViewNoticeItem.NoticeActionListener noticeActionListener;
    private ViewNoticeFolderItem.FolderActionListener folderActionListener;

    public NoticeListAdapter(Context context, List<? extends Parcelable> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<? extends Parcelable> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    /** The selected folders (checked in choice mode). */
    public void setFolders(List<Folders> folders) {
        this.folders = folders;
    }

    /** The selected notices (checked in choice mode). */
    public void setNotices(List<NoticeInfo> notices) {
        this.notices = notices;
    }

    public void setNoticeActionListener(ViewNoticeItem.NoticeActionListener listener) {
        this.noticeActionListener = listener;
    }

    /**
     * Sets the same field as setNoticeActionListener, so whichever of the two is called last wins.
     */
    public void setDeleteItemListener(ViewNoticeItem.NoticeActionListener listener) {
        this.noticeActionListener = listener;
    }

    public void setFolderActionListener(ViewNoticeFolderItem.FolderActionListener listener) {
        this.folderActionListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the items are replaced or reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching TYPE_NOTICE and TYPE_FOLDER, so a recycled view is only offered back
        // to a row of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof Folders ? TYPE_FOLDER : TYPE_NOTICE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof Folders) {
            Folders folder = (Folders) item;
            ViewNoticeFolderItem view = convertView instanceof ViewNoticeFolderItem
                    ? (ViewNoticeFolderItem) convertView : new ViewNoticeFolderItem(context);
            view.setNoticeFolderItemListener(folderActionListener);
            view.bindFolder(folder, choiceModel);
            // Outside choice mode the box is always unchecked, whatever the selection list holds.
            view.selectBox.setChecked(choiceModel && containsFolder(folder));
            return view;
        }
        // Precondition: every non-folder item is a NoticeInfo, otherwise this cast throws
        // ClassCastException.
        NoticeInfo notice = (NoticeInfo) item;
        ViewNoticeItem view = convertView instanceof ViewNoticeItem ? (ViewNoticeItem) convertView : new ViewNoticeItem(context);
        view.setChoiceModel(choiceModel);
        view.setFrom(fromType);
        view.setKeyword(keyword);
        view.setDeleteItemListener(noticeActionListener);
        view.setNoticeInfo(notice);
        view.selectCheckBox.setChecked(choiceModel && containsNotice(notice));
        return view;
    }

    /**
     * Matches by id, not by object, so a different Folders instance with the same id counts as
     * selected.
     */
    private boolean containsFolder(Folders folder) {
        for (Folders f : folders) {
            if (f.getId() == folder.getId()) {
                return true;
            }
        }
        return false;
    }

    private boolean containsNotice(NoticeInfo notice) {
        for (NoticeInfo n : notices) {
            // Both id and send tag must match; e.g. id 5 with send tag 0 and id 5 with send tag 1
            // are different rows.
            if (n.getId() == notice.getId() && n.getSendTag() == notice.getSendTag()) {
                return true;
            }
        }
        return false;
    }
}
