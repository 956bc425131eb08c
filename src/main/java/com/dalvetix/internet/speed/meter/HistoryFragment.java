/*
 * Lists stored daily usage as a one-column list of per-day mobile, Wi-Fi and total amounts, with
 * mobile, Wi-Fi and combined totals above it. Each time the view is created, initViews resets the
 * list and the sums, finds the views, attaches the adapter and calls loadRecords. loadRecords
 * reads every row of the day_speed table through DatabaseHelper into SpeedRecord objects and then
 * calls updateTotals. The adapter reads the shared records list by position. Both the list and the
 * "no data" view start hidden, and updateTotals shows exactly one of them once loading ends.
 */
package com.dalvetix.internet.speed.meter;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetix.internet.speed.meter.utility.DataFormatter;
import com.dalvetix.internet.speed.meter.utility.DatabaseHelper;
import com.dalvetix.internet.speed.meter.utility.SpeedRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistoryFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Filled by loadRecords and read by position in the adapter; a new list replaces it each time
     * the view is created.
     */
    private ArrayList<SpeedRecord> records;
    private TextView emptyView, mobileTotalView, wifiTotalView, grandTotalView;
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd - MMM");
    /**
     * Stored dates use the year/month/day pattern; each row's date is parsed with it and shown
     * again as day and short month name.
     */
    private SimpleDateFormat storageDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private HistoryAdapter adapter;

    /**
     * Running sums of the mobile_data and wifi_data columns in the unit stored there, passed to
     * DataFormatter.formatData unchanged.
     */
    private long totalMobile = 0;
    private long totalWifi = 0;

    public class HistoryAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return records.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindRow((HistoryViewHolder) viewHolder, position);
        }

        public void bindRow(HistoryViewHolder holder, int position) {

            try {
                // If parsing fails, the date view keeps whatever text it already had, and the
                // amounts below are still set.
                holder.dateView.setText(displayDateFormat.format(storageDateFormat.parse(records.get(position).getDate())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The amounts are stored as strings, so each one is parsed to a long here; text that
            // is not a whole number throws NumberFormatException during binding.
            holder.mobileView.setText(DataFormatter.formatData(Long.parseLong(records.get(position).getMobileData())));
            holder.wifiView.setText(DataFormatter.formatData(Long.parseLong(records.get(position).getWifiData())));
            holder.totalView.setText(DataFormatter.formatData(Long.parseLong(records.get(position).getTotalData())));
        }

        public HistoryViewHolder inflateRow(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_data, null);
            return new HistoryViewHolder(v);
        }


        /**
         * Holds the four TextViews of one row so that binding needs no lookups; the click handler
         * is empty and is not registered on the view here.
         */
        public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView dateView, mobileView, wifiView, totalView;

            public HistoryViewHolder(View v) {
                super(v);

                dateView = (TextView) v.findViewById(R.id.tvDate);
                mobileView = (TextView) v.findViewById(R.id.tvMobile);
                wifiView = (TextView) v.findViewById(R.id.tvWifi);
                totalView = (TextView) v.findViewById(R.id.tvTotal);

            }

            @Override
            public void onClick(View view) {

            }
        }
    }

    public HistoryFragment() {
    }

    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {

        // Starting from a fresh list and zero sums keeps a recreated view from adding the same
        // rows twice.
        records = new ArrayList<>();
        totalMobile = totalWifi = 0;
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = (TextView) view.findViewById(R.id.tvNoData);
        mobileTotalView = (TextView) view.findViewById(R.id.tvMobile);
        wifiTotalView = (TextView) view.findViewById(R.id.tvWifi);
        grandTotalView = (TextView) view.findViewById(R.id.tvTotal);

        // A grid with one span lays the rows out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);

        // Both views stay hidden until updateTotals picks one after the query.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        loadRecords();
    }

    /**
     * Sums the per-day values into the totals while building the rows. The totals are fields that
     * initViews sets back to zero before each load.
     */
    private void loadRecords() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        databaseHelper.open();

        // A null cursor skips the loop, which leaves an empty list and zero totals, so the "no
        // data" view is shown.
        Cursor res = databaseHelper.getAllData("day_speed");
        if (res != null) {
            if (res.moveToFirst()) {
                do {
                    SpeedRecord item = new SpeedRecord();
                    item.setId(res.getString(res.getColumnIndex("id")));
                    item.setDate(res.getString(res.getColumnIndex("date")));
                    item.setMobileData(res.getString(res.getColumnIndex("mobile_data")));
                    item.setWifiData(res.getString(res.getColumnIndex("wifi_data")));
                    item.setTotalData(res.getString(res.getColumnIndex("total_data")));

                    // The sums parse the same cursor text the rows store, so the totals match the
                    // amounts the rows display.
                    totalMobile += Long.parseLong(res.getString(res.getColumnIndex("mobile_data")));
                    totalWifi += Long.parseLong(res.getString(res.getColumnIndex("wifi_data")));

                    records.add(item);
                } while (res.moveToNext());
            }
            res.close();
        }

        // The helper is closed only after the cursor is closed and every row has been copied into
        // a SpeedRecord.
        databaseHelper.close();
        updateTotals();
    }

    private void updateTotals() {
        mobileTotalView.setText(DataFormatter.formatData(totalMobile));
        wifiTotalView.setText(DataFormatter.formatData(totalWifi));
        // The combined figure is the sum of the two running totals, not a sum of the total_data
        // column.
        grandTotalView.setText(DataFormatter.formatData(totalMobile + totalWifi));

        if (records.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // Tells the adapter that the list was filled after the adapter was attached.
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        }
    }
}
