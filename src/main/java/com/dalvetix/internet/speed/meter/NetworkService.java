/*
 * Samples the device's total received and sent byte counters once a second, turns each change into
 * a speed, adds received traffic to the day's mobile or Wi-Fi usage, and shows both in a
 * foreground notification with a speed icon. onCreate reads the starting counters, creates the
 * Handler and registers a screen on/off receiver. onStartCommand posts the speedUpdater Runnable
 * according to the intent action, and each run reschedules itself through the Handler until
 * onDestroy or "stop_repeat" removes it. Usage is kept in SettingsPrefs together with the day it
 * belongs to, and same-day ticks also pass the delta to DatabaseHelper. The startup placeholder
 * and the live speed notification share id 10234, so the live one replaces the placeholder.
 */
package com.dalvetix.internet.speed.meter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dalvetix.internet.speed.meter.utility.DatabaseHelper;
import com.dalvetix.internet.speed.meter.utility.ScreenListner;
import com.dalvetix.internet.speed.meter.utility.SettingsPrefs;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NetworkService extends Service {

    /**
     * Last speeds shown, in KB/s; onCreate sets them to -1 so that the first tick always builds a
     * notification.
     */
    private long lastTxSpeed;
    /**
     * Counter readings from the previous tick, used as the base for each delta.
     */
    private long lastTxBytes;
    private long lastRxSpeed;
    private long lastRxBytes;
    private Handler handler;
    private SettingsPrefs prefs;
    private BroadcastReceiver screenReceiver;

    /**
     * The input is in KB/s. From 1024 on it uses integer division by 1024, e.g. 2048 gives "2 MB/s"
     * and 1500 gives "1 MB/s".
     */
    private String formatSpeed(long speed) {
        if (speed < 1024L)
            return speed + " KB/s";
        if (speed > 1000L)
            return speed / 1024 + " MB/s";
        return speed + " KB/s";
    }

    private String buildSpeedText(long rxSpeed, long txSpeed) {
        if (prefs.isUploadShown())
            return "Down: " + formatSpeed(rxSpeed) + "  Upload: " + formatSpeed(txSpeed);
        return "Speed: " + formatSpeed(rxSpeed);
    }

    private Runnable speedUpdater = new Runnable() {

        public void run() {

            long currentRxBytes = TrafficStats.getTotalRxBytes();
            // Dividing by 1000 turns bytes into kilobytes, and with one tick per second the delta
            // reads as KB/s; for example, 2,500,000 bytes received gives 2500.
            long RxBytes = (currentRxBytes - lastRxBytes) / 1000;
            long currentTxBytes = TrafficStats.getTotalTxBytes();
            long TxBytes = (currentTxBytes - lastTxBytes) / 1000;

            // When the network check fails while a speed notification is up, the flag is cleared
            // and the service is stopped and started again. This runs only once per outage,
            // because the flag stays false until a speed notification is posted again.
            if (!isNetworkAvailable()) {
                if (prefs.isNotificationShown()) {
                    prefs.setNotificationShown(false);
                    stopService(new Intent(NetworkService.this, NetworkService.class));
                    startService(new Intent(NetworkService.this, NetworkService.class));
                }
            }

            // Same day means the same year and day of year, in the default time zone, as the date
            // stored in prefs.
            if (isSameDay(prefs.getSavedDate())) {
                if (isMobileConnected()) {
                    // Only the received delta counts as usage; the sent delta feeds only the speed
                    // text. Traffic goes to mobile when a mobile network is connected and to Wi-Fi
                    // in every other case.
                    saveDailyTotal(prefs.getSavedDate(), RxBytes, 0L);
                    prefs.setMobileUsage(prefs.getMobileUsage() + RxBytes);
                } else {
                    saveDailyTotal(prefs.getSavedDate(), 0L, RxBytes);
                    prefs.setWifiUsage(prefs.getWifiUsage() + RxBytes);
                }

            } else {
                // On the first tick of a new day the stored date moves to now, and both counters
                // restart from this tick's delta; no database row is written for this tick.
                prefs.setSavedDate(new Date());
                prefs.setMobileUsage(0L);
                prefs.setWifiUsage(0L);
                if (isMobileConnected())
                    prefs.setMobileUsage(prefs.getMobileUsage() + RxBytes);
                else
                    prefs.setWifiUsage(prefs.getWifiUsage() + RxBytes);

            }

            // The notification is rebuilt only when either speed changed, so a tick with unchanged
            // speeds posts nothing.
            if ((lastRxSpeed != RxBytes) || (lastTxSpeed != TxBytes)) {
                lastRxSpeed = RxBytes;
                lastTxSpeed = TxBytes;


                Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                notificationIntent.setAction("com.best.internet.speed.meter.action.main");
                notificationIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent notificationPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        notificationIntent, 0);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                        getApplicationContext());

                Notification notification = null;

                // The title shows the speed, the text shows the day's usage through formatTraffic,
                // and getSpeedIconResId picks the small icon from the received speed.
                notificationBuilder.setContentTitle(buildSpeedText(RxBytes, TxBytes)).setTicker("U :").setContentText("Mobile: " + formatTraffic(prefs.getMobileUsage()) + "   WiFi: " + formatTraffic(prefs.getWifiUsage())).setSmallIcon(getSpeedIconResId(RxBytes)).setContentIntent(notificationPendingIntent);
                if (prefs.isWhiteColorEnabled())
                    notificationBuilder.setColor(Color.WHITE);

                // Posting enters foreground mode and sets the flag that the network check above
                // clears. If notifications are disabled or no network counts as available, the
                // notification is cancelled instead.
                if (!prefs.isNotificationDisabled() && isNetworkAvailable()) {
                    notification = notificationBuilder.build();
                    startForeground(10234, notification);
                    prefs.setNotificationShown(true);
                } else
                    ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10234);
            }

            // The baselines are the readings taken at the start of the tick, so traffic during the
            // tick's work counts in the next delta.
            lastRxBytes = currentRxBytes;
            lastTxBytes = currentTxBytes;

            // Each tick posts the next one; onDestroy sets handler to null, so a tick that is
            // already running stops the loop here.
            if (handler != null)
                handler.postDelayed(this, 1000);


        }
    };

    private void saveDailyTotal(Date day, long Mobiledata, long Wifidata) {

        // The database key is the day formatted as year/month/day, the same pattern
        // HistoryFragment parses.
        String date = new SimpleDateFormat("yyyy/MM/dd").format(day);

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        databaseHelper.open();
        // The values are passed as decimal strings, and the total is the sum of the two; the tick
        // always passes 0 for one of them.
        databaseHelper.saveDayUsage(date, "" + Mobiledata, "" + Wifidata, "" + (Mobiledata + Wifidata));
        databaseHelper.close();
    }


    private boolean isMobileConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobile != null && mobile.isConnected();
    }


    private boolean isSameDay(Date currentDate) {

        Calendar today = Calendar.getInstance();
        Calendar prevSaveDate = Calendar.getInstance();
        today.setTime(new Date());
        prevSaveDate.setTime(currentDate);

        boolean same = today.get(Calendar.YEAR) == prevSaveDate.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == prevSaveDate.get(Calendar.DAY_OF_YEAR);

        return same;
    }

    /**
     * Takes units of 1000 bytes and uses integer division: below 1000 MB it gives whole MB, e.g.
     * 512000 gives "512 MB"; from there on it gives whole GB, e.g. 2500000 gives "2 GB".
     */
    private String formatTraffic(long kilobytes) {
        if (kilobytes / 1000 < 1000)
            return kilobytes / 1000 + " MB";
        return kilobytes / 1000 / 1000 + " GB";
    }

    /**
     * Left-pads one- and two-character strings to three characters, e.g. "7" becomes "007" and
     * "42" becomes "042"; longer strings pass through unchanged.
     */
    private String padWithZeros(String value) {

        if (value.length() == 1) {
            value = "00" + value;
        } else if (value.length() == 2) {
            value = "0" + value;
        }
        return value;
    }

    private boolean isNetworkAvailable() {
        // Without the only-when-connected setting, every check reports a network; with it, a
        // connected Wi-Fi or mobile network is required.
        if (prefs.isOnlyWhenConnected()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
        }
        return true;
    }

    // Picks the status bar icon drawable that shows the current speed
    private int getSpeedIconResId(long kbPerSecond) {
        long speed = kbPerSecond;
        int result = 0;
        // Up to 1000 the name is "wkb" plus the padded value, e.g. 7 gives wkb007. From 1001 to
        // 11000 the value in MB with one decimal is used: 2500 gives "2.5", then "025" and wmb025,
        // while a four-character result such as "10.5" from 10500 gives wmb100. From 11001 to
        // 200000 the whole MB plus 90 is used, e.g. 15000 gives wmb105. getIdentifier returns 0
        // when no drawable has the built name.
        if (speed <= 1000) {
            result = getResources().getIdentifier("wkb" + padWithZeros("" + kbPerSecond), "drawable", getPackageName());
        } else if (speed > 1000 && speed <= 11000) {
            String str;
            // The number format uses the US locale, so the decimal separator is always the dot
            // that replace() removes.
            NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
            format.setMinimumFractionDigits(1);
            format.setMaximumFractionDigits(1);
            str = format.format(speed / 1000.0F);
            if (str.length() == 3) {
                str = str.replace(".", "");
                str = "0" + str;
                result = getResources().getIdentifier("wmb" + str, "drawable", getPackageName());
            } else {
                result = getResources().getIdentifier("wmb100", "drawable", getPackageName());
            }
        } else if (speed > 11000 && speed <= 200000) {
            result = getResources().getIdentifier("wmb" + (speed / 1000 + 90), "drawable", getPackageName());
        } else
            result = R.drawable.wmb291;

        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works by being started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void onCreate() {
        super.onCreate();
        this.prefs = new SettingsPrefs(this);
        this.handler = new Handler();
        // The starting baselines make the first tick's delta cover only the time since creation.
        this.lastRxBytes = TrafficStats.getTotalRxBytes();
        this.lastTxBytes = TrafficStats.getTotalTxBytes();
        this.lastRxSpeed = -1;
        this.lastTxSpeed = -1;

        final IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // The receiver is registered in code with the screen on/off filter and unregistered in
        // onDestroy.
        screenReceiver = new ScreenListner();
        NetworkService.this.registerReceiver(screenReceiver, theFilter);
    }

    public void onDestroy() {
        super.onDestroy();
        NetworkService.this.unregisterReceiver(screenReceiver);

        if (handler != null) {
            // Removing pending ticks and setting handler to null keep the loop from running after
            // the service is destroyed.
            handler.removeCallbacks(speedUpdater);
            handler = null;
        }
    }

    /**
     * The start-foreground and boot actions remove any pending tick before posting one, so only a
     * single loop runs. "start_repeat" posts without removing first, and "stop_repeat" only
     * removes. With a null intent, which START_STICKY can deliver on restart, none of the branches
     * run but the first, which starts the loop again.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = null;
        PendingIntent notificationPendingIntent = null;
        NotificationCompat.Builder notificationBuilder = null;

        try {

            // intent == null short-circuits before getAction is called. An intent with no action
            // makes getAction().equals throw, and the catch block then does the same work as this
            // branch.
            if (intent == null || intent.getAction().equals("com.best.internet.speed.meter.action.startforeground") || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

                if (handler != null) {
                    handler.removeCallbacks(speedUpdater);
                    // Removing before posting keeps a repeated start from running two loops at
                    // once.
                    handler.post(speedUpdater);
                }

                notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.setAction("com.best.internet.speed.meter.action.main");
                notificationIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                notificationPendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, 0);

                Notification notification = null;
                notificationBuilder = new NotificationCompat.Builder(
                        this);
                // A fixed placeholder is posted at once; the first tick with changed speeds
                // replaces it under the same id.
                notificationBuilder.setContentTitle("Network Speed Monitor").setTicker("Network Speed Monitor").setContentText("Network Speed Monitor").setSmallIcon(R.drawable.ic_launcher).setContentIntent(notificationPendingIntent);
                if (!prefs.isNotificationDisabled() && isNetworkAvailable()) {
                    notification = notificationBuilder.build();
                    startForeground(10234, notification);
                } else
                    ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10234);

            } else if (intent != null && intent.getAction().equals("start_repeat")) {
                if (handler != null) {
                    handler.post(speedUpdater);
                }

            } else if (intent != null && intent.getAction().equals("stop_repeat")) {
                if (handler != null)
                    handler.removeCallbacks(speedUpdater);
            }

        } catch (Exception e) {
            // Any exception in the branches above ends up here, which restarts the loop and posts
            // the same placeholder as the start branch.
            if (handler != null) {
                handler.removeCallbacks(speedUpdater);
                handler.post(speedUpdater);
            }
            notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction("com.best.internet.speed.meter.action.main");
            notificationIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            notificationPendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            Notification notification = null;
            notificationBuilder = new NotificationCompat.Builder(
                    this);
            notificationBuilder.setContentTitle("Network Speed Monitor").setTicker("Network Speed Monitor").setContentText("Network Speed Monitor").setSmallIcon(R.drawable.ic_launcher).setContentIntent(notificationPendingIntent);
            if (!prefs.isNotificationDisabled() && isNetworkAvailable()) {
                notification = notificationBuilder.build();
                startForeground(10234, notification);
            } else
                ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10234);

        }
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart can call this method again with a null intent.
        return START_STICKY;
    }
}
