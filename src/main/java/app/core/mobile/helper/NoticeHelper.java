package app.core.mobile.helper;

/**
 * The notice editor's helper handle (CreateNoticeActivity2.noticeHelper); the editor calls no
 * member of it.
 */
public class NoticeHelper {
}
