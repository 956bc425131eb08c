/*
 * Hosts three tabs, Day, Month and Year, in a ViewPager backed by a FragmentStatePagerAdapter,
 * with a banner ad and a toolbar delete button that belongs to the host activity. The views are
 * wired in onViewCreated through setupViews: the ad is requested, the delete button is shown and
 * given a confirm dialog, and then the pager and tab strip are bound. Confirming the deletion
 * clears the stored records through DatabaseHelper and installs a new adapter, so the pages are
 * rebuilt from the emptied database. The lifecycle callbacks pass pause, resume and destroy on to
 * the ad view.
 */
package com.dalvetix.internet.speed.meter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dalvetix.internet.speed.meter.utility.DatabaseHelper;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * The array length sets the page count, and each entry is the tab label for its position.
     */
    private String[] tabTitles = new String[]{"Day", "Month", "Year"};
    private TabLayout tabLayout;
    ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private Toolbar toolbar = null;
    private ImageButton deleteButton;
    private DatabaseHelper database;
    private AdView adView;

    @Override
    public void onClick(View view) {

    }

    public class HomePagerAdapter extends FragmentStatePagerAdapter {


        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives HistoryFragment, 1 gives MonthFragment and any other position gives
            // YearFragment; every call builds a new fragment.
            return position == 0 ? HistoryFragment.newInstance() : position == 1 ? MonthFragment.newInstance() : YearFragment.newInstance();
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    public void setupViews(View rootView) {

        database = new DatabaseHelper(getActivity());
        // The toolbar is looked up in the host activity, so that activity must have a tool_bar
        // containing ibLRight1, or the next line throws NullPointerException.
        toolbar = (Toolbar) getActivity().findViewById(R.id.tool_bar);
        deleteButton = (ImageButton) toolbar.findViewById(R.id.ibLRight1);

        adView = (AdView) rootView.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only after an ad loads; until then it keeps the
                // visibility set in the layout.
                adView.setVisibility(View.VISIBLE);
            }
        });

        // The delete action is looked up again and shown, as MainActivity does for Home.
        deleteButton = (ImageButton) toolbar.findViewById(R.id.ibLRight1);
        deleteButton.setVisibility(View.VISIBLE);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity()).setTitle("Delete all entry").setMessage("Are you sure you want to delete All entry?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // open, deleteAll and close all finish before the pager is
                                // rebuilt, so the new pages read the emptied tables.
                                database.open();
                                database.deleteAll();
                                database.close();

                                // A fresh adapter drops the old page fragments. The listener reads
                                // viewPager and tabLayout only when the button is clicked, after
                                // setupViews has assigned them below.
                                pagerAdapter = new HomePagerAdapter(
                                        getChildFragmentManager());
                                viewPager.setAdapter(pagerAdapter);
                                viewPager.setOffscreenPageLimit(0);
                                tabLayout.setupWithViewPager(viewPager);
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).show();
            }
        });

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new HomePagerAdapter(
                getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(0);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tlCategory);
        // setupWithViewPager takes the tab labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onPause() {
        super.onPause();
        // adView is assigned only in setupViews, so the null checks cover callbacks that arrive
        // before the view exists.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }
}
