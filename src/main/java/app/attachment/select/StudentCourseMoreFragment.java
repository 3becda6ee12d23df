/*
 * Shows a student's extra course page: a header of entry buttons above a list of course contents.
 * onCreate builds course and clazz from the "courseParams" and "clazzParams" arguments and links
 * them. onCreateView builds the header and the list, then starts loadContent, but only when both
 * objects exist. loadContent asks CourseContentRepository for the course details, toggles the
 * certificate and self-test entries from the raw JSON and refills the contents list that the
 * adapter displays. Header clicks and the adapter's action go to private open methods that start
 * activities or web viewers, and returning from the self-score web viewer reloads the content.
 */
package app.attachment.select;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ClazzParams;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.misavio.aphone.ui.course.StudentCourseContentAdapter;
import com.elnoren.misavio.aphone.ui.course.StudentMoreHeader;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Content;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.CourseSetting;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ui.StudentResourceActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;
import com.fanzhou.loader.Result;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.zendalin.hook.WebHookManager;
import app.lifecycle.FragmentLauncher;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.verify.VerifyCallback;
import e.g.u.f2.location.WebViewerLauncher;
import app.course.api.ApiUrls;
import app.course.api.repository.CourseContentRepository;
import app.note.detail2.NoteListFragment;
import app.base.BaseFragment;
import app.group.select.GroupNavigator;
import app.group.dynamic.request.NoteLauncher;
import app.course.data.ClazzLoader;
import app.course.data.CourseRepository;
import app.course.data.WebLauncher;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.core.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudentCourseMoreFragment extends BaseFragment {
    public static final String TAG = StudentCourseMoreFragment.class.getSimpleName();
    /**
     * Request code for the self-score web viewer started in openWebViewer. onActivityResult
     * reloads the content when it sees this code.
     */
    public static final int REQUEST_CODE_WEB = 29952;

    /**
     * Shared with the adapter created in initView. loadContent clears and refills this list in
     * place rather than replacing it, so the adapter keeps seeing the same list object.
     */
    private List<Content> contents = new ArrayList<>();

    /**
     * Taken from clazzParams in onCreate and passed to the content request and to several page
     * URLs.
     */
    private String personId;

    private Course course;
    private Clazz clazz;

    private WebLauncher navigator;
    private StudentCourseContentAdapter adapter;
    private StudentMoreHeader header;

    /**
     * Observes the result with this fragment as the lifecycle owner. The VerifyCallback calls
     * loadContent again once verification succeeds, so the request is redone from the start and a
     * further observer is attached.
     */
    private void loadContent() {
        CourseContentRepository.getInstance()
                .loadCourseDetails(this, clazz.course.id, clazz.id, personId,
                        new VerifyCallback() {
                            @Override
                            public void onVerified() {
                                loadContent();
                            }
                        })
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        // Resources that are not successful are ignored. Only a status of 1
                        // updates the header and the list; any other status shows the result's
                        // message as a toast.
                        if (resource.isSuccess()) {
                            Result result = resource.data;
                            if (result.getStatus() == 1) {
                                String rawData = result.getRawData();
                                // Header flags are read from the raw JSON with opt defaults, so a
                                // missing key hides the certificate or self-test entry. A parse
                                // failure is only printed, and the list below is still updated.
                                try {
                                    JSONObject jsonObject = new JSONObject(rawData);
                                    boolean showCertificate = jsonObject.optBoolean("showCertificate");
                                    boolean showSelfTest = jsonObject.optBoolean("showSelfTest", false);
                                    String selfTestUrl = jsonObject.optString("selfTestUrl", "");
                                    if (showCertificate) {
                                        header.showCertificate();
                                    } else {
                                        header.hideCertificate();
                                    }
                                    if (showSelfTest) {
                                        header.setSelfTestUrl(selfTestUrl);
                                    } else {
                                        header.hideSelfTest();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // The unchecked cast expects the repository to put a List of
                                // Content in the result's data.
                                List<Content> data = (List<Content>) result.getData();
                                if (data.isEmpty()) {
                                    header.hideDivider();
                                } else {
                                    header.hideDivider();
                                }
                                contents.clear();
                                contents.addAll(data);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils2.show(getContext(), result.getMessage());
                            }

                        }
                    }
                });
    }

    /**
     * Hands the class to the WebLauncher taken in initView. Nothing happens when clazz is null.
     */
    private void openClazz() {
        if (clazz != null) {
            navigator.openClazz(getActivity(), clazz, false);
        }
    }

    /**
     * Wired to the certificate click. Opens a web viewer on the certificate download URL built
     * from the course, class and person ids.
     */
    private void openForum() {
        WebViewerLauncher.open(getContext(), "",
                            ApiUrls.getCertificateDownloadUrl(course.id, clazz.id, personId));

    }

    /**
     * Builds a one-item class list holding a copy that carries only id, bbsid and chatid.
     * GroupNavigator receives it, together with the course and the bbsid, to start the course
     * topic list.
     */
    private void openBbs() {
        Clazz clazze = new Clazz();
        clazze.id = clazz.id;
        clazze.bbsid = clazz.bbsid;
        clazze.chatid = clazz.chatid;
        List<Clazz> list = new ArrayList<Clazz>();
        list.add(clazze);

        Intent intent = GroupNavigator.createCourseTopicListIntentNoDiscuss(getContext(), null, clazz.bbsid, null, course, 1, 0, list);
        startActivity(intent);
    }

    private void openCourseWeb() {
        // The settings URL is a format string filled with the course id, class id and person id,
        // in that order.
        String url = app.misavio.settings.ApiUrls.wrongCollectionTypeUrl();
        url = String.format(url, clazz.course.id, clazz.id, personId);

        Intent webIntent = new Intent(getContext(), WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(url);
        webIntent.putExtra("webViewerParams", params);
        startActivity(webIntent);
    }

    private void openNotes() {
        NoteLauncher.loadNoteBook(13, getActivity(), new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                // The notebook arrives asynchronously, possibly after the activity is gone, in
                // which case nothing is started.
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }
                if (noteBook != null) {
                    // A cid of "-1" is handled like a missing notebook: the note list is started
                    // with null instead of the notebook.
                    if (StringUtils3.isEqual("-1", noteBook.getCid())) {
                        NoteListFragment.startWithCourse(getActivity(), null, 13,
                                clazz.id, clazz.course.id);
                    } else {
                        NoteListFragment.startWithCourse(getActivity(), noteBook, 13,
                                clazz.id, clazz.course.id);
                    }
                } else {
                    NoteListFragment.startWithCourse(getActivity(), null, 13,
                            clazz.id, clazz.course.id);
                }
            }
        });
    }

    private void openResources() {
        // Mirror courses (isMirror == 1) open the phone data page in a web viewer. Other courses
        // open StudentResourceActivity at page 1 with an empty search key and root id.
        if (course.isMirror == 1) {
            WebViewerLauncher.open(getContext(), "", ApiUrls.getPhoneDataUrl(course.id, clazz.id, "s"));
        } else {
            Intent intent = new Intent(getContext(), StudentResourceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("pageIndex", 1);
            bundle.putString("courseId", clazz.course.id);
            bundle.putString("searchKey", "");
            bundle.putString("rootId", "");
            bundle.putString("clazzId", clazz.id);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * Started for a result, so closing the self-score page leads to a reload in onActivityResult.
     */
    private void openWebViewer() {
        String url = ApiUrls.getSelfScoreUrl(clazz.id, course.id, personId);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(url);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB);
    }


    private void openDetail(){
        Bundle bundle = new Bundle();
        // The class is copied together with its course into the "class" entry. FragmentLauncher
        // then starts StudentClassFragment with this bundle.
        bundle.putParcelable("class", ClazzLoader.copyClazzWithCourse(clazz, course));
        Intent detailIntent = new Intent(getContext(), StudentClassFragment.class);
        detailIntent.putExtras(bundle);
        FragmentLauncher.startFragment(getContext(), StudentClassFragment.class, bundle);
    }

    private void openPersonal() {
        // Reads the puid of the current account. The study info URL is built from the class id,
        // course id, puid, "s" and person id, and WebLauncher opens it.
        String uid = AccountManager.getInstance().getAccount().getPuid();
        WebLauncher.getInstance().launch((Context) getActivity(), "", 2, app.misavio.settings.ApiUrls.studyInfoUrl(clazz.id, course.id, uid,"s",personId));
    }

    private void openQuestions(){
        // The robot chat URL is a format string that takes only the course id.
        String url = String.format(app.misavio.settings.ApiUrls.robotChatUrl(), clazz.course.id);

        WebViewerParams params = new WebViewerParams();
        params.setTitle("答疑");
        params.setUseClientTool(2);
        params.setUrl(url);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Routes the adapter's action to openWebViewer.
     */
    private StudentCourseContentAdapter.OnActionListener adapterListener = new StudentCourseContentAdapter.OnActionListener() {
        @Override
        public void onAction() {
            openWebViewer();
        }

    };

    /**
     * Needs clazz and course to be non-null, which onCreateView checks before calling. The header
     * is configured from class and course flags and added to the recycler view before the adapter
     * is set.
     */
    private void initView(View view) {
        navigator = WebLauncher.getInstance();

        SwipeRecyclerView recyclerView = view.findViewById(R.id.content_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        header = new StudentMoreHeader(getContext());
        header.setOnClickListener(headerListener);
        header.hideDiscuss();

        // isthirdaq == 1 shows the Q&A entry; any other value hides it.
        if (clazz.isthirdaq == 1) {
            header.showQaLayout();
        } else {
            header.hideQaLayout();
        }

        // Notes are hidden for mirror courses, for app == 1, and when AppConfig.showNoteEntry is
        // false.
        boolean isNoteVisible = true;
        if (course.isMirror == 1 || course.app == 1 || !AppConfig.showNoteEntry) {
            isNoteVisible = false;
        }
        header.setNoteVisible(isNoteVisible);

        // Mistakes default to visible. Only the first course setting is checked, and
        // hiddenwrongset == 1 hides them; with no settings the default true stands.
        boolean isExam = true;
        if (course.coursesetting != null && course.coursesetting.getData() != null && !course.coursesetting.getData().isEmpty()) {
            CourseSetting.Setting setting = course.coursesetting.getData().get(0);
            if (setting != null) {
                if (setting.getHiddenwrongset() == 1) {
                    isExam = false;
                    header.setMistakesVisible(isExam);
                } else {
                    isExam = true;
                    header.setMistakesVisible(isExam);
                }
            }
        }

        // Both branches apply the hiddenwrongset choice above to mistakes.
        if (course.isMirror == 1) {
            header.setMistakesVisible(isExam);
            header.showResourceLayout();
            // For mirror courses, chat is shown only when chatid is not blank.
            if (StringUtils3.isBlank(clazz.chatid)) {
                header.hideChat();
            } else {
                header.showChat();
            }
        } else {
            header.showChat();
            header.setMistakesVisible(isExam);
            header.showResourceLayout();
        }

        // Runs after the chat choice above. With isfiled == 1 chat ends up hidden; with any other
        // value it ends up shown, even for a mirror course with a blank chatid.
        if (clazz.isfiled == 1) {
            header.hideClassMember();
            header.hideChat();
            header.hideStudyRecord();
        } else {
            header.showClassMember();
            header.showChat();
            header.showStudyRecord();
        }
        recyclerView.addHeaderView(header);


        // The adapter receives the same contents list that loadContent refills.
        adapter = new StudentCourseContentAdapter(getActivity(), contents);
        recyclerView.setAdapter(adapter);
        adapter.setOnActionListener(adapterListener);
    }

    /**
     * Maps each header click to one of the open methods. The certificate click goes to openForum
     * and the mistakes click goes to openCourseWeb.
     */
    private StudentMoreHeader.OnHeaderClickListener headerListener = new StudentMoreHeader.OnHeaderClickListener() {
        @Override
        public void onResourceClick() {
            openResources();
        }

        @Override
        public void onQaClick() {
            openQuestions();
        }

        @Override
        public void onChatClick() {
            openClazz();
        }

        @Override
        public void onClassMemberClick() {
            openDetail();
        }

        @Override
        public void onNoteClick() {
            openNotes();
        }

        @Override
        public void onStudyRecordClick() {
            openPersonal();
        }

        @Override
        public void onCertificateClick() {
            openForum();
        }

        @Override
        public void onMistakesClick() {
            openCourseWeb();
        }

        @Override
        public void onDiscussClick() {
            openBbs();
        }

        @Override
        public void onSelfTestClick(String url) {
            // Empty URLs are ignored. Otherwise the link opens through the web hook handler with
            // toolbar type 2.
            if (CommonUtils2.hasText(url)) {
                WebHookManager.getInstance().getHookHandler().openLink(getContext(), new WebLink().setUrl(url).setToolbarType(2));
            }
        }
    };

    /**
     * Sets an empty argument bundle. onCreate reads "courseParams" and "clazzParams" from the
     * arguments, so callers are expected to add both before the fragment is created.
     */
    public static StudentCourseMoreFragment newInstance() {
        StudentCourseMoreFragment fragment = new StudentCourseMoreFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // reload the content list after returning from the web viewer, whatever the result code
        if (requestCode == REQUEST_CODE_WEB) {
            loadContent();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read once, here. With no bundle, course and clazz stay null and
        // onCreateView returns the bare layout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            CourseParams courseParams = bundle.getParcelable("courseParams");
            ClazzParams clazzParams = bundle.getParcelable("clazzParams");
            this.personId = clazzParams.getPersonId();
            this.course = CourseRepository.toCourse(courseParams);
            this.clazz = CourseRepository.toClazz(clazzParams);
            if (clazz != null && course != null) {
                // Links the class to its course, because loadContent and several open methods read
                // clazz.course.id.
                clazz.course = course;
            } else {
                // Bad arguments close the host activity; creation goes on, so the view is built
                // without header or content.
                ToastUtils2.show(getContext(), "参数错误");
                getActivity().finish();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_course_more, container, false);
        // Skipped when onCreate could not build both objects, which leaves the layout without a
        // header or content.
        if (clazz != null && course != null) {
            initView(view);
            loadContent();
        }
        return view;
    }
}
