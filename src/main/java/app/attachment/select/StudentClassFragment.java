/*
 * Shows the members of one course class in a single list: teachers, assistants and students, in
 * three sections, plus a footer that loads more students. After the views are built, the class is
 * read from the arguments and teachers and students are fetched from the server. Each server
 * response is appended to or replaces the three member lists, which the adapter shares, and then
 * the adapter is refreshed. Students are paged with a page number and a per-sort cursor that the
 * server returns. In search mode there is no title bar and no first load; results arrive only
 * through searchStudents.
 */
package app.attachment.select;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.misavio.aphone.ui.course.CourseGroupChatLabel;
import com.elnoren.misavio.aphone.ui.course.StudentClassSearchActivity;
import com.elnoren.misavio.common.model.ClassStudentListData;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.StudentClassMember;
import com.elnoren.misavio.common.model.TeacherListData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.widget.ListFooter;

import app.course.data.ClassPersonApi;
import app.course.data.WebLauncher;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.base2.Codes;
import app.verify.VerifyCallback;
import app.iclass.sync.BaseGroupAdapter;
import app.base.BaseFragment;
import app.flower.petal.UserFlowerManager;
import app.peltemex.PelteMexPopup;
import app.video.upload.ConversationManager;
import app.video.upload.GroupCreator;
import app.async.TaskCallback;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;
import app.net.http2.StringUtils3;
import app.resource.table.CourseResourceCache;
import api.response.CourseRepository;
import json.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 课程班级Fragment
 */
public class StudentClassFragment extends BaseFragment {

    /**
     * Values for the "from" argument; FROM_CHAT has the same value as FROM_SEARCH, so every check
     * against FROM_SEARCH matches it as well.
     */
    public static final int FROM_CLASS = 0;
    public static final int FROM_SEARCH = 1;
    public static final int FROM_CHAT = 1;

    //title
    private View titleBar;
    private TextView titleText;
    private Button leftButton;

    // 班级人员列表
    private RecyclerView memberList;
    private View loadingView;
    private TextView emptyTip;

    /**
     * The adapter holds references to the three member lists below, so each change to those lists
     * must be followed by a notifyDataSetChanged call.
     */
    private StudentMemberAdapter adapter;
    private ListFooter footer;

    // 课程班级
    private Clazz clazz;

    private UserFlowerManager flowerLoader;
    private CourseGroupChatLabel chatLabel;
    /**
     * Holds the last page number returned by the server, not the next one to request; 0 means
     * nothing has loaded yet.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * One cursor per sort mode: each holds the last class-person id of the most recent page loaded
     * in that mode, and an empty value makes the request send "0".
     */
    private String numberCursor = "";
    private String scoreCursor = "";
    private String scoreDescCursor = "";
    private PelteMexPopup sortPicker;
    private int sortMode = 2; // 0:score 1:score desc 2:number
    /**
     * The first element of each section list, when present, is a type 1 placeholder row rather
     * than a real member.
     */
    private List<StudentClassMember> teacherMembers = new ArrayList<>();
    private List<StudentClassMember> assistantMembers = new ArrayList<>();
    private List<StudentClassMember> studentMembers = new ArrayList<>();
    /**
     * The server's total student count, reported to the adapter through getStudentCount.
     */
    private int totalCount;
    private String searchKeyword;
    /**
     * Read in onCreateView, before initView, because initView and loadArguments both branch on it.
     */
    private int fromMode = 0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The "from" argument is read before initView because the search header is added only
        // outside search mode.
        View rootView = inflater.inflate(R.layout.layout_student_class, container, false);
        fromMode = getArguments() != null ? getArguments().getInt("from", 0) : 0;
        initView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void openMemberChat(StudentClassMember member) {
        WebLauncher webLauncher = WebLauncher.getInstance();
        // Looks up the current account's person id for this class in the local cache and adds it
        // to the study-info URL for the chosen member.
        String p = CourseResourceCache.getInstance(getContext()).getPersonId(AccountManager.getInstance().getAccount().getUid(), clazz.id);
        String url = ApiUrls.studyInfoUrl(clazz.id, clazz.course.id, member.getUid(), "", p);
        webLauncher.openUrl((Context) getActivity(), "", 2, url);
    }

    /**
     * The option strings are matched back by text in showSortDialog, so they must stay identical
     * to the resource strings used there.
     */
    private List<String> getSortOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.class_student_sort_by_number));
        options.add(getResources().getString(R.string.class_student_sort_by_score));
        options.add(getResources().getString(R.string.class_student_sort_by_score_desc));
        return options;
    }

    /**
     * Creates the flower manager once; its change listener refreshes the whole list. With from 0
     * it collects teacher and assistant user ids, and with any other value it collects student
     * uids; placeholder rows are skipped in both cases.
     */
    public void loadFlowers(int from) {
        if (flowerLoader == null) {
            flowerLoader = new UserFlowerManager(getActivity(), getLoaderManager());
            flowerLoader.setListener(new UserFlowerManager.ChangeListener() {
                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> puids = new ArrayList<>();
        if (from == 0) {
            List<String> puid1 = getTeacherAndAssistantUids();
            if (puid1 != null) {
                puids.addAll(puid1);
            }
        } else {
            List<String> uids = getStudentUids();
            if (uids != null) {
                puids.addAll(uids);
            }
        }
    }

    /**
     * Students are keyed by getUid, while teachers and assistants use getUserId, which matches the
     * id chosen in findFlower and in onMemberAction.
     */
    private List<String> getStudentUids() {
        List<String> uids = new ArrayList<>();
        for (StudentClassMember student : studentMembers) {
            if (student.getType() != 1) {
                uids.add(student.getUid());
            }
        }
        return uids;
    }

    private List<String> getTeacherAndAssistantUids() {
        List<String> uids = new ArrayList<>();
        for (StudentClassMember teacher : teacherMembers) {
            if (teacher.getType() != 1) {
                uids.add(teacher.getUserId());
            }
        }
        for (StudentClassMember teacher : assistantMembers) {
            if (teacher.getType() != 1) {
                uids.add(teacher.getUserId());
            }
        }
        return uids;
    }

    private void initView(View viewRoot) {
        titleBar = viewRoot.findViewById(R.id.viewTitleBar);
        titleText = viewRoot.findViewById(R.id.tvTitle);
        leftButton = viewRoot.findViewById(R.id.btnLeft);

        memberList = viewRoot.findViewById(R.id.rvMembers);
        memberList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each change in scroll state re-checks whether the footer should allow loading more.
        memberList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                loadMoreIfNeeded();
            }
        });
        loadingView = viewRoot.findViewById(R.id.pbWait);

        titleText.setText(R.string.clazz);
        leftButton.setOnClickListener(new BackClickListener());

        // member list adapter
        adapter = new StudentMemberAdapter(getContext(), teacherMembers, assistantMembers, studentMembers);
        adapter.setFooterCallback(footerResetListener);
        adapter.setListener(memberListener);

        // The search bar header is added only outside search mode; it must be added before
        // setAdapter and before the footer.
        if (fromMode != FROM_SEARCH) {
            setupSearchBar();
        }
        setupFooter();
        memberList.setAdapter(adapter);

        // Looked up last, but it is used only in updateSearchEmptyState, which runs after a server
        // response.
        emptyTip = viewRoot.findViewById(R.id.tvMessageTip);

    }

    /**
     * Resets page to 0 so that the next request asks for page 1 and the response clears the
     * student list.
     */
    private void setSortMode(int sortMode) {
        this.sortMode = sortMode;
        page = 0;
        loadStudents();
    }

    private void loadStudents() {
        // Turns the last loaded page into the next page to request: page 0 requests 1, and after
        // the server returns page 2 the next request is for 3.
        int p = (page < 1 ? 1 : page + 1);
        String url = null;
        // Sort modes 0 and 1 both use the score URL, with the mode passed through; any other value
        // uses the number-ordered student URL.
        if (sortMode == 0) {
            if (!StringUtils3.isEmpty(scoreCursor)) {
                url = ApiUrls.classPersonOrderScore2Url(clazz.course.id, clazz.id, -1, p, pageSize, scoreCursor, sortMode);
            } else {
                url = ApiUrls.classPersonOrderScore2Url(clazz.course.id, clazz.id, -1, p, pageSize, "0", sortMode);
            }
        } else if (sortMode == 1) {
            if (!StringUtils3.isEmpty(scoreDescCursor)) {
                url = ApiUrls.classPersonOrderScore2Url(clazz.course.id, clazz.id, -1, p, pageSize, scoreDescCursor, sortMode);
            } else {
                url = ApiUrls.classPersonOrderScore2Url(clazz.course.id, clazz.id, -1, p, pageSize, "0", sortMode);
            }
        } else {
            if (!StringUtils3.isEmpty(numberCursor)) {
                url = ApiUrls.classPersonStudentUrl(clazz.course.id, clazz.id, -1, p, pageSize, numberCursor);
            } else {
                url = ApiUrls.classPersonStudentUrl(clazz.course.id, clazz.id, -1, p, pageSize, "0");
            }
        }
        loadStudentPage(url);
    }

    private void loadStudentPage(String url) {
        CourseRepository repository = CourseRepository.getInstance();
        // If the repository asks for verification, the same URL is requested again once it
        // succeeds.
        LiveData<Resource2<Result>> result = repository.loadClassStudentsPaged(url, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadStudentPage(url);
            }
        });
        result.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                // page still holds the previously returned page number here, so the spinner is
                // shown only while that value is 1.
                if (result.isLoading()) {
                    if (page == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (result.isSuccess()) {
                        handleStudentResult(result.data);
                    }
                }
            }
        });
    }

    private void loadTeachers() {
        // Builds a client whose converter reads the raw body and parses it with parseTeacherList
        // instead of mapping it straight to a model.
        ClassPersonApi api = ApiClients.builder().converter(new ResponseConverter<TeacherListData>() {
            @Override
            public TeacherListData convert(ResponseBody body) throws IOException {
                String respString = body.string();
                return parseTeacherList(respString);
            }
        }).createRequest(ServerUrls.MOOC1_API_URL).create(ClassPersonApi.class);
        LiveData<Resource2<TeacherListData>> result = api.getAllTeachers(clazz.course.id, clazz.id);
        result.observe(this, new Observer<Resource2<TeacherListData>>() {
            @Override
            public void onChanged(@Nullable Resource2<TeacherListData> result) {
                // The spinner is hidden on both success and error. A result other than 1 shows the
                // server message as a toast and leaves the lists unchanged.
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    if (result.data != null) {
                        if (result.data.getResult() == 1) {
                            addTeamMembers(result.data);
                        } else {
                            app.widget.ToastUtils2.show(getContext(), result.data.getMsg());
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A blank body returns a fresh TeacherListData with its result not set here. Only when the
     * top-level "result" is 1 is the "data" string parsed and the result set to 1, and an
     * exception while parsing is only printed.
     */
    private TeacherListData parseTeacherList(String json) {
        TeacherListData data = new TeacherListData();
        if (StringUtils3.isBlank(json)) {
            return data;
        }
        try {
            JSONObject jObj = new JSONObject(json);
            if (jObj.optInt("result") == 1) {
                String dataString = jObj.optString("data");
                data = JsonParser.getInstance().fromJson(dataString, TeacherListData.class);
                data.setResult(1);
            } else {
                data.setResult(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The teacher and assistant lists are appended to and never cleared here. A section gets its
     * placeholder header only when the server returned at least one member for it.
     */
    private void addTeamMembers(TeacherListData data) {
        // a member of type 1 is the placeholder row heading the section
        if (data.getTeamTeacherData() != null && !data.getTeamTeacherData().isEmpty()) {
            StudentClassMember emptyTeacherMember = new StudentClassMember();
            emptyTeacherMember.setType(1);
            teacherMembers.add(emptyTeacherMember);
            teacherMembers.addAll(data.getTeamTeacherData());
        }
        if (data.getTeamAssistantData() != null && !data.getTeamAssistantData().isEmpty()) {
            StudentClassMember emptyAssistantMember = new StudentClassMember();
            emptyAssistantMember.setType(1);
            assistantMembers.add(emptyAssistantMember);
            assistantMembers.addAll(data.getTeamAssistantData());
        }
        adapter.notifyDataSetChanged();
        loadFlowers(0);
    }

    private void handleStudentResult(Result result) {
        if (result.getStatus() == 1) {
            ClassStudentListData studentListData = (ClassStudentListData) result.getData();
            // The server's page number, total count and last class-person id drive the next
            // request; the id is saved into the cursor for the active sort mode.
            page = studentListData.getPage();
            totalCount = studentListData.getAllCount();
            if (sortMode == 0) {
                scoreCursor = studentListData.getLastClazzPersonId();
            } else if (sortMode == 2) {
                numberCursor = studentListData.getLastClazzPersonId();
            } else {
                scoreDescCursor = studentListData.getLastClazzPersonId();
            }
            List<StudentClassMember> students = studentListData.getList();
            // A response for page 1 or below replaces the student list. The placeholder header is
            // added only outside search mode and only when the page has students.
            if (page <= 1) {
                studentMembers.clear();
                // placeholder row of type 1 heading the student section
                if (students != null && !students.isEmpty() && fromMode != FROM_SEARCH) {
                    StudentClassMember emptyMember = new StudentClassMember();
                    emptyMember.setType(1);
                    studentMembers.add(emptyMember);
                }
            }
            if (students != null) {
                studentMembers.addAll(students);
            }
            adapter.notifyDataSetChanged();
            updateSearchEmptyState();
            // The footer stays enabled while pages remain: with a page count of 3, page 2 shows
            // "load more", while page 3 disables the footer and finishes loading.
            if (page < studentListData.getPageCount()) {
                footer.setLoadEnable(true);
                footer.showLoadMore();
            } else {
                footer.setLoadEnable(false);
                footer.finishLoad();
            }
            loadFlowers(1);
        } else {
            app.widget.ToastUtils2.show(getActivity(), result.getMessage());
        }
    }

    /**
     * Returns null until loadFlowers has created the manager; the member's uid is used, falling
     * back to its user id when the uid is blank.
     */
    private UserFlower findFlower(StudentClassMember user) {
        if (flowerLoader == null) {
            return null;
        }
        String puid = user.getUid();
        if (StringUtils3.isBlank(puid)) {
            puid = user.getUserId();
        }
        return flowerLoader.findByPuid(puid);
    }

    /**
     * Acts only when the footer status is 2. Loading stays enabled when the adapter has more items
     * than the visible span (last visible position minus first), otherwise it is disabled.
     */
    private void loadMoreIfNeeded() {
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) memberList.getLayoutManager();
            int lastVisiblePor = layoutManager.findLastVisibleItemPosition();
            int firstVisiblePor = layoutManager.findFirstVisibleItemPosition();
            if (adapter.getTotalCount() > lastVisiblePor - firstVisiblePor) {
                footer.setLoadEnable(true);
                footer.finishLoad();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    /**
     * Blank keywords are ignored. A new keyword restarts at page 1, while repeating the same
     * keyword asks for the page after the last one loaded, which is how the footer pages through
     * the results.
     */
    public void searchStudents(String key) {
        if (CommonUtils2.isBlank(key)) {
            return;
        }
        if (!Objects.equals(searchKeyword, key)) {
            page = 0;
        }
        searchKeyword = key;
        int p = (page < 1 ? 1 : page + 1);
        // The class type is fixed at 1 for this search request.
        int clazzType = 1;
        final String url = ApiUrls.classDetailHistoryStudentUrl(clazz.id, clazz.course.id, key, -1, p, pageSize, clazzType);
        CourseRepository repository = CourseRepository.getInstance();
        // On verification the URL is requested again through loadStudentPage, which calls
        // loadClassStudentsPaged instead of loadClassStudents.
        LiveData<Resource2<Result>> result = repository.loadClassStudents(url, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadStudentPage(url);
            }
        });
        result.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                // Responses go through handleStudentResult, so search results fill studentMembers
                // and, in search mode, update the empty tip.
                if (result.isLoading()) {
                    if (page == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (result.isSuccess()) {
                        handleStudentResult(result.data);
                    }
                }
            }
        });
    }

    /**
     * The adapter calls this to reset its footer view; views that are not a ListFooter are
     * ignored.
     */
    private BaseGroupAdapter.FooterCallback footerResetListener = new BaseGroupAdapter.FooterCallback() {
        @Override
        public void resetFooter(View footer) {
            if (footer != null && footer instanceof ListFooter) {
                ((ListFooter) footer).reset();
            }
        }
    };

    private StudentMemberAdapter.MemberActionListener memberListener = new StudentMemberAdapter.MemberActionListener() {
        @Override
        public void onMemberAction(StudentClassMember member, int action) {
            // Action 0 takes getUserId and any other action takes getUid, matching the id field
            // each member group is keyed by.
            String uid = action == 0 ? member.getUserId() : member.getUid();
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("puid", uid);
            // Class data is attached only when the conversation manager can build it; otherwise
            // the profile opens with just the "puid" extra.
            ChatCourseInfo clazzData = ConversationManager.getInstance(getContext()).toCourseInfo(clazz, false);
            if (clazzData != null) {
                intent.putExtra(Codes.EXTRA_FROM2, Codes.CODE_54);
                intent.putExtra("clazzData", clazzData);
            }
            startActivity(intent);
        }

        @Override
        public UserFlower getFlower(StudentClassMember member) {
            return findFlower(member);
        }

        @Override
        public void sort() {
            showSortDialog();
        }

        // Always opens the profile by getUid, whatever kind of member was tapped.
        @Override
        public void onMemberClick(StudentClassMember member) {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("puid", member.getUid());
            ChatCourseInfo clazzData = ConversationManager.getInstance(getContext()).toCourseInfo(clazz, false);
            if (clazzData != null) {
                intent.putExtra(Codes.EXTRA_FROM2, Codes.CODE_54);
                intent.putExtra("clazzData", clazzData);
            }
            startActivity(intent);
        }

        @Override
        public int getStudentCount() {
            return totalCount;
        }
    };

    /**
     * Has an effect only in search mode: an empty list shows the no-result tip, and a non-empty
     * one hides the tip and runs loadFlowers for students.
     */
    private void updateSearchEmptyState() {
        if (fromMode == FROM_SEARCH) {
            if (studentMembers.isEmpty()) {
                emptyTip.setText(com.fanzhou.R.string.common_no_search_result);
                emptyTip.setVisibility(View.VISIBLE);
            } else {
                emptyTip.setVisibility(View.GONE);
                loadFlowers(1);
            }
        }
    }

    /**
     * Requires arguments holding a "class" parcelable and a titleBar already found by initView. In
     * search mode nothing is fetched here, because searches start from searchStudents.
     */
    public void loadArguments() {
        clazz = getArguments().getParcelable("class");
        if (fromMode == FROM_SEARCH) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            // Teachers and students are requested separately and their responses may arrive in
            // either order. Each one touches only its own section lists before refreshing the
            // adapter.
            loadTeachers();
            loadStudents();
        }
    }

    /**
     * The footer is disabled until a student response reports more pages. Load more either repeats
     * the current search with its keyword or requests the next student page, depending on the
     * mode.
     */
    public void setupFooter() {
        footer = new ListFooter(getContext());
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (fromMode == FROM_SEARCH) {
                    searchStudents(searchKeyword);
                } else {
                    loadStudents();
                }
            }
        });
        footer.setLoadEnable(false);
        adapter.addFooter(footer);
    }

    public void setupSearchBar() {
        // The search bar header does not search in place; tapping it opens the separate search
        // screen for this class.
        StiffSearchBar searchBar = new StiffSearchBar(getContext());
        searchBar.setParentViewBackground(Color.parseColor("#F5F6F8"));
        searchBar.setContentViewBackground(R.drawable.search_bg_white);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });
        adapter.addHeader(searchBar);


        // The chat label is created and wired to startGroupChat here, but it is not added to the
        // adapter in this method.
        chatLabel = new CourseGroupChatLabel(getContext());
        chatLabel.setTvLabel(getResources().getString(R.string.student_clazz_chat));
        chatLabel.setOnClickListener(new CourseGroupChatLabel.OnGroupChatClickListener() {
            @Override
            public void onClick3() {
                startGroupChat();
            }
        });
    }

    /**
     * Binds the label to a group conversation built from the class chat id; does nothing when the
     * class or the label is not set.
     */
    private void refreshChatLabel() {
        ConversationManager cManager = ConversationManager.getInstance(getContext());
        if (clazz != null) {
            ConversationInfo conversationInfo = cManager.buildGroupConversation(clazz.chatid);
            if (chatLabel != null) {
                chatLabel.bindConversation(conversationInfo);
            }
        }
    }

    private void openSearch() {
        Intent intent = new Intent(getActivity(), StudentClassSearchActivity.class);
        Bundle bundle = new Bundle();
        // The class goes under the same "class" key that loadArguments reads, so the search screen
        // can host this fragment in search mode.
        bundle.putParcelable("class", clazz);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    private void showSortDialog() {
        // The popup is built once and reused. Each choice first clears that mode's cursor so the
        // new first-page request sends "0", then switches the sort mode: number gives 2, score
        // gives 0 and score descending gives 1.
        if (sortPicker == null) {
            sortPicker = new PelteMexPopup();
            sortPicker.showOptions(getContext(), getSortOptions(), true);
            sortPicker.setSelected(0);
            sortPicker.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(String option) {
                    if (StringUtils3.equals(option, getResources().getString(R.string.class_student_sort_by_number))) {
                        numberCursor = "";
                        setSortMode(2);
                    } else if (StringUtils3.equals(option, getResources().getString(R.string.class_student_sort_by_score))) {
                        scoreCursor = "";
                        setSortMode(0);
                    } else if (StringUtils3.equals(option, getResources().getString(R.string.class_student_sort_by_score_desc))) {
                        scoreDescCursor = "";
                        setSortMode(1);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
        // The popup is anchored to the title text view.
        sortPicker.show(titleText);
    }

    /**
     * Finishes the host activity only for clicks on the left title button; clicks on any other
     * view it is attached to do nothing.
     */
    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == leftButton) {
                getActivity().finish();
            }
        }
    }

    /**
     * Opens the class chat through WebLauncher; it is called only after joinGroupById reports
     * success.
     */
    private void openChatGroup() {
        if (clazz != null) {
            WebLauncher.getInstance().openClazz(getActivity(), clazz, false);
        }
    }

    /**
     * Needs a non-empty class chat id. It builds a one-person selection from the current account
     * as a type 2 contact and then joins the existing group by that id.
     */
    private void startGroupChat() {
        if (StringUtils3.isEmpty(clazz.chatid)) {
            return;
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ContactPersonInfo person = new ContactPersonInfo();
        person.setEmail(AccountManager.getInstance().getAccount().getEmail());
        person.setPhone(AccountManager.getInstance().getAccount().getPhone());
        person.setName(AccountManager.getInstance().getAccount().getName());
        person.setType(2);
        selPersonInfo.list_person.add(person);
        GroupCreator creator = new GroupCreator(getContext(), selPersonInfo, new TaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object progressData) {

            }

            @Override
            public void onPostExecute(Object data) {
                // Once the activity is finishing, the result is dropped so the views are not
                // touched.
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // A TData result of 1 opens the class chat; any other result shows its error
                // message; any other data type is ignored.
                if (data instanceof TData) {
                    TData<?> rs = (TData<?>) data;
                    if (rs.getResult() == 1) {
                        openChatGroup();
                    } else {
                        ToastUtils2.showToast(getContext(), rs == null ? "" : rs.getErrorMsg());
                    }
                }
            }
        });
        creator.joinGroupById(clazz.chatid);
    }

}
