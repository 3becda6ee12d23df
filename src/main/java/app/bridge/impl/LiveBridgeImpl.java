/*
 * Passes live-player requests to the player utilities, the live status cache and a stored flag,
 * all reached through the application context.
 */
package app.bridge.impl;

import com.elnoren.mobile.live.LiveParams;

import app.base.AppContext;
import app.bridge.api.LiveController;
import app.live.player.ClientToolUtil;
import app.live.player.LiveStatusListener;
import app.live.player.PuidFlagStore;
import app.video.upload.LiveStatusCache;

public class LiveBridgeImpl implements LiveController {
    @Override
    public boolean setLive(boolean closeOnStart) {
        boolean isStarted = ClientToolUtil.isPlayerActive();
        if (isStarted && closeOnStart) {
            ClientToolUtil.stopPlayer(AppContext.get());
        }
        return isStarted;
    }

    @Override
    public void startLive(LiveParams params, LiveStatusListener listener) {
        LiveStatusCache.getInstance(AppContext.get()).subscribe(params, listener);
    }

    /**
     * Removes the listener from the live status cache.
     */
    @Override
    public void bindLive(LiveStatusListener listener) {
        LiveStatusCache.getInstance(AppContext.get()).unsubscribe(listener);
    }

    @Override
    public boolean isLive() {
        return PuidFlagStore.getEnabledFlag();
    }
}
