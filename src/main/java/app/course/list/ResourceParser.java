/*
 * Turns server JSON into Resource objects and related records. toResource maps one object field by
 * field, and the other methods build on it. Two single-object parsers take a JSON string.
 * parseFolderAndControls handles the folder-list response, appending custom folders and three
 * channel arrays into one list and channel controls into a second. parseSubFlowers collects
 * per-folder counts keyed by uid. Errors are printed, not thrown, so callers see null, unchanged
 * lists or a zero result instead.
 */
package app.course.list;

import com.elnoren.mobile.resource.ResControl;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.flower.SubFlowerData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.http2.StringUtils3;

public class ResourceParser {

    /**
     * Missing fields fall back to optString's empty string and optInt's 0, except cfid, which
     * defaults to -1.
     */
    public static Resource toResource(JSONObject dataObject) {
        if (dataObject == null) {
            return null;
        }
        Resource resource = new Resource();
        resource.setCataid(dataObject.optString("cataid"));
        resource.setCataName(dataObject.optString("cataName"));
        // The "content" object is stored as its JSON text; when it is missing, content becomes an
        // empty string.
        resource.setContent(dataObject.optString("content"));
        resource.setKey(dataObject.optString("key"));
        resource.setTopsign(dataObject.optInt("topsign"));
        resource.setCfid(dataObject.optLong("cfid", -1));
        resource.setSubscriberCnt(dataObject.optInt("subscriberCnt"));
        resource.setPraiseCnt(dataObject.optInt("praiseCnt"));
        resource.setId(dataObject.optString("id"));
        return resource;
    }

    /**
     * Any parse failure leaves root null, so toResource returns null for it.
     */
    public static Resource parseResource(String json) {
        JSONObject root = null;
        try {
            root  = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toResource(root);
    }

    public static int parseFolderList(String jsonData, List<Resource> folders) {
        return parseFolderAndControls(jsonData, folders, null);
    }

    /**
     * Returns the response's "result" value and fills the lists only when it is 1; empty input
     * gives 0. Entries are appended, never cleared, in this order: customFolderList,
     * topsignChannelList, fixChannelList, channelList. For example,
     * {"result":1,"customFolderList":[{"cfid":5}],"channelList":[{}]} adds two Resources with cfid
     * 5 and cfid -1, and returns 1. Passing null controls skips cataChannelList.
     */
    public static int parseFolderAndControls(String jsonData, List<Resource> folders, List<ResControl> controls) {
        if (StringUtils3.isEmpty(jsonData)) {
            return 0;
        }

        int result = 0;
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            result = jsonObj.optInt("result");
            if (result == 1) {

                JSONArray foldersArray = jsonObj.optJSONArray("customFolderList");
                if (folders != null && foldersArray != null) {
                    for (int i = 0; i < foldersArray.length(); i++) {
                        JSONObject folder = foldersArray.optJSONObject(i);
                        if (folder != null) {
                            folders.add(toResource(folder));
                        }
                    }
                }

                JSONArray array = jsonObj.optJSONArray("topsignChannelList");
                addResources(folders, array);

                array = jsonObj.optJSONArray("fixChannelList");
                addResources(folders, array);

                array = jsonObj.optJSONArray("channelList");
                addResources(folders, array);

                array = jsonObj.optJSONArray("cataChannelList");
                // Null or non-object entries in cataChannelList are skipped.
                if (controls != null && array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.optJSONObject(i);
                        if (entry == null) {
                            continue;
                        }
                        ResControl control = new ResControl();
                        control.setAccountKey(entry.optString("accountKey"));
                        control.setAvailable(entry.optInt("available"));
                        control.setCataName(entry.optString("cataName"));
                        control.setCataid(entry.optString("cataid"));
                        control.setLoginId(entry.optInt("loginId"));
                        control.setLoginUrl(entry.optString("loginUrl"));
                        control.setNeedLogin(entry.optInt("needLogin"));
                        control.setOtherConfig(entry.optString("otherConfig"));
                        control.setUsable(entry.optString("usable"));
                        controls.add(control);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * getJSONObject throws for null or non-object elements. The catch sits inside the loop, so one
     * bad element is printed and skipped while the others are still added. A null or empty array
     * adds nothing.
     */
    public static void addResources(List<Resource> folders, JSONArray array) {
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    Resource resource = toResource(array.getJSONObject(i));
                    if (resource != null) {
                        folders.add(resource);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for invalid JSON. Unlike parseResource, this catches only JSONException, so
     * other exceptions from the constructor propagate.
     */
    public static Resource parseResourceOrNull(String json) {
        try {
            JSONObject root  = new JSONObject(json);
            return toResource(root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For each uid, in list order, looks up a top-level object under that uid and appends one
     * SubFlowerData keyed by it, with each of the four counts 0 when absent. Uids with no object
     * are skipped, and invalid JSON adds nothing. For example, uids [a, b] with
     * {"a":{"readCount":3}} add one entry: key a, readCount 3.
     */
    public static void parseSubFlowers(List<String> myFolderUids, String json, List<SubFlowerData> subFlowerDataList) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            for (int i = 0; i < myFolderUids.size(); i++) {
                JSONObject folderFlower = jsonObj.optJSONObject(myFolderUids.get(i));
                if (folderFlower != null) {
                    SubFlowerData subData = new SubFlowerData();
                    subData.setKey(myFolderUids.get(i));
                    subData.setPraiseCount(folderFlower.optInt("praiseCount"));
                    subData.setReadCount(folderFlower.optInt("readCount"));
                    subData.setSubCount(folderFlower.optInt("subCount"));
                    subData.setTopicCount(folderFlower.optInt("topicCount"));
                    subFlowerDataList.add(subData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
