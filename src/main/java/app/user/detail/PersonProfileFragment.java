/*
 * Shows the signed-in account as label and value rows built into one container. showItems is the
 * single path to the screen: it runs when the view is built, on each resume and on each account
 * update, and every run clears the container and re-creates all rows, so repeated calls never
 * stack rows. buildItems fixes the row order: name, login name, phone, e-mail, unit.
 */
package app.user.detail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

import app.account.login.AccountAdapter;
import app.user.profile.BindPhoneHelper;
import app.user.profile.ProfileItem;

/**
 * 个人档案: the signed-in account's profile (name, login name, phone, e-mail, unit); the phone
 * row opens the phone binding. It shows the account again once it changed.
 */
public class PersonProfileFragment extends Fragment {

    public LinearLayout itemsLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_profile, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.person_profile);
        view.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        itemsLayout = view.findViewById(R.id.ll_profile_items);
        // The fragment is passed as the listener's owner; each account update rebuilds the rows
        // through showItems.
        AccountManager.getInstance().addAccountListener(this, new AccountAdapter() {
            @Override
            public void onAccountUpdated() {
                showItems();
            }
        });
        // Builds the rows for the current account before the view is returned.
        showItems();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume, so values changed while this screen was hidden appear when it
        // comes back.
        showItems();
    }

    /**
     * The login name comes from AccountManager, not from the account object; the other values are
     * copied from the account as they are, null included.
     */
    public List<ProfileItem> buildItems(Account account) {
        List<ProfileItem> items = new ArrayList<>();
        items.add(item(getString(R.string.person_profile_name), account.getName()));
        items.add(item(getString(R.string.person_profile_account), AccountManager.getInstance().getLoginName()));
        items.add(item(getString(R.string.person_profile_phone), account.getPhone()));
        items.add(item(getString(R.string.person_profile_email), account.getEmail()));
        items.add(item(getString(R.string.person_profile_unit), account.getSchoolname()));
        return items;
    }

    private static ProfileItem item(String label, String value) {
        ProfileItem item = new ProfileItem();
        item.setLabel(label);
        item.setValue(value);
        return item;
    }

    private void showItems() {
        // Skips calls before the view exists or once the fragment has no context, such as an
        // account update arriving after it was detached.
        if (itemsLayout == null || getContext() == null) {
            return;
        }
        itemsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The phone row is found by comparing labels, so buildItems must keep using this same
        // string for it.
        final String phoneLabel = getString(R.string.person_profile_phone);
        for (final ProfileItem item : buildItems(AccountManager.getInstance().getAccount())) {
            View row = inflater.inflate(R.layout.item_person_profile, itemsLayout, false);
            ((TextView) row.findViewById(R.id.tv_label)).setText(item.getLabel());
            ((TextView) row.findViewById(R.id.tv_value)).setText(item.getValue());
            if (phoneLabel.equals(item.getLabel())) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the phone row gets a click handler; tapping any other row does
                        // nothing.
                        BindPhoneHelper.openPhoneEdit(getContext());
                    }
                });
            }
            itemsLayout.addView(row);
        }
    }
}
