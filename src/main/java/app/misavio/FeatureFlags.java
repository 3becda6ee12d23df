package app.misavio;

/**
 * 功能开关定义
 */
public class FeatureFlags {
    /**
     * 功能默认是否开启
     */
    public static boolean isEnabledByDefault = true;
    /**
     * 是否为调试模式，默认为非调试模式
     */
    public static boolean isDebugMode;
    /**
     * 是否开启缓存
     */
    public static boolean isCacheEnabled;
    /**
     * 客户端是否开启通知
     */
    public static boolean isNotifyEnabled;
    /**
     * 客户端是否支持离线功能
     */
    public static boolean isOffline;
    /**
     * 章节任务点统计走 mooc1 接口（否则走 mooc 接口）
     */
    public static boolean useQueryJobNodesApi = true;
}
