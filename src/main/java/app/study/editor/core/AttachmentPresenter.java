/*
 * Connects a native Android screen to a JavaScript rich-text editor running in a WebView. Outgoing
 * commands are JavaScript snippets, mostly calls on the page's zss_editor object, built with
 * String.format and run through evaluateJavascript. Results come back in one of two ways: a
 * LiveData filled from the evaluation callback, or, for RequestTask callers, a wrapper expression
 * that hands the value plus a request id to javaJs, which dispatchJsResult or
 * dispatchJsResultArray later matches against pendingCallbacks. Page events parse attachment JSON
 * with AttachmentParser and are reposted on the handler to the EditorCallback listener, which must
 * be set with setListener first; until then they are dropped. Voice playback, opening attachments,
 * clipboard paste and file saving go through ServiceRegistry services and helper singletons.
 */
package app.study.editor.core;

import app.note.editor.HtmlEditorBridge;
import app.note.editor.EditorCallback;
import app.note.editor.AttachmentResultCallback;
import app.note.editor.AttachmentSaveCallback;
import app.note.editor.AttachmentUpdateCallback;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.ui.WebClient;

import app.cache.RequestTask;
import app.editor.html.DraftManager;
import app.log.Logger;
import app.media.ImageUtils;
import app.net.http2.DigestUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.attachment.AttachmentParser;
import app.registry.ServiceRegistry;
import app.voice.AudioRecordManager;
import editor.holder.EditingStatusHolder;
import reader.ui.EdgeScrollController;
import app.stat.StatEvent;
import app.common.clip.StatItem;
import app.stat.StatManager;
import app.common.storage.PathUtils;
import json.JsonHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class AttachmentPresenter {
    /**
     * Holds the WebView's context, or its base context when the WebView was built on a
     * MutableContextWrapper. It is used for toasts, the clipboard, draft updates and every service
     * call that opens or plays something.
     */
    public Context context;
    public WebView webView;
    /**
     * May be null. Every forwarding method checks it before posting, so page events that arrive
     * before setListener are silently lost.
     */
    public EditorCallback listener;
    /**
     * RequestTasks waiting for a JavaScript result, matched later by request id. Every access
     * synchronizes on the list itself, and executeJsForResult keeps at most 10 entries by dropping
     * the oldest.
     */
    public List<RequestTask> pendingCallbacks = new ArrayList<>();
    /**
     * When true, onClickAttachment neither adds classId to course URLs nor opens attachments of
     * type 19.
     */
    public boolean chatMode;
    public String classId;
    public String courseId;
    /**
     * Role number set through setRoleType. Values 1, 2 and 3 make isRoleEditor true, and the value
     * is written into the roleType parameter of course URLs.
     */
    public int roleType;
    /**
     * Defaults to the main looper. A non-null handler passed to the constructor replaces it.
     * Nearly every listener call and deferred script goes through it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 当前是否正在播放语音
     */
    public boolean playingVoice = false;

    public AttachmentPresenter(WebView webView, Handler handler) {
        // Unwraps a MutableContextWrapper so later toasts and service calls get the real base
        // context and not the wrapper.
        context = webView.getContext();
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        this.webView = webView;

        if (handler != null)
            this.handler = handler;

        // The edge-scroll drag controller is installed only on API 23 and above, and only when the
        // view is an EditorWebView. Other WebViews get no drag helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (webView instanceof EditorWebView) {
                EdgeScrollController controller = new EdgeScrollController();
                controller.setWebView(webView);
                controller.setCallback((HtmlEditorBridge) this);
                ((EditorWebView) webView).setDragTouchHelperLisenter(controller);
            }
        }
    }

    /**
     * javascript interface name
     */
    public static final String JS_INTERFACE_NAME = "javaJs";

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * Sets chatMode. See the field for what that mode changes when an attachment is clicked.
     */
    public void setNoClassIdMode(boolean chatMode) {
        this.chatMode = chatMode;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /***
     * 描述：撤销
     */
    public void undo() {
        executeJs("zss_editor.undo()");
    }

    /***
     * 描述：重做
     */
    public void redo() {
        executeJs("zss_editor.redo()");
    }

    /***
     * 描述：移除图片
     * @param index 图片索引
     */
    public void removeImage(int index) {
        executeFormatted("zss_editor.removeImage(%d)", index);
    }

    /***
     * 描述：设置教案内容
     */
    public void setTeachContent() {
        evaluateForResult("zss_editor.setTeachContent()");
    }

    /***
     * 描述：向编辑器设置文字的大小
     * @param fileSize 文字大小
     */
    public void setFontSize(int fileSize) {
        // The size is sent as a quoted string, so 16 becomes zss_editor.setFontSize('16').
        executeFormatted("zss_editor.setFontSize('%d')", fileSize);
    }

    /***
     * 描述：设置标题
     * @param titleText 标题
     */
    public void setEditorTitle(String titleText) {
        // JSONObject.quote produces a complete, escaped JavaScript string literal with its own
        // double quotes, so apostrophes or newlines in the title cannot end the argument early.
        executeFormatted("zss_editor.setTitle(%s)", JSONObject.quote(titleText));
    }

    /***
     * 描述：向编辑器设置文字颜色
     * @param textColor 颜色
     */
    public void setTextColor(int textColor) {
        executeFormatted("zss_editor.setTextColor('%d')", textColor);
    }

    /**
     * 描述：获取文章的标题
     * @param requestTask 回调
     */
    public void getTitle(RequestTask requestTask) {
        // The title does not come back from this call; it reaches requestTask later through
        // dispatchJsResult with the matching request id.
        executeJsForResult("zss_editor.getTitle()", requestTask);
    }

    public void getHtmlWord() {
        evaluateForResult("zss_editor.htmlGetWord()");
    }

    /**
     * 描述：获取文章的纯文本内容
     * @param requestTask 回调
     */
    public void getText(RequestTask requestTask) {
        executeJsForResult("zss_editor.getText()", requestTask);
    }

    /***
     * 描述：设置笔记内容
     * @param noteContent 笔记内容
     * @param jsonImg 笔记图片
     * @param courseInfor 笔记课程信息
     * @param valueCallback 回调
     */
    public void setContent(String noteContent, String jsonImg, String courseInfor, ValueCallback<String> valueCallback) {
        // An empty or null image list becomes the literal [] so the script always gets an array
        // argument.
        if (TextUtils.isEmpty(jsonImg))
            jsonImg = "[]";
        Logger.info("HtmlEditor", "setNoteContent:" + noteContent + "-----imgArr ===" + jsonImg);
        if (webView != null) {
            // Calls evaluateJavascript directly, without the javascript: prefix, so the caller's
            // valueCallback gets the return value. Nothing happens when webView is null.
            webView.evaluateJavascript(String.format("zss_editor.setContent('%s', %s, %d, %s)", noteContent,jsonImg, 0,courseInfor), valueCallback);
        }
    }

    /***
     * 描述：设置通知信息
     */
    public void setNoticeInfor(String taskSetting, ValueCallback<String> valueCallback) {
        if (webView != null) {
            // The current role comes from the role service at call time and is passed as the
            // second script argument.
            int role = ServiceRegistry.getRoleService().getRole();
            webView.evaluateJavascript(String.format("zss_editor.setNoticeInfor(%s, %d)", taskSetting, role), valueCallback);
        }
    }

    /***
     * 描述：设置笔记 html
     */
    public void setNoteHtml2(String courseInfor) {
        // Calls a global page function and not a zss_editor method.
        executeFormatted("setNoteHtml('%s')", courseInfor);

    }
    /***
     * 描述：设置笔记内容
     */
    public void setNoteContent2(String noteContent,ValueCallback<String> valueCallback) {
        Logger.info("HtmlEditor", "setNoteContent:" + noteContent);

        if (webView != null) {
            int role = ServiceRegistry.getRoleService().getRole();
            // noteContent is placed without quotes, so the caller must pass a ready JavaScript
            // expression such as a JSON object literal.
            webView.evaluateJavascript(String.format("setNoteContent(%s, %d)", noteContent, role), valueCallback);
        }

    }

    /***
     * 描述：设置通知按钮
     */
    public void setNoticeButton(String isTeacher) {
        executeFormatted("zss_editor.setNoticeButton(%s)", isTeacher);

    }

    /***
     * 描述：重新上传附件
     */
    public void reuploadFile(String taskSetting) {
        Logger.info("HtmlEditor", "reuploadFile:" + taskSetting);
        // Invalid attachment JSON gives null, and then no removal notice is sent.
        Attachment attachment = AttachmentParser.parseAttachment(taskSetting);
        if (attachment != null && listener != null) {
            handler.post(() -> listener.onAttachmentRemoved(attachment));
        }
    }

    /***
     * 描述：传入 base64 数据
     */
    public void receiveBase64(String attach, String imgArr) {
        executeFormatted("zss_editor.receiveBase64('%s', '%s')", attach, imgArr);
    }

    /***
     * 描述：插入其他附件标签
     * @param object_id 附件id
     * @param content2  json数据
     */
    public void insertAnnex(String object_id, String content2) {
        if (!TextUtils.isEmpty(content2)) {
            // The JSON goes first, unquoted, as an object literal; the id goes second, quoted. An
            // empty JSON string skips the call entirely.
            evaluateFormattedForResult("zss_editor.insertAnnex(%s,'%s')", content2, object_id);
        }
    }

    /***
     * 描述：在前面插入附件标签
     * @param avObj 附件id
     * @param annexObj json数据
     */
    public void insertAnnexBefore(String avObj, String annexObj) {
        if (!TextUtils.isEmpty(annexObj)) {
            evaluateFormattedForResult("zss_editor.insertAnnexBefore(%s,'%s')", annexObj, avObj);
        }
    }

    /***
     * 描述：插入指定附件标签
     * @param objId 附件id
     * @param annexObj  json数据
     */
    public void insertAnnexBeforeList(String objId, String annexObj) {
        if (!TextUtils.isEmpty(annexObj)) {
            // Both arguments are inserted without quotes, so each must already be a valid
            // JavaScript value.
            evaluateFormattedForResult("zss_editor.insertAnnexBeforeList(%s, %s)", annexObj, objId);
        }
    }

    /***
     * 描述：设置课程活动编号
     */
    public void changeCourseActivityNumber(String vt, int activityid) {
        // vt is inserted unquoted and activityid as a bare number.
        executeFormatted("zss_editor.changeCourseActivityNumber(%s, %d)", vt, activityid);
    }

    /***
     * 描述：设置课程活动数字
     */
    public void changeCourseActivityNumberArr(String jsonData) {
        executeFormatted("zss_editor.changeCourseActivityNumberArr(%s)", jsonData);
    }

    /***
     * 描述：更新附件状态
     */
    public void updateAttachmentState(String arg1, int arg2) {
        Attachment attr = AttachmentParser.parseAttachment(arg1);
        if (attr != null && listener != null) {
            // Passes the parsed attachment and the integer state to onAttachmentSelected on the
            // handler. Unparseable JSON or a missing listener drops the event.
            handler.post(() -> listener.onAttachmentSelected(attr, arg2));
        }
    }

    /***
     * 描述：更新图片的 objectId
     */
    public void updateImageObjectId(String avObj, String ImgUrl) {
        evaluateFormattedForResult("zss_editor.updateImageObjectId('%s','%s')", avObj, ImgUrl);
    }

    /***
     * 描述：插入 html
     */
    public void insertHtml(String taskSetting) {
        // Quoting with JSONObject.quote lets arbitrary HTML, including quotes and line breaks,
        // travel as one string argument.
        executeFormatted("zss_editor.insertHTML(%s)", JSONObject.quote(taskSetting));
    }

    public void setContentEmpty(){
        executeJs("zss_editor.setContentEmpty()");
    }

    /***
     * 描述：退出全屏
     */
    public void exitFullscreen(String content, int scrollTo) {
        executeFormatted("zss_editor.exitFullscreen('%s',%d)", content, scrollTo);
    }

    /***
     * 描述：获取某段文本的内容
     */
    public void getTextSome(RequestTask requestTask) {
        executeJsForResult("zss_editor.getTextSome()", requestTask);
    }

    /***
     * 描述：发送面板状态
     */
    public void sendPanelStatus(RequestTask requestTask) {
        executeJsForResult("zss_editor.sendPanelStatus()", requestTask);

    }

    /***
     * 描述：当前是否正在播放语音
     */
    public boolean isPlayingVoice() {
        return playingVoice;
    }

    /***
     * 描述：更新上传失败的图片
     */
    public void updateFailImage(String tempUuid, int index) {
        executeFormatted("zss_editor.updateFailImage('%s', %d)", tempUuid, index);
    }

    /***
     * 描述：打开视频链接
     */
    public void openVideoUrl(String value, String title) {
        executeFormatted("zss_editor.openVideoUrl('%s','%s')", value, title);
    }

    /***
     * 描述：打开 copr 连接
     */
    public void openCoprConnect(String courseName, String coprOwnerId) {
        executeFormatted("zss_editor.openCoprConnect('%s', '%s')", courseName, coprOwnerId);
    }

    /***
     * 描述：打开连接
     */
    public void openConnect(String title, String link) {
        executeFormatted("zss_editor.openConnect('%s', '%s')", title, link);
    }

    /***
     * 描述：修改附件
     */
    public void changeAnnex(String type, String json) {
        evaluateFormattedForResult("zss_editor.changeAnnex(%s,'%s')", type, json);
    }

    /***
     * 描述：修改附件图片
     */
    public void changeAnnexImg(String imgType, String imgJson) {
        evaluateFormattedForResult("zss_editor.changeAnnexImg(%s,'%s')", imgType, imgJson);
    }

    /***
     * 描述：是否有range标记
     */
    public LiveData<String> hasRange() {
        // The LiveData later gets the raw evaluateJavascript result, which the WebView encodes as
        // JSON text, for example true or a quoted string.
        return evaluateForResult("zss_editor.hasRange()");
    }

    /***
     * 描述：聚焦到编辑器
     */
    public void becomeFocus() {
        evaluateForResult("zss_editor.becomefocus()");
    }

    /***
     * 描述：聚焦到指定位置
     */
    public void focusEditor(String target) {
        // The result LiveData is thrown away; only the side effect in the page matters.
        evaluateForResult(String.format("zss_editor.focusEditor('%s')", target));
    }

    /***
     * 描述：恢复范围标记
     */
    public void restoreRange() {
        evaluateForResult("zss_editor.restoreRange()");
    }

    /***
     * 描述：恢复范围文本
     */
    public void restoreRangeText(RequestTask taskSetting) {
        executeJsForResult("zss_editor.restoreRangeText()", taskSetting);
    }

    /***
     * 描述：是否有正文
     */
    public void hasEditorContent(RequestTask taskSetting) {
        executeJsForResult("zss_editor.hasEditorContent()", taskSetting);
    }

    /***
     * 描述：获取单个附件
     */
    public void getOneAnnex(String tId, RequestTask taskSetting) {
        // The result reaches the task through dispatchJsResult, matched by its request id.
        executeJsForResult(String.format("zss_editor.getOneAnnex('%s')", tId), taskSetting);
    }

    /***
     * 描述：获取所有标记时间
     */
    public void getAllMarkTimes(String tId, RequestTask taskSetting) {
        // The Java name and the page function name differ; the script calls getAllmarkTimeString.
        executeJsForResult(String.format("zss_editor.getAllmarkTimeString('%s')", tId), taskSetting);
    }

    public void getAllAnnex(RequestTask taskSetting) {
        executeJsForResult("zss_editor.getAllAnnex()", taskSetting);
    }

    /***
     * 描述：得到所有的数据
     */
    public void getAllData(RequestTask taskSetting) {
        executeJsForResult("zss_editor.getAllData()", taskSetting);
    }

    /***
     * 描述：保存回退
     */
    public void saveUndo() {
        executeJs("zss_editor.undoManagerSave()");
    }

    /***
     * 描述：获取全部范围
     */
    public void getAllRange() {
        executeJs("zss_editor.getAllrange()");
    }

    /***
     * 描述：标记
     */
    public void mark(String tId, long arg2) {
        // The long value is formatted with %d and then quoted, so 1500 is sent as '1500'.
        executeFormatted("zss_editor.mark('%s', '%d')", tId, arg2);
    }

    /***
     * 描述：标记课程
     */
    public void markCourse(String tId, int arg2, String aid, int courseId, int position) {
        executeFormatted("zss_editor.markCourse('%s', %d, '%s', %d, %d)", tId, arg2, aid, courseId, position);
    }

    /***
     * 描述：获取图片
     */
    public void getAllImage(RequestTask taskSetting) {
        executeJsForResult("zss_editor.getAllImage()", taskSetting);
    }

    /***
     * 描述：获取所有图片id
     */
    public LiveData<String> getAllImageIds() {
        // Returns a LiveData that receives the JSON-encoded list returned by the page.
        return evaluateForResult("zss_editor.getAllImageId()");
    }

    /***
     * 描述：获取编辑内容
     */
    public void getEditContent(RequestTask taskSetting) {
        executeJsForResult("zss_editor.getEditContent()", taskSetting);
    }

    /***
     * 描述：对比全部数据
     */
    public void contrastAllData(RequestTask taskSetting) {
        executeJsForResult("zss_editor.contrastAllData()", taskSetting);
    }

    /***
     * 描述：设置顶部内边距
     */
    public void setPaddingTop(int top) {
        // The padding is sent as a quoted number, the same way setFontSize sends its value.
        executeFormatted("zss_editor.setPaddingTop('%d')", top);
    }

    /***
     * 描述：更新图片上传进度
     */
    public void updateImgProgress(String id, long elapsedTime, long totalTime, int percentTime) {
        // All three counters are sent as bare numbers after the quoted image id.
        evaluateFormattedForResult("zss_editor.updateImgProgress('%s', %d, %d, %d)", id, elapsedTime, totalTime, percentTime);
    }

    /***
     * 描述：打开进度
     */
    public void openProgress(String idAudio, int startTime, int endTime, int totalTime, long progress) {
        executeFormatted("zss_editor.openProgress('%s',%d,%d,%d,%d)", idAudio, startTime, endTime, totalTime, progress);
    }

    /***
     * 描述：插入图片
     */
    public void insertImage(String tId, String imagePath, int arg3, int arg4) {
        evaluateFormattedForResult("zss_editor.insertImage('%s','%s',%d,%d)", tId, imagePath, arg3, arg4);
    }

    /***
     * 描述：更新图片
     */
    public void updateImage(String tId, String imaegPath, int totalExpand, int imgStatus, int uploadStatus) {
        // The script argument order is id, totalExpand, path, imgStatus, uploadStatus, which
        // differs from the Java parameter order.
        evaluateFormattedForResult("zss_editor.updateImage('%s',%d,'%s',%d,%d)", tId, totalExpand, imaegPath, imgStatus, uploadStatus);
    }

    /***
     * 描述：向编辑器插入最近使用图片
     */
    public void insertRecentImage(String uuid, String byId, String imgPath, String imgName) {
        evaluateFormattedForResult("zss_editor.insertRecentImage('%s', '%s', '%s', '%s')", uuid, byId, imgPath, imgName);
    }

    /***
     * 描述：获取内容
     */
    public void getContent(RequestTask taskSetting) {
        executeJsForResult("zss_editor.getContent()", taskSetting);
    }

    /***
     * 描述：回复通知
     */
    public void replyNotice(String message) {
        // message is inserted unquoted, followed by the current role read from the role service.
        executeFormatted("zss_editor.replyNotice(%s, %d)", message, ServiceRegistry.getRoleService().getRole());
    }

    /***
     * 描述：在语音前标记
     */
    public void markVoiceBefore() {
        executeJs("zss_editor.markVoiceBofore()");
    }

    /***
     * 描述：插入空
     */
    public void insertBlank() {
        executeJs("zss_editor.insertBlank()");
    }

    /***
     * 描述：滚动到光标位置
     */
    public void scrollToCursor() {
        executeJs("zss_editor.scrollToCursorPos()");
    }

    /***
     * 描述：插入模板
     */
    public void insertTemplate(String type) {
        // A null or empty type is ignored.
        if (TextUtils.isEmpty(type))
            return;
        // buildTemplateJson turns "list" into {"templateType":"list"}, which is passed as an
        // object literal. A null result from JSON failure sends nothing.
        String itemData = buildTemplateJson(type);
        if (!TextUtils.isEmpty(itemData))
            evaluateFormattedForResult("zss_editor.insertTemplate(%s)", itemData);
    }

    /***
     * 描述：标记焦点
     */
    public void markFocus(String aid, int courseId) {
        // courseId is sent as a quoted string, so 7 becomes '7'.
        executeFormatted("zss_editor.markFocus('%s', '%d')", aid, courseId);
    }

    /***
     * 描述：标记疑问
     */
    public void markDoubt(String aid, int courseId) {
        executeFormatted("zss_editor.markDoubt('%s', '%d')", aid, courseId);
    }

    /***
     * 描述：设置当前标记时间
     */
    public void onMarkTimeCurrent(String arg1, int courseId) {
        // Also used by seekVoice, which passes the index of the matching mark segment as the
        // second argument.
        executeFormatted("zss_editor.onMarktimeCur('%s', '%d')", arg1, courseId);
    }

    /***
     * 描述：取消当前标记时间
     */
    public void cancelMarkTime(String arg1) {
        executeFormatted("zss_editor.cancelMarktimeCur('%s')", arg1);
    }

    /***
     * 描述：播放进度
     */
    public void playProgress(String tId, long elapsedTime, long totalTime) {
        // The elapsed and total times go out as bare numbers so the page can update its playback
        // indicator.
        evaluateFormattedForResult("zss_editor.playProgress('%s', %d, %d)", tId, elapsedTime, totalTime);
    }

    /**
     * 视频标记
     */
    public void videoMark(String arg1, long arg2, int totalSeconds) {
        // Both numbers are quoted, so the page receives them as strings.
        executeFormatted("zss_editor.videoMark('%s', '%d', '%d')", arg1, arg2, totalSeconds);
    }

    /**
     * Posts the page's text to onOpenUrl on the handler thread. With no listener it does nothing.
     */
    public void forwardVoiceTitle(String content) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onOpenUrl(content);
                }
            });
        }
    }

    /**
     * Posts the page's text to onHintShown on the handler thread.
     */
    public void forwardEditorState(String content) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onHintShown(content);
                }
            });
        }
    }

    /**
     * Posts the page's text to onDocumentSaved on the handler thread.
     */
    public void forwardCourse(String content) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDocumentSaved(content);
                }
            });
        }
    }


    public void onOptionSelected(String arg1) {
        if (listener != null) {
            // Posts the selected option to onCourseDataReceived.
            handler.post(() -> listener.onCourseDataReceived(arg1));
        }
    }

    /***
     * 描述：通知窗口高度
     */
    public void notifyWindowHeight(final int windowHeight) {
        Logger.info("HtmlEditor", "EditorNotice: windowHeight:" + windowHeight);
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The height is passed to onCursorMoved unchanged and without scaling.
                    listener.onCursorMoved(windowHeight);
                }
            });
        }
    }

    /***
     * 描述：播放语音列表
     */
    public void playVoiceList(int id, int[] origin, String voiceLength, String audioSrc) {
        // The whole body runs later on the handler, so the checks and the playlist build happen on
        // the handler's thread and not the caller's.
        handler.post(() -> {
            // The clicked attachment JSON and the playlist JSON are both required; if either is
            // empty the call does nothing.
            if (TextUtils.isEmpty(voiceLength) || TextUtils.isEmpty(audioSrc))
                return;
            Attachment att = AttachmentParser.parseAttachment(voiceLength);
            if (att == null)
                return;
            // Uses the playable form from the attachment service when one exists and keeps the
            // parsed attachment otherwise.
            Attachment cache = ServiceRegistry.getAttachmentService().toPlayableAttachment(att);
            if (cache != null)
                att = cache;
            // A type 26 attachment whose cid equals the id of the recording in progress is refused
            // with a toast.
            if (att.getAttachmentType() == 26 && TextUtils.equals(att.getCid(), AudioRecordManager.getRecordId())) {
                ToastUtils2.show(context, "不能播放正在录制的音频");
                return;
            }
            // When the voice player reports a count of 1 for this attachment and id is -1, the
            // attachment is set as current and its animation is closed before the playlist is
            // rebuilt.
            if (getVoicePlayIndex(att) == 1 && id == -1) {
                //暂停语音播放
                ServiceRegistry.getVoicePlayer().setCurrent(att);
                closeVoiceAnimation(att.getCid());
            }
            // Negative ids are clamped to 0. The value is later multiplied by 1000, so id 12
            // becomes a start offset of 12000.
            int seekPos = id;
            if (seekPos < 0)
                seekPos = 0;
            List<PlayVoiceAttachment> attachments = new ArrayList<>();
            int dIndex = 0;
            try {
                // audioSrc is expected to be a JSON array of pairs: element 0 is a JSON array
                // string of mark times, and element 1 is the attachment JSON.
                JSONArray jsonArr = new JSONArray(audioSrc);
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONArray jsonArray = jsonArr.getJSONArray(i);
                    // Empty pairs are skipped. A pair with only one element throws in
                    // getString(1), which ends the loop at the catch below.
                    if (jsonArray == null || jsonArray.length() <= 0)
                        continue;
                    String labels1 = jsonArray.getString(0);
                    String labels = jsonArray.getString(1);

                    if (TextUtils.isEmpty(labels))
                        continue;
                    Attachment a = AttachmentParser.parseAttachment(labels);
                    if (a == null)
                        continue;
                    // Type 26 entries are added as they are, with their mark times. Other types
                    // join the list only when the attachment service can turn them into something
                    // playable.
                    if (a.getAttachmentType() == 26) {
                        PlayVoiceAttachment pva = new PlayVoiceAttachment();
                        pva.setAttachment(a);
                        if (!TextUtils.isEmpty(labels1)) {
                            JSONArray times = new JSONArray(labels1);
                            if (times.length() > 0) {
                                ArrayList<Integer> list = new ArrayList<>();
                                for (int j = 0; j < times.length(); j++) {
                                    // Entries that are not numbers become 0, so ["5","x",9] gives
                                    // the list 5, 0, 9.
                                    int iTime = times.optInt(j, 0);
                                    list.add(iTime);
                                }
                                pva.setTimes(list);
                            }
                        }

                        // dIndex is the list size before the add, meaning the playlist position of
                        // the clicked attachment. If the clicked cid is the third entry kept,
                        // dIndex is 2; if it never matches, dIndex stays 0.
                        if (TextUtils.equals(att.getCid(), a.getCid())) {
                            dIndex = attachments.size();
                        }

                        attachments.add(pva);


                    } else {
                        Attachment ca = ServiceRegistry.getAttachmentService().toPlayableAttachment(a);
                        if (ca != null) {
                            PlayVoiceAttachment pva = new PlayVoiceAttachment();
                            pva.setAttachment(ca);
                            if (TextUtils.equals(att.getCid(), ca.getCid())) {
                                dIndex = attachments.size();
                            }
                            attachments.add(pva);

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (attachments.isEmpty()) {
                return;
            }
            // A single range that starts playback at playlist position dIndex with the offset in
            // milliseconds.
            int[][] ranges = new int[][]{{dIndex, seekPos * 1000}};
            // Playback starts, and playingVoice is set, only if the clicked attachment is type 26
            // or has a playable form.
            if (att != null && (att.getAttachmentType() == 26 || ServiceRegistry.getAttachmentService().toPlayableAttachment(att) != null)) {
                playingVoice = true;
                ServiceRegistry.getAttachmentService().playVoiceList(context, attachments, dIndex, ranges);
            }
        });
    }

    /**
     * 获取语音的播放状态，不是当前播放的语音时返回 0
     */
    private int getVoicePlayIndex(Attachment att) {
        // Compares against the voice player's current attachment by source id. A purely local
        // voice, with neither object id, must also match the local path; otherwise both object ids
        // must match. A match returns the player's count and anything else returns 0.
        if (att != null) {
            AttVoice attVoice = att.getAtt_voice();
            Attachment curAtt = ServiceRegistry.getVoicePlayer().getCurrent();
            if (curAtt != null) {
                AttVoice cva = curAtt.getAtt_voice();
                if (cva != null && StringUtils3.isEqual(cva.getSourceId(), attVoice.getSourceId())) {
                    if (StringUtils3.isEmpty(attVoice.getObjectId2()) && StringUtils3.isEmpty(attVoice.getObjectId())
                            && StringUtils3.isEqual(attVoice.getLocal_Path(), cva.getLocal_Path())) {
                        return ServiceRegistry.getVoicePlayer().getCount();
                    }
                    if (StringUtils3.isEqual(attVoice.getObjectId2(),
                            cva.getObjectId2())
                            && StringUtils3.isEqual(attVoice.getObjectId(),
                            cva.getObjectId())) {
                        return ServiceRegistry.getVoicePlayer().getCount();
                    }
                }
            }
        }
        return 0;
    }

    /***
     * 描述：跳转语音播放位置
     */
    public void seekVoice(String voiceId, int timemillis, int[] arr) {
        Attachment att = AttachmentParser.parseAttachment(voiceId);
        // Negative times and unparseable attachments are ignored.
        if (att != null && timemillis >= 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playingVoice = true;
                    // Sets the playing flag and seeks before working out the mark highlight.
                    ServiceRegistry.getVoicePlayer().seekTo(timemillis);
                    // arr holds ascending mark start times. For arr = [0, 5000, 9000], a time of
                    // 6000 selects segment 1 and 9500 selects the last index, 2. A time below
                    // arr[0] highlights nothing.
                    if (arr != null && arr.length > 0) {
                        int len = arr.length;
                        for (int i = 0; i < len; i++) {
                            if ((i + 1) < len) {
                                int oP = arr[i];
                                int nP = arr[i + 1];
                                if (timemillis >= oP && timemillis < nP) {
                                    onMarkTimeCurrent(att.getCid(), i);
                                    break;
                                }
                            }
                            // Checked on every pass. With ascending marks it only fires when the
                            // time is beyond the last boundary, where no earlier segment can
                            // match.
                            if (timemillis >= arr[len - 1]) {
                                onMarkTimeCurrent(att.getCid(), len - 1);
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /***
     * 描述：修改语音标题
     */
    public void changevoiceTit(String idArr, String idTitle) {
        executeFormatted("zss_editor.changevoiceTit('%s','%s')", idArr, idTitle);
    }

    /***
     * 描述：设置直播状态
     */
    public void setLiveStatus(String idArr, String idTitle) {
        // The second argument is inserted unquoted, so it must be a JavaScript literal or
        // expression.
        executeFormatted("zss_editor.liveStatus('%s',%s)", idArr, idTitle);
    }

    /***
     * 描述：设置角色类型
     */
    public void setRoleType(int role) {
        this.roleType = role;
    }

    public void revoiceTitle(String arg1, String idTitle) {
        Logger.info("HtmlEditor", "revoiceTit:" + arg1);
        Attachment r = AttachmentParser.parseAttachment(arg1);
        if (r != null && listener != null) {
            // Passes the parsed attachment and idTitle to onAttachmentAction.
            handler.post(() -> listener.onAttachmentAction(r, idTitle));
        }

    }

    public void revoiceTitleUpdate(String idTitle, String change) {
        Logger.info("HtmlEditor", "revoiceTit:" + idTitle);
        Attachment r = AttachmentParser.parseAttachment(idTitle);
        if (r != null && listener != null) {
            // Same as revoiceTitle, but parses its first argument and passes change as the action
            // value.
            handler.post(() -> listener.onAttachmentAction(r, change));
        }

    }

    /**
     * 描述：设置占位文字
     */
    public void setPlaceHolder(String arg0, String arg1) {
        executeJs(String.format("zss_editor.setPlaceHolder('%s', '%s')", arg0, arg1));
    }

    /***
     * 描述：解析附件列表，并打开与当前附件相同的附件
     */
    private void handleAttachments(Attachment curAtt, String jsonAtts) {
        // Reached only through applyAttachments. jsonAtts is a comma-separated run of attachment
        // objects without brackets, so it is wrapped in [ and ] before parsing.
        if (TextUtils.isEmpty(jsonAtts))
            return;
        try {
            List<Attachment> list = AttachmentParser.parseAttachmentList("[" + jsonAtts + "]");
            if (list == null || list.isEmpty())
                return;

            // The registered provider captures this list and, each time it is asked, returns only
            // its type 26 entries.
            ServiceRegistry.getAttachmentService().setVoiceListProvider(() -> {
                List<Attachment> cs = new ArrayList<>();
                if (list == null || list.isEmpty())
                    return cs;

                for (Attachment v : list) {
                    if (v.getAttachmentType() == 26)
                        cs.add(v);
                }
                return cs;
            });

            Attachment uAtt = null;
            // Opens the page's copy of the attachment with the same cid as curAtt, not curAtt
            // itself. If no cid matches, nothing is opened.
            for (Attachment v : list) {
                if (TextUtils.equals(curAtt.getCid(), v.getCid())) {
                    uAtt = v;
                    break;
                }
            }
            if (uAtt != null)
                ServiceRegistry.getAttachmentService().openAttachment(context, uAtt);

            // Called directly on the current thread, not posted to the handler.
            if (listener != null && curAtt.getAttachmentType() == 26) {
                listener.onCleared();
            }

        } catch (Exception e) {
        }
    }

    /***
     * 描述：通知视频时间
     */
    public void notifyAttachmentTime(Attachment att, long timeInMilliseconds) {
        if (listener != null) {
            // Delivered 100 ms later on the handler with the attachment and the position in
            // milliseconds.
            handler.postDelayed(new Runnable() {
                public void run() {
                    listener.onVideoPlayRequested(att, timeInMilliseconds);
                }
            }, 100);
        }
    }

    public void requestSave() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onContentLoaded();
                }
            });
        }
    }

    public void scrollToStart() {
        // Only WebViews implementing ScrollStateWebView react. scrollToStart passes 1 and
        // scrollToEnd passes 2.
        if (webView instanceof ScrollStateWebView) {
            ((ScrollStateWebView) webView).setHorizontalScrollState(1);
        }
    }

    /**
     * Optional interface a WebView can implement to receive the horizontal scroll states 1 and 2
     * from scrollToStart and scrollToEnd.
     */
    public interface ScrollStateWebView {
        void setHorizontalScrollState(int state);
    }

    public void scrollToEnd() {
        if (webView instanceof ScrollStateWebView) {
            ((ScrollStateWebView) webView).setHorizontalScrollState(2);
        }
    }

    /***
     * 描述：通知光标位置
     */
    public void notifyCursorPosition(final int cursorPos, final int windowHeight) {
        Logger.info("HtmlEditor", "EditorNotice: cursorPos:" + cursorPos + ",windowHeight:" + windowHeight);
        if (listener != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Delivered 100 ms later with the cursor position and window height unscaled.
                    listener.onSelectionUpdated(cursorPos, windowHeight);
                }
            }, 100);
        }
    }

    public void onMarkCourse(String arr, int progress, String key) {
        if (listener != null) {
            handler.post(new Runnable() {
                public void run() {
                    // Posts the three values unchanged to onVoiceItemUpdated.
                    listener.onVoiceItemUpdated(arr, progress, key);
                }
            });
        }
    }

    public void insertImageList(String arrayId, String arrayImage, String arrayStatus, String arrayLength, int progress) {
        // All four array arguments are inserted unquoted, so each must be a JSON array literal.
        evaluateFormattedForResult("zss_editor.insertImageListAndroid(%s, %s, %s, %s, %d)", arrayId, arrayImage, arrayStatus, arrayLength, progress);
    }

    /***
     * 描述：按缩放比例通知位置
     */
    public void notifyCursorScaled(int distanceX, int distanceY) {
        if (listener != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Converts page distances to view pixels with the current zoom: a distance of
                    // 150 at scale 2.0 becomes 300.
                    listener.onScrollToPosition((int) (distanceX * webView.getScale()),
                            (int) (distanceY * webView.getScale()));
                }
            }, 100);

        }
    }

    /***
     * 描述：通知内容高度
     */
    public void notifyContentHeight(final int Height) {
        if (listener != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The height is taken from the WebView itself, content height times scale, so
                    // 1200 at scale 1.5 reports 1800.
                    int Offset_1 = (int) (webView.getContentHeight() * webView.getScale());
                    listener.onProgressChanged(Offset_1);
                }
            }, 100);
        }
    }

    public void notifyKeyboardShown(final boolean visible) {
        if (listener != null) {
            // Posts the flag to onDirtyChanged.
            handler.post(() -> listener.onDirtyChanged(visible));
        }
    }

    public void notifyIndexedState(int cout, String voiceText) {
        if (listener != null) {
            // Unlike the other notifications, this calls the listener directly on the caller's
            // thread.
            listener.onTitleChanged(cout, voiceText);
        }
    }

    /**
     * 描述： 点击附件
     */
    public void onClickAttachment(String voiceData) {
        Logger.info("HtmlEditor", "onClickAttachment:" + voiceData);
        Attachment att = AttachmentParser.parseAttachment(voiceData);
        if (att == null)
            return;
        // Type 29 is reloaded from the page and saved, type 26 is played through
        // AttachmentResultCallback, and every other type is opened by the attachment service after
        // optional course URL rewriting.
        if (att.getAttachmentType() == 29) {
            loadAttachment(att);
        } else {
            if (att.getAttachmentType() == 26) {
                if (att.getAttachmentType() == 26 && TextUtils.equals(att.getCid(), AudioRecordManager.getRecordId())) {
                    ToastUtils2.show(context, "不能播放正在录制的音频");
                    return;
                }
                // Asks the page for all attachments; AttachmentResultCallback is built with this
                // presenter and the clicked attachment and receives the result.
                handler.post(() -> getAllAnnex(new AttachmentResultCallback(AttachmentPresenter.this, att)));
            } else {
                if (att.getAttachmentType() == 15) {
                    AttChatCourse course = att.getAtt_chat_course();
                    if (course != null) {
                        // For course type 4 the listener supplies the live status. When that
                        // status is 0, the live host's puid equals the signed-in account's, and a
                        // recording is running (state 1), the click is refused.
                        if (course.getType() == 4) {
                            if (listener != null) {
                                LiveStatus status = listener.getLiveStatus(att);
                                if (status != null) {
                                    if (status.getLivestatus() == 0 && course.getLiveParams(LiveParams.class) != null && TextUtils.equals("" + course.getLiveParams(LiveParams.class).getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                                        //判断正在录音
                                        if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
                                            ToastUtils2.show(context, "有录音正在进行，请稍后再试");
                                            return;
                                        }
                                    }
                                    // Whatever status the listener returned is stored on the
                                    // course before it is opened.
                                    course.setLiveStatus(status);
                                }
                            }

                        } else if (course.getAtype() == 5) {
                            // Atype 5 courses go to the course activity router with courseId and
                            // classId, or show a toast when the status is 0 and the role is not an
                            // editor role. Either way the generic open below is skipped.
                            if (course.getStatus() == 0 && !isRoleEditor()) {
                                ToastUtils2.show(context, "");
                            } else {
                                Bundle args = new Bundle();
                                args.putString("courseId", courseId);
                                args.putString("classId", classId);
                                args.putString("", course.getAid());
                                ServiceRegistry.getCourseActivityRouter().open(context, args);
                            }
                            return;
                        }
                        String php = course.getUrl();
                        // Fills in classId outside chat mode: "x?classId=&a=1" becomes
                        // "x?classId=123&a=1", and a URL without the parameter gets "&classId=123"
                        // appended.
                        if (!chatMode && !TextUtils.isEmpty(classId) && !TextUtils.isEmpty(php)) {
                            if (php.contains("classId=&")) {
                                php = php.replace("classId=", "classId=" + classId);
                            } else if (!php.contains("classId=")) {
                                php += "&classId=" + classId;
                            }
                        }
                        if (!TextUtils.isEmpty(php)) {
                            // An existing roleType= has the role inserted after every occurrence.
                            // Otherwise it is appended with ? or &, so with role 3 "a.html"
                            // becomes "a.html?roleType=3".
                            if (php.contains("roleType=")) {
                                php = php.replace("roleType=", "roleType=" + roleType);
                            } else if (!php.contains("roleType=")) {
                                if (!php.contains("?")) {
                                    php += "?roleType=" + roleType;
                                } else {
                                    php += "&roleType=" + roleType;
                                }
                            }
                            if (php.contains("")) {
                                php = php.replace("", "");
                            } else if (!php.contains("")) {
                                if (!php.contains("?")) {
                                    php += "";
                                } else {
                                    php += "";
                                }
                            }
                        }
                        // The rewritten URL is written back to the course, and the course back to
                        // the attachment, before opening.
                        course.setUrl(php);
                        att.setAtt_chat_course(course);
                    }
                }
                // In chat mode, type 19 attachments are not opened.
                if (att.getAttachmentType() == 19) {
                    if (chatMode) {
                        return;
                    }
                }
                ServiceRegistry.getAttachmentService().openAttachment(context, att);
                // After opening, an attachment that carries a note also closes the note service's
                // note.
                if (att.getAtt_note() != null) {
                    ServiceRegistry.getNoteService().closeNote();
                }
            }
        }
    }

    /***
     * 描述：点击附件
     */
    public void onClickAttachmentFile(String voiceData) {
        Attachment att = AttachmentParser.parseAttachment(voiceData);
        if (att == null)
            return;
        // Only type 29 reacts. Its fresh copy is fetched by cid and handed to
        // AttachmentUpdateCallback.
        if (att.getAttachmentType() == 29) {
            handler.post(() -> getOneAnnex(att.getCid(), new AttachmentUpdateCallback(AttachmentPresenter.this, att)));
        }
    }

    /**
     * 描述：加载附件信息
     */
    public void loadAttachment(Attachment att) {
        // Fetches the page's current copy by cid and hands it to AttachmentSaveCallback, which is
        // built with this presenter and the attachment.
        handler.post(() -> getOneAnnex(att.getCid(), new AttachmentSaveCallback(AttachmentPresenter.this, att)));
    }

    public void setListener(EditorCallback listener) {
        this.listener = listener;
    }

    /**
     * Static accessors that take the presenter as an argument expose its listener, WebView,
     * context and playing flag.
     */
    public static EditorCallback getListener(AttachmentPresenter presenter) {
        return presenter.listener;
    }

    public static WebView getWebView(AttachmentPresenter presenter) {
        return presenter.webView;
    }

    public static Context getContext(AttachmentPresenter presenter) {
        return presenter.context;
    }

    /**
     * Returns the value it stored.
     */
    public static boolean setPlayingVoice(AttachmentPresenter presenter, boolean playing) {
        presenter.playingVoice = playing;
        return playing;
    }

    /**
     * The only way into the private handleAttachments from outside this class.
     */
    public static void applyAttachments(AttachmentPresenter presenter, Attachment attachment, String jsonAtts) {
        presenter.handleAttachments(attachment, jsonAtts);
    }

    /**
     * 描述：更新图片地址
     */
    public void updateImageUrl(final String id, final String url) {
        evaluateFormattedForResult("zss_editor.updateImageUrl('%s','%s')", id, url);
    }

    /**
     * Adds the javascript: prefix and discards the result. A null webView makes this a no-op, and
     * evaluateJavascript must be called on the WebView's UI thread.
     */
    public void executeJs(String js) {
        Logger.info("HtmlEditor", "executeJs:" + js);
        if (webView != null) {
            webView.evaluateJavascript("javascript:" + js, null);
        }
    }

    /**
     * Defers the script to the handler, so callers that are not on the handler's thread can still
     * run it there.
     */
    public void executeJsNow(final String js) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                executeJs(js);
            }
        });
    }

    /**
     * Arguments are inserted verbatim; any quoting or escaping must come from the format string or
     * the caller.
     */
    public void executeFormatted(String js, Object... args) {
        executeJs(String.format(js, args));
    }

    /**
     * 描述：获取文档高度
     */
    public LiveData<String> getDocumentHeight() {
        // Evaluates a jQuery expression, so the page must define $.
        return evaluateForResult("$(document).height()");
    }

    public void executeJsForResult(String js, RequestTask callback) {
        // Without a callback the script just runs and its result is lost.
        if (callback == null) {
            executeJs(js);
            return;
        }
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(callback);
            // Once an 11th task is added, the oldest is dropped, and its result is then ignored by
            // dispatchJsResult.
            if (pendingCallbacks.size() > 10) {
                pendingCallbacks.remove(0);
            }
        }
        Logger.info("HtmlEditor", "executeJsForResult:" + js);
        // With request id 42 this builds javascript:javaJs.onResult('42',zss_editor.getTitle()).
        // Active tasks use onResults instead.
        String url = "javascript:" + JS_INTERFACE_NAME + (callback.isActive() ? ".onResults('" : ".onResult('") + callback
                .getRequestId() + "',"
                + js + ")";
        // Unlike executeJs, there is no null check on webView here.
        webView.evaluateJavascript(url, null);
    }

    public LiveData<String> evaluateForResult(String js) {
        Logger.info("HtmlEditor", "evaluateJavascript:" + js);
        MutableLiveData<String> liveData = new MutableLiveData<>();
        // postValue lets the callback fill the LiveData from any thread; observers see the
        // JSON-encoded value, for example null when the script returns undefined.
        webView.evaluateJavascript(js, (value) -> {
            liveData.postValue(value);
        });
        return liveData;
    }

    public LiveData<String> evaluateFormattedForResult(String js, Object... args) {
        // With no arguments the string is used as it is, so a literal % in it is never read as a
        // format specifier.
        return evaluateForResult(args != null && args.length > 0 ? String.format(js, args) : js);
    }

    public void dispatchJsResult(String tag, String result) {
        synchronized (pendingCallbacks) {
            // Finds the first task with the matching request id, schedules its run 10 ms later on
            // the handler and removes it. Returning right away keeps the removal from disturbing
            // the loop. Unknown or evicted ids are ignored.
            for (int i = 0; i < pendingCallbacks.size(); i++) {
                final RequestTask rq = pendingCallbacks.get(i);
                if (TextUtils.equals(tag, rq.getRequestId())) {
                    handler.postDelayed(() -> rq.run(result), 10);
                    pendingCallbacks.remove(i);
                    return;
                }
            }
        }
    }

    public void dispatchJsResultArray(String tag, String... args) {
        synchronized (pendingCallbacks) {
            for (int i = 0; i < pendingCallbacks.size(); i++) {
                final RequestTask rq = pendingCallbacks.get(i);
                if (TextUtils.equals(tag, rq.getRequestId())) {
                    // Same lookup as dispatchJsResult, but hands all values to runWith.
                    handler.postDelayed(() -> rq.runWith(args), 10);
                    pendingCallbacks.remove(i);
                    return;
                }
            }
        }
    }

    public void dispatchText(String html) {
        if (listener != null) {
            // Posts the pasted text or HTML to onDataPasted.
            handler.post(() -> listener.onDataPasted(html));
        }
    }

    /**
     * 描述：把附件转成 json 插入编辑器
     */
    public void sendAttachment(Attachment attachment, boolean before) {
        if (attachment == null) {
            return;
        }
        attachment.getCid();
        String json = null;
        try {
            // Serialization failures are logged and leave json null, so nothing is inserted.
            json = JsonHelper.getInstance().toJson(attachment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(json)) {
            // before selects insertAnnexBefore; otherwise insertAnnex adds the attachment JSON
            // with its cid.
            if (before) {
                insertAnnexBefore(attachment.getCid(), json);
            } else {
                insertAnnex(attachment.getCid(), json);
            }
        }
    }

    public String readClipboard() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        String contentString = null;
        boolean changed = false;
        // Returns the text to paste. Three special cases apply when the clip label and the current
        // StatEvent label are both "attachment", "html" or "image"; in each, the content comes
        // from the event's first item and not from the clip.
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            StatEvent statEvent = StatManager.getInstance().getCurrentEvent();
            if (item != null && statEvent != null && statEvent.getItemCount() > 0) {
                if (clipData.getDescription() != null && TextUtils.equals(clipData.getDescription().getLabel(), "attachment")
                        && TextUtils.equals(statEvent.getLabel(), "attachment")) {
                    StatItem statItem = statEvent.getItem(0);
                    final String jsonAtt = statItem.getText();
                    if (!TextUtils.isEmpty(jsonAtt)) {
                        final Attachment att = AttachmentParser.parseAttachment(jsonAtt);
                        if (att != null) {
                            handler.post(() -> {
                                // A pasted attachment gets a new random cid so it does not share
                                // an id with the one it was copied from. Insertion happens later
                                // on the handler.
                                att.setCid(UUID.randomUUID().toString());
                                sendAttachment(att, false);
                            });

                            // A non-empty string of spaces is returned so the caller has something
                            // to paste, while the real content is inserted separately.
                            return "   ";
                        }
                    }
                } else if (clipData.getDescription() != null && TextUtils.equals(clipData.getDescription().getLabel(), "html")
                        && TextUtils.equals(statEvent.getLabel(), "html")) {
                    StatItem statItem = statEvent.getItem(0);
                    final String htmlStr = statItem.getText();
                    if (!TextUtils.isEmpty(htmlStr)) {
                        handler.post(() -> {
                            // The HTML is inserted through insertHtml and then onPasteRequested is
                            // called, all on the handler.
                            insertHtml(htmlStr);
                            if (listener != null) {
                                listener.onPasteRequested();
                            }
                        });

                        return "   ";
                    }
                } else if (clipData.getDescription() != null && TextUtils.equals(clipData.getDescription().getLabel(), "image")
                        && TextUtils.equals(statEvent.getLabel(), "image")) {
                    StatItem statItem = statEvent.getItem(0);
                    final String url = statItem.getText();
                    AlbumItem item1 = new AlbumItem();
                    if (!TextUtils.isEmpty(url)) {
                        // Values that do not start with http are treated as local file paths, and
                        // the rest as remote URLs.
                        if (!url.startsWith("http")) {
                            item1.setMediaPath(url);
                        } else {
                            item1.setMediaUrl(url.contains("studyhost.example") ? Pattern.compile("").matcher(url).replaceFirst("origin") : url);
                        }
                        // Sent to the listener as a picture album item marked for original-quality
                        // upload.
                        item1.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                        item1.setUploadOriginal(true);
                        if (listener != null) {
                            handler.post(() -> listener.onAlbumItemSelected(item1));
                        }

                        return "      ";
                    }
                }
            }
            if (item != null) {
                // Only an EditorWebView can switch to HTML paste. When isPasteNormal is true, the
                // clip's HTML text is used and onPasteRequested is posted.
                if (webView instanceof EditorWebView)
                    changed = ((EditorWebView) webView).isPasteNormal();
                if (changed) {
                    contentString = item.getHtmlText();
                } else {
                    contentString = item.getText() != null ? item.getText().toString() : null;
                    //替换换行符
                    if (!TextUtils.isEmpty(contentString) && contentString.contains("\n")) {
                        // Plain-text paste drops every newline, so "a\nb" becomes "ab".
                        contentString = contentString.replaceAll("\n", "");
                    }
                }

            }
        }
        if (changed) {
            if (listener != null) {
                handler.post(() -> listener.onPasteRequested());
            }
        }
        if (!TextUtils.isEmpty(contentString))
            return contentString;
        // Returns an empty string when the clipboard is empty or gives no usable text.
        return "";
    }

    /**
     * 描述：编辑项状态变化
     */
    public void onEditingItemStatusChanged(String status) {
        Logger.info("HtmlEditor", "onEditingItemStatusChanged:" + status);
        // Nothing is done when the WebView or context is gone.
        if (webView == null || context == null)
            return;
        // An unparseable status gives null and is ignored. A valid one updates the draft manager
        // first and is then broadcast on EventBus.
        EditingItemStatus s = EditingItemStatus.createFromJsValue(status);
        if (s != null) {
            DraftManager.getInstance(context).updateStatus(s);
            EventBus.getDefault().post(new EditingStatusHolder(context, s));
        }
    }

    /**
     * 描述：开始语音动画
     */
    public void startVoiceAnimation(final String t) {
        // The animation script runs 100 ms later on the handler, not right away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeFormatted("zss_editor.openVoiceAnimate('%s')", t);
            }
        }, 100);
    }

    /**
     * 关闭语音动画
     */
    public void closeVoiceAnimation(final String t) {
        // Closing is also deferred by 100 ms, so it runs after any start already queued on the
        // same handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeFormatted("zss_editor.closeVoiceAnimate('%s')", t);
            }
        }, 100);
    }

    /**
     * 描述：图片点击
     */
    public void onImageClick(String[] arr, int index) {
        List<String> zoom = new ArrayList<>();
        if (arr != null && arr.length > 0) {
            // The index is taken modulo the image count, so 5 with 3 images opens image 2. A
            // negative index stays negative, since -1 % 3 is -1 in Java.
            Logger.info("HtmlEditor", "onImageClick:" + arr.toString() + ",position:" + index);
            for (int i = 0; i < arr.length; i++) {
                zoom.add(arr[i]);
            }
            if (listener != null) {
                handler.post(() -> listener.onReplyImagesClicked(zoom, index % zoom.size()));
            }
        }
    }

    /**
     * 描述：通知图片列表
     */
    public void notifyImageList(String[] arr, int index) {
        List<String> zoom = new ArrayList<>();
        if (arr != null && arr.length > 0) {
            // Same wrapping of the index as onImageClick, but reported through onImagesClicked.
            Collections.addAll(zoom, arr);
            if (listener != null) {
                handler.post(new Runnable() {
                    public void run() {
                        listener.onImagesClicked(zoom, index % zoom.size());
                    }
                });
            }
        }
    }

    public void notifyAnnexChanged(final String cid, final String annex) {
        if (listener != null) {
            // Posts the attachment cid and its JSON to onEmbedClicked.
            handler.post(() -> listener.onEmbedClicked(cid, annex));
        }
    }

    public void onAnnexInserted(String id, String str, String cost) {
        if (listener != null) {
            // Posts the three values unchanged to onReplyOpened.
            handler.post(() -> listener.onReplyOpened(id, str, cost));
        }

    }

    public void onPlayStarted(String ids) {
        if (listener != null) {
            // Posts the ids to onStatusChanged.
            handler.post(() -> listener.onStatusChanged(ids));

        }
    }

    public void playAudio(String aid) {
        if (listener != null) {
            // Posts the id to onVideoClicked.
            handler.post(() -> listener.onVideoClicked(aid));
        }
    }

    public void notifyPlaying(final boolean arg0) {
        if (listener != null) {
            // Posts the flag to onEditingChanged.
            handler.post(() -> listener.onEditingChanged(arg0));
        }
    }

    public void notifyPageIndex(int num) {
        if (listener != null) {
            // Posts the number to onHeightUpdated.
            handler.post(() -> listener.onHeightUpdated(num));
        }
    }

    public void notifyEditorReady() {
        if (listener != null) {
            // Posts onRefreshRequested on the handler.
            handler.post(() -> listener.onRefreshRequested());
        }
    }

    /***
     * 描述：data url 转 blob
     */
    public void dataUrlToBlob(String idArr, RequestTask taskSetting) {
        // The id is quoted and the result comes back through the task's request id.
        executeJsForResult(String.format("zss_editor.dataURLtoBlob('%s')", idArr), taskSetting);
    }

    public void onMarkCourseScaled(final String s, final int x, final int y) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only x is multiplied by the WebView scale; y is passed unchanged.
                    listener.onRangeChanged(s, (int) (x * webView.getScale()), y);
                }
            });
        }
    }

    /**
     * 描述：把 base64 的 Word 文档保存为文件
     */
    public void saveWordToCloud(String idArr, String workname) {
        Logger.info("HtmlEditor", "wordSaveCloud: title:" + workname);
        // Only data URLs that start with the Word document MIME prefix are saved; anything else is
        // ignored.
        if (!TextUtils.isEmpty(idArr)) {
            String ILLEGAL_IMAGE_DATA_REG = "^data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64,";
            Pattern pattern = Pattern.compile(ILLEGAL_IMAGE_DATA_REG);
            Matcher matcher = pattern.matcher(idArr);
            if (matcher.find()) {
                // Everything after the prefix is the base64 payload.
                final String base64 = idArr.substring(matcher.end());
                String documentPrefix = PathUtils.getDocumentPath(UUID.randomUUID().toString());
                // The file name is a random UUID path plus an underscore and the given name, for
                // example <uuid>_notes.docx.
                String imageLocation = documentPrefix + "_" + workname;
                File documentFolder = new File(documentPrefix).getAbsoluteFile().getParentFile();
                // Rejects names whose canonical path leaves the folder holding the UUID path; with
                // a name such as ../../x, nothing is written.
                if (!isInsideFolder(documentFolder, new File(imageLocation))) {
                    return;
                }
                Logger.info("HtmlEditor", "wordSaveCloud: path:" + imageLocation);
                Logger.info("HtmlEditor", "wordSaveCloud: data:" + base64);
                // The boolean returned by saveEncodedToFile is not checked, so a failed save is
                // not reported.
                ImageUtils.saveEncodedToFile(base64, imageLocation);
            }
        }
    }

    private boolean isInsideFolder(File folder, File target) {
        if (folder == null) {
            return false;
        }
        try {
            String folderPath = folder.getCanonicalPath();
            String targetPath = target.getAbsoluteFile().getCanonicalPath();
            // The trailing separator stops prefix false positives: /data/doc does not match
            // /data/docs2/f. A null folder or an IOException returns false.
            return targetPath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public int getCurrentPosition() {
        if (listener != null) {
            // Falls back to 0 when no listener is set.
            return listener.getCurrentPosition();
        }
        return 0;
    }

    private String buildTemplateJson(String type) {
        JSONObject ao = new JSONObject();
        try {
            // Returns null if the JSON cannot be built; insertTemplate then sends nothing.
            ao.put("templateType", type);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return ao.toString();
    }

    /**
     * 描述：去掉非法字符
     */
    private String filterControlChars(String source) {
        StringBuilder sb = new StringBuilder();
        int length = source.length();
        for (int i = 0; i < length; i++) {
            char c = source.charAt(i);
            // Printable ASCII, codes 32 to 126, is copied unchanged; every other character goes
            // through the replacement branch.
            if (c > 31 && c < 127) {
                sb.append(c);
            } else {
                sb.append(String.format("", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 描述：取第一张有地址的图片，base64 图片先保存成本地文件再返回文件路径
     */
    private String getFirstImagePath(String html) {
        // Looks at img tags in order but decides on the first non-empty src only, because the loop
        // returns on that tag. With no usable image it returns null.
        List<Element> images = Jsoup.parseBodyFragment(html).select("img");
        if (images != null && images.size() > 0) {
            for (Element image : images) {
                String src = image.attr("src");
                if (StringUtils3.isEmpty(src)) {
                    continue;
                }
                if (!StringUtils3.isEmpty(src)) {
                    // For a data:image/png;base64 source the suffix is png, and the file is named
                    // after the MD5 of the whole src, so the same data always maps to the same
                    // path.
                    Matcher matcher = Pattern.compile("^data:image/(\\w{3,4});base64,").matcher(src);
                    if (matcher.find()) {
                        String suffix = matcher.group(1);
                        String base64 = src.substring(matcher.end());
                        String path = PathUtils.getImagePath(DigestUtils.md5(src) + "." + suffix);
                        if (!StringUtils3.isEmpty(path)) {
                            // An existing file is reused instead of being decoded again.
                            if (new File(path).exists()) {
                                return path;
                            }
                            if (ImageUtils.saveEncodedToFile(base64, path)) {
                                return path;
                            }
                        }
                    }
                }
                // Non-data images, and data images whose save failed, return the src itself.
                return src;
            }
        }
        return null;
    }


    public void configureWebSettings() {
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            String ua = settings.getUserAgentString();
            // Adds the app's user-agent suffix, passes the result through filterControlChars, and
            // turns off password saving.
            ua = ua + WebClient.USER_AGENT_SUFFIX;
            ua = filterControlChars(ua);
            settings.setUserAgentString(ua);
            settings.setSavePassword(false);
        }
    }

    public boolean isRoleEditor() {
        // Roles 1, 2 and 3 count as editor roles. In onClickAttachment this lets them open atype 5
        // courses whose status is 0.
        return roleType == 1 || roleType == 2 || roleType == 3;
    }

    public void notifyCourseUrl(final String obj, final String url) {
        if (listener != null) {
            // Posts the object and URL unchanged to onUrlReceived.
            handler.post(() -> listener.onUrlReceived(obj, url));
        }

    }
}
