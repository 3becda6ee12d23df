/*
 * Works out which notebook id a dynamic should use. A pending id in shared preferences is first
 * saved as a type-1 edit record for the current account, and the preference is removed. The stored
 * edit record for cid then wins, and the pending id is the fallback.
 */
package app.group.dynamic.request;

import android.content.Context;

import com.elnoren.mobile.note.EditRecord;
import com.elnoren.study.account.AccountManager;

import app.util2.SharedPrefs;
import app.note.store.EditRecordDao;

public class DynamicNoteBookResolver {

    public static String resolveNoteBookId(Context context, int cid) {
        String tempCid = null;
        if (SharedPrefs.contains(context, "sp_new_dynamic_note_book")) {
            tempCid = SharedPrefs.getString(context, "sp_new_dynamic_note_book", "");
            EditRecord record = new EditRecord();
            record.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
            record.setCid(tempCid);
            record.setType(1);
            EditRecordDao.getInstance(context).saveRecord(record);
            SharedPrefs.remove(context, "sp_new_dynamic_note_book");
        }
        EditRecord editRecord = EditRecordDao.getInstance(context).getRecord(cid);
        // Returns null when there is no record for cid and no pending id was stored.
        return editRecord != null ? editRecord.getCid() : tempCid;
    }
}
