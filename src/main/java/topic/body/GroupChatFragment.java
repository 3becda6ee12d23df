package topic.body;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.to.TDataList;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls2;
import app.base.BaseFragment;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

/**
 * The members of a group ("groupInfo"), page by page as the list is scrolled; with "searchContent"
 * only those whose name contains it. The screens that open it read {@link #deletedMembers} and
 * {@link #adminMembers} for members removed or made admins; this list changes no member itself, so
 * they stay empty. Opened with no "intent_from" (the admin page's add), a tapped member goes back
 * as "addMember".
 */
public class GroupChatFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<TDataList<GroupMember>> {

    private static final int LOADER_MEMBERS = 1;
    private static final int PAGE_SIZE = 40;

    public final ArrayList<GroupMember> deletedMembers = new ArrayList<>();
    public final ArrayList<GroupMember> adminMembers = new ArrayList<>();

    private final List<GroupMember> members = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Group group;
    private String searchContent;
    private int page = 1;
    private int pageCount = 1;
    private boolean loading;

    public static GroupChatFragment newInstance(Bundle args) {
        GroupChatFragment fragment = new GroupChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getArguments().containsKey("intent_from")) {
                    return;
                }
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("addMember", members.get(position)));
                getActivity().finish();
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total && page < pageCount) {
                    page++;
                    loadMembers();
                }
            }
        });
        return list;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        group = args.getParcelable("groupInfo");
        searchContent = args.getString("searchContent");
        if (group != null) {
            loadMembers();
        }
    }

    private void loadMembers() {
        if (loading) {
            return;
        }
        loading = true;
        String url = ApiUrls2.getMemberListUrl(group.getId(), group.getBbsid(),
                AccountManager.getInstance().getAccount().getUid(), 1, page, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.destroyLoader(LOADER_MEMBERS);
        loaderManager.initLoader(LOADER_MEMBERS, args, this);
    }

    @Override
    public Loader<TDataList<GroupMember>> onCreateLoader(int id, Bundle args) {
        return new DataListLoader<GroupMember>(getActivity(), args, GroupMember.class, false);
    }

    @Override
    public void onLoadFinished(Loader<TDataList<GroupMember>> loader, TDataList<GroupMember> result) {
        getLoaderManager().destroyLoader(LOADER_MEMBERS);
        loading = false;
        if (result == null || result.getResult() != 1 || result.getData() == null) {
            String msg = result == null ? null : result.getErrorMsg();
            ToastUtils2.show(getActivity(), StringUtils3.isEmpty(msg) ? "加载失败" : msg);
            return;
        }
        pageCount = result.getData().getPageCount();
        List<GroupMember> list = result.getData().getList();
        if (list != null) {
            for (GroupMember member : list) {
                if (StringUtils3.isEmpty(searchContent)
                        || (member.getName() != null && member.getName().contains(searchContent))) {
                    members.add(member);
                    names.add(member.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<TDataList<GroupMember>> loader) {
    }
}
