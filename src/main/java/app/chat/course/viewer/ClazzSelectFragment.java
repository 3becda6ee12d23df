/*
 * Lets the user pick classes of one course, or only the class named by clazzId, and returns the
 * chosen classes and students to the calling activity. onViewCreated reads the arguments and binds
 * the views, then loadCourse reloads the course and initAdapter lists copies of its classes.
 * selectedClazzes is the same list object the adapter draws as assigned. Each selection change
 * therefore mutates it in place, then redraws the rows and calls updateActionButtons. A row tap
 * either toggles the class or opens StudentSelectFragment, whose result either replaces the
 * selections or, with RESULT_OK, ends this screen with the picker's data.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.base2.Codes;
import app.base.BaseFragment;
import app.course.data.CourseRepository;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.widget.PullToRefreshAndLoadListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class ClazzSelectFragment extends BaseFragment implements
        ClazzSelectAdapter.OnClazzClickListener {

    /**
     * Request code for the student picker opened by openClazzPicker; RESULT_SELECTED is the result
     * code that makes onActivityResult take over the picker's selections instead of finishing.
     */
    public static final int REQUEST_SELECT = 11;
    public static final int RESULT_SELECTED = 10;

    /**
     * Compared with Codes.CODE_24 on row taps; with that value every tap toggles the class instead
     * of opening the student picker.
     */
    public int mode;
    public String courseId;
    /**
     * Recomputed by updateActionButtons and read by toggleClazz to decide whether a select-all
     * pass adds classes or removes them.
     */
    public boolean allSelected; // 是否全选
    public Course course; // 课程实体
    public ArrayList<Clazz> clazzes;  //班级
    public String clazzId = "";
    public CToolbar toolbar;
    public PullToRefreshAndLoadListView listView;
    public ClazzSelectAdapter adapter; // 适配器
    public TextView emptyView; // 空视图

    public View progressBar;
    public ImageView loadingImage;

    public int showCheckAll;
    /**
     * Filled only from the student picker's result; its size counts toward the total shown on the
     * confirm button.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>(); //选中的人员
    public ArrayList<ContactPersonInfo> initialPersons = new ArrayList<>(); //原始人员
    //选择班级
    public ArrayList<Clazz> selectedClazzes = new ArrayList<>();
    /**
     * Classes handed in by the caller; the adapter draws them as fixed and ignores taps on their
     * left area.
     */
    public ArrayList<Clazz> initialClazzes = new ArrayList<>();

    // 选择上限
    public int maxCount;
    /**
     * Shown as a toast when selectClazz refuses a class because maxCount has been reached.
     */
    public String maxCountTips;
    // 是否为多选模式
    public boolean choiceModel;

    /**
     * 为 contrast 时只保留一个选中的班级
     */
    public String contrastFrom;
    /**
     * Upper limit on the first selected class's student count when the confirm action runs in
     * contrast mode.
     */
    public int maxPerson;

    /**
     * The left action goes back, the second left action selects or clears all classes, and the
     * right action returns the selections with RESULT_OK.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (action == toolbar.getLeftAction2()) { // 全选
                if (course != null && clazzes != null) {
                    // Example: with classes A, B and C, A already selected and allSelected false,
                    // each class is removed if present and then added, which leaves A, B and C
                    // once each; when allSelected is true every class is only removed.
                    for (Clazz clazz : clazzes) {
                        toggleClazz(clazz);
                    }
                }
                adapter.notifyDataSetChanged();
                updateActionButtons();
            } else if (action == toolbar.getRightAction()) {
                int maxStudentNum = 0;
                // Only the first class is checked because selectClazz keeps at most one class in
                // this mode. Example: with maxPerson 50, a class of 60 students shows the hint and
                // keeps the screen open.
                if (contrastFrom.equals("contrast")) {
                    if (selectedClazzes != null && selectedClazzes.size() > 0) {
                        maxStudentNum = selectedClazzes.get(0).studentcount;
                    }
                    if (maxStudentNum > maxPerson) {
                        ToastUtils2.show(getActivity(), getResources().getString(R.string.pcenter_contents_contrasthint, maxPerson, "班级"));
                        return;
                    }
                }

                Intent intent = new Intent();
                // Classes go out as a Serializable list and students as Parcelables, under the
                // same keys that onViewCreated reads.
                intent.putExtra("selectedClazzItems", selectedClazzes);
                intent.putParcelableArrayListExtra("selectedItems", selectedPersons);


                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    };

    /**
     * An empty list returns true, so when there are no classes the select-all action shows its
     * cancel text.
     */
    private boolean allClazzesSelected() {
        for (Clazz clazz : clazzes) {
            if (!isClazzSelected(clazz)) {
                return false;
            }
        }

        return true;
    }

    private void initAdapter() {
        // 创建新列对象
        clazzes = new ArrayList<>();

        if (this.course != null) {
            if (course.clazzList != null) {
                for (Clazz clazz : course.clazzList) {
                    // 处理 指定班级项
                    if (!StringUtils3.isEmpty(clazzId)) {
                        // When clazzId is set, only the class with that id is kept and the scan
                        // stops there; if none matches, the list stays empty and the empty view is
                        // shown.
                        if (Objects.equals(clazz.id, clazzId)) {
                            // The copies keep the adapter and the returned result from sharing the
                            // Clazz objects held by course.clazzList.
                            clazzes.add(copyClazz(clazz));
                            break;
                        }
                    } else {
                        clazzes.add(copyClazz(clazz));
                    }
                }
            }
        }
        adapter = new ClazzSelectAdapter(clazzes, getActivity());
        adapter.setListener(this);
        adapter.setShowCheckBox(choiceModel);
        // The field itself is passed, not a copy, which is why later in-place changes to
        // selectedClazzes show up in the rows.
        adapter.setAssignedClazzes(selectedClazzes);
        // Classes passed in by the caller become the adapter's fixed rows, which show as checked
        // and do not respond to the left-area tap.
        adapter.setSelectedClazzes(initialClazzes);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (clazzes.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        updateActionButtons();
    }

    private void loadCourse() {
        CourseRepository.reloadCourse(getContext(), courseId, this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                // A null course keeps any course already held, and initAdapter still runs so the
                // empty view appears when nothing has loaded.
                if (course != null) {
                    ClazzSelectFragment.this.course = course;
                }
                initAdapter();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sel_clazz_receiver, null);
    }


    @Override
    public void onResume() {
        super.onResume();
        // 刷新界面
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateActionButtons();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle datas = getArguments();

        ArrayList<ContactPersonInfo> personInfoList = datas.getParcelableArrayList("selectedItems");
        ArrayList<Clazz> clazzs = datas.getParcelableArrayList("selectedClazzItems");
        // 特定班级内的班级选择
        clazzId = datas.getString("clazzId");
        mode = datas.getInt(Codes.EXTRA_FROM);
        courseId = datas.getString("courseId");
        showCheckAll = datas.getInt("showCheckAll", 0);
        // The defaults are: maxCount -1 turns the limit off, choiceModel true shows check boxes,
        // and an empty contrastFrom leaves contrast mode off.
        maxCount = datas.getInt("selectmaxCount", -1);
        maxCountTips = datas.getString("selectmaxCountTips", "");
        choiceModel = datas.getBoolean("choiceModel", true);
        contrastFrom = datas.getString("contrastFrom", "");
        maxPerson = datas.getInt("maxPerson", 0);

        if (personInfoList != null) {
            initialPersons.addAll(personInfoList);
        }
        if (clazzs != null) {
            // The caller's class list is used as it is, whereas the caller's students are copied
            // into initialPersons.
            initialClazzes = clazzs;
        }

        // bindViews must run before loadCourse, because the load callback uses listView, emptyView
        // and toolbar.
        bindViews(view);

        loadCourse();

    }

    private void bindViews(View view) {
        toolbar = (CToolbar) view.findViewById(com.fanzhou.R.id.top);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(R.string.notice_choose_class);

        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        emptyView.setVisibility(View.GONE);

        listView = (PullToRefreshAndLoadListView) view.findViewById(R.id.listView);
        listView.setPullRefreshEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Clazz selectedClazz = (Clazz) parent.getItemAtPosition(position);
                if (mode == Codes.CODE_24) {
                    onClazzClick(selectedClazz);
                } else {
                    // A selected class is deselected, except in contrast mode where the picker
                    // opens again; an unselected class always opens the picker.
                    if (isClazzSelected(selectedClazz)) {
                        if (contrastFrom.equals("contrast")) {
                            openClazzPicker(selectedClazz);
                        } else {
                            onClazzClick(selectedClazz);
                        }
                    } else {
                        openClazzPicker(selectedClazz);
                    }
                }
            }
        });

        progressBar = view.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        loadingImage = view.findViewById(R.id.ivLoad);

        // A value of 1 hides the select-all action; any other value shows it.
        if (showCheckAll == 1) {
            toolbar.getLeftAction2().setVisibility(View.GONE);
        } else {
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        }
        toolbar.getLeftAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setVisibility(View.VISIBLE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT) {
            if (resultCode == RESULT_SELECTED && data != null) {
                ArrayList<ContactPersonInfo> selectedPersonInfoList = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<Clazz> selectedClazzes = data.getParcelableArrayListExtra("selectedClazzItems");

                if (selectedPersonInfoList != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(selectedPersonInfoList);
                    selectedPersonInfoList.clear();
                }

                if (selectedClazzes != null) {
                    // The list is cleared and refilled rather than reassigned because the adapter
                    // holds this same list; the local variable shadows the field, hence this.
                    this.selectedClazzes.clear();
                    this.selectedClazzes.addAll(selectedClazzes);
                    selectedClazzes.clear();
                }

                adapter.notifyDataSetChanged();
                updateActionButtons();
            } else if (resultCode == Activity.RESULT_OK) {
                // Any RESULT_OK from the picker is passed on unchanged and ends this screen too.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    private void openClazzPicker(Clazz clazz) {
        Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
        // The fragment's own argument bundle is reused, so the picker also receives every original
        // argument, such as the limits and contrastFrom, and the keys added here stay in this
        // fragment's arguments. The course must already be loaded, since course.id is read.
        Bundle args = getArguments();
        args.putString("clazzid", clazz.id);
        args.putString("courseid", course.id);
        args.putBoolean("choiceMode", true);
        args.putParcelableArrayList("selectedItems", initialPersons);
        args.putSerializable("selectedClazzItems", selectedClazzes);
        args.putInt("showCheckAll", showCheckAll);

        intent.putExtras(args);
        intent.putExtra("fragment", StudentSelectFragment.class.getName());
        startActivityForResult(intent, REQUEST_SELECT);
    }

    private void toggleClazz(Clazz clazz) {
        Iterator<Clazz> i = selectedClazzes.iterator();
        while (i.hasNext()) {
            Clazz item = i.next();
            // Removing through the list and breaking at once means the iterator is never advanced
            // after the change, which would otherwise throw ConcurrentModificationException.
            if (item.id.equals(clazz.id)) {
                selectedClazzes.remove(item);
                break;
            }
        }
        // allSelected does not change during a select-all pass, so every class gets the same
        // treatment.
        if (!allSelected) {
            selectedClazzes.add(clazz);
        }
    }

    private boolean isClazzSelected(Clazz clazz) {
        Iterator<Clazz> i = selectedClazzes.iterator();
        while (i.hasNext()) {
            Clazz item = i.next();
            if (clazz.id.equals(item.id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClazzClick(Clazz clazz) {
        selectClazz(clazz);
        adapter.notifyDataSetChanged();
        updateActionButtons();
    }

    private void selectClazz(Clazz clazz) {
        Iterator<Clazz> i = selectedClazzes.iterator();
        while (i.hasNext()) {
            Clazz item = i.next();
            // A class that is already selected is always deselected, even when the limit has been
            // reached.
            if (item.id.equals(clazz.id)) {
                selectedClazzes.remove(item);
                return;
            }
        }
        // Example: with maxCount 2 and two classes selected, maxCountTips is shown and nothing is
        // added, while the default -1 skips the check. Because this check runs before the contrast
        // step, maxCount 1 in contrast mode refuses a new class rather than replacing the current
        // one.
        if (maxCount >= 0 && selectedClazzes != null && selectedClazzes.size() >= maxCount) {
            ToastUtils2.show(getActivity(), "" + maxCountTips);
            return;
        }
        // Contrast mode replaces the current class, so at most one class stays selected.
        if (contrastFrom.equals("contrast") && selectedClazzes != null && selectedClazzes.size() > 0) {
            selectedClazzes.clear();
        }
        selectedClazzes.add(clazz);
    }

    private void updateActionButtons() {
        // Returning on a null course also keeps allClazzesSelected from running before initAdapter
        // has created clazzes, for example when onResume runs during the load.
        if (course == null) return;
        if (toolbar.getRightAction() != null) {
            if ((selectedClazzes.size() + selectedPersons.size()) == 0) {
                toolbar.getRightAction().setText(R.string.sure);
                toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
                toolbar.getRightAction().setEnabled(false);
            } else {
                // Example: two classes and three students give the sure text followed by (5), and
                // the button is enabled.
                int sum = selectedClazzes.size() + selectedPersons.size();
                toolbar.getRightAction().setText(getString(R.string.sure) + "(" + sum + ")");
                toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
                toolbar.getRightAction().setEnabled(true);
            }
        }

        if (toolbar.getLeftAction2() != null) {
            // Also sets allSelected, which toggleClazz relies on for the next select-all tap.
            if (allClazzesSelected()) {
                toolbar.getLeftAction2().setText(com.fanzhou.R.string.public_cancel_select_all);
                allSelected = true;
            } else {
                toolbar.getLeftAction2().setText(com.fanzhou.R.string.public_select_all);
                allSelected = false;
            }
        }
    }

    private Clazz copyClazz(Clazz clazz) {
        // 创建新班级
        Clazz _clazz = new Clazz();
        _clazz.bbsid = clazz.bbsid; // 班级Bbsid
        _clazz.name = clazz.name;  // 班级名称
        _clazz.state = clazz.state;
        _clazz.begindate = clazz.begindate;
        _clazz.chatid = clazz.chatid;
        _clazz.classscore = clazz.classscore;
        _clazz.comeFrom = clazz.comeFrom;
        _clazz.creatorname = clazz.creatorname;
        _clazz.isretire = clazz.isretire;
        _clazz.hasSign = clazz.hasSign;
        _clazz.isstart = clazz.isstart;
        _clazz.id = clazz.id;
        _clazz.knowledgeId = clazz.knowledgeId;
        _clazz.isthirdaq = clazz.isthirdaq;
        _clazz.lastUnreadTime = clazz.lastUnreadTime;
        _clazz.studentcount = clazz.studentcount;
        _clazz.unReadNum = clazz.unReadNum;
        _clazz.showThesis = clazz.showThesis;
        _clazz.courseid = clazz.courseid;
        _clazz.speakerid = clazz.speakerid;
        _clazz.speakername = clazz.speakername;
        // The attached course is a fresh object holding five fields of the loaded course, not the
        // loaded course itself.
        if (this.course != null) {
            Course newCourse = new Course(); // 创建新课程
            newCourse.name = course.name; // 课程名称
            newCourse.id = course.id; // 课程Id
            newCourse.isMirror = course.isMirror;
            newCourse.imageurl = course.imageurl;
            newCourse.bbsid = course.bbsid;
            _clazz.course = newCourse;
        }
        return _clazz;
    }
}
