/*
 * Checks a response body for a JSON "error" field; when one is present, it starts a verification
 * step for the user. Which step depends on the body: with "version" of 2 or more and a non-empty
 * "verify_path" it opens a web viewer; otherwise it builds a VerifyCodeActivity intent, or shows a
 * toast if there is no image path. UI work is posted to a main-looper Handler, so handleResult can
 * be called from a network thread. The constructor registers the callback with VerificationHelper,
 * and handleResult unregisters it when a body needs no verification.
 */
package app.verify;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.elnoren.misavio.aphone.ui.VerifyCodeActivity;
import com.elnoren.mobile.study.course.VerificationHelper;

import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import e.g.u.f2.location.WebViewerLauncher;

import org.json.JSONObject;

public class VerifyDispatcher {
    /**
     * Request code for startActivityForResult; used only on the branch where the stored context is
     * an Activity.
     */
    public static final int REQUEST_CODE_VERIFY = 0x1111;

    public VerifyDispatcher(Context context
            , @Nullable LifecycleOwner owner
            , @Nullable VerifyCallback callback) {
        // Only the application context is kept, so the dispatcher holds no reference to the
        // caller's Activity.
        this.context = context.getApplicationContext();
        this.owner = owner;
        this.callback = callback;
        // Registration is skipped for a null callback; handleResult applies the same null check
        // before unregistering.
        if (this.callback != null) {
            VerificationHelper.getInstance().register(owner, callback);
        }
    }

    /**
     * Created on the main looper, so every Runnable posted below runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public Context context;

    public LifecycleOwner owner;

    public VerifyCallback callback;

    public static Context getContext(VerifyDispatcher dispatcher) {
        return dispatcher.context;
    }

    private boolean handleResponse(String body) {
        // Stays false unless "error" is non-empty. optString returns "" for a missing key, and a
        // body that is not a JSON object (for example "[]") throws, is caught and also returns
        // false.
        boolean isVerify = false;
        try {
            JSONObject bodyJson = new JSONObject(body);
            String error = bodyJson.optString("error");
            if (!StringUtils3.isEmpty(error)) {
                isVerify = true;
                String errorDescription = bodyJson.optString("error_description");
                String verifyPath = bodyJson.optString("unlock_form_path");
                String ucode = bodyJson.optString("unlock_form_ucodename");
                String verifyPng = bodyJson.optString("verify_png_path");

                // A missing "version" defaults to 0, which takes the native screen. Version 2 with
                // an empty "verify_path" also falls back to the native screen.
                int version = bodyJson.optInt("version", 0);
                if (version >= 2) {
                    // 版本2采用webViewer 做二次认证
                    String verifyPathV2 = bodyJson.optString("verify_path");
                    if (!StringUtils3.isEmpty(verifyPathV2)) {
                        openVerifyPath(verifyPathV2);
                    } else {
                        showVerifyDialog(errorDescription, verifyPath, ucode, verifyPng);
                    }
                } else {
                    // 版本1使用原生验证码页面
                    showVerifyDialog(errorDescription, verifyPath, ucode, verifyPng);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isVerify;
    }

    private void openVerifyPath(final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                  WebViewerLauncher.openWebViewer(context, "", path);
            }
        });
    }

    /**
     * Returns the same flag as handleResponse. A body with no error releases the callback's
     * registration, so only a pending challenge keeps it registered.
     */
    public boolean handleResult(String body) {
        boolean result = handleResponse(body);
        if (!result) {
            if (callback != null) {
                VerificationHelper.getInstance().unregister(callback);
            }
        }
        return result;
    }

    private void showVerifyDialog(final String description, final  String path, String name, final String imgUrl) {
        // The intent and its four extras are built on the calling thread; only the launch is
        // deferred to the handler.
        final Intent intent = new Intent(context, VerifyCodeActivity.class);
        intent.putExtra("description", description);
        intent.putExtra("path", path);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("name", name);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty "verify_png_path" skips the screen and shows error_description as a
                // toast.
                if (!StringUtils3.isEmpty(imgUrl)) {
                    if (getContext( VerifyDispatcher.this) instanceof Activity) {
                        ((Activity)getContext(VerifyDispatcher.this)).startActivityForResult(intent, REQUEST_CODE_VERIFY);
                    } else {
                        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a
                        // non-Activity context such as the application.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext( VerifyDispatcher.this).startActivity(intent);
                    }
                } else {
                    ToastUtils2.showToast(getContext( VerifyDispatcher.this), description);
                }
            }
        });
    }
}
