/*
 * Keeps a per-user history of groups (target type 1) and notebooks (target type 2), stored as
 * JSON, on top of ForwardHistoryDao, creating a fresh DAO for each call. Adding an item goes
 * through saveForwardHistory, which takes top_sign and order_number from any existing row,
 * replaces that row and then trims the unpinned set to 20. pinHistory moves an existing row
 * between the pinned and unpinned sets. getAllHistories lists all pinned rows followed by up to
 * five unpinned ones.
 */
package app.note.store;

import android.content.Context;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

import json.JsonParser;

/**
 * 管理转发历史使用记录(只存群、文件夹)
 */
public class ForwardHistoryManager {

    private void saveForwardHistory(Context context, ForwardHistory history) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        // 如果这条记录已存在，则要保留置顶信息，置顶信息在数据库要与其它配对操作的一致
        ForwardHistory existHistory = forwardHistoryDao.findHistory(history.getUserId(),
                history.getId(), history.getTargetType());
        // 区分是更新还是新增
        if (existHistory != null) {
            // An existing row keeps its pin state. An unpinned row gets getMinOrderNumber,
            // computed while the old row is still present, so the new number sorts ahead of that
            // row and of every other unpinned row. A pinned row keeps its number.
            history.setTopSign(existHistory.getTopSign());
            if (existHistory.getTopSign() == 0) {
                // 普通文件夹使用当前最小值，相当于自动置顶
                history.setOrderNumber(forwardHistoryDao.getMinOrderNumber(history.getUserId()));
            } else {
                // 置顶文件夹原样
                history.setOrderNumber(existHistory.getOrderNumber());
            }
        } else {
            // 新文件夹始终放到普通区
            history.setTopSign(0);
            // Example: with unpinned numbers 0 and -1, a new item gets -2 and is listed first
            // among unpinned rows by listByTopSign.
            history.setOrderNumber(forwardHistoryDao.getMinOrderNumber(history.getUserId()));
        }

        if (existHistory != null) {
            forwardHistoryDao.deleteHistory(existHistory.getUserId(), existHistory.getId(), existHistory.getTargetType());
        }
        forwardHistoryDao.deleteHistory(history.getUserId(), history.getId(), history.getTargetType());
        forwardHistoryDao.insertHistory(history);
        // 保持最多20条非置顶记录
        trimHistory(context, history.getUserId(), 20);
    }


    public void addGroup(Context context, Group group) {
        if (group == null) {
            return;
        }

        List<Group> groups = new ArrayList<>();
        groups.add(group);

        addGroups(context, groups);
    }

    /**
     * 添加文件夹
     */
    public void addNoteBooks(Context context, List<NoteBook> noteBooks) {
        // Each notebook is stored under the current account's uid with target type 2, with its cid
        // as id, its JSON form, and the current time as update_time.
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        for (NoteBook noteBook : noteBooks) {
            ForwardHistory history = new ForwardHistory();
            history.setUserId(uid);
            history.setTargetType(2);
            history.setId(noteBook.getCid());
            history.setJson(JsonParser.getInstance().toJson(noteBook));
            history.setUpdateTime(System.currentTimeMillis());
            saveForwardHistory(context, history);
        }
    }

    public void addGroups(Context context, List<Group> groups) {
        // A null context or a null or empty list does nothing. An exception from the account
        // lookup or from any save is caught, and that stops the remaining groups from being saved.
        if (context == null || groups == null || groups.isEmpty()) {
            return;
        }

        try {
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            for (Group group : groups) {
                ForwardHistory history = new ForwardHistory();
                history.setUserId(uid);
                history.setTargetType(1);
                history.setId(group.getId());
                history.setJson(JsonParser.getInstance().toJson(group));
                history.setUpdateTime(System.currentTimeMillis());
                saveForwardHistory(context, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 置顶/取消置顶
     */
    public void pinHistory(Context context, ForwardHistory history) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        ForwardHistory existHistory = forwardHistoryDao.findHistory(history.getUserId(),
                history.getId(), history.getTargetType());
        if (existHistory == null) {
            return;
        }
        // 区分是置顶操作还是普通操作
        if (existHistory.getTopSign() == 0) {
            // Pinning an unpinned row gives it getMaxOrderNumber, one above the highest pinned
            // number, so it sorts last under listByTopSign's ascending order. An unpinned row that
            // stays unpinned keeps the order number passed in.
            if (history.getTopSign() == 1) {
                // 置顶，使用当前最大值，相当于放到最上面
                history.setOrderNumber(forwardHistoryDao.getMaxOrderNumber(history.getUserId()));
            }
        } else {
            //取消置顶，使用当前最小值，相当于放到最下面
            history.setOrderNumber(forwardHistoryDao.getMinOrderNumber(history.getUserId()));
        }
        // 先删除已存在的，再插入更新的
        forwardHistoryDao.deleteHistory(existHistory.getUserId(), existHistory.getId(), existHistory.getTargetType());
        // A row that was pinned gets getMinOrderNumber whatever top_sign is requested. The stored
        // top_sign and every other column come from the argument, not from the existing row.
        forwardHistoryDao.insertHistory(history);
        // 保持最多20条非置顶记录
        forwardHistoryDao.trimUnpinned(history.getUserId(), 20);
    }

    public void addNoteBook(Context context, NoteBook noteBook) {
        List<NoteBook> noteBooks = new ArrayList<>();
        noteBooks.add(noteBook);

        addNoteBooks(context, noteBooks);
    }

    /**
     * 修剪保留的历史记录，仅仅保留N条非置顶历史
     */
    private void trimHistory(Context context, String uid, int maxSize) {
        // trimUnpinned keeps the maxSize unpinned rows with the newest update_time, regardless of
        // their order_number.
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        forwardHistoryDao.trimUnpinned(uid, maxSize);
    }

    /**
     * @param history 指定一条转发历史记录(只需设置 userId、targetType、id 3个值)
     */
    public int removeHistory(Context context, ForwardHistory history) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        // Returns deleteHistory's count: rows removed, 0 if none matched, or -1 on a caught
        // exception.
        return forwardHistoryDao.deleteHistory(history.getUserId(), history.getId(), history.getTargetType());
    }

    public int removeHistory(Context context, String userId, String id, int targetType) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        return forwardHistoryDao.deleteHistory(userId, id, targetType);
    }

    /**
     * 查找转发历史记录(读取所有置顶记录 + 最近5条非置顶记录)
     * - 注意生成的排序号码为负数，这样可以放到最前面
     */
    public List<ForwardHistory> getAllHistories(Context context) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();

        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        List<ForwardHistory> res = new ArrayList<>();

        // 置顶记录读取所有，不区分类型
        List<ForwardHistory> pinnedHistories = forwardHistoryDao.listByTopSign(uid, 1, 0);
        // Pinned rows come first in full, ordered by order_number ascending; listByTopSign ignores
        // the limit of 0 for this set. At most five unpinned rows follow, in the same order.
        res.addAll(pinnedHistories);
        // 非置顶读取少量即可
        List<ForwardHistory> noPinnedHistories = forwardHistoryDao.listByTopSign(uid, 0, 5);
        res.addAll(noPinnedHistories);
        return res;
    }

    /**
     * 查找转发历史记录
     */
    public List<ForwardHistory> getHistories(Context context, int targetType, int limit) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        // A limit of zero or below returns every row of that type, newest update_time first.
        return forwardHistoryDao.listByType(uid, targetType, limit);
    }

    /**
     * 查找转发历史记录
     */
    public List<ForwardHistory> getHistoriesByTypes(Context context, int[] targetTypes, int limit) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        // A single type goes straight to listByType; several types are combined with OR in one
        // query.
        return forwardHistoryDao.listByTypes(uid, targetTypes, limit);
    }

    /**
     * 只删除其中一个账号的历史记录
     */
    public void removeAccountHistory(Context context, Account account, ForwardHistory history) {
        ForwardHistoryDao forwardHistoryDao = new ForwardHistoryDao(context);
        // The user half of the key comes from account rather than from history, so history needs
        // only an id and a target type.
        forwardHistoryDao.deleteHistory(account.getUid(), history.getId(), history.getTargetType());
    }
}
