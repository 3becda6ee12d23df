/*
 * Declares what a chat message view asks of its host: the current user, whether the chat is a
 * group, message text and revoke permission, and handling of clicks on attachments, text, people,
 * groups, URLs and contacts. It also covers refresh, notices, loading display and contact lookup.
 * Implementations supply all behavior; the interface holds no state and fixes no call order.
 */
package chat.message;

import android.view.View;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;

import app.contacts.PersonSelectListener;

public interface ChatViewCallback {
    String getCurrentUid();

    void notifyDataSetChanged();

    void refresh();

    boolean isGroupChat();

    String getMessageText(EMMessage message);

    boolean canRevoke(EMMessage message, boolean showTip);

    void onMessageRevoked(EMMessage message, boolean highlight);

    void onTipRequest(String tip, final PersonSelectListener listener);

    void onAttachmentClick(View attView, EMMessage imMessage, Attachment mAttachment);

    void onTextClick(View textView, EMMessage message, String text);

    void onPersonClick(String puid);

    void onGroupClick(String extractGroupIdFromPersonId);

    void onUrlClick(String url);

    void showNotice(String msg);

    void setLoading(boolean loading);

    void onContactClick(ContactPersonInfo contactPersonInfo);

    ContactPersonInfo getContactInfo(String puid);
}
