/*
 * Static helpers that build full request addresses with String.format. All but getTeachUnitUrl
 * append a path to ServerUrls.mooc1ApiUrl. Values are inserted as given, with no URL encoding, and
 * a null argument appears as the text null.
 */
package app.course.api;

import app.misavio.ServerUrls;

public final class ApiUrls {
    public static String getChatWindowUrl() {
            return ServerUrls.mooc1ApiUrl + "ai-ans/chat/get-chat-window";
    }

    public static String getCertificateDownloadUrl(String courseId, String clazzId, String label) {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/data/api/certificate-download?courseId=%s&clazzId=%s", courseId, clazzId);
    }

    public static String getKnowledgeUrl(String courseId, String clazzId, String label) {
        // Arguments fill the placeholders in order, so clazzId is sent as unitid and label as cpi.
        return String.format(ServerUrls.mooc1ApiUrl + "knowledge/unit/listknowledge?view=json&courseid=%s&unitid=%s&cpi=%s", courseId, clazzId, label);
    }

    public static String getPhoneDataUrl(String courseId, String classId, String ut) {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/data?courseId=%s&classId=%s&ut=%s", courseId, classId, ut);
    }

    public static String getSelfScoreUrl(String classId, String courseId, String label) {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/moocanalysis/selfscoredetail?classId=%s&courseId=%s&cpi=%s", classId, courseId, label);
    }

    public static String getAgreementUrl(String courseId, String clazzId, String label) {
        // label is sent as the personid value.
        return String.format(ServerUrls.mooc1ApiUrl + "mycourse/to-agreement?courseid=%s&clazzid=%s&personid=%s", courseId, clazzId, label);
    }

    public static String getTeachUnitUrl(String value) {
        // Uses a fixed host instead of ServerUrls.mooc1ApiUrl, so it does not follow a change of
        // that base.
        return String.format("http://v0.platform.example/teaching/teachUnitIndex?courseId=%s", value);
    }
}
