/*
 * Steps through a fixed array of SharingTask hints. index starts at -1 and run advances it before
 * use, so the first call draws task 0. Each later hint is started from the close callback of the
 * one before. The single done listener hears true once the array is used up, or false as soon as a
 * hint closes unfinished.
 */
package app.core;

/**
 * One entry of a HintQueue: hints that are drawn one after another, each when the one before
 * has closed.
 */
public final class QueueEvent {
    final long id;
    private final SharingTask[] tasks;
    private int index = -1;
    private boolean running;

    public QueueEvent(long id, SharingTask[] tasks) {
        this.id = id;
        this.tasks = tasks;
    }

    public boolean isRunning() {
        return running;
    }

    /** Draws the next hint; done hears when the last one has closed. */
    void run(final HintQueue.CloseListener done) {
        running = true;
        index++;
        if (index >= tasks.length) {
            running = false;
            // Also reached at once for an empty array, so done is told true without anything being
            // drawn.
            done.complete(true);
            return;
        }
        tasks[index].draw(new HintQueue.CloseListener() {
            @Override
            public void complete(boolean finished) {
                if (finished) {
                    // Recursing through run advances index to the next task.
                    run(done);
                } else {
                    running = false;
                    done.complete(false);
                }
            }
        });
    }

    /** Takes the hint on screen away. */
    void release() {
        // The index check skips release once run has stepped past the last task.
        if (running && index < tasks.length) {
            tasks[index].release();
        }
        running = false;
    }
}
