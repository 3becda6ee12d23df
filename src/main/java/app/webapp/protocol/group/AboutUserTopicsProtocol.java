/*
 * Handles CLIENT_OPEN_ABOUTUSER_TOPICS by parsing a user's puid, realname and sex from JSON and
 * opening ShareDynamicFragment through FragmentLauncher. The title is chosen the same way as for
 * groups: the user's own account is checked first, then sex 0, 1 or any other value. handleCall
 * decides the title, and openUserTopics builds the argument Bundle. Exceptions from parsing or
 * launching are printed and swallowed.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.contacts.ContactManager;
import app.lifecycle.FragmentLauncher;
import app.note.detail2.ShareDynamicFragment;
import app.chat.mediapick.BaseProtocol;
import app.net.http2.QueryStrings;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_ABOUTUSER_TOPICS")
public class AboutUserTopicsProtocol extends BaseProtocol {
    public AboutUserTopicsProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    @Override
    public void handleCall(String params) {
        if (QueryStrings.isEmpty(params)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(params);
            int pid = jsonObject.optInt("puid");

            String realName = jsonObject.optString("realname");
            // 0 女   1 男   其他 未知
            int sex = jsonObject.optInt("sex");
            // 获取当前登录用户puid
            String puid = AccountManager.getInstance().getAccount().getPuid();
            String title;
            // A match with the logged-in puid wins over sex, so a user's own profile always gets
            // the "my topic" title. A missing sex key reads as 0 and picks the first gendered
            // title for anyone else.
            if (QueryStrings.isEqual(puid, pid + "")) {
                title = context.getString(R.string.js_xuexitong_myTopic);
            } else {
                if (sex == 0) {
                    title = context.getString(R.string.js_xuexitong_herTopic);
                } else if (sex == 1) {
                    title = context.getString(R.string.js_xuexitong_hisTopic);
                } else {
                    title = context.getString(R.string.js_xuexitong_taTopic);
                }
            }

            openUserTopics(activity, title, pid + "", realName, sex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUserTopics(Activity activity, String title, String puid, String realName, int sex) {
        // 话题列表
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(puid)) {
            return;
        }

        bundle.putString("puid", puid);
        // The fragment gets the sex code under the key "gender", not "sex".
        bundle.putInt("gender", sex);
        // The name stored here is whatever ContactManager returns for this puid and realName, not
        // necessarily realName itself.
        bundle.putString("aboutUserName", ContactManager.getInstance(activity).getRemarkOrDefaultByPuid(puid, realName));
        bundle.putString("tag", "note_topic");
        bundle.putString("title", title);
        FragmentLauncher.startFragment(activity, ShareDynamicFragment.class, bundle, true);
    }
}
