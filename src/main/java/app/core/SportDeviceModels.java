/*
 * Maps a sport device between the sportDevices table and a Java object. DeviceColumns holds the
 * column list and builds the CREATE statement. SportDevice holds one row's fields and turns them
 * into ContentValues, and normalizeUdid reshapes a device id. PROJECTION, the create statement and
 * toContentValues must name the same columns, so adding a column means changing all three.
 */
package app.core;

import android.content.ContentValues;

import app.core.AppTypes.DeviceFamily;
import app.core.AppTypes.DeviceType;

/** The user's sport devices as the device table of the content provider stores them. */
public final class SportDeviceModels {

    /** The columns of the sport device table. */
    public static final class DeviceColumns {
        public static final String TABLE_NAME = "sportDevices";

        /**
         * The same columns in the same order as the create statement, with _id first.
         */
        public static final String[] PROJECTION = {"_id", "userId", "udid", "token", "name", "family", "type",
                "vendor", "updatedAt", "deletedAt", "isActive", "isMaster", "isOnline", "firmwareVersion",
                "softwareVersion", "hardwareVersion", "updateMd5", "updateUrl", "updateFirmwareVersion",
                "updateMandatory"};

        /** A deletedAt and token of -1 mean none, as the device cache reads them. */
        public static String getCreateStatement() {
            // Each addColumn passes a name, an SQL type, two flags that are true only for _id, and
            // a default value or null for none.
            SqlTableBuilder builder = new SqlTableBuilder(TABLE_NAME)
                    .addColumn("_id", "integer", true, true, null)
                    .addColumn("userId", "long", false, false, "-1")
                    .addColumn("udid", "text", false, false, null)
                    .addColumn("token", "long", false, false, "-1")
                    .addColumn("name", "text", false, false, null)
                    .addColumn("family", "text", false, false, null)
                    .addColumn("type", "integer", false, false, null)
                    .addColumn("vendor", "text", false, false, null)
                    .addColumn("updatedAt", "long", false, false, "0")
                    .addColumn("deletedAt", "long", false, false, "-1")
                    .addColumn("isActive", "integer", false, false, "0")
                    .addColumn("isMaster", "integer", false, false, "0")
                    .addColumn("isOnline", "integer", false, false, "0")
                    .addColumn("firmwareVersion", "text", false, false, null)
                    .addColumn("softwareVersion", "text", false, false, null)
                    .addColumn("hardwareVersion", "text", false, false, null)
                    .addColumn("updateMd5", "text", false, false, null)
                    .addColumn("updateUrl", "text", false, false, null)
                    .addColumn("updateFirmwareVersion", "text", false, false, null)
                    .addColumn("updateMandatory", "integer", false, false, "0");
            // The builder leaves the column list open, so the closing parenthesis is added here
            // before the statement is returned.
            builder.sql.append(")");
            return builder.sql.toString();
        }
    }

    /** One device of a user; the wrapper fields may be null until the device cache fills them. */
    public static final class SportDevice {
        public long id;
        public Long userId;
        public String udid;
        public Long token;
        public String name;
        public DeviceFamily family;
        public DeviceType type;
        public String vendor;
        public long updatedAt;
        public Long deletedAt;
        public Boolean isActive;
        public Boolean isMaster;
        public Boolean isOnline;
        public String firmwareVersion;
        public String softwareVersion;
        public String hardwareVersion;
        public String updateMd5;
        public String updateUrl;
        public String updateFirmwareVersion;
        public Boolean updateMandatory;

        /**
         * The row without _id. Null wrappers are stored as the device cache's defaults: -1 for
         * userId, token and deletedAt, 0 (false) for the flags.
         */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("userId", userId == null ? -1L : userId);
            values.put("udid", udid);
            values.put("token", token == null ? -1L : token);
            values.put("name", name);
            // family goes in as its enum constant's name and type as its id field; a null one is
            // stored as SQL NULL.
            values.put("family", family == null ? null : family.name());
            values.put("type", type == null ? null : type.id);
            values.put("vendor", vendor);
            // updatedAt is a primitive, so a device that never set it writes 0, the same as the
            // column's default.
            values.put("updatedAt", updatedAt);
            values.put("deletedAt", deletedAt == null ? -1L : deletedAt);
            // Flags become 1 or 0 because SQLite has no boolean type; a null flag counts as false,
            // e.g. a null isMaster stores 0.
            values.put("isActive", isActive != null && isActive ? 1 : 0);
            values.put("isMaster", isMaster != null && isMaster ? 1 : 0);
            values.put("isOnline", isOnline != null && isOnline ? 1 : 0);
            values.put("firmwareVersion", firmwareVersion);
            values.put("softwareVersion", softwareVersion);
            values.put("hardwareVersion", hardwareVersion);
            values.put("updateMd5", updateMd5);
            values.put("updateUrl", updateUrl);
            values.put("updateFirmwareVersion", updateFirmwareVersion);
            values.put("updateMandatory", updateMandatory != null && updateMandatory ? 1 : 0);
            return values;
        }

        /**
         * The web API's udid in the colon form the devices report ("A1B2C3" becomes "A1:B2:C3"),
         * as UserSession stores it; null stays null.
         */
        public static String normalizeUdid(String udid) {
            if (udid == null) {
                return null;
            }
            StringBuilder stringBuilder = new StringBuilder();
            // A colon goes before every even index except 0, which pairs the characters; e.g.
            // "A1B2C" becomes "A1:B2:C", and an empty string stays empty.
            for (int i = 0; i < udid.length(); i++) {
                if (i > 0 && i % 2 == 0) {
                    stringBuilder.append(":");
                }
                stringBuilder.append(udid.charAt(i));
            }
            return stringBuilder.toString();
        }
    }
}
