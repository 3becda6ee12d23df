/*
 * Teacher-side screen for one course: it shows the course cover and a list of unit rows and class
 * rows, and lets the teacher edit the course, add, import, reorder and fold units, and sort,
 * search, rename and delete classes or show a class's QR code. The course, the row list, authority
 * and results all live in a TeacherUnitCourseViewModel. The fragment starts requests on that view
 * model and reacts through the LiveData observers wired in observeViewModel, while
 * onActivityResult feeds results from launched screens back into it. Each request passes a
 * VerifyCallback that reruns the same request once verification succeeds. The fragment also keeps
 * a screen-cast button in step with ClassCastScreenManager, listens on EventBus for class renames
 * and creations, and watches the accelerometer between onResume and onPause to bring up the smart
 * assistant window.
 */
package app.clazz.manage;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.CourseSetting;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.course.viewmodel.TeacherUnitCourseViewModel;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.course.data.dialog.InviteCodeDialog;
import app.lifecycle.WeakHandlerFragment;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.alarm.AlarmEventListener;
import app.alarm.ProgressListener;
import app.course.api.SmartAssistantManager;
import app.clazz.manage.adapter.CourseUnitAdapter;
import app.peltemex.PelteMexPopup;
import app.peltemex.PelteMexPopup.OnOptionSelectedListener;
import app.chat.course.event.CreateClazzEvent;
import app.chat.course.viewer.ClazzNameEvent;
import app.course.list.MyCourseManager;
import app.resource.table.ResourceLogDao;
import app.recent.RecentSyncManager;
import app.verify.VerifyCallback;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views, listeners and the view model are set up in onCreateView. Screen-cast and sensor listeners
 * are bound in onResume and released in onPause or onDestroyView.
 */
public class TeacherUnitFragment extends WeakHandlerFragment {
    public CToolbar toolbar;
    public TextView screenControlText;
    public View loadingView;
    public InviteCodeDialog qrCodeDialog;
    public StiffSearchBar searchBar;
    public View coverLayout;
    public CourseUnitAdapter adapter;
    public TeacherUnitCourseViewModel viewModel;
    public SwipeRecyclerView unitList;
    public View screenCastButton;
    public ImageView videoPlayButton;
    public ImageView coverImage;
    public TextView deleteTipText;
    /**
     * Stays false until courseObserver has handled a course once. After that, reloadCourse
     * refreshes quietly instead of showing the spinner.
     */
    public boolean isLoading = false;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public ShakeDetector shakeDetector;
    public SmartAssistantManager assistantManager;
    public static final int REQUEST_CODE_UNUSED = 1;
    /**
     * Request codes let onActivityResult tell apart the screens this fragment launches.
     * REQUEST_CREATE_CLAZZ is reused for class creation, class sorting and class search, because
     * all three only need the class list reloaded.
     */
    public static final int REQUEST_NEW_UNIT = 14713;
    public static final int REQUEST_SORT_UNITS = 14720;
    public static final int REQUEST_CREATE_CLAZZ = 14711;
    public static final int REQUEST_EDIT_COURSE = 14712;
    public static final int REQUEST_TEACH_PACKAGE = 14721;
    /**
     * Starts at -1, before any status is known. screenCastListener and startScreenCast overwrite
     * it. The value 1 switches the button to its close look and routes clicks through the confirm
     * dialog.
     */
    public int screenCastState = -1;
    /**
     * Read from the "from" argument. The value 1 hides the toolbar, search bar and cover, and the
     * adapter gets it as its view mode.
     */
    public int fromSource = 0;

    /**
     * Handles each course the view model publishes. It hides the spinner and marks the first load
     * done. It then splits three ways: a null course, a course with role 4, or any other course,
     * which continues the load chain.
     */
    public Observer<Course> courseObserver = new Observer<Course>() {
        @Override
        public void onChanged(@Nullable Course course) {
            loadingView.setVisibility(View.GONE);
            isLoading = true;
            if (course != null) {
                // For role 4 the course stays open but read-only. A tip is shown, the edit action
                // is hidden, and the course's recent-resource log entry is removed locally and
                // reported to RecentSyncManager.
                if (course.role == 4) {
                    deleteTipText.setVisibility(View.VISIBLE);
                    deleteTipText.setText(getResources().getString(R.string.course_delete_no_authority));
                    toolbar.getRightAction().setVisibility(View.GONE);
                    ResourceLogDao.getInstance(getContext()).deleteByKey(AccountManager.getInstance().getAccount().getUid(), "100000002", "tea_" + course.id);
                    RecentSyncManager.getInstance().onUpdateEvent("100000002", "tea_" + course.id);
                } else {
                    // Only a usable course goes on to authority, header and unit loading. So units
                    // are never requested for a null or role-4 course.
                    viewModel.onCourseLoaded();
                    viewModel.getAuthority();
                    refreshCourseHeader();
                    loadUnits();
                }
            } else {
                // A null course closes the screen. Its id is taken from viewModel.getCourse(),
                // because the published value is null, and that id is used to drop the log entry
                // before the activity finishes.
                deleteTipText.setVisibility(View.GONE);
                deleteTipText.setText(getResources().getString(R.string.course_already_delete));
                ResourceLogDao.getInstance(getContext()).deleteByKey(AccountManager.getInstance().getAccount().getUid(), "100000002", "tea_" + viewModel.getCourse().id);
                RecentSyncManager.getInstance().onUpdateEvent("100000002", "tea_" + viewModel.getCourse().id);
                getActivity().finish();
            }
        }
    };
    /**
     * Result of deleteClazzOnConfirm. The loading and error states change nothing here.
     */
    public Observer<Resource2<CourseBaseResponse>> deleteClazzObserver = new Observer<Resource2<CourseBaseResponse>>() {
        @Override
        public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource) {
            if (courseBaseResponseResource.isLoading()) {

            } else if (courseBaseResponseResource.isSuccess()) {
                CourseBaseResponse response = courseBaseResponseResource.data;
                if (response != null) {
                    // The request can succeed while the server still refuses. Only a true status
                    // removes the selected class from the view model and tells MyCourseManager the
                    // course changed; otherwise the server's message is shown.
                    if (response.isStatus()) {
                        ToastUtils2.showSuccess(getContext(), getResources().getString(R.string.teacher_course_delete_clazz));
                        MyCourseManager.getInstance().notifyCourseChanged(getContext(), TeacherUnitFragment.this);
                        viewModel.removeSelectedClazz();
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils2.showError(getContext(), response.getMsg());
                    }
                }
            } else if (courseBaseResponseResource.isError()) {

            }
        }
    };
    /**
     * Result of the QR request that deleteClazz starts. The class it belongs to is read back from
     * viewModel.getSelectedClazz(), which deleteClazz set before the request.
     */
    public Observer<Resource2<CourseQrCode>> qrCodeObserver = new Observer<Resource2<CourseQrCode>>() {
        @Override
        public void onChanged(@Nullable Resource2<CourseQrCode> courseQrCodeResource) {
            if (courseQrCodeResource.isLoading()) {

            } else if (courseQrCodeResource.isSuccess()) {
                loadingView.setVisibility(View.GONE);
                showQrCode(courseQrCodeResource.data, viewModel.getSelectedClazz());
            } else if (courseQrCodeResource.isError()) {

            }
        }
    };
    /**
     * Generic result feed. Any result other than 1 shows the error message as a toast, and a null
     * value is ignored.
     */
    public Observer<Data> dataObserver = new Observer<Data>() {
        @Override
        public void onChanged(@Nullable Data data) {
            if (data == null) {

            } else {
                if (data.getResult() != 1) {
                    ToastUtils2.showToast(getContext(), data.getErrorMsg());
                }
            }
        }
    };
    /**
     * The spinner is hidden even for a null list. Only a non-null list refreshes the adapter and
     * reapplies the one-open-unit rule.
     */
    public Observer<List<UnitCourseItem>> unitsObserver = new Observer<List<UnitCourseItem>>() {
        @Override
        public void onChanged(@Nullable List<UnitCourseItem> list) {
            loadingView.setVisibility(View.GONE);
            if (list != null) {
                adapter.notifyDataSetChanged();
                foldUnits();
            }
        }
    };

    /**
     * Once authority data arrives it is pushed into the adapter and the course is fetched again.
     * loadCourseData, authorityObserver, courseObserver and loadUnits therefore form the startup
     * chain.
     */
    public Observer<CourseAuthority> authorityObserver = new Observer<CourseAuthority>() {
        @Override
        public void onChanged(@Nullable CourseAuthority authority) {
            adapter.setCourseAuthority(viewModel.getAuthority());
            reloadCourse();
        }
    };

    /**
     * Keeps at most one unit unfolded. Scanning rows of type 153 in order, the first unfolded unit
     * is left open and every later unit is folded. Example: units A open, B open, C folded end as
     * A open, B folded, C folded. Rows of other types are skipped.
     */
    private void foldUnits() {
        boolean hasUnfoldUnit = false;
        for (UnitCourseItem item : viewModel.getItems()) {
            if (item.getType() != 153) {
                continue;
            }
            if (!item.getUnit().isFold() && !hasUnfoldUnit) {
                hasUnfoldUnit = true;
                adapter.notifyDataSetChanged();
            } else {
                item.getUnit().setFold(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The three titles here must match the strings that UnitMenuListener compares against.
     * Otherwise a tap on an entry does nothing.
     */
    private List<BottomItem> buildBottomItems() {
        List<BottomItem> list = new ArrayList<>();
        BottomItem unit = new BottomItem();
        unit.setTitle(getResources().getString(R.string.teacher_course_new_unit));
        list.add(unit);

        BottomItem teach = new BottomItem();
        teach.setTitle(getResources().getString(R.string.new_unit_from_teach_package));
        list.add(teach);

        BottomItem sort = new BottomItem();
        sort.setTitle(getResources().getString(R.string.edit));
        list.add(sort);
        return list;
    }

    /**
     * Shows the spinner until unitsObserver hides it. The callback repeats the request after
     * verification.
     */
    private void loadUnits() {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.requestUnits(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadUnits();
            }
        });
    }

    /**
     * Must run before initView, which reads the course name and fromSource. The course comes from
     * the "course" parcelable argument, so getArguments() must be set.
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(TeacherUnitCourseViewModel.class);
        Course course = (Course) getArguments().getParcelable("course");
        fromSource = getArguments().getInt("from", 0);
        viewModel.setFrom(fromSource);
        viewModel.setCourse(course);
    }

    /**
     * Hands cloud media responses to the view model with the current activity, so it can act on
     * them.
     */
    public Observer<CloudMediaResponse> cloudMediaObserver = new Observer<CloudMediaResponse>() {
        @Override
        public void onChanged(@Nullable CloudMediaResponse response) {
            viewModel.handleCloudMedia(getActivity(), response);
        }
    };


    /**
     * First request of the startup chain; the authority result is handled in authorityObserver.
     */
    private void loadCourseData() {
        viewModel.requestAuthority(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadCourseData();
            }
        });
    }

    /**
     * Before the first course arrives the spinner is shown. Later reloads, such as those triggered
     * by authority updates, refresh without covering the list.
     */
    private void reloadCourse() {
        if (isLoading) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        viewModel.requestCourse(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                reloadCourse();
            }
        });
    }

    /**
     * Called after initView, because the views it wires must exist. The EventBus registration here
     * is undone in onDestroyView.
     */
    private void registerListeners() {
        EventBus.getDefault().register(this);
        toolbar.setOnActionClickListener(toolbarListener);
        screenCastButton.setOnClickListener(clickListener);
        searchBar.setOnClickListener(clickListener);
        videoPlayButton.setOnClickListener(clickListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClazzNameEvent event) {
        if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
            String beforeName = event.getOldName();
            String afterName = event.getNewName();
            if (!StringUtils3.isBlank(afterName) && StringUtils3.isEqual(beforeName, qrCodeDialog.getClazzName())) {
                qrCodeDialog.setClazzName(afterName);
            }

        }
        reloadUnits();
    }

    private void reloadUnits() {
        viewModel.requestClazzList(this, new VerifyCallback() {
            @Override
            public void onVerified() {
                reloadUnits();
            }
        });
    }

    /**
     * Routes results by request code. Apart from the edit branch, most branches need RESULT_OK and
     * a non-null Intent before they read extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both RESULT_CANCELED and RESULT_OK carry an edited course. The new course keeps the old objectid
        // and mappingcourseid, and the old object takes the new coursesetting.
        if (requestCode == REQUEST_EDIT_COURSE) {
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                Course course = data.getParcelableExtra("course");
                boolean deleteCourse = data.getBooleanExtra("deleteCourse", false);
                if (deleteCourse) {
                    getActivity().finish();
                }
                Course oldCourse = viewModel.getCourse();
                course.objectid = oldCourse.objectid;
                oldCourse.coursesetting = course.coursesetting;
                course.mappingcourseid = oldCourse.mappingcourseid;
                viewModel.setCourse(course);
                refreshCourseHeader();
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                boolean deleteCourse = data.getBooleanExtra("deleteCourse", false);
                if (deleteCourse) {
                    getActivity().finish();
                } else {
                    Course course = data.getParcelableExtra("course");
                    Course oldCourse = viewModel.getCourse();
                    course.objectid = oldCourse.objectid;
                    oldCourse.coursesetting = course.coursesetting;
                    course.mappingcourseid = oldCourse.mappingcourseid;
                    viewModel.setCourse(course);
                }
                refreshCourseHeader();
            }

        } else if (requestCode == REQUEST_NEW_UNIT) {
            // Folding runs before the new unit is added, so existing units already keep the
            // one-open rule when the view model inserts the new unit.
            if (resultCode == Activity.RESULT_OK && data != null) {
                CourseUnit unit = data.getParcelableExtra("unit");
                foldUnits();
                viewModel.addUnit(unit);
            }
        } else if (requestCode == REQUEST_TEACH_PACKAGE) {
            // An import from a teaching package only reports success. The view model then
            // refetches units through refreshAuthority.
            if (resultCode == Activity.RESULT_OK) {
                refreshAuthority();
            }
        } else if (requestCode == REQUEST_SORT_UNITS) {
            // The result code is not checked here: any returned "list" is taken as the new unit
            // order. After the order is applied the list is redrawn and refolded.
            if (data != null) {
                ArrayList<CourseUnit> list = data.getParcelableArrayListExtra("list");
                if (list != null) {
                    viewModel.setSortedUnits(list);
                    adapter.notifyDataSetChanged();
                    foldUnits();
                }
            }
        } else if (requestCode == REQUEST_CREATE_CLAZZ) {
            // Class creation, sorting and search all come back here, and each reloads the class
            // list whatever the result code.
            reloadUnits();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The steps run in a fixed order. The view model comes first, because initView reads from
        // it. Views come next, because registerListeners needs them. Then loading starts, the
        // sensor and assistant are set up, and finally the observers are attached.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_teacher_unit, null);
        initViewModel();
        initView(view);
        registerListeners();
        loadCourseData();
        initSensor();
        observeViewModel();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the EventBus registration from registerListeners and the screen-cast binding made
        // in onResume.
        EventBus.getDefault().unregister(this);
        ClassCastScreenManager.getInstance().removeListener(screenCastListener);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the assistant window and stops shake detection while the screen is not in front.
        // onResume registers the detector again.
        assistantManager.hideFloatWindow();
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeDetector, accelerometer);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the cast listener and asks for the current status. Passing true means a status
        // reply of 2 only refreshes the button and does not open the cast screen.
        ClassCastScreenManager.getInstance().bindListener(this, screenCastListener);
        startScreenCast(true);
        if (sensorManager != null) {
            sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(CreateClazzEvent data) {
        if (data.getData() == null) {
            return;
        }
        reloadUnits();
    }

    /**
     * Blank keys and a repeat of the last applied key are dropped, so the view model only searches
     * on a real change.
     */
    public void searchClazz(String key) {
        if (StringUtils3.isBlank(key) || StringUtils3.isEqual(searchKeyword, key)) {
            return;
        }
        searchKeyword = key;
        viewModel.searchClazz(searchKeyword);
    }

    /**
     * Shows the assistant window at once if it is not already showing. It also prepares the
     * accelerometer and one reusable ShakeDetector, which onResume registers.
     */
    private void initSensor() {
        assistantManager = SmartAssistantManager.getInstance();
        if (!assistantManager.isFloatShowing()) {
            assistantManager.attach(getContext());
        }
        // 1. 获取SensorManager对象
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // 2. 获取加速度传感器
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Created only once, so onPause unregisters the same instance that onResume registered.
        if (shakeDetector == null) {
            shakeDetector = new ShakeDetector();
        }
    }


    // Shows the smart assistant when the device is shaken hard on any axis.
    public class ShakeDetector implements SensorEventListener {

        /**
         * Android reports acceleration in m/s² with gravity included. A resting device reads about
         * 9.8 on one axis, below the limit of 17. A value such as x = -18.5 passes Math.abs and
         * attaches the assistant if it is not already shown.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                if (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) {
                    if (!assistantManager.isFloatShowing()) {
                        assistantManager.attach(getContext());
                    }
                }

            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Shown when casting is active. Confirming calls startScreenCast(false), so a reply of 2 opens
     * the cast screen.
     */
    private void showScreenCastDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageText(getResources().getString(R.string.close_ppt))
                .setConfirmButton(getResources().getString(R.string.screen_cast_status), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startScreenCast(false);
                    }
                }).setCancelButton(com.fanzhou.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Each observer is tied to this fragment's lifecycle. The LiveData stops calling them once the
     * fragment is destroyed.
     */
    private void observeViewModel() {
        viewModel.getCourseData().observe(this, courseObserver);
        viewModel.getUnitItems().observe(this, unitsObserver);
        viewModel.getQrCodeData().observe(this, qrCodeObserver);
        viewModel.getDeleteClazzData().observe(this, deleteClazzObserver);
        viewModel.getAuthorityData().observe(this, authorityObserver);
        viewModel.getCloudMediaData().observe(this, cloudMediaObserver);
        viewModel.getResultData().observe(this, dataObserver);
    }

    /**
     * Reads viewModel.getCourse().name, so initViewModel must have set the course first.
     */
    private void initView(View view) {
        toolbar = (CToolbar) view.findViewById(R.id.toolBar);
        toolbar.getTitleView().setText(viewModel.getCourse().name);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setActionIcon(toolbar.getIconMore());

        deleteTipText = (TextView) view.findViewById(R.id.tv_delete_tip);
        deleteTipText.setVisibility(View.GONE);
        searchBar = (StiffSearchBar) view.findViewById(com.elnoren.mobile.R.id.search_bar);
        searchBar.setHint(getString(R.string.search_clazz));

        coverLayout = view.findViewById(R.id.rl_cover);
        videoPlayButton = (ImageView) view.findViewById(R.id.video_play);
        coverImage = (ImageView) view.findViewById(R.id.iv_cover);

        // The cover starts hidden and refreshCourseHeader decides its final state. When fromSource
        // is 1, the toolbar and search bar are hidden as well.
        coverLayout.setVisibility(View.GONE);

        if (fromSource == 1) {
            toolbar.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
            coverLayout.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.VISIBLE);
        }

        unitList = (SwipeRecyclerView) view.findViewById(R.id.rv_unit);
        unitList.setLayoutManager(new LinearLayoutManager(getContext()));
        unitList.setSwipeMenuCreator(swipeMenuCreator);
        unitList.setOnItemClickListener(itemClickListener);
        unitList.setOnItemMenuClickListener(itemMenuClickListener);
        unitList.setOnItemLongClickListener(itemLongClickListener);
        screenCastButton = view.findViewById(R.id.ll_screen_cast);

        screenControlText = (TextView) view.findViewById(R.id.tv_screen_control);

        loadingView = view.findViewById(R.id.pbWait);

        loadingView.setVisibility(View.GONE);

        // The adapter is built over viewModel.getItems(). The click and menu listeners index that
        // same list by adapter position, so the two must stay in the same order.
        adapter = new CourseUnitAdapter(getContext(), viewModel.getItems());
        adapter.setViewMode(fromSource);
        adapter.setListener(unitListener);
        unitList.setAdapter(adapter);
    }

    /**
     * Only role 1 can long-press a class row (type 256) to open class sorting. Other rows and
     * roles do nothing.
     */
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            if (viewModel.getCourse() != null && viewModel.getCourse().role == 1) {
                int viewType = adapter.getItemViewType(position);
                if (viewType == 256) {
                    viewModel.openClazzSort(TeacherUnitFragment.this, REQUEST_CREATE_CLAZZ);
                }
            }
        }
    };

    /**
     * A tap opens a class only for rows of type 256; unit rows handle their own taps through
     * unitListener.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            int viewType = adapter.getItemViewType(position);
            UnitCourseItem item = viewModel.getItems().get(position);
            if (viewType == 256) {
                viewModel.openClazz(getActivity(), item.getClazz());

            }
        }
    };

    /**
     * Menu positions depend on role, matching swipeMenuCreator. For role 1 the order is 0 sort, 1
     * rename, 2 delete; for other roles it is 0 rename, 1 delete. Example: position 1 renames for
     * role 1 but asks to delete for others. Fast repeat taps are dropped.
     */
    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }

            int viewType = adapter.getItemViewType(adapterPosition);
            UnitCourseItem item = viewModel.getItems().get(adapterPosition);

            if (viewType == 256) {
                if (viewModel.getCourse() != null && viewModel.getCourse().role == 1) {
                    if (menuBridge.getPosition() == 0) {
                        viewModel.openClazzSort(TeacherUnitFragment.this, REQUEST_CREATE_CLAZZ);
                    } else if (menuBridge.getPosition() == 1) {
                        viewModel.renameClazz(getActivity(), item.getClazz());
                    } else if (menuBridge.getPosition() == 2) {
                        confirmDeleteClazz(item.getClazz());
                    }
                } else {
                    if (menuBridge.getPosition() == 0) {
                        viewModel.renameClazz(getActivity(), item.getClazz());
                    } else if (menuBridge.getPosition() == 1) {
                        confirmDeleteClazz(item.getClazz());
                    }
                }

                menuBridge.closeMenu();
            }

        }
    };

    /**
     * Builds swipe buttons only for class rows (type 256). The sort button is added for role 1
     * alone, which shifts rename and delete one place right. itemMenuClickListener relies on that
     * layout.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int viewType = adapter.getItemViewType(position);
            if (viewType != 256) {
                return;
            }

            // 添加右侧的，如果不添加，则右侧不会出现菜单。
            if (viewModel.getCourse() != null && viewModel.getCourse().role == 1) {
                SwipeMenuItem sortItem = buildSwipeButton(getResources().getString(R.string.clazz_option_sort), ContextCompat.getColor(getActivity(), R.color.public_swipe_menu_blue));
                rightMenu.addMenuItem(sortItem);
            }
            SwipeMenuItem cancelItem = buildSwipeButton(getString(com.fanzhou.R.string.common_rename), ContextCompat.getColor(getActivity(), R.color.public_swipe_menu_orange));
            rightMenu.addMenuItem(cancelItem);

            SwipeMenuItem deleteItem = buildSwipeButton(getString(R.string.common_delete), ContextCompat.getColor(getActivity(), R.color.public_swipe_menu_red));
            rightMenu.addMenuItem(deleteItem);

        }
    };

    /**
     * One Paint is reused only to measure button titles, so buildSwipeButton does not allocate one
     * per button.
     */
    public Paint measurePaint = new Paint();

    /**
     * Width is the title's width at 16sp plus 24dp of padding. Example: a title measuring 64px on
     * a screen where 24dp is 48px gives a 112px button. The button height fills the row.
     */
    private SwipeMenuItem buildSwipeButton(String title, int colorRsource) {
        measurePaint.setTextSize(DisplayUtils.sp2px(getActivity(), 16.0F));

        int width = (int) measurePaint.measureText(title)
                + DisplayUtils.dp2px(getActivity(), 24.0F);

        return new SwipeMenuItem(getActivity())
                .setBackgroundColor(colorRsource)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public String searchKeyword = "";

    /**
     * Called after the course loads or is edited. It sets cover visibility from the first course
     * setting, loads the cover sized to screen width by 202dp, and shows the play button only when
     * objectid is not blank.
     */
    private void refreshCourseHeader() {
        Course course = viewModel.getCourse();
        // Without a course setting the cover is shown except in embedded mode; with
        // settings, hiddencoursecover 1 or from value 1 hides it.
        if (course.coursesetting != null) {
            // A setting list that is null or empty leaves cover visibility as it was. Only a
            // non-null first entry changes it.
            if (course.coursesetting.getData() != null && !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting setting = course.coursesetting.getData().get(0);
                if (setting != null) {
                    if (setting.getHiddencoursecover() == 1) {
                        coverLayout.setVisibility(View.GONE);
                    } else {
                        if (fromSource == 1) {
                            coverLayout.setVisibility(View.GONE);
                        } else {
                            coverLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else {
            coverLayout.setVisibility(fromSource == 1 ? View.GONE : View.VISIBLE);
        }

        String imageUrl = ImageUrls.toSizedUrlWithMode(course.imageurl, DisplayUtils.getScreenWidth(getContext()), DisplayUtils.dp2px(getContext(), 202.0F), 1);

        ImageLoader2.load(getContext(), imageUrl, coverImage, R.drawable.ic_default_image_bg);
        videoPlayButton.setVisibility(CommonUtils2.isBlank(course.objectid) ? View.GONE : View.VISIBLE);

        // Shows the edit action again, which the role-4 branch of courseObserver hides.
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }

    /**
     * Bound to the unit whose row was tapped, because the edit entry opens unit editing starting
     * from that unit. Titles that match no entry are ignored.
     */
    public class UnitMenuListener implements OnOptionSelectedListener {
        public CourseUnit unit;

        public UnitMenuListener(CourseUnit unit) {
            this.unit = unit;
        }

        @Override
        public void onOptionSelected(String itemTitle) {
            if (StringUtils3.isEqual(itemTitle, getString(R.string.teacher_course_new_unit))) {
                viewModel.createUnit(TeacherUnitFragment.this, REQUEST_NEW_UNIT);
            } else if (StringUtils3.isEqual(itemTitle, getString(R.string.new_unit_from_teach_package))) {
                viewModel.createUnitFromTeachPackage(TeacherUnitFragment.this, REQUEST_TEACH_PACKAGE);
            } else if (StringUtils3.isEqual(itemTitle, getString(R.string.edit))) {
                viewModel.editUnits(TeacherUnitFragment.this, unit, REQUEST_SORT_UNITS);
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * One listener serves three views, matched by id, or for the search bar by the view itself.
     * While casting, the cast button asks for confirmation first; otherwise taps within 300ms of
     * each other are dropped before casting starts.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_screen_cast) {
                if (screenCastState == 1) {
                    showScreenCastDialog();
                } else {
                    if (CommonUtils.isFastClick(300L)) {
                        return;
                    }
                    startScreenCast(false);
                }
            } else if (v == searchBar) {
                viewModel.openClazzSearch(getActivity(), REQUEST_CREATE_CLAZZ);
            } else if (id == R.id.video_play) {
                viewModel.playCourseVideo();
            }
        }
    };

    /**
     * The back action uses the activity's back handling. The edit action opens course editing,
     * whose result comes back under REQUEST_EDIT_COURSE.
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar bar, View v) {
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                viewModel.editCourse(TeacherUnitFragment.this, REQUEST_EDIT_COURSE);
            }
        }
    };


    /**
     * Bridges adapter row events to this fragment. onClazzClicked leads to deleteClazz, which
     * fetches the class's QR code for display.
     */
    public CourseUnitAdapter.UnitActionListener unitListener = new CourseUnitAdapter.UnitActionListener() {
        @Override
        public void onClazzClicked(Clazz clazz) {
            deleteClazz(clazz);
        }

        @Override
        public void onUnitClicked(CourseUnit unit) {
            showBottomMenu(unit);
        }

        @Override
        public void onAddClicked() {
            viewModel.createClazz(getActivity(), REQUEST_CREATE_CLAZZ);
        }

        @Override
        public void onUnitTagSelected(CourseUnit unit, String menuTitle) {
            handleUnitMenu(menuTitle, unit);
        }

        @Override
        public void onUnitFoldChanged(CourseUnit unit, boolean isFold, int position) {
            toggleUnitFold(unit, isFold, position);
        }
    };

    /**
     * Keeps screenCastState updated with every status the manager reports and redraws the button.
     */
    public ProgressListener screenCastListener = new ProgressListener() {
        @Override
        public void onProgress(int id) {
            screenCastState = id;
            updateScreenCastButton();
        }
    };

    /**
     * The isAdded check matters because cast callbacks can arrive after the fragment is detached,
     * and getResources would then throw.
     */
    private void updateScreenCastButton() {
        if (isAdded()) {
            if (screenCastState == 1) {
                screenControlText.setText(getResources().getString(R.string.mission_control_close));
                screenControlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
                screenControlText.setTextColor(getResources().getColor(R.color.color_screen_close));
            } else {
                screenControlText.setText(getResources().getString(R.string.mission_control_open));
                screenControlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
                screenControlText.setTextColor(getResources().getColor(R.color.elnoren_blue));
            }
        }
    }

    /**
     * Runs after a successful teaching-package import. The callback repeats it after verification.
     */
    private void refreshAuthority() {
        viewModel.refreshUnitsAfterImport(getActivity(), new VerifyCallback() {
            @Override
            public void onVerified() {
                refreshAuthority();
            }
        });
    }

    /**
     * The current state is sent with the request. A reply of 2 opens the cast screen only for a
     * user tap (isFirst false) while the fragment is attached, and it does not overwrite
     * screenCastState. Any other reply is stored as the new state. onComplete disables the control
     * text and onError enables it again.
     */
    private void startScreenCast(final boolean isFirst) {
        ClassCastScreenManager.getInstance().requestScreenStatus(getContext(), "", isFirst, screenCastState, new AlarmEventListener() {
            @Override
            public void onProgress(int id) {
                if (id == 2) {
                    if (!isFirst && isAdded()) {
                        viewModel.openScreenCast(getActivity());
                    }
                } else {
                    screenCastState = id;
                }
                updateScreenCastButton();
            }

            @Override
            public void onComplete() {
                screenControlText.setEnabled(false);
                screenControlText.setClickable(false);
            }

            @Override
            public void onError(String msg) {
                screenControlText.setEnabled(true);
                screenControlText.setClickable(true);
            }
        });
    }

    /**
     * Offers the three entries from buildBottomItems. The unit is passed to UnitMenuListener so
     * that editing starts from it.
     */
    private void showBottomMenu(CourseUnit unit) {
        PelteMexPopup popupWindow = new PelteMexPopup();
        List<BottomItem> list = buildBottomItems();
        popupWindow.initView(getContext(), list, "", true);
        popupWindow.setCancelListener(new UnitMenuListener(unit));
        popupWindow.show(getActivity().getWindow().getDecorView());
    }

    /**
     * A course without a bbsid only gets a warning. If the course already holds classes, the
     * discussion opens at once; otherwise the discussion class list is loaded first through
     * confirmUnitAction.
     */
    private void handleDiscuss(CourseUnit unit) {
        if (StringUtils3.isEmpty(viewModel.getCourse().bbsid)) {
            ToastUtils2.showWarning(getActivity(), "课程bbsid不能为空");
            return;
        }
        if (viewModel.getCourse().clazzList != null && !viewModel.getCourse().clazzList.isEmpty()) {
            viewModel.openDiscuss(getActivity(), unit);
        } else {
            confirmUnitAction(unit);
        }
    }

    /**
     * Works like an accordion. A folded unit is first marked unfolded, then the view model applies
     * isFold. If the unit ends up open, every other unit row is folded, and foldUnits then
     * enforces the single open unit.
     */
    private void toggleUnitFold(CourseUnit unit, boolean isFold, int position) {
        UnitCourseItem item = viewModel.getItems().get(position);
        if (item.getType() == 153) {
            if (item.getUnit().isFold()) {
                item.getUnit().setFold(false);
                adapter.notifyDataSetChanged();
            }
            viewModel.setUnitFold(item.getUnit(), isFold);
            if (!item.getUnit().isFold()) {
                for (UnitCourseItem other : viewModel.getItems()) {
                    if (other != item && other.getType() == 153) {
                        other.getUnit().setFold(true);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
        foldUnits();
    }

    /**
     * Hides the spinner, records the class as selected and requests its QR code. qrCodeObserver
     * shows the dialog for it.
     */
    private void deleteClazz(Clazz clazz) {
        loadingView.setVisibility(View.GONE);
        viewModel.setSelectedClazz(clazz);
        viewModel.requestQrCode(clazz, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                deleteClazz(clazz);
            }
        });
    }

    /**
     * Sets the selected class again before deleting, because deleteClazzObserver removes whatever
     * class is selected when the result arrives.
     */
    private void deleteClazzOnConfirm(Clazz clazz) {
        viewModel.setSelectedClazz(clazz);
        viewModel.deleteClazz(clazz.id, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                deleteClazzOnConfirm(clazz);
            }
        });
    }

    /**
     * Matches the tapped tag title against string resources, so the adapter's titles must use
     * those same strings. Discussion goes through handleDiscuss, and unmatched titles do nothing.
     */
    private void handleUnitMenu(String itemTitle, CourseUnit unit) {
        if (StringUtils3.isEqual(getResources().getString(R.string.course_ppt), itemTitle)) {
            viewModel.openPpt(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_chapter), itemTitle)) {
            viewModel.openChapter(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_resource), itemTitle)) {
            viewModel.openResource(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_notice), itemTitle)) {
            viewModel.openNotice(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_homework), itemTitle)) {
            viewModel.openHomework(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_exam), itemTitle)) {
            viewModel.openExam(getActivity(), unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_discuss), itemTitle)) {
            handleDiscuss(unit);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_statistic), itemTitle)) {
            viewModel.openStatistic(getActivity(), unit);
        }
    }

    /**
     * Deletion starts only from the dialog's confirm button. Cancel just closes the dialog.
     */
    private void confirmDeleteClazz(Clazz clazz) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageText(getString(R.string.course_delete_message))
                .setConfirmButtonRes(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteClazzOnConfirm(clazz);
                    }
                }).setCancelButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Used when the course has no classes yet: it requests the discussion class list, and the
     * observer opens the discussion once that list reports it has loaded.
     */
    private void confirmUnitAction(CourseUnit unit) {
        viewModel.requestDiscussClazzList(getActivity(), new VerifyCallback() {
            @Override
            public void onVerified() {
                confirmUnitAction(unit);
            }
        });
        // Earlier observers are removed first, and the observer removes itself once the
        // discussion opens, so it opens only once when the list loads.
        viewModel.getClazzListLoaded().removeObservers(this);
        viewModel.getClazzListLoaded().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (Boolean.TRUE.equals(aBoolean)) {
                    viewModel.getClazzListLoaded().removeObserver(this);
                    viewModel.openDiscuss(getActivity(), unit);
                }
            }
        });
    }

    /**
     * A null QR result is ignored. One dialog instance is reused and fully reset on each call, and
     * it is kept in a field so that editClassName can update the name it shows.
     */
    private void showQrCode(CourseQrCode qrCode, Clazz clazz) {
        if (qrCode == null) {
            return;
        }
        if (qrCodeDialog == null) {
            qrCodeDialog = new InviteCodeDialog(getActivity());
        }
        qrCodeDialog.setQrCode(qrCode);
        qrCodeDialog.setClazzId(clazz.id);
        qrCodeDialog.setClazzName(clazz.name);
        qrCodeDialog.setCourseName(viewModel.getCourse().name);
        qrCodeDialog.setCourse(viewModel.getCourse());
        qrCodeDialog.setEditable(false);
        qrCodeDialog.show();
    }

}
