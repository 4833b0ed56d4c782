/*
 * Setting holding a String plus an optional array of choices. After the base fields, the parcel
 * holds the value, then an int flag: 1 followed by the array, or 0 with nothing after it.
 */
package com.dradatro.android.common.data.expertSettings;

import android.os.Parcel;

public class StringSetting extends Setting<String> {

	public StringSetting(Parcel in) {
		super(in);
		value = in.readString();
		if (in.readInt() == 1) {
			values = in.createStringArray();
		}
	}



	public static final Creator<Setting> CREATOR = new Creator() {
		public StringSetting createFromParcel(Parcel in) {
			return new StringSetting(in);
		}

		public Setting[] newArray(int size) {
			return new Setting[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(getValue());
		dest.writeInt(values != null ? 1 : 0);
		if (values != null) {
			dest.writeStringArray(values);
		}
	}
}
