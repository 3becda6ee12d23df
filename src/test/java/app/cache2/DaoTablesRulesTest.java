/*
 * Builds each class listed in DAOS on a fresh database and calls every public method whose name
 * starts with a reading prefix. A call that fails with an SQLite "no such" error, meaning a
 * missing table or column, is collected as a fault. make builds each instance the way callers do,
 * preferring a static getInstance, and argumentsOf supplies simple values for each call. Any other
 * failure of a call is ignored, so only schema gaps fail the test, and the final assertion prints
 * all the faults at once.
 */
package app.cache2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import standin.TestSession;

/**
 * Every DAO and store reads its tables on a fresh database: each one is made as its callers make it and each of its
 * reading methods runs once; none may fail for a table or a column that no code created.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTablesRulesTest {

    /**
     * Fully qualified names loaded by reflection, so a renamed or moved class must be renamed here
     * too.
     */
    private static final String[] DAOS = {
            "app.book.store.dao.BookmarkDao", "app.bookdownload.db.BookDownloadDao", "app.cache2.NoteImageDao",
            "app.contacts.dao.ContactPersonInfoDao", "app.contacts.dao.DepartmentDao",
            "app.contacts.dao.MultipleUnitsDao", "app.contacts.dao.PersonGroupDao", "app.contacts.dao.PersonInGroupDao",
            "app.contacts.dao.PersonsDeptsDao", "app.db.AppInfoDao", "app.flower.petal.store.FlowerStore",
            "app.main.mobile.course.cache.HomeResourceDao", "app.mobile.data.dao.PlayRecordDao",
            "app.note.store.DynamicCacheDao", "app.note.store.EditRecordDao", "app.note.store.FileRelationDao",
            "app.note.store.ForwardHistoryDao", "app.note.store.NoteBookDao", "app.note.store.NoteDraftDao",
            "app.note.store.NoteGroupDao", "app.note.store.NoteStore", "app.note.store.ThreadLogDao",
            "app.resource.table.ClassOptionDao", "app.resource.table.CourseResourceCache",
            "app.resource.table.ResControlDao", "app.resource.table.ResourceDao", "app.resource.table.ResourceLogDao",
            "app.resource.table.SubjectResourceCache", "app.resource.table.SystemAppResourceCache",
            "app.schedule2.ScheduleDao", "app.valsazo.ui.ChapterDao",
            "app.video.upload.course.persistence.db.dao.ClazzCacheDao", "chat.store.ChatFromInfoDao",
            "chat.store.ChatGroupHelpDao", "chat.store.ConversationFolderDao", "chat.store.ConversationItemDao",
            "chat.store.GroupChatInfoDao", "chat.store.MessageFileDao", "chat.store.RedPacketStatusDao",
            "com.calvodor.multiVoice.db.MeetingUserDao", "com.elnoren.mobile.course.persistence.db.TaskRedCountDao",
            "e.g.a0.c.AttImageDao", "e.g.a0.f.ReminderDao", "e.g.u.v0.groupdb.ForwardHistoryDao",
            "e.g.u.v0.groupdb.GroupSearchHistoryDao", "e.g.u.v0.groupdb.GroupTopicReplyDao",
            "e.g.u.v0.groupdb.GroupUnreadMessageDao", "e.g.u.v0.groupdb.TopInTopicCache",
            "e.g.u.v0.groupdb.TopicBodyCacheDao", "e.g.u.v0.groupdb.TopicFolderUnreadCache",
            "e.g.u.v0.groupdb.TopicHistoryCache", "e.g.u.v0.groupdb.TopicListCacheDao",
            "e.g.u.v0.groupdb.TopicReplyCacheDao", "e.g.u.v0.groupdb.TopicReplyOrderDao",
            "editor.cache.EditorDataDraftStore", "editor.cache.EditorDataStore", "message.store.MessageDao",
            "notice.db.DraftNoticeDao", "notice.db.FolderDao", "notice.db.NoticeDao", "notice.db.NoticeFolderOperDao",
            "notice.db.NoticeInfoDao", "notice.db.NoticeOperDao", "notice.db.NoticePraiseDao",
            "notice.db.NotifyHistoryDao", "reader.model.font.FontDatabase", "rss.subscription.FontConfigDao",
            "rss.subscription.ReadRecordManager", "rss.subscription.RssChannelDataSource",
            "rss.subscription.SubscriptionDao", "search.dao.SearchHistoryDao", "special.chapter.db.SpecialChapterDao",
            "special.chapter.db.ZipDataDao"};

    /** The log table of an older version: read only to move its rows, and a failed read means there is none. */
    private static final String OLD_TABLE_READ = "app.resource.table.ResourceLogDao.listAllOld";

    /**
     * Name prefixes that mark a method as a read. Matching is by prefix, so getX, listAll and
     * isEmpty all count.
     */
    private static final String[] READS = {"get", "find", "query", "list", "load", "exist", "is", "has", "count",
            "select", "read", "all", "search"};

    @Test
    public void eachDaoReadsItsTablesOnAFreshDatabase() throws Exception {
        TestSession.initAccounts();  // no account from another test: the DAOs put its uid into their SQL as it is
        List<String> faults = new ArrayList<>();
        for (String name : DAOS) {
            // Depth 0 lets make build one level of constructor arguments that are themselves
            // objects it can make.
            Object dao = make(Class.forName(name), 0);
            if (dao == null) {
                faults.add(name + ": not made");
                continue;
            }
            // getDeclaredMethods yields only the methods the class declares itself, not inherited
            // ones.
            for (Method method : dao.getClass().getDeclaredMethods()) {
                if (!Modifier.isPublic(method.getModifiers()) || !isRead(method.getName())
                        || OLD_TABLE_READ.equals(name + "." + method.getName())) {
                    continue;
                }
                try {
                    // Static methods are invoked without an instance, and every call gets the
                    // values from argumentsOf.
                    method.invoke(Modifier.isStatic(method.getModifiers()) ? null : dao, argumentsOf(method.getParameterTypes()));
                } catch (InvocationTargetException e) {
                    // The cause chain is walked, so a SQLiteException wrapped inside other
                    // exceptions still counts. Any other failure, such as one caused by a null
                    // argument, is passed over.
                    for (Throwable t = e.getCause(); t != null; t = t.getCause()) {
                        if (t instanceof SQLiteException && String.valueOf(t.getMessage()).contains("no such")) {
                            // Only the first line of the message is kept, so the final assertion
                            // lists one line per fault.
                            faults.add(name + "." + method.getName() + ": " + t.getMessage().split("\n")[0]);
                        }
                    }
                }
            }
        }
        // Comparing the list's text with "[]" makes the failure message show every fault, not only
        // the first.
        assertEquals("[]", faults.toString());
    }

    private static boolean isRead(String method) {
        for (String read : READS) {
            if (method.startsWith(read)) {
                return true;
            }
        }
        return false;
    }

    /** The DAO as its callers get it: its getInstance, else a constructor given a context or the parts it needs. */
    private static Object make(Class<?> type, int depth) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A static getInstance with no parameters, or with one parameter that accepts the
        // application context, is used before any constructor is tried.
        for (Method method : type.getMethods()) {
            if (method.getName().equals("getInstance") && Modifier.isStatic(method.getModifiers())) {
                Class<?>[] types = method.getParameterTypes();
                if (types.length == 0) {
                    return method.invoke(null);
                }
                if (types.length == 1 && types[0].isAssignableFrom(context.getClass())) {
                    return method.invoke(null, context);
                }
            }
        }
        // Constructors are tried in the order reflection returns them; the first whose parameters
        // can all be filled is used.
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean made = true;
            for (int i = 0; i < types.length && made; i++) {
                if (types[i].isAssignableFrom(context.getClass())) {
                    args[i] = context;
                } else if (types[i] == String.class) {
                    args[i] = "a1";
                } else if (depth == 0 && !types[i].isPrimitive()) {
                    args[i] = make(types[i], 1);
                    made = args[i] != null;
                } else {
                    made = false;
                }
            }
            if (made) {
                // setAccessible lets private constructors be used too.
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            }
        }
        // null means neither a getInstance nor a constructor fitted, and the caller records the
        // class as "not made".
        return null;
    }

    private static Object[] argumentsOf(Class<?>[] types) {
        // Types not listed below stay null, so a read that takes such an argument may throw; that
        // failure is ignored unless it is a "no such" SQLite error.
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == String.class) {
                args[i] = "1";
            } else if (types[i] == int.class || types[i] == Integer.class) {
                args[i] = 0;
            } else if (types[i] == long.class || types[i] == Long.class) {
                args[i] = 0L;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == double.class || types[i] == float.class) {
                // The casts to Object keep the conditional from promoting 1f to a double; without
                // them a float parameter would receive a Double, and invoke would reject it.
                args[i] = types[i] == double.class ? (Object) 1d : (Object) 1f;
            } else if (types[i] == Context.class) {
                args[i] = RuntimeEnvironment.getApplication();
            }
        }
        return args;
    }
}
