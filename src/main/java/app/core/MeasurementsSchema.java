/*
 * Names the measurements table, its query projection and the statement that creates it.
 */
package app.core;

/**
 * The heart-rate content provider's tables.
 */
public final class MeasurementsSchema {

    /**
     * One row per measurement; userid -1 marks a measurement saved while logged out, isOnline 0 one
     * not yet on the server.
     */
    public static final class MeasurementsTable {
        public static final String TABLE_NAME = "measurements";

        /**
         * _ID is aliased to _id, the column name Android's CursorAdapter requires. The list holds
         * every column that MeasurementCursorMapper.firstFromCursor reads.
         */
        public static final String[] projection = {"_ID AS _id", "serverSessionId", "feelingId", "note", "temperature", "type",
                "bpm", "isTorchOn", "isFrontCam", "frameRate", "time", "timestamp", "month", "year", "serverUpdatedAt",
                "userid", "isOnline", "isSharedFb", "isSharedGplus", "isSharedTwitter", "latitude", "longitude"};

        public static String createTable() {
            // Each column gets a name, an SQL type, two flags that only _ID sets, and a default.
            // The defaults fill columns missing from inserted values; a server row without
            // measures, for example, gets bpm 0 and isOnline stays as put.
            SqlTableBuilder builder = new SqlTableBuilder(TABLE_NAME)
                    .addColumn("_ID", "integer", true, true, null)
                    .addColumn("serverSessionId", "integer", false, false, "-1")
                    .addColumn("feelingId", "integer", false, false, "0")
                    .addColumn("note", "text", false, false, null)
                    .addColumn("temperature", "real", false, false, "-300")
                    .addColumn("type", "integer", false, false, "0")
                    .addColumn("bpm", "integer", false, false, "0")
                    .addColumn("isTorchOn", "integer", false, false, "0")
                    .addColumn("isFrontCam", "integer", false, false, "0")
                    .addColumn("frameRate", "real", false, false, "0")
                    .addColumn("time", "integer", false, false, "0")
                    .addColumn("timestamp", "integer", false, false, "0")
                    .addColumn("month", "integer", false, false, "0")
                    .addColumn("year", "integer", false, false, "0")
                    .addColumn("serverUpdatedAt", "integer", false, false, "0")
                    .addColumn("userid", "integer", false, false, "-1")
                    .addColumn("isOnline", "integer", false, false, "0")
                    .addColumn("isSharedFb", "integer", false, false, "0")
                    .addColumn("isSharedGplus", "integer", false, false, "0")
                    .addColumn("isSharedTwitter", "integer", false, false, "0")
                    .addColumn("latitude", "real", false, false, "0")
                    .addColumn("longitude", "real", false, false, "0");
            // Closes the column list held in the builder's sql before the text is returned.
            builder.sql.append(")");
            return builder.sql.toString();
        }
    }
}
