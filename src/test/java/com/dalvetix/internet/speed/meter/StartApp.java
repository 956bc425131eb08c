/*
 * Drives the real startup path with Robolectric. It runs the splash screen's main looper in
 * virtual time until the splash finishes. It opens MainActivity with the intent the splash
 * started, then creates and starts by hand the service the app asked for. It drains the main
 * looper and prints the header title, each drawer entry's name and the text of the notification
 * posted with id 10234.
 */
package com.dalvetix.internet.speed.meter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts the app as Android would, under Robolectric as its host, and prints what a user sees.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SpalshActivity.class).setup().get();
        // Each pass moves the main looper's virtual clock 100 ms, so the splash's delayed work
        // runs without real waiting; the loop has no other exit than the splash finishing.
        while (!splash.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building MainActivity from the splash's own intent keeps any extras the splash put on
        // it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();

        Intent serviceIntent = app.getNextStartedService();
        Robolectric.buildService(NetworkService.class, serviceIntent).create().startCommand(0, 1);
        // Runs the work that the activity and service posted, so the views and the notification
        // are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity activity = main.get();
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.txtTitle)).getText());
        ListView drawer = (ListView) activity.findViewById(R.id.lvDrawerMenu);
        ListAdapter entries = drawer.getAdapter();
        // When headers are added, the list's adapter counts them first, so starting at the header
        // count skips them and reads only menu rows.
        for (int i = drawer.getHeaderViewsCount(); i < entries.getCount(); i++) {
            TextView name = (TextView) entries.getView(i, null, drawer).findViewById(R.id.tvMenuName);
            System.out.println("Drawer: " + name.getText());
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(10234);
        System.out.println("Notification: " + shadowOf(notification).getContentTitle()
                + " | " + shadowOf(notification).getContentText());
    }
}
