/*
 * Lets a user create a new folder in a course's resource list or rename an existing item, then
 * returns the name to the caller. initViews reads the launch extras and wires the views;
 * afterTextChanged keeps folderName in step with the edit box and turns the confirm button on or
 * off. Tapping confirm builds an API URL from the shared fields and starts a loader.
 * FolderLoaderCallbacks hides the spinner, shows a toast based on the JSON "result" value and
 * finishes with a result intent. isRename chooses the title, the request and the extras that are
 * returned.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.support.v4.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.Result;

import app.misavio.settings.ApiUrls;
import app.lifecycle.BaseActivity;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import org.json.JSONObject;

/**
 * 资源文件夹新建与重命名
 */
@Deprecated
public class TeacherDataFolderActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

	public static final String TAG = TeacherDataFolderActivity.class
			.getSimpleName();

	/**
	 * Loader ids; onLoadFinished switches on the finished loader's id to choose which response
	 * parser runs.
	 */
	public static final int LOADER_NEW_FOLDER = 1;
	public static final int LOADER_RENAME_FOLDER = 2;

	public Button leftButton;
	public Button rightButton;
	public TextView titleView;
	public EditText nameEdit;
	public ImageView clearButton;
	public RadioGroup folderTypeGroup;
	public RelativeLayout privateLayout;
	public RelativeLayout publicLayout;
	public RelativeLayout personalLayout;
	public View waitView;

	/**
	 * Trimmed text of the name box, rewritten on every edit; it is sent in the request URL and
	 * returned as the "name" extra.
	 */
	public String folderName;
	public String dataId;
	public boolean isRename;
	/**
	 * When false, the type selector is hidden and openState stays null, and that null is still
	 * passed to the URL builders.
	 */
	public boolean isFolder;
	public String courseId;
	public String courseName;
	public String rootId;
	public Resource currentResource;
	/**
	 * "0", "-1" or "-2", shown by updateFolderType as the public, private or personal radio
	 * button, and sent with the request.
	 */
	public String openState;

	private void initViews() {
		Intent intent = getIntent();
		courseId = intent.getStringExtra("courseId");
		courseName = intent.getStringExtra("courseName");
		rootId = intent.getStringExtra("rootId");
		dataId = intent.getStringExtra("dataId");
		currentResource = (Resource) intent.getParcelableExtra("currentResource");
		// The field is still false here, so a missing extra means create mode.
		isRename = intent.getBooleanExtra("isRename", isRename);
		folderName = intent.getStringExtra("name");
		isFolder = intent.getBooleanExtra("isFolder", isFolder);
		// Only folders read "isOpen"; a missing or empty value becomes "0", which updateFolderType
		// shows as public.
		if (isFolder) {
			openState = intent.getStringExtra("isOpen");
			if (StringUtils3.isEmpty(openState))
				openState = "0"; // Default
		}

		leftButton = (Button) findViewById(R.id.btnLeft);
		rightButton = (Button) findViewById(R.id.btnRight);
		titleView = (TextView) findViewById(R.id.tvTitle);
		nameEdit = (EditText) findViewById(R.id.editName);
		clearButton = (ImageView) findViewById(R.id.iv_delete);
		folderTypeGroup = (RadioGroup) findViewById(R.id.rgFolderType);
		privateLayout = (RelativeLayout) findViewById(R.id.rl_private);
		publicLayout = (RelativeLayout) findViewById(R.id.rl_public);
		personalLayout = (RelativeLayout) findViewById(R.id.rl_personal);
		waitView = findViewById(R.id.pbWait);
		// Stays hidden until a request starts and is hidden again in onLoadFinished.
		waitView.setVisibility(View.GONE);

		nameEdit.addTextChangedListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		publicLayout.setOnClickListener(this);
		personalLayout.setOnClickListener(this);
		privateLayout.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		if (isRename) {
			titleView.setText(getResources().getString(R.string.common_modify));
		} else {
			titleView.setText(getResources().getString(R.string.public_new_folder));
		}

		rightButton.setVisibility(View.VISIBLE);
		// The confirm button is clickable only when the name is not blank; afterTextChanged
		// repeats this check on every edit.
		rightButton.setClickable(false);
		if (!StringUtils3.isBlank(folderName)) {
			// The text watcher was added above, so this call also runs afterTextChanged, which
			// trims folderName and shows the clear button.
			nameEdit.setText(folderName);
			nameEdit.setSelection(folderName.length());
			rightButton.setClickable(true);
		} else {
			rightButton.setClickable(false);
			clearButton.setVisibility(View.GONE);
		}
		rightButton.setText(getResources().getString(R.string.bookCollections_OK));

		updateFolderType();
	}

	private boolean hasFolderName() {
		return !StringUtils3.isBlank(folderName);
	}

	/**
	 * Rename mode also sends a change broadcast; create mode additionally returns the Resource it
	 * was launched with. Both return the current name with RESULT_OK.
	 */
	private void finishWithResult() {
		if (isRename) {
			sendChangeBroadcast();
			Intent data = new Intent();
			data.putExtra("name", folderName);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Intent data = new Intent();
			data.putExtra("name", folderName);
			data.putExtra("currentResource", currentResource);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void sendChangeBroadcast() {
		Intent intent = new Intent("com.elnoren.teachercourse.resource.change");
		sendBroadcast(intent);
	}

	/**
	 * Any value other than "-2" or "-1" checks the public button, so null also shows as public.
	 */
	private void updateFolderType() {
		folderTypeGroup.setVisibility(isFolder ? View.VISIBLE : View.GONE);
		if (StringUtils3.isEqual("-2", openState)) {
			folderTypeGroup.check(R.id.rbPersonal);
		} else if (StringUtils3.isEqual("-1", openState)) {
			folderTypeGroup.check(R.id.rbPrivate);
		} else
			folderTypeGroup.check(R.id.rbPublic);
	}

	public void createFolder() {
		waitView.setVisibility(View.VISIBLE);
		// initLoader reuses an existing loader that has the same id, so the old one is destroyed
		// first to make the new URL take effect.
		getSupportLoaderManager().destroyLoader(LOADER_NEW_FOLDER);
		String url = ApiUrls.mkdirDataUrl(courseId, folderName, courseName,
				rootId, openState);
		Bundle args = new Bundle();
		args.putString("apiUrl", url);
		getSupportLoaderManager().initLoader(LOADER_NEW_FOLDER, args,
				new FolderLoaderCallbacks());
	}

	public void renameFolder() {
		waitView.setVisibility(View.VISIBLE);
		// Same reset as in createFolder, so a second rename sends the current name.
		getSupportLoaderManager().destroyLoader(LOADER_RENAME_FOLDER);
		String url = ApiUrls.dataRenameUrl(dataId, folderName, openState,
				isFolder);
		Bundle args = new Bundle();
		args.putString("apiUrl", url);
		getSupportLoaderManager().initLoader(LOADER_RENAME_FOLDER, args,
				new FolderLoaderCallbacks());
	}

	public class FolderLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<Result> {
		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(getActivityContext(),
					args);
			loader.setOnCompleteListener(loadCompleteListener);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader,
								   Result data) {
			// Destroying the finished loader means the next request builds a fresh one instead of
			// getting this result again.
			getSupportLoaderManager().destroyLoader(loader.getId());
			waitView.setVisibility(View.GONE);
			// A blank response shows no toast and does not finish, so the screen stays open with
			// the spinner hidden and the user can retry.
			if (!StringUtils3.isBlank(data.getRawData())) {
				try {
					switch (loader.getId()) {
						case LOADER_NEW_FOLDER:
							handleCreateResponse(TeacherDataFolderActivity.this, data.getRawData());
							break;
						case LOADER_RENAME_FOLDER:
							handleRenameResponse(TeacherDataFolderActivity.this, data.getRawData());
							break;
					}
				} catch (Exception e) {
					Logger.error(TAG, Log.getStackTraceString(e));
				}

				// Runs even when parsing threw or the server reported failure, so the caller gets
				// RESULT_OK whenever any response text arrived.
				finishFromLoader(TeacherDataFolderActivity.this);
			}
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}
	}

	/**
	 * Called by DataLoader off the main thread; it does nothing here, so all handling happens in
	 * onLoadFinished.
	 */
	public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {

		@Override
		public void onCompleteInBackground(int id, Result data) {
		}
	};

	private void parseCreateResponse(String rawData) {
		try {
			JSONObject json = new JSONObject(rawData);
			// getInt throws when "result" is missing or not a number; the catch logs it and no
			// toast is shown. Only the value 1 counts as success.
			if (json.getInt("result") == 1) {
				ToastUtils2.show(getActivityContext(), "创建成功");
			} else {
				ToastUtils2.show(getActivityContext(), "创建失败");
			}
		} catch (Exception e) {
			Logger.error(TAG, Log.getStackTraceString(e));
		}
	}

	private void parseRenameResponse(String rawData) {
		try {
			JSONObject json = new JSONObject(rawData);
			// Same rule as the create response: "result" equal to 1 gives the success toast, and
			// any other number gives the failure toast.
			if (json.getInt("result") == 1) {
				ToastUtils2.show(getActivityContext(), "重命名成功");
			} else {
				ToastUtils2.show(getActivityContext(), "重命名失败");
			}
		} catch (Exception e) {
			Logger.error(TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_data_folder);
		initViews();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimming means an input of "  a " is stored as "a", and input made only of spaces counts
		// as blank.
		folderName = s.toString().trim();
		if (!StringUtils3.isBlank(folderName)) {
			rightButton.setClickable(true);
			rightButton.setTextColor(getResources().getColor(R.color.elnorenBlue));
			clearButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setClickable(false);
			rightButton.setTextColor(getResources().getColor(R.color.color_999999));
			clearButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			onBackPressed();
		} else if (v == rightButton) {
			// Checks the name again before sending, so a blank name starts no request even if the
			// button receives the tap.
			if (hasFolderName()) {
				if (isRename) {
					renameFolder();
				} else {
					createFolder();
				}
			}
		} else if (v == clearButton) {
			// Clearing the text runs afterTextChanged, which blanks folderName, greys the confirm
			// button and hides this clear button.
			nameEdit.setText("");
		} else if (v == privateLayout) {
			// Tapping a row sets the value sent with the request and moves the radio check to
			// match, so the two stay in step.
			openState = "-1";
			folderTypeGroup.check(R.id.rbPrivate);
		} else if (v == publicLayout) {
			openState = "0";
			folderTypeGroup.check(R.id.rbPublic);
		} else if (v == personalLayout) {
			openState = "-2";
			folderTypeGroup.check(R.id.rbPersonal);
		}
	}

	public static String getTag() {
		return TAG;
	}

	/**
	 * Static accessors and forwarders that run the instance's own state and methods for the given
	 * activity.
	 */
	public static View getWaitView(TeacherDataFolderActivity instance) {
		return instance.waitView;
	}

	public static DataLoader.OnCompleteListener getLoadCompleteListener(TeacherDataFolderActivity instance) {
		return instance.loadCompleteListener;
	}

	public static void handleCreateResponse(TeacherDataFolderActivity instance, String rawData) {
		instance.parseCreateResponse(rawData);
	}

	public static void handleRenameResponse(TeacherDataFolderActivity instance, String rawData) {
		instance.parseRenameResponse(rawData);
	}

	public static void finishFromLoader(TeacherDataFolderActivity instance) {
		instance.finishWithResult();
	}

	/**
	 * The activity itself serves as the Context for the loader and for the toasts.
	 */
	public Context getActivityContext() {
		return this;
	}
}
