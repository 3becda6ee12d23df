/*
 * Feeds a RecyclerView with Parcelable dynamic items and picks each row's provider by view type.
 * The constructor calls finishInitialize, which runs registerItemProvider; that creates the five
 * delegates and registers them with mProviderDelegate. The setters then forward topic type, tab
 * type, listeners and the has-more flag to those delegates. getViewType maps DynamicRecommendList
 * to TYPE_RECOMMEND_LIST and sorts DynamicDataInfo by its type field into the other constants.
 */
package app.note.detail2;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;

import app.attachment.popup.DynamicEventListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;

import java.util.List;

public class ShareDynamicAdapter extends MultipleItemRvAdapter<Parcelable, BaseViewHolder> {

    /**
     * A row is drawn by the registered provider whose viewType() returns the same value;
     * ShareDynamicChapterDelegate returns TYPE_SHARE.
     */
    public static int TYPE_RECOMMEND_LIST = 200;
    public static int TYPE_DEFAULT = 300;
    public static int TYPE_ACTIVITY = 400;
    public static int TYPE_CHAPTER = 500;
    public static int TYPE_SHARE = 600;

    public DynamicSubjectItemDelegate dataDelegate;
    public ShareDynamicRecommendItem recommendItemDelegate;
    public ShareDynamicNoteItem recommendDelegate;
    public ShareDynamicItemProvider noteDelegate;
    public ShareDynamicChapterDelegate chapterDelegate;

    public ShareDynamicAdapter(@Nullable List<Parcelable> data) {
        super(data);
        // Must follow super(data). It calls registerItemProvider, which fills the delegate fields
        // the setters depend on.
        finishInitialize();
    }

    @Override
    public void registerItemProvider() {
        recommendDelegate = new ShareDynamicNoteItem();
        mProviderDelegate.registerProvider(recommendDelegate);
        noteDelegate = new ShareDynamicItemProvider();
        mProviderDelegate.registerProvider(noteDelegate);
        chapterDelegate = new ShareDynamicChapterDelegate();
        mProviderDelegate.registerProvider(chapterDelegate);
        dataDelegate = new DynamicSubjectItemDelegate();
        mProviderDelegate.registerProvider(dataDelegate);
        recommendItemDelegate = new ShareDynamicRecommendItem();
        mProviderDelegate.registerProvider(recommendItemDelegate);
    }

    public void setTopicType(String topicType) {
        recommendDelegate.setTopicType(topicType);
        noteDelegate.setTag(topicType);
    }

    /**
     * One tab string reaches four delegates under different names; the chapter delegate compares
     * it as keyword with "1" and "12".
     */
    public void setTabType(String tabType) {
        recommendDelegate.setTabType(tabType);
        noteDelegate.setMode(tabType);
        chapterDelegate.setKeyword(tabType);
        dataDelegate.setSubjectType(tabType);
    }

    public void setHideCircleName(boolean hideCircleName) {
        noteDelegate.setHideCircleName(hideCircleName);
    }

    public void setHasMore(boolean hasMore) {
        // Redraws the list so the recommend row picks up the new flag.
        recommendItemDelegate.setHasMore(hasMore);
        notifyDataSetChanged();
    }

    public void setListener(DynamicEventListener listener) {
        recommendDelegate.setListener(listener);
        noteDelegate.setListener(listener);
    }

    public void setItemListener(ShareDynamicRecommendItemView.ItemListener itemListener) {
        recommendItemDelegate.setItemListener(itemListener);
    }

    public void setLoadMoreListener(ShareDynamicRecommendItem.OnLoadMoreListener listener) {
        recommendItemDelegate.setLoadMoreListener(listener);
    }

    @Override
    protected int getViewType(Parcelable item) {
        if (item instanceof DynamicRecommendList) {
            return TYPE_RECOMMEND_LIST;
        } else if (item instanceof DynamicDataInfo) {
            int type = ((DynamicDataInfo) item).getType();
            if (type == 1) {
                return TYPE_ACTIVITY;
            } else if (type == 2) {
                return TYPE_DEFAULT;
            } else if (type == 3) {
                return TYPE_CHAPTER;
            } else if (type == 4) {
                return TYPE_SHARE;
            }
        }
        return TYPE_DEFAULT;
    }
}
