/*
 * Shows the members of a class in a paged, pull-to-load list, and either opens a member's profile
 * or, in select-member mode, picks one and returns to the caller. The plain list comes from
 * loadPersonPage, which fetches one page on a background task, turns uid, name and img into
 * ContactPersonInfo rows and appends them to dataList, the same list the adapter was built on.
 * Keyword search takes a separate path: startSearchLoader restarts a DataLoader, parseRawResult
 * fills its Result off the main thread, and handleListResult appends the rows. Plain paging tracks
 * its page in currentPage and search tracks its page in loaderPage, while totalCount from the
 * latest response decides whether the list offers another page.
 */
package app.contacts.select;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.misavio.common.model.StudentClassMember;
import com.elnoren.misavio.common.model.TeacherListData;
import com.elnoren.study.contacts.ui.MyCourseFPersonSearchActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.PullToRefreshAndLoadListView;

import app.base2.Codes;
import app.base2.SearchListViewFragment;
import app.base2.ThreadPools;
import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import contacts.api.ClassApi;
import contacts.api.ClassUrls;
import contact.repository.AttentionManager;
import app.contacts.viewmodel.ResponseViewModel;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.net.util.HttpHelper;
import app.registry.ServiceRegistry;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassMemberFragment extends SearchListViewFragment {

    public static final int REQUEST_SEARCH = 1;//搜索页面
    public static final int REQUEST_REFRESH = 3;  //验证好友页面返回刷新
    public static final int PAGE_SIZE = 20;  //每页加载数量
    /**
     * Single loader id shared by every search request; startSearchLoader destroys it before each
     * init so new arguments take effect.
     */
    public static final int LOADER_ID_LIST = 0xFB02;
    public static final int REQUEST_PICK_PERSON = 5;
    public static final int REQUEST_NAVIGATOR = 0xFF01;

    /**
     * Page number last reported by the server's "page" field for the plain list; it is written on
     * the background thread in loadPersonPage and read when building the next load-more request.
     */
    public int currentPage; //当前页

    /**
     * The "allCount" of the latest response from either path; once dataList reaches it, the list
     * stops offering more pages.
     */
    public int totalCount = 0;  //数据总条数

    /**
     * The adapter holds this exact list, so every path clears and appends it in place rather than
     * replacing it.
     */
    public List<ContactPersonInfo> dataList;// 联系人存放的实体类列表
    public List<ContactPersonInfo> persons;
    /**
     * Created on the thread that builds the fragment; background code posts toasts and view
     * changes through it.
     */
    public Handler handler = new Handler();
    public FriendListAdapter2 adapter; // 联系人的适配器
    /**
     * Read from the Codes.EXTRA_FROM argument; a value equal to Codes.FROM_SELECT_MEMBER makes a
     * row tap pick that person instead of opening their profile.
     */
    public int mode;
    /**
     * Keeps the tapped person's name while fetchResponse waits for its reply, because
     * parseResponse builds the picked person from the reply's uid plus this name.
     */
    public String pendingName = "";
    public ResponseViewModel viewModel;
    public Clazz clazz;
    /**
     * Team teachers are appended here by handleTeacherData and are never cleared in this class, so
     * the header count is the size of this list.
     */
    public List<StudentClassMember> teamTeachers = new ArrayList<>();
    public AttentionManager presenter;
    /**
     * Page last reported to the search path, kept apart from currentPage; 0 means the next search
     * asks for page 1.
     */
    public int loaderPage = 0;
    public String searchKeyword = "";

    /**
     * Runs on the loader's worker thread before onLoadFinished, so the Result arrives on the main
     * thread already parsed.
     */
    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_ID_LIST) {
                parseRawResult(result);
            }
        }
    };
    public static Executor executor = ThreadPools.getExecutor();
    public List<FriendFlowerData> friendFlowers = new ArrayList<>();//用于存储好友鲜花对象

    /**
     * 获取班级教师团队
     */
    private void loadTeacherList() {
        // The converter reads the raw body and hands it to parseTeacherList, so the observer
        // receives a TeacherListData whose result is set to 1 or 0 by that parser.
        ClassApi api = ApiClients.getInstance().withConverter(new ResponseConverter<TeacherListData>() {
            @Override
            public TeacherListData convert(ResponseBody body) throws IOException {
                String json = body.string();
                return parseTeacherList(json);
            }
        }).withBaseUrl(ServerUrls.API_HOST).create(ClassApi.class);
        // Loading shows the spinner; success with result 1 builds the teacher rows, other results
        // go straight to the member list, and an error only hides the spinner without loading
        // members.
        api.getClassTeachers(clazz.course.id, clazz.id).observe(this, new Observer<Resource2<TeacherListData>>() {
            @Override
            public void onChanged(@Nullable Resource2<TeacherListData> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    TeacherListData data = resource.data;
                    if (data != null) {
                        if (data.getResult() == 1) {
                            handleTeacherData(data);
                        } else {
                            loadPersonPage(false);
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() is dereferenced directly, so this fragment must be created with an
        // arguments Bundle.
        clazz = getArguments().getParcelable("clazz");
        mode = getArguments().getInt(Codes.EXTRA_FROM, 0);
        presenter = new AttentionManager(activity);//创建关注处理类
        if (clazz != null)
            titleBar.titleView.setText(clazz.name + "(" + clazz.studentcount + ")");
        else
            titleBar.titleView.setText("班级成员");
        dataList = new ArrayList<>();
        persons = new ArrayList<>();
        adapter = new FriendListAdapter2(activity, dataList);
        adapter.setAttentionManager(presenter);

        adapter.setOnFriendActionListener(new FriendListAdapter2.OnFriendActionListener() {
            @Override
            public void onFriendAction(ContactPersonInfo person, boolean isFriend) {
                // Opens the friend screen with the negated friend flag; an OK result comes back
                // under REQUEST_REFRESH and only redraws the adapter.
                ValidateFriendActivity.startByPid(activity, REQUEST_REFRESH, person.getPuid(), !isFriend);
            }
        });
        listView.setAdapter(adapter);
        listView.onRefreshComplete();

        reloadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reload button empties dataList in place, so the adapter keeps holding the
                // list created in onActivityCreated.
                dataList.clear();
                reloadView.setVisibility(View.GONE);
                if (persons != null && persons.size() > 0) {  //数据清空
                    persons.clear();
                }
                loadPersonPage(false);
            }
        });

        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                // The next page is requested after a 50 ms delay, and an active keyword keeps
                // paging through the search loader rather than the plain list.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(searchKeyword)) {
                            startSearchLoader(searchKeyword);
                        } else {
                            loadPersonPage(true);
                        }
                    }
                }, 50);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
                // In select-member mode the tap starts fetchResponse, whose reply leads to
                // validateFriend and then to REQUEST_PICK_PERSON.
                if (mode == Codes.FROM_SELECT_MEMBER) {
                    pendingName = person.getName();
                    fetchResponse(activity, person.getPuid());
                } else {
                    ServiceRegistry.getUserService().openUserProfile(getActivity(), null, person.getPuid());
                }
            }
        });
        // Only when no listener is set does this fragment wire its own search entry and load page
        // one itself.
        if (listener == null) {
            setupSearchBar();
            searchBar.setOnClickListener(new View.OnClickListener() { // 课程成员搜索窗口
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyCourseFPersonSearchActivity.class);
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }
                    intent.putExtras(args);
                    // Forwards this fragment's own arguments so the search screen knows the same
                    // class.
                    startActivityForResult(intent, REQUEST_SEARCH);
                }
            });
            loadPersonPage(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH) { // 课程成员搜索
            if (resultCode == Activity.RESULT_OK) {
                // A person picked on the search screen is passed back unchanged, and this activity
                // closes with it.
                activity.setResult(resultCode, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_PICK_PERSON) {
            if (resultCode == Activity.RESULT_OK) {
                // Picking finishes the activity with an empty OK intent, so the caller gets no
                // data from this path.
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_NAVIGATOR) {
            if (resultCode == Activity.RESULT_OK) {
                // Only OK results for this request code are forwarded to the course service.
                ServiceRegistry.getCourseService().onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_REFRESH && resultCode == Activity.RESULT_OK) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The attention manager is released before the fragment's own teardown.
        presenter.release();
        super.onDestroy();
    }

    /**
     * 获取数据请求
     */
    private void loadPersonPage(boolean isLoadMore) {
        // Load-more keeps the rows already shown and hides the full-screen spinner; a fresh load
        // shows it and empties dataList first.
        if (isLoadMore) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            if (dataList != null && dataList.size() > 0) {  //数据清空
                dataList.clear();
            }
        }

        // Page numbers start at 1: with currentPage 0 (fresh fragment) this asks for page 1, and
        // after the server reported page 2 it asks for page 3. A non-load-more call always asks
        // for page 1.
        int targetPage = !isLoadMore || currentPage < 1 ? 1 : currentPage + 1;

        String url = "";
        if (clazz != null) {
            // A comeFrom of 1 selects the student member URL; any other value, including the
            // default, selects the teacher URL. With no clazz the URL stays empty.
            if (clazz.comeFrom == 1) {
                url = ClassUrls.getStudentPersonsUrl(clazz.course.id, clazz.id, -1L, targetPage, PAGE_SIZE, "0");
            } else {
                url = ClassUrls.getTeacherPersonsUrl(clazz.course.id, clazz.id, -1L, targetPage, PAGE_SIZE, "0");
            }
        }
        final String uri = url;
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ContactPersonInfo>>() {
            @Override
            public List<ContactPersonInfo> doInBackground() {
                try {
                    String response = HttpHelper.fetchString(uri);
                    // An empty body shows an error toast on the main thread and yields null, which
                    // onComplete treats as an empty page.
                    if (TextUtils.isEmpty(response)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils2.showText(activity, R.string.exception_data_get_error);
                                reloadView.setVisibility(View.GONE);
                            }
                        });
                        return null;
                    }

                    JSONObject dataObj = new JSONObject(response);
                    // Any result other than 1, or a parse exception such as a missing "data"
                    // object, also ends in a null return.
                    int result = dataObj.optInt("result", 0);
                    if (result == 1) {
                        JSONObject dataJson = dataObj.optJSONObject("data");
                        List<ContactPersonInfo> tempList = new ArrayList<>();
                        totalCount = dataJson.optInt("allCount", 0);
                        JSONArray arr = dataJson.optJSONArray("list");
                        JSONObject tempObj;
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                tempObj = arr.optJSONObject(i);
                                ContactPersonInfo tempPerson = new ContactPersonInfo();
                                tempPerson.setPuid(tempObj.optString("uid"));
                                tempPerson.setName(tempObj.optString("name"));
                                tempPerson.setPic(tempObj.optString("img"));
                                tempList.add(tempPerson);
                            }
                        }
                        // Read after the rows are parsed, so currentPage only advances when a page
                        // succeeds.
                        currentPage = dataJson.optInt("page", 0);
                        return tempList;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }).observe(this, new TaskCallback<List<ContactPersonInfo>>() {
            @Override
            public void onComplete(List<ContactPersonInfo> persons) {
                loadingView.setVisibility(View.GONE);
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                // An empty or failed page shows the no-data tip and hides the search bar only
                // when dataList holds no rows.
                if (persons == null || persons.isEmpty()) {
                    // A failed or empty load-more leaves the rows already shown in place and just
                    // redraws.
                    if (dataList.isEmpty()) {
                        noDataTipView.initTip();
                        noDataTipView.setVisibility(View.VISIBLE);
                        noDataTipView.setTipText("暂无数据");
                        searchBar.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
                noDataTipView.initTip();
                noDataTipView.setVisibility(View.GONE);
                dataList.addAll(persons);
                adapter.notifyDataSetChanged();
                // With allCount 45 and 20 per page, pages 1 and 2 give 40 rows and keep paging on,
                // and page 3 adds 5, reaching 45 and turning paging off.
                if (dataList.size() >= totalCount) {
                    listView.setHasMoreData(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Finishing the load-more footer is posted 50 ms later in both
                            // branches, after setHasMoreData has been applied.
                            listView.onLoadComplete(true, null);
                        }
                    }, 50);
                } else {
                    listView.setHasMoreData(true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onLoadComplete(true, null);
                        }
                    }, 50);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On error the rows and paging state stay as they were; only the spinner and pull
                // indicator are reset.
                loadingView.setVisibility(View.GONE);
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
            }

        });
    }


    private TeacherListData parseTeacherList(String json) {
        TeacherListData data = new TeacherListData();
        // An empty body returns a fresh TeacherListData without setting its result.
        if (StringUtils3.isEmpty(json)) {
            return data;
        }

        try {
            JSONObject responseJson = new JSONObject(json);

            int result = responseJson.optInt("result");
            if (result == 1) {
                String dataStr = responseJson.optString("data");
                // Only the "data" member is mapped onto TeacherListData, and result is then set to
                // 1 so the observer can tell success from failure.
                data = JsonParser.getInstance().fromJson(dataStr, TeacherListData.class);
                data.setResult(1);
            }else {
                data.setResult(0);}
        } catch (Exception e) {
            // On an exception the data is returned as it stood when parsing stopped.
            e.printStackTrace();
        }
        return data;
    }

    private void startSearchLoader(String searchText) {
        // initLoader reuses an existing loader with the same id, so it is destroyed first to make
        // the new URL and page take effect.
        getLoaderManager().destroyLoader(LOADER_ID_LIST);
        // loaderPage 0 gives page 1; after the server reports page 2 the next request asks for
        // page 3.
        int targetPage = loaderPage < 1 ? 1 : loaderPage + 1;
        String url;
        // clazz is dereferenced here without a check, so search needs a class argument.
        if (clazz.comeFrom == 1) {
            url = ClassUrls.getClassDetailUrl(clazz.id, clazz.course.id, searchText, -1L, targetPage, PAGE_SIZE);
        } else {
            url = ClassUrls.getTeacherClassDetailUrl(clazz.id, clazz.course.id, searchText, -1L, targetPage, PAGE_SIZE);
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        // Only the first search page shows the full-screen spinner; later pages rely on the list
        // footer.
        if (targetPage == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        getLoaderManager().initLoader(LOADER_ID_LIST, args, new SearchLoaderCallbacks());
    }

    public void search(String keyword) {
        // An empty keyword is ignored and the previous keyword and rows stay as they are.
        if (StringUtils3.isEmpty(keyword)) return;
        searchKeyword = keyword;
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        // Resetting to 0 makes startSearchLoader request page 1 for the new keyword.
        loaderPage = 0;
        startSearchLoader(keyword);
    }

    @Override
    public void setKeyword(String keyword) {
        // Every keyword pushed through the base class starts a fresh search here.
        super.setKeyword(keyword);
        search(keyword);
    }

    private void validateFriend(ContactPersonInfo person) {
        Bundle args = getArguments();
        // Without arguments nothing is picked; otherwise the course service receives the person
        // and the original arguments, and replies under REQUEST_PICK_PERSON.
        if (args == null) {
            return;
        }
        ServiceRegistry.getCourseService().pickMember(getActivity(), this, person, args, REQUEST_PICK_PERSON);
    }

    private void handleTeacherData(TeacherListData teacherData) {
        // Without team teacher data this falls through to the plain member load.
        if (teacherData == null || teacherData.getTeamTeacherData() == null) {
            loadPersonPage(false);
            return;
        }

        if (teacherData.getTeamTeacherData() != null) {
            teamTeachers.addAll(teacherData.getTeamTeacherData());
            if (teamTeachers != null && teamTeachers.size() > 0) {
                ContactPersonInfo teacherTitles = new ContactPersonInfo();
                // The first added row is a marker of type 19 whose count is the number of team
                // teachers, followed by one row per teacher.
                teacherTitles.setType(19);
                teacherTitles.setResCount(teamTeachers.size());
                dataList.add(teacherTitles);

                for (int i = 0; i < teamTeachers.size(); i++) {
                    ContactPersonInfo teacher = new ContactPersonInfo();
                    teacher.setPuid(teamTeachers.get(i).getUserId());
                    teacher.setName(teamTeachers.get(i).getName());
                    teacher.setPic(teamTeachers.get(i).getImg());
                    dataList.add(teacher);
                }

            }
        }

        // Page one of the member list is requested after the teacher rows have been added.
        loadPersonPage(false);
    }

    /**
     * Fills status, data or message on the Result in place. An empty body leaves the Result
     * untouched, and a parse exception sets the status to 0.
     */
    private void parseRawResult(Result result) {
        // Called from loadCompleteListener on the loader's worker thread, before handleListResult
        // runs on the main thread.
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            return;
        }

        try {
            JSONObject responseJson = new JSONObject(json);
            // A missing "result" reads as 0 and takes the failure branch with the "msg" text.
            int status = responseJson.optInt("result");
            result.setStatus(status);
            if (status == 1) {
                String dataString = responseJson.optString("data");
                ParameterizedType target = DataParser.type(ListData.class, StudentClassMember.class);
                result.setData((ListData<StudentClassMember>) JsonParser.getInstance().fromJson(dataString, target));
                // A null parse becomes an empty ListData, so a status of 1 always brings data that
                // handleListResult can read.
                if (result.getData() == null) {
                    result.setData(new ListData<StudentClassMember>());
                }
            } else {
                result.setMessage(responseJson.optString("msg"));
            }
        } catch (Exception e) {
            result.setStatus(0);
        }
    }

    public void fetchResponse(final Context context, final String targetUid) {
        // Each tap creates a new view model and observer, and the reply is handled against
        // pendingName as it stands when it arrives.
        viewModel = new ResponseViewModel();
        final ResponseResult response = new ResponseResult();
        viewModel.request(targetUid).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult responseResult) {
                // A non-null reply is parsed and may lead to picking the person; a null reply only
                // marks the local response as failed.
                if (responseResult != null) {
                    String rawData = responseResult.getRawData();
                    parseResponse(context, rawData, response);
                } else {
                    response.setResult(0);
                    response.setMsg("操作失败");
                }
            }
        });
    }

    private void parseResponse(Context context, String rawData, ResponseResult response) {
        // A blank reply marks failure and picks nobody.
        if (StringUtils3.isBlank(rawData)) {
            response.setResult(0);
            return;
        }

        try {
            JSONObject json = new JSONObject(rawData);
            int result = json.optInt("result");
            response.setResult(result);
            if (result == 1) {
                // On success the "data" string becomes the person's uid; an empty value picks
                // nobody even though result is 1.
                String data = json.optString("data", "");
                if (!TextUtils.isEmpty(data)) {
                    ContactPersonInfo personInfo = new ContactPersonInfo();
                    personInfo.setUid(data);
                    personInfo.setName(pendingName);
                    validateFriend(personInfo);
                }
            } else {
                // Failures read their text from "errorMsg", unlike the search path, which reads
                // "msg".
                response.setMsg(json.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleListResult(Result result) {
        // A status of 1 is set only by parseRawResult, which then guarantees non-null data.
        if (result.getStatus() == 1) {
            loadingView.setVisibility(View.GONE);
            ListData<StudentClassMember> listData = (ListData<StudentClassMember>) result.getData();
            // The server's page and allCount drive the next search page and the has-more check.
            loaderPage = listData.getPage();
            totalCount = listData.getAllCount();
            List<StudentClassMember> dataes = listData.getList();
            List<ContactPersonInfo> personss = new ArrayList<>();

            if (personss.size() > 0) {  //数据清空
                personss.clear();
            }
            if (dataes != null && dataes.size() > 0) {
                for (int i = 0; i < dataes.size(); i++) {
                    ContactPersonInfo info = new ContactPersonInfo();
                    info.setPuid(dataes.get(i).getUid());
                    info.setName(dataes.get(i).getName());
                    info.setPic(dataes.get(i).getImg());
                    personss.add(info);
                }
            }

            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
            // Unlike loadPersonPage, an empty search page shows the no-data tip even when earlier
            // rows remain, and it resets loaderPage and stops paging.
            if (personss.isEmpty()) {
                loaderPage = 0;
                listView.setHasMoreData(false);
                noDataTipView.initTip();
                noDataTipView.setVisibility(View.VISIBLE);
                noDataTipView.setTipText("暂无数据");
                adapter.notifyDataSetChanged();
                return;
            }
            noDataTipView.initTip();
            noDataTipView.setVisibility(View.GONE);
            dataList.addAll(personss);
            adapter.notifyDataSetChanged();
            // The same threshold as the plain list: paging continues only while dataList holds
            // fewer rows than allCount.
            if (dataList.size() >= totalCount) {
                listView.setHasMoreData(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onLoadComplete(true, null);
                    }
                }, 50);
            } else {
                listView.setHasMoreData(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onLoadComplete(true, null);
                    }
                }, 50);
            }
        } else {
            loadingView.setVisibility(View.GONE);
            // The toast shows the "msg" text stored by parseRawResult.
            ToastUtils2.showToast(getActivity(), result.getMessage());
        }
    }

    /**
     * Connects the search loader to this fragment: it creates the DataLoader from the URL
     * arguments and sends the finished Result to handleListResult.
     */
    public class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            // The loader is destroyed as soon as it delivers, so a finished search is not
            // delivered again to a later callback.
            getLoaderManager().destroyLoader(loader.getId());

            if (loader.getId() == LOADER_ID_LIST) {
                handleListResult(result);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {

        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            Loader<Result> loader = null;
            if (id == LOADER_ID_LIST) {
                // DataLoader receives the Bundle holding "apiUrl", and the listener attached here
                // parses its result in the background.
                loader = new DataLoader(getActivity(), args);
                ((DataLoader) loader).setOnCompleteListener(loadCompleteListener);
            }
            return loader;
        }
    }
}
