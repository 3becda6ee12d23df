/* Stand-in for the RongKe cloud meeting SDK (com.calvodor sdkbase / multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.sdkbase;

/** Outcome of a request: resultCode 0 = ok (else the server's "code", or 1 when it could not be reached) and the answer's JSON. */
public class Result {
    private final int resultCode;
    private final String jsonResult;

    public Result(int resultCode, String jsonResult) {
        this.resultCode = resultCode;
        this.jsonResult = jsonResult;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getJsonResult() {
        return jsonResult;
    }
}
