/*
 * Callback contract with a prepare hook and a finish hook; implementers supply both.
 */
package app.core;

public interface LifecycleCallbacks {
    void onFinish();

    void onPrepare();
}
