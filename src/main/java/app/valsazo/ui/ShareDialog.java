/*
 * Shows a full-screen popup with four share targets, two for WeChat and two for QQ, plus close and
 * cancel controls. The constructor inflates the layout, sets up the PopupWindow, looks up the
 * controls and registers this object as their single click listener. Each share click builds a
 * WXShareBean from the current shareParams and turns it into a UMWeb link with a title,
 * description and thumbnail. That link is passed to ShareHelper for the chosen target. Close and
 * cancel both end in onDismiss, and show() must be called to display the window.
 */
package app.valsazo.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.forward.WXShareBean;
import com.elnoren.mobile.valsazo.RkShareParams;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import app.base.ResourceUtils;
import app.forward.ShareHelper;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

public class ShareDialog implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Created once in the constructor from the activity and used for every share target.
     */
    public ShareHelper shareHelper;

    public Activity activity;
    public PopupWindow popupWindow;

    public FrameLayout closeView;
    public TextView wxZoneView;
    public TextView wxFriendView;
    public TextView qqZoneView;

    public TextView qqFriendView;

    public TextView cancelView;

    /**
     * Read again on every share click, so the values present at click time are the ones shared.
     */
    public RkShareParams shareParams;

    public ShareDialog(Activity activity, RkShareParams shareParams) {
        this.activity = activity;
        this.shareParams = shareParams;
        shareHelper = new ShareHelper(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rk_share, null);
        // The window fills the screen and is focusable, so it takes input while shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popup_window);
        popupWindow.setOnDismissListener(this);
        // Views must be bound before listeners are attached, since bindClickListeners dereferences
        // every view field.
        bindViews(view);
        bindClickListeners();
    }


    private void bindViews(View view) {
        closeView = (FrameLayout) view.findViewById(R.id.close);
        wxZoneView = (TextView) view.findViewById(R.id.wx_zone);
        wxFriendView = (TextView) view.findViewById(R.id.wx_friend);
        qqZoneView = (TextView) view.findViewById(R.id.qq_zone);
        qqFriendView = (TextView) view.findViewById(R.id.qq_friend);
        cancelView = (TextView) view.findViewById(R.id.cancel);
    }

    private void cancel() {
        onDismiss();
    }

    private void close() {
        onDismiss();
    }

    /**
     * All four share methods follow the same steps and differ only in the ShareHelper call. A null
     * UMWeb, which buildWebMedia returns when the target URL is empty, shows an error toast and
     * nothing is sent.
     */
    private void shareQqFriend() {
        WXShareBean shareBean = buildShareBean(shareParams, false);
        UMWeb shareAction = buildWebMedia(shareBean);
        if (shareAction == null) {
            ToastUtils2.showToast(activity, R.string.cc_share_error);
            return;
        }
        shareHelper.shareWebToQq(activity, shareAction, null);
    }

    private void shareQqZone() {
        WXShareBean shareBean = buildShareBean(shareParams, false);
        UMWeb shareAction = buildWebMedia(shareBean);
        if (shareAction == null) {
            ToastUtils2.showToast(activity, R.string.cc_share_error);
            return;
        }
        shareHelper.shareWebToQzone(activity, shareAction, null);
    }

    private void shareWxFriend() {
        WXShareBean shareBean = buildShareBean(shareParams, false);
        UMWeb shareAction = buildWebMedia(shareBean);
        if (shareAction == null) {
            ToastUtils2.showToast(activity, R.string.cc_share_error);
            return;
        }
        shareHelper.shareWebToWeixin(activity, shareAction, null);
    }

    private void shareWxZone() {
        WXShareBean shareBean = buildShareBean(shareParams, false);
        UMWeb shareAction = buildWebMedia(shareBean);
        if (shareAction == null) {
            ToastUtils2.showToast(activity, R.string.cc_share_error);
            return;
        }
        shareHelper.shareWebToWeixinCircle(activity, shareAction, null);
    }

    private void bindClickListeners() {
        closeView.setOnClickListener(this);
        wxZoneView.setOnClickListener(this);
        wxFriendView.setOnClickListener(this);
        qqZoneView.setOnClickListener(this);
        qqFriendView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; a click whose id matches none of the six is ignored.
        int id = v.getId();
        if (id == R.id.close) {
            close();
        } else if (id == R.id.wx_zone) {
            shareWxZone();
        } else if (id == R.id.wx_friend) {
            shareWxFriend();
        } else if (id == R.id.qq_zone) {
            shareQqZone();
        } else if (id == R.id.qq_friend) {
            shareQqFriend();
        } else if (id == R.id.cancel) {
            cancel();
        }
    }


    /**
     * Called directly for close and cancel, and also registered as the window's own dismiss
     * listener.
     */
    @Override
    public void onDismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


    /**
     * Centers the popup, with closeView passed as the parent view.
     */
    public void show() {
        popupWindow.showAtLocation(closeView, Gravity.CENTER, 0, 0);
    }


    /**
     * Copies the title, content, cover and web URL into a fresh bean; every caller passes false
     * for isFriend.
     */
    private WXShareBean buildShareBean(RkShareParams shareParams, boolean isFriend) {
        WXShareBean shareBean = new WXShareBean();
        shareBean.setIsFrients(isFriend);
        shareBean.setTitleText(shareParams.getTitle());
        shareBean.setWithText(shareParams.getContent());
        shareBean.setWithMedia(shareParams.getCover());
        shareBean.setWithTargetUrl(shareParams.getWebUrl());
        return shareBean;
    }


    /**
     * Returns null when the bean or its target URL is empty; otherwise the URL goes through
     * ForwardHeader.appendAppId before being wrapped.
     */
    private UMWeb buildWebMedia(WXShareBean shareBean) {
        if (shareBean == null || StringUtils3.isEmpty(shareBean.getWithTargetUrl())) {
            return null;
        }
        String url = ForwardHeader.appendAppId(shareBean.getWithTargetUrl(), -1);
        UMWeb web = new UMWeb(url);
        if (!StringUtils3.isBlank(shareBean.getTitleText())) {
            web.setTitle(shareBean.getTitleText());
        }

        if (!StringUtils3.isBlank(shareBean.getWithText())) {
            web.setDescription(shareBean.getWithText());
        }

        if (shareBean.getWithMedia() != null) {
            if (shareBean.getWithMedia().toLowerCase().startsWith("http")) {
                web.setThumb(new UMImage(activity, shareBean.getWithMedia()));
            } else {
                int resId = ResourceUtils.getDrawableId(activity, shareBean.getWithMedia());
                // A zero id means the name matched no drawable, so ic_share_logo is tried instead;
                // if that is also zero, the link is sent with no thumbnail.
                if (resId == 0) {
                    resId = ResourceUtils.getDrawableId(activity, "ic_share_logo");
                }
                if (resId != 0) {
                    web.setThumb(new UMImage(activity, resId));
                }
            }
        } else {
            // When there is no cover, ic_share_logo is used directly.
            int resId = ResourceUtils.getDrawableId(activity, "ic_share_logo");
            if (resId != 0) {
                web.setThumb(new UMImage(activity, resId));
            }
        }
        return web;
    }

}
