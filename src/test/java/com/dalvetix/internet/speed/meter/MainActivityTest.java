/*
 * Robolectric tests of MainActivity's drawer, settings switches, outside intents and back
 * handling. The static helpers build the activity and let its main-looper work run, click a drawer
 * row by position, and read the current content fragment and title. The tests use positions 1 to 7
 * as home, device info, settings, share, contact, rate and stop. The settings tests continue into
 * NetworkServiceTest's helpers to check the notification posted by the restarted service.
 */
package com.dalvetix.internet.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetix.internet.speed.meter.utility.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Reads and writes the same settings file the app uses, so values set here before launch show
     * up on the screens.
     */
    private final SettingsPrefs prefs = new SettingsPrefs(context);

    static void idle() {
        // Runs the main-looper tasks that fall due within the next second, which covers work
        // posted after a launch or a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void clickDrawer(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lvDrawerMenu);
        // The row view is taken from the adapter, and the position is passed again as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString();
    }

    /** Drives the drawer's slide to its end, as drawing frames would. */
    private static DrawerLayout drawer(MainActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        // Sixty frames of 16 ms advance about 0.96 s. computeScroll moves the drawer one step per
        // frame until it settles, so isDrawerOpen reports the finished slide rather than a state
        // partway through it.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        return drawer;
    }

    @Test
    public void drawerEntriesReplaceContentAndCloseTheDrawer() {
        MainActivity activity = main();
        ListView list = (ListView) activity.findViewById(R.id.lvDrawerMenu);
        // Eight rows are expected, with position 1 as home using the menu_home icon.
        assertEquals(8, list.getCount());
        ImageView icon = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.ivMenuIcon);
        assertEquals(R.drawable.menu_home, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(content(activity) instanceof HomeFragment);

        // Clicking ibBack is expected to open the drawer, and picking a row is expected to close
        // it again.
        activity.findViewById(R.id.ibBack).performClick();
        idle();
        assertTrue(drawer(activity).isDrawerOpen(GravityCompat.START));
        clickDrawer(activity, 3);
        assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));
        assertTrue(content(activity) instanceof SettingFragment);
        assertEquals("Settings", title(activity));

        clickDrawer(activity, 2);
        assertTrue(content(activity) instanceof InfoFragment);
        assertEquals("Device Info", title(activity));

        clickDrawer(activity, 1);
        assertTrue(content(activity) instanceof HomeFragment);
        assertEquals("Network Speed Monitor", title(activity));
    }

    @Test
    public void deviceInfoListsIdsBuildAgentAndDisplay() {
        MainActivity activity = main();
        clickDrawer(activity, 2);
        String info = ((TextView) activity.findViewById(R.id.textViewInfo)).getText().toString();
        for (String line : new String[]{"ANDROID_ID = ", "GSF_ID = ", "BUILD_MODEL = ",
                "UA_DEFAULT_USER_AGENT = ", "DISPLAY_WIDTH_PIXELS = "}) {
            // Only the labels are checked, not their values, which differ from device to device.
            assertTrue(line, info.contains(line));
        }
    }

    @Test
    public void settingsSwitchesShowStoreAndRestartTheService() {
        // Stored before launch so that the settings screen opens with these two switches checked.
        prefs.setUpDownEnabled(true);
        prefs.setHideNotification(true);
        MainActivity activity = main();
        clickDrawer(activity, 3);
        assertTrue(((SwitchCompat) activity.findViewById(R.id.swUpDown)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.swStop)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.swHideNotificaiton)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.swNP)).isChecked());
        // Clears the start made at launch, so the next started service is the restart caused by
        // the switch.
        application.clearStartedServices();

        activity.findViewById(R.id.swNP).performClick();
        assertTrue(prefs.isNotificationPriority());
        // Turning a switch is expected to stop the service and start it again with START, so the
        // new instance reads the changed setting.
        assertEquals(NetworkService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        Intent restart = application.getNextStartedService();
        assertEquals(NetworkServiceTest.START, restart.getAction());
        NetworkServiceTest.startService(restart);
        // notification_priority is the same key isWhiteColorEnabled reads, hence the white color;
        // the title starts with "Down: " because up_down was turned on before launch.
        assertEquals(Color.WHITE, NetworkServiceTest.speedNotification().color);
        assertTrue(NetworkServiceTest.title(NetworkServiceTest.speedNotification()).startsWith("Down: "));

        activity.findViewById(R.id.swStop).performClick();
        assertTrue(prefs.isStopEnabled());
        NetworkServiceTest.startService(application.getNextStartedService());
        // With stop turned on, the restarted service is expected to post no speed notification.
        assertNull(NetworkServiceTest.speedNotification());
    }

    @Test
    public void shareContactAndRatingsOpenTheirIntents() {
        MainActivity activity = main();
        String store = "play.google.com/store/apps/details?id=" + context.getPackageName();

        clickDrawer(activity, 4);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is expected to end with the https store link for this package.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://" + store));

        clickDrawer(activity, 5);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail intent is expected to be wrapped inside a chooser, like the share intent.
        assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        clickDrawer(activity, 6);
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // From here on, intents with no resolving activity throw ActivityNotFoundException. Only
        // the http store link gets a browser, so the market: link fails and rate is expected to
        // fall back to the web page.
        application.checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + store));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        clickDrawer(activity, 6);
        assertEquals("http://" + store, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void stopStoresTheRequestAndRestartsWithoutNotification() {
        MainActivity activity = main();
        // Clears the launch start so that the restart caused by the stop row is the next one
        // returned.
        application.clearStartedServices();
        clickDrawer(activity, 7);

        assertTrue(prefs.isStopEnabled());
        Intent restart = application.getNextStartedService();
        assertEquals(NetworkServiceTest.START, restart.getAction());
        NetworkServiceTest.startService(restart);
        assertNull(NetworkServiceTest.speedNotification());
    }

    @Test
    public void backClosesDrawerThenReturnsHomeThenPrompts() {
        MainActivity activity = main();
        // Opened without animation; drawer() then lets the layout settle.
        drawer(activity).openDrawer(GravityCompat.START, false);
        clickDrawer(activity, 3);
        drawer(activity).openDrawer(GravityCompat.START, false);

        // The first back press is expected only to close the drawer and keep Settings showing.
        activity.onBackPressed();
        idle();
        assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));
        assertTrue(content(activity) instanceof SettingFragment);

        activity.onBackPressed();
        idle();
        assertTrue(content(activity) instanceof HomeFragment);
        assertEquals("Network Speed Monitor", title(activity));

        // On home, back is expected to show a dialog instead of finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratePromptOnEvenCountsAndItsThreeButtons() {
        // The rate prompt's counters live in their own preferences file, separate from the
        // settings file.
        SharedPreferences counts = context.getSharedPreferences("EMO_KEY", 0);
        counts.edit().putInt("START_COUNT", 2).commit();
        // With a stored count of 2, no prompt appears and back finishes at once.
        MainActivity odd = main();
        odd.onBackPressed();
        assertTrue(odd.isFinishing());

        // The dialog buttons are listed as positive, neutral and negative, and the expected
        // results below follow that order.
        int[] buttons = {android.R.id.button1, android.R.id.button3, android.R.id.button2};
        // The positive and negative buttons mark the prompt as ignored; the neutral button does
        // not.
        boolean[] ignored = {true, false, true};
        for (int i = 0; i < buttons.length; i++) {
            // Each pass resets the count to 1 and clears the ignored flag, so every button is
            // tried from the same prompting state.
            counts.edit().putInt("START_COUNT", 1).putBoolean("IS_RATE_IGNORED", false).commit();
            MainActivity activity = main();
            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(ignored[i], counts.getBoolean("IS_RATE_IGNORED", false));
            Intent market = shadowOf(activity).getNextStartedActivity();
            // Only the positive button is expected to start an activity, and only the other two
            // are expected to finish main.
            assertEquals(i == 0, market != null);
            assertEquals(i != 0, activity.isFinishing());
        }

        // The last pass left IS_RATE_IGNORED true, so back is expected to finish without a prompt.
        MainActivity ignoredActivity = main();
        ignoredActivity.onBackPressed();
        assertTrue(ignoredActivity.isFinishing());
    }
}
