/*
 * Holds one instance created when the class loads; the private constructor makes getInstance the
 * only way to reach it.
 */
package app.net.common.base;

/**
 * 列表适配器共用的帮助对象(单例)；目前只有读者列表持有它
 */
public class CommonHelper {

    private static final CommonHelper INSTANCE = new CommonHelper();

    private CommonHelper() {
    }

    public static CommonHelper getInstance() {
        return INSTANCE;
    }
}
