package app.study.mobile.notice;

import app.base2.Codes;

/**
 * The notice editor's kinds (its Codes.EXTRA_FROM "noticeType") and its receiver-less mode (the
 * Codes.EXTRA_FROM4 "mode" of the topic discussion editor). The publish and crowdsourcing kinds are
 * passed by no opener in this tree; their values only keep them apart from the Codes kinds.
 */
public final class NoticeTypes {

    /** Topic discussion: no receivers to pick. */
    public static final int MODE_NO_RECEIVER = Codes.CODE_36;
    /** A draft reopened to be sent as a new notice. */
    public static final int TYPE_AS_NEW = Codes.CODE_51;
    public static final int TYPE_PUBLISH = -1;
    public static final int TYPE_CROWDSOURCE_CAMPUS = -2;
    public static final int TYPE_CROWDSOURCE_CANTEEN = -3;
    public static final int TYPE_CROWDSOURCE_PARTNER = -4;

    private NoticeTypes() {
    }
}
