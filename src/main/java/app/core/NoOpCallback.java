/*
 * Implements RequestCallbacks with every event method left empty, so a subclass overrides only the
 * events it handles.
 */
package app.core;

/**
 * 所有回调方法均为空实现
 */
public class NoOpCallback implements RequestCallbacks {
    @Override
    public void onCancel() {
    }

    @Override
    public void onPrefetch() {
    }

    @Override
    public void onIntermediate() {
    }

    @Override
    public void onPriority() {
    }
}
