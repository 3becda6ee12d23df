/*
 * Opens a Resource by matching its catalog id string to a destination: an activity started through
 * an Intent, a fragment handed to the listener, or a cloud-service call. launchWithLogin and
 * launchWithLoginForChat first read a need-login flag and a login id, either from the AppInfo of a
 * top-level catalog or from the stored ResControl row for the catalog id. They then open at once,
 * act on the first unmet AccountManager step, or start a callback chain that resumes the open
 * after login and authorization. The chat path handles only two catalog ids and attaches a
 * ChatCourseInfo. The course branches change server settings through DomainSwitcher or ServerUrls
 * before the course screen starts.
 */
package app.course.list;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.misavio.aphone.ui.course.StudentCourseActivity;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.ExcellentCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.bookmark.BookMarkActivity;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity;
import com.elnoren.mobile.misavio.ui.TeacherCourseActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.main.home.ui.MyApps;
import com.elnoren.mobile.main.home.ui.MyJournals;
import com.elnoren.mobile.main.home.ui.MyLibrary;
import com.elnoren.mobile.main.home.ui.MyRss;
import com.elnoren.mobile.main.home.ui.MySubjects;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;
import com.elnoren.mobile.microvideo.ui.TittleVideoActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.opencourse.ui.OpenCourseActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResControl;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.WfwUnitConfig;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ui.ResCourseTask;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.sign.ui.SignInfoActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.fanzhou.bookstore.ui.BookStoreActivity;
import com.fanzhou.scholarship.ui.ResourceChannelActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import app.account.login.VoidCallback;
import app.api.ApiUrls2;
import app.api.DomainSwitcher;
import app.attachment.popup.WorkLogLauncher;
import app.base.StackFragment;
import app.base2.Codes;
import app.cloud.upload.DalneTiaUtils;
import app.misavio.ServerUrls;
import app.groupaction.SelfActionFragment;
import app.group.select.GroupNavigator;
import app.lifecycle.FragmentLauncher;
import app.net.http2.StringUtils3;
import app.recent.RecentManager;
import app.resource.list.FolderTarget;
import app.resource.table.ResControlDao;
import app.util2.CommonUtils2;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import app.widget.ToastUtils2;
import app.welvatix.WelvaTixHelper;
import course.schedule.web.ScheduleWebFragment;
import topic.body.TopicBodyFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 负责打开资源
 */
public class ResourceLauncher {

    /**
     * Receives the fragments that open inside the current stack instead of as a new activity: the
     * shared-data SelfActionFragment and the FolderTarget. When it is null those catalog branches
     * match but do nothing, and no toast is shown, so set it through setListener before launching.
     */
    public StackFragment.FragmentListener listener;
    /**
     * -1 means unset. Any other value is forwarded to the note viewer together with
     * isShowRecommend=true; see the 100000021 branch.
     */
    public int enterMarkType=-1;

    /**
     * Applies only to catalog ids 100000002 and 100000011. It sets the top sign to 0 on the
     * caller's Resource object itself and queues an asynchronous re-save into the recent list.
     * Objects.equals is used, so a null catalog id simply skips the reset instead of throwing.
     */
    private void clearTopSign(Context ctx, Resource resource) {
        if (Objects.equals(resource.getCataid(), "100000002")||
                Objects.equals(resource.getCataid(), "100000011")) {
            resource.setTopsign(0);
            RecentManager.getInstance().addResourceAsync(ctx, resource);
        }
    }

    /**
     * One if/else chain keyed on the catalog id. The first two tests are category predicates from
     * ResourceCatalog and the rest are exact string matches, so an id accepted by either predicate
     * never reaches a later exact match. All of it runs inside one catch of Throwable: a bad cast,
     * null content, a parse error or a failing startActivity ends in the same unsupported-resource
     * toast as an unknown id.
     */
    private void openByCata(Context ctx, Resource item) {
        try {
            // This runs before any branch, so the recent-list update for the two flagged catalogs
            // happens even when the open below fails or the id is unsupported.
            clearTopSign(ctx, item);
            //打开资源
            if (ResourceCatalog.isTopLevelCata(item.getCataid())) {
                // Only an AppInfo result is acted on. Any other type, including null, makes this
                // branch a silent no-op, because the instanceof test fails without a toast.
                Object contentObject = ResourceClassBridge.toResourceInfo(item);
                if (contentObject instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) contentObject;
                    openAppBySite(ctx, appInfo, item.getReferer());
                }
            } else if (ResourceCatalog.isMediaCata(item.getCataid())) {
                // openRssChannel checks the catalog id again to pick among web, video and audio
                // targets. A media catalog it does not list falls into its own toast.
                Object contentObject = ResourceClassBridge.toResourceInfo(item);
                if (contentObject instanceof RssChannelInfo) {
                    RssChannelInfo rssChannelInfo = (RssChannelInfo) contentObject;
                    openRssChannel(ctx, rssChannelInfo, item);
                }
            } else if (Objects.equals(item.getCataid(), "SHAREDDATA_TAG")) {
                // The fragment is created with newInstance(true) and pushed onto the caller's
                // stack. Without a listener the tap does nothing.
                if (listener != null) {
                    SelfActionFragment request = SelfActionFragment.newInstance(true);
                    listener.onFragmentAdded(request);
                }
            } else if (Objects.equals(item.getCataid(), "100000014")) {
                if (listener != null) {
                    // The folder name and parent id from the converted FolderInfo build the
                    // FolderTarget. If the conversion yields null, the getter throws and the outer
                    // catch shows the toast.
                    FolderInfo info = ResourceClassBridge.toFolderInfo(item);
                    FolderTarget target = FolderTarget.newInstance(
                            info.getFolderName(), info.getPid());
                    listener.onFragmentAdded(target);
                }
            } else if (Objects.equals(item.getCataid(), "100000013") ||
                    Objects.equals(item.getCataid(), "100000024")) {
                Object contentObject = ResourceClassBridge.toResourceInfo(item);
                if(contentObject != null){
                    // The content is cast without an instanceof check. A non-Group object throws
                    // ClassCastException, which the outer catch reports with a toast.
                    Group group = (Group) contentObject;
                    // Exactly 1 means a folder of groups, which opens the group list. Any other
                    // value opens that group's topic list.
                    if(group.getIsFolder() == 1){
                        GroupNavigator.openGroupList(ctx, group);
                    }else{
                        GroupNavigator.openTopicListForGroup(ctx, group);
                    }
                }

            } else if (Objects.equals(item.getCataid(), "100000016")) {
                // The item's raw content string is passed unparsed as videoListString, so the
                // player has to parse it. The other extras are fixed constants for this entry
                // point.
                Intent intent = new Intent(ctx, SsvideoPlayerActivity.class);
                Bundle args = new Bundle();
                args.putInt("videoType", 1);
                args.putBoolean("canTraceAfter",true);
                args.putInt("moduleId", 6);
                args.putString("from", "webapp");
                args.putString("videoListString", item.getContent());
                intent.putExtras(args);
                ctx.startActivity(intent);

            } else if (Objects.equals(item.getCataid(), "100000015")) {
                // This branch converts with toWeb rather than toResourceInfo. A non-ResWeb result
                // opens nothing, silently.
                Object contentObject = ResourceClassBridge.toWeb(item);
                if (contentObject instanceof ResWeb) {
                    ResWeb resWeb = (ResWeb) contentObject;
                    int toolbarType = resWeb.getToolbarType();
                    Intent intent;
                    // A toolbar type of 2 picks WebAppCommonViewer and any other value picks
                    // WebAppViewerActivity. The same number is also stored as both useClientTool
                    // and toolbarType on the params.
                    if (toolbarType == 2) {
                        intent = new Intent(ctx, WebAppCommonViewer.class);
                    } else {
                        intent = new Intent(ctx, WebAppViewerActivity.class);
                    }
                    String webUrl = resWeb.getResUrl();
                    // When ToolbarUrlUtils returns a URL it replaces resUrl. When it returns null,
                    // resUrl from the ResWeb is kept.
                    String newAppUrl = ToolbarUrlUtils.toolbarUrlForWeb(resWeb);
                    if (newAppUrl != null) {
                        webUrl = newAppUrl;
                    }
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(item.getReferer());
                    params.setUseClientTool(toolbarType);
                    params.setToolbarType(toolbarType);
                    params.setUrl(webUrl);
                    params.setTitle(resWeb.getResTitle());
                    params.setShowCloseBtnOnForwardPage(1);
                    intent.putExtra("webViewerParams", params);
                    ctx.startActivity(intent);
                }
            } else if (Objects.equals(item.getCataid(), "100000018")) {
                // The already parsed contents are read directly instead of going through
                // ResourceClassBridge. Unlike the 100000015 branch, only useClientTool is set from
                // the toolbar type, not toolbarType, and the app URL is used as it is.
                Object contentObject = item.getContents();
                if (contentObject instanceof Region) {
                    Region app = (Region) contentObject;
                    int toolbarType = app.getToolbarType();
                    Intent intent;
                    if (toolbarType == 2) {
                        intent = new Intent(ctx, WebAppCommonViewer.class);
                    } else {
                        intent = new Intent(ctx, WebAppViewerActivity.class);
                    }
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(item.getReferer());
                    params.setUseClientTool(toolbarType);
                    params.setUrl(app.getAppUrl());
                    params.setTitle(app.getName());
                    params.setShowCloseBtnOnForwardPage(1);
                    intent.putExtra("webViewerParams", params);
                    ctx.startActivity(intent);
                }
            } else if (Objects.equals(item.getCataid(), "100000019")) {
                Object contentObject = ResourceClassBridge.toResourceInfo(item);
                if (contentObject instanceof YunPan) {
                    YunPan yunPan = (YunPan) contentObject;
                    // No screen is started here. The YunPan is converted into a cloud file, the
                    // resource's forbid-download flag is copied onto it, and the download is
                    // handed to the cloud service found through ARouter.
                    CloudParams cloudParams = new CloudParams();
                    cloudParams.setDalneTiaFile(DalneTiaUtils.convertToDalneTiaFile(yunPan));
                    cloudParams.setForbidDownload(item.getForbidDownload());
                    ARouter.getInstance().navigation(IDalneTiaService.class).startDownload(ctx, cloudParams);
                }
            } else if (Objects.equals(item.getCataid(), "100000020")) {
                ResTopic resTopic = (ResTopic) ResourceClassBridge.toResourceInfo(item);
                int topicId = 0;
                // A blank id becomes topic 0. A non-numeric id makes parseInt throw, and the outer
                // catch shows a toast instead of the open.
                if (!CommonUtils2.isBlank(resTopic.getId())) {
                    topicId = Integer.parseInt(resTopic.getId());
                }
                // TopicBodyFragment.newInstance builds the Intent passed to startActivity. It
                // receives the circle id, bbs id, circle name, the parsed topic id and the uuid.
                ctx.startActivity(TopicBodyFragment.newInstance(ctx, resTopic.getCircleId(), resTopic.getBbsid(),
                        resTopic.getCircleName(), topicId, resTopic.getUuid()));
            } else if (Objects.equals(item.getCataid(), "100000021")) {
                // The extra info is read from the Resource itself, not from the converted note. It
                // is forwarded as analysisExt only when it is not blank.
                String extInfo = item.getExtInfo();
                ResNote resNote = (ResNote) ResourceClassBridge.toResourceInfo(item);
                Intent intent = new Intent(ctx, ShowNoteActivity.class);
                intent.putExtra("uId", resNote.getCreaterId());
                intent.putExtra("noteId", resNote.getCid());
                // With enterMarkType still at -1 neither extra is added. The viewer then gets only
                // the creator id, the note id and the optional analysisExt.
                if(enterMarkType != -1){
                    intent.putExtra("enterMarkType", enterMarkType);
                    intent.putExtra("isShowRecommend",true);
                }
                if (CommonUtils2.isNotBlank(extInfo)) {
                    intent.putExtra("analysisExt", extInfo);
                }
                ctx.startActivity(intent);

            } else if (Objects.equals(item.getCataid(), "100000026")) {
                // The contents are cast directly. Null content skips the open with no toast, while
                // content of another type throws and ends in the toast. This branch always uses
                // WebAppViewerActivity, even though useClientTool is fixed at 2.
                ResMicroCourse resMicroCourse = (ResMicroCourse) item.getContents();
                if (resMicroCourse != null) {
                    Intent intent = new Intent(ctx, WebAppViewerActivity.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(item.getReferer());
                    params.setUseClientTool(2);
                    params.setUrl(resMicroCourse.getUrl());
                    params.setTitle(resMicroCourse.getTitle());
                    params.setShowCloseBtnOnForwardPage(1);
                    intent.putExtra("webViewerParams", params);
                    ctx.startActivity(intent);
                }
            } else if (Objects.equals(item.getCataid(), "100000023")) {
                Object contentObject = ResourceClassBridge.toResourceInfo(item);
                if(contentObject != null){
                    // The notebook's cid and name are all the share list receives. A null
                    // conversion result skips the open silently.
                    NoteBook noteBook = (NoteBook)contentObject;
                    Intent intent = new Intent(ctx, ShareNoteListActivity.class);
                    intent.putExtra("noteBookCid", noteBook.getCid());
                    intent.putExtra("noteBookName", noteBook.getName());
                    ctx.startActivity(intent);
                }

            } else if (Objects.equals(item.getCataid(), "100000002")) {
                // The teacher/student split relies on the key containing "tea". A null key throws,
                // and the outer catch absorbs it, so nothing opens and a toast is shown.
                if (item.getKey().contains("tea")) {
                    // Teacher path: the resource is converted to a Course and opened as a teacher.
                    Course mCourse = ResourceClassBridge.toCourse(item);
                    // Mirror selection. With isMirror 1, an fid of "0" or a blank fid applies the
                    // current mirror, and any other fid applies that unit's mirror, for example
                    // fid "1234" calls applyUnitMirror("1234"). With any other isMirror value, six
                    // nulls are passed to ServerUrls.setUrls. These static calls run before the
                    // screen starts and are not undone here.
                    if (mCourse.isMirror == 1) {
                        if (StringUtils3.isSameValue("0", mCourse.fid) || StringUtils3.isBlankValue(mCourse.fid)) {
                            DomainSwitcher.applyCurrentMirror();
                        } else {
                            DomainSwitcher.applyUnitMirror(mCourse.fid);
                        }
                    } else {
                        ServerUrls.setUrls(null, null, null, null, null, null);
                    }
                    // A course-square course opens its square URL in WebAppCommonViewer with
                    // toolbar type 2, instead of the teacher course screen.
                    if (mCourse.isCourseSquare == 1) {
                        Intent intent = new Intent(ctx, WebAppCommonViewer.class);
                        WebViewerParams options = new WebViewerParams();
                        options.setUrl(mCourse.courseSquareUrl);
                        options.setTitle(mCourse.name);
                        options.setToolbarType(2);
                        intent.putExtra("webViewerParams", options);
                        ctx.startActivity(intent);
                    } else {
                        Intent intent = new Intent(ctx, TeacherCourseActivity.class);
                        // The cast picks the Parcelable overload of putExtra, so the Course is
                        // parcelled into the Intent.
                        intent.putExtra("course", (Parcelable) mCourse);
                        ctx.startActivity(intent);
                    }
                } else {
                    // Student path: the resource is parsed as a Clazz, and mirror and square
                    // decisions come from the course it holds.
                    Clazz mClazz = ResourceClassBridge.toClazz(item);
                    Course mCourse = mClazz.course;
                    // This is the same mirror selection as the teacher branch, but keyed on the
                    // course inside the parsed Clazz. If the Clazz has no course, the NPE is
                    // caught by the outer catch, which shows a toast, and nothing opens.
                    if (mCourse.isMirror == 1) {
                        if (StringUtils3.isSameValue("0", mCourse.fid) || StringUtils3.isBlankValue(mCourse.fid)) {
                            DomainSwitcher.applyCurrentMirror();
                        } else {
                            DomainSwitcher.applyUnitMirror(mCourse.fid);
                        }
                    } else {
                        ServerUrls.setUrls(null, null, null, null, null, null);
                    }
                    if (mCourse.isCourseSquare == 1) {
                        Intent intent = new Intent(ctx, WebAppCommonViewer.class);
                        WebViewerParams options = new WebViewerParams();
                        options.setUrl(mCourse.courseSquareUrl);
                        options.setTitle(mCourse.name);
                        options.setToolbarType(2);
                        intent.putExtra("webViewerParams", options);
                        ctx.startActivity(intent);
                    } else {
                        // Besides the parcelled Clazz, the student screen gets the class's
                        // knowledgeId and comeFrom values as separate extras.
                        Intent intent = new Intent(ctx, StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) mClazz);
                        intent.putExtra("knowledgeId", mClazz.knowledgeId);
                        intent.putExtra("from", mClazz.comeFrom);
                        ctx.startActivity(intent);
                    }
                }

            } else if (Objects.equals(item.getCataid(), "100000032")) {
                // The Course comes from toBriefClazz. Here isMirror 1 always applies the current
                // mirror whatever the fid, there is no course-square check, and the teacher course
                // screen always opens.
                Course mCourse = ResourceClassBridge.toBriefClazz(item).course;
                if (mCourse.isMirror == 1) {
                    DomainSwitcher.applyCurrentMirror();
                } else {
                    ServerUrls.setUrls(null, null, null, null, null, null);
                }
                Intent intent = new Intent(ctx, TeacherCourseActivity.class);
                intent.putExtra("course", (Parcelable) mCourse);
                ctx.startActivity(intent);

            } else if (Objects.equals(item.getCataid(), "100000033")) {
                // Course tasks are opened by openCourseTask from JSON stored in the task's extra
                // info. A result of another type does nothing.
                Object resourceInfo = ResourceClassBridge.toResourceInfo(item);
                if (resourceInfo instanceof ResCourseTask) {
                    ResCourseTask courseTask = (ResCourseTask) resourceInfo;
                    openCourseTask(ctx, courseTask);
                }
            } else if (Objects.equals(item.getCataid(), "100000027")) {
                // The excellent-course page always opens in WebAppCommonViewer with useClientTool
                // 2. No title is set on the params.
                Object object = ResourceClassBridge.toResourceInfo(item);
                if (object instanceof ExcellentCourse) {
                    ExcellentCourse excellentCourse = (ExcellentCourse) object;
                    Intent intent = new Intent(ctx, WebAppCommonViewer.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(item.getReferer());
                    params.setUrl(excellentCourse.getUrl());
                    params.setUseClientTool(2);
                    intent.putExtra("webViewerParams", params);
                    ctx.startActivity(intent);
                }
            } else if (Objects.equals(item.getCataid(), "100000022")) {
                Object contentObject = ResourceClassBridge.toResourceInfo(item);
                // The live page URL is built from the live id by ApiUrls2.liveUrl. Only
                // toolbarType is set from the live object, not useClientTool.
                if(contentObject instanceof ResLive){
                    ResLive live = (ResLive) contentObject;
                    Intent intent = new Intent(ctx, WebAppCommonViewer.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(ApiUrls2.liveUrl(live.getLiveId()));
                    params.setToolbarType(live.getToolbarType());
                    intent.putExtra("webViewerParams", params);
                    ctx.startActivity(intent);
                }
            } else if (Objects.equals(item.getCataid(), "100000028")) {
                Object object = item.getContents();
                    // There is no null or type check here. Missing content throws, and the catch
                    // below reports it with a toast.
                    ResNotice notice = (ResNotice) object;
                    // The notice screen receives the title and the integer id in one Bundle.
                    Intent intent = new Intent(ctx, NoticeBodyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("noticetitle", notice.getTitle());
                    bundle.putInt("noticeId",notice.getId());
                    intent.putExtras(bundle);
                    ctx.startActivity(intent);
            } else {
                // 不支持该类型资源的打开
                ToastUtils2.showToast(ctx, R.string.string_resource_unsupported_resource);
            }
        } catch (Throwable e) {
            // The stack trace is printed and the same unsupported toast is shown, so a failed open
            // looks like an unknown catalog to the user.
            e.printStackTrace();
            ToastUtils2.showToast(ctx, R.string.string_resource_unsupported_resource);
        }
    }


    /**
     * Decides whether the resource needs a login first. needLogin and groupId both start at 0, so
     * any path that does not set them opens directly. For a top-level catalog they come from the
     * AppInfo, and a non-AppInfo result keeps the zeros. Otherwise they come from the ResControl
     * row stored for the catalog id.
     */
    public void launchWithLogin(Context ctx, LifecycleOwner lifecycleOwner, Resource resource) {
        try {
            int groupId = 0;
            int needLogin = 0;
            boolean isTopCata = ResourceCatalog.isTopLevelCata(resource.getCataid());
            if (isTopCata) {
                Object resourceInfo = ResourceClassBridge.toResourceInfo(resource);
                if (resourceInfo instanceof AppInfo) {
                    needLogin = ((AppInfo) resourceInfo).getNeedLogin(); //1代表需要登录，0代表不需要
                    groupId = ((AppInfo) resourceInfo).getLoginId();
                }
            } else {
                // The ResControl row is looked up by catalog id. A missing row leaves the defaults
                // unless the user is a guest.
                ResControl control = ResControlDao
                        .getInstance(ctx).findByCataId(resource.getCataid());
                if (control != null) {
                    needLogin = control.getNeedLogin();  //1代表需要登录，0代表不需要
                    groupId = control.getLoginId();
                } else {
                    // A guest opening a catalog that has no control row is logged out through
                    // startLoginFlow, and the method returns without opening or retrying. A
                    // signed-in user with no row falls through and opens directly.
                    if (AccountManager.getInstance().isGuest()) {
                        startLoginFlow(ctx);
                        return;
                    }
                }
            }
            // Only exactly 1 requires login. Every other value, including the default 0, opens
            // straight away.
            if (needLogin == 1) {
                if (lifecycleOwner != null) {
                    // Asynchronous path: checkLogin calls LoginResourceCallback, which either
                    // starts loginWith(groupId) and stops, or checks authorization and then,
                    // through ResumeLaunchCallback, calls launch and therefore openByCata.
                    AccountManager.getInstance().checkLogin(lifecycleOwner, new LoginResourceCallback(this, groupId, lifecycleOwner, ctx, resource));
                } else {
                    // Without a lifecycle owner each call performs only the first unmet step, in
                    // this order: any login, login with the group, authorization for the group.
                    // The resource opens only on a call where all three already hold.
                    if (AccountManager.getInstance().isNotLoggedIn()) {
                        AccountManager.getInstance().toLogin();
                    } else if (!AccountManager.getInstance().isLoggedInWith(groupId)) {
                        AccountManager.getInstance().loginWith(groupId);
                    } else if (!AccountManager.getInstance().isAuthorizedFor(groupId)) {
                        AccountManager.getInstance().authorize(groupId);
                    } else {
                        openByCata(ctx, resource);
                    }
                }
            } else {
                openByCata(ctx, resource);
            }
        } catch (Throwable e) {
            // Only the stack trace is printed here. A failure during the login decision shows no
            // toast, unlike failures inside openByCata.
            e.printStackTrace();
        }

    }

    /**
     * Same gating as launchWithLogin. The difference is that every successful path ends in
     * openChatCourse and the ChatCourseInfo is carried through LoginChatCallback.
     */
    public void launchWithLoginForChat(Context ctx, LifecycleOwner lifecycleOwner, Resource resource, ChatCourseInfo info) {
        try {
            int groupId = 0;
            int needLogin = 0;
            boolean isTopCata = ResourceCatalog.isTopLevelCata(resource.getCataid());
            if (isTopCata) {
                Object resourceInfo = ResourceClassBridge.toResourceInfo(resource);
                if (resourceInfo instanceof AppInfo) {
                    needLogin = ((AppInfo) resourceInfo).getNeedLogin(); //1代表需要登录，0代表不需要
                    groupId = ((AppInfo) resourceInfo).getLoginId();
                }
            } else {
                ResControl control = ResControlDao
                        .getInstance(ctx).findByCataId(resource.getCataid());
                if (control != null) {
                    needLogin = control.getNeedLogin();  //1代表需要登录，0代表不需要
                    groupId = control.getLoginId();
                } else {
                    if (AccountManager.getInstance().isGuest()) {
                        startLoginFlow(ctx);
                        return;
                    }
                }
            }
            if (needLogin == 1) {

                if (lifecycleOwner != null) {
                    AccountManager.getInstance().checkLogin(lifecycleOwner, new LoginChatCallback(this,groupId, lifecycleOwner, ctx, resource,info));
                } else {
                    if (AccountManager.getInstance().isNotLoggedIn()) {
                        AccountManager.getInstance().toLogin();
                    } else if (!AccountManager.getInstance().isLoggedInWith(groupId)) {
                        AccountManager.getInstance().loginWith(groupId);
                    } else if (!AccountManager.getInstance().isAuthorizedFor(groupId)) {
                        AccountManager.getInstance().authorize(groupId);
                    } else {
                        openChatCourse(ctx, resource,info);
                    }
                }
            } else {
                openChatCourse(ctx, resource,info);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls openByCata on the given launcher with no login checks. ResumeLaunchCallback uses it
     * once login and authorization are done.
     */
    public static void launch(ResourceLauncher resourceLauncher, Context ctx, Resource item){
        resourceLauncher.openByCata(ctx,item);
    }

    /**
     * Chat counterpart of launch. It skips the login checks and goes straight to openChatCourse
     * with the given info.
     */
    public static void launchForChat(ResourceLauncher resourceLauncher, Context ctx, Resource item, ChatCourseInfo info){
        resourceLauncher.openChatCourse(ctx,item,info);
    }

    /**
     * Must be called before launching folder or shared-data resources; otherwise those branches do
     * nothing.
     */
    public void setListener(StackFragment.FragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Starting the login flow here only calls logout on AccountManager. Nothing in this class
     * retries the open afterwards.
     */
    private void startLoginFlow(Context ctx) {
        AccountManager.getInstance().logout();
    }

    /**
     * Opens no screen. It returns 0 for a null resource; otherwise it records the resource in the
     * recent list and returns 1. ctx must be non-null because getApplicationContext is called on
     * it, and the asynchronous write receives the application context instead of the caller's.
     */
    public static int openSilently(Context ctx, Resource resource) {
        if (resource == null ) {
            return 0;
        }
        ctx = ctx.getApplicationContext();
        RecentManager.getInstance().addResourceAsync(ctx, resource);
        return 1;
    }

    /**
     * The schedule page is a fragment started through FragmentLauncher with an empty Bundle.
     */
    private void openSchedule(Context ctx) {
        Bundle bundle = new Bundle();
        FragmentLauncher.startFragment(ctx, ScheduleWebFragment.class, bundle);
    }

    /**
     * Holds everything needed to resume the open after an asynchronous login check, including the
     * Context and the Resource. These stay referenced until the chain finishes or is dropped.
     */
    private static class LoginResourceCallback implements VoidCallback {

        private final ResourceLauncher launcher;
        private final int loginId;
        private final LifecycleOwner owner;
        private final Context context;
        private final Resource resource;

        LoginResourceCallback(ResourceLauncher launcher, int loginId, LifecycleOwner owner, Context context, Resource resource) {
            this.launcher = launcher;
            this.loginId = loginId;
            this.owner = owner;
            this.context = context;
            this.resource = resource;
        }

        @Override
        public void onFinished() {
            // When the account is not logged in with this login id, loginWith is started and the
            // chain ends without opening. Otherwise authorization is checked against the owner,
            // and ResumeLaunchCallback performs the open.
            if (!AccountManager.getInstance().isLoggedInWith(loginId)) {
                AccountManager.getInstance().loginWith(loginId);
            } else {
                AccountManager.getInstance().checkAuthorization(loginId, owner, new ResumeLaunchCallback(this));
            }
        }

        /**
         * The nested callback keeps only a reference to the outer callback and reads its launcher,
         * context and resource when it fires.
         */
        private static class ResumeLaunchCallback implements VoidCallback {

            private final LoginResourceCallback loginCallback;

            ResumeLaunchCallback(LoginResourceCallback loginCallback) {
             this.loginCallback = loginCallback;
            }

            @Override
            public void onFinished() {
                // No login state is re-checked here. Reaching this callback is taken as
                // authorization, and the launcher opens the resource through openByCata.
                launch(loginCallback.launcher,loginCallback.context, loginCallback.resource);
            }
        }
    }

    /**
     * Mirrors LoginResourceCallback and adds the ChatCourseInfo, so the resumed open goes through
     * openChatCourse.
     */
    private static class LoginChatCallback implements VoidCallback {

        private final ResourceLauncher launcher;
        private final int loginId;
        private final LifecycleOwner owner;
        private final Context context;
        private final Resource resource;
        private final ChatCourseInfo info;

        LoginChatCallback(ResourceLauncher launcher, int loginId, LifecycleOwner owner, Context context, Resource resource, ChatCourseInfo info) {
            this.launcher = launcher;
            this.loginId = loginId;
            this.owner = owner;
            this.context = context;
            this.resource = resource;
            this.info = info;
        }

        @Override
        public void onFinished() {
            // Same decision as LoginResourceCallback.onFinished. A missing login with this id
            // starts loginWith and stops; otherwise authorization is checked before the chat open
            // resumes.
            if (!AccountManager.getInstance().isLoggedInWith(loginId)) {
                AccountManager.getInstance().loginWith(loginId);
            } else {
                AccountManager.getInstance().checkAuthorization(loginId, owner, new ResumeChatLaunchCallback(this));
            }
        }

        private static class ResumeChatLaunchCallback implements VoidCallback {

            private final LoginChatCallback loginCallback;

            ResumeChatLaunchCallback(LoginChatCallback loginCallback) {
                this.loginCallback = loginCallback;
            }

            @Override
            public void onFinished() {
                // Resumes through launchForChat, which opens the chat course directly with the
                // stored info.
                launchForChat(loginCallback.launcher,loginCallback.context, loginCallback.resource, loginCallback.info);
            }
        }
    }

    /**
     * Handles only catalog 100000002 (courses) and 100000027 (excellent courses), with the same
     * mirror and square rules as openByCata. Every other id shows the unsupported toast.
     * clearTopSign still runs first, and any exception ends in the same toast.
     */
    private void openChatCourse(Context ctx, Resource item, ChatCourseInfo info) {
        try {
            clearTopSign(ctx, item);

            if (Objects.equals(item.getCataid(), "100000002")) {
                if (item.getKey().contains("tea")) {
                    Course mCourse = ResourceClassBridge.toCourse(item);
                    if (mCourse.isMirror == 1) {
                        if (StringUtils3.isSameValue("0", mCourse.fid) || StringUtils3.isBlankValue(mCourse.fid)) {
                            DomainSwitcher.applyCurrentMirror();
                        } else {
                            DomainSwitcher.applyUnitMirror(mCourse.fid);
                        }
                    } else {
                        ServerUrls.setUrls(null, null, null, null, null, null);
                    }
                    if (mCourse.isCourseSquare == 1) {
                        Intent intent = new Intent(ctx, WebAppCommonViewer.class);
                        WebViewerParams options = new WebViewerParams();
                        options.setUrl(mCourse.courseSquareUrl);
                        options.setTitle(mCourse.name);
                        options.setToolbarType(2);
                        intent.putExtra("webViewerParams", options);
                        ctx.startActivity(intent);
                    } else {
                        Intent intent = new Intent(ctx, TeacherCourseActivity.class);
                        intent.putExtra("course", (Parcelable) mCourse);
                        // Only the teacher course screen receives the chat course info. The square
                        // page and the student path open without it.
                        intent.putExtra("chatCourseInfo",info);
                        ctx.startActivity(intent);
                    }
                } else {
                    Clazz mClazz = ResourceClassBridge.toClazz(item);
                    Course mCourse = mClazz.course;
                    if (mCourse.isMirror == 1) {
                        if (StringUtils3.isSameValue("0", mCourse.fid) || StringUtils3.isBlankValue(mCourse.fid)) {
                            DomainSwitcher.applyCurrentMirror();
                        } else {
                            DomainSwitcher.applyUnitMirror(mCourse.fid);
                        }
                    } else {
                        ServerUrls.setUrls(null, null, null, null, null, null);
                    }
                    if (mCourse.isCourseSquare == 1) {
                        Intent intent = new Intent(ctx, WebAppCommonViewer.class);
                        WebViewerParams options = new WebViewerParams();
                        options.setUrl(mCourse.courseSquareUrl);
                        options.setTitle(mCourse.name);
                        options.setToolbarType(2);
                        intent.putExtra("webViewerParams", options);
                        ctx.startActivity(intent);
                    } else {
                        // The student course screen gets the same extras as in openByCata and no
                        // ChatCourseInfo.
                        Intent intent = new Intent(ctx, StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) mClazz);
                        intent.putExtra("knowledgeId", mClazz.knowledgeId);
                        intent.putExtra("from", mClazz.comeFrom);
                        ctx.startActivity(intent);
                    }
                }

            }   else if (Objects.equals(item.getCataid(), "100000027")) {
                {
                    // Same handling as the 100000027 branch of openByCata: a non-ExcellentCourse
                    // result opens nothing.
                    Object object = ResourceClassBridge.toResourceInfo(item);
                    if (object instanceof ExcellentCourse) {
                        ExcellentCourse excellentCourse = (ExcellentCourse) object;
                        Intent intent = new Intent(ctx, WebAppCommonViewer.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setReferer(item.getReferer());
                        params.setUrl(excellentCourse.getUrl());
                        params.setUseClientTool(2);
                        intent.putExtra("webViewerParams", params);
                        ctx.startActivity(intent);
                    }
                }

            } else {
                // 不支持该类型资源的打开
                ToastUtils2.showToast(ctx, R.string.string_resource_unsupported_resource);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtils2.showToast(ctx, R.string.string_resource_unsupported_resource);
        }

    }

    /**
     * The body runs through SafeRunner.runSafely. ThrowingRunnable.run declares Throwable, so the
     * JSONException that the JSONObject constructor throws on malformed extra info is allowed to
     * leave run().
     */
    private void openCourseTask(final Context ctx, final ResCourseTask courseTask){
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // A null task or empty extra info returns without opening anything and without a
                // toast.
                if(courseTask == null){
                    return;
                }
                if(StringUtils3.isEmptyValue(courseTask.getExtraInfo())){
                    return;
                }
                JSONObject object  = new JSONObject(courseTask.getExtraInfo());
                // optString returns an empty string for a missing key, and optInt falls back to 2.
                // For example, {"url":"u"} opens u with useClientTool 2 and no POST fields. The
                // activity is always WebAppViewerActivity, whatever the toolbar type.
                String url = object.optString("url");
                int toolbarType =  object.optInt("toolbarType",2);
                String content  =  object.optString("content");
                Intent intent = new Intent(ctx, WebAppViewerActivity.class);
                WebViewerParams params = new WebViewerParams();
                params.setUseClientTool(toolbarType);
                // Non-empty content is sent as the single POST field "data". The LinkedHashMap
                // keeps insertion order.
                if(!StringUtils3.isEmptyValue(content)){
                    HashMap<String,String> fields = new LinkedHashMap<>();
                    fields.put("data",content);
                    params.setPostFields(fields);
                }
                params.setUrl(url);
                intent.putExtra("webViewerParams", params);
                ctx.startActivity(intent);
            }
        });
    }

    /**
     * Checks the app id against a fixed series of site-id prefixes, most read from string
     * resources and two given as literals, and the first match wins. The order therefore decides
     * between two site ids when one is a prefix of the other. An app id that matches none opens
     * its URL in a web viewer.
     */
    private void openAppBySite(Context ctx, AppInfo appInfo, String referer) {
        // 按站点ID前缀匹配跳转
        if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_xiaozu))) {
            // The group topic list is opened with the fixed id "9144" and two null arguments,
            // whatever the app's own data.
            GroupNavigator.openTopicListByIds(ctx, "9144", null, null);
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_scan))) {   //扫一扫
            Intent intent = new Intent(ctx, CaptureISBNLoading.class);
            // The app's description text is what the scanner receives as CaptureIsbn.
            intent.putExtra("CaptureIsbn", appInfo.getDescription()); //对应description
            ctx.startActivity(intent);
        }  else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_scholarship))) {  //学术导航
            ctx.startActivity(new Intent(ctx, ResourceChannelActivity.class));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_my_newspaper))) { //报刊
            ctx.startActivity(new Intent(ctx, NpSubscribeMarketActivity.class));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_my_video))) { //全部视频
            Intent intent = new Intent(ctx, ContentCenterVideoActivity.class);
            // A catalog is built in place rather than loaded: the video one uses name 视频, type 3
            // and id "-3", and the audio branch below uses type 4 and id "-4".
            RssCataInfo cata = new RssCataInfo();
            cata.setCataName("视频");
            cata.setResourceType(3);
            cata.setCataId("-3");
            intent.putExtra("cata", cata);
            ctx.startActivity(intent);
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_my_audio))) { //全部有声读物
            Intent intent = new Intent(ctx, ContentCenterAudioActivity.class);
            RssCataInfo cata = new RssCataInfo();
            cata.setCataName("有声读物");
            cata.setResourceType(4);
            cata.setCataId("-4");
            intent.putExtra("cata", cata);
            ctx.startActivity(intent);
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_open_course))) { //全民学公开课
            ctx.startActivity(new Intent(ctx, OpenCourseActivity.class));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_tittle_video))) {
            ctx.startActivity(new Intent(ctx, TittleVideoActivity.class));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_rss))) { //订阅号
            ctx.startActivity(new Intent(ctx, MyRss.class));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_subject))) { //专题
            ctx.startActivity(new Intent(ctx, MySubjects.class));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_journal))) {   //期刊
            ctx.startActivity(new Intent(ctx, MyJournals.class));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_app))) {   //应用
            ctx.startActivity(new Intent(ctx, MyApps.class));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_library))) {  //图书馆
            ctx.startActivity(new Intent(ctx, MyLibrary.class));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_cloud_dick))) { //云盘
            // These two site ids are recognised but show the unsupported toast instead of opening
            // a screen.
            ToastUtils2.showToast(ctx,ctx.getResources().getString(R.string.string_resource_unsupported_resource));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_best_library))) {   //精品库
            ToastUtils2.showToast(ctx,ctx.getResources().getString(R.string.string_resource_unsupported_resource));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_sign))) {    //签到
            ctx.startActivity(new Intent(ctx, SignInfoActivity.class));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_shucheng))) {   //书城
            ctx.startActivity(new Intent(ctx, BookStoreActivity.class));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_my_bookshelf))) {
            Intent intent = new Intent(ctx, BookShelf.class);
            intent.putExtra("title", "书架");
            ctx.startActivity(intent);
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_res_book_mark))) {
            ctx.startActivity(new Intent(ctx, BookMarkActivity.class));
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_res_course))) {
            // The course list is opened with 0 as its second argument.
            CourseLauncher.openCourse(ctx, 0);
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_res_cloud))) {
            // The res-cloud and yunpan site ids build identical params: folders enabled, title not
            // clickable and cloud type 0. The unit-cloud branch further down uses type 1 and adds
            // an fid and a title.
            CloudParams params = new CloudParams();
            params.setFolderEnable(1);
            params.setTitleClickAble(0);
            params.setCloudType(0);
            ARouter.getInstance().navigation(IDalneTiaService.class).openDalneTia(ctx, params);
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_yunpan))) {
            CloudParams params = new CloudParams();
            params.setFolderEnable(1);
            params.setTitleClickAble(0);
            params.setCloudType(0);
            ARouter.getInstance().navigation(IDalneTiaService.class).openDalneTia(ctx, params);
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_res_down))) {
            // Both the res-down and my-download site ids go to BookShelf.launch.
            BookShelf.launch(ctx);
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_res_myzhuanti))) {
            ResSubjectActivity.start(ctx);
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_res_tongzhi))) {
            // The notice list gets notice_type 1 in a Bundle, plus the origin code Codes.CODE_32
            // under Codes.EXTRA_FROM.
            Intent intent = new Intent(ctx, NoticeListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("notice_type", 1);
            intent.putExtras(bundle);
            intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_32);
            ctx.startActivity(intent);
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_wifi_punch_clock))) {
            // The punch page receives the app's unit config as it is, which may be null.
            WelvaTixHelper.openPunchPage(ctx, appInfo.getWfwUnitConfig());
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_worklogs))) {
            // 工作日志
            WorkLogLauncher.open(ctx);
        } else if(isSiteMatch(appInfo.getAppId(), "tongxunlu")){
            // 通讯录
            Intent intent = new Intent(ctx, ContactsPersonActivity.class);
            // The contacts screen starts with no extras.
            ctx.startActivity(intent);
        } else if(isSiteMatch(appInfo.getAppId(), "fatongzhi")){
            // 发通知
            Intent intent = new Intent(ctx, CreateNoticeEditorActivity.class);
            // The notice editor starts with no extras.
            ctx.startActivity(intent);
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_my_download))) {
            BookShelf.launch(ctx);
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_metting_record))) {
            // 会议记录：不做处理
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_kebiao))) {
            // 课表
            openSchedule(ctx);
        } else if (isSiteMatch(appInfo.getAppId(), ctx.getString(R.string.site_id_unitcloud))) {
            // With no unit config, the fid falls back to an empty string and the title to the
            // fixed 云盘.
            WfwUnitConfig wfwUnitConfig = appInfo.getWfwUnitConfig();
            String mFid = wfwUnitConfig == null ? "" : wfwUnitConfig.getWfwfid();
            String mTitle = wfwUnitConfig == null ? "云盘" : wfwUnitConfig.getWfwUnitName();
            CloudParams params = new CloudParams();
            params.setFolderEnable(1);
            params.setTitleClickAble(0);
            params.setCloudType(1);
            params.setFid(mFid);
            params.setTitle(mTitle);
            ARouter.getInstance().navigation(IDalneTiaService.class).openDalneTia(ctx, params);
        } else {
            // Fallback web open. A useClientTool of 0 is raised to 2 for cataIds 100000001,
            // 100000005 and 100000006. For example, 0 with "100000006" becomes 2 and opens
            // WebAppCommonViewer, while 0 with "100000003" stays 0 and opens WebAppViewerActivity.
            int useClientTool = appInfo.getUseClientTool();
            String cataId = appInfo.getCataId();
            if (useClientTool == 0 && (Objects.equals(cataId, "100000001") ||
                    Objects.equals(cataId, "100000006") ||
                    Objects.equals(cataId, "100000005"))) {
                  useClientTool = 2;
            }
            Intent intent;
            if (useClientTool == 2) {
                intent = new Intent(ctx, WebAppCommonViewer.class);
            } else {
                intent = new Intent(ctx, WebAppViewerActivity.class);
            }
            WebViewerParams params = new WebViewerParams();
            params.setReferer(referer);
            params.setUseClientTool(useClientTool);
            params.setUrl(appInfo.getUrl());
            params.setTitle(appInfo.getName());
            params.setShowCloseBtnOnForwardPage(1);
            intent.putExtra("webViewerParams", params);
            ctx.startActivity(intent);
        }
    }

    /**
     * A prefix test: the app id matches when it starts with the route's site id. For example,
     * "abc_12" matches "abc" but "ab" does not. If CommonUtils2.isEmpty reports either side empty,
     * the result is false, so an empty resource string never matches everything.
     */
    private boolean isSiteMatch(String siteIdAssignedInService, String siteIdUsedByRoute) {
        if (CommonUtils2.isEmpty(siteIdAssignedInService) || CommonUtils2.isEmpty(siteIdUsedByRoute)) {
            return false;
        }
        return siteIdAssignedInService.startsWith(siteIdUsedByRoute);
    }

    /**
     * Reached only from openByCata's try block, so an exception here becomes the unsupported
     * toast. 100000005 prefers the channel's app URL and otherwise builds one from a fixed portal
     * template with the channel uuid and stype=np. 100000008 always builds from the template with
     * stype=rss.
     */
    private void openRssChannel(Context ctx, RssChannelInfo rssChannelInfo, Resource resource) {
        if (resource.getCataid().equals("100000005")) {
            WebViewerParams params = new WebViewerParams();
            params.setReferer(resource.getReferer());
            params.setTitle(rssChannelInfo.getChannel());
            String url = rssChannelInfo.getAppurl();
            if (CommonUtils2.isEmpty(url)) {
                url = String.format("http://portal.example/webapp/scribe/index?skey=%s&stype=np", rssChannelInfo.getUuid());
            }
            params.setUrl(url);
            params.setUseClientTool(2);
            Intent intent = new Intent(ctx, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            ctx.startActivity(intent);
        } else if (resource.getCataid().equals("100000008")) {
            WebViewerParams params = new WebViewerParams();
            params.setReferer(resource.getReferer());
            params.setTitle(rssChannelInfo.getChannel());
            params.setUrl(String.format("http://portal.example/webapp/scribe/index?skey=%s&stype=rss",
                    rssChannelInfo.getUuid()));

            params.setUseClientTool(2);
            Intent intent = new Intent(ctx, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            ctx.startActivity(intent);
        } else if (resource.getCataid().equals("100000011")) {
            // The channel uuid becomes the video series id and the channel name its title. The
            // series is passed as a Serializable extra with fixed type and module constants.
            VideoSeriesInfo videoSeries = new VideoSeriesInfo();
            videoSeries.setSerid(rssChannelInfo.getUuid());
            videoSeries.setTitle(rssChannelInfo.getChannel());
            Intent intent = new Intent(ctx, SsvideoPlayerActivity.class);
            Bundle args = new Bundle();
            args.putSerializable("SeriesInfo", videoSeries);
            args.putInt("videoType", 1);
            args.putString("from", "subscription");
            args.putInt("resourceType", 3);
            args.putInt("moduleId", 3);
            intent.putExtras(args);
            ctx.startActivity(intent);

        } else if (resource.getCataid().equals("100000012")) {
            //有声读物
            AudioChannelInfo channelInfo = new AudioChannelInfo();
            // The audio player gets the channel uuid as the dxid and the channel name as the name.
            channelInfo.setDxid(rssChannelInfo.getUuid());
            channelInfo.setName(rssChannelInfo.getChannel());
            Intent intent = new Intent(ctx, AudioPlayerActivity3.class);
            intent.putExtra("audioInfo", channelInfo);
            ctx.startActivity(intent);
        }else {
            //  不支持该类型资源的打开
            ToastUtils2.showToast(ctx, R.string.string_resource_unsupported_resource);
        }
    }

    /**
     * 直接打开一个AppInfo应用
     */
    public void openApp(Context context, AppInfo appInfo) {
        // Opens the app with a null referer. It skips login gating, clearTopSign and openByCata's
        // catch, so an exception in openAppBySite reaches the caller.
        openAppBySite(context, appInfo, null);
    }

    /**
     * -1 turns the note extras off again. Any other value is sent to the next note opened through
     * openByCata.
     */
    public void setEnterMarkType(int enterMarkType){
        this.enterMarkType = enterMarkType;
    }

}
