package app.core.service;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBookOnline;
import com.elnoren.router.reader.services.IReaderService;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the implementation of a module's service interface: the one registered for it, or the
 * app's own (the reader service opens the PDZ reader).
 */
public final class ServiceLocator {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private ServiceLocator() {}

    public static synchronized <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null && type == IReaderService.class) {
            service = new ReaderService();
            SERVICES.put(type, service);
        }
        if (service == null) {
            throw new IllegalStateException("No service registered for " + type.getName());
        }
        return (T) service;
    }

    /** The app's reader service: online PDG books open in the PDZ reader. */
    static class ReaderService implements IReaderService {
        @Override
        public void startPdgOnline(Activity activity, CBookOnline book) {
            Intent intent = new Intent();
            intent.setClassName(activity, CReader.PDZ_READER);
            intent.putExtra("cBookonline", book);
            activity.startActivity(intent);
        }
    }
}
