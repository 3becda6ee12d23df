/*
 * Shows a course's chapter list to a teacher and routes the actions on it: viewing, adding,
 * editing, deleting and sorting units and chapters, importing chapters, resources and notes,
 * changing the cover, and screen-cast controls. The course comes from the fragment arguments.
 * loadCourse fetches a fresh copy, onCourseLoaded swaps it in, and refreshChapterList copies its
 * chapterList into the chapters list that ChapterAdapter shares. Editing flows start another
 * screen or web page and set needsReload, so onResume or the matching onActivityResult branch
 * calls resetAndLoadCourse to fetch again. Each network call here returns LiveData observed by
 * this fragment and passes a VerifyCallback that reruns the same call after verification.
 */
package app.attachment.select;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.misavio.aphone.ui.course.AddChapterFooter;
import com.elnoren.misavio.aphone.ui.course.AddCourseUnitActivity;
import com.elnoren.misavio.aphone.ui.course.CourseChapterSettingActivity;
import com.elnoren.misavio.aphone.ui.course.JobCountHeader;
import com.elnoren.misavio.aphone.ui.course.KnowLedgeSearchActivity;
import com.elnoren.misavio.aphone.ui.course.TeacherCourseKnowledgeEditorActivity;
import com.elnoren.misavio.aphone.view.AsyncImageView;
import com.elnoren.misavio.common.model.Card;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.ChapterDetails;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.SwipeListView;

import app.core.AppConfig;
import json.ImageUtils;
import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.popup.PopupManager;
import classroom.session.ScreenCastServiceManager;
import app.course.data.CourseRepository;
import app.course.data.WebLauncher;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.misavio.settings.LessonLoader;
import app.lifecycle.FragmentLauncher;
import app.lifecycle.MessageBus;
import app.lifecycle.MessageReceiver;
import app.log.Logger;
import app.menu.PopupMenu;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.peltemex.PelteMexPopup;
import app.capture.task.ChatUtil;
import app.note.protocol.SelectNoteProtocol;
import app.editor.HtmlEditorFragment;
import app.group.select.GroupNavigator;
import app.iclass.sync.TempDataCache;
import api.response.CourseRepository2;
import app.chat.course.viewer.KnowledgeDispatcher;
import app.note.detail2.NoteListFragment;
import app.course.list.ResourceManager;
import app.resource.table.CourseResourceCache;
import app.search.ui.BaseFragment3;
import e.g.u.course.holder.CourseClazzHolder;
import app.verify.VerifyCallback;
import app.voice.AudioRecordManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own row-click, view-click and adapter callback. onItemClick, onClick,
 * publishTaskPoint and publishTaskPointFromMenu are called by the list, by header and footer
 * views, and by ChapterAdapter.
 */
@Deprecated
public class TeacherCourseChapterFragment extends BaseFragment3
        implements AdapterView.OnItemClickListener, View.OnClickListener, ChapterAdapter.ChapterAdapterCallback {

    /**
     * Request codes for the screens this fragment starts. onActivityResult tells returning screens
     * apart by comparing against these, the literal code in its first branch and
     * SelectNoteProtocol.REQUEST_CODE, so the values must stay distinct.
     */
    public static final int CHAPTER_DETAIL_REQUEST_CODE = 0x8082;

    public static final int ADD_CHAPTER_REQUEST_CODE = 0x8083;

    public static final int SEARCH_KNOWLEDGE_REQUEST_CODE = 0x8084;

    public static final int CHAPTER_SETTING_REQUEST_CODE = 0x8085;

    public static final int CHAPTER_EDITOR_REQUEST_CODE = 0x8801;

    public static final int KNOWLEDGE_EDITOR_REQUEST_CODE = 0x8802;

    /**
     * The camera and album results both carry an image that ends up in uploadCover.
     */
    public static final int CAMERA_REQUEST_CODE = 0x8980;

    public static final int ALBUM_REQUEST_CODE = 0x8981;
    /**
     * This result carries a JSON string under "value" whose "selectInfo" field is parsed into
     * ChapterDetails and imported.
     */
    public static final int CHAPTER_IMPORT_REQUEST_CODE = 0x8080;

    /**
     * 根据章节id重新获取章节详情
     * @param knowledge 章节
     */
    private void resolveChapterTarget(final Knowledge knowledge) {
        // Shows the spinner at once, before the LiveData emits its first loading state.
        loadingView.setVisibility(View.VISIBLE);
        CourseRepository2 repository = new CourseRepository2();
        // Fetches the chapter again by id instead of using the list copy, so the card list checked
        // below is current. After verification the callback reruns the whole method, which
        // registers a new observer on a new LiveData.
        LiveData<Resource2<Knowledge>> data = repository.loadKnowledge(course.id,
                knowledge.id, this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        resolveChapterTarget(knowledge);
                    }
                });
        data.observe(TeacherCourseChapterFragment.this, new Observer<Resource2<Knowledge>>() {
            @Override
            public void onChanged(@Nullable Resource2<Knowledge> knowledgeResource2) {
                if (knowledgeResource2.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (knowledgeResource2.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (knowledgeResource2.data != null) {
                        // Keeps the first non-blank card description. If there are no cards or
                        // every description is blank, cardStr stays blank and the editor opens.
                        // Example: descriptions "", " ", "text" stop at "text" and open the detail
                        // page; "", " " end blank and open the editor.
                        String cardStr = null;
                        Knowledge knowledgeInfo = knowledgeResource2.data;
                        if (knowledgeInfo != null
                                && knowledgeInfo.cardList != null
                                && !knowledgeInfo.cardList.isEmpty()) {
                            for (Card card : knowledgeInfo.cardList) {
                                cardStr = card.description;
                                if (!StringUtils3.isBlank(cardStr)) {
                                    break;
                                }
                            }
                        }

                        if (StringUtils3.isBlank(cardStr)) {
                            // 章节无内容，进入编辑模式
                            openChapterEditor(knowledgeInfo);
                        } else {
                            // 章节有内容，进入详情模式
                            openChapterDetail(knowledgeInfo);
                        }
                    } else {
                        // A success without data shows the reload view, whose click refetches the
                        // whole course, not this chapter.
                        showReloadView();
                    }
                } else if (knowledgeResource2.isError()) {
                    // On error only the spinner is hidden; no message or reload view appears.
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Replaced by each loaded copy in onCourseLoaded, which carries clazzList and isMirror over
     * from the previous instance.
     */
    public Course course;
    /**
     * Optional unit id from the arguments, sent as "unitid" in the import posts only when not
     * blank.
     */
    public String unitId;
    public Clazz currentClazz;

    public View rootView;
    public CToolbar toolbar;
    public SearchBar searchBar;
    public JobCountHeader jobCountHeader;
    public ChapterAdapter chapterAdapter;
    public SwipeListView listView;
    public AddChapterFooter addChapterFooter;
    public ListFooter listFooter;

    public TextView promptView;
    public AsyncImageView courseImageView;
    public ImageView coverView;

    public View loadingView;
    public View reloadView;

    /**
     * Id of the chapter last opened in detail mode, handed to the adapter on each refresh.
     */
    public String selectedChapterId;

    public TextView homeworkView;
    public TextView statisticsView;
    public TextView noticeView;
    public TextView discussGroupView;
    public TextView examView;
    public TextView manageView;
    public RelativeLayout classLayout;
    public View classLineView;
    public LayoutInflater inflater;
    public TextView classCheckedView;
    public ImageView classArrowView;
    public PopupWindow classPopupWindow;

    public Context context;
    public ScreenCastController screenCastController;
    public boolean shouldRefresh = true;

    public CourseAuthority courseAuthority;

    /**
     * Teacher person id read from the resource cache for this account and course; sent as "cpi" or
     * "personId" by the import and editor flows.
     */
    public String personId;
    public int role;

    /**
     * When true, the next onResume refetches the course. Flows that leave for another screen set
     * it and resetAndLoadCourse clears it. It starts true, so the first resume loads.
     */
    public boolean needsReload = true;
    /**
     * Cleared by each reset; while false, onResume looks up currentClazz from currentClazzId.
     */
    public boolean clazzResolved = true;

    /**
     * Owned here and passed to ChapterAdapter by reference. refreshChapterList refills it in
     * place, so the adapter keeps seeing the same object.
     */
    public ArrayList<Knowledge> chapters = new ArrayList<>();

    /**
     * Static, so the chosen class id is shared by all instances of this fragment in the process.
     * It fills the homework, statistics, exam and task-point URLs.
     */
    public static String currentClazzId;
    public CourseResourceCache resourceCache;
    public File cameraFile;
    public File albumFile;

    /**
     * List position to select after the next load, or -1 for none. onCourseLoaded applies any
     * non-negative value once and then resets it.
     */
    public int pendingScrollPosition = -1;
    public Handler handler = new Handler();

    /**
     * The left action goes back. The right action opens the editing menu, which does nothing
     * unless the course is editable.
     */
    public CToolbar.ToolbarActionListener toolbarActionListener =
            new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == TeacherCourseChapterFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == TeacherCourseChapterFragment.this.toolbar.getRightAction()) {
                showToolbarMenu();
            }
        }
    };

    /**
     * 显示工具栏菜单
     */
    private void showToolbarMenu() {
        // The menu only appears for editable courses; see isCourseEditable.
        if (!isCourseEditable()) {
            return;
        }
        final String addUnitTitle = getString(R.string.course_chapter_add_unit_title);
        final String importText = getString(R.string.course_chapter_inport);
        final String exportText = getString(R.string.course_chapter_export);
        final String sortText = getString(R.string.course_chapter_sort);
        final String settingText = getString(R.string.course_chapter_setting);

        // The popup reports the chosen label text, so each branch below compares against the same
        // string resources used to build this list.
        List<String> strings = new ArrayList<>();
        strings.add(importText);
        strings.add(exportText);
        strings.add(sortText);
        strings.add(settingText);

        toolbar.showPopupMenu(toolbar.getRightAction(), strings, new PopupMenu.OnItemSelectListener() {
            @Override
            public void onItemSelected(String text) {
                // Drops a selection that follows too closely on a previous click, so one tap
                // cannot open two screens.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (StringUtils3.isEqual(text, addUnitTitle)) {
                    openAddChapter(null);
                } else if (StringUtils3.isEqual(text, importText)) {
                    showImportOptions();
                } else if (StringUtils3.isEqual(text, exportText)) {
                    openCourseDetail();
                } else if (StringUtils3.isEqual(text, sortText)) {
                    openKnowledgeEditor(null);
                } else if (StringUtils3.isEqual(text, settingText)) {
                    openCourseSettings();
                }
            }
        });
    }

    /**
     * 打开课程教学设置页面
     */
    private void openCourseSettings() {
        Intent intent = new Intent(getContext(), CourseChapterSettingActivity.class);
        // Passes a basic copy of the course as a Parcelable. The result is read in the settings
        // branch of onActivityResult.
        intent.putExtra("course", (Parcelable) CourseRepository.copyCourseBasic(course));
        startActivityForResult(intent, CHAPTER_SETTING_REQUEST_CODE);
    }

    /**
     * 检测课程内容是否可以编辑
     */
    private boolean isCourseEditable() {
        // Editable only when the course is not a mirror (isMirror other than 1) and the authority
        // grants chapter editing.
        return course.isMirror != 1 && canEditChapter();
    }

    /**
     * 检测章节权限
     */
    private boolean canEditChapter() {
        // False while courseAuthority is null. That includes the time before observeAuthority
        // delivers a value when none came in the arguments.
        if (courseAuthority != null
                && courseAuthority.getEditchapter() == 1) {
            return true;
        }
        return false;
    }

    /**
     * 显示空列表提示
     */
    private void showEmptyPrompt() {
        // Counterpart of showChapterList: it turns off footer loading and dividers and shows the
        // prompt instead of the list.
        listFooter.setLoadEnable(false);
        listView.setFooterDividersEnabled(false);
        promptView.setVisibility(View.VISIBLE);
    }

    /**
     * 创建班级选择弹出菜单
     */
    private void createClassPopup() {
        // Built once, on first use by showClassMenu, from course.clazzList as it stands then.
        // onCourseLoaded carries that list over, so the adapter's list stays the one the course
        // holds.
        View contentView = inflater.inflate(R.layout.popup_class_menu, null);
        ListView lvClass = (ListView)contentView.findViewById(com.fanzhou.R.id.lv_menu);
        final ClassAdapter classAdapter = new ClassAdapter(context, course.clazzList);
        lvClass.setAdapter(classAdapter);
        lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String curClassName = classAdapter.getItem(position).name;
                classCheckedView.setText(curClassName);
                classPopupWindow.dismiss();
                // Stores the chosen class id in the static field and reloads. resetAndLoadCourse
                // clears clazzResolved, so the next onResume resolves currentClazz from this id.
                currentClazzId = classAdapter.getItem(position).id;
                resetAndLoadCourse();
            }

        });

        lvClass.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                // The menu key closes a showing popup and consumes the event; other keys pass
                // through.
                if ((arg1 == KeyEvent.KEYCODE_MENU) && classPopupWindow.isShowing()) {
                    classPopupWindow.dismiss();
                    return true;
                }
                return false;
            }

        });

        // The -1 sizes are MATCH_PARENT, so the popup fills the space below its anchor.
        classPopupWindow = new PopupWindow(contentView, -1, -1);
        classPopupWindow.setOutsideTouchable(true);
        classPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Dismissal restores the normal text color and down arrow that showClassMenu switched.
        classPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                classCheckedView.setTextColor(context.getResources().getColor(R.color.bg_tv));
                classArrowView.setImageResource(R.drawable.select_down);
            }
        });
    }

    /**
     * 显示班级选择弹出菜单
     */
    private void showClassMenu() {
        // Creates the popup lazily. Focusable is set on every show so key events reach the list's
        // key listener.
        if (classPopupWindow == null) {
            createClassPopup();
        }
        classPopupWindow.setFocusable(true);
        classPopupWindow.showAsDropDown(classLineView, 0, 0);
        // Registered with PopupManager, as the cover menu popup is.
        PopupManager.getInstance().addPopup(classPopupWindow);
        classCheckedView.setTextColor(context.getResources().getColor(R.color.bg_select_tv));
        classArrowView.setImageResource(R.drawable.select_up);
    }

    private void initView(View view) {
        toolbar = (CToolbar) view.findViewById(com.fanzhou.R.id.top_bar);
        toolbar.setOnActionClickListener(toolbarActionListener);

        toolbar.setVisibility(View.VISIBLE);
        // Puts the menu icon as the left compound drawable of the right action.
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.home_menu_left, 0, 0, 0);

        // 初始化列表控件
        listView = (SwipeListView) view.findViewById(R.id.listView);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setRefreshEnabled(false);
        // For editable courses, a long press opens the sort editor and consumes the event.
        // Otherwise it returns false so normal click handling goes on.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (isCourseEditable()) {
                    // The position counts headers, and getItemAtPosition maps it through the
                    // list's header-aware adapter. Headers carry null data, so a header gives null
                    // here, and openKnowledgeEditor treats null as chapter sort mode.
                    Knowledge k = (Knowledge) adapterView.getItemAtPosition(position);
                    openKnowledgeEditor(k);
                    return true;
                }
                return false;
            }
        });

        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_corse_cover, null);
        coverView = (ImageView) headView.findViewById(R.id.iv_cover);
        coverView.setOnClickListener(this);
        coverView.setVisibility(View.GONE);

        // 搜索
        searchBar = new SearchBar(getActivity());
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openKnowledgeSearch();
            }
        });

        // Header order is search bar, cover, job-count header. All three count in
        // getHeaderViewsCount, which openAddChapter adds to list indices.
        listView.addHeaderView(searchBar, null, true);
        listView.addHeaderView(headView, null, true);

        addChapterFooter = new AddChapterFooter(getActivity());
        addChapterFooter.hide();
        addChapterFooter.setOnClickListener(this);

        jobCountHeader = new JobCountHeader(getActivity());
        jobCountHeader.hide();
        listView.addHeaderView(jobCountHeader);

        // The add-chapter footer comes before the load footer. Both stay hidden or disabled until
        // refreshChapterList decides.
        listView.addFooterView(addChapterFooter, null, true);

        listFooter = new ListFooter(getActivity());
        listView.addFooterView(listFooter, null, true);

        // setup adapter
        chapterAdapter = new ChapterAdapter(getActivity(), chapters, course);
        chapterAdapter.setEditable(isCourseEditable());
        // 设置是否为镜像
        chapterAdapter.setMirror(course.isMirror);
        chapterAdapter.setActionListener(chapterActionListener);
        chapterAdapter.setCallback(this);
        listView.setAdapter(chapterAdapter);

        // 设置封面
        String coverUrl = ImageUrls.toSizedUrlWithMode(course.imageurl,
                DisplayUtils.getScreenWidth(getActivity()),
                DisplayUtils.dp2px(getActivity(), 202.0F), 1);
        ImageLoader2.loadImage(getActivity(), coverUrl, coverView, R.drawable.ic_course_cover);

        toolbar.getTitleView().setText(course.name);

        loadingView = view.findViewById(com.fanzhou.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        promptView = (TextView) view.findViewById(R.id.tv_prompt_message);
        String unitCreateTag1 = getString(R.string.course_create_unit_tag1);
        String unitCreateTag2 = getString(R.string.course_create_unit_tag2);
        String unitCreateTag3 = getString(R.string.course_create_unit_tag3);

        // Joins three prompt strings and colors only the middle one. The span runs from the end of
        // tag1 to the end of tag2. Example: a tag1 of 5 characters and a tag2 of 3 characters
        // color characters 5 to 7.
        SpannableStringBuilder style = new SpannableStringBuilder(unitCreateTag1 + unitCreateTag2 + unitCreateTag3);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), unitCreateTag1.length(), unitCreateTag1.length() + unitCreateTag2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        promptView.setText(style);
        // Tapping the prompt opens add-unit with no anchor. chapterId is then sent empty and the
        // scroll target becomes the list size.
        promptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddChapter(null);
            }
        });
        promptView.setVisibility(View.GONE);

        // The load footer stays disabled until showChapterList turns it on.
        listFooter.setLoadEnable(false);

        // 课堂投屏
        screenCastController = (ScreenCastController) view.findViewById(com.fanzhou.R.id.screen_control);
        // Relies on screenCastController having just been assigned.
        initScreenCast();
    }

    private void openKnowledgeSearch() {
        // Posts the course as a sticky event before starting search, so the search screen can read
        // it when it subscribes. The Knowledge it returns is handled by onChapterClicked.
        EventBus.getDefault().postSticky(new CourseClazzHolder(course));
        Intent intent = new Intent(getContext(), KnowLedgeSearchActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("searchType", 29);
        startActivityForResult(intent, SEARCH_KNOWLEDGE_REQUEST_CODE);
    }

    private void openCourseDetail() {
        // Opens this course's export page through WebLauncher with an empty title and mode 2.
        String url = ApiUrls.factorsExportUrl(course.id);
        WebLauncher.getInstance().openPage(getActivity(), "", 2, url);
    }

    public ChapterAdapter.ChapterActionListener chapterActionListener = new ChapterAdapter.ChapterActionListener() {

        @Override
        public boolean isSameUnit(Knowledge k) {
            // Walks from the end to the last layer-1 entry and returns true only if that unit has
            // k's id. Entries after that unit are skipped over. Example: with [U1, c1, U2, c2], U2
            // gives true while U1 and c2 give false. An empty list or one without units gives
            // false.
            for (int i = chapters.size() - 1; i >= 0; i--) {
                Knowledge temp = chapters.get(i);

                if (temp.layer == 1) {
                    if (StringUtils3.isEqual(temp.id, k.id)) {
                        return true;
                    }
                    return false;
                }

            }
            return false;
        }

        @Override
        public void onAddChapterClick(final Knowledge knowledge) {
            // Closes the swiped row first. A unit offers a choice between new unit and sub-item; a
            // chapter opens a blank editor placed after itself.
            listView.closeOpenedItems();
            if (knowledge.layer == 1) {
                showAddChapterMenu(knowledge);
            } else {
                openNewChapterEditor(knowledge);
            }
        }

        /**
         * 显示新建章节菜单
         */
        @Override
        public void showAddChapterMenu(final Knowledge knowledge) {
            List<String> titles = new ArrayList<>();

            final String addUnitText = getString(R.string.course_chapter_add_unit);
            final String addSubUnitText = getString(R.string.course_chapter_add_sub_unit);
            titles.add(addUnitText);
            titles.add(addSubUnitText);

            // The popup reports the chosen title to ChapterMenuListener, which matches it against
            // these two strings. The knowledge becomes the anchor for either action.
            PelteMexPopup popup = new PelteMexPopup();
            popup.showOptions(getContext(), titles, "", true);
            popup.setCancelListener(new ChapterMenuListener(knowledge));
            popup.show(getActivity().getWindow().getDecorView());
        }

        @Override
        public void onChapterSettingsClick(final Knowledge knowledge) {
            // Marks for reload so changes made on the web settings page show when this fragment
            // resumes.
            needsReload = true;
            listView.closeOpenedItems();

            String title;
            int type;
            // Layer 1 is a unit and sends type 1; any other layer sends type 0 with the chapter
            // title.
            if (knowledge.layer == 1) {
                title = "单元设置";
                type = 1;
            } else {
                title = "章节设置";
                type = 0;
            }
            String url = ApiUrls.nodePublishSettingEditUrl(course.id, knowledge.id, type);
            WebLauncher.getInstance().openPage(getActivity(), title, 2, url);
        }

        @Override
        public void onChapterClick(final Knowledge knowledge) {
            needsReload = true;
            listView.closeOpenedItems();

            if (knowledge.layer == 1) {
                // Null names become empty strings. Both names are URL-encoded as UTF-8 before
                // going into the rename URL.
                String name = knowledge.name == null ? "" : knowledge.name;
                String cname = course.name == null ? "" : course.name;
                try {
                    name = URLEncoder.encode(name, "UTF-8");
                    cname= URLEncoder.encode(cname, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = ApiUrls.chapterRenameUrl(course.id, knowledge.id, name, cname);
                WebLauncher.getInstance().openPage(getActivity(), "", 2, url);
            } else {
                // A chapter opens the editor directly with its first card, without refetching
                // through resolveChapterTarget.
                openChapterEditor(knowledge);
            }
        }

        /**
         * 删除章节，显示删除提示框
         * */
        @Override
        public void onChapterDelete(final Knowledge knowledge) {
            String message;
            // A unit gets one message. A chapter with children gets the has-child message;
            // otherwise the plain confirmation is shown.
            if (knowledge.layer == 1) {
                message = getString(R.string.course_delete_chapter);
            } else {
                message = getString(R.string.course_delete_chapter_sure);
                if (knowledge.childList.size() > 0) {
                    message = getString(R.string.course_delete_chapter_has_child);
                }
            }

            CustomerDialog customerDialog = new CustomerDialog(getActivity());
            customerDialog.setMessageText(message);
            customerDialog.setConfirmButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirm dismisses, starts the delete request and closes the swiped row.
                    // Cancel only dismisses and closes the row.
                    dialog.dismiss();
                    deleteChapter(knowledge);
                    listView.closeOpenedItems();
                }
            });
            customerDialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listView.closeOpenedItems();
                }
            });
            customerDialog.show();
        }
    };

    /**
     * Posts the delayed second reload after the knowledge editor returns.
     */
    public Handler delayHandler = new Handler();
    private void loadCourse() {
        // Reads the teacher person id from the cache on each call instead of using the personId
        // field.
        String authorPersonId = CourseResourceCache.getInstance(getContext())
                .getTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);
        CourseRepository2 repository = new CourseRepository2();
        LiveData<Resource2<Course>> data = repository.loadCourse(course.id,
                authorPersonId, this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        loadCourse();
                    }
                });
        // A success with data goes to onCourseLoaded, a success without data shows the reload
        // view, and an error only hides the spinner.
        data.observe(TeacherCourseChapterFragment.this, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    Object object = resource.data;
                    if (object != null) {
                        onCourseLoaded((Course) object);
                    } else {
                        showReloadView();
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each call sets a new click listener. The click reloads the course, and onCourseLoaded hides
     * this view again.
     */
    private void showReloadView() {
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAndLoadCourse();
            }
        });
    }

    private void resetAndLoadCourse() {
        // Clearing clazzResolved makes the next onResume resolve currentClazz again. Clearing
        // needsReload keeps that resume from starting a second load. Every reload in this class
        // goes through here.
        clazzResolved = false;
        needsReload = false;
        loadCourse();
    }

    @Override
    public void onDestroy() {
        // Sends 0 for this course, pairing with the 1 sent in onCreateView.
        ClassCastScreenManager.getInstance().sendCourseNum(course.id, 0);
        super.onDestroy();
        Logger.debug("fragment.....onDestroy", TeacherCourseChapterFragment.class.getName());
    }

    @Override
    public void onDestroyView() {
        Activity act = getActivity();
        // Removes the receiver that onActivityCreated added, again only when the host is a
        // MessageBus.
        if (act instanceof MessageBus && activityMessageReceiver != null) {
            ((MessageBus) act).removeMessageReceiver(activityMessageReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        this.inflater = inflater;
        resourceCache = CourseResourceCache.getInstance(context);
        rootView = inflater.inflate(R.layout.teacher_course_activity, null);
        // "course" is required; "role", "unitId" and "authority" are optional. newInstance sets
        // only "course".
        course = getArguments().getParcelable("course");
        role = getArguments().getInt("role");
        unitId = getArguments().getString("unitId");
        courseAuthority = getArguments().getParcelable("authority");

        // With no course, no view is returned, because the rest of the setup reads course fields.
        if (course == null) {
            return null;
        }

        // Without an authority argument it is fetched. Until it arrives the course counts as not
        // editable.
        if (courseAuthority == null) {
            observeAuthority();
        }

        personId = resourceCache.getTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);

        // Builds the list, headers, footers and adapter. listView must exist before its click
        // listener is set at the end of this method.
        initView(rootView);

        ClassCastScreenManager.getInstance().sendCourseNum(course.id, 1);

        // Clicks on the views from this header layout are routed to onClick, whose targets use
        // currentClazzId and currentClazz.
        View headerView = inflater.inflate(R.layout.teacher_course_detail_chapter_header, null);

        // 作业
        homeworkView = (TextView) headerView.findViewById(R.id.course_homework);
        // 统计
        statisticsView = (TextView) headerView.findViewById(R.id.course_statistics);
        // 公告
        noticeView = (TextView) headerView.findViewById(R.id.course_notice);
        // 讨论组
        discussGroupView = (TextView) headerView.findViewById(R.id.course_discuss_group);
        // 考试
        examView = (TextView) headerView.findViewById(R.id.course_exam);
        // 管理
        manageView = (TextView) headerView.findViewById(R.id.course_manage);
        // 班级选择
        classLayout = (RelativeLayout) headerView.findViewById(R.id.rl_class);
        // 封面
        courseImageView = (AsyncImageView) headerView.findViewById(R.id.course_img);
        courseImageView.setVisibility(View.GONE);
        // Cover image URL sized 270 by 160 in mode 1.
        String imgUrl =  ImageUrls.toSizedUrlWithMode(course.imageurl, 270, 160, 1);
        courseImageView.setImageUrl(imgUrl);

        classLineView = headerView.findViewById(R.id.view_line);

        classCheckedView = (TextView) headerView.findViewById(R.id.class_checked);
        classArrowView = (ImageView) headerView.findViewById(com.fanzhou.R.id.iv_select);

        homeworkView.setOnClickListener(this);
        statisticsView.setOnClickListener(this);
        noticeView.setOnClickListener(this);
        discussGroupView.setOnClickListener(this);
        examView.setOnClickListener(this);
        manageView.setOnClickListener(this);
        classLayout.setOnClickListener(this);

        // Row clicks go to onItemClick, which skips headers and footers because they yield a null
        // item.
        listView.setOnItemClickListener(this);
        return rootView;
    }

    /**
     * 初始化屏幕投屏
     */
    private void initScreenCast() {
        // Wraps the setup so an exception from the screen-cast managers is printed and view
        // creation goes on.
        try {
            final ClassCastScreenManager classCastScreenManager = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void onPenOption(int option) {
                    // Pen option 2 dispatches 1 and spotlight option 2 dispatches 2. Any other
                    // option, and the erase, pointer and dismiss handlers, dispatch 0.
                    if (option == 2) {
                        ScreenCastServiceManager.getInstance().dispatchInt(1);
                    } else {
                        ScreenCastServiceManager.getInstance().dispatchInt(0);
                    }
                }

                @Override
                public void onEraseOption(int option) {
                    ScreenCastServiceManager.getInstance().dispatchInt(0);
                    // Erase sends control type 0 and pointer sends type 1, each with its option;
                    // dismissing the options sends -1 with 2.
                    classCastScreenManager.sendCourseControl(course.id, 0, option);
                }

                @Override
                public void onSpotlightOption(int option) {
                    if (option == 2) {
                        ScreenCastServiceManager.getInstance().dispatchInt(2);
                    } else {
                        ScreenCastServiceManager.getInstance().dispatchInt(0);
                    }
                }

                @Override
                public void onPointerOption(int option) {
                    ScreenCastServiceManager.getInstance().dispatchInt(0);
                    classCastScreenManager.sendCourseControl(course.id, 1, option);
                }

                @Override
                public void onOptionsDismissed() {
                    ScreenCastServiceManager.getInstance().dispatchInt(0);
                    classCastScreenManager.sendCourseControl(course.id, -1, 2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity act = getActivity();
        // Registers the message receiver once the host activity exists; onDestroyView removes it.
        if (act instanceof MessageBus) {
            ((MessageBus) act).addMessageReceiver(activityMessageReceiver);
        }
    }

    private void openAddChapter(Knowledge knowledge) {
        // Sets pendingScrollPosition so the list lands near the new unit after reload. With an
        // anchor, it finds the anchor, then the next entry of layer 1 or less, and uses that index
        // plus the header count. Example: [U1, c1, U2, c2] with 3 headers and anchor U1 gives 2 +
        // 3 = 5. With no anchor, or an anchor not in the list, the position is the list size
        // without header offset. If the anchor is found but no later unit follows, the position
        // keeps its previous value.
        int size = chapters.size();
        boolean shouldAddToBottom = false;
        if (knowledge != null) {
            for (int i = 0; i < size; i++) {
                Knowledge temp = chapters.get(i);
                if (shouldAddToBottom && temp.layer <= 1) {
                    pendingScrollPosition = i + listView.getHeaderViewsCount();
                    break;
                }

                if (!shouldAddToBottom && StringUtils3.isEqual(temp.id, knowledge.id)) {
                    shouldAddToBottom = true;
                }
            }
        }
        if (!shouldAddToBottom) {
            pendingScrollPosition = size;
        }

        Intent intent = new Intent(getActivity(), AddCourseUnitActivity.class);
        intent.putExtra("courseId", course.id);
        if (knowledge == null) {
            // An empty chapterId is sent when there is no anchor.
            intent.putExtra("chapterId", "");
        } else {
            intent.putExtra("chapterId", knowledge.id);
        }
        intent.putExtra("personId", personId);
        // A cancelled result clears pendingScrollPosition in onActivityResult.
        startActivityForResult(intent, ADD_CHAPTER_REQUEST_CODE);
    }

    private void showChapterList() {
        // Enables footer dividers and loading and shows the swipe-to-delete hint under the list.
        listView.setFooterDividersEnabled(true);
        listFooter.setLoadEnable(true);
        listFooter.setHint(getString(R.string.chapter_slide_left_delete));
        promptView.setVisibility(View.GONE);
    }

    private void showCoverMenu() {
        // The cover menu is only offered for editable courses.
        if (!isCourseEditable()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View menuView = inflater.inflate(R.layout.pw_course_choose_image, null);
        // Full-screen focusable popup. Outside touches do not dismiss it, but taps on the
        // container view do.
        final PopupWindow popupWindow = new PopupWindow(menuView, -1, -1, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);

        View viewContainer = menuView.findViewById(R.id.viewContainer);
        viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        // Registered with the shared PopupManager, as the class menu is.
        PopupManager.getInstance().addPopup(popupWindow);

        TextView takePhotoButton = (TextView) menuView.findViewById(R.id.btnTakePhoto);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before starting the camera; its result returns to the camera branch of
                // onActivityResult.
                popupWindow.dismiss();
                openCameraPicker();
            }

        });

        TextView selectImageButton = (TextView) menuView.findViewById(R.id.btnSelectImage);
        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before opening the album; its result returns to the album branch of
                // onActivityResult.
                popupWindow.dismiss();
                openAlbumPicker();
            }

        });

        LinearLayout previewContainer = (LinearLayout) menuView.findViewById(R.id.llPreview);
        // The preview button is only wired when the course has a cover URL.
        if (StringUtils3.isEmpty(course.imageurl)) {
            previewContainer.setVisibility(View.GONE);
        } else {
            previewContainer.setVisibility(View.VISIBLE);
            TextView previewButton = (TextView) previewContainer.findViewById(R.id.btnPreview);
            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    previewCover();
                }
            });
        }
        previewContainer.setVisibility(View.GONE);

        TextView cancelButton = (TextView) menuView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void uploadCover(final String path) {
        // Posts the cover with the course id to the upload URL. ImageUtils first scales the image
        // and saves it to a file. The file is attached only when that path is non-empty and
        // exists; otherwise the form goes without one.
        try {
            String url = ApiUrls.phoneUploadUrl();
            HashMap<String, Object> params = new HashMap();
            params.put("courseId", course.id);
            params.put("knowledgeId", course.id);
            String scaledImage = ImageUtils.scaleAndSaveLarge(getContext(), path);
            if (!StringUtils3.isEmpty(scaledImage) && new File(scaledImage).exists()) {
                params.put("file", new File(scaledImage));
            }

            // Uses the shared repository instance, while the course and chapter loads create a new
            // one.
            CourseRepository2 repository = CourseRepository2.getInstance();
            LiveData<Resource2<Result>> data = repository.postFormForResult(url, params, this, new VerifyCallback() {
                @Override
                public void onVerified() {
                    uploadCover(path);
                }
            });
            data.observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resultResource2) {
                    if (resultResource2.isLoading()) {
                        // The right toolbar action is disabled while loading, so the menu cannot
                        // start another flow. It is enabled again on success or error.
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (resultResource2.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                        // On success the returned URL is applied through updateCover.
                        updateCover(resultResource2.data);
                    } else if (resultResource2.isError()) {
                        loadingView.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JCameraConfig createCameraConfig() {
        // While a voice call is active or the recorder reports state 1, a single message is set on
        // the builder. The call check is tested first.
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.cameraId(257);

        AudioRecordManager recordManager = AudioRecordManager.getInstance();
        if (VoiceCallManager.isInstanceActive()) {
            // 正在语音
            builder.singleOptMessage("正在语音通话，请稍后再试");
        } else if (recordManager != null && recordManager.getRecordState() == 1) {
            // 正在录音
            builder.singleOptMessage("正在录音，请稍后再试");
        }
        return builder.build();
    }

    private void openCameraPicker() {
        JCameraActivity.startFromFragment(this, createCameraConfig(), CAMERA_REQUEST_CODE);
    }

    private void openAlbumPicker() {
        // The album page opens in mode 1. Its result lists the picks under "selectedBmp".
        WebLauncher.getInstance().openPage(getActivity(), 1, ALBUM_REQUEST_CODE);
    }

    private void updateCover(Result result) {
        // Only a non-empty string result is applied. The course's image URL and the cover view are
        // updated without reloading the course.
        if (result != null
                && !CommonUtils2.isEmpty((String) result.getData())) {
            course.imageurl = (String) result.getData();
            ImageLoader2.loadImage(getActivity(), course.imageurl, coverView);
        }
    }

    private void previewCover() {
        // Opens the current cover as a one-image list starting at index 0.
        List<String> imageList = new ArrayList<>();
        imageList.add(course.imageurl);
        WebLauncher.getInstance().openPage(getActivity(), imageList, 0);
    }

    private void observeAuthority() {
        // Uses a different repository class from the course loads. The observer stores whatever
        // arrives, null included, and does not redraw; the next isCourseEditable or
        // refreshChapterList call reads it.
        app.course.repository.CourseRepository2 repository = app.course.repository.CourseRepository2.getInstance();
        repository.fetchAuthority(course.id, this, new VerifyCallback() {
            @Override
            public void onVerified() {
                observeAuthority();
            }
        }).observe(this, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                TeacherCourseChapterFragment.this.courseAuthority = courseAuthority;
            }
        });
    }

    /**
     * Only "course" is set, so role reads 0, unitId is null, and onCreateView fetches the
     * authority.
     */
    public static TeacherCourseChapterFragment newInstance(Course course) {
        TeacherCourseChapterFragment fragment = new TeacherCourseChapterFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void openChapterDetail(Knowledge knowledge) {
        // Passes the id to the adapter on the next refresh. needsReload makes the next onResume
        // fetch the course again.
        selectedChapterId = knowledge.id;
        Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", knowledge.id);
        intent.putExtra("courseId", course.id);
        intent.putExtra("comefrom", "teacher");
        intent.putExtra("isMirror", course.isMirror);
        startActivityForResult(intent, CHAPTER_DETAIL_REQUEST_CODE);
        needsReload = true;
    }

    @Override
    public void onRefreshData(boolean shouldRefresh) {
        // Reloads only when the flag is true, through resetAndLoadCourse like the other reloads.
        if (shouldRefresh) {
            resetAndLoadCourse();
        }
    }

    private void showImportOptions() {
        PelteMexPopup popup = new PelteMexPopup();
        List<BottomItem> options = createImportOptions();
        popup.initView(getContext(), options, "", true);
        // Uses the no-anchor ChapterMenuListener. Its knowledge is null, and the import branches
        // do not read it.
        popup.setCancelListener(new ChapterMenuListener());
        popup.show(getActivity().getWindow().getDecorView());
    }

    private List<BottomItem> createImportOptions() {
        // Three fixed entries, plus notes when AppConfig.importNotesEnabled is set. The titles
        // must match the strings ChapterMenuListener compares against.
        List<BottomItem> bottomItems = new ArrayList<>();

        BottomItem importSubjectChapterItem = new BottomItem();
        importSubjectChapterItem.setTitle(getResources().getString(com.fanzhou.R.string.import_subject_chapter));
        bottomItems.add(importSubjectChapterItem);

        BottomItem importCourseItem = new BottomItem();
        importCourseItem.setTitle(getResources().getString(com.fanzhou.R.string.import_course_chapter));
        bottomItems.add(importCourseItem);

        BottomItem importCourseResourceLibItem = new BottomItem();
        importCourseResourceLibItem.setTitle(getResources().getString(R.string.course_teach_res_lib));
        bottomItems.add(importCourseResourceLibItem);

        if (AppConfig.importNotesEnabled) {
            BottomItem importNotesItem = new BottomItem();
            importNotesItem.setTitle(getResources().getString(R.string.import_notes));
            bottomItems.add(importNotesItem);
        }
        return bottomItems;
    }

    public ResourceManager.ResourceCallback resourceSelectListener = new ResourceManager.ResourceCallback() {
        @Override
        public void onResourcesSelected(List<Resource> resources) {
            // Unregisters itself first, so one selection causes one upload. An empty selection
            // uploads nothing.
            ResourceManager.getInstance().setCallback(null);
            if (!resources.isEmpty()) {
                uploadResources(resources);
            }
        }
    };

    private void uploadResources(final List<Resource> resources) {
        // Posts the selected resources as JSON under "data" with the course id. "unitid" and "cpi"
        // are added only when not blank.
        try {
            String url = ApiUrls.importZtChapterUrl();

            HashMap<String, Object> params = new HashMap<>();

            params.put("id", course.id);
            if (!StringUtils3.isBlank(unitId)) {
                params.put("unitid", unitId);
            }

            if (!StringUtils3.isBlank(personId)) {
                params.put("cpi", personId);
            }
            params.put("data", JsonParser.getInstance().toJson(resources));

            CourseRepository2 repository = CourseRepository2.getInstance();
            LiveData<Resource2<Result>> data = repository.postFormWithPath(url, params, this, new VerifyCallback() {
                @Override
                public void onVerified() {
                    uploadResources(resources);
                }
            });
            data.observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resultResource2) {
                    if (resultResource2.isLoading()) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (resultResource2.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                        showImportResult(resultResource2.data);
                    } else if (resultResource2.isError()) {
                        loadingView.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showImportResult(Result result) {
        // Status 1 means success and triggers a reload; any other status shows the failure toast.
        if (result.getStatus() == 1) {
            ToastUtils2.showToast(getActivity(), "导入成功");
            resetAndLoadCourse();
        } else {
            ToastUtils2.showToast(getActivity(), "导入失败");
        }
    }

    private void openWebResourceLib() {
        try {
            // The course name is URL-encoded into the search URL, and the page opens with client
            // tools off and toolbar type 0. A failure, including a null name, which URLEncoder
            // rejects, is printed and nothing opens.
            String url = ApiUrls2.searchMoocNameUrl(course.id, URLEncoder.encode(course.name, "utf-8"));
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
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
     * Handles the chosen title from both popups by comparing it with string resources. The
     * one-argument form carries the unit that add-unit and add-sub-item act on; the no-argument
     * form leaves it null.
     */
    public class ChapterMenuListener implements PelteMexPopup.OnOptionSelectedListener {

        public Knowledge knowledge;

        public ChapterMenuListener(Knowledge k) {
            knowledge = k;
        }

        public ChapterMenuListener() {

        }

        @Override
        public void onOptionSelected(String text) {
            int total = chapters.size();
            // Aims the scroll after a reload four entries above the end. Example: 10 chapters give
            // 6. With fewer than 4 the value is negative, and onCourseLoaded skips it. The add
            // branches may then replace it with their own position.
            pendingScrollPosition = total - 4;

            if (StringUtils3.isEqual(text, getString(com.fanzhou.R.string.import_subject_chapter))) {
                openSpecialChapterSelector();
            } else if (StringUtils3.isEqual(text, getString(com.fanzhou.R.string.import_course_chapter))) {
                // The callback is set before the picker page opens. The source course id, or an
                // empty string when there is none, and the chosen chapters go to
                // submitChapterGroup.
                KnowledgeDispatcher.getInstance().setCallback(new KnowledgeDispatcher.KnowledgeCallback() {
                    @Override
                    public void onSelected(Course fromCourse, ArrayList<Knowledge> knowledgeList) {
                        String from = "";
                        if (fromCourse != null) {
                            from = fromCourse.id;
                        }
                        submitChapterGroup(from, knowledgeList);
                    }
                });
                WebLauncher.getInstance().openPage(getActivity());
            } else if (StringUtils3.isEqual(text, getString(R.string.import_course_resource_lib))) {
                ChatUtil.openWebAppWithTitle(getContext(), getString(R.string.import_course_resource_lib), LessonLoader.getUrl(0));
            } else if (StringUtils3.isEqual(text, getString(R.string.import_notes))) {
                openNoteSelector();
            } else if (StringUtils3.isEqual(text, getResources().getString(R.string.course_teach_res_lib))) {
                openWebResourceLib();
            } else if (StringUtils3.isEqual(text, getString(R.string.course_chapter_add_unit))) {
                openAddChapter(knowledge);
            } else if (StringUtils3.isEqual(text, getString(R.string.course_chapter_add_sub_unit))) {
                openNewChapterEditor(knowledge);
            }
        }

        @Override
        public void onCancel() {
        }

    }

    private void openSpecialChapterSelector() {
        // Starts the selector in special-chapter local-select mode with these ids, then registers
        // resourceSelectListener to receive the selection.
        List<String> list = new ArrayList<>();
        list.add("100000001");
        list.add("100000017");
        Intent i = ResourceSelectorFragment.createIntentWithLists(getContext(),
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                false, list, null, 0, false);
        startActivity(i);
        ResourceManager.getInstance().setCallback(resourceSelectListener);
    }

    /**
     * Dispatches on requestCode. The branches that refresh all go through resetAndLoadCourse.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on Activity.RESULT_OK, unless noted.
        if (requestCode == 26744) {
            if (resultCode == Activity.RESULT_OK) {
                resetAndLoadCourse();
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult jCameraResult = data.getParcelableExtra("data");
                // Only results in option mode 1 carry images to upload. The first URI's
                // scheme-specific part is used as the file path.
                if (jCameraResult == null || jCameraResult.getOptMode() != 1)
                    return;
                List<Uri> uris = jCameraResult.getImageUris();
                if (uris == null || uris.isEmpty()) {
                    return;
                }
                String path = uris.get(0).getSchemeSpecificPart();
                uploadCover(path);
            }
        } else if (requestCode == ALBUM_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<AlbumItem> photoItems = (ArrayList<AlbumItem>)
                        data.getSerializableExtra("selectedBmp");
                if (photoItems != null && !photoItems.isEmpty()) {
                    // Only the first selected photo is uploaded.
                    uploadCover(photoItems.get(0).getMediaPath());
                }
            }
        } else if (requestCode == KNOWLEDGE_EDITOR_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Reloads now, then again 500 ms later through delayHandler; both go through
                // resetAndLoadCourse.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetAndLoadCourse();
                    }
                }, 500);
                resetAndLoadCourse();
            }
        } else if (requestCode == CHAPTER_IMPORT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Reads "selectInfo" from the JSON in "value", the same format
                // activityMessageReceiver parses. A parse failure is printed and nothing is
                // imported.
                String jsonString = data.getStringExtra("value");
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String json = jsonObject.optString("selectInfo");
                    ChapterDetails details = JsonParser.getInstance().fromJson(json, ChapterDetails.class);
                    if (details != null && details.getChapterList() != null && !details.getChapterList().isEmpty()) {
                        importChapterDetails(details);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CHAPTER_DETAIL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                resetAndLoadCourse();
            }
        } else if (requestCode == ADD_CHAPTER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                resetAndLoadCourse();
            } else {
                // A cancelled add clears the scroll target, so a later reload does not jump.
                pendingScrollPosition = -1;
            }
        } else if (requestCode == SEARCH_KNOWLEDGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Knowledge k = (Knowledge) data.getSerializableExtra("knowledge");
                // onChapterClicked returns on null, so a missing extra does nothing.
                onChapterClicked(k);
            }
        } else if (requestCode == SelectNoteProtocol.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Selected notes come through TempDataCache under "listSelected". Only Note and
                // NoteInfo entries are kept.
                ArrayList temp = (ArrayList) TempDataCache.getInstance().get("listSelected");
                ArrayList<Note> noteList = new ArrayList<>();
                if (temp != null && !temp.isEmpty()) {
                    for (Parcelable obj : (ArrayList<Parcelable>) temp) {
                        if (!(obj instanceof Note) && !(obj instanceof NoteInfo)) {
                            continue;
                        }
                        noteList.add((Note) obj);
                    }
                }

                if (!noteList.isEmpty()) {
                    uploadNotes(noteList);
                }
            }
            // The cache entry is removed whatever the result code, so a later return cannot reuse
            // it.
            TempDataCache.getInstance().remove("listSelected");
        } else if (requestCode == CHAPTER_SETTING_REQUEST_CODE) {
            // This screen reports through RESULT_CANCELED. "show" true selects "Number" bullets;
            // false or missing selects "Dot". The adapter redraws without a reload.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                boolean show = data.getBooleanExtra("show", false);
                if (show) {
                    course.bulletformat = "Number";
                } else {
                    course.bulletformat = "Dot";
                }
                chapterAdapter.setBulletFormat(course.bulletformat);
                chapterAdapter.notifyDataSetChanged();
            }
        }
    }

    private void openNoteSelector() {
        // Opens the note list in choice mode. The picks come back under
        // SelectNoteProtocol.REQUEST_CODE.
        Intent intent = new Intent(getContext(), NoteListFragment.class);
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putSerializable(Codes.EXTRA_FROM, Codes.CODE_32);
        FragmentLauncher.startFragmentForResult(this,
                NoteListFragment.class, args, SelectNoteProtocol.REQUEST_CODE);
    }

    /**
     * 上传笔记到课程中
     */
    private void uploadNotes(final List<Note> data) {
        try {
            // Builds one JSON object per note with name, link and cid. An empty title is replaced
            // by the untitled string, and the link is made from the cid. The array goes as a
            // string under "data" with the course id.
            JSONArray array = new JSONArray();
            for (Note note : data) {
                JSONObject object = new JSONObject();
                object.put("name",
                        StringUtils3.isEmpty(note.getTitle()) ?
                                getContext().getString(R.string.un_set_title) : note.getTitle()
                );
                object.put("link", "https://notes.example/share/note/"
                        + note.getCid() + "/note_detail?from=special");
                object.put("cid", note.getCid());
                array.put(object);
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("courseId", course.id);
            params.put("data", array.toString());

            CourseRepository2 repository = CourseRepository2.getInstance();
            LiveData<Resource2<Result>> resultObserver = repository.postFormWithPath(ApiUrls2.addNoteResourceUrl(), params, this, new VerifyCallback() {
                @Override
                public void onVerified() {
                    uploadNotes(data);
                }
            });
            resultObserver.observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resultResource2) {
                    if (resultResource2.isLoading()) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (resultResource2.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                        showImportOutcomeToast(resultResource2.data);
                    } else if (resultResource2.isError()) {
                        loadingView.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showImportOutcomeToast(Result result) {
        if (result.getStatus() == 1) {
            ToastUtils2.showToast(getActivity(), "导入成功");
            resetAndLoadCourse();
        } else {
            ToastUtils2.showToast(getActivity(), "导入失败");
        }
    }

    private void importChapterDetails(ChapterDetails details) {
        // Builds {"ztid": details id, "knowledgeids": [chapter ids]} and submits it.
        // submitChapterGroup builds the same shape from a Knowledge list.
        try {
            JSONObject object = new JSONObject();
            object.put("ztid", details.getId());
            JSONArray array = new JSONArray();
            for (ChapterDetails.ChapterList c : details.getChapterList()) {
                array.put(c.getId());
            }
            object.put("knowledgeids", array);
            submitChapterOrder(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitChapterOrder(final String data) {
        // Posts the import JSON with the course id, plus "unitid" and "cpi" when not blank. Status
        // 1 reloads the course.
        try {
            String url = ApiUrls.addZtChapterUrl();
            HashMap<String, Object> params = new HashMap<>();
            params.put("courseid", course.id);
            params.put("data", data);
            if (!StringUtils3.isBlank(unitId)) {
                params.put("unitid", unitId);
            }

            if (!StringUtils3.isBlank(personId)) {
                params.put("cpi", personId);
            }
            CourseRepository2 repository = CourseRepository2.getInstance();
            LiveData<Resource2<Result>> resultObserver = repository.postFormWithPath(url, params, this, new VerifyCallback() {
                @Override
                public void onVerified() {
                    submitChapterOrder(data);
                }
            });
            resultObserver.observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resultResource2) {
                    if (resultResource2.isLoading()) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (resultResource2.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                        showImportOutcome(resultResource2.data);
                    } else if (resultResource2.isError()) {
                        loadingView.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitChapterGroup(String fromCourseId, List<Knowledge> data) {
        // Example: source course "c1" with chapters k1 and k2 gives
        // {"ztid":"c1","knowledgeids":["k1","k2"]}. With no source course, ztid is empty.
        try {
            JSONObject object = new JSONObject();
            object.put("ztid", fromCourseId);
            JSONArray array = new JSONArray();
            for (Knowledge k : data) {
                array.put(k.id);
            }
            object.put("knowledgeids", array);
            submitChapterOrder(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showImportOutcome(Result result) {
        if (result.getStatus() == 1) {
            ToastUtils2.showToast(getActivity(), "导入成功");
            resetAndLoadCourse();
        } else {
            ToastUtils2.showToast(getActivity(), "导入失败");
        }
    }

    private void openNewChapterEditor(Knowledge knowledge) {
        // Opens the inner HTML editor for a new item under the given knowledge. pid is its id,
        // layer is its layer, and cardid and knowledgeid are 0. The scroll target comes from
        // getInsertPosition, which indexes chapters without adding the header count.
        pendingScrollPosition = getInsertPosition(knowledge);
        needsReload = true;
        try {
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("courseid", course.id);
            paramsObject.put("layer", knowledge.layer);
            paramsObject.put("pid", knowledge.id);
            paramsObject.put("cardid", 0);
            paramsObject.put("knowledgeid", 0);

            String params = paramsObject.toString();
            // conf is the encoded empty JSON object. params is encoded into the URL and also
            // passed raw in the bundle. t is the current time in ms, so each URL is distinct.
            String conf = URLEncoder.encode("{}", "UTF-8");
            String encodedParams = URLEncoder.encode(params, "UTF-8");

            String url = String.format(ServerUrls.ananasUrl + "ananas/editor-inner.html?conf=%s&params=%s&t=%s",
                    conf, encodedParams, System.currentTimeMillis() + "");

            WebViewerParams request = new WebViewerParams();
            request.setUrl(url);
            request.setTitle(getString(R.string.course_chapter_edit_title));
            request.setUseClientTool(1);

            Bundle params2 = new Bundle();
            params2.putParcelable("webViewerParams", request);
            params2.putString("params", params);
            params2.putString("conf", conf);
            params2.putString("personId", personId);
            // On return, needsReload, set above, makes onResume reload the course.
            FragmentLauncher.startFragmentForResult(this, HtmlEditorFragment.class, params2, CHAPTER_EDITOR_REQUEST_CODE, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openChapterEditor(Knowledge knowledge) {
        // Same editor URL as openNewChapterEditor, but for an existing chapter: knowledgeid is its
        // id and cardid its first card's id, or 0 without cards. No pid or layer is sent and the
        // scroll target is left alone.
        needsReload = true;
        try {
            int cardId = getCardId(knowledge);
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("courseid", course.id);
            paramsObject.put("knowledgeid", knowledge.id);
            paramsObject.put("cardid", cardId);

            String params = paramsObject.toString();
            String conf = URLEncoder.encode("{}", "UTF-8");
            String encodedParams = URLEncoder.encode(params, "UTF-8");

            String url = String.format(ServerUrls.ananasUrl + "ananas/editor-inner.html?conf=%s&params=%s&t=%s",
                    conf, encodedParams, System.currentTimeMillis() + "");

            WebViewerParams request = new WebViewerParams();
            request.setUrl(url);
            request.setTitle(getString(R.string.course_chapter_edit_title));
            request.setUseClientTool(1);

            Bundle params2 = new Bundle();
            params2.putParcelable("webViewerParams", request);
            params2.putString("params", params);
            params2.putString("conf", conf);
            params2.putString("personId", personId);
            FragmentLauncher.startFragmentForResult(this, HtmlEditorFragment.class, params2, CHAPTER_EDITOR_REQUEST_CODE, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openKnowledgeEditor(Knowledge knowledge) {
        // Posts course and class as a sticky event for the editor. sortMode is 1 for a unit and 0
        // for a chapter or null. It is started from the host activity, so the result is delivered
        // to the activity's onActivityResult.
        EventBus.getDefault().postSticky(new CourseClazzHolder(course, currentClazz));
        Intent intent = new Intent(getActivity(), TeacherCourseKnowledgeEditorActivity.class);
        if (knowledge!=null && knowledge.layer == 1) {
            intent.putExtra("sortMode", 1);
        } else {
            intent.putExtra("sortMode", 0);
        }
        getActivity().startActivityForResult(intent, KNOWLEDGE_EDITOR_REQUEST_CODE);
    }

    public MessageReceiver activityMessageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int what, Bundle payload) {
            // Only the message with this what value and a payload is handled. It parses the same
            // "value"/"selectInfo" format as the chapter import result; other messages are
            // ignored.
            if (what == 14720 && payload != null) {
                String value = payload.getString("value");
                try {
                    JSONObject object = new JSONObject(value);
                    ChapterDetails details = JsonParser.getInstance().fromJson(object.optString("selectInfo"), ChapterDetails.class);
                    if (details != null && details.getChapterList() != null && !details.getChapterList().isEmpty()) {
                        importChapterDetails(details);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private int getInsertPosition(Knowledge knowledge) {
        // A chapter inserts right after itself. A unit inserts at the next unit, or at the last
        // index when none follows. Example with [U1, c1, c2, U2, c3]: c1 gives 2, U1 gives 3, U2
        // gives 4. A unit that is last keeps its own index. A knowledge not found (indexOf uses
        // equals) gives -1 for a unit and 0 for a chapter.
        int idx = -1;
        if (knowledge != null) {
            idx = chapters.indexOf(knowledge);
            if (knowledge.layer > 1) {
                // 章节
                idx += 1;
            } else {
                // 单元
                if (idx != -1) {
                    for (int i = idx + 1; i < chapters.size(); i++) {
                        Knowledge k = chapters.get(i);
                        if (k.layer == 1) {
                            // 找到下一个单元，插入到其前面
                            idx = i;
                            break;
                        }

                        if (i == chapters.size() - 1) {
                            // 没有下一个单元，使用最后的位置
                            idx = chapters.size() - 1;
                        }
                    }
                }
            }
        }

        return idx;
    }


    private int getCardId(Knowledge knowledge) {
        // Converts the first card's id with StringUtils3.toInt. A null knowledge or an empty card
        // list gives 0.
        if (knowledge != null && knowledge.cardList != null && !knowledge.cardList.isEmpty()) {
            return StringUtils3.toInt(knowledge.cardList.get(0).id);
        }
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ignores fast repeat taps. The position includes headers and is resolved through the
        // list, not the adapter.
        if (CommonUtils.isFastClick()) {
            return;
        }
        Knowledge k = (Knowledge) listView.getItemAtPosition(position);
        onChapterClicked(k);
    }

    private void onChapterClicked(Knowledge k) {
        // Header and footer rows give null and are ignored.
        if (k == null) {
            return;
        }

        // Unit rows do nothing. For chapters, chapter-edit authority leads to
        // resolveChapterTarget, which picks editor or detail by content. The check is
        // canEditChapter, not isCourseEditable, so a mirror course with that authority still goes
        // that way; without it the detail page opens.
        if (k.layer == 1) {
            // Do nothing
        } else {
            if (canEditChapter()) {
                resolveChapterTarget(k);
            } else {
                openChapterDetail(k);
            }
        }
    }

    private void deleteChapter(final Knowledge knowledge) {
        CourseRepository2 repository = CourseRepository2.getInstance();
        // Sends the course and chapter ids. After verification the callback reruns the delete.
        LiveData<Resource2<Result>> result = repository.loadResultByUrl(course.id, knowledge.id,
                this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        deleteChapter(knowledge);
                    }
                });
        result.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resultResource2) {
                // Loading states are ignored. Only a success reaches onDeleteResult; an error
                // shows nothing.
                if (!resultResource2.isLoading()) {
                    if (resultResource2.isSuccess()) {
                        onDeleteResult(resultResource2.data, knowledge);
                    } else {
                        resultResource2.isError();
                    }
                }
            }
        });
    }

    private void onDeleteResult(Result result, Knowledge knowledge) {
        // Status 1 reloads the course; any other status shows the server's message.
        if (result.getStatus() == 1) {
            resetAndLoadCourse();
        } else {
            ToastUtils2.showToast(getActivity(), result.getMessage());
        }
    }

    private void refreshChapterList() {
        // Refilled in place, since the adapter holds this same list.
        chapters.clear();
        chapters.addAll(course.chapterList);
        chapterAdapter.setSelectedChapterId(selectedChapterId);
        chapterAdapter.notifyDataSetChanged();

        // A job count of 0 hides the header; any other value shows it with the count.
        if (course.jobcount == 0) {
            jobCountHeader.hide();
        } else {
            jobCountHeader.show();
            jobCountHeader.setJobCount(course.jobcount);
        }

        // Editable: the menu shows, then either the prompt or the list, and the add footer only
        // for a non-empty list. Not editable: no menu and no footers, and an empty list hides the
        // search bar and shows the prompt.
        if (isCourseEditable()) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            if (chapters.isEmpty()) {
                showEmptyPrompt();
            } else {
                showChapterList();
            }

            if (chapters.isEmpty()) {
                addChapterFooter.hide();
            } else {
                addChapterFooter.show();
            }
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);

            listFooter.setLoadEnable(false);
            addChapterFooter.hide();

            if (chapters.isEmpty()) {
                searchBar.hide();
                // An authority that does allow editing means the course is a mirror. The prompt
                // then keeps the add-unit text from initView.
                if (courseAuthority == null || courseAuthority.getEditchapter() != 1) {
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

    private void onCourseLoaded(Course loadedCourse) {
        // Hides the reload view that a failed or empty load may have shown.
        reloadView.setVisibility(View.GONE);

        // 显示工具栏
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        // The loaded course replaces the field, but clazzList and isMirror are taken from the
        // previous copy.
        int mirror = course.isMirror;
        ArrayList<Clazz> clazzList = course.clazzList;
        course = loadedCourse;
        course.clazzList = clazzList;
        course.isMirror = mirror;
        // 设置教学内容前缀
        chapterAdapter.setBulletFormat(loadedCourse.bulletformat);
        refreshChapterList();

        // Applies a pending scroll once and clears it; negative values are skipped.
        if (pendingScrollPosition >= 0) {
            listView.setSelection(pendingScrollPosition);
            pendingScrollPosition = -1;
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks from the cover, toolbar buttons, header entries and the add-chapter footer
        // by view id or identity.
        int id = view.getId();
        if (id == R.id.iv_cover) {
            showCoverMenu();
        } else if (id == R.id.btnLeft) {
            getActivity().onBackPressed();
        } else if (id == R.id.course_homework) {
            // URL templates are filled with the course id and currentClazzId by String.format.
            WebLauncher.getInstance().openPage(getActivity(), getString(R.string.work),
                    2, String.format(ApiUrls.publishListUrl(), course.id, currentClazzId));
        } else if (id == R.id.course_statistics) {
            WebLauncher.getInstance().openPage(getActivity(), "统计",
                    2, String.format(ApiUrls.mobileIndexUrl(), course.id, currentClazzId, personId), course);
        } else if (id == R.id.course_notice) {
            WebLauncher.getInstance().openPage(getActivity(), course.id, course.name, course.isMirror, CourseRepository.getClazzList(course));
        } else if (id == R.id.course_discuss_group) {
            // Reads currentClazz, which onResume resolves from currentClazzId.
            startActivity(GroupNavigator.createCourseTopicListIntentNoDiscuss(getContext(),
                    null, currentClazz.bbsid, null, course, 1, 0, course.clazzList));
        } else if (id == R.id.rl_class) {
            showClassMenu();
        } else if (id == R.id.btnRight) {
            showToolbarMenu();
        } else if (id == R.id.course_exam) {
            WebLauncher.getInstance().openPage(getActivity(), getString(R.string.course_exam),
                    2, String.format(ApiUrls.examTchUrl(), course.id, currentClazzId));
        } else if (id == R.id.course_manage) {
            // Manage only shows a notice toast.
            ToastUtils2.showNoticeToast(context, "正在努力开发中......");
        } else if (view.equals(addChapterFooter)) {
            // The anchor is the last entry of course.chapterList. Nothing happens when that list
            // is missing or empty.
            if (course == null ||course.chapterList == null || course.chapterList.isEmpty()) {
                return;
            }

            Knowledge k;
            int cIdx = course.chapterList.size() - 1;
            k = course.chapterList.get(cIdx);
            openNewChapterEditor(k);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the class is unresolved, scans clazzList for currentClazzId. The loop does not
        // break, so the last match wins; with no match, currentClazz keeps its previous value.
        if (!clazzResolved) {
            ArrayList<Clazz> clazzList = course.clazzList;
            if (clazzList != null) {
                for (Clazz clazz : clazzList) {
                    if (clazz.id.equals(currentClazzId)) {
                        currentClazz = clazz;
                    }
                }
            }
        }

        // The first resume loads, since needsReload starts true. Otherwise the list is redrawn
        // from the current course.
        if (needsReload) {
            resetAndLoadCourse();
        } else {
            refreshChapterList();
        }
    }

    @Override
    public void publishTaskPoint(Knowledge k) {
        // Opens the task-point page for this course, class and chapter.
        WebLauncher.getInstance().openPage(getActivity(),
                "任务点发放", 2, ApiUrls.nodePublishUrl(course.id, currentClazzId, k.id));
    }

    @Override
    public void publishTaskPointFromMenu(Knowledge k) {
        // Opens the same URL as publishTaskPoint.
        WebLauncher.getInstance().openPage(getActivity(),
                "任务点发放", 2, ApiUrls.nodePublishUrl(course.id, currentClazzId, k.id));
    }
}
