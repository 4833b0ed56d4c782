/*
 * Setting holding a Boolean, written to a Parcel as one byte after the base fields: 1 for true and
 * 0 for false. Any nonzero byte reads back as true.
 */
package com.dradatro.android.common.data.expertSettings;

import android.os.Parcel;

public class BooleanSetting extends Setting<Boolean> {
	public BooleanSetting(Parcel in) {
		super(in);
		value = (in.readByte() != 0);
	}

	public static final Creator<Setting> CREATOR = new Creator() {
		public BooleanSetting createFromParcel(Parcel in) {
			return new BooleanSetting(in);
		}

		public Setting[] newArray(int size) {
			return new Setting[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (getValue() ? 1 : 0));
	}
}
