/*
 * Requests notification settings and reminder data for the current account and hands each result
 * to a caller's callback. The class acts as its own LifecycleOwner and is held permanently in
 * RESUMED, so it can observe the LiveData returned by RemoteRepository with no screen attached.
 * Each public method reads the account from AccountManager, starts one remote call and observes
 * its LiveData. The two notice-style methods rebuild the raw JSON into a fresh ResponseResult
 * through parseNoticeResult and store the display style in SettingsPrefs. The two reminder methods
 * pass the emitted value through unchanged.
 */
package app.settings.mode;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.WXNoticeResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.net.http2.StringUtils3;
import app.settings.mode.remote.RemoteRepository;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeRepository implements LifecycleOwner {
    /**
     * Receives the outcome of one request; it runs inside the LiveData observer, once per value
     * the observed LiveData emits.
     */
    public interface ResultCallback2 {
        void onResult(ResponseResult result);
    }

    public RemoteRepository noticeViewModel;
    /**
     * The lifecycle handed to every observe call; it never moves past RESUMED, so no observer
     * added here is removed by the lifecycle.
     */
    public LifecycleRegistry lifecycleRegistry;

    public NoticeRepository() {
        lifecycleRegistry = new LifecycleRegistry(this);
        // LiveData delivers only to owners at least STARTED, so without this state none of the
        // observers would ever be called.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        noticeViewModel = new RemoteRepository();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    // 查询消息提醒方式
    public void loadUserNotice(final Context context, final ResultCallback2 callback) {
        final Account account = AccountManager.getInstance().getAccount();
        // A new result object for each call; it is filled either by parseNoticeResult or by the
        // failure branch, then given to the callback.
        final ResponseResult response = new ResponseResult();
        noticeViewModel.loadImUserInfo(account.getPuid()).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult data) {
                // A null emission is treated as failure: result 0 and a fixed failure message.
                if (data != null) {
                    String rawData = data.getRawData();
                    parseNoticeResult(context, account, rawData, response);
                } else {
                    response.setResult(0);
                    response.setMsg("操作失败");
                }
                // The callback is optional; the response is still parsed and stored when it is
                // null.
                if (callback != null) {
                    callback.onResult(response);
                }
            }
        });

    }

    // 提醒方式设置
    public void loadUserNoticeStyle(final Context context, int enabledValue, final ResultCallback2 callback) {
        final Account account = AccountManager.getInstance().getAccount();
        final ResponseResult response = new ResponseResult();
        // enabledValue goes to the server unchanged; the reply has the same shape as the query's,
        // so it is parsed the same way and the stored style follows the server's answer.
        noticeViewModel.setNotificationStyle(account.getPuid(), enabledValue).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult data) {
                if (data != null) {
                    String rawData = data.getRawData();
                    parseNoticeResult(context, account, rawData, response);
                } else {
                    response.setResult(0);
                    response.setMsg("操作失败");
                }
                if (callback != null) {
                    callback.onResult(response);
                }
            }
        });
    }


    /**
     * Turns the raw reply into result and msg on response, and on success also stores
     * notification_display_style from the first entity.
     */
    private void parseNoticeResult(Context context, Account account, String rawData, ResponseResult response) {
        // An empty body sets result 0 and leaves msg unset.
        if (StringUtils3.isEmpty(rawData)) {
            response.setResult(0);
            return;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            int result = object.optInt("result");
            // result is set before the body is read, so it keeps the server's value even if a
            // later step throws.
            response.setResult(result);
            if (result == 1) {
                JSONObject data = object.optJSONObject("msg");
                // A missing "msg" object makes data null and this line throws; the catch below
                // swallows it and response still reaches the callback.
                JSONArray array = data.getJSONArray("entities");
                // With no entities nothing is stored, and result stays 1.
                if (array.length() > 0) {
                    JSONObject jsonObject = array.getJSONObject(0);
                    int enabledValue = jsonObject.optInt("notification_display_style");

                    SettingsPrefs.enabledValue = enabledValue;
                    // Stored both in the static field and in preferences under the prefix plus the
                    // uid, e.g. uid 42 gives noticeDetailKeyPrefix + "42", so each account keeps
                    // its own value.
                    SettingsPrefs.putInt(context, SettingsPrefs.noticeDetailKeyPrefix + account.getUid(), enabledValue);
                }
            } else {
                // On any result other than 1, the server's errorMsg becomes the message.
                response.setMsg(object.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 查询网信提醒消息
    public void loadWxNotice(final ResultCallback2 callback) {
        Account account = AccountManager.getInstance().getAccount();
        String puid = account.getPuid();
        // The emitted value, null included, goes to the callback without parsing.
        noticeViewModel.loadUserRemind(puid).observe(this, new Observer<ResponseResult<WXNoticeResult>>() {
            @Override
            public void onChanged(@Nullable ResponseResult<WXNoticeResult> data) {
                if (callback != null) {
                    callback.onResult(data);
                }
            }
        });
    }

    // 根据wxid查询通知消息
    public void loadWxNoticeById(int wxid, final ResultCallback2 callback) {
        Account account = AccountManager.getInstance().getAccount();
        String puid = account.getPuid();
        // Sends the puid and wxid to updateRemindState and passes on whatever its LiveData emits,
        // including null.
        noticeViewModel.updateRemindState(puid, wxid).observe(this, new Observer<ResponseResult<WXNoticeResult>>() {
            @Override
            public void onChanged(@Nullable ResponseResult<WXNoticeResult> data) {
                if (callback != null) {
                    callback.onResult(data);
                }
            }
        });
    }

}
