/*
 * Static helpers that open the group screens. Each builds an Intent whose Bundle carries a Group,
 * ids, a resource folder or course data under fixed string keys, then either starts the activity
 * or returns the Intent for the caller to start. Openers that know a group id usually follow the
 * launch with a GroupManager refresh of that group. The course variants put class data from
 * buildClassInfos and a trimmed Course copy into a CourseGroupInfo. The root folder from
 * createRootFolderResource is the one GroupResourceFragment recognises by its cfid of -1. No state
 * is kept between calls.
 */
package app.group.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.TopicListActivity;
import com.elnoren.mobile.group.topic.CourseGroupInfo;
import com.elnoren.mobile.group.ui.GroupResourceActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.group.ui.TopicSearchActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.base2.Codes;
import json.JsonParser;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 社群导航辅助类——负责社群各页面之间的跳转
 */
public class GroupNavigator {

    // ---- 话题列表导航 ----

    /** 打开话题列表页（带Group对象） */
    public static void openTopicListForGroup(Context context, Group group) {
        // The group must be non-null: it is parceled under the key "group", and its id is read
        // after the launch to ask GroupManager for a refresh.
        Bundle bd = new Bundle();
        bd.putParcelable("group", group);
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtras(bd);
        context.startActivity(intent);
        GroupManager.getInstance(context).refreshGroup(group.getId());
    }

    /** 打开社群列表页（Group作为文件夹传入） */
    public static void openGroupList(Context context, Group folder) {
        Bundle bd = new Bundle();
        bd.putParcelable("folder", folder);
        Intent intent = new Intent(context, GroupListActivity.class);
        intent.putExtras(bd);
        context.startActivity(intent);
    }

    /** 打开社群文件夹（同 openGroupList） */
    public static void openFolder(Context context, Group folder) {
        openGroupList(context, folder);
    }

    /** 打开社群（同 openTopicListForGroup） */
    public static void openGroup(Context context, Group group) {
        openTopicListForGroup(context, group);
    }

    /** 打开社群（同 openTopicListByIds） */
    public static void openGroup(Context context, String groupId, String bbsId, String name) {
        // Uses the same keys and refresh rule as openTopicListByIds, so an empty groupId still
        // opens the page, just without a refresh.
        openTopicListByIds(context, groupId, bbsId, name);
    }

    /** 打开ui包下的话题列表页（带Group对象） */
    public static void openUiTopicList(Context context, Group group) {
        Bundle bd = new Bundle();
        bd.putParcelable("group", group);
        // This is the TopicListActivity in the ui package, not the one imported from branch. The
        // extras and the refresh match openTopicListForGroup.
        Intent intent = new Intent(context, com.elnoren.mobile.group.ui.TopicListActivity.class);
        intent.putExtras(bd);
        context.startActivity(intent);
        GroupManager.getInstance(context).refreshGroup(group.getId());
    }

    /** 打开话题列表页（带groupId/bbsId参数） */
    public static void openTopicListByIds(Context context, String groupId, String bbsId, String name) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bd = new Bundle();
        bd.putString("groupId", groupId);
        bd.putString("bbsId", bbsId);
        bd.putString("name", name);
        intent.putExtras(bd);
        context.startActivity(intent);
        // The page opens even with a null or empty groupId, relying on bbsId and name. Only a
        // non-empty id is refreshed.
        if (!StringUtils3.isEmpty(groupId)) {
            GroupManager.getInstance(context).refreshGroup(groupId);
        }
    }

    /** 打开话题列表页（带validateMsgId） */
    public static void openTopicListWithValidation(Context context, String groupId, String bbsId,
                                                   String name, String validateMsgId) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bd = new Bundle();
        bd.putString("groupId", groupId);
        bd.putString("bbsId", bbsId);
        bd.putString("name", name);
        // The only difference from openTopicListByIds is this extra validateMsgId key.
        bd.putString("validateMsgId", validateMsgId);
        intent.putExtras(bd);
        context.startActivity(intent);
        if (!StringUtils3.isEmpty(groupId)) {
            GroupManager.getInstance(context).refreshGroup(groupId);
        }
    }

    /** 构建话题列表Intent（不带webSourceType） */
    public static Intent createTopicListIntent(Context context, Group group) {
        // Builds the same extras as openTopicListForGroup, but neither starts the activity nor
        // refreshes the group; both are left to the caller.
        Bundle bd = new Bundle();
        bd.putParcelable("group", group);
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtras(bd);
        return intent;
    }

    /** 构建话题列表Intent（带groupId/bbsId参数） */
    public static Intent createTopicListIntentByIds(Context context, String groupId, String bbsId, String name) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bd = new Bundle();
        bd.putString("groupId", groupId);
        bd.putString("bbsId", bbsId);
        bd.putString("name", name);
        intent.putExtras(bd);
        return intent;
    }

    /** 构建话题列表Intent（带webSourceType） */
    public static Intent createTopicListIntentWithSource(Context context, String groupId, String bbsId,
                                                          String name, int webSourceType) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bd = new Bundle();
        bd.putString("groupId", groupId);
        bd.putString("bbsId", bbsId);
        bd.putString("name", name);
        // Here webSourceType travels as its own int extra, whereas the course builders store it as
        // the CourseGroupInfo position.
        bd.putInt("webSourceType", webSourceType);
        intent.putExtras(bd);
        return intent;
    }

    /** 构建课程社群话题列表Intent（带CourseGroupInfo和ChapterDiscuss） */
    public static Intent createCourseTopicListIntent(Context context, String groupId, String bbsId,
                                                      String name, Course course, int rule,
                                                      int webSourceType, List<Clazz> clazzes,
                                                      ChapterDiscuss chapterDiscuss) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bd = new Bundle();
        bd.putString("groupId", groupId);
        bd.putString("bbsId", bbsId);
        bd.putString("name", name);

        // This is null for a null or empty class list, in which case the CourseGroupInfo carries
        // no class infos.
        String classInfos = buildClassInfos(clazzes, course, rule);

        CourseGroupInfo courseGroupInfo = new CourseGroupInfo();
        courseGroupInfo.setRole(rule);
        courseGroupInfo.setClassInfos(classInfos);
        // course must be non-null, since its id is read here and again for the trimmed copy.
        courseGroupInfo.setCourseId(course.id);
        courseGroupInfo.setPosition(webSourceType);

        // Only id, name, classscore, imageurl and teacherfactor are copied into a fresh Course, so
        // no other course field reaches the receiving page.
        Course simplCourse = new Course();
        simplCourse.id = course.id;
        simplCourse.name = course.name;
        simplCourse.classscore = course.classscore;
        simplCourse.imageurl = course.imageurl;
        simplCourse.teacherfactor = course.teacherfactor;

        courseGroupInfo.setSimpleCourseInfo(simplCourse);
        bd.putParcelable("courseGroupInfo", courseGroupInfo);
        // chapterDiscuss may be null; Bundle.putParcelable stores the null under the key.
        bd.putParcelable("chapterDiscuss", chapterDiscuss);
        intent.putExtras(bd);
        return intent;
    }

    /** 构建课程社群Intent（同 createCourseTopicListIntentNoDiscuss） */
    public static Intent createCourseGroupIntent(Context context, String groupId, String bbsId, String name,
                                                 Course course, int rule, int webSourceType, List<Clazz> clazzes) {
        // Pure delegation, so both names produce identical Intents with no chapterDiscuss extra.
        return createCourseTopicListIntentNoDiscuss(context, groupId, bbsId, name, course, rule, webSourceType, clazzes);
    }

    /** 构建课程社群话题列表Intent（不带ChapterDiscuss） */
    public static Intent createCourseTopicListIntentNoDiscuss(Context context, String groupId,
                                                               String bbsId, String name,
                                                               Course course, int rule,
                                                               int webSourceType, List<Clazz> clazzes) {
        // Mirrors createCourseTopicListIntent step for step, except for the chapterDiscuss extra.
        // A change to one should be made to the other so the two Intents stay alike.
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bd = new Bundle();
        bd.putString("groupId", groupId);
        bd.putString("bbsId", bbsId);
        bd.putString("name", name);

        String classInfos = buildClassInfos(clazzes, course, rule);

        CourseGroupInfo courseGroupInfo = new CourseGroupInfo();
        courseGroupInfo.setRole(rule);
        courseGroupInfo.setClassInfos(classInfos);
        courseGroupInfo.setCourseId(course.id);
        courseGroupInfo.setPosition(webSourceType);

        Course simplCourse = new Course();
        simplCourse.id = course.id;
        simplCourse.name = course.name;
        simplCourse.classscore = course.classscore;
        simplCourse.imageurl = course.imageurl;
        simplCourse.teacherfactor = course.teacherfactor;

        courseGroupInfo.setSimpleCourseInfo(simplCourse);
        bd.putParcelable("courseGroupInfo", courseGroupInfo);
        intent.putExtras(bd);
        return intent;
    }

    // ---- 课程分组信息构建 ----

    /** 将班级列表转为JSON字符串，列表为空时返回null */
    public static String buildClassInfos(List<Clazz> clazzes, Course course, int rule) {
        // Null entries are skipped, and every item gets the same course id and rule. Example: [A,
        // null, B] with rule 2 gives a two-element JSON array, both items with rule 2. [null]
        // gives the JSON of an empty list, not null, because only a null or empty input list
        // returns null. course is read only inside the loop, so it is touched only when a non-null
        // class is present.
        String classInfos = null;
        if (clazzes != null && !clazzes.isEmpty()) {
            List<CourseGroupClassItem> courseGroupClassItems = new ArrayList<>();
            for (Clazz clazz : clazzes) {
                if (clazz == null) continue;
                CourseGroupClassItem item = new CourseGroupClassItem();
                item.setClassId(clazz.id);
                item.setName(clazz.name);
                item.setChatId(clazz.chatid);
                item.setClassBbsid(clazz.bbsid);
                item.setCourseId(course.id);
                item.setRule(rule);
                courseGroupClassItems.add(item);
            }
            classInfos = JsonParser.getInstance().toJson(courseGroupClassItems);
        }
        return classInfos;
    }

    // ---- 资源列表导航 ----

    /** 打开资源列表页 */
    public static void openResourceList(Context context, Group group, Resource folder,
                                         int from, int resultMode) {
        Intent resourceIntent = new Intent(context, GroupResourceActivity.class);
        Bundle resourceBd = new Bundle();
        resourceBd.putParcelable("group", group);
        resourceBd.putParcelable("folder", folder);
        resourceBd.putInt("from", from);
        resourceIntent.putExtras(resourceBd);

        // A result is requested only for a non-zero resultMode with an Activity context. In that
        // case aboutResourceCount=1 is added and resultMode doubles as the request code. Otherwise
        // the page starts plainly, without that extra, and no result comes back.
        if (resultMode != 0 && context instanceof Activity) {
            resourceIntent.putExtra("aboutResourceCount", 1);
            ((Activity) context).startActivityForResult(resourceIntent, resultMode);
        } else {
            context.startActivity(resourceIntent);
        }
    }

    /** 从Activity打开根目录的资源列表页，仅TopicListActivity以startActivityForResult启动 */
    public static void openResourceListFromActivity(Activity activity, String groupId, String bbsId,
                                                     int from, int resultMode) {
        Intent resourceIntent = new Intent(activity, GroupResourceActivity.class);
        // Unlike openResourceList, the group is passed as groupId and bbsId strings, and the
        // folder is always the root built by createRootFolderResource.
        Resource resource = createRootFolderResource(activity);
        Bundle resourceBd = new Bundle();
        resourceBd.putString("groupId", groupId);
        resourceBd.putString("bbsId", bbsId);
        resourceBd.putParcelable("folder", resource);
        resourceBd.putInt("from", from);
        resourceIntent.putExtras(resourceBd);

        // Only a TopicListActivity (the branch one imported here) gets startActivityForResult with
        // aboutResourceCount. Any other activity starts the page without a result, even with a
        // non-zero resultMode.
        if (resultMode != 0 && activity instanceof TopicListActivity) {
            resourceIntent.putExtra("aboutResourceCount", 1);
            activity.startActivityForResult(resourceIntent, resultMode);
        } else {
            activity.startActivity(resourceIntent);
        }
    }

    /** 创建根目录资源对象 */
    public static Resource createRootFolderResource(Context context) {
        // A cfid of -1 marks the root, and GroupResourceFragment.loadResources switches to the
        // by-type URL for it. Owner and FolderInfo uid both come from the current account. The
        // FolderInfo with the localized root name is stored as JSON content.
        Resource folder = new Resource();
        folder.setCfid(-1L);
        folder.setOwner(AccountManager.getInstance().getAccount().getUid());
        // GroupResourceFragment matches this same cataid string on item click to open a nested
        // resource list.
        folder.setCataid("100000017");
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName(context.getString(R.string.comment_root_folder));
        folderInfo.setUid(AccountManager.getInstance().getAccount().getUid());
        folderInfo.setCfid(-1L);
        folder.setContent(JsonParser.getInstance().toJson(folderInfo));
        return folder;
    }

    // ---- 搜索页导航 ----

    /** 打开话题搜索页 */
    public static void openTopicSearch(Context context, Group group, TopicFolder folder,
                                        CourseGroupClassItem classItem, ChatCourseInfo clazz) {
        Intent intent = new Intent(context, TopicSearchActivity.class);
        Bundle bd = new Bundle();
        // The course-chat origin flag and clazzData are added only when clazz is non-null. The
        // other three parcelables are put even when null.
        if (clazz != null) {
            bd.putInt(Codes.EXTRA_FROM2, Codes.FROM_COURSE_CHAT);
            bd.putParcelable("clazzData", clazz);
        }
        bd.putParcelable("groupInfo", group);
        bd.putParcelable("folder", folder);
        bd.putParcelable("courseGroupClassInfo", classItem);
        // The Bundle goes in as one extra named "args", not through putExtras, so the search page
        // has to read it with getBundleExtra("args").
        intent.putExtra("args", bd);
        context.startActivity(intent);
    }

    // ---- 辅助方法 ----

    /** 解析groupId为long */
    public static long parseGroupId(Group group) {
        // Returns 0 for an empty id. group must be non-null, and a non-numeric id makes
        // Long.parseLong throw NumberFormatException.
        long groupId = 0;
        if (!StringUtils3.isEmpty(group.getId())) {
            groupId = Long.parseLong(group.getId());
        }
        return groupId;
    }

    /** 打开文件夹形式的话题列表页 */
    public static void openFolderTopicList(Context context, String groupId,
                                            int folderId, String name,
                                            CourseGroupClassItem classItem) {
        try {
            // Only the group id and the folder id and name are set, so the target page gets
            // skeleton objects. They go straight into the Intent as extras rather than through a
            // Bundle.
            Group group = new Group();
            TopicFolder topicFolder = new TopicFolder();
            group.setId(groupId);
            topicFolder.setId(folderId);
            topicFolder.setName(name);
            Intent intent = new Intent(context, TopicListInFolderActivity.class);
            intent.putExtra("group", group);
            intent.putExtra("folder", topicFolder);
            intent.putExtra("courseGroupClassInfo", classItem);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception, such as one from startActivity, is printed and swallowed, so the
            // caller sees no failure and no page opens.
            e.printStackTrace();
        }
    }
}
