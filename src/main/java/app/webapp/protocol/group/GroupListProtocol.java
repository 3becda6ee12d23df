/*
 * Handles CLIENT_OPEN_GROUPLIST by reading listType and showGroupPlaza from JSON and opening one
 * of three group screens. A listType of 1 opens a category list, 2 opens the group plaza web page,
 * and any other value opens GroupListActivity. openGroupList and openGroupPlaza only build and
 * start their intents. Nothing checks params before parsing, so empty or malformed params throw
 * inside the try and are only printed.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.GroupInSupermaketActivity;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.fanzhou.ui.WebClient;

import topic.body.GroupCategoryFragment;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_GROUPLIST")
public class GroupListProtocol extends BaseProtocol {
    public GroupListProtocol(Activity activity, WebClient webViewDelegate) {
        super(activity, webViewDelegate);
    }


    @Override
    public void handleCall(String params) {

        try {
            JSONObject jsonObject = new JSONObject(params);
            // Both keys default to 0, so a bare {} takes the last branch and opens
            // GroupListActivity with showGroupPlaza 0.
            int listType = jsonObject.optInt("listType", 0);
            int showGroupPlaza = jsonObject.optInt("showGroupPlaza", 0);
            if (listType == 1) {
                openGroupList();
            } else if (listType == 2) {
                // The plaza is a fixed web address shown with load type 1 and toolbar type 2. The
                // page's params play no part here beyond selecting this branch.
                WebViewerParams webViewerParams = new WebViewerParams();
                webViewerParams.setLoadType(1);
                webViewerParams.setTitle("小组");
                webViewerParams.setUrl("http://group.example/app/circle/market");
                webViewerParams.setToolbarType(2);
                openGroupPlaza(webViewerParams);
            } else {
                Intent intent = new Intent(context, GroupListActivity.class);
                intent.putExtra("showGroupPlaza", showGroupPlaza);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void openGroupPlaza(WebViewerParams webViewerParams) {
        Intent intent = new Intent(getActivity(), GroupInSupermaketActivity.class);
        Bundle bundleArgs = new Bundle();
        bundleArgs.putParcelable("webViewerParams", webViewerParams);
        intent.putExtras(bundleArgs);
        getActivity().startActivity(intent);
    }

    private void openGroupList() {
        // The category is built locally with the name "小组" and ispublic 0, and nothing from params
        // reaches it.
        GroupCate groupCate = new GroupCate();
        groupCate.setCateName("小组");
        groupCate.setIspublic(0);
        // Unlike the other two paths, the arguments go in as a nested Bundle under the "data"
        // extra, and the "class" extra names the fragment. The container must read them from
        // there.
        Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
        intent.putExtra("class", GroupCategoryFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTopBar", true);
        bundle.putSerializable("cate", groupCate);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

}
