/*
 * Keeps the device model lower-cased once at construction. isDroid answers from a substring test
 * that runs on the first call and is then cached.
 */
package app.core;

import android.os.Build;

public final class DeviceModel {

	/**
	 * The model is lower-cased so the substring checks are case-insensitive.
	 */
	public String model = Build.MODEL.toLowerCase();
	/**
	 * null means the check has not run yet.
	 */
	private Boolean droidCache = null;
	public Boolean isDesireHd = null;

	/**
	 * Created lazily by callers, with no locking.
	 */
	public static DeviceModel instance;

	public final boolean isDroid() {
		// The model check runs once and its result is cached.
		if (droidCache == null) {
			if (model.contains("droid")) {
				droidCache = true;
			} else droidCache = false;
		}
		return droidCache && true;
	}
}
