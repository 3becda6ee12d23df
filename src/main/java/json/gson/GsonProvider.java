/*
 * Builds one shared, lazily created Gson for the app and rebuilds it when new configurators are
 * added. createBuilder sets lenient parsing, turns off HTML escaping and registers adapters for
 * the primitive and boxed number, boolean and String types; baseBuilder adds the List adapter on
 * top, and configuredBuilder then lets each registered GsonConfigurator change that builder.
 * getGson caches the result in the volatile gson field, and registerConfigurator clears that field
 * so the next call rebuilds with the new configurator. fromJson and toJson go through getGson.
 */
package json.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GsonProvider {

    // 按照类型注册TypeAdapter
    public final static IntTypeAdapter intAdapter = new IntTypeAdapter();
    public final static LongTypeAdapter longAdapter = new LongTypeAdapter();
    public final static FloatTypeAdapter floatAdapter = new FloatTypeAdapter();
    public final static DoubleTypeAdapter doubleAdapter = new DoubleTypeAdapter();
    public final static BooleanTypeAdapter booleanAdapter = new BooleanTypeAdapter();
    public final static StringTypeAdapter stringAdapter = new StringTypeAdapter();
    public final static ListTypeAdapter listAdapter = new ListTypeAdapter();

    // 保存Configurator列表
    public final static CopyOnWriteArrayList<GsonConfigurator> configurators = new CopyOnWriteArrayList<>();

    public volatile static Gson gson;

    /**
     * Locks the same class monitor as the build step in getGson, so clearing the cache cannot run
     * in the middle of a build. addIfAbsent compares with equals, so registering an equal
     * configurator again keeps the cached instance.
     */
    public static synchronized void registerConfigurator(GsonConfigurator configurator) {
        if (configurators.addIfAbsent(configurator)) {
            gson = null;
        }
    }

    /**
     * Double-checked locking: the volatile read lets callers skip the lock once an instance
     * exists, and the second check inside the lock stops two threads from both building one.
     */
    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonProvider.class) {
                if (gson == null) {
                    gson = buildGson();
                }
            }
        }
        return gson;
    }

    /**
     * Configurators run in registration order over a snapshot of the list. One that throws is
     * logged and skipped, so later ones still run on the same builder, which keeps any changes the
     * failing one made before it threw.
     */
    public static GsonBuilder configuredBuilder() {
        GsonBuilder builder = baseBuilder();
        for (GsonConfigurator configurator : configurators) {
            try {
                configurator.configure(builder);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return builder;
    }

    public static GsonBuilder baseBuilder() {
        return  createBuilder()
                .registerTypeAdapter(List.class, listAdapter);
    }

    /**
     * Each adapter is registered for both the primitive class and its boxed class, so int and
     * Integer fields are read and written the same way.
     */
    public static GsonBuilder createBuilder() {
        return new GsonBuilder()
                .setLenient()
                .disableHtmlEscaping()
                .registerTypeAdapter(int.class, intAdapter)
                .registerTypeAdapter(Integer.class, intAdapter)
                .registerTypeAdapter(long.class, longAdapter)
                .registerTypeAdapter(Long.class, longAdapter)
                .registerTypeAdapter(float.class, floatAdapter)
                .registerTypeAdapter(Float.class, floatAdapter)
                .registerTypeAdapter(double.class, doubleAdapter)
                .registerTypeAdapter(Double.class, doubleAdapter)
                .registerTypeAdapter(boolean.class, booleanAdapter)
                .registerTypeAdapter(Boolean.class, booleanAdapter)
                .registerTypeAdapter(String.class, stringAdapter);
    }

    public static Gson buildGson() {
        return configuredBuilder().create();
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return getGson().fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return getGson().fromJson(json, typeOfT);
    }

    public static String toJson(Object data) {
        return getGson().toJson(data);
    }

    /**
     * Built once, when Holder is first loaded, from the configurators present at that moment.
     * Unlike getGson, it ignores later registerConfigurator calls.
     */
    public static class Holder {
        public static final Gson instance = buildGson();
    }
}
