/*
 * Robolectric tests of the launch path and of push handling. runSplash runs SpalshActivity on the
 * paused main looper and returns the activity it starts. push feeds a message intent to
 * MyFirebaseMessagingService and returns the notification it posts. open chains the two: it
 * follows a notification's content intent through the splash into NotificationActivity and returns
 * the view intent that activity starts. The tests check where the launch goes, which link or store
 * page a push opens, that a data-only push posts nothing, and that a token refresh is logged.
 */
package com.dalvetix.internet.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndPushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the splash with the given intent until it hands on, and returns where it went. */
    private Intent runSplash(Intent intent) {
        Activity splash = Robolectric.buildActivity(SpalshActivity.class, intent).setup().get();
        // The two waits pin the splash's hand-off to between 1400 and 1600 ms after setup: it must
        // not be finishing at the first check and must be finishing at the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        // Returns null if the splash started nothing.
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Delivers a push as Firebase would and returns the notification it posts. */
    private Notification push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra(RemoteMessage.FROM, "sender")
                .putExtra(RemoteMessage.TITLE, "News")
                .putExtra(RemoteMessage.BODY, "Read this");
        // data holds key/value pairs, so an odd number of arguments would read past the end of the
        // array and throw.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push notification is expected under id 0; the result is null if nothing was posted
        // there.
        return shadowOf(manager).getNotification(0);
    }

    /** Opens what a push's notification leads to: the splash, then NotificationActivity. */
    private Intent open(Notification notification) {
        Intent splash = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SpalshActivity.class.getName(), splash.getComponent().getClassName());
        Intent next = runSplash(splash);
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
        // NotificationActivity calls finish inside onCreate, so it is already finishing by the
        // time setup returns.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchStartsServiceAndOpensMainAfterAdFails() {
        Intent next = runSplash(new Intent(context, SpalshActivity.class));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NetworkService.class.getName(), service.getComponent().getClassName());
        // Besides opening main, the splash is expected to start the speed service with the shared
        // START action.
        assertEquals(NetworkServiceTest.START, service.getAction());
    }

    @Test
    public void pushNotificationOpensItsLinkBeforeItsPackage() {
        Notification notification = push("AppLink", "https://example.com/news", "Package", "org.example.app");
        assertEquals("News", shadowOf(notification).getContentTitle().toString());
        assertEquals("Read this", shadowOf(notification).getContentText().toString());
        Intent splash = shadowOf(notification.contentIntent).getSavedIntent();
        // When AppLink is present, the notification's content intent carries no Package extra.
        assertNull(splash.getStringExtra("Package"));

        Intent view = open(notification);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());

        // Started directly with both keys, the splash forwards AppLink and drops Package, so
        // NotificationActivity never sees the package.
        Intent both = new Intent(context, SpalshActivity.class)
                .putExtra("AppLink", "https://example.com/a").putExtra("Package", "org.example.app");
        Intent next = runSplash(both);
        assertEquals("https://example.com/a", next.getStringExtra("AppLink"));
        assertNull(next.getStringExtra("Package"));
    }

    @Test
    public void pushWithPackageOpensItsStorePage() {
        Intent view = open(push("Package", "org.example.app"));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Without checkActivities, Robolectric throws no ActivityNotFoundException, so the market:
        // link is what gets started.
        assertEquals("market://details?id=org.example.app", view.getDataString());
    }

    @Test
    public void dataOnlyPushPostsNothing() {
        // This intent carries only a data extra and no title or body, and the service is expected
        // to post no notification at all.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("AppLink", "https://example.com/news")).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void tokenRefreshLogsTheToken() {
        ShadowLog.clear();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseIIDService")) {
            // A single matching log line is enough to pass; other lines under the same tag are
            // ignored.
            logged |= item.msg.equals("Refreshed token: " + token);
        }
        assertTrue(logged);
    }
}
