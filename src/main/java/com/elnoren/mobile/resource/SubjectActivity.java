/*
 * Shows one subject and its chapter tree, and lets the user edit chapters, change the cover and
 * import content into the subject. onCreate reads the title and id from the intent and builds the
 * list with its headers and footers; every onResume calls loadSubject, whose observer passes the
 * result to onSubjectLoaded, and refreshChapters then flattens the tree into the shared chapters
 * list that the adapter reads. Menus, list taps, swipe actions and popup sheets open web editors
 * through WebLauncher, start other activities with the request codes below, or post multipart
 * forms through SubjectViewModel. Cover changes go from camera or album through onActivityResult
 * to uploadFromUri, uploadFile and handleEditResult, which redraws the cover. Most other
 * successful actions finish by calling loadSubject again.
 */
package com.elnoren.mobile.resource;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.bean.SubjectResponse2;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.resource.viewmodel.SubjectViewModel;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.SwipeListView;

import app.api.ApiUrls2;
import app.base2.Codes;
import app.peltemex.PelteMexPopup;
import app.core.AppConfig;
import app.course.data.WebLauncher;
import app.course.list.ResourceCollectManager;
import app.course.list.ResourceManager;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.iclass.sync.TempDataCache;
import app.lifecycle.BaseActivity;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.network.Resource2;
import app.note.detail2.NoteListFragment;
import app.note.protocol.SelectNoteProtocol;
import app.misavio.AppConstants;
import app.resource.table.ResourceDao;
import app.router.ServiceRouter;
import app.search.ui.FragmentIntents;
import app.util2.ImageUrls;
import app.common.widget.PopupMenu;
import cloud.belrafen.upload.ProgressListener;
import cloud.belrafen.upload.ProgressRequestBody;
import exception.message.ExceptionMessages;
import json.ImageUtils;
import json.JsonParser;
import json.OptionsPopup;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for one subject; its state is filled by loadSubject and redrawn by refreshChapters, and
 * the many listener fields below route UI events into the private methods.
 */
public class SubjectActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult or WebLauncher; onActivityResult dispatches
     * on them, so each must be unique within this activity.
     */
    public static final int REQUEST_ADD_CHAPTER = 3670;
    public static final int REQUEST_EDIT_CHAPTER = 3671;
    public static final int REQUEST_CHAPTER_EDITOR = 37009;
    public static final int REQUEST_EDIT_SUBJECT = 37010;
    public static final int REQUEST_CAMERA_CAPTURE = 35200;
    public static final int REQUEST_CROP_IMAGE = 35201;

    /**
     * Current subject, taken from the first entry of the last successful load; null until then,
     * which onResume uses to decide whether to show the loading view, and which loadCoverImage and
     * shareCover check before using it.
     */
    private Subject subject;

    private CToolbar toolbar;
    private SwipeListView chapterListView;
    private SearchBar searchBar;
    private ImageView coverImage;
    private TextView promptMessage;
    private ChapterAdapter chapterAdapter;
    private AddChapterFooter addChapterFooter;
    private ListFooter listFooter;
    private View contentView;
    private View loadingView;
    private View reloadView;

    private String subjectId;
    private String subjectName;
    /**
     * Display-ordered chapters that the adapter holds by reference; refreshChapters clears and
     * refills this same list instead of replacing it, so the adapter keeps seeing it.
     */
    private List<Chapter> chapters = new ArrayList<>();
    private File photoFile;
    private File cropFile;

    private SubjectViewModel subjectViewModel;

    /**
     * Builds the list with two headers (search bar, then cover) and two footers (add-chapter row,
     * then hint footer); header and footer rows have no data item, so the item listeners get null
     * for them and skip them.
     */
    private void initViews() {
        contentView = findViewById(R.id.content_view);
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        // Uses the name from the intent, because no subject has been loaded yet when this runs.
        toolbar.setTitle(subjectName);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);

        chapterListView = (SwipeListView) findViewById(R.id.lv_chapter);
        // Pull-to-refresh is off; the data reloads in onResume and after edits instead.
        chapterListView.setPullRefreshEnable(false);
        // Swiping left reveals per-row actions; the chapter actions call closeOpenedItems so the
        // row does not stay open.
        chapterListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        chapterListView.setOnItemClickListener(itemClickListener);
        chapterListView.setOnItemLongClickListener(itemLongClickListener);

        // Built in code with no layout id, so clickListener recognizes it by identity rather than
        // by id.
        searchBar = new SearchBar(getApplicationContext());
        searchBar.setSearchText(R.string.elnoren_finding);
        searchBar.setOnClickListener(clickListener);
        chapterListView.addHeaderView(searchBar);

        View view = LayoutInflater.from(this).inflate(R.layout.header_subject_cover, null);
        coverImage = (ImageView) view.findViewById(R.id.iv_cover);
        coverImage.setOnClickListener(clickListener);
        chapterListView.addHeaderView(view);

        addChapterFooter = new AddChapterFooter(this);
        // Starts in the empty style; refreshChapters switches it once the chapter count is known.
        addChapterFooter.showEmptyStyle();
        addChapterFooter.setOnClickListener(clickListener);
        chapterListView.addFooterView(addChapterFooter);

        listFooter = new ListFooter(this);
        // Loading stays off until chapters exist; showChapterList turns it on and uses the footer
        // to show the swipe-to-delete hint.
        listFooter.setLoadEnable(false);
        chapterListView.addFooterView(listFooter);

        // The adapter gets the shared chapters list itself, so later changes to that list only
        // need notifyDataSetChanged.
        chapterAdapter = new ChapterAdapter(this, chapters);
        chapterAdapter.setActionListener(chapterActionListener);
        chapterListView.setAdapter(chapterAdapter);

        promptMessage = (TextView) findViewById(R.id.tv_prompt_message);
        // The prompt text is built once here but stays hidden until showEmptyPrompt finds no
        // chapters.
        setPromptText();
        promptMessage.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_transparent);
        reloadView = findViewById(R.id.reload);
        reloadView.setOnClickListener(clickListener);

        loadCoverImage();
    }

    /**
     * Joins three strings and makes only the middle one colored and clickable; with tag1 of length
     * 5 and tag2 of length 4, both spans cover characters 5 to 9.
     */
    private void setPromptText() {
        String tag1 = getString(R.string.course_create_unit_tag1);
        String tag2 = getString(R.string.course_create_unit_tag2);
        String tag3 = getString(R.string.course_create_unit_tag3);

        SpannableStringBuilder builder = new SpannableStringBuilder(tag1 + tag2 + tag3);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range outside the
        // span.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF0099FF);
        builder.setSpan(colorSpan, tag1.length(), tag1.length() + tag2.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the add-unit page with no parent chapter, which sends an empty chapterId.
                openAddUnitPage(null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link look so the clickable part matches the color span and
                // has no underline.
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(clickableSpan, tag1.length(), tag1.length() + tag2.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptMessage.setText(builder);
        // Without LinkMovementMethod, taps on the TextView would never reach the ClickableSpan.
        promptMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Asks for a cover image sized to the screen width and a height of 202dp; on a screen with
     * density 3.0, that height is 606 pixels.
     */
    private void loadCoverImage() {
        if (subject == null)
            return;

        String imageUrl = subject.getImageurl();
        int width = DisplayUtils.getScreenWidth(this);
        int height = DisplayUtils.dpToPx(this, 202.0F);
        String fullUrl = ImageUrls.toSizedUrl(imageUrl, width, height);
        // Shows the course cover drawable while loading or when the image cannot be loaded.
        ImageLoader2.display(this, fullUrl, coverImage, R.drawable.ic_course_cover);
    }

    /**
     * Opens the page for adding a unit, under the given chapter or at top level; the result comes
     * back under REQUEST_ADD_CHAPTER, which onActivityResult leaves to the reload in onResume.
     */
    private void openAddUnitPage(Chapter chapter) {
        Intent intent = new Intent(SubjectActivity.this, AddSubjectUnitActivity.class);
        intent.putExtra("courseId", subject.getId());
        if (chapter == null) {
            intent.putExtra("chapterId", "");
        } else {
            // The id is turned into a string so that both branches put the same extra type.
            intent.putExtra("chapterId", "" + chapter.getId());
        }
        startActivityForResult(intent, REQUEST_ADD_CHAPTER);
    }

    /**
     * Opens the subject editor with the first visible row, so it can start at the same place;
     * sortMode is 1 only when 1 is passed, and any other value becomes 0.
     */
    private void startEditSubject(int sortMode) {
        Intent intent = new Intent(SubjectActivity.this, EditSubjectActivity.class);
        intent.putExtra("title", "");
        intent.putExtra("id", subjectId);
        intent.putExtra("position", chapterListView.getFirstVisiblePosition());
        if (sortMode == 1) {
            intent.putExtra("sortMode", 1);
        } else {
            intent.putExtra("sortMode", 0);
        }
        startActivityForResult(intent, REQUEST_EDIT_SUBJECT);
    }

    /**
     * The three titles built here must match the strings that sheetListener compares against, or
     * the choice does nothing.
     */
    private List<BottomItem> createBottomItems() {
        List<BottomItem> items = new ArrayList<>();

        BottomItem item1 = new BottomItem();
        item1.setTitle(getResources().getString(R.string.take_photo));
        items.add(item1);

        BottomItem item2 = new BottomItem();
        item2.setTitle(getResources().getString(R.string.choose_local_image));
        items.add(item2);

        BottomItem item3 = new BottomItem();
        item3.setTitle(getResources().getString(R.string.view_original_image));
        items.add(item3);

        return items;
    }

    /**
     * Opens the web chapter editor for an existing chapter; both the tool config and the params
     * JSON are URL-encoded as UTF-8 and put in the query string.
     */
    private void openChapterEditor(Chapter chapter) {
        try {
            // Uses the chapter's first card id, or 0 when it has no cards.
            int cardId = getCardId(chapter);
            String conf = buildEditorConfig(true);
            JSONObject params = new JSONObject();
            params.put("courseid", subjectId);
            params.put("knowledgeid", chapter.getId());
            params.put("cardid", cardId);
            String paramsJson = params.toString();
            String confEncoded = URLEncoder.encode(conf, "UTF-8");
            String paramsEncoded = URLEncoder.encode(paramsJson, "UTF-8");
            // The current time in milliseconds goes in the t parameter, so each opening builds a
            // different URL.
            String url = String.format(ServerUrls.ananasUrl + "ananas/editor-inner.html?conf=%s&params=%s&t=%s",
                    confEncoded, paramsEncoded, "" + System.currentTimeMillis());

            // The raw params JSON and config are passed along with the URL and the
            // REQUEST_CHAPTER_EDITOR code.
            WebLauncher.getInstance().openUrlWithTitle(this, url,
                    getString(R.string.course_chapter_edit_title),REQUEST_CHAPTER_EDITOR,
                    paramsJson, conf);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Opens the web editor for a new chapter; cardid and knowledgeid of 0 mean a new entry, and
     * layer and pid place it under the given chapter.
     */
    private void openAddChapterEditor(Chapter chapter) {
        if (chapter == null) {
            // With no chapter given, the last top-level chapter in display order is used; for A,
            // A1, B, B1 that is B.
            chapter = findLastTopChapter();
        }
        try {
            String conf = buildEditorConfig(true);
            JSONObject params = new JSONObject();
            params.put("courseid", subjectId);
            // When the subject has no top-level chapter at all, the params carry no layer or pid.
            if (chapter != null) {
                params.put("layer", chapter.getLayer());
                params.put("pid", chapter.getId());
            }
            params.put("cardid", 0);
            params.put("knowledgeid", 0);
            String paramsJson = params.toString();
            String confEncoded = URLEncoder.encode(conf, "UTF-8");
            String paramsEncoded = URLEncoder.encode(paramsJson, "UTF-8");
            String url = String.format(ServerUrls.ananasUrl + "ananas/editor-inner.html?conf=%s&params=%s&t=%s",
                    confEncoded, paramsEncoded, "" + System.currentTimeMillis());

            WebLauncher.getInstance().openUrlWithTitle(this, url,
                    getString(R.string.course_chapter_add_chapter_title),REQUEST_CHAPTER_EDITOR,
                    paramsJson, conf);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
    /**
     * Scans from the end of the display list and returns the last chapter with layer 1, or null
     * when there is none.
     */
    private Chapter findLastTopChapter() {
        for (int i = chapters.size() - 1; i >= 0; --i) {
            Chapter chapter = chapters.get(i);
            if (chapter.getLayer() != 1)
                continue;
            return chapter;
        }
        return null;
    }

    /**
     * Returns the editor config as a JSON string with a tools array of names in a fixed order;
     * when tools is true, an extra boolean entry is also written; any JSON failure yields the
     * initial value instead.
     */
    private String buildEditorConfig(boolean tools) {
        String conf = "";
        try {
            JSONObject configJson = new JSONObject();
            JSONArray array = new JSONArray();
            array.put("image");
            array.put("camera");
            array.put("audio");
            array.put("cloud");
            array.put("file");
            array.put("note");
            array.put("");
            array.put("cx_copy_link");
            array.put("");
            array.put("chapter");
            array.put("work");
            if (tools) {
                configJson.put("", tools);
            }
            configJson.put("tools", array);
            conf = configJson.toString();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return conf;
    }

    // Orders top-level chapters and places each chapter's children right after it.
    private List<Chapter> sortAndNestChapters(List<Chapter> source) {
        List<Chapter> result = new ArrayList<>();
        List<Chapter> topList = new ArrayList<>();
        Iterator<Chapter> iterator = source.iterator();
        while (iterator.hasNext()) {
            Chapter chapter = iterator.next();
            if (chapter.getLayer() != 1)
                continue;
            topList.add(chapter);
            iterator.remove();
        }
        // Top-level chapters are ordered by indexorder before their subtrees are added, so the
        // whole subtree of each one follows it.
        sortChapters(topList);
        for (Chapter chapter : topList) {
            result.add(chapter);
            addChildChapters(chapter, source, result);
        }
        return result;
    }

    /**
     * Adds the children of one parent, sorted, each followed right away by its own subtree; the
     * recursion goes as deep as the tree does.
     */
    private void addChildChapters(Chapter parentChapter, List<Chapter> source, List<Chapter> result) {
        List<Chapter> temp = new ArrayList<>();
        Iterator<Chapter> iterator = source.iterator();
        while (iterator.hasNext()) {
            Chapter chapter = iterator.next();
            // A child must be exactly one layer below its parent and must name it as parent node;
            // the ids are compared with StringUtils3.isEqual.
            if (chapter.getLayer() != parentChapter.getLayer() + 1 || !StringUtils3.isEqual(chapter.getParentnodeid(), parentChapter.getId()))
                continue;
            temp.add(chapter);
            // Removing each matched child from the source means no chapter can be placed twice,
            // and later scans get shorter.
            iterator.remove();
        }
        if (temp.isEmpty())
            return;

        sortChapters(temp);
        for (Chapter chapter : temp) {
            result.add(chapter);
            addChildChapters(chapter, source, result);
        }
    }

    // Bubble sort by index order, in place.
    private void sortChapters(List<Chapter> chapters) {
        for (int i = chapters.size() - 1; i > 0; --i) {
            for (int j = 0; j < i; ++j) {
                if (chapters.get(j + 1).getIndexorder() < chapters.get(j).getIndexorder()) {
                    Chapter dummy = chapters.get(j + 1);
                    chapters.remove(j + 1);
                    chapters.add(j, dummy);
                }
            }
        }
    }

    /**
     * Returns the id of the first card in the chapter's card data, or 0 when the data is null or
     * empty.
     */
    private int getCardId(Chapter chapter) {
        CardData cardData = chapter.getCard();
        if (cardData != null && cardData.getData() != null && !cardData.getData().isEmpty()) {
            Card card = cardData.getData().get(0);
            return card.getId();
        }
        return 0;
    }

    /**
     * Sends the delete request; both success and error go to handleDeleteResult, and an error
     * becomes a response with result 0 that carries its message, so the toast can show it. Loading
     * states are ignored.
     */
    private void deleteChapter(Chapter chapter) {
        subjectViewModel.loadDeleteResponse(subjectId, "" + chapter.getId()).observe(this, new Observer<Resource2<SubjectResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectResponse> response) {
                if (response.isSuccess()) {
                    handleDeleteResult(response.data, chapter);
                } else if (response.isError()) {
                    SubjectResponse errorResponse = new SubjectResponse();
                    errorResponse.setResult(0);
                    errorResponse.setErrorMsg(ExceptionMessages.getErrorMessage(response.error));
                    handleDeleteResult(errorResponse, chapter);
                }
            }
        });
    }

    /**
     * A null response is ignored; result 1 means the delete succeeded, and anything else shows the
     * error message.
     */
    private void handleDeleteResult(SubjectResponse response, Chapter chapter) {
        if (response == null)
            return;
        if (response.getResult() == 1) {
            // Removes the first entry with the same id from the subject's own knowledge list, so
            // the model and the view stay in step without a reload.
            Iterator<Chapter> iterator = subject.getKnowledge().getData().iterator();
            while (iterator.hasNext()) {
                Chapter temp = iterator.next();
                if (chapter.getId() != temp.getId())
                    continue;
                iterator.remove();
                break;
            }
            // The display is rebuilt from a copy, because sortAndNestChapters empties the list it
            // is given; children of a removed top-level chapter lose their parent and are no
            // longer placed.
            List<Chapter> source = new ArrayList<>();
            source.addAll(subject.getKnowledge().getData());
            refreshChapters(source);
        } else {
            ToastUtils2.showToast(this, response.getErrorMsg());
        }
    }

    /**
     * Shows the toolbar overflow menu with the subject info, sort and import entries; a selection
     * is matched by its text, so the titles must stay distinct.
     */
    private void showMoreMenu() {
        final String title1 = getString(R.string.comment_detil);
        final String title2 = getString(R.string.sort_chapter);
        final String title3 = getString(R.string.course_chapter_inport);
        List<String> list = new ArrayList<>();
        list.add(title1);
        list.add(title2);
        list.add(title3);
        final PopupMenu menu = new PopupMenu();
        menu.setItems(this, list);
        menu.showAt(toolbar.getRightAction(), Gravity.RIGHT | Gravity.TOP);
        menu.setItemListener(new PopupMenu.ActionSheetItemListener() {
            @Override
            public void onItemSelected(String text) {
                // Fast repeated taps are dropped before the menu is dismissed, so only one action
                // opens.
                if (CommonUtils.isFastClick()) return;
                menu.dismiss();
                if (StringUtils3.isEqual(text, "")) {
                    openAddChapterEditor(null);
                } else if (StringUtils3.isEqual(text, title1)) {
                    WebLauncher.getInstance().openUrl(SubjectActivity.this,
                            subjectName, 2,
                            ApiUrls2.specialInfo(subjectId));
                } else if (StringUtils3.isEqual(text, "")) {
                    WebLauncher.getInstance().openUrl(SubjectActivity.this, "", 2,
                            ApiUrls2.editCatalogUrl(subjectId));
                } else if (StringUtils3.isEqual(text, title2)) {
                    // Mode 0 opens the editor for sorting; a long press on a top-level chapter
                    // passes 1 instead.
                    startEditSubject(0);
                } else if (StringUtils3.isEqual(text, title3)) {
                    showImportSheet();
                }
            }
        });
    }

    /**
     * Offers chapter import and, only when AppConfig.ENABLE_NOTE is set, note import; the choice
     * goes to sheetListener.
     */
    private void showImportSheet() {
        PelteMexPopup optionsPopup = new PelteMexPopup();

        final List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.import_subject_chapter));
        if (AppConfig.ENABLE_NOTE) {
            options.add(getResources().getString(R.string.import_notes));
        }

        optionsPopup.showOptions(this, options);
        optionsPopup.setCancelListener(sheetListener);
        optionsPopup.show(SubjectActivity.this.getWindow().getDecorView());
    }

    /**
     * The cover sheet shares sheetListener with the import sheet, which works because their option
     * texts differ.
     */
    private void showCoverOptions() {
        PelteMexPopup optionsPopup = new PelteMexPopup();

        List<BottomItem> list = createBottomItems();

        optionsPopup.initView(this, list, "", true);
        optionsPopup.setCancelListener(sheetListener);
        optionsPopup.show(SubjectActivity.this.getWindow().getDecorView());
    }

    /**
     * The intent carries only the subject id; the current chapter list goes to the search screen
     * through TempDataCache under the key subjectChapters.
     */
    private void openChapterSearch() {
        TempDataCache.getInstance().put("subjectChapters", chapters);

        Bundle bundle = new Bundle();
        bundle.putString("subjectId", subjectId);
        Intent intent = new Intent(this, SubjectChapterSearchActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the file picker service for up to 100 items, with folders allowed; the objects it
     * returns are filtered down to Resource instances before upload.
     */
    private void openDalneTiaPicker() {
        List<String> pans = new ArrayList<>();
        pans.add("noSuffix");
        List<String> panSteps = new ArrayList<>();
        panSteps.add("");
        panSteps.add("");
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(100);
        rules.setTitleClickAble(1);
        rules.setFolderEnable(1);
        rules.setChooseResource(1);
        rules.setSupportExp(pans);
        rules.setSubscribeSupportExp(panSteps);
        ServiceRouter.getInstance().getService(IDalneTiaService.class)
                .selectFiles(this, rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                // A null result, and a result with no Resource instances, both lead to no upload.
                if (objects == null)
                    return;
                List<Resource> selectedResources = new ArrayList<>();
                for (Object obj : objects) {
                    if (obj instanceof Resource) {
                        selectedResources.add((Resource) obj);
                    }
                }

                if (!selectedResources.isEmpty()) {
                    uploadResources(selectedResources);
                }
            }
        });
    }

    /**
     * Opens the note list in choice mode; the chosen notes come back through TempDataCache, which
     * onActivityResult reads when it gets SelectNoteProtocol.REQUEST_CODE.
     */
    private void openNoteSelector() {
        Intent intent = new Intent(this, NoteListFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_32);
        FragmentIntents.startActivityFragmentForResult(this, intent, SelectNoteProtocol.REQUEST_CODE);
    }

    private void openCamera() {
        // Makes sure the image folder under AppConstants.baseDir exists before the camera is
        // started.
        File file = new File(AppConstants.baseDir, "topicimg");
        if (!file.exists()) {
            file.mkdirs();
        }

        JCameraConfig.JCameraConfigBuilder jCameraConfigBuilder = new JCameraConfig.JCameraConfigBuilder();
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        // Crops to the same aspect ratio as CreateSubjectActivity, so a new cover has the same
        // shape as one chosen when the subject was created.
        cutImageConfig.aspectX = CreateSubjectActivity.aspectX;
        cutImageConfig.aspectY = CreateSubjectActivity.aspectY;
        jCameraConfigBuilder.cutImageConfig(cutImageConfig);
        jCameraConfigBuilder.captureType(1);
        jCameraConfigBuilder.cameraId(257);
        JCameraActivity.start2(this, jCameraConfigBuilder.build()
                , REQUEST_CAMERA_CAPTURE);
    }

    /**
     * Lets the user pick and crop one image with the cover aspect ratio; onActivityResult reads
     * the cropped path from cutImagePath.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(SubjectActivity.this, AlbumActivity.class);
        intent.putExtra("imgMaxSize", 1);
        intent.putExtra("albumChooseModle", 0);
        intent.putExtra("crop", true);
        intent.putExtra("setOutputSixe", false);
        intent.putExtra("aspectX", CreateSubjectActivity.aspectX);
        intent.putExtra("aspectY", CreateSubjectActivity.aspectY);
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * Previews the full-size cover URL stored on the subject, starting at the first image; it does
     * nothing before the subject loads.
     */
    private void shareCover() {
        if (subject != null) {
            List<String> images = new ArrayList<>();
            images.add(subject.getImageurl());
            WebLauncher.getInstance().previewImages(this, images, 0);
        }
    }

    // Resolves content:// and file:// URIs to a file path before uploading.
    private void uploadFromUri(String imgUri) {
        // If the content query finds no cursor or no row, the original URI string is passed on
        // unchanged; plain file paths also pass through as they are.
        String path = imgUri;
        if (path.startsWith("content://")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(Uri.parse(path),
                    proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Reads the file path stored in the MediaStore DATA column of the first row.
                    int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
                    cursor.moveToFirst();
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        uploadFile(path);
    }

    /**
     * Posts the image as a multipart form; the loading view shows while the request runs, success
     * goes to handleEditResult, which hides it, and an error only hides it.
     */
    private void uploadFile(String path) {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("courseId", subjectId);
            builder.addFormDataPart("knowledgeId", subjectId);
            addFileToBuilder(builder, path);
            subjectViewModel.loadSubjectUnits(builder.build()).observe(this, new Observer<Resource2<String>>() {
                @Override
                public void onChanged(@Nullable Resource2<String> response) {
                    if (response.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (response.isSuccess()) {
                        handleEditResult(response.data);
                    } else if (response.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Hides the loading view first, so it also closes when the result is empty or cannot be
     * parsed.
     */
    private void handleEditResult(String result) {
        loadingView.setVisibility(View.GONE);
        if (StringUtils3.isEmpty(result))
            return;

        try {
            JSONObject object = new JSONObject(result);
            String imgUrl = object.optString("imageUrl");
            // A non-empty imageUrl replaces the subject's cover URL, and the cover is redrawn at
            // once without a reload.
            if (!StringUtils3.isEmpty(imgUrl) && subject != null) {
                subject.setImageurl(imgUrl);
                loadCoverImage();
            }
            String resource = object.optString("");
            // When the result also holds a resource, it is parsed, and the matching local record
            // for the current account (by catalog id and key) gets only its content updated; then
            // the collect listeners are notified.
            if (!StringUtils3.isEmpty(resource)) {
                Resource data = JsonParser.getInstance().fromJson(resource, Resource.class);
                if (data != null) {
                    Resource temp = ResourceDao.getInstance(this).
                            find(AccountManager.getInstance().getCurrentAccount().getUid(),
                                    data.getCataid(), data.getKey());
                    if (temp != null) {
                        temp.setContent(data.getContent());
                        ResourceDao.getInstance(this).updateContent(temp);
                        ResourceCollectManager.getInstance().notifyListeners();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when there are chapters: the footer becomes visible with the swipe-left-to-delete
     * hint, and the empty prompt is hidden.
     */
    private void showChapterList() {
        listFooter.setLoadEnable(true);
        listFooter.setHint(getString(R.string.comment_slide_left_delete));
        promptMessage.setVisibility(View.GONE);
    }

    /**
     * Shown when there are no chapters: the hint footer is hidden, and the prompt with its
     * clickable link appears.
     */
    private void showEmptyPrompt() {
        listFooter.setLoadEnable(false);
        promptMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the chosen resources as one JSON data field; the toolbar action stays disabled, and
     * the loading view stays visible, until handleNoteImportResult runs for success or error.
     */
    private void uploadResources(List<Resource> resources) {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("courseId", subjectId);
            builder.addFormDataPart("data", JsonParser.getInstance().toJson(resources));
            toolbar.getRightAction().setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
            subjectViewModel.loadSubjectResponse2(builder.build()).observe(this, new Observer<Resource2<SubjectResponse2>>() {
                @Override
                public void onChanged(@Nullable Resource2<SubjectResponse2> response) {
                    if (response.isSuccess()) {
                        handleNoteImportResult(response.data);
                    } else if (response.isError()) {
                        handleNoteImportResult(null);
                    }
                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Turns each note into an object with its title, a share link built from its cid, and the cid,
     * then posts the array; the result goes to handleUploadResult.
     */
    private void importNotes(List<Note> notes) {
        try {
            JSONArray array = new JSONArray();
            for (Note note : notes) {
                JSONObject noteJson = new JSONObject();
                noteJson.put("name", note.getTitle());
                noteJson.put("link", String.format("https://group.app.example/share/note/%s/note_detail?from=special", note.getCid()));
                noteJson.put("", note.getCid());
                array.put(noteJson);
            }
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("courseId", subjectId);
            builder.addFormDataPart("data", array.toString());
            loadingView.setVisibility(View.VISIBLE);
            // The toolbar menu stays disabled while the request runs, so a second import cannot
            // start; handleUploadResult enables it again.
            toolbar.getRightAction().setEnabled(false);
            subjectViewModel.saveSubjectResponse(builder.build()).observe(this, new Observer<Resource2<SubjectResponse2>>() {
                @Override
                public void onChanged(@Nullable Resource2<SubjectResponse2> response) {
                    if (response.isSuccess()) {
                        handleUploadResult(response.data);
                    } else if (response.isError()) {
                        handleUploadResult(null);
                    }
                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Uploads the scaled copy made by ImageUtils.scaleAndSaveLarge, not the original file, under
     * the form part named file with the scaled file's name; the progress callback is empty, so no
     * progress is shown.
     */
    private void addFileToBuilder(MultipartBody.Builder builder, String path) {
        String scaledPath = ImageUtils.scaleAndSaveLarge(this, path);
        File file = new File(scaledPath);
        ProgressRequestBody requestBody = new ProgressRequestBody(file, new ProgressListener() {
            @Override
            public void onProgress(long progress, long total, boolean done) {

            }
        });
        builder.addFormDataPart("file", file.getName(), requestBody);
    }

    /**
     * Orders the source, copies the result into the shared list, tells the adapter, and then
     * switches the footer and prompt between the empty and the filled look.
     */
    private void refreshChapters(List<Chapter> source) {
        List<Chapter> result = sortAndNestChapters(source);
        chapters.clear();
        chapters.addAll(result);
        chapterAdapter.notifyDataSetChanged();
        // Clearing the temporary list does not affect chapters, because addAll already copied the
        // references into it.
        result.clear();

        if (chapters.isEmpty()) {
            addChapterFooter.showEmptyStyle();
            showEmptyPrompt();
        } else {
            addChapterFooter.showNormalStyle();
            showChapterList();
        }
    }

    /**
     * Ends the resource upload: the loading view is hidden and the menu enabled again; an error
     * arrives as null and is replaced by a new response, so the same status check runs.
     */
    private void handleNoteImportResult(SubjectResponse2 response) {
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        if (response == null) {
            response = new SubjectResponse2();
            response.setMsg("");
        }

        // Status 1 means success, and the subject reloads without the loading view.
        if (response.getStatus() == 1) {
            ToastUtils2.showToast(this, StringUtils3.isNotEmpty("") ? ""
                    : "");
            loadSubject(true, 2000L);
        } else {
            ToastUtils2.showToast(this, !StringUtils3.isNotEmpty("") ? ""
                    : "");
        }
    }

    /**
     * Ends the note import in the same way: status 1 leads to a reload, and a null response from
     * the error path is replaced first.
     */
    private void handleUploadResult(SubjectResponse2 response) {
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        if (response == null) {
            response = new SubjectResponse2();
        }

        if (response.getStatus() == 1) {
            ToastUtils2.showToast(this, "");
            loadSubject(true, 2000L);
        } else {
            ToastUtils2.showToast(this, "");
        }
    }

    /**
     * Takes the status from the raw JSON, using 0 when the key is missing; when the raw data is
     * empty or cannot be parsed, the Result keeps the status it already had. For example,
     * {"status":1} leads to a reload.
     */
    private void handleSaveResult(Result result) {
        toolbar.getRightAction().setEnabled(true);

        String resultJson = result.getRawData();
        if (!StringUtils3.isEmpty(resultJson)) {
            try {
                int status = new JSONObject(resultJson).optInt("status", 0);
                result.setStatus(status);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        if (result.getStatus() == 1) {
            ToastUtils2.showToast(this, "");
            loadSubject(true, 2000L);
        } else {
            ToastUtils2.showToast(this, "");
        }
    }

    /**
     * Applies a load result only when result is 1, the data is not null and the list has at least
     * one subject; otherwise the current chapters stay on screen, and a toast and reload button
     * appear only when showError is true.
     */
    private void onSubjectLoaded(SubjectResponse response, boolean showError) {
        loadingView.setVisibility(View.GONE);
        if (response.getResult() == 1) {
            if (response.getData() != null) {
                List<Subject> subjects = ((SubjectList) response.getData()).getData();
                if (subjects != null && !subjects.isEmpty()) {
                    // The chapters are copied into temp, because refreshChapters empties its input
                    // and would otherwise clear the subject's own knowledge list.
                    List<Chapter> temp = new ArrayList<>();
                    subject = subjects.get(0);
                    if (subject.getKnowledge() != null && subject.getKnowledge().getData() != null) {
                        temp.addAll(subject.getKnowledge().getData());
                    }
                    refreshChapters(temp);
                    loadCoverImage();
                }
            }
        } else if (showError) {
            ToastUtils2.showToast(this, response.getErrorMsg());
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the reload button, then observes the list request; the loading view appears only when
     * showLoading is true, and both success and error become a SubjectResponse, so onSubjectLoaded
     * handles them in one place.
     */
    private void loadSubject(final boolean showLoading, long delay) {
        reloadView.setVisibility(View.GONE);
        subjectViewModel.loadSubjectList(subjectId).observe(this, new Observer<Resource2<SubjectList>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectList> listResource2) {
                if (listResource2.isLoading()) {
                    if (showLoading) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else if (listResource2.isSuccess()) {
                    SubjectList list = listResource2.data;
                    SubjectResponse response = new SubjectResponse();
                    // Result is set to 1 only when data arrived; with a null list, onSubjectLoaded
                    // gets an empty response.
                    if (list != null) {
                        response.setData(list);
                        response.setResult(1);
                    }
                    onSubjectLoaded(response, false);
                } else if (listResource2.isError()) {
                    // The error is turned into result 0 with a readable message, but it is passed
                    // with showError false, so no toast or reload button appears.
                    SubjectResponse response = new SubjectResponse();
                    response.setResult(0);
                    response.setErrorMsg(ExceptionMessages.getErrorMessage(listResource2.error));
                    onSubjectLoaded(response, false);
                }
            }
        });
    }

    /**
     * Handles both the import sheet and the cover sheet by comparing the chosen text with the same
     * resource strings used to build the options; closing a sheet does nothing.
     */
    private PelteMexPopup.OnOptionSelectedListener sheetListener =
            new PelteMexPopup.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(String option) {
                    if (StringUtils3.isEqual(option, getString(R.string.import_subject_chapter))) {
                        openDalneTiaPicker();
                    } else if (StringUtils3.isEqual(option, getString(R.string.import_notes))) {
                        openNoteSelector();
                    } else if (StringUtils3.isEqual(option, getResources().getString(R.string.take_photo))) {
                        openCamera();
                    } else if (StringUtils3.isEqual(option, getResources().getString(R.string.choose_local_image))) {
                        openAlbum();
                    } else if (StringUtils3.isEqual(option, getResources().getString(R.string.view_original_image))) {
                        shareCover();
                    }
                }

                @Override
                public void onCancel() {
                }
            };

    /**
     * The left toolbar action goes back through onBackPressed, so the web fragments are refreshed;
     * the right action opens the overflow menu.
     */
    private CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                SubjectActivity.this.onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                showMoreMenu();
            }
        }
    };

    /**
     * The cover and the reload button have layout ids; the footer and search bar were created in
     * code, so they are matched by identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_cover) {
                showCoverOptions();
            } else if (id == R.id.reload) {
                loadSubject(true, 0L);
            } else if (v.equals(addChapterFooter)) {
                openAddChapterEditor(null);
            } else if (v.equals(searchBar)) {
                openChapterSearch();
            }
        }
    };

    /**
     * Only chapters below the top layer open the editor; a tap on a top-level chapter, a header or
     * a footer does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Chapter chapter = (Chapter) parent.getItemAtPosition(position);
            if (chapter != null && chapter.getLayer() != 1) {
                openChapterEditor(chapter);
            }
        }
    };

    /**
     * The chapter's layer becomes the sort mode, so layer 1 opens mode 1 and deeper layers open
     * mode 0; returning true consumes the long press, so no click follows.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Chapter chapter = (Chapter) parent.getItemAtPosition(position);
            if (chapter != null) {
                startEditSubject(chapter.getLayer());
            }
            return true;
        }
    };

    private ChapterAdapter.ChapterActionListener chapterActionListener = new ChapterAdapter.ChapterActionListener() {
        // Works like findLastTopChapter but compares ids; it returns false when there is no
        // top-level chapter.
        public boolean isLastTopChapter(Chapter chapter) {
            for (int i = chapters.size() - 1; i >= 0; --i) {
                Chapter temp = chapters.get(i);
                if (temp.getLayer() != 1)
                    continue;
                return temp.getId() == chapter.getId();
            }
            return false;
        }

        @Override
        public void onEdit(Chapter chapter) {
            chapterListView.closeOpenedItems();
            if (chapter.getLayer() == 1) {
                String chapName = chapter.getName();
                if (chapName == null) {
                    chapName = "";
                }
                String courseName = subjectName;
                if (courseName == null) {
                    courseName = "";
                }
                try {
                    chapName = URLEncoder.encode(chapName, "UTF-8");
                    courseName = URLEncoder.encode(courseName, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = ApiUrls.chapterRenameUrl(subjectId, "" + chapter.getId(), chapName, courseName);
                WebLauncher.getInstance().openUrl((Context) SubjectActivity.this, "", 2, url);
            } else {
                openChapterEditor(chapter);
            }
        }

        @Override
        public void onInsert(final Chapter chapter) {
            chapterListView.closeOpenedItems();
            // Opens the add-chapter editor with this chapter as parent, so the new chapter goes
            // one layer below it.
            openAddChapterEditor(chapter);
        }

        @Override
        public void onDelete(final Chapter chapter) {
            // The confirm text differs for top-level chapters; the chapter is removed only after
            // confirmation, and both buttons close the swiped row.
            String msg = chapter.getLayer() == 1 ? getString(R.string.course_delete_chapter)
                    : getString(R.string.course_delete_chapter_sure);
            CustomerDialog dialog = new CustomerDialog(SubjectActivity.this);
            dialog.setTitle("");
            dialog.setMessageText(msg);
            dialog.setConfirmButton(getString(R.string.common_delete),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface d, int which) {
                            d.dismiss();
                            deleteChapter(chapter);
                            chapterListView.closeOpenedItems();
                        }
                    });
            dialog.setCancelButton(getString(R.string.comment_cancle),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface d, int which) {
                            d.dismiss();
                            chapterListView.closeOpenedItems();
                        }
                    });
            dialog.show();
        }

        @Override
        public void onAddIconClick(final Chapter chapter) {
            OptionsPopup popup = new OptionsPopup();
            List<String> options = new ArrayList<>();
            options.add("");
            options.add("");
            popup.show(SubjectActivity.this, contentView, options, "",
                    new OptionsPopup.OptionsListener() {
                        @Override
                        public void onOptionSelected(String option) {
                            if (StringUtils3.isEqual(option, "")) {
                                openAddUnitPage(chapter);
                            } else if (StringUtils3.isEqual(option, "")) {
                                openAddChapterEditor(chapter);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }

        @Override
        public void onSetting(Chapter chapter) {
            chapterListView.closeOpenedItems();
            int layer = 0;
            String title = "";
            if (chapter.getLayer() == 1) {
                layer = 1;
                title = "";
            }
            String url = ApiUrls.nodePublishSettingEditUrl(subjectId, "" + chapter.getId(), layer);
            WebLauncher.getInstance().openUrl((Context) SubjectActivity.this, title, 2, url);
        }
    };

    private ResourceManager.ResourceCallback resourceListener = new ResourceManager.ResourceCallback() {
        @Override
        public void onResourcesSelected(List<Resource> resources) {
            // Unregisters itself from the ResourceManager singleton on the first callback, so it
            // runs only once; an empty selection uploads nothing.
            ResourceManager.getInstance().setCallback((ResourceManager.ResourceCallback) null);
            if (resources.isEmpty()) return;
            uploadResources(resources);
        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the web viewer fragments are refreshed, so they can
        // show changes made here.
        WebViewerUtil.getInstance().refreshFragments();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        // The title and id must be read before initViews, because the toolbar title and the later
        // requests use them.
        subjectName = getIntent().getStringExtra("title");
        subjectId = getIntent().getStringExtra("id");
        // The view model comes from ViewModelProviders, so it is kept across configuration changes
        // of this activity.
        subjectViewModel = ViewModelProviders.of(this).get(SubjectViewModel.class);
        initViews();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing happens here, because onResume reloads the subject after every return.
        if (requestCode == REQUEST_ADD_CHAPTER) {
            // reloaded in onResume
        } else if (requestCode == REQUEST_EDIT_SUBJECT) {
            if (resultCode == RESULT_OK) {
                loadSubject(true, 0L);
            }
        } else if (requestCode == REQUEST_CAMERA_CAPTURE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    JCameraResult jCameraResult = data.getParcelableExtra("data");
                    // Only a result with operation mode 1 uploads, and then only its first image
                    // URI.
                    if (jCameraResult != null && jCameraResult.getOptMode() == 1) {
                        List<Uri> imageList = jCameraResult.getImageUris();
                        if (imageList != null && !imageList.isEmpty()) {
                            uploadFromUri(imageList.get(0).toString());
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            // Any result except cancel is accepted, as long as data is present.
            if (resultCode != RESULT_CANCELED) {
                if (data != null) {
                    String path = data.getStringExtra("cutImagePath");
                    uploadFromUri(path);
                }
            }
        } else if (requestCode == SelectNoteProtocol.REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Parcelable> listSelected =
                        (ArrayList<Parcelable>) TempDataCache.getInstance().get("listSelected");
                ArrayList<Note> notes = new ArrayList<>();
                TempDataCache.getInstance().remove("listSelected");
                if(listSelected != null && !listSelected.isEmpty()) {
                    for (Parcelable parcelable : listSelected) {
                        if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                            notes.add((Note) parcelable);
                        }
                    }
                }
                if (!notes.isEmpty()) {
                    importNotes(notes);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the ResourceManager callback, so the singleton does not keep a listener that
        // belongs to this finished activity.
        ResourceManager.getInstance().setCallback((ResourceManager.ResourceCallback) null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load shows the loading view; later resumes reload quietly, which also picks up
        // changes made in the editors this screen opened.
        if (subject == null) {
            loadSubject(true, 0L);
        } else {
            loadSubject(false, 2000L);
        }
    }
}
