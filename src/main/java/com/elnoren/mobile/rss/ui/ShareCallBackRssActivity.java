/*
 * Shows a single RSS article described by the launching Intent's extras and lets the user
 * subscribe to its channel. onCreate builds an RssChannelItemInfo from the extras, adds a
 * NewRssArticleFragment to the container, and binds to RssCloudService. When the fragment asks to
 * add a subscription, onAddChannel stamps the last update time and forwards the channel to the
 * service binder if one is connected.
 */
package com.elnoren.mobile.rss.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssCloudService;

import app.base.BaseActivity2;
import rss.subscription.ResourceTimeStore;
import app.net.http2.StringUtils2;

/**
 * 根据Intent中的文章信息显示文章，并处理添加订阅操作
 */
public class ShareCallBackRssActivity extends BaseActivity2 implements ServiceConnection, NewRssArticleFragment.OnAddRssSubscriptionListener {

    public static final String DEFAULT_TAG = "goethe";
    /**
     * Intent extra key for the article id; without a non-empty value onCreate shows nothing and
     * binds nothing.
     */
    public static final String EXTRA_ID = "id";

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, so callers must
     * null-check it.
     */
    public RssCloudService.CloudBinder cloudService;
    /**
     * Records that bindService was called so onDestroy unbinds exactly once.
     */
    private boolean serviceBound = false;
    public final RssArticleFragment articleFragment = null;

    @Override
    public void finish() {
        // Every exit reports RESULT_OK to the caller, even when no article was shown.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * 初始化界面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_fragment_container);
            Intent intent = getIntent();
            String id = intent.getStringExtra(EXTRA_ID);
            // A missing "type" extra becomes -1.
            int type = intent.getIntExtra("type", -1);
            String chnlUuid = intent.getStringExtra("chnlUuid");
            String cataId = intent.getStringExtra("cataId");
            String source = intent.getStringExtra("source");
            // An empty id leaves serviceBound false, so onDestroy skips unbindService.
            if (StringUtils2.isEmpty(id)) {
                return;
            }

            RssChannelItemInfo channelItemInfo = new RssChannelItemInfo();
            channelItemInfo.setId(id);
            channelItemInfo.setResourceType(type);
            channelItemInfo.setChnlUuid(chnlUuid);
            channelItemInfo.setSource(source);
            channelItemInfo.setVersion(1);
            NewRssArticleFragment fragment = NewRssArticleFragment.newInstance(id, 0, channelItemInfo, cataId);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl_container, fragment);
            // Allowing state loss lets the add go through even if the activity's state has already
            // been saved.
            ft.commitAllowingStateLoss();
            Intent serviceIntent = new Intent(ShareCallBackRssActivity.this, RssCloudService.class);
            // With flags 0 the bind does not create the service, so cloudService stays null unless
            // the service is started elsewhere.
            bindService(serviceIntent, this, 0);
            serviceBound = true;

        } catch (Exception e) {
            // Failures are only logged; the activity stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds whenever bindService was called, whether or not a connection has arrived.
        if (serviceBound) {
            serviceBound = false;
            unbindService(this);
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cloudService = (RssCloudService.CloudBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        cloudService = null;
    }

    @Override
    public int getOnItemClickPosition() {
        return 0;
    }

    @Override
    public void onAddChannel(RssChannelInfo channelInfo, String chapterId, int position, long classID) {
        // The update time is saved before the null check, so it is stored even when no service is
        // connected.
        ResourceTimeStore.setLastUpdateTime(this, System.currentTimeMillis());
        if (cloudService != null) {
            cloudService.addChannel(chapterId, channelInfo.getUuid(), channelInfo.getChannel(), channelInfo.getResourceType());
        }
    }
}
