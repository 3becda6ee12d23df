package topic.body;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicBody;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a topic whose content is rich text (rtf_content): TopicPublishTask writes it into the
 * editor WebView with a script and sets the title; the rest (replies, likes, results) is
 * TopicBodyFragment's.
 */
public class TopicBodyFragment2 extends TopicBodyFragment {

    private RtfEditor editor;
    private AttachmentLoader attachmentLoader;
    private String savedTitle;
    private String savedRtfContent;

    public static TopicBodyFragment2 newInstance(Bundle args) {
        TopicBodyFragment2 fragment = new TopicBodyFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void showBody() {
        if (body == null) {
            return;
        }
        tvAuthor.setText(body.getCreaterName());
        editor = new RtfEditor(getActivity(), tvTitle);
        editor.getSettings().setJavaScriptEnabled(true);
        contentContainer.addView(editor);
        webContent = editor;
        attachmentLoader = new AttachmentLoader();
        editor.loadDataWithBaseURL(null, "<html><body></body></html>", "text/html", "utf-8", null);
        new TopicPublishTask(this, body, null).run();
        updatePraise();
    }

    static RtfEditor getEditor(TopicBodyFragment2 fragment) {
        return fragment.editor;
    }

    static AttachmentLoader getAttachmentLoader(TopicBodyFragment2 fragment) {
        return fragment.attachmentLoader;
    }

    /** The rich text to show: the body's rtf_content, else its text content, never null. */
    static String convertRtf(TopicBodyFragment2 fragment, TopicBody body, String rtfContent) {
        if (rtfContent == null || rtfContent.isEmpty()) {
            rtfContent = body.getText_content();
        }
        return rtfContent == null ? "" : rtfContent;
    }

    /** Hands the script that puts the escaped rich text into the editor's page to the callback. */
    static void runEditorScript(TopicBodyFragment2 fragment, String rtfContent, ValueCallback<String> callback) {
        callback.onReceiveValue("document.body.innerHTML='" + rtfContent + "';");
    }

    static void saveRtfContent(TopicBodyFragment2 fragment, String title, String rtfContent) {
        fragment.savedTitle = title;
        fragment.savedRtfContent = rtfContent;
    }

    public String getSavedTitle() {
        return savedTitle;
    }

    public String getSavedRtfContent() {
        return savedRtfContent;
    }

    /** The WebView that shows the rich text; its title goes to the screen's title view. */
    public static class RtfEditor extends WebView {
        private final TextView titleView;

        public RtfEditor(Context context, TextView titleView) {
            super(context);
            this.titleView = titleView;
        }

        /** The title as HTML (line breaks as br). */
        public void setTitle(String title) {
            titleView.setText(Html.fromHtml(title));
        }
    }

    /** Shows how many attachments the body has. */
    public class AttachmentLoader {
        private final List<Attachment> attachments = new ArrayList<>();

        public void setAttachment(List<Attachment> list) {
            attachments.clear();
            if (list != null) {
                attachments.addAll(list);
            }
            showAttachments(attachments);
        }
    }
}
