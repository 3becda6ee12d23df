/*
 * A process-wide singleton that opens course pages by handing each request to the CourseNavigator
 * given to setNavigator. Most public methods are aliases that call one primary method, so what
 * opens depends only on the navigator and on which primary method the alias reaches. setNavigator
 * must be called before any opening method, since every forwarding method dereferences the
 * navigator with no check. handleWebResult is the only method that acts on the activity itself.
 */
package app.course.data;

import android.app.Activity;
import android.content.Context;

import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程模块打开页面的入口。它本身不建页面，而是交给启动时设置的 CourseNavigator(应用里是 AppNavigator)：
 * 网页、班级群聊、话题、直播、通知编辑、图片选择和预览等。
 */
public class WebLauncher {

    /**
     * Created lazily by the synchronized getInstance, so callers in one process share this object
     * and its navigator.
     */
    private static WebLauncher instance;

    /**
     * Null until setNavigator is called. It is read at call time, so replacing it redirects every
     * later request.
     */
    private CourseNavigator navigator;

    private WebLauncher() {
    }

    /**
     * Synchronized so two threads calling first at the same moment cannot each create and keep a
     * separate instance.
     */
    public static synchronized WebLauncher getInstance() {
        if (instance == null) {
            instance = new WebLauncher();
        }
        return instance;
    }

    public void setNavigator(CourseNavigator navigator) {
        this.navigator = navigator;
    }

    public CourseNavigator getNavigator() {
        return navigator;
    }

    /** 打开网页；type 是网页工具栏的样式 */
    public void openWebPage(Context context, String title, int type, String url) {
        navigator.openWebPage(context, title, type, url);
    }

    /**
     * open, launch, openUrl, openWeb and openPage with these argument types all behave exactly
     * like openWebPage.
     */
    public void open(Context context, String title, int type, String url) {
        openWebPage(context, title, type, url);
    }

    public void launch(Context context, String title, int type, String url) {
        openWebPage(context, title, type, url);
    }

    public void openUrl(Context context, String title, int type, String url) {
        openWebPage(context, title, type, url);
    }

    public void openWeb(Context context, String title, int type, String url) {
        openWebPage(context, title, type, url);
    }

    /**
     * The openPage overloads reach different targets chosen only by argument types: (activity,
     * title, type, url) opens a web page, (activity, courseId, courseName, isMirror, clazzList)
     * opens the notice editor, and (activity, maxSize, requestCode) opens the album.
     */
    public void openPage(Activity activity, String title, int type, String url) {
        openWebPage(activity, title, type, url);
    }

    /** 打开课程相关的网页 */
    public void openCourseWebPage(Context context, String title, int type, String url, Course course) {
        // Passing a Course routes to openCommonWeb rather than openWebPage, so adding the course
        // argument changes which navigator method runs.
        navigator.openCommonWeb(context, title, type, url, course);
    }

    public void openWithCourse(Context context, String title, int type, String url, Course course) {
        openCourseWebPage(context, title, type, url, course);
    }

    public void openWeb(Context context, String title, int type, String url, Course course) {
        openCourseWebPage(context, title, type, url, course);
    }

    public void openPage(Activity activity, String title, int type, String url, Course course) {
        openCourseWebPage(activity, title, type, url, course);
    }

    /** 打开网页编辑器，结果通过 requestCode 返回 */
    public void openForResult(Activity activity, String url, String title, int requestCode, String params, String conf) {
        // The url comes before the title here, the reverse of openWebPage, so swapped strings
        // still compile.
        navigator.openWebAppWithConfig(activity, url, title, requestCode, params, conf);
    }

    public void openUrlWithTitle(Activity activity, String url, String title, int requestCode, String params, String conf) {
        openForResult(activity, url, title, requestCode, params, conf);
    }

    /** 进入班级(班级群聊) */
    public void openClazz(Context context, Clazz clazz, boolean openMission) {
        navigator.openClassChat(context, clazz, openMission);
    }

    public void openClazzPage(Context context, Clazz clazz, boolean openMission) {
        openClazz(context, clazz, openMission);
    }

    public void openTopic(Context context, String bbsid, String groupId, long topicId) {
        navigator.openTopic(context, bbsid, groupId, topicId);
    }

    /** 按直播信息观看(type 4)或开始直播 */
    public void startLive(Activity activity, String liveInfo, int type, String title) {
        navigator.openLiveWithType(activity, liveInfo, type, title);
    }

    /** 任务附带的链接信息，按其中的打开方式打开 */
    public void handleExtraInfo(Activity activity, String extraInfo) {
        navigator.openLink(activity, extraInfo);
    }

    /** 给课程的班级发通知 */
    public void openCreateNotice(Context context, String courseId, String courseName, int isMirror, ArrayList<Clazz> clazzList) {
        navigator.openNoticeEditor(context, courseId, courseName, isMirror, clazzList);
    }

    public void openCourse(Context context, String courseId, String courseName, int isMirror, ArrayList<Clazz> clazzList) {
        openCreateNotice(context, courseId, courseName, isMirror, clazzList);
    }

    public void openPage(Activity activity, String courseId, String courseName, int isMirror, ArrayList<Clazz> clazzList) {
        openCreateNotice(activity, courseId, courseName, isMirror, clazzList);
    }

    /** 分享章节 */
    public void openCourse(Context context, Course2 course, Knowledge2 knowledge) {
        // This openCourse shares a name with the notice-editor overload but shares a chapter;
        // which one runs is decided only by the argument types.
        navigator.shareKnowledgeV2(context, course, knowledge);
    }

    /** 从相册选图片 */
    public void openAlbum(Activity activity, int maxSize, int requestCode) {
        navigator.pickAlbumImages(activity, maxSize, requestCode);
    }

    public void openPage(Activity activity, int maxSize, int requestCode) {
        openAlbum(activity, maxSize, requestCode);
    }

    public void previewImages(Context context, List<String> urls, int index) {
        navigator.showImages(context, urls, index);
    }

    public void openPage(Activity activity, List<String> urls, int index) {
        previewImages(activity, urls, index);
    }

    /** 选择课程 */
    public void selectCourse(Activity activity) {
        navigator.openCourseSelector(activity);
    }

    public void openPage(Activity activity) {
        selectCourse(activity);
    }

    /** 从支付等网页返回后，重建页面以显示最新状态 */
    public void handleWebResult(Activity activity) {
        // A null or finishing activity is left alone. recreate rebuilds the activity through its
        // lifecycle, so its pages load their data again.
        if (activity != null && !activity.isFinishing()) {
            activity.recreate();
        }
    }
}
