/*
 * Lists the users who praised a note and shows their count in the title bar. Pages are loaded
 * through BaseResultListFragment from the URL built with the note id. Rows are drawn by a
 * ContactPersonAdapter with this fragment as the friend-action listener. Tapping a row opens that
 * user's profile, while a friend action starts the friend validation screen, whose OK result
 * redraws the list. While the fragment is started it listens on the default EventBus for
 * contact-tag and follow changes and redraws. The arguments bundle must carry "noteId" and
 * "praiseCount".
 */
package app.note.detail2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.NotePraiseUser;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PraiseUserFragment extends BaseResultListFragment<NotePraiseUser> implements FriendListAdapter2.OnFriendActionListener {
	public static final int REQUEST_VALIDATE_FRIEND = 65059;
	
	public String noteId;
	/**
	 * Starts from the "praiseCount" argument and is replaced by the server's totalCount on each
	 * data change.
	 */
	public int praiseCount;

	public FlowerLoader userManager;
	public AttentionManager flowerManager;

	/**
	 * For each flower record, finds the first item whose uid or puid matches and stops there. It
	 * fills in a missing puid from the record and stores the flower count. It walks a copy of
	 * items, so a change to the list during the loop does not break iteration.
	 */
	private void applyFlowers(List<UserFlower> uds) {
		NotePraiseUser pu;
		List<NotePraiseUser> psl = new ArrayList<>(items);
		for (UserFlower ud : uds) {
			for (int i = 0; i < psl.size(); i++) {
				pu = psl.get(i);
				if (StringUtils3.isSame(pu.getUid(), ud.getUid())
						|| StringUtils3.isSame(pu.getPuid(), ud.getPuid())) {
					if(StringUtils3.isEmpty(pu.getPuid())){
						pu.setPuid(ud.getPuid());
					}
					pu.setUserFlowerData(ud.getCount());
					break;
				}
			}
		}
	}

	/**
	 * Requires the adapter to be a ContactPersonAdapter (a ClassCastException otherwise) and
	 * returns the items whose flower data is still null.
	 */
	private List<ContactPersonInfo> getUnflowerUsers() {
		List<ContactPersonInfo> s = new ArrayList<>();
		for (ContactPersonInfo info : new ArrayList<>(((ContactPersonAdapter) adapter).getItems())) {
			if (info.getUserFlowerData() == null) {
				s.add(info);
			}
		}
		return s;
	}

	/**
	 * Uses the singular string only for exactly 1; 0 and 5 both take the plural, e.g. "5 "
	 * followed by note_praise_count.
	 */
	public void updateCountText() {
		if (praiseCount == 1) {
			titleBar.titleView.setText(praiseCount + " " + getString(R.string.note_praise_count1));
		} else
			titleBar.titleView.setText(praiseCount + " " + getString(R.string.note_praise_count));
	}

	private void openUserInfo(String uid, String puid) {
		Intent intent = new Intent(activity, UserInfoActivity.class);
		// String concatenation turns a null uid or puid into the literal text "null" rather than a
		// null extra.
		intent.putExtra("uid", "" + uid);
		intent.putExtra("puid", "" + puid);
		activity.startActivity(intent);
	}

	@Override
	public Class<NotePraiseUser> getItemClass() {
		return NotePraiseUser.class;
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		Bundle bundle = getArguments();
		noteId = bundle.getString("noteId");
		praiseCount = bundle.getInt("praiseCount");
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
				NotePraiseUser pu = (NotePraiseUser) sl.getItemAtPosition(position);
				if (pu != null) {
					openUserInfo(pu.getUid(), pu.getPuid());
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		// flowerManager is only created in onActivityCreated, so it is null here if that method
		// never ran.
		flowerManager.release();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration lasts from onStart to onStop, so events posted while the fragment is
		// stopped are not seen.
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
		praiseCount = totalCount;
		updateCountText();
		List<PraiseUser> array = new ArrayList<>();
		for (NotePraiseUser pu : items) {
			PraiseUser aPu = new PraiseUser();
			aPu.setUid(pu.getCreaterUserId());
			aPu.setPuid(pu.getCreaterPuid());
			if (!StringUtils3.isBlank(pu.getFid())) {
				aPu.setFid(Integer.parseInt(pu.getFid()));
			}
			aPu.setSchoolName(pu.getSchoolName());
			aPu.setInsertTime(pu.getInsertTime());
			aPu.setUname(pu.getCreateUserName());
			aPu.setUphoto(pu.getUphoto());
			array.add(aPu);
		}
		refreshList();
	}

	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public String buildUrl(String puid,int role) {
		// A null noteId becomes the text "null" in the URL.
		return ApiUrls2.notePraisesUrl("" + noteId, puid, role);
	}

	@Override
	public void onFriendAction(ContactPersonInfo member, boolean validated) {
		// The validated flag is inverted before being passed to the validation screen.
		ValidateFriendActivity.startByFriendIdAndPid(getActivity(), REQUEST_VALIDATE_FRIEND, member.getUid(), member.getPuid(), !validated);
	}
}
