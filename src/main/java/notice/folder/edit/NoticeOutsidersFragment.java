/*
 * Lists the outside readers of one notice by name. onCreateView stacks a list and its empty text;
 * once the activity exists, onActivityCreated asks ExternalReadViewModel for the external-read
 * list, and each successful answer replaces the names the adapter shows.
 */
package notice.folder.edit;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.notify.bean.DataInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.TListNewData;
import com.elnoren.mobile.notify.viewmodel.ExternalReadViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The outside readers of a notice (arguments "sid": the notice's id code, "noticeId"): the names
 * the external-read list returns, as NoticeReadersFragment counts them (type 3, crpid "1").
 */
public class NoticeOutsidersFragment extends Fragment {
    public ListView listView;
    public TextView emptyView;
    public ArrayAdapter<String> adapter;
    /**
     * The adapter is built on this list, so it is cleared and refilled in place and never
     * replaced.
     */
    public final List<String> names = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A FrameLayout stacks the list and the empty text; setEmptyView shows the text only while
        // names is empty.
        android.widget.FrameLayout root = new android.widget.FrameLayout(inflater.getContext());
        listView = new ListView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        emptyView.setText("暂无外部人员已读");
        emptyView.setGravity(android.view.Gravity.CENTER);
        root.addView(listView);
        root.addView(emptyView);
        listView.setEmptyView(emptyView);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments or a missing "sid" send an empty id code.
        String sid = getArguments() == null ? "" : getArguments().getString("sid", "");
        // The view model is scoped to this fragment, so it lasts as long as the fragment does.
        ExternalReadViewModel viewModel = ViewModelProviders.of(this).get(ExternalReadViewModel.class);
        // Sends type "3", the id code and crpid "1"; the observer is bound to this fragment's
        // lifecycle.
        viewModel.getExternalReadList(getActivity(), "3", sid, "1").observe(this, new Observer<TListNewData<ExternalReadListInfo>>() {
            @Override
            public void onChanged(@Nullable TListNewData<ExternalReadListInfo> result) {
                // A null answer, a result other than 1 or missing data leaves the names shown
                // before unchanged.
                if (result == null || result.getResult() != 1 || result.getData() == null) {
                    return;
                }
                DataInfo<ExternalReadListInfo> data = result.getData();
                // Cleared before adding so a repeated answer does not list names twice; a null
                // list leaves it empty and brings up the empty text.
                names.clear();
                if (data.getList() != null) {
                    for (ExternalReadListInfo info : data.getList()) {
                        names.add(info.getName());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
