package app.video.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMChatRoom;

import app.base2.BaseManager;
import app.net.http2.EmojiSpanParser;
import app.contacts.PersonSelectListener;
import app.contacts.dao.ContactPersonInfoDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatMentionManager extends BaseManager {
    private ChattingActivity chattingActivity;
    private ContactPersonInfoDao contactManager;
    private List<String> memberIds;
    private EMChatRoom chatRoom;
    private Handler handler;
    private Map<String, PendingMention> pendingMentions = new HashMap<>();
    private static final long RETRY_DELAY_MS = 5000;
    private static final int MAX_RETRY = 3;
    private static final int MSG_REFRESH = 1;

    public ChatMentionManager(Context context) {
        super(context);
        if (context instanceof ChattingActivity) {
            chattingActivity = (ChattingActivity) context;
        }
        contactManager = ContactPersonInfoDao.getInstance(context);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REFRESH) {
                    refreshPendingContacts();
                }
            }
        };
    }

    public void setChatRoom(EMChatRoom chatRoom) {
        this.chatRoom = chatRoom;
        memberIds = new ArrayList<>(chatRoom.getMemberList());
        memberIds.add(chatRoom.getOwner());
    }

    public List<AtToInfo> parseAtList(String text) {
        SparseIntArray atRanges = EmojiSpanParser.getAtRanges(text);
        if (atRanges == null || atRanges.size() == 0) {
            return null;
        }
        List<AtToInfo> atList = new ArrayList<>();
        for (int i = 0; i < atRanges.size(); i++) {
            int start = atRanges.keyAt(i);
            int end = atRanges.get(start);
            String name = text.substring(start + 1, end).replaceAll("[\\s+,，]", "");
            if (chattingActivity != null && chattingActivity.isSelfSender() &&
                    ("所有人".equals(name) || "全体成员".equals(name) || "all".equals(name))) {
                atList.add(new AtToInfo("all", "所有人", "all"));
                break;
            }
            ContactPersonInfo info = findContact(name);
            if (info != null) {
                atList.add(new AtToInfo(info.getUid(), info.getName(), info.getPuid()));
            }
        }
        return atList;
    }

    public ContactPersonInfo findContact(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        List<ContactPersonInfo> list = contactManager.listByName(uid);
        if (list == null || list.isEmpty()) {
            return null;
        }
        if (memberIds == null) {
            return null;
        }
        for (String id : memberIds) {
            for (ContactPersonInfo info : list) {
                if (id.equals(info.getUid())) {
                    return info;
                }
            }
        }
        return null;
    }

    public void markPending(String uid) {
        PendingMention pending = pendingMentions.get(uid);
        if (pending == null) {
            pending = new PendingMention();
            pending.setUid(uid);
            pending.setRetryCount(0);
            pendingMentions.put(uid, pending);
        } else if (pending.getRetryCount() == MAX_RETRY && pending.getState() < 3) {
            pending.setRetryCount(0);
        } else {
            return;
        }
        handler.sendEmptyMessageDelayed(MSG_REFRESH, RETRY_DELAY_MS);
    }

    public void clearPending() {
        pendingMentions.clear();
        handler.removeMessages(MSG_REFRESH);
    }

    public void refreshPendingContacts() {
        if (chattingActivity == null) {
            return;
        }
        Set<String> uids = new HashSet<>();
        for (PendingMention pending : pendingMentions.values()) {
            if (pending.getRetryCount() == 0 && pending.getState() < 3) {
                uids.add(pending.getUid());
                pending.setRetryCount(1);
            }
        }
        if (!uids.isEmpty()) {
            chattingActivity.loadContacts(uids, new PersonSelectListener() {
                @Override
                public void onPersonSelected(ContactPersonInfo ainfo) {
                    chattingActivity.messageAdapter.notifyDataSetChanged();
                    for (String uid : uids) {
                        PendingMention pending = pendingMentions.get(uid);
                        if (pending != null) {
                            pending.setRetryCount(2);
                        }
                    }
                }

                @Override
                public void onSelectionCleared() {
                    for (String uid : uids) {
                        PendingMention pending = pendingMentions.get(uid);
                        if (pending != null) {
                            pending.setRetryCount(MAX_RETRY);
                            pending.setState(pending.getState() + 1);
                        }
                    }
                }
            });
        }
    }

    public class PendingMention {
        private int state;
        // 0 : 未刷新
        // 1 : 已刷新
        // 2 : 有结果
        // 3 : 无结果
        private int retryCount;
        private String uid;

        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }
    }
}
