/*
 * A LinearLayout footer for a course management screen. It inflates a fixed layout of rows and
 * switches, and sends every tap or switch toggle to one CourseFooterActionListener. It shows or
 * hides rows based on the Course, CourseAuthority and sync data handed in through its setters. The
 * helpers share the course, courseAuthority and actionListener fields, so setCourse and
 * setCourseAuthority must run before the methods that read those fields. The tap handlers check
 * that the listener is non-null, but the switch handlers call it directly, so the listener must be
 * set before any switch can be toggled.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.CourseSetting;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.CourseSync;
import com.elnoren.study.account.model.Account;
import com.kyleduo.switchbutton.SwitchButton;

import app.attachment.select.CourseFooterActionListener;
import app.util2.ThrowingRunnable;
import app.util2.SafeRunner;
import app.net.http2.StringUtils3;
import app.net.http2.ToastUtil;

public class CourseManageFooter extends LinearLayout {

    /**
     * Receives every tap and switch change from this footer. It is assigned only through
     * setOnClickListener, and it stays null until that is called.
     */
    public CourseFooterActionListener actionListener;

    //开启章节
    public View chapterSwitchView;
    // 发布任务
    public View taskPublishView;
    /**
     * Label inside the task publish row; setTvPublish changes its wording by app type.
     */
    public TextView publishText;

    public View importCourseView;
    public View exportCourseView;

    //负责人管理
    public TextView teamManageText;

    public View clazzManageView;
    public TextView clazzNumText;

    // 镜像课程
    public View cloneView;
    // 删除课程
    public TextView deleteText;

    // 课程同步到速课教室
    public View syncView;
    /**
     * Label of the row that syncs tasks to classes. That row is shown only when the course has
     * more than one class.
     */
    public TextView syncToClazzText;
    /**
     * Toggle for syncing tasks to classes. updateSyncSwitch sets its state and attaches its
     * handler.
     */
    public SwitchButton taskSyncSwitch;
    public View courseTaskSyncView;
    public View syncClassRoomView;
    /**
     * Classroom sync toggle. setSyncCode drives both its checked state and its handler.
     */
    public SwitchButton syncSwitch;
    /**
     * Holds the result of inflating the layout into this footer, which is the footer view itself.
     */
    public View rootView;

    public View logoSwitchView;
    /**
     * Sync label; when sync is on, the invite code inside it is coloured.
     */
    public TextView syncText;
    /**
     * Tip text that holds the invite code, both as display text and as its tag; long-pressing it
     * copies the code.
     */
    public TextView syncTipsText;
    public SwitchButton logoSwitch;

    public View restartView;
    public View courseSetView;

    public View courseWeightView;

    /**
     * Set by setCourse and read by the visibility helpers and updateLogoSwitch.
     */
    public Course course;
    /**
     * May be null; null shows both the course set row and the clone row.
     */
    public CourseAuthority courseAuthority;
    public Account user;

    public CourseManageFooter(Context context) {
        this(context, null);
    }

    public CourseManageFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseManageFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        // Passing this as the root attaches the inflated layout to the footer, so the findViewById
        // calls below search its children.
        rootView = LinearLayout.inflate(getContext(), R.layout.course_manage_footer, this);
        chapterSwitchView = findViewById(R.id.rl_chapter_switch);
        taskPublishView = findViewById(R.id.rl_task_publish);
        publishText = findViewById(R.id.tv_publish);
        cloneView = findViewById(R.id.rl_clone);
        deleteText = findViewById(R.id.tv_delete);
        syncText = findViewById(R.id.tv_sync);
        syncTipsText = findViewById(R.id.tv_sync_tips1);
        syncToClazzText = findViewById(R.id.task_sync_to_clazz);
        taskSyncSwitch = findViewById(R.id.task_sync_switch_button);
        courseTaskSyncView = findViewById(R.id.rl_course_task_sync);
        // The tip starts hidden and only appears once setSyncCode sees an active sync.
        syncTipsText.setVisibility(View.GONE);
        courseWeightView = findViewById(R.id.ll_course_weight);
        clazzManageView = findViewById(R.id.ll_clazz_mange);
        clazzNumText = findViewById(R.id.tv_clazz_num);
        teamManageText = findViewById(R.id.tv_team_manage);
        syncView = findViewById(R.id.rl_sync);
        syncClassRoomView = findViewById(R.id.ll_sync_class_room);
        syncClassRoomView.setVisibility(GONE);
        restartView = findViewById(R.id.rl_restart);
        courseSetView = findViewById(R.id.ll_course_set);

        importCourseView = findViewById(R.id.rl_import_course);
        exportCourseView = findViewById(R.id.rl_export_course);

        // Every tap handler below follows the same pattern: it forwards to actionListener and does
        // nothing while no listener is set.
        importCourseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onImportCourseClick();
                }
            }
        });

        exportCourseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onExportCourseClick();
                }
            }
        });

        clazzManageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onClazzManageClick();
                }
            }
        });

        teamManageText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onTeamManageClick();
                }
            }
        });

        courseWeightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onCourseWeightClick();
                }
            }
        });

        // A long press copies the invite code shown in the tip.
        syncTipsText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyInviteCode();
                // Returning true consumes the long press, so no normal click fires after it.
                return true;
            }
        });

        syncSwitch = findViewById(R.id.sync_switch_button);

        taskPublishView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTaskPublishClick();
                }
            }
        });
        cloneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCloneClick();
                }
            }
        });

        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeleteClick();
                }
            }
        });
        restartView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onRestartClick();

                }
            }
        });

        logoSwitchView = findViewById(R.id.rl_course_logo_switch);
        logoSwitch = findViewById(R.id.logo_switch_button);


        // Chapter switching starts hidden until showChapterSwitch is called.
        hideChapterSwitch();
    }

    private void copyInviteCode() {
        // Reads the code that setSyncCode stored in the tag, not the formatted tip text.
        String inviteCode = String.valueOf(syncTipsText.getTag());
        StringUtils3.copyToClipboard(getContext(), inviteCode);
        ToastUtil.showToast(getContext(), "复制成功");
    }

    /**
     * Brings the classroom sync switch, label and tip in line with the given sync state.
     */
    private void setSyncCode(final CourseSync sync) {
        // Detaching the handler first keeps the setChecked calls below from being reported back as
        // a user toggle.
        syncSwitch.setOnCheckedChangeListener(null);
        // The whole update runs inside SafeRunner, which is handed work that may throw; the
        // handler is attached again only at the end of that work.
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // Status 1 means sync is on. Any other value shows the plain label, hides the
                // tip and unchecks the switch.
                if (sync.getStatus() == 1) {
                    syncSwitch.setChecked(true);
                    syncTipsText.setVisibility(View.VISIBLE);
                    String syncTip1 = getResources().getString(R.string.course_sync_tip1);
                    String syncTip2 = "<font color='#0099ff' size='13'>" + sync.getInviteCode() + "</font>";
                    String syncTip3 = "<br>教室观看：在教室电脑浏览器输入<font color='#0099ff' size='13'> classroom.example</font>，输入邀请码：<font color='#0099ff' size='13'>" + sync.getInviteCode() + "</font>";
                    String syncTip = syncTip1 + syncTip2 + syncTip3;
                    syncTipsText.setText(Html.fromHtml(syncTip));
                    // The raw code is stored as the tag so copyInviteCode can copy it without the
                    // surrounding HTML.
                    syncTipsText.setTag(sync.getInviteCode());

                    String syncLabel = getResources().getString(R.string.course_sync) + "：" + sync.getInviteCode();
                    String syncCode = sync.getInviteCode();

                    // The code is found by searching the label. For example, a four-character
                    // course_sync string plus the full-width colon puts a four-character code at
                    // index 5, so the span covers 5 to 9. If the code also appears inside the
                    // resource text, indexOf returns that earlier position instead.
                    int syncCodeStart = syncLabel.indexOf(syncCode);
                    int syncCodeEnd = syncCodeStart + syncCode.length();
                    SpannableStringBuilder style = new SpannableStringBuilder(syncLabel);
                    // With SPAN_EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of the
                    // code does not take on the colour.
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), syncCodeStart, syncCodeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    syncText.setText(style);
                } else {
                    syncSwitch.setChecked(false);
                    syncText.setText(getResources().getString(R.string.course_sync));
                    syncTipsText.setVisibility(View.GONE);
                }
                // The handler is attached after the state is set, so only later changes by the
                // user reach onSyncCheckedChanged.
                syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonview, boolean isChecked) {
                        actionListener.onSyncCheckedChanged(buttonview, isChecked);
                    }
                });
            }
        });
    }

    private void updateRestartVisibility() {
        // Restart is offered only when the course role is 1 and the app is not 2. The method reads
        // course without a null check, so setCourse must assign it first.
        if (course.role == 1 && course.app != 2) {
            restartView.setVisibility(VISIBLE);
        } else {
            restartView.setVisibility(GONE);
        }
    }

    /**
     * Every branch hides the task publish row. The course set row shows when no authority is given
     * or when getCourseset returns 1, and hides for any other value.
     */
    private void updateCourseSetVisibility() {
        if (courseAuthority != null) {
            if (courseAuthority.getCourseset() == 1) {
                taskPublishView.setVisibility(GONE);
                courseSetView.setVisibility(VISIBLE);
            } else {
                taskPublishView.setVisibility(GONE);
                courseSetView.setVisibility(GONE);
            }
        } else {
            taskPublishView.setVisibility(GONE);
            courseSetView.setVisibility(VISIBLE);
        }
    }

    private void updateSyncToClazzVisibility() {
        if (course == null || course.clazzList == null) {
            courseTaskSyncView.setVisibility(GONE);
        } else if (course.clazzList.size() > 1) {
            courseTaskSyncView.setVisibility(VISIBLE);
        } else {
            courseTaskSyncView.setVisibility(GONE);
        }
    }

    public void showSync() {
        if (syncView != null) {
            syncView.setVisibility(VISIBLE);
        }
    }

    public void hideSync() {
        if (syncView != null) {
            syncView.setVisibility(GONE);
        }
    }

    public void showTaskPublish() {
        if (taskPublishView != null) {
            taskPublishView.setVisibility(VISIBLE);
        }
    }

    public void hideCloneView(){
        if (cloneView != null){
            cloneView.setVisibility(GONE);
        }
    }

    /**
     * 更新镜像课程是否可见
     */
    public void updateCloneVisibility() {
        // Clone is shown under the same condition as the course set row: no authority, or
        // getCourseset equal to 1.
        if(cloneView != null) {
            if (courseAuthority == null) {
                cloneView.setVisibility(VISIBLE);
            } else if (courseAuthority != null && courseAuthority.getCourseset() == 1) {
                cloneView.setVisibility(VISIBLE);
            } else {
                cloneView.setVisibility(GONE);
            }
        }
    }

    /**
     * 更新删除按钮是否可见
     */
    public void updateDeleteVisibility() {
        if (deleteText != null) {
            // Only role 1 can delete; a null course hides the button.
            if (course != null && course.role == 1) {
                deleteText.setVisibility(View.VISIBLE);
            } else {
                deleteText.setVisibility(View.GONE);
            }
        }
    }

    public void hideTaskPublish() {
        if (taskPublishView != null) {
            taskPublishView.setVisibility(GONE);
        }
    }

    public void showTeamManage() {
        if (teamManageText != null) {
            teamManageText.setVisibility(VISIBLE);
        }

    }

    public void hideTeamManage() {
        if (teamManageText != null) {
            teamManageText.setVisibility(GONE);
        }
    }



    public void showClazzManage() {
        if (clazzManageView != null) {
            clazzManageView.setVisibility(VISIBLE);
        }

    }

    public void hideClazzManage() {
        if (clazzManageView != null) {
            clazzManageView.setVisibility(GONE);
        }
    }

    /**
     * Unlike the other show and hide methods, these two do not null-check their views; they rely
     * on initViews having run in the constructor.
     */
    public void showImportExport(){
        importCourseView.setVisibility(VISIBLE);
        exportCourseView.setVisibility(VISIBLE);
    }

    public void hideImportExport(){
        importCourseView.setVisibility(GONE);
        exportCourseView.setVisibility(GONE);
    }

    public void setTvPublish(int appType) {
        if (publishText != null) {
            // App types other than 1 and 2 leave the current label text unchanged.
            if (appType == 1) {
                publishText.setText(getContext().getResources().getString(R.string.course_task_publish_to_student));
            } else if (appType == 2) {
                publishText.setText(getContext().getResources().getString(R.string.course_task_publish_qr_code));
            }
        }
    }

    public void showChapterSwitch() {
        if (chapterSwitchView != null) {
            chapterSwitchView.setVisibility(VISIBLE);
        }
    }

    public void hideChapterSwitch() {
        if (chapterSwitchView != null) {
            chapterSwitchView.setVisibility(GONE);
        }
    }

    /**
     * This hides only the restart row.
     */
    public void hideRestart(){
        if(restartView != null){
            restartView.setVisibility(GONE);
        }
    }

    /**
     * Stores the authority and immediately re-evaluates the task publish and course set rows.
     * updateCloneVisibility is not called here, so it must be called separately.
     */
    public void setCourseAuthority(CourseAuthority courseAuthority) {
        this.courseAuthority = courseAuthority;
        updateCourseSetVisibility();
    }

    public void setSyncInfo(final CourseSync sync) {
        setSyncCode(sync);
    }

    /**
     * The course must be non-null, since its class list is read straight away.
     */
    public void setCourse(Course course) {
        this.course = course;
        // The weight row appears only when the course has at least one class and the role is 1 or
        // 2; in that case the class count text is cleared.
        if (courseWeightView != null ){
            if (course.clazzList == null || course.clazzList.isEmpty()) {
                courseWeightView.setVisibility(GONE);
            } else if (course.role == 1 || course.role == 2) {
                courseWeightView.setVisibility(VISIBLE);
                clazzNumText.setText("");
            } else {
                courseWeightView.setVisibility(GONE);
            }
        }
        // These helpers read this.course, which is why it is assigned before they run.
        updateSyncToClazzVisibility();
        updateDeleteVisibility();
        updateRestartVisibility();
    }



    public void setClazz(int arg){
    }

    public void setUser(Account user) {
        this.user = user;
    }

    /**
     * Mirrors the first course setting. When hiddencoursecover is 1 the switch is off, and any
     * other value turns it on.
     */
    public void updateLogoSwitch() {
        // When the setting list is empty or its first entry is null, the switch keeps its current
        // state. Only a missing course or coursesetting forces it off.
        if (course != null && course.coursesetting != null) {
            if (course.coursesetting.getData() != null && !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting setting = course.coursesetting.getData().get(0);
                if (setting != null){
                    if(setting.getHiddencoursecover() == 1){
                        logoSwitch.setChecked(false);
                    }else{
                        logoSwitch.setChecked(true);
                    }
                }
            }
        } else {
            logoSwitch.setChecked(false);
        }
        // The handler is attached after the state is set, so on the first call the initial state
        // is not reported to onLogoSwitchCheckedChanged.
        logoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonview, boolean isChecked) {
                actionListener.onLogoSwitchCheckedChanged(buttonview, isChecked);
            }
        });
    }

    public void updateSyncSwitch(int status) {
        // Only status 1 checks the switch; every other value unchecks it.
        taskSyncSwitch.setChecked(status == 1);
        taskSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                actionListener.onTaskSyncCheckedChanged(buttonView, isChecked);
            }
        });
    }

    /**
     * This overloads View.setOnClickListener with a different parameter type. It only stores the
     * action listener and puts no click handler on the footer itself.
     */
    public void setOnClickListener(CourseFooterActionListener actionListener) {
        this.actionListener = actionListener;
    }

}
