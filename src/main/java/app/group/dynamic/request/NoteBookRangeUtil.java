/*
 * Rebuilds the readable share-range text of a notebook whose opened state is 2. The introduce
 * field is treated as a comma list of names, and its length is compared with the number of
 * friend-group and circle ids. When the two counts differ, buildShareRangeText turns the ids into
 * names and stores them back into introduce through the DAO. If circle ids exist but GroupManager
 * has no groups yet, the groups are loaded first and the rebuild happens later in the load
 * callback.
 */
package app.group.dynamic.request;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.contacts.PersonGroup;

import app.contacts.ContactManager;
import app.log.Logger;
import app.note.store.NoteBookDao;

import java.util.List;

public class NoteBookRangeUtil {

    public static void applyNoteBookRange(NoteBook noteBook, final Context context) {
        if (noteBook == null) return;
        // Only opened state 2 carries a custom range; notebooks in any other state are left
        // unchanged.
        if (noteBook.getOpenedState() != 2) return;

        String introduce = noteBook.getIntroduce();
        Logger.info("NoteBookRangeUseUtil", "introduce==" + introduce);
        // Counts the names already stored; "A,B" gives 2, and an empty introduce gives 0.
        int ids = 0;
        if (!TextUtils.isEmpty(introduce)) {
            ids = introduce.split(",").length;
        }
        // number of friend groups and circles the range is built from
        int count = 0;
        String sgids = noteBook.getFriendsGroupIds();
        String[] gids = null;
        if (!TextUtils.isEmpty(sgids)) {
            // After the trailing comma is cut, a value of just "," becomes empty and is skipped by
            // the next check, so it adds nothing to count.
            if (sgids.endsWith(",")) {
                sgids = sgids.substring(0, sgids.length() - 1);
            }
            Logger.info("NoteBookRangeUseUtil", "gids==" + sgids);
            if (!TextUtils.isEmpty(sgids)) {
                gids = sgids.split(",");
                count += gids.length;
            }
        }

        String scids = noteBook.getCircleGroupIds();
        String[] cgids = null;
        if (!TextUtils.isEmpty(scids)) {
            if (scids.endsWith(",")) {
                scids = scids.substring(0, scids.length() - 1);
            }
            Logger.info("NoteBookRangeUseUtil", "circleIds==" + scids);
            if (!TextUtils.isEmpty(scids)) {
                cgids = scids.split(",");
                count += cgids.length;
            }
        }
        // Equal counts are taken to mean introduce is current. For example, introduce "A,B" with
        // one friend-group id and one circle id gives 2 == 2, so nothing is rebuilt.
        if (ids != count) {
            List<Group> myGroupList = GroupManager.getInstance(context).getGroups();
            // Only circle names come from GroupManager's list, and friend-group names come from
            // ContactManager. Loading is therefore triggered only when circle ids exist and the
            // list is empty.
            if (cgids != null && myGroupList.isEmpty()) {
                final String[] finalGids = gids;
                final String[] finalCgids = cgids;
                GroupManager.getInstance(context).loadGroups(context,
                        new GroupManager.GroupLoadCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(boolean b, String msg) {
                                // If the load fails, the notebook keeps its old introduce.
                                if (b) {
                                    buildShareRangeText(context, finalGids, finalCgids, noteBook);
                                }
                            }
                        });
            } else {
                buildShareRangeText(context, gids, cgids, noteBook);

            }
        }
    }

    /**
     * Friend-group ids resolve through ContactManager and circle ids through GroupManager, and
     * empty or unknown ids are skipped. Names are joined with commas, giving for example "Class
     * A,Team B". Only when at least one name resolves is groupInfos cleared, introduce replaced
     * and the notebook upserted. Otherwise it returns "" and saves nothing.
     */
    public static String buildShareRangeText(Context context, String[] gids, String[] cgids, NoteBook noteBook) {
        ContactManager contactManager = ContactManager.getInstance(context);
        NoteBookDao dao = NoteBookDao.getInstance(context);
        StringBuilder sb = new StringBuilder();
        String scids = "";
        if (gids != null) {
            for (String gid : gids) {
                if (!TextUtils.isEmpty(gid)) {
                    PersonGroup pg = contactManager.getGroupById(gid);
                    if (pg == null) continue;
                    sb.append(pg.getName());
                    sb.append(",");
                }

            }
        }

        if (cgids != null) {
            for (String gid : cgids) {
                if (!TextUtils.isEmpty(gid)) {
                    Group g = GroupManager.getInstance(context).findGroup(gid);
                    if (g == null) continue;
                    sb.append(g.getName());
                    sb.append(",");
                }

            }
        }
        if (sb.length() > 0) {
            // Drops the comma appended after the last name.
            scids = sb.substring(0, sb.length() - 1);
            noteBook.setGroupInfos("");
            noteBook.setIntroduce(scids);
            dao.upsertBook(noteBook);
            Logger.info("NoteBookRangeUseUtil", "shareRange==" + scids);
        }
        return scids;
    }


}
