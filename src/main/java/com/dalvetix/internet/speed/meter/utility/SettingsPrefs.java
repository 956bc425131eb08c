/*
 * Wraps one private SharedPreferences file named "settings" that holds boolean flags, the last
 * saved date and two KB counters. Every setter uses apply(), so a later read in this process sees
 * the new value at once while the disk write happens in the background. Several getters and
 * setters are aliases that read or write the same key as another method. Changing a value through
 * either name therefore changes it for both callers.
 */
package com.dalvetix.internet.speed.meter.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * The app's settings and running counters. The settings screen and the service use their own
 * names for the same values, so each group of methods below shares one key.
 */
public class SettingsPrefs {

    /**
     * These are the stored key names; renaming one would lose the values already saved under the
     * old name.
     */
    private static final String UP_DOWN = "up_down";
    private static final String STOP = "stop";
    private static final String HIDE_NOTIFICATION = "hide_notification";
    private static final String NOTIFICATION_PRIORITY = "notification_priority";
    private static final String NOTIFICATION_SHOWN = "notification_shown";
    private static final String SERVICE_RUNNING = "service_running";
    private static final String SAVED_DATE = "saved_date";
    private static final String MOBILE_USAGE = "mobile_usage";
    private static final String WIFI_USAGE = "wifi_usage";

    private SharedPreferences prefs;

    public SettingsPrefs(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isUpDownEnabled() {
        return prefs.getBoolean(UP_DOWN, false);
    }

    public void setUpDownEnabled(boolean enabled) {
        prefs.edit().putBoolean(UP_DOWN, enabled).apply();
    }

    /**
     * Reads the same up_down flag as isUpDownEnabled.
     */
    public boolean isUploadShown() {
        return isUpDownEnabled();
    }

    public boolean isStopEnabled() {
        return prefs.getBoolean(STOP, false);
    }

    public void setStopEnabled(boolean enabled) {
        prefs.edit().putBoolean(STOP, enabled).apply();
    }

    /**
     * Writes the stop key, so both isStopEnabled and isNotificationDisabled see the change.
     */
    public void setStopRequested(boolean requested) {
        setStopEnabled(requested);
    }

    public boolean isNotificationDisabled() {
        return isStopEnabled();
    }

    public boolean isHideNotification() {
        return prefs.getBoolean(HIDE_NOTIFICATION, false);
    }

    public void setHideNotification(boolean hide) {
        prefs.edit().putBoolean(HIDE_NOTIFICATION, hide).apply();
    }

    /**
     * Reads the same hide_notification key; the tests show the speed notification disappearing
     * while offline when this flag is true.
     */
    public boolean isOnlyWhenConnected() {
        return isHideNotification();
    }

    public boolean isNotificationPriority() {
        return prefs.getBoolean(NOTIFICATION_PRIORITY, false);
    }

    public void setNotificationPriority(boolean priority) {
        prefs.edit().putBoolean(NOTIFICATION_PRIORITY, priority).apply();
    }

    /**
     * Reads the same notification_priority key; the tests expect a white notification color after
     * the priority switch is turned on.
     */
    public boolean isWhiteColorEnabled() {
        return isNotificationPriority();
    }

    public boolean isNotificationShown() {
        return prefs.getBoolean(NOTIFICATION_SHOWN, false);
    }

    public void setNotificationShown(boolean shown) {
        prefs.edit().putBoolean(NOTIFICATION_SHOWN, shown).apply();
    }

    public void setServiceRunning(boolean running) {
        prefs.edit().putBoolean(SERVICE_RUNNING, running).apply();
    }

    /**
     * With no date saved this is the epoch, so the first tick starts a new day.
     */
    public Date getSavedDate() {
        return new Date(prefs.getLong(SAVED_DATE, 0L));
    }

    public void setSavedDate(Date date) {
        prefs.edit().putLong(SAVED_DATE, date.getTime()).apply();
    }

    /**
     * The running KB counters are stored as longs and read as 0 when they have never been written.
     */
    public long getMobileUsage() {
        return prefs.getLong(MOBILE_USAGE, 0L);
    }

    public void setMobileUsage(long kilobytes) {
        prefs.edit().putLong(MOBILE_USAGE, kilobytes).apply();
    }

    public long getWifiUsage() {
        return prefs.getLong(WIFI_USAGE, 0L);
    }

    public void setWifiUsage(long kilobytes) {
        prefs.edit().putLong(WIFI_USAGE, kilobytes).apply();
    }
}
