/*
 * Converts between rows of the measurements table and the app's and server's measurement objects.
 * A row is read into a HeartRateMeasurement one column at a time by firstFromCursor. A server
 * MeasureGroup becomes ContentValues through toContentValues. The session type goes through
 * codeToType and typeToCode, which both use the enum's ordinal, so the two stay inverse only while
 * the SessionType constants keep their order. Reordering the constants would remap the types of
 * rows already stored.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cardiio.cardiio.iphone.R;

import java.util.Calendar;

import at.dradatro.server.comm.resources.data.user.MeasureData;
import at.dradatro.server.comm.resources.data.user.MeasureGroup;

/**
 * Converts between the measurements table's rows and codes and the app's and server's measurement
 * objects. The type is stored as its code: 0 custom (any time), 1 rest, 2 before sport, 3 after
 * sport, 4 max.
 */
public final class MeasurementCursorMapper {

    /**
     * Indexes values() by the code and never throws: a negative code, or one past the last
     * constant, gives CUSTOM.
     */
    public static MeasurementResult.SessionType codeToType(int code) {
        MeasurementResult.SessionType[] types = MeasurementResult.SessionType.values();
        return code >= 0 && code < types.length ? types[code] : MeasurementResult.SessionType.CUSTOM;
    }

    public static int typeToCode(MeasurementResult.SessionType type) {
        // Null stores as 0, the code that codeToType reads back as the first constant.
        return type == null ? 0 : type.ordinal();
    }

    public static String getTypeLabel(Context context, MeasurementResult.SessionType type) {
        // Switching on a null type throws a NullPointerException, so callers must pass a type.
        // CUSTOM and any constant not listed fall through to the custom label.
        switch (type) {
            case REST:
                return context.getString(R.string.detail_activity_type_rest);
            case BEFORE_SPORT:
                return context.getString(R.string.detail_activity_type_before_sport);
            case AFTER_SPORT:
                return context.getString(R.string.detail_activity_type_after_sport);
            case MAX:
                return context.getString(R.string.detail_activity_type_max);
            default:
                return context.getString(R.string.detail_activity_type_custom);
        }
    }

    /**
     * Maps the cursor's first row and closes the cursor; null when there is no row.
     */
    public static HeartRateMeasurement firstFromCursor(Cursor cursor) {
        // A null cursor gives null, and there is nothing to close.
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor also gives null, and the finally block still closes it.
            if (!cursor.moveToFirst()) {
                return null;
            }
            HeartRateMeasurement measurement = new HeartRateMeasurement();
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a
            // column, so the query's projection must include every column read here. The month,
            // year, userid and _id columns are not read.
            measurement.serverSessionId.set(cursor.getLong(cursor.getColumnIndexOrThrow("serverSessionId")));
            measurement.feelingId.set(cursor.getInt(cursor.getColumnIndexOrThrow("feelingId")));
            String note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
            // A null note becomes an empty string, so the measurement never holds a null note.
            measurement.note.set(note == null ? "" : note);
            measurement.temperature.set(cursor.getFloat(cursor.getColumnIndexOrThrow("temperature")));
            measurement.type.set(codeToType(cursor.getInt(cursor.getColumnIndexOrThrow("type"))));
            measurement.bpm.set(cursor.getInt(cursor.getColumnIndexOrThrow("bpm")));
            // Flags are stored as integers: any nonzero value reads as true.
            measurement.isTorchOn.set(cursor.getInt(cursor.getColumnIndexOrThrow("isTorchOn")) != 0);
            measurement.isFrontCam.set(cursor.getInt(cursor.getColumnIndexOrThrow("isFrontCam")) != 0);
            measurement.frameRate.set(cursor.getFloat(cursor.getColumnIndexOrThrow("frameRate")));
            measurement.time.set(cursor.getInt(cursor.getColumnIndexOrThrow("time")));
            measurement.timestamp.set(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
            measurement.serverUpdatedAt.set(cursor.getLong(cursor.getColumnIndexOrThrow("serverUpdatedAt")));
            measurement.isOnline.set(cursor.getInt(cursor.getColumnIndexOrThrow("isOnline")) != 0);
            measurement.isSharedFb.set(cursor.getInt(cursor.getColumnIndexOrThrow("isSharedFb")) != 0);
            measurement.isSharedGplus.set(cursor.getInt(cursor.getColumnIndexOrThrow("isSharedGplus")) != 0);
            measurement.isSharedTwitter.set(cursor.getInt(cursor.getColumnIndexOrThrow("isSharedTwitter")) != 0);
            measurement.latitude.set(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
            measurement.longitude.set(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
            return measurement;
        } finally {
            // Closing here means the caller must not use the cursor after this call, and rows
            // after the first are never read.
            cursor.close();
        }
    }

    /**
     * A server measurement as a row of the current user, marked as already online, with the
     * server's change time that the next sync asks from.
     */
    public static ContentValues toContentValues(MeasureGroup measureGroup) {
        ContentValues values = new ContentValues();
        values.put("serverSessionId", measureGroup.getId());
        values.put("timestamp", measureGroup.getDate());
        // Month and year come from the date in the device's default time zone. Calendar.MONTH
        // starts at 0, hence the +1: a January date stores month 1.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(measureGroup.getDate());
        values.put("month", date.get(Calendar.MONTH) + 1);
        values.put("year", date.get(Calendar.YEAR));
        MeasureData data = measureGroup.getMeasures();
        // Without measures only the id, time, month, year, serverUpdatedAt, userid and isOnline
        // are put. On insert the schema's defaults fill the other columns, for example bpm 0 and
        // type 0.
        if (data != null) {
            values.put("bpm", data.getHeartRate());
            values.put("time", data.getMeasurementDuration());
            values.put("type", data.getMeasurementType());
            values.put("feelingId", data.getFeelingId());
            values.put("note", data.getNotes());
            values.put("temperature", data.getTemperature());
            // Without a location, latitude and longitude are left out rather than set to a value.
            if (data.getLocation() != null) {
                values.put("latitude", data.getLocation().getLatitude());
                values.put("longitude", data.getLocation().getLongitude());
            }
        }
        values.put("serverUpdatedAt", measureGroup.getUpdatedAt());
        // The row belongs to the logged-in user, so it never carries the logged-out marker.
        values.put("userid", UserSession.getInstance().userId.get());
        // Marked online because the row came from the server and needs no upload.
        values.put("isOnline", true);
        return values;
    }
}
