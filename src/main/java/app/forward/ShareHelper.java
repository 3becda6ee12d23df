/*
 * Sends a web page or an image to QQ, QQ Zone, WeChat or WeChat Moments through the Umeng
 * ShareAction builder. Each share method sets the media and target platform and attaches a new
 * ShareListener before starting the share. The outcome arrives later through that listener. It
 * shows a toast for a QQ success and for any error, then reports the platform and a result code to
 * the caller's ShareCallback.
 */
package app.forward;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import app.net.http2.StringUtils3;

public class ShareHelper {

    public ShareHelper(Activity context) {
    }

    /**
     * 分享网页到QQ
     */
    public void shareWebToQq(Activity context, UMWeb umWeb, ShareCallback mShareCallback) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("跳转分享中...");
        // share() returns at once; the outcome arrives later through the ShareListener callbacks.
        new ShareAction(context).withMedia(umWeb)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(new ShareListener(context, mShareCallback))
                .share();
    }

    /**
     * 分享网页到QQ空间
     */
    public void shareWebToQzone(Activity context, UMWeb umWeb, ShareCallback mShareCallback) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("跳转分享中...");
        // Same flow as the QQ share; only the platform differs.
        new ShareAction(context).withMedia(umWeb)
                .setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(new ShareListener(context, mShareCallback))
                .share();
    }

    /**
     * 分享网页到微信
     */
    public void shareWebToWeixin(Activity context, UMWeb umWeb, ShareCallback mShareCallback) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("跳转分享中...");
        // The platform value here and below decides which app's share screen opens.
        new ShareAction(context).withMedia(umWeb)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new ShareListener(context, mShareCallback))
                .share();
    }

    /**
     * 分享网页到微信朋友圈
     */
    public void shareWebToWeixinCircle(Activity context, UMWeb umWeb, ShareCallback mShareCallback) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("跳转分享中...");
        new ShareAction(context).withMedia(umWeb)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(new ShareListener(context, mShareCallback))
                .share();
    }

    /**
     * 分享图片到QQ
     */
    public void shareImageToQq(Activity context, UMImage umImage, ShareCallback mShareCallback) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("跳转分享中...");
        // Image shares differ from web shares only in the media object passed to withMedia.
        new ShareAction(context).withMedia(umImage)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(new ShareListener(context, mShareCallback))
                .share();
    }

    /**
     * 分享图片到QQ空间
     */
    public void shareImageToQzone(Activity context, UMImage umImage, ShareCallback mShareCallback) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("跳转分享中...");
        new ShareAction(context).withMedia(umImage)
                .setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(new ShareListener(context, mShareCallback))
                .share();
    }

    /**
     * 分享图片到微信
     */
    public void shareImageToWeixin(Activity context, UMImage umImage, ShareCallback mShareCallback) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("跳转分享中...");
        new ShareAction(context).withMedia(umImage)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new ShareListener(context, mShareCallback))
                .share();
    }

    /**
     * 分享图片到微信朋友圈
     */
    public void shareImageToWeixinCircle(Activity context, UMImage umImage, ShareCallback mShareCallback) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("跳转分享中...");
        new ShareAction(context).withMedia(umImage)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(new ShareListener(context, mShareCallback))
                .share();
    }

    /**
     * result is -1 on success and 0 on either error or cancel, so callers cannot tell those two
     * apart.
     */
    public interface ShareCallback {
        void onShareResult(SHARE_MEDIA share_media, int result);
    }

    /**
     * Keeps the Activity so it can build toasts and read string resources when Umeng reports back.
     */
    public class ShareListener implements UMShareListener {

        public ShareCallback callback;
        public Activity activity;

        public ShareListener(Activity activity, ShareCallback callback) {
            this.callback = callback;
            this.activity = activity;
        }

        /**
         * Start of a share needs no handling; only the final outcome is reported.
         */
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (share_media != null) {
                // The success toast appears only for QQ, matched by the platform's string name;
                // other platforms succeed silently.
                if (StringUtils3.isEqual(share_media.toString(), "QQ")) {
                    Toast.makeText(activity, activity.getString(R.string.forward_message_share_success), Toast.LENGTH_SHORT).show();
                }
            }
            if (callback != null) {
                // -1 marks success to the caller; share_media may be null here and is passed
                // through as is.
                callback.onShareResult(share_media, -1);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Every error shows the failure toast whatever the platform, before the caller hears
            // of it.
            Toast.makeText(activity, activity.getString(R.string.forward_message_share_failed), Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onShareResult(share_media, 0);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (callback != null) {
                callback.onShareResult(share_media, 0);
            }
        }
    }


}
