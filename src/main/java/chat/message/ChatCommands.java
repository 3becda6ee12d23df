/*
 * Holds the string identifiers that chat code compares against to recognise commands and message
 * attributes. Most values carry a "CMD_" prefix. ATTACHMENT, ATT_CHAT_CALL, SILENT_TALK,
 * RED_PACKET_RECEIVE and CHAT_MESSAGE_TIP are camelCase keys, and REVOKE_FLAG is upper case with
 * no prefix. Only the value matters for matching, so renaming a constant is harmless but editing a
 * value changes what gets recognised.
 */
package chat.message;

public class ChatCommands {
    public final static String CMD_EXAM_SCREEN_CAPTURE = "CMD_EXAM_SCREEN_CAPTURE"; //验证屏幕录制
    public final static String CMD_MESSAGE_HINT = "CMD_MESSAGE_HINT";//消息提醒
    /**
     * Shares its comment with CMD_MESSAGE_HINT but has a different value, so the two never match
     * each other.
     */
    public final static String CHAT_MESSAGE_TIP = "chatMessageTip";//消息提醒
    public final static String ATTACHMENT = "attachment";
    public final static String ATT_CHAT_CALL = "attChatCall";
    public final static String SILENT_TALK = "silentTalk";
    public final static String REVOKE_FLAG = "REVOKE_FLAG";
    public final static String RED_PACKET_RECEIVE = "redPacketReceive";
    /**
     * The constant names here and on the next line drop the CMD_ prefix, but the values keep it.
     */
    public final static String CHAT_CREATE = "CMD_CHAT_CREATE";
    public final static String OPEN_CHAT = "CMD_OPEN_CHAT";
    public final static String ENTER_INTO_COURSE = "CMD_ENTER_INTO_COURSE";//进入课程
    public final static String EXIT_COURSE = "CMD_EXIT_COURSE";//退出课程
    public final static String JOIN_CHAT_GROUP = "CMD_JOIN_CHAT_GROUP";
    public final static String GROUP_CHAT_INVITATION = "CMD_GROUP_CHAT_INVITATION";
    public final static String LOGOUT_USER = "CMD_LOGOUT_USER";
    public static final String GROUP_MSG_READ = "CMD_GROUP_MSG_READ";//已读消息多端同步
    public static final String READ_ACK = "CMD_READ_ACK";//接收端消息阅读后回执
    public static final String CALL_END_REASON_BUSY = "CMD_CALL_END_REASON_BUSY";//通话中断原因:对方忙
    public static final String SCREEN_CAST = "CMD_SCREEN_CAST";//老师共享屏幕
    public static final String STOP_SHARE_TEACHER_SCREEN = "CMD_STOP_SHARE_TEACHER_SCREEN";//老师停止共享屏幕
    public static final String COURSE_CHAT_FEEDBACK = "CMD_COURSE_CHAT_FEEDBACK";
    public final static String CALL_END_REASON_OTHER_APP = "CMD_CALL_END_REASON_OTHER_APP";//通话中断原因:对方在应用中
    public final static String CALL_END_DISCONNECT = "CMD_CALL_END_DISCONNECT";//通话中断原因:网络异常
    public final static String WEB_BROWSER = "CMD_WEB_BROWSER";//新开页面
    public final static String APP_ALERT = "CMD_APP_ALERT";//弹窗
    public final static String GROUP_CHAT_SHOW_READ = "CMD_GROUP_CHAT_SHOW_READ";
    public final static String EXAM_LIVE_STREAMER = "CMD_EXAM_LIVE_STREAMER";
    public final static String EXAM_LIVE_CONTROL = "CMD_EXAM_LIVE_CONTROL";
}
