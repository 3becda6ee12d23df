/*
 * Holds the catalog id strings that tag resources, a whitelist of those ids and a display-name
 * table. It also offers static predicates that classify a Resource by its cataid and, for some
 * checks, by the info object ResourceClassBridge.toResourceInfo builds from it. The predicates
 * share no state and can be called in any order; isExternalResource combines isMediaResource,
 * isTeacherCourse and isCourseClazz. cataNames is static but only the constructor fills it, so it
 * stays empty until some ResourceCatalog is created.
 */
package app.course.list;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;

import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Catalog constants, media detection, and display type decisions.
 */
public class ResourceCatalog {

    // ---- Catalog type constants ----

    public static final String CATA_TAG = "CATA_TAG";
    public static final String SHAREDDATA_TAG = "SHAREDDATA_TAG";
    public static final String ROOT_APP = "0";
    public static final String CATA_TOPIC = "100000001";
    public static final String CATA_COURSE = "100000002";
    public static final String CATA_LIBRARY = "100000003";
    public static final String CATA_BOOKSHELF = "100000004";
    public static final String CATA_NEWSPAPER = "100000005";
    public static final String CATA_JOURNAL = "100000006";
    public static final String CATA_OPEN_COURSE = "100000007";
    public static final String CATA_ONLINE_READING = "100000008";
    public static final String CATA_APP = "100000009";
    public static final String CATA_VIDEO = "100000011";
    public static final String CATA_AUDIOBOOK = "100000012";
    public static final String CATA_GROUP = "100000013";
    public static final String CATA_ID_14 = "100000014";
    public static final String CATA_ID_15 = "100000015";
    public static final String CATA_ID_16 = "100000016";
    public static final String CATA_ID_17 = "100000017";
    public static final String CATA_ID_18 = "100000018";
    public static final String CATA_CLOUD_DISK = "100000019";
    public static final String CATA_ID_20 = "100000020";
    public static final String CATA_ID_21 = "100000021";
    public static final String CATA_ID_22 = "100000022";
    public static final String CATA_ID_23 = "100000023";
    public static final String CATA_ID_24 = "100000024";
    public static final String CATA_MICRO_COURSE = "100000026";
    public static final String CATA_PREMIUM_COURSE = "100000027";
    public static final String CATA_ID_28 = "100000028";
    public static final String CATA_CLASS = "100000032";
    public static final String CATA_ACTIVITY = "100000033";

    /**
     * The static initializer below fills this list once. It leaves out CATA_BOOKSHELF and
     * CATA_OPEN_COURSE although both have display names, so contains() is false for those two ids.
     */
    public static List<String> validCataIds = new ArrayList<>();
    /**
     * This id-to-name table is shared by all instances. Ids without an entry, such as the numbered
     * CATA_ID_ ones, make get() return null.
     */
    public static Map<String, String> cataNames = new HashMap<>();

    static {
        validCataIds.add(ROOT_APP);
        validCataIds.add(CATA_TOPIC);
        validCataIds.add(CATA_COURSE);
        validCataIds.add(CATA_LIBRARY);
        validCataIds.add(CATA_NEWSPAPER);
        validCataIds.add(CATA_JOURNAL);
        validCataIds.add(CATA_ONLINE_READING);
        validCataIds.add(CATA_APP);
        validCataIds.add(CATA_VIDEO);
        validCataIds.add(CATA_AUDIOBOOK);
        validCataIds.add(CATA_GROUP);
        validCataIds.add(CATA_ID_14);
        validCataIds.add(CATA_ID_15);
        validCataIds.add(CATA_ID_16);
        validCataIds.add(CATA_ID_17);
        validCataIds.add(CATA_ID_18);
        validCataIds.add(CATA_CLOUD_DISK);
        validCataIds.add(CATA_ID_20);
        validCataIds.add(CATA_ID_21);
        validCataIds.add(CATA_ID_22);
        validCataIds.add(CATA_ID_23);
        validCataIds.add(CATA_ID_24);
        validCataIds.add(CATA_MICRO_COURSE);
        validCataIds.add(CATA_PREMIUM_COURSE);
        validCataIds.add(CATA_ID_28);
        validCataIds.add(CATA_CLASS);
        validCataIds.add(CATA_ACTIVITY);
    }

    // Display names are registered each time an instance is created
    public ResourceCatalog() {
        cataNames.put(ROOT_APP, "应用");
        cataNames.put(CATA_TOPIC, "专题");
        cataNames.put(CATA_COURSE, "课程");
        cataNames.put(CATA_LIBRARY, "图书馆");
        cataNames.put(CATA_BOOKSHELF, "书架");
        cataNames.put(CATA_NEWSPAPER, "报纸");
        cataNames.put(CATA_JOURNAL, "期刊");
        cataNames.put(CATA_OPEN_COURSE, "公开课");
        cataNames.put(CATA_ONLINE_READING, "网络阅读");
        cataNames.put(CATA_APP, "应用");
        cataNames.put(CATA_VIDEO, "视频");
        cataNames.put(CATA_AUDIOBOOK, "有声读物");
        cataNames.put(CATA_GROUP, "小组");
        cataNames.put(CATA_CLOUD_DISK, "云盘");
        cataNames.put(CATA_MICRO_COURSE, "微课");
        cataNames.put(CATA_PREMIUM_COURSE, "精品课");
        cataNames.put(CATA_CLASS, "班课");
        cataNames.put(CATA_ACTIVITY, "活动");
    }

    /**
     * Objects.equals makes a null cataid return false rather than throw. It tests the same four
     * ids as isMediaCataResource, which reads them from a Resource.
     */
    public static boolean isMediaCata(String cataid) {
        return Objects.equals(cataid, CATA_NEWSPAPER)
                || Objects.equals(cataid, CATA_ONLINE_READING)
                || Objects.equals(cataid, CATA_VIDEO)
                || Objects.equals(cataid, CATA_AUDIOBOOK);
    }

    public static boolean isTopLevelCata(String cataid) {
        return Objects.equals(cataid, ROOT_APP)
                || Objects.equals(cataid, CATA_TOPIC)
                || Objects.equals(cataid, CATA_JOURNAL)
                || Objects.equals(cataid, CATA_APP)
                || Objects.equals(cataid, CATA_LIBRARY);
    }

    /**
     * Delegates to isMediaResource, which checks the app id inside a root-app resource, not the
     * four media catalog ids that isMediaCata tests.
     */
    public static boolean isMediaResourceOnly(Resource resource) {
        return isMediaResource(resource);
    }

    // ---- Resource predicates ----

    public static boolean isCourseClazz(Resource resource) {
        // Both conditions must hold: a course-catalog resource counts only when its converted info
        // object is a Clazz, and the conversion runs only after the cataid matches.
        if (StringUtils3.isEqual(resource.getCataid(), CATA_COURSE)
                && ResourceClassBridge.toResourceInfo(resource) instanceof Clazz) {
            return true;
        }
        return false;
    }

    /**
     * The resource itself must be non-null; only its cataid may be null, which yields false.
     */
    public static boolean isMediaCataResource(Resource resource) {
        return Objects.equals(resource.getCataid(), CATA_NEWSPAPER)
                || Objects.equals(resource.getCataid(), CATA_ONLINE_READING)
                || Objects.equals(resource.getCataid(), CATA_VIDEO)
                || Objects.equals(resource.getCataid(), CATA_AUDIOBOOK);
    }

    /**
     * For course resources the key must be non-null, because contains is called on it directly.
     * Any key holding the substring "tea", for example "xtea01", counts.
     */
    public static boolean isTeacherCourse(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), CATA_COURSE)) {
            String key = resource.getKey();
            return key.contains("tea");
        }
        return false;
    }

    /**
     * True only when the cataid is ROOT_APP and the converted info is an AppInfo whose app id is
     * exactly "tushu". Every other cataid returns false without converting.
     */
    public static boolean isMediaResource(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), ROOT_APP)) {
            Object v = ResourceClassBridge.toResourceInfo(resource);
            if (v instanceof AppInfo) {
                return StringUtils3.isEqual(((AppInfo) v).getAppId(), "tushu");
            }
        }
        return false;
    }

    /**
     * Short-circuit order matters. The negated group is true for any cataid other than course or
     * bookshelf that is not a matching root app, so CATA_VIDEO gives true. When that group is
     * false, a course resource still counts if its key contains "tea" or its info is a Clazz. A
     * course with key "abc" and non-Clazz info gives false, and a bookshelf resource gives false.
     */
    public static boolean isExternalResource(Resource resource) {
        return !(StringUtils3.isEqual(resource.getCataid(), CATA_COURSE)
                || StringUtils3.isEqual(resource.getCataid(), CATA_BOOKSHELF)
                || isMediaResource(resource))
                || isTeacherCourse(resource)
                || isCourseClazz(resource);
    }
}
