/*
 * Lets the user create a notice folder or rename an existing one and manage its list of person and
 * department filters. The "noticeFolder" argument decides the mode: with a folder, filter
 * additions and removals go to the server at once and the list is paged in from it; without one,
 * filters are kept locally and sent together when the folder is created. The member picker's
 * result becomes filter entries, and the right button saves the name through the ViewModel or
 * repository. The folder is stored through FolderDao, and a failed rename is also recorded through
 * NoticeFolderOperDao. Both successful paths finish the host activity with the folder in the
 * "folders" extra.
 */
package notice.folder.edit;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeFilter;
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.mobile.notify.bean.PullFilter;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.fanzhou.to.TData;
import com.fanzhou.widget.ListFooter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base2.Codes;
import app.cache.attention.SelectedAttentionCache;
import app.contacts.select.DeptListFragment;
import app.lifecycle.FragmentLauncher;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.network.Resource2;
import app.base.BaseFragment;
import app.util2.CommonUtils2;
import app.contacts.select2.NoticeSyncTask;
import notice.db.FolderDao;
import notice.db.NoticeFolderOperDao;
import notice.repository.NoticeRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFolderEditFragment2 extends BaseFragment implements View.OnClickListener{
    /**
     * Request code for the member picker; onActivityResult only handles results that carry this
     * code.
     */
    public static final int REQUEST_SELECT_MEMBERS = 0xff01;
    public Activity activity;
    public FolderDao folderStore;
    public NoticeFolderOperDao folderCache;
    public NoticeSyncTask folderOperHelper;
    public NoticeViewModel viewModel;

    public Button leftButton;
    public Button rightButton;
    public EditText nameEdit;
    public ImageView deleteImage;
    /**
     * Null when creating a folder; otherwise the folder being edited, which also supplies the id
     * for every filter request.
     */
    public Folders folder;
    public View waitView;

    public ImageView addImage;
    public SwipeRecyclerView filterList;
    public ListFooter loadFooter;
    public NoticeFilterAdapter adapter;

    /**
     * Paging cursor for loadFilters: null means the next load is the first page, which clears the
     * list before adding items.
     */
    public String lastValue;
    /**
     * Set once any filter is added to or removed from an existing folder, so the save button stays
     * enabled even if the name is unchanged.
     */
    public boolean filtersChanged;
    /**
     * The list given to the adapter; every change here is followed by notifyDataSetChanged.
     */
    public List<NoticeFilter> filters = new ArrayList<>();
    public Handler handler = new Handler();

    /**
     * Opens DeptListFragment for a result under REQUEST_SELECT_MEMBERS, with arguments that ask
     * for the department list, a search header and person-only choice.
     */
    private void openMemberPicker() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putInt("fromNotice" ,1);
        bundle.putInt("functionalDept", 1);
        bundle.putInt("fromType", 0);
        FragmentLauncher.startFragmentForResult(this, DeptListFragment.class, bundle, REQUEST_SELECT_MEMBERS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled results, other request codes and a missing intent.
        if (requestCode == REQUEST_SELECT_MEMBERS && data != null && resultCode == Activity.RESULT_OK) {
            List<ContactPersonInfo> selectedList = data.getParcelableArrayListExtra("selectedItems");
            // When the picker returns no people, falls back to the selection held in
            // SelectedAttentionCache.
            if (CommonUtils2.isAnyCollectionEmpty(selectedList)) {
                selectedList = SelectedAttentionCache.loadCache(true);
            }
            ArrayList<ContactsDepartmentInfo> mAllSeletedDepartmentList = data.getParcelableArrayListExtra("selectedDeptItems");

            List<NoticeFilter> newFilters = new ArrayList<>();
            if (!CommonUtils2.isAnyCollectionEmpty(selectedList)) {
                for (ContactPersonInfo personInfo : selectedList) {
                    // Skips people already present as type 1 filters, so re-picking the same
                    // person adds no duplicate row.
                    if (hasFilter(personInfo.getPuid(), 1)) {
                        continue;
                    }
                    NoticeFilter filter = new NoticeFilter();
                    filter.setType(1);
                    filter.setDataId(personInfo.getPuid());
                    filter.setName(personInfo.getShowName());
                    filter.setPic(personInfo.getPic());
                    newFilters.add(filter);
                }
            }
            if (!CommonUtils2.isAnyCollectionEmpty(mAllSeletedDepartmentList)) {
                for (ContactsDepartmentInfo deptInfo : mAllSeletedDepartmentList) {
                    // Departments become type 3 filters; a department whose getOpen() is 2 is
                    // flagged as functional, which filtersToJson writes as "funDept".
                    if (hasFilter(deptInfo.getId(), 3)) {
                        continue;
                    }
                    NoticeFilter filter = new NoticeFilter();
                    filter.setType(3);
                    filter.setDataId(deptInfo.getId());
                    filter.setName(deptInfo.getName());
                    filter.setFuncDept(deptInfo.getOpen() == 2);
                    newFilters.add(filter);
                }
            }

            if (!CommonUtils2.isAnyCollectionEmpty(newFilters)) {
                // Editing an existing folder: only the new filters are sent, and renameFolder
                // reloads the whole list from the server once that succeeds, so nothing is added
                // locally here.
                if (folder != null) {
                    String value = filtersToJson(newFilters);
                    renameFolder(value);
                    filtersChanged = true;
                    updateSaveButton();
                } else {
                    // New folder: the picks are put at the top of the local list and sent later by
                    // createFolder.
                    filters.addAll(0, newFilters);
                    adapter.notifyDataSetChanged();
                    // The 50 ms delay lets the list lay out the changed data before checkLoadMore
                    // reads visible positions.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkLoadMore();
                        }
                    }, 50);
                }
            }
        }
    }

    /**
     * Linear scan matching both dataId and type, so a person and a department that share an id are
     * treated as different filters.
     */
    private boolean hasFilter(String dataId, int type) {
        for (NoticeFilter filter : filters) {
            if (TextUtils.equals(filter.getDataId(), dataId) && filter.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serialises filters to a JSON array of {type, dataId, name[, funDept]}. Returns null for a
     * null or empty list, so creating a folder with no filters sends null. A JSONException is
     * logged and the objects added before it are still returned.
     */
    private String filtersToJson(List<NoticeFilter> filterList) {
        JSONArray filterArray = new JSONArray();
        if (CommonUtils2.isAnyCollectionEmpty(filterList)) {
            return null;
        }

        try {
            for (NoticeFilter filter : filterList) {
                JSONObject object = new JSONObject();
                object.put("type", filter.getType());
                object.put("dataId", filter.getDataId());
                object.put("name", filter.getName());
                if (filter.isFuncDept()) {
                    object.put("funDept", 1);
                }
                filterArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filterArray.toString();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        folderStore = FolderDao.getInstance(activity);
        folderCache = NoticeFolderOperDao.getInstance(this.activity);
        folderOperHelper = NoticeSyncTask.getInstance(this.activity);
        viewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
    }

    @Override
    public void onClick(View v) {
        // Clicks within 300 ms of the last one are dropped, which keeps a double tap from
        // submitting twice.
        if (CommonUtils.isFastClick(300)){
            return;
        }
        if (v.equals(leftButton)){
           activity.setResult(Activity.RESULT_CANCELED);
           activity.finish();
        } else if (v.equals(rightButton)) {
            // Whether the folder exists picks rename or create, using the current text of the name
            // field.
            if (folder != null) {
                submitFolderEdit(folder, nameEdit.getText().toString());
            } else {
                createFolder(nameEdit.getText().toString());
            }
        } else if (v.equals(deleteImage)){
            // Clearing the text fires the watcher, which hides this icon and refreshes the save
            // button.
            nameEdit.setText("");
            nameEdit.setSelection(0);
        } else if (v.equals(addImage)) {
            openMemberPicker();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_noticefolder_edit, container, false);
        Bundle bundle = getArguments();
        if (bundle != null){
            // Arguments without "noticeFolder" leave folder null, so the screen runs in create
            // mode.
            folder = bundle.getParcelable("noticeFolder");
        }
        initView(contentView);
        return contentView;
    }

    private void initView(View view){
        // The header holding the name field, clear icon and add icon is inflated separately and
        // added as the list header, so it scrolls with the filters.
        View header = LayoutInflater.from(activity).inflate(R.layout.notice_folder_edit_header, null);
        TextView titleText = view.findViewById(R.id.tvTitle);
        nameEdit = header.findViewById(R.id.editName);
        nameEdit.requestFocus();
        deleteImage = header.findViewById(R.id.iv_delete);
        deleteImage.setOnClickListener(this);
        // A folder with an empty name is shown with the new-folder title and an empty field.
        if (folder != null && !TextUtils.isEmpty(folder.getFolderName())){
            titleText.setText(getString(com.fanzhou.R.string.note_Rename));
            nameEdit.setText(folder.getFolderName());
            nameEdit.setSelection(folder.getFolderName().length());
            deleteImage.setVisibility(View.VISIBLE);
        }else {
            titleText.setText(getString(R.string.menu_group_list_new_folder));
        }
        leftButton = view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = view.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);

        waitView = view.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        TextView tip = view.findViewById(R.id.tvLoading);
        tip.setText("正在保存..");

        addImage = header.findViewById(R.id.ivAdd);
        addImage.setOnClickListener(this);

        filterList = view.findViewById(R.id.rvRules);
        filterList.setLayoutManager(new LinearLayoutManager(activity));
        filterList.setSwipeItemMenuEnabled(false);

        // The footer only loads more pages when editing; in create mode every filter is already
        // local.
        loadFooter = new ListFooter(activity);
        loadFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (folder != null) {
                    loadFilters();
                }
            }
        });
        loadFooter.hideFooter();

        filterList.addHeaderView(header);
        filterList.addFooterView(loadFooter);

        // When scrolling state changes, the footer is shown or hidden, and it is asked to start
        // loading once scrolling stops on the last item.
        filterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
                updateLoadMoreState(newState);

            }
        });

        adapter = new NoticeFilterAdapter(activity, filters);
        adapter.setListener(new NoticeFilterAdapter.OnFilterClickListener() {
            @Override
            public void onFilterClick(NoticeFilter filter) {
                // For an existing folder the removal goes to the server by the filter's own id;
                // the row is removed locally whether or not that call succeeds.
                if (folder != null) {
                    removeFolder("" + filter.getId());
                    filtersChanged = true;
                    updateSaveButton();
                }
                filters.remove(filter);
                adapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore();
                    }
                }, 50);
            }
        });
        filterList.setAdapter(adapter);

        if (folder != null) {
            loadFilters();
        } else {
            // A new folder has nothing to page, so the footer starts in its no-more-data state.
            loadFooter.showNoMoreData();
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String contentText = s.toString();
                    // Names are capped at 16 characters: the setText call fires this watcher again
                    // with exactly 16, which passes the check, so it does not loop. For example,
                    // pasting 20 characters keeps the first 16 and shows a toast.
                    if (contentText.length() > 16){
                        nameEdit.setText(contentText.substring(0, 16));
                        nameEdit.setSelection(16);
                        ToastUtils2.showToast(activity, "最多16个字哦");
                    }
                }
                if (nameEdit.getText().length() > 0){
                    deleteImage.setVisibility(View.VISIBLE);
                }else {
                    deleteImage.setVisibility(View.GONE);
                }
                updateSaveButton();
            }
        });

        updateSaveButton();
    }

    /**
     * Shows the footer only when the adapter holds more items than the visible span. For example,
     * 10 items with positions 0 to 5 visible gives 9 > 5, so it is shown; 4 items with 0 to 3
     * visible gives 3 > 3, so it is hidden. A last position of -1 means nothing is laid out yet,
     * so it is hidden.
     */
    private void checkLoadMore() {
        LinearLayoutManager layoutManager = (LinearLayoutManager)filterList.getLayoutManager();
        int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if ((filterList.getAdapter().getItemCount() - 1) > (lastCompletelyVisibleItemPosition - firstVisibleItemPosition) && lastCompletelyVisibleItemPosition != -1) {
            loadFooter.showFooter();
        } else {
            loadFooter.hideFooter();
        }
    }

    /**
     * 创建文件夹，提交服务后在本地保存
     */
    private void createFolder(String name) {
        // The network is checked before login, and either failure returns before any request or
        // spinner.
        if(!CommonUtils2.isNetworkConnected(activity)){
            ToastUtils2.showNetworkError(activity);
            return;
        }
        if(AccountManager.getInstance().isNotLoggedIn()){
            AccountManager.getInstance().showLogin();
            return;
        }

        viewModel.createFolder(name, filtersToJson(filters)).observe(this, new Observer<Resource2<TData<Folders>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<Folders>> resource2) {
                // Responses that arrive after the activity is destroyed are ignored, so no views
                // are touched.
                if(ImageLoader2.isActivityDestroyed(activity)){
                    return;
                }
                if(resource2.isLoading()){
                    waitView.setVisibility(View.VISIBLE);
                }else if(resource2.isError()){
                    waitView.setVisibility(View.GONE);
                    ToastUtils2.showNetworkError(activity);
                }else if(resource2.isSuccess()){
                    waitView.setVisibility(View.GONE);
                    TData<Folders> tData = resource2.data;
                    if(tData == null){
                        return;
                    }
                    // Only result 1 counts as success; a returned folder is stored locally before
                    // the activity finishes with it in the "folders" extra, which may be null.
                    if(tData.getResult() == 1){
                        Folders newFolder= tData.getData();
                        if(newFolder != null){
                            folderStore.save(newFolder);
                            ToastUtils2.showToast(activity, tData.getMsg());
                        }
                        Intent data = new Intent();
                        data.putExtra("folders", newFolder);
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                        return;
                    }else{
                        ToastUtils2.showToast(activity, tData.getErrorMsg());
                    }
                }
            }
        });
    }

    /**
     * 编辑文件夹，提交到服务，且保存到本地
     */
    private void submitFolderEdit(final Folders folder, final String name){
        // Unlike createFolder, login is checked first, and being offline is not an error: the name
        // is saved locally as a failed rename.
        if(AccountManager.getInstance().isNotLoggedIn()){
            AccountManager.getInstance().showLogin();
            return;
        }
        if(!CommonUtils2.isNetworkConnected(this.activity)){
            saveFolderName(name, true);
            return;
        }
        // Passes null as the third argument, so this call only changes the name.
        NoticeRepository.getInstance().updateFolder(this, folder.getUuid(), name, null, new Observer<Resource2<TData<Folders>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<Folders>> resource2) {
                if(ImageLoader2.isActivityDestroyed(activity)){
                    return;
                }
                if(resource2.isLoading()){
                    waitView.setVisibility(View.VISIBLE);
                }else if(resource2.isError()){
                    // A network error and a non-1 result both fall back to saving locally with the
                    // failed flag.
                    saveFolderName(name, true);
                }else if(resource2.isSuccess()){
                    waitView.setVisibility (View.GONE);
                    TData<Folders> tData = resource2.data;
                    if(tData== null || tData.getResult() != 1){
                        saveFolderName(name, true);
                        return;
                    }
                    saveFolderName(name, false);
                }
            }
        });
    }

    /**
     * 在保存成功和失败都需要保存本地
     * @param isFailed 是否失败
     */
    private void saveFolderName(String name, boolean isFailed){
        // Writes to the folder field, not a parameter, so it must only be called while editing.
        // The local store is updated whether or not the server took the change.
        folder.setFolderName(name);
        folderStore.save(folder);
        if(isFailed){
            // On failure an operation record of kind 1 built from the folder is also saved, but
            // only if the helper returns one.
            NoticeFolderOperInfo operInfo = folderOperHelper.createFolderOperInfo(folder, 1);
            if(operInfo != null){
                folderCache.save(operInfo);
            }
        }
        Intent data = new Intent();
        data.putExtra("folders", folder);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Requests one page of filters for the folder from lastValue. Loading and error states are
     * ignored, as are any result other than 1 and a null payload.
     */
    private void loadFilters() {
        viewModel.getPullFilter("" + folder.getId(), lastValue).observe(this, new Observer<Resource2<TData<PullFilter>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<PullFilter>> resource2) {
                if (resource2.isSuccess()) {
                    TData<PullFilter> tData = resource2.data;
                    if (tData == null || tData.getResult() != 1) {
                        return;
                    }
                    PullFilter filterData = tData.getData();
                    if (filterData == null) {
                        return;
                    }
                    if (lastValue == null) {
                        filters.clear();
                    }
                    // A lastPage of 1 turns off paging and shows the no-more-data footer; any
                    // other value re-enables it.
                    if (filterData.getLastPage() == 1) {
                        loadFooter.setLoadEnable(false);
                        loadFooter.showNoMoreData();
                    } else {
                        loadFooter.setLoadEnable(true);
                        loadFooter.showIdle();
                    }
                    // Stores the server's cursor so the next call continues from there; it is set
                    // before the items are added.
                    lastValue = "" + filterData.getLastValue();
                    List<NoticeFilter> items = filterData.getList();
                    if (!CommonUtils2.isAnyCollectionEmpty(items)) {
                        filters.addAll(items);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Asks the footer to load more only when scrolling has stopped and the last visible position
     * is the final adapter item.
     */
    private void updateLoadMoreState(int state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager)filterList.getLayoutManager();
        int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = filterList.getAdapter().getItemCount();
        if ((state == RecyclerView.SCROLL_STATE_IDLE) && ((totalItemCount - 1) == lastCompletelyVisibleItemPosition)) {
            loadFooter.startLoadMore();
        }
    }

    /**
     * Sends the filter JSON for this folder; on success it resets the cursor and reloads from the
     * first page, which replaces the local list with the server's.
     */
    private void renameFolder(String value) {
        viewModel.getStringData("" + folder.getId(), value).observe(this, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource2) {
                if(resource2.isSuccess()){
                    TData<String> tData = resource2.data;
                    if(tData== null || tData.getResult() != 1){
                        return;
                    }
                    lastValue = null;
                    loadFilters();
                }
            }
        });
    }

    /**
     * Sends the folder id and filter id; the result is checked but has no further effect, since
     * the row is already removed locally.
     */
    private void removeFolder(String filterId) {
        viewModel.getDataStringByPair("" + folder.getId(), filterId).observe(this, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource2) {
                if(resource2.isSuccess()){
                    TData<String> tData = resource2.data;
                    if(tData== null || tData.getResult() != 1){
                        return;
                    }
                }
            }
        });
    }

    private void updateSaveButton() {
        // Enabled when the name is non-empty and either this is a new folder, the name differs
        // from the saved one, or filters changed. For example, editing "Work" with the text
        // unchanged and no filter change leaves it grey and unclickable.
        if (nameEdit.getText().length() > 0 && (!(folder != null && TextUtils.equals(folder.getFolderName(), nameEdit.getText())) || filtersChanged)){
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setClickable(true);
        }else {
            rightButton.setTextColor(Color.parseColor("#b3b3b3"));
            rightButton.setClickable(false);
        }
    }

}
