/*
 * Converts JSON strings from course and chapter responses into Course2, Clazz2, Knowledge2,
 * KnowledgeCard, CourseAuthority, SimpleData and StudentInClazzResult objects, or into an unlock
 * flag. Each method first checks for an empty string with QueryStrings, then walks the response
 * with org.json and copies fields one by one. Nested arrays arrive as text and go to JsonParser
 * with a TypeToken so the element type survives. The class holds no state, so the methods need no
 * call order. Bad input mostly yields null, or a status code or false where the return type
 * carries one.
 */
package app.course.chapter.data;

import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Clazz2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.KnowledgeCard;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.fanzhou.loader.SimpleData;

import app.net.http2.QueryStrings;
import com.google.gson.reflect.TypeToken;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一解析各种格式的课程/章节响应
 */
public class ResponseParser {

    /**
     * 批量填充知识点的解锁状态、点击次数、未完成作业数
     */
    public List<Knowledge2> fillKnowledgeStatus(String json, List<Knowledge2> knowledgeList) {
        // Empty input yields null, not the unchanged list, so a null return means no status was
        // applied.
        if (QueryStrings.isEmpty(json)) return null;
        
        JSONObject root;
        try {
            root = new JSONObject(json);
            // Any "msg" value that is present, even an empty string, returns null before any item
            // is changed.
            if (root.optString("msg", null) != null) return null;
            
            for (Knowledge2 kn : knowledgeList) {
                // The root object is keyed by knowledge id: for example {"123":{"clickcount":4}}
                // updates only the item whose id is "123". Items with no entry keep their previous
                // values.
                JSONObject node = root.optJSONObject(kn.id);
                if (node == null) continue;
                // Missing fields fall back to 0, so a node that sends only clickcount also resets
                // unfinished count and openlock to 0.
                kn.jobUnfinishedCount = node.optInt("unfinishcount", 0);
                kn.clickcount = node.optInt("clickcount", 0);
                kn.openlock = node.optInt("openlock", 0);
            }
            // The items are changed in place and the same list instance is returned.
            return knowledgeList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析学生是否在班级中
     */
    public StudentInClazzResult parseStudentInClazz(String json, String clazzId) {
        StudentInClazzResult result = new StudentInClazzResult();
        
        // With no response the result depends on clazzId alone: an empty id gives status 0, and
        // any other id gives status 1 with that id copied in.
        if (QueryStrings.isEmpty(json)) {
            if (QueryStrings.isEmpty(clazzId)) {
                result.setWhetherStudentInClazz(0);
            } else {
                result.setWhetherStudentInClazz(1);
                result.setClazzid(clazzId);
            }
            return result;
        }
        
        JSONObject root;
        try {
            root = new JSONObject(json);
            JSONArray data = root.optJSONArray("data");
            // A missing or empty "data" array gives status 2 with no other field set.
            if (data == null || data.length() <= 0) {
                result.setWhetherStudentInClazz(2);
                return result;
            }
            
            // Only the first entry of "data" is read and later entries are ignored. createtime is
            // set before the branch below, so both branches carry it.
            String clazzid = data.getJSONObject(0).optString("clazzid");
            int popupagreement = data.getJSONObject(0).optInt("popupagreement", 0);
            String personid = data.getJSONObject(0).optString("personid");
            result.setCreatetime(data.getJSONObject(0).optString("createtime"));
            
            // A blank or "0" clazzId takes the class id from the response, and any other value
            // keeps the caller's id. For example, clazzId "0" with a response clazzid of "88"
            // gives "88". Both branches set popupagreement, personid and status 1 the same way.
            if (QueryStrings.isBlank(clazzId) || QueryStrings.isEqual("0", clazzId)) {
                result.setPopupagreement(popupagreement);
                result.setClazzid(clazzid);
                result.setWhetherStudentInClazz(1);
                result.setPersonid(personid);
            } else {
                result.setPopupagreement(popupagreement);
                result.setClazzid(clazzId);
                result.setWhetherStudentInClazz(1);
                result.setPersonid(personid);
            }
            return result;
        } catch (JSONException e) {
            // Malformed JSON, or a first data entry that is not an object, ends here with status
            // 3.
            result.setWhetherStudentInClazz(3);
            return result;
        }
    }

    /**
     * 解析班级及其课程、章节
     */
    public Course2 parseCourseWithChapters(String json) {
        if (QueryStrings.isEmpty(json)) return null;
        
        try {
            JSONObject result = new JSONObject(json);
            JSONArray array = result.optJSONArray("data");
            if (array == null || array.length() <= 0) return null;
            
            // The cast expects the first data element to be an object. A ClassCastException falls
            // into the broad catch below and returns null.
            JSONObject data = (JSONObject) array.get(0);
            // In this shape the outer object describes the class. Its course sits under
            // course.data[0], and the chapter list sits under that course's knowledge.data.
            Course2 course = new Course2();
            
            Clazz2 clazz = new Clazz2();
            clazz.id = data.optString("id");
            clazz.name = data.optString("name");
            clazz.state = data.optInt("state");
            clazz.isstart = data.optBoolean("isstart");
            clazz.isfiled = data.optInt("isfiled");
            clazz.chatid = data.optString("chatid");
            clazz.bbsid = data.optString("bbsid");
            clazz.studentcount = data.optInt("studentcount");
            clazz.invitecode = data.optString("invitecode");
            course.clazz = clazz;
            
            JSONObject courseData = data.optJSONObject("course");
            // When the course block is missing or empty, the Course2 is still returned with only
            // clazz filled in.
            if (courseData != null) {
                JSONArray courseArray = courseData.optJSONArray("data");
                if (courseArray != null && courseArray.length() > 0) {
                    JSONObject courseObj = (JSONObject) courseArray.get(0);
                    course.id = courseObj.optString("id");
                    course.name = courseObj.optString("name");
                    course.bbsid = courseObj.optString("bbsid");
                    course.imageurl = courseObj.optString("imageurl");
                    course.teacherfactor = courseObj.optString("teacherfactor");
                    course.mappingcourseid = courseObj.optInt("mappingcourseid");
                    course.bulletformat = courseObj.optString("bulletformat");
                    
                    JSONObject knowledgeObj = courseObj.optJSONObject("knowledge");
                    if (knowledgeObj != null) {
                        // The chapter list comes back as text and goes to JsonParser with a
                        // TypeToken so each element is built as Knowledge2.
                        String knListStr = knowledgeObj.optString("data");
                        if (!QueryStrings.isEmpty(knListStr)) {
                            List<Knowledge2> knList = JsonParser.getInstance().fromJson(knListStr, new TypeToken<List<Knowledge2>>() {}.getType());
                            course.chapterList = knList;
                            // sortKnowledge runs only after chapterList is assigned, and only when
                            // a chapter string was present.
                            course.sortKnowledge();
                        }
                    }
                }
            }
            return course;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析课程及其班级、章节
     */
    public Course2 parseCourseWithClazz(String json) {
        if (QueryStrings.isEmpty(json)) return null;
        
        try {
            JSONObject result = new JSONObject(json);
            JSONArray array = result.optJSONArray("data");
            if (array == null || array.length() <= 0) return null;
            
            JSONObject data = (JSONObject) array.get(0);
            // In this shape the course is the outer object, the reverse of
            // parseCourseWithChapters. Classes sit under clazz.data and chapters under
            // knowledge.data, both directly on the course. role is read only here.
            Course2 course = new Course2();
            course.id = data.optString("id");
            course.name = data.optString("name");
            course.imageurl = data.optString("imageurl");
            course.teacherfactor = data.optString("teacherfactor");
            course.mappingcourseid = data.optInt("mappingcourseid");
            course.bulletformat = data.optString("bulletformat");
            course.role = data.optInt("role");
            
            JSONObject clazzObj = data.optJSONObject("clazz");
            if (clazzObj != null) {
                String clazzListStr = clazzObj.optString("data");
                // clazzList stays unset when the clazz block is absent or its data string is
                // blank.
                if (!QueryStrings.isBlank(clazzListStr)) {
                    ArrayList<Clazz2> clazzList = JsonParser.getInstance().fromJson(clazzListStr, new TypeToken<ArrayList<Clazz2>>() {}.getType());
                    course.clazzList = clazzList;
                }
            }
            
            JSONObject knowledgeObj = data.optJSONObject("knowledge");
            if (knowledgeObj != null) {
                String knListStr = knowledgeObj.optString("data");
                if (!QueryStrings.isEmpty(knListStr)) {
                    List<Knowledge2> knList = JsonParser.getInstance().fromJson(knListStr, new TypeToken<List<Knowledge2>>() {}.getType());
                    course.chapterList = knList;
                    course.sortKnowledge();
                }
            }
            return course;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析 SimpleData
     */
    public SimpleData parseSimpleData(String json) {
        if (QueryStrings.isEmpty(json)) return null;
        // The whole response string maps straight onto SimpleData, with no "data" envelope to
        // unwrap first.
        return JsonParser.getInstance().fromJson(json, new TypeToken<SimpleData>() {}.getType());
    }

    /**
     * 解析单个节点
     */
    public Knowledge2 parseKnowledge(String json) {
        if (QueryStrings.isEmpty(json)) return null;
        
        try {
            JSONObject result = new JSONObject(json);
            JSONArray array = result.optJSONArray("data");
            if (array == null || array.length() <= 0) return null;
            
            JSONObject data = (JSONObject) array.get(0);
            // Only the first element of "data" becomes the node, and the fields below default to
            // empty or 0 when absent.
            Knowledge2 knowledge = new Knowledge2();
            knowledge.id = data.optString("id");
            knowledge.layer = data.optInt("layer");
            knowledge.name = data.optString("name");
            knowledge.label = data.optString("label");
            knowledge.createtime = data.optLong("createtime");
            knowledge.lastmodifytime = data.optLong("lastmodifytime");
            
            // A node without a "card" block has no cards: the chapter page reads the list's size.
            JSONObject cardObj = data.optJSONObject("card");
            List<KnowledgeCard> cards = cardObj == null ? new ArrayList<KnowledgeCard>()
                    : (List<KnowledgeCard>) JsonParser.getInstance().fromJson(cardObj.optString("data"), new TypeToken<List<KnowledgeCard>>() {}.getType());
            knowledge.cardList = cards;
            return knowledge;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析课程权限列表
     */
    public List<CourseAuthority> parseAuthorities(String json) {
        if (QueryStrings.isEmpty(json)) return null;
        
        try {
            // The list starts empty, so a response without a "data" array returns an empty list
            // rather than null.
            List<CourseAuthority> authList = new ArrayList<>();
            JSONObject result = new JSONObject(json);
            JSONArray dataArray = result.optJSONArray("data");
            if (dataArray != null) {
                // The array is turned back into text because JsonParser takes a string.
                String dataList = dataArray.toString();
                authList = JsonParser.getInstance().fromJson(dataList, new TypeToken<List<CourseAuthority>>() {}.getType());
            }
            return authList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 判断节点是否已解锁
     */
    public Boolean isChapterUnlocked(String json, String knowledgeId) {
        if (QueryStrings.isEmpty(json)) return false;
        try {
            JSONObject root = new JSONObject(json);
            // As in fillKnowledgeStatus, the response is keyed by knowledge id.
            JSONObject node = root.optJSONObject(knowledgeId);
            int openlock = node == null ? 0 : node.optInt("openlock");
            // A nonzero openlock counts as unlocked. With openlock 0 the node counts as unlocked
            // only when unfinishcount is present and exactly 0, because a missing count defaults
            // to -1. For example, {"openlock":0,"unfinishcount":2} gives false.
            if (openlock == 0) {
                return node.optInt("unfinishcount", -1) == 0;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading the response is reported as locked.
            return false;
        }
    }

}
