/*
 * Parses the body into a CourseInfoBean, wraps it in a SourceData with source type 21 and forwards
 * it through AttachmentFactory; nothing is sent back to the page.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.forward.AttachmentFactory;
import json.JsonParser;

@Protocol(name = "FORWORD_COURSE_INFO")
public class ForwardCourseInfoHandler extends BaseProtocol {
    public ForwardCourseInfoHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsonStr) {
        // No try block surrounds parsing here, unlike most handlers in this package.
        CourseInfoBean bean = JsonParser.getInstance().fromJson(jsonStr, CourseInfoBean.class);
        SourceData data = new SourceData();
        data.setSourceType(21);
        data.setCourseInfoBean(bean);
        AttachmentFactory.forward(activity, data);
    }
}
