/*
 * Shows the members of a class in a paged list, either to pick people (choice mode) or to browse
 * who has or has not finished a job. The arguments read in onActivityCreated decide the mode and
 * which loader runs: class members are fetched by offset, job students by page number, and when
 * the notice search screen hosts the fragment, keyword searches fill the list instead. Each loader
 * appends into the shared persons list behind the adapter, then sets the load-more footer and the
 * empty tip. Picks gather in selectedItems, the toolbar shows their count, and the picks go back
 * to the calling activity as a result.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.StudentClassMember;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.misavio.ui.HomeworkStudentsActivity;
import com.elnoren.mobile.misavio.ui.NoticePersonSearchActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.AppContext;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.util2.SharedPrefs;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.BaseFragment;
import app.verify.VerifyCallback;
import api.response.CourseRepository2;
import api.response.CourseRepository4;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import course.api.CourseApi;
import exception.message.ExceptionMessages;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import json.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class StudentSelectFragment extends BaseFragment {
    /**
     * Page size for all three loaders; bindList also treats a class-member page shorter than this
     * as the last one.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Request code for the search screen; onActivityResult passes its OK result on as this
     * fragment's own result.
     */
    public static final int REQUEST_CODE_SEARCH = 8345;
    public SwipeRecyclerView recyclerView;
    public StiffSearchBar searchBar;
    public TextView emptyTip;
    public View loadingView;
    public LoadMoreFooter loadMoreFooter;
    /**
     * When true the job-finished list URL is used and its count drives the finished figure;
     * otherwise the unfinished list is used.
     */
    public boolean finished;
    /**
     * Total students in the class, from the arguments; bindTListData subtracts allCount from it to
     * get the other group's count.
     */
    public int studentCount;
    public String courseId;
    public String clazzId;
    public String knowledgeId;
    public String jobId;
    /**
     * Choice mode lists class members for picking; without it, job students are listed and a tap
     * opens the person's profile.
     */
    public boolean choiceMode;
    public NoticeReaderAdapter adapter;
    /**
     * Backing list shared with the adapter; every loader appends to it, and a refresh in
     * bindTListData replaces it together with the adapter.
     */
    public List<ContactPersonInfo> persons = new ArrayList<>();

    /**
     * People picked in this session, matched by puid; it is handed to the adapter so rows can show
     * their state, and it is returned to the caller.
     */
    public ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();
    /**
     * People already chosen before this screen opened; isSelected checks taps against these.
     */
    public ArrayList<ContactPersonInfo> initialSelected = new ArrayList<>();
    public ArrayList<Clazz> selectedClazzes = new ArrayList<>();
    public CToolbar toolbar;
    /**
     * Compared with FROM_NOTICE: in that case nothing loads on start and load-more runs
     * searchStudents.
     */
    public int from;    //1:通知搜索
    /**
     * When set, the next job-student load asks for page 1 and bindTListData starts a fresh list;
     * it is cleared after each bind.
     */
    public boolean refresh;
    /**
     * A value of 1 hides the select-all action in the choice-mode toolbar.
     */
    public int showCheckAll = 0;
    public int allCount;//用于显示未交或已交的人数
    public String contrastFrom;

    public List<ContactPersonInfo> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Does nothing when no one is picked, so the done action never returns an empty result;
     * otherwise both the picked people and the classes go back with RESULT_OK.
     */
    public void confirmSelection() {
        if (selectedItems.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedItems", selectedItems);
        data.putExtra("selectedClazzItems", selectedClazzes);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Uses recyclerView, toolbar and searchBar, which onCreateView has already created, since
        // the fragment lifecycle runs it first.
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        choiceMode = args.getBoolean("choiceMode");
        // A missing key gives null, which leaves initialSelected empty.
        ArrayList<ContactPersonInfo> preselectedPersons = args.getParcelableArrayList("selectedItems");
        if (preselectedPersons != null) {
            initialSelected.addAll(preselectedPersons);
        }
        selectedClazzes = args.getParcelableArrayList("selectedClazzItems");
        finished = args.getBoolean("finished");
        studentCount = args.getInt("students");
        courseId = args.getString("courseid");
        clazzId = args.getString("clazzid");
        knowledgeId = args.getString("knowledgeid");
        jobId = args.getString("jobid");
        from = args.getInt("from");
        showCheckAll = args.getInt("showCheckAll");
        // Defaults to an empty string so the equals checks below cannot throw when the key is
        // missing.
        contrastFrom = args.getString("contrastFrom", "");

        recyclerView.setOnItemClickListener(itemClickListener);
        adapter = new NoticeReaderAdapter(getActivity(), persons);
        // When opened from "contrast", the adapter never shows selection, even in choice mode, and
        // the done action is hidden below.
        if (contrastFrom.equals("contrast")) {
            adapter.setSelectionMode(false);
        } else {
            adapter.setSelectionMode(choiceMode);
        }
        adapter.setSelectedPersons(selectedItems);
        adapter.setPreselectedPersons(initialSelected);
        recyclerView.setAdapter(adapter);
        toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099ff"));
        toolbar.getLeftAction2().setText("全选");
        // The toolbar shows only in choice mode outside the notice search; the done action starts
        // grey and disabled until updateToolbar sees a pick.
        if (choiceMode && from != FROM_NOTICE) {
            searchBar.hide();
            toolbar.setVisibility(View.VISIBLE);
            if (contrastFrom.equals("contrast")) {
                toolbar.getRightAction().setVisibility(View.GONE);
            } else {
                toolbar.getRightAction().setVisibility(View.VISIBLE);
            }
            if (showCheckAll == 1) {
                toolbar.getLeftAction2().setVisibility(View.GONE);
            } else {
                toolbar.getLeftAction2().setVisibility(View.VISIBLE);
            }
            toolbar.getTitleView().setText("班级成员");
            toolbar.getRightAction().setText(getString(R.string.comment_done));
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setEnabled(false);
        } else {
            searchBar.hide();
            toolbar.setVisibility(View.GONE);
            // Inside the notice search screen the host activity is told to set up its fragments,
            // and nothing loads here; the list waits for searchStudents.
            if (from == FROM_NOTICE) {
                ((NoticePersonSearchActivity) getActivity()).initFragments();
            }
        }
        if (from != FROM_NOTICE) {
            loadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request 26744 empties the list, so the next load starts again from the
        // first offset or page.
        if (requestCode == 26744 && resultCode == Activity.RESULT_OK) {
            persons.clear();
            adapter.notifyDataSetChanged();
            loadData();
        } else if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_homework_students, null);
        searchBar = new StiffSearchBar(getContext());
        recyclerView = view.findViewById(R.id.lvStudents);
        initLoadMore();
        // The search bar is the list's header; in class-member mode bindList shows it only once
        // members arrive.
        recyclerView.addHeaderView(searchBar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // After each scroll state change, re-checks whether the footer should offer more.
                checkLoadMore();
            }
        });

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchActivity();
            }
        });

        toolbar = view.findViewById(com.fanzhou.R.id.top);
        toolbar.setOnActionClickListener(toolbarListener);
        emptyTip = view.findViewById(R.id.tvNoDataTip);
        emptyTip.setText("暂无成员");
        loadingView = view.findViewById(R.id.viewLoading);
        return view;
    }

    /**
     * The footer is added as a footer view and also registered as the load-more view, with one
     * listener on both; it starts hidden until checkLoadMore decides.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFooter();
    }

    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // In notice search mode the next page comes from searchStudents with the last keyword,
            // and that method works out the page number itself.
            loadMoreFooter.showLoading();
            if (from != FROM_NOTICE) {
                loadData();
            } else {
                searchStudents(keyword);
            }
        }
    };

    private void openSearchActivity() {
        Intent intent = new Intent(getActivity(), NoticePersonSearchActivity.class);
        // Writes into the fragment's own arguments bundle before copying it as extras, so the
        // search screen gets the caller's arguments plus from set to FROM_NOTICE and the initial
        // picks.
        Bundle bundle = getArguments();
        bundle.putString("clazzid", clazzId);
        bundle.putString("courseid", courseId);
        bundle.putBoolean("choiceMode", choiceMode);
        bundle.putInt("from", FROM_NOTICE);
        bundle.putParcelableArrayList("selectedItems", initialSelected);
        bundle.putSerializable("selectedClazzItems", selectedClazzes);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_SEARCH);
    }

    private void loadData() {
        // Choice mode pages class members by offset; otherwise job students are paged by page
        // number.
        if (choiceMode) {
            loadClazzMembers();
        } else {
            loadHomeworkStudents();
        }
    }

    private void loadClazzMembers() {
        // The offset is the number of rows already held, e.g. 40 after two full pages, so each
        // call fetches the next PAGE_SIZE members.
        final int initialSize = persons != null ? persons.size() : 0;
        String url = String.format(ApiUrls.clazzPersonListUrl(), clazzId, initialSize, PAGE_SIZE);
        // The verify callback reruns this method after verification, which recomputes the offset
        // from the list as it is at that time.
        CourseRepository4.getInstance().loadContacts(url,
                this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        loadClazzMembers();
                    }
                }).observe(this, new Observer<Resource2<Result<List<ContactPersonInfo>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<List<ContactPersonInfo>>> resource) {
                if (resource.isLoading()) {
                    // The full-screen loading view shows only for a first load; later pages rely
                    // on the footer.
                    if (initialSize <= 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (resource.isSuccess()) {
                        bindList(resource.data.getData());
                    } else if (resource.isError()) {
                        ToastUtils2.showToast(getActivity(), ExceptionMessages.getErrorMessage(resource.error));
                    }
                }
            }
        });
    }

    private void loadHomeworkStudents() {
        // Page 1 when refreshing; otherwise the page comes from the list size: 0 rows give page 1,
        // 20 rows give page 2, and a partial last page adds one more.
        int page = 1;
        if (persons != null && !refresh) {
            int count = persons.size() / PAGE_SIZE + 1;
            if (persons.size() % PAGE_SIZE > 0) {
                count++;
            }
            page = count;
        }
        String url = finished ? String.format(ApiUrls.jobFinishedListUrl(),
                courseId, clazzId, knowledgeId, jobId, page, PAGE_SIZE)
                : String.format(ApiUrls.jobUnfinishedListUrl(), courseId, clazzId, knowledgeId, jobId,
                page, PAGE_SIZE);
        emptyTip.setVisibility(View.GONE);
        // Kept for the observer so that only a first-page load shows the full-screen loading view.
        final int initialPage = page;
        CourseRepository2.getInstance().loadContacts(url, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadHomeworkStudents();
            }
        }).observe(this, new Observer<Resource2<TListData<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TListData<ContactPersonInfo>> resource) {
                if (resource.isLoading()) {
                    if (initialPage <= 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (resource.isSuccess()) {
                        bindTListData(resource.data);
                    } else if (resource.isError()) {
                        ToastUtils2.showToast(getActivity(), ExceptionMessages.getErrorMessage(resource.error));
                    }
                }
            }
        });
    }

    private void bindTListData(TListData<ContactPersonInfo> listData) {
        // A zero count from the server keeps the earlier allCount instead of overwriting it.
        if (listData.getAllCount() > 0) {
            allCount = listData.getAllCount();
        }
        // Updates both tab counts on the host: with 30 students, finished set and allCount 12,
        // finished shows 12 and unfinished shows 18.
        if (getActivity() instanceof HomeworkStudentsActivity) {
            HomeworkStudentsActivity activity = (HomeworkStudentsActivity) getActivity();
            if (finished) {
                activity.updateFinishedCount(allCount);
                activity.updateUnfinishedCount(studentCount - allCount);
            } else {
                activity.updateUnfinishedCount(allCount);
                activity.updateFinishedCount(studentCount - allCount);
            }
        }

        // On refresh a new list and a new adapter are made, which replaces the adapter set up in
        // onActivityCreated along with its selection settings.
        if (persons == null || refresh) {
            persons = new ArrayList<>();
            adapter = new NoticeReaderAdapter(getActivity(), persons);
            recyclerView.setAdapter(adapter);
        }
        List<ContactPersonInfo> students = listData.getList();
        if (students != null) {
            for (ContactPersonInfo classMember : students) {
                // Tags each row with the current class id before it joins the list.
                classMember.setClassId(clazzId);
            }
            persons.addAll(students);
            // Runs over the whole list; rows already resized no longer hold the size token and are
            // left as they are.
            resizePics();
            adapter.notifyDataSetChanged();
        }
        if (persons.size() > 0) {
            emptyTip.setVisibility(View.GONE);
        } else {
            emptyTip.setVisibility(View.VISIBLE);
        }
        // More is offered only while fewer rows are held than allCount; the second argument of
        // loadMoreFinish tells the list whether more remain.
        if (persons.size() >= allCount) {
            recyclerView.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);
        } else {
            recyclerView.loadMoreFinish(false, true);
            loadMoreFooter.onLoadFinish(false, true);
        }
        // Clearing refresh makes the next load-more work out the page from the list size again.
        refresh = false;
        checkLoadMore();
    }

    private void checkLoadMore() {
        // Skips the check while a load is running, so the footer state does not change mid-load.
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItem = manager.findLastVisibleItemPosition();
            int firstItem = manager.findFirstVisibleItemPosition();
            // This is one less than the rows on screen: first 0 and last 9 give 9, so the footer
            // offers more once the adapter reports 11 or more items. A lastItem of -1 means
            // nothing is laid out, and the footer hides.
            int visibleCount = lastItem - firstItem;
            //当全部项数-1大于一屏显示的项数，即底部还有未显示的条目时
            if ((recyclerView.getAdapter().getItemCount() - 1) > visibleCount && lastItem != -1) {
                loadMoreFooter.showLoadMore();
            } else {
                loadMoreFooter.hideFooter();
            }
        }
    }

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Outside choice mode a tap opens the tapped person's profile, passing their uid as
            // puid.
            ContactPersonInfo info = (ContactPersonInfo) adapter.getItem(position);
            if (choiceMode) {
                // preselected persons cannot be toggled
                if (isSelected(info)) {
                    return;
                }
                toggleSelection(info);
            } else {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                intent.putExtra("puid", info.getUid());
                startActivity(intent);
            }
        }
    };
    public Handler handler = new Handler();
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar source, View view) {
            // The select-all pass applies the same allSelected state to every loaded row: when it
            // is false every missing row is added, and when it is true every row is removed; picks
            // not in the loaded list stay as they are.
            if (view == toolbar.getLeftAction2()) {
                if (persons != null) {
                    boolean wasAllSelected = allSelected;
                    for (ContactPersonInfo person : persons) {
                        // Each call can change allSelected through updateToolbar, so the flag is
                        // restored before each person and the whole pass acts on the same state.
                        allSelected = wasAllSelected;
                        toggleSelectionAllowed(person);
                    }
                }
                adapter.notifyDataSetChanged();
                updateToolbar();
            } else if (view == toolbar.getLeftAction()) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", selectedItems);
                intent.putExtra("selectedClazzItems", selectedClazzes);
                getActivity().setResult(10, intent);
                getActivity().onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                confirmSelection();
            }
        }
    };


    /**
     * With picks, the done action shows its text followed by the count, e.g. "(3)" for three, and
     * turns blue and enabled; with none it is grey and disabled.
     */
    private void updateToolbar() {
        if (toolbar.getRightAction() != null) {
            if (selectedItems.size() == 0) {
                toolbar.getRightAction().setText(getString(R.string.comment_done));
                toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
                toolbar.getRightAction().setEnabled(false);
            } else {
                toolbar.getRightAction().setText(getString(R.string.comment_done) + "(" + selectedItems.size() + ")");
                toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
                toolbar.getRightAction().setEnabled(true);
            }
            // The select-all label changes to cancel only when the pick count is non-zero and
            // equals the stored "count" preference; this also sets allSelected, which the
            // select-all pass reads.
            String count = SharedPrefs.getString(getContext(), "count", "0");
            if (toolbar.getLeftAction2() != null) {
                if (selectedItems.size() == 0 || selectedItems.size() != Integer.parseInt(count)) {
                    toolbar.getLeftAction2().setText(getString(com.fanzhou.R.string.public_select_all));
                    allSelected = false;
                } else {
                    toolbar.getLeftAction2().setText(getString(com.fanzhou.R.string.public_cancel_select_all));
                    allSelected = true;
                }
            }
        }

        // In notice search mode the host activity sets up its fragments again after every
        // selection change.
        if (from == FROM_NOTICE) {
            ((NoticePersonSearchActivity) getActivity()).initFragments();
        }
    }

    /**
     * True when the picks match the stored count; toggleSelectionAllowed reads it to choose
     * between adding and removing.
     */
    public boolean allSelected;

    /**
     * Removes the first pick with the same puid, or else appends, so this path never adds a person
     * twice.
     */
    private void toggleSelection(ContactPersonInfo info) {
        boolean found = false;
        for (ContactPersonInfo person : selectedItems) {
            if (person.getPuid().equals(info.getPuid())) {
                selectedItems.remove(person);
                found = true;
                break;
            }
        }
        if (!found) {
            selectedItems.add(info);
        }
        adapter.notifyDataSetChanged();
        updateToolbar();
    }

    /**
     * Unlike toggleSelection, this works in one direction only: with allSelected false it adds a
     * missing person and keeps one already present, and with it true it removes a present person
     * and never adds.
     */
    private void toggleSelectionAllowed(ContactPersonInfo info) {
        boolean found = false;
        for (ContactPersonInfo person : selectedItems) {
            if (person.getPuid().equals(info.getPuid())) {
                if (allSelected) {
                    selectedItems.remove(person);
                }
                found = true;
                break;
            }
        }
        if (!found) {
            if (!allSelected) {
                selectedItems.add(info);
            }
        }
        adapter.notifyDataSetChanged();
        updateToolbar();
    }

    private void resizePics() {
        if (persons == null) return;
        for (int i = 0; i < persons.size(); i++) {
            ContactPersonInfo p = persons.get(i);
            String url = p.getPic();
            // Swaps the 100x100 size token for a 60dp square in pixels; if dp2px gives 180, the
            // URL then carries psize=180_180c.
            if (url != null && url.contains("psize=100_100c")) {
                p.setPic(url.replace("psize=100_100c", "psize=" + DisplayUtils.dp2px(AppContext.getContext(), 60.0F) + "_" + DisplayUtils.dp2px(AppContext.getContext(), 60.0F) + "c"));
            }
        }
    }

    /**
     * Checks only initialSelected, by puid; people picked in this session do not count here.
     */
    public boolean isSelected(ContactPersonInfo info) {
        if (initialSelected != null && !initialSelected.isEmpty()) {
            for (ContactPersonInfo p : initialSelected) {
                if (p.getPuid().equals(info.getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Last search term; a different term resets page, so the next search starts at page 1.
     */
    public String keyword;
    public int page;  //加载的页数

    public void searchStudents(String keyword) {
        if (!StringUtils3.isEqual(this.keyword, keyword)) {
            page = 0;
        }
        this.keyword = keyword;
        // Page 0 asks for page 1, and otherwise the next page is asked for, e.g. after page 2 is
        // bound, load-more asks for page 3.
        int page0 = page;
        if (page0 < 1) {
            page0 = 1;
        } else {
            page0 += 1;
        }

        String url = ApiUrls.classDetailHistoryStudentUrl(clazzId, courseId, keyword, -1L, page0, PAGE_SIZE, 0);
        // parseStudents reads the response body, so the result holds a ListData of
        // StudentClassMember rows.
        ApiClients.builder().converter(new ResponseConverter<Result<ListData>>() {
            @Override
            public Result<ListData> convert(ResponseBody body) throws IOException {
                String strJson = body.string();
                return parseStudents(strJson);
            }
        }).baseUrl(ServerUrls.mooc1ApiUrl).create(CourseApi.class).fetchResultList(url).observe(this, new Observer<Resource2<Result<ListData>>>() {

            @Override
            public void onChanged(@Nullable Resource2<Result<ListData>> dataResource) {

                if (dataResource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (dataResource.isSuccess()) {

                    loadingView.setVisibility(View.GONE);

                    if (dataResource.data != null) {
                        // Status 1 binds the rows; otherwise the server's message is shown as a
                        // toast. Null data, from an empty or unparsable body, only hides the
                        // loading view.
                        if (dataResource.data.getStatus() == 1) {
                            bindListData(dataResource.data != null ? dataResource.data.getData() : null);
                        } else {
                            ToastUtils2.showText(getContext(), dataResource.data.getMessage());
                        }
                    }
                } else if (dataResource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    private Result<ListData> parseStudents(String response) {
        // Returns null for an empty body or any JSON error, and the observer then has nothing to
        // bind.
        if (StringUtils3.isEmpty(response)) return null;
        Result<ListData> result = new Result<>();
        result.setRawData(response);
        try {
            JSONObject json = new JSONObject(response);
            // A "result" of 1 means success with rows under "data"; anything else keeps "msg" and
            // sets status 0. The raw text is kept in both cases.
            int resultId = json.optInt("result");
            if (resultId == 1) {
                String dataJson = json.optString("data");
                ParameterizedType type = DataParser.type(ListData.class, StudentClassMember.class);
                ListData data = (ListData) JsonParser.getInstance().fromJson(dataJson, type);
                result.setData(data);
                result.setStatus(1);
            } else {
                result.setMessage(json.optString("msg"));
                result.setStatus(0);
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    private void bindListData(ListData listData) {
        // Converts the search rows: uid becomes puid and img becomes pic.
        List<ContactPersonInfo> students = new ArrayList();
        if (listData != null) {
            if (listData.getList() != null) {
                List<StudentClassMember> temp = listData.getList();
                for (StudentClassMember member : temp) {
                    ContactPersonInfo student = new ContactPersonInfo();
                    student.setName(member.getName());
                    student.setPuid(member.getUid());
                    student.setPic(member.getImg());
                    students.add(student);
                }
            }
            // The page is taken from the response, so page 1 replaces the list while later pages
            // append.
            page = listData.getPage();
            if (page <= 1) {
                persons.clear();
            }
            persons.addAll(students);
            adapter.notifyDataSetChanged();

            // Stops offering more once the returned page reaches pageCount, and only in that case
            // sets the empty tip.
            if (page >= listData.getPageCount()) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
                if (persons.isEmpty()) {
                    emptyTip.setVisibility(View.VISIBLE);
                } else {
                    emptyTip.setVisibility(View.GONE);
                }
            } else {
                //显示更多加载、
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }

            checkLoadMore();
        }
    }

    /**
     * A null list does nothing; an empty list adds no rows but still ends the load.
     */
    private void bindList(List<ContactPersonInfo> list) {
        if (list != null) {
            if (list.size() != 0) {
                for (ContactPersonInfo classMember : list) {
                    classMember.setClassId(clazzId);
                }
                persons.addAll(list);
                adapter.notifyDataSetChanged();
                searchBar.show();
            }
            // A short page ends paging: 7 rows stop it, while exactly 20 still offer more, and the
            // next call may then return 0 rows.
            if (list.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
                if (persons.isEmpty()) {
                    emptyTip.setVisibility(View.VISIBLE);
                } else {
                    emptyTip.setVisibility(View.GONE);
                }
            } else {
                //显示更多加载、
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            checkLoadMore();
        }
    }

    /**
     * Value of from when the notice search screen hosts this fragment, where keyword searches
     * supply the data.
     */
    public static final int FROM_NOTICE = 1;
}
