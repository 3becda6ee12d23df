/*
 * Receives a script result from the editor and runs it as JavaScript in the task's editor, passing
 * the task's callback. Then it sets the editor title and saves the title together with the body's
 * rtf content.
 */
package topic.body;

import android.webkit.ValueCallback;

import app.net.http2.StringUtils3;

public class RtfValueCallback implements ValueCallback<String> {

    public final TopicPublishTask publishTask;
    public final String title;

    public RtfValueCallback(TopicPublishTask task, String title) {
        this.publishTask = task;
        this.title = title;
    }

    @Override
    public void onReceiveValue(String value) {
        TopicBodyFragment2.getEditor(publishTask.fragment).evaluateJavascript(value, publishTask.callback);
        // An empty result also calls the callback with null.
        if (StringUtils3.isEmpty(value) && publishTask.callback != null && (publishTask.callback) != null)
            (publishTask.callback).onReceiveValue(null);

        TopicBodyFragment2.getEditor(publishTask.fragment).setTitle(title + "");
        TopicBodyFragment2.saveRtfContent(publishTask.fragment, title, publishTask.body.getRtf_content());
    }
}
