/*
 * Shows the teacher's course resources for one folder in a swipe-enabled RecyclerView and lets the
 * user open, forward, move, rename, delete or add items, or pick them when in select mode.
 * onCreate reads a CourseArgs parcelable into fields, and onCreateView builds the views and starts
 * the first load. The first load, load-more, pull-to-refresh and folder search all end in
 * handleResourcesResponse, which owns the shared resources list and pageIndex. Selection is kept
 * both in selectedResources and in the ResourceSelection store, and the toolbar's right action is
 * rebuilt from it. Changes made here or in child screens come back as a RESOURCE_CHANGE_ACTION
 * broadcast or an activity result, and either one reloads page one.
 */
package app.attachment.select;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.course.CourseArgs;
import com.elnoren.misavio.aphone.ui.course.CoursePreparationListActivity;
import com.elnoren.misavio.aphone.ui.course.CourseResourceDataAdapter;
import com.elnoren.misavio.aphone.ui.course.FolderChildListActivity;
import com.elnoren.misavio.aphone.ui.course.MoveCourseDataActivity;
import com.elnoren.misavio.aphone.ui.course.ResourceDataSearchActivity;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.model.CourseResourceDataListResponse;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.course.ui.TeacherDataFolderActivity2;
import com.elnoren.mobile.course.ui.TeacherResourceBatchEditActivity;
import com.elnoren.mobile.course.viewmodel.TeacherResourcesViewModel;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.misavio.ui.ClassPPTActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.common.ImageObject;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.Result;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.core.AppConfig;
import app.common.json.GsonUtil;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.common.widget.ActionSheetPopup;
import json.gson.GsonProvider;
import app.log.Logger;
import app.lifecycle.MessageBus;
import app.lifecycle.MessageReceiver;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import permission.BroadcastPermission;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.course.data.ResourceSelection;
import app.forward.AttachmentFactory;
import app.forward.OptionsPopup;
import app.chat.mediapick.ChatSelectBridge;
import app.cloud.upload.DalneTiaUtils;
import course.api.CourseApi;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import app.base.BaseFragment;
import app.course.list.ResourceLauncher;
import app.course.list.ResourceUtils;
import app.media.ListUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the AttachmentPicker panel callback. onPanelDone reloads the list once the picker
 * finishes, so resources added through the attach sheet show up without a manual refresh.
 */
public class TeacherResourceFragment extends BaseFragment implements AttachmentPicker.PanelCallback {
    /**
     * Values for selectMode. Every check compares only against MODE_SELECT, so any other value
     * acts as default mode, including the 0 a fragment has before arguments are read.
     */
    public static final int MODE_DEFAULT = 36864;
    public static final int MODE_SELECT = 36865;

    // 选择模式下打开子文件夹
    public static final int REQUEST_OPEN_FOLDER = 36866;

    public final static int STATE_IDLE = 0;
    public final static int STATE_ACTIVE = 1;

    /**
     * Sent after a successful delete and received by each instance that has registered in
     * onActivityCreated, so other lists showing this course's resources reload page one. Matching
     * is by this exact action string.
     */
    public final static String RESOURCE_CHANGE_ACTION = "com.elnoren.teachercourse.resource.change";


    /**
     * Only the just-show list URL is given this size. handleResourcesResponse compares each page
     * with the literal 20 to decide whether more pages follow, so the two numbers have to change
     * together.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Rename, move, batch edit and folder creation only report whether something changed: their
     * RESULT_OK makes onActivityResult reload the list. REQUEST_SEARCH is routed with
     * REQUEST_OPEN_FOLDER, which passes the result on to the host instead.
     */
    public static final int REQUEST_RENAME = 2;
    public static final int REQUEST_MOVE = 3;
    public static final int REQUEST_BATCH_EDIT = 5;
    public static final int REQUEST_DATA_FOLDER = 6;
    public static final int REQUEST_SEARCH = 7;

    private TeacherResourcesViewModel viewModel;

    private static final String TAG = TeacherResourceFragment.class.getSimpleName();
    /**
     * Set in onAttach and read by buildAttachOptions and showAttachOptions for strings and as the
     * popup's owner, so those two may run only while the fragment is attached.
     */
    private Activity activity;
    private ImageView emptyImage;
    private TextView emptyText;
    ChatSelectBridge chatSelectBridge;
    private boolean showToolBar;
    private boolean showSearchBar;

    private LoadMoreFooter loadMoreFooter;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based number of the page to request next. It is seeded from CourseArgs in onCreate,
     * reset to 1 by reloadResources and searchInFolder, and advanced only when a full page of 20
     * arrives.
     */
    private int pageIndex = 1;

    private SwipeRecyclerView resourceList;
    private CourseResourceDataAdapter adapter;
    /**
     * Rows backing the adapter. Click and swipe-menu positions index into it directly, and the
     * loaders clear or append to it in place before notifying the adapter.
     */
    private List<Resource> resources = new ArrayList<>();

    /**
     * Holds only the most recent page as received. It decides whether paging continues and what
     * gets appended.
     */
    private List<Resource> pageResources = new ArrayList<>();


    private View rootView;
    private StiffSearchBar searchBar;
    private String courseId;
    /**
     * rootId is the folder being listed; openBatchEdit and openMoveActivity treat an empty rootId
     * as the course root. personId is sent as cpi in the read-count call and with list requests.
     * searchKey filters the teacher list URL.
     */
    private String rootId, title, personId, searchKey;
    CourseArgs courseArgs;
    private String courseName;
    private boolean isSearch;
    /**
     * Stops reloadResources from stacking requests. It is set when a reload starts, cleared in
     * handleResourcesResponse whatever the result code, and cleared on a network error.
     */
    private boolean refreshing;
    CToolbar toolbar;
    AttachmentPicker attachmentPicker;
    private boolean showQuoteButton;
    private OptionsPopup attachDialog;

    /**
     * Any non-zero value disables editing: no swipe menu, no attach sheet, a hidden right action,
     * and a plain no-data message in updateEmptyView.
     */
    private int mappingCourse;
    /**
     * Opens every tapped resource except those whose cataid is handled by openDalneTia, and needs
     * the fragment passed in as its host.
     */
    private ResourceLauncher resourceSelector = new ResourceLauncher();
    /**
     * Stays true until searchInFolder runs. After that, an empty result inside
     * FolderChildListActivity shows the no-search-result text instead of the add hint.
     */
    private boolean initialSearch = true;
    private int isMirror;
    private String unitId;
    private CourseAuthority courseAuthority;

    /**
     * Picks made in this fragment only. isSelected, the confirm label count and finishWithResult
     * read the wider ResourceSelection store instead, so selections from other folders still count
     * there.
     */
    private List<Resource> selectedResources = new ArrayList<>();
    /**
     * When 1, the list is display only. Swipe menus are skipped, read counts are not recorded, and
     * a tap in select mode toggles the row checkbox instead of opening the resource.
     */
    private int justShow = 0;
    private int selectMode = 0;

    /**
     * 更新toolbar标题
     */
    public void setTitle(String title) {
        // Needs initViews to have run, because toolbar is only assigned there. An empty title
        // leaves the current toolbar text unchanged.
        if (!StringUtils3.isEmpty(title))
            toolbar.getTitleView().setText(title);
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    /**
     * 更新adapter是否显示Checkbox
     */
    public void updateAdapterMode(int selectMode) {
        // Both branches redraw every row, so checkboxes appear or disappear at once.
        // handleResourcesResponse calls this after each page, which makes newly appended rows
        // follow the current mode.
        if (selectMode == MODE_SELECT) {
            adapter.setSelectMode(true);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the authority that the view model loads when CourseArgs carried none. The swipe
     * menu, forward index shift and download flag read courseAuthority each time they run, so only
     * the toolbar needs an explicit refresh here.
     */
    Observer<CourseAuthority> authorityObserver = new Observer<CourseAuthority>() {
        @Override
        public void onChanged(@Nullable CourseAuthority authority) {
            courseAuthority = authority;
            updateRightActionVisibility();
        }
    };

    /**
     * Connects adapter rows to selection state. Whether a row is checked comes from the shared
     * ResourceSelection by key, not from the local list.
     */
    private CourseResourceDataAdapter.OnResourceSelectListener selectListener =
            new CourseResourceDataAdapter.OnResourceSelectListener() {
                @Override
                public boolean isSelected(Resource resource) {
                    return isResourceSelected(resource);
                }

                @Override
                public void onRelatedClick(Resource resource) {
                    openRelativeWeb(resource);
                }

                @Override
                public void onCheckedChanged(boolean isSelected, Resource resource) {
                    // The local list and the shared store are updated together. updateToolbar then
                    // refreshes the confirm label count and notifies selectionListener.
                    if (isSelected) {
                        // 已选中，加入当前选中列表
                        selectedResources.add(resource);
                    } else {
                        // 未选中，在当前已选中列表中移除此文件
                        removeFromSelected(resource);
                    }
                    // 通知选中状态变更
                    ResourceSelection.addOrRemoveResource(isSelected, resource);
                    updateToolbar();
                }
            };

    /**
     * 列表项点击
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The tapped position indexes resources without any header offset, so rows and
            // resources must stay in step.
            Resource resource = resources.get(position);
            // For this cataid only rows of folder view type react. They open the child list with
            // the folder's cfid as the new root and the folder name as the title.
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                if (adapter.getItemViewType(position) == CourseResourceDataAdapter.ViewType.TYPE_FOLDER.ordinal()) {
                    openFolderChild(courseId, String.valueOf(ResourceUtils.getFolderInfo(resource).getCfid()),
                            ResourceUtils.getFolderInfo(resource).getFolderName());
                }
            } else {
                // Every other cataid reacts only on rows of resource view type. Other row types
                // ignore the tap.
                if (adapter.getItemViewType(position) == CourseResourceDataAdapter.ViewType.TYPE_RESOURCE.ordinal()) {
                    // Normal mode records a view on the server before opening. The request is
                    // fire-and-forget and does not delay the open.
                    if (!isJustShow()) {
                        // 记录资源读取次数
                        recordResourceView(resource);
                        if (StringUtils3.isEqual("100000019", resource.getCataid())) {
                            YunPan yunPan = (YunPan) resource.getContents();
                            // While the cast manager reports status 1, a PPT YunPan file is
                            // submitted so the server creates a course PPT, and the returned url
                            // opens as a web page. Any other YunPan file opens through
                            // openDalneTia with canStartClass 0.
                            if (ClassCastScreenManager.getInstance().getStatus() == 1) {
                                if (DalneTiaUtils.isPptFile(yunPan)) {
                                    submitPptToCourse(yunPan);
                                } else {
                                    openDalneTia(resource, yunPan, 0);
                                }
                            } else {
                                openDalneTia(resource, yunPan, 0);
                            }
                        } else {
                            resourceSelector.launchWithLogin(getContext(), TeacherResourceFragment.this, resource);
                        }
                    } else {
                        // 只展示模式，点击item的操作
                        if (selectMode == MODE_SELECT) {
                            // 选择模式
                            CheckBox checkBox = view.findViewById(R.id.cb_selector);
                            // Selection is recorded through the row checkbox, not here, so
                            // toggling it keeps one code path for taps on the row and on the box.
                            checkBox.setChecked(!checkBox.isChecked());
                        } else {
                            // 默认模式
                            if (StringUtils3.isEqual("100000019", resource.getCataid())) {
                                // 云盘文件
                                YunPan yunPan = (YunPan) resource.getContents();
                                // In just-show default mode YunPan files are opened with
                                // canStartClass 1, unlike the normal path, which passes 0.
                                openDalneTia(resource, yunPan, 1);
                            } else {
                                resourceSelector.launchWithLogin(getContext(), TeacherResourceFragment.this, resource);
                            }
                        }
                    }
                }
            }

        }
    };

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // The menu is built per position, so it reflects permissions at the moment of the
            // swipe. Returning without items leaves a row that cannot be swiped open.
            if (isJustShow()) { // 仅展示，无需侧滑菜单
                return;
            }
            int viewType = adapter.getItemViewType(position);
            // Items are added in a fixed order: forward for view types other than 0 when download
            // is allowed, then move, modify or rename, and delete when editing is allowed.
            // menuClickListener decodes the tapped index against this order, so both must change
            // together.
            if (!hasMappingCourse()) {
                if (viewType != 0 && courseAuthority != null && courseAuthority.getDownloadCoursedata() == 1) {
                    SwipeMenuItem transmit = buildMenuItem(getString(R.string.forward_shard), getResources().getColor(R.color.common_stick));
                    rightMenu.addMenuItem(transmit);
                }
                if (courseAuthority != null && courseAuthority.getEditCoursedata() == 1) {
                    SwipeMenuItem move = buildMenuItem(getString(com.fanzhou.R.string.common_move), getResources().getColor(R.color.common_move));
                    rightMenu.addMenuItem(move);
                    if (viewType == 0) {
                        SwipeMenuItem rename = buildMenuItem(getString(R.string.common_modify), getResources().getColor(com.fanzhou.R.color.common_edit));
                        rightMenu.addMenuItem(rename);
                    } else {
                        SwipeMenuItem rename = buildMenuItem(getString(com.fanzhou.R.string.common_rename), getResources().getColor(com.fanzhou.R.color.common_edit));
                        rightMenu.addMenuItem(rename);
                    }
                    SwipeMenuItem delete = buildMenuItem(getString(R.string.common_delete), getResources().getColor(com.fanzhou.R.color.common_delete));
                    rightMenu.addMenuItem(delete);
                }

            }
        }
    };

    public boolean isJustShow() {
        return justShow == 1;
    }

    public void setJustShow(int justShow) {
        this.justShow = justShow;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * One Paint is reused to measure every label. buildMenuItem sets its text size first, so an
     * earlier size cannot leak into the measurement.
     */
    private Paint paint = new Paint();

    private SwipeMenuItem buildMenuItem(String title, int backgroundColor) {
        paint.setTextSize(DisplayUtils.sp2px(getContext(), 16.0F));
        // Width is the label measured at 16sp plus 24dp of padding. For example, at a density
        // where 24dp is 72px, a label measuring 96px gives a 168px button.
        int width = (int) paint.measureText(title) + DisplayUtils.dp2px(getContext(), 24.0F);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(backgroundColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Ignores rapid repeat taps so one swipe cannot open two screens or two delete
            // dialogs.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // Position data is read before closeMenu so the row's folder details are captured
            // while the swipe state is still intact.
            int menuPosition = menuBridge.getPosition();
            Resource resource = resources.get(position);
            String dataId = resource.getDataId();
            String fileName = adapter.getDataNameAt(position);
            boolean isFolder = adapter.isFolderAt(position);
            String isOpen = "";
            long parentFolderId = resource.getCfid();
            long oldFolderId = 0;
            // Only folders carry an open flag and their own cfid. For files oldFolderId stays 0
            // and isOpen stays empty.
            if (isFolder) {
                isOpen = adapter.getFolderIsOpen(position);
                oldFolderId = adapter.getFolderCfid(position);
            }
            menuBridge.closeMenu();
            // Folder rows decode the index with no forward slot: 0 is move, 1 is rename, 2 is
            // delete.
            if (isFolder) {// 文件夹操作
                if (menuPosition == 0) {
                    // 移动
                    openMoveActivity(dataId, parentFolderId, fileName, oldFolderId);
                } else if (menuPosition == 1) {
                    openRenameActivity(fileName, dataId, isOpen, isFolder);
                } else if (menuPosition == 2) {
                    // 删除
                    deletePosition = position;
                    confirmDelete(dataId);
                }
            } else {//文件和图片操作
                // Without download permission the forward item was never added, so the index is
                // shifted up by one. For example, tapping the first item (0) becomes 1 and opens
                // move.
                if (courseAuthority == null || courseAuthority.getDownloadCoursedata() != 1) {
                    menuPosition++;
                }
                if (menuPosition == 0) {
                    // 转发
                    forwardResource(resource);
                } else if (menuPosition == 1) {
                    // 移动
                    openMoveActivity(dataId, parentFolderId, fileName, oldFolderId);
                } else if (menuPosition == 2) {
                    // 重命名
                    deletePosition = position;
                    openRenameActivity(fileName, dataId, isOpen, isFolder);
                } else if (menuPosition == 3) {
                    // 删除
                    deletePosition = position;
                    confirmDelete(dataId);
                }
            }
        }
    };
    /**
     * Set on the first successful delete and never reset afterwards.
     */
    private boolean deleted;
    /**
     * Row index to drop from resources when the pending delete succeeds. It is set just before
     * confirmDelete.
     */
    private int deletePosition;

    private void openCreateFolder() {
        // Opens the folder editor in create mode under the current rootId. A RESULT_OK comes back
        // as REQUEST_DATA_FOLDER and triggers a reload.
        Intent intent = new Intent(getContext(), TeacherDataFolderActivity2.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("rootId", rootId);
        intent.putExtra("isFolder", true);
        intent.putExtra("courseName", courseName);
        intent.putExtra("unitId", unitId);
        startActivityForResult(intent, REQUEST_DATA_FOLDER);
    }

    public void confirmDelete(final String dataId) {
        // Nothing is deleted until the confirm button is pressed. Cancel only closes the dialog.
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.setTitleText(getString(R.string.delete_course_resource));
        customerDialog.setCancelButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        customerDialog.setConfirmButton(getResources().getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteResource(dataId);
            }
        });
        customerDialog.show();
    }

    private void deleteResource(String dataId) {
        String deleteUrl = ApiUrls.deleteDataUrl(courseId, dataId, unitId);
        // The parser is given a callback that sends the same delete again. Only a finished,
        // successful load reaches handleDeleteResponse.
        new RequestBuilder<CourseBaseResponse>()
                .converter(new VerifyBodyParser<CourseBaseResponse>(this, () -> {
                    deleteResource(dataId);
                }) {
                    @Override
                    public CourseBaseResponse parseText(String text) throws IOException {
                        return GsonUtil.get().fromJson(text, CourseBaseResponse.class);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc2AnsUrl)
                .create(CourseApi.class)
                .fetchCourseBase(deleteUrl)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                        if (!response.isLoading()) {
                            if (response.isSuccess()) {
                                handleDeleteResponse(response.data);
                            } else if (response.isError()) {
                            }
                        }
                    }
                });
    }

    private void handleDeleteResponse(CourseBaseResponse response) {
        // A result of 1 means success. The row at deletePosition is removed locally and the change
        // broadcast asks registered lists to reload. Any other result shows the server's msg as an
        // error toast.
        if (response.getResult() == 1) {
            // 成功
            deleted = true;
            if(!ListUtils.isEmpty(resources)){
                resources.remove(deletePosition);
                adapter.notifyDataSetChanged();
            }
            if (deleted) {
                sendResourceChangeBroadcast();
            }
            ToastUtils2.showSuccess(getContext(), getString(R.string.resource_delete_success));
        } else {
            ToastUtils2.showError(getContext(), response.getMsg());
        }
    }

    /**
     * 用于刷新页面，比如重命名或移动文件夹之后刷新文件列表
     */
    public void reloadResources() {
        // Always restarts at page 1 and hides the footer. Pull-to-refresh, the change broadcast,
        // onPanelDone and child screen results all land here, and the refreshing flag drops calls
        // made while one is in flight.
        if (refreshing) {
            return;
        }
        refreshing = true;
        loadMoreFooter.hide();
        pageIndex=1;
        String courseDataUrl =
                ApiUrls.teacherDataListUrl(courseId, rootId, searchKey, pageIndex, personId, unitId, isMirror);
        new RequestBuilder<CourseResourceDataListResponse>()
                .converter(new VerifyBodyParser<CourseResourceDataListResponse>(this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        loadResources();
                    }
                }) {
                    @Override
                    public CourseResourceDataListResponse parseText(String text) throws IOException {
                        return GsonUtil.get().fromJson(text, CourseResourceDataListResponse.class);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc2AnsUrl)
                .create(CourseApi.class)
                .fetchResourceDataList(courseDataUrl)
                .observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> response) {
                        if (!response.isLoading()) {
                            if (response.isSuccess()) {
                                // The refresh spinner is stopped on both outcomes. On success,
                                // refreshing is cleared by handleResourcesResponse rather than
                                // here.
                                refreshLayout.finishRefresh(); // 完成下拉刷新
                                handleResourcesResponse(response.data);
                            } else if (response.isError()) {
                                refreshLayout.finishRefresh();
                                refreshing = false;
                            }
                        }
                    }
                });
    }

    private void handleResourcesResponse(CourseResourceDataListResponse response) {
        // Page 1 replaces the list and later pages append. For example, a first page of 20 sets
        // pageIndex to 2 and keeps load-more on; a second page of 7 is appended, paging stops, and
        // pageIndex stays at 2.
        if (pageIndex == 1) {
            resources.clear();
        }
        refreshing = false;
        if (response.getResult() == 1) {
            pageResources = response.getData();
            // Any page smaller than 20, including an empty one, reports no more data to both the
            // list and the footer.
            if (pageResources.size() < 20) {
                resourceList.loadMoreFinish(false, false);
                loadMoreFooter.loadMoreFinish(false, false);
            } else {
                ++pageIndex;
                resourceList.loadMoreFinish(false, true);
                loadMoreFooter.loadMoreFinish(false, true);
            }
            if (!ListUtils.isEmpty(pageResources)) {
                resources.addAll(pageResources);
                adapter.notifyDataSetChanged();
            }
            // The empty view and checkbox mode are refreshed after every successful page, so
            // appended rows follow the current select mode.
            updateEmptyView();
            updateAdapterMode(selectMode);
        }
    }

    /**
     * 在文件夹中搜索
     */
    public void searchInFolder(String cid, String key, String parentId) {
        // Replaces course, folder and key and starts again at page 1. The list is cleared before
        // the request so old rows disappear at once. rootId keeps the parentId as given, even when
        // it is empty.
        courseId = cid;
        rootId = parentId;
        searchKey = key;
        pageIndex = 1;
        resources.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        isSearch = true;
        initialSearch = false;
        loadMoreFooter.hide();
        // An empty folder id is sent as -1 in the request URL.
        if (StringUtils3.isEmpty(parentId)) {
            parentId = "-1";
        }
        String courseDataUrl =
                ApiUrls.teacherDataListUrl(cid, parentId, key, pageIndex, personId, unitId, isMirror);

        // A final copy for the retry callback. A retry passes this normalized id back in, so
        // rootId becomes -1 on that call.
        String finalParentId = parentId;
        new RequestBuilder<CourseResourceDataListResponse>()
                .converter(new VerifyBodyParser<CourseResourceDataListResponse>(this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        searchInFolder(cid, key, finalParentId);
                    }
                }) {
                    @Override
                    public CourseResourceDataListResponse parseText(String text) throws IOException {
                        return GsonUtil.get().fromJson(text, CourseResourceDataListResponse.class);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc2AnsUrl)
                .create(CourseApi.class)
                .fetchResourceDataList(courseDataUrl)
                .observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> response) {
                        if (!response.isLoading()) {
                            if (response.isSuccess()) {
                                handleResourcesResponse(response.data);
                            } else if (response.isError()) {

                            }
                        }
                    }
                });
    }

    /**
     * 加载课程资料
     */
    private void loadResources() {
        // Just-show mode uses the course resource URL with an empty key and PAGE_SIZE. Otherwise
        // the teacher list URL carries the key, person, unit and mirror values. pageIndex is not
        // reset here, so this serves both the first load and load-more.
        String courseDataUrl = isJustShow() ? ApiUrls.courseResourceDataListUrl(courseId, rootId, "", pageIndex, PAGE_SIZE) :
                ApiUrls.teacherDataListUrl(courseId, rootId, searchKey, pageIndex, personId, unitId, isMirror);
        new RequestBuilder<CourseResourceDataListResponse>()
                .converter(new VerifyBodyParser<CourseResourceDataListResponse>(this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        loadResources();
                    }
                }) {
                    @Override
                    public CourseResourceDataListResponse parseText(String text) throws IOException {
                        return GsonUtil.get().fromJson(text, CourseResourceDataListResponse.class);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc2AnsUrl)
                .create(CourseApi.class)
                .fetchResourceDataList(courseDataUrl)
                .observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> response) {
                        if (!response.isLoading()) {
                            if (response.isSuccess()) {
                                handleResourcesResponse(response.data);
                            } else if (response.isError()) {
                                // On error, paging is reported as still open, so the next scroll
                                // or footer tap asks for the same page again.
                                resourceList.loadMoreFinish(false, true);
                                loadMoreFooter.loadMoreFinish(false, true);
                            }
                        }
                    }
                });
    }

    private boolean hasMappingCourse() {
        return mappingCourse != 0;
    }

    /**
     * Runs only when the footer is not loading. It shows the footer when the data rows minus one
     * exceed the visible span and the last visible position is past 1. For example, 22 items with
     * 1 header and 1 footer give 20 rows, and with positions 0 to 9 visible, 19 > 9, so the footer
     * shows.
     */
    private void updateLoadMoreState() {
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) resourceList.getLayoutManager();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int footer = resourceList.getFooterCount();
            int header = resourceList.getHeaderCount();
            int itemCount = resourceList.getAdapter().getItemCount();
            if (((itemCount - header - footer) - 1 > lastPosition - firstPosition) && lastPosition > 1) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    /**
     * The footer is added before the adapter is set. One listener serves both automatic load on
     * scroll and tapping the footer.
     */
    private void setupLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        resourceList.addFooterView(loadMoreFooter);
        resourceList.setLoadMoreView(loadMoreFooter);
        resourceList.setAutoLoadMore(true);
        // 设置点击加载更多监听器
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        // 设置加载更多监听器
        resourceList.setLoadMoreListener(loadMoreListener);
        // Starts hidden. updateLoadMoreState shows it only once the content overflows the screen.
        loadMoreFooter.hide();
    }

    /**
     * 加载更多的监听器。
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadResources();
        }
    };

    CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar actionToolbar, View actionView) {
            if (actionView == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (actionView == toolbar.getRightAction()) {
                // In select mode the right action confirms the selection and closes the host.
                // Otherwise it opens the add menu.
                if (isSelectMode()) {
                    finishWithResult();
                } else {
                    showAddPopup();
                }
            }
        }
    };

    private void showAddPopup() {
        ActionSheetPopup popupMenu = new ActionSheetPopup();
        String addResource = getString(R.string.menu_course_add_resource);
        String edit = getString(R.string.menu_group_list_edit);
        String newFolder = getString(R.string.public_new_folder);

        List<String> itemList = new ArrayList<>();
        itemList.add(addResource);
        itemList.add(edit);
        itemList.add(newFolder);

        popupMenu.create(getActivity(), itemList);
        popupMenu.setItemListener(new ActionSheetPopup.ActionSheetItemListener() {
            @Override
            public void onItemSelected(String item) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                popupMenu.dismiss();
                // Items are matched by label text, so the three labels must stay distinct or two
                // actions would merge.
                if (StringUtils3.isEqual(item, getString(R.string.menu_course_add_resource))) {
                    showAttachOptions();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_edit))) {
                    openBatchEdit();
                } else if (StringUtils3.isEqual(item, newFolder)) {
                    openCreateFolder();
                }
            }
        });
        if (itemList.isEmpty()) {
            return;
        }
        popupMenu.show(toolbar.getRightAction(), Gravity.RIGHT | Gravity.TOP);
    }

    public void openBatchEdit() {
        Intent intent = new Intent(getActivity(), TeacherResourceBatchEditActivity.class);
        intent.putExtra("courseId", courseId);
        // The root label is used when rootId is empty; otherwise the fragment title names the
        // current folder.
        String currentFolderName = StringUtils3.isEmpty(rootId) ? getContext().getResources().getString(R.string.comment_root_folder) : title;
        intent.putExtra("rootId", rootId);
        intent.putExtra("personId", personId);
        intent.putExtra("currentFolderName", currentFolderName);
        intent.putExtra("courseName", courseName);
        intent.putExtra("isMirror", isMirror);
        intent.putExtra("unitId", unitId);
        // Started through the host activity, so by standard Android behaviour the result goes to
        // the activity's onActivityResult. The REQUEST_BATCH_EDIT branch here runs only if the
        // activity passes it on.
        getActivity().startActivityForResult(intent, REQUEST_BATCH_EDIT);
    }

    public void finishWithResult() {
        // Publishes the whole shared selection, not just this folder's picks, before returning
        // RESULT_OK and finishing the host.
        ResourceSelection.notifyResult(ResourceSelection.getResources());
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // A tap on the empty text opens the attach options only outside select mode and
            // outside search. In search the text means no results.
            if (id == R.id.noDataTv) {
                if (!isSelectMode()) { // 选择模式不支持点击添加资料
                    // 如果处于搜索状态，则此“暂无资料”为“暂无搜索结果”状态，不支持点击添加资料
                    if (!isSearch) {
                        showAttachOptions();
                    }
                }
            } else if (v == searchBar) { // 搜索
                openSearch();
            }
        }
    };

    private void openSearch() {
        Intent intent = new Intent(getActivity(), ResourceDataSearchActivity.class);
        CourseArgs args = new CourseArgs();
        args.setTitle(title);
        args.setCourseId(courseId);
        args.setPersonId(personId);
        args.setCourseName(courseName);
        args.setRootId(rootId);
        // The search screen gets a copy of this fragment's state with search on and its own search
        // bar off. Its RESULT_OK is passed on by onActivityResult.
        args.setSearch(true);
        args.setShowToolBar(showToolBar);
        args.setShowSearchBar(false);
        args.setShowQuoteButton(showQuoteButton);
        args.setMappingCourse(mappingCourse);
        args.setUnitId(unitId);
        args.setIsMirror(isMirror);
        args.setTeacher(true);
        args.setJustShow(justShow);
        args.setSelectMode(selectMode);
        intent.putExtra("courseArgs", args);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    private void sendResourceChangeBroadcast() {
        Intent intent = new Intent();
        intent.setAction(RESOURCE_CHANGE_ACTION);
        getActivity().sendBroadcast(intent);
    }

    private void registerResourceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RESOURCE_CHANGE_ACTION);
        // Delivers only broadcasts from senders holding the permission returned by
        // BroadcastPermission. It is paired with unregisterResourceReceiver in onDestroy.
        getActivity().registerReceiver(resourceChangeReceiver, filter,
                BroadcastPermission.getBroadcastPermission(getContext()), null);
    }

    private void unregisterResourceReceiver() {
        getActivity().unregisterReceiver(resourceChangeReceiver);
    }

    /**
     * 资料夹发生变化，通知list更新
     */
    private BroadcastReceiver resourceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored. The action is then compared without regard to
            // case.
            if (StringUtils3.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equalsIgnoreCase(RESOURCE_CHANGE_ACTION)) {
                reloadResources();
            }
        }
    };

    private MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int messageId, Bundle messageData) {
            // Handles message 14720 from the host MessageBus. Its value string is JSON with a
            // typeflag and an info payload. Three typeflags are handled, and any other flag or
            // malformed JSON is dropped without feedback.
            if (messageId == 14720) {
                if (messageData != null) {
                    String json;
                    try {
                        json = messageData.getString("value");
                        if (StringUtils3.isEmpty(json)) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String typeFlag = jsonObject.optString("typeflag");
                        // Here info already holds a Resource list. It is parsed and serialized
                        // again with GsonUtil before reaching attachmentPicker, and an empty or
                        // missing list sends nothing.
                        if (!StringUtils3.isBlank(typeFlag) && StringUtils3.isEqual("CXWEB_DATA_TYPE_RESLIB_RESOURCE", typeFlag)) {
                            String info = jsonObject.optString("info");
                            if (!StringUtils3.isEmpty(info)) {
                                List<Resource> list = GsonProvider.fromJson(info, new TypeToken<ArrayList<Resource>>() {
                                }.getType());
                                if (list != null && !list.isEmpty()) {
                                    // Sent to attachmentPicker as a JSON array string.
                                    String imjson = GsonUtil.get().toJson(list);
                                    attachmentPicker.sendSelectedInfo(imjson);
                                }
                            }
                        } else if (!StringUtils3.isBlank(typeFlag) && StringUtils3.isEqual("CX_SELECT_RESLIB", typeFlag)) {
                            // Each element's dataName, objectid, dataSize and dataType are copied
                            // onto a DalneTiaFile1 marked as a file and converted for the current
                            // user. A missing key throws JSONException and drops the whole batch.
                            try {
                                JSONObject root = new JSONObject(json);
                                List<Resource> resources = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(root.getString("info"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    DalneTiaFile1 file1 = new DalneTiaFile1();
                                    file1.setName(object.getString("dataName"));
                                    file1.setIsfile(true);
                                    file1.setObjectId(object.getString("objectid"));
                                    file1.setSize(object.getString("dataSize"));
                                    file1.setSuffix(object.getString("dataType"));
                                    resources.add(DalneTiaUtils.toResource(file1, AccountManager.getInstance().getUser()));
                                }
                                String imjson = GsonUtil.get().toJson(resources);
                                attachmentPicker.sendSelectedInfo(imjson);
                            } catch (JSONException e) {
                                Logger.error(TAG, Log.getStackTraceString(e));
                            }
                        } else if (!StringUtils3.isBlank(typeFlag) && StringUtils3.isEqual("CX_SELECT_CLOUDRES", typeFlag)) {
                            // Each element is deserialized whole into a DalneTiaFile1. The
                            // resulting list is wrapped as a selectInfo field and passed to
                            // addToCollection instead of sendSelectedInfo.
                            try {
                                JSONObject root = new JSONObject(json);
                                List<Resource> resources = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(root.getString("info"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    DalneTiaFile1 file1 = GsonUtil.get().fromJson(object.toString(), DalneTiaFile1.class);
                                    resources.add(DalneTiaUtils.toResource(file1, AccountManager.getInstance().getUser()));
                                }
                                String imjson = GsonUtil.get().toJson(resources);
                                JSONObject object = new JSONObject();
                                object.put("selectInfo", imjson);
                                attachmentPicker.addToCollection(object.toString());
                            } catch (Exception e) {
                                Logger.error(TAG, Log.getStackTraceString(e));
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    };

    /**
     * The Course sent to ClassPPTActivity carries only the course id.
     */
    private void openClassPpt() {
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        Course course = new Course();
        course.id = courseId;
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * The only way to supply arguments. onCreate reads them back under the courseArgs key.
     */
    public static TeacherResourceFragment newInstance(CourseArgs args) {
        TeacherResourceFragment fragment = new TeacherResourceFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseArgs", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View rootView) {
        // The picker is built from the fields read in onCreate, so initViews must run after
        // onCreate.
        attachmentPicker = new AttachmentPicker(this, courseId, courseName, rootId, unitId);
        attachmentPicker.setPanelCallback(this);
        chatSelectBridge = new ChatSelectBridge();

        toolbar = (CToolbar) rootView.findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        emptyText = rootView.findViewById(R.id.noDataTv);
        emptyImage = rootView.findViewById(R.id.ivEmpty);

        if (!StringUtils3.isEmpty(title)) {
            toolbar.getTitleView().setText(title);
        } else {
            toolbar.getTitleView().setText(R.string.course_teacher_resource);
        }
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        emptyText.setOnClickListener(clickListener);

        searchBar = new StiffSearchBar(getActivity());
        searchBar.setOnClickListener(clickListener);

        resourceList = (SwipeRecyclerView) rootView.findViewById(R.id.resourceList);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        resourceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The search bar is added as a list header before the adapter is attached.
        // updateSearchBarVisibility then shows or hides it without removing it.
        resourceList.addHeaderView(searchBar);
        updateSearchBarVisibility();
        updateToolbarState();

        setupLoadMore();

        resourceList.setSwipeMenuCreator(swipeMenuCreator);
        resourceList.setOnItemMenuClickListener(menuClickListener);
        resourceList.setOnItemClickListener(itemClickListener);

        // The adapter is built on the same resources list that the loaders fill. The select
        // listener is attached right after, so checkbox state is answered by isResourceSelected.
        adapter = new CourseResourceDataAdapter(getActivity(), resources);
        adapter.setSelected(true);
        updateAdapterMode(selectMode);
        resourceList.setAdapter(adapter);
        adapter.setSelectListener(selectListener);
        // Footer visibility is checked again on every scroll state change, because the visible
        // span changes only while scrolling.
        resourceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMoreState();
            }
        });

        // Pull-to-refresh always reloads page one and is ignored while a reload is running.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reloadResources();
            }
        });
    }

    private boolean isResourceSelected(Resource resource) {
        // Matching is by key with a linear scan over the shared selection, so the same resource
        // counts as selected whatever folder or page it was picked from.
        List<Resource> selRes = ResourceSelection.getResources();
        for (Resource res : selRes) {
            if (StringUtils3.isEqual(resource.getKey(), res.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从当前已选中列表中移除同key的资料，并同步选中状态
     */
    private void removeFromSelected(Resource resource) {
        // Removes only the first entry with the same key and also takes that instance out of the
        // shared store.
        Iterator<Resource> iterator = selectedResources.iterator();
        while (iterator.hasNext()) {
            Resource selected = iterator.next();
            if (StringUtils3.isEqual(resource.getKey(), selected.getKey())) {
                iterator.remove();
                ResourceSelection.addOrRemoveResource(false, selected);
                break;
            }
        }
    }

    /**
     * Sends dataId, courseId, cpi and ut to the read-count endpoint. Both callbacks are empty, so
     * neither success nor failure affects the screen.
     */
    private void recordResourceView(Resource resource) {
        Map<String, Object> map = new HashMap<>();
        map.put("dataId", resource.getDataId());
        map.put("courseId", courseId);
        map.put("cpi", personId);
        map.put("ut", "t");

        ApiClients.createRequest(ServerUrls.mooc2AnsUrl)
                .create(CourseApi.class)
                .updateReadCount(map)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }
                });
    }

    /**
     * 打开资源的关联信息页面
     */
    private void openRelativeWeb(Resource resource) {
        // A resource without a key cannot be looked up and is ignored.
        if (StringUtils3.isBlank(resource.getKey())) {
            return;
        }
        String name = "";
        String resourceId = resource.getKey();
        if (resource.getContents() instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) resource.getContents();
            // When the app's cataid equals this value, the first five characters are cut from the
            // key. For example, abcde12345 becomes 12345.
            if (StringUtils3.isEqual(appInfo.getCataId(), "100000001") && appInfo.getCataId().length() > 5) {
                resourceId = resourceId.substring(5);
            }
            name = appInfo.getName();
        } else if (resource.getContents() instanceof RssChannelInfo) {
            RssChannelInfo info = (RssChannelInfo) resource.getContents();
            name = info.getChannel();
        }
        // The resource id and cataid are put into the related-page query. The app or channel name
        // becomes the viewer title when it is not blank.
        String relativeUrl = String.format("https://circle.example/circlemarket/relative?resourceId=%s&cataid=%s", resourceId, resource.getCataid());
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(relativeUrl);
        if (!StringUtils3.isBlank(name)) {
            params.setTitle(name);
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 提交云盘文件，由服务端创建ppt
     */
    private void submitPptToCourse(YunPan yunPan) {
        // Posts the file as a one-element pptData JSON array together with courseId,
        // hiddenTeachPlan 1 and the user's fid. The converter runs parseResult on the raw body, so
        // the observer receives a Result already holding the preview url.
        String startClassUrl = ApiUrls.createChapterPptUrl();
        HashMap<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        List<DalneTiaFile1> pptData = new ArrayList<>();

        pptData.add(DalneTiaUtils.convertToDalneTiaFile(yunPan));
        params.put("pptData", GsonUtil.get().toJson(pptData));
        params.put("hiddenTeachPlan", "1");
        params.put("fid", AccountManager.getInstance().getUser().getFid());
        ApiClients.builder().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                String bodyStr = responseBody.string();
                Result result = new Result();
                result.setRawData(bodyStr);
                parseResult(getContext(), result);
                return result;
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class)
                .postResultByUrl(startClassUrl, params)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> response) {
                        if (!response.isLoading()) {
                            if (response.isSuccess()) {
                                handlePreviewResult(response.data);
                            } else if (response.isError()) {
                            }
                        }
                    }
                });
    }

    /**
     * Opens the url in the web viewer with the same client tool setting as the related page.
     */
    private void openWebPage(String preUrl) {
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(preUrl);
        params.setUseClientTool(2);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 添加资料的选项及图标
     */
    public LinkedHashMap<String, Integer> buildAttachOptions() {
        // The map's insertion order is the sheet's display order. The note entry is added only
        // when AppConfig.noteEnabled, and labels are passed back to attachmentPicker by text.
        LinkedHashMap<String, Integer> attachMaps = new LinkedHashMap<>();
        attachMaps.put(activity.getString(R.string.attach_aubum), com.fanzhou.R.drawable.image_icon);
        attachMaps.put(activity.getString(R.string.attach_take_pic), com.fanzhou.R.drawable.photograph_icon);
        attachMaps.put(activity.getString(R.string.course_teach_res_lib), com.fanzhou.R.drawable.item_att_teach_res_lib);
        attachMaps.put(activity.getString(com.fanzhou.R.string.attach_yun_pan), com.fanzhou.R.drawable.item_att_cloud_file);
        attachMaps.put(activity.getString(R.string.attach_file), com.fanzhou.R.drawable.item_att_file);
        if (AppConfig.noteEnabled) {
            attachMaps.put(activity.getString(R.string.attach_note), com.fanzhou.R.drawable.item_chat_note);
        }
        attachMaps.put(activity.getString(R.string.attach_linker), com.fanzhou.R.drawable.item_chat_linkers);
        attachMaps.put(activity.getString(R.string.attach_resource), com.fanzhou.R.drawable.item_att_reslib);
        return attachMaps;
    }

    public void showAttachOptions() {
        // A mapped course cannot receive new resources, so no sheet is shown.
        if (hasMappingCourse()) {
            return;
        }
        LinkedHashMap<String, Integer> attachMaps = buildAttachOptions();

        if (attachMaps == null || attachMaps.isEmpty()) {
            return;
        }

        attachDialog = new OptionsPopup(true, true);
        attachDialog.setOptionListener(new OptionsPopup.OptionSelectListener() {
            @Override
            public void onSelect(String title) {
                attachmentPicker.onAttachItemSelected(title, toolbar);
                // The picker receives the choice first. Dismissing is skipped once the host
                // activity is gone or finishing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                attachDialog.dismiss();
            }
        });

        attachDialog.show(activity, rootView, attachMaps);
    }

    /**
     * Returns a form-style pptData=<json> string. A missing suffix is taken from after the last
     * dot of the name, for example lesson.pptx gives pptx; a name without a dot gives the whole
     * name, because lastIndexOf returns -1. If putting a field fails, the JSON holds only the
     * fields put so far.
     */
    private String buildPptData(YunPan yunPan) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objectId", yunPan.getObjectId());
            jsonObject.put("size", yunPan.getSize());
            String yunpanName = yunPan.getName();
            jsonObject.put("name", yunpanName);
            String suffix = yunPan.getSuffix();
            if (StringUtils3.isEmpty(suffix)) {
                suffix = yunpanName.substring(yunpanName.lastIndexOf(".") + 1, yunpanName.length());
            }
            jsonObject.put("suffix", suffix);
            // resid is added only when it is present.
            if (!StringUtils3.isEmpty(yunPan.getResid())) {
                jsonObject.put("resid", yunPan.getResid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "pptData=" + jsonObject.toString();
    }

    private void forwardResource(Resource resource) {
        SourceData sourceData = new SourceData();

        // The source type starts at 9. Some cataids attach a chat attachment and keep 9, three
        // change only the type to 4, 5 or 6, and the YunPan cataid uses 18. Any other cataid
        // returns without forwarding.
        int type = 9;
        String cataId = resource.getCataid();
        if ("100000001".equals(cataId)) {
            sourceData.setChatAttachment(AttachmentFactory.resourceAttachment(resource, AccountManager.getInstance().getUser()));
        } else if ("100000021".equals(cataId)) {
            sourceData.setChatAttachment(AttachmentFactory.resourceAttachment(resource, AccountManager.getInstance().getUser()));
        } else if ("100000005".equals(cataId)) {
            type = 4;
        } else if ("100000008".equals(cataId)) {
            type = 5;
        } else if ("100000006".equals(cataId)) {
            type = 6;
        } else if ("100000018".equals(cataId)) {
            sourceData.setChatAttachment(AttachmentFactory.resourceAttachment(resource, AccountManager.getInstance().getUser()));
        } else if ("100000015".equals(cataId)) {
            sourceData.setChatAttachment(AttachmentFactory.resourceAttachment(resource, AccountManager.getInstance().getUser()));
        } else if ("100000017".equals(cataId)) {
            sourceData.setChatAttachment(AttachmentFactory.resourceAttachment(resource, AccountManager.getInstance().getUser()));
        } else if ("100000020".equals(cataId)) {
            sourceData.setChatAttachment(AttachmentFactory.resourceAttachment(resource, AccountManager.getInstance().getUser()));
        } else if (StringUtils3.isEqual("100000026", cataId)) {
            sourceData.setChatAttachment(AttachmentFactory.resourceMicroCourseAttachment(resource));
        } else if ("100000019".equals(cataId)) {
            // The name and file flag come from the resource itself rather than from the converted
            // YunPan.
            type = 18;
            // 云盘文件
            DalneTiaFile1 cdFile = DalneTiaUtils.convertToDalneTiaFile((YunPan) ResourceClassBridge
                    .toResourceInfo(resource));
            cdFile.setName(resource.getDataName());
            cdFile.setIsfile(true);
            // parentPath为空或不含objectId时，写入objectId
            try {
                // parentPath gets an objectId JSON when it is blank or does not mention objectId.
                // For example, a blank path becomes {"objectId":"abc"}. A file without an objectId
                // keeps its path.
                if (!StringUtils3.isBlank(cdFile.getObjectId())) {
                    String parentPath = cdFile.getParentPath();
                    JSONObject object = new JSONObject();
                    object.put("objectId", cdFile.getObjectId());
                    if (StringUtils3.isBlank(parentPath)) {
                        cdFile.setParentPath(object.toString());
                    } else {
                        if (!parentPath.contains("objectId")) {
                            cdFile.setParentPath(object.toString());
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, Log.getStackTraceString(e));
            }
            sourceData.setDalneTiaFile(cdFile);
        } else {
            // Unlisted cataids fall here, and nothing is forwarded.
            return;
        }
        sourceData.setResource(resource);
        sourceData.setSourceType(type);
        sourceData.setUser(AccountManager.getInstance().getUser());
        AttachmentFactory.forward(getActivity(), sourceData);
    }

    /**
     * Builds the gallery from every image YunPan in the current list, not just the tapped one. For
     * example, with [image A, document, image B] and B tapped, the gallery is [A, B] and starts at
     * 1.
     */
    private void openImageViewer(YunPan yunPan) {
        ArrayList<TopicImage> topicImages = new ArrayList<>();
        int initPosition = 0;
        for (Resource resource : resources) {
            Object object = resource.getContents();
            if (object instanceof YunPan) {
                YunPan yunPan1 = (YunPan) object;
                if (DalneTiaUtils.isImageFile(yunPan1)) {
                    TopicImage image = new TopicImage();
                    PreviewConfig config = new PreviewConfig();
                    ImageObject imageObject = new ImageObject();
                    config.setEdit(1);
                    imageObject.setNeedLoadUrl(1);
                    imageObject.setPreviewName(yunPan1.getName());
                    imageObject.setObjectId(yunPan1.getObjectId());
                    imageObject.setResId(yunPan1.getResid());
                    image.setImageObject(imageObject);
                    config.setShowOpt(1);
                    config.setJustShowOriginImg(1);
                    image.setConfig(config);
                    topicImages.add(image);
                    // Matched by objectId. If nothing matches the viewer starts at 0, and with
                    // duplicate ids the last match wins.
                    if (Objects.equals(yunPan.getObjectId(), yunPan1.getObjectId())) {
                        initPosition = topicImages.indexOf(image);
                    }
                }
            }
        }
        TopicImageViewerActivity.launchWithItems(getContext(), topicImages, initPosition, true);
    }

    private void openDalneTia(Resource resource, YunPan yunPan, int canStartClass) {
        DalneTiaFile1 cdFile = DalneTiaUtils.convertToDalneTiaFile(yunPan);
        // Images open in the gallery, and no other parameters are built for them.
        if (DalneTiaUtils.isImageFile(cdFile)) {
            openImageViewer(yunPan);
            return;
        }
        cdFile.setName(resource.getDataName());
        CloudParams cloudParams = new CloudParams();
        cloudParams.setDalneTiaFile(cdFile);
        // 没有下载权限时禁止下载
        if (courseAuthority == null || courseAuthority.getDownloadCoursedata() != 1) {
            // This sets the flag on the list item itself, so it stays set for later taps on the
            // same row.
            resource.setForbidDownload(1);
        }
        cloudParams.setForbidDownload(resource.getForbidDownload());
        cloudParams.setCanStartClass(canStartClass);

        // classId is sent empty. Course id and hiddenTeachPlan match the values used when
        // submitting a PPT.
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("courseId", courseId);
        requestParams.put("classId", "");
        requestParams.put("hiddenTeachPlan", "1");
        cloudParams.setRequestParams(requestParams);

        YunPanAnalysis analysis = new YunPanAnalysis();
        analysis.setBookFrom(1);
        analysis.setExt("");
        cloudParams.setAnalysisObject(analysis);

        // The file is handed to the service found through ARouter by its IDalneTiaService
        // interface.
        ARouter.getInstance().navigation(IDalneTiaService.class).startDownload(getContext(), cloudParams);
    }

    /**
     * The child list inherits this fragment's state. In select mode it is started for a result, so
     * a confirmation inside comes back as REQUEST_OPEN_FOLDER and closes this host too.
     */
    private void openFolderChild(String courseId, String rootId, String title) {
        Intent intent = new Intent(getActivity(), FolderChildListActivity.class);
        CourseArgs args = new CourseArgs();
        args.setTitle(title);
        args.setCourseId(courseId);
        args.setPersonId(personId);
        args.setCourseName(courseName);
        args.setRootId(rootId);
        // 判断是否为搜索
        boolean issSearch = isSearch;
        args.setSearch(issSearch);
        // 如果从搜索进来则显示toolbar
        if (issSearch) {
            // A child opened from search results is a normal folder view: it is not a search and
            // it shows both the toolbar and the search bar.
            args.setSearch(false);
            args.setShowToolBar(true);
            args.setShowSearchBar(true);
        } else {
            args.setShowToolBar(showToolBar);
            args.setShowSearchBar(showSearchBar);
        }
        args.setShowQuoteButton(showQuoteButton);
        args.setMappingCourse(mappingCourse);
        args.setUnitId(unitId);
        args.setIsMirror(isMirror);
        args.setTeacher(true);
        args.setJustShow(justShow);
        args.setSelectMode(selectMode);
        intent.putExtra("courseArgs", args);
        if (isSelectMode()) {
            startActivityForResult(intent, REQUEST_OPEN_FOLDER);
        } else {
            startActivity(intent);
        }
    }

    public boolean isSelectMode() {
        return selectMode == MODE_SELECT;
    }

    private void openMoveActivity(String dataId, long parentFolderId, String fileName, long oldFolderId) {
        Intent intent = new Intent(getActivity(), MoveCourseDataActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("dataId", dataId);
        // folderId is the item's own cfid (0 for files). parentFolderId is the cfid of the folder
        // it sits in. The item's name is sent as parentFolderName.
        intent.putExtra("folderId", oldFolderId);
        String currentFolderName = StringUtils3.isEmpty(rootId) ? getContext().getResources().getString(R.string.comment_root_folder) : title;
        intent.putExtra("parentFolderName", fileName);
        intent.putExtra("currentFolderName", currentFolderName);
        intent.putExtra("parentFolderId", parentFolderId);
        intent.putExtra("courseName", courseName);
        // The move screen is always given rootId 0, whatever folder is being listed here.
        intent.putExtra("rootId", "0");
        startActivityForResult(intent, REQUEST_MOVE);
    }

    private void openRenameActivity(String fileName, String dataId, String isOpen, boolean isFolder) {
        Intent intent = new Intent(getActivity(), TeacherDataFolderActivity2.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("dataId", dataId);
        String name;
        // Only the last extension is removed. For example, notes.v2.pdf becomes notes.v2, and a
        // folder name with a dot is trimmed the same way.
        if (!StringUtils3.isEmpty(fileName) && fileName.contains(".")) {
            name = fileName.substring(0, fileName.lastIndexOf("."));
        } else {
            name = fileName;
        }
        intent.putExtra("name", name);
        intent.putExtra("isRename", true);
        intent.putExtra("isFolder", isFolder);
        // The open flag is sent only for folders.
        if (isFolder) {
            intent.putExtra("isOpen", isOpen);
        }
        intent.putExtra("unitId", unitId);
        startActivityForResult(intent, REQUEST_RENAME);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The change receiver is registered here. The message receiver is added only when the host
        // implements MessageBus and is removed in onDestroyView.
        registerResourceReceiver();
        if (getActivity() instanceof MessageBus) {
            ((MessageBus) getActivity()).addMessageReceiver(messageReceiver);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is created even without arguments. It is used only to load the authority.
        viewModel = ViewModelProviders.of(this).get(TeacherResourcesViewModel.class);
        Bundle args = this.getArguments();
        if (args != null) {
            courseArgs = args.getParcelable("courseArgs");
            courseAuthority = courseArgs.getCourseAuthority();
            pageIndex = courseArgs.getmNextPage();
            courseId = courseArgs.getCourseId();
            personId = courseArgs.getPersonId();
            searchKey = courseArgs.getSearchKey();
            courseName = courseArgs.getCourseName();
            isSearch = courseArgs.isSearch();
            rootId = courseArgs.getRootId();
            title = courseArgs.getTitle();
            showToolBar = courseArgs.isShowToolBar();
            showSearchBar = courseArgs.isShowSearchBar();
            showQuoteButton = courseArgs.isShowQuoteButton();
            mappingCourse = courseArgs.getMappingCourse();
            unitId = courseArgs.getUnitId();
            isMirror = courseArgs.getIsMirror();
            selectMode = courseArgs.getSelectMode();
            // The authority is fetched only when CourseArgs lacks it. Until it arrives, most
            // permission checks treat null as no permission, while updateRightActionVisibility
            // leaves the action visible.
            if (courseAuthority == null) {
                viewModel.loadAuthority(this, courseId);
                viewModel.getAuthority().observe(this, authorityObserver);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.teacher_course_data_resource_fragment, container, false);
        initViews(rootView);
        // The first page loads right after the views exist, using the pageIndex taken from
        // CourseArgs.
        loadResources();
        return rootView;
    }

    /**
     * Balances the registration made in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterResourceReceiver();
    }

    @Override
    public void onDestroyView() {
        // Mirrors the add in onActivityCreated, so messages stop once the view is gone.
        if (getActivity() instanceof MessageBus && messageReceiver != null) {
            ((MessageBus) getActivity()).removeMessageReceiver(messageReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onPanelDone() {
        // 面板操作完成后刷新列表
        reloadResources();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens that change the list reload it on RESULT_OK. Canceled results change nothing.
        if (requestCode == REQUEST_RENAME || requestCode == REQUEST_MOVE
                || requestCode == REQUEST_BATCH_EDIT || requestCode == REQUEST_DATA_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                reloadResources();
            }
        } else if (requestCode == REQUEST_OPEN_FOLDER || requestCode == REQUEST_SEARCH) {
            // A confirmed pick in a child folder or in search is passed through unchanged, and the
            // host closes.
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        } else {
            // All other request codes belong to launches made by attachmentPicker, which handles
            // them itself.
            attachmentPicker.onActivityResult(requestCode, resultCode, data, toolbar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbar();
    }

    /**
     * First makes the right action visible, then narrows it: a mapped course hides it, just-show
     * without select hides it, and select mode shows a confirm label. Finally
     * updateRightActionVisibility hides it without edit permission, overriding every branch.
     */
    private void updateToolbar() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        if (!hasMappingCourse()) {
            // 未关联课程
            if (isJustShow()) {
                // 仅展示
                if (isSelectMode()) {
                    // With three items in the shared selection the label reads 确定(3) in blue. In
                    // just-show mode an empty selection hides the button.
                    List<Resource> selectedRes = ResourceSelection.getResources();
                    if (selectedRes != null && !selectedRes.isEmpty()) {
                        toolbar.getRightAction().setText("确定(" + selectedRes.size() + ")");
                        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
                    } else {
                        toolbar.getRightAction().setVisibility(View.GONE);
                    }
                    // The listener receives only this fragment's local picks, not the whole shared
                    // selection.
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedResources);
                    }
                } else {
                    toolbar.getRightAction().setVisibility(View.GONE);
                }
            } else {
                // 默认模式
                if (isSelectMode()) {
                    // In default select mode an empty selection still shows a grey plain label
                    // rather than hiding it.
                    List<Resource> selectedRes = ResourceSelection.getResources();
                    if (selectedRes != null && !selectedRes.isEmpty()) {
                        toolbar.getRightAction().setText("确定(" + selectedRes.size() + ")");
                        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
                    } else {
                        toolbar.getRightAction().setText("确定");
                        toolbar.getRightAction().setTextColor(getResources().getColor(com.fanzhou.R.color.gray_999999));
                    }
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedResources);
                    }
                } else if (hasMappingCourse()) {
                    toolbar.getRightAction().setVisibility(View.GONE);
                } else {
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                    toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(
                            com.fanzhou.R.drawable.icon_group_add, 0, 0, 0);
                }
            }
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }
        // Runs last so that missing edit permission always wins.
        updateRightActionVisibility();
    }

    private void updateRightActionVisibility() {
        // Only ever hides the action and never shows it. A null toolbar or authority leaves it
        // unchanged.
        if (toolbar != null && courseAuthority != null) {
            if(courseAuthority.getEditCoursedata() != 1){
                toolbar.getRightAction().setVisibility(View.GONE);
            }
        }
    }

    /**
     * A result of 1 stores data.url as the Result data with status 1 and msg. Any other result
     * sets status 0 with errorMsg. Malformed JSON only prints a stack trace and leaves the Result
     * unchanged.
     */
    private void parseResult(Context context, Result result) {
        String data = result.getRawData();
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            int resultCode = object.optInt("result");
            if (resultCode == 1) {
                JSONObject dataGroup = object.optJSONObject("data");
                String url = dataGroup.optString("url");
                result.setData(url);
                result.setStatus(1);
                result.setMessage(object.optString("msg"));
            } else {
                result.setStatus(0);
                result.setMessage(object.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private SelectionListener selectionListener;

    /**
     * Checked for null before use, so setting it is optional.
     */
    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Status 1 opens the url when it is non-empty. Any other status shows the parsed message as an
     * error.
     */
    private void handlePreviewResult(Result result) {
        if (result.getStatus() == 1) {
            String previewUrl = (String) result.getData();
            if (!StringUtils3.isEmpty(previewUrl)) {
                openWebPage(previewUrl);
            }
        } else {
            ToastUtils2.showError(getContext(), result.getMessage());
        }
    }


    /**
     * With the bar enabled, it is hidden only while searching inside ResourceDataSearchActivity,
     * where that screen supplies its own search input.
     */
    private void updateSearchBarVisibility() {
        if (showSearchBar) {
            // 展示
            if (isSearch && getActivity() instanceof ResourceDataSearchActivity) {
                // 当前处于搜索状态，暂不展示
                searchBar.hide();
            } else {
                searchBar.show();
            }
        } else {
            // 隐藏
            searchBar.hide();
        }
    }

    /**
     * Just-show mode delegates to updateToolbar. Default mode repeats its label logic but does not
     * notify selectionListener, and edit permission then trims the result.
     */
    public void updateToolbarState() {
        if (showToolBar) {
            // 展示
            if (isSearch && activity instanceof ResourceDataSearchActivity) {
                // 当前处于搜索状态，暂不展示
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
                // Just-show needs the selection-aware label, which also notifies the listener.
                if (isJustShow()) {
                    // 仅展示
                    updateToolbar();
                } else {
                    // 默认
                    if (isSelectMode()) {
                        List<Resource> selectedRes = ResourceSelection.getResources();
                        if (selectedRes != null && !selectedRes.isEmpty()) {
                            toolbar.getRightAction().setText("确定(" + selectedRes.size() + ")");
                            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
                        } else {
                            toolbar.getRightAction().setText("确定");
                            toolbar.getRightAction().setTextColor(getResources().getColor(com.fanzhou.R.color.gray_999999));

                        }
                    } else if (hasMappingCourse()) {
                        toolbar.getRightAction().setVisibility(View.GONE);
                    } else {
                        toolbar.getRightAction().setVisibility(View.VISIBLE);
                        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(
                                com.fanzhou.R.drawable.icon_group_add, 0, 0, 0);
                    }
                }
            }
            updateRightActionVisibility();
        } else {
            // 隐藏
            toolbar.setVisibility(View.GONE);
        }
    }

    public void updateEmptyView() {
        Activity activity = getActivity();
        // With a mapped course the image stays hidden and the text only says there is no data when
        // the adapter is empty.
        if (hasMappingCourse()) { // 关联课程
            if (adapter.getItemCount() >= 1) {
                emptyText.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
            } else {
                emptyText.setText("暂无数据");
                emptyText.setVisibility(View.VISIBLE);
            }
            emptyImage.setVisibility(View.GONE);
        } else { // 未关联课程
            // The no-result text is used when searching inside ResourceDataSearchActivity, or
            // inside FolderChildListActivity after searchInFolder has run. Otherwise the text is
            // the highlighted add hint.
            if (isSearch && ((!initialSearch && activity instanceof FolderChildListActivity) ||
                    activity instanceof ResourceDataSearchActivity)) {
                emptyText.setText(com.fanzhou.R.string.common_no_search_result);
            } else {
                emptyText.setText(buildEmptyHint());
            }
            // The adapter count is used rather than resources, so rows the adapter adds itself
            // would also hide the empty view.
            if (adapter.getItemCount() >= 1) {
                emptyText.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);

                // Hosts that offer a quote action are told whether there is anything to quote.
                if (getActivity() instanceof CoursePreparationListActivity) {
                    ((CoursePreparationListActivity) getActivity()).setQuoteButtonEnabled(true);
                }
                if (getActivity() instanceof FolderChildListActivity) {
                    ((FolderChildListActivity) getActivity()).setQuoteEnabled(true);
                }
            } else {
                // An empty just-show list shows the image instead of text and disables quoting in
                // both known hosts.
                if (isJustShow()) { // 仅展示
                    emptyText.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);

                    if (getActivity() instanceof CoursePreparationListActivity) {
                        ((CoursePreparationListActivity) getActivity()).setQuoteButtonEnabled(false);
                    }
                    if (getActivity() instanceof FolderChildListActivity) {
                        ((FolderChildListActivity) getActivity()).setQuoteEnabled(false);
                    }
                } else {
                    // 默认
                    emptyText.setVisibility(View.VISIBLE);
                    // Select mode uses plain text, because the click handler ignores taps on it
                    // there.
                    if (isSelectMode()) {
                        // 选择模式不能点击
                        emptyText.setText("暂无数据");
                    } else {
                        emptyImage.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                        //教师资料权限
                        if (courseAuthority != null && courseAuthority.getDownloadCoursedata() != 1) {
                            // Without download permission the add hint is replaced with plain
                            // text. A null authority keeps the hint.
                            emptyText.setText("暂无数据");
                        }
                    }
                }
            }
            // The toolbar is refreshed after every empty-state change on unmapped courses.
            updateToolbarState();
        }
    }

    private SpannableString buildEmptyHint() {
        String empty1 = getString(R.string.course_teacher_no_mater);
        String empty2 = getString(R.string.course_teacher_no_mater_add);
        // The second string must occur inside the first. A -1 index would make an invalid span
        // start, and setSpan would fail.
        int index = empty1.indexOf(empty2);
        SpannableString spannableString = new SpannableString(empty1);
        // For example, if the hint were "No materials, tap to add" and the second string "tap to
        // add", characters 14 to 24 would be colored.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.elnorenBlue)),
                index, index + empty2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 选中资料变化时的监听器
     */
    public interface SelectionListener {
        /**
         * Called from updateToolbar in select mode with the fragment's local picks each time the
         * selection or the screen's resume state changes.
         */
        void onSelectionChanged(List<Resource> selected);
    }

}
