/*
 * Handles CLIENT_SELECT_CLOUDRES by reading selection rules from JSON into fields. With
 * chooseCloudFile equal to 1 it opens the cloud picker at once; otherwise it shows a popup
 * offering cloud, PC and local files. The cloud service returns a LiveData observed by
 * resultObserver, while the web page and the file manager return through onActivityResult under
 * their request codes. Each source ends in a callback to the web page. startCloudPicker reads the
 * fields at call time, so a popup choice uses the rules of the latest request.
 */
package app.webapp.cloud;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.FileManagerActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.fanzhou.R;
import com.fanzhou.ui.WebClient;

import app.util2.CommonUtils2;
import app.api.ApiUrls2;
import app.net.http2.StringUtils3;
import app.peltemex.PelteMexPopup;
import app.chat.mediapick.BaseProtocol;
import app.router.ServiceRouter;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SELECT_CLOUDRES")
public class CloudSelectProtocol extends BaseProtocol {

    /**
     * Request codes that tell the two activity results apart in onActivityResult.
     */
    public static final int REQUEST_CLOUD_WEB = 18689;
    public static final int REQUEST_CLOUD_FILE = 18691;
    public boolean folderEnable = false;
    public boolean titleClick = true;
    /**
     * Default of 10, replaced by "maxSize" on each request and passed to both the cloud rules and
     * the web viewer URL.
     */
    public int maxSize = 10;
    /**
     * Cleared on each request, as is cataidList.
     */
    public List<String> supports = new ArrayList();
    /**
     * Filled from the "cataidList" array and passed to the cloud picker as the subscribe support
     * list.
     */
    public List<String> cataidList = new ArrayList();
    public int containRes;
    public String filterType;
    public View view;
    public CloudSelectProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String info) {
        handleParams(info);
    }

    private void handleParams(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            supports.clear();
            cataidList.clear();
            JSONObject json = new JSONObject(params);
            folderEnable = json.optBoolean("folderEnable", false);
            // A missing key gives false here, even though the field starts as true.
            titleClick = json.optBoolean("titleClick", false);
            maxSize = json.optInt("maxSize", 10);
            // Only the value 1 opens the cloud picker directly; any other value, including a
            // missing key, shows the popup.
            int chooseCloudFile = json.optInt("chooseCloudFile", 0);
            filterType = json.optString("filterType");
            JSONArray array = json.optJSONArray("supports");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // Each array element is cast to String, so a non-string entry throws
                    // ClassCastException, which the handler below also catches.
                    String exp = (String) array.get(i);
                    supports.add(exp);
                }
            }

            // This local array shadows the field, so the field is reached through this.
            JSONArray cataidList = json.optJSONArray("cataidList");
            if (cataidList != null && cataidList.length() > 0) {
                for (int i = 0; i < cataidList.length(); i++) {
                    String exp = (String) cataidList.get(i);
                    this.cataidList.add(exp);
                }
            }
            containRes = json.optInt("containRes", 0);
            //打开云盘或展示弹窗
            if (chooseCloudFile == 1) {
                startCloudPicker();
            } else {
                showPopupMenu();
            }
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    //弹窗选项
    private List<String> getPopupItems() {
        List<String> list = new ArrayList<>();
        list.add(activity.getResources().getString(R.string.mine_header_clond));
        list.add(activity.getResources().getString(R.string.pc_file));
        list.add(activity.getString(R.string.pupop_window_local_file));

        return list;
    }


    //网页选择
    private void startWebViewer() {
        WebViewerParams params = new WebViewerParams();
        // The web page URL is built from a null first argument and maxSize.
        params.setUrl(ApiUrls2.buildUrl(null, maxSize));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getHostFragment().startActivityForResult(intent, REQUEST_CLOUD_WEB);
    }

    //云盘选择
    private void startCloudPicker() {
        // cloudType ends as 0 when folderEnable is true and 1 when it is false; noTitleClickAble
        // is 0 when titleClick is true and 1 otherwise.
        int cloudType = 0;
        int noTitleClickAble;
        //处理文件夹选择权限
        cloudType = folderEnable ? cloudType : 1;
        //处理文件夹标题点击权限
        noTitleClickAble = titleClick ? 0 : 1;

        CloudParams params = new CloudParams();
        params.setFolderEnable(cloudType);
        params.setTitleClickAble(noTitleClickAble);
        CloudSelectRules cloudSelectRules = new CloudSelectRules();
        cloudSelectRules.setFolderEnable(cloudType);
        cloudSelectRules.setTitleClickAble(noTitleClickAble);
        cloudSelectRules.setMaxCount(maxSize);
        cloudSelectRules.setSupportExp(supports);
        cloudSelectRules.setSubscribeSupportExp(cataidList);
        // supports serves as both the plain support list and the subscribe-cloud support list.
        cloudSelectRules.setSubscribeCloudSupportExp(supports);
        cloudSelectRules.setChooseResource(containRes);
        // With a filterType the service receives the fragment's Context, otherwise the fragment
        // itself. In both cases the fragment is the LiveData lifecycle owner, so results stop once
        // it is destroyed.
        if (CommonUtils2.isNotEmpty(filterType)) {
            cloudSelectRules.setFilterType(filterType);
            ServiceRouter.getInstance().getService(IDalneTiaService.class).selectFiles(getHostFragment().getContext(), cloudSelectRules)
                    .observe(getHostFragment(), resultObserver);
        } else {
            ServiceRouter.getInstance().getService(IDalneTiaService.class).selectFiles(getHostFragment(), cloudSelectRules)
                    .observe(getHostFragment(), resultObserver);
        }
    }

    /**
     * Starts FileManagerActivity for a result with an empty destination and mode 2; the chosen
     * items come back under REQUEST_CLOUD_FILE.
     */
    private void startFileManager() {
        Intent intent = new Intent(getContext(), FileManagerActivity.class);
        intent.putExtra("destination", "");
        intent.putExtra("mode", 2);
        getHostFragment().startActivityForResult(intent, REQUEST_CLOUD_FILE);
    }

    //选择结果回调观察者
    public Observer<List<Object>> resultObserver = new Observer<List<Object>>() {
        @Override
        public void onChanged(@Nullable List<Object> objects) {
            // A null or empty selection sends no callback to the web page.
            if (objects == null || objects.isEmpty()) {
                return;
            }
            sendSelectedInfo(objects);
        }
    };

    /**
     * 显示弹窗
     */
    private void showPopupMenu() {
        // Options are matched against the same localized strings that getPopupItems adds, so the
        // labels and the checks must stay in step; onCancel does nothing.
        PelteMexPopup settingPopup  = new PelteMexPopup();
        settingPopup.showOptions(activity, getPopupItems());
        settingPopup.show(activity.getWindow().getDecorView());
        settingPopup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option) {
                if (StringUtils3.isEqual(option, activity.getResources().getString(R.string.pupop_window_local_file))) {
                    startFileManager();
                } else if (StringUtils3.isEqual(option, activity.getResources().getString(R.string.pc_file))) {
                    startWebViewer();
                } else if (StringUtils3.isEqual(option, activity.getResources().getString(R.string.mine_header_clond))) {
                    startCloudPicker();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void sendSelectedInfo(List<Object> items) {
        if (items == null) {
            return;
        }
        try {
            // The list is serialized to a JSON string and stored as a string value under
            // "selectInfo", so the page receives text holding JSON rather than a nested array.
            String json = JsonParser.getInstance().toJson(items);
            JSONObject resultData = new JSONObject();
            resultData.put("selectInfo", json);
            sendCallback(getProtocolName(), resultData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CLOUD_WEB) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The web page's "value" string is forwarded as is under CLIENT_WEB_EXTRAINFO
                // rather than this protocol's own name.
                sendCallback("CLIENT_WEB_EXTRAINFO", data.getStringExtra("value"));
            }
        } else if (requestCode == REQUEST_CLOUD_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Parcelable> collection = data.getParcelableArrayListExtra("data");
                // The Parcelable items are copied into a List<Object> so they go through the same
                // sendSelectedInfo serialization as cloud results.
                List<Object> list = new ArrayList<>();
                list.addAll(collection);
                sendSelectedInfo(list);
            }
        }
    }
}
