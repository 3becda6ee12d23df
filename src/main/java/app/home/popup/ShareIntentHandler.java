/*
 * Turns the share link in a VIEW intent into an Activity launch, and routes the results of later
 * launches. handleViewAction checks the action, then handleShareLink reads shareMediaType from the
 * link's query and builds an intent for the matching screen. It starts that intent at once, or
 * stores it in pendingPopup when needsLogin reports that a login was started. onActivityResult
 * starts the stored intent after a successful REQUEST_CODE_RESULT, opens follow-up screens for
 * REQUEST_CODE_BORROWING and reports whether it recognised the request code. The constructor's
 * activity supplies the incoming intent and performs every launch.
 */
package app.home.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.main.ui.BorrowingInformationWebViewer;
import com.elnoren.mobile.main.ui.PersonalCenter;
import com.elnoren.mobile.rss.ui.ShareCallBackRssActivity;
import com.elnoren.mobile.weixin.WeiXinLoadingActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.bookstore.document.BookInfo;
import com.fanzhou.bookstore.ui.OpdsBookDetailActivity;
import com.fanzhou.scholarship.ui.BookDetailActivity;
import com.fanzhou.scholarship.ui.JournalDetailActivity;
import com.fanzhou.scholarship.ui.NewsPaperWebViewer;

import app.api.ApiUrls3;
import app.net.http2.StringUtils2;
import app.db.AppInfoDao;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ShareIntentHandler {
    public Activity activity;
    /**
     * Set only by type 0 links, and holds the same bundle put into that intent.
     */
    public Bundle pendingExtras = null;
    /**
     * The intent held back while a login runs. onActivityResult replays it later.
     */
    public ActivityResult pendingPopup = null;
    public static final int REQUEST_CODE_SHARE = 883;
    public static final int REQUEST_CODE_OPDS = 884;
    public static final int REQUEST_CODE_MYSHARE = 885;
    public static final int REQUEST_CODE_PERSONAL = 886;
    public static final int REQUEST_CODE_BOOK = 887;
    public static final int REQUEST_CODE_JOURNAL = 889;
    public static final int REQUEST_CODE_DETAIL = 991;
    public static final int REQUEST_CODE_NEWSPAPER = 992;
    public static final int REQUEST_CODE_LIVE_DETAIL = 993;
    public static final int REQUEST_CODE_WEIXIN = 996;
    public static final int REQUEST_CODE_BORROWING = 500;
    public static final int REQUEST_CODE_RESULT = 995;
    public static final int REQUEST_CODE_LOGIN = 1001;

    public ShareIntentHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * A missing action, or any action other than ACTION_VIEW, does nothing.
     */
    public void handleViewAction() {
        String action = activity.getIntent().getAction();
        if (!StringUtils2.isEmpty(action)) {
            if (action.equals(Intent.ACTION_VIEW)) {
                handleShareLink();
            }
        }
    }

    @SuppressLint("NewApi")
    private void handleShareLink() {
        // The whole parse runs inside one catch. A missing or non-numeric shareMediaType (parseInt
        // throws), a missing languageType or a missing json parameter ends the method without
        // launching anything.
        try {
            if (activity == null) {
                return;
            }
            if (activity.getIntent().getData() == null) {
                return;
            }
            Intent intent = null;
            Uri uri = activity.getIntent().getData();
            String shareMediaType = uri.getQueryParameter("shareMediaType");
            String source = uri.getQueryParameter("source");
            // For example, shareMediaType=4 picks the newspaper branch. A value with no branch,
            // such as 5, leaves intent null, and nothing starts.
            int type = Integer.parseInt(shareMediaType);
            // Types 1 and 4 both open ShareCallBackRssActivity, which tells them apart by the type
            // extra, 5 or 2.
            if (type == 1) {
                //RSS
                String cataId = uri.getQueryParameter("");
                intent = new Intent();
                intent.putExtra("", cataId);
                intent.putExtra("type", 5);
                String siteId = uri.getQueryParameter("siteID");
                intent.putExtra("", siteId);
                String channelId = uri.getQueryParameter("cataId");
                intent.putExtra("cataId", channelId);
                intent.putExtra("source", source);
                intent.setClass(activity, ShareCallBackRssActivity.class);
            } else if (type == 4) {
                //报纸
                String cataId = uri.getQueryParameter("");
                intent = new Intent();
                intent.putExtra("", cataId);
                intent.putExtra("type", 2);
                String siteId = uri.getQueryParameter("dxid");
                intent.putExtra("", siteId);
                intent.putExtra("source", source);
                intent.setClass(activity, ShareCallBackRssActivity.class);
            } else if (type == 0) {
                //图书
                String cataId = uri.getQueryParameter("");
                String dxNumber = uri.getQueryParameter("dxNumber");
                String languageType = uri.getQueryParameter("languageType");
                Bundle bundle = new Bundle();
                bundle.putCharSequence(BookDetailActivity.EXTRA_ID, cataId);
                bundle.putCharSequence(BookDetailActivity.EXTRA_DX_NUMBER, dxNumber);
                // Only a languageType of "0" marks the book as Chinese; any other value gives
                // false.
                bundle.putBoolean(BookDetailActivity.EXTRA_IS_CHINESE, languageType.equals("0"));
                // Books open a loading screen with loading type 1 instead of BookDetailActivity,
                // and the book extras are passed along.
                bundle.putInt("_key_WeiXinLoading_type", 1);
                pendingExtras = bundle;
                intent = new Intent();
                intent.putExtras(pendingExtras);
                intent.setClass(activity, WeiXinLoadingActivity.class);
            } else if (type == 2) {
                //期刊
                String cataId = uri.getQueryParameter("");
                String dxNumber = uri.getQueryParameter("dxNumber");
                String languageType = uri.getQueryParameter("languageType");
                Bundle bundle = new Bundle();
                bundle.putCharSequence(JournalDetailActivity.EXTRA_ID, cataId);
                bundle.putCharSequence(JournalDetailActivity.EXTRA_DX_NUMBER, dxNumber);
                bundle.putBoolean("JournalDetailActivity_lanuage_chinese", languageType.equals("0"));
                bundle.putInt(JournalDetailActivity.EXTRA_TYPE, 3);
                intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(activity, JournalDetailActivity.class);
            } else if (type == 3) {
                String json = null;
                try {
                    // URLDecoder turns + into spaces as well as decoding % escapes.
                    json = URLDecoder.decode(uri.getQueryParameter("json"), "utf-8");
                    // the parameter may arrive encoded twice
                    if (json.startsWith("%")) {
                        json = URLDecoder.decode(json, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A decode that yields an empty string leaves intent null.
                if (json != null && !json.isEmpty()) {
                    BookInfo bookInfo = BookInfo.getObjectByJson(json);
                    intent = new Intent(activity, OpdsBookDetailActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("bookInfo", bookInfo);
                }
            } else if (type == 6) {
                String dxNumber = uri.getQueryParameter("dxNumber");
                String articleId = uri.getQueryParameter("");
                // dxNumber and the article id are passed to the URL format in that order.
                String url = String.format(ApiUrls3.NEWSPAPER_ARTICLE_URL, dxNumber, articleId);
                intent = new Intent(activity, NewsPaperWebViewer.class);
                intent.putExtra("jsonurl", url);
                intent.putExtra("dxid", dxNumber);
            }

            if (intent != null) {
                // When a login has been started, the intent waits in pendingPopup with
                // REQUEST_CODE_LOGIN as its request code. Otherwise it starts now with the same
                // code and slide-in animation.
                if (needsLogin(type)) {
                    pendingPopup = new ActivityResult(intent, R.anim.slide_in_bottom, R.anim.hold);
                    pendingPopup.setState(REQUEST_CODE_LOGIN);
                } else {
                    activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
                    // This must follow the start call, because overridePendingTransition applies
                    // to the transition just requested.
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only types 0, 2, 4 and 6 can require a login; every other type returns false at once.
     */
    private boolean needsLogin(int type) {
        if (type != 0
                && type != 2
                && type != 6
                && type != 4) {
            return false;
        }
        // A type 4 link skips the login when the newspaper app record exists and its needLogin is
        // not 1. A missing record falls through to the login check.
        if (type == 4) {
            AppInfoDao appInfoDao = AppInfoDao.getInstance(activity.getApplicationContext(), "");
            AppInfo app = appInfoDao.getByAppId(activity.getString(R.string.site_id_my_newspaper));
            if (app != null && app.getNeedLogin() != 1) {
                return false;
            }
        }

        // A saved account triggers autoLogin, otherwise the login screen starts. Either way true
        // is returned, so the caller defers its intent instead of starting it.
        if (!AccountManager.getInstance().isLoggedIn(1)) {
            if (AccountManager.getInstance().hasSavedAccount()) {
                AccountManager.getInstance().autoLogin(1);
            } else {
                AccountManager.getInstance().startLogin();
            }
            return true;
        }
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for the three handled codes even when nothing is launched. It returns false
        // for any other code, so the caller can handle that code itself.
        boolean success = true;
        if (requestCode == REQUEST_CODE_BORROWING) {
            // Result 1 opens the borrowing web page with the url and title copied from data.
            // Result 2 opens PersonalCenter with the pcInfo list. Other results do nothing.
            if (resultCode == 1) {
                Intent intent = new Intent(activity, BorrowingInformationWebViewer.class);
                intent.putExtra("url", data.getStringExtra("url"));
                intent.putExtra("title", data.getStringExtra("title"));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
            } else if (resultCode == 2) {
                Intent intent = new Intent(activity, PersonalCenter.class);
                intent.putExtra("pcInfo", data.getParcelableArrayListExtra("pcInfo"));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
            }
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            // consumed without further action
        } else if (requestCode == REQUEST_CODE_RESULT) {
            if (pendingPopup != null && resultCode == Activity.RESULT_OK) {
                int state = pendingPopup.getState();
                // Integer.MIN_VALUE marks "no request code". In that case the stored intent starts
                // without expecting a result.
                if (state != Integer.MIN_VALUE) {
                    activity.startActivityForResult(pendingPopup.getIntent(), state);
                } else {
                    activity.startActivity(pendingPopup.getIntent());
                }
            }
        } else {
            success = false;
        }
        return success;
    }
}
