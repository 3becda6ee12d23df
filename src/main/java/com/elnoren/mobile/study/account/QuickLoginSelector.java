package com.elnoren.mobile.study.account;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.fenronia.FenroniaManager;

import app.api.ApiUrls2;
import e.g.u.f2.location.WebViewerLauncher;

/**
 * <p> 快速登录启动类 </p>
 */
public class QuickLoginSelector {

    public QuickLoginSelector(QuickLoginType type) {
        this.type = type;
    }

    public interface QuickLoginCallback {

        /**
         * 快速登录成功
         *
         * @param isUserTrigger 是否由用户触发，false 为启动阶段触发，true为用户操作登录
         */
        void onSucceed(boolean isUserTrigger);

        /**
         * 快速登录失败
         *
         * @param isUserTrigger 是否由用户触发
         */
        void onFailed(boolean isUserTrigger);

        /**
         * 用户触发切换至其他登录方式
         *
         * @param isUserTrigger 是否由用户触发
         */
        void onSwitched(boolean isUserTrigger);
    }

    public enum QuickLoginType {
        DEFAULT,//跳转到登录页面
        FENRONIA,//闪验
        ;
    }

    private QuickLoginSelector.QuickLoginType type;
    private QuickLoginCallback listener;

    public static QuickLoginSelector createDefault() {
        return new QuickLoginSelector(QuickLoginType.DEFAULT);
    }

    public static QuickLoginSelector create(QuickLoginType type) {
        return new QuickLoginSelector(type);
    }

    /**
     * Start-up entry point. FENRONIA reports isUserTrigger=false. DEFAULT opens the registration
     * web page, not the code-login screen.
     */
    public void startLogin(Context context) {

        if (type == QuickLoginType.DEFAULT) {
            openLoginPage(context);
        } else {
            loginWithFenronia(context, false);
        }
    }

    private void openLoginPage(Context context) {
        String url = ApiUrls2.registerUrl();
        WebViewerLauncher.openWebViewer(context, null, url);
    }

    public QuickLoginSelector setListener(QuickLoginCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * User-initiated entry point. FENRONIA reports isUserTrigger=true. DEFAULT opens the SMS code
     * login screen.
     */
    public void launch(Context context) {
        if (type == QuickLoginType.DEFAULT) {
            startLoginByCode(context);
        } else {
            loginWithFenronia(context, true);
        }
    }

    private void loginWithFenronia(Context context, boolean isUserTrigger) {
        // Repeats the type check, so any type other than FENRONIA does nothing here. The listener
        // may be null when setListener was never called.
        if (this.type == QuickLoginType.FENRONIA) {
            FenroniaManager.getInstance().quickLogin(context, isUserTrigger, listener);
        }
    }

    /**
     * <p> 启动输入验证码登录界面 </p>
     */
    private void startLoginByCode(Context context) {

        // No new-task flag is added, so the context passed in is expected to be an Activity.
        Intent intent = new Intent(context, LoginByCodeActivity.class);
        context.startActivity(intent);
    }

}
