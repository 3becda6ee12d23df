package oa.approval;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONObject;

import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;

/**
 * The approval reminders of the office service: the list of a unit's approvals for a person, the
 * newest state of one approval, and marking a reminder read. Replies are {"success":..,"data":..}.
 */
public class ApprovalService {

    private static ApprovalService instance;

    private final Context context;

    private ApprovalService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApprovalService getInstance(Context context) {
        if (instance == null) {
            instance = new ApprovalService(context);
        }
        return instance;
    }

    /** One page of the approval reminders of a person (puid) in a unit (fid). */
    public static String buildApprovalListUrl(String fid, String puid, int pageIndex) {
        return Uri.parse(OaConstants.REMIND_LIST_URL).buildUpon()
                .appendQueryParameter("fid", fid)
                .appendQueryParameter("puid", puid)
                .appendQueryParameter("page", String.valueOf(pageIndex))
                .appendQueryParameter("appName", OaConstants.APP_NAME)
                .build().toString();
    }

    /** The newest state of one approval (aprvId) for the person who has to handle it. */
    public static String buildApprovalUrl(String userId, String aprvId, int pageIndex) {
        return Uri.parse(OaConstants.REMIND_STATUS_URL).buildUpon()
                .appendQueryParameter("aprvUserId", userId)
                .appendQueryParameter("aprvId", aprvId)
                .appendQueryParameter("page", String.valueOf(pageIndex))
                .appendQueryParameter("appName", OaConstants.APP_NAME)
                .build().toString();
    }

    /** Reloads an approval after it was opened (it may have been handled meanwhile). */
    public void refreshApproval(String fid, String aprvUserId, String aprvId, ApprovalCallback callback) {
        new ApprovalTask(callback, aprvUserId, aprvId, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Marks the reminder of an approval read for the person. */
    public void updateReadStatus(String fid, String puid, String aprvTypeId, String aprvId, final ReadStatusCallback callback) {
        final String url = Uri.parse(OaConstants.REMIND_TIP_READ_URL).buildUpon()
                .appendQueryParameter("fid", fid)
                .appendQueryParameter("puid", puid)
                .appendQueryParameter("aprvTypeId", aprvTypeId)
                .appendQueryParameter("aprvId", aprvId)
                .appendQueryParameter("appName", OaConstants.APP_NAME)
                .build().toString();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                String json = HttpHelper.fetchText(url);
                if (StringUtils3.isEmpty(json)) {
                    return false;
                }
                try {
                    return new JSONObject(json).optBoolean("success");
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onError("更改阅读状态失败");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
