/*
 * Lists the teaching plans of one course, passed in as a "course" parcelable, and lets the user
 * open, edit, add or delete them through web pages and a swipe list. Both the list fetch and the
 * delete run through LoaderManager with DataLoader, whose background listener calls LessonLoader
 * and stores the outcome in the Result that the matching callbacks read when loading finishes. The
 * delete path shares state through currentLesson, which must be set before its loader starts.
 * Verification prompts raised during loading arrive through resultCallback and are posted to the
 * handler before being shown.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Lesson;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TDataListOld;
import com.fanzhou.widget.SwipeListView;

import app.misavio.settings.LessonLoader;
import app.misavio.settings.ApiUrls;
import app.misavio.settings.ConfigItem;
import app.course.data.WebLauncher;
import app.misavio.VerifyCodeLauncher;
import app.net.http2.ActivityChecker;
import app.widget.ToastUtils2;
import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LessonListFragment extends BaseFragment implements LessonAdapter.LessonActionListener {
    /**
     * Values of the "toolBar" argument; only TYPE_SECOND hides the title bar, and any other value
     * shows it, including the 0 that getInt returns for a missing key.
     */
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

    /**
     * Fixed loader ids; each loader is destroyed before it is started again and once more when its
     * load finishes.
     */
    public static final int LOADER_LESSON_LIST = 0x8031;
    public static final int LOADER_DELETE_LESSON = 0x8032;

    public Activity activity;
    public View footerView;
    public View titleBar;
    public Button leftButton;
    public TextView titleText;
    public Button rightButton;
    public Button rightButton2;
    public SwipeListView listView;
    public LessonAdapter adapter;
    public View loadingView;
    /**
     * The lesson being deleted; startDeleteLesson writes it, and it is read both on the loader's
     * background thread and when the delete finishes.
     */
    public Lesson currentLesson;
    public List<Lesson> lessons = new ArrayList<>();
    public Course course;
    public Handler handler = new Handler();
    /**
     * Called from LessonLoader during background loading; it posts to handler, which is bound to
     * the looper of the thread that created the fragment, and skips the verify-code screen when
     * the activity is finishing.
     */
    public LessonLoader.JsonResultCallback resultCallback = new LessonLoader.JsonResultCallback() {
        @Override
        public void onResult(final JSONObject data, final boolean needVerifyCode) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if(!ActivityChecker.isFinishing(getActivity())) {
                        VerifyCodeLauncher.showVerifyCode(getActivity(), data, needVerifyCode);
                    }
                }
            });
        }
    };


    @Override
    public boolean canGoBack() {
        // Back can be handled here only when this fragment's manager has entries to pop.
        return getFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();

            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container no view is built, so loadingView stays null, which onResume checks.
        if (container == null) {
            return null;
        }
        Bundle args = getArguments();
        if (args != null) {
            course = args.getParcelable("course");
        }
        // A missing course shows a toast, leaves through the activity's back action and returns no
        // view.
        if (course == null) {
            Toast.makeText(activity, "未获取到参数", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_lesson_list, container, false);

        // The footer holds the add button; it stays hidden until a list reply arrives.
        footerView = inflater.inflate(R.layout.teacher_course_detail_footer, null);
        TextView shareCourseButton = footerView.findViewById(R.id.add_lesson);
        shareCourseButton.setOnClickListener(new LessonClickListener());

        initView(view);

        footerView.setVisibility(View.GONE);
        return view;
    }

    private void initView(View view) {
        titleBar = view.findViewById(R.id.viewTitleBar);
        titleBar.setOnClickListener(new LessonClickListener());
        leftButton = view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new LessonClickListener());
        titleText = view.findViewById(R.id.tvTitle);
        titleText.setText("教案");
        rightButton = view.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(new LessonClickListener());
        rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(com.fanzhou.R.drawable.home_menu_left), null);
        rightButton.setVisibility(View.GONE);
        rightButton2 = view.findViewById(R.id.btnRight2);
        rightButton2.setOnClickListener(new LessonClickListener());
        rightButton2.setVisibility(View.GONE);
        listView = view.findViewById(R.id.lvLesson);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE);
        listView.setPullRefreshEnabled(false);
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Lesson lesson = (Lesson) parent.getItemAtPosition(position);
                openLesson(lesson);
            }
        });
        adapter = new LessonAdapter(activity, lessons);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        loadingView = view.findViewById(R.id.viewLoading);
        // Loading shows at once and is hidden when a list or delete result comes back.
        loadingView.setVisibility(View.VISIBLE);

        Bundle args = getArguments();
        if (args != null) {
            // Title bar visibility is set only when arguments exist; without them it keeps the
            // layout's default.
            int type = args.getInt("toolBar");
            if (type == TYPE_SECOND) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again on every resume, such as after returning from a web page, but only if the
        // view was built and a course exists.
        if (loadingView != null && course != null) {
            loadLessons();
        }
    }

    private void loadLessons() {
        loadingView.setVisibility(View.VISIBLE);
        // Destroying first makes initLoader build a new loader with the new arguments, because
        // initLoader reuses an existing loader with the same id.
        getLoaderManager().destroyLoader(LOADER_LESSON_LIST);

        Bundle args = new Bundle();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

        String url =String.format(ApiUrls.teachingPlanListUrl(), puid, course.id);
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_LESSON_LIST, args, new LessonListLoaderCallbacks());
    }

    @Override
    public void onEditClicked(Lesson lesson) {
        WebLauncher launcher = WebLauncher.getInstance();
        // URL arguments are course id, account puid, fid and the lesson id; shareCourse uses the
        // same URL with an empty lesson id.
        String url = String.format(ApiUrls.jumpTpUrl(),
                course.id, AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getFid(), lesson.id);
        launcher.open((Context) activity, "", 2, url);

        listView.closeOpenedItems();
    }

    @Override
    public void onDeleteClicked(final Lesson lesson) {
        // Closes the swiped row before the confirmation dialog appears.
        listView.closeOpenedItems();

        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText("确认删除此教案？")
                .setConfirmButton(com.fanzhou.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDeleteLesson(lesson);
                    }
                })
                .setCancelButton(com.fanzhou.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    private void startDeleteLesson(Lesson lesson) {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_DELETE_LESSON);

        Bundle args = new Bundle();
        // Must be set before initLoader, since the background listener reads currentLesson.id.
        currentLesson = lesson;
        String url = String.format(ApiUrls.teachingPlanDeleteTpUrl(), lesson.id);
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_DELETE_LESSON, args, new DeleteLessonLoaderCallbacks());
    }

    public final class LessonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_lesson:
                    // Rapid repeat taps are ignored by the fast-click guard.
                    if (!CommonUtils.isFastClick()) {
                        shareCourse();
                    }
                    break;
                case R.id.btnLeft:
                    // Pops this fragment's back stack first; only when nothing was popped does the
                    // activity handle back.
                    if (!onBackPressed()) {
                        activity.onBackPressed();
                    }
                    break;
            }
        }
    }

    private void shareCourse() {
        WebLauncher launcher = WebLauncher.getInstance();
        String url = String.format(ApiUrls.jumpTpUrl(),
                course.id, AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getFid(), "");
        launcher.open((Context) activity, "", 2, url);
    }

    private void openLesson(Lesson lesson) {
        if (lesson != null) {
            WebLauncher launcher = WebLauncher.getInstance();
            String url = lesson.url;
            // Opens the lesson's own url with a null title; a null lesson does nothing.
            launcher.open((Context) activity, null, 2, url);
        }
    }

    public static LessonListFragment newInstance(Bundle args) {
        LessonListFragment fragment = new LessonListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final class DeleteLessonLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnLoadingListener(new LessonActionLoadingListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The background step stores a ConfigItem; isEnabled means the delete succeeded,
            // otherwise its key is shown as the message.
            ConfigItem configItem = (ConfigItem) result.getData();
            loadingView.setVisibility(View.GONE);
            if (configItem.isEnabled) {
                lessons.remove(currentLesson);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils2.show(activity, configItem.key);
            }
            // Destroyed so the next delete builds a fresh loader rather than getting this result
            // delivered again.
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }

    public final class LessonListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnLoadingListener(new LessonListLoadingListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // A null list only hides loading; a non-null list shows the footer and then either
            // replaces all lessons or shows the server message.
            TDataListOld<Lesson> list = (TDataListOld<Lesson>) result.getData();
            loadingView.setVisibility(View.GONE);
            if (list != null) {
                footerView.setVisibility(View.VISIBLE);
                if (list.isResult()) {
                    // Clears before adding, so each reload replaces the list instead of appending
                    // to it.
                    lessons.clear();
                    lessons.addAll(list.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils2.show(activity, list.getMsg());
                }
            }

            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }

    public class LessonListLoadingListener implements DataLoader.OnLoadingListener {

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            // Runs on the loader's background thread; resultCallback may fire from here, which is
            // why it posts to the handler.
            TDataListOld<Lesson> list = LessonLoader.loadLessons(activity, resultCallback, course);
            result.setData(list);
        }
    }

    public class LessonActionLoadingListener implements DataLoader.OnLoadingListener {

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            // Reads currentLesson, so it relies on startDeleteLesson having set it before the
            // loader started.
            ConfigItem configItem = LessonLoader.deleteLesson(activity, currentLesson.id, resultCallback);
            result.setData(configItem);
        }
    }

}
