package com.calvodor.multiVoice.db;

/**
 * The meeting members table: one row per account with its role and member / audio / video / share states.
 */
public final class MeetingTableSql {
    public static final String TABLE_USERS = "mutlimeeting_users";

    public static final String CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_USERS + " ("
            + "account TEXT PRIMARY KEY, "
            + "role INTEGER DEFAULT 0, "
            + "audio_state INTEGER DEFAULT 0, "
            + "video_state INTEGER DEFAULT 0, "
            + "share_state INTEGER DEFAULT 0)";

    public static final String DROP_USERS_TABLE = "DROP TABLE IF EXISTS " + TABLE_USERS;

    private MeetingTableSql() {
    }
}
