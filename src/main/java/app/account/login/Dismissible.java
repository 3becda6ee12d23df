package app.account.login;

/**
 * 可关闭接口
 */
public interface Dismissible {
    /**
     * 关闭
     */
    void dismiss();
}
