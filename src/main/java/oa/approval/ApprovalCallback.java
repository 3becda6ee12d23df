/*
 * Receives the outcome of an approval fetch: the parsed record or an error message.
 */
package oa.approval;

import com.elnoren.mobile.mobileoa.approval.ApprovalInfo;

public interface ApprovalCallback {
    void onSuccess(ApprovalInfo info);
    void onError(String msg);
}
