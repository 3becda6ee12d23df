/*
 * Lets the user browse folders on external storage, pick book files that are not yet imported, and
 * import them to the shelf. Once the storage permission is granted, loadDirectory resets the list
 * and starts a ScanTask. Its ScanTaskListener collects the results, appends them to files and
 * pushes them onto dirStack, so going back can show a cached listing instead of scanning again.
 * The selection lives in fileAdapter. The import button starts an ImportTask whose
 * ImportTaskListener reports progress per file and drives the overlay animations, while the scan
 * button opens a ScanPopup and fades in topLayout until the popup is dismissed.
 */
package com.elnoren.bookshelf.imports;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.fanzhou.R;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.base.BaseActivity2;
import app.base.ResourceUtils;
import app.base.popup.PopupManager;
import app.async.DefaultTaskCallback;
import app.book.store.dao.BookDao;
import app.shelf.ShelfDao;
import app.widget.ToastUtils2;
import app.permission.request.PermissionRequester;
import app.main.shelf.local.FileAdapter;
import lib.app.core.task.ImportTask;
import app.main.shelf.local.ScanFilter;
import app.main.shelf.local.ScanHelper;
import app.main.shelf.local.ScanPopup;
import app.main.shelf.local.ScanTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ImportLocalBooksActivity extends BaseActivity2 implements OnClickListener, OnItemClickListener {

    /**
     * Holds the activity itself so inner listener classes and resource lookups can use one shared
     * Context reference.
     */
    public Context context = this;
    
    public TextView pathText;
    public ImageView backButton;
    public TextView upButton;
    public Button scanButton;
    public Button importButton;
    public View waitProgress;
    public View topLayout;
    public View importProgressView;
    public View blackLayer;
    public ListView fileList;
    public View emptyFolderView;
    public TextView importingText;

    /**
     * The folder whose listing is shown. onBackPressed moves it to the parent and compares its
     * absolute path with "/" to decide whether to leave the screen.
     */
    public File currentDir;
    /**
     * The list handed to fileAdapter. The code changes it in place and then calls
     * notifyDataSetChanged, and onItemClick indexes it by the clicked row position, so both must
     * stay in step.
     */
    public List<ImportFileInfo> files;
    public FileAdapter fileAdapter;
    /**
     * One entry is pushed per finished scan, with the top being the listing of the most recently
     * scanned folder. Each entry is the listener's own list, not files, so clearing files leaves
     * the cached entries intact.
     */
    public Stack<List<ImportFileInfo>> dirStack;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;

    /**
     * These injected fields are never assigned in this class; they are passed on to every
     * ScanTask, ImportTask and ScanPopup created here.
     */
    @Inject
    public BookDao bookDao;
    @Inject
    public ShelfDao shelfDao;

    @Inject
    @Named("uniqueId")
    public String uniqueId;

    public PermissionRequester permissionRequester;

    /**
     * Non-null while a scan is in flight. ScanTaskListener.onPostExecute sets it back to null, and
     * onBackPressed relies on that to tell a running scan from a finished one.
     */
    public ScanTask scanTask;
    public ImportTask importTask;
    public ScanPopup scanPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getIdentifier(this, "layout", "add_book_import_local"));

        // Everything below, including view binding, the lists and the first scan, runs only if the
        // permission is granted. Without it the activity shows a toast and closes, so no other
        // member is initialised.
        permissionRequester = new PermissionRequester(this);
        permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        bindViews();
                        initAnimations();

                        files = new ArrayList<>();
                        dirStack = new Stack<>();

                        fileAdapter = new FileAdapter(this, files);
                        fileList.setAdapter(fileAdapter);

                        // A caller may pass a starting folder as the "path" extra. Otherwise
                        // browsing starts at the external storage root.
                        String rootPath = getIntent().getStringExtra("path");
                        if (rootPath == null) {
                            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        }

                        loadDirectory(new File(rootPath));
                    } else {
                        ToastUtils2.showToast(ImportLocalBooksActivity.this, R.string.fz_permission_write_external_storage);
                        finish();
                    }
                });
    }

    /**
     * Views are found through ResourceUtils name lookups rather than generated R ids, and onClick
     * compares against the same names. A renamed layout id must therefore be changed in both
     * places.
     */
    private void bindViews() {
        pathText = (TextView) view(ResourceUtils.getIdentifier(this, "id", "tvPath"));
        scanButton = (Button) view(ResourceUtils.getIdentifier(this, "id", "btnScan"));
        backButton = (ImageView) view(ResourceUtils.getIdentifier(this, "id", "btnBack"));
        upButton = (TextView) view(ResourceUtils.getIdentifier(this, "id", "btnBackprlevel"));
        emptyFolderView = view(ResourceUtils.getIdentifier(this, "id", "vEmptyFolder"));
        fileList = (ListView) view(ResourceUtils.getIdentifier(this, "id", "lvFiles"));
        waitProgress = view(ResourceUtils.getIdentifier(this, "id", "pbWait"));
        blackLayer = view(ResourceUtils.getIdentifier(this, "id", "vBlackLayer"));
        importProgressView = view(ResourceUtils.getIdentifier(this, "id", "vImportPorgress"));
        importingText = (TextView) view(ResourceUtils.getIdentifier(this, "id", "tvImporting"));
        importButton = (Button) view(ResourceUtils.getIdentifier(this, "id", "btnImport"));
        topLayout = view(ResourceUtils.getIdentifier(this, "id", "lltopView"));

        importButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        fileList.setOnItemClickListener(this);
        importingText.setText(ResourceUtils.getIdentifier(context, "string", "import_ing"));
        upButton.setOnClickListener(this);
    }

    /**
     * The fade-in makes topLayout visible as soon as it starts, and the fade-out hides it (GONE)
     * only after it ends. This keeps the layer on screen for the whole of each animation.
     */
    private void initAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), ResourceUtils.getIdentifier(this, "anim", "alpha_fade_in"));
        fadeInAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                topLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        fadeOutAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), ResourceUtils.getIdentifier(this, "anim", "alpha_fade_out"));
        fadeOutAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topLayout.setVisibility(View.GONE);
            }
        });

    }

    private String parentPath(String path) {
        String ret;
        if (path.equals("/")) {
            ret = "";
        } else {
            ret = path.substring(0, path.lastIndexOf("/") - 1);
        }
        return ret;
    }

    /**
     * Clearing the selection first and hiding the import button keeps the button from offering
     * files of the previous folder. The list is emptied and redrawn before the asynchronous scan
     * refills it.
     */
    private void loadDirectory(File dir) {
        fileAdapter.clearSelection();
        importButton.setVisibility(View.GONE);

        currentDir = dir;
        pathText.setText(currentDir.getAbsolutePath());
        files.clear();
        fileAdapter.notifyDataSetChanged();
        scanDirectory(dir.getAbsolutePath());
    }

    /**
     * Only one scan runs at a time: a scan still in progress is cancelled before a new task is
     * built. Each call makes a new ScanTaskListener, so found files never mix between scans.
     */
    private void scanDirectory(String dir) {
        if (scanTask != null && !scanTask.isCancelled()) {
            scanTask.cancel(true);
        }

        scanTask = new ScanTask();
        scanTask.setListener(new ScanTaskListener());

        ScanHelper scanHelper = new ScanHelper();
        scanTask.setFilter(scanHelper.getFilter());
        scanTask.setScanFilter(new ScanFilter());
        scanTask.setBookDao(bookDao);
        scanTask.setShelfDao(shelfDao);

        scanTask.execute(dir);
    }

    /**
     * A running import is cancelled before a new one starts. The new task receives the adapter's
     * current selection, which the listener later reads through getSelectedCount for its progress
     * numbers.
     */
    private void startImport() {
        if (importTask != null && !importTask.isCancelled()) {
            importTask.cancel(true);
        }

        importTask = new ImportTask(this);
        importTask.setBookDao(bookDao);
        importTask.setShelfDao(shelfDao);
        importTask.setSelectedFiles(fileAdapter.getSelectedFiles());
        importTask.setListener(new ImportTaskListener());
        importTask.setUniqueId(uniqueId);

        importTask.execute();
    }

    /**
     * The custom transition is applied after super.finish so that it replaces the default exit
     * animation. It covers both the back button and a denied permission.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ResourceUtils.getIdentifier(this, "anim", "scale_in_left"), ResourceUtils.getIdentifier(this, "anim", "slide_out_right"));
    }

    /**
     * At "/" there is no parent folder, so back leaves the screen. Otherwise the current folder's
     * entry is popped from dirStack, or its still running scan is cancelled, since that scan has
     * pushed no entry yet. If an entry is still left, it is treated as the parent's
     * cached listing and shown without a rescan. If the stack is empty, the parent folder is
     * scanned again.
     */
    @Override
    public void onBackPressed() {

        if (currentDir.getAbsolutePath().equals("/")) {
            super.onBackPressed();
        } else {

            if (scanTask != null && !scanTask.isCancelled()) {
                scanTask.cancel(true);
                waitProgress.setVisibility(View.GONE);
            } else if (!dirStack.isEmpty()) {
                dirStack.pop();
            }

            emptyFolderView.setVisibility(View.GONE);
            currentDir = currentDir.getParentFile();
            pathText.setText(currentDir.getAbsolutePath());

            if (!dirStack.isEmpty()) {
                fileAdapter.clearSelection();
                importButton.setVisibility(View.GONE);
                files.clear();
                files.addAll(dirStack.peek());
                fileAdapter.notifyDataSetChanged();
            } else {
                loadDirectory(currentDir);
            }
        }
    }



    @Override
    public void onClick(View v) {

        // Ids are looked up by name on each click and compared in turn. The first match wins, and
        // clicks from unmatched views do nothing.
        int id = v.getId();
        if (id == ResourceUtils.getIdentifier(this, "id", "btnImport")) {
            // Importing with an empty selection only shows a toast, so ImportTask is never started
            // without files.
            if (fileAdapter.getSelectedCount() > 0) {
                startImport();
            } else {

                ToastUtils2.showToast(
                        getApplicationContext(),
                        ResourceUtils.getIdentifier(context, "string", "import_please_select_file"));
            }
        } else if (id == ResourceUtils.getIdentifier(this, "id", "btnBack")) {
            finish();
        } else if (id == ResourceUtils.getIdentifier(this, "id", "btnBackprlevel")) {
            // The up-level button reuses the system back behaviour, so at "/" it also closes the
            // screen.
            onBackPressed();
        } else if (id == ResourceUtils.getIdentifier(this, "id", "btnScan")) {
            // The popup scans from the folder currently shown. Its dismiss listener releases it
            // and fades topLayout out again, undoing the fade-in started here.
            scanPopup = new ScanPopup(context, currentDir.getAbsolutePath(), 0, shelfDao, bookDao);
            scanPopup.setOnDismissListener(new PopupDismissListener());
            scanPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().show(scanPopup);
            topLayout.setVisibility(View.VISIBLE);
            topLayout.startAnimation(fadeInAnimation);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ImportFileInfo is passed to loadDirectory, which takes a File, so folders in the list
        // can be opened directly.
        ImportFileInfo file = files.get(position);
        if (!file.isFile()) {
            loadDirectory(file);
        } else {
            // Files that are already imported ignore taps, so they can never enter the selection.
            if (!file.isImported()) {
                fileAdapter.toggleSelection(file);

                if (fileAdapter.getSelectedCount() > 0) {
                    importButton.setVisibility(View.VISIBLE);
                    // The button label is formatted with the selection count, e.g. three selected
                    // files give the import_to_bookshelf string with 3.
                    importButton.setText(getString(ResourceUtils.getIdentifier(context, "string", "import_to_bookshelf"), fileAdapter.getSelectedCount()));
                } else {
                    importButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Results arrive one at a time through onUpdateProgress and are kept in foundFiles. They reach
     * the shared list only once the scan has finished.
     */
    public class ScanTaskListener extends DefaultTaskCallback {
        public List<ImportFileInfo> foundFiles = new ArrayList<ImportFileInfo>();

        @Override
        public void onUpdateProgress(Object values) {
            super.onUpdateProgress(values);
            if(values != null) {
                ImportFileInfo file = (ImportFileInfo) values;
                foundFiles.add(file);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitProgress.setVisibility(View.VISIBLE);
            emptyFolderView.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // An empty result shows the empty-folder view but is still pushed onto dirStack. This
            // keeps one stack entry per finished scan, which onBackPressed depends on when it
            // pops.
            if (foundFiles.isEmpty()) {
                emptyFolderView.setVisibility(View.VISIBLE);
            } else {
                emptyFolderView.setVisibility(View.GONE);
                files.addAll(foundFiles);
                fileAdapter.notifyDataSetChanged();
            }

            dirStack.push(foundFiles);
            // Clearing scanTask marks the scan as finished. After this, onBackPressed pops the
            // stack instead of cancelling a task.
            scanTask = null;

            waitProgress.setVisibility(View.GONE);
        }
    }
    

    

    /**
     * Releases the popup's resources when it closes and hides topLayout with the fade-out
     * animation.
     */
    public class PopupDismissListener implements OnDismissListener {

        @Override
        public void onDismiss() {
            if (scanPopup != null) {
                scanPopup.release();
            }
            topLayout.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * Counts successes and failures separately, so both the progress text and the remaining count
     * can be worked out from the selection size.
     */
    public class ImportTaskListener extends DefaultTaskCallback {

        public int importedCount;
        public int failedCount;

        @Override
        public void onUpdateProgress(Object values) {
            super.onUpdateProgress(values);

            if (values != null) {
                ImportFileInfo file = (ImportFileInfo) values;

                // Each progress value is one processed file. Its isImported flag decides which
                // counter grows, and each failure also shows a long toast naming the file.
                if (file.isImported()) {
                    importedCount++;
                } else {
                    failedCount++;

                    ToastUtils2.showToastLong(
                            getApplicationContext(),
                            getString(ResourceUtils.getIdentifier(context, "string", "import_fail"), file.getName()));
                }

                importingText.setText(getString(ResourceUtils.getIdentifier(context, "string", "importing_file_progress"), file.getName(),
                        importedCount, fileAdapter.getSelectedCount()));
                // The label shows how many selected files are still waiting. For example, with 5
                // selected, 2 imported and 1 failed, it shows 2.
                importButton.setText(getString(
                        ResourceUtils.getIdentifier(context, "string", "import_to_bookshelf"),
                        fileAdapter.getSelectedCount() - importedCount - failedCount));

                fileAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dimming layer and the progress panel animate in together here and out together
            // in onPostExecute. The visibility guards in fadeAnimate and slideAnimate make a
            // repeated call do nothing.
            fadeAnimate(blackLayer, true);
            slideAnimate(importProgressView, true, 1);
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);

            fadeAnimate(blackLayer, false);
            slideAnimate(importProgressView, false, 1);

            ToastUtils2.showToastLong(
                    getApplicationContext(),
                    getString(ResourceUtils.getIdentifier(context, "string", "import_success_import_books"), importedCount));

            // The selection is cleared only after the final success toast, whose count comes from
            // importedCount and not from the selection.
            fileAdapter.clearSelection();
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * direction is a Y offset relative to the view's own height, so 1 means one full height below
     * its resting place. Sliding in runs only if the view is not visible and shows it at the
     * start; sliding out runs only if it is visible and hides it (GONE) at the end, each over 400
     * ms.
     */
    private void slideAnimate(final View view, boolean slideIn, int direction) {
        if (slideIn) {
            if (view.getVisibility() != View.VISIBLE) {
                // Slide from bottom
                TranslateAnimation ta = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, direction,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
                ta.setDuration(400);
                ta.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                });
                view.startAnimation(ta);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                // Slide to bottom
                TranslateAnimation ta = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, direction);
                ta.setDuration(400);
                ta.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                });
                view.startAnimation(ta);
            }
        }
    }

    // 使用Animation进行渐显或渐隐
    private void fadeAnimate(final View view, boolean fadeIn) {
        // Follows the same rules as slideAnimate, with alpha going from 0 to 1 or from 1 to 0 over
        // 400 ms. The view becomes visible when the fade-in starts and is hidden (GONE) when the
        // fade-out ends.
        if (fadeIn) {
            if (view.getVisibility() != View.VISIBLE) {
                // 渐显
                AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                aa.setDuration(400);
                aa.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                view.startAnimation(aa);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                // 渐隐
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                aa.setDuration(400);
                aa.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }
                });
                view.startAnimation(aa);
            }
        }
    }

}
