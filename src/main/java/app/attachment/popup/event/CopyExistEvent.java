package app.attachment.popup.event;

/**
 * 复制的内容已在剪贴板中（编辑器据此保存草稿）。
 */
public class CopyExistEvent {
}
