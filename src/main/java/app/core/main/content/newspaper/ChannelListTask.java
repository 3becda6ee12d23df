/*
 * doInBackground fetches params[0] and passes the "list" array to ChannelLoadTask for parsing and
 * for marking with the dao. It publishes each channel unless cancelled, then posts the paging to
 * the optional handler. A request or JSON failure returns null before anything is published.
 */
package app.core.main.content.newspaper;

import android.content.Context;
import android.os.Handler;

import com.android.common.utils.HttpUtils;
import com.elnoren.mobile.rss.RssChannelInfo;

import org.json.JSONObject;

import java.util.List;

import app.async.TaskCallback;
import app.bookpage.loader.LoadResult;
import app.mobile.module.content.task.ChannelLoadTask;
import common.app.main.rss.ContentTask;
import rss.subscription.SubscriptionDao;

/**
 * Loads a page of newspaper channels: reports each channel, sends the handler the paging
 * (message 1, a LoadResult whose count is the number of pages) and returns the channels, or null.
 */
public class ChannelListTask extends ContentTask<String> {
    private SubscriptionDao dao;
    private Handler handler;

    public ChannelListTask(Context context, TaskCallback callback) {
        setCallback(callback);
    }

    public void setDao(SubscriptionDao dao) {
        this.dao = dao;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(String... params) {
        JSONObject json;
        try {
            json = new JSONObject(HttpUtils.get(params[0]));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        List<RssChannelInfo> channels = ChannelLoadTask.parseChannels(json.optJSONArray("list"));
        // Done before the loop, so the dao step is applied before any channel is published.
        ChannelLoadTask.markSubscribed(dao, channels);
        for (RssChannelInfo channel : channels) {
            if (isCancelled()) {
                // On cancel the loop stops early, yet the handler message and the return value
                // still carry the whole list.
                break;
            }
            publishItem(channel);
        }
        if (handler != null) {
            LoadResult<List<RssChannelInfo>> paging = LoadResult.success(channels);
            // Both counts come from totalPage, so the total is a page count too.
            paging.setTotalCount(json.optInt("totalPage"));
            paging.setPageCount(json.optInt("totalPage"));
            // Message 1 goes to the handler's thread; without a handler the paging is dropped.
            handler.obtainMessage(1, paging).sendToTarget();
        }
        return channels;
    }
}
