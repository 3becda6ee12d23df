/*
 * Passes a web page's selection request, with all of its JSON unchanged, to the native
 * SelectFragment and reports what the user picked. The parameters travel to the fragment through a
 * DataHolder whose id rides in the arguments. The fragment's answer comes back the same way, as a
 * DataHolder id in the result intent. The returned SelPersonInfo can hold people, departments,
 * classes, groups and chat groups. Each non-empty list is mapped to a JSON array of selected
 * fields and sent with sendResult.
 */
package app.webapp.contacts;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.base2.SelectFragment;
import app.chat.mediapick.BaseProtocol;
import app.lifecycle.FragmentLauncher;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.ui.WebClient;

import java.util.ArrayList;

import json.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLINET_SELECT_PERSON")
public class SelectPerson extends BaseProtocol {
    /**
     * The request code used to match the fragment's result in onActivityResult.
     */
    public static final int REQUEST_SELECT_PERSON = 0xff13;// 请求码

    public SelectPerson(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    @Override
    public void execute(String params) {
        if (TextUtils.isEmpty(params))
            return;
        try {
            JSONObject jsonObject = new JSONObject(params);
            // The code is added to the base class's pendingRequestCodes before the fragment
            // starts.
            pendingRequestCodes.add(REQUEST_SELECT_PERSON);
            launchSelectPerson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity has to be a LifecycleOwner. Otherwise the cast throws ClassCastException, which
     * the JSONException catch in execute does not handle.
     */
    private void launchSelectPerson(JSONObject params) {
        DataHolder<JSONObject> dataHolder = DataHolder.create(
                (LifecycleOwner) activity, JSONObject.class);
        Bundle args = new Bundle();
        dataHolder.set(params).setRemoveOnRead(true);// 只读一次，读取后清空数据。
        // The fragment looks up the page's JSON under this key. Only the id crosses the Bundle,
        // not the JSON itself.
        args.putString("_data_holder_id_sel_person", dataHolder.getId());
        FragmentLauncher.startFragmentForResult(activity, SelectFragment.class,
                args, REQUEST_SELECT_PERSON);// 开始加载并等待结果。
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_PERSON && resultCode == Activity.RESULT_OK && data != null) {
            // The fragment returns its SelPersonInfo as another DataHolder id under the same key,
            // and a missing id ends handling with no reply.
            String dataHolderId = data.getStringExtra("_data_holder_id_sel_person");
            if (!TextUtils.isEmpty(dataHolderId)) {
                final DataHolder<SelPersonInfo> resultHolder = DataHolder.fromId(dataHolderId, SelPersonInfo.class);
                SelPersonInfo selPersonInfo = resultHolder.get();
                if (selPersonInfo != null) {
                    ArrayList<ContactPersonInfo> list_person = selPersonInfo.list_person;
                    ArrayList<ContactsDepartmentInfo> list_dept = selPersonInfo.list_dept;
                    ArrayList<Clazz> list_clazz = selPersonInfo.list_clazz;
                    ArrayList<Group> list_group = selPersonInfo.list_group;
                    ArrayList<AttChatGroup> list_chat_group = selPersonInfo.list_chat_group;
                    try {
                        JSONObject returnJson = new JSONObject();
                        JsonParser.getGson();
                        if (list_person != null && !list_person.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (ContactPersonInfo item : list_person) {
                                JSONObject jsonObject = new JSONObject();
                                // Only name, pic and puid are sent for each person, not the whole
                                // object.
                                jsonObject.put("name", item.getName());
                                jsonObject.put("pic", item.getPic());
                                jsonObject.put("puid", item.getPuid());
                                jsonArray.put(jsonObject);
                            }
                            returnJson.put("personList", jsonArray);
                        }
                        if (list_dept != null && !list_dept.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (ContactsDepartmentInfo item : list_dept) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", item.getId());
                                jsonObject.put("name", item.getName());
                                // Each department is reduced to id, name and custom.
                                jsonObject.put("custom", item.getCustom());
                                jsonArray.put(jsonObject);
                            }
                            returnJson.put("deptList", jsonArray);
                        }
                        if (list_clazz != null && !list_clazz.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (Clazz item : list_clazz) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", item.id);
                                // courseId is written only when the class has a course, so the
                                // page has to allow for it being absent.
                                if (item.course != null) {
                                    jsonObject.put("courseId", item.course.id);
                                }
                                jsonObject.put("name", item.name);
                                jsonArray.put(jsonObject);
                            }
                            returnJson.put("clazzList", jsonArray);
                        }
                        if (list_group != null && !list_group.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (Group item : list_group) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", item.getId());
                                jsonObject.put("name", item.getName());
                                // pic is added only when the group has a logo image.
                                jsonObject.put("bbsid", item.getBbsid());
                                if (item.getLogo_img() != null) {
                                    jsonObject.put("pic", item.getLogo_img().getImgUrl());
                                }
                                jsonArray.put(jsonObject);
                            }
                            returnJson.put("groupList", jsonArray);
                        }
                        if (list_chat_group != null && !list_chat_group.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (AttChatGroup item : list_chat_group) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", item.getGroupId());
                                jsonObject.put("name", item.getGroupName());
                                // The avatar array copies the chat group's picture list in order,
                                // so three pictures become three entries. With no pictures the key
                                // is omitted.
                                if (item.getListPic() != null && !item.getListPic().isEmpty()) {
                                    JSONArray picArray = new JSONArray();
                                    for (int i = 0; i < item.getListPic().size(); i++) {
                                        picArray.put(item.getListPic().get(i));
                                    }
                                    jsonObject.put("avatar", picArray);
                                }
                                jsonArray.put(jsonObject);
                            }
                            returnJson.put("chatGroupList", jsonArray);
                        }
                        // sendResult is called without a result name, unlike the contact pickers.
                        // It is skipped when every list was empty, and any exception during
                        // mapping drops the whole reply.
                        if (returnJson.length() > 0) {
                            sendResult(returnJson.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
