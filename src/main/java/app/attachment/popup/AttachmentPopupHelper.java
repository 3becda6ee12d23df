/*
 * Builds and shows long-press popup menus for attachments, plain text and images, and runs the
 * actions behind their buttons. The bind methods put long-press listeners on attachment views.
 * Those listeners skip types that get no menu, replace a type 51 attachment with the one parsed
 * from its sub-object JSON, and then call showAttachmentMenuWithReport. showAttachmentPopup
 * applies the same filters for callers that pass a screen y, then hands off to
 * buildAttachmentPopup. Each menu builder fills a button list, uses the layout's own button for
 * the first entry and inflates one item per further entry, then shows the window and registers it
 * with PopupManager. Each click dismisses the window before it copies, saves to cloud, forwards or
 * opens the report screen.
 */
package app.attachment.popup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.attachment.view.AttachmentViewLive;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedType;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.ListAttachmentView;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.study.account.AccountManager;

import app.attachment.AttachmentParser;
import app.attachment.parse.GsonHelper;
import app.base.popup.PopupManager;
import app.cloud.upload.CloudChooseHelper;
import app.cloud.upload.DalneTiaSaver;
import app.cloud.upload.DalneTiaUtils;
import app.forward.AttachmentFactory;
import app.media.VideoUploadHelper;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.stat.StatEvent;
import app.stat.StatManager;
import app.common.storage.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Has no fields and keeps no state between calls, so each call builds and registers its own
 * PopupWindow and the listeners hold everything they later need.
 */
public class AttachmentPopupHelper {

    /**
     * 构建附件长按弹出菜单
     */
    public static PopupWindow buildAttachmentPopup(View view,
                                                   final Attachment attachment,
                                                   final int y,
                                                   final Context context,
                                                   final boolean isReport) {
        // Any exception or error thrown while inflating, wiring or showing the menu is printed and
        // ends in a null return, so callers must accept null as well as a window.
        try {
            // Checked before any inflation, so an invalid context inflates no views and shows no
            // window.
            if (ImageLoader2.isContextInvalid(context)) return null;

            // The list order is the on-screen order. Copy is always first and forward always
            // follows it or the cloud entry. Report comes last and only when asked for and
            // allowed. Example: type 26 with isReport true and voice data gives copy, save to
            // cloud, forward, report, which is four buttons; type 19 with isReport false gives
            // only copy and forward.
            int type = attachment.getAttachmentType();
            List<PopupItemButton> buttons = new ArrayList<>();
            buttons.add(PopupItemButton.BUTTON_COPY);
            if (type == 18 ||
                type == 26 ||
                type == 29) {
                buttons.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
            }
            buttons.add(PopupItemButton.BUTTON_FORWARD);
            if (isReport && canReport(attachment)) {
                buttons.add(PopupItemButton.BUTTON_REPORT);
            }

            // pw_toolbar_1 already holds the first button (R.id.btn) and the llItems container
            // that receives any later items.
            View contentView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
            LinearLayout llItems = contentView.findViewById(R.id.llItems);
            // Passing true for focusable, together with the transparent background and outside
            // touchability, lets a touch outside the menu close it.
            final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setOutsideTouchable(true);

            for (int i = 0; i < buttons.size(); i++) {
                PopupItemButton button = buttons.get(i);
                Button btn;
                // Entry 0 reuses the button built into the layout, and each later entry inflates a
                // pw_toolbar_item and appends it to llItems. A list of n buttons therefore
                // inflates n - 1 extra views.
                if (i == 0) {
                    btn = contentView.findViewById(R.id.btn);
                } else {
                    View item = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                    btn = item.findViewById(R.id.btn1);
                    llItems.addView(item);
                }
                switch (button) {
                    case BUTTON_COPY:
                        btn.setText(R.string.topiclist_code_Copy);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // popupWindow is a final local that was assigned a new window, so
                                // the isShowing check is what matters. It keeps an already
                                // dismissed menu from being dismissed again before the action
                                // runs.
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                // Copy in this menu does not put the attachment on the clipboard.
                                // It calls a handler that stores a fixed placeholder text and
                                // records the attachment in a stat event.
                                copyAttachmentUnsupported(context, attachment);
                            }
                        });
                        break;
                    case BUTTON_SAVE_TO_CLOUD:
                        btn.setText(R.string.save_to_cloud);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                saveToDalneTia(context, attachment);
                            }
                        });
                        break;
                    case BUTTON_FORWARD:
                        btn.setText(R.string.forward_shard);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                forwardAttachment(context, attachment);
                            }
                        });
                        break;
                    case BUTTON_REPORT:
                        btn.setText(R.string.topic_Report);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                reportAttachment(context, attachment);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            // With TOP | CENTER_HORIZONTAL, an x offset of 0 centres the menu across the window
            // that holds view, and y is measured down from the top. The view only supplies that
            // window.
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
            // Registration happens only after the window is showing, so a window that fails to
            // show is never handed to PopupManager.
            PopupManager.getInstance().register(popupWindow);
            return popupWindow;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    // ---------- Static handler methods ----------

    public static void copyAttachmentUnsupported(Context context, Attachment attachment) {
        // The clipboard gets a fixed placeholder under the label "attachment" rather than the
        // attachment. The attachment is serialized with Gson into a stat event in category
        // "attachment", and a success toast follows. copyAttachment runs the same steps.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("attachment", "不支持在此处粘贴附件");
        clipboardManager.setPrimaryClip(clip);
        StatEvent event = StatEvent.of(GsonHelper.getGson().toJson(attachment));
        event.setCategory("attachment");
        StatManager.getInstance().record(event);
        ToastUtils2.showToast(context, R.string.copy_success_tip);
    }

    /**
     * Forwarding is blocked only for chat courses of type 4. Those need a parsed LiveStatus whose
     * forward flag is non-zero. Example: a null status or a flag of 0 shows a toast and returns
     * before any SourceData is built.
     */
    public static void forwardAttachment(Context context, Attachment attachment) {
        AttChatCourse course = attachment.getAtt_chat_course();
        if (course != null && course.getType() == 4) {
            LiveStatus status = course.getLiveStatus(LiveStatus.class);
            if (status == null || status.getForward() == 0) {
                app.widget.ToastUtils2.showToast(context, "该直播不允许转发");
                return;
            }
        }
        // Every other attachment is wrapped in a SourceData with source type 9, and
        // AttachmentFactory.forward handles the rest.
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(attachment);
        AttachmentFactory.forward(context, data);
    }

    /**
     * The menus add the report button only when canReport passes, which admits types 26 and 18.
     * Type 26 takes its id from getObjectId2 on the voice object only, while every other type
     * reads the dalnetia object id.
     */
    public static void reportAttachment(Context context, Attachment attachment) {
        String objectId;
        if (attachment.getAttachmentType() == 26) {
            objectId = attachment.getAtt_voice().getObjectId2();
        } else {
            objectId = attachment.getAtt_dalnetia().getObjectId();
        }
        // A JSONException while filling the object is printed, and whatever keys were already put
        // are still sent as the report's source content.
        org.json.JSONObject sourceData = new org.json.JSONObject();
        try {
            sourceData.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            sourceData.put("objectid", objectId);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // Every report from this helper uses the type "recording", whichever attachment type
        // supplied the id.
        startReport(context, "recording", objectId, sourceData.toString());
    }

    /**
     * 保存到云盘
     */
    public static void saveToDalneTia(Context context, Attachment attachment) {
        // Delegates directly, so saving always starts with the folder chooser.
        pickDalneTiaAndSave(context, attachment);
    }

    public static void pickDalneTiaAndSave(final Context context, final Attachment attachment) {
        // Nothing is saved until the user picks a folder. A cancel does nothing and shows no
        // message.
        CloudChooseHelper.launch(context, new CloudChooseHelper.FolderChooseCallback() {
            @Override
            public void onChosen(DalneTiaFile1 parent, DalneTiaFile1 contextFolder) {
                // The chosen parent folder is passed as the target, and the saver singleton is
                // looked up with the same context used for its toast.
                DalneTiaSaver.getInstance(context).saveAttachment(context, attachment, parent, parent, new DalneTiaSaver.SaveCallback() {
                    @Override
                    public void onSaveResult(int code, String message) {
                        // The result message is shown for every result code, so success and
                        // failure both reach the user only through this toast.
                        app.widget.ToastUtils2.showToast(context, message);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    // ---------- View binding methods ----------

    /**
     * 绑定内容区域长按事件
     */
    public static void bindContentLongClick(final ViewAttachment view, final Attachment attachment) {
        // A null view or attachment leaves the view without a listener at all, rather than with
        // one that does nothing.
        if (view == null || attachment == null) return;
        view.setOnContentLongClickListener(new ViewAttachment.AttachmentClickCallback() {
            @Override
            public void onContentLongClick() {
                // Type 19 gets no menu. Every other type opens the menu without a report entry,
                // and none of the object-id or book-type filters used by the layout binding are
                // applied here.
                if (attachment.getAttachmentType() != 19) {
                    showAttachmentMenu(view, attachment);
                }
            }
        });
    }

    /**
     * 绑定列表区域长按事件
     */
    public static void bindListLongClick(final ListAttachmentView listAttView, final Attachment attachment) {
        if (listAttView == null || attachment == null) return;
        // The listener's own attachment parameter hides the one passed to bindListLongClick, so
        // the menu opens for whichever item the list reports. The outer argument only serves the
        // null check.
        listAttView.setOnAttachmentLongClickListener(new ListAttachmentView.AttachmentLongClickListener() {
            @Override
            public void onAttachmentLongClick(Attachment attachment) {
                // Same rule as the content binding: type 19 is skipped and the menu never offers
                // report.
                if (attachment.getAttachmentType() != 19) {
                    showAttachmentMenu(listAttView, attachment);
                }
            }
        });
    }

    /**
     * 绑定附件布局长按事件
     * item 为 AttachmentView，可直接获取 Attachment
     */
    public static void bindLayoutLongClick(AttachmentViewLayout layout) {
        // Layouts bound this way never show the report entry.
        bindLayoutLongClickWithFlag(layout, false);
    }

    /**
     * 绑定附件布局长按事件
     * @param isReport 是否显示举报入口
     */
    public static void bindLayoutLongClickWithFlag(AttachmentViewLayout layout, final boolean isReport) {
        // A null layout is ignored and no listener is set.
        if (layout == null) return;
        layout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean b, AttachmentView view) {
                // Type 19 and unsupported views return false. Every other path, including those
                // that end up showing nothing, returns true.
                if (view.getAttachment().getAttachmentType() == 19
                        || (view instanceof AttachmentViewUnsupportedType)) {
                    return false;
                }
                // Types 26 and 29 need at least one of their two object ids. Example: a voice
                // attachment with both ids empty returns true without a menu, while one with only
                // getObjectId set continues.
                if (view.getAttachment().getAttachmentType() == 26) {
                    if (StringUtils3.isEmpty(view.getAttachment().getAtt_voice().getObjectId2())
                            && StringUtils3.isEmpty(view.getAttachment().getAtt_voice().getObjectId())) {
                        return true;
                    }
                } else if (view.getAttachment().getAttachmentType() == 29) {
                    if (StringUtils3.isEmpty(view.getAttachment().getAtt_video().getObjectId2())
                            && StringUtils3.isEmpty(view.getAttachment().getAtt_video().getObjectId())) {
                        return true;
                    }
                } else if (view instanceof AttachmentViewLive) {
                    AttachmentViewLive liveView = (AttachmentViewLive) view;
                    if (!liveView.isLiving()) {
                        return true;
                    }
                } else if (view.getAttachment().getAttachmentType() == 39 &&
                        (view.getAttachment().getAtt_book().getBookType() == 4
                                || view.getAttachment().getAtt_book().getBookType() == 5
                                || view.getAttachment().getAtt_book().getBookType() == 6)) {
                    app.widget.ToastUtils2.showToast(view.getContext(), "不支持转发");
                    return true;
                }
                // For type 51 the menu acts on the attachment parsed from the sub-object JSON, not
                // on the wrapper. Its type then decides the cloud and report buttons. A missing
                // video object, empty JSON or a failed parse shows nothing but still returns true.
                Attachment attachment = view.getAttachment();
                if (attachment.getAttachmentType() == 51) {
                    AttNoteVideo av = attachment.getAtt_noteVideo();
                    if (av != null) {
                        String subObjectJsonString = av.getSubObjectJsonString();
                        if (!StringUtils3.isEmpty(subObjectJsonString)) {
                            Attachment subAttachment = AttachmentParser.parseAttachment(subObjectJsonString);
                            if (subAttachment != null) {
                                showAttachmentMenuWithReport(view, subAttachment, isReport);
                            }
                        }
                    }
                } else {
                    // Every remaining type shows the menu above the long-pressed view, with report
                    // offered only when the binding asked for it.
                    showAttachmentMenuWithReport(view, attachment, isReport);
                }
                return true;
            }
        });
    }

    /**
     * 显示附件菜单
     */
    public static PopupWindow showAttachmentPopup(View view,
                                                  Attachment attachment,
                                                  int y,
                                                  Context context,
                                                  boolean isReport) {
        // Applies the same filters as the layout binding but signals rejection with a null return
        // instead of a boolean. It has no live-view or unsupported-view check, since it receives
        // no view subclass.
        try {
            if (ImageLoader2.isContextInvalid(context)) return null;
            // A negative y is rejected before any type test. For example, y = -10 returns null
            // with no toast.
            if (attachment == null || y < 0) return null;
            if (attachment.getAttachmentType() == 19) return null;
            if (attachment.getAttachmentType() == 26) {
                if (StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId2())
                        && StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId())) {
                    return null;
                }
            } else if (attachment.getAttachmentType() == 29) {
                if (StringUtils3.isEmpty(attachment.getAtt_video().getObjectId2())
                        && StringUtils3.isEmpty(attachment.getAtt_video().getObjectId())) {
                    return null;
                }
            } else if (attachment.getAttachmentType() == 39) {
                if (attachment.getAtt_book().getBookType() == 4
                        || attachment.getAtt_book().getBookType() == 5
                        || attachment.getAtt_book().getBookType() == 6) {
                    app.widget.ToastUtils2.showToast(context, "不支持转发");
                    return null;
                }
            }
            // A type 51 attachment without a parsable sub-object returns null. It never falls
            // through to a menu for the wrapper itself.
            if (attachment.getAttachmentType() == 51) {
                AttNoteVideo av = attachment.getAtt_noteVideo();
                if (av != null) {
                    String subObjectJsonString = av.getSubObjectJsonString();
                    if (!StringUtils3.isEmpty(subObjectJsonString)) {
                        Attachment subAttachment = AttachmentParser.parseAttachment(subObjectJsonString);
                        if (subAttachment != null) {
                            return buildAttachmentPopup(view, subAttachment, y, context, isReport);
                        }
                    }
                }
                return null;
            }
            return buildAttachmentPopup(view, attachment, y, context, isReport);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 显示文本弹出菜单
     *
     * @param view      锚点视图
     * @param text      文字内容
     * @param imagePath 如果是图片，这是图片路径；否则空
     * @param y         Y 坐标
     * @param context   Context
     * @param listener  全选监听器
     * @return PopupWindow 实例，或 null（context 无效或不满足条件时）
     */
    public static PopupWindow showTextPopup(final View view, final String text, final String imagePath, final int y, final Context context, SelectAllListener listener) {
        // Both checks run outside the try, so a null return here means an invalid context, empty
        // text or negative y rather than a failure while building.
        if (ImageLoader2.isContextInvalid(context)) return null;
        if (StringUtils3.isEmpty(text) || y < 0) return null;
        try {
            // The list holds only the copy entry, so this popup shows one button, which is the
            // layout's own R.id.btn.
            List<PopupItemButton> buttons = new ArrayList<>();
            buttons.add(PopupItemButton.BUTTON_COPY);
            View contentView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
            LinearLayout llItems = contentView.findViewById(R.id.llItems);
            final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setOutsideTouchable(true);
            for (int i = 0; i < buttons.size(); i++) {
                PopupItemButton button = buttons.get(i);
                Button btn;
                if (i == 0) {
                    btn = contentView.findViewById(R.id.btn);
                } else {
                    View item = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                    btn = item.findViewById(R.id.btn1);
                    llItems.addView(item);
                }
                switch (button) {
                    case BUTTON_SELECT_ALL:
                        btn.setText(R.string.cc_select_all);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                if (listener != null) listener.onSelectAll();
                            }
                        });
                        break;
                    case BUTTON_COPY:
                        btn.setText(R.string.topiclist_code_Copy);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }

                                // When there is an image path, the image is copied. Otherwise the
                                // text goes to the clipboard and is also recorded in the stat
                                // event.
                                if (!StringUtils3.isEmpty(imagePath)) {
                                    // Only the image path goes to copyImage. The text is ignored
                                    // on this branch.
                                    copyImage(context, imagePath);
                                } else {
                                    copyHtml(context, text, text);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            // Placed like the attachment popup: centred across the window and y pixels from its
            // top.
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
            PopupManager.getInstance().register(popupWindow);
            return popupWindow;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 显示文本复制菜单
     *
     * @param view    锚点视图
     * @param text    文字内容
     * @param x       X 坐标
     * @param y       Y 坐标
     * @param context Context
     */
    public static PopupWindow showCopyTextPopup(View view,
                                                String text,
                                                int x,
                                                int y,
                                                Context context) {
        // Same guards as showTextPopup. The x parameter matters only for placement.
        if (ImageLoader2.isContextInvalid(context)) return null;
        if (StringUtils3.isEmpty(text) || y < 0) return null;
        try {
            // Copies the text into a final local so the click listener can read it after this
            // method returns.
            final String finalText = text;
            List<PopupItemButton> buttons = new ArrayList<>();
            buttons.add(PopupItemButton.BUTTON_COPY);
            View contentView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
            LinearLayout llItems = contentView.findViewById(R.id.llItems);
            final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popupWindow.setOutsideTouchable(true);
            for (int i = 0; i < buttons.size(); i++) {
                PopupItemButton button = buttons.get(i);
                Button btn;
                if (i == 0) {
                    btn = contentView.findViewById(R.id.btn);
                } else {
                    View item = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                    btn = item.findViewById(R.id.btn1);
                    llItems.addView(item);
                }
                switch (button) {
                    case BUTTON_COPY:
                        btn.setText(R.string.topiclist_code_Copy);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                // Unlike copyHtml, this copy records no stat event. It only sets
                                // the clipboard and shows the toast.
                                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("text", finalText);
                                clipboardManager.setPrimaryClip(clip);
                                ToastUtils2.showToast(context, R.string.copy_success_tip);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            // With horizontal centring, the x offset shifts the menu from the window's centre.
            // Example: x = 300 with a view 400 wide gives 300 - 200 = 100, which moves the menu
            // 100 pixels right of centre.
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, x - view.getWidth() / 2, y);
            PopupManager.getInstance().register(popupWindow);
            return popupWindow;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 处理复制 HTML 操作
     */
    public static void copyHtml(Context context, String text, String htmlPlain) {
        // The two arguments can differ: htmlPlain is what lands on the clipboard under the label
        // "html", while text is what the stat event in category "html" records.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("html", htmlPlain);
        clipboardManager.setPrimaryClip(clip);
        StatEvent event = StatEvent.of(text);
        event.setCategory("html");
        StatManager.getInstance().record(event);
        ToastUtils2.showToast(context, R.string.copy_success_tip);
    }

    /**
     * 处理复制图片操作
     */
    public static void copyImage(Context context, String imagePath) {
        // The clipboard receives a fixed placeholder string labelled "image", never the image
        // data. The path itself is recorded only in the stat event in category "image".
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("image", "[图片]");
        clipboardManager.setPrimaryClip(clip);
        StatEvent event = StatEvent.of(imagePath);
        event.setCategory("image");
        StatManager.getInstance().record(event);
        ToastUtils2.showToast(context, R.string.copy_success_tip);
    }

    /**
     * 全选监听器接口
     */
    public interface SelectAllListener {
        /**
         * Called by the select-all button handler after it has dismissed the popup; a null
         * listener is skipped there.
         */
        void onSelectAll();
    }

    /**
     * 菜单显示/消失监听器接口
     */
    public interface PopupDismissListener {
        /** 菜单消失时调用 */
        void onDismiss();

        void onHide();
    }

    /**
     * Wraps one local path and one URL into a single-item picture list and forwards it with kind 2
     * and a null final argument. Either value may be empty, as when copyOrSaveTopicImage has only
     * a local path.
     */
    public static void forwardPicture(Context context, String localPath, String url) {
        List<ForwardPictureInfo> infos = new ArrayList<>();
        ForwardPictureInfo info = new ForwardPictureInfo();
        info.setLocalPath(localPath);
        info.setImgUrl(url);
        infos.add(info);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(infos);
        AttachmentFactory.forward(context, 2, sourceData, null);
    }


    /**
     * 通用复制方法
     */
    public static void copyAttachment(Context context, Attachment attachment) {
        // Used by the copy button of showAttachmentMenuWithReport. Like copyAttachmentUnsupported,
        // it stores a placeholder on the clipboard and logs the Gson form of the attachment.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("attachment", "不支持在此处粘贴附件");
        clipboardManager.setPrimaryClip(clip);
        StatEvent event = StatEvent.of(GsonHelper.getGson().toJson(attachment));
        event.setCategory("attachment");
        StatManager.getInstance().record(event);
        ToastUtils2.showToast(context, R.string.copy_success_tip);
    }

    /**
     * 显示附件选项菜单
     */
    public static void showAttachmentMenu(View view, Attachment attachment) {
        showAttachmentMenuWithReport(view, attachment, false);
    }

    /**
     * 显示附件选项菜单（支持举报）
     */
    public static void showAttachmentMenuWithReport(View view, Attachment attachment, boolean isReport) {
        // Chooses buttons by the same rules as buildAttachmentPopup, but it takes its context from
        // the view, has no context check or try block, and anchors the menu to the view instead of
        // a screen y. Any exception therefore reaches the long-press listener that called it.
        int type = attachment.getAttachmentType();
        List<PopupItemButton> buttons = new ArrayList<>();
        buttons.add(PopupItemButton.BUTTON_COPY);
        if (type == 18 ||
            type == 26 ||
            type == 29) {
            buttons.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        buttons.add(PopupItemButton.BUTTON_FORWARD);
        if (isReport && canReport(attachment)) {
            buttons.add(PopupItemButton.BUTTON_REPORT);
        }

        // The view's context is also captured by every click handler below, for toasts, the
        // clipboard and starting activities.
        Context context = view.getContext();
        View contentView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = contentView.findViewById(R.id.llItems);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);

        for (int i = 0; i < buttons.size(); i++) {
            PopupItemButton button = buttons.get(i);
            Button btn;
            if (i == 0) {
                btn = contentView.findViewById(R.id.btn);
            } else {
                View item = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                btn = item.findViewById(R.id.btn1);
                llItems.addView(item);
            }
            switch (button) {
                case BUTTON_COPY:
                    // This menu labels copy with forward_copy, while buildAttachmentPopup uses
                    // topiclist_code_Copy for the same action.
                    btn.setText(R.string.forward_copy);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            copyAttachment(context, attachment);
                        }
                    });
                    break;
                case BUTTON_SAVE_TO_CLOUD:
                    btn.setText(R.string.save_to_cloud);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            saveToDalneTia(context, attachment);
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    btn.setText(R.string.forward_shard);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            forwardAttachment(context, attachment);
                        }
                    });
                    break;
                case BUTTON_REPORT:
                    btn.setText(R.string.topic_Report);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            reportAttachment(context, attachment);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        // 测量布局，获取宽高，用于准确计算菜单列表（PopupWindow）的中心点
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        // showAsDropDown starts at the view's bottom-left corner, so the offsets centre the menu
        // and lift it by its own height plus the view's height. Example: a view 200×80 and content
        // 300×60 give x = 100 - 150 = -50 and y = -60 - 80 = -140, which puts the menu's bottom
        // edge on the view's top edge.
        int height = contentView.getMeasuredHeight();

        // 水平居中于 view，并显示在 view 上方
        popupWindow.showAsDropDown(view, view.getWidth() / 2 - width / 2, -height - view.getHeight());
        // Registered after showing, as in the other builders.
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * 判断附件是否可以举报
     * 条件：语音附件，或者满足条件的云盘附件
     */
    public static boolean canReport(Attachment attachment) {
        // Reporting is limited to type 26 with voice data, or type 18 when DalneTiaUtils counts
        // it as audio.
        if (attachment == null) return false;
        // Null returns false, type 26 needs a voice object, type 18 counts only when DalneTiaUtils
        // treats it as audio, and every other type returns false.
        int type = attachment.getAttachmentType();
        // 语音附件
        if (type == 26 && attachment.getAtt_voice() != null) return true;
        if (type == 18) {
            if (DalneTiaUtils.isAudioAttachment(attachment)) return true;
        }
        return false;
    }

    /**
     * 启动举报界面
     */
    public static void startReport(Context context, String type, String sourceIdStr, String sourceContent) {
        // All values travel in one Bundle under the "args" extra. The current account's uid and
        // puid are read at call time, alongside the report type, source id and JSON content.
        android.content.Intent intent = new android.content.Intent(context, GroupReportActivity.class);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bundle.putString("type", type);
        bundle.putString("sourceIdstr", sourceIdStr);
        bundle.putString("sourceContent", sourceContent);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    /**
     * 转发 TopicImage：优先使用本地文件，其次使用缓存文件，否则异步下载到缓存后再转发
     */
    public static void copyOrSaveTopicImage(final Context context, TopicImage topicImage) {
        // A null image does nothing. If both the local path and the URL are empty, nothing is
        // forwarded either.
        if (topicImage == null) return;

        String localPath = topicImage.getLocalPath();
        final String url = topicImage.getImgUrl();
        // The original URL is forwarded along with whichever file path is finally chosen, so the
        // forward always carries both.
        final String copyUrl = url;

        if (!TextUtils.isEmpty(localPath)) {
            // 使用本地文件代替图片 URL
            forwardPicture(context, localPath, copyUrl);
        } else if (!TextUtils.isEmpty(url)) {
            // The cache location is derived from the URL alone. Once a download is copied there,
            // the next call for the same URL takes the file.exists branch and forwards at once.
            final String cacheFile = PathUtils.cachePathOf(url);
            final File file = new File(cacheFile);
            if (file.exists()) {
                // 缓存文件存在，直接转发
                forwardPicture(context, file.getPath(), copyUrl);
            } else {
                // 缓存文件不存在，异步加载图片并复制
                io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        try {
                            // Integer.MIN_VALUE for both sizes is Glide's request for the original
                            // size. get() blocks, which is acceptable only because subscribeOn
                            // moves this work to the IO scheduler.
                            File loadedFile = com.bumptech.glide.Glide.with(context).asFile().load(url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                            // A path is emitted only after the copy into the cache file. A null or
                            // missing result, or an interrupted or failed load, emits nothing, so
                            // no forward happens.
                            if (loadedFile != null && loadedFile.exists()) {
                                VideoUploadHelper.copyFile(loadedFile, file);
                                emitter.onNext(file.getPath());
                                emitter.onComplete();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        if (!TextUtils.isEmpty(path)) {
                            forwardPicture(context, path, copyUrl);
                        }
                    }
                });
            }
        }
    }
}
