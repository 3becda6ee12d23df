/*
 * Controls a floating PPT window shown by screen casting. execute reads enabled, url and show from
 * the message, substitutes the host page URL when url is blank, and saves the URL through
 * ClassCastScreenManager before acting. With enabled at 1, show 0 closes the window through
 * PptCastHelper and show 1 opens it if overlay drawing is allowed, otherwise asks for that
 * permission. The fields keep the last parsed values and are read inside the runnable.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import app.util2.OverlayPermission;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import app.study.misavio.PptCastHelper;

import org.json.JSONObject;

/**
 * 使用投屏的方式开启ppt悬浮窗口
 */
@Protocol(name = "CLIENT_WEB_PPTLIFECYCLE")
public class PptLifecycle extends BaseProtocol {

    public int enabled;
    public String url;
    public int showMode;

    public PptLifecycle(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String msg) {
        if (StringUtils3.isEmpty(msg))
            return;

        try {
            JSONObject jsonObject = new JSONObject(msg);
            enabled = jsonObject.optInt("enabled");
            url = jsonObject.optString("url");
            // show defaults to 0, so a message with enabled 1 and no show closes the window.
            showMode = jsonObject.optInt("show",0);
            if (StringUtils3.isBlank(url)) {
                url = params.getUrl();
            }
            // 先将ppt界面地址保存下来
            ClassCastScreenManager.getInstance().saveScreenUrl(hostActivity, url);
            // When enabled is not 1, only the URL is saved.
            if (enabled == 1) {//打开
                if (showMode == 0) {   //关闭
                    PptCastHelper.getInstance().close();
                } else {
                    // The check and open are wrapped in a ThrowingRunnable passed to
                    // SafeRunner.runSafely, so they may throw checked Throwables.
                    SafeRunner.runSafely(new ThrowingRunnable() {
                        @Override
                        public void run() throws Throwable{
                            if (showMode == 1) {  //打开
                                // Without permission only the request is made and no window opens;
                                // the page must send the command again afterwards.
                                if (OverlayPermission.canDrawOverlays(hostActivity)) {
                                    // Reloads the URL saved above and falls back to the page URL
                                    // if it comes back blank.
                                    url = ClassCastScreenManager.getInstance().loadScreenUrl(hostActivity);
                                    if (StringUtils3.isBlank(url)) {
                                        url = params.getUrl();
                                    }
                                    PptCastHelper.getInstance().open(hostActivity, url, enabled);
                                } else {
                                    OverlayPermission.requestOverlayPermission(hostActivity);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
