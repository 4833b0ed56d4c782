/*
 * Base class for parcelable settings whose value is either stored directly or read through a
 * PreferenceField. The parcel starts with the name and the effective key, then each subclass
 * appends its own value, which its Parcel constructor must read back in the same order. Equality
 * and hashing depend only on the runtime class and the effective key.
 */
package com.dradatro.android.common.data.expertSettings;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.PreferenceField;

public abstract class Setting<T> implements Parcelable {

	/**
	 * The key identifies a setting in equals and hashCode; when valueRef is set, its key and value are used.
	 */
	protected String key;
	protected String name;
	protected PreferenceField<T> valueRef;
	protected T value;
	protected T[] values;

	public Setting() { }

	protected Setting(Parcel in) {
		name = in.readString();
		key = in.readString();
	}

	/**
	 * When valueRef is set it takes precedence, and the value field is ignored.
	 */
	public final T getValue() {
		return valueRef != null ? valueRef.get() : value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

    public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
        // valueRef itself is not written, so after unparcelling, key holds its key and value holds
        // the value the subclass wrote.
        dest.writeString(valueRef != null ? valueRef.key : key);
	}

    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        } else if (otherObject != null && this.getClass() == otherObject.getClass()) {
            Setting other = (Setting)otherObject;
            String key = this.valueRef != null ? this.valueRef.key : this.key;
            String otherKey = other.valueRef != null ? other.valueRef.key : other.key;
            // The effective key must be non-null, or this call throws.
            return key.equals(otherKey);
        } else {
            return false;
        }
    }

    public int hashCode() {
        String key = this.valueRef == null ? this.key : this.valueRef.key;
        return key.hashCode();
    }
}
