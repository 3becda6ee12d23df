package app.course.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import app.clazz.manage.CourseListFragment;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.resource.table.CourseResourceCache;
import app.base.BaseFragment;
import app.search.ui.FragmentIntents;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.resource.CourseFolderCreatorActivity;
import com.elnoren.mobile.resource.CourseListEditorActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.RvResCourseAdapter;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.fanzhou.loader.Result;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import json.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourceSearchFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener {
    public CourseResourceCache cache;
    public SwipeRecyclerView listView;
    public RvResCourseAdapter adapter;
    public View waitView;
    public Button backButton;
    public TextView tipView;
    public int mode;
    public Handler handler = new android.os.Handler();
    public List<Resource> displayResources;
    public List<Resource> allResources = new ArrayList<>();
    public ResourceLauncher moveState = new ResourceLauncher();
    public volatile String keyword;
    public Resource currentFolder = null;
    public boolean filterCourse;
    public KeywordListener keywordListener;

    public interface KeywordListener {
        void onKeywordSelected(String keyword);
    }

    public ResourceManager.ResourcesLoadListener resourcesLoadListener = new ResourceManager.ResourcesLoadListener() {

        @Override
        public void onLoaded(List<Resource> resources) {
            if (isFinishing()) {
                return;
            }
            waitView.setVisibility(View.GONE);
            allResources.clear();
            // The list passed to this callback is replaced by the manager's flat list, so nested
            // resources are searchable too.
            resources = ResourceManager.getInstance().getFlatResources();
            // In mode 26929 only course resources are kept, as filterCourses decides; other modes
            // keep every flat resource.
            if (mode == 26929) {
                List<Resource> list = new ArrayList<>();
                list.addAll(resources);
                List<Resource> notSuperCourses = filterCourses(list);
                allResources.addAll(notSuperCourses);
            } else {
                allResources.addAll(resources);
            }
            adapter.notifyDataSetChanged();
            currentFolder = ResourceManager.getInstance().getRootFolder3();
            if (allResources.isEmpty()) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(getResources().getString(R.string.common_no_search_result));
            } else if (keyword != null) {
                filterResources();
            }
        }

        @Override
        public void onStart() {
            if (isFinishing()) {
                return;
            }
            waitView.setVisibility(View.VISIBLE);
        }
    };
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            Resource resource = adapter.getItem(position);
            // These cataid checks compare the string values of getCataid and the literal.
            if (StringUtils3.isEqual(resource.getCataid(), "100000027")) return;
            boolean isFolder = StringUtils3.isEqual(resource.getCataid(), "100000017");
            // The order of items added here fixes the menu positions handled in
            // menuItemClickListener: for folders 0 is edit and 1 is delete; for others 0 is stick
            // or unstick, 1 is move and 2 is delete.
            if (isFolder) {
                rightMenu.addMenuItem(buildMenuItem(getResources().getString(com.elnoren.mobile.R.string.common_Edit),
                        getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(buildMenuItem(getResources().getString(com.elnoren.mobile.R.string.common_delete),
                        getResources().getColor(R.color.common_delete)));
            } else {
                if (resource.getTopsign() == 0) {
                    rightMenu.addMenuItem(buildMenuItem(getResources().getString(com.elnoren.mobile.R.string.common_stick),
                            getResources().getColor(com.elnoren.mobile.R.color.common_stick)));
                } else {
                    rightMenu.addMenuItem(buildMenuItem(getResources().getString(com.elnoren.mobile.R.string.common_cancel_stick),
                            getResources().getColor(com.elnoren.mobile.R.color.common_stick)));
                }
                rightMenu.addMenuItem(buildMenuItem(getResources().getString(R.string.common_move),
                        getResources().getColor(com.elnoren.mobile.R.color.common_move)));
                rightMenu.addMenuItem(buildMenuItem(getResources().getString(com.elnoren.mobile.R.string.common_delete),
                        getResources().getColor(R.color.common_delete)));
            }

        }
    };

    /**
     * 菜单点击监听。
     */
    public OnItemMenuClickListener menuItemClickListener = new
            OnItemMenuClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge bridge, int adapterPosition) {
                    Resource resource = adapter.getItem(adapterPosition);
                    int position = bridge.getPosition();// 菜单在RecyclerView的Item中的Position。
                    boolean isFolder = StringUtils3.isEqual(resource.getCataid(), "100000017");
                    if (isFolder) {
                        if (position == 0) {
                            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                                openFolderEditor(resource);
                            }
                        } else if (position == 1) {
                            confirmDelete(resource);
                        }
                    } else {
                        if (position == 0) {
                            toggleTopSign(resource);
                        } else if (position == 1) {
                            startMoveResource(resource);
                        } else if (position == 2) {
                            // The delete entry at position 2 goes through confirmDelete, which
                            // shows the confirmation dialog.
                            confirmDelete(resource);
                        }
                    }
                    // Closes the open swipe menu after any menu action.
                    listView.smoothCloseMenu();
                }
            };

    /**
     * 创建新的实例
     *
     * @return 新的实例
     */
    public static ResourceSearchFragment newInstance() {
        return new ResourceSearchFragment();
    }

    public Paint textPaint = new Paint();

    private SwipeMenuItem buildMenuItem(String title, int color) {
        textPaint.setTextSize(DisplayUtils.spToPx(getContext(), 16.0F));
        // The menu width is the title's measured width at 16sp plus 24dp of padding, so long
        // titles are not clipped.
        int width = ((int) textPaint.measureText(title)) + DisplayUtils.dpToPx(getContext(), 24.0F);
        return new SwipeMenuItem(getContext()).setBackgroundColor(color)
                .setText(title).
                setTextColor(Color.WHITE).setTextSize(16).setWidth(width).setHeight(Color.WHITE);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView()
                .getWindowToken(), 0);
    }

    /**
     * Instantiates a new instance.
     *
     * @param args the arguments passed to the fragment
     * @return 新的实例
     */
    public static ResourceSearchFragment newInstance(Bundle args) {
        ResourceSearchFragment fragment = new ResourceSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These listeners are registered on attach and removed in onDestroy, so the singleton
        // manager does not hold this fragment afterwards.
        ResourceManager.getInstance().addStartListener(resourcesLoadListener);
        ResourceManager.getInstance().addChangeListener(resourceChangeListener);
        cache = new CourseResourceCache(getActivity());
    }

    @Override
    public void onDestroy() {
        ResourceManager.getInstance().removeStartListener(resourcesLoadListener);
        ResourceManager.getInstance().removeChangeListener(resourceChangeListener);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        hideKeyboard();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is reused when it already exists and is detached from its old parent before
        // being returned. Otherwise adding it again would fail because a view can have only one
        // parent.
        View view = getView();
        // Expects a "mode" argument; a missing argument or mode fails the unboxing cast.
        mode = (int) getArguments().get("mode");
        filterCourse = getArguments().getBoolean("filterCourse", false);
        if (view == null) {
            view = inflater.inflate(com.elnoren.mobile.R.layout.my_course_data_search, container, false);
            initViews(view);//初始化视图
            setupRecyclerView();
            loadCourses();
        }

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initViews(View view) {
        view.findViewById(com.elnoren.mobile.R.id.headerBar).setVisibility(View.GONE);
        waitView = view.findViewById(com.elnoren.mobile.R.id.pbWait);
        waitView.setVisibility(View.GONE);
        listView = view.findViewById(com.elnoren.mobile.R.id.listView);
        backButton = view.findViewById(com.elnoren.mobile.R.id.btnBack);
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        tipView = view.findViewById(R.id.tvTip);
        tipView.setVisibility(View.GONE);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // Assumes onCreateView has run, because adapter is created in setupRecyclerView.
        adapter.setKeyword(this.keyword);
        if (!StringUtils3.isEmpty(keyword)) {
            filterResources();
        }
    }

    public void filterResources() {
        // Nothing is filtered before the first load fills allResources; onLoaded calls this again
        // once data exists.
        if (allResources == null || allResources.isEmpty()) return;
        tipView.setVisibility(View.GONE);
        // An empty keyword clears the results instead of showing every resource.
        if (StringUtils3.isEmpty(keyword)) {
            displayResources.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        final List<Resource> snapshot = new ArrayList<>(allResources);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Snapshot of the keyword this scan was started for; later comparisons against the
                // field detect a newer search.
                final String constKeyword = keyword;
                final List<Resource> matches = new ArrayList<>();
                for (Resource item : snapshot) {
                    // The keyword field can change while this thread runs; if it no longer matches
                    // the snapshot taken at the start, this scan stops without posting, so only
                    // the newest search updates the list.
                    if (!StringUtils3.isEqual(constKeyword, keyword)) {
                        return;
                    }
                    Object resourceInfo = ResourceClassBridge.toResourceInfo(item);
                    boolean isCourse = resourceInfo instanceof Course;
                    boolean isClass = resourceInfo instanceof Clazz;
                    boolean isFolder = resourceInfo instanceof FolderInfo;

                    String name = "";
                    if (isCourse) {
                        name = ((Course) resourceInfo).name;
                    } else if (isClass) {
                        name = ((Clazz) resourceInfo).course.name;
                    } else if (isFolder) {
                        name = ((FolderInfo) resourceInfo).getFolderName();
                    } else {
                        // Contents that are not a Course, Clazz or FolderInfo are skipped and
                        // never shown in results.
                        continue;
                    }

                    String teacherfactor = "";
                    // The teacher text is added to the searchable string only for cataid
                    // "100000002". A keyword can then match either the name or the teacher, joined
                    // by one space.
                    if (item.getCataid().equals("100000002")) {
                        if (isCourse) {
                            teacherfactor = ((Course) resourceInfo).teacherfactor;
                        } else if (isClass) {
                            teacherfactor = ((Clazz) resourceInfo).course.teacherfactor;
                        }
                    }

                    StringBuilder str = new StringBuilder("");
                    if (!StringUtils3.isEmpty(name)) {
                        str.append(name);
                    }

                    if (!StringUtils3.isEmpty(teacherfactor)) {
                        str.append(" " + teacherfactor);
                    }

                    String merged = str.toString();
                    // An item with neither name nor teacher text cannot match; the keyword is
                    // rechecked so a stale scan still stops early.
                    if (StringUtils3.isEmpty(merged)) {
                        if (!StringUtils3.isEqual(constKeyword, keyword)) {
                            return;
                        }
                        continue;
                    }

                    // Both sides are upper-cased, so the match ignores case. For example, keyword
                    // "bio" matches the name "Biology".
                    merged = merged.toUpperCase();
                    String upKeywords = constKeyword.toUpperCase();
                    if (merged.contains(upKeywords)) {
                        matches.add(item);
                    }
                }

                // Results are applied on the main thread through the handler, because
                // displayResources backs the adapter and must only change there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<Resource> folders = new ArrayList<>();
                        // Walks backwards so that removing index i does not shift the items still
                        // to be visited. Folders are pulled out and re-appended, so they end up
                        // after all other matches, in reverse of their found order.
                        for (int i = matches.size() - 1; i >= 0; --i) {
                            Resource element = matches.get(i);
                            if (StringUtils3.isEqual(element.getCataid(), "100000017")) {
                                folders.add(element);
                                matches.remove(i);
                            }
                        }
                        matches.addAll(folders);
                        displayResources.clear();
                        // filterCourses keeps only resources whose contents are a Course, so
                        // folders and classes appended above are dropped here.
                        List<Resource> matches2 = filterCourses(matches);
                        displayResources.addAll(matches2);
                        adapter.notifyDataSetChanged();
                        if (displayResources.isEmpty()) {
                            tipView.setVisibility(View.VISIBLE);
                        } else {
                            tipView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns only resources whose contents are a Course. When filterCourse is set, it keeps only
     * courses with roletype 1. An empty input gives an empty list.
     */
    private List<Resource> filterCourses(List<Resource> courses) {
        List<Resource> result = new ArrayList<>();
        for (Resource resource : courses) {
            Object contents = resource.getContents();
            if (contents instanceof Course) {
                Course course = (Course) contents;
                if (filterCourse) {
                    if (course.roletype == 1) {
                        result.add(resource);
                    }
                } else {
                    result.add(resource);
                }
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            onBackPressed();
        }
    }

    public static final int REQUEST_PICK_CHAPTER = 0x8890;
    public static final int REQUEST_EDIT_FOLDER = 0x8891;

    @Override
    public void onItemClick(View view, int position) {
        // The bound is checked against allResources, while the item is read from displayResources.
        if (position > allResources.size()) return;
        Resource resource = displayResources.get(position);
        // In mode 26928 a folder opens a folder list and anything else is launched. The current
        // keyword is then reported to the listener.
        if (mode == 26928) {
            if (resource != null) {
                if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                    Bundle bd = new Bundle();
                    bd.putInt("mode", mode);
                    bd.putInt("from", 1);
                    bd.putParcelable("resource", resource);
                    Intent intent = new Intent(getActivity(), CourseListFragment.class);
                    intent.putExtras(bd);
                    FragmentIntents.startFragment(getContext(), intent);
                } else {
                    moveState.launchWithLogin(getContext(), this, resource);
                }
                if (keywordListener != null) {
                    keywordListener.onKeywordSelected(keyword);
                }
            }
        } else if (mode == 26929) {
            Object contents = resource.getContents();
            Intent intent = new Intent(getActivity(), CourseChapterSelectorActivity.class);
            Bundle bd = new Bundle();
            if (contents instanceof Course) {
                bd.putParcelable("course", (Course) contents);
            } else if (contents instanceof Clazz) {
                Course course = ((Clazz) contents).course;
                bd.putParcelable("course", course);
            }
            intent.putExtras(bd);
            startActivityForResult(intent, REQUEST_PICK_CHAPTER);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_CHAPTER) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker's result is passed through unchanged to whoever started the host
                // activity.
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                WebViewerUtil.getInstance().refreshFragments();
                String key = data.getStringExtra("folderKey");
                String name4 = data.getStringExtra("folderName");
                // Applies the new folder name to the matching folder, stores it as the resource's
                // JSON content and writes it to the cache. Only the first folder with that key is
                // updated.
                for (Resource item : allResources) {
                    if (StringUtils3.isEqual(item.getCataid(), "100000017")
                            && StringUtils3.isEqual(item.getKey(), key)) {
                        FolderInfo info = (FolderInfo) item.getContents();
                        info.setFolderName(name4);
                        String content = JsonParser.getInstance().toJson(info);
                        item.setContent(content);
                        cache.updateResource(item);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupRecyclerView() {
        displayResources = new ArrayList<>();
        adapter = new RvResCourseAdapter(getActivity(), displayResources);
        adapter.setSearchMode(true);
        adapter.setMode(mode);
        adapter.setItemActionListener(itemActionListener);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setSwipeMenuCreator(swipeMenuCreator);
        listView.setOnItemMenuClickListener(menuItemClickListener);
        listView.setAdapter(adapter);
        // Returning false hides the keyboard on touch but still lets the list handle scrolling and
        // clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    public RvResCourseAdapter.OnItemActionListener itemActionListener = new RvResCourseAdapter.OnItemActionListener() {
        @Override
        public void onFolderClick(Resource resource) {
            openFolder(resource);
        }

        @Override
        public int getItemType(Resource resource) {
            return 0;
        }
    };

    public Resource movingResource;

    /**
     * 开始将资源移动到新的位置。
     */
    private void startMoveResource(Resource resource) {
        // resourceProvider hands this single resource to the editor, which is why it is stored in
        // a field before the editor is started.
        movingResource = resource;
        ResourceManager manager = ResourceManager.getInstance();
        // The manager reads the move source and root from this fragment's provider while the
        // editor is open.
        manager.setProvider(resourceProvider);
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);
    }

    /**
     * 资源管理的资源提供者。
     */
    public ResourceManager.ResourceProvider resourceProvider = new ResourceManager.ResourceProvider() {
        @Override
        public List<Resource> getResources() {
            List<Resource> result = new ArrayList<Resource>();
            result.add(movingResource);
            return result;
        }

        @Override
        public Resource getRootFolder() {
            // The root is resolved from the folder captured on the last load.
            return ResourceManager.findRoot(currentFolder);
        }
    };

    /**
     * 退出课程。
     */
    private void exitCourse(Resource resource) {
        ResourceManager.getInstance().joinResource(getActivity(), this, resource, new ResourceManager.ResourceOperationCallback() {
            @Override
            public void onResourceDone(Resource resource) {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(Resource resource, Result result) {
                if (isFinishing()) {
                    return;
                }
                waitView.setVisibility(View.GONE);
                // Status 1 is treated as success; on success the cached entry is deleted and
                // listeners are notified, which removes the item from these lists in
                // onResourceChanged.
                if (result.getStatus() == 1) {
                    CourseResourceCache.getInstance(getActivity()).deleteByFullKey(AccountManager.getInstance().getAccount().getUid(), resource.getCataid(), resource.getKey(), resource.getPersonId());
                    ResourceManager.getInstance().notifyResourceChanged(resource);
                } else {
                    ToastUtils2.showText(getActivity(), result.getMessage());
                }
            }
        });
    }

    /**
     * 打开文件夹编辑器。
     */
    private void openFolderEditor(Resource resource) {
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("folderKey", resource.getKey());
        intent.putExtra("folderId", ResourceUtils.getFolderInfo(resource).getCfid());
        intent.putExtra("folderName", ResourceUtils.getFolderInfo(resource).getFolderName());
        intent.putExtra("operation", 1);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * 将资源置顶或者取消置顶。
     */
    private void toggleTopSign(Resource resource) {
        // The wait view is shown in onStart and hidden on the result; a successful toggle reloads
        // all courses so the order reflects the new top sign.
        ResourceRedCountManager.getInstance().toggleTopSign(getActivity(), resource, new ResourceRedCountManager.TopSignCallback() {
            @Override
            public void onToggleResult(Resource resource, Result result) {
                if (isFinishing()) {
                    return;
                }
                waitView.setVisibility(View.GONE);
                if (result.getStatus() == 1) {
                    loadCourses();
                } else {
                    ToastUtils2.showText(getActivity(), result.getMessage());
                }
            }

            @Override
            public void onStart() {
                waitView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 打开文件夹。
     */
    private void openFolder(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            Bundle bd = new Bundle();
            bd.putParcelable("resource", resource);
            bd.putInt("mode", mode);
            bd.putInt("from", 1);
            Intent intent = new Intent(getActivity(), CourseListFragment.class);
            intent.putExtras(bd);
            FragmentIntents.startFragment(getContext(), intent);
        }
    }

    /**
     * 删除前的资源检查。
     */
    private boolean canDeleteResource(Resource resource) {
        // 文件夹中还存在其他资源，不允许删除
        if (StringUtils3.isEqual(resource.getCataid(), "100000017") && resource.getSubResource() != null && !resource.getSubResource().isEmpty()) {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setTitleText("提示");
            dialog.setMessageText("文件夹中存在课程不允许删除");
            dialog.setConfirmButton(com.elnoren.mobile.R.string.ok, null);
            dialog.show();
            return false;
        } else {// 其他情况允许删除
            return true;
        }
    }

    /**
     * 确认删除资源。
     */
    public void confirmDelete(final Resource resource) {
        if (!canDeleteResource(resource)) {
            return;
        }
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            showDeleteDialog(resource, getString(com.elnoren.mobile.R.string.delete_course_folder));
        } else {
            Object entity = resource.getContents();
            if (entity instanceof Course) {
                showDeleteDialog(resource, getString(com.elnoren.mobile.R.string.delete_course));
            } else if (entity instanceof Clazz) {
                Clazz clazz = (Clazz) entity;
                // isretire 0 blocks leaving the class and shows a toast instead of the dialog.
                if (clazz.isretire == 0) {
                    ToastUtils2.showText(getActivity(), "教师不允许退课");
                    return;
                }
                showDeleteDialog(resource, getString(com.elnoren.mobile.R.string.comment__delete_message));
            } else {
                showDeleteDialog(resource, "真的要删除课程吗(>\ufe4f<)");
            }
        }
    }

    /**
     * 删除资源前显示删除提示对话框。
     */
    private void showDeleteDialog(final Resource resource, String msg) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitleText(getString(com.elnoren.mobile.R.string.comment_reminder));
        dialog.setMessageText(msg);
        dialog.setCancelButton(getString(com.elnoren.mobile.R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.setConfirmButton(getString(com.elnoren.mobile.R.string.common_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitCourse(resource);
                    }
                });
        dialog.show();
    }

    private void loadCourses() {
        ResourceManager.getInstance().loadCourses(getActivity());
    }

    public ResourceManager.ResourceChangeListener resourceChangeListener = new ResourceManager.ResourceChangeListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onResourcesLoaded(List<Resource> resources) {

        }

        @Override
        public void onResourcesAdded(Resource parent, List<Resource> added) {

        }

        @Override
        public void onChildrenChanged(Resource parent, List<Resource> deleted) {

        }

        @Override
        public void onResourceMoved(Resource target, Resource resource) {
            WebViewerUtil.getInstance().refreshFragments();
            ResourceManager.findRoot(currentFolder);
            Resource moved = null;
            // The moved item is found through the manager's tree and detached from its old parent.
            // If it cannot be found, nothing changes.
            Resource entity = ResourceManager.getInstance().findSubResource(resource.getCataid(), resource.getKey());
            if (entity == null) return;
            List<Resource> resources = entity.getParent().getSubResource();
            Iterator<Resource> it = resources.iterator();
            while (it.hasNext()) {
                Resource item = it.next();
                if (StringUtils3.isEqual(resource.getCataid(), item.getCataid()) && StringUtils3.isEqual(resource.getKey(), item.getKey())) {
                    moved = item;
                    it.remove();
                    break;
                }
            }
            if (moved == null) {
                return;
            }

            FolderInfo folderInfo = ResourceUtils.getFolderInfo(target);
            // The moved item takes the target folder's cfid so that its stored location matches
            // its new parent.
            moved.setCfid(folderInfo.getCfid());
            entity = ResourceManager.getInstance().findSubResource(target.getCataid(), target.getKey());
            if (entity != null) {
                moved.setParent(entity);
                for (Resource test : displayResources) {
                    if (StringUtils3.isEqual(moved.getCataid(), test.getCataid())
                            && StringUtils3.isEqual(moved.getKey(), test.getKey())) {
                        test.setParent(entity);
                        break;
                    }
                }

                adapter.notifyDataSetChanged();
                List<Resource> list = entity.getSubResource();
                // The moved item is inserted before the first entry that is not a folder, so
                // folders stay grouped at the head. If every entry is a folder, it is appended
                // at the end.
                if (list.isEmpty()) {
                    entity.getSubResource().add(0, moved);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        Resource item = list.get(i);
                        if (!StringUtils3.isEqual(item.getCataid(), "100000017")) {
                            entity.getSubResource().add(i, moved);
                            break;
                        }
                    }
                    if (!list.contains(moved)) {
                        list.add(moved);
                    }
                }
            }

        }

        @Override
        public void onResourceChanged(Resource resource) {
            // Only the first entry with the same cataid and key is removed from each list;
            // duplicates further on stay.
            Iterator<Resource> it = allResources.iterator();
            while (it.hasNext()) {
                Resource item = it.next();
                if (StringUtils3.isEqual(resource.getCataid(), item.getCataid())
                        && StringUtils3.isEqual(resource.getKey(), item.getKey())) {
                    it.remove();
                    break;
                }
            }
            Iterator<Resource> it2 = displayResources.iterator();
            while (it2.hasNext()) {
                Resource item = it2.next();
                if (StringUtils3.isEqual(resource.getCataid(), item.getCataid())
                        && StringUtils3.isEqual(resource.getKey(), item.getKey())) {
                    it2.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    public void setKeywordListener(KeywordListener keywordListener) {
        this.keywordListener = keywordListener;
    }
}
