package app.resource.list;

import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TMsgList;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls3;
import app.base.AppContext;
import app.course.list.ResourceParser;
import app.flower.petal.FlowerManager;
import com.elnoren.mobile.resource.flower.SubFlowerData;

/**
 * Reads another person's collection folders from the server (read-only "his" folder screens):
 * the items of given folders, how many items a loaded folder holds, and the flowers of the items.
 */
public class ResourceRequest {

    public static final String FOLDER_LIST_URL = ApiUrls3.CONTENT + "/api/subscribeList?cfid=%s&uid=%s";

    public interface ResourceListCallback {
        void onLoaded(TMsgList<Resource> resList);
    }

    public interface SubFlowerCallback {
        void onSubFlowers(List<SubFlowerData> flowers);
    }

    private static ResourceRequest instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Resource> loaded = new ArrayList<>();

    public static synchronized ResourceRequest getInstance() {
        if (instance == null) {
            instance = new ResourceRequest();
        }
        return instance;
    }

    /** Loads the items of the folders one after another and hands all of them over at once. */
    public void loadResources(final ResourceListCallback callback, final String uid, final long[] folderIds) {
        loadFrom(0, uid, folderIds, new ArrayList<Resource>(), 1, callback);
    }

    private void loadFrom(final int index, final String uid, final long[] folderIds, final List<Resource> out, final int status,
                          final ResourceListCallback callback) {
        if (index >= folderIds.length) {
            synchronized (loaded) {
                loaded.clear();
                loaded.addAll(out);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    TMsgList<Resource> list = new TMsgList<>();
                    list.setResult(status);
                    list.setMsg(out);
                    callback.onLoaded(list);
                }
            });
            return;
        }
        Context context = AppContext.getContext();
        DataLoadThread thread = new DataLoadThread(context, 0, String.format(FOLDER_LIST_URL, folderIds[index], uid));
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context ctx, boolean isSuccess, int id, Result result) {
                List<Resource> resources = new ArrayList<>();
                boolean ok = isSuccess && ResourceParser.parseFolderList(result.getRawData(), resources) == 1;
                out.addAll(resources);
                loadFrom(index + 1, uid, folderIds, out, ok ? status : 0, callback);
            }
        });
        thread.loadData();
    }

    /** How many of the last loaded items sit in the folder. */
    public int countFavorites(long folderId) {
        int count = 0;
        synchronized (loaded) {
            for (Resource resource : loaded) {
                if (resource.getCfid() == folderId) {
                    count++;
                }
            }
        }
        return count;
    }

    public void loadFlowerData(List<Resource> resources, final SubFlowerCallback callback) {
        FlowerManager.getInstance().loadSubFlowers(AppContext.getContext(), ProcessLifecycleOwner.get(), "100000001",
                resources, new FlowerManager.SubFlowerListener() {
                    @Override
                    public void onSuccess(List<SubFlowerData> list) {
                        callback.onSubFlowers(list);
                    }

                    @Override
                    public void onError(String msg) {
                        callback.onSubFlowers(null);
                    }
                });
    }
}
