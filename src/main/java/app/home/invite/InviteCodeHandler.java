/*
 * Routes an InviteCodeResult to toasts, account changes and callback methods, choosing a branch by
 * the result value and, for result 0, by the error code. Most branches end with onComplete, so
 * callers can clear loading state there; results 5 and 6 skip onComplete, result 3 calls no
 * callback at all, and values outside 0 to 6 do nothing. The other methods act on data that those
 * callbacks hand out: starting the invitation validation screen, opening a web page in one of two
 * viewers, or opening the user info screen.
 */
package app.home.invite;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elnoren.mobile.login.ValidateCodeParams;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.home.InviteCodeResultData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.api.LogFileWriter;
import app.account.login.AccountEditor;
import app.invite.InviteCodeHelper;
import app.lifecycle.AppManager;
import app.widget.ToastUtils2;

/**
 * 统一处理邀请码结果
 */
public class InviteCodeHandler {
    /**
     * Receiver for handleResult outcomes; handleResult guards each call with a null check, so a
     * null callback skips all of them.
     */
    public interface InviteCodeCallback {
        void onInviteAccepted(InviteCodeResultData result);

        void onInviteSwitched(InviteCodeResultData result);

        void onInviteRejected(InviteCodeResultData result);

        void onInviteExpired(InviteCodeResultData result);

        void onValidateRequired(ValidateCodeParams params);

        void onComplete();
    }

    /**
     * Precondition: for results 1, 2 and 6, getData() must be non-null, since it is dereferenced
     * without a check.
     */
    public void handleResult(InviteCodeResult result, InviteCodeCallback callback) {
        Application app = AppManager.getInstance().getApp();
        int resultV = result.getResult();
        if (resultV == 0) {
            int errorCode = result.getErrorCode();
            // Error code -2 delivers the data to onInviteAccepted before onComplete, and shows no
            // toast.
            if (errorCode == -2) {
                if (callback != null) {
                    callback.onInviteAccepted(result.getData());
                    callback.onComplete();
                }
            } else if (errorCode == -3) {
                ToastUtils2.showToast(app, result.getErrorMsg());
                if (callback != null) {
                    callback.onComplete();
                }
                // The toast and onComplete have already run by this point; the logout happens
                // last, after a debug log entry is written.
                LogFileWriter.writeDebugLog("logout: 7");
                AccountManager.getInstance().logout();
            } else if (errorCode == -4) {
                ToastUtils2.showToast(app, result.getErrorMsg());
                if (callback != null) {
                    callback.onComplete();
                }
            } else {
                // Any other error code: a null message is replaced by an empty string before it is
                // shown.
                String msg = result.getErrorMsg();
                if (msg == null) msg = "";
                ToastUtils2.showToast(app, msg);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        } else if (resultV == 1) {
            // Result 1 stores the returned code's dwcode on the current account and toasts only
            // when a home config is present, but onComplete runs either way.
            InviteCode codeSav = result.getData().getHomeConfig();
            if (codeSav != null) {
                AccountManager.getInstance().updateAccount(new AccountEditor() {
                    @Override
                    public boolean edit(Account account) {
                        // The edit changes only the invite code field of the account.
                        account.setInvitecode(codeSav.getDwcode());
                        return true;
                    }
                });
                ToastUtils2.showToast(app, result.getMsg());
            }
            if (callback != null) {
                callback.onComplete();
            }
        } else if (resultV == 2) {
            InviteCode codeSav = result.getData().getHomeConfig();
            if (codeSav != null) {
                // Result 2 clears the held code by saving null, then makes the returned code
                // active, before notifying onInviteSwitched.
                InviteCodeHelper.saveHoldCode(null);
                InviteCodeManager.getInstance().setActiveCode(app, codeSav);
                ToastUtils2.showToast(app, result.getMsg());
            }
            if (callback != null) {
                callback.onInviteSwitched(result.getData());
                callback.onComplete();
            }
        } else if (resultV == 3) {
            // Result 3 exits the account and notifies no callback, not even onComplete.
            AccountManager.getInstance().exit();
        } else if (resultV == 4) {
            if (callback != null) {
                callback.onInviteRejected(result.getData());
                callback.onComplete();
            }
        } else if (resultV == 5) {
            if (callback != null) {
                // Result 5 calls onInviteExpired only; onComplete is not called.
                callback.onInviteExpired(result.getData());
            }
        } else if (resultV == 6) {
            InviteCodeResultData data = result.getData();
            // Result 6 forwards the validation params only when bizType is 1; any other biz type
            // produces no callback.
            if (data.getBizType() == 1) {
                if (callback != null) {
                    callback.onValidateRequired(result.getData().getParams());
                }
            }
        }
    }

    public void joinInviteAccount(Activity activity, InviteCodeResultData result, String dwcode) {
        Account account = new Account();
        // getNewfid() is turned into text by string concatenation; the new dxfid and school name
        // are copied as they are.
        account.setUid("" + result.getNewfid());
        account.setDxfid(result.getNewdxfid());
        account.setSchoolname(result.getNewfname());
        // The temporary Account, login id and dwcode are handed together to the validation screen.
        InviteCodeManager.getInstance().startValidInvitationActivity(activity, account, result.getLoginid(), dwcode);
    }

    public void openWebPage(Activity activity, InviteCodeResultData result) {
        // A null result does nothing. Toolbar type 2 selects WebAppCommonViewer and any other
        // value selects WebAppViewerActivity; the same type is also passed on as the client tool
        // setting.
        if (result != null) {
            int toolbarType = result.getToolbarType();
            Intent intent = new Intent();
            if (toolbarType == 2) {
                intent.setClass(activity, WebAppCommonViewer.class);
            } else {
                intent.setClass(activity, WebAppViewerActivity.class);
            }
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(toolbarType);
            params.setUrl(result.getUrl());
            params.setShowCloseBtnOnForwardPage(1);
            intent.putExtra("webViewerParams", params);
            activity.startActivity(intent);
            int abandonFlag = result.getAbandonFlag();
            // The calling activity finishes after starting the page only when abandonFlag is 1;
            // otherwise it stays below the new screen.
            if (abandonFlag == 1) {
                activity.finish();
            }
        }
    }

    public void openUserInfo(Activity activity, ValidateCodeParams validateCodeParams) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        // uid takes precedence and puid is sent only when uid is 0; when both are 0 neither extra
        // is added. Values are passed as strings.
        if (validateCodeParams.getUid() != 0) {
            intent.putExtra("uid", "" + validateCodeParams.getUid());
        } else if (validateCodeParams.getPuid() != 0) {
            intent.putExtra("puid", "" + validateCodeParams.getPuid());
        }
        activity.startActivity(intent);
    }
}
