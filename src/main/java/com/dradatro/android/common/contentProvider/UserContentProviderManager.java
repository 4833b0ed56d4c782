/*
 * Reads and writes sport-device rows of the user content provider through the ContentResolver and
 * reconciles them with the device list received from the server. Writes run between begin and
 * commit, with rollback on an exception. These three are sent to the provider as queries on its
 * transaction URI, with the command name as the only selection argument. syncDevices turns server
 * devices into SportDevice objects, upserts them by udid through storeDevices and deletes local
 * online devices the server no longer lists. The setDeviceActive methods change the objects held
 * by DradatroDeviceCache and write them back through storeDevices. Most public methods do nothing,
 * or return an empty list, while UserFacade is not initialized.
 */
package com.dradatro.android.common.contentProvider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import at.dradatro.server.comm.resources.data.user.v2.UserSportDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.core.AppEnvironment;
import app.core.IoUtils;
import app.core.SportDeviceCache;
import app.core.AppTypes.DeviceFamily;
import app.core.AppTypes.DeviceType;
import app.core.SportDeviceModels.DeviceColumns;
import app.core.SportDeviceModels.SportDevice;

public class UserContentProviderManager {
    /**
     * Volatile so that double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile UserContentProviderManager instance;
    private Context context;
    private ContentResolver contentResolver;

    /**
     * Only the first caller's context matters; later arguments are ignored.
     */
    public static UserContentProviderManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserContentProviderManager.class) {
                if (instance == null) {
                    instance = new UserContentProviderManager(context);
                }
            }
        }

        return instance;
    }

    private UserContentProviderManager(Context context) {
        this.context = context.getApplicationContext();
        this.contentResolver = context.getContentResolver();
    }

    /**
     * The provider is expected to treat this query as a transaction command rather than a read;
     * the returned cursor is not used.
     */
    protected void begin() {
        context.getContentResolver().query(BaseContentProvider.CONTENT_URI_TRANSACTION, null, null, new String[]{"beginTransaction"}, null);
    }

    protected void commit() {
        context.getContentResolver().query(BaseContentProvider.CONTENT_URI_TRANSACTION, null, null, new String[]{"commitTransaction"}, null);
    }

    protected void rollback() {
        context.getContentResolver().query(BaseContentProvider.CONTENT_URI_TRANSACTION, null, null, new String[]{"rollbackTransaction"}, null);
    }

    /**
     * Returns new SportDevice objects, not the cache's, for the rows with the given userId. Each
     * boolean column maps to true only when it holds 1. Family is looked up by name and type by
     * numeric id. The cursor is closed after the loop; when UserFacade is not initialized the list
     * is empty.
     */
    public List<SportDevice> getDevices(long userId) {
        List<SportDevice> result = new LinkedList<SportDevice>();
        if (!UserFacade.isInitialized(UserFacade.class)) return result;

        Cursor cursor = this.contentResolver.query(
                UserFacade.CONTENT_URI_SPORT_DEVICE,
                DeviceColumns.PROJECTION,
                "userId=?",
                new String[]{String.valueOf(userId)},
                null);
        while (cursor.moveToNext()) {
            SportDevice sportDevice = new SportDevice();
            sportDevice.id = cursor.getLong(cursor.getColumnIndex("_id"));
            sportDevice.userId = cursor.getLong(cursor.getColumnIndex("userId"));
            sportDevice.udid = cursor.getString(cursor.getColumnIndex("udid"));
            sportDevice.token = cursor.getLong(cursor.getColumnIndex("token"));
            sportDevice.name = cursor.getString(cursor.getColumnIndex("name"));
            sportDevice.family = DeviceFamily.fromName(cursor.getString(cursor.getColumnIndex("family")));
            sportDevice.type = DeviceType.fromId(cursor.getInt(cursor.getColumnIndex("type")));
            sportDevice.vendor = cursor.getString(cursor.getColumnIndex("vendor"));
            sportDevice.updatedAt = cursor.getLong(cursor.getColumnIndex("updatedAt"));
            sportDevice.deletedAt = cursor.getLong(cursor.getColumnIndex("deletedAt"));
            sportDevice.isActive = cursor.getInt(cursor.getColumnIndex("isActive")) == 1 ? true : false;
            sportDevice.isMaster = cursor.getLong(cursor.getColumnIndex("isMaster")) == 1 ? true : false;
            sportDevice.isOnline = cursor.getInt(cursor.getColumnIndex("isOnline")) == 1 ? true : false;
            sportDevice.firmwareVersion = cursor.getString(cursor.getColumnIndex("firmwareVersion"));
            sportDevice.softwareVersion = cursor.getString(cursor.getColumnIndex("softwareVersion"));
            sportDevice.hardwareVersion = cursor.getString(cursor.getColumnIndex("hardwareVersion"));
            sportDevice.updateMd5 = cursor.getString(cursor.getColumnIndex("updateMd5"));
            sportDevice.updateUrl = cursor.getString(cursor.getColumnIndex("updateUrl"));
            sportDevice.updateFirmwareVersion = cursor.getString(cursor.getColumnIndex("updateFirmwareVersion"));
            sportDevice.updateMandatory = cursor.getInt(cursor.getColumnIndex("updateMandatory")) == 1 ? true : false;

            result.add(sportDevice);
        }

        IoUtils.closeQuietly(cursor);
        return result;
    }

    public void storeDevices(List<SportDevice> devices) {
        if (!UserFacade.isInitialized(UserFacade.class)) return;

        // A null or empty list writes nothing and starts no transaction.
        if (devices == null || devices.isEmpty()) return;

        // One bound placeholder per device, so udids are passed as arguments rather than joined
        // into the SQL. Example: three devices give "udid IN (?,?,?)" with their three udids as
        // selection arguments.
        StringBuilder where = new StringBuilder();
        where.append("udid IN (");

        int i = 0;
        String[] udids = new String[devices.size()];
        for (SportDevice sportDevice : devices) {
            if (i > 0) {
                where.append(",");
            }

            where.append("?");
            udids[i] = sportDevice.udid;
            i++;
        }

        where.append(")");

        // Finds which of the given udids already have a row, to choose update or insert per device
        // below.
        Cursor cursor = this.contentResolver.query(
                UserFacade.CONTENT_URI_SPORT_DEVICE,
                new String[]{"udid"},
                where.toString(),
                udids,
                null);

        List<String> existingDeviceUdids = new LinkedList<String>();
        while (cursor.moveToNext()) {
            existingDeviceUdids.add(cursor.getString(cursor.getColumnIndex("udid")));
        }

        IoUtils.closeQuietly(cursor);

        ArrayList<ContentProviderOperation> operations = new ArrayList<>(devices.size());
        boolean isDeviceAvailable;
        for (SportDevice sportDevice : devices) {
            // Devices without a family or type are not written, though their udid was still part
            // of the lookup above.
            if (sportDevice.family == null || sportDevice.type == null) continue;

            // update devices that are already stored, insert the others
            isDeviceAvailable = existingDeviceUdids.contains(sportDevice.udid);
            // An existing row is matched by udid alone, not by userId, and every value from
            // toContentValues overwrites it.
            ContentProviderOperation op = isDeviceAvailable ?
                    ContentProviderOperation.newUpdate(UserFacade.CONTENT_URI_SPORT_DEVICE)
                            .withValues(sportDevice.toContentValues())
                            .withSelection("udid=?",
                                    new String[]{sportDevice.udid})
                            .build() :
                    ContentProviderOperation.newInsert(UserFacade.CONTENT_URI_SPORT_DEVICE)
                            .withValues(sportDevice.toContentValues())
                            .build();

            operations.add(op);
        }

        // The whole batch runs inside one provider transaction. Any exception is printed and
        // rolled back and is not rethrown, so callers cannot tell that nothing was stored.
        try {
            begin();
            this.contentResolver.applyBatch(UserFacade.AUTHORITY, operations);
            commit();
        } catch (Exception exception) {
            exception.printStackTrace();
            rollback();
        }
    }

    /**
     * Throws IllegalArgumentException when the cache has no device with this udid, including a
     * null or empty udid. Every cached device that getAllDevices(false) keeps and that shares the
     * target's family is set inactive. This includes the target when it is in that list. The flags
     * change on the shared cache objects before anything is written.
     */
    public void setDeviceActiveByFamily(String udid) {
        if (!UserFacade.isInitialized(UserFacade.class)) return;

        SportDevice sportDevice = DradatroDeviceCache.getInstance(context).getDevice(udid);
        if (sportDevice == null)
            throw new IllegalArgumentException("device to set to active is not stored in the database!");

        List<SportDevice> devices = DradatroDeviceCache.getInstance(context).getAllDevices(false);
        List<SportDevice> modifiedDevices = new LinkedList<SportDevice>();
        for (SportDevice device : devices) {
            if (device.family == sportDevice.family) {
                device.isActive = false;
                modifiedDevices.add(device);
            }
        }

        // getDevice and getAllDevices hand out the same cached objects, so setting the target
        // here, after the loop, makes its entry in modifiedDevices active when stored.
        sportDevice.isActive = true;
        storeDevices(modifiedDevices);
    }

    /**
     * Same flow as setDeviceActiveByFamily, grouping devices by type instead of family.
     */
    public final void setDeviceActiveByType(String udid) {
        if (!UserFacade.isInitialized(UserFacade.class)) return;

        SportDevice sportDevice = DradatroDeviceCache.getInstance(context).getDevice(udid);
        if (sportDevice == null)
            throw new IllegalArgumentException("device to set to active is not stored in the database!");

        List<SportDevice> devices = DradatroDeviceCache.getInstance(context).getAllDevices(false);
        List<SportDevice> modifiedDevices = new LinkedList<SportDevice>();
        for (SportDevice device : devices) {
            if (device.type == sportDevice.type) {
                device.isActive = false;
                modifiedDevices.add(device);
            }
        }

        sportDevice.isActive = true;
        storeDevices(modifiedDevices);
    }

    /**
     * Removes the row outright, unlike setDeviceDeleted, which only stamps deletedAt.
     */
    public final void removeDevice(String udid) {
        if (!UserFacade.isInitialized(UserFacade.class)) return;

        String WHERE = "udid=?";
        String[] WHERE_ARGS = new String[]{udid};

        delete(UserFacade.CONTENT_URI_SPORT_DEVICE, WHERE, WHERE_ARGS);
    }

    /**
     * Sets only the isOnline column of the row matching the udid, leaving the other columns as
     * they are.
     */
    public void setDeviceOnline(String udid) {
        if (!UserFacade.isInitialized(UserFacade.class)) return;

        ContentValues values = new ContentValues();
        values.put("isOnline", 1);

        update(UserFacade.CONTENT_URI_SPORT_DEVICE, values, "udid=?", new String[]{udid});
    }

    /**
     * Soft delete: the current time in milliseconds is greater than 0, so DradatroDeviceCache then
     * treats the device as deleted.
     */
    public void setDeviceDeleted(String udid) {
        ContentValues values = new ContentValues();
        values.put("deletedAt", System.currentTimeMillis());

        update(UserFacade.CONTENT_URI_SPORT_DEVICE, values, "udid=?", new String[]{udid});
    }

    /**
     * Returns -1 when the resolver returns no URI or an exception occurs. Otherwise the whole
     * returned URI string is parsed as the id.
     */
    private long insert(Uri uri, ContentValues values) {
        long id = -1;

        try {
            begin();
            Uri resultUri = this.contentResolver.insert(uri, values);

            if (resultUri != null) {
                id = Long.parseLong(resultUri.toString());
            }

            commit();
        } catch (Exception e) {
            rollback();
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Returns true only when bulkInsert and commit finish without an exception.
     */
    private boolean insert(Uri uri, ContentValues[] values) {
        try {
            begin();
            this.contentResolver.bulkInsert(uri, values);
            commit();
            return true;
        } catch (Exception e) {
            rollback();
            e.printStackTrace();
            return false;
        }
    }

    private void update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        try {
            begin();
            this.contentResolver.update(uri, values, where, whereArgs);
            commit();
        } catch (Exception e) {
            rollback();
            e.printStackTrace();
        }
    }

    private void delete(Uri uri, String where, String[] whereArgs) {
        try {
            begin();
            this.contentResolver.delete(uri, where, whereArgs);
            commit();
        } catch (Exception e) {
            rollback();
            e.printStackTrace();
        }
    }

    /**
     * Reconciles the user's stored devices with the server list; a userId of -1 means no user and
     * writes nothing. Server devices are upserted by udid. Local devices marked online that the
     * server no longer lists are deleted, and devices that are not online are left alone.
     */
    public void syncDevices(List<UserSportDevice> devices, long userId) {
        if (!UserFacade.isInitialized(UserFacade.class)) return;

        if (userId == -1L) {
            return;
        }

        List<SportDevice> existingDevices = getDevices(userId);
        // An empty server list deletes every stored device of this user that is marked online.
        // Example: stored A online and B offline build "udid IN (?)" with [A], so only A is
        // deleted.
        if (devices == null || devices.isEmpty()) {
            if (existingDevices == null || existingDevices.isEmpty()) return;

            // no devices on the server: remove all online devices
            List<String> udids = new LinkedList<String>();

            StringBuilder where = new StringBuilder();
            where.append("udid").append(" IN (");

            boolean atFirst = true;
            for (SportDevice sportDevice : existingDevices) {
                if (sportDevice.isOnline == null ? false : sportDevice.isOnline) {
                    if (atFirst) {
                        atFirst = false;
                    } else {
                        where.append(",");
                    }

                    where.append("?");
                    udids.add(sportDevice.udid);
                }
            }

            where.append(")");
            String[] WHERE_ARGS = udids.toArray(new String[udids.size()]);
            delete(UserFacade.CONTENT_URI_SPORT_DEVICE, where.toString(), WHERE_ARGS);
            return;
        }

        // The sync counts as initial when this user has no stored rows yet.
        boolean isInitialSync = existingDevices.isEmpty();
        List<SportDevice> sportDevices = new LinkedList<SportDevice>();

        SportDevice sportDevice;
        for (UserSportDevice userSportDevice : devices) {
            sportDevice = new SportDevice();

            sportDevice.userId = userId;
            sportDevice.udid = SportDevice.normalizeUdid(userSportDevice.getUdid());
            sportDevice.name = userSportDevice.getName();
            sportDevice.family = DeviceFamily.fromName(userSportDevice.getFamily());
            // The type is derived from the family, not taken from the server record.
            sportDevice.type = DeviceType.fromFamily(sportDevice.family);
            sportDevice.vendor = userSportDevice.getVendor();
            sportDevice.updatedAt = userSportDevice.getUpdatedAt();
            // Marking server devices online is what lets later syncs delete them once the server
            // stops listing them.
            sportDevice.isOnline = true;

            // The version string is split on commas and each part is looked up by its prefix
            // through parseValue. A version field stays null when parseValue returns null.
            String[] versions = userSportDevice.getVersion().split(",");
            if (versions != null) {
                String hardwareVersion = SportDeviceCache.parseValue(versions, "HW:");
                if (hardwareVersion != null) {
                    sportDevice.hardwareVersion = hardwareVersion;
                }
                String softwareVersion = SportDeviceCache.parseValue(versions, "SW:");
                if (softwareVersion != null) {
                    sportDevice.softwareVersion = softwareVersion;
                }
                String firmwareVersion = SportDeviceCache.parseValue(versions, "FW:");
                if (firmwareVersion != null) {
                    sportDevice.firmwareVersion = firmwareVersion;
                }
            }
            sportDevices.add(sportDevice);
        }

        if (isInitialSync) {
            // on the first sync the latest device of each type becomes the active master device
            Map<DeviceType, SportDevice> deviceTypes = new HashMap<DeviceType, SportDevice>();
            for (SportDevice device : sportDevices) {
                SportDevice deviceOfType = deviceTypes.get(device.type);
                if (deviceOfType == null) {
                    deviceTypes.put(device.type, device);
                } else {
                    if (device.updatedAt > deviceOfType.updatedAt) {
                        deviceTypes.put(device.type, device);
                    }
                }
            }

            for (Map.Entry<DeviceType, SportDevice> e : deviceTypes.entrySet()) {
                e.getValue().isActive = true;
                e.getValue().isMaster = true;
                // The chosen devices also get the token from the app configuration, widened to
                // long.
                e.getValue().token = (long) AppEnvironment.getInstance().configuration.getDeviceToken();
            }
        }

        // Upserts before the removal pass, so the server devices are stored even when nothing is
        // deleted afterwards.
        storeDevices(sportDevices);

        List<String> udids = new LinkedList<String>();

        // Compares stored udids with the normalized server udids. An online stored device absent
        // from the server list is queued for deletion.
        for (SportDevice sportDevice2 : existingDevices) {
            if ((sportDevice2.isOnline == null ? false : sportDevice2.isOnline)) {
                if (!listContainsDevice(sportDevices, sportDevice2.udid)) {
                    udids.add(sportDevice2.udid);
                }
            }
        }

        if (!udids.isEmpty()) {
            StringBuilder where = new StringBuilder();
            where.append("udid").append(" IN (");
            for (int i = 0; i < udids.size(); i++) {
                if (i > 0) {
                    where.append(",");
                }

                where.append("?");
            }

            where.append(")");
            String[] WHERE_ARGS = udids.toArray(new String[udids.size()]);
            delete(UserFacade.CONTENT_URI_SPORT_DEVICE, where.toString(), WHERE_ARGS);
        }
    }

    /**
     * Returns false for a null or empty list or a null udid instead of scanning.
     */
    private boolean listContainsDevice(List<SportDevice> devices, String udid) {
        if (devices == null || devices.isEmpty() || udid == null) return false;

        for (SportDevice sportDevice : devices) {
            if (udid.equals(sportDevice.udid)) return true;
        }

        return false;
    }
}
