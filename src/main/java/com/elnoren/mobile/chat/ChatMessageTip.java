/*
 * Holds the data for one system tip in a chat (a type code, raw text, the acting user, listed
 * users, a time, a description and a colour) and turns it into display or copy text. getShowMsg is
 * the entry point. In display mode, join notices get spannable text with clickable names; red
 * packets go to RedPacketHelper; a stored msg is rendered as it is; anything else falls back to
 * createMsg, which switches on type. Several builders write their plain result back into msg, so
 * later getShowMsg calls for those types take the msg branch. Names come from the contact DAO and
 * the current account, and tapping a link posts an EventBus event or opens the user profile
 * screen.
 */
package com.elnoren.mobile.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.BaseUser;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.contacts.dao.ContactPersonInfoDao;
import app.util2.ThrowingSupplier;
import app.util2.SafeRunner;
import com.app.mobile.chat.event.CallRedialEvent;
import com.app.mobile.chat.event.MessageReeditEvent;
import app.chat.message.RedPacketHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The TYPE_ codes below drive every branch in getShowMsg and createMsg. An unknown code makes
 * createMsg return msg unchanged, which may be null.
 */
public class ChatMessageTip implements Parcelable {
    public static final int TYPE_RED_PACKET = 1;//红包
    public static final int TYPE_ENTER_COURSE = 2;//进入课堂
    public static final int TYPE_EXIT_COURSE = 3;//退出课堂
    public static final int TYPE_JOIN_CHAT = 4;//入群通知
    public static final int TYPE_JOIN_CONTACT_CHAT = 5;//新的朋友入群通知
    public static final int TYPE_REVOKE_BY_ME = 6;//收回自己消息提示
    public static final int TYPE_CALL_END_BY_OTHER = 7;//通话被其他应用中断
    public static final int TYPE_MESSAGE_INCLUDE_ILLEGAL_CONTENT = 8;//消息中包含违规内容提示

    public String deptName;
    /**
     * Users named in a join notice. When this is null or empty, every join builder returns an
     * empty string.
     */
    public List<BaseUser> listUser;
    public String msg;
    public String id;
    /**
     * Holds one of the TYPE_ constants.
     */
    public int type;
    /**
     * Epoch milliseconds, compared against System.currentTimeMillis to decide whether the
     * ten-minute re-edit window of TYPE_REVOKE_BY_ME is still open.
     */
    public long time;
    /**
     * Text handed to MessageReeditEvent when a re-edit link is tapped. When it is empty, no
     * re-edit link is built.
     */
    public String description;
    /**
     * Uid of the user the tip is about: the inviter in join notices, or the person entering or
     * leaving in course tips.
     */
    public String showUserId;
    /**
     * Fallback name, used when the contact lookup for showUserId yields no name.
     */
    public String showDefaultUserName;
    /**
     * Zero means no colour, and a stored msg is then parsed as HTML. Any other value paints the
     * whole msg in that colour.
     */
    public int textColor;

    public ChatMessageTip() {
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getShowUserId() {
        return showUserId;
    }

    public void setShowUserId(String showUserId) {
        this.showUserId = showUserId;
    }

    public String getShowDefaultUserName() {
        return showDefaultUserName;
    }

    public void setShowDefaultUserName(String showDefaultUserName) {
        this.showDefaultUserName = showDefaultUserName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * isCopy asks for plain text. It skips the clickable join builders and returns a coloured msg
     * unstyled. Join types are checked before msg, so their plain text cached in msg never
     * replaces the clickable version in display mode.
     */
    public CharSequence getShowMsg(Context context, boolean isCopy) {
        if (!isCopy) {
            if (type == TYPE_JOIN_CHAT) {
                return getMsgForJoinChat(context);
            } else if (type == TYPE_JOIN_CONTACT_CHAT) {
                return getMsgForJoinContactChat(context);
            }
        }
        // Red packets are handled before msg whatever isCopy is, so a stored msg is never used for
        // them here.
        if (type == TYPE_RED_PACKET) {
            return RedPacketHelper.buildTipSpan(context, this);
        }
        if (!TextUtils.isEmpty(msg)) {
            // With textColor 0, msg goes through Html.fromHtml even when copying, so any markup in
            // it is rendered rather than returned raw.
            if (textColor == 0) {
                return Html.fromHtml(msg);
            } else {
                if (isCopy) {
                    return msg;
                }
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(textColor);
                SpannableString spanString = new SpannableString(msg);
                spanString.setSpan(foregroundColorSpan, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spanString;
            }
        }
        // Reached only when msg is null or empty.
        return createMsg(context, isCopy);
    }

    public CharSequence createMsg(Context context) {
        return createMsg(context, false);
    }

    /**
     * Course-enter and both join types also store their result in msg. Course-exit and the three
     * link tips are rebuilt on every call and never stored.
     */
    public CharSequence createMsg(Context context, boolean isCopy) {
        if (type == TYPE_ENTER_COURSE) {
            // Because msg is stored here, the next getShowMsg call takes the msg branch; with
            // textColor 0 it returns Html.fromHtml of this text instead of rebuilding it.
            msg = getShowName(context) + "加入了课堂";
            return msg;
        } else if (type == TYPE_EXIT_COURSE) {
            // Exit tips are painted fully red (0xFFFF0000) and are not stored in msg.
            return getColorText(getShowName(context) + "退出了课堂", 0xFFFF0000);
        } else if (type == TYPE_JOIN_CHAT) {
            return createMsgForJoinChat(context);
        } else if (type == TYPE_JOIN_CONTACT_CHAT) {
            return createMsgForJoinContactChat(context);
        } else if (type == TYPE_REVOKE_BY_ME) {
            return createMsgForRevokeByMe(context, isCopy);
        } else if (type == TYPE_CALL_END_BY_OTHER) {
            return createMsgForCallEndByOther(context, isCopy);
        } else if (type == TYPE_MESSAGE_INCLUDE_ILLEGAL_CONTENT) {
            return createMsgForIllegalContent(context, isCopy);
        }
        return msg;
    }

    //纯文本入群通知，结果同时保存到msg
    private CharSequence createMsgForJoinChat(Context context) {
        // A single user gives one quoted name from getShowName2. Several users give one quoted
        // list of unquoted names from getShowName3; for example, users A and B become "A、B" inside
        // one pair of quotes.
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int size = listUser.size();
        boolean isInviter = false;
        if (size == 1) {
            BaseUser user = listUser.get(0);
            builder.append(getShowName2(context, user.getUid(), user.getName()));
        } else {
            builder.append("\"");
            for (BaseUser user : listUser) {
                builder.append(getShowName3(context, user.getUid(), user.getName()));
                builder.append("、");
            }
            // Drops the trailing "、" left by the loop. The list is non-empty here, so at least one
            // separator exists.
            builder.deleteCharAt(builder.length() - 1);
            builder.append("\"");
        }
        if (!TextUtils.isEmpty(showUserId)) {
            isInviter = true;
            // The prefix is inserted at index 0 after the names are built, so the text reads:
            // quoted inviter name, invite string, then the listed names.
            builder.insert(0, getShowName2(context, showUserId, showDefaultUserName) + context.getString(R.string.pcenter_wechat_invate));
        }
        // isInviter is true exactly when showUserId is non-empty. It chooses the join suffix for
        // an invited join and the pcenter_wechat_invate_tag2 suffix otherwise.
        if (isInviter) {
            builder.append(context.getString(R.string.pcenter_wechat_join));
        } else {
            builder.append(context.getString(R.string.pcenter_wechat_invate_tag2));
        }
        msg = builder.toString();
        return msg;
    }

    //纯文本新朋友入群通知，结果同时保存到msg
    private CharSequence createMsgForJoinContactChat(Context context) {
        // Builds the welcome string, then every user's unquoted name joined by "、", then the join
        // suffix. For example, A and B give the welcome string + "A、B" + the suffix.
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.message_welcome_tag));
        for (BaseUser user : listUser) {
            builder.append(getShowName3(context, user.getUid(), user.getName()));
            builder.append("、");
        }
        builder.deleteCharAt(builder.length() - 1);
        msg = builder.append(context.getString(R.string.contact_wechat_join)).toString();
        return msg;
    }

    /**
     * Display form of the join notice. It has the same layout as createMsgForJoinChat, but names
     * are clickable spans from getShowName4 and the result is not stored in msg.
     */
    private CharSequence getMsgForJoinChat(Context context) {
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        SpannableStringBuilder spannableName = new SpannableStringBuilder();
        int size = listUser.size();
        boolean isInviter = false;
        if (size == 1) {
            BaseUser user = listUser.get(0);
            //邀请的是自己
            if (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), user.getUid())) {
                // A single self entry uses pcenter_wechat_invate_tag1 without quotes, while a self
                // entry inside a list uses pcenter_wechat_invate_tag3.
                spannableName.append(context.getString(R.string.pcenter_wechat_invate_tag1));
            } else {
                spannableName.append("\"");
                spannableName.append(getShowName4(context, user.getUid(), user.getName()));
                spannableName.append("\"");
            }
        } else {
            spannableName.append("\"");
            for (BaseUser user : listUser) {
                if (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), user.getUid())) {
                    // Every entry, self included, is followed by "、", so exactly one trailing
                    // separator is left for the delete below.
                    spannableName.append(context.getString(R.string.pcenter_wechat_invate_tag3)).append("、");
                } else {
                    spannableName.append(getShowName4(context, user.getUid(), user.getName())).append("、");
                }
            }
            spannableName.delete(spannableName.length() - 1, spannableName.length());
            spannableName.append("\"");
        }

        if (!TextUtils.isEmpty(showUserId)) {
            isInviter = true;
            // Each insert goes to index 0, so they run in reverse reading order: the invite string
            // first, then the closing quote, the name and the opening quote. The result reads
            // "inviter" + invite string + names.
            spannableName.insert(0, context.getString(R.string.pcenter_wechat_invate));
            if (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), showUserId)) {
                spannableName.insert(0, context.getString(R.string.pcenter_wechat_invate_tag1));
            } else {
                spannableName.insert(0, "\"");
                spannableName.insert(0, getShowName4(context, showUserId, showDefaultUserName));
                spannableName.insert(0, "\"");
            }
        }
        if (isInviter) {
            spannableName.append(context.getString(R.string.pcenter_wechat_join));
        } else {
            spannableName.append(context.getString(R.string.pcenter_wechat_invate_tag2));
        }
        return spannableName;
    }

    private CharSequence getMsgForJoinContactChat(Context context) {
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(context.getString(R.string.message_welcome_tag));
        for (BaseUser user : listUser) {
            // The current account is shown as the pcenter_wechat_invate_tag1 string rather than as
            // a clickable name.
            if (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), user.getUid())) {
                stringBuilder.append(context.getString(R.string.pcenter_wechat_invate_tag1)).append("、");
            } else {
                stringBuilder.append(getShowName4(context, user.getUid(), user.getName())).append("、");
            }
        }
        stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        stringBuilder.append(context.getString(R.string.contact_wechat_join));
        return stringBuilder;
    }

    //带引号的显示名
    private String getShowName2(Context context, String uid, String defaultName) {
        // An empty uid gives null. The current account maps to the pcenter_wechat_invate_tag1
        // string. Anyone else gets the contact name, or defaultName when that is empty, wrapped in
        // double quotes.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        //邀请的是自己
        if (uid.equals(AccountManager.getInstance().getAccount().getUid())) {
            return context.getString(R.string.pcenter_wechat_invate_tag1);
        }
        // runOrDefault(null, ...) turns any exception from the lookup into a null contact, so the
        // fallback name is used instead.
        ContactPersonInfo contactPersonInfo = SafeRunner.runOrDefault(null, new ThrowingSupplier<ContactPersonInfo>() {
            @Override
            public ContactPersonInfo run() throws Throwable {
                return ContactPersonInfoDao.getInstance(context).resolveByUid(uid);
            }
        });
        String name = contactPersonInfo != null ? contactPersonInfo.getName() : null;
        return "\"" + (TextUtils.isEmpty(name) ? defaultName : name) + "\"";
    }

    //不带引号的显示名
    private String getShowName3(Context context, String uid, String defaultName) {
        // Works like getShowName2 but returns the name without quotes, and maps the current
        // account to pcenter_wechat_invate_tag3.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        //邀请的是自己
        if (uid.equals(AccountManager.getInstance().getAccount().getUid())) {
            return context.getString(R.string.pcenter_wechat_invate_tag3);
        }
        ContactPersonInfo contactPersonInfo = SafeRunner.runOrDefault(null, new ThrowingSupplier<ContactPersonInfo>() {
            @Override
            public ContactPersonInfo run() throws Throwable {
                return ContactPersonInfoDao.getInstance(context).resolveByUid(uid);
            }
        });
        String name = contactPersonInfo != null ? contactPersonInfo.getName() : null;
        return (TextUtils.isEmpty(name) ? defaultName : name);
    }

    /**
     * Clickable variant. The self name is the pcenter_wechat_invate_tag3 string linked to the own
     * uid; any other user is linked to their own uid.
     */
    private SpannableString getShowName4(Context context, String uid, String defaultName) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        String selfUid = AccountManager.getInstance().getAccount().getUid();
        //邀请的是自己
        if (uid.equals(selfUid)) {
            String selfName = context.getString(R.string.pcenter_wechat_invate_tag3);
            return getSpanName(context, selfUid, selfName);
        }
        // resolveByUid is called without SafeRunner here, so any exception it throws reaches the
        // caller.
        ContactPersonInfo contactPersonInfo = ContactPersonInfoDao.getInstance(context).resolveByUid(uid);
        String name = contactPersonInfo != null ? contactPersonInfo.getName() : null;
        return getSpanName(context, uid, (TextUtils.isEmpty(name) ? defaultName : name));
    }

    private SpannableString getSpanName(Context context, String uid, String name) {
        // The span covers the whole name, and tapping it opens the profile screen for uid.
        SpannableString spanString = new SpannableString(name);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openUserProfile(context, uid);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overrides without calling super, so the fixed blue colour is applied and the
                // default ClickableSpan underline is not.
                ds.setColor(0xFF0099FF);
            }
        }, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    private void openUserProfile(Context context, String uid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    /**
     * Name used by the course tips: the contact name for showUserId, or showDefaultUserName when
     * that name is empty.
     */
    private String getShowName(Context context) {
        ContactPersonInfo contactPersonInfo = SafeRunner.runOrDefault(null, new ThrowingSupplier<ContactPersonInfo>() {
            @Override
            public ContactPersonInfo run() throws Throwable {
                return ContactPersonInfoDao.getInstance(context).resolveByUid(showUserId);
            }
        });
        String showName = contactPersonInfo != null ? contactPersonInfo.getName() : null;
        return TextUtils.isEmpty(showName) ? showDefaultUserName : showName;
    }

    private Spannable getColorText(String msg, int color) {
        SpannableString sp = new SpannableString(msg);
        sp.setSpan(new ForegroundColorSpan(color), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    private CharSequence createMsgForRevokeByMe(Context context, boolean isCopy) {
        String revokeText = "你撤回了一条消息";
        String reeditText = " 重新编辑";
        String tipText = "\n（此提示仅自己可见）";
        // Returns plain text when copying, when more than 600000 ms (ten minutes) have passed
        // since time, or when there is nothing to re-edit. For example, a time five minutes ago
        // with a description shows the link; eleven minutes ago does not.
        if (isCopy || System.currentTimeMillis() - time > 1000 * 60 * 10 || TextUtils.isEmpty(description)) {
            StringBuilder builder = new StringBuilder();
            builder.append(revokeText);
            builder.append(tipText);
            return builder.toString();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(revokeText);
        builder.append(reeditText);
        builder.append(tipText);
        SpannableString spannableString = new SpannableString(builder.toString());
        // The span covers only " 重新编辑": revokeText has 8 characters and reeditText has 5, so the
        // range is 8 to 13. This leaves the leading text and the newline note unlinked.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // description is read from this instance at tap time, not when the span is built.
                EventBus.getDefault().post(new MessageReeditEvent(context, ChatMessageTip.this.description));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFF0099FF);
            }
        }, revokeText.length(), revokeText.length() + reeditText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private CharSequence createMsgForCallEndByOther(Context context, boolean isCopy) {
        String callEndText = "通话被其他应用中断";
        StringBuilder builder = new StringBuilder();
        builder.append(callEndText);
        if (isCopy) {
            return builder.toString();
        }
        // The link text is appended only in display mode. The span runs from 9, the length of
        // callEndText, to the end of the string, so from 9 to 14.
        builder.append(" 重新拨打");
        SpannableString spannableString = new SpannableString(builder.toString());
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                EventBus.getDefault().post(new CallRedialEvent(context));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFF0099FF);
            }
        }, callEndText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private CharSequence createMsgForIllegalContent(Context context, boolean isCopy) {
        String illegalText = "消息中包含违规词";
        StringBuilder builder = new StringBuilder();
        builder.append(illegalText);
        if (isCopy) {
            return builder.toString();
        }
        // The re-edit link is added only when description is non-empty; otherwise only the red
        // warning text is returned.
        String reeditText = !TextUtils.isEmpty(description) ? " 重新编辑" : "";
        builder.append(reeditText);
        SpannableString spannableString = new SpannableString(builder.toString());
        // The red 0xFFF86161 span covers only the 8 warning characters. The optional link follows
        // at 8 to 13.
        spannableString.setSpan(new ForegroundColorSpan(0xFFF86161), 0, illegalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(reeditText)) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    EventBus.getDefault().post(new MessageReeditEvent(context, ChatMessageTip.this.description));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF0099FF);
                }
            }, illegalText.length(), illegalText.length() + reeditText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * A non-empty msg set here is what getShowMsg returns for every type except red packets and,
     * in display mode, the two join types.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only msg, type, id, showUserId and showDefaultUserName are written. Their order must
        // match the Parcel constructor, which reads the same fields in the same sequence.
        dest.writeString(msg);
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeString(showUserId);
        dest.writeString(showDefaultUserName);
    }

    public static final Creator<ChatMessageTip> CREATOR = new Creator<ChatMessageTip>() {
        @Override
        public ChatMessageTip createFromParcel(Parcel source) {
            return new ChatMessageTip(source);
        }

        @Override
        public ChatMessageTip[] newArray(int size) {
            return new ChatMessageTip[size];
        }
    };

    /**
     * Reads fields in writeToParcel order. All other fields keep their Java defaults: null for
     * references and 0 for numbers.
     */
    public ChatMessageTip(Parcel in) {
        msg = in.readString();
        type = in.readInt();
        id = in.readString();
        showUserId = in.readString();
        showDefaultUserName = in.readString();
    }

    public List<BaseUser> getListUser() {
        return listUser;
    }

    public void setListUser(List<BaseUser> listUser) {
        this.listUser = listUser;
    }

}
