/*
 * Static helpers that turn server JSON into the app's model objects (Book, WebViewerParams,
 * ClazzInfo, UploadFileInfo, PageResult) and derive MD5-based ids and signatures.
 * parseCatalogResult and parseUploadResult fetch their text through HttpHelper.fetchText before
 * parsing, while the other parsers take JSON already in hand. Each parser catches its parsing
 * exceptions and returns whatever it had built by then, so callers get empty, partial or null
 * results rather than exceptions. The methods share no state and can be called in any order.
 */
package app.capture.task;

import android.text.TextUtils;

import com.elnoren.document.Book;
import com.elnoren.mobile.misavio.ClazzInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.upload.entity.UploadFileInfo;
import com.fanzhou.scholarship.document.NPCatalogInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import app.util2.Md5Utils;
import app.net.http2.StringUtils2;
import app.model.PageResult;

public class BookUtils {

    /** The MD5 (32 hex digits) that signs a request's parameters. */
    public static String sign(String text) {
        return Md5Utils.md5(text);
    }

    /** The MD5 digest of a request's sign string (same as {@link #sign}). */
    public static String digest(String text) {
        return Md5Utils.md5(text);
    }

    /** The signature of the passport's login-info requests (also MD5). */
    public static String signAlternate(String text) {
        return Md5Utils.md5(text);
    }



    /** The id of a series that came without one: the MD5 of its description (the same text gives the same id). */
    public static String generateId(String text) {
        return Md5Utils.md5(text);
    }

    /** The id of an app made for a link: the MD5 of its URL (the same URL always gives the same id). */
    public static String toAppId(String url) {
        // A null URL gives a null id, which parseBook then stores as the book's ssid.
        return url == null ? null : app.util2.Md5Utils.md5(url);
    }

    /**
     * Returns the server's "result" code, or -1 for an empty response, a missing field or
     * unparseable JSON; e.g. {"result":0,"errorMsg":"x"} returns 0 and leaves "x" in info's date.
     */
    public static int parseCatalogResult(NPCatalogInfo info) {
        // Written before the fetch so that an empty response and unparseable JSON both leave this
        // message, which only a parsed result below 1 replaces.
        info.setDate("网络连接失败，请稍后重试");
        String downUrl = info.getUrl();
        String resultStr = HttpHelper.fetchText(downUrl);
        if (StringUtils2.isEmpty(resultStr)) {
            return -1;
        } else {
            int result = -1;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(resultStr);
                result = jsonObject.optInt("result", -1);
                if (result < 1) {
                    info.setDate(jsonObject.optString("errorMsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Unparseable JSON yields an empty params object rather than null, and missing keys read as
     * empty strings.
     */
    public static WebViewerParams parseWebParams(String json) {
        WebViewerParams params = new WebViewerParams();
        try {
            JSONObject jsonObject = new JSONObject(json);
            params.setTitle(jsonObject.optString("title"));
            params.setUrl(jsonObject.optString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Entries are appended in array order; when "clazzList" is absent the JSONException is caught
     * and the list comes back empty.
     */
    public static ArrayList<ClazzInfo> parseClazzList(String json) {
        ArrayList<ClazzInfo> lists = new ArrayList<ClazzInfo>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray clazzArray = jsonObject.getJSONArray("clazzList");
            for (int i = 0; i < clazzArray.length(); i++) {
                JSONObject clazzJson = clazzArray.optJSONObject(i);
                ClazzInfo clazzInfo = new ClazzInfo();
                clazzInfo.setClazzID(clazzJson.optString("clazzID"));
                clazzInfo.setClazzBBSid(clazzJson.optString("clazzBBSid"));
                clazzInfo.setClazzName(clazzJson.optString("clazzName"));
                clazzInfo.setClazzWebUrl(clazzJson.optString("clazzWebUrl"));
                lists.add(clazzInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }


    /**
     * Returns null only when the text is not a JSON object; otherwise a Book, with absent string
     * keys read as empty.
     */
    public static Book parseBook(String json) {
        Book book = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            book = new Book();
            String type = jsonObject.optString("type");
            String uniqueId = jsonObject.optString("uniqueID");
            String url = jsonObject.optString("remoteUrl");
            String bookName = jsonObject.optString("bookName");
            String author = jsonObject.optString("message");
            String cover = jsonObject.optString("coverUrl");
            String referenceUrl = jsonObject.optString("referenceUrl");
            // An absent specifyPage gives -1.
            int page = jsonObject.optInt("specifyPage", -1);

            // optString gives an empty string for a missing key, so with no type the lookup
            // receives just ".".
            if (type != null) {
                if (type.contains("/path")) {
                    type = type.replace("/path", "");
                    if (StringUtils3.isHttpUrl(url)) {
                        url = url.replaceFirst("http://", "book://");
                    }
                }
                book.bookType = Book.getBookType("." + type);
            }
            book.cover = cover;
            book.title = bookName;
            book.bookProtocol = url;
            book.startPage = page;
            book.ssid = TextUtils.isEmpty(uniqueId) ? toAppId(url) : uniqueId;
            //参考地址
            book.pageUrl = referenceUrl;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return book;
    }

    /**
     * Returns null for empty input or when the text is not a JSON object; an exception thrown
     * later keeps the fields set before it, and any Exception is caught, not only JSON errors.
     */
    public static WebViewerParams parseWebViewerParams(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        WebViewerParams params = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            params = new WebViewerParams();
            params.setCheckLogin(jsonObject.optInt("checkLogin"));
            params.setLoadType(jsonObject.optInt("loadType"));
            params.setTitle(jsonObject.optString("title"));
            params.setUrl(jsonObject.optString("webUrl"));
            params.setAccountType(jsonObject.optInt("loginId"));
            params.setCurriculumJSInsertFlag(jsonObject.optInt("curriculumJSInsertFlag"));//是否需要需要插入js

            JSONObject postData = jsonObject.optJSONObject("postData");
            if (postData != null) {
                // LinkedHashMap keeps postData's key order; keys are trimmed and blank ones
                // dropped, so " a" and "a" collapse to one entry holding the later value.
                HashMap<String, String> map = new LinkedHashMap<>();
                Iterator<String> iterator = postData.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = postData.optString(key);
                    if (!CommonUtils2.isBlank(key)) {
                        map.put(key.trim(), value);
                    }
                }
                params.setPostFields(map);
            }
            // toolbarType defaults to 2 and is copied to useClientTool only when it is zero or
            // more; a negative value leaves useClientTool as it was.
            params.setToolbarType(jsonObject.optInt("toolbarType", 2));
            if (params.getToolbarType() >= 0) {
                params.setUseClientTool(params.getToolbarType());
            }
            // isOffline and autoRotateFlag both default to 0 when absent.
            params.setIsOffline(jsonObject.optInt("isOffline", 0));
            //autoRotateFlag 是否需要自动旋转屏幕
            params.setAutoRotateFlag(jsonObject.optInt("autoRotateFlag", 0));
            params.setReqHeader(jsonObject.optString("reqHeader"));
            params.setRequestMethod(jsonObject.optString("requestMethod"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Empty input gives null, but unparseable JSON gives an empty params object; the JSON's "type"
     * is stored as the load type.
     */
    public static WebViewerParams parseImageParams(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        WebViewerParams params = new WebViewerParams();
        try {
            JSONObject jsonObject = new JSONObject(json);
            params.setUrl(jsonObject.optString("url"));
            params.setImgUrl(jsonObject.optString("imgUrl"));
            params.setLoadType(jsonObject.optInt("type"));
            params.setContent(jsonObject.optString("content"));
            params.setTitle(jsonObject.optString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

     /**
      * Copies the four paging counts from top-level keys, each reading 0 when absent.
      */
     public static void fillPageInfo(PageResult pageResult, JSONObject jsonObject) {
        pageResult.setAllCount(jsonObject.optInt("allCount"));
        pageResult.setPage(jsonObject.optInt("page"));
        pageResult.setPageSize(jsonObject.optInt("pageSize"));
        pageResult.setPageCount(jsonObject.optInt("pageCount"));
    }

    /**
     * Returns an empty string both for a missing key and for unparseable input, so callers cannot
     * tell the two apart.
     */
    public static String parseBackUrl(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.optString("backurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Joins key=value pairs with & in the object's key order, without URL encoding; e.g.
     * {"a":1,"b":"x y"} gives "a=1&b=x y". Empty keys are skipped, and an empty object gives an
     * empty string.
     */
    public static String toQueryString(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        StringBuilder paramsStr = new StringBuilder();
        Iterator<String> keyIt = jsonObject.keys();
        while (keyIt.hasNext()) {
            String key = keyIt.next();
            if (StringUtils3.isEmpty(key)) {
                continue;
            }
            Object co = jsonObject.opt(key);
            if (paramsStr.length() > 0) {
                paramsStr.append("&");
            }
            // opt returns null only for an absent key; a JSON null value falls to the else branch
            // and prints as "null".
            if (co == null) {
                paramsStr.append(key + "=");
            } else {
                paramsStr.append(key + "=" + co);
            }
        }
        return paramsStr.toString();
    }

    /**
     * Appends each parsed upload to the caller's data list and returns the paging info, or null
     * when the fetch gives null or the text is not JSON.
     */
    public static PageResult parseUploadResult(String url, List<UploadFileInfo> data) {
        String json = HttpHelper.fetchText(url);
        if (json == null) {
            return null;
        }
        PageResult pageResult = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "result" reads as 0 and is handled like an explicit 0: pageCount 0 and
            // data left untouched.
            int result = jsonObject.optInt("result");
            pageResult = new PageResult();
            if (result == 0) {
                pageResult.setPageCount(0);
            } else {
                // If "msg" or "results" is absent, the JSONException is caught and the PageResult
                // comes back with default counts, while entries already added stay in data.
                JSONObject msg = jsonObject.getJSONObject("msg");
                JSONArray jsonArray = msg.getJSONArray("results");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonUploadFile = jsonArray.getJSONObject(i);
                    UploadFileInfo info = new UploadFileInfo();
                    info.setTitle(jsonUploadFile.optString("showname"));
                    info.setAutor(jsonUploadFile.optString("author"));
                    info.setUploadTime(jsonUploadFile.optLong("inserttime"));
                    data.add(info);
                }
                // The server's names differ from PageResult's: totalCount goes to allCount and
                // cpage to page.
                pageResult.setAllCount(msg.optInt("totalCount"));
                pageResult.setPageCount(msg.optInt("pageCount"));
                pageResult.setPage(msg.optInt("cpage"));
                pageResult.setPageSize(msg.optInt("pageSize"));
            }
            return pageResult;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pageResult;
    }
}
