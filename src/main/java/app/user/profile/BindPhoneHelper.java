/*
 * Sends the user to the phone-binding screen, either directly or after a confirmation dialog
 * saying that binding is required before continuing.
 */
package app.user.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.study.account.AccountManager;

public class BindPhoneHelper {

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    public static String pendingPhone;
    public static int pendingState = STATE_UNKNOWN;

    public static void startBindPhone(Context context) {
        openPhoneEdit(context);
    }

    public static void openPhoneEdit(Context context) {
        Intent intent = new Intent(context, PersonEmailPhoneEditActivity.class);
        Bundle bundle = new Bundle();
        // The current account is passed as a Parcelable under userInfo, nested in a Bundle stored
        // as the args extra, which is where the edit screen has to read it.
        bundle.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    public static void showBindPhoneDialog(final Context context) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessageText("应国家法规对于账号实名的要求，进行下一步操作前，请先绑定手机。");
        // Cancel has no listener; confirm goes through startBindPhone to openPhoneEdit.
        dialog.setCancelButton("取消", null);
        dialog.setConfirmButton("去绑定", (dialog1, which) -> startBindPhone(context));
        dialog.show();
    }

}
