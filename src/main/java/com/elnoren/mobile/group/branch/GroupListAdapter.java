/*
 * Feeds a ListView from three caller-owned lists laid end to end: groups, recommends and dynamics.
 * getItem maps a list position onto one of them, getItemViewType picks one of four row kinds from
 * the item's class and its isFolder value, and getView inflates or recycles the matching layout
 * and binds it. Row taps go to GroupActionListener when it is set, otherwise to ItemCallback,
 * while dynamic rows use DynamicCallback. The lists are held by reference, so changes to them show
 * only after notifyDataSetChanged.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.Topic4Newest;
import com.fanzhou.widget.ViewSwipeListItem;

import app.live.player.LiveStatusFetcher;
import app.util2.ImageLoader2;

import java.util.List;

/**
 * 群组列表适配器
 * Rows come in this order: the joined groups and folders, then the recommended groups (a title row
 * with isFolder -65408 followed by rows with -65409), then the dynamic items of the circles.
 * Joined rows slide open to show their options.
 */
public class GroupListAdapter extends BaseAdapter {
    /**
     * View type ids returned by getItemViewType; they must stay within 0..3 because
     * getViewTypeCount reports 4 and ListView indexes its recycler by type.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_RECOMMEND_TITLE = 1;
    public static final int TYPE_RECOMMEND = 2;
    public static final int TYPE_DYNAMIC = 3;

    /**
     * Sentinel isFolder values that mark the recommend title row and recommend rows; they differ
     * from the value 1 that bindGroup treats as a folder.
     */
    public static final int FOLDER_RECOMMEND_TITLE = -65408;
    public static final int FOLDER_RECOMMEND = -65409;

    /** Options of the rows of the home list. */
    public interface GroupActionListener {
        /**
         * Called by the join button, which is shown on recommend rows, when this listener is set.
         */
        void onGroupClick(Group group);

        void onFolderEdit(Group group);

        void onMoveToFolder(Group group);

        void onQuitClick(Group group);

        void onDeleteClick(Group group);

        void onTopClick(Group group);

        void onJoinClick(Group group);

        void onLeaveClick(Group group);

        void onDismissClick(Group group);
    }

    /**
     * isRecommendLoading decides at bind time whether the spinner on the recommend title row is
     * shown.
     */
    public interface RecommendCallback {
        boolean isRecommendLoading();

        void loadRecommend();
    }

    /** Options of the rows of the folder list. */
    public interface ItemCallback {
        /**
         * Used by the row options only when no GroupActionListener is set; bindGroup consults
         * actionListener first.
         */
        void onGroupChanged(Group group);

        void onToggleTop(Group group);

        void onGroupModified(Group group);

        void onDeleteFolder(Group group);

        void onListRefreshed(boolean refreshed);

        void onFolderOpened(Group folder);

        void onJoinGroup(Group group);

        void onGroupKeywordChanged(String circleId);

        void onEditFolder(Group group);

        void onMoveGroup(Group group);

        void onQuitGroup(Group group);

        void onTopicPraised(long topicId);

        void onTopicUnpraised(long topicId);
    }

    /** Actions of the dynamic items. */
    public interface DynamicCallback {
        /**
         * anchor is the row's more view that was tapped.
         */
        void onPopupRequested(DynamicDataInfo item, View anchor);

        void onPraiseRequested(DynamicDataInfo item);

        void onShareRequested(DynamicDataInfo item);

        void onCircleRequested(DynamicDataInfo item);

        void onCircleTapped(DynamicDataInfo item);

        void onUserRequested(DynamicDataInfo item);

        void onFlowerRequested(DynamicDataInfo item);

        int getGroupCount();

        void onReplyRequested(DynamicDataInfo item);

        boolean isRefreshing();

        void onRetry();
    }

    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * The three lists are held by reference and may be null; sizeOf counts a null list as empty.
     */
    private final List<Group> groups;
    private final List<Group> recommends;
    private final List<DynamicDataInfo> dynamics;
    private final int fromWhere;

    /**
     * All callbacks are optional: each use checks for null first, and the dynamic row listeners
     * are attached only when dynamicCallback is set.
     */
    private GroupActionListener actionListener;
    private RecommendCallback recommendCallback;
    private ItemCallback itemCallback;
    private DynamicCallback dynamicCallback;
    /**
     * When set, each bound dynamic topic's attachments are handed to it via addAttachments.
     */
    private LiveStatusFetcher fetcher;

    public GroupListAdapter(Activity activity, List<Group> groups, List<Group> recommends,
                            List<DynamicDataInfo> dynamics, int fromWhere) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.groups = groups;
        this.recommends = recommends;
        this.dynamics = dynamics;
        this.fromWhere = fromWhere;
    }

    public void setActionListener(GroupActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setRecommendCallback(RecommendCallback recommendCallback) {
        this.recommendCallback = recommendCallback;
    }

    public void setItemCallback(ItemCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    public void setDynamicCallback(DynamicCallback dynamicCallback) {
        this.dynamicCallback = dynamicCallback;
    }

    public void setFetcher(LiveStatusFetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * Treats a null list as size 0 so getCount and getItem work before data arrives.
     */
    private static int sizeOf(List<?> list) {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getCount() {
        // Rows of all three lists in order; an empty or null list adds no rows.
        return sizeOf(groups) + sizeOf(recommends) + sizeOf(dynamics);
    }

    @Override
    public Object getItem(int position) {
        // Worked example with 3 groups, 2 recommends and 5 dynamics: position 4 becomes 1 and
        // returns recommends.get(1); position 6 becomes 3, then 3 - 2 = 1 and returns
        // dynamics.get(1).
        if (position < sizeOf(groups)) {
            return groups.get(position);
        }
        position -= sizeOf(groups);
        if (position < sizeOf(recommends)) {
            return recommends.get(position);
        }
        // Reached only past groups and recommends, so for any position below getCount the dynamics
        // list here is non-null and non-empty.
        return dynamics.get(position - sizeOf(recommends));
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from the item, not from the list it sits in: a Group in groups with
        // isFolder -65409 renders as a recommend row, and a recommend without a sentinel renders
        // as a joined group.
        Object item = getItem(position);
        if (item instanceof DynamicDataInfo) {
            return TYPE_DYNAMIC;
        }
        int isFolder = ((Group) item).getIsFolder();
        if (isFolder == FOLDER_RECOMMEND_TITLE) {
            return TYPE_RECOMMEND_TITLE;
        } else if (isFolder == FOLDER_RECOMMEND) {
            return TYPE_RECOMMEND;
        }
        return TYPE_GROUP;
    }

    /**
     * The number of unread messages of a joined group row, 0 for every other row; a double tap on
     * the tab jumps to the next row above 0.
     */
    public int getExpandState(int position) {
        // Bounds are checked first, so callers may probe any position, including -1 or past the
        // end, and get 0.
        if (position < 0 || position >= getCount() || getItemViewType(position) != TYPE_GROUP) {
            return 0;
        }
        return ((Group) getItem(position)).getGroupUnReadMsgCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes back only a convertView of the same view type, which is what makes the
        // layout and tag casts below match.
        int type = getItemViewType(position);
        if (type == TYPE_DYNAMIC) {
            return getDynamicView((DynamicDataInfo) getItem(position), convertView, parent);
        }
        Group group = (Group) getItem(position);
        if (type == TYPE_RECOMMEND_TITLE) {
            if (convertView == null) {
                // The title row has no holder; its views are looked up on each bind.
                convertView = inflater.inflate(R.layout.item_group_recommend_title, parent, false);
            }
            TextView title = convertView.findViewById(R.id.tv_title);
            title.setText(group.getName());
            View loading = convertView.findViewById(R.id.pb_loading);
            // Spinner state is read at bind time, so a change in loading state shows only after
            // the list is rebound.
            loading.setVisibility(recommendCallback != null && recommendCallback.isRecommendLoading() ? View.VISIBLE : View.GONE);
            return convertView;
        }
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_list, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // A recycled swipe row may still be open from its previous group, so it is closed before
        // new data is bound.
        if (convertView instanceof ViewSwipeListItem) {
            ((ViewSwipeListItem) convertView).close();
        }
        bindGroup(holder, group, type == TYPE_RECOMMEND);
        return convertView;
    }

    private void bindGroup(GroupViewHolder holder, final Group group, boolean recommend) {
        holder.name.setText(group.getName());
        // A folder (isFolder 1) shows a fixed folder icon and the number of groups in its list, 0
        // when that list is null; other rows load the logo and show the member count.
        if (group.getIsFolder() == 1) {
            holder.logo.setImageResource(R.drawable.ic_folder_course_group_42dp);
            holder.info.setText(activity.getString(R.string.grouplist_people, sizeOf(group.getList())));
        } else {
            ImageLoader2.load(activity, group.getLogo(), holder.logo);
            holder.info.setText(activity.getString(R.string.grouplist_people, group.getMem_count()));
        }
        int unread = group.getGroupUnReadMsgCount();
        // The unread badge hides on recommend rows and at 0; above 99 it reads 99+, so 150 shows
        // 99+ and 7 shows 7.
        holder.unread.setVisibility(!recommend && unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        holder.topMark.setVisibility(!recommend && group.getTop() == 1 ? View.VISIBLE : View.GONE);

        holder.join.setVisibility(recommend ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind because rows are recycled; actionListener wins
        // over itemCallback, and with neither set the tap does nothing.
        holder.join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onGroupClick(group);
                } else if (itemCallback != null) {
                    itemCallback.onJoinGroup(group);
                }
            }
        });

        // Recommend rows hide the options and disable sliding, then return before any option
        // listener is bound.
        if (recommend) {
            holder.options.setVisibility(View.GONE);
            setSlideable(holder.root, false);
            return;
        }
        holder.options.setVisibility(View.VISIBLE);
        setSlideable(holder.root, true);
        // Folder rows offer a pin toggle, edit and delete; the first label follows the current top
        // flag, with top 1 picking grouplist_Unpin and any other value grouplist_Top.
        if (group.getIsFolder() == 1) {
            bindOption(holder.option1, group.getTop() == 1 ? R.string.grouplist_Unpin : R.string.grouplist_Top, new Runnable() {
                @Override
                public void run() {
                    if (actionListener != null) actionListener.onTopClick(group);
                    else if (itemCallback != null) itemCallback.onToggleTop(group);
                }
            });
            bindOption(holder.option2, R.string.grouplist_Edit, new Runnable() {
                @Override
                public void run() {
                    if (actionListener != null) actionListener.onFolderEdit(group);
                    else if (itemCallback != null) itemCallback.onEditFolder(group);
                }
            });
            bindOption(holder.option3, R.string.grouplist_Delete, new Runnable() {
                @Override
                public void run() {
                    if (actionListener != null) actionListener.onDeleteClick(group);
                    else if (itemCallback != null) itemCallback.onDeleteFolder(group);
                }
            });
        } else {
            // top is captured at bind time, so the callback chosen on tap reflects the flag as it
            // was when the row was last bound.
            final boolean top = group.getTop() == 1;
            bindOption(holder.option1, top ? R.string.grouplist_Unpin : R.string.grouplist_Top, new Runnable() {
                @Override
                public void run() {
                    if (actionListener != null) {
                        if (top) actionListener.onLeaveClick(group);
                        else actionListener.onJoinClick(group);
                    } else if (itemCallback != null) {
                        if (top) itemCallback.onGroupModified(group);
                        else itemCallback.onGroupChanged(group);
                    }
                }
            });
            bindOption(holder.option2, R.string.grouplist_Move, new Runnable() {
                @Override
                public void run() {
                    if (actionListener != null) actionListener.onMoveToFolder(group);
                    else if (itemCallback != null) itemCallback.onMoveGroup(group);
                }
            });
            // A groupAuth with dismiss 1 changes only the label; both labels lead to the same quit
            // callback.
            boolean dismiss = group.getGroupAuth() != null && group.getGroupAuth().getDismiss() == 1;
            bindOption(holder.option3, dismiss ? R.string.grouplist_Dismiss : R.string.grouplist_Quit, new Runnable() {
                @Override
                public void run() {
                    if (actionListener != null) actionListener.onQuitClick(group);
                    else if (itemCallback != null) itemCallback.onQuitGroup(group);
                }
            });
        }
    }

    /**
     * Each call replaces the option's text and listener, so a rebound joined row never keeps the
     * previous group's action.
     */
    private void bindOption(TextView option, int textRes, final Runnable action) {
        option.setText(textRes);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }

    /**
     * Has an effect only when the row layout's root is a ViewSwipeListItem; other roots are left
     * alone.
     */
    private void setSlideable(View view, boolean slideable) {
        if (view instanceof ViewSwipeListItem) {
            ((ViewSwipeListItem) view).setSlideable(slideable);
        }
    }

    private View getDynamicView(final DynamicDataInfo item, View convertView, ViewGroup parent) {
        DynamicViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_dynamic, parent, false);
            holder = new DynamicViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DynamicViewHolder) convertView.getTag();
        }
        // circle and topic may each be null; the missing parts fall back to empty text or zero
        // counts.
        Group4Newest circle = item.getCircle();
        Topic4Newest topic = item.getTopic();
        holder.circleName.setText(circle != null ? circle.getName() : "");
        if (circle != null) {
            ImageLoader2.load(activity, circle.getLogo(), holder.circleLogo);
        }
        if (topic != null) {
            holder.userName.setText(topic.getCreaterName());
            holder.title.setText(topic.getTitle());
            holder.content.setText(topic.getContent());
            holder.praise.setText(String.valueOf(topic.getPraise_count()));
            holder.praise.setSelected(topic.getIsPraise() == 1);
            holder.reply.setText(String.valueOf(topic.getReply_count()));
            // Attachments are registered with the fetcher on every bind of the row, not once per
            // item.
            if (fetcher != null && topic.getAttachment() != null) {
                fetcher.addAttachments(topic.getAttachment());
            }
        } else {
            holder.userName.setText("");
            holder.title.setText("");
            // Without a topic, the content falls back to the data summary, or to empty text when
            // there is no data.
            holder.content.setText(item.getData() != null ? item.getData().getSummary() : "");
            holder.praise.setText("0");
            holder.reply.setText("0");
        }
        // With no dynamicCallback the method returns before any click listener is attached.
        if (dynamicCallback == null) {
            return convertView;
        }
        // Each listener captures this row's item, so rebinding a recycled view points its taps at
        // the new item.
        holder.circleLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicCallback.onCircleTapped(item);
            }
        });
        // The circle name goes to onCircleRequested, while the logo above goes to onCircleTapped.
        holder.circleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicCallback.onCircleRequested(item);
            }
        });
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicCallback.onUserRequested(item);
            }
        });
        holder.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicCallback.onPraiseRequested(item);
            }
        });
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicCallback.onReplyRequested(item);
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicCallback.onShareRequested(item);
            }
        });
        holder.flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicCallback.onFlowerRequested(item);
            }
        });
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is passed along as the anchor.
                dynamicCallback.onPopupRequested(item, v);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views once per inflated layout so getView avoids repeated
     * findViewById calls.
     */
    public static class GroupViewHolder {
        View root;
        ImageView logo;
        TextView name;
        TextView info;
        TextView unread;
        View topMark;
        TextView join;
        LinearLayout options;
        TextView option1;
        TextView option2;
        TextView option3;

        GroupViewHolder(View v) {
            // root is the row view itself, which setSlideable and the close call test for
            // ViewSwipeListItem.
            root = v;
            logo = v.findViewById(R.id.iv_logo);
            name = v.findViewById(R.id.tv_name);
            info = v.findViewById(R.id.tv_info);
            unread = v.findViewById(R.id.tv_unread);
            topMark = v.findViewById(R.id.iv_top);
            join = v.findViewById(R.id.tv_join);
            options = v.findViewById(R.id.ll_options);
            option1 = v.findViewById(R.id.tv_option1);
            option2 = v.findViewById(R.id.tv_option2);
            option3 = v.findViewById(R.id.tv_option3);
        }
    }

    /**
     * Same caching for dynamic rows; it is created only for the item_group_dynamic layout.
     */
    public static class DynamicViewHolder {
        ImageView circleLogo;
        TextView circleName;
        TextView userName;
        TextView title;
        TextView content;
        TextView praise;
        TextView reply;
        View share;
        View flower;
        View more;

        DynamicViewHolder(View v) {
            circleLogo = v.findViewById(R.id.iv_circle_logo);
            circleName = v.findViewById(R.id.tv_circle_name);
            userName = v.findViewById(R.id.tv_user_name);
            title = v.findViewById(R.id.tv_title);
            content = v.findViewById(R.id.tv_content);
            praise = v.findViewById(R.id.tv_praise);
            reply = v.findViewById(R.id.tv_reply);
            share = v.findViewById(R.id.iv_share);
            flower = v.findViewById(R.id.iv_flower);
            more = v.findViewById(R.id.iv_more);
        }
    }
}
