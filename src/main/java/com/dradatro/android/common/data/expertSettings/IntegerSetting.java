/*
 * Setting holding an Integer, written to a Parcel as one int after the base name and key.
 * getValue() is unboxed when writing, so it must not be null.
 */
package com.dradatro.android.common.data.expertSettings;

import android.os.Parcel;

public class IntegerSetting extends Setting<Integer> {

	public IntegerSetting(Parcel in) {
		super(in);
		value = in.readInt();
	}

	public static final Creator<Setting> CREATOR = new Creator() {
		public IntegerSetting createFromParcel(Parcel in) {
			return new IntegerSetting(in);
		}

		public Setting[] newArray(int size) {
			return new Setting[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(getValue());
	}
}
