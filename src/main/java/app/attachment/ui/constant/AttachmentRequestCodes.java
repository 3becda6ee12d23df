/*
 * Request codes for the attachment screens; each value is distinct so results from capture, file
 * pick, preview and voice selection can be told apart.
 */
package app.attachment.ui.constant;

public class AttachmentRequestCodes {
    // 拍摄
    public static final int REQUEST_CODE_CAPTURE = 0x22;

    // 选择文件
    public static final int REQUEST_CODE_PICK_FILE = 0x2;

    // 预览
    public static final int REQUEST_CODE_PREVIEW = 0x11;

    // 选择音频
    public static final int REQUEST_CODE_SELECT_VOICE = 0x25;
}
