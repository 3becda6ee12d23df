/*
 * Declares the navigation, fragment-creation and query calls the course module makes without
 * depending on how they are carried out. Callers hold an implementation and invoke it directly.
 * Results come back in one of three ways: as return values (Fragments, ints, booleans, Strings),
 * through a callback argument, or through a requestCode given with an Activity.
 */
package app.course.data;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.misavio.flower.ViewMoocPetal;

import app.attachment.select.ResultCallback2;
import app.main.course.data.attachment.select.AttachmentSelectCallback;

import java.util.ArrayList;
import java.util.List;

public interface CourseNavigator {

    /**
     * Receives both the class id and the course id together with the petal view and an Activity.
     * The interface fixes only these inputs.
     */
    void playPetal(ViewMoocPetal viewMoocPetal,
                   String clazzId,
                   String courseId,
                   Activity activity);

    /**
     * Only a Context is passed, so the answer cannot depend on a particular course.
     */
    boolean isCourseEnabled(Context context);

    void openClazz(Context context,
                   Clazz clazz,
                   boolean isTeacher);

    void openWebPage(Activity activity, String url);

    /**
     * The Context and Activity overloads take the same keyword. Java picks the Activity form
     * whenever the caller's static type is Activity, so implementations should keep the two
     * consistent.
     */
    void openCourseSearch(Context context, String keyword);

    void openCourseSearch(Activity activity, String keyword);

    void openCourseList(Context context);

    void openCourseDetail(Activity activity,
                          String courseId,
                          String imageurl,
                          boolean isTeacher);

    /**
     * The chosen course arrives through the AttachmentSelectCallback, not a return value, so this
     * returns before any selection exists.
     */
    void openCoursePicker(Context context,
                          AttachmentSelectCallback listener);

    void openCourseHome(Activity activity);

    /**
     * Overloads of openCourseHome take either select alone or a requestCode followed by select.
     * Both are ints, so swapping them still compiles.
     */
    void openCourseHome(Activity activity, int select);

    void openExternalPage(Activity activity, String url);

    void openCourseLink(Context context, String url);

    String getCourseTitle(Context context);

    /**
     * Each Fragment factory returns a new instance for the caller to attach. The String argument
     * is the only input that can vary the result.
     */
    Fragment createFragment(String channel);

    void openCourseWeb(Context context, String url);

    Fragment createCourseFragment();

    Fragment createCourseFragment(String selectedId);

    void openCourseHome(Activity activity, int requestCode, int select);

    void openAttachmentSelect(Context context, AttachmentSelectCallback listener);

    /**
     * The openCourseById overloads add, in turn, a teacher factor with a select index, or an image
     * url. All of them pass isMirror as an int.
     */
    void openCourseById(Context context,
                        String courseId,
                        int isMirror);
    void openCourseById(Context context,
                        String courseId,
                        int isMirror,
                        String teacherFactor,
                        int select);

    void openCourseById(Context context, String courseId, int isMirror, String imgUrl);

    void openCourseWithInfo(Context context,
                            String courseId,
                            int isMirror,
                            String imgUrl,
                            Course course);

    void openCourseInfo(Context context,
                        Course course,
                        int role,
                        String puid,
                        String courseId);

    /**
     * The class list is passed as a concrete ArrayList, matching what
     * CourseRepository.getClazzList builds.
     */
    void openClazzList(Context context,
                       String clazzId,
                       String bbsId,
                       int isThirdAq,
                       ArrayList<Clazz> clazzList);

    void openGroup(Context context, String courseId, String bbsId, long cpi);

    void openFolder(Context context, String cpi, String cataId, String courseId);

    void openKnowledge(Context context, Course course, Knowledge knowledge);

    void openChapterList(Activity activity,
                         String courseId,
                         int isMirror,
                         String courseName);

    /**
     * Same as the four-argument openChapterList plus a requestCode for a result-returning start.
     */
    void openChapterList(Activity activity,
                         String courseId,
                         int isMirror,
                         String courseName, int requestCode);

    /**
     * Takes the Course2 and Knowledge2 beans from the chapter detail package. The Activity
     * overload below identifies the chapter by ids instead.
     */
    void openChapterDetail(Context context,
                           Course2 course,
                           Knowledge2 knowledge);

    /**
     * Returns an int status keyed only by course id; the Context given is an application context.
     */
    int getCourseStatus(Context applicationContext, String courseId);

    void openChapterDetail(Activity activity,
                           String knowledgeId,
                           String clazzId,
                           int isMirror,
                           String courseId,
                           String courseName);

    /**
     * Has the same parameter shape as showImages: a list of urls and an int index.
     */
    void openImagePreview(Context context, List<String> imgUrl, int index);

    // The entries below are what the app's implementation (AppNavigator) provides and WebLauncher hands on.

    void init(Context context);

    void openCourse(Context context, Course course, int f, String chatFolderId, String chatId);

    boolean checkUnitConfig(Context context);

    void openGroupMembers(Context context, String bbsid);

    void bindPetal(ViewMoocPetal mooc1CloudCenter, String resourceFolderId, String cataId, Activity c);

    /**
     * Uses the same String conversation id form as markConversationRead.
     */
    int getUnreadCount(Context context, String conversationId);

    Fragment createGroupFragment(String bbsid);

    Fragment createTopicListFragment(String bbsid);

    /**
     * Several entries here take their payload as a raw String (jsonBody, body, liveInfo, json,
     * args), which leaves parsing to the implementation.
     */
    void openLive(Activity activity, String jsonBody);

    String getCurrentUid(Context context);

    void showImageViewer(Activity context, String args);

    void openNoticeEditor(Context context, String courseId, String courseName, int isMirror, ArrayList<Clazz> clazzList);

    void openWebPage(Context context, String title, int type, String url);

    void openWebViewer(Context context, String title, int type, String url, int isShowCloseBtnOnForwardPage);

    /**
     * The results come through app.attachment.select.ResultCallback2, which is a different type
     * from the ResultCallback2 nested in ResourceSelection despite the shared name.
     */
    void selectResources(Context context, ResultCallback2 resultCallback2);

    void openCommonWeb(Context context, String title, int type, String url, Course course);

    void markConversationRead(Context context, String conversationId);

    void openClassChat(Context context, Clazz clazz, boolean openMission);

    void openMisavioLesson(Context context, String title, String url, String extras);

    void openTopic(Context context, String bbsid, String groupId, long topicId);

    void openLink(Activity activity, String body);

    void openLiveWithType(Activity activity, String liveInfo, int type, String liveTitle);

    /**
     * Both webConfig and params are opaque Strings, and requestCode ties the result to the passed
     * Activity.
     */
    void openWebAppWithConfig(Activity activity, String url, String title, int requestCode, String webConfig, String params);

    void selectSpecialChapterResources(Context context, ResultCallback2 resultCallback2);

    void importResourceLib(Activity context, int requestCode);

    void showImages(Context context, List<String> urls, int index);

    /**
     * maxSize and requestCode are both ints, so their order must be kept.
     */
    void pickAlbumImages(Activity activity, int maxSize, int requestCode);

    void openNotice(Context context, String json);

    void shareKnowledge(Context context, Course course, Knowledge knowledge);

    void shareKnowledgeV2(Context context, Course2 course, Knowledge2 knowledge);

    void openAttachment(Context context, String attachment, int type);

    void openCourseSelector(Activity context);

    void openNote(Activity context, String creatorId, String noteId, boolean edit);

    /**
     * Like openWebViewer, but takes an Activity and a requestCode in place of the close-button
     * flag.
     */
    void openWebViewerForResult(Activity activity, String title, int type, String url, int requestCode);
}
