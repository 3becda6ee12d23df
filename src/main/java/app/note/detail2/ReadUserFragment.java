/*
 * Lists the readers of a note with the count in the title bar. It loads pages through
 * BaseResultListFragment from a URL built with the note id. After each load it takes the server
 * total as the count and posts it as a sticky NoteCountEvent, so subscribers that register later
 * still get the latest value. Rows are drawn by a ContactPersonAdapter; tapping one opens the
 * profile, and a friend action opens validation, whose OK result redraws. It listens on the
 * default EventBus while started. The arguments must carry "noteId" and "readCount".
 */
package app.note.detail2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.widget.SwipeListView;

import app.api.ApiUrls2;
import app.base2.BaseResultListFragment;
import app.contacts.FlowerLoader;
import app.contacts.select.FriendListAdapter2;
import app.net.http2.StringUtils3;
import contact.repository.AttentionManager;
import e.g.f0.b.model.AttentionItemEvent;
import e.g.f0.b.model.ContactTagKey;
import app.note.event.NoteCountEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReadUserFragment extends BaseResultListFragment<ContactPersonInfo> implements FriendListAdapter2.OnFriendActionListener{
	public static final int REQUEST_VALIDATE_READER = 65075;
	
	public String noteId;
	/**
	 * Initial value from the "readCount" argument, overwritten by totalCount after each load.
	 */
	public int readCount;

	public FlowerLoader userManager;
	public AttentionManager flowerManager;

	/**
	 * Matches each flower record to the first item sharing uid or puid and sets only its count;
	 * unlike a puid-filling variant, it leaves a missing puid empty.
	 */
	private void applyFlowers(List<UserFlower> uds) {
		ContactPersonInfo pu;
		List<ContactPersonInfo> psl = new ArrayList<>(items);
		for (UserFlower ud : uds) {
			for (int i = 0; i < psl.size(); i++) {
				pu = psl.get(i);
				if (StringUtils3.isSame(pu.getUid(), ud.getUid())
						|| StringUtils3.isSame(pu.getPuid(), ud.getPuid())) {
					pu.setUserFlowerData(ud.getCount());
					break;
				}
			}
		}
	}

	/**
	 * Reads items directly through a snapshot copy; entries with null flower data are those
	 * without a count yet.
	 */
	private List<ContactPersonInfo> getUnflowerUsers() {
		List<ContactPersonInfo> s = new ArrayList<>();
		for (ContactPersonInfo info : new ArrayList<>(items)) {
			if (info.getUserFlowerData() == null) {
				s.add(info);
			}
		}
		return s;
	}

	/**
	 * Exactly 1 takes the singular note_reader_count1 string; any other value, including 0, takes
	 * the plural.
	 */
	private void updateCountText() {
		if (readCount == 1) {
			titleBar.titleView.setText(readCount + " " + getString(R.string.note_reader_count1));
		} else
			titleBar.titleView.setText(readCount + " " + getString(R.string.note_reader_count));
	}

	private void openUserInfo(String uid, String puid) {
		Intent intent = new Intent(activity, UserInfoActivity.class);
		intent.putExtra("uid", "" + uid);
		intent.putExtra("puid", "" + puid);
		activity.startActivity(intent);
	}

	@Override
	public Class<ContactPersonInfo> getItemClass() {
		return ContactPersonInfo.class;
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		// Read before super.onActivityCreated, so the base class sees noteId when it builds its
		// request.
		Bundle bundle = getArguments();
		noteId = bundle.getString("noteId");
		readCount = bundle.getInt("readCount");
		super.onActivityCreated(savedState);
		updateCountText();
		userManager = new FlowerLoader(activity);
		flowerManager = new AttentionManager(activity);
		refreshList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				SwipeListView sl = listView;
				ContactPersonInfo pu = (ContactPersonInfo) sl.getItemAtPosition(position);
				if (pu != null) {
					openUserInfo(pu.getUid(), pu.getPuid());
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_VALIDATE_READER && resultCode == Activity.RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the AttentionManager created in onActivityCreated, which was also given to the
		// adapter as its data helper.
		flowerManager.release();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with unregister in onStop; registering twice without unregistering would make
		// EventBus throw.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe
	public void updateFriendInfo(ContactTagKey event) {
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Subscribe
	public void updateFriendList(AttentionItemEvent event) {
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public BaseAdapter createAdapter() {
		FriendListAdapter2 adapter = new ContactPersonAdapter(activity, items);
		adapter.setActionListener(this);
		adapter.setDataHelper(flowerManager);
		return adapter;
	}

	@Override
	public void onDataChanged() {
		readCount = totalCount;
		updateCountText();
		// Sticky, so it stays on the bus after delivery; the event carries the count, the note id
		// and the constant 2.
		EventBus.getDefault().postSticky(new NoteCountEvent(readCount, noteId, 2));
		refreshList();
	}

	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public String buildUrl(String puid,int role) {
		// Passes noteId as is, with no string conversion.
		return ApiUrls2.getNotePraisesUrl2(noteId, puid, role);
	}

	@Override
	public void onFriendAction(ContactPersonInfo member, boolean validated) {
		// The validated flag is inverted before being handed to the validation screen.
		ValidateFriendActivity.startByFriendIdAndPid(getActivity(), REQUEST_VALIDATE_READER, member.getUid(), member.getPuid(), !validated);
	}
}
