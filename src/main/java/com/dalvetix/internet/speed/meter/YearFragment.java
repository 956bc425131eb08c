/*
 * Lists yearly usage rows from the year_speed table in a single-column RecyclerView, with mobile,
 * Wi-Fi and combined totals above it. onCreateView calls initViews, which clears the list and
 * sums, binds the views and adapter and then calls loadRecords. loadRecords walks every row,
 * building records and adding to the sums, and finishes with updateTotals, which fills the header
 * and picks the list or the no-data text. Unlike the monthly list, each row shows its stored date
 * text unchanged.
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

import java.util.ArrayList;

public class YearFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView noDataView;
    private TextView mobileView;
    private TextView wifiView;
    private TextView totalView;
    /**
     * Shared with the adapter; initViews replaces it with a new list each time the view is
     * created.
     */
    private ArrayList<SpeedRecord> records;
    private YearAdapter adapter;
    /**
     * Running totals that loadRecords adds to, so they must be zeroed before each load, as
     * initViews does.
     */
    private long mobileSum = 0;
    private long wifiSum = 0;

    private void loadRecords() {
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        dbHelper.open();
        // Every column read below must exist in this table, and the mobile_data and wifi_data
        // values must parse as longs, or parseLong throws and loading stops.
        Cursor cursor = dbHelper.getAllRecords("year_speed");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    SpeedRecord record = new SpeedRecord();
                    record.setId(cursor.getString(cursor.getColumnIndex("id")));
                    record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    record.setMobileData(cursor.getString(cursor.getColumnIndex("mobile_data")));
                    record.setWifiData(cursor.getString(cursor.getColumnIndex("wifi_data")));
                    record.setTotalData(cursor.getString(cursor.getColumnIndex("total_data")));
                    mobileSum += Long.parseLong(cursor.getString(cursor.getColumnIndex("mobile_data")));
                    wifiSum += Long.parseLong(cursor.getString(cursor.getColumnIndex("wifi_data")));
                    // Rows are kept in the order the cursor returns them, which is the order the
                    // list shows.
                    records.add(record);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        dbHelper.close();
        updateTotals();
    }

    private void updateTotals() {
        mobileView.setText(DataFormatter.formatSize(mobileSum));
        wifiView.setText(DataFormatter.formatSize(wifiSum));
        // The header total is mobileSum plus wifiSum, not the sum of the stored total_data column.
        totalView.setText(DataFormatter.formatSize(mobileSum + wifiSum));

        // With no rows the list is hidden and the no-data text shown; otherwise the adapter is
        // refreshed so the loaded rows appear.
        if (records.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    public static YearFragment newInstance() {
        YearFragment yearFragment = new YearFragment();
        return yearFragment;
    }

    /**
     * The list, sums, views and adapter must all be set before loadRecords, since it appends to
     * records and updateTotals writes to the views and calls the adapter.
     */
    private void initViews(View v) {
        records = new ArrayList<>();
        mobileSum = wifiSum = 0;
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        noDataView = (TextView) v.findViewById(R.id.tvNoData);
        mobileView = (TextView) v.findViewById(R.id.tvMobile);
        wifiView = (TextView) v.findViewById(R.id.tvWifi);
        totalView = (TextView) v.findViewById(R.id.tvTotal);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        adapter = new YearAdapter();
        recyclerView.setAdapter(adapter);
        // Neither view is shown until updateTotals decides which one applies.
        recyclerView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        loadRecords();
    }

    public YearFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        initViews(rootView);
        return rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public class YearAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // Reads the outer records list, so the count follows whatever loadRecords added.
            return records.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createRowHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindViewHolder((YearViewHolder) viewHolder, position);
        }

        public void bindViewHolder(YearViewHolder holder, int position) {
            // The date is shown exactly as stored; each size is parsed from its stored string, so
            // a non-numeric value throws while binding.
            holder.dateView.setText(records.get(position).getDate());
            holder.mobileView.setText(DataFormatter.formatSize(Long.parseLong(records.get(position).getMobileData())));
            holder.wifiView.setText(DataFormatter.formatSize(Long.parseLong(records.get(position).getWifiData())));
            // The row total comes from total_data, whereas the header total adds mobile and Wi-Fi.
            holder.totalView.setText(DataFormatter.formatSize(Long.parseLong(records.get(position).getTotalData())));
        }

        public YearViewHolder createRowHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row root's layout attributes are not resolved
            // against the RecyclerView.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_data, null);
            YearAdapter.YearViewHolder viewHolder = new YearViewHolder(v);
            return viewHolder;
        }

        /**
         * Caches the four cells of one row so binding does not look them up again.
         */
        public class YearViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView dateView;
            private TextView mobileView;
            private TextView wifiView;
            private TextView totalView;

            public YearViewHolder(View view) {
                super(view);
                dateView = (TextView) view.findViewById(R.id.tvDate);
                mobileView = (TextView) view.findViewById(R.id.tvMobile);
                wifiView = (TextView) view.findViewById(R.id.tvWifi);
                totalView = (TextView) view.findViewById(R.id.tvTotal);
            }


            @Override
            public void onClick(View view) {
            }
        }
    }

}
