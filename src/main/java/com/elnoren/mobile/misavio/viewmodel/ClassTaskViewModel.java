/*
 * Builds the entries of a class's task panel and forwards two loads for that class to a
 * ClassTaskRepository. loadTaskResult turns the course and its chapters into a JSON string, then
 * hands it with the course and class ids to the repository. loadBottomPanel passes the ids
 * straight through. buildTaskList returns one flat, ordered list that mixes section label rows
 * with panel items; web items carry a ToolInfo holding the page URL and a toolbar type, other
 * items carry only a title. The only state is the repository made in the constructor and an
 * authority value kept by the setter and getter.
 */
package com.elnoren.mobile.misavio.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.TaskItem;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.core.AppConfig;
import app.misavio.settings.ApiUrls;
import app.network.Resource2;
import app.api.ApiUrls2;
import app.course.repository.ClassTaskRepository;
import course.api.CourseUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AndroidViewModel so that getApplication() gives the application, whose resources supply
 * every title and label string in buildTaskList.
 */
public class ClassTaskViewModel extends AndroidViewModel {

    /**
     * Only setAuthority and getAuthority touch this field; buildTaskList reads its own authority
     * parameter, which hides this field inside that method.
     */
    public CourseAuthority authority;

    /**
     * Built once from the application context, so it lives as long as this view model rather than
     * any one screen.
     */
    public ClassTaskRepository repository;

    public ClassTaskViewModel(@NonNull Application application) {
        super(application);
        repository = new ClassTaskRepository(application.getApplicationContext());
    }


    /**
     * The chapter JSON is built on the calling thread before the repository call, and only the
     * returned LiveData carries the load's result. If building the JSON fails, the repository
     * still gets the ids, with an empty string as the chapter string.
     */
    public LiveData<Resource2<Result>> loadTaskResult(String courseId, String classId, Course course, List<Knowledge> chapters) {
        String chapterStr = buildChapterJson(course, chapters);
        return repository.fetchClassTask(courseId, classId, chapterStr);
    }

    /**
     * Does nothing beyond the base class; the repository gets no cleanup here.
     */
    @Override
    public void onCleared() {
        super.onCleared();

    }

    /**
     * Produces {"selectInfo":{"id","imageurl","name","chapterList":[...]}}, with one object per
     * chapter holding id, name, label, url and layer. A null or empty chapter list still writes
     * "chapterList" as an empty array rather than leaving the key out. Only JSONException is
     * caught, so a null course throws from its first field read.
     */
    private String buildChapterJson(Course course, List<Knowledge> chapters) {
        try {
            JSONObject selectInfo = new JSONObject();
            selectInfo.put("id", course.id);
            selectInfo.put("imageurl", course.imageurl);
            selectInfo.put("name", course.name);
            JSONArray chapterList = new JSONArray();
            // Chapters keep their list order in the array; duplicates are written again, since
            // nothing checks for them.
            if (chapters != null && !chapters.isEmpty()) {
                for (Knowledge chapter : chapters) {
                    JSONObject entry = new JSONObject();
                    // Each chapter's URL varies only in the course and chapter ids; the other
                    // arguments are the same fixed values for every chapter.
                    String chapterUrl = ApiUrls.knowledgeCardsUrl("", course.id, chapter.id, 0, 1, "false", "");
                    entry.put("id", chapter.id);
                    entry.put("name", chapter.name);
                    entry.put("label", chapter.label);
                    entry.put("url", chapterUrl);
                    entry.put("layer", chapter.layer);
                    chapterList.put(entry);
                }
            }
            // Added after the loop, so the array is complete before it goes into selectInfo.
            selectInfo.put("chapterList", chapterList);
            JSONObject mainObj = new JSONObject();
            mainObj.put("selectInfo", selectInfo);
            return mainObj.toString();
        } catch (JSONException e) {
            // After a failure the method falls through to return an empty string instead of a
            // partial JSON document.
            e.printStackTrace();
        }
        return "";
    }

    public LiveData<Resource2<DataModel<CourseBottomPanel>>> loadBottomPanel(String courseId, String classId) {
        return repository.fetchCourseBottomPanel(courseId, classId);
    }

    /**
     * Uses toolbar type 2 by default; buildTaskList passes any other value only for the local PC
     * file entry, which uses 0.
     */
    public TaskItem createWebTask(String taskName, int itemType, int resId, String url) {
        return createWebTaskWithToolbar(taskName, itemType, resId, url, 2);
    }

    /**
     * The item's tool name is always ToolType.cx_web, and the page to open, its title and its
     * toolbar type travel in the attached ToolInfo.
     */
    public TaskItem createWebTaskWithToolbar(String taskName, int itemType, int resId, String url, int toolbarType) {
        ToolInfo info = new ToolInfo();
        info.setTitle(taskName);
        info.setToolbarType(toolbarType);
        info.setUrl(url);
        TaskItem taskItem = new TaskItem(ToolType.cx_web.name(), itemType, resId);
        taskItem.setInfo(info);
        return taskItem;
    }

    /**
     * Unlike the web variants, the ToolInfo gets only a title: no URL or toolbar type, so the
     * given tool name alone marks what the item is.
     */
    public TaskItem createTask(String toolName, String taskName, int itemType, int resId) {
        ToolInfo info = new ToolInfo();
        info.setTitle(taskName);
        TaskItem taskItem = new TaskItem(toolName, itemType, resId);
        taskItem.setInfo(info);
        return taskItem;
    }

    /**
     * The list is flat, so order is what groups it: one ITEM_LABEL_1 row starts the first section,
     * and two ITEM_LABEL_2 rows start the later ones, each followed by its panel items. Three
     * items are conditional: the notice and homework items appear only when authority is non-null
     * and the matching getter returns exactly 1, and the note item only when AppConfig.noteEnabled
     * is set. A null authority thus leaves out both notice and homework.
     */
    public List<TaskItem> buildTaskList(Course course, Clazz clazz, CourseAuthority authority) {
        List<TaskItem> taskItems = new ArrayList<>();
        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_active),
                TaskItem.ItemType.ITEM_LABEL_1.ordinal(), 0));
        // The arguments fill the template's placeholders in order (course id, class id, account
        // puid, 1, 0), so changing the template means changing this argument order too.
        // AccountManager must have a current account here, as must every later getAccount() call.
        String urlSign = String.format(ApiUrls.signTaskUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1, 0);
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.attach_sign_in), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_sign, urlSign));
        String urlVote = String.format(ApiUrls.quickVoteUrl(), course.id, clazz.id);
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.attach_vote), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_vote, urlVote));

        String urlSelPerson = String.format(ApiUrls.selectPersonUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.attach_sel_person), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_select_person, urlSelPerson));
        String urlPreemptiveAnswer = String.format(ApiUrls.createTaskAnswerUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.attach_preemptive_answer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_answer, urlPreemptiveAnswer));

        taskItems.add(createTask(ToolType.cx_class_discuss.name(), getApplication().getResources().getString(R.string.attach_discuss_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_topic_discuss));

        String urlTest = String.format(ApiUrls.testMissionUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid());
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.attach_test_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_test, urlTest));

        taskItems.add(createTask(ToolType.cx_camera.name(), getApplication().getResources().getString(R.string.attach_take_pic), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_phote));

        // This template takes both the account's puid and its uid, in that order, before the two
        // fixed numbers.
        String urlVoteQuestion = String.format(ApiUrls.preAddQuestionCourseUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 0);
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.attach_vote_question), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_question, urlVoteQuestion));

        String urlScore = String.format(ApiUrls.createTaskGradeUrl(), course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.attach_grade), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_score, urlScore));

        // From here on, most URLs come from helper methods that take the ids directly instead of
        // from a format template.
        String urlMissions = ApiUrls.missionsUrl(course.id, clazz.id);
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.attach_missions), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_group_mission, urlMissions));

        String urlTimer = ApiUrls2.getTimerUrl(course.id, clazz.id);
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.att_class_task_timer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_timer, urlTimer));

        String urlLive = ApiUrls2.getLiveUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1);
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.attach_live), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_live, urlLive));
        String urlFeedBack = ApiUrls2.getFeedbackUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid());
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.attach_student_feed_back), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_feed_back, urlFeedBack));
        // Places the notice entry between feedback and whiteboard; getNotice() returning anything
        // other than 1 skips it.
        if (authority != null && authority.getNotice() == 1) {
            taskItems.add(createTask(ToolType.cx_clazz_notice.name(), getApplication().getResources().getString(R.string.course_task_notice), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_notice));
        }
        String urlWhiteBoard = CourseUrls.addWhiteboardUrl(course.id, clazz.id);
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.course_task_white_board),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_white_board, urlWhiteBoard));
        String urlOnlineClass = CourseUrls.pptListViewUrl(course.id, clazz.id);
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.course_task_online_class),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_online_class, urlOnlineClass));

        // Starts the second section; the items up to the next label row belong under it.
        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_self_content),
                TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));

        String urlTeachPlan = CourseUrls.teachingPlanUrl(course.id);
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.course_task_teach_plan),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_teach_plan, urlTeachPlan));

        taskItems.add(createTask(ToolType.cx_course_resource.name(), getApplication().getResources().getString(R.string.attach_datum),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_resource));
        // The homework entry sits between the resource and chapter items only when getHomework()
        // returns 1.
        if (authority != null && authority.getHomework() == 1) {
            String urlCourseWork = CourseUrls.workLibListUrl(course.id, clazz.id, 1);
            taskItems.add(createWebTask(getApplication().getResources().getString(R.string.course_task_work),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_work, urlCourseWork));
        }
        taskItems.add(createTask(ToolType.cx_chapter.name(), getApplication().getResources().getString(R.string.course_task_chapter),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_chapter));
        // Starts the last section, holding the picture, video, cloud, local file, note, link and
        // search items.
        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_more_resource),
                TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));
        taskItems.add(createTask(ToolType.cx_image.name(), getApplication().getResources().getString(R.string.attach_picture),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_choose_photo));
        taskItems.add(createTask(ToolType.cx_video.name(), getApplication().getResources().getString(R.string.attach_video),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_video));
        taskItems.add(createTask(ToolType.cx_cloud.name(), getApplication().getResources().getString(R.string.attach_yun_pan),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_cloud));

        // Built with a null string and 100 rather than course or class ids, and added with toolbar
        // type 0 instead of the default 2.
        String urlLocalFile = ApiUrls2.getLocalPcFileUrl((String) null, 100);
        taskItems.add(createWebTaskWithToolbar(getApplication().getResources().getString(R.string.attach_local_pc_file),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_computer_file, urlLocalFile, 0));
        // Reads a global config flag, so this entry does not depend on the course or the
        // authority.
        if (AppConfig.noteEnabled) {
            taskItems.add(createTask(ToolType.cx_note.name(), getApplication().getResources().getString(R.string.attach_note),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_note));
        }
        taskItems.add(createTask(ToolType.cx_copy_link.name(), getApplication().getResources().getString(R.string.attach_linker),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_link));
        String urlSearchResource = CourseUrls.searchBoxUrl();
        taskItems.add(createWebTask(getApplication().getResources().getString(R.string.course_task_search_resource),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_search_resource, urlSearchResource));
        return taskItems;
    }

    /**
     * Only stores the value; a list already returned by buildTaskList is not rebuilt.
     */
    public void setAuthority(CourseAuthority authority) {
        this.authority = authority;
    }

    public CourseAuthority getAuthority() {
        return authority;
    }
}
