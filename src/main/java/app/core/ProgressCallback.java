/*
 * Receives progress updates as a float and a call when the work finishes.
 */
package app.core;

public interface ProgressCallback {
    void onProgress(float progress);

    void onFinish();
}
