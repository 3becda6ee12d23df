/*
 * Binds a list of statistics records to RecyclerView rows that show an avatar, a name, an update
 * time and, for leave records only, a colored leave type label. Taps on the avatar or name open
 * the user's profile unless the current account is a guest. A tap on the type label opens the
 * record's link in the in-app web viewer. Each row keeps its uid or record in view tags, so the
 * click listeners created once per adapter can tell which row was tapped.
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
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.wifi.bean.BaseStatisticsBean;
import com.elnoren.mobile.wifi.bean.LeaveSsBean;
import com.elnoren.study.account.AccountManager;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.user.detail.UserInfoLauncher;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * One column of daily statistics by type
 *
 */
public class DailyStatisticsAdapter extends RecyclerView.Adapter<DailyStatisticsAdapter.DailyViewHolder> {

	public Context context;
	public List<BaseStatisticsBean> items;
	
	/**
	 * The pattern keeps minute precision, so a date is followed by a 24-hour time such as "09:05".
	 * The field is static, so every adapter instance formats through this one object.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * The list is kept by reference and is not copied; a null list gives zero rows.
	 */
	public DailyStatisticsAdapter(Context context, List<BaseStatisticsBean> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(@NonNull DailyViewHolder holder, int position) {
		// The avatar URL is built from the uid with a "_50" suffix, and ic_default_image is passed
		// to ImageLoader2 as the default image.
		BaseStatisticsBean item = items.get(position);
		
		// set image, nickname, time
		ImageLoader2.loadImage(context, "http://photo.campus.example/p/" + 
				item.getUid() + "_50", holder.getAvatarView(), R.drawable.ic_default_image);
		// A new listener is made on every bind and captures this row's item, while the name view
		// reuses the shared userClickListener and reads the uid from its tag.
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
		// The uid is tagged here so userClickListener can read it back; that listener casts the
		// tag to int, so the tag must be a boxed Integer.
		holder.getNameView().setTag(item.getUid());
		holder.getNameView().setOnClickListener(userClickListener);
		
		holder.getTimeView().setText(dateFormat.format(item.getUpdatetime()));
		
		// Only LeaveSsBean rows carry a leave type. Other rows clear the text so a recycled holder
		// does not keep the previous row's label.
		if (item instanceof LeaveSsBean) {
			LeaveSsBean leaveSsBean = (LeaveSsBean) item;
			holder.getLeaveTypeView().setText(leaveSsBean.getLeaveType());
			holder.getLeaveTypeView().setTextColor(ColorAssigner.getColor(leaveSsBean.getLeaveType()));
		} else {
			holder.getLeaveTypeView().setText("");
		}					
		
		// The tag and listener are set on every row, including non-leave rows whose label is
		// empty.
		holder.getLeaveTypeView().setTag(item);
		holder.getLeaveTypeView().setOnClickListener(detailClickListener);
	}
	
	public View.OnClickListener userClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int uid = (int) v.getTag();
			if (AccountManager.getInstance().isGuest()) {
                return;
            }
			UserInfoLauncher.openUserInfoByIds(context, null, "" + uid);
		}
	}; 
	
	/**
	 * Opens the tagged record's link URL in WebAppViewerActivity, passing the params under the
	 * "webViewerParams" extra with the client tool flag set to 1.
	 */
	public View.OnClickListener detailClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			BaseStatisticsBean item = (BaseStatisticsBean) v.getTag();
			
			WebViewerParams params = new WebViewerParams();
			params.setUseClientTool(1);
			params.setUrl(item.getLinkUrl());
			
			Intent intent = new Intent(context, WebAppViewerActivity.class);
			intent.putExtra("webViewerParams", params);
			context.startActivity(intent);
		}
	};

	@NonNull
	@Override
	public DailyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new DailyViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_specific_daily_statistics, null));
	}

	/**
	 * Caches the four row views once per holder. The time view's id is taken from com.fanzhou.R
	 * rather than the app's own R.
	 */
	public static class DailyViewHolder extends RecyclerView.ViewHolder {
		
		public RoundedImageView avatarView;
		public TextView nameView;
		public TextView timeView;
		public TextView leaveTypeView;
		
		public DailyViewHolder(View itemView) {
			super(itemView);
			avatarView = itemView.findViewById(R.id.avatar);
			nameView = itemView.findViewById(R.id.name);
			timeView = itemView.findViewById(com.fanzhou.R.id.time);
			leaveTypeView = itemView.findViewById(R.id.leave_type);
		}
		
		public RoundedImageView getAvatarView() {
			return avatarView;
		}
		
		public TextView getNameView() {
			return nameView;
		}
		
		public TextView getTimeView() {
			return timeView;
		}
		
		public TextView getLeaveTypeView() {
			return leaveTypeView;
		}
	}
}
