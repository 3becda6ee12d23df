package app.account.login;

/**
 * 登录监听器
 */
public interface LoginListener {

    /**
     * 完成
     */
    void onComplete();

    /**
     * 取消
     */
    void onCancel();

    /**
     * 错误
     */
    void onError(String info);

    /**
     * 信息
     */
    void onNotice(String info);

    /**
     * 跳转
     */
    void onRedirect(String from, String to);

}
