/*
 * Ranks users by leave taken, showing either a leave count or a leave duration per row depending
 * on the mode. A tap on a row goes to an optional ItemClickListener with the row position, while
 * taps on the avatar or name open the user's profile unless the account is a guest. setMode
 * changes only the field, so rows already on screen keep their old text until they are rebound.
 */
package app.punch.daily;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.mobile.wifi.bean.LeaveBean;
import com.elnoren.study.account.AccountManager;

import app.api.ImageOptions;
import app.util2.ImageLoader2;
import app.media.ListUtils;
import app.user.detail.UserInfoLauncher;

import java.util.List;

import static app.punch.daily.LeaveRankAdapter.LeaveRankHolder.getAvatarView;
import static app.punch.daily.LeaveRankAdapter.LeaveRankHolder.getCountView;
import static app.punch.daily.LeaveRankAdapter.LeaveRankHolder.getNameView;
import static app.punch.daily.LeaveRankAdapter.LeaveRankHolder.getRootView;

public class LeaveRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mode values for setMode. MODE_COUNT formats getNumber() with the count template and
     * MODE_TIME formats getDuration() with the time template; the field starts at 0, so count mode
     * is the default.
     */
    public final static int MODE_COUNT = 0;
    public final static int MODE_TIME = 1;

    private List<LeaveBean> items;
    private int mode;
    private ItemClickListener listener;

    private final ImageOptions requestOptions;

    public LeaveRankAdapter(List<LeaveBean> items) {
        this.items = items;

        requestOptions = new ImageOptions()
                .placeholder(com.fanzhou.R.drawable.icon_user_head_portrait)
                .error(com.fanzhou.R.drawable.icon_user_head_portrait)
                .fallback(com.fanzhou.R.drawable.icon_user_head_portrait);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return ListUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LeaveRankHolder) {
            LeaveRankHolder leaveRankHolder = (LeaveRankHolder) holder;
            if (!ListUtils.isEmpty(items)) {
                LeaveBean bean = items.get(position);
                getNameView(leaveRankHolder).setText(bean.getUname());
                // Any other mode value leaves the count view showing whatever the recycled row
                // last showed.
                if (mode == MODE_COUNT) {
                    String prefix = getRootView(leaveRankHolder).getContext().getResources().getString(R.string.leave_rank_count);
                    // The resource string serves as a String.format template, with the bean's
                    // value as its single argument.
                    getCountView(leaveRankHolder).setText(String.format(prefix, bean.getNumber()));
                } else if (mode == MODE_TIME){
                    String prefix = getRootView(leaveRankHolder).getContext().getResources().getString(R.string.leave_rank_time);
                    getCountView(leaveRankHolder).setText(String.format(prefix, bean.getDuration()));
                }

                String url = "http://photo.example/p/" + bean.getUid() + "_50";
                ImageLoader2.with(getRootView(leaveRankHolder).getContext()).load(url).apply(requestOptions).into(getAvatarView(leaveRankHolder));
            }

            // The tag and row listener are set outside the empty-list check, so every bound row
            // gets them.
            getRootView(leaveRankHolder).setTag(position);
            getRootView(leaveRankHolder).setOnClickListener(clickListener);

            // The avatar and name get their own click listeners, so taps on them open the profile
            // instead of reaching the row listener.
            bindClickListeners(leaveRankHolder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_ranking_adapter, parent, false);
        return new LeaveRankHolder(view);
    }

    private void bindClickListeners(LeaveRankHolder holder, final int position) {
        getAvatarView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinkFrom(LeaveRankAdapter.this, v.getContext(), items.get(position).getUid());
            }
        });
        getNameView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinkFrom(LeaveRankAdapter.this, v.getContext(), items.get(position).getUid());
            }
        });
    }

    public static class LeaveRankHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarView;
        TextView nameView;
        TextView countView;
        View rootView;

        public LeaveRankHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = rootView.findViewById(R.id.userHeaderIcon);
            nameView = rootView.findViewById(R.id.userNameTv);
            countView = rootView.findViewById(R.id.typeCountTv);
        }

        static TextView getNameView(LeaveRankHolder holder) {
            return holder.nameView;
        }

        static View getRootView(LeaveRankHolder holder) {
            return holder.rootView;
        }

        static TextView getCountView(LeaveRankHolder holder) {
            return holder.countView;
        }

        static RoundedImageView getAvatarView(LeaveRankHolder holder) {
            return holder.avatarView;
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by every row: reads the Integer position tag set in onBindViewHolder and does nothing
     * when no listener has been set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    };

    static void openLinkFrom(LeaveRankAdapter adapter, Context context, int uid) {
        adapter.openLink(context, uid);
    }

    /**
     * Guests get no profile; otherwise the int uid is turned into a string for the launcher.
     */
    private void openLink(Context context, int uid) {
        if (!AccountManager.getInstance().isGuest()) {
            UserInfoLauncher.openUserInfoByIds(context, null, "" + uid);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }
}
