/*
 * Main screen of the app: a toolbar plus a navigation drawer whose list picks which fragment fills
 * the content frame or fires share, feedback, rating and stop actions. onCreate sets the layout
 * and calls setupViews, which bumps a launch counter in SharedPreferences, wires the toolbar and
 * drawer, fills the menu list and shows HomeFragment. onItemClick and onBackPressed read the
 * fragment currently in the frame to decide what to swap in. The launch counter and an ignore
 * flag, both in the same preferences file, decide whether pressing back on the home screen shows a
 * rating dialog instead of leaving.
 */
package com.dalvetix.internet.speed.meter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetix.internet.speed.meter.utility.SettingsPrefs;

import java.util.ArrayList;

/**
 * Main activity with drawar
 */

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public Toolbar toolbar;
    /**
     * Preferences file shared by setupViews, showRateDialog and onBackPressed; holds START_COUNT
     * and IS_RATE_IGNORED.
     */
    SharedPreferences prefs;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    private ImageButton backButton;
    private MenuAdapter menuAdapter;
    /**
     * Drawer entries in display order; the list header sits above them, so entry i appears at list
     * position i + 1.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
    /**
     * Used only by the Stop entry to record that a stop was requested.
     */
    private SettingsPrefs serviceToggle;

    /**
     * Show fragment
     *
     * @param fragment
     */
    private void showFragment(Fragment fragment) {
        // Each call puts a new fragment instance into flContent; the replaced one is not added to
        // the back stack, so Back is handled in onBackPressed instead.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.flContent, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Initialization of all views and values
     */
    private void setupViews() {
        prefs = getSharedPreferences("EMO_KEY", Context.MODE_PRIVATE);
        try {
            // Launch counter: a missing value reads as 1, so the first launch stores 2, the second
            // 3, and so on; even values mark the launches on which the rating prompt is offered.
            int START_COUNT = prefs.getInt("START_COUNT", 1);
            START_COUNT++;
            // commit writes to disk synchronously, unlike apply.
            prefs.edit().putInt("START_COUNT", START_COUNT).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        serviceToggle = new SettingsPrefs(MainActivity.this);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The built-in title, home icon and up arrow are all hidden; the toolbar's own txtTitle
        // view and ibBack button take their place.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setTitle("");
        backButton = (ImageButton) toolbar.findViewById(R.id.ibBack);
        drawerList = (ListView) findViewById(R.id.lvDrawerMenu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ImageButton settings = (ImageButton) toolbar.findViewById(R.id.ibLRight1);
        settings.setVisibility(View.VISIBLE);
        // ibBack is reused as the drawer's menu button rather than a back arrow.
        backButton.setImageResource(R.drawable.menu_icon);
        ((TextView) toolbar.findViewById(R.id.txtTitle)).setText(getString(R.string.app_name));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Zero is passed for both description strings; the overridden open and close callbacks
        // only call super.
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, 0,
                0) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // Registering the toggle as a drawer listener lets it follow the drawer's open and close
        // state.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerList.setOnItemClickListener(this);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.drawer_header, null, false);
        // Added before setAdapter; the header takes list position 0, which shifts every menu entry
        // down by one in onItemClick.
        drawerList.addHeaderView(header);

        // Cleared first so a repeated call does not append the entries twice.
        menuItems.clear();
        menuItems.add(new MenuItem(false, "Home", R.drawable.menu_home,
                R.drawable.menu_home));
        menuItems.add(new MenuItem(false, "Device Info", R.drawable.info,
                R.drawable.info));
        menuItems.add(new MenuItem(false, "Settings", R.drawable.menu_setting_sfilters,
                R.drawable.menu_setting_sfilters));

        menuItems.add(new MenuItem(false, "Share", R.drawable.share,
                R.drawable.share));
        menuItems.add(new MenuItem(false, "Contact / Feedback", R.drawable.send,
                R.drawable.send));
        menuItems.add(new MenuItem(false, "Ratings", R.drawable.rating,
                R.drawable.rating));
        menuItems.add(new MenuItem(false, "Stop", R.drawable.stop,
                R.drawable.stop));

        menuAdapter = new MenuAdapter();
        drawerList.setAdapter(menuAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Home is the screen shown when the activity starts.
        showFragment(new HomeFragment());
    }

    /**
     * Show rate dialog.
     */

    private void showRateDialog() {
        // Cancelable, so Back closes the dialog without changing either preference and without
        // finishing the activity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.app_name);

        // Same conditions onBackPressed checks before calling here: not ignored and an even
        // START_COUNT; otherwise nothing is shown.
        if (!prefs.getBoolean("IS_RATE_IGNORED", false)) {
            int start_count = prefs.getInt("START_COUNT", 1);
            if (start_count % 2 == 0) {
                builder.setMessage("You really seem to like this app, since you have already used it many times! It would be great if you took a moment to rate it.");
                builder.setPositiveButton("Rate 5\u2605",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Rate Now
                                prefs.edit()
                                        .putBoolean("IS_RATE_IGNORED", true)
                                        .commit();
                                // The ignore flag is already saved above, so the prompt stays off
                                // even if neither store intent can be started.
                                dialog.dismiss();
                                final String packageName = getPackageName();
                                // Tries the market: scheme first; if no activity handles it,
                                // ActivityNotFoundException leads to the same page over https.
                                try {
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id="
                                                    + packageName)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id="
                                                    + packageName)));
                                }
                            }
                        });
                builder.setNeutralButton("Not now",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Remind Me Later
                                dialog.dismiss();
                                // Not now leaves IS_RATE_IGNORED unset and closes the activity, so
                                // the prompt comes back on the next even-numbered launch.
                                finish();
                            }
                        });
                builder.setNegativeButton("Never",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Never
                                prefs.edit()
                                        .putBoolean("IS_RATE_IGNORED", true)
                                        .commit();
                                // Never stores the ignore flag, so from then on onBackPressed
                                // exits normally, then closes the activity.
                                finish();
                            }
                        });
                builder.create().show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContent);
        // Back first closes an open drawer, then returns any other screen to Home, and only on
        // Home may leave the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            if (!(fragment instanceof HomeFragment)) {
                ((TextView) toolbar.findViewById(R.id.txtTitle)).setText(getString(R.string.app_name));
                showFragment(new HomeFragment());
            } else {
                // Show dialog box
                if (!prefs.getBoolean("IS_RATE_IGNORED", false)) {
                    int start_count = prefs.getInt("START_COUNT", 1);
                    // Example: START_COUNT 4 shows the dialog and the activity stays until a
                    // button is chosen; 3 exits at once.
                    if (start_count % 2 == 0)
                        showRateDialog();
                    else
                        super.onBackPressed();
                } else {
                    // Once the user chose Rate or Never, Back on Home always leaves the activity.
                    super.onBackPressed();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Closed before the choice is handled; several branches below call closeDrawers again.
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        // The fragment now in flContent decides whether a navigation entry does anything: picking
        // the screen already shown matches none of the fragment branches and falls to the final
        // else.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContent);
        ImageButton settings = (ImageButton) toolbar.findViewById(R.id.ibLRight1);
        // The toolbar's right button is hidden for every choice and shown again only when
        // switching back to Home.
        settings.setVisibility(View.GONE);
        // Positions count the header as 0, then 1 Home, 2 Device Info, 3 Settings, 4 Share, 5
        // Contact / Feedback, 6 Ratings and 7 Stop.
        if (position == 1 && !(fragment instanceof HomeFragment)) {
            settings.setVisibility(View.VISIBLE);

            ((TextView) toolbar.findViewById(R.id.txtTitle)).setText(getString(R.string.app_name));
            showFragment(new HomeFragment());

        } else if (position == 2 && !(fragment instanceof InfoFragment)) {
            ((TextView) toolbar.findViewById(R.id.txtTitle)).setText("Device Info");
            showFragment(new InfoFragment());

        } else if (position == 3 && !(fragment instanceof SettingFragment)) {
            ((TextView) toolbar.findViewById(R.id.txtTitle)).setText("Settings");
            showFragment(new SettingFragment());
        } else if (position == 4) { // Share with friend
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // Shares a store link built from this app's package name as plain text through a
            // chooser.
            share.putExtra(Intent.EXTRA_TEXT,
                    "Check out " + getString(R.string.app_name) + "-" + "https://play.google.com/store/apps/details?id="
                            + getApplicationContext().getPackageName());
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, "Share " + getString(R.string.app_name) + " application via"));
            drawerLayout.closeDrawers();
        } else if (position == 5) { // feedback
            // Only recipient and subject are filled and the body is empty; the chooser offers the
            // apps that accept message/rfc822.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - FeedBack");
            email.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(email, "Send mail using..."));
            drawerLayout.closeDrawers();
        } else if (position == 6) { // Rating
            // Same market-then-web fallback as the rating dialog, here over http.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            drawerLayout.closeDrawers();
        } else if (position == 7) { // Stop
            Intent intent1 = new Intent(MainActivity.this,
                    NetworkService.class);
            // stopService gets a copy made before the action is set, so only the restart that
            // follows carries the startforeground action, after the stop request is recorded in
            // settings.
            stopService(new Intent(intent1));
            serviceToggle.setStopRequested(true);

            intent1.setAction("com.best.internet.speed.meter.action.startforeground");
            startService(intent1);
        } else if (position == 8) {
            finish();
        } else {
            // Covers the header at position 0 and re-picks of the screen already shown: only the
            // drawer closes.
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Custom adapter of menu in drawar.
     */
    public class MenuAdapter extends BaseAdapter {

        /**
         * Fetched again on every getView call.
         */
        private LayoutInflater inflater;

        /**
         * Groups one row's views while getView fills them; a new holder is made for each row.
         */
        class ViewHolder {
            TextView title;
            TextView count;
            View selector;
            ImageView icon;
            LinearLayout container;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the MenuItem; onItemClick works from positions
            // only.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.row_drawer_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.tvMenuName);
            holder.selector = view.findViewById(R.id.selecter_view);
            holder.icon = (ImageView) view.findViewById(R.id.ivMenuIcon);
            holder.container = (LinearLayout) view
                    .findViewById(R.id.llMainItem);
            holder.count = (TextView) view.findViewById(R.id.tvCount);
            holder.container.setVisibility(View.VISIBLE);
            holder.title.setText(menuItems.get(position).getName());
            // Both branches use black text; selection changes only which icon is used and whether
            // the selector view is visible, and INVISIBLE keeps its space in the row.
            if (menuItems.get(position).isSelected()) {
                holder.title.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                holder.icon.setImageResource(menuItems.get(position).getSelectedIcon());
                holder.selector.setVisibility(View.VISIBLE);
            } else {
                holder.selector.setVisibility(View.INVISIBLE);
                holder.title.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                holder.icon.setImageResource(menuItems.get(position).getIcon());
            }
            return view;
        }
    }


}
