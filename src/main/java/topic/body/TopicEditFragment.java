/*
 * Lets a signed-in user compose a group topic with a title, body text and up to nine images,
 * uploading each image as soon as it is picked, and then publish it. Images arrive from the album,
 * the gallery preview or the camera through onActivityResult and are placed in selectedItems. They
 * are then handed to UploadQueue, whose callbacks write status and URL back onto the items and
 * refresh the adapter. Publishing requires every image to have an uploaded URL. The request URL
 * and form fields are built on a worker thread and sent through a loader on the main thread. Every
 * finish path first stores a draft in TopicHistoryCache under the fragment's uuid if any text or
 * image remains.
 */
package topic.body;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import app.api.ApiUrls2;
import cloud.zallario.UploadQueue;
import e.g.u.v0.groupdb.TopicHistoryCache;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Must be created with an arguments Bundle, as newInstance does, because onCreateView reads
 * inputType, maxW, group, flagInfo and hintText from getArguments().
 */
public class TopicEditFragment extends Fragment {

    /**
     * Loader id for the publish request; publish destroys any loader under this id before init, so
     * each new url and set of fields takes effect.
     */
    public static final int LOADER_PUBLISH_TOPIC      = 65298;

    public static final int REQUEST_CODE_TOPIC_EDITOR = 850;
    /**
     * Shared by the album picker and the gallery preview; both return the full new selection under
     * the "selectedBmp" extra.
     */
    public static final int REQUEST_SELECT_IMAGES     = 61946;
    public static final int REQUEST_TAKE_PHOTO        = 61947;

    /**
     * Taken from getActivity() in onAttach and used as the Context for the keyboard, toasts,
     * permission checks, the loader and launching pickers.
     */
    public Activity activity;
    public Handler handler = new Handler();
    /**
     * Shared by both bound text fields, so only the very first focus change across the two of them
     * is skipped; see bindEditText.
     */
    public boolean focusHandled;
    public LoaderManager loaderManager;
    /**
     * Set by takePhoto just before launching the camera and cleared once the photo is added, so it
     * holds at most one pending capture.
     */
    public File captureFile;

    /**
     * Created once per fragment instance and sent both as the request's uuid parameter and as the
     * draft's uuid, tying a saved draft to the publish request.
     */
    public UUID uuid;
    /**
     * A value of 1 opens the image panel at start and 2 hides the select-image button; any other
     * value starts with the panel hidden and the button shown.
     */
    public int inputType;
    public int maxWords;
    public String flagInfo;
    public String hintText;

    public TopicHistory history;
    public TopicHistoryCache historyManager;

    public View containerView;
    public EditText titleEdit;
    public AtToInBlueEditText contentEdit;
    public View imagePanel;
    public RecyclerView imageList;
    public ImageView selectImageButton;
    public TextView imageCountView;
    public Button submitButton;
    public TextView selectedCountView;
    public TextView selectTipView;
    public Group group;
    public View loadingView;

    /**
     * Tile instances kept for the fragment's lifetime, so contains and remove on selectedItems can
     * find them by identity.
     */
    public AlbumItem addItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal());
    public AlbumItem galleryItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal());
    public AlbumItem takePhotoItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal());

    public ReplyImageAdapter imageAdapter;
    /**
     * maxImageCount caps how many picked images are kept and drives the counters; maxSelectCount
     * is passed to the album picker and decides when onInvalid restores the add tile.
     */
    public int maxImageCount = 9;
    public int maxSelectCount = 9;
    /**
     * Backing list of the adapter: either the gallery and camera tiles alone when no image is
     * chosen, or the images followed by addItem as the last entry, which addSelectedItem relies
     * on.
     */
    public List<AlbumItem> selectedItems = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        loaderManager = getLoaderManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_topic_editor, container, false);
        // Guests are sent to login and the activity is finished; the inflated but unbound view is
        // still returned.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLoginIfNeeded();
            getActivity().finish();
            return rootView;
        }
        // Kept across repeated onCreateView calls on the same instance, so the draft uuid does not
        // change.
        if (uuid == null)
            uuid = UUID.randomUUID();

        Bundle args = getArguments();

        inputType = args.getInt("inputType");
        maxWords = args.getInt("maxW");
        group = args.getParcelable("group");
        flagInfo = args.getString("flagInfo");
        hintText = args.getString("hintText", "");

        // A group needs either an id or a bbsid; with neither, the activity is closed before any
        // view is bound.
        if (group == null || (StringUtils3.isEmpty(group.getId()) && StringUtils3.isEmpty(group.getBbsid()))) {
            getActivity().finish();
            return rootView;
        }
        // initView must run before showPanelByInputType, which uses imagePanel and the keyboard;
        // initHistoryManager must run before any finish, because saveDraft uses historyManager.
        initView(rootView);
        initHistoryManager();
        showPanelByInputType();
        return rootView;
    }

    private void initHistoryManager() {
        historyManager = TopicHistoryCache.getInstance(activity);
    }

    private void showPanelByInputType() {
        if (inputType == 1) {
            setImagePanelVisible(true);
        } else {
            setImagePanelVisible(false);
        }
    }

    private void initView(View rootView) {
        containerView = rootView.findViewById(R.id.rlContainer);
        containerView.setOnClickListener(new ClickListener());

        titleEdit = (EditText) rootView.findViewById(com.elnoren.mobile.R.id.etTitle);
        bindEditText(titleEdit);
        // The title field is bound and then hidden; updateSubmitState, fillParams and saveDraft
        // still read its text.
        titleEdit.setVisibility(View.GONE);
        contentEdit = (AtToInBlueEditText) rootView.findViewById(R.id.etContent);
        if (!TextUtils.isEmpty(hintText)) {
            contentEdit.setHint(hintText);
        } else {
            contentEdit.setHint(com.elnoren.mobile.R.string.topic_content_hint);
        }
        bindEditText(contentEdit);
        selectImageButton = (ImageView) rootView.findViewById(com.elnoren.mobile.R.id.btnSelectImage);
        // inputType 2 hides the only button that toggles the image panel.
        if (inputType == 2) {
            selectImageButton.setVisibility(View.GONE);
        }
        selectImageButton.setOnClickListener(new ClickListener());

        imageCountView = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tvImageCount);

        submitButton = (Button) rootView.findViewById(com.elnoren.mobile.R.id.btnSubmit);
        submitButton.setOnClickListener(new ClickListener());
        submitButton.setEnabled(false);

        imagePanel = rootView.findViewById(com.elnoren.mobile.R.id.rlImagePanel);
        imageList = (RecyclerView) rootView.findViewById(com.elnoren.mobile.R.id.rvSelectedImage);
        // Horizontal strip showing the chosen images followed by the trailing tile.
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageList.setLayoutManager(manager);
        imageAdapter = new ReplyImageAdapter(activity, selectedItems);
        imageList.setAdapter(imageAdapter);
        imageAdapter.setListener(new ImageSelectListener());

        selectedCountView = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tvSelectedCount);
        selectedCountView.setText("0/" + maxImageCount);
        selectTipView = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tvSelectTip);
        selectTipView.setText("还可以选择图片");
        loadingView = rootView.findViewById(com.elnoren.mobile.R.id.viewLoading);

        // Seeds the list with the gallery and camera tiles and sets the counters to zero images.
        resetImageList();
    }

    /**
     * Clicking either field hides the image panel and raises the keyboard; every text change
     * re-evaluates whether submit is enabled.
     */
    private void bindEditText(EditText editText) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImagePanelVisible(false);
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Example: if the content field gets focus first, that event only sets the flag
                // and the panel stays as it was; after that, any bound field gaining focus hides
                // the panel.
                if (focusHandled) {
                    if (hasFocus) {
                        setImagePanelVisible(false);
                    }
                } else {
                    focusHandled = true;
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns to the empty state: the gallery and camera tiles alone, zero images, and the
     * counters and submit state refreshed.
     */
    private void resetImageList() {
        selectedItems.clear();
        selectedItems.add(galleryItem);
        selectedItems.add(takePhotoItem);
        imageAdapter.notifyDataSetChanged();
        updateCountViews();
    }

    /**
     * Panel and keyboard are exclusive here: showing the panel hides the keyboard, and hiding it
     * forces the keyboard up for contentEdit.
     */
    private void setImagePanelVisible(boolean isShow) {
        if (isShow) {
            imagePanel.setVisibility(View.VISIBLE);
            hideKeyboard();
        } else {
            imagePanel.setVisibility(View.GONE);
            showKeyboard();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned list replaces the whole selection, including items already uploaded, and
        // every kept item is enqueued for upload again.
        if (requestCode == REQUEST_SELECT_IMAGES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<AlbumItem> albumItems = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
                setSelectedImages(albumItems);
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (captureFile != null && captureFile.exists()) {
                String path = captureFile.toString();
                AlbumItem albumItem = new AlbumItem();
                albumItem.setMediaPath(path);
                addSelectedItem(albumItem);
                // Cleared so a later result with this code does not add the same file twice.
                captureFile = null;
            }
        }
    }

    /**
     * Inserts one image and enqueues only that image. With images present it goes before the
     * trailing addItem: [a, b, add] becomes [a, b, c, add], and position size - 2 = 2 is reported
     * as inserted. With none, the gallery and camera tiles are replaced by [item, add].
     */
    private void addSelectedItem(AlbumItem item) {
        int selected = getSelectedImageCount();
        List<AlbumItem> uploadList = new ArrayList<>();
        if (selected > 0) {
            selectedItems.add(selectedItems.size() - 1, item);
            imageAdapter.notifyItemInserted(selectedItems.size() - 2);
        } else {
            selectedItems.clear();
            selectedItems.add(item);
            selectedItems.add(addItem);
            imageAdapter.notifyDataSetChanged();
        }
        uploadList.add(item);
        uploadImages(uploadList);
        updateCountViews();
    }

    private void setSelectedImages(List<AlbumItem> selectedItemList) {
        // A null list leaves the selection unchanged; an empty list resets it to the tiles.
        if (selectedItemList == null) {
            return;
        }
        List<AlbumItem> uploadList = new ArrayList<>();
        if (selectedItemList.isEmpty()) {
            resetImageList();
        } else {
            selectedItems.clear();
            // Keeps at most maxImageCount items; for example, 12 returned items keep and upload
            // only the first 9.
            if (selectedItemList.size() <= maxImageCount) {
                selectedItems.addAll(selectedItemList);
                uploadList.addAll(selectedItemList);
            } else {
                selectedItems.addAll(selectedItemList.subList(0, maxImageCount));
                uploadList.addAll(selectedItemList.subList(0, maxImageCount));
            }
            // addItem is appended even when the list already holds maxImageCount images.
            selectedItems.add(addItem);
            imageAdapter.notifyDataSetChanged();
            setImagePanelVisible(true);
            updateCountViews();
            uploadImages(uploadList);
            // Scrolls the strip toward its last position after a 200 ms delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) imageList.getLayoutManager();
                    linearLayoutManager.smoothScrollToPosition(imageList, null, imageAdapter.getItemCount());
                }
            }, 200);
        }
    }

    /**
     * 上传图片
     * @param list
     */
    private void uploadImages(List<AlbumItem> list){
        // Each callback finds positions by comparing media paths with selectedItems, sets state on
        // the item the queue passed in and refreshes that position; items no longer in the list
        // are ignored, except by onInvalid. Status values set: 0 on start, 1 during progress, 2 on
        // failure, 3 on completion.
        UploadQueue.getInstance().enqueue(list, new UploadQueue.UploadCallback() {
            @Override
            public void onStart(AlbumItem id) {
                if (id == null) return;
                if (selectedItems == null || selectedItems.isEmpty()) return;
                for (int i = 0; i < selectedItems.size(); i++) {
                    AlbumItem albumItem = selectedItems.get(i);
                    if (StringUtils3.isEqual(id.getMediaPath(), albumItem.getMediaPath())) {
                        id.setUploadStatus(0);
                        id.setProgress(0);
                        if (imageAdapter != null)
                            imageAdapter.notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void onProgress(AlbumItem id, long currentBytes, long totalBytes) {
                if (id == null) return;
                if (selectedItems == null || selectedItems.isEmpty()) return;
                for (int i = 0; i < selectedItems.size(); i++) {
                    AlbumItem albumItem = selectedItems.get(i);
                    if (StringUtils3.isEqual(id.getMediaPath(), albumItem.getMediaPath())) {
                        // Example: 512 of 2048 bytes gives 0.25 * 100 = 25. An unchanged
                        // percentage returns at once and skips the redraw.
                        int progress = (int) ((currentBytes * 1.0 / totalBytes) * 100);
                        if (progress == id.getProgress()) return;
                        id.setProgress(progress);
                        id.setUploadStatus(1);
                        if (imageAdapter != null)
                            imageAdapter.notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void onComplete2(AlbumItem id, String acturlUrl) {
                if (id == null) return;
                if (selectedItems == null || selectedItems.isEmpty()) return;
                for (int i = 0; i < selectedItems.size(); i++) {
                    AlbumItem albumItem = selectedItems.get(i);
                    if (StringUtils3.isEqual(id.getMediaPath(), albumItem.getMediaPath())) {
                        // The URL stored here is what publishWithImages later joins into
                        // files_url.
                        id.setUploadStatus(3);
                        id.setMediaUrl(acturlUrl);
                        if (imageAdapter != null)
                            imageAdapter.notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void onFailure(AlbumItem position) {
                if (selectedItems == null || selectedItems.isEmpty()) return;
                for (int i = 0; i < selectedItems.size(); i++) {
                    AlbumItem albumItem = selectedItems.get(i);
                    if (StringUtils3.isEqual(position.getMediaPath(), albumItem.getMediaPath())) {
                        position.setUploadStatus(2);
                        if (imageAdapter != null)
                            imageAdapter.notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void onInvalid(AlbumItem id) {
                if (id == null) return;
                // Drops the rejected item by identity. The add tile is appended when the list is
                // under maxSelectCount and does not already hold one.
                selectedItems.remove(id);
                if (!selectedItems.contains(addItem) && selectedItems.size() < maxSelectCount) {
                    selectedItems.add(addItem);
                }
                if (imageAdapter != null)
                    imageAdapter.notifyDataSetChanged();
                updateCountViews();
            }
        });
    }

    /**
     * The badge is hidden at zero images; the counter reads n/maxImageCount, e.g. 3/9, and the tip
     * switches to the limit message once n reaches maxImageCount.
     */
    private void updateCountViews() {
        int imageCount = getSelectedImageCount();
        if (imageCount == 0) {
            imageCountView.setVisibility(View.GONE);
            imageCountView.setText("");
        } else {
            imageCountView.setText("" + imageCount);
            imageCountView.setVisibility(View.VISIBLE);
        }
        selectedCountView.setText(imageCount + "/" + maxImageCount);
        if (imageCount < maxImageCount) {
            selectTipView.setText("还可以选择图片");
        } else {
            selectTipView.setText("不能再选择图片了");
        }
        updateSubmitState();
    }

    /**
     * Submit is enabled when the trimmed title, the trimmed content or the image count is
     * non-zero, so whitespace-only text does not count. Upload state is not checked here;
     * publishWithImages checks it on submit.
     */
    public void updateSubmitState() {
        int imageCount = getSelectedImageCount();
        int titleCount = titleEdit.getText().toString().trim().length();
        int contentCount = contentEdit.getText().toString().trim().length();
        if (titleCount > 0 || contentCount > 0 || imageCount > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even without an explicit user request.
        imm.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
    }

    public class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Tapping the container cancels the editor; finishWithResult still saves a draft.
            if (id == R.id.rlContainer) {
                finishWithResult(Activity.RESULT_CANCELED, null);
            } else if (id == com.elnoren.mobile.R.id.btnSelectImage) {
                toggleImagePanel();
            } else if (id == com.elnoren.mobile.R.id.btnSubmit) {
                publishWithImages();
            }
        }
    }

    /**
     * Unlike setImagePanelVisible(false), closing the panel through this button does not raise the
     * keyboard.
     */
    private void toggleImagePanel() {
        if (imagePanel.getVisibility() == View.VISIBLE) {
            imagePanel.setVisibility(View.GONE);
        } else {
            imagePanel.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    /**
     * The loading view is shown first and hidden again by the toast path here, by the failure path
     * in publish, or by onLoadFinished.
     */
    private void publishWithImages() {
        loadingView.setVisibility(View.VISIBLE);
        List<AlbumItem> selectedList = getSelectedImages();
        StringBuilder sb = new StringBuilder();
        // Joins the uploaded URLs with ';' and no trailing separator. Example: u1, u2 gives
        // "u1;u2". An image without an uploaded URL stops the publish with a toast.
        for (int i = 0; i < selectedList.size(); i++) {
            AlbumItem albumItem = selectedList.get(i);
            if (StringUtils3.isEmpty(albumItem.getMediaUrl())) {
                loadingView.setVisibility(View.GONE);
                showToast("图片正在上传或上传失败，请稍后再试");
                return;
            }
            if (i == selectedList.size() - 1) {
                sb.append(albumItem.getMediaUrl());
            } else {
                sb.append(albumItem.getMediaUrl());
                sb.append(";");
            }
        }
        String files_url = sb.toString();
        publish(files_url);
    }

    /**
     * 发布
     * @param files_url
     */
    private void publish(final String files_url) {
        // initLoader reuses an existing loader with the same id together with its last result, so
        // the old loader is destroyed to make the new arguments take effect.
        loaderManager.destroyLoader(LOADER_PUBLISH_TOPIC);
        // The URL and fields are built off the main thread; the loader is started back on the main
        // thread through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = ApiUrls2.getAddTopicUrl(buildRequestParams());
                    final HashMap<String, String> fields = new HashMap<>();
                    fillParams(fields, files_url);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips starting the loader if the fragment was detached while the
                            // worker ran.
                            if (!isAdded()) return;
                            // 加载器
                            Bundle args = new Bundle();
                            args.putString("url", url);
                            loaderManager.initLoader(LOADER_PUBLISH_TOPIC, args, new TopicLoaderCallbacks(fields));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Failure to build the request is reported with a toast. The loading
                            // view is hidden in this case.
                            if (activity == null || !TopicEditFragment.this.isAdded()) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            showToast("抱歉，发表话题失败~~(>_<)~~，请稍后再试");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Query parameters: uuid and puid are always sent, bbsid only when the group has one, and maxW
     * only when positive; for example, maxWords 0 omits maxW.
     */
    private List<NameValuePair> buildRequestParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uuid", uuid.toString()));
        if (!StringUtils3.isEmpty(group.getBbsid())) {
            params.add(new BasicNameValuePair("bbsid", group.getBbsid()));
        }
        params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
        if (maxWords > 0) {
            params.add(new BasicNameValuePair("maxW", "" + maxWords));
        }
        return params;
    }

    /**
     * 发表话题加载器回调
     */
    public final class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<TopicEditResult>> {

        /**
         * Form fields held here and attached to the loader arguments under "fieldsMap" when the
         * loader is created.
         */
        public HashMap<String, String> fields;

        public TopicLoaderCallbacks(HashMap<String, String> fields) {
            this.fields = fields;
        }

        @Override
        public Loader<TData<TopicEditResult>> onCreateLoader(int id, Bundle args) {
            // Any other id yields null; only the publish loader is created here.
            if (id == LOADER_PUBLISH_TOPIC) {
                args.putSerializable("fieldsMap", fields);
                return new DepDataLoader<>(activity,
                        args,
                        TopicEditResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<TopicEditResult>> loader, TData<TopicEditResult> data) {
            loadingView.setVisibility(View.GONE);
            // Destroyed after delivery so the result is not delivered again and the next publish
            // starts a fresh request.
            loaderManager.destroyLoader(LOADER_PUBLISH_TOPIC);
            // A result of 1 counts as success; any other value shows the server's error message,
            // or a fixed fallback when that is empty, and keeps the editor open with its content.
            if (data.getResult() == 1) {
                onPublished(data.getMsg(), data.getJson());
            } else {
                String errMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errMsg)) {
                    errMsg = "抱歉，发表话题失败~~(>_<)~~，请稍后再试";
                }
                showToast(errMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<TopicEditResult>> loader) {

        }
    }

    /**
     * topicTitle and topicContent are always sent trimmed, even when empty; flagInfo and files_url
     * are sent only when set. Declared to throw so the caller's catch reports failures with a
     * toast.
     */
    private void fillParams(HashMap<String, String> fields, String files_url) throws Exception {
        fields.put("topicTitle", titleEdit.getText().toString().trim());
        fields.put("topicContent", contentEdit.getText().toString().trim());
        if (!StringUtils3.isEmpty(flagInfo)) {
            fields.put("flagInfo", flagInfo);
        }
        if (CommonUtils2.isNotBlank(files_url)) {
            fields.put("files_url", files_url);
        }
    }

    /**
     * 发表成功后调用
     *
     * @param hintMsg
     * @param result
     */
    public void onPublished(String hintMsg, String result) {
        // Clears the images, the panel and both fields before finishing, so saveDraft in
        // finishWithResult finds nothing and returns without saving; a published topic leaves no
        // draft.
        if (hintMsg != null) {
            showToast(hintMsg);
        }
        resetImageList();
        setImagePanelVisible(false);
        titleEdit.setText("");
        contentEdit.setText("");
        updateSubmitState();
        finishWithResult(Activity.RESULT_OK, result);
    }

    /**
     * Every exit path saves a draft first. The new topic JSON goes back to the caller in a Bundle
     * under "args", which is null when no JSON is given, as on cancel.
     */
    public void finishWithResult(int resultCode, String newTopicJson) {
        hideKeyboard();
        saveDraft();
        Bundle bundle = null;
        if (newTopicJson != null) {
            try {
                bundle = new Bundle();
                bundle.putString("NewTopicJson", newTopicJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("args", bundle);
        getActivity().setResult(resultCode, intent);
        getActivity().finish();
    }

    private void saveDraft() {
        String topicTitle = titleEdit.getText().toString()  .trim();
        String topicContent = contentEdit.getText().toString().trim();
        List<AlbumItem> selectedList = getSelectedImages();
        boolean hasTitle = !StringUtils3.isEmpty(topicTitle);
        boolean hasContent = !StringUtils3.isEmpty(topicContent);
        boolean hasImages = !selectedList.isEmpty();
        // Nothing is stored when the title, the content and the images are all empty after
        // trimming.
        if (!hasTitle && !hasContent && !hasImages) {
            return;
        }
        String selectedImages = "";
        // Joins local media paths, not uploaded URLs, with ';'; for example, paths p1 and p2 give
        // "p1;p2".
        for (int i = 0; i < selectedList.size(); i++) {
            AlbumItem albumItem = selectedList.get(i);
            String mediaUrl = albumItem.getMediaPath();
            if (i == selectedList.size() - 1) {
                selectedImages += mediaUrl;
            } else {
                selectedImages += mediaUrl;
                selectedImages += ";";
            }
        }
        TopicHistory topicHistory = new TopicHistory();
        // Requires a current account; the draft carries the user's uid together with the
        // fragment's uuid.
        topicHistory.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
        topicHistory.setUuid(uuid.toString());
        topicHistory.setSelectImg(selectedImages);
        topicHistory.setTitle(topicTitle);
        topicHistory.setContent(topicContent);
        if (group != null) {
            topicHistory.setGroupId(group.getId());
            topicHistory.setGroupBBSId(group.getBbsid());
        }
        topicHistory.setIsRtf(0);
        topicHistory.setIsNormalSave(0);
        historyManager.save(topicHistory);
    }

    /**
     * Counts only entries of the image select type, so the add, gallery and camera tiles never
     * count; for example, [a, b, add] gives 2.
     */
    public int getSelectedImageCount() {
        int count = 0;
        for (AlbumItem albumItem : selectedItems) {
            if (albumItem.getSelectType() == AlbumItem.SELECT_TYPE.SELECT_TYPE_IMAGE.ordinal()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns a new list, but its items are the same objects as in selectedItems, so upload state
     * set by the callbacks is visible through it.
     */
    public List<AlbumItem> getSelectedImages() {
        List<AlbumItem> list = new ArrayList<>();
        if (selectedItems != null) {
            for (AlbumItem albumItem : selectedItems) {
                if (albumItem.getSelectType() == AlbumItem.SELECT_TYPE.SELECT_TYPE_IMAGE.ordinal()) {
                    list.add(albumItem);
                }
            }
        }
        return list;
    }

    private void showToast(String message) {
        ToastUtils2.show(activity, message);
    }

    /**
     * Routes the adapter's tile and item actions; the add and gallery tiles both open the album,
     * and the voice actions do nothing.
     */
    public final class ImageSelectListener implements ReplyImageAdapter.ReplyImageActionListener {

        @Override
        public void onAddClick() {
            openAlbum();
        }

        @Override
        public void onTakePhotoClick() {
            takePhoto();
        }

        @Override
        public void onGalleryClick() {
            openAlbum();
        }

        @Override
        public void onVoiceInputClick() {
        }

        @Override
        public void onVoiceClick() {
        }

        @Override
        public void onPreviewClick(ReplyImageAdapter.SelectedImageViewHolder itemViewHolder) {
            openGallery(itemViewHolder.getAdapterPosition());
        }

        @Override
        public void onDeleteClick(ReplyImageAdapter.SelectedImageViewHolder itemViewHolder) {
            removeItem(itemViewHolder);
        }

        @Override
        public void onErrorClick(ReplyImageAdapter.SelectedImageViewHolder itemViewHolder) {
            // Retries a failed upload by enqueueing just that item again, and only for pictures.
            AlbumItem albumItem = itemViewHolder.item;
            if (albumItem != null
                    && albumItem.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                List<AlbumItem> items = new ArrayList<>();
                items.add(itemViewHolder.item);
                uploadImages(items);
            }
        }
    }

    /**
     * When at most one entry remains, e.g. only the add tile after deleting the last image, the
     * list is reset to the gallery and camera tiles.
     */
    private void removeItem(ReplyImageAdapter.SelectedImageViewHolder itemViewHolder) {
        selectedItems.remove(itemViewHolder.getAdapterPosition());
        imageAdapter.notifyItemRemoved(itemViewHolder.getAdapterPosition());
        updateCountViews();
        if (selectedItems.size() <= 1) {
            resetImageList();
        }
    }

    /**
     * Sends only the images, without tiles, plus the adapter position. The preview returns under
     * REQUEST_SELECT_IMAGES, so its result replaces the selection.
     */
    private void openGallery(int position) {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumGalleryActivity.class);
        ArrayList<AlbumItem> list = new ArrayList<>();
        list.addAll(getSelectedImages());
        intent.putExtra("selectedBmp", list);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_SELECT_IMAGES);
    }

    /**
     * Passes the current images and maxSelectCount as "imgMaxSize"; the picker's returned list
     * replaces the selection in onActivityResult.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra("selectedBmp", (ArrayList<AlbumItem>) getSelectedImages());
        intent.putExtra("imgMaxSize",  maxSelectCount);
        startActivityForResult(intent, REQUEST_SELECT_IMAGES);
    }

    private void takePhoto() {
        // Needs both storage-read and camera permission; otherwise it only requests both, with
        // request code 0, and starts no capture.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // With maxImageCount images already chosen, a toast is shown and no camera is opened.
            if (getSelectedImageCount() >= maxImageCount) {
                ToastUtils2.show(activity, "亲，您添加的图片数量已经达到限制了哦~");
                return;
            }
            String dir = ImageCropHelper.getCropImageDir();
            // Named by the current time in milliseconds inside the crop image directory; any
            // missing parent folders are created first.
            captureFile = new File(dir, System.currentTimeMillis() + ".jpg");
            if (!captureFile.getParentFile().exists()) {
                captureFile.getParentFile().mkdirs();
            }
            //通过FileProvider创建一个content类型的Uri
            Uri outUri = FileProvider.getUriForFile(getContext(),
                    StudyBuildConfig.APPLICATION_ID + ".appFileProvider",
                    captureFile);
            // The camera writes to the content URI passed as EXTRA_OUTPUT; onActivityResult then
            // reads captureFile directly from disk.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
        }
    }

    /**
     * Factory that attaches the arguments onCreateView reads.
     */
    public static TopicEditFragment newInstance(Bundle args) {
        TopicEditFragment fragment = new TopicEditFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
