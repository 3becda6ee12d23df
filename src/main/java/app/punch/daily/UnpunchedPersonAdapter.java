/*
 * Lists users who have not clocked in, each row showing a name and an avatar loaded through Glide
 * from a URL built from the uid. A tap on the row reports its position to an optional
 * OnPersonClickListener. Taps on the name or avatar open that user's profile unless the current
 * account is a guest.
 */
package app.punch.daily;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.mobile.wifi.bean.ClockUser;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;

import app.media.ListUtils;
import app.user.detail.UserInfoLauncher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * RecyclerView Adapter for users who have not clocked in
 * 
 */
public class UnpunchedPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public List<ClockUser> users;
	public OnPersonClickListener clickListener;
	/**
	 * Built once in the constructor and reused for every row's Glide request. It shows one head
	 * portrait image while loading, on error and when the loaded model is null.
	 */
	public final RequestOptions glideOptions;

	public UnpunchedPersonAdapter(List<ClockUser> users) {
		this.users = users;
		glideOptions = new RequestOptions().placeholder(R.drawable.icon_user_head_portrait)
				.error(R.drawable.icon_user_head_portrait)
				.fallback(R.drawable.icon_user_head_portrait);
	}

	@Override
	public int getItemCount() {
		// Reports zero rows whenever ListUtils.isEmpty treats the list as empty.
		return ListUtils.isEmpty(users) ? 0 : users.size();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof PersonViewHolder) {
			PersonViewHolder personHolder = (PersonViewHolder) holder;
			// If the list is empty, the name and image are not set, but the click tag and
			// listeners below are still attached.
			if (!ListUtils.isEmpty(users)) {
				ClockUser person = users.get(position);
				personHolder.getNameView().setText(person.getUname());
				String photoUrl = "http://photo.campus.example/p/" + person.getUid() + "_50";
				Glide.with(personHolder.getItemView().getContext())
						.load(photoUrl)
						.apply(glideOptions)
						.into(personHolder.getAvatarView());
			}

			// The bind-time position is stored as the tag, and tagClickListener casts it back to
			// int.
			personHolder.getItemView().setTag(position);
			personHolder.getItemView().setOnClickListener(tagClickListener);
			// The name and avatar listeners capture position and call users.get(position) only
			// when tapped, so they read whichever user is at that index at click time.
			bindClickListeners(personHolder, position);
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflates against the parent with attachToRoot false, so the parent's layout params apply
		// and the RecyclerView adds the view itself.
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(com.elnoren.mobile.R.layout.item_unpunched_person_list, parent, false);
		return new PersonViewHolder(itemView);
	}

	public View.OnClickListener tagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();
			// Does nothing when no listener has been set.
			if (clickListener != null) {
				clickListener.onPersonClick(position);
			}
		}
	};

	private void bindClickListeners(PersonViewHolder holder, final int position) {
		holder.getNameView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfile(v.getContext(), users.get(position).getUid());
			}
		});

		holder.getAvatarView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfile(v.getContext(), users.get(position).getUid());
			}
		});
	}

	private void openProfile(Context context, int uid) {
		if (AccountManager.getInstance().isGuest()) {
			return;
		}
		UserInfoLauncher.openUserInfoByIds(context, null, String.valueOf(uid));
	}

	public static class PersonViewHolder extends RecyclerView.ViewHolder {

		public View itemView;
		public RoundedImageView avatarView;
		public TextView nameView;

		public PersonViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			avatarView = itemView.findViewById(com.elnoren.mobile.R.id.userHeaderIcon);
			nameView = itemView.findViewById(com.elnoren.mobile.R.id.userNameTv);
		}

		public View getItemView() {
			return itemView;
		}

		public RoundedImageView getAvatarView() {
			return avatarView;
		}

		public TextView getNameView() {
			return nameView;
		}
	}

	/**
	 * Taps read clickListener at click time, so setting it later also affects rows that are
	 * already bound.
	 */
	public void setClickListener(OnPersonClickListener listener) {
		clickListener = listener;
	}

	public interface OnPersonClickListener {
		void onPersonClick(int position);
	}
}
