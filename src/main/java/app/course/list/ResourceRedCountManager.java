package app.course.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.resource.CourseRedCount;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.Result;

import app.api.ApiUrls2;
import app.misavio.ServerUrls;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unread counts of the user's courses and classes (the red badges of the course list), and
 * sticking a course to the top of the list.
 */
public class ResourceRedCountManager {

    public static final String RED_COUNT_URL = ServerUrls.mooc1ApiUrl + "api/course/redcount?uid=%s";

    public interface RedCountListener {
        void onRedCountChanged();
    }

    public interface TopSignCallback {
        void onStart();

        void onToggleResult(Resource resource, Result result);
    }

    private static ResourceRedCountManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<RedCountListener> listeners = new CopyOnWriteArraySet<>();
    private volatile List<CourseRedCount> redCounts = new ArrayList<>();

    public static synchronized ResourceRedCountManager getInstance() {
        if (instance == null) {
            instance = new ResourceRedCountManager();
        }
        return instance;
    }

    /** Links every resource of the tree to its parent folder. */
    public static void expandSubResources(Resource folder) {
        if (folder == null || folder.getSubResource() == null) {
            return;
        }
        for (Resource sub : folder.getSubResource()) {
            sub.setParent(folder);
            expandSubResources(sub);
        }
    }

    public void addChangeListener(RedCountListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(RedCountListener listener) {
        listeners.remove(listener);
    }

    public List<CourseRedCount> getRedCountList() {
        return redCounts;
    }

    /** The unread count of a course or class resource, 0 when there is none. */
    public int getRedCount(Resource resource) {
        Object contents = resource.getContents();
        for (CourseRedCount redCount : redCounts) {
            if (contents instanceof Course && StringUtils3.isEqual(((Course) contents).id, redCount.getCourseId())) {
                return redCount.getCount();
            }
            if (contents instanceof Clazz && StringUtils3.isEqual(((Clazz) contents).id, redCount.getClassId())) {
                return redCount.getCount();
            }
        }
        return 0;
    }

    /** Fetches the unread counts and tells the listeners. */
    public void refreshRedCounts(Context context) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        DataLoadThread thread = new DataLoadThread(context, 0, String.format(RED_COUNT_URL, uid));
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context ctx, boolean isSuccess, int id, Result result) {
                if (!isSuccess) {
                    return;
                }
                List<CourseRedCount> list = new ArrayList<>();
                try {
                    JSONArray data = new JSONObject(result.getRawData()).optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        CourseRedCount redCount = new CourseRedCount();
                        redCount.setCourseId(item.optString("courseId"));
                        redCount.setClassId(item.optString("classId"));
                        redCount.setCount(item.optInt("count"));
                        if (redCount.getCount() > 0) {
                            list.add(redCount);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                redCounts = list;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (RedCountListener listener : listeners) {
                            listener.onRedCountChanged();
                        }
                    }
                });
            }
        });
        thread.loadData();
    }

    /** Sticks the resource to the top, or unsticks it when it is stuck. */
    public void toggleTopSign(Context context, final Resource resource, final TopSignCallback callback) {
        final int topsign = resource.getTopsign() == 1 ? 0 : 1;
        String uid = AccountManager.getInstance().getAccount().getUid();
        String url = topsign == 0
                ? ApiUrls2.cancelStickSubscribe(uid, resource.getKey(), resource.getCataid(), resource.getCfid())
                : ApiUrls2.stickSubscribeUrl(uid, resource.getKey(), resource.getCataid(), resource.getCfid());
        DataLoadThread thread = new DataLoadThread(context, 0, url);
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context ctx, boolean isSuccess, int id, final Result result) {
                boolean ok = false;
                try {
                    JSONObject json = new JSONObject(result.getRawData());
                    ok = isSuccess && json.optInt("result") == 1;
                    result.setMessage(json.optString(ok ? "msg" : "errorMsg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.setStatus(ok ? 1 : 0);
                if (ok) {
                    resource.setTopsign(topsign);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onToggleResult(resource, result);
                        }
                    }
                });
            }
        });
        if (callback != null) {
            callback.onStart();
        }
        thread.loadData();
    }

    /** Stuck resources first, then by their order in the list. */
    public void sortResourcesLegacy(List<Resource> resources) {
        Collections.sort(resources, new Comparator<Resource>() {
            @Override
            public int compare(Resource a, Resource b) {
                if (a.getTopsign() != b.getTopsign()) {
                    return b.getTopsign() - a.getTopsign();
                }
                return Integer.compare(a.getOrder(), b.getOrder());
            }
        });
    }
}
