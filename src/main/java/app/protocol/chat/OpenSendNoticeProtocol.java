/*
 * Opens the notice editor filled in from the page's JSON, or instead a notice list picker when
 * showType is 1. Recipients from "uids", subjects from "subject", and an optional course with its
 * class list become intent extras. The class list is carried in a nested "args" bundle. The editor
 * intent is built before parsing and launched after the catch, so a parse failure still opens the
 * editor with whatever extras were already set.
 */
package app.protocol.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.base2.Codes;
import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.ui.WebClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_SEND_NOTICE")
public class OpenSendNoticeProtocol extends BaseProtocol {

    public OpenSendNoticeProtocol(Activity activity, WebClient mWebView) {
        super(activity, mWebView);
    }

    @Override
    public void execute(String params) {
        // Created outside the try so the launch at the end happens even when parsing throws.
        Intent it = new Intent(activity, CreateNoticeEditorActivity.class);
        try {
            JSONObject json = new JSONObject(params);
            String cparams = json.optString("cparams");
            // When showType is 1, the intent is replaced, so the send_type and cparams extras set
            // just before are dropped.
            int showType = json.optInt("showType");//发布到公告列表 0否 1是  如果为1的话就弹出发布公告列表
            it.putExtra("send_type",json.optInt("send_type"));
            it.putExtra("cparams",cparams);
            if(showType ==1 ){
                //弹出公告列表弹框  0否  1是
                it = new Intent(activity, NoticeListActivity.class);
                it.putExtra(Codes.EXTRA_FROM, Codes.CODE_32);
                it.putExtra("showType",1);
                // send_type is fixed to 0 here whatever the params say.
                it.putExtra("send_type",0);//0单班 1 多班
                activity.startActivity(it);
                // Returning skips the editor launch at the end of the method.
                return;

            }
            JSONArray uids = json.optJSONArray("uids");
            if (null != uids && uids.length() > 0) {
                SelPersonInfo selPersonInfo = new SelPersonInfo();
                for (int i = 0; i < uids.length(); i++) {
                    // An entry that is not a JSON object gives null here and ends parsing through
                    // the catch, and the editor then opens without this and any later extras.
                    JSONObject userObj = uids.optJSONObject(i);
                    ContactPersonInfo contact = new ContactPersonInfo();
                    contact.setUid(userObj.optString("uid"));
                    contact.setName(userObj.optString("name"));
                    selPersonInfo.addItem(contact);
                }
                it.putExtra("selPersonInfo", selPersonInfo);
            }
            JSONArray subjects = json.optJSONArray("subject");
            if(null!=subjects&&subjects.length()>0){
                ArrayList<ContactPersonInfo> selSubjectItems=new ArrayList<>();
                for (int i = 0; i < subjects.length(); i++) {
                    JSONObject jsonSub = subjects.optJSONObject(i);
                    ContactPersonInfo info = new ContactPersonInfo();
                    // A subject's "id" is stored in the uid field of ContactPersonInfo.
                    info.setUid(jsonSub.optString("id"));
                    info.setName(jsonSub.optString("name"));
                    selSubjectItems.add(info);
                }
                it.putParcelableArrayListExtra("selSubjectItems",selSubjectItems);
            }
            String courseId = json.optString("courseId");
            // The course bundle is only built for a non-blank courseId. An empty or missing
            // courseId adds no "args" extra.
            if (!StringUtils3.isBlank(courseId)) {
                String courseName = json.optString("courseName");
                Course course = new Course();
                course.id = courseId;
                course.name = courseName;

                Bundle args = new Bundle();
                args.putString("courseid", course.id);
                args.putString("courseName", course.name);

                JSONArray classesArray = json.optJSONArray("classList");
                if (null != classesArray && classesArray.length() > 0) {
                    ArrayList<Clazz> classes = new ArrayList<Clazz>();
                    for (int i = 0; i < classesArray.length(); i++) {
                        JSONObject classJson = classesArray.optJSONObject(i);
                        Clazz clazz = new Clazz();
                        clazz.id = classJson.optString("id");
                        clazz.name = classJson.optString("name");
                        // Every Clazz points at the same Course instance built above.
                        clazz.course = course;
                        classes.add(clazz);
                    }
                    args.putParcelableArrayList("clazzList", classes);
                }

                args.putString("other", json.optString("other"));
                // Marks the bundle with mFrom 1, alongside the free-form "other" string.
                args.putInt("mFrom", 1);
                it.putExtra("args", args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added after the catch so the editor always receives this source code, even when parsing
        // stopped partway.
        it.putExtra(Codes.EXTRA_FROM, Codes.CODE_32);
        activity.startActivity(it);
    }

}
