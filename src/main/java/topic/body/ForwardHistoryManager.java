/*
 * Records and reads the per-user history of forward targets (groups, notebooks, conversations,
 * resources, subjects and folders), keyed by the user id, target id and a numeric target type.
 * Each record method builds a ForwardHistory with that key, the target serialised to JSON and the
 * current time, then hands it to saveHistory. saveHistory keeps any existing pin flag, picks an
 * order number, replaces the stored row and trims the user's history to kHistoryMaxCount. The
 * remove and load methods go straight to a fresh ForwardHistoryDao, scoped to the current account
 * except where a uid or Account is passed in.
 */
package topic.body;

import android.content.Context;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import e.g.u.v0.groupdb.ForwardHistoryDao;
import json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转发记录管理
 */
public class ForwardHistoryManager {

    /**
     * 历史记录最大数
     */
    public static final int kHistoryMaxCount = 30;

    /**
     * 记录一次转发
     *
     * @param context 上下文
     * @param group   转发的目标
     */
    public void forwardGroup(Context context, Group group) {
        if (group == null) {
            return;
        }

        // A single group is wrapped in a one-element list so it takes the same batch path, getting
        // type 1 and the same trimming.
        List<Group> groups = new ArrayList<>();
        groups.add(group);
        recordGroupForward(context, groups);
    }

    /**
     * 记录转发给群
     *
     * @param context 上下文
     * @param groups  群列表
     */
    public void recordGroupForward(Context context, List<Group> groups) {
        // Null context or an empty list returns silently; inside the try, a missing account or
        // failed save only prints the stack trace, and groups saved before the failure stay saved.
        if (context == null) return;
        if (groups == null || groups.isEmpty()) return;

        try {
            String uid = AccountManager.getInstance().getAccount().getUid();
            ForwardHistory history;
            for (Group group : groups) {
                history = new ForwardHistory();
                history.setUserId(uid);
                // Type 1 marks group targets; (userId, id, type) is the key saveHistory uses to
                // find and replace an earlier entry, so the same id under another type is a
                // separate record.
                history.setTargetType(1);
                history.setId(group.getId());
                history.setJson(JsonParser.getInstance().toJson(group));
                history.setUpdateTime(System.currentTimeMillis());
                saveHistory(context, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录转发到笔记本
     *
     * @param context  上下文
     * @param noteBook 笔记本
     */
    public void recordNoteBook(Context context, NoteBook noteBook) {
        // There is no null check here, so a null noteBook is added to the list and fails on getCid
        // in recordNoteBookForward.
        List<NoteBook> noteBooks = new ArrayList<>();
        noteBooks.add(noteBook);
        recordNoteBookForward(context, noteBooks);
    }

    /**
     * 记录转发给笔记本
     *
     * @param noteBooks 笔记本列表
     * @param context   上下文
     */
    public void recordNoteBookForward(Context context, List<NoteBook> noteBooks) {
        // Unlike the group methods there is no guard or catch, so a null list, a missing account
        // or a failed save throws to the caller.
        ForwardHistory history;
        String uid = AccountManager.getInstance().getAccount().getUid();
        for (NoteBook noteBook : noteBooks) {
            history = new ForwardHistory();
            history.setUserId(uid);
            history.setTargetType(2);
            // Notebooks are keyed by their cid, stored as type 2.
            history.setId(noteBook.getCid());
            history.setJson(JsonParser.getInstance().toJson(noteBook));
            history.setUpdateTime(System.currentTimeMillis());
            saveHistory(context, history);
        }
    }

    /**
     * 增加转发会话记录
     *
     * @param context          上下文
     * @param conversationInfo 要增加的会话
     */
    public void addConversationForward(Context context, ConversationInfo conversationInfo) {
        try {
            String uid = AccountManager.getInstance().getAccount().getUid();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(uid);
            // Type 3 is the same type removeConversation deletes by, so entries written here can
            // be removed with just the conversation id.
            history.setTargetType(3);
            history.setId(conversationInfo.getId());
            history.setJson(conversationInfo.toJsonStr());
            history.setUpdateTime(System.currentTimeMillis());
            saveHistory(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除转发会话记录
     *
     * @param context          上下文
     * @param conversationInfo 要删除的会话
     */
    public void recordConversation(Context context, ConversationInfo conversationInfo) {
        // Builds the same type-3 key as addConversationForward and deletes the matching row
        // through removeHistory; the JSON is not part of the key, so it has no effect on which row
        // is removed.
        try {
            String uid = AccountManager.getInstance().getAccount().getUid();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(uid);
            history.setTargetType(3);
            history.setId(conversationInfo.getId());
            history.setJson(conversationInfo.toJsonStr());
            removeHistory(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录转发到资料
     *
     * @param context  上下文
     * @param resource 资料
     */
    public void recordResource(Context context, Resource resource) {
        try {
            String uid = AccountManager.getInstance().getAccount().getUid();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(uid);
            history.setTargetType(4);
            history.setUpdateTime(System.currentTimeMillis());
            // The id joins catalog id and key, e.g. cataid "12" and key "a" give "12_a", so the
            // same key in two catalogs yields two entries.
            history.setId(resource.getCataid() + "_" + resource.getKey());
            history.setJson(JsonParser.getInstance().toJson(resource));
            saveHistory(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录转发到微盘
     *
     * @param context      上下文
     * @param chooseFolder 要转发目标文件夹
     * @param rootFolder   要转发的目标所在文件夹
     */
    public void recordDalneTiaForward(Context context, DalneTiaFile1 chooseFolder,
                                       DalneTiaFile1 rootFolder) {
        // The chosen folder's resid is the key, so forwarding again to the same folder replaces
        // the entry even when rootFolder differs; there is no null check or catch here.
        ForwardHistory history = new ForwardHistory();
        history.setUserId(AccountManager.getInstance().getAccount().getUid());
        history.setTargetType(6);
        history.setId(chooseFolder.getResid());
        // Both folders go into one JSON object under the keys "chooseFolder" and "rootFolder", so
        // a reader must unpack that map rather than a single file.
        Map<String, Object> data = new HashMap<>();
        data.put("chooseFolder", chooseFolder);
        data.put("rootFolder", rootFolder);
        history.setJson(JsonParser.getInstance().toJson(data));
        history.setUpdateTime(System.currentTimeMillis());
        saveHistory(context, history);
    }

    /**
     * 记录转发到话题
     *
     * @param context  上下文
     * @param subjects 话题
     */
    public void recordGroupSubjects(Context context, List<Group> subjects) {
        if (context == null) return;
        if (subjects == null || subjects.isEmpty()) return;

        try {
            String uid = AccountManager.getInstance().getAccount().getUid();
            ForwardHistory history;
            for (Group group : subjects) {
                history = new ForwardHistory();
                history.setUserId(uid);
                // Subjects are Group objects too but stored as type 5, so a group and a subject
                // with the same id stay separate records.
                history.setTargetType(5);
                history.setId(group.getId());
                history.setJson(JsonParser.getInstance().toJson(group));
                history.setUpdateTime(System.currentTimeMillis());
                saveHistory(context, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 记录转发历史
     *
     * @param context 上下文
     * @param history 转发历史
     */
    private void saveHistory(Context context, ForwardHistory history) {
        // Example: re-forwarding to a pinned group keeps its top sign and order number, while a
        // new or unpinned target gets a fresh order number from getMinOrderNumber.
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        ForwardHistory oldHistory = forwardHistoryDao.findByUserIdAndIdAndType(history.getUserId(), history.getId(), history.getTargetType());

        if (oldHistory != null) {
            //如果历史中存在，则将原有的值取出
            history.setTopSign(oldHistory.getTopSign());
            // Only unpinned entries are renumbered on a repeat forward; a pinned one keeps its
            // order number, so forwarding to it does not move it among the pinned entries.
            if (oldHistory.getTopSign() == 0)
                history.setOrderNumber(forwardHistoryDao.getMinOrderNumber(history.getUserId()));
            else
                history.setOrderNumber(oldHistory.getOrderNumber());
        } else {
            history.setTopSign(0);
            history.setOrderNumber(forwardHistoryDao.getMinOrderNumber(history.getUserId()));
        }
        // The row under the key is deleted and the new object inserted, so the stored record is
        // fully replaced rather than field-updated.
        if (oldHistory != null)
            forwardHistoryDao.deleteByUserIdAndIdAndType(oldHistory.getUserId(), oldHistory.getId(), oldHistory.getTargetType());
        forwardHistoryDao.deleteByUserIdAndIdAndType(history.getUserId(), history.getId(), history.getTargetType());
        forwardHistoryDao.insert(history);
        // Trimming runs after every save, limiting the user's history to kHistoryMaxCount entries.
        trimHistory(context, history.getUserId(), kHistoryMaxCount);
    }

    /**
     * 更新历史转发记录排序和置顶标志
     *
     * @param context 上下文
     * @param history 转发历史
     */
    public void updateHistoryOrder(Context context, ForwardHistory history) {
        // Only an entry that already exists is changed; the order number is reassigned only when
        // the pin flag changes (0 to 1 takes getNextOrderNumber, 1 to 0 takes getMinOrderNumber),
        // otherwise the caller's order number is stored as given.
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        ForwardHistory oldHistory = forwardHistoryDao.findByUserIdAndIdAndType(history.getUserId(), history.getId(), history.getTargetType());
        if (oldHistory == null) {
            // 列表里不存在这条记录，直接返回
            return;
        }

        if (oldHistory.getTopSign() == 0) {
            if (history.getTopSign() == 1) {
                // 从不置顶变为置顶状态，重新取排序号
                history.setOrderNumber(forwardHistoryDao.getNextOrderNumber(history.getUserId()));
            }
        } else if (history.getTopSign() == 0) {
            // 原为置顶状态，重新取排序号
            history.setOrderNumber(forwardHistoryDao.getMinOrderNumber(history.getUserId()));
        }
        // The stored row is replaced by the caller's object, so its JSON, time and other fields
        // all come from the history parameter.
        forwardHistoryDao.deleteByUserIdAndIdAndType(oldHistory.getUserId(), oldHistory.getId(), oldHistory.getTargetType());
        forwardHistoryDao.insert(history);
        forwardHistoryDao.trimHistory(history.getUserId(), kHistoryMaxCount);
    }

    /**
     * 整理保存的转发历史，历史记录仅保存maxCount个
     *
     * @param context  上下文
     * @param uid      用户id
     * @param maxCount 最大数
     */
    private void trimHistory(Context context, String uid, int maxCount) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        forwardHistoryDao.trimHistory(uid, maxCount);
    }

    /**
     * 删除一条转发历史
     *
     * @param context 上下文
     * @param history 要删除的历史记录
     */
    public int removeHistory(Context context, ForwardHistory history) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        // Returns the DAO's delete result for the entry's (userId, id, type) key.
        return forwardHistoryDao.deleteByUserIdAndIdAndType(history.getUserId(), history.getId(), history.getTargetType());
    }

    /**
     * 删除某个对象的转发历史
     *
     * @param context 上下文
     * @param uid     账号Id
     * @param id      目标id
     * @param type    目标类型
     */
    public int removeHistoryByTarget(Context context, String uid, String id, int type) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        // Same delete as removeHistory, with the key passed as separate values instead of a
        // ForwardHistory.
        return forwardHistoryDao.deleteByUserIdAndIdAndType(uid, id, type);
    }

    /**
     * 删除会话
     *
     * @param context        上下文
     * @param conversationId 会话id
     */
    public int removeConversation(Context context, final String conversationId) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        // Deletes only the current account's type-3 entry with this id.
        return forwardHistoryDao.deleteByUserIdAndIdAndType(AccountManager.getInstance().getAccount().getUid(),
                conversationId, 3);
    }

    /**
     * 加载用户的历史记录列表
     * 置顶：所有
     * 不置顶：最多30条
     *
     * @param context 上下文
     */
    public List<ForwardHistory> loadHistoryList(Context context) {
        // Pinned entries come first, then unpinned ones capped at kHistoryMaxCount; order within
        // each list is whatever the DAO returns.
        String uid = AccountManager.getInstance().getAccount().getUid();
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        List<ForwardHistory> result = new ArrayList<>();
        result.addAll(forwardHistoryDao.listByTopSign(uid, 1, 0));
        result.addAll(forwardHistoryDao.listByTopSign(uid, 0, kHistoryMaxCount));
        return result;
    }

    /**
     * Lists the current account's entries of a single target type, passing offset to the DAO for
     * paging.
     */
    public List<ForwardHistory> loadHistoryPage(Context context, int type, int offset) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        return forwardHistoryDao.listByUserAndType(uid, type, offset);
    }

    /**
     * Same as loadHistoryPage but for several target types in one query.
     */
    public List<ForwardHistory> loadHistoryByTypes(Context context, int[] types, int offset) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        return forwardHistoryDao.listByUserAndTypes(uid, types, offset);
    }

    /**
     * 删除一个目标的所有转发记录
     *
     * @param context 上下文
     * @param account 账号对象
     * @param target  目标对象
     */
    public void removeAccountHistory(Context context, Account account, ForwardHistory target) {
        // Uses the given account's uid rather than the current account, so it can clear an entry
        // belonging to another account.
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        forwardHistoryDao.deleteByUserIdAndIdAndType(account.getUid(), target.getId(), target.getTargetType());
    }

}
