/*
 * Turns a web page's JSON into a Resource and opens it through ResourceLauncher, logging in first
 * where needed. Repeat calls that CommonUtils.isFastClick flags for this protocol name are
 * dropped, and any exception is caught and printed.
 */
package app.webapp.cloud;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.course.list.ResourceLauncher;
import app.course.list.ResourceParser;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

/**
 * 资源打开协议
 * 用于打开前端传过来的资源
 */
@Protocol(name = "CLIENT_OPEN_RES")
public class OpenResProtocol extends BaseProtocol {

    public OpenResProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public ResourceLauncher resourceOpener = new ResourceLauncher();
    @Override
    public void execute(String info) {
        if (CommonUtils.isFastClick(getProtocolName())){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(info);
            Resource res = ResourceParser.toResource(jsonObject);
            // The current WebView URL is attached as the referer, so the resource opens with the
            // page it came from.
            res.setReferer(webClient.getWebView().getUrl());
            resourceOpener.launchWithLogin(getHostFragment().getContext(), getHostFragment(), res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
