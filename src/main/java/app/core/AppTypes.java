package app.core;

/** Kinds shared by the apps' device code. */
public final class AppTypes {

    /** The family of a connected sport device, as the web API names it. */
    public enum DeviceFamily {
        LIBRA;

        /** The family of that name, whatever its case; null for a name no family has. */
        public static DeviceFamily fromName(String name) {
            for (DeviceFamily family : values()) {
                if (family.name().equalsIgnoreCase(name)) {
                    return family;
                }
            }
            return null;
        }
    }
}
