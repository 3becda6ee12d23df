/*
 * Handles CLIENT_RES_RECENTLY by turning the payload into a Resource and opening it through
 * ResourceLauncher.openSilently. The original payload is echoed back with a "status" field holding
 * the launcher's return code. Blank payloads, unparsable JSON and payloads ResourceParser turns
 * into null produce no reply.
 */
package app.protocol.subscription;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.course.list.ResourceLauncher;
import app.course.list.ResourceParser;
import app.net.http2.QueryStrings;

import org.json.JSONObject;

/**
 * 最近使用
 */
@Protocol(name = "CLIENT_RES_RECENTLY")
public class RecentlyResProtocol extends BaseProtocol {

    /**
     * The application context, not the activity, is held and handed to the launcher.
     */
    public Context appContext;

    public RecentlyResProtocol(Activity activity, WebClient client){
        super(activity,client);
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void handle(String json){
        if(QueryStrings.isBlank(json)){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Resource resource = ResourceParser.toResource(jsonObject);
            if(resource != null){
                int openState = ResourceLauncher.openSilently(appContext, resource);
                // The payload is parsed again, so the reply carries every field the page sent plus
                // status; for example {"key":"a"} comes back as {"key":"a","status":<code>}.
                JSONObject obj = new JSONObject(json);
                obj.put("status", openState);
                sendResult(obj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
