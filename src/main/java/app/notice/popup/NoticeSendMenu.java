/*
 * A full-screen popup menu of notice sending channels (email, SMS, voice call, app, WeChat-style
 * "wx") that hides or reveals each channel from a server permission reply. The constructor
 * inflates the layout, routes every button click through onClick, and starts loadSendAuth at once,
 * so the request runs while the caller is still setting up and showing the window. The reply
 * arrives through LiveData and changes button and divider visibility on the views already
 * inflated. Clicks reach the caller only through the optional NoticeMenuListener, and the popup is
 * dismissed before each callback.
 */
package app.notice.popup;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.network.ApiClients;
import app.network.Resource2;
import app.contacts.select2.NoticeApi;
import app.util2.SharedPrefs;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;

/**
 * 通知编辑菜单,公告发布时候使用弹层
 *
 */
public class NoticeSendMenu extends PopupWindow implements View.OnClickListener {
    public Context context;
    /**
     * testBtn gets no click listener here; loadSendAuth makes it visible when the server reports
     * every channel flag as 0.
     */
    public TextView emailBtn, smsBtn, callBtn, appBtn,wxBtn, cancelBtn,testBtn;
    public View contentView;
    /**
     * Each divider is toggled together with its button; wxBtn has no divider.
     */
    public View emailDivider, smsDivider, callDivider, appDivider;
    /**
     * Read at click time, so setListener may be called after construction; while null, clicks only
     * dismiss the popup.
     */
    public NoticeMenuListener listener;

    public interface NoticeMenuListener {
        void onEmailClick();

        void onSmsClick();

        void onCallClick();
        void onWxClick();

        void onAppClick();

        void onCancel();
    }

    /**
     * The context must also be a LifecycleOwner, because loadSendAuth casts it to observe the
     * reply; other contexts fail with a ClassCastException during construction.
     */
    public NoticeSendMenu(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.create_notify_menu, null);
        emailBtn = (TextView) contentView.findViewById(R.id.btn_save_email);
        smsBtn = (TextView) contentView.findViewById(R.id.btnSave);
        callBtn = (TextView) contentView.findViewById(R.id.btnSave_call);
        appBtn = (TextView) contentView.findViewById(R.id.btnSave_app);
        wxBtn = (TextView) contentView.findViewById(R.id.btnSave_wx);
        cancelBtn = (TextView) contentView.findViewById(R.id.btnCancel);
        testBtn = (TextView) contentView.findViewById(R.id.tv_test);

        emailDivider = contentView.findViewById(R.id.divider_email);
        smsDivider = contentView.findViewById(R.id.divider_sms);
        callDivider = contentView.findViewById(R.id.divider_call);
        appDivider = contentView.findViewById(R.id.divider_app);


        emailBtn.setOnClickListener(this);
        smsBtn.setOnClickListener(this);
        callBtn.setOnClickListener(this);
        appBtn.setOnClickListener(this);
        wxBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // The content view fills the screen, so a tap that misses every button lands here and
        // closes the menu.
        contentView.setOnClickListener(this);
        loadSendAuth();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable plus outside-touchable with a transparent background lets the popup take focus
        // and close on outside touches while the screen beneath stays visible.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(
                context.getResources().getColor(android.R.color.transparent));
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
    }

    /**
     * Every matched branch calls dismiss() before its callback, so the listener always sees the
     * menu already closed; views not matched below are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(emailBtn)) {
            dismiss();
            if (null != listener) {
                listener.onEmailClick();
            }
        } else if (v.equals(smsBtn)) {
            dismiss();
            if (null != listener) {
                listener.onSmsClick();
            }
        } else if (v.equals(cancelBtn)) {
            dismiss();
            if (null != listener) {
                listener.onCancel();
            }
        }else if (v.equals(callBtn)) {
            dismiss();
            if (null != listener) {
                listener.onCallClick();
            }
        }else if (v.equals(appBtn)) {
            dismiss();
            if (null != listener) {
                listener.onAppClick();
            }
        }else if (v.equals(wxBtn)) {
            dismiss();
            if (null != listener) {
                listener.onWxClick();
            }
        }else if (v.equals(contentView)) {
            dismiss();
        }
    }


    /**
     * Reads the stored ds and notice id, asks the notice service which send channels the current
     * account may use, and applies the answer to the buttons when the LiveData emits.
     */
    private void loadSendAuth() {
        String ds = SharedPrefs.get(context, "ds", null);
        // noticeId is passed to the request as read, null included, when nothing is stored.
        String noticeId = SharedPrefs.get(context, "noticeId_s", null);
        // With no network or when AccountManager.getInstance().isGuest() holds, no request is made and the buttons
        // keep their layout visibility.
        if (!CommonUtils2.isNetworkConnected(context)) {
            ToastUtils2.showNoNetwork(context);
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLoginIfNeeded();
            return;
        }
        //如果 ds 不为空，则type传 14，否则传null
        String type = null;
        // TextUtils.isEmpty treats null and "" alike, so type stays null in both cases.
        if (!TextUtils.isEmpty(ds)) {
            type = "14";
        }
        NoticeApi noticeApi = ApiClients.createInterceptedRequest("https://notice.example/").create(NoticeApi.class);
        LiveData<Resource2<TData<NoticeSendAuthInfo>>> resourceLiveData = noticeApi.getNoticeSendAuth(AccountManager.getInstance().getCurrentAccount().getPuid(), type,noticeId);
        // The observer is bound to the context's lifecycle, so the reply is dropped once that
        // owner is destroyed.
        resourceLiveData.observe((LifecycleOwner) context, new Observer<Resource2<TData<NoticeSendAuthInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeSendAuthInfo>> tDataResource) {
                // A success with no body returns silently and leaves the buttons unchanged.
                if (tDataResource.isSuccess()) {
                    if (tDataResource.data == null) {
                        return;
                    }
                    TData<NoticeSendAuthInfo> tData = tDataResource.data;
                    // Only a result of 1 is treated as granted; any other result shows the
                    // server's error message as a toast.
                    if (tData != null && tData.getResult() == 1) {
                        NoticeSendAuthInfo sendAuthInfo = tData.getData();

                        // A flag of exactly 1 reveals the button and its divider; any other value
                        // leaves whatever visibility the layout gave them.
                        if (sendAuthInfo.getShowEmailRemindSet() == 1) {
                            emailBtn.setVisibility(View.VISIBLE);
                            emailDivider.setVisibility(View.VISIBLE);
                        }
                        if (sendAuthInfo.getShowSmsRemindSet() == 1) {
                            smsBtn.setVisibility(View.VISIBLE);
                            smsDivider.setVisibility(View.VISIBLE);
                        }
                        if (sendAuthInfo.getShowVoiceRemindSet() == 1) {
                            callBtn.setVisibility(View.VISIBLE);
                            callDivider.setVisibility(View.VISIBLE);
                        }
                        if (sendAuthInfo.getShowAppRemindSet() == 1) {
                            appBtn.setVisibility(View.VISIBLE);
                            appDivider.setVisibility(View.VISIBLE);
                        }
                        if (sendAuthInfo.getShowWxRemindSet() == 1) {
                            wxBtn.setVisibility(View.VISIBLE);
                        }
                        // Example: all five flags 0 hides every channel and shows testBtn instead;
                        // with sms 2 and the rest 0 this branch is skipped and no button changes.
                        if (sendAuthInfo.getShowEmailRemindSet() == 0 && sendAuthInfo.getShowSmsRemindSet() == 0
                                && sendAuthInfo.getShowVoiceRemindSet() == 0 && sendAuthInfo.getShowAppRemindSet() == 0
                                && sendAuthInfo.getShowWxRemindSet() == 0) {
                            emailBtn.setVisibility(View.GONE);
                            smsBtn.setVisibility(View.GONE);
                            callBtn.setVisibility(View.GONE);
                            appBtn.setVisibility(View.GONE);
                            wxBtn.setVisibility(View.GONE);
                            testBtn.setVisibility(View.VISIBLE);
                        }

                    } else {
                        ToastUtils2.showToast(context, tData.getErrorMsg());
                    }
                } else if (tDataResource.isError() && tDataResource.error != null) {
                    ToastUtils2.showToast(context, tDataResource.error.getMessage());
                }
            }
        });

    }


    public void setListener(NoticeMenuListener listener) {
        this.listener = listener;
    }
}
