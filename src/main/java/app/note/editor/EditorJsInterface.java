/*
 * Exposes methods that page JavaScript calls through the WebView bridge and forwards each call to
 * an HtmlEditorBridge listener. The listener method often has a different name, and some calls
 * reorder or convert their arguments. Every method checks the listener first, so calls that arrive
 * before setListener or after clear do nothing, and the two value-returning methods fall back to
 * null and 0. Only onClickFullscreen does work of its own: it parses a JSON payload into an
 * Attachment before forwarding. WebView invokes these methods on its bridge thread, not the main
 * thread, so the listener receives them there.
 */
package app.note.editor;

import android.webkit.JavascriptInterface;

import com.elnoren.mobile.attachment.Attachment;

import app.attachment.AttachmentParser;
import app.net.http2.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorJsInterface extends BaseJsInterface {
    /**
     * Set by setListener and nulled by clear; each bridge method checks it before forwarding.
     */
    public HtmlEditorBridge listener;

    public EditorJsInterface(String contentId) {
        super(contentId);
    }

    public void setListener(HtmlEditorBridge listener) {
        this.listener = listener;
    }

    @Override
    public void clear() {
        // After this, page calls are ignored, onPasteEvent yields null and getScrollTop yields 0.
        this.listener = null;
    }

    @JavascriptInterface
    public void onClickVideoAttachment(String attachmentFileJson) {
        if (listener != null) {
            // The attachment JSON is passed on as a raw string, unlike onClickFullscreen, which
            // parses it first.
            listener.onClickAttachmentFile(attachmentFileJson);
        }
    }

    @JavascriptInterface
    public void updateVoiceTime(String method, int index, int[] fileId) {
        if (listener != null) {
            // All three arguments, including the fileId array received from the page, reach
            // seekVoice unchanged.
            listener.seekVoice(method, index, fileId);
        }
    }

    @JavascriptInterface
    public void reuploadFile(String filePosition) {
        if (listener != null) {
            listener.reuploadFile(filePosition);
        }
    }

    @JavascriptInterface
    public void sendClassStatus(String status) {
        if (listener != null) {
            // The page-side name and the listener method differ here and in most methods below;
            // keep each pairing when renaming either side.
            listener.forwardVoiceTitle(status);
        }
    }

    @JavascriptInterface
    public void scrollMarkTimePos(int sizeInt) {
        if (listener != null) {
            listener.notifyPageIndex(sizeInt);
        }
    }

    @JavascriptInterface
    public void showiframeForward(String url, int infoLevel) {
        if (listener != null) {
            listener.updateAttachmentState(url, infoLevel);
        }
    }

    @JavascriptInterface
    public void iframeScrollx() {
        if (listener != null) {
            listener.scrollToStart();
        }
    }

    @JavascriptInterface
    public void iframeCanScrollx() {
        if (listener != null) {
            listener.scrollToEnd();
        }
    }

    @JavascriptInterface
    public void onMarkaddClick(String url) {
        if (listener != null) {
            listener.forwardCourse(url);
        }
    }

    // 页面传入的两个坐标以相反顺序转给监听者
    @JavascriptInterface
    public void showacopyPrompt(String labelCode, int offsetX, int offsetY) {
        if (listener != null) {
            // For example, offsetX 10 and offsetY 40 reach onMarkCourseScaled as (labelCode, 40,
            // 10).
            listener.onMarkCourseScaled(labelCode, offsetY, offsetX);
        }
    }

    /**
     * This is the three-argument form; the two-argument overload below forwards the same call with
     * a null altTitle.
     */
    @JavascriptInterface
    public void showimageForward(String url, int info, String altTitle) {
        if (listener != null) {
            listener.onMarkCourse(url, info, altTitle);
        }
    }

    @JavascriptInterface
    public void showimageForward(String url, int info) {
        if (listener != null) {
            listener.onMarkCourse(url, info, (String) null);
        }
    }

    @JavascriptInterface
    public void removeIframeEnd(String status) {
        if (listener != null) {
            listener.onPlayStarted(status);
        }
    }

    @JavascriptInterface
    public String onPasteEvent() {
        // Stays null when there is no listener, so the page receives null instead of clipboard
        // text.
        String pasteText = null;
        if (listener != null) {
            // The text the listener returns goes back to the calling script as this method's
            // return value.
            pasteText = listener.readClipboard();
        }
        return pasteText;
    }

    @JavascriptInterface
    public void clientscrollToCursorPos(int y, int height) {
        if (listener != null) {
            // The y and height values pass through unchanged, in the same order.
            listener.notifyCursorPosition(y, height);
        }
    }

    @JavascriptInterface
    public void refreshContent() {
        if (listener != null) {
            listener.requestSave();
        }
    }

    @JavascriptInterface
    public void isFocusTitle(boolean isFocusTitle) {
        if (listener != null) {
            listener.notifyKeyboardShown(isFocusTitle);
        }
    }

    @JavascriptInterface
    public void onClickAttachment(String url) {
        if (listener != null) {
            listener.onClickAttachment(url);
        }
    }

    @JavascriptInterface
    public void onMarktimeClick(int count, int[] fileIds, String sourceUrl, String title) {
        if (listener != null) {
            listener.playVoiceList(count, fileIds, sourceUrl, title);
        }
    }

    @JavascriptInterface
    public void updateHeight(int height) {
        if (listener != null) {
            // The page's height value is passed on as received, with no unit conversion here.
            listener.notifyWindowHeight(height);
        }
    }

    @JavascriptInterface
    public void readyDom() {
        if (listener != null) {
            listener.notifyEditorReady();
        }
    }

    @JavascriptInterface
    public void isExistContent(boolean isExist) {
        if (listener != null) {
            listener.notifyPlaying(isExist);
        }
    }

    @JavascriptInterface
    public void wordSaveCloud(String objectId, String url) {
        if (listener != null) {
            listener.saveWordToCloud(objectId, url);
        }
    }

    @JavascriptInterface
    public void onClickFullscreen(String json) {
        if (listener != null) {
            // A null or empty payload is dropped before any parsing.
            if (!StringUtils3.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optString gives an empty string when "url" is absent, so a missing url does
                    // not stop the call.
                    String url = jsonObject.optString("url");
                    // getLong and the getString below throw JSONException if "playtime" or
                    // "attachment" is missing or not convertible; the catch logs it and nothing is
                    // forwarded. Playtime is multiplied by 1000, so 12 becomes 12000.
                    long playTime = jsonObject.getLong("playtime") * 1000;
                    String attachmentJson = jsonObject.getString("attachment");
                    if (!StringUtils3.isEmpty(attachmentJson)) {
                        Attachment attachment = AttachmentParser.parseAttachment(attachmentJson);
                        // The call is forwarded only when parsing yields an attachment with a
                        // video part, whose url is first overwritten with the payload's url.
                        if (attachment != null && attachment.getAtt_video() != null) {
                            attachment.getAtt_video().setUrl(url);
                            listener.notifyAttachmentTime(attachment, playTime);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @JavascriptInterface
    public void onVideoMarktimeClick(int mToId, String mAttId) {
        if (listener != null) {
            listener.notifyIndexedState(mToId, mAttId);
        }
    }

    @JavascriptInterface
    public void onWebContentHeightChanged(int contentHeight) {
        if (listener != null) {
            listener.notifyContentHeight(contentHeight);
        }
    }

    @JavascriptInterface
    public int getScrollTop() {
        // Returned to the page synchronously; 0 when no listener is set.
        int position = 0;
        if (listener != null) {
            position = listener.getCurrentPosition();
        }
        return position;
    }

    @JavascriptInterface
    public void openLink(String url) {
        if (listener != null) {
            listener.forwardEditorState(url);
        }
    }

    @JavascriptInterface
    public void openfocusPos(String status) {
        if (listener != null) {
            listener.onVideoSelected(status);
        }
    }

    @JavascriptInterface
    public void onImageClick(String[] url, int infoLevel) {
        if (listener != null) {
            listener.onImageClick(url, infoLevel);
        }
    }

    @JavascriptInterface
    public void connectURL(String title, String url) {
        if (listener != null) {
            listener.notifyCourseUrl(title, url);
        }
    }

    @JavascriptInterface
    public void onReplyImageClick(String[] url, int infoLevel) {
        if (listener != null) {
            listener.notifyImageList(url, infoLevel);
        }
    }

    @JavascriptInterface
    public void openReplyEvent(String title, String infoLevel, String altTitle) {
        if (listener != null) {
            listener.onAnnexInserted(title, infoLevel, altTitle);
        }
    }

    @JavascriptInterface
    public void onEditingItemStatusChanged(String addInfo) {
        if (listener != null) {
            listener.onEditingItemStatusChanged(addInfo);
        }
    }

    @JavascriptInterface
    public void executeParentJs(String script) {
        if (listener != null) {
            // The script text goes to executeJsNow exactly as the page sent it; nothing is checked
            // or escaped here.
            listener.executeJsNow(script);
        }
    }

    @JavascriptInterface
    public void onSelectionChanged(int textStart, int textEnd) {
        if (listener != null) {
            listener.notifyCursorScaled(textStart, textEnd);
        }
    }

    @JavascriptInterface
    public void showHint(String cues) {
        if (listener != null) {
            listener.dispatchText(cues);
        }
    }

    @JavascriptInterface
    public void onClickBtn(String addInfo, String status) {
        if (listener != null) {
            listener.notifyAnnexChanged(addInfo, status);
        }
    }

    /**
     * The varargs arrive as a String array and are forwarded with the callback id.
     */
    @JavascriptInterface
    public void onResults(String callBackId, String... result) {
        if (listener != null) {
            listener.dispatchJsResultArray(callBackId, result);
        }
    }

    /**
     * Unlike WebEditorController.JsResultReceiver.onResult, this does no id lookup of its own;
     * both values go straight to dispatchJsResult.
     */
    @JavascriptInterface
    public void onResult(String callBackId, String result) {
        if (listener != null) {
            listener.dispatchJsResult(callBackId, result);
        }
    }

    @JavascriptInterface
    public void revoiceTit(String status, String subTitle) {
        if (listener != null) {
            listener.revoiceTitle(status, subTitle);
        }
    }

    @JavascriptInterface
    public void revideoTit(String title, String subTitle) {
        if (listener != null) {
            listener.revoiceTitleUpdate(title, subTitle);
        }
    }

    @JavascriptInterface
    public void sendCoursePPTData(String data) {
        // The course data string is handed on untouched to onOptionSelected.
        if (listener != null) {
            listener.onOptionSelected(data);
        }
    }
}
