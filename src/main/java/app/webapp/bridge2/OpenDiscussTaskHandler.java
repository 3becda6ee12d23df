package app.webapp.bridge2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.ClassTask;
import com.elnoren.mobile.misavio.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.capture.task.FaceCollectHelper;
import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开话题讨论任务
 */
@Protocol(name = "CLIENT_OPEN_DISCUSS_TASK")
public class OpenDiscussTaskHandler extends BaseProtocol {

    public OpenDiscussTaskHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void openDiscussActivity(String body) {
        try {
            JSONObject json = new JSONObject(body);
            int funTag = json.optInt("funTag", 0);
            // A missing or non-object "data" value opens nothing.
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return;
            }
            String courseId = data.optString("courseId");
            String classId = data.optString("classId");
            String activeId = data.optString("activeId", "");
            String extraInfo = data.optString("extraInfo");
            String webId = FaceCollectHelper.getInstance().getWebId(client);

            Intent intent = new Intent(activity, ClassTopicDiscussionActivity.class);
            Bundle bundle = new Bundle();
            Course course = new Course();
            course.id = courseId;
            Clazz clazz = new Clazz();
            clazz.id = classId;
            // An activeId of "0" means no existing task; any other value, including "", is passed
            // as "editClassTask".
            if (!StringUtils3.isEqual("0", activeId)) {
                ClassTask task = new ClassTask();
                task.setAid(activeId);
                bundle.putParcelable("editClassTask", task);
            }
            bundle.putParcelable("course", course);
            bundle.putString("extraInfo", extraInfo);

            bundle.putParcelable("curClazz", clazz);
            bundle.putInt("from", funTag);
            bundle.putString("webId", webId);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String s) {
        checkAndOpenDiscuss(s);
    }

    private void checkAndOpenDiscuss(String body) {
        if (StringUtils3.isBlank(body)) {
            return;
        }
        openDiscussActivity(body);
    }
}
