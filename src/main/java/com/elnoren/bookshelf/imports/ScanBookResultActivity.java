/*
 * Shows scanned files grouped under headings and lets the user pick files to import into the
 * bookshelf. onCreate reads the group list from the launching intent, and renderFileGroups turns
 * each group and its children into rows. Each row is tracked by a FileItemHolder, and clicking a
 * row either toggles its selection or calls openFile, depending on scanType. The import button
 * starts an ImportTask over selectedFiles. ImportCallback then animates a progress panel in and
 * out and updates row states as each file finishes.
 */
package com.elnoren.bookshelf.imports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.upload.entity.UploadFileInfo;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import lib.app.core.task.ImportTask;
import app.base.BaseActivity;
import app.base.ResourceUtils;
import app.book.store.dao.BookDao;
import app.shelf.ShelfDao;
import app.async.DefaultTaskCallback;
import app.widget.ToastUtils2;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScanBookResultActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Groups thousands with commas and always shows two decimals, as used by formatSize.
	 */
	public static final DecimalFormat sizeFormat = new DecimalFormat("#,##0.00");
	/**
	 * In mode 0, rows show checkboxes and can be selected for import; in other modes, rows show a
	 * next arrow instead.
	 */
	public int scanType;
	public List<ImportFileInfo> files;
	public LayoutInflater layoutInflater;
	public LinearLayout container;
	public Button importButton;
	public ImageView backButton;
	/**
	 * Files the user has ticked; it is a HashSet, so membership relies on the equals and hashCode
	 * of ImportFileInfo.
	 */
	public Set<ImportFileInfo> selectedFiles;
	/**
	 * One holder per rendered row, so progress updates can find the row for a finished file.
	 */
	public Set<FileItemHolder> itemHolders;
	public View waitView;
	public View emptyFolderView;
	
	public View blackLayer;
	public View progressView;
	public TextView importingText;
	public ImportTask importTask;

	@Inject
	@Named("uniqueId")
	public String uniqueId;
	@Inject public BookDao bookDao;
	@Inject public ShelfDao shelfDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResourceId(this, "layout", "add_book_scan_result"));
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		selectedFiles = new HashSet<ImportFileInfo>();
		itemHolders = new HashSet<FileItemHolder>();
		initViews();
		scanType = getIntent().getIntExtra("scanType", 0);
		// The extra is expected to be a map whose "data" entry holds the list of top-level groups;
		// without the extra, the wait spinner stays visible and nothing is rendered.
		HashMap<String, Object> data = (HashMap<String, Object>) getIntent().getSerializableExtra("files");
		if (data != null) {
			files = (List<ImportFileInfo>) (data != null ? data.get("data") : null);
			// An empty or missing list shows the empty-folder view instead of rows; either way the
			// spinner is hidden.
			if (files != null && files.size() > 0) {
				renderFileGroups();
			} else {
				emptyFolderView.setVisibility(View.VISIBLE);
			}
			waitView.setVisibility(View.GONE);
		}
	}

	public void renderFileGroups() {
		// Clearing first lets this be called again without duplicating groups.
		container.removeAllViews();
		for (ImportFileInfo importFileInfo : files) {
			addFileGroup(importFileInfo);
		}
	}

	private void initViews() {
		importButton = view(ResourceUtils.getResourceId(this, "id", "btnImport"));
		backButton = view(ResourceUtils.getResourceId(this, "id", "btnBack"));
		container = view(ResourceUtils.getResourceId(this, "id", "viewContainer"));
		blackLayer = view(ResourceUtils.getResourceId(this, "id", "vBlackLayer"));
		progressView = view(ResourceUtils.getResourceId(this, "id", "vImportPorgress"));
		importingText = view(ResourceUtils.getResourceId(this, "id", "tvImporting"));
		importButton = view(ResourceUtils.getResourceId(this, "id", "btnImport"));
		waitView = view(ResourceUtils.getResourceId(this, "id", "pbWait"));
		emptyFolderView = view(ResourceUtils.getResourceId(this, "id", "vEmptyFolder"));
		
		// Only these two buttons get listeners here; file rows register themselves in addFileItem.
		backButton.setOnClickListener(this);
		importButton.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish() so the exit transition replaces the default one.
		overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "scale_in_left"), ResourceUtils.getResourceId(this, "anim", "slide_out_right"));
	}
	
	private void addFileGroup(ImportFileInfo fileGroup) {
		// Inflating with the container as parent but not attaching gives the group the container's
		// layout params; it is added explicitly below.
		LinearLayout fileGroupView = (LinearLayout) layoutInflater.inflate(ResourceUtils.getResourceId(this, "layout", "add_book_scan_group"), container, false);
		LinearLayout groupContianer = view(fileGroupView, ResourceUtils.getResourceId(this, "id", "groupContianer"));
		TextView tvGroupTitle = fileGroupView.findViewById(ResourceUtils.getResourceId(this, "id", "tvGroupTitle"));
		tvGroupTitle.setText(fileGroup.getName());
		container.addView(fileGroupView);
		// Only one level of children is rendered; each child becomes a row inside this group's
		// inner container.
		for (ImportFileInfo child : fileGroup.getChilds()) {
			addFileItem(groupContianer, child);
		}
	}

	private void addFileItem(ViewGroup group, ImportFileInfo file) {
		FileItemHolder holder = new FileItemHolder();
		// The row's size is appended to the name text below; sizeText is looked up but not filled
		// here.
		View fileItem = layoutInflater.inflate(ResourceUtils.getResourceId(this, "layout", "add_book_scan_item"), null);
		holder.nameText = view(fileItem, ResourceUtils.getResourceId(this, "id", "tvFileName"));
		holder.sizeText = view(fileItem, ResourceUtils.getResourceId(this, "id", "tvFileSize"));
		holder.checkBox = view(fileItem, ResourceUtils.getResourceId(this, "id", "cbSelector"));
		holder.dividerView = view(fileItem, ResourceUtils.getResourceId(this, "id", "ivDivider"));
		holder.stateText = view(fileItem, ResourceUtils.getResourceId(this, "id", "tvState"));
		holder.nextArrow = view(fileItem, ResourceUtils.getResourceId(this, "id", "ivNext"));
		holder.itemView = fileItem;
		holder.file = file;
		fileItem.setOnClickListener(this);
		fileItem.setTag(holder);
		String fileInfo = String.format("  (%s)", formatSize(file.length()));
		holder.nameText.setText(file.getName() + fileInfo);
		// The first row in a group has no row above it, so its divider is INVISIBLE, which keeps
		// its space but hides the line; later rows show it.
		if (group.getChildCount() > 0) {
			holder.dividerView.setVisibility(View.VISIBLE);
		} else {
			holder.dividerView.setVisibility(View.INVISIBLE);
		}
		if (scanType == 0) {
			// Already imported files show the state label in place of a checkbox, so they cannot
			// be ticked.
			if (file.isImported()) {
				holder.stateText.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.INVISIBLE);
			} else {
				holder.stateText.setVisibility(View.INVISIBLE);
				holder.checkBox.setVisibility(View.VISIBLE);
			}
		} else {
			holder.nextArrow.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.stateText.setVisibility(View.INVISIBLE);
		}
		group.addView(fileItem);
		// Registered after being added, so onUpdateProgress can reach every row.
		itemHolders.add(holder);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Rows reach this branch only if their view id equals vChild; the holder comes from the
		// tag set in addFileItem.
		if (id == ResourceUtils.getResourceId(this, "id", "vChild")) {
			FileItemHolder holder = (FileItemHolder) v.getTag();
			// Book and audio scan types open the file rather than toggling selection.
			if (scanType == UploadFileInfo.bookType || scanType == UploadFileInfo.audioType) {
				openFile(holder.file);
				return;
			}
			if (holder.file.isImported()) {
				return;
			}
			if (selectedFiles.contains(holder.file)) {
				selectedFiles.remove(holder.file);
				holder.checkBox.setChecked(false);
			} else {
				selectedFiles.add(holder.file);
				holder.checkBox.setChecked(true);
			}
			// The button is shown with the selection count only in mode 0, but it is hidden in any
			// mode once the selection is empty.
			if (selectedFiles.size() > 0) {
				if (this.scanType == 0) {
					importButton.setVisibility(View.VISIBLE);
					importButton.setText(getString(ResourceUtils.getResourceId(this, "string", "import_to_bookshelf"), selectedFiles.size()));
				}
			} else {
				importButton.setVisibility(View.GONE);
			}
		}else if(id == ResourceUtils.getResourceId(this, "id", "btnImport")){
			if(selectedFiles.size()>0){
				startImport();
			}else{
				ToastUtils2.showToast(getApplicationContext(), ResourceUtils.getResourceId(this, "string", "import_please_select_file"));
			}
		}else if(id == ResourceUtils.getResourceId(this, "id", "btnBack")){
			finish();
		}
	}
	
	public void openFile(ImportFileInfo file) {}

	private void startImport() {
		// A task still running is cancelled before a new one replaces it, so two imports never
		// report to the UI at once.
		if(importTask!=null&&!importTask.isCancelled()){
			importTask.cancel(true);
		}
		importTask = new ImportTask(this);
		importTask.setBookDao(bookDao);
		importTask.setShelfDao(shelfDao);
		// The callback later reads the size of this same field for its totals and clears it once
		// the import ends.
		importTask.setImportFiles(selectedFiles);
		importTask.setCallback(new ImportCallback());
		importTask.setUniqueId(uniqueId);
		importTask.execute();
	}
	
	/**
	 * A new instance is made per import, so the success and fail counts start at zero for each
	 * run.
	 */
	public class ImportCallback extends DefaultTaskCallback{
		public int successCount;
		public int failCount;
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			fadeView(blackLayer, true);
			// Direction 1 starts the panel one of its own heights below its place and slides it
			// up.
			slideView(progressView, true, 1);
		}
		
		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			fadeView(blackLayer, false);
			slideView(progressView, false, 1);
			ToastUtils2.showToastText(getApplicationContext(), getString(ResourceUtils.getResourceId(ScanBookResultActivity.this, "string", "import_success_import_books"), successCount));
			// The button stays visible but reads a count of 0 after the selection is cleared.
			selectedFiles.clear();
			importButton.setText(getString(ResourceUtils.getResourceId(ScanBookResultActivity.this, "string", "import_to_bookshelf"), 0));
		}
		
		@Override
		public void onUpdateProgress(Object result) {
			super.onUpdateProgress(result);
			if (result != null) {
				// Each progress value is the file just processed; its isImported flag tells
				// whether this file succeeded.
				ImportFileInfo importFileInfo = (ImportFileInfo) result;
				if (importFileInfo.isImported()) {
					successCount++;
				} else {
					failCount++;
					ToastUtils2.showToastText(getApplicationContext(), getString(ResourceUtils.getResourceId(getApplicationContext(), "string", "import_fail"), importFileInfo.getName()));
				}
				importingText.setText(getString(ResourceUtils.getResourceId(ScanBookResultActivity.this, "string", "importing_file_progress"), importFileInfo.getName(),
						successCount, selectedFiles.size()));
				// Remaining count is selected minus finished; for example, 5 selected with 2
				// successes and 1 failure shows 2.
				importButton.setText(getString(ResourceUtils.getResourceId(ScanBookResultActivity.this, "string", "import_to_bookshelf"),
						selectedFiles.size() - successCount - failCount));
				// The lookup matches by equals on every holder, so any row whose file equals the
				// result is updated.
				for (FileItemHolder holder : itemHolders) {
					if (holder.file.equals(importFileInfo)) {
						if(holder.file.isImported()){
							holder.stateText.setVisibility(View.VISIBLE);
							holder.checkBox.setVisibility(View.INVISIBLE);
						}else{
							// Failed files get their checkbox back, unticked, so they can be
							// chosen again.
							holder.stateText.setVisibility(View.INVISIBLE);
							holder.checkBox.setVisibility(View.VISIBLE);
							holder.checkBox.setChecked(false);
						}
					}
				}
			}
		}
	};
	
	// Formats a byte count with the largest fitting unit, e.g. "1.50M".
	private String formatSize(long length) {
		String units[] = { "B", "K", "M", "G", "T" };
		int index = 0;
		float size = length;
		// Divides by 1024 until the size is under 1024 or the unit is T. For example, 5000 becomes
		// 4.8828, shown as "4.88K", and 1023 stays "1,023.00B". Sizes of 1024T and up remain in T.
		while (index < units.length - 1 && size >= 1024) {
			index++;
			size /= 1024;
		}
		return sizeFormat.format(size) + units[index];
	}

	private void slideView(final View v, boolean show, int direction) {
		if (show) {
			// Showing an already visible view, or hiding a hidden one, does nothing, so repeated
			// calls don't restart the animation.
			if (v.getVisibility() == View.VISIBLE) {
				return;
			}
			// Only Y moves, from direction times the view's height back to its laid-out place,
			// over 400 ms.
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, direction, Animation.RELATIVE_TO_SELF, 0f);
			animation.setDuration(400);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					// Made visible when the animation starts, so it is drawn from the first frame.
					v.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
			v.startAnimation(animation);
		} else {
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			// Moves the view from its place down by direction times its height; it is set GONE
			// only when the slide ends.
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, direction);
			animation.setDuration(400);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					v.setVisibility(View.GONE);
				}
			});
			v.startAnimation(animation);
		}
	}

	private void fadeView(final View v, boolean show) {
		if (show) {
			if (v.getVisibility() == View.VISIBLE) {
				return;
			}
			// Fades from transparent to opaque over 400 ms, making the view visible as the fade
			// begins.
			Animation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(400);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					v.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
			v.startAnimation(animation);
		} else {
			// Skips the fade-out when the view is not currently visible.
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			Animation animation = new AlphaAnimation(1f, 0f);
			animation.setDuration(400);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					v.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
			v.startAnimation(animation);
		}
	}
	
	/**
	 * Links one row's views to its file; it is stored both as the row's tag and in itemHolders.
	 */
	public class FileItemHolder {
		public ImportFileInfo file;
		public View itemView;
		public TextView nameText;
		public TextView sizeText;
		public CheckBox checkBox;
		public ImageView nextArrow;
		public View dividerView;
		public TextView stateText;
	}

}
