package app.core.feature.rss;

/**
 * A user's reading settings for subscriptions: the article font level and whether offline
 * downloads run on Wi-Fi only (1) or on any network (0).
 */
public class FontConfig {

    private String uid;
    private int fontLevel;
    private int wifiOnly;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getFontLevel() {
        return fontLevel;
    }

    public void setFontLevel(int fontLevel) {
        this.fontLevel = fontLevel;
    }

    public void setFontSize(int fontLevel) {
        setFontLevel(fontLevel);
    }

    public int getWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(int wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public int getOnlyWifi() {
        return getWifiOnly();
    }

    public void setOnlyWifi(int wifiOnly) {
        setWifiOnly(wifiOnly);
    }
}
