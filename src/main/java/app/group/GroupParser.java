/*
 * Fetches group lists over HTTP, turns the JSON into TDataList/TList results, and also parses a
 * single-group response. loadGroups is the shared path: it checks the URL, downloads the body and
 * reads the top-level result code. It then hands off to parseGroupPage in plain mode or to
 * parseGroupsSplitFolders otherwise. On every failure path loadGroups still sets data to a TList
 * holding an empty ArrayList, so callers can read the list without null checks and only the
 * message differs. Folder mode can move folder entries out of the group list into a list of
 * GroupFolder objects that the caller supplies.
 */
package app.group;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.Response;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import e.g.u.v0.topicutil.JsonUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import json.JsonParser;
import app.net.util.HttpHelper;
import app.util2.CommonUtils2;

public class GroupParser {

    /**
     * Selects the parser in loadGroups: any value other than MODE_PLAIN, not only MODE_FOLDER,
     * takes the folder path.
     */
    public static final int MODE_FOLDER = 1;
    public static final int MODE_PLAIN = 2;

    /**
     * Uses folder mode with a null folder list, so folder entries are not split out and stay in
     * the returned list next to ordinary groups.
     */
    public static TDataList<Group> fetchGroupList(String url, Context context) {
        return fetchGroupFolders(url, context, null);
    }

    public static TDataList<Group> fetchPlainGroupList(String url, Context context) {
        return loadGroups(url, context, null, MODE_PLAIN);
    }

    public static TDataList<Group> fetchGroupFolders(String url, Context context, List<GroupFolder> folders) {
        return loadGroups(url, context, folders, MODE_FOLDER);
    }

    public static TDataList<Group> loadGroups(String url, Context context, List<GroupFolder> folderList, int mode) {
        TDataList<Group> result = new TDataList<>();
        try {
            // A blank URL returns before any network call, with only the message and an empty list
            // set.
            if (StringUtils3.isBlank(url)) {
                result.setErrorMsg("url为空");
                result.setData(new TList<Group>());
                result.getData().setList(new ArrayList<Group>());
                return result;
            }
            String json = HttpHelper.fetchString(url);
            if (StringUtils3.isBlank(json)) {
                // An empty body gets a message chosen by the current connection state.
                String networkError = networkErrorMessage(context);
                result.setErrorMsg(networkError);
                result.setData(new TList<Group>());
                result.getData().setList(new ArrayList<Group>());
                return result;
            }
            JSONObject object = new JSONObject(json);
            // optInt yields 0 when "result" is missing or not numeric, so such replies take the
            // error branch.
            int resultCode = object.optInt("result");
            result.setResult(resultCode);
            if (resultCode == 1) {
                TList<Group> groupList;
                // The two parsers expect different shapes: plain mode passes only the "data"
                // value, whose own "list" field holds the groups, while folder mode passes the
                // whole body, whose "data" field is itself the array.
                if (mode == MODE_PLAIN) {
                    groupList = parseGroupPage(object.optString("data"));
                } else {
                    groupList = parseGroupsSplitFolders(folderList, json);
                }
                // Both parsers return null for blank input or malformed JSON, so an empty TList is
                // substituted here.
                if (groupList == null) {
                    groupList = new TList<>();
                }
                if (groupList.getList() == null) {
                    groupList.setList(new ArrayList<Group>());
                }
                result.setData(groupList);
            } else {
                String message = object.optString("errorMsg");
                if (StringUtils3.isEmpty(message)) {
                    message = context.getString(R.string.exception_data_get_error);
                }
                result.setErrorMsg(message);
                result.setData(new TList<Group>());
                result.getData().setList(new ArrayList<Group>());
            }
        } catch (Exception e) {
            // Any exception lands here, including a NumberFormatException from a non-numeric
            // folder id in the folder parser. The message comes from ImageLoader2, not from
            // exceptionMessage below.
            String loadError = ImageLoader2.getErrorMessage(context, e);
            result.setErrorMsg(loadError);
            result.setData(new TList<Group>());
            result.getData().setList(new ArrayList<Group>());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * If the device is connected, the server gave nothing usable and the data-error text is
     * returned; otherwise the no-network text is returned.
     */
    public static String networkErrorMessage(Context context) {
        String error;
        if (CommonUtils2.isNetworkConnected(context)) {
            error = context.getString(R.string.exception_data_get_error);
        } else {
            error = context.getString(R.string.message_no_network);
        }
        return error;
    }

    /**
     * Maps the two timeout types to their own fixed messages and any other exception to a generic
     * one; subclasses match through instanceof.
     */
    public static String exceptionMessage(Exception e) {
        String errMsg;
        if (e instanceof SocketTimeoutException) {
            errMsg = "服务响应超时";
        } else if (e instanceof ConnectTimeoutException) {
            errMsg = "服务请求超时";
        } else {
            errMsg = "请求数据异常";
        }
        return errMsg;
    }

    /**
     * Reads the paging fields from the top level of s and the group array from its "data" field.
     * Returns null if s is blank or malformed JSON, otherwise a TList whose list is never null.
     */
    public static TList<Group> parseGroupsSplitFolders(List<GroupFolder> foldersDest, String s) {
        TList<Group> groups = null;

        if (!StringUtils3.isBlank(s)) {
            try {
                groups = new TList<>();
                JSONObject object = new JSONObject(s);

                groups.setAllCount(object.optInt("allCount"));
                groups.setPage(object.optInt("page"));
                groups.setPageCount(object.optInt("pageCount"));
                groups.setPageSize(object.optInt("pageSize"));

                List<Group> list = JsonUtils.fromJsonList(object.optString("data"), Group.class);
                if (list == null) {
                    list = new ArrayList<>();
                }

                // Folders are moved out only when a destination is given; with null, every entry
                // stays in the list.
                if (foldersDest != null) {
                    List<GroupFolder> folders = new ArrayList<>();
                    int index = 0;
                    while (index < list.size()) {
                        Group group = list.get(index);
                        if (group.getIsFolder() == 1) {
                            // Long.parseLong throws NumberFormatException for a non-numeric id;
                            // that is not a JSONException, so it escapes this method.
                            GroupFolder folder = new GroupFolder(Long.parseLong(group.getId()), group.getIsFolder(), group.getName(), group.getSort(), group.getList());
                            folder.setTop(group.getTop());
                            folders.add(folder);
                            // Removing shifts later items left, so index steps back here and the
                            // increment below leaves it unchanged. For [folder A, group B], A is
                            // removed at 0 and B is then read at 0 instead of being skipped.
                            list.remove(group);
                            index--;
                        }
                        index++;
                    }
                    // Appends rather than replaces, so entries already in foldersDest are kept and
                    // repeated calls accumulate.
                    foldersDest.addAll(folders);
                }
                groups.setList(list);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return groups;
    }

    /**
     * Expects the inner "data" object, with the paging fields at its top level and the groups
     * under "list". Returns null for blank or malformed input.
     */
    public static TList<Group> parseGroupPage(String s) {
        TList<Group> groups = null;

        if (!StringUtils3.isBlank(s)) {
            try {
                groups = new TList<>();
                JSONObject object = new JSONObject(s);

                groups.setAllCount(object.optInt("allCount"));
                groups.setPage(object.optInt("page"));
                groups.setPageCount(object.optInt("pageCount"));
                groups.setPageSize(object.optInt("pageSize"));

                List<Group> list = JsonUtils.fromJsonList(object.optString("list"), Group.class);
                groups.setList(list == null ? new ArrayList<Group>() : list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return groups;
    }

    /**
     * Returns null for blank input, otherwise a Response whose result flag is true only when
     * "result" is 1 and "data" parsed.
     */
    public static Response<Group> parseResponse(String resultString) {
        Response<Group> response = new Response<>();
        if (StringUtils3.isBlank(resultString)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(resultString);
            int result = jsonObject.optInt("result");
            response.setResult(result == 1);
            if (result == 1) {
                // This expects "data" to be an object whenever result is 1. A missing object
                // throws a JSONException, and the catch marks the response as failed.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                Group group = new Group();
                group.setBbsid(dataObject.optString("bbsid"));
                group.setName(dataObject.optString("name"));
                group.setId(dataObject.optString("id"));
                group.setMem_count(dataObject.optInt("allMemCount"));
                String imgMenu = dataObject.optString("logo_img");
                // optString gives the nested value as JSON text, which is then parsed separately:
                // the logo as a GroupImage and photoList as a list of strings.
                GroupImage img = JsonParser.getInstance().fromJson(imgMenu, GroupImage.class);
                group.setLogo_img(img);
                String photoListJson = dataObject.optString("photoList");
                List<String> photoList = JsonUtils.fromJsonList(photoListJson, String.class);
                group.setPhotoList(photoList);
                // Only the success branch copies "msg"; the failure branch uses "errorMsg"
                // instead.
                response.setMsg(jsonObject.optString("msg"));
                response.setData(group);
            } else {
                response.setMsg(jsonObject.optString("errorMsg"));
            }
        } catch (JSONException e) {
            response.setResult(false);
            e.printStackTrace();
        }

        return response;
    }
}
