/*
 * Handles CLIENT_SHOW_MENU. parseMenu turns the "menu" array in the call's JSON into LearnCommMenu
 * items in menuList. When at least one item was built, showMenu opens a LearnCommMenuPopup, and
 * picking an option sends {"operateType": ...} through sendResult.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;

import com.elnoren.mobile.group.bean.LearnCommMenu;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.peltemex.LearnCommMenuPopup;
import app.net.http2.StringUtils3;
import app.chat.mediapick.BaseProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹出菜单，回传选中项的operateType
 */
@Protocol(name = "CLIENT_SHOW_MENU")
public class ShowMenuProtocol extends BaseProtocol {
    /**
     * Reused across calls and cleared at the start of each parse, so a new menu replaces the
     * previous one.
     */
    public List<Parcelable> menuList = new ArrayList<>();

    public ShowMenuProtocol(Activity activity, WebClient wc) {
        super(activity, wc);
    }

    private void parseMenu(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }

        try {
            if (menuList != null && menuList.size() > 0) {
                menuList.clear();
            }
            JSONObject data = new JSONObject(json);
            JSONArray menuData = data.optJSONArray("menu");
            // Entries that are not JSON objects are skipped, and a missing showName, operateType
            // or logoUrl becomes "". For example, [{"showName":"A","operateType":"x"}, 5] builds
            // one item with an empty logoUrl.
            if (menuData != null && menuData.length() > 0) {
                for (int i = 0; i < menuData.length(); i++) {
                    JSONObject menuJson = menuData.optJSONObject(i);
                    if (menuJson != null) {
                        LearnCommMenu menu = new LearnCommMenu();
                        menu.setShowName(menuJson.optString("showName", ""));
                        menu.setOperateType(menuJson.optString("operateType", ""));
                        menu.setLogoUrl(menuJson.optString("logoUrl", ""));
                        menuList.add(menu);
                    }
                }
            }
            // An absent or empty array, or one with no object entries, shows no popup and sends
            // nothing.
            if (menuList != null && menuList.size() > 0) {
                showMenu(menuList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showMenu(List<Parcelable> menuList) {

        LearnCommMenuPopup learnCommMenuPopup = new LearnCommMenuPopup();
        learnCommMenuPopup.showOptions(activity, menuList);
        // The popup is anchored to the window's currently focused view.
        View decorView = getActivity().getWindow().getCurrentFocus();
        learnCommMenuPopup.show(decorView);

        // Despite the setter's name, this listener receives the selection. Picking an option sends
        // its operateType, while cancelling sends nothing.
        learnCommMenuPopup.setCancelListener(new LearnCommMenuPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(Parcelable option) {
                try {
                    // Only LearnCommMenu options produce a reply.
                    if (option instanceof LearnCommMenu){
                        LearnCommMenu learnCommMenu = (LearnCommMenu) option;
                        JSONObject json = new JSONObject();
                        json.put("operateType", learnCommMenu.getOperateType());
                        sendResult(json.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void handleCall(String params) {
        parseMenu(params);
    }

}
