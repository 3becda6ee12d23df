/*
 * Shows a course's chapter and unit list and lets a teacher with edit rights insert, rename,
 * delete, sort and import chapters, change the course cover and steer screen casting. onCreateView
 * reads the course from the arguments, registers LiveData observers on CourseChapterListViewModel
 * and builds the list, and onResume either asks the view model for a fresh course
 * (loadChapterList) or redraws from the course it already holds. Fresh data arrives in
 * courseObserver, then applyCourse, then refreshChapterViews, which refills knowledgeList, the
 * list the ChapterAdapter shares. Edits go out through the view model, and the result observers
 * reload the list on success. Launched screens return through onActivityResult, or through
 * needRefresh, which the code sets before leaving so the next onResume reloads.
 */
package app.clazz.manage;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.misavio.aphone.ui.course.AddChapterFooter;
import com.elnoren.misavio.aphone.ui.course.AddCourseUnitActivity;
import com.elnoren.misavio.aphone.ui.course.CourseChapterSettingActivity;
import com.elnoren.misavio.aphone.ui.course.JobCountHeader;
import com.elnoren.misavio.aphone.ui.course.KnowLedgeSearchActivity;
import com.elnoren.misavio.aphone.ui.course.TeacherCourseKnowledgeEditorActivity;
import com.elnoren.misavio.common.model.Card;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.course.viewmodel.CourseChapterListViewModel;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.ChapterDetails;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.ListFooter;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.core.AppConfig;
import json.ImageUtils;
import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.net.http2.ToastUtil;
import classroom.session.ScreenCastServiceManager;
import app.lifecycle.FragmentLauncher;
import app.lifecycle.MessageBus;
import app.lifecycle.MessageReceiver;
import app.lifecycle.WeakHandlerFragment;
import app.menu.PopupMenu;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import app.core.library.util.StringChecks;
import app.voice.AudioRecordManager;
import app.api.ApiUrls2;
import app.iclass.sync.TempDataCache;
import app.chat.course.viewer.KnowledgeDispatcher;
import app.capture.task.ChatUtil;
import app.base2.Codes;
import app.peltemex.PelteMexPopup;
import app.clazz.manage.adapter.ChapterAdapter;
import e.g.u.course.holder.CourseClazzHolder;
import app.editor.HtmlEditorFragment;
import app.note.detail2.NoteListFragment;
import app.resource.table.CourseResourceCache;
import app.course.data.CourseRepository;
import app.course.data.WebLauncher;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.misavio.settings.LessonLoader;
import app.base.popup.PopupManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class CourseChapterListFragment extends WeakHandlerFragment {
    /**
     * Both cover-image request codes end in uploadCover: the camera result gives an image URI, the
     * album result gives a media path.
     */
    public static final int REQUEST_CAMERA_CAPTURE = 0x8900;
    public static final int REQUEST_ALBUM_IMAGE = 0x8981;

    /**
     * Request codes that onActivityResult switches on. REQUEST_CARD_EDITOR has no branch there;
     * after the HTML editor closes, the list reloads only because the launcher set needRefresh
     * first and onResume then calls loadChapterList.
     */
    public static final int REQUEST_IMPORT_CHAPTERS = 0x8080;
    public static final int REQUEST_CHAPTER_DETAIL = 0x8082;
    public static final int REQUEST_ADD_UNIT = 0x8083;
    public static final int REQUEST_KNOWLEDGE_SEARCH = 0x8084;
    public static final int REQUEST_CHAPTER_SETTING = 0x8085;
    public static final int REQUEST_NOTE_SELECT = 0x8086;
    public static final int REQUEST_CARD_EDITOR = 0x8801;
    public static final int REQUEST_CHAPTER_EDITOR = 0x8802;

    private View rootView;

    /**
     * Replaced by the server copy on each successful load in applyCourse, which carries over the
     * isMirror flag and clazzList from the copy it replaces.
     */
    private Course course;
    /**
     * Comes from the "authority" argument or, failing that, from authorityObserver after
     * loadAuthority. While it is null, isEditChapterAllowed gives false but isCourseSetAllowed
     * gives true.
     */
    private CourseAuthority courseAuthority;
    private CToolbar toolbar;
    private SwipeRecyclerView chapterListView;
    private JobCountHeader jobCountHeader;
    private ImageView coverView;
    private SearchBar searchBar;
    private ChapterAdapter chapterAdapter;
    private AddChapterFooter addChapterFooter;
    private ListFooter listFooter;
    private View loadingView;
    private View reloadView;
    private TextView promptView;
    private ScreenCastController screenCastController;

    /**
     * Created in onCreateView; every server call in this fragment goes through it, and its
     * LiveData results feed the observers below.
     */
    private CourseChapterListViewModel viewModel;
    /**
     * Both flags start true, so the first onResume always loads. loadChapterList clears both, and
     * screens that may change chapters set needRefresh back to true before they open.
     */
    private boolean isFirstLoad = true;
    private boolean needRefresh = true;
    /**
     * Set only from the "unitId" argument; imports add it as "unitid" when it is not blank.
     * newInstance never puts it, so it is null on that path.
     */
    private String unitId;
    /**
     * Looked up in onCreateView from CourseResourceCache for the current account's uid and this
     * course, then passed to the HTML editors, the add-unit page and the imports.
     */
    private String personId;
    private Clazz selectedClazz;
    /**
     * Static, so every instance shares it. onResume matches it against the course's class list to
     * set selectedClazz, which openChapterEditor posts along with the course.
     */
    public static String selectedClazzId;

    /**
     * The same instance is handed to ChapterAdapter in initView, so refreshChapterViews clears and
     * refills it in place instead of replacing it. Indexes into it are list indexes without the
     * header rows.
     */
    private ArrayList<Knowledge> knowledgeList = new ArrayList<>();
    /**
     * A list position to scroll to after the next successful course load, or -1 for none. Add and
     * import actions set it before they leave, and applyCourse uses it once and resets it.
     */
    private int pendingScrollPosition = -1;

    /**
     * Receives the result of loadKnowledgeDetail and hides the loading overlay that call showed.
     * If no card of the chapter has a non-blank description, the card editor opens; otherwise the
     * detail screen opens. A null value closes the overlay and opens nothing.
     */
    private Observer<Knowledge> knowledgeObserver = new Observer<Knowledge>() {
        @Override
        public void onChanged(@Nullable Knowledge knowledge) {
            loadingView.setVisibility(View.GONE);
            if (knowledge != null) {
                if (hasEmptyCards(knowledge)) {
                    openCardEditor(knowledge);
                } else {
                    openChapterDetail(knowledge);
                }
            }
        }
    };

    /**
     * A null course means the load failed, so the reload button appears and the old list stays on
     * screen.
     */
    private Observer<Course> courseObserver = new Observer<Course>() {
        @Override
        public void onChanged(@Nullable Course course) {
            if (course != null) {
                applyCourse(course);
            } else {
                showReloadButton();
            }
        }
    };

    /**
     * Undoes the disabled toolbar action and the overlay that uploadCover set. The cover changes
     * only when the result data is a valid string, which becomes the new course image URL.
     */
    private Observer<Result> coverUploadObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);
            if (result != null && StringChecks.isValid((String) result.getData())) {
                course.imageurl = (String) result.getData();
                ImageLoader2.load(getActivity(), course.imageurl, coverView);
            }
        }
    };

    /**
     * Fed by the view model's detail result, which deleteChapter triggers through loadDetail.
     * Status 1 reloads the list; any other status shows the server's message.
     */
    private Observer<Result> saveResultObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            if (result != null) {
                if (result.getStatus() == 1) {
                    loadChapterList();
                } else {
                    ToastUtil.show(getActivity(), result.getMessage());
                }
            }
        }
    };

    /**
     * Fed by the view model's list result, which the resource, chapter and note imports trigger
     * through loadList. It first re-enables the toolbar action and hides the overlay that
     * openResourceSelector set, then reloads on status 1.
     */
    private Observer<Result> chapterActionObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);
            if (result != null) {
                if (result.getStatus() == 1) {
                    ToastUtil.show(getActivity(), "");
                    loadChapterList();
                } else {
                    ToastUtil.show(getActivity(), "");
                }
            }
        }
    };

    /**
     * Only stores the value. Nothing is redrawn here, so the new rights show up only in later
     * checks, such as the next swipe menu built or the next refreshChapterViews.
     */
    private Observer<CourseAuthority> authorityObserver = new Observer<CourseAuthority>() {
        @Override
        public void onChanged(@Nullable CourseAuthority authority) {
            courseAuthority = authority;
        }
    };

    /**
     * A missing authority counts as no edit right, which also makes canEditChapters false.
     */
    private boolean isEditChapterAllowed() {
        return courseAuthority != null && courseAuthority.getEditchapter() == 1;
    }

    /**
     * A missing authority counts as allowed here. This decides whether the "setting" swipe button
     * exists, and so the index offset in menuItemClickListener.
     */
    private boolean isCourseSetAllowed() {
        if (courseAuthority == null) {
            return true;
        }
        return courseAuthority.getCourseset() == 1;
    }

    /**
     * The row's add button opens the insert dialog with that row as the parent. The drag callback
     * is deliberately empty.
     */
    private ChapterAdapter.ChapterListener chapterItemListener = new ChapterAdapter.ChapterListener() {
        @Override
        public void onAddClick(Knowledge knowledge) {
            showAddChapterDialog(knowledge);
        }

        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder) {
        }
    };

    /**
     * CommonUtils.isFastClick drops repeated taps. The position is handed straight to
     * chapterAdapter.getItem, and handleChapterClick ignores a null item.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            Knowledge knowledge = chapterAdapter.getItem(position);
            handleChapterClick(knowledge);
        }
    };

    /**
     * The add footer adds a sub-chapter after the last entry of course.chapterList. With an empty
     * or null list it does nothing, and refreshChapterViews also hides the footer in that case.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == searchBar) {
                openKnowledgeSearch();
            } else if (v == addChapterFooter) {
                if (course != null && course.chapterList != null && !course.chapterList.isEmpty()) {
                    Knowledge target = course.chapterList.get(course.chapterList.size() - 1);
                    openNewChapterEditor(target);
                }
            } else if (v == coverView) {
                showCoverPopup();
            } else if (v == reloadView) {
                showReloadButton();
            }
        }
    };

    /**
     * Maps a tapped swipe button back to an action. The order of the buttons must match
     * swipeMenuCreator: for type 0 rows it is setting, insert, rename, delete; for other rows it
     * is setting, insert, delete.
     */
    private OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge swipeMenuBridge, int adapterPosition) {
            final Knowledge chapter = chapterAdapter.getItem(adapterPosition);
            swipeMenuBridge.closeMenu(); // 关闭被点击的菜单。
            // When the setting button is left out, every visible index shifts by one, so 1 is
            // added back. Example: without the course-set right, tapping "insert" on a type 0 row
            // gives getPosition 0, plus 1, so 1, which opens showAddChapterDialog.
            int position = swipeMenuBridge.getPosition() + (isCourseSetAllowed() ? 0 : 1);
            if (canEditChapters()) {
                // Rows of other view types have no rename button, so on them index 2 is delete and
                // index 1 opens the new-chapter editor directly instead of the dialog.
                int type = chapterAdapter.getItemViewType(adapterPosition);
                if (type == 0) {
                    if (position == 0) {
                        openChapterLink(chapter);
                    } else if (position == 1) {
                        showAddChapterDialog(chapter);
                    } else if (position == 2) {
                        openChapterShare(chapter);
                    } else if (position == 3) {
                        confirmDeleteChapter(chapter);
                    }
                } else {
                    if (position == 0) {
                        openChapterLink(chapter);
                    } else if (position == 1) {
                        openNewChapterEditor(chapter);
                    } else if (position == 2) {
                        confirmDeleteChapter(chapter);
                    }
                }
            } else if (course.isMirror != 1) {
                if (position == 0) {
                    openChapterLink(chapter);
                }
            }
        }
    };

    /**
     * Builds each row's right swipe menu when it is needed, using the same edit and view-type
     * checks as the click listener. A mirror course, or a user without the course-set right, gets
     * no buttons unless chapter editing is allowed.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int elementPosition) {
            if (canEditChapters()) {
                int type = chapterAdapter.getItemViewType(elementPosition);
                if (type == 0) {
                    if (isCourseSetAllowed()) {
                        rightMenu.addMenuItem(createMenuButton(getString(R.string.course_teacher_student_setting), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    }
                    rightMenu.addMenuItem(createMenuButton(getString(R.string.comment_insert), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange)));
                    rightMenu.addMenuItem(createMenuButton(getString(R.string.course_teacher_student_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray)));
                    rightMenu.addMenuItem(createMenuButton(getString(R.string.course_teacher_student_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                } else {
                    if (isCourseSetAllowed()) {
                        rightMenu.addMenuItem(createMenuButton(getString(R.string.course_teacher_student_setting), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    }
                    rightMenu.addMenuItem(createMenuButton(getString(R.string.comment_insert), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange)));
                    rightMenu.addMenuItem(createMenuButton(getString(R.string.course_teacher_student_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                }
            } else if (course.isMirror != 1) {
                if (isCourseSetAllowed()) {
                    rightMenu.addMenuItem(createMenuButton(getString(R.string.course_teacher_student_setting), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                }
            }
        }
    };

    /**
     * Reused by createMenuButton to measure button labels, so each swipe button is as wide as its
     * text.
     */
    private Paint textPaint = new Paint();

    /**
     * A long press opens the sort editor, but only for users who can edit chapters.
     * openChapterEditor picks the sort mode from the row's layer.
     */
    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            if (canEditChapters()) {
                Knowledge knowledge = chapterAdapter.getItem(position);
                openChapterEditor(knowledge);
            }
        }
    };

    /**
     * The left action goes back through the activity; the right action opens the toolbar menu,
     * which itself returns early without edit rights.
     */
    private CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                showToolbarMenu();
            }
        }
    };

    /**
     * Used only to delay the reload for 500 ms after the chapter editor returns.
     */
    private Handler handler = new Handler();

    /**
     * Handles one message code from the host activity when a bundle is attached. Its "value"
     * string is JSON whose "selectInfo" field holds a second JSON text, which is parsed into
     * ChapterDetails. Only a non-empty chapter list leads to an import, and parse errors are
     * logged and dropped. The same steps run for REQUEST_IMPORT_CHAPTERS in onActivityResult.
     */
    private MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int what, Bundle arg) {
            if (what == 14720 && arg != null) {
                String result = arg.getString("value");
                try {
                    JSONObject json = new JSONObject(result);
                    String selectInfo = json.optString("selectInfo");
                    ChapterDetails chapterDetails = JsonParser.getInstance().fromJson(selectInfo, ChapterDetails.class);
                    if (chapterDetails != null && chapterDetails.getChapterList() != null && !chapterDetails.getChapterList().isEmpty()) {
                        importChapterDetails(chapterDetails);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The sticky post stays available to EventBus subscribers that register after this call. The
     * picked knowledge returns in the REQUEST_KNOWLEDGE_SEARCH branch and is handled like a row
     * tap.
     */
    private void openKnowledgeSearch() {
        EventBus.getDefault().postSticky(new CourseClazzHolder(course));
        Intent intent = new Intent(getContext(), KnowLedgeSearchActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("searchType", 29);
        startActivityForResult(intent, REQUEST_KNOWLEDGE_SEARCH);
    }

    /**
     * Export opens a web page whose URL is built from the course id alone.
     */
    private void openCourseLink() {
        String url = ApiUrls.factorsExportUrl(course.id);
        WebLauncher.getInstance().openWebPage(getActivity(), "", 2, url);
    }

    /**
     * ChapterMenuListener later matches the chosen option by comparing its title with the same
     * resource strings, so a title changed here must also change there. The notes option appears
     * only when AppConfig.ENABLE_IMPORT_NOTES is set.
     */
    private List<BottomItem> createImportOptions() {
        List<BottomItem> options = new ArrayList<>();
        BottomItem item1 = new BottomItem();
        item1.setTitle(getResources().getString(com.fanzhou.R.string.import_subject_chapter));
        options.add(item1);

        BottomItem item2 = new BottomItem();
        item2.setTitle(getResources().getString(com.fanzhou.R.string.import_course_chapter));
        options.add(item2);

        BottomItem item3 = new BottomItem();
        item3.setTitle(getResources().getString(R.string.course_teach_res_lib));
        options.add(item3);

        if (AppConfig.ENABLE_IMPORT_NOTES) {
            BottomItem item4 = new BottomItem();
            item4.setTitle(getResources().getString(R.string.import_notes));
            options.add(item4);
        }

        return options;
    }

    /**
     * Shows the tappable "create unit" prompt that initView built and turns off the footer loader
     * for an empty editable list.
     */
    private void showEmptyPrompt() {
        listFooter.setLoadEnable(false);
        promptView.setVisibility(View.VISIBLE);
    }

    /**
     * The note list opens in choice mode. The picked notes do not come back in the result intent;
     * they come back in TempDataCache under "listSelected", and the REQUEST_NOTE_SELECT branch
     * reads and clears them.
     */
    private void openNoteSelector() {
        Intent intent = new Intent(getContext(), NoteListFragment.class);
        Bundle arg = new Bundle();
        arg.putBoolean("choiceModel", true);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_COURSE);
        FragmentLauncher.startFragmentForResult(this, NoteListFragment.class, arg, REQUEST_NOTE_SELECT);
    }

    /**
     * Built without a parent chapter, so the listener's parentKnowledge stays null for these
     * import options.
     */
    private void showAddChapterMenu() {
        PelteMexPopup menu = new PelteMexPopup();
        List<BottomItem> options = createImportOptions();
        menu.initView(getContext(), options, "", true);
        menu.setCancelListener(new ChapterMenuListener());
        menu.show(getActivity().getWindow().getDecorView());
    }

    /**
     * The picker allows up to 100 items and folders. Only the returned objects that are Resource
     * instances are kept. If any remain, the toolbar action is disabled, the overlay is shown and
     * the list is posted as JSON to the import URL; chapterActionObserver later restores both. A
     * null or empty selection changes nothing.
     */
    private void openResourceSelector() {
        List<String> suffixSupport = new ArrayList<>();
        suffixSupport.add("noSuffix");
        List<String> expSupports = new ArrayList<>();
        expSupports.add("");
        expSupports.add("");

        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(100);
        rules.setTitleClickAble(1);
        rules.setFolderEnable(1);
        rules.setChooseResource(1);
        rules.setSupportExp(suffixSupport);
        rules.setSubscribeSupportExp(expSupports);

        LiveData<List<Object>> liveData = ARouter.getInstance().navigation(IDalneTiaService.class).selectFiles(this, rules);
        liveData.observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> data) {
                if (data != null) {
                    List<Resource> resources = new ArrayList<>();
                    for (Object item : data) {
                        if (item instanceof Resource) {
                            resources.add((Resource) item);
                        }
                    }
                    if (!resources.isEmpty()) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);

                        String url = ApiUrls.importZtChapterUrl();
                        Map<String, String> params = new HashMap<>();
                        params.put("", course.id);
                        if (!StringUtils3.isBlank(unitId)) {
                            params.put("unitid", unitId);
                        }
                        if (!StringUtils3.isBlank(personId)) {
                            params.put("", personId);
                        }
                        params.put("data", JsonParser.getInstance().toJson(resources));

                        viewModel.loadList(params, url, CourseChapterListFragment.this);
                    }
                }
            }
        });
    }

    /**
     * The course name is URL-encoded as UTF-8 into the search URL. A null name makes encode throw,
     * which the catch logs, so no page opens.
     */
    private void openCourseWebPage() {
        try {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls2.searchMoocNameUrl(course.id, URLEncoder.encode(course.name, "utf-8")));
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
     * Only users who can edit chapters get the cover popup. It is registered with PopupManager,
     * and tapping the dimmed container, or any of its buttons, dismisses it.
     */
    private void showCoverPopup() {
        if (!canEditChapters()) {
            return;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pw_course_choose_image, null);

        // -1 for width and height is MATCH_PARENT, so the popup covers the screen; the last
        // argument makes it focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView, -1, -1, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        contentView.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        PopupManager.getInstance().add(popupWindow);

        TextView takePhotoBtn = (TextView) contentView.findViewById(R.id.btnTakePhoto);
        TextView selectImageBtn = (TextView) contentView.findViewById(R.id.btnSelectImage);
        TextView cancelBtn = (TextView) contentView.findViewById(R.id.btnCancel);
        LinearLayout previewBtnContainer = (LinearLayout) contentView.findViewById(R.id.llPreview);

        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                openCameraCapture();
            }
        });
        selectImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                openAlbumPicker();
            }
        });

        if (StringUtils3.isEmpty(course.imageurl)) {
            previewBtnContainer.setVisibility(View.GONE);
        } else {
            previewBtnContainer.setVisibility(View.VISIBLE);
            TextView previewBtn = (TextView) previewBtnContainer.findViewById(R.id.btnPreview);
            previewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    previewCover();
                }
            });
        }
        previewBtnContainer.setVisibility(View.GONE); // Disable preview function.

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * The picked label is matched by string equality against the same resource strings that build
     * the list, so the four labels must differ from one another.
     */
    private void showToolbarMenu() {
        if (!canEditChapters()) {
            return;
        }
        String addUnitTitle = getString(R.string.course_chapter_add_unit_title);
        String importLabel = getString(R.string.course_chapter_inport);
        String exportLabel = getString(R.string.course_chapter_export);
        String sortLabel = getString(R.string.course_chapter_sort);
        String settingLabel = getString(R.string.course_chapter_setting);

        List<String> menuList = new ArrayList<>();
        menuList.add(importLabel);
        menuList.add(exportLabel);
        menuList.add(sortLabel);
        menuList.add(settingLabel);

        toolbar.showPopupMenu(toolbar.getRightAction(), menuList, new PopupMenu.OnItemSelectListener() {
            @Override
            public void onItemSelected(String label) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (StringUtils3.equals(label, addUnitTitle)) {
                    openAddUnitPage(null);
                } else if (StringUtils3.equals(label, importLabel)) {
                    showAddChapterMenu();
                } else if (StringUtils3.equals(label, exportLabel)) {
                    openCourseLink();
                } else if (StringUtils3.equals(label, sortLabel)) {
                    // Passing null makes openChapterEditor use sort mode 0.
                    openChapterEditor(null);
                } else if (StringUtils3.equals(label, settingLabel)) {
                    openChapterSetting();
                }
            }
        });
    }

    /**
     * Replaces the click listener that initView set on reloadView, so from now on a tap on it
     * starts loadChapterList.
     */
    private void showReloadButton() {
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadChapterList();
            }
        });
    }

    /**
     * Asks for one image; the result comes back under REQUEST_ALBUM_IMAGE.
     */
    private void openAlbumPicker() {
        WebLauncher.getInstance().openAlbum(getActivity(), 1, REQUEST_ALBUM_IMAGE);
    }

    /**
     * Forwards screen-cast controller choices. Pen and spotlight send 1 or 2 only when their type
     * is 2 and 0 otherwise. Erase and pointer send 0 and then a course control with mode 0 or 1
     * and the given type; dismissing sends mode -1 with type 2. The manager is fetched once and
     * captured by the listener, and any exception during setup is logged.
     */
    private void initScreenCast() {
        try {
            ClassCastScreenManager mgr = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void onPenOption(int type) {
                    if (type == 2) {
                        ScreenCastServiceManager.getInstance().dispatchInt(1);
                    } else {
                        ScreenCastServiceManager.getInstance().dispatchInt(0);
                    }
                }

                @Override
                public void onEraseOption(int type) {
                    ScreenCastServiceManager.getInstance().dispatchInt(0);
                    mgr.sendCourseControl(course.id, 0, type);
                }

                @Override
                public void onSpotlightOption(int type) {
                    if (type == 2) {
                        ScreenCastServiceManager.getInstance().dispatchInt(2);
                    } else {
                        ScreenCastServiceManager.getInstance().dispatchInt(0);
                    }
                }

                @Override
                public void onPointerOption(int type) {
                    ScreenCastServiceManager.getInstance().dispatchInt(0);
                    mgr.sendCourseControl(course.id, 1, type);
                }

                @Override
                public void onOptionsDismissed() {
                    ScreenCastServiceManager.getInstance().dispatchInt(0);
                    mgr.sendCourseControl(course.id, -1, 2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a basic copy of the course made by CourseRepository. The bullet-format change comes
     * back in the REQUEST_CHAPTER_SETTING branch.
     */
    private void openChapterSetting() {
        Intent intent = new Intent(getContext(), CourseChapterSettingActivity.class);
        intent.putExtra("course", (Parcelable) CourseRepository.copyCourseBasic(course));
        startActivityForResult(intent, REQUEST_CHAPTER_SETTING);
    }

    /**
     * Used for a non-empty editable list: it enables the footer and shows the "slide left to
     * delete" hint in place of the prompt.
     */
    private void showLoadMoreHidePrompt() {
        listFooter.setLoadEnable(true);
        listFooter.setHint(getString(R.string.chapter_slide_left_delete));
        promptView.setVisibility(View.GONE);
    }

    /**
     * Called once from onCreateView with the fragment as lifecycle owner, so no callback arrives
     * after it is destroyed. Each LiveData pairs with exactly one observer above.
     */
    private void observeViewModel() {
        viewModel.getAuthority().observe(this, authorityObserver);
        // 操作章节。
        viewModel.getListResult().observe(this, chapterActionObserver);
        viewModel.getDetailResult().observe(this, saveResultObserver);
        viewModel.getCourse().observe(this, courseObserver);
        viewModel.getReportResult().observe(this, coverUploadObserver);
        viewModel.getKnowledge().observe(this, knowledgeObserver);
    }

    /**
     * Dereferences course, so it must only run after onCreateView found a non-null course. A
     * mirror course is never editable, whatever the authority says.
     */
    private boolean canEditChapters() {
        return course.isMirror != 1 && isEditChapterAllowed();
    }

    /**
     * Clearing both flags first means that the next onResume redraws from the cached course
     * instead of loading again, unless some screen sets needRefresh in between.
     */
    private void loadChapterList() {
        isFirstLoad = false;
        needRefresh = false;
        viewModel.loadCourse(course.id, personId, this);
    }

    /**
     * If a voice call is active, or the recorder reports state 1, the camera gets a single message
     * to show; the voice-call check runs first and wins. The result returns under
     * REQUEST_CAMERA_CAPTURE.
     */
    private void openCameraCapture() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.cameraId(257);

        AudioRecordManager audioRecordManager = AudioRecordManager.getInstance();
        if (VoiceCallManager.isInstanceActive()) {
            builder.singleOptMessage("正在语音通话，请稍后再试");
        } else if (audioRecordManager != null && audioRecordManager.getRecordState() == 1) {
            builder.singleOptMessage("正在录音，请稍后再试");
        }

        JCameraActivity.startFromFragment(this, builder.build(), REQUEST_CAMERA_CAPTURE);
    }

    /**
     * Rebuilds the visible state from course. It copies chapterList into the adapter's list and
     * hides the job-count header when jobcount is 0. Editors see the menu action, the empty prompt
     * or the swipe hint, and the add footer only when there are rows. Readers lose the menu action
     * and both footers. For an empty list they also lose the search bar and see the prompt, which
     * is replaced by the no-permission text unless the authority is present with editCoursedata 1.
     */
    private void refreshChapterViews() {
        knowledgeList.clear();
        knowledgeList.addAll(course.chapterList);
        chapterAdapter.notifyDataSetChanged();

        if (course.jobcount == 0) {
            jobCountHeader.hide();
        } else {
            jobCountHeader.show();
            jobCountHeader.setJobCount(course.jobcount);
        }

        if (canEditChapters()) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            if (knowledgeList.isEmpty()) {
                showEmptyPrompt();
            } else {
                showLoadMoreHidePrompt();
            }
            if (knowledgeList.isEmpty()) {
                addChapterFooter.hide();
            } else {
                addChapterFooter.show();
            }
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
            listFooter.setLoadEnable(false);
            addChapterFooter.hide();
            if (knowledgeList.isEmpty()) {
                searchBar.hide();
                if (courseAuthority == null || courseAuthority.getEditCoursedata() != 1) {
                    promptView.setVisibility(View.VISIBLE);
                    promptView.setText("没有编辑权限");
                } else {
                    promptView.setVisibility(View.VISIBLE);
                }
            } else {
                promptView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Header order is search bar, cover, job count, and footer order is add-chapter then loader.
     * The header rows offset adapter positions from knowledgeList indexes, which is why
     * openAddUnitPage adds getHeaderCount. setShowAddButton reads canEditChapters only once, with
     * whatever authority exists at creation.
     */
    private void initView(View rootView) {
        toolbar = (CToolbar) rootView.findViewById(com.fanzhou.R.id.top_bar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.home_menu_left, 0, 0, 0);

        chapterListView = (SwipeRecyclerView) rootView.findViewById(R.id.rv_list);
        chapterListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        chapterListView.setOnItemLongClickListener(itemLongClickListener);
        chapterListView.setSwipeMenuCreator(swipeMenuCreator);
        chapterListView.setOnItemMenuClickListener(menuItemClickListener);

        View coverLayout = LayoutInflater.from(getActivity()).inflate(R.layout.header_corse_cover, null);
        coverView = (ImageView) coverLayout.findViewById(R.id.iv_cover);
        coverView.setOnClickListener(clickListener);
        coverView.setVisibility(View.GONE);

        searchBar = new SearchBar(getActivity());
        searchBar.setOnClickListener(clickListener);
        chapterListView.addHeaderView(searchBar);
        chapterListView.addHeaderView(coverLayout);

        addChapterFooter = new AddChapterFooter(getActivity());
        addChapterFooter.hide();
        addChapterFooter.setOnClickListener(clickListener);

        jobCountHeader = new JobCountHeader(getActivity());
        jobCountHeader.hide();

        chapterListView.addHeaderView(jobCountHeader);
        chapterListView.addFooterView(addChapterFooter);
        listFooter = new ListFooter(getActivity());
        chapterListView.addFooterView(listFooter);

        chapterListView.setOnItemClickListener(itemClickListener);

        // Add data to chapter list.
        chapterAdapter = new ChapterAdapter(getActivity(), knowledgeList);
        chapterAdapter.setShowAddButton(canEditChapters());
        chapterAdapter.setListener(chapterItemListener);
        chapterListView.setAdapter(chapterAdapter);

        // The cover URL asks for an image as wide as the screen and 202 dp tall, and
        // ic_course_cover shows until it loads.
        String url = ImageUrls.toSizedUrlWithMode(course.imageurl, ScreenUtils.getScreenWidthPixels(getActivity()), ScreenUtils.dpToPx(getActivity(), 202), 1);
        ImageLoader2.loadWithPlaceholder(getActivity(), url, coverView, R.drawable.ic_course_cover);
        toolbar.getTitleView().setText(course.name);

        loadingView = rootView.findViewById(com.fanzhou.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        reloadView = rootView.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(clickListener);

        promptView = (TextView) rootView.findViewById(R.id.tv_prompt_message);

        // The three strings are joined and only the middle one is coloured, from tag1.length() to
        // tag1.length() + tag2.length(). Tapping the prompt opens the add-unit page with no
        // anchor, so the scroll target becomes the end of the list.
        String tag1 = getString(R.string.course_create_unit_tag1);
        String tag2 = getString(R.string.course_create_unit_tag2);
        String tag3 = getString(R.string.course_create_unit_tag3);
        SpannableStringBuilder res = new SpannableStringBuilder(tag1 + tag2 + tag3);
        res.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), tag1.length(), tag1.length() + tag2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptView.setText(res);
        promptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddUnitPage(null);
            }
        });
        promptView.setVisibility(View.GONE);
        listFooter.setLoadEnable(false);

        screenCastController = (ScreenCastController) rootView.findViewById(com.fanzhou.R.id.screen_control);
        initScreenCast();
    }

    /**
     * Unreachable from the cover popup, where the preview row is always hidden, but still wired to
     * its button.
     */
    private void previewCover() {
        List<String> images = new ArrayList<>();
        images.add(course.imageurl);
        WebLauncher.getInstance().previewImages(getActivity(), images, 0);
    }

    /**
     * The receiver is added only when the host activity implements MessageBus; onDestroyView
     * removes it under the same check.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof MessageBus) {
            ((MessageBus) getActivity()).addMessageReceiver(messageReceiver);
        }
    }

    /**
     * Most branches end in loadChapterList when the result is OK. The request code 26744 is
     * handled the same way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 26744) {
            if (resultCode == Activity.RESULT_OK) {
                loadChapterList();
            }
        } else if (requestCode == REQUEST_CAMERA_CAPTURE) {
            // Only option mode 1 with at least one image URI counts; the scheme-specific part of
            // the first URI is used as the local file path.
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null && result.getOptMode() == 1) {
                    List<Uri> imageUris = result.getImageUris();
                    if (imageUris == null || imageUris.isEmpty()) {
                        return;
                    }
                    uploadCover(imageUris.get(0).getSchemeSpecificPart());
                }
            }
        } else if (requestCode == REQUEST_ALBUM_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the first selected album item is used as the new cover.
                @SuppressWarnings("unchecked")
                ArrayList<AlbumItem> urlList = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (urlList != null && !urlList.isEmpty()) {
                    uploadCover(urlList.get(0).getMediaPath());
                }
            }
        } else if (requestCode == REQUEST_CHAPTER_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                // The reload waits 500 ms instead of running at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadChapterList();
                    }
                }, 500);
            }
        } else if (requestCode == REQUEST_IMPORT_CHAPTERS) {
            // The same two-level JSON parsing as the message receiver: "value", then "selectInfo",
            // then ChapterDetails.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("value");
                try {
                    JSONObject json = new JSONObject(result);
                    String selectInfo = json.optString("selectInfo");
                    ChapterDetails chapterDetails = JsonParser.getInstance().fromJson(selectInfo, ChapterDetails.class);
                    if (chapterDetails != null && chapterDetails.getChapterList() != null && !chapterDetails.getChapterList().isEmpty()) {
                        importChapterDetails(chapterDetails);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_CHAPTER_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                loadChapterList();
            }
        } else if (requestCode == REQUEST_ADD_UNIT) {
            // A cancelled add clears the scroll target set by openAddUnitPage, so that a later,
            // unrelated load does not jump.
            if (resultCode == Activity.RESULT_OK) {
                loadChapterList();
            } else {
                pendingScrollPosition = -1;
            }
        } else if (requestCode == REQUEST_KNOWLEDGE_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledge");
                    handleChapterClick(knowledge);
                }
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            // Selected notes come from the temporary cache and not from the intent. Only Note and
            // NoteInfo entries are kept, and only a non-empty result is submitted.
            if (resultCode == Activity.RESULT_OK && data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<Parcelable> notes = (ArrayList<Parcelable>) TempDataCache.getInstance().get("listSelected");
                List<Note> selectedNotes = new ArrayList<>();
                if (notes != null && !notes.isEmpty()) {
                    for (Parcelable obj : notes) {
                        if (obj instanceof Note || obj instanceof NoteInfo) {
                            selectedNotes.add((Note) obj);
                        }
                    }
                }
                if (!selectedNotes.isEmpty()) {
                    submitNotes(selectedNotes);
                }
            }
            // The cache entry is removed whatever the result was, so a later selection starts from
            // nothing.
            TempDataCache.getInstance().remove("listSelected");
        } else if (requestCode == REQUEST_CHAPTER_SETTING) {
            // The settings screen reports through RESULT_CANCELED with data. "show" true gives
            // "Number" and false gives "Dot". Only the adapter is redrawn, without a server
            // reload.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                if (data.getBooleanExtra("show", false)) {
                    course.bulletformat = "Number";
                } else {
                    course.bulletformat = "Dot";
                }
                chapterAdapter.setDisplayMode(course.bulletformat);
                chapterAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * newInstance supplies only "course", so on that path unitId and authority are null and the
     * authority is fetched. A null course returns no view and skips all setup. sendCourseNum with
     * 1 here pairs with 0 in onDestroy.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.course_chapter_list_fragment, null);
        viewModel = ViewModelProviders.of(this).get(CourseChapterListViewModel.class);
        course = getArguments().getParcelable("course");
        unitId = getArguments().getString("unitId");
        courseAuthority = getArguments().getParcelable("authority");
        if (course == null) {
            return null;
        }
        if (courseAuthority == null) {
            viewModel.loadAuthority(this, course);
        }
        observeViewModel();
        ClassCastScreenManager.getInstance().sendCourseNum(course.id, 1);
        personId = CourseResourceCache.getInstance(getActivity()).getTeacherPersonId(AccountManager.getInstance().getCurrentAccount().getUid(), course.id);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy and dereferences course, pairing the 1 sent in onCreateView.
        ClassCastScreenManager.getInstance().sendCourseNum(course.id, 0);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregisters in onDestroyView instead of onDestroy, so messages stop once the view it
        // updates is gone.
        if (getActivity() instanceof MessageBus && messageReceiver != null) {
            ((MessageBus) getActivity()).removeMessageReceiver(messageReceiver);
        }
        super.onDestroyView();
    }

    /**
     * After the first load, selectedClazz is matched again against the static selectedClazzId; the
     * last match in clazzList wins. Then the list is reloaded if needRefresh is set, or else only
     * redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstLoad) {
            if (course.clazzList != null) {
                for (Clazz clazz : course.clazzList) {
                    if (clazz.id.equals(selectedClazzId)) {
                        selectedClazz = clazz;
                    }
                }
            }
        }

        if (needRefresh) {
            loadChapterList();
        } else {
            refreshChapterViews();
        }
    }

    /**
     * Sent only after confirmDeleteChapter's dialog. The result goes to saveResultObserver, which
     * reloads on status 1.
     */
    private void deleteChapter(Knowledge knowledge) {
        viewModel.loadDetail(course.id, knowledge.id, this);
    }

    /**
     * Scans cards until one has a non-blank description and returns whether the last description
     * seen is blank. For descriptions " " and "abc" it stops at "abc" and returns false; for ""
     * and null it returns true. A null chapter or an empty card list also returns true.
     */
    private boolean hasEmptyCards(Knowledge chapter) {
        String description = null;
        if (chapter != null && chapter.cardList != null && !chapter.cardList.isEmpty()) {
            for (Card card : chapter.cardList) {
                description = card.description;
                if (!StringUtils3.isBlank(description)) {
                    break;
                }
            }
        }
        return StringUtils3.isBlank(description);
    }

    /**
     * needRefresh is set before anything else so the list reloads when the editor closes. The
     * params JSON holds course, knowledge and first-card ids; conf is an encoded empty JSON
     * object, and t is the current time in milliseconds. The raw params and conf go to
     * HtmlEditorFragment as well as the URL, and any failure is logged without opening the editor.
     */
    private void openCardEditor(Knowledge chapter) {
        needRefresh = true;
        try {
            int cardId = getCardId(chapter);
            JSONObject params = new JSONObject();
            params.put("courseid", course.id);
            params.put("knowledgeid", chapter.id);
            params.put("cardid", cardId);
            String paramsStr = params.toString();
            String conf = URLEncoder.encode("{}", "UTF-8");
            String encodedParams = URLEncoder.encode(paramsStr, "UTF-8");
            String url = String.format(ServerUrls.ananasUrl + "ananas/editor-inner.html?conf=%s&params=%s&t=%s", conf, encodedParams, System.currentTimeMillis() + "");
            WebViewerParams viewerParams = new WebViewerParams();
            viewerParams.setUrl(url);
            viewerParams.setTitle(getString(R.string.course_chapter_edit_title));
            viewerParams.setUseClientTool(1);
            Bundle args = new Bundle();
            args.putParcelable("webViewerParams", viewerParams);
            args.putString("params", paramsStr);
            args.putString("conf", conf);
            args.putString("personId", personId);
            FragmentLauncher.launchForResult(this, HtmlEditorFragment.class, args, REQUEST_CARD_EDITOR, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first card's id through StringUtils3.toInt; with no chapter or no cards the result
     * is 0.
     */
    private int getCardId(Knowledge knowledge) {
        if (knowledge != null && knowledge.cardList != null && !knowledge.cardList.isEmpty()) {
            return StringUtils3.toInt(knowledge.cardList.get(0).id);
        }
        return 0;
    }

    /**
     * Returns a knowledgeList index without the header offset. null gives -1. A sub-chapter gives
     * its own index plus 1. For a unit, the result is the index of the next unit after it, or the
     * last index if none follows. Example: for layers [1,2,2,1,2], after item 0 the result is 3,
     * and after item 3 it is 4. A unit that is the last row keeps its own index.
     */
    private int findInsertIndex(Knowledge afterKnowledge) {
        int index = -1;
        if (afterKnowledge != null) {
            index = knowledgeList.indexOf(afterKnowledge);
            if (afterKnowledge.layer > 1) {
                index += 1;
            } else {
                if (index != -1) {
                    for (int i = index + 1; i < knowledgeList.size(); i++) {
                        if (knowledgeList.get(i).layer == 1) {
                            index = i;
                            break;
                        } else if (i == knowledgeList.size() - 1) {
                            index = knowledgeList.size() - 1;
                            break;
                        }
                    }
                }
            }
        }
        return index;
    }

    /**
     * The overlay stays up until knowledgeObserver hides it when the knowledge arrives.
     */
    private void loadKnowledgeDetail(Knowledge knowledge) {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.loadKnowledge(course.id, knowledge.id, this);
    }

    /**
     * Picks the scroll target: the adapter position of the first unit-level row (layer ≤ 1) after
     * afterKnowledge, counting the header rows. Example: with 3 headers and layers [1,2,1], after
     * item 0 the target is 2+3 = 5. When afterKnowledge is null or its id is not found, the target
     * is knowledgeList.size() with no header offset. When it is found but no unit follows, the
     * previous value is kept.
     */
    private void openAddUnitPage(Knowledge afterKnowledge) {
        boolean found = false;
        if (afterKnowledge != null) {
            for (int i = 0; i < knowledgeList.size(); i++) {
                Knowledge knowledge = knowledgeList.get(i);
                if (found && knowledge.layer <= 1) {
                    pendingScrollPosition = i + chapterListView.getHeaderCount();
                    break;
                }
                if (!found && StringUtils3.equals(knowledge.id, afterKnowledge.id)) {
                    found = true;
                }
            }
        }
        if (!found) {
            pendingScrollPosition = knowledgeList.size();
        }

        Intent intent = new Intent(getActivity(), AddCourseUnitActivity.class);
        intent.putExtra("courseId", course.id);
        if (afterKnowledge == null) {
            intent.putExtra("chapterId", "");
        } else {
            intent.putExtra("chapterId", afterKnowledge.id);
        }
        intent.putExtra("personId", personId);
        startActivityForResult(intent, REQUEST_ADD_UNIT);
    }

    /**
     * Passes a "teacher" origin and the mirror flag. needRefresh is set so the list reloads when
     * the user comes back even without an OK result.
     */
    private void openChapterDetail(Knowledge chapter) {
        Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", chapter.id);
        intent.putExtra("courseId", course.id);
        intent.putExtra("comefrom", "teacher");
        intent.putExtra("isMirror", course.isMirror);
        startActivityForResult(intent, REQUEST_CHAPTER_DETAIL);
        needRefresh = true;
    }

    private void handleChapterClick(Knowledge knowledge) {
        if (knowledge != null) {
            if (knowledge.layer == 1) { // Unit, do nothing.
                return;
            }
            // With edit rights, the knowledge is fetched first so that knowledgeObserver can
            // choose between the card editor and the detail screen.
            if (!isEditChapterAllowed()) {
                openChapterDetail(knowledge); // Open detail if can't edit.
            } else {
                loadKnowledgeDetail(knowledge);
            }
        }
    }

    /**
     * The sticky event carries the course and the selected class to the editor. A unit row opens
     * sort mode 1; other rows, or null from the toolbar sort item, open mode 0. The request starts
     * from the activity and not from the fragment.
     */
    private void openChapterEditor(Knowledge chapter) {
        EventBus.getDefault().postSticky(new CourseClazzHolder(course, selectedClazz));
        Intent intent = new Intent(getActivity(), TeacherCourseKnowledgeEditorActivity.class);
        if (chapter != null && chapter.layer == 1) {
            intent.putExtra("sortMode", 1);
        } else {
            intent.putExtra("sortMode", 0);
        }
        getActivity().startActivityForResult(intent, REQUEST_CHAPTER_EDITOR);
    }

    /**
     * The image is scaled and saved by ImageUtils, and the file is attached only if that path
     * exists; the upload is sent either way. The toolbar action and overlay change only after
     * loadReport has been called, so an exception earlier leaves them untouched.
     */
    private void uploadCover(String imagePath) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("courseId", course.id);
            params.put("knowledgeId", course.id);

            String path = ImageUtils.scaleAndSaveLarge(getContext(), imagePath);
            if (!StringUtils3.isEmpty(path) && new File(path).exists()) {
                params.put("file", new File(path));
            }

            viewModel.loadReport(params, this);

            toolbar.getRightAction().setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyCourse(Course result) {
        reloadView.setVisibility(View.GONE);
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        // Keep the mirror flag and class list of the current course.
        int isMirror = course.isMirror;
        ArrayList<Clazz> clazzList = course.clazzList;
        course = result;
        course.clazzList = clazzList;
        course.isMirror = isMirror;

        // The display mode is set before the redraw so that new rows use the server's bullet
        // format.
        chapterAdapter.setDisplayMode(course.bulletformat);
        refreshChapterViews();

        // The pending scroll runs once, after the rows are in the adapter, and is then cleared.
        if (pendingScrollPosition >= 0) {
            chapterListView.scrollToPosition(pendingScrollPosition);
            pendingScrollPosition = -1;
        }
    }

    /**
     * Only the course is stored; unitId and authority stay absent unless the caller adds them to
     * the arguments.
     */
    public static CourseChapterListFragment newInstance(Course course) {
        CourseChapterListFragment fragment = new CourseChapterListFragment();
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used both by the import menu, without a parent, and by the insert dialog, with the tapped
     * row as parent. The chosen option is matched by its label text.
     */
    public class ChapterMenuListener implements PelteMexPopup.OnOptionSelectedListener {

        public Knowledge parentKnowledge;

        public ChapterMenuListener() {
        }

        public ChapterMenuListener(Knowledge parentKnowledge) {
            this.parentKnowledge = parentKnowledge;
        }

        @Override
        public void onOptionSelected(String optionValue) {
            // The scroll target is set to four rows before the current end for every option.
            // Example: 10 rows gives 6. With fewer than 4 rows it is negative, and applyCourse
            // then skips the scroll.
            pendingScrollPosition = knowledgeList.size() - 4;
            if (StringUtils3.equals(optionValue, getString(com.fanzhou.R.string.import_subject_chapter))) { // 导入资源库章节。
                openResourceSelector();
            } else if (StringUtils3.equals(optionValue, getString(com.fanzhou.R.string.import_course_chapter))) { // 复制已有课程。
                // The callback must be registered before the course picker opens. The picked
                // course's id and knowledge list are posted as a copy request.
                KnowledgeDispatcher.getInstance().setCallback(new KnowledgeDispatcher.KnowledgeCallback() {
                    @Override
                    public void onSelected(Course course, ArrayList<Knowledge> list) {
                        String sourceCourseId = "";
                        if (course != null) {
                            sourceCourseId = course.id;
                        }
                        submitChapterSort(sourceCourseId, list);
                    }
                });
                WebLauncher.getInstance().selectCourse(getActivity());
            } else if (StringUtils3.equals(optionValue, getString(R.string.import_course_resource_lib))) { // 导入课程资源库。
                ChatUtil.openWebAppWithTitle(getContext(), getString(R.string.import_course_resource_lib), LessonLoader.getUrl(0));
            } else if (StringUtils3.equals(optionValue, getString(R.string.import_notes))) { // 导入笔记。
                openNoteSelector();
            } else if (StringUtils3.equals(optionValue, getResources().getString(R.string.course_teach_res_lib))) {
                openCourseWebPage();
            } else if (StringUtils3.equals(optionValue, getString(R.string.course_chapter_add_unit))) { // 添加单元。
                openAddUnitPage(parentKnowledge);
            } else if (StringUtils3.equals(optionValue, getString(R.string.course_chapter_add_sub_unit))) {
                openNewChapterEditor(parentKnowledge);
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Units get one message. Other rows get the plain confirmation, or the has-children warning
     * when childList is not empty, so for those rows childList must not be null. The chapter is
     * deleted only from the confirm button.
     */
    public void confirmDeleteChapter(final Knowledge chapter) {
        String tip;
        if (chapter.layer == 1) {
            tip = getString(R.string.course_delete_chapter);
        } else {
            tip = getString(R.string.course_delete_chapter_sure);
            if (chapter.childList.size() > 0) {
                tip = getString(R.string.course_delete_chapter_has_child);
            }
        }
        CustomerDialog alert = new CustomerDialog(getActivity());
        alert.setMessageText(tip);
        alert.setConfirmButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteChapter(chapter);
            }
        });
        alert.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Reached from the rename swipe button. For a unit, the unit and course names are URL-encoded
     * (null becomes empty) into a web page URL; an encoding failure keeps the raw names. Other
     * rows open the card editor.
     */
    public void openChapterShare(Knowledge chapter) {
        needRefresh = true;
        if (chapter.layer == 1) {
            String name = chapter.name == null ? "" : chapter.name;
            String groupName = course.name == null ? "" : course.name;
            try {
                name = URLEncoder.encode(name, "UTF-8");
                groupName = URLEncoder.encode(groupName, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = ApiUrls.chapterRenameUrl(course.id, chapter.id, name, groupName);
            WebLauncher.getInstance().openWebPage(getActivity(), "", 2, url);
        } else {
            openCardEditor(chapter);
        }
    }

    /**
     * Reached from the setting swipe button. Units pass isShare 1 and other rows pass 0 in the
     * publish-setting URL, and needRefresh makes the list reload on return.
     */
    public void openChapterLink(Knowledge chapter) {
        needRefresh = true;
        String url;
        String title = "";
        int isShare = 0;
        if (chapter.layer == 1) {
            isShare = 1;
        } else {
            isShare = 0;
        }
        url = ApiUrls.nodePublishSettingEditUrl(course.id, chapter.id, isShare);
        WebLauncher.getInstance().openWebPage(getActivity(), title, 2, url);
    }

    /**
     * Sends a unit to the add-unit page anchored on it, and any other row to the new-chapter
     * editor under it.
     */
    public void openChapterOrUnit(Knowledge chapter) {
        if (chapter.layer == 1) {
            openAddUnitPage(chapter);
        } else {
            openNewChapterEditor(chapter);
        }
    }

    /**
     * Width is the label's width at 16 sp plus 24 dp of padding. Example: a 64 px label at density
     * 2 gives 64 + 48 = 112 px. A height of -1 is MATCH_PARENT, so the button fills the row
     * height.
     */
    private SwipeMenuItem createMenuButton(String text, int color) {
        textPaint.setTextSize(DisplayUtils.spToPx(getContext(), 16));
        int width = (int) textPaint.measureText(text) + DisplayUtils.dpToPx(getContext(), 24);
        SwipeMenuItem item =
                new SwipeMenuItem(getContext())
                        .setBackgroundColor(color)
                        .setText(text)
                        .setTextColor(Color.WHITE)
                        .setTextSize(16)
                        .setWidth(width)
                        .setHeight(-1);
        return item;
    }

    /**
     * Requires a non-null afterChapter, whose layer and id become the new entry's layer and parent
     * id, with card and knowledge ids 0. The scroll target comes from findInsertIndex. It opens
     * the same editor page and request code as openCardEditor.
     */
    private void openNewChapterEditor(Knowledge afterChapter) {
        pendingScrollPosition = findInsertIndex(afterChapter);

        needRefresh = true;
        try {
            JSONObject params = new JSONObject();
            params.put("courseid", course.id);
            params.put("layer", afterChapter.layer);
            params.put("pid", afterChapter.id);
            params.put("cardid", 0);
            params.put("knowledgeid", 0);
            String paramsStr = params.toString();
            String conf = URLEncoder.encode("{}", "UTF-8");
            String encodedParams = URLEncoder.encode(paramsStr, "UTF-8");
            String url = String.format(ServerUrls.ananasUrl + "ananas/editor-inner.html?conf=%s&params=%s&t=%s", conf, encodedParams, System.currentTimeMillis() + "");
            WebViewerParams viewerParams = new WebViewerParams();
            viewerParams.setUrl(url);
            viewerParams.setTitle(getString(R.string.course_chapter_edit_title));
            viewerParams.setUseClientTool(1);
            Bundle args = new Bundle();
            args.putParcelable("webViewerParams", viewerParams);
            args.putString("params", paramsStr);
            args.putString("conf", conf);
            args.putString("personId", personId);
            FragmentLauncher.launchForResult(this, HtmlEditorFragment.class, args, REQUEST_CARD_EDITOR, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two fixed options; the listener keeps the tapped chapter as parent for both.
     */
    private void showAddChapterDialog(Knowledge chapter) {
        List<String> options = new ArrayList<>();
        String create = getString(R.string.course_chapter_add_unit);
        String add = getString(R.string.course_chapter_add_sub_unit);

        options.add(create);
        options.add(add);

        PelteMexPopup chapterOptions = new PelteMexPopup();
        chapterOptions.showOptions(getContext(), options, "", true);
        chapterOptions.setCancelListener(new ChapterMenuListener(chapter));
        chapterOptions.show(getActivity().getWindow().getDecorView());
    }

    /**
     * Each note becomes a JSON object with its title, or a placeholder title when it has none, and
     * a link built from its cid. The array goes out through loadList, so chapterActionObserver
     * handles the result. A JSON failure is logged and nothing is sent.
     */
    private void submitNotes(List<Note> notes) {
        try {
            JSONArray array = new JSONArray();
            for (Note n : notes) {
                JSONObject resourceJson = new JSONObject();
                String title = StringUtils3.isEmpty(n.getTitle()) ? getContext().getString(R.string.un_set_title) : n.getTitle();
                resourceJson.put("name", title);
                resourceJson.put("link", "https://notes.example/share/note/" + n.getCid() + "/note_detail?from=special");
                resourceJson.put("", n.getCid());
                array.put(resourceJson);
            }

            Map<String, String> params = new HashMap<>();
            params.put("courseId", course.id);
            params.put("data", array.toString());
            params.put("data", array.toString());
            viewModel.loadList(params, ApiUrls2.addNoteResourceUrl(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The data field is JSON with the source id as "ztid" and a "knowledgeids" array holding one
     * id for each chosen chapter. Example: two chosen chapters give a two-element array. unitId is
     * added only when it is not blank, and the result reaches chapterActionObserver.
     */
    private void importChapterDetails(ChapterDetails chapterDetails) {
        try {
            JSONObject params = new JSONObject();
            params.put("ztid", chapterDetails.getId());
            JSONArray knowledgeIds = new JSONArray();
            for (ChapterDetails.ChapterList chapter : chapterDetails.getChapterList()) {
                knowledgeIds.put(chapter.getId());
            }
            params.put("knowledgeids", knowledgeIds);

            Map<String, String> postParams = new HashMap<>();
            postParams.put("courseid", course.id);
            postParams.put("data", params.toString());
            if (!StringUtils3.isBlank(unitId)) {
                postParams.put("unitid", unitId);
            }
            if (!StringUtils3.isBlank(personId)) {
                postParams.put("", personId);
            }
            viewModel.loadList(postParams, ApiUrls.addZtChapterUrl(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request body and URL as importChapterDetails, but "ztid" is the source course's id and
     * the ids come from the chosen Knowledge entries.
     */
    private void submitChapterSort(String courseId, List<Knowledge> knowledges) {
        try {
            JSONObject params = new JSONObject();
            params.put("ztid", courseId);
            JSONArray knowledgeIds = new JSONArray();
            for (Knowledge chapter : knowledges) {
                knowledgeIds.put(chapter.id);
            }
            params.put("knowledgeids", knowledgeIds);

            Map<String, String> postParams = new HashMap<>();
            postParams.put("courseid", course.id);
            postParams.put("data", params.toString());
            if (!StringUtils3.isBlank(unitId)) {
                postParams.put("unitid", unitId);
            }
            if (!StringUtils3.isBlank(personId)) {
                postParams.put("", personId);
            }
            viewModel.loadList(postParams, ApiUrls.addZtChapterUrl(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
