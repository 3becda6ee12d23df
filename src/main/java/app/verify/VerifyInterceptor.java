/*
 * A CloudManager response interceptor that runs the same error check as VerifyDispatcher on each
 * response it sees. For a JSON "error" it opens a web viewer (version 2 or more with
 * "verify_path"), the native VerifyCodeActivity, or a toast when there is no image path. UI work
 * goes through a main-looper Handler. The constructor registers the callback with
 * VerificationHelper, and intercept unregisters it whenever a response carries no error.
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
import app.network.interceptor.handler.CloudManager;
import e.g.u.f2.location.WebViewerLauncher;

import org.json.JSONObject;

import transport.ResponseChain;

public class VerifyInterceptor extends CloudManager {

    /**
     * Request code for startActivityForResult when the stored context is an Activity.
     */
    public static final int REQUEST_CODE_VERIFY = 0x1111;

    public VerifyInterceptor (Context context
            , @Nullable LifecycleOwner owner
            , @Nullable VerifyCallback callback){
        // Only the application context is stored, so no Activity reference is held.
        this.context = context.getApplicationContext();
        this.owner = owner;
        this.callback = callback;
        // Unlike VerifyDispatcher, registration happens even when callback is null.
        VerificationHelper.getInstance().register(owner, callback);
    }

    /**
     * Created on the main looper; openVerifyPath and showVerifyDialog post their UI work here.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public Context context;

    public LifecycleOwner owner;

    public VerifyCallback callback;

    public static Context getContext(VerifyInterceptor interceptor) {
        return interceptor.context;
    }

    private void openVerifyPath(final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                  WebViewerLauncher.openWebViewer(context, "", path);
            }
        });
    }

    @Override
    public void intercept(ResponseChain chain) {
        // The body is read as a string and checked. When it holds no error, the callback is
        // unregistered, including a null one. The boolean result is not used otherwise.
        if (!handleResponse(chain.response().bodyString())) {
            VerificationHelper.getInstance().unregister(callback);
        }
    }

    /**
     * Returns true only for a parsable JSON object whose "error" is non-empty. Missing keys read
     * as "", and parse failures are logged and return false.
     */
    private boolean handleResponse(String body) {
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

                // A missing "version" reads as 0 and takes the native path. Version 3 with an
                // empty "verify_path", for example, still ends at showVerifyDialog.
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
        }catch (Exception e){
            e.printStackTrace();
        }
        return isVerify;
    }

    /**
     * The path and name extras are passed unchanged to VerifyCodeActivity; the launch itself waits
     * for the main-thread Runnable.
     */
    private void showVerifyDialog(final String description, final String path, String name, final String imgUrl) {
        final Intent intent = new Intent(context, VerifyCodeActivity.class);
        intent.putExtra("description",description);
        intent.putExtra("path", path);
        intent.putExtra("imgUrl",imgUrl);
        intent.putExtra("name",name);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without an image path there is nothing to show, so only the description is
                // toasted.
                if(!StringUtils3.isEmpty(imgUrl)){
                    if(getContext( VerifyInterceptor.this) instanceof Activity){
                        ((Activity)getContext(VerifyInterceptor.this)).startActivityForResult(intent, REQUEST_CODE_VERIFY);
                    }else {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the stored application context
                        // is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext( VerifyInterceptor.this).startActivity(intent);
                    }
                }else {
                    ToastUtils2.showToast(getContext( VerifyInterceptor.this), description);
                }
            }
        });
    }

}
