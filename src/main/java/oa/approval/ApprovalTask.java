/*
 * Fetches the newest approval record for a user and approval type off the main thread and reports
 * it through an ApprovalCallback. doInBackground downloads the text at the URL ApprovalService
 * builds, expects success true and a data object holding approveNewest, and converts that with
 * Gson; each failure returns false with errorMessage set. onPostExecute then calls onSuccess or
 * onError on the main thread, or nothing when no callback is set. Arguments passed to execute are
 * not read; the request comes from the fields set by the constructor or setters.
 */
package oa.approval;

import android.os.AsyncTask;

import com.elnoren.mobile.mobileoa.approval.ApprovalInfo;

import app.log.Logger;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import json.gson.GsonProvider;

import org.json.JSONObject;

public class ApprovalTask extends AsyncTask<String, Integer, Boolean> {

    public ApprovalCallback callback;
    public ApprovalInfo approvalInfo;
    public String userId;
    public String typeId;
    public String errorMessage;
    public int pageIndex;

    public ApprovalTask(ApprovalCallback callback, String userId, String typeId, int pageIndex) {
        this.callback = callback;
        this.userId = userId;
        this.typeId = typeId;
        this.pageIndex = pageIndex;
    }

    public void setCallback(ApprovalCallback callback) {
        this.callback = callback;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onPreExecute() {}

    @Override
    public Boolean doInBackground(String... params) {
        String contentUrl = ApprovalService.buildApprovalUrl(userId, typeId, pageIndex);

        // Holds the response body despite its name; an empty body is reported as a server data
        // error.
        String url = HttpHelper.fetchText(contentUrl);
        Logger.info("aaa", url);
        if(StringUtils3.isEmpty(url)) {
            errorMessage = "服务器数据有误";
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(url);
            if(jsonObject.has("success") && jsonObject.getBoolean("success")) {
                String item = jsonObject.getString("data");
                JSONObject jItem = new JSONObject(item);
                if(jItem.has("approveNewest") && !StringUtils3.isEmpty(jItem.getString("approveNewest"))) {
                    approvalInfo = GsonProvider.fromJson(jItem.getString("approveNewest"), ApprovalInfo.class);
                }else {
                    errorMessage = "内容数据为空";
                    return false;
                }
            }else {
                errorMessage = "获取失败";
                return false;
            }
        } catch (Exception e) {
            // Covers malformed JSON, a missing data key and Gson failures alike.
            errorMessage = "解析错误";
            return false;
        }

        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        if(result && callback != null) {
            callback.onSuccess(approvalInfo);
            return;
        }

        if(callback != null && !(result)) {
            callback.onError(errorMessage);
        }
    }
}
