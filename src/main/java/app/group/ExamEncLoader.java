/*
 * Fetches the examEnc value of a discussion group identified by the bbsid parameter of a page URL,
 * and reports progress through ExamEncCallback. fetchExamEnc reads bbsid from the URL with
 * extractBbsId and calls onStart. It then builds a group request with the current account's puid
 * and fetches it on a new thread. The response is parsed into a Group, and examEnc is read from
 * its GroupAuth. One shared instance serves all callers, and it also holds the loading dialog
 * opened by showDialog and closed by dismissDialog.
 */
package app.group;

import android.app.Dialog;
import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import app.group.widget.LoadingDialog;

import app.api.ApiUrls2;
import app.net.util.HttpHelper;
import app.net.http2.StringUtils3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ExamEncLoader {

    /**
     * Lives on the shared instance, so only one dialog reference is tracked for all callers;
     * showDialog overwrites it and dismissDialog clears it.
     */
    private Dialog progressDialog;


    /**
     * onStart and the bbsid error arrive on the caller's thread; every later onSuccess or onError
     * is called on the worker thread, so UI work in them has to be posted to the main thread.
     */
    public interface ExamEncCallback {
        void onStart();

        void onSuccess(String examEnc);

        void onError(String msg);
    }

    private ExamEncLoader() {

    }

    public static ExamEncLoader getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * INSTANCE is created when this holder class is first initialised, which happens on the first
     * getInstance call; JVM class initialisation runs it once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final ExamEncLoader INSTANCE = new ExamEncLoader();

        static ExamEncLoader getInstance() {
            return INSTANCE;
        }
    }


    public void fetchExamEnc(final Context context, String url, final ExamEncCallback callback) {

        // Missing input returns without calling any callback method, so the caller gets neither
        // onStart nor onError in this case.
        if (context == null || StringUtils3.isEmpty(url) || callback == null) {
            return;
        }
        final String bbsId = extractBbsId(url);

        if (bbsId == null || StringUtils3.isEmpty(bbsId)) {
            callback.onError("参数异常!!");
            return;
        }
        // onStart is called synchronously before the thread starts, so a caller can show progress
        // before any network work begins.
        callback.onStart();

        // The worker thread keeps only the application context, not the possibly short-lived
        // context that was passed in.
        final Context appContext = context.getApplicationContext();
        // The request is keyed by the extracted bbsid and the puid of the current account, so an
        // account must be present at this point.
        final String requestUrl = ApiUrls2.getGroupUrl(null, bbsId, AccountManager
                .getInstance().getAccount().getPuid(), 256);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpHelper.fetchString(requestUrl);
                    if (StringUtils3.isEmpty(result)) {
                        callback.onError("获取网络数据异常！");
                        return;
                    }
                    // DataParser fills status, data and message from the raw text; the Group.class
                    // argument decides the type of getData.
                    Result rb = new Result<Group>();
                    rb.setRawData(result);
                    DataParser.parseObject(appContext, rb, Group.class);

                    // Status 1 alone is not success: the parsed group must also be non-null and
                    // carry a non-empty examEnc, and each failure gets its own error.
                    if (rb.getStatus() == 1) {
                        Group group = (Group) rb.getData();
                        if (group == null) {
                            callback.onError("解析数据异常！");
                        } else {
                            GroupAuth auth = group.getGroupAuth();
                            if (auth != null && !StringUtils3.isEmpty(auth.getExamEnc())) {
                                callback.onSuccess(auth.getExamEnc());
                            } else {
                                callback.onError("获取网络数据异常！");
                            }
                        }
                    } else {
                        callback.onError(rb.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError("未知异常！");
                }
            }
        }).start();
    }

    private String extractBbsId(String modifiedHtml) {
        // 根据"？"号分隔url参数（即....topicId=XX&bbsid=1111），
        String[] params = modifiedHtml.split("\\?");
        // params[0]  像这样"http://xxxxx/xxxxx"
        // params[1]  （即....topicId=XX&bbsid=1111）这种形式

        if (params.length != 2) {
            return null;
        }

        if (StringUtils3.isEmpty(params[1])) {
            return null;
        } else {
            String[] mParams = params[1].split("&");
            for (int i = 0; i < mParams.length; i++) {
                int bbsIndex = mParams[i].indexOf("bbsid=");
                if (bbsIndex != -1) {
                    // Skips the six characters of "bbsid=", so the rest of that parameter is
                    // returned, and an empty value gives an empty string.
                    return mParams[i].substring(bbsIndex + 6);
                }
            }
            return null;
        }
    }


    /**
     * Builds a runtime ParameterizedType with the given raw type and arguments and no owner. For
     * example, (TData.class, PraiseResult.class) describes TData<PraiseResult> for
     * reflection-based JSON parsing.
     */
    public static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    public void showDialog(Context contexts) {
        progressDialog = new LoadingDialog(contexts, R.style.DialogTransparentWindowBg);
        progressDialog.show();
    }

    public void dismissDialog() {
        // The reference is cleared only when the dialog is showing; a dialog that is not showing
        // stays referenced.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
