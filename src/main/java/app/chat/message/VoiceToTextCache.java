/*
 * Holds VoiceToTextCacheBean values keyed by string in a bounded cache; getInstance lazily creates
 * one shared instance, passing 3000 and 2500 as capacity and timeout.
 */
package app.chat.message;

import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;

import app.search.ui.BoundedCache;

public class VoiceToTextCache extends BoundedCache<String, VoiceToTextCacheBean> {

    public static VoiceToTextCache instance;

    public VoiceToTextCache(int capacity, int timeout) {
        super(capacity, timeout);
    }

    public static VoiceToTextCache getInstance() {
        if (instance == null) {
            instance = new VoiceToTextCache(3000, 2500);
        }
        return instance;
    }




}
