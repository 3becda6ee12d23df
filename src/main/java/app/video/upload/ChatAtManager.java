/*
 * Turns spans reported by EmojiSpanParser.findAtSpans into AtToInfo entries, and keeps a queue of
 * keys whose contacts are loaded later. findAtTo cuts each span's name out of the text and
 * resolves it through findContact, which needs the member uids that setGroup stores. scheduleEntry
 * adds keys to pendingEntries and posts a delayed message. The handler then runs
 * loadPendingEntries, which passes waiting keys to the hosting ChattingActivity and updates each
 * entry from the listener callbacks. clearPending drops both the queue and any posted message.
 */
package app.video.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.base2.BaseManager;
import app.contacts.PersonSelectListener;
import app.contacts.dao.ContactPersonInfoDao;
import app.net.http2.EmojiSpanParser;
import e.g.u.chat.model.GroupWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatAtManager extends BaseManager {

    public static final int MAX_RETRY = 3;
    public static final long RETRY_DELAY_MS = 5000;
    public static final int WHAT_LOAD = 1;

    public Handler handler;

    public ContactPersonInfoDao contactManager;
    public List<String> memberUids;

    /**
     * Keyed by the text passed to scheduleEntry. The attempts field acts as a status: 0 is waiting
     * for the next load and 1 is in flight. MAX_RETRY - 1 (2) means a person was selected, and
     * MAX_RETRY (3) means the selection was cleared and the key may be queued again. The state
     * field counts cleared outcomes.
     */
    public Map<String, PendingEntry> pendingEntries = new HashMap<>();

    public GroupWrapper memberList;

    public ChattingActivity chattingActivity;

    public ChatAtManager(Context context) {
        super(context);
        if (context instanceof ChattingActivity) {
            chattingActivity = (ChattingActivity) context;
        }
        contactManager = ContactPersonInfoDao.getInstance(context);
        // The no-argument Handler binds to the Looper of the constructing thread, so the manager
        // must be built on a thread that has one, and loads then run there.
        handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == WHAT_LOAD) {
                    loadPendingEntries();
                }
            }
        };
    }

    public void scheduleEntry(String text) {
        PendingEntry entry = pendingEntries.get(text);
        if (entry == null) {
            entry = new PendingEntry();
            entry.setKey(text);
            entry.setAttempts(0);
            pendingEntries.put(text, entry);
        } else {
            // An existing key is queued again only when a cleared outcome left attempts at 3 and
            // fewer than 3 clears have happened. For example, the third clear raises state to 3,
            // and every later call returns here without posting.
            if (entry.getAttempts() == MAX_RETRY && entry.getState() < 3) {
                entry.setAttempts(0);
            } else {
                return;
            }
        }
        handler.sendEmptyMessageDelayed(WHAT_LOAD, RETRY_DELAY_MS);
    }

    public void setGroup(GroupWrapper group) {
        memberList = group;
        memberUids = new ArrayList<>(group.getMembers());
        memberUids.addAll(group.getAdmins());
        memberUids.add(group.getOwner());
    }

    public void loadPendingEntries() {
        if (chattingActivity == null) {
            return;
        }
        final Set<String> uids = new HashSet<>();
        for (PendingEntry entry : pendingEntries.values()) {
            if (entry.getAttempts() == 0 && entry.getState() < 3) {
                uids.add(entry.getKey());
                // Marking the entry as in flight keeps a second queued message from requesting the
                // same key again.
                entry.setAttempts(1);
            }
        }
        if (!uids.isEmpty()) {
            chattingActivity.loadContacts(uids, new PersonSelectListener() {

                @Override
                public void onSelectionCleared() {
                    for (String uid : uids) {
                        PendingEntry entry = pendingEntries.get(uid);
                        if (entry != null) {
                            // Setting attempts to MAX_RETRY and counting the clear lets
                            // scheduleEntry queue the key again, up to three clears.
                            entry.setAttempts(MAX_RETRY);
                            entry.setState(entry.getState() + 1);
                        }
                    }
                }

                @Override
                public void onPersonSelected(ContactPersonInfo person) {
                    chattingActivity.messageAdapter.notifyDataSetChanged();
                    for (String uid : uids) {
                        PendingEntry entry = pendingEntries.get(uid);
                        if (entry != null) {
                            // 2 matches neither the load filter (0) nor the requeue test (3), so a
                            // selected key is never loaded again.
                            entry.setAttempts(MAX_RETRY - 1);
                        }
                    }
                }
            });
        }
    }

    public class PendingEntry {
        public String key;
        public int attempts;
        public int state;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getAttempts() {
            return attempts;
        }

        public void setAttempts(int attempts) {
            this.attempts = attempts;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public List<AtToInfo> findAtTo(String text) {
        // Keys are span start indexes and values are end indexes; SparseIntArray keeps keys
        // sorted, so spans are visited in text order.
        SparseIntArray atIndexArray = EmojiSpanParser.findAtSpans(text);
        if (atIndexArray == null || atIndexArray.size() == 0) {
            return null;
        }
        List<AtToInfo> result = new ArrayList<>();
        for (int i = 0; i < atIndexArray.size(); i++) {
            int key = atIndexArray.keyAt(i);
            // key + 1 skips the span's first character, then whitespace, '+', ',' and the
            // fullwidth comma are stripped from the name.
            String atPerson = text.substring(key + 1, atIndexArray.get(key)).replaceAll("[\\s+,\uff0c]", "");
            if (chattingActivity != null && chattingActivity.isSelfSender() && ("\u6240\u6709\u4eba"
                    .equals(atPerson) || "\u5168\u4f53\u6210\u5458".equals(atPerson) || "all"
                    .equals(atPerson))) {
                result.add(new AtToInfo("all", "\u6240\u6709\u4eba", "all"));
                // The break ends the scan, so spans after the everyone entry are ignored while
                // earlier resolved ones stay.
                break;
            }
            ContactPersonInfo contact = findContact(atPerson);
            if (contact != null) {
                result.add(new AtToInfo(contact.getUid(), contact.getName(), contact.getPuid()));
            }
        }
        // Null means no spans were found; an empty list means spans existed but none resolved.
        return result;
    }

    /**
     * 1. find contacts by name 2. find the contact among the group members
     *
     * @param name contact name
     * @return the matching ContactPersonInfo, or null
     */
    public ContactPersonInfo findContact(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        List<ContactPersonInfo> contacts = contactManager.listByName(name);
        if (contacts == null || contacts.isEmpty()) {
            return null;
        }

        List<String> uids = memberUids;
        if (uids == null) {
            return null;
        }

        // The outer loop follows memberUids order (members, admins, owner), so among same-named
        // contacts the one whose uid comes first there wins.
        for (String uid : uids) {
            for (ContactPersonInfo contact : contacts) {
                if (uid.equals(contact.getUid())) {
                    return contact;
                }
            }
        }
        return null;
    }

    public void clearPending() {
        pendingEntries.clear();
        // Callbacks still in flight look up entries by key and skip missing ones, so they do
        // nothing after this clear.
        handler.removeMessages(WHAT_LOAD);
    }
}
