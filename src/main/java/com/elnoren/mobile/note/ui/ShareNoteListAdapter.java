/*
 * Feeds a list view from a mixed list of parcelable items, drawing ShareNoteBook entries as
 * NoteBookItem rows and all other entries as ShareNoteItemView rows. Callers set the item list,
 * the fromNoteBook flag and the action listener, and getView pushes the flag and listener into
 * each note row as it binds it.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.note.widget.ShareNoteItemView;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class ShareNoteListAdapter extends BaseAdapter {
    /**
     * Each element is expected to be a ShareNoteBook or a NoteInfo, because getView casts every
     * non-notebook entry to NoteInfo.
     */
    public List<Parcelable> items;
    public ShareNoteItemView.OnNoteItemActionListener contentItemListener;
    public boolean fromNoteBook = false;
    public String uid;

    public enum ViewType {
        NOTE_BOOK,
        NOTE_INFO
    }

    /**
     * The context argument is not kept; only the current account's uid is read here.
     */
    public ShareNoteListAdapter(Context mContext) {
        uid = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Parcelable getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Any item that is not a ShareNoteBook, null included, maps to NOTE_INFO.
        return item instanceof ShareNoteBook ? ViewType.NOTE_BOOK.ordinal() : ViewType.NOTE_INFO.ordinal();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == ViewType.NOTE_BOOK.ordinal()) {
            // A recycled convertView can be cast directly because the list only passes back a view
            // created for the same view type.
            if (convertView == null) {
                convertView = new NoteBookItem(parent.getContext());

            }
            NoteBookItem nbi = (NoteBookItem) convertView;
            ShareNoteBook shareNoteBook = (ShareNoteBook) getItem(position);
            nbi.line1.setVisibility(View.VISIBLE);
            nbi.setNoteBook(shareNoteBook);
        } else {
            if (convertView == null) {
                convertView = new ShareNoteItemView(parent.getContext());
            }
            ShareNoteItemView noteItemView = (ShareNoteItemView) convertView;
            // The flag and listener are reapplied on every bind, so recycled rows reflect the
            // adapter's current settings rather than stale ones.
            noteItemView.setFromNoteBook(fromNoteBook);
            noteItemView.setNoteInfo((NoteInfo) getItem(position));
            noteItemView.setContentItemListener(contentItemListener);
        }
        return convertView;
    }

    public void setContentItemListener(ShareNoteItemView.OnNoteItemActionListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }
}
