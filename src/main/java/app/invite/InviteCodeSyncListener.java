/*
 * Receives invite-code change notices and error messages; onErrorMessage returns whether it took
 * the message.
 */
package app.invite;

public interface InviteCodeSyncListener {
    // 邀请码内容发生变化之后应该广播出去
    void onInviteCodeChanged();

    // 返回接手与否
    boolean onErrorMessage(String message);
}
