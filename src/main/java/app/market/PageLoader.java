/*
 * doInBackground fetches the page at params[0] and hands each object in its list to toResource.
 * toResource checks the subscription dao and the logged-in account to set the subscribed mark, so
 * setDao or setResourceManager must supply the dao before the task runs. The result is a
 * LoadResult: on failure it carries the error message, otherwise the items with their page and
 * item counts.
 */
package app.market;

import android.content.Context;

import com.android.common.utils.HttpUtils;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.RssCataInfo;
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
 * Loads a page of a market (params: page URL, resource type, "1" for a list of categories): each
 * item is reported as it is read, a category as RssCataInfo, an app (type 15) as AppInfo, anything
 * else as a channel, marked subscribed when the user has it. The server answers
 * {"result":1,"totalPage":N,"list":[items]}.
 */
public class PageLoader extends ContentTask<String> {
    public static final int TYPE_APP = 15;
    private SubscriptionDao dao;

    public PageLoader(Context context) {
    }

    public void setDao(SubscriptionDao dao) {
        this.dao = dao;
    }

    public void setResourceManager(SubscriptionDao dao) {
        setDao(dao);
    }

    /**
     * False when no dao is set or nobody is logged in; otherwise the dao is asked about the site
     * id with the account's fid and uid.
     */
    private boolean isSubscribed(String siteId) {
        Account account = AccountManager.getInstance().getAccount();
        return dao != null && account != null && dao.exists(siteId, account.getFid(), account.getUid());
    }

    IResourceInfo toResource(JSONObject item, int resType, boolean cata) {
        Gson gson = new Gson();
        if (cata) {
            RssCataInfo info = gson.fromJson(item.toString(), RssCataInfo.class);
            // A category the server sent with resource type 0 takes the requested type instead,
            // e.g. 0 becomes 3 on a page loaded with type "3".
            if (info.getResourceType() == 0) {
                info.setResourceType(resType);
            }
            return info;
        }
        if (resType == TYPE_APP) {
            AppInfo app = gson.fromJson(item.toString(), AppInfo.class);
            app.jsonStr = item.toString();
            app.isAdded = isSubscribed(app.mySiteId());
            return app;
        }
        RssChannelInfo channel = gson.fromJson(item.toString(), RssChannelInfo.class);
        channel.setJsonStr(item.toString());
        if (channel.getResourceType() == 0) {
            channel.setResourceType(resType);
        }
        if (isSubscribed(channel.getUuid())) {
            // Add state 2 marks a subscribed channel; other channels keep the state parsed from
            // the JSON.
            channel.setAddState(2);
        }
        return channel;
    }

    @Override
    protected Object doInBackground(String... params) {
        // A missing or non-numeric second parameter gives -1, so no item is read as an app and a
        // type of 0 becomes -1.
        int resType = params.length > 1 ? parse(params[1], -1) : -1;
        boolean cata = params.length > 2 && "1".equals(params[2]);
        JSONObject json;
        try {
            // A network failure and a reply that isn't a JSON object both end here as an error
            // result with the exception's message.
            json = new JSONObject(HttpUtils.get(params[0]));
        } catch (Exception e) {
            e.printStackTrace();
            LoadResult<List<IResourceInfo>> failed = LoadResult.error(e.getMessage());
            return failed;
        }
        List<IResourceInfo> items = new ArrayList<>();
        JSONArray array = json.optJSONArray("list");
        // Cancelling stops the loop, and the items read so far still come back as a success;
        // entries that aren't objects are skipped.
        for (int i = 0; array != null && i < array.length() && !isCancelled(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            IResourceInfo resource = toResource(item, resType, cata);
            items.add(resource);
            publishItem(resource);
        }
        LoadResult<List<IResourceInfo>> result = LoadResult.success(items);
        // A reply without totalPage gives a page count of 0.
        result.setPageCount(json.optInt("totalPage"));
        result.setItemCount(items.size());
        return result;
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
