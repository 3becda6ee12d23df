/*
 * Uploads one local file to a URL in the background and turns the server reply into a Response of
 * Group, delivered to a TaskCallback bound to a lifecycle owner. upload stores the running job in
 * task and records the path on the instance. It always yields a Response, building a failed one
 * with a network message whenever parsing returns nothing.
 */
package app.topic.popup;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Response;

import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.group.GroupParser;
import app.net.util.HttpHelper;
import app.util2.CommonUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class GroupUploadTask {
    public AsyncJob<Response<Group>> task;
    public static int timeoutMillis = 15 * 1000;
    public Context context;
    public String filePath;
    public HttpPost postRequest;

    public GroupUploadTask(Context context) {
        this.context = context;
    }

    public void upload(LifecycleOwner lifecycleOwner,String url,String filePath, TaskCallback callback) {
        task = TaskExecutor.getInstance().execute(new BackgroundTask<Response<Group>>() {
            @Override
            public Response<Group> doInBackground() {
                // The path is stored on the instance inside the background job, so it is set only
                // once the job starts.
                GroupUploadTask.this.filePath=filePath;
                // result stays null when the path is null, the file does not exist, or the upload
                // throws. That null is then handed to the parser.
                String result = null;
                try {
                    if (null != GroupUploadTask.this.filePath) {
                        File file = new File(GroupUploadTask.this.filePath);
                        if (file.exists()) {
                            Map<String, File> files = new HashMap<>();
                            files.put(file.getName(), file);
                            result = HttpHelper.uploadFiles(url, null, files);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Response<Group> response = GroupParser.parseResponse(result);
                // A missing parse result becomes a failed Response. The message tells "network
                // error" apart from "no network" by checking connectivity at that moment.
                if (response == null) {
                    response = new Response<>();
                    response.setResult(false);
                    if (CommonUtils2.isNetworkConnected(context)) {
                        response.setMsg(context.getString(R.string.exception_network_error));
                    } else {
                        response.setMsg(context.getString(R.string.message_no_network));
                    }
                }
                return response;
            }
        });
        // Binding to the lifecycle owner ties delivery of the result to that owner's lifecycle.
        task.bind(lifecycleOwner, callback);
    }
}
