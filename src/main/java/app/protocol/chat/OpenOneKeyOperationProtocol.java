/*
 * Launches the one-key operation screen from the page and reports its outcome back. The parameters
 * are parsed with JsonParser into a OneKeyOperationItem whose generic part is
 * OneKeyOptCreateGroupItem. The item is put in a bundle, and the screen is started from the host
 * fragment with request code REQUEST_ONEKEY. If that screen returns RESULT_OK with a non-blank
 * "msg" extra, the message is wrapped as a groupchat payload and the page's
 * CLIENT_OPEN_ONEKEYOPERATION handler is triggered with it.
 */
package app.protocol.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.group.bean.OneKeyOptCreateGroupItem;
import com.elnoren.mobile.group.ui.OneKeyOperationActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.bean.OneKeyOperationItem;
import com.fanzhou.loader.DataParser;
import com.fanzhou.ui.WebClient;

import json.JsonParser;

import java.lang.reflect.ParameterizedType;

//一键操作
@Protocol(name = "CLIENT_OPEN_ONEKEYOPERATION")
public class OpenOneKeyOperationProtocol extends BaseProtocol {

    public final static int REQUEST_ONEKEY = 0;

    public OpenOneKeyOperationProtocol(Activity activity, WebClient mWebView) {
        super(activity, mWebView);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params))
            return;
        // DataParser.type builds the parameterized type, so the parser knows which class fills the
        // item's generic part.
        ParameterizedType type = DataParser.type(OneKeyOperationItem.class, OneKeyOptCreateGroupItem.class);
        final OneKeyOperationItem oneKeyOperationItem = (OneKeyOperationItem) JsonParser.getInstance().fromJson(params, type);
        // A null parse result ends the call quietly, with no screen started.
        if (oneKeyOperationItem != null) {
            openOneKeyOperation(oneKeyOperationItem);
        }
    }

    private void openOneKeyOperation(OneKeyOperationItem oneKeyOperationItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("oneKeyOperationItem", oneKeyOperationItem);
        // REQUEST_ONEKEY is the code that onActivityResult below matches to recognise this
        // screen's reply.
        OneKeyOperationActivity.start(getFragment(), bundle, REQUEST_ONEKEY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ONEKEY) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String msg = bundle.getString("msg");
                    if (StringUtils3.isBlank(msg))
                        return;
                    // msg is inserted without quotes, so it must already be JSON text; for msg
                    // {"id":1} the payload is {"type":"groupchat","msg":{"id":1}}.
                    String param = "{\"type\":\"groupchat\",\"msg\":" + msg + "}";
                    triggerJs("CLIENT_OPEN_ONEKEYOPERATION", param);
                }
            }
        }
    }

    /**
     * Asks the user to confirm creating a small group and opens the one-key screen only when the
     * confirm button is pressed; the cancel button has no listener.
     */
    private void showCreateSmallGroupConfirm(final OneKeyOperationItem oneKeyOperationItem) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText("是否确认创建小组?");
        dialog.setConfirmButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openOneKeyOperation(oneKeyOperationItem);
            }
        }).setCancelButton("取消", null);
        dialog.show();
    }

    /**
     * Same confirm flow as the small-group dialog, with a prompt about creating a group chat.
     */
    private void showCreateGroupConfirm(final OneKeyOperationItem oneKeyOperationItem) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText("是否确认创建群聊?");
        dialog.setConfirmButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openOneKeyOperation(oneKeyOperationItem);
            }
        }).setCancelButton("取消", null);
        dialog.show();
    }
}
