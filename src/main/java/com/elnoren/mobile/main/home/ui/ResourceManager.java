package com.elnoren.mobile.main.home.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.core.main.apps.AppLoadTask;
import app.core.main.apps.ResourceListTask;
import app.course.list.ResourceCatalog;
import app.resource.table.ResourceDao;

/**
 * The base of the "my resources" screens (journals, subjects, apps, library, RSS, newspapers,
 * videos): a title bar with an add button (openMarket), and a grid of the user's subscribed
 * items of one kind, read from the local resource store by a background task, or a tip when there
 * are none. Subclasses name the kind (getCataId / getResType), build the grid (injectViews,
 * createAdapter) and open an item (onResourceClick).
 */
public class ResourceManager extends BaseActivity {

    /** Resource types of the channels screens (task parameter 0). */
    public static final int TYPE_NEWSPAPER = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_AUDIO = 4;
    public static final int TYPE_RSS = 5;
    public static final int TYPE_APP = 10;

    public final List<IResourceInfo> items = new ArrayList<>();
    /** The same list as items. */
    public final List<IResourceInfo> resources = items;
    public BaseAdapter adapter;
    public View contentView;
    public GridView gridView;
    public GLViewSwitcher viewSwitcher;
    public TextView titleText;
    public TextView addButton;
    public View loadingView;
    public TextView emptyView;
    /** Whether the load may fetch missing items (set before super.onCreate). */
    public boolean autoLoad;
    public AppLoadTask appLoadTask;
    public ResourceListTask loadTask;
    public ResourceListTask channelLoadTask;
    /** The channels of this screen in the resource store (a load's data source). */
    public final ResourceStore resourceStore = new ResourceStore();

    /** Reads the items of this screen from the resource store (off the main thread). */
    public final ResourceListTask.DataSource loadCallback = new ResourceListTask.DataSource() {
        @Override
        public List<IResourceInfo> loadResources(Context context, boolean autoLoad, Integer... params) {
            int type = params != null && params.length > 0 && params[0] != null ? params[0] : getResType();
            return readResources(context, type);
        }
    };
    public final ResourceListTask.DataSource appLoadCallback = loadCallback;
    public final ResourceListTask.DataSource resourceListener = loadCallback;

    /** Shows a load's items in the grid as they arrive. */
    public class ResourceProgressListener implements ResourceListTask.Listener {
        @Override
        public void onPreExecute() {
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            showLoading();
        }

        @Override
        public void onUpdateProgress(Object item) {
            if (item instanceof IResourceInfo && !items.contains(item)) {
                items.add((IResourceInfo) item);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                showContent();
            }
        }

        @Override
        public void onPostExecute(Object result) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (items.isEmpty()) {
                showEmpty();
            } else {
                showContent();
            }
        }
    }

    /** The listener under its other name. */
    public class ProgressCallback extends ResourceProgressListener {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_resources);
        titleText = (TextView) findViewById(R.id.tvTitle);
        addButton = (TextView) findViewById(R.id.btnAdd);
        loadingView = findViewById(R.id.pbLoading);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket();
            }
        });
        injectViews();
        createAdapter();
        if (viewSwitcher == null) {
            viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        }
        if (gridView != null) {
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= 0 && position < items.size()) {
                        onResourceClick(items.get(position));
                    }
                }
            });
        }
        emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(getEmptyTip());
        if (viewSwitcher != null) {
            if (contentView != null && contentView.getParent() == null) {
                viewSwitcher.addView(contentView);
            }
            viewSwitcher.addView(emptyView);
        }
        loadData();
    }

    /** Finds the views of the screen; subclasses inflate contentView and set gridView here. */
    public void injectViews() {
    }

    /** Makes the adapter of the grid (over items). */
    public void createAdapter() {
        initAdapter();
    }

    public void initAdapter() {
    }

    /** Starts loading the items. */
    public void loadData() {
        if (loadTask != null && !loadTask.isCancelled() && !loadTask.isFinished()) {
            loadTask.cancel(true);
        }
        loadTask = new ResourceListTask(this);
        loadTask.setTaskListener(new ResourceProgressListener());
        loadTask.setLoadCallback(loadCallback);
        loadTask.setAutoLoad(autoLoad);
        loadTask.execute(getResType());
    }

    /** The catalog of the apps this screen shows (app screens). */
    public String getCataId() {
        return null;
    }

    /** The resource type of the items (channel screens); apps are type 10. */
    public int getResType() {
        return TYPE_APP;
    }

    public int getDefaultType() {
        return getResType();
    }

    public boolean isCataEnabled() {
        return false;
    }

    public boolean isRefreshable() {
        return false;
    }

    /** The tip shown when there are no items. */
    public String getNoDataTip() {
        return null;
    }

    public String getEmptyTip() {
        return getNoDataTip();
    }

    /** The add button: opens where more items of this kind can be subscribed. */
    public void openMarket() {
        onHeaderAction();
    }

    public void onHeaderAction() {
    }

    /** Opens an item of the grid. */
    public void onResourceClick(IResourceInfo resourceInfo) {
        onItemClick(resourceInfo);
    }

    public void onItemClick(IResourceInfo data) {
    }

    /** The play/stop toggle of an audio channel (the cover of its cell). */
    public void onChannelSelected(RssChannelInfo channel) {
    }

    /** How many items each section of the screen holds. */
    public int[] getItemCounts() {
        return getCounts();
    }

    public int[] getCounts() {
        return new int[]{adapter == null ? 0 : adapter.getCount()};
    }

    /** Called when a load starts (e.g. a "please wait" hint). */
    public void showLoading() {
    }

    public void showContent() {
        if (viewSwitcher != null && contentView != null) {
            viewSwitcher.show(contentView);
        }
    }

    public void showEmpty() {
        if (viewSwitcher != null && emptyView != null) {
            String tip = getEmptyTip();
            if (!TextUtils.isEmpty(tip)) {
                emptyView.setText(tip);
            }
            viewSwitcher.show(emptyView);
        }
    }

    /** The catalog that holds the subscriptions of a channel type. */
    public static String catalogOf(int type) {
        switch (type) {
            case TYPE_NEWSPAPER: return ResourceCatalog.CATA_NEWSPAPER;
            case TYPE_VIDEO: return ResourceCatalog.CATA_VIDEO;
            case TYPE_AUDIO: return ResourceCatalog.CATA_AUDIOBOOK;
            case TYPE_RSS: return ResourceCatalog.CATA_ONLINE_READING;
            default: return ResourceCatalog.CATA_APP;
        }
    }

    /**
     * The current user's subscribed items of a type: apps of this screen's catalog (type 10), or
     * the channels of a channel type.
     */
    public List<IResourceInfo> readResources(Context context, int type) {
        List<IResourceInfo> out = new ArrayList<>();
        String uid = AccountManager.getInstance().getAccount().getUid();
        String cataId = type == TYPE_APP && !TextUtils.isEmpty(getCataId()) ? getCataId() : catalogOf(type);
        List<Resource> list = ResourceDao.getInstance(context).listByCatalog(uid, cataId);
        if (list == null) {
            return out;
        }
        for (Resource r : list) {
            if (type == TYPE_APP) {
                AppInfo app = ResourceClassBridge.toAppInfo(r);
                if (TextUtils.isEmpty(app.getCataId())) {
                    app.setCataId(cataId);
                }
                out.add(app);
            } else if (type == TYPE_VIDEO) {
                out.add(ResourceClassBridge.toVideoChannelInfo(r));
            } else if (type == TYPE_AUDIO) {
                out.add(ResourceClassBridge.toAudioChannelInfo(r));
            } else if (type == TYPE_NEWSPAPER) {
                out.add(ResourceClassBridge.toNewsChannelInfo(r));
            } else {
                out.add(ResourceClassBridge.toChannelInfo(r));
            }
        }
        return out;
    }

    /** Reads this screen's items, and keeps the episode reached in an audio channel. */
    public class ResourceStore implements ResourceListTask.DataSource {
        @Override
        public List<IResourceInfo> loadResources(Context context, boolean autoLoad, Integer... params) {
            return loadCallback.loadResources(context, autoLoad, params);
        }

        /** Writes the episode into the stored audio channel of that uuid (read back as its episode). */
        public void updateEpisode(int episode, String uuid) {
            String uid = AccountManager.getInstance().getAccount().getUid();
            ResourceDao dao = ResourceDao.getInstance(ResourceManager.this);
            List<Resource> list = dao.listByCatalog(uid, catalogOf(TYPE_AUDIO));
            for (Resource r : list == null ? new ArrayList<Resource>() : list) {
                try {
                    JSONObject content = new JSONObject(r.getContent());
                    if (TextUtils.equals(uuid, content.optString("dxid"))) {
                        content.put("itemCount", episode);
                        r.setContent(content.toString());
                        dao.updateContent(r);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
