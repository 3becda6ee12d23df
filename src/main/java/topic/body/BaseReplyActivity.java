/*
 * Hosts a reply editor fragment and carries its input into subclass hooks. onCreate picks the
 * keyboard mode and inflates the layout with its loading views. initEditorFragment attaches a
 * ReplyEditorFragment whose submit listener is editorCallback, which forwards image submissions to
 * the abstract onSubmit and video submissions to onContentSubmitted. Back presses go to the
 * fragment first. finish() hands the current text, mention JSON and images to onContentChanged
 * before closing, so subclasses can keep a draft. Image lists are built from server images or a
 * JSON string array, and compared item by item.
 */
package topic.body;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.TopicImage;
import com.fanzhou.common.AlbumItem;

import app.attachment.popup.AttachmentHelper;
import app.group.classid.ReplyEditorFragment;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.search.ui.BaseChatActivity;
import com.google.gson.reflect.TypeToken;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseReplyActivity extends BaseChatActivity {
    public static final int MAX_INPUT_LENGTH = 1920;
    public ReplyEditorFragment editorFragment;
    public AttachmentHelper editorHelper;
    public View loadingView;
    public TextView loadingText;

    /**
     * 状态栏颜色
     */
    public int getBaseStatusBarColor() {
        return -6118238;
    }

    /**
     * Must run after setContentView, or both lookups fail; hideLoading and showLoading dereference
     * these fields, so they are only usable once onCreate has finished.
     */
    private void initViews() {
        loadingView = findViewById(R.id.viewLoading);
        loadingText = findViewById(R.id.tvLoading);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.note_repley_isending);
    }

    /**
     * Re-enables the editor's submit button before the optional toast, so a failed send can be
     * retried; an empty or null message gives no toast.
     */
    public void showMessage(String msg) {
        editorFragment.enableSubmit();
        if (!StringUtils3.isEmpty(msg)) {
            ToastUtils2.show(this, msg);
        }
    }

    /**
     * Same as showMessage, but clears the editor input instead of re-enabling submit.
     */
    public void showWarning(String msg) {
        editorFragment.resetInput();
        if (!StringUtils3.isEmpty(msg)) {
            ToastUtils2.show(this, msg);
        }
    }

    public boolean canFinishWithoutPrompt() {
        return false;
    }

    /**
     * Shows the soft keyboard, but only while the editor fragment exists and is attached to this
     * activity.
     */
    public void hideFragmentLoading() {
        if (editorFragment != null && editorFragment.isAdded()) {
            editorFragment.showKeyboard();
        }
    }

    /**
     * Called for image-type submissions; type is the index passed by the editor's onSubmitImages.
     */
    public abstract void onSubmit(int type, String content, String atTo, List<AtToInfo> atToIds, List<AlbumItem> images, List<Attachment> attachments);

    /**
     * Order-sensitive comparison: items are matched by position on both media URL and local path.
     * Two nulls are equal, one null is not, and [A, B] against [B, A] returns false.
     */
    public boolean isSameAlbumList(List<AlbumItem> list1, List<AlbumItem> list2) {
        if (list1 == null && list2 == null) {
            return true;
        }
        if (list1 == null || list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int j = 0; j < list1.size(); j++) {
            AlbumItem item1 = list1.get(j);
            AlbumItem item2 = list2.get(j);
            if (!StringUtils3.isEqual(item1.getMediaUrl(), item2.getMediaUrl())) {
                return false;
            }
            if (!StringUtils3.isEqual(item1.getMediaPath(), item2.getMediaPath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * editorCallback is a field initialized with the instance, so it is already set when the
     * listener is attached here.
     */
    public void initEditorFragment(Bundle data) {
        editorFragment = ReplyEditorFragment.newInstance(data);
        editorFragment.setSubmitListener(editorCallback);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flReplyEditor, editorFragment)
                .commit();
    }

    /**
     * A null input gives an empty list. Each item is marked as coming from the server and carries
     * only the image URL, with no local path.
     */
    public List<AlbumItem> toAlbumItems(List<TopicImage> topicImages) {
        List<AlbumItem> albumItems = new ArrayList<>();
        if (topicImages == null) {
            return albumItems;
        }
        for (TopicImage item : topicImages) {
            AlbumItem albumItem = new AlbumItem();
            albumItem.setFromServer(true);
            albumItem.setMediaUrl(item.getImgUrl());

            albumItems.add(albumItem);
        }
        return albumItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // inputType comes from the "args" bundle of the launching intent and stays 0 when that
        // bundle is absent, so the keyboard is shown by default. Types 1 and 3 start with it
        // hidden; every case resizes the window for the keyboard.
        int inputType = 0;
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            inputType = args.getInt("inputType");
        }
        if (inputType == 1 || inputType == 3) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_editor);

        editorHelper = new AttachmentHelper(this);

        initViews();
    }

    /**
     * Empty hooks for subclasses; onContentChanged receives the editor state each time finish()
     * runs.
     */
    public void onContentChanged(String textInput, String atNamesJson, List<AlbumItem> images) {
    }

    public void onImagesChanged(String textInput, List<AlbumItem> images) {
    }

    public void onContentSubmitted(String textInput, String atNamesJson, List<AtToInfo> atNameIds, List<AlbumItem> images, List<Attachment> attachments) {
    }

    /**
     * Video submissions go to onContentSubmitted, image submissions to the abstract onSubmit with
     * their index as the type.
     */
    public ReplyEditorFragment.SubmitListener editorCallback = new ReplyEditorFragment.SubmitListener() {
        @Override
        public void onSubmitVideo(String textInput, String atNamesJson, List<AtToInfo> atNameIds, List<AlbumItem> images, List<Attachment> attachments) {
            onContentSubmitted(textInput, atNamesJson, atNameIds, images, attachments);
        }

        @Override
        public void onSubmitImages(int index, String textInput, String atNamesJson, List<AtToInfo> atNameIds, List<AlbumItem> images, List<Attachment> attachments) {
            onSubmit(index, textInput, atNamesJson, atNameIds, images, attachments);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: with an editor fragment the fragment is notified and
        // decides what happens, without one the activity closes directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editorFragment != null) {
                editorFragment.notifyReplyListener();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks the result as cancelled before closing; beforeFinish runs here and again inside
     * finish().
     */
    public void cancelAndExit() {
        beforeFinish();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Expects a JSON array of strings. Empty entries are skipped, URLs become server items with a
     * media URL and other strings become local paths, so one URL, one path and one empty string
     * give two items. A parse failure is logged and returns whatever was collected, an empty list
     * if nothing was.
     */
    public List<AlbumItem> parseAlbumItems(String json) {
        List<AlbumItem> albumItems = new ArrayList<>();
        if (!StringUtils3.isEmpty(json)) {
            try {
                List<String> images = JsonParser.getInstance().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                if (images != null && !images.isEmpty()) {
                    for (String item : images) {
                        if (StringUtils3.isEmpty(item)) {
                            continue;
                        }
                        AlbumItem albumItem = new AlbumItem();
                        if (StringUtils3.isUrl(item)) {
                            albumItem.setFromServer(true);
                            albumItem.setMediaUrl(item);
                        } else {
                            albumItem.setMediaPath(item);
                        }
                        albumItems.add(albumItem);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return albumItems;
    }

    @Override
    public void finish() {
        beforeFinish();
        String textInput = "";
        String atNames = "";
        List<AlbumItem> images = new ArrayList<>();
        if (editorFragment != null && editorFragment.isAdded()) {
            textInput = editorFragment.getReplyContent();
            atNames = editorFragment.getAtToNameJson();
            images = editorFragment.getSelectedImages();
        }
        onContentChanged(textInput, atNames, images);
        super.finish();
        overridePendingTransition(0, 0);
    }
}
