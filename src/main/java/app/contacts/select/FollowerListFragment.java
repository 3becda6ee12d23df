package app.contacts.select;

import android.view.View;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

import app.contacts.ContactGrouper2;
import app.contacts2.ContactRequests;

/**
 * The account's followers and followed people (arguments as for ContactSelectFragment, and
 * "isfollower": 1 the people followed, 0 the followers), listed from the server instead of the
 * contacts. "ui_flag" 11 (embedded in a screen with its own title bar) hides the fragment's top bar.
 */
public class FollowerListFragment extends ContactSelectFragment {

    @Override
    public void updateTitleBar() {
        super.updateTitleBar();
        if (getArguments().getInt("ui_flag") == 11) {
            topBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadGroups(boolean autoRefresh) {
        waitView.setVisibility(View.VISIBLE);
        ContactRequests.fetchContactsByRange(getArguments().getInt("isfollower"), -1, 1, sPageSize, resource -> {
            if (resource == null || resource.isLoading() || !isAdded()) {
                return;
            }
            waitView.setVisibility(View.GONE);
            personList.stopRefreshing();
            List<ContactPersonInfo> people = new ArrayList<>();
            if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1
                    && resource.data.getData() != null && resource.data.getData().getList() != null) {
                people.addAll(resource.data.getData().getList());
            }
            updateGroupsAndPersons(ContactGrouper2.getInstance().groupPersons(people, true), people);
            setEmptyState(people.isEmpty());
            dataLoaded = true;
        });
    }
}
