/*
 * Turns a JSON response into a flat, depth-first list of SubjectChapterItem. Each entry of
 * data.list becomes a layer-1 item, followed at once by all of its descendants from nested
 * children arrays. Each JSON object is turned back into a string and mapped to a Resource with
 * GsonProvider before it is wrapped.
 */
package special.chapter.subject;

import com.elnoren.mobile.downloadspecial.bean.SubjectChapterItem;
import com.elnoren.mobile.resource.Resource;

import json.gson.GsonProvider;
import com.android.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节点树结构的解析器
 * <p>
 * json-->Resource-->SubjectChapterItem-->List<SubjectChapterItem>
 */
public class SubjectChapterParser {

    /**
     * Returns a list rather than null in every case: empty for an empty response or a result other
     * than 1, and holding whatever was parsed before a JSONException.
     */
    public List<SubjectChapterItem> parseChapters(String response) {
        List<SubjectChapterItem> chapterItems = new ArrayList<>();

        if (CommonUtils.isEmpty(response)) {
            return chapterItems;
        }

        try {
            JSONObject rootJsonObject = new JSONObject(response);
            int result = rootJsonObject.optInt("result");
            if (result == 1) {
                JSONObject dataJsonObject = rootJsonObject.optJSONObject("data");
                JSONArray listArray = dataJsonObject.optJSONArray("list");
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject childJsonObject = (JSONObject) listArray.get(i);
                    String itemJsonStr = childJsonObject.toString();
                    Resource item = GsonProvider.fromJson(itemJsonStr, Resource.class);
                    SubjectChapterItem chapterItem = new SubjectChapterItem();
                    chapterItem.setLayer(1);
                    chapterItem.setResource(item);
                    chapterItems.add(chapterItem);
                    //递归获取子节点
                    parseChildren(chapterItems, childJsonObject);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chapterItems;
    }

    /**
     * Recursion puts each child right after its parent. For example, list
     * [A{children:[B{children:[C]}]}] gives A at layer 1, then B at layer 2, then C at layer 2,
     * because every nested level gets layer 2 rather than its real depth.
     */
    private void parseChildren(List<SubjectChapterItem> chapterItems, JSONObject jsonObject) throws JSONException {
        JSONArray childArray = jsonObject.optJSONArray("children");
        if (childArray != null && childArray.length() > 0) {
            for (int j = 0; j < childArray.length(); j++) {
                JSONObject childObject = (JSONObject) childArray.get(j);
                String json = childObject.toString();
                Resource item = GsonProvider.fromJson(json, Resource.class);
                SubjectChapterItem chapterItem = new SubjectChapterItem();
                chapterItem.setLayer(2);
                chapterItem.setResource(item);
                chapterItems.add(chapterItem);
                parseChildren(chapterItems, childObject);
            }
        }
    }
}
