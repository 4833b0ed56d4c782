/*
 * Keeps a process-wide, in-memory list of the current user's sport devices, mirrored from the
 * provider's sport-device table, and answers lookups from that list. getInstance builds the single
 * instance, which loads the list at once. When UserFacade is initialized, it also reloads whenever
 * that table's URI changes or the "userId" preference changes. Each reload merges rows into the
 * existing objects by udid, so callers holding a device see its new fields, and it drops devices
 * no longer stored. Queries and reloads share the instance lock; invalidate unregisters the
 * observer, empties the list and drops the instance so the next getInstance builds a fresh one.
 */
package com.dradatro.android.common.contentProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.core.AppTypes.DeviceFamily;
import app.core.AppTypes.DeviceType;
import app.core.BackgroundHandlers;
import app.core.SportDeviceModels.SportDevice;
import app.core.UserSession;

public class DradatroDeviceCache {
    /**
     * Volatile so that double-checked locking in getInstance never hands out a reference before
     * the constructor has finished.
     */
    private static volatile DradatroDeviceCache instance;
    /**
     * Mutated in place by update; the objects in it are returned directly by the query methods, so
     * callers share and can change the cached state.
     */
    private final List<SportDevice> devices;
    private final ContentObserver contentObserver;
    private final SharedPreferences.OnSharedPreferenceChangeListener userIdChangedListener;
    private Context context;

    /**
     * Only the context given on the very first call is used; later calls ignore their argument and
     * return the existing instance.
     */
    public static DradatroDeviceCache getInstance(Context context) {
        if (instance == null) {
            synchronized (DradatroDeviceCache.class) {
                if (instance == null) {
                    instance = new DradatroDeviceCache(context);
                }
            }
        }

        return instance;
    }

    private DradatroDeviceCache(Context context) {
        devices = Collections.synchronizedList(new LinkedList<SportDevice>());
        // Change callbacks run on the named background handler, so reloads happen off the caller's
        // thread and are serialized with queries through the synchronized update.
        contentObserver = new ContentObserver(BackgroundHandlers.getInstance().getHandler("pipelineContentObserver")) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                DradatroDeviceCache.this.update();
            }
        };
        userIdChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
                if (key == null || key.isEmpty()) return;

                if (key.equals("userId")) {
                    DradatroDeviceCache.this.update();
                }
            }
        };

        // The application context is kept so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        // Runs before the initialization check. getDevices returns an empty list while UserFacade
        // is not initialized, so the cache then starts empty and has no listeners registered. It
        // refills only through updateCache.
        update();

        if (!UserFacade.isInitialized(UserFacade.class)) return;

        // notifyForDescendants is true, so changes reported on any URI below the sport-device URI
        // also trigger a reload.
        this.context.getContentResolver().registerContentObserver(UserFacade.CONTENT_URI_SPORT_DEVICE, true, this.contentObserver);
        PreferenceManager.getDefaultSharedPreferences(this.context).registerOnSharedPreferenceChangeListener(this.userIdChangedListener);
    }

    /**
     * Merges the stored rows into the cached list without replacing objects that are still
     * present. Example: cache [A, B], store returns B', C. B is overwritten with B' fields, C is
     * appended giving [A, B, C], then A is removed because its udid is not in udids, leaving [B,
     * C].
     */
    private synchronized void update() {
        List<String> udids = new LinkedList<>();

        // The user id is read from the session on every reload, so after a user switch the new
        // user's devices replace the old ones through the removal pass.
        List<SportDevice> cachedDevices = UserContentProviderManager.getInstance(context).getDevices(UserSession.getInstance().userId.get());
        SportDevice cachedDevice;
        for (SportDevice sportDevice : cachedDevices) {
            cachedDevice = getDevice(this.devices, sportDevice.udid);

            if (cachedDevice == null) {
                this.devices.add(sportDevice);
                udids.add(sportDevice.udid);
            } else {
                copyDeviceData(cachedDevice, sportDevice);
                udids.add(cachedDevice.udid);
            }
        }

        // drop cached devices that are no longer stored
        Iterator<SportDevice> iterator = this.devices.iterator();
        while (iterator.hasNext()) {
            if (!udids.contains(iterator.next().udid)) {
                iterator.remove();
            }
        }
    }

    /**
     * Copies field by field to keep the cached object's identity. Null Booleans become false and
     * null Longs become -1L, so a device updated this way never carries null flags.
     */
    private void copyDeviceData(SportDevice dest, SportDevice src) {
        dest.id = src.id;
        dest.userId = src.userId == null ? -1L : src.userId;
        dest.udid = src.udid;
        dest.name = src.name;
        dest.family = src.family;
        dest.type = src.type;
        dest.vendor = src.vendor;
        dest.updatedAt = src.updatedAt;
        dest.firmwareVersion = src.firmwareVersion;
        dest.softwareVersion = src.softwareVersion;
        dest.hardwareVersion = src.hardwareVersion;
        dest.updateMd5 = src.updateMd5;
        dest.updateUrl = src.updateUrl;
        dest.updateFirmwareVersion = src.updateFirmwareVersion;
        dest.updateMandatory = src.updateMandatory == null ? false : src.updateMandatory;
        dest.token = src.token == null ? -1L : src.token;
        dest.deletedAt = src.deletedAt == null ? -1L : src.deletedAt;
        dest.isActive = src.isActive == null ? false : src.isActive;
        dest.isMaster = src.isMaster == null ? false : src.isMaster;
        dest.isOnline = src.isOnline == null ? false : src.isOnline;
    }

    public static void invalidate() {
        if (instance == null) return;

        // The list is cleared before the instance is dropped, so callers still holding the old
        // instance see an empty cache.
        instance.invalidateInternally();
        instance = null;
    }

    private synchronized void invalidateInternally() {
        if (contentObserver != null) {
            this.context.getContentResolver().unregisterContentObserver(instance.contentObserver);
        }

        devices.clear();
    }

    public synchronized SportDevice getDevice(String udid) {
        return getDevice(this.devices, udid);
    }

    /**
     * Linear scan by exact udid equality, returning the first match. A null or empty udid returns
     * null without scanning; also called by update while it holds the lock.
     */
    private SportDevice getDevice(List<SportDevice> deviceCache, String udid) {
        if (TextUtils.isEmpty(udid)) return null;

        for (SportDevice sportDevice : deviceCache) {
            if (sportDevice.udid.equals(udid)) {
                return sportDevice;
            }
        }

        return null;
    }

    /**
     * Returns the first device in list order that is not deleted, is active and has the given
     * type. Not deleted means deletedAt is null or at most 0; a null isActive counts as inactive.
     * Returns null when nothing matches.
     */
    public synchronized SportDevice getActiveDevice(DeviceType deviceType) {
        if (deviceType == null) return null;

        for (SportDevice sportDevice : this.devices) {
            if ((sportDevice.deletedAt == null ? -1L : sportDevice.deletedAt) > 0L) continue;
            if (!(sportDevice.isActive == null ? false : sportDevice.isActive)) continue;
            if (sportDevice.type != deviceType) continue;
            return sportDevice;
        }

        return null;
    }

    /**
     * Same rules as the type variant, matching on family instead.
     */
    public synchronized SportDevice getActiveDevice(DeviceFamily deviceFamily) {
        if (deviceFamily == null) return null;

        for (SportDevice sportDevice : this.devices) {
            if ((sportDevice.deletedAt == null ? -1L : sportDevice.deletedAt) > 0L) continue;
            if (!(sportDevice.isActive == null ? false : sportDevice.isActive)) continue;
            if (sportDevice.family != deviceFamily) continue;
            return sportDevice;
        }

        return null;
    }

    /**
     * A null isOnline counts as offline; the list is new but holds the cached objects themselves.
     */
    public synchronized List<SportDevice> getOfflineDevices() {
        List<SportDevice> offlineDevices = new LinkedList<>();

        for (SportDevice sportDevice : this.devices) {
            if (sportDevice.isOnline == null ? true : !sportDevice.isOnline) {
                offlineDevices.add(sportDevice);
            }
        }

        return offlineDevices;
    }

    /**
     * A device counts as deleted only when deletedAt is greater than 0.
     */
    public synchronized List<SportDevice> getDeletedDevices() {
        List<SportDevice> deletedDevices = new LinkedList<>();

        for (SportDevice sportDevice : this.devices) {
            if ((sportDevice.deletedAt == null ? -1L : sportDevice.deletedAt) > 0L) {
                deletedDevices.add(sportDevice);
            }
        }

        return deletedDevices;
    }

    /**
     * Works on a copy of the list, holding the same objects. With includeDeleted false a device is
     * kept only when deletedAt is null or negative, so deletedAt 0 or any timestamp removes it.
     */
    public synchronized List<SportDevice> getAllDevices(boolean includeDeleted) {
        List<SportDevice> devices = new LinkedList<>(this.devices);

        if (!includeDeleted) {
            Iterator<SportDevice> iterator = devices.iterator();
            while (iterator.hasNext()) {
                SportDevice sportDevice = iterator.next();
                if ((sportDevice.deletedAt == null ? -1L : sportDevice.deletedAt) >= 0L) {
                    iterator.remove();
                }
            }
        }

        return devices;
    }

    public synchronized List<SportDevice> getAllDevices() {
        return getAllDevices(true);
    }

    /**
     * First collects non-deleted devices of the type, then keeps the one with the greatest
     * updatedAt; on a tie the earlier one in list order wins. Example: updatedAt 100, 300, 300 in
     * that order yields the first 300 device.
     */
    public synchronized SportDevice getLatestDeviceByType(DeviceType deviceType) {
        if (deviceType == null) return null;

        LinkedList<SportDevice> deviceCache = new LinkedList<>();

        for (SportDevice sportDevice : this.devices) {
            if ((sportDevice.deletedAt == null ? -1L : sportDevice.deletedAt) > 0L) continue;
            if (sportDevice.type != deviceType) continue;
            deviceCache.add(sportDevice);
        }

        SportDevice latestDevice = null;
        for (SportDevice cachedDevice : deviceCache) {
            if ((cachedDevice.deletedAt == null ? -1L : cachedDevice.deletedAt) > 0L) continue;

            if (latestDevice == null) {
                latestDevice = cachedDevice;
            } else {
                if (cachedDevice.updatedAt > latestDevice.updatedAt) {
                    latestDevice = cachedDevice;
                }
            }
        }

        return latestDevice;
    }

    /**
     * True when at least one device of the type has deletedAt null or at most 0.
     */
    public synchronized boolean hasDevices(DeviceType deviceType) {
        if (deviceType == null) return false;

        List<SportDevice> devices = new LinkedList<>();
        for (SportDevice cachedDevice : this.devices) {
            if ((cachedDevice.deletedAt == null ? -1L : cachedDevice.deletedAt) > 0L) continue;
            if (cachedDevice.type != deviceType) continue;
            devices.add(cachedDevice);
        }

        return !devices.isEmpty();
    }

    /**
     * Reloads on demand, which is the only way to refresh when the constructor did not register
     * the observer and listener.
     */
    public void updateCache() {
        update();
    }

    /**
     * Only devices with deletedAt null or negative are returned. Passing null matches devices
     * whose type is null.
     */
    public synchronized List<SportDevice> getDevicesByType(DeviceType deviceType) {
        List<SportDevice> deviceCache = new LinkedList<>();

        for (SportDevice sportDevice : this.devices) {
            if ((sportDevice.deletedAt == null ? -1L : sportDevice.deletedAt) < 0L) {
                if (sportDevice.type == deviceType) {
                    deviceCache.add(sportDevice);
                }
            }
        }

        return deviceCache;
    }

    /**
     * Same filtering as getDevicesByType, comparing family instead of type.
     */
    public synchronized List<SportDevice> getDevicesByFamily(DeviceFamily deviceFamily) {
        List<SportDevice> deviceCache = new LinkedList<>();

        for (SportDevice sportDevice : this.devices) {
            if ((sportDevice.deletedAt == null ? -1L : sportDevice.deletedAt) < 0L) {
                if (sportDevice.family == deviceFamily) {
                    deviceCache.add(sportDevice);
                }
            }
        }

        return deviceCache;
    }
}
