/*
 * Pairs a config key with two flags: isEnabled starts true, isSelected false.
 */
package app.misavio.settings;

/**
 * Configuration item.
 */
public class ConfigItem {
    /**
     * 配置关键字
     */
    public String key;

    /**
     * 是否已开通该功能，默认为开通
     */
    public boolean isEnabled = true;
    public boolean isSelected = false;
}
