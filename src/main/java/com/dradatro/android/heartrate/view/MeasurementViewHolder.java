/*
 * Holds the views of one measurement list row and fills them from the cursor's current row. The
 * constructor binds the fields through ButterKnife, and bind is then called for each row. bind
 * shows bpm, a type label and a formatted time, and sets a bar scaled between the supplied minimum
 * and maximum heart rates.
 */
package com.dradatro.android.heartrate.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cardiio.cardiio.iphone.R;

import java.text.DateFormat;
import java.util.Date;

import app.core.MeasurementCursorMapper;

public class MeasurementViewHolder {

	@InjectView(R.id.list_item_measurement_heartrate) BeatValueView txtHeartRate;
	@InjectView(R.id.list_item_measurement_type) TextView txtType;
	@InjectView(R.id.list_item_measurement_time) TextView txtTime;
	@InjectView(R.id.list_item_measurement_scale) MeasurementScaleView scale;

	/**
	 * One Date is reused across bind calls and only has its time reset, so no Date is allocated
	 * per row.
	 */
	Date date = new Date(0);
	
	public MeasurementViewHolder(View view) {
		ButterKnife.inject(this, view);

	}
	
	public final void bind(Context context, DateFormat timeFormat, float minHr, float maxHr, Cursor cursor) {
		// The cursor must already sit on the row to show; columns are looked up by name on every
		// bind.
		int bpm = cursor.getInt(cursor.getColumnIndex("bpm"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		long ts = cursor.getLong(cursor.getColumnIndex("timestamp"));
		date.setTime(ts);
		
		String typeStr = MeasurementCursorMapper.getTypeLabel(context, MeasurementCursorMapper.codeToType(type));
		
		txtHeartRate.setValue(bpm);
		txtType.setText(typeStr);
		txtTime.setText(timeFormat.format(date));
		
		float currHr = bpm;
		// Places bpm within [minHr, maxHr] and clamps it to 0..1. With minHr 60 and maxHr 100, bpm
		// 80 gives 0.5, and bpm 110 gives 1.25, which clamps to 1.
		float scaleValue = (currHr - minHr) / (maxHr - minHr);
		scaleValue = (scaleValue < 0) ? 0f : ((scaleValue > 1f) ? 1f : scaleValue);
		scale.setScale(scaleValue);
	}
}
