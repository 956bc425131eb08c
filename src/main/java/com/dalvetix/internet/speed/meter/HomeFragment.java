package com.dalvetix.internet.speed.meter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.o;
import android.support.v4.app.r;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.dalvetix.internet.speed.meter.utility.DatabaseHelper;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Only one title is listed, so the adapter reports one page and only position 0,
     * HistoryFragment, is ever requested.
     */
    private String[] tabTitles = new String[]{"Day"};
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

    /**
     * Pages are recreated through newInstance each time, so a new adapter reloads them from the
     * database.
     */
    public class HomePagerAdapter extends r {


        public HomePagerAdapter(o fm) {
            super(fm);
        }

        @Override
        public Fragment a(int position) {
            return position == 0 ? HistoryFragment.newInstance() : position == 1 ? MonthFragment.newInstance() : YearFragment.newInstance();
        }

        @Override
        public int b() {
            return tabTitles.length;
        }

        @Override
        public CharSequence b(int position) {
            return tabTitles[position];
        }
    }

    public HomeFragment() {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }


    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        setupViews(view);
    }

    public void setupViews(View rootView) {

        database = new DatabaseHelper(g());
        toolbar = (Toolbar) g().findViewById(R.id.tool_bar);
        deleteButton = (ImageButton) toolbar.findViewById(R.id.ibLRight1);

        adView = (AdView) rootView.findViewById(R.id.adView);

        c_2 adRequest = new c_2.a()
                .a();

        adView.a(adRequest);
        // The ad view is made visible only from inside this listener callback.
        adView.setAdListener(new a_2() {
            @Override
            public void a() {
                super.a();
                adView.setVisibility(View.VISIBLE);
            }
        });

        // The delete action is looked up again and hidden; its listener still stays attached.
        deleteButton = (ImageButton) toolbar.findViewById(R.id.ibLRight1);
        deleteButton.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new android.support.v7.a.e.a(g()).a("Delete all entry").b("Are you sure you want to delete All entry?")
                        .a("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // After all rows are deleted, a new adapter is set so the pages
                                // rebuild from the now-empty table.
                                database.open();
                                database.deleteAll();
                                database.close();

                                pagerAdapter = new HomePagerAdapter(
                                        j());
                                viewPager.setAdapter(pagerAdapter);
                                // ViewPager raises limits below 1 to 1.
                                viewPager.setOffscreenPageLimit(0);
                                tabLayout.setupWithViewPager(viewPager);
                            }
                        }).b("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).c();
            }
        });

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pagerAdapter = new HomePagerAdapter(
                j());

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(0);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tlCategory);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * The three lifecycle overrides each forward to the ad view, guarded against null in case the
     * view was never set up.
     */
    @Override
    public void o() {
        super.o();
        if (adView != null) {
            adView.a();
        }
    }

    @Override
    public void p() {
        super.p();
        if (adView != null) {
            adView.b();
        }
    }

    @Override
    public void q() {
        super.q();
        if (adView != null) {
            adView.c();
        }
    }
}
