/*
 * Process-wide holder for one cached WfwUnitConfig, created eagerly and reached through
 * getInstance. WfwFidResolver checks hasWfwFid before parsing the cached wfwfid. Both has-checks
 * return false while no config is set or after clearConfig.
 */
package app.punch.daily;

import com.elnoren.mobile.resource.WfwUnitConfig;

import app.net.http2.StringUtils2;
import app.welvatix.ObjectUtils;

/**
 * WfwUnitConfig cache
 */
public class WfwUnitConfigHolder {
    public static final WfwUnitConfigHolder INSTANCE = new WfwUnitConfigHolder();


    public static WfwUnitConfigHolder getInstance() {
        return INSTANCE;
    }

    public WfwUnitConfig config;

    public WfwUnitConfig getConfig() {
        return config;
    }


    public void clearConfig() {
        config = null;
    }

    public boolean hasUnitName() {
        return ObjectUtils.nonNull(config) && !StringUtils2.isEmpty(config.getWfwUnitName());
    }

    /**
     * True only when a config is held and its wfwfid string is non-empty by StringUtils2. It does
     * not check that the text is numeric.
     */
    public boolean hasWfwFid() {
        return ObjectUtils.nonNull(config) && !StringUtils2.isEmpty(config.getWfwfid());
    }

    public void setConfig(WfwUnitConfig config) {
        this.config = config;
    }
}
