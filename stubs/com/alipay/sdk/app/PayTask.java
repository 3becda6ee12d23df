/*
 * Stand-in for the Alipay SDK's PayTask (a billing service). It takes no payment: every order
 * answers "not paid" (resultStatus 4000), so nothing is ever unlocked through it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String STATUS_NOT_PAID = "4000";

    public PayTask(Activity activity) {
    }

    /** Pays the signed order; blocks like the real SDK, and answers unpaid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_NOT_PAID);
        result.put("result", "");
        result.put("memo", "payment is not available");
        return result;
    }
}
