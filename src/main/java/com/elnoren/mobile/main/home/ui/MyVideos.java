/*
 * Shows subscribed video series in a grid built on ResourceManager. loadData replaces any running
 * ResourceLoadTask with one for TYPE_VIDEO, and VideoGridAdapter draws the results. Tapping a
 * channel turns it into a VideoSeriesInfo and opens SsvideoPlayerActivity. The market entry opens
 * ContentCenterVideoActivity with a video category it builds itself. autoLoad is never set here,
 * so the inherited value applies.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;

import app.net.http2.RssUtils;
import app.core.main.home.resource.ui.VideoGridAdapter;
import app.core.main.apps.ResourceLoadTask;

/**
 * 视频
 */
public class MyVideos extends ResourceManager {
    @Override
    public void onResourceClick(IResourceInfo resourceInfo) {
        // Only RssChannelInfo items are handled; a tap on any other resource type does nothing.
        if (resourceInfo instanceof RssChannelInfo) {
            RssChannelInfo rssChannelInfo = (RssChannelInfo) resourceInfo;
            VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
            // The channel's uuid becomes the series id and its channel name becomes the title. The
            // series goes into the bundle as a Serializable under SeriesInfo.
            seriesInfo.setSerid(rssChannelInfo.getUuid());
            seriesInfo.setTitle(rssChannelInfo.getChannel());
            Intent intent = new Intent(this, SsvideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("SeriesInfo", seriesInfo);
            // videoType, from, resourceType and moduleId travel as fixed extras with the series.
            bundle.putInt("videoType", 1);
            bundle.putString("from", "subscription");
            bundle.putInt("resourceType", 3);
            bundle.putInt("moduleId", 3);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void openMarket() {
        Intent intent = new Intent(this, ContentCenterVideoActivity.class);
        // Builds the category here instead of loading it; name, resource type and cata id are
        // fixed values.
        RssCataInfo cata = new RssCataInfo();
        cata.setCataName("视频");
        cata.setResourceType(3);
        cata.setCataId("-3");
        intent.putExtra("cata", cata);
        startActivity(intent);
        // Sets the slide transition, then calls RssUtils.afterActivityStarted, as the RSS shelves
        // do after starting an activity.
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        RssUtils.afterActivityStarted(MyVideos.this);
    }

    @Override
    public void createAdapter() {
        adapter = new VideoGridAdapter(this, items);
    }

    @Override
    public void loadData() {
        // A task that is still running is cancelled; a finished or cancelled one is simply
        // replaced.
        if (loadTask != null && !loadTask.isCancelled() && !loadTask.isFinished()) {
            loadTask.cancel(true);
        }

        loadTask = new ResourceLoadTask(this);
        loadTask.setTaskListener(new ResourceProgressListener());
        loadTask.setLoadCallback(loadCallback);
        // Loads TYPE_VIDEO, matching getResType, and passes no autoLoad flag.
        loadTask.execute(new Integer[]{TYPE_VIDEO});
    }

    @Override
    public int[] getItemCounts() {
        return new int[]{adapter.getCount()};
    }

    @Override
    public void injectViews() {
        super.injectViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflates my_video_grid and stores the results in the inherited contentView and gridView
        // fields; no header is added.
        contentView = layoutInflater.inflate(R.layout.my_video_grid, null);
        gridView = (GridView) contentView.findViewById(R.id.gvVideo);
        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleText.setText(R.string.my_video);
    }

    @Override
    public int getResType() {
        return TYPE_VIDEO;
    }

    @Override
    public boolean isCataEnabled() {
        // Categories are turned off for the video shelf.
        return false;
    }
}
