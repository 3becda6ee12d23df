/*
 * Lists the items the signed-in user stores in one collection folder as checkable rows and takes
 * checked ones out of the collection. Rows are read from ResourceDao into items, and the adapter's
 * strings are rebuilt alongside so that row i always shows items.get(i); deleteChecked relies on
 * that to map checked positions back to resources. Every cancel reply, success or not, reloads the
 * whole list while the fragment is still attached.
 */
package app.mobile.main.resource.list;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.course.list.CollectionManager;
import app.course.list.ResourceAdapter2;
import app.resource.table.ResourceDao;

/**
 * Edit mode of a collection folder (arguments "folderId", -1 for the top of the collection, and
 * "editMode"): the folder's items with a check box each; "delete" takes the checked items out of
 * the collection and the list is read again.
 */
public class FolderEditorFragment extends Fragment {

    /**
     * Parallel to the adapter rows: load() clears and refills both together, keeping positions
     * aligned.
     */
    private final List<Resource> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private long folderId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_editor, container, false);
        // Missing arguments or a missing key both fall back to -1, the top of the collection.
        folderId = getArguments() == null ? -1L : getArguments().getLong("folderId", -1L);
        listView = (ListView) view.findViewById(R.id.listView);
        // Multiple choice mode is what makes getCheckedItemPositions report the checked rows.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_multiple_choice,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
        // Runs after the adapter and list view exist, since load fills and resets both.
        load();
        return view;
    }

    private void load() {
        String owner = AccountManager.getInstance().getAccount().getUid();
        List<Resource> list = ResourceDao.getInstance(getContext()).listByFolder(owner, folderId);
        items.clear();
        // A null result is treated as an empty folder.
        if (list != null) {
            items.addAll(list);
        }
        adapter.clear();
        for (Resource r : items) {
            adapter.add(ResourceAdapter2.nameOf(r));
        }
        // Clearing choices stops old check marks from staying on positions that now hold different
        // items.
        listView.clearChoices();
        adapter.notifyDataSetChanged();
    }

    private void deleteChecked() {
        // Positions never touched read as false from get(i), so only rows the user checked count.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        final Context context = getContext();
        // One cancelCollection call per checked item, each with its own reply, so two checked
        // items lead to two reloads.
        for (int i = 0; i < items.size(); i++) {
            if (checked != null && checked.get(i)) {
                CollectionManager.getInstance(context).cancelCollection(context, items.get(i),
                        new CollectionManager.CollectionCallbackListener() {
                            @Override
                            public void onCancelResult(Context ctx, List<Resource> list, boolean success, String message) {
                                // The reply can arrive after the fragment is detached, when there
                                // is no context or view left to reload into.
                                if (isAdded()) {
                                    load();
                                }
                            }
                        });
            }
        }
    }
}
