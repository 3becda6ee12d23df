/*
 * Lets the user create a new topic folder or rename an existing one, then returns the server's
 * folder object to the caller. onCreate binds the views, reads the intent extras and, for a create
 * started with FROM_CREATE_FOLDER, shows a public/private picker. submitFolder picks a request by
 * mode and type. It starts a loader under LOADER_ID_DEFAULT for topic folders, or under
 * LOADER_ID_FOLDER_API with a form-field map for resource folders. The loader's background
 * completion parses the JSON by loader id. onLoadFinished then hands the result to a handler that
 * toasts the message and, on success, sets RESULT_OK with the folder and its type before
 * finishing.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.umeng.analytics.MobclickAgent;

import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;
import app.group.classid.ClassIdHelper;
import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicCreateFolderActivity extends BaseActivity implements View.OnClickListener, DataLoader.OnCompleteListener{
	/**
	 * Values compared with the "from" extra stored in sourceFrom; only FROM_CREATE_FOLDER turns on
	 * the folder type picker.
	 */
	public static final int FROM_RENAME_FOLDER = 61216;
	public static final int FROM_CREATE_FOLDER = 61217;

	
	/**
	 * Loader ids double as the request kind: LOADER_ID_DEFAULT carries a URL-only topic folder
	 * request parsed into a TopicFolder, and LOADER_ID_FOLDER_API carries a field map and is
	 * parsed into a Resource. TYPE_PUBLIC and TYPE_PRIVATE go back to the caller as the folderType
	 * extra.
	 */
	public static final int LOADER_ID_DEFAULT = 0;
	public static final int TYPE_PUBLIC = 1;
    public static final int TYPE_PRIVATE = 2;
	public static final int LOADER_ID_FOLDER_API = 32769;
	/**
	 * Read from the isCreate extra; it stays false when the intent has no extras, which selects
	 * rename mode.
	 */
	private boolean isCreate;	
	private ImageView clearButton;
	private EditText folderNameEdit; // 文件夹名称
	private Button leftButton; // 返回按钮
	private Button rightButton; // 提交按钮
	private TextView titleView; // 标题
	private View waitView; // 等待提示
	private InputMethodManager inputMethodManager;
	/**
	 * Rename targets: folder for a topic folder, or resFolder (whose contents are a FolderInfo)
	 * when isResFolder is true. They are only read when isCreate is false.
	 */
	private TopicFolder folder;
	private Resource resFolder;
	private boolean isResFolder;
	private String apiUrl;
	private Group group;
	/**
	 * Type for a new folder; it starts public and only the radio group listener changes it.
	 */
	private int folderType = TYPE_PUBLIC;
	private CourseGroupClassItem courseGroupClass ;
	//新建时的根文件夹id
	private int rootFolderId=0;
	//来源界面
	private int sourceFrom;
	
	private RadioGroup folderTypeGroup;
	private RelativeLayout publicLayout;
	private RelativeLayout privateLayout;
	

	/**
	 * Must run after initViews, because it writes into the title, the name field and the clear
	 * button, and it sets inputMethodManager, which hideKeyboard needs.
	 */
	private void loadIntentData() {
		// 获取Intent中的参数
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			courseGroupClass = bundle.getParcelable("courseGroupClassInfo");
			isCreate = bundle.getBoolean("isCreate");
			group = bundle.getParcelable("groupInfo");
			sourceFrom = bundle.getInt("from");
			// Rename mode reads the target folder; create mode reads only the parent folder id
			// used in the create URL.
			if (!isCreate) {
			    isResFolder = bundle.getBoolean("isResFolder");
				folder = bundle.getParcelable("folder");
				resFolder = bundle.getParcelable("topicResFolder");
			}else{
				rootFolderId  = bundle.getInt("rootFolderId");
			}
		}
		inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// 新建文件夹
		if (isCreate) {
			// A new folder starts with an empty name, so the clear button stays hidden until text
			// is typed.
			clearButton.setVisibility(View.INVISIBLE);
			titleView.setText(getResources().getString(R.string.topic_create_folder));
		} else {
			titleView.setText(getResources().getString(R.string.topic_rename_folder));
			if (isResFolder) {
			    if (resFolder != null) {
			        // Prefills the current name and puts the cursor at its end, so the user can
			        // edit it directly.
			        FolderInfo folderInfo = (FolderInfo) resFolder.getContents();
			        folderNameEdit.setText(folderInfo.getFolderName());
			        folderNameEdit.setSelection(folderNameEdit.length());
			    }
			}else{
	            if (folder != null) {
	                folderNameEdit.setText(folder.getName());
	                folderNameEdit.setSelection(folderNameEdit.length());
	            }
			}
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	
	
	/**
	 * Reads isCreate and sourceFrom, so it must follow loadIntentData. The button matching
	 * folderType is checked before the listener is attached, so that first check does not go
	 * through it; after that, each change writes folderType, which submitFolder reads.
	 */
	private void setupFolderTypeGroup() {
	    if (isCreate && sourceFrom == FROM_CREATE_FOLDER) {
	        folderTypeGroup.setVisibility(View.VISIBLE);
    	    if (folderType == TYPE_PUBLIC) {
                folderTypeGroup.check(R.id.rbPublic);
            } else {
                folderTypeGroup.check(R.id.rbPrivate);
            }
    	    folderTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                   if (checkedId == R.id.rbPublic) {
                       folderType = TYPE_PUBLIC;
                   } else {
                       folderType = TYPE_PRIVATE;
                   }
                }
            });
	    } else {
	        folderTypeGroup.setVisibility(View.GONE);
	    }
	}

	private void initViews() {
		folderNameEdit = (EditText) findViewById(R.id.editGroupName);
		folderNameEdit.addTextChangedListener(new TitleTextWatcher());
		waitView = findViewById(R.id.pbWait);
		waitView.setVisibility(View.GONE);
		rightButton = (Button) findViewById(R.id.btnRight);
		leftButton = (Button) findViewById(R.id.btnLeft);
		titleView = (TextView) findViewById(R.id.tvTitle);
		rightButton.setTextSize(16);
		rightButton.setVisibility(View.VISIBLE);
		clearButton = (ImageView) findViewById(R.id.iv_delete);
		folderTypeGroup = (RadioGroup) findViewById(R.id.rgFolderType);
		publicLayout = (RelativeLayout) findViewById(R.id.rl_public);
		privateLayout = (RelativeLayout) findViewById(R.id.rl_private);
		
		// Sets the save button's first colour while the name field is still empty.
		updateSaveState();
	}

	/**
	 * The button stays visible in both branches; only the text colour shows whether a name exists,
	 * blue when non-empty and grey when empty. An empty or blank name is rejected by submitFolder,
	 * not here.
	 */
	private void updateSaveState() {
		rightButton.setText(R.string.common_save_en_done);
		if (folderNameEdit.getText().length() > 0) {
			rightButton.setTextColor(Color.parseColor("#0099FF"));
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setTextColor(Color.parseColor("#999999"));
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	public class TitleTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The limit is tested on the trimmed length, but the cut is made on the raw text. For
			// example, 101 typed characters keep the first 100, the cursor moves to position 100
			// and a toast is shown. The setText call re-enters this method with 100 characters,
			// which passes the test.
			int tempLength = s.toString().trim().length();
			if (tempLength > 100) {
				String stringDefault = s.toString().substring(0, 100);
				folderNameEdit.setText(stringDefault);
				folderNameEdit.setSelection(100);
				ToastUtils2.show(TopicCreateFolderActivity.this, "最多输入100个字哦");
			}
			
			updateSaveState();
			// The clear button follows the trimmed length, so a name made only of spaces hides it.
			if (tempLength > 0) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 提交文件夹
	 */
	private void submitFolder() {
		// Runs on a save press. A blank name stops here with a toast; otherwise the request is
		// chosen by mode and type and started through the loader manager. Any exception thrown on
		// the way is printed and swallowed, and the screen stays open.
		try {
			MobclickAgent.onEvent(this, "createFolder");
			hideKeyboard();
			String folderName = folderNameEdit.getText().toString().trim();
			if (StringUtils3.isBlank(folderName)) {
				ToastUtils2.show(this, "文件夹名字不能为空!!");
				return;
			}
			// The wait view is shown before the guest check below. If a guest tries to create a
			// private folder, the wait view is hidden again before the method returns.
			waitView.setVisibility(View.VISIBLE);
			LoaderManager loaderManager = getSupportLoaderManager();
			// Drops any earlier LOADER_ID_DEFAULT loader, so initLoader below builds a new one
			// from the current bundle instead of reusing the old loader and its result.
			loaderManager.destroyLoader(LOADER_ID_DEFAULT);
			Bundle bundle = new Bundle();
			
			if (isCreate) {
			    if (folderType == TYPE_PUBLIC) {
			        // Public creation puts everything in the URL, including the parent id
			        // rootFolderId and a class key built from courseGroupClass.
			        apiUrl = ApiUrls2.getCreateFolderUrl(group.getId(), group.getBbsid(),  folderName, rootFolderId, ClassIdHelper.buildKey(courseGroupClass, 3));
			        bundle.putString("apiUrl", apiUrl);
		            loaderManager.initLoader(LOADER_ID_DEFAULT, bundle,
		                    new FolderLoaderCallbacks(folderName));
			    } else {
			        if (AccountManager.getInstance().isGuest()) {
			            waitView.setVisibility(View.GONE);
			            return;
			        }
			        // Private folders are created as resources. The fields go to the loader
			        // through fieldsMap, with ownertype 1, pid -1 and the current account's puid
			        // as creator.
			        HashMap<String, String> fieldsMap = new HashMap<String, String>();
	                fieldsMap.put("ownertype", "1");
	                fieldsMap.put("ownerId", group.getId());
	                fieldsMap.put("creatorId", AccountManager.getInstance().getAccount().getPuid());
	                fieldsMap.put("cfname", folderName);
	                fieldsMap.put("pid", "-1");
	                
			        apiUrl = ApiUrls2.getCreateResFolderUrl();
			        bundle.putString("apiUrl", apiUrl);
			        loaderManager.initLoader(LOADER_ID_FOLDER_API, bundle,
                            new FolderLoaderCallbacks(fieldsMap, folderName));
			    }
			    
			} else {
				//名称未改变，直接关闭当前Activity
				if (folder != null && folderName.equals(folder.getName())){
					finish();
					return;
				}
				
				if (!isResFolder) {
	                // Topic folder rename passes the folder's uuid and parent id in the URL under
	                // LOADER_ID_DEFAULT.
	                apiUrl = ApiUrls2.getRenameFolderUrl(this, "" + folder.getFolder_uuid(), folderName, group.getBbsid(), "" + folder.getPid());
	                bundle.putString("apiUrl", apiUrl);
	                loaderManager.initLoader(LOADER_ID_DEFAULT, bundle, new FolderLoaderCallbacks(folderName));
                } else {
                    // Resource folder rename sends the cfid of the folder's FolderInfo contents as
                    // folderId.
                    HashMap<String, String> fieldsMap = new HashMap<String, String>();
                    fieldsMap.put("ownertype", "1");
                    fieldsMap.put("ownerId", group.getId());
                    fieldsMap.put("cfname", folderName);
                    fieldsMap.put("folderId", "" + ((FolderInfo)resFolder.getContents()).getCfid());

                    apiUrl = ApiUrls2.getRenameResFolderUrl();
                    bundle.putString("apiUrl", apiUrl);
                    loaderManager.initLoader(LOADER_ID_FOLDER_API, bundle, new FolderLoaderCallbacks(fieldsMap, folderName));
                }
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks for one submit. They hold the folder name and, for resource requests, the field
	 * map that onCreateLoader puts into the loader bundle.
	 */
	public class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

	    private HashMap<String, String> fieldsMap;
		private String folderName;
		
		public FolderLoaderCallbacks(String folderName) {
			this.folderName = folderName;
		}
		
		public FolderLoaderCallbacks(HashMap<String, String> fieldsMap, String folderName) {
		    this.fieldsMap = fieldsMap;
		    this.folderName = folderName;
        }

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			// Destroys the finished loader so a later submit under the same id starts a fresh
			// request, then hides the wait view before any result handling.
			getSupportLoaderManager().destroyLoader(loader.getId());
			waitView.setVisibility(View.GONE);
			switch (loader.getId()) {
			case LOADER_ID_DEFAULT:
				onFolderResult(result);
				break;
			case LOADER_ID_FOLDER_API:
			    onResourceResult(result);
			    break;
			}
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle bundle) {
		    // Both branches build a DataLoader from the request bundle, with this activity as
		    // completion listener. Only LOADER_ID_FOLDER_API also puts fieldsMap into the bundle
		    // first.
		    DataLoader dataLoader;
		    if (id == LOADER_ID_FOLDER_API) {
		        bundle.putSerializable("fieldsMap", fieldsMap);
		        dataLoader = new DataLoader(TopicCreateFolderActivity.this, bundle);
			    dataLoader.setOnCompleteListener(TopicCreateFolderActivity.this);
		    } else {
		        dataLoader = new DataLoader(TopicCreateFolderActivity.this, bundle);
			    dataLoader.setOnCompleteListener(TopicCreateFolderActivity.this);
		    }
			return dataLoader;
		}
		
	}
	
	public void hideKeyboard(){
		inputMethodManager.hideSoftInputFromWindow(folderNameEdit.getWindowToken(), 0);
	}
	

	@Override
	public void onClick(View v) {
		// Tapping either row of the type picker checks its radio button, which fires the listener
		// from setupFolderTypeGroup and updates folderType.
		int id = v.getId();
		if (id == R.id.btnLeft) {
			hideKeyboard();
			finish();
		} else if (id == R.id.btnRight) {
			submitFolder();
		} else if (id == R.id.iv_delete) {
			// Clearing the text goes through TitleTextWatcher, which greys the save button and
			// hides the clear button.
			folderNameEdit.setText("");
		} else if (id == R.id.rl_public) {
		    folderTypeGroup.check(R.id.rbPublic);
		} else if (id == R.id.rl_private) {
            folderTypeGroup.check(R.id.rbPrivate);
		}
	}
	
	/**
	 * Fills the Result in place rather than returning one. A result of 1 gives status 1, a
	 * TopicFolder parsed from data and the msg text; any other value gives status 0 and the
	 * errorMsg text. Empty raw data or malformed JSON leaves the Result as the loader produced it.
	 */
	private void parseFolderResult(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("result");
            String message = "";
            if (status == 1) {
                String dataString = jsonObject.getString("data");
                TopicFolder folder = JsonParser.getInstance().fromJson(dataString, TopicFolder.class);
                message = jsonObject.optString("msg");
                result.setStatus(1);
                result.setData(folder);
                result.setMessage(message);
            } else {
                message = jsonObject.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(message);
            }
           
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        // Chooses the parser by loader id, so onLoadFinished receives a Result whose status,
        // message and data have been filled from the JSON.
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        
        switch (id) {
        case LOADER_ID_DEFAULT:
            parseFolderResult(result);
            break;
        case LOADER_ID_FOLDER_API:
            parseResourceResult(result);
            break;
        }
    }
    
    /**
     * Same shape as parseFolderResult, but it parses a Resource, reads msg before testing the
     * status and catches every exception, not only JSON errors.
     */
    private void parseResourceResult(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
        	JSONObject jsonObject = new JSONObject(json);
        	int status = jsonObject.optInt("result");
        	String message = jsonObject.optString("msg");
        	if (status == 1) {
        		String dataString = jsonObject.getString("data");
                Resource folder = JsonParser.getInstance().fromJson(dataString, Resource.class);
                result.setStatus(1);
                result.setData(folder);
                result.setMessage(message);
        	} else {
            	message = jsonObject.optString("errorMsg");
            	result.setStatus(0);
            	result.setMessage(message);

        	}
        	
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onCreate(Bundle bundle) {
		// initViews must come first because loadIntentData writes into the views, and
		// setupFolderTypeGroup reads the mode that loadIntentData sets.
		super.onCreate(bundle);
		setContentView(R.layout.topic_folder_create);
		initViews();
		loadIntentData();
		setupFolderTypeGroup();
		initListener();
	}

	private void initListener() {
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		publicLayout.setOnClickListener(this);
		privateLayout.setOnClickListener(this);
	}
	
	private void onFolderResult(Result result) {
        // Status 1 without data only shows the message and keeps the screen open; any other status
        // shows the server's error text. On success the caller gets the TopicFolder under
        // topicFolder, with folderType TYPE_PUBLIC.
        if (result.getStatus() == 1) {
            ToastUtils2.show(TopicCreateFolderActivity.this, result.getMessage());
            if (result.getData() != null) {
                Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("topicFolder", (TopicFolder) result.getData());
	            bundle.putInt("folderType", TYPE_PUBLIC);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            ToastUtils2.show(this, result.getMessage());
        }
    }
    
    private void onResourceResult(Result result) {
        // Mirrors onFolderResult for resource requests: it returns the Resource under
        // topicResFolder with folderType TYPE_PRIVATE, for renames as well as creates.
        if (result.getStatus() == 1) {
            ToastUtils2.show(this, result.getMessage());
            if (result.getData() != null) {
                Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("topicResFolder", (Resource) result.getData());
	            bundle.putInt("folderType", TYPE_PRIVATE);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            ToastUtils2.show(this, result.getMessage());
        }
    }
}
