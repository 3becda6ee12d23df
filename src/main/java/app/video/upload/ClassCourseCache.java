/*
 * Keeps a process-wide, in-memory view of the signed-in user's classes and courses, built from the
 * flat resource list that MyCourseManager loads. Reads such as getClazzes, findCourseWithClazzes
 * and getClazzByChatId return what is cached and start a load through fetchClazzForChat when
 * nothing is cached and no load is running. That load registers a ResourceListener: onStart sets
 * loading, and onLoaded rebuilds the lists through refreshClazzes and collectResources. Chat ids
 * missing from the cache are kept in pendingChatIds, so each one triggers at most one extra load
 * until clearPending or clearCache resets it.
 */
package app.video.upload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.base2.BaseManager;

import app.course.list.MyCourseManager;

import e.g.u.chat.model2.GroupHolderB;

import app.net.http2.StringUtils2;

import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ClassCourseCache extends BaseManager {
    public static ClassCourseCache instance = null;

    /**
     * Lazily creates the single instance on the application context so it outlives the calling
     * screen; the constructor starts the first load.
     */
    public static ClassCourseCache getInstance(Context context) {
        if (instance == null) {
            instance = new ClassCourseCache(context.getApplicationContext());
        }
        return instance;
    }

    public ResourceListener listener;

    /**
     * Drops every cached list and resets the load guards, so the next read starts a fresh load;
     * the current listener is also detached from MyCourseManager.
     */
    public void clearCache() {
        clazzes = null;
        courses = null;
        resourceClazzes = null;
        loading = false;
        pendingChatIds.clear();
        retryCount = 0;
        MyCourseManager.getInstance().removeStartListener(listener);
    }

    /**
     * Forwards MyCourseManager's load events into this cache, carrying the chat id that triggered
     * the load, or null for a plain reload, so refreshClazzes can settle that id's pending state.
     */
    public class ResourceListener implements MyCourseManager.ResourcesLoadListener {

        public String chatId;
        public ResourceListener(String chatId){
            this.chatId = chatId;
        }

        @Override
        public void onLoaded(List<Resource> resources) {
            loading = false;
            refreshClazzes(chatId);
        }

        @Override
        public void onStart() {
            loading = true;
        }
    }

    public List<Clazz> clazzes;
    public List<Clazz> resourceClazzes;
    public List<Course> courses;
    public List<ChatCourseInfo> chatCourseInfos = new ArrayList<>();

    public boolean loading = false;
    //防止大量访问，对于未缓存的班级只允许一次请求，且不会更新。
    public Set<String> pendingChatIds = new HashSet<>();
    public int retryCount = 0;

    public ClassCourseCache(Context context) {
        super(context);
        reload();
    }

    public void reload() {
        fetchClazzForChat(null);
    }

    /**
     * Each guard skips the load without notice: no network, retryCount above zero, a load already
     * running, or a guest or puid-less account. Otherwise the course load starts and a new
     * listener is registered; the listener field is overwritten, so clearCache removes only the
     * newest one.
     */
    private void fetchClazzForChat(String chatId) {
        if (!CommonUtils2.isNetworkConnected(context))
            return;
        if (retryCount > 0)
            return;
        if (loading)
            return;
        if (AccountManager.getInstance().isGuest() || TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid()))
            return;
        MyCourseManager.getInstance().loadCourses(context.getApplicationContext());
        listener = new ResourceListener(chatId);
        MyCourseManager.getInstance().addStartListener(listener);
    }

    public List<Clazz> getClazzes() {
        List<Clazz> lst = clazzes;
        // A null list means nothing has loaded yet; callers get an empty list instead of null
        // while a load is triggered.
        if (lst == null) {
            if (!loading)
                reload();
            lst = new ArrayList<>();
        }
        return lst;
    }

    public List<Clazz> getAllClazzes() {
        if (resourceClazzes == null) {
            return null;
        } else {
            // A copy is returned so callers cannot change the cached list; null still signals that
            // no load has completed.
            return new ArrayList<>(resourceClazzes);
        }
    }

    public Course getCourse(String courseId) {
        if (courses == null)
            return null;
        for (Course l : courses) {
            if (TextUtils.equals(courseId, l.id))
                return l;
        }
        return null;
    }

    public List<Course> getAllCourses() {
        return courses == null ? null : new ArrayList<>(courses);
    }

    public Course findCourseWithClazzes(String courseId) {
        if (clazzes == null) {
            if (!loading)
                reload();
            return null;
        }

        // Cached courses are searched first; the class loop below runs only when no course with
        // that id is in the list, and builds the course from its classes.
        if (courses != null) {
            for (Course l : courses) {
                if (TextUtils.equals(l.id, courseId))
                    return l;
            }
        }
        Course course = null;
        if (clazzes != null) {
            for (Clazz l : clazzes) {
                if (l.course != null && TextUtils.equals(courseId, l.course.id)) {
                    // The first matching class's course becomes the result, and every later match
                    // is appended to that same course's clazzList. Classes already in the list are
                    // not appended again.
                    if (course == null) {
                        course = l.course;
                        if (course.clazzList == null) {
                            course.clazzList = new ArrayList<>();
                            course.clazzList.add(l);
                        } else if (!course.clazzList.contains(l)) {
                            course.clazzList.add(l);
                        }
                    } else if (!course.clazzList.contains(l)) {
                        course.clazzList.add(l);
                    }
                }
            }
        }
        return course;
    }

    private void refreshClazzes(String chatId) {
        // The GroupHolderB event is posted before the lists are rebuilt, so subscribers that read
        // the cache at once may still see the previous lists.
        EventBus.getDefault().post(new GroupHolderB());
        ArrayList<Clazz> clazzList = new ArrayList<>();
        ArrayList<Course> courseList = new ArrayList<>();
        collectResources(clazzList, courseList, MyCourseManager.getInstance().getFlatResources());
        // clazzes and resourceClazzes share one list instance, so getAllClazzes copies exactly
        // what getClazzes returns.
        clazzes = resourceClazzes = clazzList;
        courses = courseList;
        if (!TextUtils.isEmpty(chatId)) {
            boolean find = false;
            for (Clazz l : clazzList) {
                if (chatId.equals(l.chatid)) {
                    find = true;
                    break;
                }
            }

            // A chat id still absent after the load stays in pendingChatIds, so getClazzByChatId
            // will not request it again until clearPending or clearCache.
            if (!find)
                return;

            pendingChatIds.remove(chatId);
        }
    }

    /**
     * For an unknown chat id, the first call adds it to pendingChatIds and starts a targeted load;
     * a second call before that load finishes finds it pending and returns null without another
     * request. Every miss returns null, so callers must ask again after the load.
     */
    public Clazz getClazzByChatId(String chatId) {
        if (TextUtils.isEmpty(chatId))
            return null;
        if (clazzes == null) {
            if (!loading)
                reload();
            return null;
        }
        for (Clazz clazz : clazzes) {
            if (chatId.equals(clazz.chatid))
                return clazz;
        }
        if (pendingChatIds.contains(chatId))
            return null;

        pendingChatIds.add(chatId);

        if (!loading)
            fetchClazzForChat(chatId);

        return null;
    }


    // Ids may carry a "_fy_" prefix; only the part after it is kept.
    private void collectResources(ArrayList<Clazz> clazzList, ArrayList<Course> courseList, List<Resource> resources) {
        for (Resource r : resources) {
            if (r.getContents() instanceof Course) {
                Course course = (Course) r.getContents();
                if (!StringUtils2.isEmpty(course.id)) {
                    // For example, the id "x_fy_42" gives pos 1 and becomes "42"; pos + 4 skips
                    // the four characters of the marker.
                    int pos = course.id.indexOf("_fy_");
                    if (pos > -1)
                        course.id = course.id.substring(pos + 4);
                }
                // A null clazzList is treated as empty. Classes reached through
                // a course get state 1, while standalone Clazz resources get state 0.
                for (Clazz cls : course.clazzList == null ? new ArrayList<Clazz>() : course.clazzList) {
                    if (!StringUtils2.isEmpty(cls.id)) {
                        int pos = cls.id.indexOf("_fy_");
                        if (pos > -1)
                            cls.id = cls.id.substring(pos + 4);
                    }
                    cls.course = course;
                    cls.state = 1;
                    addClazz(clazzList, cls);
                }

                // Courses are deduplicated by their stripped id, so a course reached through two
                // resources is kept once.
                addCourse(courseList, course);
            } else if (r.getContents() instanceof Clazz) {
                Clazz clazz = (Clazz) r.getContents();
                clazz.state = 0;
                addClazz(clazzList, clazz);
            }
        }
    }

    private void addCourse(List<Course> list, Course course) {
        if (course == null) {
            return;
        }
        for (Course c : list) {
            if (TextUtils.equals(course.id, c.id)) {
                return;
            }
        }
        list.add(course);
    }

    private void addClazz(List<Clazz> list, Clazz clazz) {
        // The JSON payload is cleared on every class passed in, including duplicates that are then
        // not added; the list keeps the first class seen for each id.
        clazz.setJsonData((String) null);
        for (Clazz c : list) {
            if (c.id.equals(clazz.id)) {
                return;
            }
        }
        list.add(clazz);
    }

    /**
     * Attaches a class to the listed course with the same id and skips it if a class with that id
     * is already there. When no such course exists, the class's own course gets a new list holding
     * only this class and is appended.
     */
    private void addClazzToCourses(List<Course> list, Clazz clazz) {
        if (clazz == null || clazz.course == null)
            return;

        for (Course course : list) {
            if (TextUtils.equals(clazz.course.id, course.id)) {
                if (course.clazzList == null) {
                    course.clazzList = new ArrayList<>();
                }
                ArrayList<Clazz> clazzList = course.clazzList;
                for (Clazz c : clazzList) {
                    if (TextUtils.equals(clazz.id, c.id))
                        return;
                }
                course.clazzList.add(clazz);
                return;
            }
        }
        clazz.course.clazzList = new ArrayList<>();
        clazz.course.clazzList.add(clazz);
        list.add(clazz.course);
    }

    public ChatCourseInfo getChatCourseInfo(String chatid) {
        if (!TextUtils.isEmpty(chatid)) {
            // Reads and writes lock on the list itself, so a lookup never sees a half-finished add
            // from another thread; the first entry with a matching chat id wins.
            synchronized (chatCourseInfos) {
                if (chatCourseInfos != null && !chatCourseInfos.isEmpty()) {
                    for (ChatCourseInfo info : chatCourseInfos) {
                        if (TextUtils.equals(chatid, info.getChatid())) {
                            return info;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void clearPending() {
        pendingChatIds.clear();
        retryCount = 0;
    }

    /**
     * Entries are appended without a duplicate check, so adding the same chat twice keeps both and
     * lookups return the earlier one.
     */
    public void addChatCourseInfo(ChatCourseInfo info) {
        if (info != null) {
            synchronized (chatCourseInfos) {
                if (chatCourseInfos != null) {
                    chatCourseInfos.add(info);
                }
            }
        }
    }
}
