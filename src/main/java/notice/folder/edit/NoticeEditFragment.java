/*
 * Hosts a rich-text notice editor: it inflates a layout with a receiver picker, a title field and
 * a cover view, moves the inherited editor WebView into that layout, and wires the pieces
 * together. Receiver events, title edits and footer actions are forwarded to one EditorListener
 * set through setListener, and each forward is skipped while that listener is null. The footer is
 * a NoticeFooterFragment created in initToolbar and kept in the inherited attachmentHelper field,
 * and focus on the WebView shows or hides the footer's formatting controls. Attachment requests
 * are matched by string-resource id and routed to media choosers, web pages or the superclass.
 * WebView height callbacks resize the WebView, and the outer scroll view is moved to keep the
 * cursor in sight.
 */
package notice.folder.edit;

import android.arch.lifecycle.Observer;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.widget.NoticeScrollView;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.R;

import app.api.ApiUrls2;
import app.base2.Codes;
import app.cache.RequestTask;
import app.core.util.KeyboardUtils;
import app.editor.html.EditorUpdateManager;
import app.util2.SharedPrefs;
import app.media.VideoUploadHelper;
import app.note.detail2.WebViewDragHelper;
import app.note.editor.NoteEditorFragment;
import app.registry.ServiceRegistry;
import app.user.profile.RealNameHelper;
import notice.model.ImageInfo;
import json.JsonParser;
import com.google.gson.reflect.TypeToken;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class NoticeEditFragment extends NoteEditorFragment {

    public NoticeScrollView scrollView;
    public EditText titleEdit;
    public View titleLayout;

    /**
     * Page loaded by chooseKnowledge, sent together with the shared post fields from
     * buildPostFields.
     */
    private static final String COURSELIST = "http://mobilelearn.example/newGrade/createGrade?&appType=2";

    /**
     * Read from the fragment arguments in initView and false when absent; showReplyMode decides in
     * setupFooterPanel whether the reply-mode footer item shows, and the other three go to
     * receiver.setupReceivers.
     */
    public boolean showReplyMode;
    public boolean allowDrag;
    public boolean canChangeReceiver;
    public boolean showCc;
    public View coverView;

    public ViewNoticeReceiver receiver;
    /**
     * Set from the ImageInfo width and height when a receiver drag starts and handed back to
     * moveReceiverItem on drop, so a drop uses the coordinates of the drag that began it.
     */
    public int dragX;
    public int dragY;
    public EditorListener listener4;
    public ArrayList<NoticeInfo> noticeInfos;
    /**
     * Last focus state seen on the editor WebView; the focus listener compares against it so
     * footer controls change only on a real flip, and onLayoutReady checks it before scrolling to
     * the cursor.
     */
    public boolean editorFocused;

    /**
     * Created in onCreateView before the superclass runs, so it already exists when
     * onActivityCreated wires it up.
     */
    public WebViewDragHelper pageHelper;

    /**
     * Must run after the notice layout has been added to contentView, because every lookup here
     * searches that tree; the arguments are read before openChoiceModel because setupReceivers
     * uses the flags.
     */
    private void initView(View view) {
        scrollView = view.findViewById(R.id.scrollView);
        receiver = view.findViewById(com.elnoren.mobile.R.id.view_receiver);
        titleLayout = view.findViewById(com.elnoren.mobile.R.id.ll_title);
        titleEdit = view.findViewById(com.elnoren.mobile.R.id.et_title);
        coverView = view.findViewById(com.elnoren.mobile.R.id.view_cover);

        editorWebView = view.findViewById(com.elnoren.mobile.R.id.wv_editor);
        editorWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Controls change only when focus actually flips and the footer exists;
                // editorFocused starts false, so the first focus gain shows them.
                if (editorFocused != hasFocus && attachmentHelper != null) {
                    ((NoticeFooterFragment) attachmentHelper).setControlsVisible(hasFocus);
                }
                editorFocused = hasFocus;
                if (hasFocus) {
                    // Focusing the editor, like focusing the title below, clears any selection in
                    // the receiver picker.
                    receiver.resetSelection();
                }
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            allowDrag = args.getBoolean("allowDrag");
            canChangeReceiver = args.getBoolean("canChangeReceiver");
            showCc = args.getBoolean("showCc");
            showReplyMode = args.getBoolean("showReplyMode");
            // A missing title yields an empty field.
            String title = args.getString("notice_title", "");
            titleEdit.setText(title);
        }
        // Setting this makes the picture and album branches of onAttachRequested read the current
        // image list before opening a chooser.
        canChooseOriginal = true;

        openChoiceModel();

        // The scroll view reports source and target positions; the drag coordinates stored at drag
        // start go along so the receiver can place the moved item.
        scrollView.setDropListener((int from, int to) -> {
            receiver.moveReceiverItem(from, to, dragX, dragY);
        });

        titleEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                receiver.resetSelection();
            }
        });
    }

    /**
     * Sets up the receiver picker from the argument flags and turns each of its callbacks into an
     * EditorListener call or a scroll, then installs the title watcher.
     */
    private void openChoiceModel() {
        receiver.setupReceivers(allowDrag, canChangeReceiver, showCc);
        receiver.setReceiverListener(new ViewNoticeReceiver.ReceiverListener() {
            @Override
            public void onPersonSelected(ContactPersonInfo personInfo) {
                if (listener4 != null) {
                    listener4.onPersonSelected(personInfo);
                }
            }

            @Override
            public void onClazzSelected(Clazz information) {
                if (listener4 != null) {
                    listener4.onClassSelected(information);
                }
            }

            @Override
            public void onClear() {
                if (listener4 != null) {
                    listener4.onContentChanged();
                }
            }

            @Override
            public void onModeChanged(boolean stSearch) {
                if (listener4 != null) {
                    // stSearch true sends panel 0 and false sends panel 1; the footer sends 2 and
                    // 3, so all four values share onPanelSelected.
                    listener4.onPanelSelected(!stSearch ? 1 : 0);
                }
            }

            @Override
            public void onScrollRequested(int dy) {
                scrollView.smoothScrollBy(0, dy);
            }
        });

        //标题
        titleEdit.addTextChangedListener(new TextWatcher() {
            // Length before each change, compared with the length after it in afterTextChanged.
            public int firstCount = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                firstCount = s.toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String content = s.toString();
                    // Over 128 characters the text is cut to the first 128 and the cursor is put
                    // at the end; setText runs this watcher again with the shorter text, which
                    // then passes. For example, pasting to reach 140 characters leaves 128 and
                    // shows the toast.
                    if (content.length() > 128) {
                        titleEdit.setText(content.substring(0, 128));
                        titleEdit.setSelection(128);
                        ToastUtils2.showText(activity, "\u6700\u591a128\u4e2a\u5b57\u54e6");
                    }
                    // The length is read again after any trim; the listener is told unless both
                    // old and new lengths are zero, so 0 to 5, 5 to 0 and 5 to 6 all notify.
                    int secondCount = s.toString().length();
                    if ((firstCount == 0 && secondCount > 0) || (firstCount > 0 && secondCount == 0) || (firstCount > 0 && secondCount > 0)) {
                        if (listener4 != null) {
                            listener4.onContentChanged();
                        }
                    }
                }
            }
        });

        // Only when the host is CreateNoticeEditorActivity with noticeType equal to Codes.CODE_62
        // are the right receiver view and its divider hidden; any other host keeps them.
        if (getContext() instanceof CreateNoticeEditorActivity && ((CreateNoticeEditorActivity) getContext()).noticeType == Codes.CODE_62) {
            receiver.rightReceiverView.setVisibility(View.GONE);
            receiver.secondDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        // Scrolls the page to the cursor only when the editor had focus, so a layout pass while
        // typing in the title does not move the view.
        if (editorFocused) {
            jsBridge.executeJs("zss_editor.clientscrollToCursorPos()");
        }
    }

    @Override
    public String getContentUrl() {
        // The editor page URL comes from EditorUpdateManager.
        return EditorUpdateManager.getInstance(getContext()).getEditorNoticeUrl();
    }

    /**
     * Stores the footer in attachmentHelper; the casts to NoticeFooterFragment elsewhere in this
     * class rely on this assignment.
     */
    @Override
    public void initToolbar() {
        //工具栏
        attachmentHelper = new NoticeFooterFragment();
        ((NoticeFooterFragment) attachmentHelper).setListener(new NoticeFooterFragment.FooterListener() {
            @Override
            public void onToolsToggled(boolean showTools) {
                // The footer passes true when it hides its own tool rows, for example while voice
                // input is expanded, so the cover shows exactly then.
                coverView.setVisibility(showTools ? View.VISIBLE : View.GONE);
                if (listener4 != null) {
                    listener4.onDragModeChanged(showTools);
                }
            }

            @Override
            public void onTitleFilled(String title) {
                if (jsBridge != null) {
                    // Text from voice input is inserted at the cursor, then an undo point is saved
                    // so it can be undone as one step.
                    jsBridge.insertHtml(title);
                    jsBridge.saveUndo();
                }
            }

            @Override
            public void onRemindClick() {
                if (listener4 != null) {
                    listener4.onPanelSelected(2);
                }
            }

            @Override
            public void onReplyModeClick() {
                if (listener4 != null) {
                    listener4.onPanelSelected(3);
                }
            }

            @Override
            public void onEditorFocusChanged(boolean hasFocus) {
                // The footer passes false when the voice panel opens and true when it closes, so
                // the keyboard gives way to the panel and then returns.
                if (hasFocus) {
                    KeyboardUtils.showSoftInput(editorWebView);
                } else {
                    KeyboardUtils.hideSoftInput(editorWebView);
                }
            }
        });
    }

    @Override
    public void setupFooterPanel() {
        // The reply-mode item shows only when showReplyMode was set in the arguments; then the
        // keyboard is raised and the page's editor is focused.
        if (attachmentHelper != null) {
            ((NoticeFooterFragment) attachmentHelper).setPanelVisible(2, showReplyMode);
        }
        KeyboardUtils.showSoftInput(editorWebView);
        // 获取焦点
        jsBridge.executeJs("zss_editor.focusEditor()");
    }

    @Override
    public void setupEditorObservers() {
        // The cursor scroll waits 300 ms so the page can lay out first.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jsBridge.executeJs("zss_editor.clientscrollToCursorPos()");
            }
        }, 300);

        jsBridge.getAllImageIds().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String imgDatas) {
                if (!TextUtils.isEmpty(imgDatas)) {
                    ArrayList<String> imgDataList = JsonParser.getInstance().fromJson(imgDatas, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    // The image limit becomes the current count plus 20, for example 5 images give
                    // 25; a null or empty list leaves the limit unchanged.
                    maxImageCount = imgDataList.size() + 20;
                }
            }
        });
    }

    public String uploadPendingAttachments() {
        // Returns the title field's current text.
        return titleEdit.getText().toString();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // pageHelper and scrollView were set in onCreateView by now; the helper gets the bridge,
        // the WebView and the scroll view together.
        super.onActivityCreated(savedInstanceState);
        pageHelper.setLiveDataProvider(jsBridge);
        pageHelper.setWebView(editorWebView);
        pageHelper.setScrollView(scrollView);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass builds contentView around its own WebView; that WebView is removed and
        // the notice layout, which has its own wv_editor, is put at index 0. initView then
        // reassigns editorWebView to the layout's WebView, and the inherited emptyView is what
        // gets returned.
        pageHelper = new WebViewDragHelper();

        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(com.elnoren.mobile.R.layout.layout_notice_editor, container, false);
        ((ViewGroup) this.contentView).removeView(editorWebView);
        ((ViewGroup) this.contentView).addView(contentView, 0);
        initView(this.contentView);
        return emptyView;
    }

    /**
     * 开始拖拽接收者
     */
    @Subscribe
    public void onStartDragReveiver(ImageInfo imageInfo) {
        // Events from other activities are ignored. The event's width and height serve as drag
        // coordinates, which the receiver turns into the item point where the bitmap drag starts.
        if (imageInfo.getContext() == activity) {
            dragX = imageInfo.getWidth();
            dragY = imageInfo.getHeight();

            Point point = receiver.getItemPoint(dragX, dragY);
            scrollView.startDrag(imageInfo.getBitmap(), point);
        }
    }

    private void collectForwardPictures() {
        // Reached from the attach_red_packet item; opens the course router with stype "5" and
        // from-code CODE_28 under request code 65346.
        TorviLinParam torviLinParam = new TorviLinParam();
        torviLinParam.setStype("5");
        Bundle bd = new Bundle();
        bd.putParcelable("attachs", torviLinParam);
        bd.putInt(Codes.EXTRA_FROM, Codes.CODE_28);
        ServiceRegistry.getCourseRouter().openTorviLin(activity, this, bd, 65346);
    }

    private void chooseKnowledge() {
        // Reached from attach_grade; loads COURSELIST with client tool 1 and shares request code
        // 65320 with the three web-viewer launchers below.
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(COURSELIST);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildPostFields());
        Bundle params = new Bundle();
        params.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getSlotJ().startForResult(getActivity(), this, params, 65320);
    }

    @Override
    public void onAttachRequested(int attachType, boolean closeToolBar) {
        // A missing preference counts as false. While it is set, video opens the progress view and
        // every other type only shows a toast.
        boolean tasksIsUploading = (Boolean) SharedPrefs.get(activity, "UPLOADTASKSTATE", false);
        if (attachType == com.elnoren.mobile.R.string.attach_video) {
            if (tasksIsUploading) {
                VideoUploadHelper.initProgressView(activity, emptyView);
                return;
            }
            VideoUploadHelper.pickVideo(activity);
            return;
        } else if (tasksIsUploading) {
            ToastUtils2.showText(activity, "视频上传中,请稍后...");
            return;
        }
        // Picture and album wait for the page's image-id list; when that list is null or empty,
        // nothing opens.
        if (attachType == com.elnoren.mobile.R.string.attach_picture) {
            if (canChooseOriginal) {
                jsBridge.getAllImageIds().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String imgDatas) {
                        if (!TextUtils.isEmpty(imgDatas)) {
                            ArrayList<String> imgDataList = JsonParser.getInstance().fromJson(imgDatas, new TypeToken<ArrayList<String>>() {
                            }.getType());
                            // For example, with maxImageCount 25 and 25 images already present,
                            // the toast shows and no chooser opens.
                            if (imgDataList.size() >= maxImageCount) {
                                ToastUtils2.showTextRes(activity, com.elnoren.mobile.R.string.choose_pic_max_count_tip);
                                return;
                            }
                            openMediaChooser(0);
                        }
                    }
                });
            } else {
                openMediaChooser(0);
            }
        } else if (attachType == com.elnoren.mobile.R.string.attach_qa) {
            openClassCourse();
        } else if (attachType == com.elnoren.mobile.R.string.attach_red_packet) {
            collectForwardPictures();
        } else if (attachType == com.elnoren.mobile.R.string.attach_live) {
            openTeachingCalendar();
        } else if (attachType == com.elnoren.mobile.R.string.attach_sign_in) {
            openQuizWebView();
        } else if (attachType == com.elnoren.mobile.R.string.attach_preemptive_answer) {
            showRecordGallery();
        } else if (attachType == com.elnoren.mobile.R.string.attach_grade) {
            chooseKnowledge();
        } else if (attachType == com.elnoren.mobile.R.string.attach_aubum) {
            if (canChooseOriginal) {
                jsBridge.getAllImageIds().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String imgDatas) {
                        if (!TextUtils.isEmpty(imgDatas)) {
                            ArrayList<String> imgDataList = JsonParser.getInstance().fromJson(imgDatas, new TypeToken<ArrayList<String>>() {
                            }.getType());
                            // The album branch does not enforce the limit; it records the current
                            // count in mSelectedCount before opening chooser mode 2.
                            mSelectedCount = imgDataList.size();
                            openMediaChooser(2);
                        }
                    }
                });
            } else {
                openMediaChooser(2);
            }
        } else {
            // Any id not matched above goes to the superclass.
            super.onAttachRequested(attachType, closeToolBar);
        }
    }

    private void openTeachingCalendar() {
        // Reached from attach_live; the chooser opens in mode 0 only after real-name verification
        // reports success.
        RealNameHelper.checkRealNameVerified(activity, new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {
                openMediaChooser(0);
            }
        });
    }

    private void openQuizWebView() {
        // Reached from attach_sign_in; the sign-in page URL comes from ApiUrls2 with client tool
        // 1.
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls2.signViewUrl(activity, 2));
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildPostFields());
        Bundle params = new Bundle();
        params.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getSlotJ().startForResult(getActivity(), this, params, 65320);
    }

    private void showRecordGallery() {
        // Reached from attach_preemptive_answer; the answer page URL comes from ApiUrls2 with
        // client tool 1.
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls2.productAnswerView(activity, 2));
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildPostFields());
        Bundle params = new Bundle();
        params.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getSlotJ().startForResult(getActivity(), this, params, 65320);
    }

    private void openClassCourse() {
        // Reached from attach_qa; unlike the other web pages it uses client tool 2.
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls2.preAddQuestionUrl(activity, 2));
        webViewerParams.setPostFields(buildPostFields());
        webViewerParams.setUseClientTool(2);
        Bundle params = new Bundle();
        params.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getSlotJ().startForResult(getActivity(), this, params, 65320);
    }

    public void handleAttachment(RequestTask t) {
        // Hands the task to the bridge's contrastAllData.
        jsBridge.contrastAllData(t);
    }

    /**
     * 添加目标
     */
    public void addPerson(SelPersonInfo person) {
        // The boolean picks the list: true here, false in addPersonFlagged.
        receiver.setPersonInfo(true, person);
    }

    /**
     * 添加被抄送人
     */
    public void addPersonFlagged(SelPersonInfo person) {
        receiver.setPersonInfo(false, person);
    }

    @Override
    public void onSelectionUpdated(int index, int height) {
        // The WebView is sized to its content height times its scale, so the outer scroll view
        // does the scrolling; the check below runs 10 ms later, once the new size has taken
        // effect.
        int scaledHeight = (int) (height * editorWebView.getScale());
        ViewGroup.LayoutParams params = editorWebView.getLayoutParams();
        params.height = scaledHeight;
        editorWebView.setLayoutParams(params);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task may run after the activity has finished, so it stops there.
                if (ImageLoader2.isActivityFinished(getActivity())) {
                    return;
                }
                int scrollY = scrollView.getScrollY();
                int measuredHeight = scrollView.getMeasuredHeight();
                // This is the cursor's distance from the visible top: scaled index plus the
                // receiver and title heights above the WebView, minus the scroll. For example,
                // index 800, scale 1.5, receiver 200, title 100 and scrollY 300 give 1200; with a
                // 1000 px viewport the view scrolls by 200.
                int offsetY = (int) (index * editorWebView.getScale()) + receiver.getMeasuredHeight() + titleLayout.getMeasuredHeight() - scrollY;
                if (offsetY > measuredHeight) {
                    scrollView.smoothScrollBy(0, offsetY - measuredHeight);
                }
            }
        }, 10);
    }

    @Override
    public void onCursorMoved(int height) {
        // The same resize as onSelectionUpdated, without moving the scroll position.
        int scaledHeight = (int) (height * editorWebView.getScale());
        ViewGroup.LayoutParams params = editorWebView.getLayoutParams();
        params.height = scaledHeight;
        editorWebView.setLayoutParams(params);
    }

    public void setListener(EditorListener listener) {
        // Every EditorListener call in this class is skipped until this is set.
        this.listener4 = listener;
    }

    /**
     * 编辑器回调
     */
    public interface EditorListener {

        void onContentChanged();

        void onClassSelected(Clazz clazz);

        void onPersonSelected(ContactPersonInfo person);

        void onDragModeChanged(boolean showTools);

        void onPanelSelected(int panelType);
    }

}
