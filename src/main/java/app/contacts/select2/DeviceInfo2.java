/*
 * Turns a JSON object into a SelPersonInfo for Gson. Five keyed arrays are parsed one element at a
 * time into the matching list fields, using the shared Gson from GsonProvider. The "selDataInfo"
 * array then becomes SelReceiverInfo items, and each item's numeric "type" picks the class its
 * "obj" payload is parsed into.
 */
package app.contacts.select2;

import android.os.Parcelable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import json.gson.GsonProvider;

import java.lang.reflect.Type;

public class DeviceInfo2 implements JsonDeserializer<SelPersonInfo> {
    @Override
    public SelPersonInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON null gives a null result. Any non-object input makes getAsJsonObject throw.
        if (json == null) return null;
        SelPersonInfo info = new SelPersonInfo();
        JsonObject jsonObject = json.getAsJsonObject();
        fillList(jsonObject, "list_person", info.list_person, ContactPersonInfo.class);
        fillList(jsonObject, "list_chat_group", info.list_chat_group, AttChatGroup.class);
        fillList(jsonObject, "list_clazz", info.list_clazz, Clazz.class);
        fillList(jsonObject, "list_group", info.list_group, Group.class);
        fillList(jsonObject, "list_dept", info.list_dept, ContactsDepartmentInfo.class);
        SelDataInfo selDataInfo = info.getSelDataInfo();
        // The selection held by the new info object is emptied first, so afterwards it holds only
        // the receivers listed in this JSON.
        selDataInfo.clear();
        JsonArray selDataInfoArray = jsonObject.getAsJsonArray("selDataInfo");
        // A missing key gives a null array. A missing or empty array leaves the selection empty.
        if (selDataInfoArray != null && selDataInfoArray.size() > 0) {
            for (int i = 0; i < selDataInfoArray.size(); i++) {
                // Each entry must itself be a JSON object, or getAsJsonObject throws and the whole
                // deserialization fails.
                JsonObject selReceiverInfoObject = selDataInfoArray.get(i).getAsJsonObject();
                selDataInfo.addItem(toReceiverInfo(selReceiverInfoObject));
            }
        }

        return info;
    }

    /**
     * Appends the parsed items to whatever the list already holds. A null list field is skipped
     * entirely, and any element that Gson parses to null is not added.
     */
    private void fillList(JsonObject jsonObject, String key, SelPersonInfo.ArrayListObj arrayListObj, Class<? extends Parcelable> clazz) {
        if (arrayListObj == null) return;
        JsonArray array = jsonObject.getAsJsonArray(key);
        if (array != null && array.size() != 0) {
            for (int i = 0; i < array.size(); i++) {
                JsonElement element = array.get(i);
                if (element == null) continue;
                Parcelable info = GsonProvider.getGson().fromJson(element, clazz);
                if (info != null) {
                    arrayListObj.add(info);
                }
            }
        }
    }

    private SelReceiverInfo toReceiverInfo(JsonObject jsonObject) {
        SelReceiverInfo info = new SelReceiverInfo();
        JsonElement typeElement = jsonObject.get("type");
        // A missing "type" becomes 0. No branch below matches 0, so such a receiver keeps type 0
        // and gets no payload.
        int type = typeElement != null ? typeElement.getAsInt() : 0;
        info.setType(type);
        JsonElement obj = jsonObject.get("obj");
        if (obj != null) {
            Parcelable parcelable = null;

            // the receiver type decides which class "obj" is parsed into
            if (type == 1) {
                // For example, {"type":3,"obj":{...}} takes the ContactsDepartmentInfo branch, and
                // type 5 yields a Clazz. These branches build a new Gson for each call rather than
                // using GsonProvider.
                parcelable = new Gson().fromJson(obj, ContactPersonInfo.class);
            } else if (type == 3) {
                parcelable = new Gson().fromJson(obj, ContactsDepartmentInfo.class);
            } else if (type == 2) {
                parcelable = new Gson().fromJson(obj, Group.class);
            } else if (type == 4) {
                parcelable = new Gson().fromJson(obj, AttChatGroup.class);
            } else if (type == 5) {
                parcelable = new Gson().fromJson(obj, Clazz.class);
            }
            // A type outside 1 to 5, or a payload that parses to null, leaves obj unset while the
            // type is still recorded.
            if (parcelable != null) info.setObj(parcelable);
        }

        return info;
    }
}
