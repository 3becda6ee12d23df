/*
 * Static helpers that each open one screen or outside app from a user's profile, turning profile
 * fields and caller values into intent extras. Arguments travel either as top-level extras or
 * inside a Bundle stored under "args". Screens started through a fragment with a request code
 * return their result to that fragment. The class keeps no state beyond two constants.
 */
package app.user.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.login.ui.FreezePersonActivity;
import com.elnoren.mobile.login.ui.UserRemarkActivity;
import com.elnoren.mobile.login.ui.UserUnitsActivity;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;

import app.attachment.AttachmentHelper;
import app.forward.AttachmentFactory;
import e.g.u.v0.topicutil.PhotoUrlUtils;
import app.user.hisactives.MailIntents;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserNavigator {

    public static final int DEFAULT_SIZE = 180;
    /**
     * Width and height appended to avatar URLs that are not rewritten by PhotoUrlUtils.
     */
    public static final int IMAGE_SIZE = 1024;

    /**
     * 查看用户单位信息
     */
    public static void openUserUnits(Activity activity,
                                     ArrayList<UserUnitItem> unitList,
                                     HashMap<String, List<UserUnitClass>> classList) {

        Intent intent = new Intent(activity, UserUnitsActivity.class);
        // Both collections are stored as serializable extras under unitList and classList.
        intent.putExtra("unitList", unitList);
        intent.putExtra("classList", classList);

        activity.startActivity(intent);
    }

    public static void openAvatarViewer(Activity activity, UserProfile user) {

        String avatarUrl;
        // Avatars on photo.elnoren.com get their URL rewritten by PhotoUrlUtils; any other host
        // has a width and height appended instead.
        if (user.getPic().contains("photo.elnoren.com")) {
            avatarUrl = PhotoUrlUtils.fixPhotoUrl(user.getPic());
        } else {
            // The size pair is appended after a "?" (or "&" when the URL has a query already).
            // Example: "…/a.jpg" becomes "…/a.jpg?w=1024&h=1024".
            avatarUrl = user.getPic() + (user.getPic().contains("?") ? "&" : "?") + "w=" + IMAGE_SIZE + "&h=" + IMAGE_SIZE;
        }

        // The URL goes into a nested Bundle under "args" as "imageUrl" rather than as a top-level
        // extra.
        Intent intent = new Intent(activity, UserAvatarViewerActivity.class);
        Bundle args = new Bundle();
        intent.putExtra("args", args);
        args.putString("imageUrl", avatarUrl);
        activity.startActivity(intent);
    }

    public static void openNoticeEditor(Fragment fragment, SelPersonInfo selPersonInfo) {

        // Opens the editor with the given person preselected and canChangeReceiver set to true.
        Intent intent = new Intent(fragment.getActivity(), CreateNoticeEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("canChangeReceiver", true);
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }

    public static void sendEmail(Activity activity, String email) {

        // Only the recipient is set here; if starting the activity throws, for example when no app
        // handles the intent, the stack trace is printed and nothing is shown to the user.
        Intent data = MailIntents.createEmailIntent(activity);
        data.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        try {
            activity.startActivity(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openFreezePerson(Fragment fragment, UserProfile user, int reqCode) {
        Intent intent = new Intent(fragment.getActivity(), FreezePersonActivity.class);
        Bundle args = new Bundle();
        // uid and puid travel inside an "args" Bundle, and the fragment's startActivityForResult
        // delivers the result to that fragment under reqCode.
        args.putString("uid", user.getUid());
        args.putString("puid", user.getPuid());
        intent.putExtra("args", args);
        fragment.startActivityForResult(intent, reqCode);
    }

    public static void openChatFromProfile(Context context, UserProfile profile) {

        Intent intent = new Intent();
        // The profile uid serves as the chat user name, with nick and picture passed for display;
        // ChattingActivity starts from this intent.
        intent.putExtra("imUsername", profile.getUid());
        intent.putExtra("showUsername", profile.getNick());
        intent.putExtra("avatarUrl", profile.getPic());

        ChattingActivity.startFromIntent(context, intent);

    }

    public static void dialNumber(Activity activity, String phoneNumber) {

        // ACTION_DIAL opens the dialer with the number filled in and does not place the call; e.g.
        // "123" becomes the URI "tel:123".
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(callIntent);

    }

    public static void forwardProfile(Activity activity, UserProfile profile) {
        // The profile is converted to forward info and wrapped in a SourceData with source type 20
        // before forwarding.
        UserForwordInfo forwordInfo = AttachmentHelper.toForwardInfo(profile);

        // 构建转发对象
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(20);
        sourceData.setUserForwordInfo(forwordInfo);
        // 跳转到转发
        AttachmentFactory.forward(activity, sourceData);

    }

    public static void openUserRemark(Fragment fragment, UserProfile userInfo, String friendsMark, boolean isMyAttent, int reqCode) {

        Intent intent = new Intent(fragment.getActivity(), UserRemarkActivity.class);
        Bundle args = new Bundle();
        // The profile is passed whole as a Serializable with the current remark and follow state;
        // the result returns to the fragment under reqCode.
        args.putSerializable("userInfo", userInfo);
        args.putString("friendMark", friendsMark);
        args.putBoolean("isMyAttent", isMyAttent);
        intent.putExtra("args", args);
        fragment.startActivityForResult(intent, reqCode);
    }

    public static void openGroupReport(Activity activity, String type, int reportObj, String sourceContent) {

        Intent intent = new Intent(activity, GroupReportActivity.class);
        // The reporter's uid and puid come from the signed-in account, not from the reported user;
        // reportObj is widened to a long under "sourceId", and sourceContent is added only when
        // not blank.
        AccountManager accountManager = AccountManager.getInstance();
        Bundle args = new Bundle();
        args.putString("uid", accountManager.getAccount().getUid());
        args.putString("puid", accountManager.getAccount().getPuid());
        args.putString("type", type);
        args.putLong("sourceId", reportObj);
        if (!CommonUtils2.isBlank(sourceContent)) {
            args.putString("sourceContent", sourceContent);
        }
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }

    public static void openValidateFriend(Activity activity, UserProfile user, boolean isMyFriend, int reqCode) {
        // The last argument is the inverse of isMyFriend, so it is true when the user is not yet a
        // friend.
        ValidateFriendActivity.startByFriendIdAndPid(activity, reqCode, user.getUid(), user.getPuid(), !isMyFriend);
    }
}
