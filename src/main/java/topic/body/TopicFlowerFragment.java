/*
 * Lists the users tied to a topic in a paged result list, shows a read count in the title bar and
 * reports count changes over EventBus. The arguments topicId, uuid and readCount are read in
 * onActivityCreated before the base setup runs, and buildUrl combines topicId and uuid with the
 * uid and page the base class supplies. Follow and friend events that arrive while the fragment is
 * started only redraw the rows, and a friend action opens a validation screen.
 */
package topic.body;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;

import app.common.util.PuidUtils;
import app.contacts.FlowerLoader;
import app.note.detail2.ContactPersonAdapter;
import e.g.f0.b.model.AttentionItemEvent;
import e.g.f0.b.model.ContactTagKey;
import contact.repository.AttentionManager;
import app.api.ApiUrls2;
import app.base2.BaseResultListFragment;
import app.main.mobile.social.event.TopicCountEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicFlowerFragment extends BaseResultListFragment<ContactPersonInfo>
        implements ContactPersonAdapter.OnFriendActionListener {
    public static final int FRIEND_REQUEST_CODE = 65075;

    public AttentionManager flowerHelper;
    public FlowerLoader followHelper;

    public String topicId;
    public String uuid;
    public int readCount;


    /**
     * Works on a snapshot of items, so the returned list is unaffected by later changes to items.
     * It collects the contacts that have no flower data yet.
     */
    private List<ContactPersonInfo> getContactsWithoutFlower() {
        List<ContactPersonInfo> result = new ArrayList<>();
        List<ContactPersonInfo> contactsCopy = new ArrayList<>(this.items);
        for (ContactPersonInfo contact : contactsCopy) {
            if (contact.getUserFlowerData() == null) {
                result.add(contact);
            }
        }
        return result;
    }

    private void applyUserFlowers(List<UserFlower> userFlowers) {
        List<ContactPersonInfo> target = new ArrayList<>(this.items);
        // For each flower, only the first contact that matches by puid gets the count because of
        // the break. If two rows share one puid, the second keeps its null flower data.
        for (UserFlower userFlower : userFlowers) {
            for (ContactPersonInfo contact : target) {
                if (PuidUtils.isEqual(contact.getPuid(), userFlower.getPuid())) {
                    // A contact counted as matching but holding an empty puid takes the flower's
                    // puid, so later lookups by puid find it.
                    if (PuidUtils.isEmpty(contact.getPuid())) {
                        contact.setPuid(userFlower.getPuid());
                    }
                    contact.setUserFlowerData(userFlower.getCount());
                    break;
                }
            }
        }
    }

    @Override
    public BaseAdapter createAdapter() {
        // The adapter gets flowerHelper, so that helper has to exist before the adapter is
        // created; onActivityCreated builds it ahead of the super call.
        ContactPersonAdapter adapter = new ContactPersonAdapter(activity, items);
        adapter.setActionListener(this);
        adapter.setDataHelper(flowerHelper);
        return adapter;
    }

    @Override
    public Class<ContactPersonInfo> getItemClass() {
        return ContactPersonInfo.class;
    }

    public void refreshList(){
        adapter.notifyDataSetChanged();
    }

    @Override
    public String buildUrl(String uid, int page) {
        return ApiUrls2.getTopicUserListUrl(topicId , uuid, uid, page);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read before super.onActivityCreated, so buildUrl already has topicId and
        // uuid when the base setup runs.
        topicId = getArguments().getString("topicId");
        uuid = getArguments().getString("uuid");
        readCount = getArguments().getInt("readCount");
        showReadCount(readCount);
        followHelper = new FlowerLoader(activity);
        flowerHelper = new AttentionManager(activity);
        super.onActivityCreated(savedInstanceState);
        refreshList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FRIEND_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // flowerHelper is released before the base teardown. It is created in onActivityCreated,
        // so it must exist by the time the fragment is destroyed.
        flowerHelper.release();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so the subscribers below never fire while
        // the fragment is stopped; the rows are redrawn here for what changed meanwhile.
        EventBus.getDefault().register(this);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDataChanged() {
        // Forwards the base class's totalCount whenever the loaded data changes.
        onReadCountChanged(totalCount);
    }

    public void onReadCountChanged(int totalReadCount) {
        // The stored count always comes from totalCount. The title is left unchanged on zero, so
        // an empty result keeps showing the previous count, for example the initial argument.
        readCount = this.totalCount;
        if (totalReadCount != 0) {
            showReadCount(totalReadCount);
        }
        // Posts the stored count with this topic's id and a fixed 1, then redraws the rows.
        EventBus.getDefault().post(new TopicCountEvent(readCount, topicId, 1));
        refreshList();
    }

    public void showReadCount(int count) {
        // A count of 12 gives "12 " followed by the read-count string resource, placed in the base
        // class's title bar.
        String readCountString = count + " " + getString(R.string.topiclist_code_readcount);
        titleBar.titleView.setText(readCountString);
    }

    /**
     * 关注状态更新
     *
     * @param event 更新参数
     */
    @Subscribe
    public void updateFollowState(AttentionItemEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void updateFriendInfo(ContactTagKey actionKey) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onFriendAction(ContactPersonInfo contactInfo, boolean isFriend) {
        // Passes !isFriend to ValidateFriendActivity. The result goes to the host activity, so
        // the rows are redrawn in onStart when this screen shows again.
        ValidateFriendActivity.startByFriendId(activity, FRIEND_REQUEST_CODE, contactInfo.getUid(), !isFriend);
    }

}
