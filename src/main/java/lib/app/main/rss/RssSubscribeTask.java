/*
 * Subscribes the signed-in user to each given channel that is not yet stored for that user and
 * unit, writing it as an RssCollectionsInfo row through SubscriptionDao. The account is read once
 * per run, and its unit id and uid serve both as the keys of the existence check and as the owner
 * and unit of every new row.
 */
package lib.app.main.rss;

import android.content.Context;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.AccountManager;

import common.app.main.rss.ContentTask;
import rss.subscription.SubscriptionDao;

/**
 * Adds channels to the signed-in user's subscriptions of their unit; the result is true when each
 * one is subscribed afterwards.
 */
public class RssSubscribeTask extends ContentTask<RssChannelInfo> {
    private final SubscriptionDao subscriptionDao;

    public RssSubscribeTask(Context context, SubscriptionDao subscriptionDao) {
        // A null dao falls back to the shared instance for the given context.
        this.subscriptionDao = subscriptionDao != null ? subscriptionDao : SubscriptionDao.getInstance(context);
    }

    @Override
    protected Object doInBackground(RssChannelInfo... channels) {
        Account account = AccountManager.getInstance().getAccount();
        // Without an account, unit and uid are both null and are still used for the lookup and the
        // new rows.
        String unitId = account == null ? null : account.getFid();
        String uid = account == null ? null : account.getUid();
        boolean subscribed = true;
        for (RssChannelInfo channel : channels) {
            // A channel that already exists is skipped and leaves the result unchanged, so a run
            // where every channel exists returns true.
            if (subscriptionDao.exists(channel.getUuid(), unitId, uid)) {
                continue;
            }
            RssCollectionsInfo info = new RssCollectionsInfo();
            info.setSiteId(channel.getUuid());
            info.setSiteName(channel.getChannel());
            info.setCateId(channel.getCataId());
            info.setCateName(channel.getCataName());
            info.setLogoUrl(channel.getLogoUrl());
            info.setCover(channel.getImgUrl());
            info.setOwner(uid);
            info.setUnitId(unitId);
            info.setResourceType(channel.getResourceType());
            // &= keeps the loop going after a failed insert, so later channels are still tried,
            // but one false makes the whole result false; with no channels the result stays true.
            subscribed &= subscriptionDao.insert(info);
        }
        return subscribed;
    }
}
