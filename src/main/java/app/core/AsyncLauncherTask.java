/*
 * Loads the frame registry off the main thread. Back on the main thread, it keeps the tasks whose
 * shouldRender accepts the registry and posts them as one QueueEvent under id.
 */
package app.core;

import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads in the background which hints were shown already, then queues, under id, those of the
 * tasks that are to be shown, on the activity's event queue.
 */
public final class AsyncLauncherTask extends AsyncTask<Void, Void, LongSparseArray<Frame>> {
    private final long id;
    private final SharingTask[] tasks;
    private final BaseSharingActivity activity;

    public AsyncLauncherTask(long id, SharingTask[] tasks, BaseSharingActivity activity) {
        this.id = id;
        this.tasks = tasks;
        this.activity = activity;
    }

    @Override
    protected LongSparseArray<Frame> doInBackground(Void... params) {
        return LaunchTask.loadFrames(activity.getActivity());
    }

    @Override
    protected void onPostExecute(LongSparseArray<Frame> registry) {
        List<SharingTask> shown = new ArrayList<>();
        for (SharingTask task : tasks) {
            if (task.shouldRender(registry)) {
                shown.add(task);
            }
        }
        // When no task is to be shown, nothing is queued, so an empty event never reaches the
        // queue. Kept tasks stay in their given order.
        if (!shown.isEmpty()) {
            activity.getEventQueue().add(new QueueEvent(id, shown.toArray(new SharingTask[0])));
        }
    }
}
