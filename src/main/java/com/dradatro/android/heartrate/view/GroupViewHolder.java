package com.dradatro.android.heartrate.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cardiio.cardiio.iphone.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * ViewHolder for a month group row.
 */
public class GroupViewHolder {
    @InjectView(R.id.list_item_measurement_group_name)
    protected TextView txtName;

    @InjectView(R.id.list_item_measurement_group_indicator)
    protected ImageView imgIndicator;

    @InjectView(R.id.list_item_measurement_group_avg)
    protected TextView txtAvg;

    /**
     * Creates new instance of ViewHolder
     *
     * @param view view to bind
     */
    public GroupViewHolder(View view) {
        ButterKnife.inject(this, view);
    }

    /**
     * Fills data to row
     *
     * @param context            Context
     * @param monthFormatter     SimpleDateFormat
     * @param calendar           Calendar
     * @param isExpanded         is ExpandableListView expanded?
     * @param historicalSessions cursor positioned on the month's row
     */
    public final void bind(Context context, SimpleDateFormat monthFormatter, Calendar calendar, boolean isExpanded,
                           Cursor historicalSessions) {
        // Expects the cursor to expose month (1-based), year, sumBPM and sessionCount columns.
        int month = historicalSessions.getInt(historicalSessions.getColumnIndex("month"));
        int year = historicalSessions.getInt(historicalSessions
                .getColumnIndex("year"));
        int sumAvg = historicalSessions.getInt(historicalSessions
                .getColumnIndex("sumBPM"));
        int countAvg = historicalSessions.getInt(historicalSessions
                .getColumnIndex("sessionCount"));

        calendar.set(Calendar.YEAR, year);
        // Calendar months are 0-based, so month 3 becomes index 2.
        calendar.set(Calendar.MONTH, month - 1);

        // Rounded mean of the month; e.g. 215 over 3 sessions gives 72. A count of 0 gives NaN or
        // infinity, which rounds to 0 or Integer.MAX_VALUE.
        int avgText = Math.round((float) sumAvg / (float) countAvg);

        int resId = isExpanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more;
        imgIndicator.setImageResource(resId);
        txtName.setText(monthFormatter.format(calendar.getTime()));
        txtAvg.setText(context.getString(R.string.avg) + ": " + String.valueOf(avgText));
    }
}
