/*
 * Callback pair for a dialog's confirm and cancel outcomes.
 */
package app.startup;

public interface DialogCallback {

    void onConfirm();

    void onCancel();
}
