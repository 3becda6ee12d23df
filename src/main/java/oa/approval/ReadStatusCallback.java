package oa.approval;

/**
 * Told whether marking an approval reminder read worked.
 */
public interface ReadStatusCallback {
    void onSuccess();

    void onError(String error);
}
