/*
 * Ensures a non-guest account has a name before continuing.
 */
package app.user.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.login.ui.CompleteUserNameActivity;
import com.elnoren.study.account.AccountManager;

import app.util2.CommonUtils2;

public class UserNameChecker {

    /**
     * Returns true when the account is a guest or already has a name. Otherwise it returns false
     * whether or not the screen opens, since a fast repeat click skips launching it. isForceInput
     * is forwarded in an args Bundle.
     */
    public static boolean requireCompleteUserName(Context context, boolean isForceInput) {
        if (!AccountManager.getInstance().isGuest() && CommonUtils2.isEmpty(AccountManager.getInstance().getAccount().getName())) {
            if (CommonUtils.isFastClick()) {
                return false;
            }
            Intent intent = new Intent(context, CompleteUserNameActivity.class);
            Bundle args = new Bundle();
            args.putBoolean("isForceInput", isForceInput);
            intent.putExtra("args", args);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

}
