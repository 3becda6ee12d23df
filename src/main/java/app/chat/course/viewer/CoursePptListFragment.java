/*
 * Shows one level of a course's PPT list, either the root or the folder given in the folder
 * argument. It lets the user pin, move, rename, edit, delete, upload and open items, or lets a
 * caller pick items when the fragment is opened in a select mode. Pages come from the course API
 * into three lists: topList for pinned items, normalList for the rest, and allList, which backs
 * the adapter; changes to them are followed by an adapter notify. The swipe menus built by
 * menuCreator and handled by menuItemClickListener rely on the same item order for each type.
 * Uploads pass through a picker, a cloud file selection, a same-name check and a create call, and
 * success is posted as a ClassPptPair on EventBus so that registered instances whose folder
 * matches reload their first page.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.course.CoursePreparationListActivity;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.course.viewmodel.CoursePptViewModel;
import com.elnoren.mobile.misavio.ClassPPT;
import com.elnoren.mobile.misavio.ClassTaskData;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.misavio.ui.ClassPPTAdapter;
import com.elnoren.mobile.misavio.ui.CreatePptFolderActivity;
import com.elnoren.mobile.misavio.ui.EditAllPptTaskActivity;
import com.elnoren.mobile.misavio.ui.MissionNameEditActivity;
import com.elnoren.mobile.misavio.ui.PptFolderListActivity;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.SwipeBackLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api.ApiUrls2;
import app.search.ui.BaseFragment3;
import e.g.u.chat.model2.ClassPptPair;
import app.cloud.upload.DalneTiaUtils;
import app.base2.Codes;
import app.peltemex.PelteMexPopup;
import course.api.CourseApi;
import app.chat.course.viewer.ClassPptListEvent;
import app.editor.html.OperationRepository;
import app.lifecycle.MessageBus;
import app.lifecycle.MessageReceiver;
import app.menu.PopupMenu;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.chat.model.util.CourseUtils;
import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import com.alibaba.android.arouter.launcher.ARouter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursePptListFragment extends BaseFragment3 {

    /**
     * Page numbers start at 1; a load with this page clears all three lists in handleTaskPage
     * before the result is added.
     */
    public static final int FIRST_PAGE = 1;
    /**
     * pendingAction value that makes addCloudFiles check for same-name files and then create new
     * items; startTaskEdit sets 1 instead, which sends the chosen files to update pendingPpt.
     */
    public static final int ACTION_UPLOAD = 0;
    /**
     * selectMode values: only SELECT_MODE_MULTI puts the adapter into checkbox mode and makes taps
     * toggle the row checkbox.
     */
    public static final int SELECT_MODE_NORMAL = 0x9000;
    public static final int SELECT_MODE_MULTI = 0x9001;
    /**
     * openMode values: the two select modes turn off pull-to-refresh and swipe menus, load through
     * getClassroomPlans, and make the toolbar action return selectedList to the caller.
     */
    public static final int OPEN_MODE_NORMAL = 0x7770;
    public static final int OPEN_MODE_MULTI_SELECT = 0x7771;
    public static final int OPEN_MODE_SINGLE_SELECT = 0x7772;
    /**
     * Request codes for startActivityForResult; onActivityResult reacts to refresh, rename, create
     * folder, edit folder and move.
     */
    public static final int REQUEST_REFRESH = 0x9111;
    public static final int REQUEST_RENAME_TASK = 0x9112;
    public static final int REQUEST_EDIT_FOLDER = 0x9115;
    public static final int REQUEST_CREATE_FOLDER = 0x9116;
    public static final int REQUEST_MOVE_FOLDER = 0x9117;
    /**
     * Request codes used when opening the note editor and the note viewer.
     */
    public static final int REQUEST_CREATE_NOTE = 1005;
    public static final int REQUEST_SHOW_NOTE = 1006;
    /**
     * Largest number of files the cloud picker in chooseFromCloud lets the user select at once.
     */
    public static final int MAX_SELECT_COUNT = 100;
    /**
     * Items whose topsign is not 1, in load order; openEditAllTask hands on only this list.
     */
    public List<ClassPPT> normalList = new ArrayList<>();
    /**
     * Items with topsign 1; handleTopResult moves an item between this list and normalList,
     * inserting it at index 0.
     */
    public List<ClassPPT> topList = new ArrayList<>();
    /**
     * List handed to the adapter and changed in place by this class; after paging it holds items
     * in server order, after a pin change it is rebuilt as topList then normalList.
     */
    public List<ClassPPT> allList = new ArrayList<>();
    public SmartRefreshLayout refreshLayout;
    public SwipeRecyclerView recyclerView;
    public TextView showEmpty;
    public ImageView ivEmpty;
    /**
     * Page that the next load requests; loadTasks stores its argument here, and handleTaskPage
     * advances it by one while more pages remain.
     */
    public int pageNo = FIRST_PAGE;
    /**
     * Items picked in select mode, matched by aid; returned to the calling activity under the
     * selectList extra.
     */
    public List<ClassPPT> selectedList = new ArrayList<>();
    /**
     * Read from the openMode argument; isSelectMode looks only at this field, not at selectMode.
     */
    public int openMode = OPEN_MODE_NORMAL;
    public View loadingView;
    public View reloadView;
    public int selectMode = SELECT_MODE_NORMAL;
    /**
     * Item whose swipe menu was used last; requestMove moves this item when the folder picker
     * returns.
     */
    public ClassPPT sourcePpt;
    public CToolbar toolBar;
    /**
     * A value of 1 hides the toolbar in refreshToolBar, and any other value shows it;
     * openSubFolder passes it on to child fragments.
     */
    public int showToolBar = 0;
    public ClassPPTAdapter adapter;
    /**
     * Activity stored in onAttach and used to build intents and the adapter.
     */
    public Context hostContext;
    public LoadMoreFooter loadMoreFooter;
    /**
     * Item chosen for an update, or null for a new upload; saveCloudFiles and uploadCloudFiles
     * send its aid, so it has to be set whenever pendingAction is 1.
     */
    public ClassPPT pendingPpt;
    public Clazz clazz;
    public Course course;
    public CoursePptViewModel viewModel;
    /**
     * Wraps the inflated view so that a swipe-back gesture acts like the back button.
     */
    public SwipeBackLayout swipeLayout;
    /**
     * Chooses the branch in addCloudFiles: ACTION_UPLOAD creates new items, while 1 updates
     * pendingPpt.
     */
    public int pendingAction = 0;
    /**
     * Folder whose contents are shown; null means the root, which every API call here sends as
     * parent id "0".
     */
    public ClassPPT parentFolder;

    /**
     * Creates the fragment with the given bundle as its arguments; onCreateView reads clazz,
     * course, folder, selectMode, showToolBar and openMode from it and calls getParcelable on it,
     * so a bundle is needed.
     */
    public static CoursePptListFragment newInstance(Bundle bundle) {
        CoursePptListFragment fragment = new CoursePptListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Registers loadMoreFooter both as a footer row and as the load-more view, with the same
     * listener on each, and hides it until updateLoadMoreState finds the list longer than the
     * screen.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFooter();
    }

    /**
     * Loads the page held in pageNo, which handleTaskPage has already moved past the last loaded
     * page; isReload true keeps the full-screen loading view hidden.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new
            SwipeRecyclerView.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMoreFooter.showLoading();
                    loadTasks(true, pageNo);
                }
            };

    /**
     * Passes normalList as a sticky event instead of an intent extra, so pinned items in topList
     * are not included; onDestroy later clears all sticky events. The course goes over as the
     * basic copy built by CourseUtils.
     */
    private void openEditAllTask() {
        EventBus.getDefault().postSticky(new ClassPptListEvent(normalList));
        //临时储存列表数据
        Intent intent = new Intent(getContext(), EditAllPptTaskActivity.class);
        intent.putExtra("folder", parentFolder);
        intent.putExtra("course", (Parcelable) CourseUtils.copyCourseBasic(course));
        startActivity(intent);
    }

    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        // A long press opens the batch editor, except in select mode and on pinned items with
        // topsign 1.
        @Override
        public void onItemLongClick(View view, int position) {
            if (isSelectMode()) {
                return;
            }
            ClassPPT item = adapter.getItem(position);
            if (item.getTopsign() == 1) {
                return;
            }
            openEditAllTask();
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        // Outside select mode a tap opens the item; in a select open mode it toggles the row
        // checkbox when selectMode is SELECT_MODE_MULTI and otherwise opens a web preview. This
        // method does not touch selectedList itself.
        @Override
        public void onItemClick(View view, int position) {
            ClassPPT item = adapter.getItem(position);
            if (!isSelectMode()) {
                openItem(item);
            } else if (selectMode == SELECT_MODE_MULTI) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_selector);
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                openWebPreview(item);
            }
        }
    };

    public OnItemMenuClickListener menuItemClickListener = new
            OnItemMenuClickListener() {
                // Fast repeated taps are dropped. sourcePpt is set before any branch so that
                // requestMove can use it after the folder picker returns.
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    ClassPPT classPPT = adapter.getItem(adapterPosition);
                    sourcePpt = classPPT;
                    // 任务操作(置顶、删除、编辑、移动、重命名）
                    int position = menuBridge.getPosition(); // 被点击的菜单项位置
                    menuBridge.closeMenu();
                    // Positions follow the order menuCreator adds items for each type, counting
                    // the stick item as position 0, which menuCreator adds only when topsign is 0
                    // or 1. Type 4 menu: stick, move, modify, delete.
                    if (classPPT.getType() == 4) {
                        if (position == 0) {
                            requestStickChange(classPPT);
                            //如果是未置顶，则变为置顶
                        } else if (position == 1) {
                            openMoveFolder(classPPT);
                        } else if (position == 2) {
                            openEditFolder(classPPT);
                        } else if (position == 3) {
                            confirmDelete(classPPT);
                        }
                    } else if (classPPT.getType() == 1) {
                        // Type 1 menu: stick, update, move, rename, delete.
                        if (position == 0) {
                            requestStickChange(classPPT);
                        } else if (position == 1) {
                            startTaskEdit(classPPT);
                        } else if (position == 2) {
                            openMoveFolder(classPPT);
                        } else if (position == 3) { //重命名
                            openRenameTask(classPPT);
                        } else if (position == 4) { //删除
                            confirmDelete(classPPT);
                        }
                    } else if (classPPT.getType() == 5 || classPPT.getType() == 6) {
                        // Types 5 and 6 menu: stick, copy teach plan, move, rename, delete;
                        // position 1 goes to requestDelete.
                        if (position == 0) {
                            requestStickChange(classPPT);
                        } else if (position == 1) {
                            requestDelete(classPPT);
                        } else if (position == 2) {
                            openMoveFolder(classPPT);
                        } else if (position == 3) {
                            openRenameTask(classPPT);
                        } else if (position == 4) { //删除
                            confirmDelete(classPPT);
                        }
                    }
                }
            };
    public SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        // Adds right-side items only outside select mode and only for types 1, 4, 5 and 6; any
        // other type gets an empty menu. The order of addMenuItem calls defines the positions that
        // menuItemClickListener switches on, so the two have to change together.
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int type = adapter.getItemViewType(viewType);

            ClassPPT classPPT = adapter.getItem(viewType);
            if (!isSelectMode()) {
                // Type 1: stick or cancel stick chosen by topsign, then update, move, rename and
                // delete.
                if (classPPT.getType() == 1) {
                    if (classPPT.getTopsign() == 0) { //未置顶
                        SwipeMenuItem stickMenuItem = createPopupMenuView(getString(R.string
                                        .common_stick),
                                getResources().getColor(com.fanzhou.R.color.common_edit));
                        rightMenu.addMenuItem(stickMenuItem);
                    } else if (classPPT.getTopsign() == 1) {
                        SwipeMenuItem stickMenuItem = createPopupMenuView(getString(R.string
                                        .common_cancel_stick),
                                getResources().getColor(com.fanzhou.R.color.common_edit));
                        rightMenu.addMenuItem(stickMenuItem);
                    }
                    SwipeMenuItem updateMenuItem = createPopupMenuView(getString(R.string
                                    .course_ppt_update),
                            getResources().getColor(R.color.color_4cbfbf));
                    rightMenu.addMenuItem(updateMenuItem);
                    SwipeMenuItem moveMenuItem = createPopupMenuView(getString(com.fanzhou.R.string
                                    .common_move),
                            getResources().getColor(R.color.color_3e9cfa));
                    rightMenu.addMenuItem(moveMenuItem);
                    SwipeMenuItem renameMenuItem = createPopupMenuView(getString(com.fanzhou.R.string
                                    .common_rename),
                            getResources().getColor(R.color.common_stick));
                    rightMenu.addMenuItem(renameMenuItem);
                    SwipeMenuItem deleteMenuItem = createPopupMenuView(getString(R.string.common_delete),
                            getResources().getColor(com.fanzhou.R.color.common_delete));
                    rightMenu.addMenuItem(deleteMenuItem);
                } else if (classPPT.getType() == 4) {
                    // For folders, the stick or cancel-stick item is chosen by topsign, so the
                    // later positions match the folder branch of menuItemClickListener.
                    if (classPPT.getTopsign() == 0) {
                        SwipeMenuItem stickMenuItem = createPopupMenuView(getString(R.string
                                        .common_stick),
                                getResources().getColor(com.fanzhou.R.color.common_edit));
                        rightMenu.addMenuItem(stickMenuItem);
                    } else if (classPPT.getTopsign() == 1) {
                        SwipeMenuItem stickMenuItem = createPopupMenuView(getString(R.string
                                        .common_cancel_stick),
                                getResources().getColor(com.fanzhou.R.color.common_edit));
                        rightMenu.addMenuItem(stickMenuItem);
                    }
                    SwipeMenuItem updateMenuItem = createPopupMenuView(getString(com.fanzhou.R.string
                                    .common_move),
                            getResources().getColor(R.color.color_3e9cfa));
                    rightMenu.addMenuItem(updateMenuItem);
                    SwipeMenuItem moveMenuItem = createPopupMenuView(getString(R.string
                                    .common_modify),
                            getResources().getColor(R.color.common_stick));
                    rightMenu.addMenuItem(moveMenuItem);

                    SwipeMenuItem renameMenuItem = createPopupMenuView(getString(R.string.common_delete),
                            getResources().getColor(com.fanzhou.R.color.common_delete));
                    rightMenu.addMenuItem(renameMenuItem);
                } else if (classPPT.getType() == 5
                        || classPPT.getType() == 6) {
                    // Types 5 and 6 differ from type 1 only in the second item, which is the
                    // copy-teach-plan entry.
                    if (classPPT.getTopsign() == 0) { //未置顶
                        SwipeMenuItem stickMenuItem = createPopupMenuView(getString(R.string
                                        .common_stick),
                                getResources().getColor(com.fanzhou.R.color.common_edit));
                        rightMenu.addMenuItem(stickMenuItem);
                    } else if (classPPT.getTopsign() == 1) {
                        SwipeMenuItem stickMenuItem = createPopupMenuView(getString(R.string
                                        .common_cancel_stick),
                                getResources().getColor(com.fanzhou.R.color.common_edit));
                        rightMenu.addMenuItem(stickMenuItem);
                    }

                    SwipeMenuItem updateMenuItem = createPopupMenuView(getString(R.string
                                    .course_copy_teach_plan),
                            getResources().getColor(R.color.color_4cbfbf));
                    rightMenu.addMenuItem(updateMenuItem);
                    SwipeMenuItem moveMenuItem = createPopupMenuView(getString(com.fanzhou.R.string
                                    .common_move),
                            getResources().getColor(R.color.color_3e9cfa));
                    rightMenu.addMenuItem(moveMenuItem);
                    SwipeMenuItem renameMenuItem = createPopupMenuView(getString(com.fanzhou.R.string
                                    .common_rename),
                            getResources().getColor(R.color.common_stick));
                    rightMenu.addMenuItem(renameMenuItem);
                    SwipeMenuItem deleteMenuItem = createPopupMenuView(getString(R.string.common_delete),
                            getResources().getColor(com.fanzhou.R.color.common_delete));
                    rightMenu.addMenuItem(deleteMenuItem);
                }
            }

        }

    };

    /**
     * Shared paint used only to measure menu titles; its text size is set again on each call.
     */
    public Paint textPaint = new Paint();

    /**
     * Sizes each item to its title: text width at 16sp plus 24dp of padding. Example: a title that
     * measures 60px on a density-2 screen gets 60 + 48 = 108px. Height fills the row and text is
     * white on bgColor.
     */
    private SwipeMenuItem createPopupMenuView(String title, int bgColor) {
        textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 16.0F));
        int textWidth = (int) textPaint.measureText(title) + DisplayUtils.dp2px(getContext(), 24.0F);
        SwipeMenuItem stickMenuItem = new SwipeMenuItem(getContext())
                .setBackgroundColor(bgColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(textWidth)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        return stickMenuItem;
    }

    /**
     * Opens the folder picker with this one item in moveList and the current folder as
     * parentFolder; the chosen folder comes back in onActivityResult under REQUEST_MOVE_FOLDER and
     * goes to requestMove.
     */
    private void openMoveFolder(ClassPPT classPPT) {
        Intent intent = new Intent(getContext(), PptFolderListActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("parentFolder", parentFolder);
        ArrayList<ClassPPT> list = new ArrayList<>();
        list.add(classPPT);
        intent.putParcelableArrayListExtra("moveList", list);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * The renamed task comes back as the task extra, and updateTaskTitle copies only its title
     * into the list.
     */
    private void openRenameTask(ClassPPT classPPT) {
        Intent intent = new Intent(getContext(), MissionNameEditActivity.class);
        intent.putExtra("task", classPPT);
        startActivityForResult(intent, REQUEST_RENAME_TASK);
    }

    /**
     * Sends the course id, the item's aid and its paid through viewModel.loadPpt. On result 1 it
     * reloads page 1, on other results it shows the server error, and when data is null nothing
     * further happens.
     */
    private void requestDelete(ClassPPT classPPT) {
        viewModel.loadPpt(course.id, classPPT.getAid() + "", classPPT.getPaid() + "")
                .observe(this, new
                        Observer<Resource2<DataModel<ClassPPT>>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<DataModel<ClassPPT>> resource) {
                                if (resource.isLoading()) {
                                    loadingView.setVisibility(View.VISIBLE);
                                } else if (resource.isSuccess()) {
                                    loadingView.setVisibility(View.GONE);
                                    if (resource.data != null) {
                                        if (resource.data.getResult() == 1) {
                                            loadTasks(true, 1);
                                        } else {
                                            ToastUtils2.showToast(getContext(), resource.data.getErrorMsg());
                                        }
                                    }
                                } else if (resource.isError()) {
                                    loadingView.setVisibility(View.GONE);
                                }
                            }
                        });
    }

    /**
     * Sends the item's aid to deleteCPlansById; on success handleDeleteResult removes it locally
     * by aid. The loading view shows from the loading state until success or error.
     */
    private void requestFolderEdit(final ClassPPT classPPT) {
        ApiClients.builder()
                .converter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return JsonParser.getInstance().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .baseUrl("https://courseapi.example/").create(CourseApi.class)
                .deleteCPlansById(classPPT.getAid() + "")
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            handleDeleteResult(resource, classPPT);
                            loadingView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Same request and handling as requestFolderEdit; requestFolderOpen picks this one for type 4
     * items.
     */
    private void requestFolderRename(final ClassPPT classPPT) {
        ApiClients.builder()
                .converter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return JsonParser.getInstance().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .baseUrl("https://courseapi.example/").create(CourseApi.class)
                .deleteCPlansById(classPPT.getAid() + "")
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            handleDeleteResult(resource, classPPT);
                            loadingView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Builds the search URL from the course name, URL-encoded as UTF-8 or an empty string when the
     * name is blank, plus the course id. An encoding error is printed and nothing opens. Reached
     * from the course_teach_res_lib option of the upload picker.
     */
    private void openCourseWebPage() {
        try {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls2.searchMoocNameUrl2(StringUtils3.isBlank(course.name) ? "" : URLEncoder.encode(course.name, "utf-8"), course.id));
            params.setUseClientTool(0);
            params.setToolbarType(0);
            Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the page built by getUploadKeyByCountUrl(10) in the web viewer; reached from the
     * cloud_pc_upload option of the upload picker.
     */
    private void openTeachResourceLib() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.getUploadKeyByCountUrl(10));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the note editor for a new teach plan in the current folder, with drafts off and a
     * fixed tool set. Without a course nothing happens, and the class id is added only when clazz
     * is set.
     */
    private void openCreateNote() {
        if (course == null) {
            return;
        }
        Intent intent = new Intent(getContext(), CreateNoteActivity.class);
        intent.putExtra("isPersonGroupDynamic", false);
        intent.putExtra("canChangeFolder", false);
        intent.putExtra("isSaveDraft", false);
        intent.putExtra("isShowSaveDraftPmt", false);
        intent.putExtra("isReadNoteDraft", false);
        intent.putExtra("needReturnData", false);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("courseId", course.id);
        intent.putExtra("isMirror", course.isMirror);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName", course.name);
        intent.putExtra("folder", parentFolder);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_TEACH_PLAN);
        intent.putExtra("list_tools", new int[]{
                OperationRepository.TOOL_BOLD,
                OperationRepository.TOOL_ITALIC,
                OperationRepository.TOOL_UNDERLINE,
                OperationRepository.TOOL_STRIKETHROUGH,
                OperationRepository.TOOL_FONT_SIZE,
                OperationRepository.TOOL_FONT_COLOR,
                OperationRepository.TOOL_ALIGN,
                OperationRepository.TOOL_LIST,
                OperationRepository.TOOL_INDENT,
                OperationRepository.TOOL_LINK,
                OperationRepository.TOOL_IMAGE,
                OperationRepository.TOOL_VIDEO,
                OperationRepository.TOOL_AUDIO,
                OperationRepository.TOOL_ATTACHMENT,
                OperationRepository.TOOL_VOICE_INPUT,
                OperationRepository.TOOL_TABLE,
                OperationRepository.TOOL_FORMULA,
                OperationRepository.TOOL_DIVIDER,
                OperationRepository.TOOL_QUOTE,
                OperationRepository.TOOL_UNDO,
                OperationRepository.TOOL_REDO});
        startActivityForResult(intent, REQUEST_CREATE_NOTE);
    }

    /**
     * The popup order is upload, new teach plan, new folder, batch edit. pickerListener matches
     * the chosen text against the same localized strings, so a change to one set of strings has to
     * be mirrored in the other.
     */
    private void showToolbarActionMenu() {
        String folder = getContext().getString(R.string.class_upload_ppt);
        String note = getContext().getString(R.string.create_teach_plan);
        String createFolder = getContext().getString(R.string.create_folder);
        String title = getContext().getString(com.fanzhou.R.string.common_batch_edit);
        List<String> list = new ArrayList<>();
        list.add(folder);
        list.add(note);
        list.add(createFolder);
        list.add(title);
        toolBar.showPopupMenu(toolBar.getRightAction(), list, pickerListener);
    }

    public PopupMenu.OnItemSelectListener pickerListener = new PopupMenu.OnItemSelectListener() {
        // Choosing upload sets pendingAction to ACTION_UPLOAD and opens the picker with a null
        // pendingPpt, so the files become new items.
        @Override
        public void onItemSelected(String name) {
            if (StringUtils3.isEqual(getContext().getString(R.string.class_upload_ppt), name)) {
                pendingAction = ACTION_UPLOAD;
                openUploadPicker(null);
            } else if (StringUtils3.isEqual(getContext().getString(R.string.create_folder), name)) {
                openCreateFolder();
            } else if (StringUtils3.isEqual(getContext().getString(com.fanzhou.R.string.common_batch_edit), name)) {
                openEditAllTask();
            } else if (StringUtils3.isEqual(getContext().getString(R.string.create_teach_plan), name)) {
                openCreateNote();
            }
        }
    };

    /**
     * Mode 0 is used here, while openEditFolder uses mode 1 with an editItem; the new folder
     * returns under REQUEST_CREATE_FOLDER.
     */
    private void openCreateFolder() {
        Intent intent = new Intent(getContext(), CreatePptFolderActivity.class);
        intent.putExtra("mode", 0);
        intent.putExtra("course", (Parcelable) CourseUtils.copyCourseBasic(course));
        intent.putExtra("folder", parentFolder);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Finds the views and wires the listeners. refreshToolBar needs toolBar to be set first, and
     * setSelectMode needs the adapter. Pull-to-refresh is off in select mode, and the reload view
     * retries the page held in pageNo.
     */
    private void initView(View rootView) {
        toolBar = (CToolbar) rootView.findViewById(R.id.toolBar);
        if (parentFolder != null) {
            toolBar.setTitle(parentFolder.getTitle());
        } else {
            toolBar.setTitle(getResources().getString(R.string.course_ppt));
        }
        toolBar.setOnActionClickListener(toolbarListener);
        refreshToolBar();
        loadingView = rootView.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTasks(true, pageNo);
            }
        });
        showEmpty = (TextView) rootView.findViewById(R.id.showEmpty);
        ivEmpty = (ImageView) rootView.findViewById(R.id.ivEmpty);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        if (isSelectMode()) {
            refreshLayout.setEnableRefresh(false);
        } else {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setOnRefreshListener(refreshListener);
        }
        recyclerView = (SwipeRecyclerView) rootView.findViewById(R.id.rv_ppt);
        // Each scroll state change rechecks whether the list overflows the screen, which decides
        // whether the load-more footer is shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMoreState();
            }
        });
        initLoadMore();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // allList is handed to the adapter, so a later change to allList followed by a notify
        // updates the rows.
        adapter = new ClassPPTAdapter(hostContext, allList);
        adapter.setSelectionListener(adapterListener);
        setSelectMode(selectMode);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keeps selectedList in step with the adapter's checkboxes and refreshes the confirm count. A
     * selection is added without a duplicate check, and a deselection removes the first entry with
     * the same aid. isSelected also compares by aid, so a fresh copy of an item still counts as
     * selected.
     */
    public ClassPPTAdapter.SelectionListener adapterListener = new ClassPPTAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(boolean isSelected, ClassPPT ppt) {
            if (isSelected) {
                selectedList.add(ppt);
            } else {
                removeFromSelected(ppt);
            }
            refreshToolBar();
        }

        @Override
        public boolean isSelected(ClassPPT ppt) {
            return CoursePptListFragment.this.isSelected(ppt);
        }
    };

    public OnRefreshListener refreshListener = new OnRefreshListener() {
        // Pull-to-refresh resets pageNo to the first page before loading, so handleTaskPage clears
        // the lists.
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            loadTasks(true, pageNo = FIRST_PAGE);
        }
    };

    /**
     * Stops after the first aid match, so any duplicate entry stays in the list.
     */
    private void removeFromSelected(ClassPPT ppt) {
        Iterator<ClassPPT> iterator = selectedList.iterator();
        while (iterator.hasNext()) {
            ClassPPT next = iterator.next();
            if (ppt.getAid() == next.getAid()){
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Linear search by aid; an empty list gives false.
     */
    private boolean isSelected(ClassPPT ppt) {
        for (ClassPPT classPPT : selectedList) {
            if (ppt.getAid() == classPPT.getAid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server to flip topsign: 0 becomes 1, and any other value becomes 0. The parent goes
     * as "0" at the root. On result 1 handleTopResult moves the item locally without a reload.
     */
    private void requestStickChange(final ClassPPT classPPT) {
        int topsign = classPPT.getTopsign() == 0 ? 1 : 0;
        ApiClients.builder()
                .converter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return JsonParser.getInstance().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .baseUrl("https://courseapi.example/").create(CourseApi.class)
                .setFileTop(course.id, classPPT.getAid() + "", topsign, parentFolder == null ? "0" : parentFolder
                        .getAid
                                () + "")
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            //移除后更新Adapter
                            handleTopResult(resource, classPPT);
                            loadingView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Moves sourcePpt, not the ppt argument, out of the current folder ("0" at the root) into ppt,
     * which is the folder the picker returned. Success goes to handleMoveResult, which broadcasts
     * the change instead of editing the lists here.
     */
    private void requestMove(final ClassPPT ppt) {
        ApiClients.builder()
                .converter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return JsonParser.getInstance().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .baseUrl("https://courseapi.example/").create(CourseApi.class)
                .movePptFiles(sourcePpt.getAid() + "", parentFolder == null ? "0" : parentFolder
                        .getAid() + "", ppt
                        .getAid() + "", course.id)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            handleMoveResult(resource, ppt);
                            loadingView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Opens a new instance of this fragment for the folder through the fragment host, carrying
     * over course, class, openMode, selectMode and showToolBar so that the child behaves like the
     * parent.
     */
    private void openSubFolder(ClassPPT classPPT) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", classPPT);
        bundle.putParcelable("course", course);
        bundle.putParcelable("clazz", clazz);
        bundle.putInt("openMode", openMode);
        bundle.putInt("selectMode", selectMode);
        bundle.putInt("showToolBar", showToolBar);
        CoursePptListFragment instance = new CoursePptListFragment();
        instance.setArguments(bundle);
        getFragmentHost().startFragment(instance, false);
    }

    // 文件夹进入下一级，教案打开笔记，其余按extraInfo中的url打开网页
    private void openItem(ClassPPT classPPT) {
        if (classPPT == null) {
            return;
        }
        // Type 4 items open as a sub-folder and type 5 items as a teach plan in the note viewer.
        if (classPPT.getType() == 4) {
            openSubFolder(classPPT);
        } else if (classPPT.getType() == 5) {
            openTeachPlan(classPPT);
        } else {
            JSONObject jsonObject = null;
            try {
                // Empty extraInfo leaves jsonObject null, so nothing opens; malformed JSON is
                // printed and also opens nothing. A missing url key gives an empty url from
                // optString.
                if (!StringUtils3.isEmpty(classPPT.getExtraInfo())) {
                    jsonObject = new JSONObject(classPPT.getExtraInfo());
                }
                if (jsonObject != null) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(jsonObject.optString("url"));
                    params.setUseClientTool(2);
                    Intent intent = new Intent(hostContext, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the note viewer for the plan, passing its aid as a string teachPlanId together with
     * the course id, mirror flag, name and role; the class id goes along only when clazz is set.
     */
    private void openTeachPlan(ClassPPT classPPT) {
        long aid = classPPT.getAid();
        Intent intent = new Intent(hostContext, ShowNoteActivity.class);
        intent.putExtra("courseId", course.id);
        intent.putExtra("isMirror", course.isMirror);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName", course.name);
        intent.putExtra("role", course.role);
        intent.putExtra("teachPlanId", "" + aid);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_TEACH_PLAN);
        intent.putExtra("list_tools", new int[]{
                OperationRepository.TOOL_BOLD,
                OperationRepository.TOOL_ITALIC,
                OperationRepository.TOOL_UNDERLINE,
                OperationRepository.TOOL_STRIKETHROUGH,
                OperationRepository.TOOL_FONT_SIZE,
                OperationRepository.TOOL_FONT_COLOR,
                OperationRepository.TOOL_ALIGN,
                OperationRepository.TOOL_LIST,
                OperationRepository.TOOL_INDENT,
                OperationRepository.TOOL_LINK,
                OperationRepository.TOOL_IMAGE,
                OperationRepository.TOOL_VIDEO,
                OperationRepository.TOOL_AUDIO,
                OperationRepository.TOOL_ATTACHMENT,
                OperationRepository.TOOL_VOICE_INPUT,
                OperationRepository.TOOL_TABLE,
                OperationRepository.TOOL_FORMULA,
                OperationRepository.TOOL_DIVIDER,
                OperationRepository.TOOL_QUOTE,
                OperationRepository.TOOL_UNDO,
                OperationRepository.TOOL_REDO});
        startActivityForResult(intent, REQUEST_SHOW_NOTE);
    }

    /**
     * The preview URL gets 1 as its second argument when openMode is single select and 0
     * otherwise.
     */
    private void openWebPreview(ClassPPT classPPT) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.getPptPreviewUrl(classPPT.getAid(), openMode == OPEN_MODE_SINGLE_SELECT ? 1 : 0));
        params.setUseClientTool(2);
        Intent intent = new Intent(hostContext, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Called from the confirm button of the delete dialog. Type 4 goes to requestFolderRename and
     * every other type to requestFolderEdit; both send the aid to deleteCPlansById and finish in
     * handleDeleteResult.
     */
    private void requestFolderOpen(ClassPPT classPPT) {
        if (classPPT.getType() == 4) {
            requestFolderRename(classPPT);
        } else {
            requestFolderEdit(classPPT);
        }
    }

    /**
     * Opens the folder screen in mode 1 with the item as editItem; requestTaskSync copies the
     * returned title and shareType into allList.
     */
    private void openEditFolder(ClassPPT classPPT) {
        Intent intent = new Intent(getContext(), CreatePptFolderActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("course", (Parcelable) CourseUtils.copyCourseBasic(course));
        intent.putExtra("editItem", classPPT);
        intent.putExtra("folder", parentFolder);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * Called from initView and after each selection change. With showToolBar 1 the toolbar is
     * hidden. In multi select the right action shows the count, so 3 picked items give 确定(3), and
     * it is hidden when nothing is picked; in the other modes it shows the plus icon.
     */
    public void refreshToolBar() {
        if (showToolBar == 1) {
            toolBar.setVisibility(View.GONE);
        } else {
            toolBar.setVisibility(View.VISIBLE);
            toolBar.getRightAction().setVisibility(View.VISIBLE);
            if (openMode == OPEN_MODE_MULTI_SELECT) {
                if (selectedList != null && !selectedList.isEmpty()) {
                    toolBar.getRightAction().setText("确定(" + selectedList.size() + ")");
                    toolBar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
                } else {
                    toolBar.getRightAction().setVisibility(View.GONE);
                }
            } else {
                toolBar.getRightAction().setActionIcon(toolBar.getIconPlus());
            }
        }
    }

    /**
     * The option titles here have to equal the strings openUploadPicker compares against, since
     * the choice is matched by text.
     */
    private List<BottomItem> buildUploadOptions() {
        List<BottomItem> items = new ArrayList<>();
        BottomItem item1 = new BottomItem();
        item1.setTitle(getResources().getString(R.string.choose_from_cloud));
        items.add(item1);

        BottomItem item2 = new BottomItem();
        item2.setTitle(getResources().getString(R.string.cloud_pc_upload));
        items.add(item2);

        BottomItem item3 = new BottomItem();
        item3.setTitle(getResources().getString(R.string.course_teach_res_lib));
        items.add(item3);

        return items;
    }

    /**
     * Limits the cloud picker to ppt, pptx and pptm files, up to MAX_SELECT_COUNT, with folders
     * enabled and no subscribed types. The service is looked up through ARouter.
     */
    private void chooseFromCloud() {
        List<String> exps = new ArrayList<>();
        exps.add("ppt");
        exps.add("pptx");
        exps.add("pptm");
        CloudSelectRules rule = new CloudSelectRules();
        rule.setMaxCount(MAX_SELECT_COUNT);
        rule.setTitleClickAble(1);
        rule.setFolderEnable(1);
        rule.setSupportExp(exps);
        rule.setSubscribeSupportExp(new ArrayList<String>());
        IDalneTiaService aService = ARouter.getInstance().navigation(IDalneTiaService.class);
        // Every selected object is cast to DalneTiaFile1, and a null result does nothing.
        aService.selectFiles(this, rule).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects != null) {
                    List<DalneTiaFile1> list = new ArrayList<>();
                    for (Object object : objects) {
                        list.add((DalneTiaFile1) object);
                    }
                    addCloudFiles(list);
                }
            }
        });
    }

    /**
     * Skipped while a load is running. The footer shows only when the data rows outnumber the
     * visible span, that is when count minus footers minus headers minus 1 is greater than last
     * visible minus first visible, and some row is visible. Example: 25 items with 1 footer and no
     * header give 23; with rows 0 to 9 visible, 23 > 9, so the footer shows.
     */
    private void updateLoadMoreState() {
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int endPosition = layoutManager.findLastVisibleItemPosition();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int footerCount = recyclerView.getFooterCount();
            int headerCount = recyclerView.getHeaderCount();
            if ((recyclerView.getAdapter().getItemCount() - footerCount - headerCount - 1) > (endPosition - firstPosition) && endPosition != -1) {
                loadMoreFooter.showFooter();
            } else {
                loadMoreFooter.hideFooter();
            }
        }
    }

    /**
     * pendingAction has to be set before this call: startTaskEdit uses 1 with an item, and the
     * empty-state link uses 0 with null.
     */
    private void selectFolder(ClassPPT ppt) {
        openUploadPicker(ppt);
    }

    /**
     * For ACTION_UPLOAD the files go as JSON to getPptSameNameCount for the current folder. Result
     * 1 uploads without overwrite, 2 or 3 asks the user through handleBatchResult, and any other
     * result shows the error. Any other pendingAction takes the update path through
     * uploadCloudFiles.
     */
    private void addCloudFiles(List<DalneTiaFile1> pdfs) {
        if (pendingAction == ACTION_UPLOAD) {
            String pptFiles = JsonParser.getInstance().toJson(pdfs);
            ApiClients.builder()
                    .converter(new ResponseConverter<CourseBaseResponse>() {
                        @Override
                        public CourseBaseResponse convert(ResponseBody body) throws IOException {
                            String json = body.string();
                            return JsonParser.getInstance().fromJson(json, CourseBaseResponse.class);
                        }
                    })
                    .baseUrl("https://courseapi.example/").create(CourseApi.class)
                    .getPptSameNameCount(course.id, pptFiles, parentFolder == null ? "0" : parentFolder.getAid() + "")
                    .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (resource.isSuccess()) {
                                if (resource.data.getResult() == 1) {
                                    uploadFiles(pdfs, false);
                                } else if (resource.data.getResult() == 2 || resource
                                        .data.getResult() == 3) {
                                    if (resource.data != null) {
                                        handleBatchResult(resource, pdfs);
                                    }
                                } else {
                                    if (resource.data != null) {
                                        ToastUtils2.showToast(getContext(), resource.data.getErrorMsg());
                                    }
                                }
                                loadingView.setVisibility(View.GONE);
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            uploadCloudFiles(pdfs);
        }
    }

    /**
     * For result 3 the confirm button reads 添加 and uploads without overwrite, while cancel does
     * nothing. For result 2 it reads 更新 and overwrites, while cancel still uploads without
     * overwrite. The server message is the dialog text.
     */
    private void handleBatchResult(final Resource2<CourseBaseResponse> resource, final List<DalneTiaFile1> pdfs) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        String tips1 = resource.data.getResult() == 3 ? "添加" : "更新";
        dialog.setMessageText(resource.data.getMsg())
                .setConfirmButton(tips1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (resource.data.getResult() == 3) {
                            uploadFiles(pdfs, false);
                        } else {
                            uploadFiles(pdfs, true);
                        }
                    }
                })
                .setCancelButton(com.fanzhou.R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (resource.data.getResult() != 3) {
                            uploadFiles(pdfs, false);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Creates items from the files in the current folder, using the class id ("" when none) and
     * the account fid; overwrite sends "1", otherwise an empty string. On result 1 a ClassPptPair
     * for this folder is posted, and updateList in each registered instance decides whether to
     * reload.
     */
    private void uploadFiles(final List<DalneTiaFile1> pdfs, boolean overwrite) {
        String pptFiles = JsonParser.getInstance().toJson(pdfs);
        ApiClients.builder()
                .converter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return JsonParser.getInstance().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .baseUrl("https://courseapi.example/").create(CourseApi.class)
                .createPpt(course.id, clazz == null ? "" : clazz.id, pptFiles, AccountManager.getInstance().getAccount
                        ().getFid(), overwrite ? "1" : "", parentFolder == null ? "0" : parentFolder.getAid() + "")
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            if (resource.data.getResult() == 1) {
                                EventBus.getDefault().post(new ClassPptPair(parentFolder));
                            } else {
                                if (resource.data != null) {
                                    ToastUtils2.showToast(getContext(), resource.data.getErrorMsg());
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Returns the field itself, not a copy, so callers see later changes.
     */
    public List<ClassPPT> getSelectedList() {
        return selectedList;
    }

    //对title进行更新
    private void updateTaskTitle(ClassPPT task) {
        // allList holds the same objects that handleTaskPage put into topList and normalList, so
        // the new title shows there as well; only the first aid match is changed.
        for (ClassPPT classPPT : allList) {
            if (classPPT.getAid() == task.getAid()) {
                classPPT.setTitle(task.getTitle());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The item is removed from allList, normalList and topList by aid.
     */
    private void handleDeleteResult(Resource2<CourseBaseResponse> resource,
                                    ClassPPT classPPT) {
        // Only result 1 changes the lists: each list drops its first aid match, then the adapter
        // and the empty state refresh. Other results show the server error.
        if (resource.data.getResult() == 1) {
            if (classPPT != null) {
                for (Iterator<ClassPPT> iterator = topList.iterator(); iterator.hasNext(); ) {
                    ClassPPT ppt = iterator.next();
                    if (ppt.getAid() == classPPT.getAid()) {
                        iterator.remove();
                        break;
                    }
                }
            }
            if (classPPT != null) {
                for (Iterator<ClassPPT> iterator = allList.iterator(); iterator.hasNext(); ) {
                    ClassPPT ppt = iterator.next();
                    if (ppt.getAid() == classPPT.getAid()) {
                        iterator.remove();
                        break;
                    }
                }
            }
            if (classPPT != null) {
                for (Iterator<ClassPPT> iterator = normalList.iterator(); iterator.hasNext(); ) {
                    ClassPPT ppt = iterator.next();
                    if (ppt.getAid() == classPPT.getAid()) {
                        iterator.remove();
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            refreshEmptyState();
        } else {
            ToastUtils2.showToast(getContext(), resource.data.getErrorMsg
                    ());
        }
    }

    /**
     * Posts the current folder and the target folder as a pair, so each instance can compare them
     * with its own folder in updateList; on success the server message is shown.
     */
    private void handleMoveResult(Resource2<CourseBaseResponse> resource,
                                  ClassPPT classPPT) {
        if (resource.data.getResult() == 1) {
            EventBus.getDefault().post(new ClassPptPair(parentFolder, classPPT));
            ToastUtils2.showToast(getContext(), resource.data.getMsg
                    ());
        } else {
            ToastUtils2.showToast(getContext(), resource.data.getErrorMsg
                    ());
        }
    }

    /**
     * On result 1 the item leaves its current list by aid, gets the opposite topsign, is inserted
     * at the head of the other list, and allList is rebuilt. Example: an unpinned item with aid 7
     * is removed from normalList, set to topsign 1 and placed at topList index 0, so it now shows
     * first.
     */
    private void handleTopResult(Resource2<CourseBaseResponse> resource,
                                 ClassPPT classPPT) {
        if (resource.data.getResult() == 1) {
            if (classPPT != null) {
                if (classPPT.getTopsign() == 1) {
                    for (Iterator<ClassPPT> iterator = topList.iterator(); iterator.hasNext(); ) {
                        ClassPPT ppt = iterator.next();
                        if (ppt.getAid() == classPPT.getAid()) {
                            iterator.remove();
                            break;
                        }
                    }
                } else {
                    for (Iterator<ClassPPT> iterator = normalList.iterator(); iterator.hasNext(); ) {
                        ClassPPT ppt = iterator.next();
                        if (ppt.getAid() == classPPT.getAid()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }

            // topsign still holds the old value here; it is flipped only now, after the removal
            // above has used it.
            if (classPPT.getTopsign() == 0) {
                classPPT.setTopsign(1);
                topList.add(0, classPPT);
            } else {
                classPPT.setTopsign(0);
                normalList.add(0, classPPT);
            }
            // Rebuilding from topList then normalList keeps pinned items first in the adapter.
            allList.clear();
            allList.addAll(topList);
            allList.addAll(normalList);
            adapter.notifyDataSetChanged();
            refreshEmptyState();
        } else {
            ToastUtils2.showToast(getContext(), resource.data.getErrorMsg
                    ());
        }
    }

    /**
     * Marks the next cloud selection as an update of this item: pendingAction becomes 1, and
     * openUploadPicker stores the item as pendingPpt.
     */
    private void startTaskEdit(ClassPPT classPPT) {
        pendingAction = 1;
        selectFolder(classPPT);
    }

    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        // In normal mode the right action opens the add menu; in either select mode it returns
        // selectedList with RESULT_OK and finishes the activity. The left action acts as back.
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == toolBar.getRightAction()) {
                if (openMode == OPEN_MODE_NORMAL) {
                    showToolbarActionMenu();
                } else if (openMode == OPEN_MODE_SINGLE_SELECT || openMode == OPEN_MODE_MULTI_SELECT) {
                    Intent intent = new Intent();
                    // The cast holds because selectedList is created as an ArrayList and is never
                    // reassigned.
                    intent.putParcelableArrayListExtra("selectList", (ArrayList<? extends Parcelable>) selectedList);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (view == toolBar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Depends only on openMode; selectMode only decides checkbox behavior inside a select mode.
     */
    public boolean isSelectMode() {
        return openMode == OPEN_MODE_MULTI_SELECT || openMode == OPEN_MODE_SINGLE_SELECT;
    }

    /**
     * With no items, the add phrase inside the empty text is colored blue at its own position: a
     * phrase starting at 10 with length 4 is colored from 10 to 14. In select mode the image shows
     * instead of the text, and a CoursePreparationListActivity host is told there is no data; with
     * items it is told there is. The footer state is rechecked last.
     */
    public void refreshEmptyState() {
        if (allList.isEmpty()) {
            String emptyTips = getResources().getString(R.string.course_no_ppt_activity);
            String addTips = getResources().getString(R.string.course_no_ppt_activity_add);
            SpannableString spannableString = new SpannableString(emptyTips);
            int startIndex = emptyTips.indexOf(addTips);
            int stopIndex = addTips.length() + startIndex;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF0099FF);
            spannableString.setSpan(colorSpan, startIndex, stopIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            showEmpty.setText(spannableString);
            showEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets pendingAction so that tapping the empty text creates new items rather
                    // than updating an earlier pendingPpt.
                    pendingAction = 0;
                    selectFolder(null);
                }
            });
            if (isSelectMode()) {
                ivEmpty.setVisibility(View.VISIBLE);
                showEmpty.setVisibility(View.GONE);
                if (getActivity() instanceof CoursePreparationListActivity) {
                    ((CoursePreparationListActivity) getActivity()).setHasData(false);
                }
            } else {
                ivEmpty.setVisibility(View.GONE);
                showEmpty.setVisibility(View.VISIBLE);
            }
        } else {
            ivEmpty.setVisibility(View.GONE);
            showEmpty.setVisibility(View.GONE);
            if (getActivity() instanceof CoursePreparationListActivity) {
                ((CoursePreparationListActivity) getActivity()).setHasData(true);
            }
        }
        updateLoadMoreState();
    }

    /**
     * Registers messageReceiver with the host when the host is a MessageBus; onDestroyView removes
     * it again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof MessageBus) {
            ((MessageBus) getActivity()).addMessageReceiver(messageReceiver);
        }
    }

    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int state, Bundle bundle) {
            switch (state) {
                // 云盘选择文件的结果
                case 14720:
                    if (bundle != null) {
                        String result = bundle.getString("value");
                        ArrayList<DalneTiaFile1> pdfs = DalneTiaUtils.parseDalneTiaFileList(result, AccountManager.getInstance().getAccount());
                        if (pdfs != null) {
                            //需要再次对文件进行处理
                            filterOversizedPpts(pdfs);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Drops files larger than 200 * 1024 * 1024 = 209,715,200 bytes; a size that does not parse is
     * printed and the file kept. Example: a size of 314572800 is over the limit and is removed.
     * addCloudFiles runs even if every file was removed, and a toast follows when at least one was
     * dropped.
     */
    private void filterOversizedPpts(ArrayList<DalneTiaFile1> pdfs) {
        Iterator<DalneTiaFile1> iterator = pdfs.iterator();
        int count = 0;
        while (iterator.hasNext()) {
            DalneTiaFile1 next = iterator.next();
            String size = next.getSize();
            try {
                long aLong = Long.parseLong(size);
                if (aLong > 200 * 1024 * 1024) {
                    iterator.remove();
                    count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addCloudFiles(pdfs);
        if (count > 0) {
            ToastUtils2.showToast(getActivity(), "部分PPT大于200M，无法打开");
        }
    }

    /**
     * Pairs with onActivityCreated so that the host stops calling this fragment once its views are
     * gone.
     */
    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MessageBus && messageReceiver != null) {
            ((MessageBus) getActivity()).removeMessageReceiver(messageReceiver);
        }
        super.onDestroyView();
    }

    /**
     * REQUEST_REFRESH reloads from page 1, while rename, folder create and folder edit change the
     * local lists without a reload. The move result is checked in a separate if and hands the
     * chosen folder to requestMove.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                loadTasks(true, pageNo = FIRST_PAGE);
            }
        } else if (requestCode == REQUEST_RENAME_TASK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClassPPT task = data.getParcelableExtra("task");
                if (task != null) {
                    updateTaskTitle(task);
                }
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClassPPT folder = data.getParcelableExtra("folder");
                if (folder != null) {
                    // A new folder is put at the top of allList and of normalList.
                    allList.add(0, folder);
                    // normalList gets the folder too, so a later pin change or batch edit includes
                    // it.
                    normalList.add(0, folder);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClassPPT folder = data.getParcelableExtra("folder");
                if (folder != null) {
                    requestTaskSync(folder);
                }
            }
        }
        if (requestCode == REQUEST_MOVE_FOLDER && resultCode == Activity.RESULT_OK && data != null) {
            ClassPPT item = data.getParcelableExtra("folder");
            requestMove(item);
        }
    }

    /**
     * Copies title and shareType from the edited folder onto the first allList item with the same
     * aid, then redraws.
     */
    private void requestTaskSync(ClassPPT folder) {
        for (ClassPPT classPPT : allList) {
            if (classPPT.getAid() == folder.getAid()) {
                classPPT.setTitle(folder.getTitle());
                classPPT.setShareType(folder.getShareType());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Registers on EventBus here and unregisters in onDestroy, so updateList keeps receiving
     * events for as long as the fragment exists.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        hostContext = context;
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Without a container no view is made. The arguments are read before initView, which
        // depends on parentFolder, openMode and selectMode. The first load passes isReload false
        // so that the loading view shows.
        if (container == null) {
            return null;
        }
        // The ViewModel is scoped to this fragment and is used only by requestDelete.
        viewModel = ViewModelProviders.of(this).get(CoursePptViewModel.class);
        Bundle arguments = getArguments();
        clazz = arguments.getParcelable("clazz");
        course = arguments.getParcelable("course");
        selectMode = arguments.getInt("selectMode", SELECT_MODE_NORMAL);
        showToolBar = arguments.getInt("showToolBar", 0);
        parentFolder = arguments.getParcelable("folder");
        openMode = arguments.getInt("openMode", OPEN_MODE_NORMAL);
        View view = inflater.inflate(R.layout.class_ppt_task_list, null);
        initView(view);
        loadTasks(false, pageNo);
        // The returned view is the swipe-back wrapper, and a swipe back calls the activity's back
        // handling.
        swipeLayout = new SwipeBackLayout(getContext());
        swipeLayout.setup();

        swipeLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeLayout.wrap(view);
    }

    /**
     * Only SELECT_MODE_MULTI turns on the adapter's select mode, and any other value turns it off;
     * both paths redraw every row.
     */
    public void setSelectMode(int selectMode) {
        if (selectMode == SELECT_MODE_MULTI) {
            adapter.setSelectMode(true);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * removeAllStickyEvents clears every sticky event on the default bus, not only the
     * ClassPptListEvent posted by openEditAllTask.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Ignored when the fragment is not added. The page is stored before the request so that
     * handleTaskPage knows whether it is the first page. Select mode loads classroom plans of type
     * 2 for the account; otherwise the current folder's file list is loaded.
     */
    public void loadTasks(boolean isReload, int pageNo) {
        if (!isAdded()) {
            return;
        }
        this.pageNo = pageNo;
        if (isSelectMode()) {
            loadTasksPaged(isReload, pageNo, 2);
        } else {
            loadTasksFromNetwork(isReload, pageNo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 当前文件夹或根目录涉及的内容变化时重新加载第一页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(ClassPptPair event) {
        // pageNo is reset only when the event leads to a reload.
        if (parentFolder == null) {
            // At the root, every ClassPptPair reloads page 1.
            loadTasks(true, pageNo = FIRST_PAGE);
        } else if (event.getFirst() != null) {
            // In a folder a non-null first folder decides alone, and the second is checked only
            // when the first is null.
            if (event.getFirst().getAid() == parentFolder.getAid()) {
                loadTasks(true, pageNo = FIRST_PAGE);
            }
        } else if (event.getSecond() != null && event.getSecond().getAid() == parentFolder.getAid()) {
            loadTasks(true, pageNo = FIRST_PAGE);
        }
    }

    /**
     * Requests 100 items per page for the course, the class ("" when none) and the folder ("0" at
     * the root). While loading, the overlay is hidden on reloads and shown on a first load. Result
     * 1 goes to handleTaskPage. On error the refresh stops and load-more is finished with the same
     * (false, true) pair used when pages remain, so scrolling can trigger it again.
     */
    private void loadTasksFromNetwork(final boolean isReload, final int pageNo) {
        ApiClients.builder()
                .converter(new ResponseConverter<ClassTaskData>() {
                    @Override
                    public ClassTaskData convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return JsonParser.getInstance().fromJson(json, ClassTaskData.class);
                    }
                })
                .baseUrl("https://courseapi.example/").create(CourseApi.class)
                .getPptFileList(course.id, clazz == null ? "" : clazz.id, pageNo, 100, parentFolder == null ? "0" : parentFolder.getAid() + "", 1)
                .observe(this, new Observer<Resource2<ClassTaskData>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ClassTaskData> resource) {
                        if (resource.isLoading()) {
                            if (isReload) {
                                loadingView.setVisibility(View.GONE);
                            } else {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        } else if (resource.isSuccess()) {
                            if (resource.data.getResult() == 1) {
                                handleTaskPage(resource);
                            } else {
                                if (resource.data != null) {
                                    ToastUtils2.showToast(getContext(), resource.data.getErrorMsg());
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            refreshLayout.finishRefresh();
                            recyclerView.loadMoreFinish(false, true);
                            loadMoreFooter.loadFinish(false, true);
                        }
                    }
                });

    }

    /**
     * Used in select mode: calls getClassroomPlans with the account puid and the given type,
     * without parentFolder, and handles the result exactly like loadTasksFromNetwork.
     */
    private void loadTasksPaged(boolean isReload, int pageNo, int type) {
        ApiClients.builder()
                .converter(new ResponseConverter<ClassTaskData>() {
                    @Override
                    public ClassTaskData convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return JsonParser.getInstance().fromJson(json, ClassTaskData.class);
                    }
                })
                .baseUrl("https://courseapi.example/").create(CourseApi.class)
                .getClassroomPlans(course.id, clazz == null ? "" : clazz.id, AccountManager.getInstance().getAccount().getPuid(), pageNo, 100, type)
                .observe(this, new Observer<Resource2<ClassTaskData>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ClassTaskData> resource) {
                        if (resource.isLoading()) {
                            if (isReload) {
                                loadingView.setVisibility(View.GONE);
                            } else {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        } else if (resource.isSuccess()) {
                            if (resource.data.getResult() == 1) {
                                handleTaskPage(resource);
                            } else {
                                if (resource.data != null) {
                                    ToastUtils2.showToast(getContext(), resource.data.getErrorMsg());
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            refreshLayout.finishRefresh();
                            recyclerView.loadMoreFinish(false, true);
                            loadMoreFooter.loadFinish(false, true);
                        }
                    }
                });
    }

    /**
     * Uses the field pageNo set by loadTasks. The first page clears all three lists and stops the
     * refresh. When pageNo is at least totalCount, load-more ends; otherwise pageNo moves on by
     * one. Example: pageNo 1 with totalCount 3 makes pageNo 2 and keeps loading open, and at
     * pageNo 3 it ends. Each item goes to topList or normalList by topsign, while allList gets the
     * page in server order.
     */
    private void handleTaskPage(Resource2<ClassTaskData> resource) {
        if (resource.data.getResult() == 1) {
            ClassTaskData data = resource.data;
            if (pageNo == FIRST_PAGE) {
                normalList.clear();
                topList.clear();
                allList.clear();
                refreshLayout.finishRefresh();
            }
            if (pageNo >= data.getData().getTotalCount()) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.loadFinish(false, false);
            } else {
                pageNo++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.loadFinish(false, true);
            }
            if (data != null && data.getData() != null) {
                List<ClassPPT> list = data.getData().getList();
                if (list != null) {
                    for (ClassPPT classPPT : list) {
                        if (classPPT.getTopsign() == 1) {
                            topList.add(classPPT);
                        } else {
                            normalList.add(classPPT);
                        }
                    }
                }
                if (list != null) {
                    allList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
            refreshEmptyState();
        } else {
            ToastUtils2.showToast(getContext(), resource.data.getErrorMsg());
        }
    }

    /**
     * Stores the target item for the update path (null for new uploads) and shows three options
     * anchored to the toolbar. Cloud selection goes to chooseFromCloud, the PC upload option opens
     * the teach-resource page, and the resource-library option opens the course search page.
     * Cancel does nothing.
     */
    public void openUploadPicker(ClassPPT ppt) {
        pendingPpt = ppt;
        PelteMexPopup popup = new PelteMexPopup();
        popup.initView(getContext(), buildUploadOptions(), "", false);
        popup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option) {
                if (StringUtils3.isEqual(option, getResources().getString(R.string.choose_from_cloud))) {
                    chooseFromCloud();
                } else if (StringUtils3.isEqual(option, getResources().getString(R.string.cloud_pc_upload))) {
                    openTeachResourceLib();
                } else if (StringUtils3.isEqual(option, getResources().getString(R.string.course_teach_res_lib))) {
                    openCourseWebPage();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        popup.show(toolBar);
    }

    /**
     * A type 4 item with children gets a prompt that includes its child count instead of the
     * default text. Confirming goes to requestFolderOpen; cancel only closes the dialog.
     */
    public void confirmDelete(final ClassPPT classPPT) {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        String deleteTips = getResources().getString(R.string.delete_ppt);
        if (classPPT.getType() == 4 && classPPT.getChildFileNum() > 0) {
            deleteTips = "该文件夹下有" + classPPT.getChildFileNum() + "个文件，是否全部删除？";
        }
        customerDialog.setMessageText(deleteTips)
                .setConfirmButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestFolderOpen(classPPT);
                    }
                })
                .setCancelButton(com.fanzhou.R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    /**
     * Shows the server message; only the update button passes the files on to saveCloudFiles.
     */
    private void confirmUpdate(String msg, final List<DalneTiaFile1> pdfs) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessageText(msg)
                .setConfirmButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveCloudFiles(pdfs);
                    }
                })
                .setCancelButton(com.fanzhou.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Sends the files to updatePpt for pendingPpt; on result 1 it shows the server message and
     * reloads page 1, and other results show the server error.
     */
    private void saveCloudFiles(List<DalneTiaFile1> pdfs) {
        String pptFiles = JsonParser.getInstance().toJson(pdfs);
        ApiClients.builder()
                .converter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return JsonParser.getInstance().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .baseUrl("https://courseapi.example/").create(CourseApi.class)
                .updatePpt(pendingPpt.getAid() + "", pptFiles)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            if (resource.data.getResult() == 1) {
                                if (resource.data != null) {
                                    ToastUtils2.showToast(getContext(), resource.data.getMsg());
                                    loadTasks(true, 1);
                                }
                            } else {
                                if (resource.data != null) {
                                    ToastUtils2.showToast(getContext(), resource.data.getErrorMsg());
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * First step of the update path: checkPptInfo for pendingPpt and the files. On result 1 the
     * user confirms through confirmUpdate before saveCloudFiles runs, and other results show the
     * server error.
     */
    private void uploadCloudFiles(List<DalneTiaFile1> pdfs) {
        String pptFiles = JsonParser.getInstance().toJson(pdfs);
        ApiClients.builder()
                .converter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return JsonParser.getInstance().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .baseUrl("https://courseapi.example/").create(CourseApi.class)
                .checkPptInfo(pendingPpt.getAid() + "", pptFiles)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            if (resource.data.getResult() == 1) {
                                if (resource.data != null) {
                                    confirmUpdate(resource.data.getMsg(), pdfs);
                                }
                            } else {
                                if (resource.data != null) {
                                    ToastUtils2.showToast(getContext(), resource.data.getErrorMsg());
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

}
