/*
 * Holds the rows of a two-section list: a recent-history section of ResourceLog rows followed by
 * recommended entries, addressed through one flat position space. getItem maps a position first
 * into recentLogs and then into recommendList, and getItemViewType picks a view type from the
 * row's class and its type strings. updateRecentLogs rebuilds the recent section as a divider row
 * plus, when expanded, every log, and returns a DiffUtil result for the change. collapseRecent and
 * expandRecent return how many rows they removed or added. setRecommendData either replaces or
 * appends recommendations, optionally dropping resources already listed.
 */
package app.home.channelfilter;

import android.support.v7.util.DiffUtil;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.RecommendType;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;

public class RecommendListModel {

    public static final String COMMON_DIVIDER_ID = "id_divider_common_use";
    public static final String RECENT_DIVIDER_ID = "id_divider_recent_use";
    public static final String RECOMMEND_DIVIDER_ID = "id_divider_recommend";

    public List<Object> recommendList;
    public List<ResourceLog> recentLogs;
    /**
     * Keeps the last full list passed to updateRecentLogs, so expandRecent can put the logs back
     * after a collapse.
     */
    public List<ResourceLog> allRecentLogs;
    /**
     * Ids registered by addExcluded and checked by isExcluded; only clear empties this list.
     */
    public List<Integer> excludedIds;
    /**
     * 1 means expanded and 0 means collapsed; it starts at 1, so the first updateRecentLogs shows
     * every log.
     */
    public int recentExpanded;

    public RecommendListModel() {
        this.recentExpanded = 1;
        this.recentLogs = new ArrayList<>();
        this.recommendList = new ArrayList<>();
        this.allRecentLogs = new ArrayList<>();
        this.excludedIds = new ArrayList<>();
    }

    public int getItemCount() {
        return this.recentLogs.size() + this.recommendList.size();
    }

    /**
     * Positions below recentLogs.size() fall in the recent section. For example, with 3 recent
     * rows and 5 recommendations, position 4 gives recommendList.get(1), and position 8 or more
     * gives null.
     */
    public Object getItem(int position) {
        if (position < this.recentLogs.size()) {
            return this.recentLogs.get(position);
        }
        final int offset = position - this.recentLogs.size();
        if (offset < this.recommendList.size()) {
            return this.recommendList.get(offset);
        }
        return null;
    }

    /**
     * Resource entries are mapped by resource type, and an unmatched resource type falls back to
     * ITEM_TYPE_RECOMMEND. Column entries, with the data type spelled "CLOUMN", are mapped by
     * column type. Anything else, including a null row or an unmatched column type, becomes
     * ITEM_TYPE_COLUMN_OTHER.
     */
    public int getItemViewType(int position) {
        final Object item = this.getItem(position);
        if (item instanceof ResourceLog) {
            // Divider rows are ResourceLogs whose cataid is a divider id.
            if (this.isDivider(((ResourceLog) item).getCataid())) {
                return RecommendType.AdapterType.ITEM_TYPE_DIVIDER.ordinal();
            }
            return RecommendType.AdapterType.ITEM_TYPE_RECORD.ordinal();
        } else if (item instanceof RecommendData) {
            final RecommendData recommendData = (RecommendData) item;
            if (recommendData.getDataType().equals("RESOURCE")) {
                if (recommendData.getResourceType().equals("VIDEO")) {
                    return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_VIDEO.ordinal();
                }
                if (recommendData.getResourceType().equals("LIVE")) {
                    return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_LIVE.ordinal();
                }
                if (recommendData.getResourceType().equals("WEB_COMPAT")) {
                    return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_WEB.ordinal();
                }
                if (recommendData.getResourceType().equals("BOOK") || recommendData.getResourceType().equals("AUDIO")) {
                    return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_BOOK.ordinal();
                }
                return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND.ordinal();
            }
            if (recommendData.getDataType().equals("CLOUMN")) {
                if (recommendData.getColumnType().equals("ROTATION_PIC")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_BANNER.ordinal();
                }
                if (recommendData.getColumnType().equals("VIDEO")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_VIDEO.ordinal();
                }
                if (recommendData.getColumnType().equals("BOOK_REC")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_BOOK.ordinal();
                }
                if (recommendData.getColumnType().equals("JOUR_REC")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_JOURNAL.ordinal();
                }
                if (recommendData.getColumnType().equals("READ_CLASSIC")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_CLASSIC.ordinal();
                }
                if (recommendData.getColumnType().equals("LISTEN")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_AUDIO.ordinal();
                }
                if (recommendData.getColumnType().equals("SPECIAL_REC")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_SUBJECT.ordinal();
                }
                if (recommendData.getColumnType().equals("GROUP_REC")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_GROUP.ordinal();
                }
                if (recommendData.getColumnType().equals("WEB_COMPAT")) {
                    return RecommendType.AdapterType.ITEM_TYPE_COLUMN_WEB.ordinal();
                }
            }
        }
        return RecommendType.AdapterType.ITEM_TYPE_COLUMN_OTHER.ordinal();
    }

    /**
     * Only the recent and recommend divider ids count here; COMMON_DIVIDER_ID is not treated as a
     * divider.
     */
    public boolean isDivider(String cataId) {
        return RECENT_DIVIDER_ID.equals(cataId) || RECOMMEND_DIVIDER_ID.equals(cataId);
    }

    /** Marks an opened entry as read now: its read time (as the history list shows it) is set. */
    public void markRead(RecommendData data) {
        if (data != null) {
            // The time is formatted to the minute in the device's default locale.
            data.setReadtime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        }
    }

    /**
     * Empties all four lists but leaves recentExpanded unchanged.
     */
    public void clear() {
        if (this.recentLogs != null) {
            this.recentLogs.clear();
        }
        if (this.recommendList != null) {
            this.recommendList.clear();
        }
        if (this.excludedIds != null) {
            this.excludedIds.clear();
        }
        if (this.allRecentLogs != null) {
            this.allRecentLogs.clear();
        }
    }

    /**
     * Matching is by id alone, against every id added since the last clear.
     */
    public boolean isExcluded(RecommendData data) {
        if (data == null) {
            return false;
        }
        for (Integer integer : this.excludedIds) {
            if (integer == data.getId()) {
                return true;
            }
        }
        return false;
    }

    public void addExcluded(RecommendData data) {
        if (data == null) {
            return;
        }
        this.excludedIds.add(data.getId());
    }

    /**
     * Keeps only the first row, which is the divider when the rows came from updateRecentLogs. For
     * example, a divider plus 4 logs leaves 1 row and returns 4. With one row or none, nothing is
     * removed and 0 is returned.
     */
    public int collapseRecent() {
        this.recentExpanded = 0;
        final int count = this.recentLogs.size();
        if (count > 1) {
            final ResourceLog resourceLog = this.recentLogs.remove(0);
            this.recentLogs.clear();
            this.recentLogs.add(resourceLog);
            return count - 1;
        }
        return 0;
    }

    /**
     * Appends every stored log after the rows already shown. Called after collapseRecent, this
     * turns the lone divider back into divider plus logs, and it returns the number of rows added.
     */
    public int expandRecent() {
        this.recentExpanded = 1;
        if (this.allRecentLogs != null && !this.allRecentLogs.isEmpty()) {
            this.recentLogs.addAll(this.allRecentLogs);
            return this.allRecentLogs.size();
        }
        return 0;
    }

    public int getExpandedState() {
        return this.recentExpanded;
    }

    public int getRecentCount() {
        return this.recentLogs.size();
    }

    public boolean isRecommendEmpty() {
        return this.recommendList == null || this.recommendList.isEmpty();
    }

    /**
     * Removes from the caller's list, in place, each RESOURCE entry whose id matches a RESOURCE
     * already in recommendList. Entries of other data types are kept even when their ids match. An
     * exception is printed and swallowed, leaving any removals already made.
     */
    private void removeDuplicateResources(List<RecommendData> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        try {
            final ListIterator<RecommendData> iterator = datas.listIterator();
            while (iterator.hasNext()) {
                final RecommendData data = iterator.next();
                if ("RESOURCE".equals(data.getDataType())) {
                    for (Object recommend : this.recommendList) {
                        if (recommend instanceof RecommendData) {
                            final RecommendData recommended = (RecommendData) recommend;
                            if ("RESOURCE".equals(recommended.getDataType()) && data.getId() == recommended.getId()) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input yields no rows at all, not even the divider. For example, 3 logs give 4
     * rows when expanded and only the divider when collapsed.
     */
    public DiffUtil.DiffResult updateRecentLogs(final List<ResourceLog> newList) {
        this.allRecentLogs = newList;
        final List<ResourceLog> displayList = new ArrayList<>();
        if (newList != null && !newList.isEmpty()) {
            final ResourceLog divider = new ResourceLog();
            divider.setCataid(RECENT_DIVIDER_ID);
            displayList.add(divider);
            if (this.recentExpanded == 1) {
                displayList.addAll(newList);
            }
        }

        // The callback reads this.recentLogs as the old list, so the diff must be computed before
        // the swap below.
        final DiffUtil.Callback callback = new DiffUtil.Callback() {

            @Override
            public int getOldListSize() {
                return recentLogs.size();
            }

            @Override
            public int getNewListSize() {
                return displayList.size();
            }

            // Rows match on cataid and key, so the divider always matches the divider.
            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                final ResourceLog oldItem = recentLogs.get(oldItemPosition);
                final ResourceLog newItem = displayList.get(newItemPosition);
                return Objects.equals(oldItem.getCataid(), newItem.getCataid())
                        && Objects.equals(oldItem.getKey(), newItem.getKey());
            }

            // Contents also compare topSign, so a row whose pin flag changed is reported as
            // changed.
            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                final ResourceLog oldItem = recentLogs.get(oldItemPosition);
                final ResourceLog newItem = displayList.get(newItemPosition);
                if (!Objects.equals(oldItem.getCataid(), newItem.getCataid())) {
                    return false;
                }
                if (!Objects.equals(oldItem.getKey(), newItem.getKey())) {
                    return false;
                }
                return oldItem.getTopSign() == newItem.getTopSign();
            }
        };
        // The diff is computed here, synchronously, against the old rows. The returned result
        // describes the change from the old rows to displayList.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
        this.recentLogs = displayList;
        return diffResult;
    }

    public void removeRecommend(RecommendData recommendData) {
        if (recommendData == null) {
            return;
        }
        if (this.recommendList.contains(recommendData)) {
            this.recommendList.remove(recommendData);
        }
    }

    /**
     * When refresh is false the list is replaced. When refresh is true the entries are appended,
     * and duplicates are removed first if removeDuplicate is set.
     */
    public void setRecommendData(final List<RecommendData> recommendData, boolean refresh, boolean removeDuplicate) {
        if (!refresh) {
            this.recommendList.clear();
        } else if (removeDuplicate) {
            this.removeDuplicateResources(recommendData);
        }
        this.recommendList.addAll(recommendData);
    }
}
