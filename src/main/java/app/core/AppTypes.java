/*
 * Enums for sport devices; each lookup scans the constants in order and returns the first match or
 * null.
 */
package app.core;

/** Kinds shared by the apps' device code. */
public final class AppTypes {

    /** The family of a connected sport device, as the web API names it. */
    public enum DeviceFamily {
        LIBRA;

        /** The family of that name, whatever its case; null for a name no family has. */
        public static DeviceFamily fromName(String name) {
            for (DeviceFamily family : values()) {
                // Matches the constant's own name, so "libra" and "LIBRA" both give LIBRA; null
                // matches nothing.
                if (family.name().equalsIgnoreCase(name)) {
                    return family;
                }
            }
            return null;
        }
    }

    /** The kind of a sport device, stored by its id; each family's devices are of one type. */
    public enum DeviceType {
        SCALE(1, DeviceFamily.LIBRA);

        public final int id;
        public final DeviceFamily family;

        DeviceType(int id, DeviceFamily family) {
            this.id = id;
            this.family = family;
        }

        /** The type stored under that id; null for an id no type has. */
        public static DeviceType fromId(int id) {
            for (DeviceType type : values()) {
                // Ids must stay unique: with a repeated id, only the first declared type is ever
                // found.
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }

        /** The type of the family's devices; null for a null family. */
        public static DeviceType fromFamily(DeviceFamily family) {
            for (DeviceType type : values()) {
                // With several types in one family, the first one declared wins. A null family
                // matches no type, because every constant has a family.
                if (type.family == family) {
                    return type;
                }
            }
            return null;
        }
    }
}
