/*
 * Turns a server error reply that asks for a captcha into UI. The JSON string is parsed inside
 * SafeRunner.runSafely. showVerifyCode then either opens VerifyCodeActivity with the form details
 * or shows the error description as a toast.
 */
package app.misavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.misavio.aphone.ui.VerifyCodeActivity;

import app.net.http2.QueryStrings;
import app.widget.ToastUtils2;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;

import org.json.JSONObject;

/**
 * 验证码视窗启动器
 */
public class VerifyCodeLauncher {
    /**
     * Passed to startActivityForResult, so the result that comes back from the captcha screen is
     * tagged with it.
     */
    public static final int REQUEST_VERIFY_CODE = 26744;

    public static void launch(final Context context, String json) {
        launchAsync(context, json, false);
    }

    public static void launchAsync(final Context context, final String json, final boolean isForResult) {
        // A malformed string makes new JSONObject throw inside run(), which hands the failure to
        // SafeRunner.runSafely instead of the caller.
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                JSONObject o = new JSONObject(json);
                showVerifyCode(context, o, isForResult);
            }
        });
    }

    public static void showVerifyCode(Context context, JSONObject json, boolean isForResult) {
        String erro = json.optString("error");
        // A reply without an error key does nothing at all.
        if (!QueryStrings.isEmpty(erro)) {
            String erro_description = json.optString("error_description");
            String unlock_form_path = json.optString("unlock_form_path");// 验证码提交的地址
            String unlock_form_ucodename = json.optString("unlock_form_ucodename");// 返回验证码内容的name
            String verify_png_path = json.optString("verify_png_path");// 验证码图片的地址
            Intent intent = new Intent(context,
                    VerifyCodeActivity.class);
            intent.putExtra("description", erro_description);
            intent.putExtra("path", unlock_form_path);
            intent.putExtra("imgUrl", verify_png_path);
            intent.putExtra("name", unlock_form_ucodename);
            // With no image path there is no captcha to show, so only the description is
            // displayed.
            if (!QueryStrings.isEmpty(verify_png_path)) {
                // Only an Activity can start for a result. Any other context gets
                // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from outside an
                // Activity, and isForResult is then ignored.
                if (context instanceof Activity) {
                    if (isForResult) {
                        ((Activity) context).startActivityForResult(intent, REQUEST_VERIFY_CODE);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                ToastUtils2.showToast(context,
                        erro_description);
            }
        }
    }
}
