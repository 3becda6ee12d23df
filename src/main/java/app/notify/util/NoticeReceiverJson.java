/*
 * Converts a SelPersonInfo selection into the JSON strings sent with notices, one static method
 * per shape: mixed receivers, people with contact fields, person ids, departments, chat groups,
 * classes with student ids, and typed NoticePersonnelInfo records. Each method builds a list of
 * maps or beans and serializes it with JsonParser. Each one returns an empty string rather than an
 * empty JSON array when nothing is collected.
 */
package app.notify.util;

import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeReceiverJson {

    /**
     * Maps each selected receiver to name, id and type code: 1 person (puid), 2 group (circleId),
     * 3 department (deptId), 4 class (clazzId) and 6 chat group (chatId). An object of any other
     * kind still adds an empty map, so the list stays as long as the selection.
     */
    public static String toReceiverJson(SelPersonInfo personInfo) {
        List<SelReceiverInfo> selData = personInfo.getSelDataInfo();
        List<Map<String, String>> list = new ArrayList();
        for (SelReceiverInfo receiver : selData) {
            Parcelable obj = receiver.getObj();
            Map<String, String> objMap = new HashMap<>();
            if (obj instanceof ContactPersonInfo) {
                ContactPersonInfo person = (ContactPersonInfo) obj;
                objMap.put("name", person.getName());
                objMap.put("puid", person.getPuid());
                objMap.put("type", "1");
            } else if (obj instanceof Group) {
                Group group = (Group) obj;
                objMap.put("name", group.getName());
                objMap.put("circleId", group.getId());
                objMap.put("type", "2");
            } else if (obj instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo dept = (ContactsDepartmentInfo) obj;
                objMap.put("name", dept.getName());
                objMap.put("deptId", dept.getId());
                objMap.put("type", "3");
            } else if (obj instanceof Clazz) {
                Clazz clazz = (Clazz) obj;
                objMap.put("name", clazz.name);
                objMap.put("clazzId", clazz.id);
                objMap.put("type", "4");
            } else if (obj instanceof AttChatGroup) {
                AttChatGroup chatGroup = (AttChatGroup) obj;
                objMap.put("name", chatGroup.getGroupName());
                objMap.put("chatId", chatGroup.getGroupId());
                objMap.put("type", "6");
            }
            list.add(objMap);
        }
        if (list.isEmpty()) {
            return "";
        }
        return JsonParser.getInstance().toJson(list);
    }


    /**
     * Null or empty email, phone and fid are written as "" so every entry carries all five keys;
     * name and puid are copied as they are.
     */
    public static String toPersonJson(SelPersonInfo personInfo) {
        ArrayList<ContactPersonInfo> personList = personInfo.getList_person_all();
        List<Map<String, String>> list = new ArrayList();
        for (ContactPersonInfo person : personList) {
            Map<String, String> objMap = new HashMap<>();
            if (person.getEmail() != null && person.getEmail().length() != 0) {
                objMap.put("email", person.getEmail());
            } else {
                objMap.put("email", "");
            }
            if (person.getPhone() != null && person.getPhone().length() != 0) {
                objMap.put("phone", person.getPhone());
            } else {
                objMap.put("phone", "");
            }
            if (person.getFid() != null && person.getFid().length() != 0) {
                objMap.put("fid", person.getFid());
            } else {
                objMap.put("fid", "");
            }
            objMap.put("name", person.getName());
            objMap.put("puid", person.getPuid());
            list.add(objMap);
        }
        if (list.isEmpty()) {
            return "";
        }
        return JsonParser.getInstance().toJson(list);
    }

    /**
     * Writes each person's uid under "id" together with the name, taking the list that
     * getPersonList(10) returns.
     */
    public static String toPersonIdJson(SelPersonInfo personInfo) {
        ArrayList<ContactPersonInfo> personList = personInfo.getPersonList(10);
        List<Map<String, String>> list = new ArrayList();
        for (ContactPersonInfo person : personList) {
            Map<String, String> objMap = new HashMap<>();
            objMap.put("id", person.getUid());
            objMap.put("name", person.getName());
            list.add(objMap);
        }
        if (list.isEmpty()) {
            return "";
        }
        return JsonParser.getInstance().toJson(list);
    }

    /**
     * One entry per selected department, keyed deptId and deptName.
     */
    public static String toDeptJson(SelPersonInfo personInfo) {
        ArrayList<ContactsDepartmentInfo> deptList = personInfo.list_dept;
        List<Map<String, String>> list = new ArrayList();
        for (ContactsDepartmentInfo dept : deptList) {
            Map<String, String> objMap = new HashMap<>();
            objMap.put("deptId", dept.getId());
            objMap.put("deptName", dept.getName());
            list.add(objMap);
        }
        if (list.isEmpty()) {
            return "";
        }
        return JsonParser.getInstance().toJson(list);
    }

    /**
     * Same name, chatId and type "6" shape as chat groups in toReceiverJson, built from the
     * separate chat-group list.
     */
    public static String toChatGroupJson(SelPersonInfo personInfo) {
        ArrayList<AttChatGroup> deptList = personInfo.list_chat_group;
        List<Map<String, String>> list = new ArrayList();
        for (AttChatGroup dept : deptList) {
            Map<String, String> objMap = new HashMap<>();
            objMap.put("name", dept.getGroupName());
            objMap.put("chatId", dept.getGroupId());
            objMap.put("type", "6");
            list.add(objMap);
        }
        if (list.isEmpty()) {
            return "";
        }
        return JsonParser.getInstance().toJson(list);
    }

    /**
     * Selected classes come first, each with an empty studentIds list. Individually chosen
     * students are then grouped by classId in first-seen order, with null class ids skipped.
     * Example: A in c1, B in c2 and C in c1 give c1 with [A, C] and c2 with [B], using puids. A
     * class both selected and holding chosen students appears twice.
     */
    public static String toClassJson(SelPersonInfo personInfo) {
        List<Map<String, Object>> list = new ArrayList();
        //班级
        if (personInfo.list_clazz != null) {
            for (int i = 0; i < personInfo.list_clazz.size(); i++) {
                Map<String, Object> objMap1 = new HashMap<>();
                objMap1.put("classId", personInfo.list_clazz.get(i).id);
                objMap1.put("studentIds", new ArrayList<>());
                list.add(objMap1);
            }
        }
        //个人
        if (personInfo.list_person != null) {
            List<String> classIdList = new ArrayList<>();
            for (int i = 0; i < personInfo.list_person.size(); i++) {
                String key = personInfo.list_person.get(i).getClassId();
                if (!classIdList.contains(key) && key != null) {
                    classIdList.add(key);
                }
            }
            for (String classId : classIdList) {
                Map<String, Object> objMap2 = new HashMap<>();
                objMap2.put("classId", classId);
                StringBuilder studentIds = new StringBuilder();
                for (int j = 0; j < personInfo.list_person.size(); j++) {
                    if (TextUtils.equals(personInfo.list_person.get(j).getClassId(), classId)) {
                        studentIds.append(personInfo.list_person.get(j).getPuid() + ",");
                    }
                }
                String ids = studentIds.toString();
                // Drops the trailing comma so the split yields no empty last element; every
                // grouped class has at least one student, so ids is never empty here.
                if (ids.length() >= 1) {
                    ids = ids.substring(0, ids.length() - 1);
                }
                objMap2.put("studentIds", ids.split(","));
                list.add(objMap2);
            }
        }

        if (list.isEmpty()) {
            return "";
        }
        return JsonParser.getInstance().toJson(list);
    }

    /**
     * Builds the same typed receivers as toReceiverJson but as NoticePersonnelInfo beans. It skips
     * objects of unknown kind and stops once 20 entries are collected, so 25 selections serialize
     * only the first 20 that match.
     */
    public static String toNoticeReceiverJson(SelPersonInfo personInfo) {
        List<SelReceiverInfo> selData = personInfo.getSelDataInfo();
        List<NoticePersonnelInfo> list = new ArrayList();
        for (SelReceiverInfo receiver : selData) {
            Parcelable obj = receiver.getObj();
            NoticePersonnelInfo p = null;
            if (obj instanceof ContactPersonInfo) {
                ContactPersonInfo person = (ContactPersonInfo) obj;
                p = new NoticePersonnelInfo();
                p.setType(1);
                p.setName(person.getName());
                p.setPuid(person.getPuid());
            } else if (obj instanceof Group) {
                Group group = (Group) obj;
                p = new NoticePersonnelInfo();
                p.setType(2);
                p.setName(group.getName());
                p.setCircleId(group.getId());
            } else if (obj instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo dept = (ContactsDepartmentInfo) obj;
                p = new NoticePersonnelInfo();
                p.setType(3);
                p.setName(dept.getName());
                p.setDeptId(dept.getId());
            } else if (obj instanceof Clazz) {
                Clazz clazz = (Clazz) obj;
                p = new NoticePersonnelInfo();
                p.setType(4);
                p.setName(clazz.name);
                p.setClazzId(clazz.id);
            } else if (obj instanceof AttChatGroup) {
                AttChatGroup chatGroup = (AttChatGroup) obj;
                p = new NoticePersonnelInfo();
                p.setType(6);
                p.setName(chatGroup.getGroupName());
                p.setChatId(chatGroup.getGroupId());
            }
            if (p != null) {
                list.add(p);
            }
            if (list.size() >= 20) {
                break;
            }
        }
        if (list.isEmpty()) {
            return "";
        }
        return JsonParser.getInstance().toJson(list);
    }
}
