/*
 * Implements a launcher interface that opens screens for course, class, group and resource
 * features. Each method resolves a host, builds an Intent or web-page parameters, and starts the
 * screen. Most methods share one shape. A non-null fragment replaces the given activity with its
 * own host, and a null host ends the call silently. When there is a fragment, the start goes
 * through it so the result returns to that fragment. Web screens get a WebViewerParams whose URL
 * comes from an ApiUrls format filled with ids and the current account, optionally extended by a
 * "url_append" string from args. Selection flows without request codes hand results back through
 * process-wide singletons (ResourceManager, GroupSelectorHelper, KnowledgeDispatcher), so each new
 * call replaces the previously registered callback.
 */
package app.bridge.impl;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elnoren.misavio.common.model.BaseGearBean;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.FileManagerActivity;
import com.elnoren.mobile.misavio.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.misavio.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;

import app.api.ApiUrls2;
import app.peltemex.PelteMexPopup;
import app.bridge.api.FragmentLauncher;
import app.callback.ChooserCallback;
import app.callback.ContactCallback;
import app.callback.CourseChapterCallback;
import app.chat.adapter.SendRedPacketFragment;
import app.chat.course.viewer.KnowledgeDispatcher;
import app.course.data.CourseRepository;
import app.course.data.ResourceSelection;
import app.course.data.WebLauncher;
import app.course.list.ResourceManager;
import app.misavio.settings.ApiUrls;
import app.group.dynamic.request.NoteLauncher;
import app.group.select.GroupSelectorHelper;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no fields; every method works only from its arguments, static helpers and singletons such
 * as AccountManager, so one instance can serve any number of callers.
 */
public class CourseNavigator implements FragmentLauncher {

    /**
     * Opens MyLocationMapActivity with the caller's args copied in as extras. When a fragment is
     * given, its host activity is used even if an activity was also passed. A fragment that is not
     * attached (getActivity() returns null) makes the call a no-op rather than a crash.
     */
    @Override
    public void launchDetail(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MyLocationMapActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        // Starting through the fragment routes the result to the fragment's onActivityResult;
        // starting through the activity would deliver it to the activity instead, so keep this
        // branch if fragment callers expect the result.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same shape as launchDetail, but opens NoteLinkerActivity.
     */
    @Override
    public void launchEditor(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, NoteLinkerActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Hosts SendRedPacketFragment for a result through a lifecycle helper that shares its simple
     * name with the implemented interface, hence the fully qualified call; args go to that helper
     * rather than into an Intent here.
     */
    @Override
    public void launchViewer(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        if (fragment != null) {
            app.lifecycle.FragmentLauncher.startFragmentForResult(fragment, SendRedPacketFragment.class, args, requestCode);
        } else {
            app.lifecycle.FragmentLauncher.startFragmentForResult(activity, SendRedPacketFragment.class, args, requestCode);
        }
    }

    /**
     * Same shape as launchDetail, but opens VideoSelectActivity.
     */
    @Override
    public void launchShare(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the notice web page for a course and class in WebAppCommonViewer.
     */
    @Override
    public void launchNotice(Activity activity, Fragment fragment, String courseid, String clazzid, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.getNoticeUrl(courseid, clazzid);
        // "url_append" is concatenated verbatim, so it must bring its own separator: with base URL
        // B and an append of "&tab=2" the page loads B immediately followed by "&tab=2". An empty
        // or absent append leaves B unchanged.
        if (args != null) {
            String json = args.getString("url_append");
            if (!StringUtils3.isEmpty(json)) {
                url = url.concat(json);
            }
        }
        params.setUrl(url);
        // Client-tool flag 1 with toolbar type 2 is the pair every WebAppCommonViewer launch in
        // this class uses.
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        // args are copied after "webViewerParams" is set, so an args entry under that same key
        // would replace the params built above; the "url_append" string also travels along as an
        // extra.
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Chooses between a fixed page and a per-course settings page, depending on whether any id is
     * present.
     */
    @Override
    public void launchSettings(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent;
        // Only when both ids are empty does the fixed page open in WebAppViewerActivity; there
        // just the client-tool flag is set and the toolbar type keeps whatever WebViewerParams
        // defaults to.
        if (StringUtils3.isEmpty(courseId) && StringUtils3.isEmpty(classId)) {
            WebViewerParams params = new WebViewerParams();
            String url = "http://school.example/newGrade/createGrade?&appType=5";
            params.setUrl(url);
            params.setUseClientTool(1);
            intent = new Intent(activity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
        } else {
            WebViewerParams params = new WebViewerParams();
            // The format receives six values in order: courseId, classId, 1, the account puid, an
            // empty string and 1. The teaching-calendar flag is then appended unconditionally, so
            // it always lands after every formatted parameter.
            String url = String.format(ApiUrls.getSettingsUrlFormat(), courseId, classId, 1,
                    AccountManager.getInstance().getAccount().getPuid(), "", 1);
            url += "&isTeachingCalendar=1";
            params.setUrl(url);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            intent = new Intent(activity, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
        }
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the profile page in WebAppViewerActivity; here args contribute only their "url_append"
     * value and are not copied into the intent as extras.
     */
    @Override
    public void launchProfile(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.getProfileUrl(courseId, classId);
        if (args != null) {
            String json = args.getString("url_append");
            if (!StringUtils3.isEmpty(json)) {
                // "#INNER" is added only together with a non-empty append: an append of "&x=1"
                // yields base + "&x=1#INNER". Text after '#' is a URL fragment, so it has to stay
                // last, after the query addition.
                url = url.concat(json);
                url = url.concat("#INNER");
            }
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The host is resolved only to stop early when it is missing. JCameraActivity's own starters
     * then use config, and the fragment entry point is chosen when a fragment exists so the result
     * reaches it.
     */
    @Override
    public void launchCamera(Activity activity, Fragment fragment, JCameraConfig config, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        if (fragment != null) {
            JCameraActivity.startFromFragment(fragment, config, requestCode);
        } else {
            JCameraActivity.start2(activity, config, requestCode);
        }
    }

    /**
     * Group viewer page. The format takes courseid, clazzid, the account puid and uid, then 1 and
     * 0, in that order; any change to the format in ApiUrls must keep this argument order.
     */
    @Override
    public void launchViewerGroup(Activity activity, Fragment fragment, String courseid, String clazzid, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.getViewerGroupUrlFormat(), courseid, clazzid,
                AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(), 1, 0);
        if (args != null) {
            String json = args.getString("url_append");
            if (!StringUtils3.isEmpty(json)) {
                url += json;
            }
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Delegates straight to NoteLauncher.openPictureChooser, passing null for the preselected list
     * and zeros for the two trailing positions.
     */
    @Override
    public void launchPicker(Activity activity, Fragment fragment, int requestCode, int maxSelect, ArrayList<Parcelable> existing, int pos, int left) {
        NoteLauncher.openPictureChooser(activity, fragment, requestCode, maxSelect, null, 0, 0);
    }

    /**
     * Opens the cloud file picker and feeds its selections to the observer; a null fragment makes
     * the call do nothing.
     */
    @Override
    public void observeResults(Fragment fragment, Observer<List<Object>> observer) {
        if (fragment != null) {
            CloudSelectRules rules = new CloudSelectRules();
            // Rules: at most 20 items, an empty supported-extension list, resource and SuKe
            // choosing switched on, subscription types taken from ResourceSelectorFragment, and
            // folders selectable.
            rules.setMaxCount(20);
            rules.setSupportExp(new ArrayList<String>());
            rules.setChooseResource(1);
            rules.setChooseSuKe(1);
            rules.setSubscribeSupportExp(ResourceSelectorFragment.getSpecialChapterTypes());
            rules.setResourceFolderSelectable(true);
            // The service is looked up through ARouter at call time, so the implementation must be
            // registered with the router for a usable instance to come back.
            IDalneTiaService service = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class);
            LiveData<List<Object>> result = service.selectFiles(fragment, rules);
            // With the fragment as lifecycle owner, LiveData delivers values only while the
            // fragment is at least started and removes the observer when the fragment is
            // destroyed.
            result.observe(fragment, observer);
        }
    }

    /**
     * Opens ClassTopicDiscussionActivity with args as its extras, following the launchDetail
     * shape.
     */
    @Override
    public void launchDetailGroup(Activity activity, Fragment fragment, String courseId, String clazzId, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ClassTopicDiscussionActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Editor group page. The format takes courseid, clazzid and the account puid; the append and
     * the args extras are then handled exactly as in launchNotice.
     */
    @Override
    public void launchEditorGroup(Activity activity, Fragment fragment, String courseid, String clazzid, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.getEditorGroupUrlFormat(), courseid, clazzid,
                AccountManager.getInstance().getAccount().getPuid());
        if (args != null) {
            String json = args.getString("url_append");
            if (!StringUtils3.isEmpty(json)) {
                url += json;
            }
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Share group page, using the same six-value order as the settings page (ids, 1, puid, empty
     * string, 1) but without the calendar flag.
     */
    @Override
    public void launchShareGroup(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.getShareGroupUrlFormat(), courseId, classId, 1,
                AccountManager.getInstance().getAccount().getPuid(), "", 1);
        if (args != null) {
            String json = args.getString("url_append");
            if (!StringUtils3.isEmpty(json)) {
                url += json;
            }
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens FileManagerActivity in mode 2 at "/Upload-Files". Being static, it does no host
     * resolution, so the caller must supply a non-null activity; launchFromView passes its already
     * resolved host.
     */
    public static void openUploadFiles(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent(activity, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the PC-file page in WebAppViewerActivity with both the client tool and the toolbar
     * type set to 0, the only launch here that uses these values.
     */
    public static void openWebHelp(Activity activity, Fragment fragment, int requestCode) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.getPcFileUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same shape as launchDetail, but opens AlbumActivity.
     */
    @Override
    public void launchWithBundle(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AlbumActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the special-chapter resource selector and relays its picks to callback through the
     * shared ResourceManager.
     */
    @Override
    public void launchChooser(Activity activity, Fragment fragment, int requestCode, ChooserCallback callback) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        // A null callback only clears the shared ResourceManager callback and starts nothing, so
        // this call doubles as an unregister.
        if (callback == null) {
            ResourceManager.getInstance().setResourceCallback((ResourceManager.ResourceCallback) null);
        } else {
            Intent intent = ResourceSelectorFragment.createSpecialChapterIntent(activity);
            // createSpecialChapterIntent may return null; the callback below is still registered
            // then, with no selector open to trigger it.
            if (intent != null) {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
            // ResourceManager keeps one callback for the whole process, so a later launchChooser
            // replaces this one; the adapter forwards the result list unchanged.
            ResourceManager.getInstance().setResourceCallback(new ResourceManager.ResourceCallback() {
                @Override
                public void onResourcesSelected(List<Resource> results) {
                    callback.onResourcesChosen(results);
                }
            });
        }
    }

    /**
     * Starts the default group selector and relays its results through GroupSelectorHelper's
     * single shared callback.
     */
    @Override
    public void launchWithListener(Activity activity, ContactCallback callback) {
        if (activity == null) {
            return;
        }
        // Unlike launchChooser, a null callback clears the shared one but the selector is still
        // started below.
        if (callback == null) {
            GroupSelectorHelper.getInstance().setGroupCallback((GroupSelectorHelper.GroupSelectionCallback) null);
        } else {
            GroupSelectorHelper.getInstance().setGroupCallback(new GroupSelectorHelper.GroupSelectionCallback() {
                @Override
                public void onGroupsSelected(List<Group> groups) {
                    callback.onGroupsSelected(groups);
                }

                @Override
                public void onSelectionResult(List<Group> users, List<Topic> topics, List<TopicFolder> folders, List<Group> groups) {
                    callback.onSelectionResult(users, topics, folders, groups);
                }
            });
        }
        // Started only after the callback is swapped, so results of this selection reach the
        // callback from this call rather than an earlier caller's.
        GroupSelectorHelper.startSelectorDefault(activity);
    }

    /**
     * Opens the chapter selector for a course known only by its id and returns the picks through
     * KnowledgeDispatcher instead of a request code.
     */
    @Override
    public void launchGroupWithCallback(Activity activity, Fragment fragment, String courseid, String title,
                                        Bundle args, CourseChapterCallback callback) {
        Course course = new Course();
        course.id = courseid;
        Intent intent = new Intent(activity, CourseChapterSelectorActivity.class);
        // The "course" entry is written into the caller's own bundle, so args must be non-null and
        // still holds that entry after the call returns.
        args.putParcelable("course", course);
        intent.putExtras(args);
        // Plain startActivity with no request code: the chosen chapters come back only through the
        // dispatcher callback registered next, which replaces any earlier one.
        activity.startActivity(intent);
        KnowledgeDispatcher.getInstance().setCallback(new KnowledgeDispatcher.KnowledgeCallback() {
            @Override
            public void onSelected(Course course, ArrayList<Knowledge> items) {
                callback.onChapterSelected(course, items);
            }
        });
    }

    /**
     * Group page. The format takes courseid, an empty string and 1; the append and the extras
     * follow the launchNotice rules.
     */
    @Override
    public void launchGroup(Activity activity, Fragment fragment, String courseid, String clazzid, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ApiUrls.getGroupUrlFormat(), courseid, "", 1);
        if (args != null) {
            String json = args.getString("url_append");
            if (!StringUtils3.isEmpty(json)) {
                url += json;
            }
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void launchGroupChooser(Activity activity, Fragment fragment, String courseId, String classId,
                                   Bundle args, ChooserCallback callback) {
        // Opens the course's folder list rooted at "0". The label and numeric constants go to
        // ResourceSelection unchanged. isMirror is read from args, falling back to 0 when args is
        // null or lacks the key; the results are forwarded to callback unchanged.
        ResourceSelection.startFolderListForResult(activity, "0", courseId, "", true, "资料",
                0, 0x00009001, false, 34406,
                (args != null) ? args.getInt("isMirror", 0) : 0,
                new ResourceSelection.ResultCallback2() {
                    @Override
                    public void onResult(List<Resource> results) {
                        callback.onResourcesChosen(results);
                    }
                });
    }

    /**
     * Two paths. With a class id, the course is reloaded and the notice editor opens for that
     * class. Without one, the course itself opens, but only when it has at least one class.
     */
    @Override
    public void launchFromActivity(FragmentActivity activity, Fragment fragment, final String courseId, final String clazzId) {
        if (!StringUtils3.isEmpty(clazzId)) {
            sendNoticeToClass(activity, courseId, clazzId);
        } else {
            // Without a class id, reload the course and require at least one class before opening it
            CourseRepository.reloadCourse(activity, courseId, activity, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable final Course course) {
                    // A reloaded course whose clazzList is null or empty shows the toast and opens
                    // nothing; a course with one or more classes opens through startCourseDetail.
                    if (course != null) {
                        ArrayList<Clazz> clazzList = course.clazzList;
                        if (clazzList != null && !clazzList.isEmpty()) {
                            startCourseDetail(activity, course);
                        } else {
                            ToastUtils2.showToast(activity, "请先新建班级");
                        }
                    } else {
                        // A null course still reaches startCourseDetail, which then opens
                        // nothing.
                        startCourseDetail(activity, course);
                    }
                }
            });
        }
    }

    /**
     * Opens the course through WebLauncher with its id, its name, 0 and the class list that
     * CourseRepository derives from the course.
     */
    private void startCourseDetail(final FragmentActivity activity, Course course) {
        if (course == null) {
            return;
        }
        WebLauncher.getInstance().openCourse(activity, course.id, course.name, 0, CourseRepository.getClazzList(course));
    }

    /**
     * Reloads the course and starts CreateNoticeEditorActivity for each class whose id equals
     * clazzId. No match opens nothing, and an id listed twice would open two editors.
     */
    private void sendNoticeToClass(final FragmentActivity activity, final String courseId, final String clazzId) {
        CourseRepository.reloadCourse(activity, courseId, activity, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable final Course course) {
                if (course != null) {
                    Iterator<Clazz> iterator = course.clazzList.iterator();
                    while (iterator.hasNext()) {
                        BaseGearBean bean = iterator.next();
                        if (StringUtils3.isEqual(clazzId, bean.id)) {
                            Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
                            Bundle extras = new Bundle();
                            // The editor gets a one-element list holding only the matched class.
                            ArrayList<BaseGearBean> clazzes = new ArrayList<>();
                            clazzes.add(bean);
                            extras.putSerializable("clazzList", clazzes);
                            extras.putString("courseid", courseId);
                            extras.putString("courseName", course.name);
                            extras.putInt("mFrom", 1);
                            extras.putString("clazzId", bean.id);
                            extras.putInt("isMirror", course.isMirror);
                            // Every value sits in one Bundle nested under the "args" extra rather
                            // than as top-level extras, so the editor has to read them from there.
                            intent.putExtra("args", extras);
                            activity.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a two-option popup anchored to sender. The first option opens the PC-file page with
     * webRequest, and the second opens the local upload browser with fileRequest.
     */
    @Override
    public void launchFromView(Activity activity, Fragment fragment, View sender, int fileRequest, int webRequest) {
        Activity context = fragment != null ? fragment.getActivity() : activity;
        if (context == null) {
            return;
        }
        PelteMexPopup popup = new PelteMexPopup();
        List<String> options = new ArrayList<>();
        // Choices are matched back by their display text, so the two string resources must differ
        // for each selection to reach its own branch.
        options.add(context.getResources().getString(R.string.pc_file));
        options.add(context.getResources().getString(R.string.pupop_window_local_file));
        popup.showOptions(context, options);
        popup.show(sender);
        popup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String selected) {
                if (StringUtils3.isEqual(selected, context.getResources().getString(R.string.pupop_window_local_file))) {
                    // context is the resolved host; passing fragment too keeps results going to
                    // the fragment when one was given.
                    openUploadFiles(context, fragment, fileRequest);
                } else if (StringUtils3.isEqual(selected, context.getResources().getString(R.string.pc_file))) {
                    openWebHelp(context, fragment, webRequest);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
