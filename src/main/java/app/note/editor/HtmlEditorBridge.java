package app.note.editor;

import android.arch.lifecycle.LiveData;
import android.os.Handler;
import android.webkit.WebView;

import app.study.editor.core.AttachmentPresenter;

/**
 * The bridge between the note editors and the editor page in their web view: the page's
 * functions (zss_editor) are called through it, and what the page reports
 * ({@link EditorJsInterface}) reaches the editor's {@link EditorCallback} through it.
 */
public class HtmlEditorBridge extends AttachmentPresenter {

    public HtmlEditorBridge(WebView webView, Handler handler) {
        super(webView, handler);
    }

    /** Loads the editor page again; its content is set again once it is ready. */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void refreshLayout() {
        executeJs("zss_editor.refreshLayout()");
    }

    /** The page asks to put the cursor at a position. */
    public void onVideoSelected(String position) {
        focusEditor(position);
    }

    /** The urls of the editor's images, as a JSON array. */
    public LiveData<String> getImageList() {
        return evaluateForResult("zss_editor.getAllImage()");
    }

    /** Inserts images: JSON arrays of their urls, codes, widths and heights, at most maxWidth wide (percent). */
    public void insertImages(String urls, String codes, String widths, String heights, int maxWidth) {
        executeFormatted("zss_editor.insertImages(%s,%s,%s,%s,%d)", urls, codes, widths, heights, maxWidth);
    }

    /** Inserts attachments: a JSON array of their cids and one of their JSON. */
    public void insertAttachments(String cids, String attachments) {
        executeFormatted("zss_editor.insertAnnexList(%s,%s)", cids, attachments);
    }

    public void updateImageProgress(String code, long sent, long total, int status) {
        executeFormatted("zss_editor.updateImageProgress('%s',%d,%d,%d)", code, sent, total, status);
    }

    public void updateUploadProgress(String url, int progress, int status, int failed, long length) {
        executeFormatted("zss_editor.updateUploadProgress('%s',%d,%d,%d,%d)", url, progress, status, failed, length);
    }

    public void updateFileState(String options, long value, int flag) {
        executeFormatted("zss_editor.updateFileState('%s',%d,%d)", options, value, flag);
    }
}
