/*
 * Shows a paged list of blocked contacts fetched from the shielding-users URL, and lets the user
 * open a contact's profile or unblock that contact. Unblocking runs through the fragment's
 * LoaderManager under one fixed loader id. onShieldClick calls loadBlockedState, which shows the
 * loading view and starts a MsgLoader. Its UnblockLoaderCallbacks then removes the contact from
 * items on success or shows a toast on failure. While started, the fragment also listens on the
 * default EventBus and drops contacts named by a ShieldChangedEvent. Every path works on the base
 * class's items, listView and adapter.
 */
package app.note.detail2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.to.TMsg;
import com.fanzhou.widget.SwipeListView;

import app.api.ApiUrls2;
import app.core.mobile.note.event.ShieldChangedEvent;
import app.base2.BaseDataListFragment;
import app.contacts.FlowerLoader;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import e.g.f0.b.model.ContactTagKey;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BlockedContactListFragment extends BaseDataListFragment<ContactPersonInfo> implements
        ContactShieldAdapter.ShieldActionListener {

    /**
     * Every unblock request uses this one id, so only one can be in flight. Starting another
     * destroys the current loader, and that loader's callbacks no longer report.
     */
    public final static int UNBLOCK_LOADER_ID = 2;
    public FlowerLoader progressDialog;


    /**
     * Filters a snapshot copy of items down to the contacts whose flower data is still null.
     */
    private List<ContactPersonInfo> getContactsWithoutFlower() {
        List<ContactPersonInfo> list = new ArrayList<>();
        for (ContactPersonInfo person : new ArrayList<>(items)) {
            if (person.getUserFlowerData() == null) {
                list.add(person);
            }
        }
        return list;
    }


    /**
     * Hides the title bar. It is called both after creation and after each data load, so the bar
     * stays gone.
     */
    private void hideEmptyTip() {
        titleBar.setVisibility(View.GONE);
    }

    //用于辅助内部类的方法
    public static SwipeListView getListView(BlockedContactListFragment that) {
        return that.listView;
    }

    //用于辅助内部类的方法
    public static List getContacts(BlockedContactListFragment that) {
        return that.items;
    }

    //用于辅助内部类的方法
    public static BaseAdapter getAdapter(BlockedContactListFragment that) {
        return that.adapter;
    }

    //用于辅助内部类的方法
    public static FragmentActivity getFragmentActivity(BlockedContactListFragment that) {
        return that.activity;
    }


    @Override
    public BaseAdapter createAdapter() {
        // Builds the adapter over items and registers this fragment to receive onShieldClick.
        ContactShieldAdapter ctAdapter = new ContactShieldAdapter(items, activity);
        ctAdapter.setListener(this);
        return ctAdapter;
    }


    @Override
    public Class<ContactPersonInfo> getDataClass() {
        return ContactPersonInfo.class;
    }

    @Override
    public void onDataLoaded() {
        hideEmptyTip();
        applyFlowerData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noDataTipView.setTipText("暂无被屏蔽人员");
        hideEmptyTip();
        progressDialog = new FlowerLoader(activity);
        // Resolves the tapped row through the list view and opens the profile for its uid; a null
        // row is ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactPersonInfo person = (ContactPersonInfo) getListView(BlockedContactListFragment.this).
                        getItemAtPosition(position);
                if (person != null) {
                    openUserInfo(BlockedContactListFragment.this, person.getUid());
                }
            }
        });
        applyFlowerData();
    }

    /**
     * Starts the profile screen with the uid under the "uid" extra; the uid is passed through as
     * given.
     */
    private void startUserInfoActivity(String uid) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    /**
     * Copies flower counts onto contacts by matching uid, scanning a copy of items. Contacts with
     * an empty uid are skipped, and each flower stops at its first match. For example, flowers
     * [uid "7", count 3] against contacts with uids "", "7", "7" set 3 only on the second contact;
     * the third keeps its old value.
     */
    private void applyFlowerData(List<UserFlower> flowers) {
        List<ContactPersonInfo> contacts = new ArrayList<>(items);
        for (UserFlower flower : flowers) {
            for (ContactPersonInfo person : contacts) {
                if (TextUtils.isEmpty(person.getUid())) {
                    continue;
                }
                if (person.getUid().equals(flower.getUid())) {
                    person.setUserFlowerData(flower.getCount());
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes only between onStart and onStop, so shield-change and friend events posted
        // while the fragment is stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Removes the contact matching the event's puid, then the one matching its uid, so one event
     * can remove up to two entries.
     */
    @Subscribe
    public void refreshNoteList(ShieldChangedEvent event) {
        String uid = event.getUid();
        String puid = event.getPuid();
        // Only returns early when both ids are empty; an empty puid is not matched, but an empty uid
        // still matches contacts whose uid is also empty, since TextUtils.equals treats two nulls as equal.
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(puid)) {
            return;
        }
        // Each loop removes at most one match and breaks right after the removal, so the for-each
        // does not continue over a list it has just changed. A second contact with the same puid
        // or uid stays in the list.
        for (ContactPersonInfo item : items) {
            if (!TextUtils.isEmpty(puid) && TextUtils.equals(item.getPuid(), puid)) {
                items.remove(item);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        for (ContactPersonInfo item : items) {
            if (TextUtils.equals(item.getUid(), uid)) {
                items.remove(item);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe
    public void updateFriendInfo(ContactTagKey friend) {
        // Guards against an adapter that has not been created yet. The event's content is unused;
        // the rows are only redrawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static void openUserInfo(BlockedContactListFragment blockedListFragment, String uid) {
        blockedListFragment.startUserInfoActivity(uid);
    }

    public void applyFlowerData() {
    }

    @Override
    public void onShieldClick(ContactPersonInfo item) {
        if (null == item) return;
        // Passes state 0 straight into the update URL together with the contact's puid.
        loadBlockedState(item, 0);
    }

    @Override
    public String buildUrl(int pageNum, int pageSize) {
        return ApiUrls2.getShieldingUsersUrl(activity, pageNum, pageSize);
    }

    /**
     * Holds the contact being unblocked, so the success path can remove that contact from items.
     */
    public class UnblockLoaderCallbacks implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        public ContactPersonInfo contact;

        public UnblockLoaderCallbacks(ContactPersonInfo item) {
            this.contact = item;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            // Only the unblock id builds a loader. It receives the args bundle that
            // loadBlockedState fills with the request under "url".
            if (id == UNBLOCK_LOADER_ID) {
                return new MsgLoader<String>(activity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> data) {
            // Destroying the loader here means a later initLoader with the same id starts a fresh
            // request instead of handing back this cached result.
            loaderManager.destroyLoader(UNBLOCK_LOADER_ID);
            loadingView.setVisibility(View.GONE);
            // A result of 1 counts as success. Anything else shows the server's error text, or a
            // fixed retry message when that text is empty.
            if (data.getResult() == 1) {
                List<ContactPersonInfo> list = getContacts(BlockedContactListFragment.this);
                // remove compares by equals, so it drops the first entry equal to the clicked
                // contact.
                list.remove(contact);
                getAdapter(BlockedContactListFragment.this).notifyDataSetChanged();
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "关闭失败了,请重试";
                }
                ToastUtils2.show(getFragmentActivity(BlockedContactListFragment.this), msg);
            }

        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }
    }


    private void loadBlockedState(ContactPersonInfo item, int blockState) {
        // initLoader reuses an existing loader with the same id and redelivers its last data, so
        // the old loader is destroyed first to force a new request.
        loaderManager.destroyLoader(UNBLOCK_LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        // The request carries both the signed-in account's puid and the contact's puid, so an
        // account must be present.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = ApiUrls2.getUpdateShieldingUserUrl(puid, item.getPuid(), blockState);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        UnblockLoaderCallbacks callbacks = new UnblockLoaderCallbacks(item);
        loaderManager.initLoader(UNBLOCK_LOADER_ID, bundle, callbacks);


    }

}
