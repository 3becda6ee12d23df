package app.contacts.select;

import android.os.Bundle;

/**
 * The contacts home: the departments of the account's units and its contacts (ContactSelectFragment
 * showing the department list).
 */
public class ContactFragment extends ContactSelectFragment {

    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putBoolean("showDeptList", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        if (!getArguments().containsKey("showDeptList")) {
            getArguments().putBoolean("showDeptList", true);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opened with "refresh" (a page's CLIENT_OPEN_CONTACTS), the contacts sync at once, as a pull does.
        if (getArguments().getBoolean("refresh")) {
            setLoadMode(loadMode);
        }
    }
}
