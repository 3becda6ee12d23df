/*
 * Drives a member picker. The search or done key of the box queries the local contact store, the
 * names fill a plain text list, and a tapped match becomes a ChooseMember in selectedMembers,
 * which backs the second list. searchResults and resultAdapter stay index-aligned, so a tap
 * position maps straight to its person. Removal goes through the adapter's remove callback. The
 * confirm button passes a copy of the picks to onMembersSelected, which, like setupSearchEdit and
 * onMemberClick, does nothing here until overridden.
 */
package app.contacts.select;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ChooseMember;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.contacts.dao.ContactPersonInfoDao;
import app.search.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Search-and-pick screen for members: the words typed (name, email, phone ...) are looked up in the
 * local contacts; a tapped result joins the picked members (listed below, each removable), and the
 * confirm button hands the picked members to onMembersSelected. Subclasses decide what happens
 * with them (InviteMemberFragment invites them into a class).
 */
public class SearchMemberFragment extends BaseFragment {

    public FragmentActivity activity;
    public View rootView;
    public EditText searchEdit;
    public View loadingView;
    public List<ChooseMember> selectedMembers = new ArrayList<>();
    public List<ContactPersonInfo> searchResults = new ArrayList<>();
    public ArrayAdapter<String> resultAdapter;
    public ChooseMemberAdapter selectedAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_search_member, container, false);
        loadingView = rootView.findViewById(R.id.pb_loading);
        searchEdit = rootView.findViewById(R.id.et_search);
        // setupSearchEdit runs before the action listener is set, so a subclass can shape the box,
        // but an editor listener it sets would be replaced here.
        setupSearchEdit(searchEdit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search and done keys run a search; returning false for other keys lets
                // the default handling go on. The text is trimmed, so "  ann " searches for "ann".
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        ListView resultList = rootView.findViewById(R.id.lv_result);
        resultAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchResults because resultAdapter was filled from that list
                // in the same order. A puid already picked is dropped by addSelectedPerson.
                addSelectedPerson(searchResults.get(position));
                refreshSelected();
            }
        });
        ListView selectedList = rootView.findViewById(R.id.lv_selected);
        // The adapter receives the same selectedMembers list that the callbacks below change, and
        // refreshSelected asks it to redraw after each change.
        selectedAdapter = new ChooseMemberAdapter(activity, selectedMembers);
        selectedAdapter.setListener(new ChooseMemberAdapter.MemberRemoveListener() {
            @Override
            public void onRemove(ChooseMember chooseMember) {
                selectedMembers.remove(chooseMember);
                refreshSelected();
            }
        });
        selectedList.setAdapter(selectedAdapter);
        selectedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactPersonInfo person = selectedMembers.get(position).getPersonal();
                // A picked member without a ContactPersonInfo is ignored on tap.
                if (person != null) {
                    onMemberClick(person.getName(), person.getPuid());
                }
            }
        });
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty pick list does nothing. Otherwise a copy is passed, so a subclass can
                // keep it while the picks go on changing.
                if (!selectedMembers.isEmpty()) {
                    onMembersSelected(new ArrayList<>(selectedMembers));
                }
            }
        });
        return rootView;
    }

    /** Looks the keyword up in the local contacts and lists the matches. */
    public void search(String keyword) {
        // Old results are dropped first, and a null answer from the store leaves the list empty.
        // The adapter is then cleared and refilled with names only, in the same order.
        searchResults.clear();
        List<ContactPersonInfo> found = ContactPersonInfoDao.getInstance(activity).searchAllByKeyword(keyword);
        if (found != null) {
            searchResults.addAll(found);
        }
        resultAdapter.clear();
        for (ContactPersonInfo person : searchResults) {
            resultAdapter.add(person.getName());
        }
        resultAdapter.notifyDataSetChanged();
    }

    /** Adds the person to the picked members unless a member with the same puid is there already. */
    public void addSelectedPerson(ContactPersonInfo person) {
        // Matching is by puid only. A picked member with no person or no puid never blocks, and a
        // person whose puid is null is added again every time.
        for (ChooseMember member : selectedMembers) {
            ContactPersonInfo picked = member.getPersonal();
            if (picked != null && picked.getPuid() != null && picked.getPuid().equals(person.getPuid())) {
                return;
            }
        }
        selectedMembers.add(new ChooseMember(person));
    }

    /**
     * Does nothing before onCreateView has made the adapter.
     */
    public void refreshSelected() {
        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * showLoading and hideLoading need the view from onCreateView; before that loadingView is
     * null.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /** Lets a subclass set the search box's hint or input type. */
    public void setupSearchEdit(EditText editText) {
    }

    /** A picked person was tapped. */
    public void onMemberClick(String memberName, String memberuid) {
    }

    /** The confirm button was pressed with the picked members. */
    public void onMembersSelected(List<ChooseMember> chooseMembers) {
    }
}
