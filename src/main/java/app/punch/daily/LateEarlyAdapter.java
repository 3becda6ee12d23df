/*
 * Lists people who clocked in late or left early, with the late flag fixed at construction
 * choosing the wording of every row. Binding sets the name, a two-part clock text with the actual
 * time styled apart from the scheduled time, a duration line, and an avatar loaded from a URL
 * built from the uid. Tapping the avatar or name opens that user's profile unless the current
 * account is a guest.
 */
package app.punch.daily;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.mobile.wifi.bean.LateEarlyEntity;
import com.elnoren.study.account.AccountManager;

import app.api.ImageOptions;
import app.util2.ImageLoader2;
import app.media.ListUtils;
import app.user.detail.UserInfoLauncher;
import app.welvatix.TimeUtils;

import java.util.List;

import static app.punch.daily.LateEarlyAdapter.LateEarlyHolder.getAvatarView;
import static app.punch.daily.LateEarlyAdapter.LateEarlyHolder.getClockDescView;
import static app.punch.daily.LateEarlyAdapter.LateEarlyHolder.getLateDescView;
import static app.punch.daily.LateEarlyAdapter.LateEarlyHolder.getNameView;
import static app.punch.daily.LateEarlyAdapter.LateEarlyHolder.getRootView;

public class LateEarlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LateEarlyEntity> items;
    private ItemClickListener listener;
    /**
     * True selects the late wording and the on-schedule label; false selects the early wording and
     * the off-schedule label.
     */
    private boolean late;

    /**
     * Uses the same default portrait for placeholder, error and fallback, so the avatar slot shows
     * it while loading, when a load fails and when there is nothing to load.
     */
    private final ImageOptions requestOptions;

    public LateEarlyAdapter(List<LateEarlyEntity> items, boolean late) {
        this.items = items;
        this.late = late;

        requestOptions = new ImageOptions()
                .placeholder(com.fanzhou.R.drawable.icon_user_head_portrait)
                .error(com.fanzhou.R.drawable.icon_user_head_portrait)
                .fallback(com.fanzhou.R.drawable.icon_user_head_portrait);
    }

    @Override
    public int getItemCount() {
        return ListUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LateEarlyHolder) {
            LateEarlyHolder lateEarlyHolder = (LateEarlyHolder) holder;
            if (ListUtils.isEmpty(items)) {
                return;
            }
            LateEarlyEntity entity = items.get(position);
            getNameView(lateEarlyHolder).setText(entity.getUsername());

            bindTimeText(lateEarlyHolder, entity);
            bindDuration(lateEarlyHolder, entity);

            String url = "http://photo.example/p/" + entity.getUid() + "_50";
            ImageLoader2.with(getRootView(lateEarlyHolder).getContext()).load(url).apply(requestOptions).into(getAvatarView(lateEarlyHolder));

            // Listeners are rebound on every bind, so a recycled row opens the profile for the
            // position it now shows.
            bindClickListeners(lateEarlyHolder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_late_early, parent, false);
        return new LateEarlyHolder(view);
    }

    private void bindDuration(LateEarlyHolder holder, LateEarlyEntity entity) {
        int descRes;
        Context context = getRootView(holder).getContext();
        // Visibility is reset first because the row may have been hidden by the last branch while
        // showing a previous entity.
        getLateDescView(holder).setVisibility(View.VISIBLE);
        // Cases: 1 h 20 min uses the hour-and-minute string, 2 h 0 min the hour-only string, 0 h
        // 15 min the minute-only string, and 0 h 0 min hides the line.
        if (entity.getHours() > 0 && entity.getMinutes() > 0) {
            descRes = late ? R.string.late_hourmin : R.string.early_hourmin;
            getLateDescView(holder).setText(context.getResources()
                    .getString(descRes, String.valueOf(entity.getHours()), entity.getMinutes()));
        } else if (entity.getHours() > 0) {
            descRes = late ? R.string.late_hour : R.string.early_hour;
            getLateDescView(holder).setText(context.getResources().getString(descRes, entity.getHours()));
        } else if (entity.getMinutes() > 0) {
            descRes = late ? R.string.late_min : R.string.early_min;
            getLateDescView(holder).setText(context.getResources().getString(descRes, entity.getMinutes()));
        } else {
            getLateDescView(holder).setVisibility(View.GONE);
        }
    }

    private void bindTimeText(LateEarlyHolder holder, LateEarlyEntity entity) {
        Context context = getRootView(holder).getContext();
        // part1 holds the actual clock time and part2 the scheduled time, whose on- or
        // off-schedule label is chosen by late; both times are formatted by
        // TimeUtils.formatClockTime.
        String part1 = context.getResources().getString(R.string.punch_time, TimeUtils.formatClockTime(entity.getChecked()));
        String part2 = context.getResources().getString(late ? R.string.on_schedule_time1 : R.string.off_schedule_time1, TimeUtils.formatClockTime(entity.getSchedule()));
        SpannableString spannableString = new SpannableString(part1 + " " + part2);
        // Both spans cover only part1, characters 0 to part1.length(), giving it grey text at 12
        // device-independent pixels (the true flag). The space and part2 keep the view's own
        // style.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_999999)), 0, part1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getClockDescView(holder).setText(spannableString);
    }

    /**
     * The position is captured at bind time and looked up in items when tapped, so the avatar and
     * the name both open the same user's profile.
     */
    private void bindClickListeners(LateEarlyHolder holder, final int position) {
        getAvatarView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinkFrom(LateEarlyAdapter.this, v.getContext(), String.valueOf(items.get(position).getUid()));
            }
        });
        getNameView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinkFrom(LateEarlyAdapter.this, v.getContext(), String.valueOf(items.get(position).getUid()));
            }
        });
    }

    public static class LateEarlyHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarView;
        TextView nameView;
        TextView lateDescView;
        TextView clockDescView;
        View rootView;

        public LateEarlyHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = itemView.findViewById(R.id.userHeaderIcon);
            nameView = itemView.findViewById(R.id.userNameTv);
            lateDescView = itemView.findViewById(R.id.lateDescTv);
            clockDescView = itemView.findViewById(R.id.clockDescTv);
        }

        static TextView getNameView(LateEarlyHolder holder) {
            return holder.nameView;
        }

        static RoundedImageView getAvatarView(LateEarlyHolder holder) {
            return holder.avatarView;
        }

        static View getRootView(LateEarlyHolder holder) {
            return holder.rootView;
        }

        static TextView getClockDescView(LateEarlyHolder holder) {
            return holder.clockDescView;
        }

        static TextView getLateDescView(LateEarlyHolder holder) {
            return holder.lateDescView;
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    };

    /**
     * Static bridge the anonymous click listeners use to reach the private openLink.
     */
    static void openLinkFrom(LateEarlyAdapter adapter, Context context, String uid) {
        adapter.openLink(context, uid);
    }

    /**
     * Taps do nothing for guest accounts; otherwise the profile is opened from the uid string.
     */
    private void openLink(Context context, String uid) {
        if (!AccountManager.getInstance().isGuest()) {
            UserInfoLauncher.openUserInfoByIds(context, null, uid);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }
}
