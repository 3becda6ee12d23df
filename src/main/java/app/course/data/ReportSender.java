/*
 * Sends a one-way statistics report when a user opens one of three course tabs. A tab label is
 * mapped to a fixed key and signed with an MD5 over the request fields plus a salt. The request is
 * enqueued asynchronously with empty callbacks. A shared instance is created lazily via
 * getInstance, and the work inside report runs through SafeRunner.
 */
package app.course.data;

import app.network.ApiClients;
import app.util2.CommonUtils2;
import app.util2.Md5Utils;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import course.api.CourseApi;

import java.net.URLEncoder;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportSender {

    /**
     * Each label is paired with the key of the same meaning below. report matches the tab argument
     * against these labels exactly.
     */
    public static final String moreLabel = "更多";
    public static final String taskLabel = "任务";

    public static final String taskKey = "task";
    public static final String moreKey = "more";
    public static final String chaptersLabel = "章节";

    public static final String chaptersKey = "chapters";

    public static ReportSender instance;

    /**
     * Double-checked lazy creation: the lock is taken only while instance is still null.
     */
    public static ReportSender getInstance() {
        if (instance == null) {
            synchronized (ReportSender.class) {
                if (instance == null) {
                    instance = new ReportSender();
                }
            }
        }

        return instance;
    }

    public void report(String courseId, String tab, String clazzId, String role, String puid) {
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {

                String label = "";
                String key = "";
                // Objects.equals makes a null tab fall through to no match instead of throwing.
                if (Objects.equals(taskLabel, tab)) {
                    label = taskLabel;
                    key = taskKey;
                } else if (Objects.equals(chaptersLabel, tab)) {
                    label = chaptersLabel;
                    key = chaptersKey;
                } else if (Objects.equals(moreLabel, tab)) {
                    label = moreLabel;
                    key = moreKey;
                }

                // A tab matching none of the three labels leaves label empty, so no request is
                // sent.
                if (CommonUtils2.isEmpty(label)) {
                    return;
                }

                // The encoded label is used only inside the signature; the request itself carries
                // the plain label.
                String labelEncoded = URLEncoder.encode(label, "utf-8");

                String sign = buildSignature(courseId, key, labelEncoded, puid, role, clazzId);

                ApiClients.createRequest("http://stats.example/")
                        .create(CourseApi.class)
                        .getCourseTab(courseId, key, label, sign, puid, role, clazzId)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                            }
                        });
            }
        });
    }

    /**
     * The tapName parameter receives the tab key, not the label. Java string concatenation turns a
     * null argument into the text "null", so a null role still produces a signature.
     */
    private String buildSignature(String courseId, String tapName, String tapNameEncoded, String puid, String role, String clazzId) {
        String salt = "SIGN_SALT_PLACEHOLDER";
        // Fields are concatenated with no separators in the order role, clazzId, encoded label,
        // puid, key, courseId, salt; the server must build the same string.
        String origStr = role + clazzId + tapNameEncoded + puid + tapName + courseId + salt;

        // The MD5 hex digest is upper-cased before it is sent.
        return Md5Utils.md5(origStr).toUpperCase();
    }

}
