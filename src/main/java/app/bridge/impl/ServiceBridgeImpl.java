/*
 * Reports playback state from the global playback flag and the current service config's mode
 * value.
 */
package app.bridge.impl;

import com.elnoren.mobile.study.bean.ServiceAppConfig;

import app.bridge.api.PlaybackStateProvider;
import app.core.AppConfig;

public class ServiceBridgeImpl implements PlaybackStateProvider {
    @Override
    public boolean isEnabled() {
        return AppConfig.playbackEnabled;
    }

    @Override
    public int getMode() {
        return ServiceAppConfig.getCurConfig().getNoMoney();
    }
}
