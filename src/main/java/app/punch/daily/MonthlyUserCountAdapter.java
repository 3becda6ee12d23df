/*
 * Binds one row per user count for a single statistics type, showing an avatar, a name and a count
 * text. The count text and the count's click target both depend on the type held in the shared
 * statisticsParams. Avatar and name taps open the user's profile unless the current account is a
 * guest. Count taps open either a punch record screen (type 4) or an individual detail screen,
 * with extras built from the tapped row and the adapter's statisticsParams.
 */
package app.punch.daily;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.UserPunchRecordActivity;
import com.elnoren.mobile.wifi.attendance.statistics.IndividualDetailActivity;
import com.elnoren.mobile.wifi.bean.ASBundleParams;
import com.elnoren.mobile.wifi.bean.StatisticsParams;
import com.elnoren.mobile.wifi.bean.UserCountBean;
import com.elnoren.study.account.AccountManager;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.user.detail.UserInfoLauncher;

import java.util.List;

/**
 * RecyclerView Adapter for the per-user counts of one statistics type
 *
 */
public class MonthlyUserCountAdapter extends RecyclerView.Adapter<MonthlyUserCountAdapter.MonthlyViewHolder> {
	public Context context;
	public List<UserCountBean> items;
	/**
	 * Read on every bind and click, so changing its type or time later affects rows bound and
	 * clicks handled afterwards.
	 */
	public StatisticsParams statisticsParams;

	public MonthlyUserCountAdapter(Context context, List<UserCountBean> items, StatisticsParams statisticsParams) {
		this.context = context;
		this.items = items;
		this.statisticsParams = statisticsParams;
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty, so the adapter can be created before data arrives.
		return items == null ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(@NonNull MonthlyViewHolder holder, int position) {
		UserCountBean item = items.get(position);

		// set image, nickname, count
		ImageLoader2.loadImage(context, "http://photo.campus.example/p/" +
				item.getUid() + "_50", holder.getAvatarView(), R.drawable.ic_default_image);
		// Each bind attaches a new listener capturing this row's item, so recycled holders open
		// the current user.
		holder.getAvatarView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AccountManager.getInstance().isGuest()) {
					return;
				}
				UserInfoLauncher.openUserInfoByIds(context, null, "" + item.getUid());
			}
		});
		holder.getNameView().setText(item.getUname());
		holder.getNameView().setTag(item.getUid());
		// Unlike the avatar, one shared listener serves all names and recovers the uid from the
		// tag set just above.
		holder.getNameView().setOnClickListener(userIdClickListener);

		// Types 4, 2 and 3 each use their own format string with the row's number; no other type
		// sets the count text here.
		if (statisticsParams.getType() == 4) {
			holder.getCountView().setText(String.format(
					context.getResources().getString(R.string.attendance_count), item.getNumber()));
		}else if (statisticsParams.getType() == 2) {
			holder.getCountView().setText(String.format(
					context.getResources().getString(R.string.out_count), item.getNumber()));
		} else if(statisticsParams.getType() == 3) {
			holder.getCountView().setText(String.format(
					context.getResources().getString(R.string.overtime_count), item.getNumber()));
		}

		// The whole bean goes into the tag so detailClickListener needs no adapter position.
		holder.getCountView().setTag(item);
		holder.getCountView().setOnClickListener(detailClickListener);

	}

	public View.OnClickListener userIdClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unboxes the uid stored as the name view's tag in onBindViewHolder; a tag from any
			// other view would fail this cast.
			int uid = (int) v.getTag();
			if (AccountManager.getInstance().isGuest()) {
				return;
			}
			UserInfoLauncher.openUserInfoByIds(context, null, "" + uid);
		}
	};

	public View.OnClickListener detailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UserCountBean item = (UserCountBean) v.getTag();

			// 考勤详情按钮
			if (statisticsParams.getType() == 4) {
				startPunchRecord(item);
			}else {
				Intent intent = new Intent(context, IndividualDetailActivity.class);
				intent.putExtra("params", buildDetailParams(item));
				context.startActivity(intent);
			}
		}
	};

	@NonNull
	@Override
	public MonthlyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Passing false leaves attaching to RecyclerView while still applying the parent's layout
		// params.
		return new MonthlyViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_monthly_user_count, parent, false));
	}

	/**
	 * Looks up the three child views once per inflated row so binding skips repeated findViewById
	 * calls.
	 */
	public static class MonthlyViewHolder extends RecyclerView.ViewHolder {

		public RoundedImageView avatarView;
		public TextView nameView;
		public TextView countView;

		public MonthlyViewHolder(View itemView) {
			super(itemView);
			avatarView = itemView.findViewById(R.id.avatar);
			nameView = itemView.findViewById(R.id.name);
			countView = itemView.findViewById(R.id.count);
		}

		public RoundedImageView getAvatarView() {
			return avatarView;
		}

		public TextView getNameView() {
			return nameView;
		}

		public TextView getCountView() {
			return countView;
		}
	}
	/**打开考勤记录*/
	private void startPunchRecord(UserCountBean countBean){
		Intent intent = new Intent(context, UserPunchRecordActivity.class);
		ASBundleParams asBundleParams = new ASBundleParams();
		asBundleParams.setUid(countBean.getUid());
		asBundleParams.setName(countBean.getUname());
		// The account's fid is stored as a string; a non-numeric value makes parseInt throw
		// NumberFormatException before the activity starts.
		asBundleParams.setFid(Integer.parseInt(AccountManager.getInstance().getAccount().getFid()));
		// Using the statistics time opens the record for the same period the list covers.
		asBundleParams.setDate(statisticsParams.getTime());
		intent.putExtra("params", asBundleParams);
		context.startActivity(intent);
	}

	private StatisticsParams buildDetailParams(UserCountBean item) {
		StatisticsParams params = new StatisticsParams();
		// Only types 2 and 3 get a title; for any other type the title is left unset.
		if (statisticsParams.getType() == 2) {
			params.setTitle(context.getResources().getString(R.string.out_individual));
		} else if(statisticsParams.getType() == 3) {
			params.setTitle(context.getResources().getString(R.string.over_time_individual));
		}

		// Period, org and type come from the adapter's params, while name, uid, duration and
		// number come from the tapped row.
		params.setTime(statisticsParams.getTime());
		params.setOrgId(statisticsParams.getOrgId());
		params.setType(statisticsParams.getType());
		params.setName(item.getUname());
		params.setUid(item.getUid());
		params.setDuration(item.getDuration());
		params.setNumber(item.getNumber());

		return params;
	}
}
