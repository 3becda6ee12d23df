/*
 * Notified once a requested verification completes; registered with VerificationHelper by
 * VerifyDispatcher and VerifyInterceptor.
 */
package app.verify;

public interface VerifyCallback {
    void onVerified();
}
