/*
 * Binds ContactPersonInfo rows into FriendItemView rows and adds a follow button, whose label and
 * click report come from the AttentionManager when the row is bound. The setters replace the list,
 * manager or listener without redrawing, so a caller must call notifyDataSetChanged to see the
 * change. Without a manager the button row is hidden.
 */
package app.contacts.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

import contact.repository.AttentionManager;

/**
 * Person list (readers, praisers, class members) with a follow button per row. The follow state
 * comes from the AttentionManager (state 2 = I follow, 3 = mutual; unknown persons are queued for a
 * lookup and show "follow" until it answers). A click on the button reports the person and whether
 * they are followed already to the OnFriendActionListener.
 */
public class FriendListAdapter2 extends BaseAdapter {

    public interface OnFriendActionListener {
        void onFriendAction(ContactPersonInfo person, boolean isFriend);
    }

    protected Context context;
    protected List<ContactPersonInfo> items;
    protected AttentionManager attentionManager;
    protected OnFriendActionListener actionListener;

    /**
     * The list is kept by reference, not copied, so later changes to it show after
     * notifyDataSetChanged. A null list gives zero rows.
     */
    @SuppressWarnings("unchecked")
    public FriendListAdapter2(Context context, List list) {
        this.context = context;
        this.items = list;
    }

    @SuppressWarnings("unchecked")
    public void setItems(List list) {
        this.items = list;
    }

    /**
     * setData, setDataHelper and setActionListener only forward to setItems, setAttentionManager
     * and setOnFriendActionListener.
     */
    public void setData(List list) {
        setItems(list);
    }

    public void setAttentionManager(AttentionManager manager) {
        this.attentionManager = manager;
    }

    public void setDataHelper(AttentionManager manager) {
        setAttentionManager(manager);
    }

    public void setOnFriendActionListener(OnFriendActionListener listener) {
        this.actionListener = listener;
    }

    public void setActionListener(OnFriendActionListener listener) {
        setOnFriendActionListener(listener);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ContactPersonInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Whether I follow the person already (states 2 and 3 of AttentionManager). */
    protected boolean isFollowed(ContactPersonInfo person) {
        if (attentionManager == null) {
            return false;
        }
        // A non-empty puid is the lookup key, and the uid decides only when there is none. Any
        // state other than 2 or 3 counts as not followed.
        int state = person.getPuid() != null && person.getPuid().length() > 0
                ? attentionManager.getStateByPuid(person.getPuid())
                : attentionManager.getStateByUid(person.getUid());
        return state == 2 || state == 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of another type is not reused; the layout is inflated afresh and then
        // cast to FriendItemView.
        if (!(convertView instanceof FriendItemView)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item_forsearch, parent, false);
        }
        FriendItemView view = (FriendItemView) convertView;
        final ContactPersonInfo person = getItem(position);
        view.bindData(person, false);
        view.setCheckVisible(false);
        // followed is fixed when the row is bound, and the click reports that same value, so a new
        // follow state shows only after the list is bound again.
        final boolean followed = isFollowed(person);
        if (attentionManager == null) {
            view.actionContainer.setVisibility(View.GONE);
        } else {
            view.actionContainer.setVisibility(View.VISIBLE);
            view.btnAction.setText(followed ? "已关注" : "关注");
            view.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onFriendAction(person, followed);
                    }
                }
            });
        }
        return convertView;
    }
}
