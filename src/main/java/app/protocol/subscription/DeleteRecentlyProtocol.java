/*
 * Handles a web-page request to delete a recently used resource after the user confirms. On
 * confirm, a background task removes the resource log entry matched by the current account's uid,
 * "cataid" and "key", notifies RecentSyncManager, and replies with the original JSON plus status
 * 1. On cancel, it replies with status 0.
 */
package app.protocol.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.base2.ThreadPools;
import app.recent.RecentSyncManager;
import app.resource.table.ResourceLogDao;
import app.chat.mediapick.BaseProtocol;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_DEL_RECENTLY")
public class DeleteRecentlyProtocol extends BaseProtocol {
    /**
     * All instances share this single executor from ThreadPools.
     */
    public static final Executor executor = ThreadPools.getExecutor();

    public DeleteRecentlyProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public static Executor getExecutor() {
        return executor;
    }

    @Override
    public void handle(final String json) {
        // Blank input shows no dialog and sends no reply.
        if (StringUtils3.isBlank(json))
            return;
        // The task is created first but runs only from the confirm button. Because an AsyncTask
        // can execute only once, each handle call builds a new one.
        final AsyncTask<Context, Void, String> task = new AsyncTask<Context, Void, String>() {
            @Override
            public String doInBackground(Context... contexts) {
                // The context received is the Application passed in by the confirm handler.
                Context context = contexts[0];
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String cataId = jsonObject.optString("cataid");
                    String key = jsonObject.optString("key");
                    // A missing cataid or key becomes an empty string through optString, and that
                    // value is still used for the delete.
                    ResourceLogDao.getInstance(context).deleteByKey(AccountManager.getInstance().getCurrentAccount().getUid(), cataId, key);//删除资源库
                    //更新最近使用
                    RecentSyncManager.getInstance().onUpdateEvent(cataId, key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the JSON is malformed, null is returned, so onPostExecute sends nothing
                    // back.
                    return null;
                }

                try {
                    // The reply repeats every input field and adds status 1.
                    JSONObject jsonObject = new JSONObject(json);
                    jsonObject.put("status", 1);
                    return jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(String jsonStr) {
                // onPostExecute runs on the main thread, and a null or empty result is skipped.
                if (!StringUtils3.isEmpty(jsonStr))
                    sendResult(jsonStr);
            }
        };
        final CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageText("确认删除？");
        // Back or an outside tap cannot dismiss the dialog, so the user has to pick a button.
        dialog.setCancelable(false);
        dialog.setConfirmButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                task.executeOnExecutor(getExecutor(), getActivity().getApplication());
            }
        }).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling replies at once on the main thread, with no background work.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    jsonObject.put("status", 0);
                    sendResult(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }
}
