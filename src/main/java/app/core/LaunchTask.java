/*
 * Writes the current time under the given id into a private preferences file off the main thread.
 * loadFrames reads the whole file back as a LongSparseArray of Frame keyed by id.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;

import java.util.Map;

/**
 * Records in the background that the hint or screen with this id was shown now; loadFrames gives
 * all records, the registry SharingTask.shouldRender decides with.
 */
final class LaunchTask extends AsyncTask<Void, Void, Void> {
    private static final String PREFERENCES = "shown_frames";
    private final Context context;
    private final long id;

    LaunchTask(Context context, long id) {
        this.context = context;
        this.id = id;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // commit writes synchronously, which is acceptable because doInBackground runs on a worker
        // thread; the id is stored as its decimal string.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong(String.valueOf(id), System.currentTimeMillis()).commit();
        return null;
    }

    static LongSparseArray<Frame> loadFrames(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        LongSparseArray<Frame> frames = new LongSparseArray<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Every key must be a decimal long and every value a Long, as doInBackground writes
            // them; other entries throw NumberFormatException or ClassCastException.
            long id = Long.parseLong(entry.getKey());
            frames.put(id, new Frame(id, (Long) entry.getValue()));
        }
        return frames;
    }
}
