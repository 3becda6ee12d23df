/*
 * Shows a list of contacts. Each row has an avatar, the contact's name and school name, and a
 * tappable text that reports that contact to a ShieldActionListener. getView recycles rows through
 * a ContactViewHolder kept in the row's tag and binds the person at the row's position. The
 * listener is a public field that is read only when the text is clicked, so it can be set before
 * or after rows are bound.
 */
package app.note.detail2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.widget.CircleImageView;

import app.contacts.ContactManager;
import app.util2.ImageLoader2;

import java.util.List;

public class ContactShieldAdapter extends BaseAdapter {

	public List<ContactPersonInfo> contacts;
	public Context context;
	public ContactManager personInfoManager;

	public ContactShieldAdapter(List<ContactPersonInfo> contacts, Context context) {
		this.contacts = contacts;
		this.context = context;
		personInfoManager = ContactManager.getInstance(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView, which calls get without a null check, is not
		// asked for any row.
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts == null ? null : contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;
		// With no row to reuse, inflate item_dynamic_user_shield, look up its child views once and
		// store them in the tag. A recycled row just reads them back.
		if (convertView == null) {
			holder = new ContactViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_user_shield, null);
			holder.avatarView = (CircleImageView) convertView.findViewById(com.fanzhou.R.id.iv_icon);
			holder.nameView = (TextView) convertView.findViewById(com.fanzhou.R.id.tv_name);
			holder.unitView = (TextView) convertView.findViewById(R.id.tv_unit);
			holder.flowerView = (StatisUserDataView) convertView.findViewById(R.id.userFlower);
			holder.attentionView = (TextView) convertView.findViewById(R.id.tv_attention);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}
		final ContactPersonInfo person = contacts.get(position);
		loadAvatar(person, holder.avatarView);
		holder.nameView.setText(person.getName());
		holder.unitView.setText(person.getSchoolname());
		holder.flowerView.setVisibility(View.GONE);
		// A new click listener is attached on every bind. This way a recycled row reports the
		// person now at its position, not the one it first showed.
		holder.attentionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onShieldClick(person);
				}
			}
		});
		holder.flowerView.setVisibility(View.GONE);

		return convertView;
	}

	public static interface ShieldActionListener {
		public void onShieldClick(ContactPersonInfo person);
	}

	public class ContactViewHolder {
		public CircleImageView avatarView;
		public TextView nameView;
		public TextView attentionView;
		public StatisUserDataView flowerView;
		public TextView unitView;
	}

	/**
	 * Shows the contact's picture, or the default head-portrait drawable in its place.
	 */
	private void loadAvatar(ContactPersonInfo reply, CircleImageView imageView) {
		ImageLoader2.display(context, reply.getPic(), imageView, com.fanzhou.R.drawable.icon_user_head_portrait);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void setListener(ShieldActionListener listener) {
		this.listener = listener;
	}

	public ShieldActionListener listener;
}
