// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate;

/** Error codes of the IM service. */
public class EMError {
    public static final int EM_NO_ERROR = 0;
    public static final int GENERAL_ERROR = 1;
    public static final int INVALID_PARAM = 2;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int USER_NOT_FOUND = 204;
    public static final int CONNECTION_CONFLICT = 206;
    public static final int USER_REMOVED = 207;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int FILE_NOT_FOUND = 400;
    public static final int MESSAGE_INVALID = 500;
    public static final int GROUP_INVALID_ID = 600;
    public static final int GROUP_ALREADY_JOINED = 601;
    public static final int GROUP_NOT_JOINED = 602;
    public static final int GROUP_PERMISSION_DENIED = 603;
    public static final int CALL_INVALID_ID = 800;
    public static final int CALL_BUSY = 801;
    public static final int CALL_REMOTE_OFFLINE = 802;
}
