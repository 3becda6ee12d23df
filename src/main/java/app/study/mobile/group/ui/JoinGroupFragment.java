/*
 * A fragment with a number field, a find button and a join button. findGroup runs a one-shot
 * loader for the group info URL, and onGroupLoaded shows the result and keeps it in group. join
 * hands that group to GroupJoiner, using a second loader id, and updates the views through its
 * listener. group is reset at the start of every search, so joining works only after a successful
 * lookup.
 */
package app.study.mobile.group.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import app.api.ApiUrls2;
import app.widget.ToastUtils2;
import topic.body.GroupJoiner;

/**
 * Join a group by its number: finds the group (group info request), shows its name and intro, and joins it
 * through {@link GroupJoiner} (apply popup when the group checks its members).
 */
public class JoinGroupFragment extends Fragment {

    /**
     * Loader ids must differ inside this fragment's LoaderManager, so the lookup and the join
     * never clash.
     */
    public static final int LOADER_GROUP_INFO = 1;
    public static final int LOADER_JOIN = 2;

    public EditText numberEdit;
    public TextView nameView;
    public TextView introView;
    public Button joinButton;
    /**
     * One progress view shared by the lookup and the join.
     */
    public View progress;
    public Group group;

    public static JoinGroupFragment newInstance(Bundle args) {
        JoinGroupFragment fragment = new JoinGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_group, container, false);
        numberEdit = view.findViewById(R.id.et_group_number);
        nameView = view.findViewById(R.id.tv_group_name);
        introView = view.findViewById(R.id.tv_group_intro);
        joinButton = view.findViewById(R.id.btn_join);
        progress = view.findViewById(R.id.pb_join_group);
        view.findViewById(R.id.btn_find_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty.
                findGroup(numberEdit.getText().toString().trim());
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
        return view;
    }

    /** Looks the group up by its number; an empty number does nothing. */
    public void findGroup(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // Cleared before the request, so a stale group cannot be joined while loading or after a
        // failed lookup.
        group = null;
        joinButton.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls2.getGroupInfoUrl(number, "",
                AccountManager.getInstance().getAccount().getPuid(), 256));
        LoaderManager lm = getLoaderManager();
        // Destroyed first because initLoader would reuse an existing loader with this id, along
        // with its old args and number.
        lm.destroyLoader(LOADER_GROUP_INFO);
        lm.initLoader(LOADER_GROUP_INFO, args, new LoaderManager.LoaderCallbacks<TData<Group>>() {
            @Override
            public Loader<TData<Group>> onCreateLoader(int id, Bundle a) {
                return new DepDataLoader<Group>(getActivity(), a, Group.class);
            }

            @Override
            public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
                // Destroyed on the first result, so the same data is not delivered again and the
                // next search starts fresh.
                getLoaderManager().destroyLoader(LOADER_GROUP_INFO);
                onGroupLoaded(data);
            }

            @Override
            public void onLoaderReset(Loader<TData<Group>> loader) {
            }
        });
    }

    void onGroupLoaded(TData<Group> data) {
        // The result may arrive after the fragment is detached; its views are then left alone.
        if (!isAdded()) return;
        progress.setVisibility(View.GONE);
        // A result other than 1, or no data, shows "not found" plus the server's message if there
        // is one; the join button stays hidden.
        if (data == null || data.getResult() != 1 || data.getData() == null) {
            nameView.setText(R.string.join_group_not_found);
            introView.setText(data != null && !TextUtils.isEmpty(data.getErrorMsg()) ? data.getErrorMsg() : "");
            return;
        }
        group = data.getData();
        nameView.setText(group.getName());
        introView.setText(group.getIntroduce());
        // status_join 1 means the user is already a member: the intro is replaced and no join
        // button is shown.
        if (group.getStatus_join() == 1) {
            introView.setText(R.string.join_group_joined);
        } else {
            joinButton.setVisibility(View.VISIBLE);
        }
    }

    void join() {
        // Does nothing until a lookup has succeeded.
        if (group == null || getActivity() == null) return;
        GroupJoiner joiner = GroupJoiner.create(getActivity(), group, getLoaderManager(), LOADER_JOIN);
        joiner.join(getView(), new GroupJoiner.GroupJoinListener() {
            @Override
            public void onStart() {
                // Disabling the button during the request prevents a second join.
                joinButton.setEnabled(false);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // The joiner's callbacks may arrive after the fragment has left, so they check
                // isAdded first.
                if (!isAdded()) return;
                joinButton.setEnabled(true);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onJoined() {
                if (!isAdded()) return;
                joinButton.setVisibility(View.GONE);
                introView.setText(R.string.join_group_joined);
            }

            @Override
            public void onJoinFailed(String msg) {
                if (!isAdded()) return;
                // An empty server message falls back to a fixed failure text.
                ToastUtils2.showToast(getActivity(), TextUtils.isEmpty(msg) ? "加入小组失败" : msg);
            }

            @Override
            public void onApplySent(Group g, String msg) {
                if (!isAdded()) return;
                // Used when the group checks its members: the application was sent instead of a
                // direct join.
                ToastUtils2.showToast(getActivity(), TextUtils.isEmpty(msg) ? "您的申请已发送成功" : msg);
            }
        });
    }
}
