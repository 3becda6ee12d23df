/*
 * Shows topic tag folders in a list with pull-to-refresh turned off. initView builds the adapter
 * over the shared folders list, and initData then fills that list with two fixed entries and
 * notifies the adapter. Row actions come back through folderListener: edit opens the create-folder
 * screen for the tapped folder, and batch edit hands the whole list to the batch editor. The
 * title-bar add button opens the same screen with no folder. loadFolders asks the view model for
 * topic data and observes it with resultObserver.
 */
package topic.body;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.BatchEditTagFolderActivity;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicFolderListItem;
import com.elnoren.mobile.group.ui.TopicTagInfoAdapter;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.fanzhou.to.TData;
import com.fanzhou.widget.PullToRefreshListView;

import app.base.BaseFragment;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicFolderListFragment extends BaseFragment implements View.OnClickListener {
    public Activity activity;
    public Button leftButton, rightButton;
    public TextView titleView;
    public PullToRefreshListView listView;
    public TopicTagInfoAdapter adapter;
    /**
     * Request code passed with startActivityForResult in openCreateFolder.
     */
    public static final int REQUEST_CODE_CREATE_FOLDER = 4067;
    public View loadingView;
    public View waitView;
    public TopicDetailViewModel viewModel;
    /**
     * Given to the adapter in initView and to the batch editor, and refilled in place by initData.
     */
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    public LiveData<TData<TopicBody>> topicLiveData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_list, container, false);
        // The view model is scoped to this fragment.
        viewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        // initView must come first because initData calls notifyDataSetChanged on the adapter that
        // initView creates.
        initView(view);
        initData();
        return view;
    }

    private void initData(){
        titleView.setText("标签管理");
        // Seeds two fixed folders; folders is cleared first, so repeated calls to onCreateView
        // do not append them again.
        folders.clear();
        TopicFolder topicFolder=new TopicFolder();
        topicFolder.setFolder_uuid("112345");
        topicFolder.setName("标签1");
        topicFolder.setUnReadCount(0);
        topicFolder.setCount(5);
        folders.add(topicFolder);
        TopicFolder topicFolder2=new TopicFolder();
        topicFolder2.setFolder_uuid("112346");
        topicFolder2.setName("标签2");
        topicFolder2.setUnReadCount(0);
        topicFolder2.setCount(7);
        folders.add(topicFolder2);
        adapter.notifyDataSetChanged();
    }

    private void loadFolders() {
        HashMap<String, Object> params = new HashMap<>();
        // Requests with empty ids, page 1 and no extra parameters; each call adds resultObserver
        // with this fragment as lifecycle owner.
        topicLiveData = viewModel.getTopicBody("", "", 1, params);
        topicLiveData.observe(this, resultObserver);

    }

    public Observer<TData<TopicBody>> resultObserver = new Observer<TData<TopicBody>>() {
        @Override
        public void onChanged(@Nullable TData<TopicBody> result) {
            // Any result other than 1 shows its error message; the + "" turns a null message into
            // the text "null". The loading view is hidden in either case.
            if (result.getResult() != 1) {
                ToastUtils2.showToast(activity, result.getErrorMsg() + "");
            }
            loadingView.setVisibility(View.GONE);
        }
    };

    public TopicTagInfoAdapter.FolderActionListener folderListener = new TopicTagInfoAdapter.FolderActionListener() {
        @Override
        public void onItemClick(TopicFolder topicFolder, View view) {
            onFolderSelected(topicFolder);
        }

        @Override
        public void onBatchEditClick(TopicFolderListItem item, TopicFolder folder) {
            // The tapped row and folder are ignored; the whole folders list is handed over.
            openBatchEditor();
        }

        @Override
        public void onSlideMenuCancel(TopicFolderListItem item, TopicFolder folder) {
            // Closes the row's slide menu with animation.
            item.closeAnimated(true);
        }

        @Override
        public void onEditClick(TopicFolderListItem item, TopicFolder folder) {
            // The slide menu is closed before the editor opens, so the row is not left open on
            // return.
            item.closeAnimated(true);
            openCreateFolder(folder);
        }

        @Override
        public void onFolderLongClick(TopicFolder folder) {

        }

        @Override
        public boolean isCheckable(TopicFolder folder) {
            // Returns false for every folder, as isSelected does below.
            return false;
        }

        @Override
        public void onCheckedChange(TopicFolder folder, boolean checked) {

        }

        @Override
        public boolean isSelected(TopicFolder folder) {
            return false;
        }


    };

    private void openBatchEditor() {
        Bundle bundle = new Bundle();
        // The list is passed under the key "folderList".
        bundle.putParcelableArrayList("folderList", folders);
        BatchEditTagFolderActivity.start(getActivity(), bundle);
    }

    private void onFolderSelected(TopicFolder folder) {
    }

    private void initView(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        // The button shows only an add icon on its left, with no text set.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.icon_group_add, 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lvTopic);
        // Refresh is off, and the loading and wait views start hidden.
        listView.disableRefresh();
        loadingView = rootView.findViewById(R.id.enterLoadding);
        loadingView.setVisibility(View.GONE);
        waitView = rootView.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        adapter = new TopicTagInfoAdapter(activity, folders);
        adapter.setFolderActionListener(folderListener);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; other ids are ignored.
        if (v.getId() == R.id.btnLeft) {
            activity.onBackPressed();
        } else if (v.getId() == R.id.btnRight) {
            // A null folder means adding a new one.
            openCreateFolder(null);
        }
    }

    private void openCreateFolder(TopicFolder topicFolder) {
        Intent intent = new Intent(getActivity(), TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        // The bundle carries the folder under "folder", null when adding, along with fixed
        // "isCreate" and "from" extras.
        bundle.putBoolean("isCreate", false);
        bundle.putInt("from", 61217);
        bundle.putParcelable("folder", topicFolder);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_CREATE_FOLDER);
    }


}
