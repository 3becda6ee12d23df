/*
 * Binds a list of punch records to RecyclerView rows, one row layout per record.
 * onCreateViewHolder inflates a row, and PunchRecordViewHolder looks up its child views once;
 * onBindViewHolder then fills those views from the record at that position and attaches click
 * handlers. The list passed to the constructor is held by reference, so the owner changes it in
 * place and then calls a notify method to refresh the rows. A tap on a row goes through
 * rowClickListener to the ItemClickListener given to setItemClickListener. A tap on the avatar or
 * name opens a user profile unless the account is in guest mode.
 */
package app.punch.daily;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;

import app.media.ListUtils;
import app.net.http2.StringUtils3;
import app.user.detail.UserInfoLauncher;
import app.welvatix.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class PunchRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held, not copied: getItemCount and onBindViewHolder read the caller's list directly.
     */
    private List<PunchRecord> records;
    /**
     * Shared Glide options that show the default head portrait drawable while loading, on error
     * and when the load source is null.
     */
    private final RequestOptions imageOptions;
    private ItemClickListener itemClickListener;

    public PunchRecordAdapter(List<PunchRecord> records) {
        this.records = records;
        imageOptions = new RequestOptions().placeholder(R.drawable.icon_user_head_portrait)
                .error(R.drawable.icon_user_head_portrait)
                .fallback(R.drawable.icon_user_head_portrait);
    }

    @Override
    public int getItemCount() {
        // Gives zero rows whenever ListUtils reports the list empty; otherwise one row per record.
        return ListUtils.isEmpty(records) ? 0 : records.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only this holder type is bound; any other holder is left untouched.
        if (holder instanceof PunchRecordViewHolder) {
            PunchRecordViewHolder viewHolder = (PunchRecordViewHolder) holder;

            if (!ListUtils.isEmpty(records)) {
                PunchRecord record = records.get(position);
                // A record with no Wi-Fi MAC is shown as a location punch: the Wi-Fi block is
                // hidden and the address block shown, and the reverse otherwise. Every branch sets
                // its text, even to an empty string, so a recycled row never keeps text from its
                // previous record.
                if (StringUtils3.isEmpty(record.getWifiMac())) {
                    viewHolder.wifiBlock.setVisibility(View.GONE);
                    viewHolder.locationBlock.setVisibility(View.VISIBLE);
                    if (!StringUtils3.isEmpty(record.getClockinAddress())) {
                        viewHolder.locationNameView.setText(record.getClockinAddress());
                    } else {
                        viewHolder.locationNameView.setText("");
                    }
                } else {
                    viewHolder.wifiBlock.setVisibility(View.VISIBLE);
                    viewHolder.locationBlock.setVisibility(View.GONE);
                    if (!StringUtils3.isEmpty(record.getWifiName())) {
                        viewHolder.wifiNameView.setText(record.getWifiName());
                    } else {
                        viewHolder.wifiNameView.setText("");
                    }
                }

                if (!StringUtils3.isEmpty(record.getUname())) {
                    viewHolder.userNameView.setText(record.getUname());
                } else {
                    viewHolder.userNameView.setText("");
                }

                // The avatar address is built from the user id plus a fixed size suffix. Glide
                // loads it into the round image view with the shared placeholder options.
                String url = "http://photo.example/p/" + record.getUid() + "_50";
                Glide.with(viewHolder.rootView.getContext()).load(url)
                        .apply(imageOptions)
                        .into(viewHolder.userHeaderView);

                viewHolder.clockTimeView.setText(TimeUtils.formatTime(record.getClockinDate()));
                // A duty of 1 picks the blue clock icon; any other value, including 0, picks the
                // yellow one.
                viewHolder.clockIcon.setImageResource(
                        record.getDuty() == 1 ? com.elnoren.mobile.R.drawable.as_clock_blue
                                : com.elnoren.mobile.R.drawable.as_clock_yellow);
            }

            // The position is stored as the row's tag because the single shared rowClickListener
            // reads it back to learn which row was tapped.
            viewHolder.rootView.setTag(Integer.valueOf(position));
            viewHolder.rootView.setOnClickListener(rowClickListener);

            bindClickListeners(viewHolder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(com.elnoren.mobile.R.layout.item_daily_statistics_adapter, parent, false);
        return new PunchRecordViewHolder(itemView);
    }

    /**
     * Creates new listeners on each bind. Each listener captures the bound position and looks up
     * that record's uid only when it is tapped.
     */
    private void bindClickListeners(PunchRecordViewHolder viewHolder, int position) {
        viewHolder.userHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(v.getContext(), records.get(position).getUid());
            }
        });

        viewHolder.userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(v.getContext(), records.get(position).getUid());
            }
        });
    }

    /**
     * Avatar and name taps do nothing for guest accounts. Otherwise the profile is opened by uid,
     * with null passed as the second argument.
     */
    private void openUserProfile(Context context, String uid) {
        if (!AccountManager.getInstance().isGuestMode()) {
            UserInfoLauncher.openUserInfoByIds(context, null, uid);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * One listener instance is reused by all rows; it does nothing until an ItemClickListener has
     * been set.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    };

    /**
     * Caches a row's child views so that binding does not repeat findViewById; rootView is the
     * whole row and receives the row click.
     */
    public static class PunchRecordViewHolder extends RecyclerView.ViewHolder {
        TextView wifiNameView;
        RoundedImageView userHeaderView;
        TextView userNameView;
        ImageView clockIcon;
        TextView clockTimeView;
        TextView locationNameView;
        LinearLayout wifiBlock;
        LinearLayout locationBlock;
        View rootView;

        public PunchRecordViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            wifiNameView = itemView.findViewById(com.elnoren.mobile.R.id.wifiNameTv);
            userHeaderView = itemView.findViewById(com.elnoren.mobile.R.id.userHeaderIcon);
            userNameView = itemView.findViewById(com.elnoren.mobile.R.id.userNameTv);
            clockIcon = itemView.findViewById(com.elnoren.mobile.R.id.clockIcon);
            clockTimeView = itemView.findViewById(com.elnoren.mobile.R.id.clockTv);
            locationNameView = itemView.findViewById(com.elnoren.mobile.R.id.locationNameTv);
            wifiBlock = itemView.findViewById(com.elnoren.mobile.R.id.wifiBlock);
            locationBlock = itemView.findViewById(com.elnoren.mobile.R.id.locationBlock);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
