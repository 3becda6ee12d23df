/*
 * Reads groupId, msgId and read from the arguments and builds a MemberAdapter over shownPersons.
 * It then runs loadReaders, which picks uids from the read list, looks them up in the contacts
 * database into allPersons, and copies the people who match the keyword into shownPersons. When
 * the database holds fewer people than there are uids, the contacts are fetched once and
 * loadReaders runs again without fetching. keyword, listView, loadingView and titleBar come from
 * SearchListViewFragment.
 */
package app.chat.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.chat.bean.MsgReadUserInfo;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.ui.GroupMsgReadersActivity;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

import app.async.DefaultTaskCallback;
import app.base2.SearchListViewFragment;
import app.chat.message.ReadStatusManager;
import app.contacts.dao.ContactPersonInfoDao;
import contact.repository.ContactLoader;

/**
 * The members who read (argument "read" true) or have not read a group message (arguments
 * "groupId", "msgId"), from the message's read list; names come from the local contacts, missing
 * ones are fetched and the list refreshed. A keyword filters by name. On the readers screen the
 * tab title shows the count.
 */
public class GroupMsgListFragment extends SearchListViewFragment {
    public String groupId;
    public String msgId;
    public boolean read;
    public final ArrayList<ContactPersonInfo> allPersons = new ArrayList<>();
    public final ArrayList<ContactPersonInfo> shownPersons = new ArrayList<>();
    public MemberAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments act as an empty bundle: null ids and read false, which yields an empty
        // list.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupId = args.getString("groupId");
        msgId = args.getString("msgId");
        read = args.getBoolean("read", false);
        titleBar.setVisibility(View.GONE);
        adapter = new MemberAdapter(getActivity(), shownPersons);
        adapter.setSelectable(false);
        listView.setAdapter(adapter);
        loadReaders(true);
    }

    private List<String> readerUids() {
        List<String> uids = new ArrayList<>();
        if (TextUtils.isEmpty(msgId)) {
            return uids;
        }
        MsgReadUsers users = ReadStatusManager.getInstance().getReadUsers(msgId);
        // A member counts as a reader when its time is above 0. With read false, the entries with
        // a time of 0 or less are kept instead.
        for (MsgReadUserInfo info : users) {
            if (info != null && (info.getTime() > 0) == read) {
                uids.add(info.getFromUid());
            }
        }
        return uids;
    }

    private void loadReaders(boolean fetchMissing) {
        final List<String> uids = readerUids();
        if (getActivity() instanceof GroupMsgReadersActivity) {
            GroupMsgReadersActivity host = (GroupMsgReadersActivity) getActivity();
            if (read) {
                host.updateReadTitle(uids.size());
            } else {
                host.updateUnreadTitle(uids.size());
            }
        }
        List<ContactPersonInfo> persons = ContactPersonInfoDao.getInstance(getActivity()).listByUidList(uids);
        allPersons.clear();
        allPersons.addAll(persons);
        showFiltered();
        // Only the counts are compared. For example, 5 uids with 3 contacts found starts one fetch
        // for all 5. The second pass gets false, so it can't loop.
        if (fetchMissing && persons.size() < uids.size()) {
            ContactLoader.getInstance(getActivity()).loadPersons(uids, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // isAdded stops the refresh if the fragment was detached while the fetch ran.
                    if (isAdded() && result != null) {
                        loadReaders(false);
                    }
                }
            });
        }
    }

    private void showFiltered() {
        shownPersons.clear();
        for (ContactPersonInfo person : allPersons) {
            // Falls back to the nickname when the name is empty. A person with neither is hidden
            // whenever a keyword is set.
            String name = TextUtils.isEmpty(person.getName()) ? person.getNick() : person.getName();
            if (TextUtils.isEmpty(keyword) || (name != null && name.contains(keyword))) {
                shownPersons.add(person);
            }
        }
        loadingView.setVisibility(View.GONE);
        noDataTipView.setVisibility(shownPersons.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setKeyword(String keyword) {
        // Before onActivityCreated the adapter is null, so the keyword is only stored here; the
        // first loadReaders applies it.
        this.keyword = keyword;
        if (adapter != null) {
            showFiltered();
        }
    }
}
