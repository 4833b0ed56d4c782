/*
 * Groups device info fields, each stored under its own key with a default, and parses key-labelled
 * text parts into values. resetAll writes each field's default back.
 */
package app.core;

public final class SportDeviceCache {
    public final PreferenceField<String> firmwareVersion = new PreferenceField(String.class, "libraFirmwareVersion", "");
    public final PreferenceField<String> softwareVersion = new PreferenceField(String.class, "libraSoftwareVersion", "");
    public final PreferenceField<String> hardwareVersion = new PreferenceField(String.class, "libraHardwareVersion", "");
    public final PreferenceField<String> model = new PreferenceField(String.class, "libraModel", "");

    public final PreferenceField<String> manufacturer = new PreferenceField(String.class, "libraManufacturer", "");
    public final PreferenceField<String> deviceId = new PreferenceField(String.class, "libraDeviceId", "");
    public final PreferenceField<Boolean> syncedWithWebservice = new PreferenceField(Boolean.class, "libraSyncedWithWebservice", false);


    public final void resetAll() {
        deviceId.set(deviceId.defaultValue);
        firmwareVersion.set(firmwareVersion.defaultValue);
        softwareVersion.set(softwareVersion.defaultValue);
        hardwareVersion.set(hardwareVersion.defaultValue);
        model.set(model.defaultValue);
        manufacturer.set(manufacturer.defaultValue);
        syncedWithWebservice.set(syncedWithWebservice.defaultValue);
    }

    public static String parseValue(String[] infoParts, String key) {
        String infoPartKey = null;
        // The first part containing the key anywhere wins, and null means none did; all spaces and
        // then every occurrence of the key are removed, so parts "Model: A" and "FW: 2 .1" with
        // key "FW:" give "2.1".
        for (String infoPart : infoParts) {
            if (infoPart.contains(key)) {
                infoPartKey = infoPart;
                break;
            }
        }
        if (infoPartKey == null) {
            return null;
        }
        return infoPartKey.replace(" ", "").replace(key, "");
    }
}
