/*
 * A fragment that lists the lesson plans (TeachClass) of the Course passed under "course" in its
 * arguments. Loading and deleting each go through LoaderManager with a DataLoader whose background
 * listener calls LessonLoader. The results change the shared teachClasses list in place and then
 * refresh the adapter. Swiping a row offers edit, which opens a web page, and delete, which asks
 * first and then starts the delete loader. Tapping a row opens its own URL, and the footer opens
 * the same plan page with no plan id. selectedClass carries the row being deleted from deleteClass
 * to the background task and on to the finish callback.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import com.elnoren.misavio.common.model.TeachClass;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TDataListOld;
import com.fanzhou.widget.SwipeListView;

import app.misavio.VerifyCodeLauncher;
import app.misavio.settings.ApiUrls;
import app.misavio.settings.ConfigItem;
import app.misavio.settings.LessonLoader;
import app.course.data.WebLauncher;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LessonListFragment2 extends BaseFragment implements ClassListAdapter.OnClassActionListener {
    /**
     * Two separate ids let the list loader and the delete loader live side by side in one
     * LoaderManager.
     */
    public static final int LOADER_ID_LIST = 32817;
    public static final int LOADER_ID_DELETE = 32818;

    /**
     * Only MODE_SECOND changes anything: initView hides the title bar for it and shows the bar for
     * any other value.
     */
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;

    public Activity activity;
    public View titleBar;
    public Button leftButton;
    public TextView titleText;
    public Button rightButton;
    public Button rightButton2;
    public SwipeListView lessonListView;
    public View loadingView;
    public View footerView;
    public ClassListAdapter adapter;

    public Course course;
    /**
     * The adapter gets this same list instance, so it is only ever changed in place, through
     * clear, addAll and remove.
     */
    public List<TeachClass> teachClasses = new ArrayList<>();
    public TeachClass selectedClass;
    /**
     * The Handler is tied to the looper of the thread that constructs the fragment, and
     * resultListener posts to it.
     */
    public Handler handler = new Handler();

    @Override
    public boolean canGoBack() {
        // When there is a back stack entry, this pops it and returns true. Returning false leaves
        // the back action to the caller. onBackPressed has the same logic.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        } else {
            return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container the fragment builds no view, so loadingView stays null and onResume
        // loads nothing.
        if (container == null) {
            return null;
        }
        Bundle args = getArguments();
        if (args != null) {
            course = args.getParcelable("course");
        }

        // Without a course the fragment shows a toast and backs out. It returns before initView,
        // so nothing later uses the null course.
        if (course == null) {
            Toast.makeText(activity, "未获取到参数", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_lesson_list, container, false);
        // The footer is inflated without a parent because initView adds it to the list as a
        // footer. It stays hidden until the first list response arrives.
        footerView = inflater.inflate(R.layout.teacher_course_detail_footer, null);
        TextView addLessonTxt = (TextView) footerView.findViewById(R.id.add_lesson);
        addLessonTxt.setOnClickListener(new LessonClickListener());

        initView(view);
        // This runs after initView has added the footer, so the list has its footer from the start
        // but does not show it.
        footerView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, so changes made in a web page opened from here show up
        // when the user comes back. Nothing loads when no view was built in onCreateView.
        if (loadingView != null) {
            loadLessonList();
        }
    }

    @Override
    public void onEditNameClicked(TeachClass teachClass) {
        WebLauncher webLauncher = WebLauncher.getInstance();
        String urlApi = ApiUrls.planJumpTpUrl();
        // The arguments are puid, course id, plan id and fid. shareCourse fills the same format
        // in the same order.
        String url = String.format(urlApi,
                AccountManager.getInstance().getAccount().getPuid(),
                course.id,
                teachClass.id,
                AccountManager.getInstance().getAccount().getFid());
        webLauncher.open((Context) activity, "", 2, url);

        // The swiped row is closed after the page is launched, so it is not still open when the
        // user comes back.
        lessonListView.closeOpenedItems();
    }

    @Override
    public void onDeleteClicked(final TeachClass teachClass) {
        // The row is closed before the dialog opens. Only the confirm button starts the delete,
        // and cancel does nothing.
        lessonListView.closeOpenedItems();
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText("确认删除此课件？")
                .setConfirmButton(com.fanzhou.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteClass(teachClass);
                    }
                })
                .setCancelButton(com.fanzhou.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    public static LessonListFragment2 newInstance(Bundle args) {
        LessonListFragment2 fragment = new LessonListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each clickable view gets its own LessonClickListener, but that listener acts only on
     * add_lesson and btnLeft. Clicks on the title bar and on the right buttons are ignored.
     */
    private void initView(View view) {
        titleBar = view.findViewById(R.id.viewTitleBar);
        titleBar.setOnClickListener(new LessonClickListener());

        leftButton = (Button)view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new LessonClickListener());

        titleText = (TextView)view.findViewById(R.id.tvTitle);
        titleText.setText("教案");

        rightButton = (Button)view.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(new LessonClickListener());

        Drawable right = getResources().getDrawable(com.fanzhou.R.drawable.home_menu_left);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);

        rightButton.setVisibility(View.GONE);

        rightButton2 = (Button)view.findViewById(R.id.btnRight2);
        rightButton2.setOnClickListener(new LessonClickListener());
        rightButton2.setVisibility(View.GONE);

        lessonListView = (SwipeListView) view.findViewById(R.id.lvLesson);
        lessonListView.setSwipeMode(SwipeListView.SWIPE_MODE);
        // Pull-to-refresh is off, so the list reloads only in onResume.
        lessonListView.setRefreshEnabled(false);
        lessonListView.addFooterView(footerView);
        lessonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer outside add_lesson returns the footer's null data here, and
                // shareTeachClass ignores null.
                TeachClass teachClass = (TeachClass) parent.getItemAtPosition(position);
                shareTeachClass(teachClass);
            }
        });

        adapter = new ClassListAdapter(activity, teachClasses);
        adapter.setListener(this);
        lessonListView.setAdapter(adapter);

        loadingView = view.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);

        Bundle args = getArguments();
        if (args != null) {
            // getInt gives 0 when the key is missing, so the title bar is shown by default.
            int mode = args.getInt("toolBar");
            if (mode == MODE_SECOND) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadLessonList() {
        loadingView.setVisibility(View.VISIBLE);
        // The old loader is destroyed first so that initLoader makes a new one with these args.
        // Without this, initLoader would reuse the existing loader and deliver its old result
        // again.
        getLoaderManager().destroyLoader(LOADER_ID_LIST);

        Bundle args = new Bundle();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String listUrl = String.format(ApiUrls.planListUrl(), puid, course.id);
        args.putString("apiUrl", listUrl);
        getLoaderManager().initLoader(LOADER_ID_LIST, args, new LessonListCallbacks());
    }

    private void shareCourse() {
        WebLauncher webLauncher = WebLauncher.getInstance();
        String urlApi = ApiUrls.planJumpTpUrl();
        // The argument order matches onEditNameClicked, and an empty string stands where the
        // plan id goes.
        String url = String.format(urlApi,
                AccountManager.getInstance().getAccount().getPuid(),
                course.id,
                "",
                AccountManager.getInstance().getAccount().getFid());
        webLauncher.open((Context) activity, "", 2, url);
    }

    private void deleteClass(TeachClass teachClass) {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_ID_DELETE);

        Bundle args = new Bundle();
        // selectedClass must be set before the loader starts, because DeleteClassTask and
        // DeleteClassCallbacks both read it.
        selectedClass = teachClass;
        String deleteUrl = String.format(ApiUrls.deleteTpUrl(), teachClass.id);
        args.putString("apiUrl", deleteUrl);
        getLoaderManager().initLoader(LOADER_ID_DELETE, args, new DeleteClassCallbacks());
    }

    /**
     * The list is stored in the Result for LessonListCallbacks.onLoadFinished to read.
     * resultListener is passed along so JSON answers from LessonLoader reach the main thread.
     */
    public class LoadLessonsTask implements DataLoader.OnLoadingListener {
        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            String puid = AccountManager.getInstance().getAccount().getPuid();
            TDataListOld<TeachClass> list = LessonLoader.loadLessons(activity, puid, resultListener, course);
            result.setData(list);
        }
    }

    public class DeleteClassTask implements DataLoader.OnLoadingListener {
        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            // The id comes from selectedClass, not from the loader args.
            String teachId = selectedClass.id;
            ConfigItem deleteResult = LessonLoader.deleteLesson(activity, teachId, resultListener);
            result.setData(deleteResult);
        }
    }

    private void shareTeachClass(TeachClass tc) {
        if (tc != null) {
            String puid = AccountManager.getInstance().getAccount().getPuid();
            // The st value is the current time in milliseconds. The parameters start with "&", so
            // tc.url must already hold a query string, for example "…?a=1" becomes
            // "…?a=1&uid=…&courseId=…&st=…".
            long st = System.currentTimeMillis();
            WebLauncher webLauncher = WebLauncher.getInstance();
            String url = tc.url + "&uid=" + puid + "&courseId=" + course.id + "&st=" + st;
            webLauncher.open((Context) activity, (String) null, 2, url);
        }
    }

    public final class LessonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.add_lesson) {
                // isFastClick stops a quick double tap from opening the page twice.
                if (!CommonUtils.isFastClick()) {
                    shareCourse();
                }
            } else if (viewId == R.id.btnLeft) {
                // This pops the back stack if it has entries. Otherwise onBackPressed returns
                // false and the click does nothing.
                onBackPressed();
            }
        }
    }

    public final class LessonListCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnLoadingListener(new LoadLessonsTask());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // A null result leaves the list unchanged and the footer hidden, but the loading view
            // is still hidden.
            TDataListOld<TeachClass> data = (TDataListOld<TeachClass>) result.getData();
            loadingView.setVisibility(View.GONE);

            if (data != null) {
                // The footer appears once any response object arrives, even one reporting failure,
                // and the message is then shown as a toast.
                footerView.setVisibility(View.VISIBLE);
                if (data.isResult()) {
                    // Clearing and refilling the list replaces its contents while the adapter
                    // keeps the same list reference.
                    teachClasses.clear();
                    teachClasses.addAll(data.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils2.show(activity, data.getMsg());
                }
            }
            // The finished loader is destroyed so that LoaderManager does not deliver this cached
            // result again, for example after the fragment is attached again.
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    public final class DeleteClassCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnLoadingListener(new DeleteClassTask());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            ConfigItem data = (ConfigItem) result.getData();
            loadingView.setVisibility(View.GONE);
            if (data.isEnabled) {
                // A successful delete removes the row from the local list without reloading from
                // the server.
                teachClasses.remove(selectedClass);
                adapter.notifyDataSetChanged();
            } else {
                // On failure the message shown is the ConfigItem's key field.
                ToastUtils2.show(activity, data.key);
            }
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    // Forwards the loader's JSON result to the main thread while the activity is still alive
    public LessonLoader.JsonResultCallback resultListener = new LessonLoader.JsonResultCallback() {
        @Override
        public void onResult(final JSONObject json, final boolean runOnWorkerThread) {
            // The post moves the work onto the Handler's thread, because VerifyCodeLauncher gets
            // the current activity and must run there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The activity is read with getActivity when the Runnable runs, not from the
                    // stored field, and nothing is shown if that activity has finished.
                    if (ImageLoader2.isActivityFinished(getActivity())) {
                        return;
                    }
                    // The JSON and the runOnWorkerThread flag are passed on unchanged.
                    VerifyCodeLauncher.showVerifyCode(getActivity(), json, runOnWorkerThread);
                }
            });
        }
    };
}
