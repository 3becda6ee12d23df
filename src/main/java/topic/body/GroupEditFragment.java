/*
 * Lets the user edit a group's name, introduction and logo, and saves the changes to the server
 * through two loaders. The text watchers cap the trimmed name at 16 characters and the
 * introduction at 200, and show or hide the clear buttons. The inherited picker hook stores a
 * chosen image path and previews it. saveGroup compares the edits with the Group passed in as the
 * "group" argument and sends only changed text fields in one request. It uploads the logo in a
 * second request, and the infoSaved/logoSaved flags let the activity close with the updated Group
 * only when both requests have succeeded.
 */
package topic.body;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.api.ApiUrls2;
import app.user.detail.AvatarPickerFragment;
import app.video.upload.GroupChatCache;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GroupEditFragment extends AvatarPickerFragment implements View.OnClickListener {
    /**
     * Loader ids used with the LoaderManager; onCreateLoader, onLoadFinished and completeListener
     * branch on them to tell the text update from the logo upload.
     */
    public static final int LOADER_ID_UPDATE = 6;
    public static final int LOADER_ID_LOGO = 65456;
    public Activity activity;
    public Bundle arguments;
    public InputMethodManager inputMethodManager;
    public LoaderManager loaderManager;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public EditText nameEdit;
    public ImageView clearNameButton;
    public EditText introEdit;
    public ImageView clearIntroButton;
    public GroupAvatar avatarView;
    public View progressView;
    public Group group;
    /**
     * After saveGroup these hold only changed values, and null means unchanged; onLoadFinished
     * relies on that when copying them into group.
     */
    public String newName;
    public String newIntro;
    /**
     * Set by uploadImage; a non-null path is the only signal that a new logo must be uploaded on
     * save.
     */
    public String localAvatarPath;
    public View avatarLayout;
    public int maxNameLength = 16;


    /**
     * Prefers the logo thumbnail and falls back to the group's photo list when there is no logo
     * image; group must be non-null, which initView checks before calling.
     */
    private void showGroupAvatar() {//显示小组logo图像
        if (group.getLogo_img() != null) {
            avatarView.setImage(group.getLogo_img().getLitimg());
        } else {
            avatarView.setImage(group.getPhotoList());
        }
    }

    /**
     * Both start true so a request that was never sent counts as done. Each save method sets its
     * flag false before starting its loader, and onLoadFinished sets it back to true on success.
     */
    public boolean infoSaved = true;
    public boolean logoSaved = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Kept for the save methods and GroupSaveCallbacks, which all start, look up and destroy
        // loaders through it.
        loaderManager = getLoaderManager();
        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_edite, container, false);
        arguments = getArguments();
        if (arguments != null) {
            // group stays null without arguments; initView then leaves the fields empty and
            // onClick refuses to save.
            group = arguments.getParcelable("group");
        }
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        titleView.setText(R.string.grouplist_list_manage_setting);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setText(R.string.btn_right_save);
        rightButton.setTextColor(getResources().getColor(com.fanzhou.R.color.user_change_btn));
        rightButton.setTextSize(16.0f);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        nameEdit = (EditText) rootView.findViewById(R.id.editGroupName);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is measured, so surrounding spaces do not count. Typing a
                // 20-character name replaces the text with its first 16 trimmed characters, puts
                // the caret at 16 and shows the limit toast. That setText re-enters this watcher
                // with length 16, so it does not truncate again.
                String name = s.toString().trim();
                if (name.length() > 16) {
                    nameEdit.setText(name.substring(0, 16));
                    nameEdit.setSelection(16);
                    ToastUtils2.showToast(activity, String.format(getString(R.string.group_interduce_message), 16));
                }
                // A whitespace-only name counts as empty and hides the clear button.
                if (StringUtils2.isEmpty(name)) {
                    clearNameButton.setVisibility(View.GONE);
                } else if (clearNameButton.getVisibility() == View.GONE) {
                    clearNameButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearNameButton = (ImageView) rootView.findViewById(R.id.iv_delete);
        clearNameButton.setOnClickListener(this);
        introEdit = (EditText) rootView.findViewById(R.id.groupIntroduct);
        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same truncation and clear-button logic as the name watcher, with a 200-character
                // limit, run from onTextChanged.
                String intro = s.toString().trim();
                if (intro.length() > 200) {
                    introEdit.setText(intro.substring(0, 200));
                    introEdit.setSelection(200);
                    ToastUtils2.showToast(activity, String.format(getString(R.string.group_interduce_message), 200));
                }
                if (StringUtils2.isEmpty(intro)) {
                    clearIntroButton.setVisibility(View.GONE);
                } else if (clearIntroButton.getVisibility() == View.GONE) {
                    clearIntroButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearIntroButton = (ImageView) rootView.findViewById(R.id.ivIntroductlear);
        clearIntroButton.setOnClickListener(this);
        avatarView = (GroupAvatar) rootView.findViewById(R.id.ivAvatar);
        // Placeholder shown until showGroupAvatar or a picked image replaces it.
        avatarView.setImageResource(R.drawable.default_group_head);
        progressView = rootView.findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
        avatarLayout = rootView.findViewById(R.id.rlAvatar);
        avatarLayout.setOnClickListener(this);
        if (group != null) {
            nameEdit.setText(group.getName());
            // Moves the caret to the end of the prefilled name.
            nameEdit.setSelection(nameEdit.getText().length());
            // An empty introduction is left out, so the field stays blank rather than showing an
            // empty value.
            if (!StringUtils3.isEmpty(group.getIntroduce())) {
                introEdit.setText(group.getIntroduce());
            }
            showGroupAvatar();
        }
    }

    @Override
    public void uploadImage(String imagePath) {
        File avatar = new File(imagePath);
        showLocalAvatar(avatar);
        localAvatarPath = imagePath;//选中照片的地址
    }

    public void showLocalAvatar(File avatar) {
        // A missing file gets no preview, but uploadImage still stores its path.
        if (avatar != null && avatar.exists()) {
            Uri uri = Uri.fromFile(avatar);
            avatarView.setImage(uri.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes without saving. Save needs a loaded group. The avatar row opens the
        // inherited picker menu, and the clear icons empty their field.
        if (v.equals(leftButton)) {
            hideKeyboard();
            activity.finish();
        } else if (v.equals(rightButton)) {
            if (group == null) {
                ToastUtils2.showToast(activity, "获取小组信息失败");
                return;
            }
            hideKeyboard();
            saveGroup();
        } else if (v.equals(clearNameButton)) {
            nameEdit.setText("");
        } else if (v.equals(avatarLayout)) {
            hideKeyboard();
            showMenu();
        } else if (v.equals(clearIntroButton)) {
            introEdit.setText("");
        }
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    private void saveGroup() {
        // Trimmed values are compared with the stored ones, and a null stored introduction is
        // treated as "", so an empty field counts as unchanged.
        newName = nameEdit.getText().toString().trim();
        newIntro = introEdit.getText().toString().trim();
        String oldIntro = group.getIntroduce() == null ? "" : group.getIntroduce();
        // With no change at all the screen just closes, without a request or a result.
        if (StringUtils3.isEqual(newName, group.getName()) && StringUtils3.isEqual(newIntro, oldIntro)
                && localAvatarPath == null) {
            hideKeyboard();
            activity.finish();
        } else {
            // An empty name is rejected only once some change was found; clearing the name and
            // saving shows this toast.
            if (StringUtils2.isEmpty(newName)) {
                ToastUtils2.showToast(activity, "小组名不能为空");
                return;
            }
            // Unchanged fields become null so saveGroupInfo leaves them out. Example: if only the
            // introduction changed, newName is null and the request carries only "introduce".
            if (StringUtils3.isEqual(newName, group.getName())) {
                newName = null;
            }
            if (StringUtils3.isEqual(newIntro, oldIntro)) {
                newIntro = null;
            }
            // The text update and the logo upload can both start from one save and run side by
            // side, each with its own flag.
            if (newName != null || newIntro != null) {
                saveGroupInfo(newName, newIntro);
            }
            if (localAvatarPath != null) {
                uploadLogo();
            }
        }
    }

    private void saveGroupInfo(String name, String intro) {
        // Cleared first so a logo upload that finishes earlier cannot close the screen before this
        // update returns.
        infoSaved = false;
        // initLoader reuses an existing loader with the same id, so the old one is destroyed first
        // to force a fresh request with these arguments.
        loaderManager.destroyLoader(LOADER_ID_UPDATE);
        progressView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        ArrayList<NameValuePair> params = new ArrayList<>();
        if (group != null) {
            // The group is identified by bbsid when present, otherwise by id; only one of the two
            // is sent.
            if (!TextUtils.isEmpty(group.getBbsid())) {
                String bbsId = group.getBbsid();
                params.add(new BasicNameValuePair("bbsid", bbsId));
            } else {
                String classId = group.getId();
                params.add(new BasicNameValuePair("id", classId));
            }
        }
        if (name != null) {
            params.add(new BasicNameValuePair("name", name));
        }
        if (intro != null) {
            params.add(new BasicNameValuePair("introduce", intro));
        }
        params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
        // The parameters are built into the request URL, which reaches DataLoader through the
        // "apiUrl" argument.
        String updateUrlToken = ApiUrls2.getUpdateGroupUrl(params);
        args.putString("apiUrl", updateUrlToken);
        loaderManager.initLoader(LOADER_ID_UPDATE, args, new GroupSaveCallbacks());
    }

    private void uploadLogo() {
        logoSaved = false;
        loaderManager.destroyLoader(LOADER_ID_LOGO);
        progressView.setVisibility(View.VISIBLE);
        // An empty bbsid is passed when the group has none. group is non-null here because onClick
        // returns before saveGroup when it is null.
        String bbsId =
                group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "";
        String urlSaveLogo = ApiUrls2.uploadCircleLogo(bbsId, group.getId());
        Bundle args = new Bundle();
        args.putString("apiUrl", urlSaveLogo);
        // The image is sent under the key "file". The maps travel in the callbacks object and are
        // copied into the loader arguments in onCreateLoader.
        HashMap<String, File> filesMap = new HashMap<>();
        filesMap.put("file", new File(localAvatarPath));
        loaderManager.initLoader(LOADER_ID_LOGO, args, new GroupSaveCallbacks(null, filesMap));
    }

    /**
     * A new instance is made for each request: the no-argument form for the text update, and the
     * two-map form for the logo upload.
     */
    public class GroupSaveCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;

        public GroupSaveCallbacks(
                HashMap<String, String> fieldsMap, HashMap<String, File> filesMap) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
        }

        public GroupSaveCallbacks() {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Any other id yields a null loader.
            DataLoader loader = null;
            if (id == LOADER_ID_UPDATE) {
                loader = new DataLoader(activity, args);
                loader.setOnCompleteListener(completeListener);
            } else if (id == LOADER_ID_LOGO) {
                // Only the logo loader gets the maps; from uploadLogo fieldsMap is null.
                args.putSerializable("fieldsMap", fieldsMap);
                args.putSerializable("filesMap", filesMap);
                loader = new DataLoader(activity, args);
                loader.setOnCompleteListener(completeListener);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroyed as soon as it finishes so the next save builds a new loader instead of
            // receiving this result again.
            loaderManager.destroyLoader(id);
            progressView.setVisibility(View.GONE);
            // Only status 1 counts as success; any other status shows the server message, or the
            // default text when there is none.
            if (result.getStatus() == 1) {//result.getStatus()  请求成功success
                if (id == LOADER_ID_UPDATE) {
                    infoSaved = true;
                    // Only changed values are copied into group.
                    if (newName != null) {
                        group.setName(newName);
                    }
                    if (newIntro != null) {
                        group.setIntroduce(newIntro);
                    }
                    GroupChatCache cache = GroupChatCache.getInstance(activity);
                    // The chat cache gets the current name even when only the introduction
                    // changed.
                    cache.updateCircleName(group.getId(), group.getName());
                    ToastUtils2.showToast(activity, result.getMessage());
                } else if (id == LOADER_ID_LOGO) {
                    try {
                        // The raw response must hold a "logo" string inside "data"; it is turned
                        // into a GroupImage by parseGroupImage.
                        JSONObject jObj = new JSONObject(result.getRawData());
                        // A missing "data" object throws. logoSaved is set only after parsing
                        // succeeds, so the screen stays open and shows a message instead.
                        String  logoJsonStr = jObj.optJSONObject("data").getString("logo") ;
                        GroupImage gImage = parseGroupImage(logoJsonStr);
                        if (gImage != null) {
                            group.setLogo_img(gImage);
                            // The update callback copies the new logo into the stored copy of the
                            // group and returns true only when such a copy exists.
                            GroupManager.getInstance(activity).updateGroup(activity, group,
                                    new GroupManager.GroupUpdateCallback() {
                                        @Override
                                        public boolean onGroupUpdated(Group oldGroup, Group newGroup) {
                                            if (oldGroup != null) {
                                                oldGroup.setLogo_img(newGroup.getLogo_img());
                                                return true;
                                            }
                                            return false;
                                        }
                                    });
                        }
                        // Reached only if parsing did not throw. An empty logo string gives a null
                        // image, so group keeps its old logo, yet the upload still counts as
                        // saved.
                        logoSaved = true;
                    } catch (Exception e) {
                        ToastUtils2.showToast(activity, "抱歉，小组信息修改失败~~(>_<)~~，请稍后再试");
                    }
                }
                // Example: both requests start, and the update returns first, so infoSaved is true
                // but logoSaved is false and the screen stays. When the logo returns, the activity
                // finishes with RESULT_OK and the group under "group" inside the "data" extra.
                if (infoSaved && logoSaved) {// 资料和头像都保存完成后返回
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putParcelable("group", group);
                    intent.putExtra("data", b);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            } else {
                // On failure the flag for this request stays false, so the screen stays open.
                String message =
                        StringUtils3.isEmpty(result.getMessage()) ? "抱歉，小组信息修改失败~~(>_<)~~，请稍后再试"
                                : result.getMessage();
                ToastUtils2.showToast(activity, message);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Both loader ids are handled alike: the Result is given to DataParser.parseResultStatus
     * together with the loader's context.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_ID_UPDATE:
                    DataParser.parseResultStatus(context, result);
                    break;
                case LOADER_ID_LOGO:
                    DataParser.parseResultStatus(context, result);
                    break;
            }
        }
    };

    // 根据图片地址中的参数构造小组图片，宽高取自地址参数，缺省为1024
    private GroupImage parseGroupImage(String data) {
        // A null or empty URL yields null, which leaves the group's logo as it was.
        if (StringUtils3.isEmpty(data)) {
            return null;
        }
        GroupImage image = new GroupImage();
        // Height is read from the second URL parameter and defaults to 1024.
        int width = 1024, height = 1024;
        // Keeps everything from the last "?" onward, or null when there is no "?".
        int queryIndex = data.lastIndexOf("?");
        // Without a "?" in the URL, width and height stay at 1024.
        String params = queryIndex >= 0 ? data.substring(queryIndex) : null;
        if (params != null) {
            // Values are taken by position, not by name. For example, "?h=200&w=300" gives width
            // 200 and height 300.
            String[] paramItems = params.split("&");
            if (paramItems.length > 0) {
                // The first item still begins with "?", so only the text after "=" is used. For
                // example, "?w=300&h=200" gives width 300, and then the second item gives height
                // 200.
                String[] item = paramItems[0].split("=");
                // An item without "=" keeps the default. A non-numeric width makes parseInt throw,
                // which the catch in onLoadFinished turns into a toast, with logoSaved left false.
                if (item != null && item.length > 1) {
                    String value = item[1];
                    width = !StringUtils3.isEmpty(value) ? Integer.parseInt(value)
                            : 1024;
                }
            }
            if (paramItems.length > 1) {
                String[] item = paramItems[1].split("=");
                if (item != null && item.length > 1) {
                    String value = item[1];
                    if (!StringUtils3.isEmpty(value)) {
                        // The second value is the height. A non-numeric value throws
                        // NumberFormatException.
                        height = Integer.parseInt(value);
                    }
                }
            }
        }
        // The same URL and size are used for both the full image and the thumbnail.
        image.setImgUrl(data);
        image.setWidth(width);
        image.setHeight(height);
        image.setLitimg(data);
        image.setLitWidth(width);
        image.setLitHeight(height);
        return image;
    }

}
