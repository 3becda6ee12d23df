/*
 * Handles the CLIENT_OPEN_ABOUTUSER_GROUPS web call by parsing a JSON string that names a user. It
 * picks a screen title by first comparing that user with the logged-in account and then checking
 * the sex code. It then opens UserGroupListFragment inside FragmentContainerActivity with a new
 * Account describing the user. handleCall does the parsing and chooses the title, while
 * startAddedGroupsFragment only packs and starts the intent. Any exception during parsing or
 * launching is printed and the call ends with nothing opened.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;

import app.user.hisactives.UserGroupListFragment;
import app.chat.mediapick.BaseProtocol;
import app.net.http2.QueryStrings;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_ABOUTUSER_GROUPS")
public class AboutUserGroupsProtocol extends BaseProtocol {
    public AboutUserGroupsProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    @Override
    public void handleCall(String params) {
        if (QueryStrings.isEmpty(params)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(params);
            int addedGroupCount = 0;
            // optInt yields 0 when puid is missing or not numeric, so such a call describes user
            // "0".
            int pid = jsonObject.optInt("puid");
            String realName = jsonObject.optString("realname");
            // 0 女   1 男   其他 未知
            int sex = jsonObject.optInt("sex");

            // 获取当前登录用户puid
            String puid = AccountManager.getInstance().getAccount().getPuid();
            String title;
            // The int is turned back into text for the comparison. For example, a logged-in puid
            // "1024" and a JSON puid 1024 match and pick the "my groups" title whatever the sex
            // value is.
            if (QueryStrings.isEqual(puid, pid + "")) {
                title = context.getString(R.string.something_xuexitong_myAddedGroup);
            } else {
                // For another user, sex 0 and sex 1 pick the two gendered titles, and any other
                // value picks the neutral one. A missing sex key reads as 0.
                if (sex == 0) {
                    title = context.getString(R.string.something_xuexitong_herAddedGroup);
                } else if (sex == 1) {
                    title = context.getString(R.string.something_xuexitong_hisAddedGroup);
                } else {
                    title = context.getString(R.string.something_xuexitong_taAddedGroup);
                }
            }

            // Only puid, name and sex are set on this Account, and it is what the fragment
            // receives as "userInfo".
            Account account = new Account();
            account.setPuid(pid + "");
            account.setName(realName);
            account.setSex(sex);

            // addedGroupCount is always passed as 0 from this path.
            startAddedGroupsFragment(activity, addedGroupCount, title, account);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startAddedGroupsFragment(Activity activity, int addedGroupCount, String title, Account account) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", UserGroupListFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", account);
        bundle.putInt("addedGroupCount", addedGroupCount);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
