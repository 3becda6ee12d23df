package app.study.mobile.webapp;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.table.ProtocolTable;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.log.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The protocol handlers of one web page. A page's postNotification(name, value) is looked up by name in
 * the generated protocol table (ProtocolTable + "_Impl", loaded by name); the handler class is built
 * once per page with (activity, client) and kept, so that it can receive activity results, the page's
 * pause/resume and its release.
 */
public class ProtocolRegistry {

    private static ProtocolTable table;

    private final Map<String, BaseProtocol> protocols = new LinkedHashMap<>();

    public static synchronized ProtocolTable getTable() {
        if (table == null) {
            try {
                Class<?> impl = Class.forName(ProtocolTable.class.getName() + ProtocolTable.IMPL_SUFFIX);
                table = (ProtocolTable) impl.newInstance();
            } catch (Exception e) {
                Logger.error("ProtocolRegistry", "no protocol table", e);
            }
        }
        return table;
    }

    /**
     * Returns this page's handler for name, creating it on first use; null when no handler is
     * registered under name or it cannot be built.
     */
    public BaseProtocol getProtocol(String name, FragmentActivity activity, WebClient client) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        BaseProtocol protocol = protocols.get(name);
        if (protocol != null) {
            return protocol;
        }
        ProtocolTable protocolTable = getTable();
        Class<?> cls = protocolTable == null ? null : protocolTable.findImplClass(name);
        if (cls == null || !BaseProtocol.class.isAssignableFrom(cls)) {
            return null;
        }
        try {
            Constructor<?> constructor = cls.getConstructor(Activity.class, WebClient.class);
            protocol = (BaseProtocol) constructor.newInstance(activity, client);
        } catch (Exception e) {
            Logger.error("ProtocolRegistry", "cannot create " + cls.getName(), e);
            return null;
        }
        if (TextUtils.isEmpty(protocol.getProtocolName())) {
            protocol.setProtocolName(name);
        }
        protocols.put(name, protocol);
        return protocol;
    }

    public List<BaseProtocol> getProtocols() {
        return new ArrayList<>(protocols.values());
    }

    public void onPause() {
        for (BaseProtocol protocol : protocols.values()) {
            protocol.onHide();
        }
    }

    public void onResume() {
        for (BaseProtocol protocol : protocols.values()) {
            protocol.onShow();
        }
    }

    public void release() {
        for (BaseProtocol protocol : protocols.values()) {
            protocol.destory();
        }
        protocols.clear();
    }
}
