/*
 * Robolectric tests of NetworkService's once-a-second tick. The helpers fake the connection state
 * and the device's received and sent byte totals, start the service, and advance the main looper
 * by one second per tick. The tests then read the notification posted under id 10234, the day
 * table, and the usage counters in SettingsPrefs. The order of steps matters: totals are published
 * before the service starts, and each tick raises them before the looper runs.
 */
package com.dalvetix.internet.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dalvetix.internet.speed.meter.utility.DatabaseHelper;
import com.dalvetix.internet.speed.meter.utility.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {

    /**
     * The start action shared with the launch tests and the main screen tests.
     */
    static final String START = "com.best.internet.speed.meter.action.startforeground";

    private final Context context = RuntimeEnvironment.getApplication();
    private final SettingsPrefs prefs = new SettingsPrefs(context);
    /**
     * The running byte totals are ints, so the KB of all ticks in one test times 1000 must stay
     * below Integer.MAX_VALUE; the speed steps test reaches about 313 million.
     */
    private int rxBytes;
    private int txBytes;

    /** Starts the service as the splash does and lets its first tick run. */
    static void startService(Intent intent) {
        Robolectric.buildService(NetworkService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Notification speedNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing is posted under this id, which is how the tests check that the
        // notification is hidden.
        return shadowOf(manager).getNotification(10234);
    }

    static String title(Notification notification) {
        return shadowOf(notification).getContentTitle().toString();
    }

    static void network(boolean mobile, boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets both link types on every call, so no state from an earlier call lingers.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
    }

    private static NetworkInfo info(int type, boolean connected) {
        // Both the detailed state and the state follow the connected flag; the subtype is 0 and
        // the network is always marked available.
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** One second of traffic: the given KB received and sent, then the next tick. */
    private void tick(int rxKb, int txKb) {
        // KB become bytes by multiplying by 1000, so a tick of 250 KB adds 250000 bytes.
        rxBytes += rxKb * 1000;
        txBytes += txKb * 1000;
        ShadowTrafficStats.setTotalRxBytes(rxBytes);
        ShadowTrafficStats.setTotalTxBytes(txBytes);
        // Runs everything that falls due in the next second, including the service's next tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void start() {
        // Publishing the totals before the start gives the service its starting point, so the
        // first tick's speed counts only that tick's KB.
        ShadowTrafficStats.setTotalRxBytes(rxBytes);
        ShadowTrafficStats.setTotalTxBytes(txBytes);
        startService(new Intent(context, NetworkService.class).setAction(START));
    }

    @Test
    public void tickShowsSpeedUsageAndSpeedIcon() {
        network(true, false);
        start();
        tick(250, 10);

        Notification notification = speedNotification();
        // Only received KB appear as the speed, and the 10 KB sent appear nowhere in this title;
        // 250 KB of usage is expected to read as "0 MB".
        assertEquals("Speed: 250 KB/s", title(notification));
        assertEquals("Mobile: 0 MB   WiFi: 0 MB", shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.wkb250, notification.icon);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void speedTextsAndIconsFollowTheSpeedSteps() {
        network(true, false);
        start();
        // Each row gives the KB received in one tick, the expected icon entry name and the
        // expected title. 1000 KB still reads as KB. Larger amounts read as whole MB matching
        // division by 1024 with the fraction dropped: 1500 gives 1, 10500 gives 10 and 250000
        // gives 244.
        String[][] steps = {
                {"7", "wkb007", "Speed: 7 KB/s"},
                {"1000", "wkb1000", "Speed: 1000 KB/s"},
                {"1500", "wmb015", "Speed: 1 MB/s"},
                {"10500", "wmb100", "Speed: 10 MB/s"},
                {"50000", "wmb140", "Speed: 48 MB/s"},
                {"250000", "wmb291", "Speed: 244 MB/s"},
        };
        for (String[] step : steps) {
            tick(Integer.parseInt(step[0]), 0);
            Notification notification = speedNotification();
            assertEquals(step[2], title(notification));
            assertEquals(step[1], context.getResources().getResourceEntryName(notification.icon));
        }

        // After the 9 KB tick the mobile counter is exactly 2500000 KB, which is expected to read
        // as "2 GB".
        prefs.setMobileUsage(2500000L - 9);
        prefs.setUpDownEnabled(true);
        tick(9, 3);
        // With up_down on, the title shows the received and sent speeds separately.
        assertEquals("Down: 9 KB/s  Upload: 3 KB/s", title(speedNotification()));
        assertEquals("Mobile: 2 GB   WiFi: 0 MB", shadowOf(speedNotification()).getContentText().toString());
    }

    @Test
    public void tickRecordsReceivedKbByLinkAndNewDayResetsCounters() {
        network(true, false);
        start();
        // The link is mobile for this tick and wifi for the next, so each day column gets one
        // tick's received KB.
        tick(300, 50);
        network(false, true);
        tick(200, 0);

        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        DatabaseHelper database = new DatabaseHelper(context);
        database.open();
        Cursor day = database.getAllData("day_speed");
        assertEquals(1, day.getCount());
        day.moveToFirst();
        assertEquals(today, day.getString(day.getColumnIndex("date")));
        // 300 KB mobile plus 200 KB wifi gives a 500 KB total; the 50 KB sent are not counted
        // anywhere.
        assertEquals("300", day.getString(day.getColumnIndex("mobile_data")));
        assertEquals("200", day.getString(day.getColumnIndex("wifi_data")));
        assertEquals("500", day.getString(day.getColumnIndex("total_data")));
        day.close();
        database.close();
        assertEquals(300L, prefs.getMobileUsage());
        assertEquals(200L, prefs.getWifiUsage());

        // A saved date one day back makes the next tick start a new day. Both counters reset
        // before the 40 KB wifi tick is added, and the saved date moves to today.
        prefs.setSavedDate(new Date(System.currentTimeMillis() - 86400000L));
        tick(40, 0);
        assertEquals(0L, prefs.getMobileUsage());
        assertEquals(40L, prefs.getWifiUsage());
        assertEquals(today, new SimpleDateFormat("yyyy/MM/dd").format(prefs.getSavedDate()));
    }

    /** Sends a system broadcast and returns the service start it leads to. */
    private static Intent broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // idle() delivers the broadcast; getNextStartedService returns null if no service start
        // followed it.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void screenOffPausesTicksScreenOnResumesAndBootStartsTheService() {
        network(true, false);
        ServiceController<NetworkService> service = Robolectric.buildService(NetworkService.class,
                new Intent(context, NetworkService.class).setAction(START)).create().startCommand(0, 1);
        tick(50, 0);
        // Clears the first start so that broadcast() returns the start caused by the broadcast.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        Intent off = broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals("stop_repeat", off.getAction());
        service.withIntent(off).startCommand(0, 2);
        tick(60, 0);
        // While ticking is paused, the 60 KB tick is not shown and the title keeps the last ticked
        // 50 KB/s.
        assertEquals("Speed: 50 KB/s", title(speedNotification()));

        Intent on = broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals("start_repeat", on.getAction());
        service.withIntent(on).startCommand(0, 3);
        tick(70, 0);
        // After resuming, the title shows 70 KB/s rather than the 130 KB received since the pause
        // began, so resumed ticking starts from fresh totals.
        assertEquals("Speed: 70 KB/s", title(speedNotification()));

        // Boot is checked with the service destroyed, and the broadcast still leads to a start of
        // NetworkService.
        service.destroy();
        Intent boot = broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(Intent.ACTION_BOOT_COMPLETED, boot.getAction());
        assertEquals(NetworkService.class.getName(), boot.getComponent().getClassName());
    }

    @Test
    public void notificationGoesWhenStoppedOrOfflineWithOnlyWhenConnected() {
        network(true, false);
        prefs.setStopEnabled(true);
        start();
        tick(100, 0);
        // With stop on, the service posts no notification even though it keeps ticking.
        assertNull(speedNotification());

        prefs.setStopEnabled(false);
        prefs.setHideNotification(true);
        network(false, false);
        tick(120, 0);
        // Offline with hide_notification on, there is no notification; reconnecting over wifi
        // brings it back.
        assertNull(speedNotification());

        network(false, true);
        tick(130, 0);
        assertEquals("Speed: 130 KB/s", title(speedNotification()));

        prefs.setHideNotification(false);
        network(false, false);
        tick(140, 0);
        // With hide_notification off, the notification stays even while offline.
        assertNotNull(speedNotification());

        // Offline with "only when connected": the service restarts once, not on every other tick.
        prefs.setHideNotification(true);
        tick(150, 0);
        assertNull(speedNotification());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        tick(160, 0);
        tick(170, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void wifiOnlyDeviceCountsWifiAndShowsTheSpeed() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no mobile NetworkInfo at all, and the service is expected to still count wifi
        // and show the speed.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, true));
        prefs.setHideNotification(true);
        start();
        tick(90, 0);
        assertEquals("Speed: 90 KB/s", title(speedNotification()));
        assertEquals(90L, prefs.getWifiUsage());
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, false));
        tick(100, 0);
        assertNull(speedNotification());
    }

    @Test
    public void stickyRestartWithoutIntentTicksAsAStartDoes() {
        network(true, false);
        // Called directly with a null intent, as the system does when it restarts a sticky
        // service; the tick is expected to run anyway.
        Robolectric.buildService(NetworkService.class).create().get().onStartCommand(null, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        tick(80, 0);
        assertEquals("Speed: 80 KB/s", title(speedNotification()));
    }
}
