package app.mobile.module.content.task;

import android.content.Context;

import com.android.common.utils.HttpUtils;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.bookpage.loader.LoadResult;
import common.app.main.rss.ContentTask;
import rss.subscription.SubscriptionDao;

/**
 * Loads a page of a content centre's channels and reports each one, marked subscribed (add state
 * 2) when the user has it. The server answers {"result":1,"pageIndex":P,"totalPage":N,"list":[channels]}.
 */
public class ChannelLoadTask extends ContentTask<String> {
    private SubscriptionDao dao;

    public ChannelLoadTask(Context context) {
    }

    public void setDao(SubscriptionDao dao) {
        this.dao = dao;
    }

    public void setSubscriptionDao(SubscriptionDao dao) {
        setDao(dao);
    }

    /** The channels of a list answer (key "list"). */
    public static List<RssChannelInfo> parseChannels(JSONArray array) {
        List<RssChannelInfo> channels = new ArrayList<>();
        if (array == null) {
            return channels;
        }
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                RssChannelInfo channel = gson.fromJson(item.toString(), RssChannelInfo.class);
                channel.setJsonStr(item.toString());
                channels.add(channel);
            }
        }
        return channels;
    }

    /** Marks the channels the user subscribed to with add state 2. */
    public static void markSubscribed(SubscriptionDao dao, List<RssChannelInfo> channels) {
        Account account = AccountManager.getInstance().getAccount();
        if (dao == null || account == null) {
            return;
        }
        for (RssChannelInfo channel : channels) {
            if (dao.exists(channel.getUuid(), account.getFid(), account.getUid())) {
                channel.setAddState(2);
            }
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        JSONObject json;
        try {
            json = new JSONObject(HttpUtils.get(params[0]));
        } catch (Exception e) {
            e.printStackTrace();
            return LoadResult.error(e.getMessage());
        }
        if (json.optInt("result") != 1) {
            return LoadResult.error(json.optString("msg"));
        }
        List<RssChannelInfo> channels = parseChannels(json.optJSONArray("list"));
        markSubscribed(dao, channels);
        for (RssChannelInfo channel : channels) {
            if (isCancelled()) {
                break;
            }
            publishItem(channel);
        }
        LoadResult<List<RssChannelInfo>> result = LoadResult.success(channels);
        result.setPageIndex(json.optInt("pageIndex"));
        result.setPageCount(json.optInt("totalPage"));
        result.setItemCount(channels.size());
        return result;
    }
}
