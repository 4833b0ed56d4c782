/*
 * Reads and writes heart-rate sessions through the app's content provider and converts rows to and
 * from measurement and server upload objects. One instance per process is kept in a static field,
 * bound to the application context, and most methods are synchronized on it. Writes bracket their
 * work with begin, commit and rollback commands sent as query selection arguments to the
 * provider's transaction URI, so any new write path must keep that order and roll back on failure.
 * saveMeasurements merges a server download into local rows, using getTimestamps to choose update
 * over insert and deleteSessions for server-side deletions.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import at.dradatro.server.comm.resources.data.user.BodyMeasurements;
import at.dradatro.server.comm.resources.data.user.MeasureData;
import at.dradatro.server.comm.resources.data.user.MeasureGroup;
import at.dradatro.server.pojo.local.GpsCoordinate;

import com.dradatro.android.heartrate.provider.HrContentProvider;

import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public final class SessionDataManager
{
    /**
     * Created on the first getInstance call and never reset, so the context captured then serves
     * every later caller.
     */
    private static SessionDataManager instance = null;

    public final Context context;

    private SessionDataManager(Context context)
    {
        // Keeping the application context rather than an activity lets the singleton outlive any
        // screen that first requested it.
        this.context = context.getApplicationContext();
    }

    public static SessionDataManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SessionDataManager(context);
        }

        return instance;
    }

    private static synchronized void closeCursor(Cursor cursor)
    {
        if (cursor == null)
        {
            return;
        }
        cursor.close();
    }

    public final synchronized void notifySessionChanged()
    {
        // Tells observers registered on sessionUri that session data changed.
        context.getContentResolver().notifyChange(HrContentProvider.sessionUri, null);
    }

    /**
     * Adds a Session to the Database
     *
     * @param hrMeasurement the measurement to store
     * @return the Uri of the new Session, or null
     */
    public final synchronized Uri addSession(HeartRateMeasurement hrMeasurement)
    {
        Uri sessionUri = null;
        if (hrMeasurement != null)
        {
            Logger.forTag("ContentProviderDataMgr").debug("addSession local");
            ContentValues values = new ContentValues();
            values.put("serverSessionId", hrMeasurement.serverSessionId.get());
            values.put("feelingId", hrMeasurement.feelingId.get());
            values.put("note", hrMeasurement.note.get().toString());
            Float temperature = hrMeasurement.temperature.get();
            // A null or NaN temperature is stored as -300, the value getMeasureGroup treats as no
            // temperature.
            if (temperature == null || temperature.isNaN())
            {
                temperature = -300.0F;
            }
            values.put("temperature", temperature);
            values.put("type", MeasurementCursorMapper.typeToCode(hrMeasurement.type.get()));
            values.put("bpm", hrMeasurement.bpm.get());
            values.put("isTorchOn", hrMeasurement.isTorchOn.get());
            values.put("isFrontCam", hrMeasurement.isFrontCam.get());
            values.put("frameRate", hrMeasurement.frameRate.get());
            values.put("time", hrMeasurement.time.get());
            values.put("timestamp", hrMeasurement.timestamp.get());
            Calendar dt = Calendar.getInstance();
            dt.setTimeInMillis(hrMeasurement.timestamp.get());
            values.put("month", dt.get(Calendar.MONTH) + 1); //Calendar.MONTH is 0-based!
            values.put("year", dt.get(Calendar.YEAR));
            values.put("serverUpdatedAt", hrMeasurement.serverUpdatedAt.get());
            // The row is tagged with the current session's user id, not with a value taken from
            // the measurement.
            values.put("userid", UserSession.getInstance().userId.get());
            values.put("isOnline", hrMeasurement.isOnline.get());
            values.put("isSharedFb", hrMeasurement.isSharedFb.get());
            values.put("isSharedGplus", hrMeasurement.isSharedGplus.get());
            values.put("isSharedTwitter", hrMeasurement.isSharedTwitter.get());
            values.put("latitude", hrMeasurement.latitude.get());
            values.put("longitude", hrMeasurement.longitude.get());

            // Transaction commands travel as the selection argument of a query on transactionUri,
            // and the insert must sit between begin and commit.
            context.getContentResolver().query(HrContentProvider.transactionUri, null, null, new String[]{"beginTransaction"}, null);
            try
            {
                sessionUri = context.getContentResolver().insert(HrContentProvider.sessionUri, values);
                context.getContentResolver().query(HrContentProvider.transactionUri, null, null, new String[]{"commitTransaction"}, null);
            }
            catch (Exception ex)
            {
                // The failure is swallowed after rollback; the caller sees only the returned Uri,
                // which is null if the insert itself threw.
                context.getContentResolver().query(HrContentProvider.transactionUri, null, null, new String[]{"rollbackTransaction"}, null);
            }
        }
        return sessionUri;
    }

    /**
     * Deletes a Session from the database
     *
     * @param sessionId sessionId
     */
    public final synchronized void deleteSession(int sessionId)
    {
        // -1 is ignored; other negative values still issue a delete.
        if (sessionId == -1)
        {
            return;
        }

        context.getContentResolver().query(HrContentProvider.transactionUri, null, null, new String[]{"beginTransaction"}, null);
        try
        {
            // The id is concatenated into the where clause, so for example 7 gives "_ID=7".
            int rowsAffected = context.getContentResolver().delete(HrContentProvider.sessionUri, "_ID=" + sessionId, null);
            Logger.forTag("ContentProviderDataMgr").debug("updateSession: deleteSession " + sessionId + " rowsDeleted:" + rowsAffected);
            context.getContentResolver().query(HrContentProvider.transactionUri, null, null, new String[]{"commitTransaction"}, null);
        }
        catch (Exception ex)
        {
            context.getContentResolver().query(HrContentProvider.transactionUri, null, null, new String[]{"rollbackTransaction"}, null);
        }
    }

    /**
     * Returns the last heartrate measurement that was made
     *
     * @return HeartRateMeasurement
     */
    public final synchronized HeartRateMeasurement getLastSession()
    {
        // The provider receives "lastMeasurement" as a selection argument with no selection text
        // and picks the row itself.
        Cursor cursor = context.getContentResolver().query(HrContentProvider.sessionUri, null, null, new String[]{"lastMeasurement"}, null);
        // Returns null when the query yields no cursor or no row; a mapping exception also ends in
        // null below.
        if (cursor == null || !cursor.moveToNext())
        {
            return null;
        }
        try
        {
            return MeasurementCursorMapper.firstFromCursor(cursor);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns the heartrate measurement that was made in the given session
     *
     * @param sessionId sessionId
     * @return HeartRateMeasurement
     */
    public final synchronized HeartRateMeasurement getSession(int sessionId)
    {
        // Negative ids return null without querying; 0 and up are looked up by _ID.
        if (sessionId < 0)
        {
            return null;
        }
        return querySession(sessionId);
    }

    /**
     * Returns the dataset for a given sessionId
     */
    private synchronized HeartRateMeasurement querySession(int sessionId)
    {
        Cursor cursor = context.getContentResolver().query(HrContentProvider.sessionUri, null, "_ID=" + sessionId, null, null);
        return MeasurementCursorMapper.firstFromCursor(cursor);
    }

    public final synchronized int countUnsyncedSessions()
    {
        // Counts rows whose userid is -1 by walking the cursor; a null cursor returns -1, which
        // callers must tell apart from zero rows. getUnsyncedIds selects by isOnline=0 instead, so
        // the two can describe different rows.
        Cursor cursor = context.getContentResolver().query(HrContentProvider.sessionUri, new String[]{"userid"}, "userid=-1", null, null);
        if (cursor == null)
        {
            Logger.forTag("DEBUG").warn("nulllll");
            return -1;
        }

        int count = 0;
        boolean end = cursor.moveToFirst();
        while (end)
        {
            count++;
            end = cursor.moveToNext();
        }
        closeCursor(cursor);
        return count;
    }

    /**
     * Return stats based on all measurements in the Database
     *
     * @return int[], where index 0 represents the measurement count, index 1 holds the Average resting pulse
     */
    public final synchronized int[] getSessionStats()
    {
        int sessionCounter = 0;
        int totalCounter = 0;
        int totalHeartBeat = 0;
        int averageHeartBeat = 0;

        // Reads every stored row, regardless of user.
        Cursor cursor = context.getContentResolver().query(HrContentProvider.sessionUri, new String[]{"userid", "bpm", "type"}, null, null, null);
        if (cursor == null)
        {
            return new int[]{sessionCounter, averageHeartBeat};
        }

        boolean end = cursor.moveToFirst();
        while (end)
        {
            sessionCounter++;
            // Every row counts toward index 0, but only REST rows feed the average. For example,
            // REST 60, REST 70 and one other row at 90 give {3, 65}, with integer division
            // truncating.
            MeasurementResult.SessionType type = MeasurementCursorMapper.codeToType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            if (type == MeasurementResult.SessionType.REST && type != null)
            {
                totalHeartBeat += cursor.getInt(cursor.getColumnIndexOrThrow("bpm"));
                totalCounter++;
            }
            end = cursor.moveToNext();
        }
        // With no REST rows the average stays 0, which also avoids dividing by zero.
        if (totalCounter > 0)
        {
            averageHeartBeat = totalHeartBeat / totalCounter;
        }

        closeCursor(cursor);
        return new int[]{sessionCounter, averageHeartBeat};
    }

    /**
     * Returns {min, one-third mark, two-thirds mark, max, flag}, where the flag is 1 only when the
     * bounds came from stored data of this type; otherwise the defaults 35, 60, 90 and 115 are
     * returned.
     */
    public final int[] getScaleRange(MeasurementResult.SessionType measurementType)
    {
        int min = 35;
        int max = 115;
        int oneThird = 60;
        int twoThird = 90;
        boolean fromMaxMinAndCount = false;

        // CUSTOM and null skip the database and return the defaults.
        if (measurementType == null || measurementType == MeasurementResult.SessionType.CUSTOM)
        {
            return new int[]{min, oneThird, twoThird, max, fromMaxMinAndCount ? 1 : 0};
        }

        Cursor result = null;
        int count = 0;
        try
        {
            int type = MeasurementCursorMapper.typeToCode(measurementType);
            // Aggregates in SQL, so one result row gives min, max and count for the type.
            String[] projection = {"MIN(bpm) as _min", "MAX(bpm) as _max", "COUNT(*) as _count"};
            String selection = "type = " + type;
            result = context.getContentResolver().query(HrContentProvider.sessionUri, projection, selection, null, null);
            if (result != null && result.moveToNext())
            {
                count = result.getInt(result.getColumnIndex("_count"));
                // At least two rows of the type are required; with a single reading, the stored
                // range is ignored and the defaults stay.
                if (count > 1)
                {
                    min = result.getInt(result.getColumnIndex("_min"));
                    max = result.getInt(result.getColumnIndex("_max"));
                }
            }
        }
        catch (Exception ex)
        {
            Logger.forTag("ContentProviderDataMgr").error("Failed to retrieve min/max for scale type", ex);
        }
        finally
        {
            if (result != null)
            {
                result.close();
            }
        }
        if (count > 1)
        {
            fromMaxMinAndCount = true;
            // Thirds come from the raw bounds before rounding. For example, min 52 and max 97 give
            // 67 and 82; then min rounds down to 50 and max up to 100.
            oneThird = min + (int) ((max - min) / 3.0);
            twoThird = min + (int) ((max - min) / 3.0 * 2.0);
            min = (min / 10) * 10;
            if (max % 10 != 0)
            {
                max = (max / 10) * 10 + 10;
            }
            // Bounds that are equal after rounding, such as every reading at 70, widen to 70..80
            // so the scale has a span.
            if (min == max)
            {
                max += 10;
            }
        }

        return new int[]{min, oneThird, twoThird, max, fromMaxMinAndCount ? 1 : 0};
    }

    public final MeasureGroup getMeasureGroup(int measurementId)
    {
        synchronized (this)
        {
            // Looks up the row by local _ID and maps it into the server's upload shape.
            Cursor cursor = context.getContentResolver().query(HrContentProvider.sessionUri, null, "_ID=" + measurementId, null, null);
            if (cursor == null || !cursor.moveToFirst())
            {
                Logger.forTag("ContentProviderDataMgr").error("getRunSessionUploadHelper::getRequest, cursor error");
                return null;
            }
            else
            {
                MeasureGroup measureGroup = new MeasureGroup();

                try
                {
                    // The group id is the server session id, not the local _ID.
                    measureGroup.setId(cursor.getLong(cursor.getColumnIndexOrThrow("serverSessionId")));
                    measureGroup.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));

                    MeasureData measureData = new MeasureData();
                    measureData.setHeartRate(cursor.getInt(cursor.getColumnIndexOrThrow("bpm")));
                    measureData.setMeasurementDuration(cursor.getInt(cursor.getColumnIndexOrThrow("time")));
                    measureData.setMeasurementType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                    int feelingId = cursor.getInt(cursor.getColumnIndexOrThrow("feelingId"));
                    // Zero feeling, empty notes, the -300 temperature and zero coordinates mean
                    // unset and are left off. The coordinate object is attached even when both of
                    // its parts are skipped.
                    if (feelingId != 0)
                    {
                        measureData.setFeelingId(feelingId);
                    }
                    String notes = cursor.getString(cursor.getColumnIndexOrThrow("note"));
                    if (notes != null && notes.length() > 0)
                    {
                        measureData.setNotes(notes);
                    }
                    float temperature = cursor.getFloat(cursor.getColumnIndexOrThrow("temperature"));
                    if (temperature != -300.0F)
                    {
                        measureData.setTemperature(temperature);
                    }
                    GpsCoordinate gpsCoordinate = new GpsCoordinate();
                    float latitude = (float) cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                    if (latitude != 0)
                    {
                        gpsCoordinate.setLatitude(latitude);
                    }
                    float longitude = (float) cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                    if (longitude != 0)
                    {
                        gpsCoordinate.setLongitude(longitude);
                    }
                    measureData.setLocation(gpsCoordinate);
                    measureGroup.setMeasures(measureData);
                }
                catch (IllegalArgumentException e)
                {
                    // A missing column yields null instead of a partial group, and the cursor is
                    // still closed by the finally block.
                    Logger.forTag("ContentProviderDataMgr").error("getRunSessionUPloadHelper::getRequest, IllegalArgumentEx", e);
                    return null;
                }
                finally
                {
                    cursor.close();
                }

                return measureGroup;
            }
        }
    }

    public final synchronized boolean saveMeasurements(BodyMeasurements bodyMeasurements)
    {
        // Having nothing to merge counts as success.
        if (bodyMeasurements == null || bodyMeasurements.getMeasureGroups() == null || bodyMeasurements.getMeasureGroups().isEmpty())
        {
            return true;
        }

        // Existing timestamps are read before the transaction starts and are not updated in the
        // loop, so two incoming groups with the same new date are both inserted.
        final LinkedList timestampList = getTimestamps();
        final LinkedList deleteList = new LinkedList();

        final Collection<MeasureGroup> measurements = bodyMeasurements.getMeasureGroups();
        context.getContentResolver().query(HrContentProvider.transactionUri, null, null, new String[]{"beginTransaction"}, null);
        try
        {
            for (MeasureGroup measureGroup : measurements)
            {
                // Groups with a positive deletedAt are not written; they are removed by server id
                // after the loop.
                if (measureGroup.getDeletedAt() != null && measureGroup.getDeletedAt() > 0)
                {
                    deleteList.add(measureGroup.getId());
                    continue;
                }

                // Timestamp equality decides whether a server group replaces an existing local row
                // or becomes a new one.
                if (timestampList.contains(measureGroup.getDate()))
                {
                    final String whereClause = "timestamp=" + measureGroup.getDate();
                    final ContentValues contentValues = MeasurementCursorMapper.toContentValues(measureGroup);
                    context.getContentResolver().update(HrContentProvider.sessionNoNotifyUri, contentValues, whereClause, null);
                }
                else
                {
                    final ContentValues contentValues = MeasurementCursorMapper.toContentValues(measureGroup);
                    context.getContentResolver().insert(HrContentProvider.sessionNoNotifyUri, contentValues);
                }
            }

            // Deletions run inside the same transaction, so a failure also rolls them back.
            deleteSessions(deleteList);

            context.getContentResolver().query(HrContentProvider.transactionUri, null, null, new String[]{"commitTransaction"}, null);
            // This query runs only after a successful commit; on failure it is skipped and false
            // is returned.
            context.getContentResolver().query(HrContentProvider.sessionDoNotifyUri, null, null, null, null);
        }
        catch (Exception ex)
        {
            context.getContentResolver().query(HrContentProvider.transactionUri, null, null, new String[]{"rollbackTransaction"}, null);
            return false;
        }
        return true;
    }

    private void deleteSessions(LinkedList deleteList)
    {
        if (deleteList.isEmpty())
        {
            return;
        }

        String whereClause = "";
        boolean first = true;
        // Builds a comma-separated id list, deleting all matches in one statement; for example,
        // ids 12 and 40 give "serverSessionId in (12,40)".
        for (long id : (List<Long>) deleteList)
        {
            if (first)
            {
                whereClause += id;
                first = false;
            }
            else
            {
                whereClause += ("," + id);
            }
        }
        context.getContentResolver().delete(HrContentProvider.sessionUri, "serverSessionId in (" + whereClause + ")", null);
    }

    public final LinkedList getUnsyncedIds()
    {
        synchronized (this)
        {
            LinkedList linkedIds = new LinkedList();
            // Selects rows with isOnline=0 and returns their local _ID values as Integers,
            // skipping any row that cannot be read.
            Cursor cursor = context.getContentResolver().query(HrContentProvider.sessionUri, new String[]{"_ID"}, "isOnline=0", null, null);

            // A null or empty cursor yields an empty list rather than null.
            if (cursor == null || cursor.getCount() <= 0)
            {
                closeCursor(cursor);
                return linkedIds;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                try
                {
                    linkedIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                }
                catch (IllegalArgumentException e)
                {
                }
                cursor.moveToNext();
            }

            closeCursor(cursor);
            return linkedIds;
        }
    }

    private LinkedList getTimestamps()
    {
        final LinkedList timestampList = new LinkedList();
        // Reads the timestamp of every stored row, all users included, as Longs for the match test
        // in saveMeasurements.
        final Cursor cursor = context.getContentResolver().query(HrContentProvider.sessionUri, new String[]{"timestamp"}, null, null, null);

        if (cursor == null || cursor.getCount() <= 0)
        {
            closeCursor(cursor);
            return timestampList;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            try
            {
                timestampList.add(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
            }
            catch (IllegalArgumentException e)
            {
            }
            cursor.moveToNext();
        }

        closeCursor(cursor);
        return timestampList;
    }
}
