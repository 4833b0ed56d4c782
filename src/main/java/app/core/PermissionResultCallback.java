package app.core;

/**
 * Callback that receives an int result and is then told the operation has finished.
 */
public interface PermissionResultCallback {
    void onResult(int i);

    void onFinished();
}
