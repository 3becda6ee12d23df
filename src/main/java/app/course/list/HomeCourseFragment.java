/*
 * Shows the signed-in user's courses and course folders as a two-column grid, one folder level at
 * a time, with a search bar header and a toolbar whose right button creates courses or folders or
 * opens optional courses. Course data comes from ResourceManager: loadResources and
 * requestFolderRefresh ask it for data, and the registered listeners react to its callbacks.
 * loadFolders sorts the whole folder tree breadth-first through loadSubResources and
 * sortResources. refreshContent then copies the children of currentResource, the folder on screen,
 * into resourceList, which backs the adapter. Opening a folder starts another instance of this
 * fragment with that folder in its arguments. Listeners are added in onCreateView and
 * onActivityCreated and removed in onDestroyView; an empty root shows teacher or student tips
 * chosen from account fields and a separately fetched student-number binding result.
 */
package app.course.list;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.CourseFolderCreatorActivity;
import com.elnoren.mobile.resource.CourseListEditorActivity;
import com.elnoren.mobile.resource.CourseRedCount;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.StudentNumberVerify;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.resource.ui.AlreadyEndClassActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.resource.ui.HomeResCourseAdapter;
import com.elnoren.mobile.webapp.WebViewSearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.ListFooter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.main.course.CourseApiUrls;
import course.api.CourseApi;
import app.resource.table.CourseResourceCache;
import app.resource.list.GridSpacingDecoration;
import app.base.BaseFragment;
import app.search.ui.FragmentIntents;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.course.data.WebLauncher;
import app.capture.task.BookUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.JsonParser;
import app.common.widget.PopupMenu;
import e.app.mobile.folder.FolderInfoHelper;

/**
 * Fragment for one level of the course tree; it is also started as a sub-folder picker when the
 * "mode" argument is MODE_MY_COURSE.
 */
public class HomeCourseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * When mode equals this value, the adapter runs in edit mode, the title is fixed and the right
     * button only goes back; openSubFolder passes it to a new instance.
     */
    public static final int MODE_MY_COURSE = 26929;
    /**
     * Compared with createCourseFlag; handleSettings falls back to STATE_ONE when the server sends
     * no "createcourse" field, and STATE_ONE adds the create-course entry and link.
     */
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_DEFAULT = 1;

    /**
     * Attaches an empty Bundle so getArguments() is non-null in onCreateView and initView; with no
     * keys, mode becomes MODE_DEFAULT, the search color 0 and currentResource the manager's root.
     */
    public static HomeCourseFragment newInstance() {
        HomeCourseFragment instance = new HomeCourseFragment();
        instance.setArguments(new Bundle());
        return instance;
    }

    /**
     * Request codes for startActivityForResult; onActivityResult branches on the create-folder,
     * edit-folder and sub-folder codes.
     */
    public static final int REQUEST_CREATE_FOLDER = 0x9068;
    public static final int REQUEST_EDIT_FOLDER = 0x9069;
    public static final int REQUEST_SUB_FOLDER = 0x9070;
    public static final int REQUEST_OPEN_FOLDER = 0x9071;

    /**
     * Launches every item that is not a folder, through launchWithLogin in openResourceItem.
     */
    public ResourceLauncher dataHelper = new ResourceLauncher();
    /**
     * Created in onCreateView; onActivityResult uses it to clear this account's cached courses
     * after a folder is created and to save a renamed folder.
     */
    public CourseResourceCache courseHelper;
    /**
     * Folder whose children are listed: taken from the "resource" argument or the manager's root
     * in onCreateView, then replaced by each refreshContent call; a null parent marks the root
     * level.
     */
    public Resource currentResource;
    /**
     * Mode used when the arguments carry no "mode" value, which gives a normal browsing screen
     * with the create button.
     */
    public static final int MODE_DEFAULT = 26928;
    /**
     * 当前模式
     */
    public int mode;

    /**
     * 文件夹数据源
     */
    public List<Resource> resourceList = new ArrayList<>();

    /**
     * Set by the host; updateTitleBar passes createCourseFlag to it while it is added, and
     * onDestroyView clears it.
     */
    public HomeFragment homeFragment;
    /**
     * 父容器Recyclerview
     */
    public SwipeRecyclerView rvCourse;
    public ListFooter loadingFooter;
    /**
     * 加载文件夹内容adapter
     */
    public HomeResCourseAdapter adapter;

    /**
     * 搜索背景色
     */
    public int searchBarColor;
    /**
     * 搜索栏
     */
    public WebViewSearchBar searchBar;

    /**
     * Written only by folderListener from the manager's elective check; gates the create menu, the
     * optional-course shortcut and the right button's visibility.
     */
    public boolean hasCreatorAuth = false;
    public View toolbar;
    public TextView promptView;
    /**
     * One menu instance reused for every right-button tap; folderListener may refresh its items
     * before showCreateMenu re-initialises them.
     */
    public PopupMenu popupMenu = new PopupMenu();
    public Button btnLeft;
    public TextView tvTitle;
    public Button btnRight;
    /**
     * Set from the "showEndCourse" field of the server settings in handleSettings.
     */
    public boolean showEndCourse = false;
    /**
     * Server-controlled flag from the "createcourse" field; 1 allows course creation, and 0
     * together with hasCreatorAuth makes the right button open optional courses directly.
     */
    public int createCourseFlag = STATE_ONE;

    /**
     * Receives the elective check; stores the result in hasCreatorAuth and, only when it is true,
     * rebuilds the popup items. Example: at a folder with cfid -1 the menu gets four entries
     * (create folder, create course, batch edit, optional course); inside a folder with another
     * cfid it gets three.
     */
    public ResourceManager.ElectiveCourseListener folderListener = new ResourceManager.ElectiveCourseListener() {
        @Override
        public void onElectiveChecked(boolean result) {
            // The callback can arrive while the host is finishing, when views and resources should
            // no longer be touched.
            if (isFinishing()) {
                return;
            }
            hasCreatorAuth = result;
            if (!hasCreatorAuth) {
                return;
            }
            List<String> titles = new ArrayList<>();
            // Folder creation is offered only when no folder is set or the current folder has cfid
            // -1, the same test isRootFolder uses.
            if (currentResource == null
                    || FolderInfoHelper.getFolderInfo(currentResource).getCfid() == -1) {
                titles.add(getString(R.string.create_folder));
            }
            titles.add(getString(R.string.create_course));
            titles.add(getString(com.fanzhou.R.string.common_batch_edit));
            titles.add(getString(R.string.optional_course));
            popupMenu.updateItems(titles);
        }
    };

    /**
     * False until the first server fetch succeeds; while false, every cached load also starts a
     * server fetch.
     */
    public boolean dataLoaded = false;
    /**
     * Handles the manager's load events: each cached load re-renders the tree, and the first one
     * also asks the server for fresh data.
     */
    public ResourceManager.ResourcesLoadListener loadListener = new ResourceManager.ResourcesLoadListener() {

        @Override
        public void onStart() {
            if (isFinishing() || loadingTransparent == null) {
            }
        }

        @Override
        public void onLoaded(List<Resource> courses) {
            // loadingTransparent is bound in initView, so null means the views are not ready yet.
            if (isFinishing() || loadingTransparent == null) {
                return;
            }
            // loadFolders rebuilds from the manager's root resource, so the list given here only
            // signals that new data exists.
            loadFolders(ResourceManager.getInstance().getFlatResources());
            if (!dataLoaded) {
                requestFolderRefresh();
            }
        }
    };
    /**
     * True from deleteListener.onStart until its error or success callback; it keeps
     * refreshListener from reloading during a fetch and keeps the empty-root tips hidden while
     * loading.
     */
    public boolean folderLoading;
    public View loadingTransparent;
    public View reloadView;
    /**
     * Tracks one server fetch: the full-screen loader appears only when nothing is listed yet, the
     * reload view only when the fetch fails with an empty list, and success applies the settings
     * and renders the tree.
     */
    public ResourceManager.ResultListener deleteListener = new ResourceManager.ResultListener() {

        @Override
        public void onStart() {
            if (isFinishing() || loadingTransparent == null) {
                return;
            }
            folderLoading = true;
            // A previous failure may have left the reload view showing; it is hidden as soon as a
            // new fetch starts.
            reloadView.setVisibility(View.GONE);
            if (resourceList.isEmpty()) {
                loadingTransparent.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError3(String cause) {
            // The flag is reset before the finishing check so it cannot stay true when the view is
            // already gone.
            folderLoading = false;
            if (isFinishing() || loadingTransparent == null) {
                return;
            }
            loadingTransparent.setVisibility(View.GONE);
            if (resourceList.isEmpty()) {
                // Tapping the reload view repeats the same server fetch that failed.
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestFolderRefresh();
                    }
                });
                reloadView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaded(final List<Resource> resources, String name, Result respResult) {
            folderLoading = false;
            if (isFinishing() || loadingTransparent == null) {
                return;
            }

            // Settings are applied before loadFolders because refreshContent, through
            // updateTitleBar and the tips, reads createCourseFlag; handleSettings also makes the
            // right button visible, and updateTitleBar then decides its final visibility.
            handleSettings(respResult);

            loadingTransparent.setVisibility(View.GONE);
            loadFolders(resources);
            // From here on, cached loads in loadListener no longer trigger a server fetch.
            dataLoaded = true;
        }

    };
    /**
     * Gives the manager the resources this screen works with (a list holding defaultResource) and
     * the root of the tree that contains currentResource.
     */
    public ResourceManager.ResourceProvider resourceProvider = new ResourceManager.ResourceProvider() {

        @Override
        public List<Resource> getResources() {
            List<Resource> resources = new ArrayList<>();
            resources.add(defaultResource);
            return resources;
        }

        @Override
        public Resource getRootFolder() {
            return ResourceManager.findRoot(currentResource);
        }
    };
    public Resource defaultResource;
    public TextView noCourseTips;
    public TextView bindNumberTip;
    public TextView teacherCreateCourse;
    public View teacherTips;
    public StudentNumberVerify studentVerify;
    public View studentTips;
    public TextView studentTip1;
    public TextView studentTip3;
    public TextView studentTip2;
    public TextView editView;

    /**
     * Re-sorts the whole tree from the manager's root, then shows the folder the user was in. When
     * currentResource is a folder whose cfid differs from the root's, it is looked up again by
     * cataid and key, because the old object may belong to an earlier tree; if it no longer
     * exists, the root is shown.
     */
    private void loadFolders(List<Resource> allResources) {
        final Resource root = ResourceManager.getInstance().getRootResource();
        loadSubResources(root);

        if (currentResource != null
                && FolderInfoHelper.getFolderInfo(currentResource).getCfid() != FolderInfoHelper
                .getFolderInfo(root).getCfid()) {
            // Matching uses cataid plus key, the same identity pair used by onResourceChanged and
            // onResourceMoved.
            Resource target = ResourceManager.getInstance().findResource(root,
                    currentResource.getCataid(), currentResource.getKey());
            if (target == null) {
                target = root;
            }
            refreshContent(target);
        } else {
            refreshContent(root);
        }
    }

    /**
     * 添加“已结束的课程”文件夹
     */
    private void addEndedCourseFolder() {
        // Builds a synthetic folder entry with cfid 34921, which openResourceItem sends to
        // AlreadyEndClassActivity instead of opening a folder; its content is the FolderInfo
        // serialized to JSON, the same form onActivityResult writes for renamed folders.
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName("已结束的课程");
        folderInfo.setCfid(34921L);
        Resource resource = new Resource();
        resource.setCataid("100000017");
        resource.setContent(JsonParser.getInstance().toJson(folderInfo));
        resourceList.add(resource);
    }

    /**
     * Opens the optional-course web page, built from mooc1ApiUrl plus "phone/categoryHead", in the
     * web viewer with the client tool flag set to 1.
     */
    private void openOptionalCourse() {
        if (isFinishing()) {
            return;
        }
        // The guard above matters because getString and getActivity need the fragment to still be
        // attached.
        String optionalCourseUrl = ServerUrls.mooc1ApiUrl + "phone/categoryHead";
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.optional_course));
        params.setUrl(optionalCourseUrl);
        params.setUseClientTool(1);

        Intent webviewIntent = new Intent(getActivity(), WebAppViewerActivity.class);
        webviewIntent.putExtra("webViewerParams", params);
        getActivity().startActivity(webviewIntent);
    }

    /**
     * Rebuilds the menu items each time it opens: create course when createCourseFlag is
     * STATE_ONE, and optional course when hasCreatorAuth holds and the current folder is at the
     * cfid -1 level. Example: flag 1, authorised, at root gives two entries; flag 0 and not
     * authorised gives an empty menu.
     */
    private void showCreateMenu() {
        List<String> titles = new ArrayList<>();
        if (createCourseFlag == STATE_ONE) {
            titles.add(getString(R.string.create_course));
        }
        if (hasCreatorAuth) {
            if (currentResource == null || FolderInfoHelper.getFolderInfo(currentResource).getCfid() == -1) {
                titles.add(getString(R.string.optional_course));
            }
        }
        popupMenu.init(getActivity(), titles);
        popupMenu.showAt(btnRight, Gravity.TOP | Gravity.RIGHT);
        // The click handler matches on the visible label text, so it also serves the create-folder
        // and batch-edit entries that folderListener can put into the menu.
        popupMenu.setOnItemClickListener(new PopupMenu.ActionSheetItemListener() {
            @Override
            public void onItemClick(String item) {
                popupMenu.dismiss();
                if (StringUtils3.isEqual(item, getString(R.string.create_folder))) {
                    openCreateFolder();
                } else if (StringUtils3.isEqual(item, getString(R.string.create_course))) {
                    openCreateCourse();
                } else if (StringUtils3.isEqual(item, getString(com.fanzhou.R.string.common_batch_edit))) {
                    openCourseListEditorFor(null);
                } else if (StringUtils3.isEqual(item, getString(R.string.optional_course))) {
                    openOptionalCourse();
                }
            }
        });
    }

    /**
     * Only folders are checked: a folder entry (cataid "100000017") with at least one child gets
     * an explanatory dialog and false, while courses, classes and empty folders return true.
     */
    private boolean canDeleteResource(Resource resource) {
        // 不能删除装有课程的文件夹
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")
                && resource.getSubResource() != null
                && !resource.getSubResource().isEmpty()) {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setTitleText("提示");
            dialog.setMessageText("文件夹中存在课程不允许删除");
            dialog.setConfirmButton(R.string.ok, null);
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * 删除资源
     *
     * @param resource 资源
     */
    private void removeResource(Resource resource) {
        // Deletes through the manager. onResourceDone disables the right button and shows the
        // loader; on status 1 the cached row is removed and the manager is notified, which reaches
        // resourceChangeListener.onResourceChanged, and that restores the button and loader. On
        // any other status this callback restores them itself.
        ResourceManager.getInstance().deleteResource(getActivity(), this, resource, new ResourceManager.ResourceOperationCallback() {
            @Override
            public void onResourceDone(Resource resource) {
                btnRight.setEnabled(false);
                loadingTransparent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(Resource resource, Result result) {
                if (isFinishing()) {
                    return;
                }
                if (result.getStatus() == 1) {
                    // The cache row is addressed by current uid, cataid, key and personId, so the
                    // same course under another account stays cached.
                    CourseResourceCache.getInstance(getActivity()).deleteByFullKey(AccountManager.getInstance().getCurrentAccount().getUid(),
                            resource.getCataid(),
                            resource.getKey(),
                            resource.getPersonId());
                    // Triggers onResourceChanged, which removes the entry from the tree and from
                    // resourceList and re-enables the UI.
                    ResourceManager.getInstance().notifyResourceChanged(resource);
                    String message = result.getMessage();
                    Object content = resource.getContents();
                    // The toast text depends on the content type: a Course gets a note that it can
                    // be found among deleted courses, a Clazz gets the generic success string, and
                    // anything else keeps the server message.
                    if (content instanceof Course) {
                        message = "已删除，您可在已删除课程中查看";
                    } else if (content instanceof Clazz) {
                        message = getString(R.string.resource_delete_success);
                    }
                    ToastUtils2.show(getActivity(), message);
                } else {
                    btnRight.setEnabled(true);
                    loadingTransparent.setVisibility(View.GONE);
                    result.getMessage();
                    ToastUtils2.show(getActivity(), "操作失败");
                }
            }
        });
    }


    /**
     * Opens the batch editor for the current folder's key, so currentResource must be set;
     * "sortable" is true only when a folder is given and its topsign is non-zero.
     */
    private void openCourseListEditorFor(Resource folder) {
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 0);
        intent.putExtra("folderKey", currentResource.getKey());
        if (folder != null && folder.getTopsign() != 0) {
            intent.putExtra("sortable", true);
        } else {
            intent.putExtra("sortable", false);
        }
        startActivity(intent);
    }

    /**
     * 打开编辑文件夹页
     */
    private void openEditFolder(Resource folder) {
        // Sends key, cfid and name with operation 1; the editor's returned folderKey and
        // folderName are applied in the REQUEST_EDIT_FOLDER branch.
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("folderKey", folder.getKey());
        intent.putExtra("folderId", FolderInfoHelper.getFolderInfo(folder).getCfid());
        intent.putExtra("folderName", FolderInfoHelper.getFolderInfo(folder).getFolderName());
        intent.putExtra("operation", 1);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * Starts another instance of this fragment in MODE_MY_COURSE at the current folder and waits
     * for a result; a RESULT_OK reply is forwarded to the host activity, which then finishes.
     */
    private void openSubFolder() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("resource", currentResource);
        bundle.putInt("mode", MODE_MY_COURSE);
        bundle.putInt("searchBarBackgroundColor", searchBarColor);
        Intent intent = new Intent(getActivity(), HomeCourseFragment.class);
        intent.putExtras(bundle);
        FragmentIntents.startFragmentForResult(this, intent, REQUEST_SUB_FOLDER);
    }

    /**
     * Makes the part of tip1 that equals tip3 a blue tappable link to the course help page; if
     * tip3 does not occur in tip1, indexOf gives -1, setSpan throws, and the catch leaves the tip
     * without the link.
     */
    private void setupNoCourseTip() {
        try {
            String tips = getString(R.string.no_course_tip1);
            final String linkStr3 = getString(R.string.no_course_tip3);

            int start = tips.indexOf(linkStr3);
            SpannableString spannableString = new SpannableString(tips);

            spannableString.setSpan(new ForegroundColorSpan(0xFF0099ff), start, start + linkStr3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openCourseHelpPage();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                }
            }, start, start + linkStr3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what lets a ClickableSpan receive taps; the transparent
            // highlight stops the tapped text from getting a pressed background.
            bindNumberTip.setMovementMethod(LinkMovementMethod.getInstance());
            bindNumberTip.setText(spannableString);
            bindNumberTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCourseHelpPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CourseApiUrls.importCourseUrl());
        params.setUseClientTool(1);

        Intent webviewIntent = new Intent(getActivity(), WebAppViewerActivity.class);
        webviewIntent.putExtra("webViewerParams", params);
        startActivity(webviewIntent);
    }

    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    /**
     * Shows tip3 followed by tip2, and only the appended tip2 part is the blue create-course link.
     * Example: a 10-character tips string and a 4-character link give a span over characters 10 to
     * 14.
     */
    private void setupTeacherCreateTip() {
        final String tips = getString(R.string.create_course_tip3);
        final String linkStr = getString(R.string.create_course_tip2);

        SpannableString spannableString = new SpannableString(tips + linkStr);
        spannableString.setSpan(new ForegroundColorSpan(0xFF0099ff), tips.length(), tips.length()
                + linkStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openCreateCourse();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The color and no-underline settings are applied here because ClickableSpan's
                // default drawing would underline the link in the default link color.
                ds.setColor(0xFF0099ff);
                ds.setUnderlineText(false);
            }
        }, tips.length(), tips.length() + linkStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        teacherCreateCourse.setMovementMethod(LinkMovementMethod.getInstance());
        teacherCreateCourse.setText(spannableString);
    }

    /**
     * Same linking as setupNoCourseTip, but on teacherCreateCourse and opening course creation;
     * tip2 must occur inside tip1, since start comes from indexOf and there is no catch here.
     */
    private void setupNoUnitCourseTip() {
        final String tips = getString(R.string.create_no_unit_course_tip1);
        final String linkStr = getString(R.string.create_no_unit_course_tip2);

        int start = tips.indexOf(linkStr);
        SpannableString spannableString = new SpannableString(tips);

        spannableString.setSpan(new ForegroundColorSpan(0xFF0099ff), start, start + linkStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openCreateCourse();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        }, start, start + linkStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        teacherCreateCourse.setMovementMethod(LinkMovementMethod.getInstance());
        teacherCreateCourse.setText(spannableString);
    }

    /**
     * Used for accounts whose fid is "0". A verify result of type 2 shows the bound number and
     * school with a modify link to the guide page; otherwise both tip panels are shown with the
     * two linked hints.
     */
    private void updateStudentTips() {
        if (studentVerify != null && studentVerify.getType() == 2) {
            studentTips.setVisibility(View.VISIBLE);
            teacherTips.setVisibility(View.GONE);

            studentTip1.setText(getResources().getString(R.string.student_no_number1));
            studentTip3.setText(getResources().getString(R.string.student_number) + studentVerify.getUname());
            studentTip2.setText(getResources().getString(R.string.student_school) + studentVerify.getSchoolname());

            editView.setVisibility(View.VISIBLE);
            editView.setText(getResources().getString(R.string.common_modify));
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGuidePage();
                }
            });
        } else {
            teacherTips.setVisibility(View.VISIBLE);
            bindNumberTip.setVisibility(View.VISIBLE);
            studentTips.setVisibility(View.VISIBLE);
            setupNoUnitCourseTip();
            setupNoCourseTip();
        }
    }

    /**
     * Opens the page where a student changes the bound student number, in the shared web viewer
     * with the client tool flag set.
     */
    private void openGuidePage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CourseApiUrls.modifyStudentNumberUrl());
        params.setUseClientTool(1);

        Intent webviewIntent = new Intent(getActivity(), WebAppViewerActivity.class);
        webviewIntent.putExtra("webViewerParams", params);
        startActivity(webviewIntent);
    }

    /**
     * Opens the untitled page in the web viewer with an empty title.
     */
    private void openUntitledWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setTitle("");
        params.setUrl(CourseApiUrls.untitledPageUrl());
        params.setUseClientTool(1);

        Intent webviewIntent = new Intent(getActivity(), WebAppViewerActivity.class);
        webviewIntent.putExtra("webViewerParams", params);
        startActivity(webviewIntent);
    }

    /**
     * Link span that opens the v5 login URL through WebLauncher with an empty title and type 2,
     * drawn in blue without an underline.
     */
    public class CourseLinkSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            WebLauncher launcher = WebLauncher.getInstance();
            String url = ApiUrls.v5LoginUrl();
            launcher.open((Context) getActivity(), "", 2, url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF0099ff"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Applies a CourseLinkSpan over [start, end); end is exclusive, as in every setSpan call.
     */
    private SpannableString createLinkText(String text, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new CourseLinkSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 检测绑定学号状态
     */
    private void loadStudentVerify() {
        // Checks whether a student number is bound. The sign is the digest of the device's
        // yyyy-MM-dd date, the account puid and a fixed suffix, so it changes from day to day. The
        // body is parsed by parseVerifyResult in the converter, and the observer is tied to this
        // fragment's lifecycle; only a successful response reaches handleVerify, while loading and
        // error do nothing.
        Date date = new Date();
        // SimpleDateFormat uses the device's default time zone, so the date part follows local
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String format = sdf.format(date);
        String str = format + AccountManager.getInstance().getCurrentAccount().getPuid() + "YOUR_SIGN_SALT";
        String checkSign = BookUtils.digest(str);
        String url = CourseApiUrls.verifyBindStatus(checkSign, AccountManager.getInstance().getCurrentAccount().getPuid());
        ApiClients.builder()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody responseBody) throws IOException {
                        String result = responseBody.string();
                        return parseVerifyResult(result);
                    }
                })
                .baseUrl(ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchResult(url)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> response) {
                        if (response.isLoading()) {
                            // 加载中
                        } else if (response.isSuccess()) {
                            handleVerify(response.data);
                        } else if (response.isError()) {
                            // 查询结果失败
                        }
                    }
                });
    }

    /**
     * rawData is always set. An empty body returns with the default status. A true "result" flag
     * gives status 1 with the whole body parsed as StudentNumberVerify; false or a missing flag
     * gives 0; malformed JSON is logged and also keeps the default status.
     */
    private Result parseVerifyResult(String result) {
        Result res = new Result<>();
        res.setRawData(result);
        if (StringUtils3.isEmpty(result)) {
            return res;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean resultStatus = jsonObject.optBoolean("result");
            if (resultStatus) {
                res.setStatus(1);
                res.setData(JsonParser.getInstance().fromJson(result, StudentNumberVerify.class));
            } else {
                res.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Binds the views, builds the grid and adapter and wires the click and item listeners;
     * searchBarColor, mode and currentResource must already be read, as onCreateView does before
     * calling it.
     */
    private void initView(View view) {
        btnLeft = view.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);

        tvTitle = view.findViewById(R.id.tvTitle);

        btnRight = view.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);

        loadingFooter = new ListFooter(getActivity());
        loadingFooter.setLoadEnable(false);
        rvCourse = view.findViewById(R.id.rv_course);
        searchBar = new WebViewSearchBar(getActivity());
        searchBar.setHint(getString(R.string.search_course));
        searchBar.setOnClickListener(this);
        // getInt returns 0 when no color was passed, so 0 keeps the search bar's own background.
        if (searchBarColor != 0) {
            searchBar.setBackgroundColor(searchBarColor);
        }
        // The search bar is added as a header of the list, so it scrolls with the courses.
        rvCourse.addHeaderView(searchBar);


        // The adapter shares resourceList itself, which is why refreshContent and the change
        // listener edit that list in place and then call notifyDataSetChanged.
        adapter = new HomeResCourseAdapter(getActivity(), resourceList);
        // A folder-style search bar is used inside a folder or in picker mode, and the root style
        // otherwise.
        if (currentResource != null || mode == MODE_MY_COURSE) {
            searchBar.showAsFolder();
        } else {
            searchBar.showAsRoot();
        }

        if (mode == MODE_MY_COURSE) {
            adapter.setEditMode(true);
        } else {
            adapter.setEditMode(false);
        }
        updateTitleBar();
        // Two columns; getSpanSizeAt gives each item its column span, and the decoration adds
        // spacing for the two-column layout.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        rvCourse.addItemDecoration(new GridSpacingDecoration(getContext(), 2));
        rvCourse.setHasFixedSize(true);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getSpanSizeAt(position);
            }
        });
        rvCourse.setLayoutManager(layoutManager);
        rvCourse.setAdapter(adapter);

        adapter.setListener(new HomeResCourseAdapter.ItemActionListener() {
            @Override
            public void onItemClick(Resource resource) {
                openResourceItem(resource);
            }

            @Override
            public void onDeleteClick(Resource resource) {
                // Non-empty folders are refused before any dialog opens.
                if (!canDeleteResource(resource)) {
                    return;
                }
                String title;
                // Chooses the confirmation text: a folder gets the delete-folder text, a Course
                // the delete-course text, a Clazz the generic delete message, and anything else a
                // fallback line; a Clazz whose isretire is 0 is refused with a toast and no
                // dialog.
                if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                    title = getString(R.string.delete_course_folder);
                    showDeleteDialog(resource, title);
                } else {
                    Object content = resource.getContents();
                    if (content instanceof Course) {
                        title = getString(R.string.delete_course);
                    } else if (content instanceof Clazz) {
                        Clazz clazz = (Clazz) content;
                        if (clazz.isretire == 0) {
                            ToastUtils2.show(getActivity(), "教师不允许退课");
                            return;
                        }
                        title = getString(R.string.comment__delete_message);
                    } else {
                        title = "真的要删除课程吗(>﹏<)";
                    }
                    showDeleteDialog(resource, title);
                }
            }

            @Override
            public void onLongPress() {
                // A long press on an item opens the picker copy of this screen in MODE_MY_COURSE.
                openSubFolder();
            }
        });

        loadingTransparent = view.findViewById(com.fanzhou.R.id.loading_transparent);
        loadingTransparent.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        teacherTips = view.findViewById(R.id.ll_teacher_tips);
        teacherTips.setVisibility(View.GONE);
        noCourseTips = view.findViewById(R.id.tv_no_course_tips);
        noCourseTips.setText(getResources().getString(R.string.no_course_data));
        bindNumberTip = view.findViewById(R.id.tv_bind_number);
        teacherCreateCourse = view.findViewById(R.id.teacher_create_course);

        studentTips = view.findViewById(R.id.ll_student_tips);
        studentTips.setVisibility(View.GONE);
        studentTip1 = view.findViewById(R.id.tv_tips1);
        studentTip2 = view.findViewById(R.id.tv_tips2);
        studentTip3 = view.findViewById(R.id.tv_tips3);
        editView = view.findViewById(R.id.tv_edit);
        // A "toolBar" argument of 2 hides the toolbar; any other value, default 1, keeps it
        // visible.
        int toolBarMode = getArguments().getInt("toolBar", 1);
        if (toolBarMode == 2) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }
        promptView = view.findViewById(R.id.tv_prompt_message);
        promptView.setVisibility(View.GONE);
    }

    /**
     * Returns 1 for every position, so each item fills one of the two grid columns.
     */
    private int getSpanSizeAt(int position) {
        if (StringUtils3.isEqual(resourceList.get(position).getCataid(), "100000017")) {
        }

        return 1;
    }

    /**
     * 获取课程的置顶和已读未读信息，然后进行排序
     *
     * @param resources 课程列表
     */
    private void sortResources(List<Resource> resources) {
        // 取出置顶课程
        List<Resource> topList = new ArrayList<>();
        // Reorders a folder's children in place. Items with topsign 1 come first in their original
        // order, then folders, then items matching unread counts in the order of the count list,
        // then the rest; finally all folders are moved to the end. Example: [A course, F folder, B
        // top, C unread] becomes [B, F, C, A], then [B, C, A, F].
        Iterator<Resource> topIterator = resources.iterator();
        while (topIterator.hasNext()) {
            Resource topResource = topIterator.next();
            int top = topResource.getTopsign();
            if (top == 1) {
                topList.add(topResource);
                topIterator.remove();
            }
        }

        // 取出文件夹
        Iterator<Resource> folderIterator = resources.iterator();
        while (folderIterator.hasNext()) {
            Resource folderResource = folderIterator.next();
            if (StringUtils3.isEqual(folderResource.getCataid(), "100000017")) {
                topList.add(folderResource);
                folderIterator.remove();
            }
        }

        // 把有未读的课程排上
        List<CourseRedCount> redCounts = ResourceRedCountManager.getInstance().getRedCountList();
        // Each unread entry pulls out at most one item because of the break: a Course matches on
        // the count's course id, a Clazz on its class id, and other content types never match.
        for (CourseRedCount redCount : redCounts) {
            Iterator<Resource> iterator = resources.iterator();
            while (iterator.hasNext()) {
                Resource resource = iterator.next();
                if (resource.getContents() instanceof Course) {
                    Course course = (Course) resource.getContents();
                    if (StringUtils3.isEqual(course.id, redCount.getCourseId())) {
                        topList.add(resource);
                        iterator.remove();
                        break;
                    }
                } else if (resource.getContents() instanceof Clazz) {
                    Clazz clazz = (Clazz) resource.getContents();
                    if (StringUtils3.isEqual(clazz.id, redCount.getClassId())) {
                        topList.add(resource);
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        // Items with no top flag, not folders and no unread count keep their original relative
        // order after the pulled-out ones.
        topList.addAll(resources);
        List<Resource> folders = new ArrayList<>();
        // This second pass collects the folders from every group, including folders that were also
        // marked top, so folders always end up last.
        Iterator<Resource> iterator = topList.iterator();
        while (iterator.hasNext()) {
            Resource res = iterator.next();
            if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                folders.add(res);
                iterator.remove();
            }
        }
        topList.addAll(folders);
        folders.clear();

        // The result is written back into the same list object, because it is the folder's own
        // subResource list that the tree and the adapter read.
        resources.clear();
        resources.addAll(topList);
        topList.clear();
    }

    /**
     * 打开某个资源
     *
     * @param resource 资源
     */
    private void openResourceItem(Resource resource) {
        // Quick repeated taps are ignored so the same item is not opened twice.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            // Folder contents are read as FolderInfo; cfid 34921 is the synthetic ended-courses
            // entry, and every other folder opens a new instance of this fragment that keeps the
            // current mode and search bar color.
            FolderInfo folderInfo = (FolderInfo) resource.getContents();
            if (folderInfo.getCfid() == 34921L) {
                openEndedCourses();
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("resource", resource);
                bundle.putInt("mode", mode);
                bundle.putInt("searchBarBackgroundColor", searchBarColor);
                Intent intent = new Intent(getActivity(), HomeCourseFragment.class);
                intent.putExtras(bundle);
                FragmentIntents.startFragment(getContext(), intent);
            }
        } else {
            // Courses and classes are opened through ResourceLauncher, which takes the login state
            // into account.
            dataHelper.launchWithLogin(getContext(), this, resource);
        }
    }

    private void openEndedCourses() {
        Intent intent = new Intent(getActivity(), AlreadyEndClassActivity.class);
        startActivity(intent);
    }

    /**
     * 逐层排序文件夹中的资源
     *
     * @param rootFolder 根文件夹
     */
    private void loadSubResources(Resource rootFolder) {
        // Breadth-first walk from the given folder: each folder's null child list is replaced by
        // an empty list, its children are sorted, and child folders are queued. Example: root
        // holding folder F, which holds G, is sorted in the order root, F, G. The empty lists
        // matter because refreshContent copies getSubResource() without a null check.
        Queue<Resource> folderQueue = new ArrayDeque<>();
        folderQueue.add(rootFolder);
        while (folderQueue.size() != 0) {
            Resource folder = folderQueue.poll();
            if (folder.getSubResource() == null) {
                folder.setSubResource(new ArrayList<Resource>());
            }
            sortResources(folder.getSubResource());
            for (Resource subFolderOrResource : folder.getSubResource()) {
                if (StringUtils3.isEqual(subFolderOrResource.getCataid(), "100000017")) {
                    folderQueue.add(subFolderOrResource);
                }
            }
        }
    }

    /**
     * Asks the manager to fetch the user's courses from the server, passing this fragment as the
     * owner of the request.
     */
    private void requestFolderRefresh() {
        ResourceManager.getInstance().fetchMyCourses(getActivity(), this);
    }


    /**
     * Makes the given folder current, refills resourceList from its children and redraws the
     * title. At the root, marked by a null parent, the search bar stays visible, the tips are
     * re-evaluated and the prompt hidden; inside a folder the prompt appears only when it is
     * empty.
     */
    private void refreshContent(Resource folder) {
        this.currentResource = folder;

        resourceList.clear();
        resourceList.addAll(folder.getSubResource());
        adapter.notifyDataSetChanged();
        updateTitleBar();
        if (currentResource.getParent() == null) {//课程主页
            if (resourceList.isEmpty() && !folderLoading) {
                searchBar.setVisibility(View.VISIBLE);
                updateTeacherTips();
            } else {
                searchBar.setVisibility(View.VISIBLE);
                updateTeacherTips();
            }
            promptView.setVisibility(View.GONE);
        } else {//文件夹页
            if (resourceList.isEmpty()) {
                promptView.setVisibility(View.VISIBLE);
            } else {
                promptView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only status 1 replaces studentVerify; other results keep the previous value and leave the
     * tips as they are.
     */
    private void handleVerify(Result result) {
        if (result.getStatus() == 1) {
            studentVerify = (StudentNumberVerify) result.getData();
            updateTeacherTips();
        }
    }

    /**
     * Tips appear only at the root level when it has no children: an fid of "0" goes to
     * updateStudentTips, a roleid of "1" to the teacher tips, and any other account to the student
     * tips; any other state hides both panels.
     */
    private void updateTeacherTips() {
        if ((currentResource != null && currentResource.getParent() == null) && (currentResource.getSubResource() == null
                || currentResource.getSubResource().isEmpty())) {
            if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getFid(), "0")) {
                updateStudentTips();
            } else {
                boolean isTeacher = StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getRoleid(), "1");
                if (isTeacher) {
                    showTeacherTips();
                } else {
                    showStudentNoNumberTips();
                }
            }
        } else {
            teacherTips.setVisibility(View.GONE);
            studentTips.setVisibility(View.GONE);
        }
    }

    /**
     * Teacher panel: with createCourseFlag STATE_ONE a create-course link is shown, otherwise the
     * no-authority text replaces it.
     */
    private void showTeacherTips() {
        teacherTips.setVisibility(View.VISIBLE);
        bindNumberTip.setVisibility(View.GONE);
        studentTips.setVisibility(View.GONE);
        if (createCourseFlag == STATE_ONE) {
            teacherCreateCourse.setVisibility(View.VISIBLE);
            noCourseTips.setVisibility(View.GONE);
            setupTeacherCreateTip();
        } else {
            noCourseTips.setVisibility(View.VISIBLE);
            teacherCreateCourse.setVisibility(View.GONE);
            noCourseTips.setText(getResources().getString(R.string.no_create_course_authority));
        }
    }

    /**
     * Shows the bound number and school once a verify result exists; before that only the
     * no-course text changes to a request to verify the student number.
     */
    private void showStudentNoNumberTips() {
        studentTips.setVisibility(View.VISIBLE);
        teacherTips.setVisibility(View.GONE);
        if (studentVerify != null) {
            studentTip1.setText(getResources().getString(R.string.student_no_number));
            studentTip3.setText(getResources().getString(R.string.student_number) + studentVerify.getUname());
            studentTip2.setText(getResources().getString(R.string.student_school) + studentVerify.getSchoolname());
            editView.setVisibility(View.GONE);
        } else {
            noCourseTips.setText(getResources().getString(R.string.course_student_number_vertify));
        }
    }

    /**
     * The red-count and elective listeners are added here and removed in onDestroyView, alongside
     * the ones added in onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ResourceRedCountManager.getInstance().addChangeListener(refreshListener);
        registerFolderListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                // After a folder is created, open web pages are refreshed, this account's cached
                // course rows are dropped, the list is emptied and a server fetch rebuilds the
                // tree.
                WebViewerUtil.getInstance().refreshFragments();
                courseHelper.deleteByOwner(AccountManager.getInstance().getCurrentAccount().getUid());
                resourceList.clear();
                adapter.notifyDataSetChanged();
                requestFolderRefresh();
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                WebViewerUtil.getInstance().refreshFragments();
                String affectedKey = data.getStringExtra("folderKey");
                String folderName = data.getStringExtra("folderName");
                // The renamed folder is found among listed folders by key, and its FolderInfo is
                // changed and serialized back into its content.
                for (Resource folder : resourceList) {
                    if (!StringUtils3.isEqual(folder.getCataid(), "100000017")) {
                        continue;
                    }
                    if (StringUtils3.isEqual(folder.getKey(), affectedKey)) {
                        FolderInfo folderInfo = (FolderInfo) folder.getContents();
                        folderInfo.setFolderName(folderName);
                        folder.setContent(JsonParser.getInstance().toJson(folderInfo));
                        break;
                    }
                }
                adapter.notifyDataSetChanged();

                // refreshContent copies the references of currentResource's children into
                // resourceList, so this usually finds the entry just renamed; it rewrites the
                // content and saves that resource in the cache.
                for (final Resource sub : currentResource.getSubResource()) {
                    if (StringUtils3.isEqual(sub.getCataid(), "100000017")
                            && StringUtils3.isEqual(sub.getKey(), affectedKey)) {
                        FolderInfo folderInfo = (FolderInfo) sub.getContents();
                        folderInfo.setFolderName(folderName);
                        sub.setContent(JsonParser.getInstance().toJson(folderInfo));
                        courseHelper.updateResource(sub);
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_SUB_FOLDER) {
            // The picker's result is passed straight to the host activity, which finishes, closing
            // the picker chain one level at a time.
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    /**
     * When unread counts change, courses are reloaded through the manager so the list can be
     * re-sorted with the new counts; this is skipped while a server fetch is running.
     */
    public ResourceRedCountManager.RedCountListener refreshListener = new ResourceRedCountManager.RedCountListener() {
        @Override
        public void onRedCountChanged() {
            if (isFinishing()) {
                return;
            }

            if (!folderLoading) {
                loadResources();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean canGoBack() {
        // Returning false leaves back handling to the host.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Right button: in picker mode it goes back; flag STATE_ONE with creator rights opens the
     * menu; flag 0 with rights opens optional courses; every other case opens course creation.
     * Example: flag 1 without rights opens CreateCourseActivity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            getActivity().onBackPressed();
        } else if (id == R.id.btnRight) {
            if (mode == MODE_MY_COURSE) {
                getActivity().onBackPressed();
            } else if (createCourseFlag == STATE_ONE && hasCreatorAuth) {
                showCreateMenu();
            } else if (createCourseFlag == 0 && hasCreatorAuth) {
                openOptionalCourse();
            } else {
                openCreateCourse();
            }
        } else if (id == searchBar.getId()) {
            openSearchPage();
        } else if (id == R.id.toolbar) {
            onToolbarClick();
        }
    }

    /**
     * Unlike the other pages, search opens in WebAppCommonViewer, started from the host activity.
     */
    private void openSearchPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CourseApiUrls.searchCourseUrl());
        params.setUseClientTool(1);

        Intent webviewIntent = new Intent(getActivity(), WebAppCommonViewer.class);
        webviewIntent.putExtra("webViewerParams", params);
        getActivity().startActivity(webviewIntent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from a container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.home_res_course, null);

        // Arguments are read before initView, which uses the color, the mode and the current
        // folder.
        searchBarColor = getArguments().getInt("searchBarBackgroundColor");
        mode = getArguments().getInt("mode", MODE_DEFAULT);

        currentResource = getArguments().getParcelable("resource");
        // Without a "resource" argument the screen starts at the manager's root.
        if (currentResource == null) {
            currentResource = ResourceManager.getInstance().getRootResource();
        }
        courseHelper = new CourseResourceCache(getActivity());
        initView(view);
        // Listeners are registered after initView so their callbacks find bound views.
        ResourceManager.getInstance().addStartListener(loadListener);
        ResourceManager.getInstance().addResultListener(deleteListener);
        ResourceManager.getInstance().addChangeListener(resourceChangeListener);

        // Guests get no search, no create button and no data requests; the verify check and the
        // course load run only for signed-in accounts.
        if (AccountManager.getInstance().isGuest()) {
            searchBar.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
        } else {
            loadStudentVerify();
            loadResources();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared so later updateTitleBar calls do not reach the host fragment.
        homeFragment = null;
        // Listeners added in onCreateView and onActivityCreated are removed here, so manager callbacks
        // never reach a destroyed view.
        ResourceManager.getInstance().removeStartListener(loadListener);
        ResourceManager.getInstance().removeResultListener(deleteListener);
        ResourceManager.getInstance().removeElectiveListener(folderListener);
        ResourceRedCountManager.getInstance().removeChangeListener(refreshListener);
        ResourceManager.getInstance().removeChangeListener(resourceChangeListener);
        super.onDestroyView();
    }

    /**
     * Cleared on the first onResume.
     */
    public boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the check below, so unread counts are refreshed on every
        // resume, the first included.
        if (firstResume) {
            firstResume = false;
        }
        if (!firstResume) {
            ResourceRedCountManager.getInstance().refreshRedCounts(getActivity());
        }
    }


    /**
     * 加载资源
     */
    private void loadResources() {
        // Loads courses through the manager.
        ResourceManager.getInstance().loadCourses(getActivity());
    }

    /**
     * 更新标题栏
     */
    private void updateTitleBar() {
        // Inside a folder, marked by a non-null parent, the title is the folder name; at the root
        // it is the my-courses string. Picker mode instead shows a fixed title and hides the
        // button, giving it finish text with no icon. Otherwise the add icon is used and the
        // button is visible when hasCreatorAuth holds or createCourseFlag is 1.
        if (currentResource != null && currentResource.getParent() != null) {
            // 在文件夹页面展示内容
            if (mode == MODE_MY_COURSE) {
                tvTitle.setText("课程");
                btnRight.setVisibility(View.GONE);
                btnRight.setText(getContext().getString(com.fanzhou.R.string.finish));
                btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                if (hasCreatorAuth || createCourseFlag == 1) {
                    btnRight.setVisibility(View.VISIBLE);
                } else {
                    btnRight.setVisibility(View.GONE);
                }
                // Non-root folders must hold FolderInfo content, since the cast would fail
                // otherwise.
                FolderInfo folderInfo = (FolderInfo) currentResource.getContents();
                tvTitle.setText(folderInfo.getFolderName());
                btnRight.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.icon_group_add, 0, 0, 0);
            }
        } else {
            if (mode == MODE_MY_COURSE) {
                tvTitle.setText("课程");
                btnRight.setVisibility(View.GONE);
                btnRight.setText(getContext().getString(com.fanzhou.R.string.finish));
                btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                if (hasCreatorAuth || createCourseFlag == 1) {
                    btnRight.setVisibility(View.VISIBLE);
                } else {
                    btnRight.setVisibility(View.GONE);
                }
                tvTitle.setText(getString(R.string.bookCollections_myCourse));
                btnRight.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.icon_group_add, 0, 0, 0);
            }
        }
        // The host is only told the flag while it is attached to an activity.
        if (homeFragment != null && homeFragment.isAdded()) {
            homeFragment.setRightActionMode(createCourseFlag);
        }
    }

    /**
     * Inside a folder, its cfid and mode 30721 are passed so the new course goes into that folder;
     * at the root no extras are added.
     */
    private void openCreateCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        if (currentResource != null && currentResource.getParent() != null) {
            FolderInfo contents = (FolderInfo) currentResource.getContents();
            long cfid = contents.getCfid();
            intent.putExtra("folderId", cfid);
            intent.putExtra("mode", 30721);
        }
        startActivity(intent);
    }

    /**
     * 打开新建文件夹页
     */
    private void openCreateFolder() {
        // Nothing is opened without a current folder; the result comes back under
        // REQUEST_CREATE_FOLDER.
        if (currentResource == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("operation", 0);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * folder监听
     */
    private void registerFolderListener() {
        // Kept separate from the listeners added in onCreateView; it is called from
        // onActivityCreated.
        ResourceManager.getInstance().addElectiveListener(folderListener);
    }

    /**
     * 处理弹出菜单设置数据
     */
    private void handleSettings(Result result) {
        // Reads the settings from the fetch's raw JSON. A blank body changes nothing, and so does
        // malformed JSON, because the parse fails before any field is written. Otherwise
        // showEndCourse is true only for 1, createCourseFlag defaults to STATE_ONE and the right
        // button is made visible.
        if (StringUtils3.isBlank(result.getRawData())) {
            return;
        }
        try {
            JSONObject resultObject = new JSONObject(result.getRawData());
            int showEndCourseFlag = resultObject.optInt("showEndCourse");
            createCourseFlag = resultObject.optInt("createcourse", STATE_ONE);
            btnRight.setVisibility(View.VISIBLE);
            if (showEndCourseFlag == 1) {
                showEndCourse = true;
            } else {
                showEndCourse = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示删除弹出框
     */
    private void showDeleteDialog(final Resource resource, String msg) {
        // Cancel only closes the dialog; confirm closes it and starts removeResource for the given
        // item.
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitleText(getString(R.string.comment_reminder));
        dialog.setMessageText(msg);
        dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                removeResource(resource);
            }
        });
        dialog.show();
    }


    private void onToolbarClick() {

    }

    /**
     * Refresh, full load and added-resource events empty the list until the next loadFolders
     * refills it; a single change removes that item, and a move re-parents it in the tree.
     */
    public ResourceManager.ResourceChangeListener resourceChangeListener = new ResourceManager.ResourceChangeListener() {
        @Override
        public void onRefresh() {
            resourceList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onResourcesLoaded(List<Resource> courses) {
            resourceList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onResourceChanged(Resource course) {
            WebViewerUtil.getInstance().refreshFragments();
            // Nothing is listed, so there is no displayed folder to remove the item from.
            if (resourceList.isEmpty()) {
                return;
            }
            // The parent of the first listed item is the folder on screen; the item with the same
            // cataid and key is removed from that folder's tree children.
            Iterator<Resource> resourceIterator = resourceList.get(0).getParent().getSubResource().iterator();
            while (resourceIterator.hasNext()) {
                Resource res = resourceIterator.next();
                if (StringUtils3.isEqual(course.getCataid(), res.getCataid())
                        && StringUtils3.isEqual(course.getKey(), res.getKey())) {
                    resourceIterator.remove();
                    break;
                }
            }
            // resourceList is a separate list from the tree's children, so the same item is
            // removed here too.
            Iterator<Resource> iterator = resourceList.iterator();
            while (iterator.hasNext()) {
                Resource res = iterator.next();
                if (StringUtils3.isEqual(course.getCataid(), res.getCataid())
                        && StringUtils3.isEqual(course.getKey(), res.getKey())) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            // Undoes the disabled button and loader set by removeResource's onResourceDone.
            btnRight.setEnabled(true);
            loadingTransparent.setVisibility(View.GONE);
        }

        @Override
        public void onResourceMoved(Resource target, Resource resource) {

            // A detached fragment has no views to refresh.
            if (isDetached()) {
                return;
            }
            WebViewerUtil.getInstance().refreshFragments();
            // The moved item is found in the tree containing currentResource and taken out of its
            // old parent's children before being placed under the target.
            Resource root = ResourceManager.findRoot(currentResource);
            Resource subResource = ResourceManager.getInstance().findResource(root, resource.getCataid(), resource.getKey());
            if (subResource == null) {
                return;
            }
            Iterator<Resource> subResourceIterator = subResource.getParent().getSubResource().iterator();
            Resource targetResource = null;
            while (subResourceIterator.hasNext()) {
                Resource res = subResourceIterator.next();
                if (StringUtils3.isEqual(resource.getCataid(), res.getCataid())
                        && StringUtils3.isEqual(resource.getKey(), res.getKey())) {
                    subResourceIterator.remove();
                    targetResource = res;
                    break;
                }
            }
            if (targetResource == null) {
                return;
            }
            // The moved item takes the cfid of the target folder's FolderInfo.
            targetResource.setCfid(FolderInfoHelper.getFolderInfo(target).getCfid());
            Resource targetFolder = ResourceManager.getInstance().findResource(root, target.getCataid(), target.getKey());
            if (targetFolder != null) {
                targetResource.setParent(targetFolder);
                List<Resource> subResourceList = targetFolder.getSubResource();
                // The moved item goes in after the leading folders: into slot 0 of an empty
                // folder, otherwise just before the first child that is not a folder. If every
                // child is a folder, it is appended at the end of the target's list.
                if (subResourceList.isEmpty()) {
                    targetFolder.getSubResource().add(0, targetResource);
                } else {
                    boolean inserted = false;
                    for (int i = 0; i < subResourceList.size(); i++) {
                        Resource folderResource = subResourceList.get(i);
                        if (!StringUtils3.isEqual(folderResource.getCataid(), "100000017")) {
                            targetFolder.getSubResource().add(i, targetResource);
                            inserted = true;
                            break;
                        }
                    }
                    // No non-folder child was found, so every child is a folder and the item goes
                    // at the end.
                    if (!inserted) {
                        targetFolder.getSubResource().add(targetResource);
                    }
                }
            }
            // The folder on screen is looked up again by cataid and key; the root is shown if it
            // is gone.
            Resource refreshFolder = ResourceManager.getInstance().findResource(root, currentResource.getCataid(), currentResource.getKey());
            if (refreshFolder == null) {
                refreshFolder = root;
            }
            refreshContent(refreshFolder);
        }

        @Override
        public void onResourcesAdded(Resource targetFolder, List<Resource> resources) {
            resourceList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onChildrenChanged(Resource targetFolder, List<Resource> resources) {
        }
    };

    /**
     * True when the current folder's cfid is -1, the test folderListener and showCreateMenu use
     * for root-level menu entries; currentResource must be set.
     */
    private boolean isRootFolder() {
        return FolderInfoHelper.getFolderInfo(currentResource).getCfid() == -1;
    }


}
