/*
 * Turns a mixed list of Parcelable feed entries into ListView rows, choosing one of six row
 * widgets for each entry. getItemViewType maps each entry to a ViewType ordinal from its class,
 * and for a DynamicDataInfo also from its getType() code. getView uses that ordinal to create or
 * reuse the matching widget and bind the entry to it. The public settings (tag, titleType,
 * fromNoteBook, fromHomeDynamic, the listeners and hasMoreData) are copied into each row only when
 * it is bound, so a change shows only after the list re-binds. dynamicType is shared by all
 * recommend-list rows and remembers the last list type seen; when that type changes, the bound
 * list view resets its data.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.widget.ShareDynamicChapterView;
import com.elnoren.mobile.note.widget.ShareDynamicItemTopView;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendListView;
import com.elnoren.mobile.note.widget.ShareDynamicSubjectView;
import com.elnoren.study.account.AccountManager;

import app.attachment.popup.DynamicEventListener;

import java.util.List;

public class ShareDynamicListAdapter extends BaseAdapter {
    /**
     * The ordinals are the view-type ids handed to the ListView, and the number of constants is
     * what getViewTypeCount returns, so adding a constant widens the id range with no other
     * change.
     */
    public enum ViewType {
        DYNAMIC_RECOMMEND_TOP,
        DYNAMIC_RECOMMEND_LIST,
        DYNAMIC_NOTE,
        DYNAMIC_TOPIC,
        DYNAMIC_SUBJECT,
        DYNAMIC_CHAPTER
    }

    /**
     * Held by reference, not copied, and setItems does not call notifyDataSetChanged, so callers
     * must refresh the adapter after replacing or editing this list.
     */
    public List<Parcelable> items;
    public DynamicEventListener contentItemListener;
    public ShareDynamicRecommendListView.OnLoadMoreDataListener onLoadMoreDataListener;
    public boolean hasMoreData;
    public boolean fromNoteBook = false;
    public String uid;
    /**
     * Last recommend-list type bound in getView; it starts at the constructor's fixed value, so
     * the first list whose type differs from that value triggers a reset.
     */
    public int dynamicType;
    public boolean fromHomeDynamic = true;
    public String tag = "";
    public ShareDynamicRecommendItemView.JoinGroupListener joinGroupListener;
    public String titleType = "";

    public ShareDynamicListAdapter(Context mContext) {
        dynamicType = 200000001;
        // Read once from the account that is current when the adapter is built; it does not follow
        // later account changes.
        uid = AccountManager.getInstance().getCurrentAccount().getUid();
    }


    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    public void setTitleType(String titleType) {
        this.titleType = titleType;
    }


    /**
     * Unlike the other setters, this one re-binds every row at once, because the flag is read only
     * inside getView when a recommend-list row is bound.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        this.notifyDataSetChanged();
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
        // Classes are tested in order, and any entry that is neither recommend class nor a
        // DynamicDataInfo with type 1 to 4 falls through to DYNAMIC_NOTE; e.g. a DynamicDataInfo
        // with type 3 gives DYNAMIC_SUBJECT, and one with type 7 gives DYNAMIC_NOTE.
        Parcelable p = getItem(position);
        if (p instanceof DynamicRecommend) {
            return ViewType.DYNAMIC_RECOMMEND_TOP.ordinal();
        }
        if (p instanceof DynamicRecommendList) {
            return ViewType.DYNAMIC_RECOMMEND_LIST.ordinal();
        }
        if (p instanceof DynamicDataInfo) {
            int type = ((DynamicDataInfo) p).getType();
            if (type == 1)
                return ViewType.DYNAMIC_TOPIC.ordinal();
            if (type == 2)
                return ViewType.DYNAMIC_NOTE.ordinal();
            if (type == 3)
                return ViewType.DYNAMIC_SUBJECT.ordinal();
            if (type == 4)
                return ViewType.DYNAMIC_CHAPTER.ordinal();
        }
        return ViewType.DYNAMIC_NOTE.ordinal();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // In each branch a convertView is reused only when it is already the widget class this
        // type needs; otherwise a new widget is built from the parent's context.
        int viewType = getItemViewType(position);
        if(viewType== ViewType.DYNAMIC_SUBJECT.ordinal()) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItem(position);
            ShareDynamicSubjectView itemView = (convertView == null || !(convertView instanceof ShareDynamicSubjectView)) ? new ShareDynamicSubjectView(parent.getContext()) : (ShareDynamicSubjectView) convertView;
            itemView.setTag(tag);
            itemView.setTitle_type(titleType);
            itemView.setDynamicRecommendInfo(dynamicDataInfo);
            return itemView;
        }
        else if(viewType== ViewType.DYNAMIC_CHAPTER.ordinal()){
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItem(position);
            ShareDynamicChapterView itemView = (convertView == null || !(convertView instanceof ShareDynamicChapterView)) ? new ShareDynamicChapterView(parent.getContext()) : (ShareDynamicChapterView) convertView;
            itemView.setTag(tag);
            itemView.setTitle_type(titleType);
            itemView.setDynamicRecommendInfo(dynamicDataInfo);
            return itemView;
        }
        else if (viewType == ViewType.DYNAMIC_NOTE.ordinal()) {
            // Note and topic rows use the same widget and identical binding steps; only their
            // view-type id differs, so the ListView recycles them in separate pools.
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItem(position);
            ShareDynamicItemView itemView = (convertView == null || !(convertView instanceof ShareDynamicItemView)) ? new ShareDynamicItemView(parent.getContext()) : (ShareDynamicItemView) convertView;
            itemView.setFromNoteBook(fromNoteBook);
            itemView.setFromHomeDynamic(fromHomeDynamic);
            itemView.setTag(tag);
            itemView.setTitle_type(titleType);
            itemView.setDynamicDataInfo(dynamicDataInfo);
            itemView.setContentItemListener(contentItemListener);
            itemView.applyThemeColors();
            return itemView;
        } else if (viewType == ViewType.DYNAMIC_TOPIC.ordinal()) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItem(position);
            ShareDynamicItemView itemView = (convertView == null || !(convertView instanceof ShareDynamicItemView)) ? new ShareDynamicItemView(parent.getContext()) : (ShareDynamicItemView) convertView;
            itemView.setFromNoteBook(fromNoteBook);
            itemView.setFromHomeDynamic(fromHomeDynamic);
            itemView.setTag(tag);
            itemView.setTitle_type(titleType);
            itemView.setDynamicDataInfo(dynamicDataInfo);
            itemView.setContentItemListener(contentItemListener);
            itemView.applyThemeColors();
            return itemView;
        } else if (viewType == ViewType.DYNAMIC_RECOMMEND_TOP.ordinal()) {
            ShareDynamicItemTopView itemTopView = (convertView == null || !(convertView instanceof ShareDynamicItemTopView)) ? new ShareDynamicItemTopView(parent.getContext()) : (ShareDynamicItemTopView) convertView;
            DynamicRecommend info = (DynamicRecommend) getItem(position);
            itemTopView.setDynamicRecommendInfo(info);
            return itemTopView;
        } else if (viewType == ViewType.DYNAMIC_RECOMMEND_LIST.ordinal()) {
            ShareDynamicRecommendListView itemListView = (convertView == null || !(convertView instanceof ShareDynamicRecommendListView)) ? new ShareDynamicRecommendListView(parent.getContext()) : (ShareDynamicRecommendListView) convertView;
            DynamicRecommendList info = (DynamicRecommendList) getItem(position);
            itemListView.setDynamicRecommendInfo(info);
            // Example: with dynamicType at 5, binding a list whose getType() is 6 stores 6 and
            // calls resetData, while binding another type-6 list afterwards leaves its data alone;
            // because the field is adapter-wide, rows of two different types alternately reset
            // each other.
            if (dynamicType != info.getType()) {
                dynamicType = info.getType();
                itemListView.resetData();
            }
            // Listeners and hasMoreData are set on every bind, so a recycled list view always
            // carries the adapter's current values.
            itemListView.setJoinGroupListener(joinGroupListener);
            itemListView.setOnLoadMoreDataListener(onLoadMoreDataListener);
            itemListView.setHasMoreData(hasMoreData);
            return itemListView;
        } else {
            // Reached only for an ordinal outside the six handled types; the given view is passed
            // back unchanged.
            return convertView;
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setContentItemListener(DynamicEventListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setJoinGroupListener(ShareDynamicRecommendItemView.JoinGroupListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    public void setOnLoadMoreDataListener(ShareDynamicRecommendListView.OnLoadMoreDataListener onLoadMoreDataListener) {
        this.onLoadMoreDataListener = onLoadMoreDataListener;
    }

    public void setFromHomeDynamic(boolean fromHomeDynamic) {
        this.fromHomeDynamic = fromHomeDynamic;
    }
}
