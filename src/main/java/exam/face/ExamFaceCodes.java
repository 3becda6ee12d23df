/*
 * Constant integer codes: five top-level status codes (1 to 5) and a nested group of face result
 * codes with their own values.
 */
package exam.face;

public interface ExamFaceCodes {

    int CODE_SUCCESS = 1;

    int CODE_FAILURE = 2;

    int CODE_CANCELLED = 3;

    int CODE_PENDING = 4;

    int CODE_TIMEOUT = 5;

    interface FaceResultCode {
        int RESULT_OK = 1;

        int RESULT_ERROR = -1;

        int ERROR_NO_FACE = 10001;

        int ERROR_MULTI_FACE = 10002;

        int ERROR_TIMEOUT = 10003;
    }

}
