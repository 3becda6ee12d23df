package topic.body;

import android.webkit.ValueCallback;

import com.elnoren.mobile.group.TopicBody;

import app.net.http2.StringUtils3;

/**
 * Loads a topic body into the editor and the attachment area; call run on the thread that owns the
 * editor's WebView.
 */
public class TopicPublishTask implements Runnable {

    public final TopicBodyFragment2 fragment;
    public final TopicBody body;
    public final ValueCallback callback;
    
    public TopicPublishTask(TopicBodyFragment2 fragment, TopicBody body, ValueCallback callback) {
        this.fragment = fragment;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void run() {
        String title = body.getTitle();
        // Line breaks in the title become HTML breaks; a null or empty title becomes "".
        if (!StringUtils3.isEmpty(title))
            title = title.replaceAll("\\n", "<br>");
        else title = "";


        // Without an editor only the attachment is set.
        if (TopicBodyFragment2.getEditor(fragment) != null) {
            String rtfContent = body.getRtf_content();
            rtfContent = TopicBodyFragment2.convertRtf(fragment, body, rtfContent);
            // Literal backslash-n and backslash-r sequences and real newlines and carriage returns
            // become spaces, "&quot;" gets an escaping backslash and single quotes become
            // "&apos;". The result goes into a script string, where a raw quote or line break
            // would end the literal.
            rtfContent = rtfContent
                    .replaceAll("\\\\n", " ")
                    .replaceAll("\n", " ")
                    .replaceAll("\\\\r", " ")
                    .replaceAll("\r", " ")
                    .replaceAll("\\&quot;", "\\\\&quot;")
                    .replaceAll("'", "&apos;");

            // The title goes to the callback because the editor's title is set only after the
            // script has run.
            TopicBodyFragment2.runEditorScript(fragment, rtfContent, new RtfValueCallback(this, title));
        }

        TopicBodyFragment2.getAttachmentLoader(fragment).setAttachment(body.getAttachment());
    }
}
