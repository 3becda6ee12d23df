/*
 * Static helpers that open UserInfoActivity carrying "uid" and/or "puid" extras, either from a
 * Context or, for a result, from a Fragment.
 */
package app.user.detail;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.login.ui.UserInfoActivity;

public class UserInfoLauncher {

    public static void openUserInfo(Context context, String puid) {
        // Passes a null parent, so the "puid" extra is null.
        openUserInfoWithParent(context, puid, null);
    }

    /**
     * The puid argument goes into the "uid" extra and parentPuid into the "puid" extra.
     */
    public static void openUserInfoWithParent(Context context, String puid, String parentPuid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("puid", parentPuid);
        intent.putExtra("uid", puid);
        context.startActivity(intent);
    }

    /**
     * Puts the same extras as openUserInfoWithParent but takes them in uid, puid order.
     */
    public static void openUserInfoByIds(Context context, String uid, String puid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        context.startActivity(intent);
    }

    /**
     * Sets only "puid"; no "uid" extra is added.
     */
    public static void openUserInfoByPuid(Context context, String parentPuid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("puid", parentPuid);
        context.startActivity(intent);
    }

    /**
     * The result is delivered to this fragment's onActivityResult under requestCode.
     */
    public static void openUserInfoForResult(Fragment fragment, String parentPuid, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), UserInfoActivity.class);
        intent.putExtra("puid", parentPuid);
        fragment.startActivityForResult(intent, requestCode);
    }
}
