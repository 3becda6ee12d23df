/*
 * Popup list for picking a friend group, with a footer button that starts group editing.
 * createPopup stores the groups and the selected id, which FriendGroupAdapter reads to label rows
 * and highlight the current group. Taps are reported through FriendGroupListener, after which the
 * popup closes.
 */
package app.team.share;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.base.util.ViewFinder;
import app.net.http2.DisplayUtils;

import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.R;

import java.util.List;

public class FriendGroupPopup {
	public List<FriendGroup> groups;
	public FriendGroupListener listener;
	public String selectedId;

	public PopupWindow createPopup(Context context, List<FriendGroup> groups,
			String selectedId) {
		this.selectedId = selectedId;
		// Null becomes an empty string so the equals check in getView has a value to compare
		// against; a group with an empty id then counts as selected.
		if (this.selectedId == null) {
			this.selectedId = "";
		}
		this.groups = groups;
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_list, null);
		final PopupWindow popup = new PopupWindow(contentView,
				DisplayUtils.dp2px(context, 150),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listView = (ListView) contentView.findViewById(R.id.listView);

		View footerView = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_friend_group_footer, null);
		listView.addFooterView(footerView);

		Button editFriendGroup = (Button) ViewFinder.findView(footerView,
				R.id.btn_edit_friend_group);
		// The footer dismisses the popup even when no listener is set, unlike the list rows.
		editFriendGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onEditGroupsClick();
				}
				popup.dismiss();
			}
		});

		listView.setAdapter(new FriendGroupAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a listener a row tap does nothing and the popup stays open.
				if (listener == null) {
					return;
				}
				// The position indexes groups directly; the footer comes after the last group, so
				// group row positions match list indices.
				listener.onGroupSelected(FriendGroupPopup.this.groups.get(position));
				popup.dismiss();
			}
		});
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		return popup;
	}

	public void setListener(FriendGroupListener listener) {
		this.listener = listener;
	}

	public static interface FriendGroupListener {
		void onGroupSelected(FriendGroup group);

		void onEditGroupsClick();
	}

	public class FriendGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.note_list_popupwindow_item, null);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);

			FriendGroup group = groups.get(position);
			// A group with an empty id is shown with the fixed label 全部 (all) instead of its name.
			if (TextUtils.isEmpty(group.getId())) {
				tv.setText("全部");
			} else {
				tv.setText(group.getName());
			}

			// The selected group gets a blue text color and the other groups a dark gray one.
			if (group.getId().equals(selectedId)) {
				tv.setTextColor(0xFF0099FF);
			} else {
				tv.setTextColor(0xFF333333);
			}
			return convertView;
		}
	}
}
