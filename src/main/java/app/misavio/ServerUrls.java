/*
 * Holds the server base addresses as mutable static strings with built-in defaults, so every
 * caller reads the same current value. applyUrls, or setUrls which passes false, records the
 * environment flag and hands each of six addresses to its setter. Each setter stores a non-empty
 * input with a slash appended, or restores its default when the input is empty. The MOOC API
 * setter also derives the shared domain and refreshes its alias fields, and the stat setter
 * refreshes statLogUrl; the other aliases keep the values copied when the class was initialised.
 */
package app.misavio;

import app.net.http2.StringUtils2;

/**
 * 此类为服务器URLs，一次配置，各处适用。
 */
public class ServerUrls {
    /**
     * Written only by applyUrls: 1 when isTest is true, otherwise 0, so a call through setUrls
     * always leaves it at 0.
     */
    public static int envFlag = 0;
    /**
     * 默认课程服务器地址
     */
    public static String courseUrl = "http://course.misavio.coursehub.example/";
    /**
     * 默认PASSPORT服务器地址
     */
    public static String passportUrl = "https://passport2-api.coursehub.example/";

    public static String fystatUrl = "https://fystat-ans.coursehub.example/";

    public static String ptrUrl = "http://ptr.fy.coursehub.example/";

    /**
     * 默认移动服务器地址
     */
    public static String fanyappUrl = "http://fanyapp.fy.coursehub.example/";

    /**
     * 默认新的MOOC API服务器地址
     */
    public static String mobileLearnUrl = "https://mobilelearn.coursehub.example/";

    public static String moocUrl = "http://mooc.coursehub.example/";

    public static String xUrl = "https://x.coursehub.example/";
    public static String v0Url = "http://v0.coursehub.example/";
    public static String v1Url = "http://v1.coursehub.example/";

    public static String studyUrl = "http://study-api.coursehub.example/";
    public static String studyApiUrl = "http://study-api.coursehub.example/";

    /**
     * 默认MOOC 新API服务器地址
     */
    public static String mooc1ApiUrl = "https://mooc1-api.coursehub.example/";
    /**
     * Replaced by setMoocApiUrl with everything after the first dot of the address it receives,
     * and mirrored into baseDomain by the same method.
     */
    public static String elnorenDomain = "coursehub.example";

    /**
     * Final, so no setter can change these two addresses.
     */
    public static final String yz4Url = "https://yz4.coursehub.example/";
    public static final String wfyAnsUrl = "https://3wfy-ans.coursehub.example/";

    /**
     * mooc-ans
     */
    public static String mooc2AnsUrl = "https://mooc2-ans.coursehub.example/";
    public static String stat2AnsUrl = "https://stat2-ans.coursehub.example/";
    public static String ucUrl = "https://uc.coursehub.example/";

    public static String ananasUrl = "https://s99.ananas.coursehub.example/";

    public static String importExportUrl = "http://mooc-import-export-ans.coursehub.example/";
    /**
     * 机器人服务器
     */
    public static String robotUrl = "https://robot.coursehub.example/";

    // The callers name several of the addresses above under other names.
    public static String MOOC1_API_URL = mooc1ApiUrl;
    /**
     * Refreshed together by setMoocApiUrl; assigning mooc1ApiUrl directly leaves these copies
     * holding the earlier address.
     */
    public static String BASE_URL = mooc1ApiUrl;
    public static String API_BASE_URL = mooc1ApiUrl;
    public static String API_HOST = mooc1ApiUrl;
    public static String COURSE_API_URL = mooc1ApiUrl;
    public static String courseApiUrl = mooc1ApiUrl;
    public static String extraApiUrl = mooc1ApiUrl;
    public static String JOB_SERVER = mooc1ApiUrl;
    /**
     * No setter exists for mobileLearnUrl, mooc2AnsUrl or ananasUrl, so these copies and
     * screenApiBase keep the values they had at class initialisation.
     */
    public static String MOBILELEARN_URL = mobileLearnUrl;
    public static String MOBILE_LEARN_URL = mobileLearnUrl;
    public static String MOOC2_ANS_URL = mooc2AnsUrl;
    public static String ANANAS_URL = ananasUrl;
    public static String baseDomain = elnorenDomain;
    public static String statLogUrl = fystatUrl;
    public static String screenApiBase = mobileLearnUrl;
    /** mirror flag used when a chapter page is opened without one */
    public static final int DEFAULT_MIRROR = 0;


    /**
     * 以course,fanyapp,moocApi,passport,ptr,fystat为顺序
     */
    public static void setUrls(String courseUrl, String fanyappUrl, String moocApiUrl,
                               String passportUrl, String ptrUrl, String fystatUrl) {
        // Forwards the same six addresses with isTest false.
        applyUrls(false, courseUrl, fanyappUrl, moocApiUrl, passportUrl, ptrUrl, fystatUrl);
    }

    public static void applyUrls(boolean isTest, String courseUrl, String fanyappUrl,
                                 String moocApiUrl, String passportUrl,
                                 String ptrUrl, String fystatUrl) {
        envFlag = isTest ? 1 : 0;
        setCourseUrl(courseUrl);
        setFanyappUrl(fanyappUrl);
        setMoocApiUrl(moocApiUrl);
        setPassportUrl(passportUrl);
        setPtrUrl(ptrUrl);
        setFystatUrl(fystatUrl);
    }

    /**
     * 设置fanyapp服务器地址
     */
    public static void setFanyappUrl(String fanyappUrl) {
        if (!StringUtils2.isEmpty(fanyappUrl)) {
            ServerUrls.fanyappUrl = fanyappUrl + "/";
        } else {
            ServerUrls.fanyappUrl = "http://fanyapp.fy.coursehub.example/";
        }
    }

    /**
     * 设置MOOC API服务器地址，并取第一个点之后的部分作为域名
     */
    public static void setMoocApiUrl(String moocApiUrl) {
        if (!StringUtils2.isEmpty(moocApiUrl)) {
            ServerUrls.mooc1ApiUrl = moocApiUrl + "/";
            int indexOf = moocApiUrl.indexOf(".");
            // With no dot in the URL, elnorenDomain keeps its previous value.
            if (indexOf > -1) {

                elnorenDomain = moocApiUrl.substring(indexOf + 1);
            }
        } else {
            ServerUrls.mooc1ApiUrl = "https://mooc1-api.coursehub.example/";
            elnorenDomain = "coursehub.example";
        }
        // Chained assignment pushes the new address into all eight alias fields in both branches,
        // so they match whether the input was used or the default restored.
        MOOC1_API_URL = BASE_URL = API_BASE_URL = API_HOST = mooc1ApiUrl;
        COURSE_API_URL = courseApiUrl = extraApiUrl = JOB_SERVER = mooc1ApiUrl;
        baseDomain = elnorenDomain;
    }

    /**
     * 设置PASSPORT服务器地址
     */
    public static void setPassportUrl(String passportUrl) {
        if (!StringUtils2.isEmpty(passportUrl)) {
            ServerUrls.passportUrl = passportUrl + "/";
        } else {
            ServerUrls.passportUrl = "https://passport2-api.coursehub.example/";
        }
    }

    public static void setPtrUrl(String ptrUrl) {
        if (!StringUtils2.isEmpty(ptrUrl)) {
            ServerUrls.ptrUrl = ptrUrl + "/";
        } else {
            ServerUrls.ptrUrl = "http://ptr.fy.coursehub.example/";
        }
    }

    public static void setFystatUrl(String fystatUrl) {
        if (!StringUtils2.isEmpty(fystatUrl)) {
            ServerUrls.fystatUrl = fystatUrl + "/";
        } else {
            ServerUrls.fystatUrl = "https://fystat-ans.coursehub.example/";
        }
        // Keeps the statLogUrl alias in step with fystatUrl in both branches.
        statLogUrl = ServerUrls.fystatUrl;
    }

    /**
     * 设置courseServer地址
     */
    public static void setCourseUrl(String courseUrl) {
        if (!StringUtils2.isEmpty(courseUrl)) {
            ServerUrls.courseUrl = courseUrl + "/";
        } else {
            ServerUrls.courseUrl = "http://course.misavio.coursehub.example/";
        }
    }
}
