/*
 * Lets the user browse local storage and pick up to maxCount files, then hands the choice to
 * UploadListActivity and passes its result back to the caller. Once the write-storage permission
 * is granted, loadInitialData reads the upload-target extras and navigateTo starts a ScanTask. Its
 * FileScanTask callback collects the entries, fills the shared fileList shown by the adapter and
 * pushes each listing onto pathStack. Back navigation pops that stack to restore the parent
 * listing without a rescan, until the storage root is reached. Checked files live in the selected
 * set, which refreshSelectionUi turns into the confirm button's state and a total size.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.async.DefaultTaskCallback;
import app.base.ResourceUtils;
import app.cloud.upload.FileListAdapter;
import app.cloud.upload.FileSizeFormatter;
import app.files.scan.ScanTask;
import app.files.scan.TaskExecutors;
import app.lifecycle.BaseActivity;
import app.permission.request.PermissionRequester;
import app.widget.ToastUtils2;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class FileManagerActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Request code used both when starting UploadListActivity and when matching its result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_UPLOAD = 0x8098;
    /**
     * Checked files across every folder visited; membership relies on the equals and hashCode of
     * ImportFileInfo, so a file reached twice counts once.
     */
    public Set<ImportFileInfo> selected = new HashSet();
    /**
     * Upper bound on the selection, overwritten by the "maxCount" extra with the same default of
     * 20.
     */
    public int maxCount = 20;
    /**
     * Stores the ordinal of a CLOUD_TYPE constant, not the constant itself, so it can travel as an
     * int extra.
     */
    public int yunPanType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();

    public View progressView;
    public View emptyView;
    public View topView;
    public TextView sizeView;
    public TextView pathView;
    public ListView listView;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;

    /**
     * Directory whose listing is on screen; it stays null until the first navigateTo, and
     * onBackPressed treats null as having nowhere to go back to.
     */
    public File currentDir;
    public ScanTask scanTask;
    public List<ImportFileInfo> fileList;
    /**
     * One listing per finished scan, pushed in scan order, so the top entry is the listing of the
     * deepest directory opened so far.
     */
    public Stack<List<ImportFileInfo>> pathStack;

    public FileListAdapter adapter;
    /**
     * Bridges the adapter to the selected set: the adapter asks isSelected to draw each checkbox
     * and reports toggles through onItemChecked.
     */
    public FileListAdapter.SelectionListener selectionListener = new FileListAdapter.SelectionListener() {
        @Override
        public boolean isSelected(ImportFileInfo file) {
            return selected.contains(file);
        }

        @Override
        public void onItemChecked(boolean checked, ImportFileInfo file) {
            if (checked) {
                // With maxCount 20 and 20 files already held, a 21st check is refused. The redraw
                // makes the adapter ask isSelected again, which returns false for that file.
                if (selected.size() >= maxCount) {
                    ToastUtils2.showToast(FileManagerActivity.this,
                            "最多只能选择" + maxCount +"个文件哦");
                    adapter.notifyDataSetChanged();
                } else {
                    selected.add(file);
                }
            } else {
                selected.remove(file);
            }
            // Runs on every outcome, including a refused check, so the button label and size
            // always match the set.
            refreshSelectionUi();
        }
    };

    private void refreshSelectionUi() {
        // An empty selection disables the confirm action and greys it out, so the toolbar listener
        // rarely has to deal with an empty set.
        if (selected.isEmpty()) {
            toolbar.getRightAction().setText("确定");
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.gray_b2b2b2));
            toolbar.getRightAction().setEnabled(false);
            sizeView.setText("");
        } else {
            toolbar.getRightAction().setText("确定(" + selected.size() + ")");
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
            toolbar.getRightAction().setEnabled(true);
            // Sizes are summed as a long before formatting; for example, files of 1024 and 2048
            // bytes give 3072, which FileSizeFormatter turns into the label.
            long size = 0;
            String sizeText;
            try {
                for (ImportFileInfo file : selected) {
                    size += file.length();
                }
                sizeText = FileSizeFormatter.format(size);
                sizeView.setText(sizeText);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs only after the permission is granted, so fileList, pathStack and adapter stay null
     * until then.
     */
    private void loadInitialData() {
        initAnimations();

        fileList = new ArrayList<>();
        pathStack = new Stack<>();
        // The adapter wraps fileList itself, so later code changes that list in place and calls
        // notifyDataSetChanged rather than replacing it.
        adapter = new FileListAdapter(this, fileList);
        adapter.setSelectionListener(selectionListener);
        listView.setAdapter(adapter);

        Intent intent = getIntent();

        // Without an intent no scan starts, and the list stays empty.
        if (intent != null) {
            String folderPath = intent.getStringExtra("path");
            destination = intent.getStringExtra("destination");
            mode = intent.getIntExtra("mode", 0);
            folderId = intent.getStringExtra("folderId");
            shareId = intent.getStringExtra("shareId");
            fid = intent.getStringExtra("fid");
            maxCount = intent.getIntExtra("maxCount", 20);
            yunPanType = intent.getIntExtra("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            fid = intent.getStringExtra("fid");

            // A scan of the given "path" extra starts, or of the storage root when no path is
            // given.
            String rootPath = folderPath != null ? folderPath
                    : Environment.getExternalStorageDirectory().getAbsolutePath();
            navigateTo(new File(rootPath));
        }
    }

    public CToolbar toolbar;

    /**
     * Must run before refreshSelectionUi and before any scan, because both write to toolbar,
     * sizeView and the other views looked up here.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.getLeftAction().setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.cl_ic_toolbar_close_left_24dp, 0, 0, 0);
        toolbar.getTitleView().setText(getResources().getString(R.string.local_upload));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setText(getResources().getString(R.string.positive));
        toolbar.setOnActionClickListener(toolbarListener);
        pathView = (TextView) findViewById(R.id.tvPath);
        emptyView = findViewById(R.id.vEmptyFolder);
        listView = (ListView) findViewById(R.id.lvFiles);
        progressView = findViewById(R.id.pbWait);
        sizeView = (TextView) findViewById(R.id.tvSize);
        topView = findViewById(R.id.lltopView);
        listView.setOnItemClickListener(this);
        refreshSelectionUi();
    }

    private void initAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                ResourceUtils.getIdentifier(this, "anim", "alpha_fade_in"));
        // Each listener only switches topView's visibility as its animation starts.
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                ResourceUtils.getIdentifier(this, "anim", "alpha_fade_out"));
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private String parentPath(String path) {
        if (path.equals("/")) {
            return "";
        } else {
            return path.substring(0, path.lastIndexOf("/") - 1);
        }
    }

    /**
     * Any scan still running is cancelled first, so a slow earlier scan does not keep running
     * beside the new one. Each scan gets a fresh FileScanTask with its own files list and a new
     * executor.
     */
    private void startScan(String path) {
        if (scanTask != null && !scanTask.isCancelled()) {
            scanTask.cancel(true);
        }
        scanTask = new ScanTask();
        scanTask.setCallback(new FileScanTask());
        TaskExecutors executors = new TaskExecutors();
        scanTask.setExecutor(executors.create());
        scanTask.execute(path);
    }

    /**
     * Set after super.finish so the exit animation applies to every way the screen closes,
     * including the toolbar close button and a finished upload.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ResourceUtils.getIdentifier(this, "anim", "scale_in_left"),
                ResourceUtils.getIdentifier(this, "anim", "slide_out_right"));
    }

    @Override
    public void onDestroy() {
        // The pending scan is cancelled before the activity is torn down.
        if (scanTask != null && !scanTask.isCancelled()) {
            scanTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_UPLOAD) {
            // Only a successful upload with data closes the picker and hands that data on
            // unchanged. A cancel or failure leaves the user on the current folder with the
            // selection intact.
            if (resultCode == RESULT_OK && data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // At the storage root, or before any folder was opened, back behaves as usual and leaves
        // the screen.
        if (currentDir == null || currentDir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            super.onBackPressed();
        } else {
            // Pops the current folder's listing. For example, after scanning the root and then
            // folder A, the stack holds both; back removes A's listing and leaves the root's
            // listing on top.
            if (!pathStack.isEmpty()) {
                pathStack.pop();
            }
            emptyView.setVisibility(View.GONE);
            currentDir = currentDir.getParentFile();
            pathView.setText(currentDir.getAbsolutePath());
            // Reuse the cached listing of the parent directory if there is one, else scan it again
            if (!pathStack.isEmpty()) {
                fileList.clear();
                fileList.addAll(pathStack.peek());
                adapter.notifyDataSetChanged();
            } else {
                navigateTo(currentDir);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        initViews();
        new PermissionRequester(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        loadInitialData();
                    } else {
                        ToastUtils2.showToast(FileManagerActivity.this, R.string.fz_permission_write_external_storage);
                        finish();
                    }
                });
    }

    /**
     * Folders are opened and files are toggled; fileList entries are used directly as File
     * objects.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        File file = fileList.get(position);
        if (!file.isFile()) {
            navigateTo(file);
        } else {
            CheckBox cb = view.findViewById(R.id.cb_selector);
            // The file is not added to selected here; only the row's checkbox state is flipped.
            cb.setChecked(!cb.isChecked());
        }
    }

    /**
     * The list is cleared and redrawn before the scan so the old folder's rows vanish at once; new
     * rows appear only when the scan completes.
     */
    private void navigateTo(File dir) {
        currentDir = dir;
        pathView.setText(currentDir.getAbsolutePath());
        fileList.clear();
        adapter.notifyDataSetChanged();
        startScan(dir.getAbsolutePath());
    }

    private void slideView(final View view, boolean visible, int direction) {
        if (visible) {
            if (view.getVisibility() != View.VISIBLE) {
                TranslateAnimation upAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, direction,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                upAnimation.setDuration(400);
                upAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(upAnimation);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                TranslateAnimation downAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, direction);
                downAnimation.setDuration(400);
                downAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(downAnimation);
            }
        }
    }

    private void fadeView(final View view, boolean visible) {
        if (visible) {
            if (view.getVisibility() != View.VISIBLE) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
                alphaAnimation.setDuration(400);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(alphaAnimation);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
                alphaAnimation.setDuration(400);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(alphaAnimation);
            }
        }
    }

    /**
     * Gathers entries as the scan reports them, one per progress update, and publishes them all at
     * once when the scan ends.
     */
    public class FileScanTask extends DefaultTaskCallback {

        public List<ImportFileInfo> files = new ArrayList<>();

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // An empty folder shows the empty view instead of rows.
            if (files.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                fileList.addAll(files);
                adapter.notifyDataSetChanged();
            }
            // The listing is pushed even when empty, so every finished scan adds exactly one
            // entry, and the pops in onBackPressed stay in step with the scans.
            pathStack.push(files);
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onUpdateProgress(Object p) {
            super.onUpdateProgress(p);
            // Null progress values are skipped; every other value is cast to ImportFileInfo.
            if (p != null) {
                ImportFileInfo f = (ImportFileInfo) p;
                files.add(f);
            }
        }
    }

    /**
     * The left action closes the picker; the right action sends the selection on to the upload
     * screen.
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == FileManagerActivity.this.toolbar.getLeftAction()) {
                finish();
            } else if (v == FileManagerActivity.this.toolbar.getRightAction()) {
                if (selected.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(FileManagerActivity.this, UploadListActivity.class);
                // The HashSet is copied into an ArrayList because the list is what gets stored as
                // a Serializable extra; the order follows the set's iteration.
                ArrayList<ImportFileInfo> files = new ArrayList<>();
                files.addAll(selected);
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectFile", files);
                bundle.putInt("mode", mode);
                bundle.putString("destination", destination);
                bundle.putString("folderId", folderId);
                bundle.putString("shareId", shareId);
                bundle.putString("fid", fid);
                // The upload target values from the incoming intent are passed along unchanged.
                bundle.putInt("yunPanType", yunPanType);
                bundle.putString("fid", fid);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_UPLOAD);
            }
        }
    };

    /**
     * Filled from the launching intent in loadInitialData, and forwarded as-is when the selection
     * is confirmed.
     */
    public int mode;

    public String destination;

    public String folderId;

    public String shareId;

    public String fid;
}
