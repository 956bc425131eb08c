/*
 * Lists monthly usage rows from the month_speed table in a single-column RecyclerView and shows
 * mobile, Wi-Fi and combined totals. onCreateView calls initViews, which resets the list and sums,
 * binds the views and adapter and then calls loadRecords. loadRecords reads every row, adds to the
 * sums and ends in updateTotals, which chooses between the list and the no-data text. The adapter
 * reads the fragment's records list directly, and updateTotals tells it to refresh after loading.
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

public class MonthFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView noDataView;
    private TextView mobileTotalView;
    private TextView wifiTotalView;
    private TextView totalView;
    /**
     * Shared with the adapter; initViews swaps in a fresh list each time the view is created.
     */
    private ArrayList<SpeedRecord> records;
    private MonthAdapter adapter;
    /**
     * Together with parseFormat, turns a stored year/month-number date into year, dash and
     * abbreviated month name; both use the default locale, so month names follow the device
     * language.
     */
    private SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MMM");
    private SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy/MM");
    /**
     * Running totals of the stored mobile and Wi-Fi values, used for the header cells.
     */
    private long mobileSum = 0;
    private long wifiSum = 0;

    private void loadRecords() {
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        dbHelper.open();
        // Every column read below must exist in this table, and the mobile_data and wifi_data
        // values must parse as longs, or parseLong throws and the load stops.
        Cursor cursor = dbHelper.getAllRecords("month_speed");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    SpeedRecord record = new SpeedRecord();
                    record.setId(cursor.getString(cursor.getColumnIndex("id")));
                    record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    record.setMobileData(cursor.getString(cursor.getColumnIndex("mobile_data")));
                    record.setWifiData(cursor.getString(cursor.getColumnIndex("wifi_data")));
                    record.setTotalData(cursor.getString(cursor.getColumnIndex("total_data")));
                    // The sums are fields that are never reset here, so a second load adds onto
                    // the earlier totals unless initViews clears them first, as it does.
                    mobileSum += Long.parseLong(cursor.getString(cursor.getColumnIndex("mobile_data")));
                    wifiSum += Long.parseLong(cursor.getString(cursor.getColumnIndex("wifi_data")));
                    records.add(record);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        dbHelper.close();
        updateTotals();
    }

    /**
     * The header total is mobileSum plus wifiSum, not a sum of the total_data column.
     */
    private void updateTotals() {
        mobileTotalView.setText(DataFormatter.formatSize(mobileSum));
        wifiTotalView.setText(DataFormatter.formatSize(wifiSum));
        totalView.setText(DataFormatter.formatSize(mobileSum + wifiSum));

        // An empty result hides the list and shows the no-data text; otherwise the adapter is
        // refreshed so rows added during loading appear.
        if (records.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    public static MonthFragment newInstance() {
        MonthFragment monthFragment = new MonthFragment();
        return monthFragment;
    }

    /**
     * Order matters: the list, sums, views and adapter must exist before loadRecords, because it
     * appends to records and updateTotals writes to the views and the adapter.
     */
    private void initViews(View v) {
        records = new ArrayList<>();
        mobileSum = wifiSum = 0;
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        noDataView = (TextView) v.findViewById(R.id.tvNoData);
        mobileTotalView = (TextView) v.findViewById(R.id.tvMobile);
        wifiTotalView = (TextView) v.findViewById(R.id.tvWifi);
        totalView = (TextView) v.findViewById(R.id.tvTotal);

        // A span count of 1 lays the rows out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        adapter = new MonthAdapter();
        recyclerView.setAdapter(adapter);
        // Both views stay hidden until updateTotals decides which one applies.
        recyclerView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        loadRecords();
    }

    public MonthFragment() {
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

    public class MonthAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // Tracks the outer records list, so the row count follows whatever loadRecords added.
            return records.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createRowHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindViewHolder((MonthViewHolder) viewHolder, position);
        }

        /**
         * The stored date is parsed with parseFormat and rendered with displayFormat; on a
         * ParseException only the trace is printed, so the date cell keeps whatever text the
         * recycled holder last had, while the three size cells are still filled.
         */
        public void bindViewHolder(MonthViewHolder holder, int position) {
            try {
                holder.dateView.setText(displayFormat.format(parseFormat.parse(records.get(position).getDate())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.mobileView.setText(DataFormatter.formatSize(Long.parseLong(records.get(position).getMobileData())));
            holder.wifiView.setText(DataFormatter.formatSize(Long.parseLong(records.get(position).getWifiData())));
            // The row total comes from the stored total_data, unlike the header total, which adds
            // mobile and Wi-Fi.
            holder.totalView.setText(DataFormatter.formatSize(Long.parseLong(records.get(position).getTotalData())));
        }

        public MonthViewHolder createRowHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row root's layout attributes are not resolved
            // against the RecyclerView.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_data, null);
            MonthAdapter.MonthViewHolder viewHolder = new MonthViewHolder(v);
            return viewHolder;
        }

        /**
         * Caches the four cells of one row so binding does not repeat the view lookups.
         */
        public class MonthViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView dateView;
            private TextView mobileView;
            private TextView wifiView;
            private TextView totalView;

            public MonthViewHolder(View view) {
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
