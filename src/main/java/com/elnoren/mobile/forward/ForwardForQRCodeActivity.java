/*
 * Shows one forwarded item, either a picture or the first attachment of a forward request, as a
 * preview card with a title, a subtitle, a logo and a QR code, and lets the user save or
 * re-forward a snapshot of that card. onCreate reads the ForwardParams extra, binds the views and
 * routes by forward mode: mode 2 goes to showPicture, and any other mode goes to
 * dispatchAttachment, which picks one show method by attachment type. All but the two group paths
 * funnel into showAttachmentInfo, and every path that draws a card ends in loadQRCode, which
 * encodes the share URL off the main thread and puts the bitmap into qrCodeView. The save and
 * forward buttons both snapshot qrContainerView into the one file path fixed in parseIntentParams.
 * Forwarding opens ForwardActivity for a result, and a successful result closes this screen with
 * RESULT_OK.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.live.LiveStatus;

import app.misavio.AppConstants;
import app.lifecycle.BaseActivity;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.ImageUrls;
import app.cloud.upload.FileSizeFormatter;
import app.api.ApiUrls2;
import app.forward.AttachmentFactory;
import app.common.storage.AppStorage;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.qr.QrUtils;
import app.cloud.upload.DalneTiaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

/**
 * 转发生成二维码页面.
 */
public class ForwardForQRCodeActivity extends BaseActivity {

    /**
     * Extra key under which callers put the ForwardParams parcelable; parseIntentParams reads it
     * back, and a missing value makes onCreate finish at once.
     */
    public static final String FORWARD_SOURCE_KEY = "forwardSource";
    /**
     * Request code used when opening ForwardActivity; onActivityResult matches on it to know that
     * the forward screen reported success.
     */
    public static final int REQUEST_CODE_FORWARD = 0x0000FF00;

    /**
     * logo图标
     */
    public ImageView qrLogoView;
    /**
     * 顶部标题
     */
    public TextView topTitleView;
    /**
     * 内容
     */
    public TextView contentView;
    /**
     * 二维码图片
     */
    public ImageView qrCodeView;

    /**
     * 保存为
     */
    public TextView saveButtonView;
    /**
     * 返回
     */
    public TextView leftButtonView;
    /**
     * 转发为
     */
    public Button rightButton;
    /**
     * 图片保存路径
     */
    public String qrCodeFilePath;
    /**
     * 转发参数
     */
    public ForwardParams forwardParams;

    /**
     * 标题
     */
    public TextView titleView;

    /**
     * 二维码要截屏的View容器
     */
    public View qrContainerView;

    /**
     * 群分享头像
     */
    public ConversationAvatar2 chatAvatarView;
    /**
     * Made visible only by showGroupAttachment, in place of qrLogoView and chatAvatarView;
     * showAttachmentInfo and showChatGroup hide it again.
     */
    public GroupAvatar groupAvatarView;
    /**
     * Size argument passed to QrUtils.createQrBitmap when the share URL is encoded.
     */
    public static final int QR_CODE_SIZE = 416;

    /**
     * 启动二维码转发页面
     *
     * @param requestCode Activity请求码，用于标识每个请求
     */
    public static void start(Activity activity, Bundle bundle, int requestCode) {
        // The bundle must carry a ForwardParams under FORWARD_SOURCE_KEY; starting for a result
        // lets this screen hand RESULT_OK back to the caller after a successful forward.
        Intent intent = new Intent(activity, ForwardForQRCodeActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * 转发页面返回成功后关闭本页面
     *
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 返回包含的Intent参数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the forward screen opened by startForwardActivity closes
        // this page; a cancel or any other request code leaves it open so the user can try again.
        if (REQUEST_CODE_FORWARD == requestCode && RESULT_OK == resultCode) {
            finishWithResult();
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_froward_qrcode);
        // Parsing runs before bindViews, so when the extras are unusable the activity finishes
        // without touching any view.
        if (!parseIntentParams()) {
            finish();
            return;
        }
        // Views must be bound before listeners are attached and before handleForwardMode, because
        // every show method writes to these fields.
        bindViews();
        initListener();
        handleForwardMode();
    }

    /**
     * 不同转发类型
     */
    private void handleForwardMode() {
        // In mode 2, parseIntentParams has already checked that the picture list exists and that
        // its first element is non-null, so get(0) cannot fail here for that mode.
        if (forwardParams.getForwardMode() == 2) {
            showPicture(forwardParams.getSourceData().getPictureInfoList().get(0));
        } else {
            dispatchAttachment();
        }
    }

    /**
     * 图片
     */
    private void showPicture(ForwardPictureInfo info) {
        String imgUrl = info.getImgUrl();
        if (StringUtils3.isEmpty(imgUrl)) {
            ToastUtils2.showMessage(this, "图片链接为空");
            return;
        }
        // The subtitle is the size of the local copy as formatted by FileSizeFormatter;
        // File.length returns 0 when the file does not exist. The same URL serves as both logo and
        // QR payload, and -1 is the attachment type that ForwardHeader.appendAppId receives.
        showAttachmentInfo("图片", FileSizeFormatter.formatSize(new File(info.getLocalPath()).length()),
                null, -1, imgUrl, imgUrl, -1);
    }

    /**
     * 分享到群
     */
    private void showChatGroup(Attachment attachment) {
        // Returns without filling any view when there is no chat-group payload, which leaves the
        // card blank.
        if (attachment == null || attachment.getAtt_chat_group() == null) {
            return;
        }

        AttChatGroup attChatGroup = attachment.getAtt_chat_group();
        ArrayList<String> listPic = attChatGroup.getListPic();

        // Group chats use the composite chat avatar, so the plain logo and the group avatar are
        // hidden. This path does not go through showAttachmentInfo, which would reset these
        // visibilities.
        qrLogoView.setVisibility(View.GONE);
        groupAvatarView.setVisibility(View.GONE);

        // The placeholder cover stays in place when listPic is null, because setImage is then
        // skipped.
        chatAvatarView.setCoverResource(R.drawable.fg_gray_group_head);
        chatAvatarView.setVisibility(View.VISIBLE);
        String groupName = attChatGroup.getGroupName();
        // The QR payload is a join-group URL built from the group id, name and picture list, not a
        // stored share link.
        String qrData = ApiUrls2.buildAddChatGroupUrl(attChatGroup.getGroupId(), attChatGroup.getGroupName(), attChatGroup.getListPic());
        if (listPic != null) chatAvatarView.setImage(listPic);

        if (StringUtils3.isEmpty(groupName)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(groupName);
            titleView.setVisibility(View.VISIBLE);
        }
        // Group chats get no subtitle; the name alone sits in titleView.
        contentView.setVisibility(View.GONE);
        loadQRCode(qrData, attachment.getAttachmentType());
    }

    /**
     * 展示课程相关信息
     */
    private void showCourse(Attachment attachment) {
        // Unlike most show methods, this one does not null-check attachment itself, because
        // dispatchAttachment has already done so.
        AttCourse attCourse = attachment.getAtt_course();
        if (attCourse == null) {
            return;
        }

        String url = attCourse.getKnowledgeUrl();
        String logo = attCourse.getKnowledgeLogo();
        // The knowledge label becomes the title and the course name the subtitle; the logo is
        // loaded from a URL because optimLogo is -1.
        showAttachmentInfo(attCourse.getKnowledgeLabel(), attCourse.getCourseName(),
                null, -1, logo, url, attachment.getAttachmentType());
    }

    /**
     * 微课展示
     */
    private void showMicroCourse(Attachment attachment) {
        MicroCourse attMicroCourse = attachment.getAtt_micro_course();
        if (attMicroCourse == null) {
            return;
        }
        // Text and span are both null, so showAttachmentInfo hides contentView and only the title
        // shows.
        String qrData = attMicroCourse.getUrl();
        String logo = attMicroCourse.getCover();
        showAttachmentInfo(attMicroCourse.getTitle(), null, null, -1, logo, qrData, attachment.getAttachmentType());
    }

    /**
     * 发件展示
     */
    private void showNotice(Attachment attachment) {
        AttNotice attNotice = attachment.getAtt_notice();
        if (attNotice == null) {
            return;
        }

        // The tag takes priority in choosing the icon; only when the tag matches neither known
        // value does sourceType pick between the letter, approval and default notice icons.
        int logo;
        String type = attNotice.getTag();
        if ("topicDiscuss".equals(type)) {
            logo = R.drawable.ic_topic_discuss;

        } else if ("homework".equals(type)) {
            logo = R.drawable.ic_homework;
        } else {
            if (attNotice.getSourceType() == 1000) {
                logo = R.drawable.icon_att_letter;
            } else if (attNotice.getSourceType() == 4000 || attNotice.getSourceType() == 4001 || attNotice.getSourceType() == 4002) {
                logo = R.drawable.icon_att_approval;
            } else {
                logo = R.drawable.icon_att_notice;
            }
        }

        SpannableString textSpannable;

        // The prefix "发件人: " is three characters, a colon and a space, five in all, so the first
        // span ends at index 5 and the second covers the sender name from 5 to the end.
        String font = "发件人: " + attNotice.getCreaterName();
        textSpannable = new SpannableString(font);
        textSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 5, font.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // An empty string is passed as text so that the spanned sender line is what contentView
        // shows; a drawable id is given, so imgUrl is null.
        showAttachmentInfo(attNotice.getTitle(), "", textSpannable, logo,
                null, attNotice.getShareUrl(), attachment.getAttachmentType());
    }

    /**
     * 资源展示
     */
    private void showSubject(Attachment attachment) {
        // Draws nothing unless the subject, its settings and its source config all exist, because
        // the page type below is read through that chain.
        if (attachment == null || attachment.getAtt_subject() == null || attachment.getAtt_subject().getSettings() == null
                || attachment.getAtt_subject().getSettings().getSourceConfig() == null) {
            return;
        }
        AttSubject tempAttSubject = attachment.getAtt_subject();
        // Page type 0 shows the subject itself with its description; any other value shows the
        // chapter and names its source in a coloured "来自-" line.
        if (tempAttSubject.getSettings().getSourceConfig().getPageType() == 0) {
            String logo = tempAttSubject.getChapterLogo();
            showAttachmentInfo(tempAttSubject.getSubjectTitle(), tempAttSubject.getChapterDescription(), null, -1,
                    logo, tempAttSubject.getSubjectLink(), attachment.getAttachmentType());
        } else {
            String title = tempAttSubject.getChapterTitle();
            String logo = tempAttSubject.getChapterLogo();
            String textFrom;
            String category;
            // A blank subject title falls back to a fixed bracketed label; otherwise the title is
            // wrapped in book-title marks, so a title X gives "来自-《X》".
            if (StringUtils3.isBlank(tempAttSubject.getSubjectTitle())) {
                category = "[期刊]";
            } else {
                category = "《" + tempAttSubject.getSubjectTitle() + "》";
            }
            textFrom = "来自-" + category;
            SpannableString textSpannable = new SpannableString(textFrom);
            // "来自-" is three characters, so indices 0 to 3 take the first colour and the rest
            // takes the second.
            textSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3, textFrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The styled span built above is handed to the view.
            showAttachmentInfo(title, null, textSpannable, -1,
                    logo, tempAttSubject.getChapterLink(), attachment.getAttachmentType());
        }
    }

    /**
     * 专题、期刊、报纸、网络阅读
     */
    private void showSubjectInfo(Attachment attachment) {
        if (attachment == null || attachment.getAtt_subject() == null) {
            return;
        }

        AttSubject attSubject = attachment.getAtt_subject();
        // Category 0 shows the subject with its own logo and description; any other category shows
        // the chapter together with a source line.
        if (attSubject.getCategory() == 0) {
            String logo = attSubject.getSubjectLogo();
            showAttachmentInfo(attSubject.getSubjectTitle(), attSubject.getSubjectDescription(), null, -1,
                    logo, attSubject.getSubjectLink(), attachment.getAttachmentType());
        } else {
            String title = attSubject.getChapterTitle();
            String logo = attSubject.getChapterLogo();
            // A non-blank subject title wins; otherwise the label is chosen from the attachment
            // type, and an unmatched type leaves just "来自-".
            String textFrom = "来自-" + (!StringUtils3.isBlank(attSubject.getSubjectTitle())
                    ? "《" + attSubject.getSubjectTitle() + "》"
                    : attachment.getAttachmentType() == 3 ? "[专题]"
                    : attachment.getAttachmentType() == 6 ? "[期刊]"
                    : attachment.getAttachmentType() == 4 ? "[报纸]"
                    : attachment.getAttachmentType() == 5 ? "[网络阅读]" : "");
            SpannableString textSpannable = new SpannableString(textFrom);
            textSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3, textFrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            showAttachmentInfo(title, null, textSpannable, -1,
                    logo, attSubject.getChapterLink(), attachment.getAttachmentType());
        }
    }

    /**
     * 帖子展示
     */
    private void showTopic(Attachment attachment) {
        if (attachment == null || attachment.getAtt_topic() == null) {
            return;
        }
        AttTopic attTopic = attachment.getAtt_topic();
        String shareUrl = attTopic.getShareUrl();
        String topicheaderTitle;
        String title = attTopic.getTitle();
        String content = attTopic.getContent();
        // Header fallback order is title, then content, then "图片" when images exist; with no text
        // and no images the empty title is passed on, which hides titleView.
        if (!StringUtils3.isEmpty(title)) {
            topicheaderTitle = attTopic.getTitle();
        } else if (!StringUtils3.isEmpty(content)) {
            topicheaderTitle = attTopic.getContent();
        } else {
            if (attTopic.getImages() == null || attTopic.getImages().isEmpty()) {
                topicheaderTitle = title;
            } else {
                topicheaderTitle = "图片";
            }
        }

        // The source line names the group that the topic belongs to, read through getAtt_group().
        String topicFrom = "来自-" + attTopic.getAtt_group().getName();

        SpannableString textSpannable = new SpannableString(topicFrom);
        textSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 3, topicFrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String logo = null;
        // Only the first image is used as the logo, rewritten by buildThumbnailUrl into a sized
        // thumbnail URL; with no images the logo stays null and showAttachmentInfo falls back to
        // the default icon.
        if (attTopic.getImages() != null && !attTopic.getImages().isEmpty()) {
            logo = attTopic.getImages().get(0);
            logo = buildThumbnailUrl(logo);
        }
        // The coloured span built above is passed to the view.
        showAttachmentInfo(topicheaderTitle, null, textSpannable, -1,
                logo, shareUrl, attachment.getAttachmentType());
    }

    /**
     * 展示笔记相关信息，Attachment类型是Note
     */
    private void showNote(Attachment attachment) {
        if (attachment == null || attachment.getAtt_note() == null) {
            return;
        }
        AttNote attNote = attachment.getAtt_note();
        String shareUrl = attNote.getShareUrl();
        String noteheaderTitle;
        String title = attNote.getTitle();
        String content = attNote.getContentTxt();
        // Same fallback as showTopic: title, then content text, then "图片" when images exist;
        // otherwise null hides titleView.
        if (!StringUtils3.isEmpty(title)) {
            noteheaderTitle = attNote.getTitle();
        } else if (!StringUtils3.isEmpty(content)) {
            noteheaderTitle = attNote.getContentTxt();
        } else {
            if (attNote.getImages() != null && !attNote.getImages().isEmpty()) {
                if (StringUtils3.isBlank(attNote.getTitle()) && StringUtils3.isBlank(attNote.getContentTxt())) {
                    noteheaderTitle = "图片";
                } else {
                    noteheaderTitle = null;
                }
            } else {
                noteheaderTitle = null;
            }
        }
        String creatorName = attNote.getCreatorName();
        // The creator name sits between the two-character prefix "来自" and the suffix. A name "abc"
        // gives "来自abc的笔记", whose second span covers indices 2 to 5, on top of the first span that
        // colours the whole string.
        String noteFrom = "来自" + creatorName + "的笔记";
        SpannableString textSpannable = new SpannableString(noteFrom);
        textSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, noteFrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 2, creatorName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String logo = null;
        if (attNote.getImages() != null && !attNote.getImages().isEmpty()) {
            logo = attNote.getImages().get(0);
            logo = buildThumbnailUrl(logo);
        }
        showAttachmentInfo(noteheaderTitle, null, textSpannable, -1, logo, shareUrl, attachment.getAttachmentType());
    }

    /**
     * 展示班级二维码
     */
    private void showClassQRCode(Attachment attachment) {
        if (attachment == null || attachment.getAtt_class_qrcode_info() == null) {
            return;
        }
        AttClassQRCodeInfo qrCodeInfo = attachment.getAtt_class_qrcode_info();
        // Course name becomes the title, teacher the subtitle, and the course logo is loaded by
        // URL.
        showAttachmentInfo(qrCodeInfo.getCourseName(), qrCodeInfo.getCourseTeacher(), null, -1,
                qrCodeInfo.getCourseLogo(), qrCodeInfo.getUrl(), attachment.getAttachmentType());
    }

    /**
     * 展示云盘
     */
    private void showDalneTiaFile(Attachment attachment) {
        if (attachment == null || attachment.getAtt_dalnetia() == null) {
            return;
        }
        AttDalneTiaFile attDalneTiaFile = attachment.getAtt_dalnetia();
        // The icon is a drawable chosen by DalneTiaUtils, so showAttachmentInfo sets it directly
        // instead of loading a URL.
        int logo = DalneTiaUtils.getAttachmentIconRes(this, attDalneTiaFile);
        String contextText = null;
        // The size is stored as a string; it is parsed as a double and formatted only when
        // non-blank, otherwise the subtitle is omitted.
        if (!StringUtils3.isBlank(attDalneTiaFile.getSize())) {
            contextText = FileSizeFormatter.formatSize(Double.parseDouble(attDalneTiaFile.getSize()));
        }
        // The QR payload is the URL that AttachmentFactory builds for this file.
        showAttachmentInfo(attDalneTiaFile.getName(), contextText, null, logo,
                null, AttachmentFactory.dalneTiaUrl(attDalneTiaFile), attachment.getAttachmentType());
    }

    /**
     * 视频分享展示样式
     */
    private void showVideo(Attachment attachment) {
        if (attachment == null || attachment.getAtt_video() == null) {
            return;
        }
        AttVideo attVideo = attachment.getAtt_video();
        // The subtitle uses this class's own formatFileSize rather than FileSizeFormatter, and the
        // share URL is built from the video's object id.
        String string = formatFileSize(attVideo.getFileLength());
        showAttachmentInfo(attVideo.getFileTitle(), string, null, -1,
                attVideo.getCoverUrl(),
                String.format("https://videoshare.example/share/%s/playVideo?version=1", attVideo.getObjectId2()),
                attachment.getAttachmentType());
    }

    /**
     * 格式化视频数据，计算公式（千字节KB=1024byte，兆字节MB= 1024KB）
     */
    public String formatFileSize(long fileS) {
        String fileSizeString;
        // Integer arithmetic truncates to one decimal: 1,572,864 bytes gives 1536 KB, then 1 MB
        // with remainder 524,288, and 524288*10/1048576 = 5, so the result is "1.5MB".
        long fileSize_kb = fileS / 1024;//KB
        long fileSize_mb;
        if (fileSize_kb > 0) {
            fileSize_mb = fileS / (1024 * 1024);
            if (fileSize_mb > 0) {
                fileSizeString = fileSize_mb + "." + (fileS % (1024 * 1024) * 10 / (1024 * 1024)) + "MB";
            } else {
                // The same rule applies at the KB level: 1536 bytes gives 1 KB, and 512*10/1024 =
                // 5, so the result is "1.5KB".
                fileSizeString = fileSize_kb + "." + (fileS % 1024 * 10 / 1024) + "KB";
            }

        } else {
            // Below 1024 bytes, and for 0 or negative sizes, the raw byte count is printed, so 500
            // gives "500B".
            fileSizeString = fileS + "B";
        }
        return fileSizeString;
    }

    /**
     * H5分享页面
     */
    private void showWebPage(Attachment attachment) {
        if (attachment == null || attachment.getAtt_web() == null) {
            return;
        }
        AttWebPage attWebPage = attachment.getAtt_web();
        // Title, summary and logo come straight from the web payload, and the page URL is the QR
        // content.
        showAttachmentInfo(attWebPage.getTitle(), attWebPage.getContent(), null, -1,
                attWebPage.getLogo(), attWebPage.getUrl(), attachment.getAttachmentType());
    }

    /**
     * 添加事件监听
     */
    private void initListener() {
        // One handler class serves all three buttons and switches on the clicked view id.
        leftButtonView.setOnClickListener(new ClickHandler());
        rightButton.setOnClickListener(new ClickHandler());
        saveButtonView.setOnClickListener(new ClickHandler());
    }

    /**
     * 生成缩略图路径
     */
    private String buildThumbnailUrl(String thumbnailUrl) {
        // The target width is 68dp in pixels, and the height starts equal to it, giving a square
        // thumbnail unless the URL carries both rw and rh.
        int w = DisplayUtils.dp2px(this, 68.0F);
        int h = w;
        if (!StringUtils3.isBlank(thumbnailUrl)) {
            int rw = 0, rh = 0;
            // A malformed rw or rh is caught and logged; any value already parsed stays, and the
            // check below needs both to be non-zero.
            try {
                String query = HttpHelper.getQueryParam(thumbnailUrl, "rw");
                if (!StringUtils3.isBlank(query)) {
                    rw = Integer.parseInt(query);
                }
                query = HttpHelper.getQueryParam(thumbnailUrl, "rh");
                if (!StringUtils3.isBlank(query)) {
                    rh = Integer.parseInt(query);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The height keeps the source aspect ratio, with integer division before rounding:
            // rw=400, rh=300 and w=204 give 300*204/400 = 153.
            if (rw != 0 && rh != 0) h = Math.round(rh * w / rw);
            // Blank URLs skip the resizing and are returned unchanged.
            thumbnailUrl = ImageUrls.toSizedUrlWithMode(thumbnailUrl, w, h, 1);
        }
        return thumbnailUrl;
    }

    /**
     * 解析出传递的参数
     */
    private boolean parseIntentParams() {
        forwardParams = getIntent().getParcelableExtra(FORWARD_SOURCE_KEY);
        // The QR image path is fixed once here, with the current time as the file name, so every
        // later save or forward in this activity writes to the same file.
        qrCodeFilePath = AppConstants.baseDir + File.separator + "images"+ File.separator +"qrcode"+File.separator + generateFileName();
        // Without ForwardParams there is nothing to show, so onCreate finishes.
        if (forwardParams == null) {
            return false;
        }
        // Picture mode is checked up front because showPicture reads the first picture without any
        // checks of its own.
        if (forwardParams.getForwardMode() == 2) {
            if (forwardParams.getSourceData() == null
                    || forwardParams.getSourceData().getPictureInfoList() == null
                    || forwardParams.getSourceData().getPictureInfoList().isEmpty()
                    || forwardParams.getSourceData().getPictureInfoList().get(0) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up every view in activity_froward_qrcode; it must run after setContentView and before
     * anything touches these fields.
     */
    private void bindViews() {
        qrLogoView = findViewById(R.id.ivLogo);
        topTitleView = findViewById(R.id.tvTopTitle);
        contentView = findViewById(R.id.tvContent);
        titleView = findViewById(R.id.tvTitle);
        qrCodeView = findViewById(R.id.ivQRCode);
        saveButtonView = findViewById(R.id.tvSave);
        leftButtonView = findViewById(R.id.btnLeft);
        rightButton = findViewById(R.id.btnRight);
        qrContainerView = findViewById(R.id.rlContiner);
        chatAvatarView = findViewById(R.id.chatLogo);
        groupAvatarView = findViewById(R.id.groupLogo);
    }


    /**
     * 视图加载
     */
    private void showAttachmentInfo(String title, String text, SpannableString textSpannable, int optimLogo, String imgUrl, String qrUrl, int attachType) {
        // An empty title hides titleView rather than showing a blank line.
        if (StringUtils3.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        // Plain text takes precedence over the span when both are given; with neither, the content
        // line is hidden.
        if ((!StringUtils3.isEmpty(text) || textSpannable != null)) {
            if (!StringUtils3.isEmpty(text)) {
                contentView.setText(text);
                contentView.setVisibility(View.VISIBLE);
            } else if (textSpannable != null) {
                contentView.setText(textSpannable);
                contentView.setVisibility(View.VISIBLE);
            }
        } else {
            contentView.setVisibility(View.GONE);
        }

        // Resets the logo area to the single-image form, undoing any avatar view that a group path
        // may have shown.
        qrLogoView.setVisibility(View.VISIBLE);
        groupAvatarView.setVisibility(View.GONE);
        chatAvatarView.setVisibility(View.GONE);
        // A drawable id other than -1 beats an image URL. A URL is loaded with the app tag icon as
        // placeholder, and with neither the app tag icon is set directly.
        if (!StringUtils3.isEmpty(imgUrl) || optimLogo != -1) {
            if (optimLogo != -1)
                qrLogoView.setImageResource(optimLogo);
            else
                ImageLoader2.loadImage(this, imgUrl, qrLogoView, R.drawable.icon_att_app_tag);
        } else {
            qrLogoView.setImageResource(R.drawable.icon_att_app_tag);
        }
        loadQRCode(qrUrl, attachType);
    }

    /**
     * Loading二维码
     *
     * @param qrUrl 链接
     * @param attachType 附件类型
     */
    private void loadQRCode(String qrUrl, int attachType) {
        // An empty URL produces a toast and no QR bitmap, so qrCodeView keeps whatever it showed
        // before.
        if (StringUtils3.isEmpty(qrUrl)) {
            ToastUtils2.showMessage(this, "没有找到二维码生成源!");
        } else {
            // ForwardHeader.appendAppId rewrites the URL using the attachment type before the URL
            // is encoded.
            qrUrl = ForwardHeader.appendAppId(qrUrl, attachType);
            loadQRCodeBitmap(qrUrl);
        }
    }

    /**
     * 生产二维码图片
     */
    private void loadQRCodeBitmap(String qrUrl) {
        // Encoding runs on the RxJava io scheduler, and the bitmap is delivered on the Android
        // main thread, where the ImageView may be updated.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                if (StringUtils3.isEmpty(qrUrl)) {
                    emitter.onNext(null);
                    emitter.onComplete();
                    return;
                }
                // QrUtils.createQrBitmap builds the bitmap at QR_CODE_SIZE; an exception thrown
                // there goes to the error consumer below.
                emitter.onNext(QrUtils.createQrBitmap(qrUrl, QR_CODE_SIZE));
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                if (bitmap != null && bitmap != null) {
                    qrCodeView.setImageBitmap(bitmap);
                }
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Encoding errors are only logged, and the screen stays as it is.
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 根据附件类型展示
     */
    private void dispatchAttachment() {
        // Only the first attachment is shown; a null entry leaves the card empty.
        Attachment attachment = forwardParams.getAttachmentList().get(0);
        if (attachment == null) {
            return;
        }
        int attachmentType = attachment.getAttachmentType();
        // Each listed type goes to its own show method. Types 3, 4 and 5 share showSubjectInfo,
        // type 6 goes to showSubject, and any unlisted type shows nothing.
        if (attachmentType == 1) {
            showTopic(attachment);
        } else if (attachmentType == 2) {
            showNote(attachment);
        } else if(attachmentType == 3 ||
                attachmentType == 4 ||
                attachmentType == 5) {
            showSubjectInfo(attachment);
        } else if(attachmentType == 25) {
            showWebPage(attachment);
        } else if(attachmentType == 29) {
            showVideo(attachment);
        } else if(attachmentType == 18) {
            showDalneTiaFile(attachment);
        } else if(attachmentType == 44) {
            showClassQRCode(attachment);
        } else if(attachmentType == 8) {
            showNotice(attachment);
        } else if(attachmentType == 41) {
            showMicroCourse(attachment);
        } else if(attachmentType == 17) {
            showCourse(attachment);
        } else if(attachmentType == 6) {
            showSubject(attachment);
        } else if(attachmentType == 23) {
            showChatGroup(attachment);
        } else if(attachmentType == 7) {
            showGroupAttachment(attachment);
        } else if(attachmentType == 15) {
            showChatCourse(attachment);
        }
    }

    /**
     * 群组分享
     */
    private void showGroupAttachment(Attachment attachment) {
        if (attachment == null || attachment.getAtt_group() == null) {
            return;
        }
        AttGroupInfo attGroup = attachment.getAtt_group();
        String name = attGroup.getGroupName();
        List<String> logo = attGroup.getGroupLogo();
        String qrData = attGroup.getShareUrl();

        if (StringUtils3.isEmpty(name)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(name);
            titleView.setVisibility(View.VISIBLE);
        }

        // Groups use GroupAvatar, so both other logo views are hidden; this path bypasses
        // showAttachmentInfo.
        qrLogoView.setVisibility(View.GONE);
        groupAvatarView.setVisibility(View.VISIBLE);
        chatAvatarView.setVisibility(View.GONE);

        // A null logo list shows the default group head; otherwise the list is loaded and avatar
        // style 4 is applied.
        if (logo == null) {
            groupAvatarView.setImageResource(R.drawable.ic_group_head_item);
        } else {
            groupAvatarView.setImage(logo);
            groupAvatarView.setAvatarStyle(4);
        }

        // Groups get no subtitle, and the stored share URL is the QR payload.
        contentView.setVisibility(View.GONE);
        loadQRCode(qrData,attachment.getAttachmentType());
    }

    /**
     * Shows a live-course card whose icon reflects the live status and whose title falls back to
     * the R.string.live text when blank; the QR payload is AttachmentFactory's live share URL.
     */
    private void showChatCourse(Attachment attachment) {
        if (attachment == null || attachment.getAtt_chat_course() == null) {
            return;
        }
        AttChatCourse attChatCourse = attachment.getAtt_chat_course();
        // The status may come back null; getLiveStatusIcon turns that case into the default icon.
        LiveStatus liveStatus = attChatCourse.getLiveStatus(LiveStatus.class);
        String content = attChatCourse.getSubTitle();
        int icon = getLiveStatusIcon(liveStatus);
        String title = StringUtils3.isBlank(attChatCourse.getTitle()) ? getString(R.string.live) :attChatCourse.getTitle() ;
        showAttachmentInfo(title, content, null, icon, null, AttachmentFactory.liveShareUrl(attachment), attachment.getAttachmentType());
    }

    /**
     * 获取直播状态图标
     *
     * @param status 直播的状态
     */
    public int getLiveStatusIcon(LiveStatus status) {
        // A null status is replaced by one with status -1, which falls through to the default
        // not-started icon.
        if(status == null){
            status = new LiveStatus();
            status.setLivestatus(-1);
        }
        int resId;
        switch (status.getLivestatus()) {
            case 1:
                resId = R.drawable.icon_live_steaming;
                break;
            case 3:
                resId = R.drawable.icon_live_end;
                break;
            case 4:
                // For status 4 the review flag decides: 0 gives the ended icon, and any other
                // value gives the not-started icon.
                if (status.getIfreview() == 0) {
                    //没开放回看
                    resId = R.drawable.icon_live_end;
                } else {
                    resId = R.drawable.icon_live_not_start;
                }
                break;
            default:
                resId = R.drawable.icon_live_not_start;
        }
        return resId;
    }

    /**
     * 文件名
     */
    private String generateFileName() {
        // Current time in milliseconds plus ".jpg"; parseIntentParams calls it once, when it sets
        // qrCodeFilePath.
        return System.currentTimeMillis() + ".jpg";
    }

    /**
     * 添加图片到画廊
     * @param filePath 图片文件路径
     */
    private void saveImageToGallery(String filePath) {

        // The QR file is copied into the app storage directory under a fresh timestamp name, so
        // each save adds a separate gallery image while the working file at qrCodeFilePath is
        // overwritten each time.
        File dirFile = AppStorage.getInstance().getDirectory("chaoxingmobile_images");
        File picFile = new File(dirFile, System.currentTimeMillis() + ".jpg");

        //将图片文件从缓存中拷贝出来
        ImageLoader2.copyFile(new File(filePath), picFile);

        // Save the file path and other image metadata
        ContentValues values = new ContentValues();
        // The MediaStore row points at the copied file through the DATA column, with the current
        // time as DATE_TAKEN.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, picFile.getAbsolutePath());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Confirms to the user once the insert call returns.
        ToastUtils2.showToast(this, "保存图片成功");
    }

    /**
     * 截屏二维码图片
     */
    private Bitmap captureViewBitmap(View view) {
        //打开截图缓存
        view.setDrawingCacheEnabled(true);
        // Builds a high-quality drawing cache from what the view currently shows. This touches the
        // view, so it has to run on the main thread, which is why saveQRCodeBitmap calls it before
        // submitting background work.
        view.buildDrawingCache(true);
        //获取截图
        Bitmap cacheBitmap = view.getDrawingCache();
        Bitmap bitmap = null;
        // A null cache, such as for a view of zero size, yields null, and saveQRCodeBitmap then
        // reports false.
        if (cacheBitmap != null) {
            //复制获取的截图，防止被回收
            bitmap = Bitmap.createBitmap(cacheBitmap);
            //关闭截图缓存，避免出现从缓存读取的问题
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    /**
     * 启动转发页面
     *
     * @param mode 转发模式
     * @param sourceData 原始数据
     * @param attachmentList 附件列表
     */
    public void startForwardActivity(int mode, SourceData sourceData, ArrayList<Attachment> attachmentList) {
        // Opened with REQUEST_CODE_FORWARD so that a successful forward reaches onActivityResult
        // and closes this page as well.
        Intent intent = new Intent(this, ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sourceData);
        bundle.putInt("forwardMode", mode);
        bundle.putParcelableArrayList("attachments", attachmentList);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_FORWARD);
    }

    private void finishWithResult() {
        // Passes RESULT_OK back to whoever opened this screen through start().
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 截取二维码视图并保存到本地
     */
    private void saveQRCodeBitmap(TaskCallback<Boolean> callback) {
        // The snapshot is taken on the calling main thread because it reads view drawing state;
        // only the JPEG write runs in the background task.
        final Bitmap bitmap = captureViewBitmap(qrContainerView);
        TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                // A failed snapshot reports false, so neither caller's success branch acts.
                if (bitmap == null) return false;
                // Writes a quality-100 JPEG to qrCodeFilePath; the boolean result reaches callback
                // through observe, which is given this activity.
                return ImageLoader2.saveBitmap(bitmap, qrCodeFilePath, Bitmap.CompressFormat.JPEG, 100);
            }
        }).observe(this, callback);
    }

    /**
     * 分享二维码图片
     */
    private void shareQRCode() {
        // Forwarding shares the rendered card as a picture rather than the original attachment.
        saveQRCodeBitmap(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean data) {
                // The forward screen is opened only when saving succeeded.
                if (Boolean.TRUE.equals(data)) {
                    forwardPicture(qrCodeFilePath);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * 跳转到转发页面转发图片
     */
    private void forwardPicture(String filePath) {
        // Wraps the saved file as a single picture with needForward 0 and opens ForwardActivity in
        // mode 2 with no attachment list, the same mode this screen treats as a picture forward.
        List<ForwardPictureInfo> infoList = new ArrayList<>();
        ForwardPictureInfo info = new ForwardPictureInfo();
        info.setLocalPath(filePath);
        info.setNeedForward(0);
        infoList.add(info);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(infoList);
        startForwardActivity(2, sourceData, null);
    }

    /**
     * 保存本地图片
     */
    private void saveQRCode() {
        // Saving writes the snapshot first and copies it into the gallery only when that write
        // succeeded.
        saveQRCodeBitmap(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean data) {
                // The gallery entry is added only when saving succeeded.
                if (Boolean.TRUE.equals(data)) {
                    saveImageToGallery(qrCodeFilePath);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ids not listed are ignored. The back button uses onBackPressed, which sets no
            // result, so the caller gets the default cancelled result.
            switch (v.getId()) {
                case R.id.btnLeft://返回
                    onBackPressed();
                    break;
                case R.id.btnRight://转发
                    shareQRCode();
                    break;
                case R.id.tvSave://保存
                    saveQRCode();
                    break;
            }
        }
    }

}
