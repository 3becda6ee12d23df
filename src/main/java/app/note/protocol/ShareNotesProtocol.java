/*
 * Opens one user's shared-notes feed in ShareDynamicFragment. execute reads the user's puid, name
 * and sex from the JSON params and picks a screen title. openShareNotes then resolves the
 * displayed name and launches the fragment.
 */
package app.note.protocol;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.contacts.ContactManager;
import app.lifecycle.FragmentLauncher;
import app.note.detail2.ShareDynamicFragment;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

/**
 * 进入分享笔记动态界面
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_SHARENOTES")
public class ShareNotesProtocol extends BaseProtocol {

    public ShareNotesProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
    }

    private void openShareNotes(Activity context, String title, String puid, String userName, int sex) {
        Bundle args = new Bundle();
        if (TextUtils.isEmpty(puid)) return;
        args.putString("puid", puid);
        args.putInt("gender", sex);
        // The shown name comes from the contact manager, which gets the page's name as the
        // default.
        String aboutUserName = ContactManager.getInstance(context).getRemarkOrDefaultByPuid(puid, userName);
        args.putString("aboutUserName", aboutUserName);
        args.putString("tag", "note_topic");
        args.putString("title", title);
        FragmentLauncher.startFragment(context, ShareDynamicFragment.class, args, true);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) return;
        try {
            JSONObject object = new JSONObject(params);
            // optInt reads a missing or non-numeric puid as 0, which then travels on as the string
            // "0".
            int puid = object.optInt("puid");
            String userName = object.optString("realname");
            int gender = object.optInt("sex");
            String title;
            // The puid is compared as a string with the signed-in account's puid; a match picks
            // the own-notes title whatever the sex is.
            if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), puid + "")) {
                title = activity.getString(R.string.js_xuexitong_mynote);
            } else {
                // For other users, sex 0 (also the value for a missing key) and sex 1 pick the two
                // gender-specific titles, and any other number uses a third title.
                if (gender == 0) {
                    title = activity.getString(R.string.js_xuexitong_hernote);
                } else if (gender == 1) {
                    title = activity.getString(R.string.js_xuexitong_hisnote);
                } else {
                    title = activity.getString(R.string.js_xuexitong_himnote);
                }
            }
            openShareNotes(activity, title, puid + "", userName, gender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
