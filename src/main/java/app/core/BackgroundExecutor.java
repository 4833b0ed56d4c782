package app.core;

import java.util.concurrent.Executor;

/**
 * Runs a ResourceConfig's work off the main thread.
 */
public interface BackgroundExecutor extends Executor {
}
