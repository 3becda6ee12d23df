/*
 * Offers three choices in a plain list, opens the matching picker for a result, and passes that
 * result on to whoever opened this screen. The tapped row's position indexes PICKS, and the pick
 * value is also the request code. onActivityResult writes that code back as "isFromGroup" and
 * finishes the activity, so this screen lasts for one choice.
 */
package app.note.detail2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;

import app.contacts.select.ContactSelectFragment;
import app.lifecycle.FragmentLauncher;
import notice.folder.edit.SelGroupsFragment;

/**
 * Picks who a shared notebook is shared with: groups, people or departments. The chosen picker
 * gets the current selection (the arguments) and its answer goes back to the notebook editor
 * with "isFromGroup" telling which list it replaces: 1 groups, 3 people, 4 departments.
 */
public class ShareSelectFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final int PICK_GROUPS = 1;
    public static final int PICK_PERSONS = 3;
    public static final int PICK_DEPTS = 4;

    /**
     * Indexed by list position: row 0 groups, 1 persons, 2 departments, matching the order of the
     * labels in onCreateView; a new row needs an entry here in the same place.
     */
    private static final int[] PICKS = {PICK_GROUPS, PICK_PERSONS, PICK_DEPTS};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.share_select_groups),
                getString(R.string.share_select_persons),
                getString(R.string.share_select_depts)}));
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A copy of the arguments, or an empty Bundle when there are none, goes to the picker, so
        // the picker never shares this fragment's Bundle.
        Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        int pick = PICKS[position];
        if (pick == PICK_GROUPS) {
            FragmentLauncher.startFragmentForResult(this, SelGroupsFragment.class, args, pick);
        } else {
            // Persons and departments both open ContactSelectFragment; they differ only in the
            // request code, which comes back in onActivityResult.
            FragmentLauncher.startFragmentForResult(this, ContactSelectFragment.class, args, pick);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves this screen open, so the user can choose again.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The picker's extras are copied into a new Intent, and a picker that returns no data
        // still yields an Intent. For example, a department pick comes back with request code 4,
        // so isFromGroup is 4.
        Intent result = data == null ? new Intent() : new Intent(data);
        result.putExtra("isFromGroup", requestCode);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }
}
