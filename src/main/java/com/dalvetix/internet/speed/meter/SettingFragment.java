/*
 * Shows four toggles backed by SettingsPrefs, a toolbar button that deletes stored records after a
 * confirmation dialog, and a banner ad. onViewCreated calls initViews. initViews loads the ad,
 * wires the reset button in the activity's toolbar, sets each switch from its stored preference
 * and only then attaches the change listener. onCheckedChanged stops NetworkService, writes the
 * one preference matching the toggled switch and starts the service again with a start-foreground
 * action.
 */
package com.dalvetix.internet.speed.meter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalvetix.internet.speed.meter.utility.DatabaseHelper;
import com.dalvetix.internet.speed.meter.utility.SettingsPrefs;

public class SettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Looked up in the hosting activity rather than this fragment's view, so the activity layout
     * must contain tool_bar holding ibLRight1.
     */
    private Toolbar toolbar = null;
    private DatabaseHelper dbHelper;
    private SettingsPrefs settingsPrefs;
    private ImageButton resetButton;
    SwitchCompat upDownSwitch;
    SwitchCompat hideNotificationSwitch;
    SwitchCompat stopSwitch;
    SwitchCompat notificationPrioritySwitch;
    private AdView adView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }
    public void initViews(View view) {
        adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
                                 @Override
                                 public void onAdLoaded() {
                                     super.onAdLoaded();
                                     adView.setVisibility(View.VISIBLE);
                                 }
                             });
        // Created once here and reused for each confirmed reset.
        dbHelper = new DatabaseHelper(getActivity());
        toolbar = (Toolbar) getActivity().findViewById(R.id.tool_bar);
        resetButton = (ImageButton) toolbar.findViewById(R.id.ibLRight1);
        // Shown when this fragment's view is created; no code in this fragment hides it again.
        resetButton.setVisibility(View.VISIBLE);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Reset all entry")
                        .setMessage("Are you sure you want to reset All entry?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface view, int i) {
                                // The database is opened only for the delete and closed straight
                                // after; choosing No does nothing.
                                dbHelper.open();
                                dbHelper.deleteAllRecords();
                                dbHelper.close();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface view, int i) {

                            }
                        })
                        .show();
            }
        });
        settingsPrefs = new SettingsPrefs(getActivity());
        upDownSwitch = (SwitchCompat) view.findViewById(R.id.swUpDown);
        stopSwitch = (SwitchCompat) view.findViewById(R.id.swStop);
        hideNotificationSwitch = (SwitchCompat) view.findViewById(R.id.swHideNotificaiton);
        notificationPrioritySwitch = (SwitchCompat) view.findViewById(R.id.swNP);
        // Each switch is set from its stored value before any listener is attached; attaching
        // first would let each setChecked call fire onCheckedChanged and restart the service.
        upDownSwitch.setChecked(settingsPrefs.isUpDownEnabled());
        hideNotificationSwitch.setChecked(settingsPrefs.isHideNotification());
        notificationPrioritySwitch.setChecked(settingsPrefs.isNotificationPriority());
        stopSwitch.setChecked(settingsPrefs.isStopEnabled());
        upDownSwitch.setOnCheckedChangeListener(this);
        stopSwitch.setOnCheckedChangeListener(this);
        hideNotificationSwitch.setOnCheckedChangeListener(this);
        notificationPrioritySwitch.setOnCheckedChangeListener(this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        // adView is only assigned in initViews, hence the null checks here and in onResume and
        // onDestroy.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stop the service, store the changed setting, then start it again in the foreground
        Intent restartServiceIntent = new Intent(getActivity(), NetworkService.class);
        getActivity().stopService(new Intent(restartServiceIntent));
        // Switches are matched by reference; a change from any other button stores nothing but
        // still stops and restarts the service.
        if (upDownSwitch == buttonView) {
            settingsPrefs.setUpDownEnabled(isChecked);
        }
        else if (stopSwitch == buttonView) {
            settingsPrefs.setStopEnabled(isChecked);
        }
        else if (hideNotificationSwitch == buttonView) {
            settingsPrefs.setHideNotification(isChecked);
        }
        else if (notificationPrioritySwitch == buttonView) {
            settingsPrefs.setNotificationPriority(isChecked);
        }

        // The action is set only on the start intent, after the stop call, and the intent still
        // targets NetworkService by class.
        restartServiceIntent.setAction("com.best.internet.speed.meter.action.startforeground");
        getActivity().startService(restartServiceIntent);
    }

    @Override
    public void onClick(View view) {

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
