package app.core.main.apps;

import android.content.Context;

import com.elnoren.download.MyAsyncTask;
import com.elnoren.mobile.IResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the items of one of the "my resources" screens in the background: the DataSource reads
 * them (for the task's parameters), each item is then handed to the Listener's onUpdateProgress
 * on the main thread, and the whole list to onPostExecute.
 */
public class ResourceListTask extends MyAsyncTask<Integer, Object, List<IResourceInfo>> {

    /** Follows a load on the main thread. */
    public interface Listener {
        void onPreExecute();

        /** One loaded item. */
        void onUpdateProgress(Object item);

        /** The whole list (empty when nothing was found). */
        void onPostExecute(Object result);
    }

    /** Reads the items for the task's parameters (called off the main thread). */
    public interface DataSource {
        List<IResourceInfo> loadResources(Context context, boolean autoLoad, Integer... params);
    }

    public final Context context;
    private Listener listener;
    private DataSource dataSource;
    private boolean autoLoad;

    public ResourceListTask(Context context) {
        this.context = context;
    }

    public void setTaskListener(Listener listener) {
        this.listener = listener;
    }

    public void setAsyncTaskListener(Listener listener) {
        setTaskListener(listener);
    }

    public void setLoadCallback(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        setLoadCallback(dataSource);
    }

    /** Whether the source may fetch missing items itself (rather than only read what is stored). */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    @Override
    public void onPrepare() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public List<IResourceInfo> doInBackground(Integer... params) {
        List<IResourceInfo> items = dataSource == null ? null : dataSource.loadResources(context, autoLoad, params);
        if (items == null) {
            items = new ArrayList<>();
        }
        for (IResourceInfo item : items) {
            if (isCancelled()) {
                break;
            }
            publishProgress(item);
        }
        return items;
    }

    @Override
    public void onProgressUpdate(Object... values) {
        if (listener != null && values != null) {
            for (Object v : values) {
                listener.onUpdateProgress(v);
            }
        }
    }

    @Override
    public void onPostExecute(List<IResourceInfo> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
