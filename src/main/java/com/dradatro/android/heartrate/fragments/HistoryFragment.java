/*
 * Lists months from a summary query of the content provider. When a month expands, its
 * measurements are queried as that group's children, and view holders fill the rows. Each resume
 * queries the months again, so a change made in the detail screen shows on return, and each resume
 * also starts a server sync. The adapter and its cursors live only as long as the view and are
 * released in onDestroyView.
 */
package com.dradatro.android.heartrate.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.heartrate.activities.MeasurementDetailActivity;
import com.dradatro.android.heartrate.provider.HrContentProvider;
import com.dradatro.android.heartrate.view.GroupViewHolder;
import com.dradatro.android.heartrate.view.MeasurementViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.core.MeasurementCursorMapper;
import app.core.SessionDataManager;

/**
 * The measurement history: one group per month with its average, the month's measurements under
 * it; a measurement opens in the detail screen.
 */
public class HistoryFragment extends Fragment {

    protected ExpandableListView listView;
    protected HistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        listView = (ExpandableListView) view.findViewById(R.id.fragment_history_list);
        // The empty view shows while the adapter has no months.
        listView.setEmptyView(view.findViewById(R.id.fragment_history_empty));
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Opens read-only. The child id is the measurement's _id, taken by the cursor
                // adapter from the child cursor and narrowed to the int the detail screen reads.
                Intent intent = new Intent(getActivity(), MeasurementDetailActivity.class);
                intent.putExtra("allowEdit", false);
                intent.putExtra("measurementId", (int) id);
                startActivity(intent);
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection is "1=1", and the query's name is the only selection argument; what rows
        // come back is up to HrContentProvider. The group rows must carry the year and month
        // columns that getChildrenCursor reads.
        Cursor months = getActivity().getContentResolver().query(HrContentProvider.sessionUri, null, "1=1", new String[]{"measurementsSumPerMonth"}, null);
        if (adapter == null) {
            // The first resume of this view creates and binds the adapter. Later resumes swap in
            // the new cursor, and changeCursor closes the old one.
            adapter = new HistoryAdapter(months, getActivity());
            listView.setAdapter(adapter);
        } else {
            adapter.changeCursor(months);
        }
        MeasurementDetailActivity.syncMeasurements(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Closes the group cursor and drops the adapter. The next onResume then builds a new
            // adapter for the new list view, instead of swapping cursors in an adapter that no
            // list shows.
            adapter.changeCursor(null);
            adapter = null;
        }
    }

    static class HistoryAdapter extends CursorTreeAdapter {
        final Context context;
        /**
         * The pattern has no explicit locale, so month names follow the device's default locale.
         */
        final SimpleDateFormat monthFormatter = new SimpleDateFormat("MMMM yyyy");
        final DateFormat timeFormat;
        /**
         * One Calendar serves every group row; each bind sets its year and month anew.
         */
        final Calendar calendar = Calendar.getInstance();

        HistoryAdapter(Cursor cursor, Context context) {
            // autoRequery true: the adapter re-queries its cursor when the data behind it changes.
            super(cursor, context, true);
            this.context = context;
            // Each row's time uses the short date and time style of the device's locale.
            this.timeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            // The group rows set only year and month: from day 1 a shorter month doesn't roll over.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }

        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            String year = String.valueOf(groupCursor.getInt(groupCursor.getColumnIndex("year")));
            String month = String.valueOf(groupCursor.getInt(groupCursor.getColumnIndex("month")));
            // A second named query, "sessionsPerMonth", returns the month's measurements, keyed by
            // the group row's year and month passed as text.
            return context.getContentResolver().query(HrContentProvider.sessionUri, null, "1=1", new String[]{"sessionsPerMonth", year, month}, null);
        }

        @Override
        protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_measurement_group, parent, false);
            // The holder is created once per view and found again through the tag on every rebind.
            view.setTag(new GroupViewHolder(view));
            return view;
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
            ((GroupViewHolder) view.getTag()).bind(context, monthFormatter, calendar, isExpanded, cursor);
        }

        @Override
        protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_measurement, parent, false);
            view.setTag(new MeasurementViewHolder(view));
            return view;
        }

        /**
         * The row's stored type code is turned back into a type with codeToType to look up its
         * scale, and the holder gets the range's first and fourth entries.
         */
        @Override
        protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
            // Each row sits on the scale of its own measurement type.
            int[] range = SessionDataManager.getInstance(context).getScaleRange(
                    MeasurementCursorMapper.codeToType(cursor.getInt(cursor.getColumnIndex("type"))));
            ((MeasurementViewHolder) view.getTag()).bind(context, timeFormat, range[0], range[3], cursor);
        }
    }
}
